/*
 * Shows a runtime Swing dialog for a PalletFromFileCreator entity. It adds a "Pallets" tab with a
 * form of pallet attributes and four buttons: create, destroy, error toggle and interrupt toggle.
 * onPrepare fills the form from the creator's configured pallet values, and the create button
 * reads the form back into a new Pallet. Each button hands its work to the entity's core through
 * addExternalEvent rather than changing the entity on the Swing thread, then requests an animation
 * refresh. onCreate has to run before onPrepare, because the form fields stay null until
 * createPalletPanel creates them.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.PalletFromFileCreator;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PalletFromFileCreatorRuntimeDialog extends EntityRuntimeDialog {

	/** Constant serial version UID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Form inputs: createPalletPanel creates them, onPrepare fills them, and the create button
	 * reads them.
	 */
	protected JTextField idInput;
	protected JTextField typeInput;
	protected JCheckBox emptyInput;
	protected JCheckBox stackInput;
	protected JCheckBox cageInput;
	protected JCheckBox onewayInput;
	protected JCheckBox underlayedInput;
	protected JTextField rotationInput;
	protected JTextField widthInput;
	protected JTextField lengthInput;
	protected JTextField heightInput;
	protected JTextField weightInput;

	public PalletFromFileCreatorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(500, 620);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The tab goes into the inherited tabbedPane, so super.onCreate is called first.
		JPanel palletTab = DialogUtils.createTabPanel("Pallets", tabbedPane);
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		palletTab.add(createPalletPanel());
	}

	public JPanel createPalletPanel() {
		JButton createButton = DialogUtils.createButton("Create new pallet", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				Pallet pallet = new Pallet(entity.getCore());
				pallet.setId(idInput.getText());
				// Numeric inputs go through the IntegerProperty and DoubleProperty helpers, with 0
				// passed as the second argument each time.
				pallet.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
				pallet.setEmpty(emptyInput.isSelected());
				pallet.setStack(stackInput.isSelected());
				pallet.setCage(cageInput.isSelected());
				pallet.setOneway(onewayInput.isSelected());
				pallet.setUnderlayed(underlayedInput.isSelected());
				pallet.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
				pallet.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
				pallet.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
				pallet.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
				pallet.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0));
				pallet.setAnnounced(false);

				// Readiness is checked when the core runs the event, not at click time. If the
				// entity is not ready then, the built pallet is dropped and an error is logged.
				// onInput receives null where other callers would pass a source.
				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						if (entity.readyForExternalInput(pallet)) {
							entity.onInput(null, pallet);
						} else {
							entity.getCore().logError(entity, "unable to create pallet, entity not ready for input");
						}
					}
				});
				// The refresh is requested right after queueing and does not wait for the queued
				// event.
				getAnimation().refresh();
			}
		});
		JButton destroyButton = DialogUtils.createButton("Destroy current pallet", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						// The first item is fetched inside the event, so the pallet that is
						// removed is whichever one the entity holds when the core runs it.
						final Item item = entity.getFirstItem();
						if (entity.readyForExternalOutput(item)) {
							entity.onOutput(null, item);
						} else {
							entity.getCore().logError(entity, "unable to destroy pallet, entity not ready for output");
						}
					}
				});
				getAnimation().refresh();
			}
		});
		JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The outer event only queues a second event, so the toggle itself runs as a
				// separate external event after the outer one.
				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						entity.getCore().addExternalEvent(new Runnable() {
							@Override
							public void run() {
								PalletFromFileCreator creator = (PalletFromFileCreator) entity;
								// Both branches call triggerEntity, triggerInputs and
								// triggerObservers after switching, so the entity, its inputs and
								// its observers re-evaluate whichever way the error state flipped.
								if (creator.isError()) {
									creator.onErrorOff();
									creator.triggerEntity();
									creator.triggerInputs();
									creator.triggerObservers();
								} else {
									creator.onErrorOn();
									creator.triggerEntity();
									creator.triggerInputs();
									creator.triggerObservers();
								}
							}
						});
					}
				});

				getAnimation().refresh();
			}
		});

		JButton interuptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						PalletFromFileCreator creator = (PalletFromFileCreator) entity;
						// Toggles the interrupt state on the core's side. The cast assumes the
						// dialog was prepared with a PalletFromFileCreator.
						creator.switchInterrupt();
					}
				});
				getAnimation().refresh();
			}
		});

		// Starting values: "Pallet" and type 101, with zeros below. onPrepare overwrites them with
		// the creator's values.
		idInput = new JTextField("Pallet");
		typeInput = new JTextField("101");

		emptyInput = new JCheckBox();
		// The checkboxes get empty borders.
		emptyInput.setBorder(BorderFactory.createEmptyBorder());
		stackInput = new JCheckBox();
		stackInput.setBorder(BorderFactory.createEmptyBorder());
		cageInput = new JCheckBox();
		cageInput.setBorder(BorderFactory.createEmptyBorder());
		onewayInput = new JCheckBox();
		onewayInput.setBorder(BorderFactory.createEmptyBorder());
		underlayedInput = new JCheckBox();
		underlayedInput.setBorder(BorderFactory.createEmptyBorder());

		widthInput = new JTextField("0");
		lengthInput = new JTextField("0");
		heightInput = new JTextField("0");
		weightInput = new JTextField("0");
		rotationInput = new JTextField("0");

		JPanel panel = new JPanel();
		// The grid has 17 rows, but 16 components are added (12 labelled inputs and 4 buttons), so
		// the last row stays empty.
		panel.setLayout(new GridLayout(17, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Pallet Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Type:", typeInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Empty:", emptyInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Stack:", stackInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Cage:", cageInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Oneway:", onewayInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Underlayed:", underlayedInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Width:", widthInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Length:", lengthInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Height:", heightInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Weight:", weightInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Rotation:", rotationInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(errorButton);
		panel.add(interuptButton);
		return panel;
	}

	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		// Throws ClassCastException if the prepared entity is not a PalletFromFileCreator.
		PalletFromFileCreator creator = (PalletFromFileCreator) pEntity;
		idInput.setText(creator.getPalletId());
		typeInput.setText(Integer.toString(creator.getPalletType()));
		emptyInput.setSelected(creator.isPalletEmpty());
		stackInput.setSelected(creator.isPalletStack());
		cageInput.setSelected(creator.isPalletCage());
		onewayInput.setSelected(creator.isPalletOneway());
		underlayedInput.setSelected(creator.isPalletUnderlayed());
		widthInput.setText(Integer.toString(creator.getPalletWidth()));
		lengthInput.setText(Integer.toString(creator.getPalletLength()));
		heightInput.setText(Integer.toString(creator.getPalletHeight()));
		weightInput.setText(Integer.toString(creator.getPalletWeight()));
		// Rotation is written with Double.toString, so 90 shows as "90.0". The create button
		// parses it back with DoubleProperty.parseDouble.
		rotationInput.setText(Double.toString(creator.getPalletRotation()));
	}

}
