/*
 * Runtime dialog for a bin case conveyor, with three tabs: one to create and destroy bins and
 * switch an error state, one to send a transport order telegram to the conveyor's controller, and
 * one to apply a data setting telegram to the conveyor itself. Each button handler reads the Swing
 * fields when it is clicked. It then hands the actual simulation change to the core through
 * addExternalEvent, so the entity is only changed inside the core's event processing and never
 * directly in the listener. onCreate must run before onPrepare, because onPrepare writes into the
 * text fields and the combo box that the panel builders create. onPrepare then copies the
 * conveyor's current bin values into the fields and rebuilds the list of possible destinations.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinCaseConveyor;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinCaseConveyorRuntimeDialog extends EntityRuntimeDialog {

	private static final long					serialVersionUID	= 1L;

	protected JTextField						idInput;

	protected JTextField						typeInput;

	protected JTextField						sizexInput;

	protected JTextField						sizeyInput;

	protected JTextField						sizezInput;

	protected JCheckBox							emptyInput;

	protected JCheckBox							stackInput;

	protected JTextField						widthInput;

	protected JTextField						lengthInput;

	protected JTextField						heightInput;

	protected JTextField						weightInput;

	protected JTextField						rotationInput;

	protected JTextField						inputLane1;

	protected JTextField						destinationNumber1;

	protected JTextField						itemNumber1;

	protected JTextField						inputLane2;

	protected JTextField						destinationNumber2;

	protected JTextField						itemNumber2;

	protected JComboBox<String>					entityBox;

	protected BasicTable						config;

	/**
	 * Instantiates a new RuntimeDialog
	 *
	 * @param parent
	 *            the parent JFrame
	 */
	public BinCaseConveyorRuntimeDialog(final JFrame parent) {
		super(parent);

		setSize(360, 580);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Each tab is registered on the tabbedPane inherited from EntityRuntimeDialog, and the
		// tabs appear in the order they are created here.
		JPanel binTab = DialogUtils.createTabPanel("Bins", tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createPalletPanel());

		JPanel parameterTab = DialogUtils.createTabPanel("Transport Order", tabbedPane);
		parameterTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		parameterTab.add(createTOPanel(), BorderLayout.CENTER);

		JPanel dataSettingTab = DialogUtils.createTabPanel("Data Setting", tabbedPane);
		dataSettingTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		dataSettingTab.add(createDataSettingPanel(), BorderLayout.CENTER);
	}

	// *** create pallet methods ***
	@SuppressWarnings("serial")
	public JPanel createPalletPanel() {
		// Builds the bin from the field values at click time. The bin is final so the deferred
		// event can use it later. The default values passed to the parse helpers (0 for the
		// integers, 0.6, 0.4 and 0.2 for the sizes) match the fields' initial text.
		JButton createButton = DialogUtils.createButton("Create new bin", new ActionListener() {
			@Override
			public synchronized void actionPerformed(final ActionEvent e) {
				final Bin bin = new Bin(entity.getCore());
				bin.setId(idInput.getText());
				bin.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
				bin.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
				bin.setSizex(DoubleProperty.parseDouble(sizexInput.getText(), 0.6d));
				bin.setSizey(DoubleProperty.parseDouble(sizeyInput.getText(), 0.4d));
				bin.setSizez(DoubleProperty.parseDouble(sizezInput.getText(), 0.2d));
				bin.setEmpty(emptyInput.isSelected());
				bin.setStack(stackInput.isSelected());
				bin.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
				bin.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
				bin.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
				bin.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0d));

				// Readiness is checked when the core runs the event, not when the button is
				// clicked, so the conveyor's state may have changed in between. If it is not
				// ready, the bin is discarded and only an error is logged.
				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						if (entity.readyForExternalInput(bin)) {
							entity.onInput(null, bin);
						} else {
							entity.getCore().logError(entity, "unable to create bin, entity not ready for input");
						}
					}
				});

				// The refresh runs right after the event is queued, so it may happen before the
				// queued change has taken effect.
				getAnimation().refresh();
			}
		});

		JButton destroyButton = DialogUtils.createButton("Destroy current bin", new ActionListener() {

			@Override
			public synchronized void actionPerformed(final ActionEvent e) {
				// show confirm dialog, if the user answers "yes" or "no",
				// destroy the bin; only "yes" sends a deletion telegram
				int confirm = JOptionPane.showConfirmDialog(null,
						"Sending deletion telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// Both Yes and No destroy the bin; only closing the confirm box, which returns
				// CLOSED_OPTION, skips it. For example, Yes gives a delete notification of true
				// and No gives false.
				if (confirm == JOptionPane.YES_OPTION || confirm == JOptionPane.NO_OPTION) {
					entity.getCore().addExternalEvent(new Runnable() {

						@Override
						public void run() {
							BinCaseConveyor conveyor = (BinCaseConveyor) entity;
							Item item = entity.getFirstItem();
							// The flag is set before onOutput so that the output step sees whether
							// a deletion telegram should go out for this item.
							conveyor.setDeleteNotifictaion(confirm == JOptionPane.YES_OPTION);
							// The item is whatever getFirstItem returns at event time;
							// readyForExternalOutput decides whether it can leave, otherwise only
							// an error is logged.
							if (entity.readyForExternalOutput(item)) {
								entity.onOutput(null, item);
							} else {
								entity.getCore().logError(entity, "unable to destroy pallet, entity not ready for output");
							}
						}
					});
				}

				getAnimation().refresh();
			}
		});

		JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener() {

			@Override
			public synchronized void actionPerformed(final ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						BinCaseConveyor conveyor = (BinCaseConveyor) entity;
						// Toggles the error state. Both branches then trigger the entity, its
						// inputs and its observers in the same order, so only the on or off call
						// differs.
						if (conveyor.isError()) {
							conveyor.onErrorOff();
							conveyor.triggerEntity();
							conveyor.triggerInputs();
							conveyor.triggerObservers();
						} else {
							conveyor.onErrorOn();
							conveyor.triggerEntity();
							conveyor.triggerInputs();
							conveyor.triggerObservers();
						}
					}
				});

				getAnimation().refresh();
			}
		});

		// Initial field values. onPrepare later overwrites id, type, sizes, width, length, height
		// and weight, but it leaves the empty and stack checkboxes and the rotation field as they
		// are.
		idInput = new JTextField("Bin");
		typeInput = new JTextField("1001");
		sizexInput = new JTextField("0.6");
		sizeyInput = new JTextField("0.4");
		sizezInput = new JTextField("0.2");
		emptyInput = new JCheckBox();
		emptyInput.setBorder(BorderFactory.createEmptyBorder());
		stackInput = new JCheckBox();
		stackInput.setBorder(BorderFactory.createEmptyBorder());
		widthInput = new JTextField("0");
		lengthInput = new JTextField("0");
		heightInput = new JTextField("0");
		weightInput = new JTextField("0");
		rotationInput = new JTextField("0");

		JPanel panel = new JPanel();
		// Fifteen rows: twelve labelled inputs followed by the three buttons.
		panel.setLayout(new GridLayout(15, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("Bin Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Type:", typeInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Sizex:", sizexInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Sizey:", sizeyInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Sizez:", sizezInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Empty:", emptyInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Stack:", stackInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Width:", widthInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Length:", lengthInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Height:", heightInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Weight:", weightInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Rotation:", rotationInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(errorButton);

		return panel;
	}
	
	// *** transport order methods ***
	@SuppressWarnings({ "rawtypes", "serial" })
	public JPanel createTOPanel() {
		// Starts empty; prepareEntityBox fills it with destination ids each time the dialog is
		// prepared.
		entityBox = new JComboBox();
		DialogUtils.enableAutoCompletion(entityBox);

		JButton createButton = DialogUtils.createButton("Create transport order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(final ActionEvent e) {
				String id = (String) entityBox.getSelectedItem();
				Core core = entity.getCore();				
				Entity dest = core.getEntityById(id);
				// The destination must exist and be a BinCaseConveyor, because its location number
				// becomes the telegram destination; otherwise the missing id is logged.
				if (dest != null && dest instanceof BinCaseConveyor) {
					try {
						// Cast to class
						BinCaseConveyor source = (BinCaseConveyor) entity;
						BinCaseConveyor destination = (BinCaseConveyor) dest;

						// Create telegram
						TT1214Version1 tt1214 = new TT1214Version1();
						int orderCode = 12451; // transport order
						// A controller is required because the receiver ID comes from it and the
						// telegram is delivered to it. Without one, only an error is logged. The
						// sender ID 201 and order code 12451 are fixed.
						if (source.getController() != null) {
							tt1214.setSenderID(201);
							tt1214.setReceiverID(source.getController().getSenderId());
							tt1214.setAreaNumber(source.getAreaNumber());
							tt1214.setSource(source.getLocationNumber());
							tt1214.setDestination(destination.getLocationNumber());
							// The last notice is set to the source location, the same value as the
							// source field.
							tt1214.setLastNotice(source.getLocationNumber());
							tt1214.setOrder(orderCode);
							
							// Send telegram
							entity.getCore().addExternalEvent(new Runnable() {
								@Override
								public void run() {
									// getController is called again when the event runs, not
									// reused from the click.
									source.getController().onTelegram(tt1214);
								}
							});
						}
						else {
							core.logError(entity, "unable to set receiverid, no controller set for " + source.getId() + ".");
						}
					} catch (NumberFormatException nfe) {
						// A NumberFormatException raised while building the telegram is logged
						// together with the id of the conveyor's first item.
						core.logError(entity, "unable to parse barcode, could not parse '" + entity.getFirstItem().getId() + "' to int.");
					}
				}
				else {
					core.logError(entity, "unable to create transport order, destination '" + id + "' not found.");
				}
			}
		});

		JPanel panel = new JPanel();
		// Two rows: the destination chooser above the button.
		panel.setLayout(new GridLayout(2, 1, 10, 10));
		panel.add(DialogUtils.createLabelledComponent("Destination:", entityBox, 100, 200));
		panel.add(createButton);

		return panel;
	}

	// *** data setting methods ***
	@SuppressWarnings("serial")
	public JPanel createDataSettingPanel() {
		JButton createButton = DialogUtils.createButton("Set data", new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Destination is the conveyor itself
				Entity dest = entity;
				
				// Cast to class
				final BinCaseConveyor source = (BinCaseConveyor) entity;
				final BinCaseConveyor destination = (BinCaseConveyor) dest;

				// Create telegram
				final TT1214Version1 tt1214 = new TT1214Version1();
				int orderCode = 12301; // set data
				// There is no else branch here: without a controller, the click does nothing and
				// logs nothing.
				if (source.getController() != null) {
					tt1214.setSenderID(201);
					tt1214.setReceiverID(source.getController().getSenderId());
					tt1214.setAreaNumber(source.getAreaNumber());
					tt1214.setSource(source.getLocationNumber());
					tt1214.setDestination(destination.getLocationNumber());
					tt1214.setLastNotice(source.getLocationNumber());
					tt1214.setOrder(orderCode);
					// Fills two lane/destination/item slots from the fields, with 0 as the default
					// value for each.
					tt1214.setInputLane1(IntegerProperty.parseInteger(inputLane1.getText(), 0));
					tt1214.setDestinationNumber1(IntegerProperty.parseInteger(destinationNumber1.getText(), 0));
					tt1214.setItemNumber1(IntegerProperty.parseInteger(itemNumber1.getText(), 0));
					tt1214.setInputLane2(IntegerProperty.parseInteger(inputLane2.getText(), 0));
					tt1214.setDestinationNumber2(IntegerProperty.parseInteger(destinationNumber2.getText(), 0));
					tt1214.setItemNumber2(IntegerProperty.parseInteger(itemNumber2.getText(), 0));
					
					// Apply the data setting directly on the conveyor
					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							source.handleDataSetting(tt1214);
							source.triggerEntity();
							source.triggerOutputs();
						}
					});
				}
			}
		});

		inputLane1 = new JTextField("0");
		destinationNumber1 = new JTextField("0");
		itemNumber1 = new JTextField("0");
		inputLane2 = new JTextField("0");
		destinationNumber2 = new JTextField("0");
		itemNumber2 = new JTextField("0");

		JPanel panel = new JPanel();
		// The grid is sized for twelve rows but only seven components are added, so the remaining
		// cells stay empty.
		panel.setLayout(new GridLayout(12, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("1. Input Lane:", inputLane1, 150, 100));
		panel.add(DialogUtils.createLabelledComponent("1. Destination Number:", destinationNumber1, 150, 100));
		panel.add(DialogUtils.createLabelledComponent("1. Item Number:", itemNumber1, 150, 100));
		panel.add(DialogUtils.createLabelledComponent("2. Input Lane:", inputLane2, 150, 100));
		panel.add(DialogUtils.createLabelledComponent("2. Destination Number:", destinationNumber2, 150, 100));
		panel.add(DialogUtils.createLabelledComponent("2. Item Number:", itemNumber2, 150, 100));
		panel.add(createButton);

		return panel;
	}

	@Override
	public void onPrepare(final Entity pEntity) {
		// The cast below throws ClassCastException if the entity is not a BinCaseConveyor.
		super.onPrepare(pEntity);

		// Cast to class
		BinCaseConveyor conveyor = (BinCaseConveyor) pEntity;

		// update all input fields
		idInput.setText(conveyor.getBinId());
		// Numbers are shown through toString; for example a type of 1001 becomes "1001" and a size
		// x of 0.6 becomes "0.6".
		typeInput.setText(Integer.toString(conveyor.getBinType()));
		sizexInput.setText(Double.toString(conveyor.getBinSizex()));
		sizeyInput.setText(Double.toString(conveyor.getBinSizey()));
		sizezInput.setText(Double.toString(conveyor.getBinSizez()));
		widthInput.setText(Integer.toString(conveyor.getBinWidth()));
		lengthInput.setText(Integer.toString(conveyor.getBinLength()));
		heightInput.setText(Integer.toString(conveyor.getBinHeight()));
		weightInput.setText(Integer.toString(conveyor.getBinWeight()));
		
		// prepare entity box
		prepareEntityBox(conveyor);
	}
	
	/**
	 * Collects the completion points reachable from start, adds start itself if it is a
	 * destination point, sorts them by Entity's natural ordering through Collections.sort, and
	 * lists their ids in entityBox.
	 */
	public void prepareEntityBox(final BinCaseConveyor start) {
		// find reachable entities
		Set<Entity> entities = BinCaseConveyor.calculateAllReachableCompletionPoints(start, start);
		if (start.isDestinationPoint()) {
			entities.add(start);
		}
		
		// sort found entities
		List<Entity> list = new ArrayList<Entity>(entities);
		Collections.sort(list);

		// add found entities to entity box
		entityBox.removeAllItems();
		for (Entity dest : list) {
			entityBox.addItem(dest.getId());
		}
	}
}
