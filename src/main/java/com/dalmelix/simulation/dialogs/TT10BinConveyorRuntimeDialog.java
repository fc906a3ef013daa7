/*
 * Swing runtime dialog that lets a user act on one running TT10BinConveyor: create or destroy a
 * bin, toggle its error state, issue a transport order, and force ack bits, error bits and an id.
 * onCreate builds five tabs, and the create*Panel methods assign the widget fields along the way;
 * onPrepare then copies the conveyor's current values into those widgets, so it needs onCreate to
 * have run first. Actions that move bins, toggle the error or start an order are queued with
 * core.addExternalEvent and run later inside the simulation. The forced flag arrays are instead
 * written at once under the core mutex, and the forced id is set directly.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.TT10BinController;
import com.dalmelix.simulation.entities.TT10BinConveyor;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TT10BinConveyorRuntimeDialog extends EntityRuntimeDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each list holds eight combo boxes, one per bit, and element i maps to element i of the
	 * matching forced array on the conveyor. The lists stay null until createAcksPanel and
	 * createErrorsPanel run.
	 */
	protected List<JComboBox<String>> ackCombo1, ackCombo2, errCombo1, errCombo2;
	
	/**
	 * Read only when this tab's Apply button is pressed.
	 */
	protected JTextField forcedId;

	/**
	 * Bin attribute inputs: onPrepare fills them from the conveyor's bin settings, and the create
	 * button reads them when clicked.
	 */
	protected JTextField idInput;
	protected JTextField typeInput;
	protected JTextField sizexInput;
	protected JTextField sizeyInput;
	protected JTextField sizezInput;
	protected JCheckBox emptyInput;
	protected JCheckBox stackInput;
	protected JTextField rotationInput;
	protected JTextField widthInput;
	protected JTextField lengthInput;
	protected JTextField heightInput;
	protected JTextField weightInput;
	
	protected JComboBox<String> entityBox;
	
	/**
	 * createFlagsPanel shows these labels next to the combo boxes; all four arrays currently read
	 * "Bit 0" to "Bit 7".
	 */
	public static String[] errorFlags1Labels = new String[] { "Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7" };
	public static String[] errorFlags2Labels = new String[] { "Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7" };
	public static String[] ackFlags1Labels = new String[] { "Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7" };
	public static String[] ackFlags2Labels = new String[] { "Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7" };
	
	public TT10BinConveyorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(500, 680);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Tabs are added in this order. Each create*Panel call also assigns the fields that
		// onPrepare later reads.
		JPanel binTab = DialogUtils.createTabPanel("Bins", tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createBinsPanel());
		
		JPanel toTab = DialogUtils.createTabPanel("Transport Order", tabbedPane);
		toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		toTab.add(createTOPanel());
		
		JPanel acksTab = DialogUtils.createTabPanel("Force Acks", tabbedPane);
		acksTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		acksTab.add(createAcksPanel());
		
		JPanel errTab = DialogUtils.createTabPanel("Force Errors", tabbedPane);
		errTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		errTab.add(createErrorsPanel());
		
		JPanel forcedIdTab = DialogUtils.createTabPanel("Force Id", tabbedPane);
		forcedIdTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		forcedIdTab.add(createForceIdPanel());
	}
	
	public JPanel createBinsPanel() {
		JButton createButton = DialogUtils.createButton("Create new bin", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// YES creates the bin with a creation telegram.
				int confirm = JOptionPane.showConfirmDialog(null, "Sending creation telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// "No" still creates the bin, only without a creation telegram; closing the dialog aborts
				if (confirm != JOptionPane.YES_OPTION && confirm != JOptionPane.NO_OPTION) return;
				
				// The bin is built on the Swing thread from the field texts at click time. Each
				// parse call gets a fallback value, e.g. 1.2 for sizex, 0.8 for sizey and 0 for
				// type, so unparsable text still yields a bin.
				final Bin bin = new Bin(entity.getCore());
				bin.setId(idInput.getText());
				bin.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
				bin.setSizex(DoubleProperty.parseDouble(sizexInput.getText(), 1.2));
				bin.setSizey(DoubleProperty.parseDouble(sizeyInput.getText(), 0.8));
				bin.setSizez(DoubleProperty.parseDouble(sizezInput.getText(), 1.0));
				bin.setEmpty(emptyInput.isSelected());
				bin.setStack(stackInput.isSelected());
				bin.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
				bin.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
				bin.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
				bin.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
				bin.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0));
				bin.setAnnounced(false);
			
				// The readiness check and the insert run only when the simulation executes this
				// event. The result therefore depends on the conveyor's state at that time, not at
				// click time. If the conveyor is not ready, the bin is dropped and an error is
				// logged.
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						TT10BinConveyor conveyor = (TT10BinConveyor)entity; 
						
						if (conveyor.readyForExternalInput(bin)) {
							// The notification flag is set just before onInput, on the ready path
							// only.
							conveyor.setCreateNotifictaion(confirm == JOptionPane.YES_OPTION);
							conveyor.onInput(null, bin);
						}
						else {
							conveyor.getCore().logError(conveyor, "unable to create bin, entity not ready for input");
						}
					}
				});
	
				// The refresh is requested right after queuing, not after the queued event has
				// run.
				getAnimation().refresh();
			}
		});
		
		JButton destroyButton = DialogUtils.createButton("Destroy current bin", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				int confirm = JOptionPane.showConfirmDialog(null, "Sending deletion telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// "No" still destroys the bin, only without a deletion telegram; closing the dialog aborts
				if (confirm != JOptionPane.YES_OPTION && confirm != JOptionPane.NO_OPTION) return;
				
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						TT10BinConveyor conveyor = (TT10BinConveyor)entity;
						// The item is whichever is first on the conveyor when the event runs, not
						// when the button was pressed.
						Item item = conveyor.getFirstItem();
						// The flag is set before the output attempt and cleared afterwards whether
						// or not the output happened. It therefore affects only this one call.
						conveyor.setDeleteNotifictaion(confirm == JOptionPane.YES_OPTION);
						if (conveyor.readyForExternalOutput(item)) {
							conveyor.onOutput(null, item);
						}
						else {
							conveyor.getCore().logError(conveyor, "unable to destroy bin, entity not ready for output");
						}
						conveyor.setDeleteNotifictaion(false);
					}
				});
	
				getAnimation().refresh();
			}
		});
		
		JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						// The outer event only queues this inner event, and the inner event's body
						// does the actual toggle.
						entity.getCore().addExternalEvent(new Runnable() {
							public void run() {
								TT10BinConveyor conveyor = (TT10BinConveyor)entity; 
								// The branch is chosen from the error state at run time. Both
								// branches then trigger the entity, its inputs and its observers
								// in the same order.
								if (conveyor.isError()) {
									conveyor.onErrorOff();
									conveyor.triggerEntity();
									conveyor.triggerInputs();
									conveyor.triggerObservers();
								}
								else {
									conveyor.onErrorOn();
									conveyor.triggerEntity();
									conveyor.triggerInputs();
									conveyor.triggerObservers();
								}
								
								TT10BinController controller = conveyor.getController();
								// A conveyor with no controller skips the status request.
								if (controller != null) {
									controller.handleStatusRequest();
								}
							}
						});
					}
				});
		
				getAnimation().refresh();
			}
		});
		
		// Starting texts, replaced by onPrepare before the dialog is shown for an entity.
		idInput = new JTextField("Bin");
		typeInput = new JTextField("101");
		sizexInput = new JTextField("1.2");
		sizeyInput = new JTextField("0.8");
		sizezInput = new JTextField("1.0");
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
		// The panel gets 12 labelled fields and 3 buttons, so one of the 16 rows stays empty.
		panel.setLayout(new GridLayout(16, 1, 5, 5));
		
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
	
	public JPanel createAcksPanel() {
		ackCombo1 = new ArrayList<JComboBox<String>>();
		ackCombo2 = new ArrayList<JComboBox<String>>();
		// Options sit at index 0 = ignore, 1 = true, 2 = false. That index is what gets stored in
		// the conveyor's arrays.
		for (int i = 0; i < 8; i++) {
			ackCombo1.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
			ackCombo2.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
		}
		
		JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// These values are written straight away from the listener under the core mutex,
				// not queued as an external event like create and destroy.
				TT10BinConveyor conveyor = (TT10BinConveyor)entity; 
				// Holding the core mutex makes all sixteen writes one step with respect to any
				// other code that also locks this mutex. The conveyor's arrays are changed in
				// place and must have at least eight elements.
				synchronized (conveyor.getCore().getMutex()) {
					for (int i = 0; i < 8; i++) {
						// For example, choosing "false" for bit 3 of ACK Flags 1 stores 2 at
						// getForcedAck1()[3].
						conveyor.getForcedAck1()[i] = ackCombo1.get(i).getSelectedIndex();
						conveyor.getForcedAck2()[i] = ackCombo2.get(i).getSelectedIndex();
					}
				}
			}
		});
		
		JPanel acksPanel = new JPanel();
		acksPanel.setLayout(new GridLayout(1, 2, 50, 2));
		
		acksPanel.add(createFlagsPanel(ackCombo1, "ACK Flags 1", ackFlags1Labels));
		acksPanel.add(createFlagsPanel(ackCombo2, "ACK Flags 2", ackFlags2Labels));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10,10));
		panel.add(acksPanel, BorderLayout.CENTER);
		panel.add(applyButton, BorderLayout.SOUTH);
		
		return panel;
	}

	public JPanel createErrorsPanel() {
		errCombo1 = new ArrayList<JComboBox<String>>();
		errCombo2 = new ArrayList<JComboBox<String>>();
		for (int i = 0; i < 8; i++) {
			errCombo1.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
			errCombo2.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
		}
		
		JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				TT10BinConveyor conveyor = (TT10BinConveyor)entity; 
				// Same scheme as the ack tab: the selected index 0, 1 or 2 is written into the
				// error arrays under the core mutex.
				synchronized (conveyor.getCore().getMutex()) {
					for (int i = 0; i < 8; i++) {
						conveyor.getForcedErr1()[i] = errCombo1.get(i).getSelectedIndex();
						conveyor.getForcedErr2()[i] = errCombo2.get(i).getSelectedIndex();
					}
				}
			}
		});
		
		JPanel errPanel = new JPanel();
		errPanel.setLayout(new GridLayout(1, 2, 50, 2));
		
		errPanel.add(createFlagsPanel(errCombo1, "Error Flags 1", errorFlags1Labels));
		errPanel.add(createFlagsPanel(errCombo2, "Error Flags 2", errorFlags2Labels));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10,10));
		panel.add(errPanel, BorderLayout.CENTER);
		panel.add(applyButton, BorderLayout.SOUTH);
		
		return panel;
	}
	
	public JPanel createForceIdPanel() {
		forcedId = new JTextField("");
		
		JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				TT10BinConveyor conveyor = (TT10BinConveyor)entity; 
				// The text is passed as typed, including an empty string, with no mutex and no
				// queued event.
				conveyor.setForcedId(forcedId.getText());
			}
		});
		
		JPanel errPanel = new JPanel();
		errPanel.setLayout(new GridLayout(1, 1, 5, 5));		
		errPanel.add(DialogUtils.createLabelledComponent("Forced Id:", forcedId));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10,10));
		panel.add(errPanel, BorderLayout.CENTER);
		panel.add(applyButton, BorderLayout.SOUTH);
		
		return panel;
	}
	
	public JPanel createTOPanel() {
		entityBox = new JComboBox<String>();
		// With auto-completion, the selected item may be text the user typed rather than one of
		// the listed ids.
		DialogUtils.enableAutoCompletion(entityBox);
		
		JButton createButton = DialogUtils.createButton("Create transport order", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				String id = (String)entityBox.getSelectedItem();
				Core core = entity.getCore();
				// The lookup by id may return null, for instance when nothing is selected. Only a
				// TT10BinConveyor is accepted as a destination; anything else logs an error naming
				// the id.
				Entity dest = core.getEntityById(id);
				
				if (dest != null && dest instanceof TT10BinConveyor) {
					final TT10BinConveyor source = (TT10BinConveyor)entity; 
					final TT10BinConveyor destination = (TT10BinConveyor)dest;
					
					final TT10 tt10 = new TT10();
					// Sender id is fixed at 201. Receiver, source and last position all take the
					// source conveyor's system, unit and place, while the destination fields take
					// the chosen conveyor's.
					tt10.setSenderID(201);
					tt10.setReceiverID(source.getConveyorSystem());
					tt10.setSourceSystem(source.getConveyorSystem());
					tt10.setSourceUnit(source.getConveyorUnit());
					tt10.setSourcePlace(source.getConveyorPlace());
					tt10.setLastSystem(source.getConveyorSystem());
					tt10.setLastUnit(source.getConveyorUnit());
					tt10.setLastPlace(source.getConveyorPlace());
					tt10.setDestinationSystem(destination.getConveyorSystem());
					tt10.setDestinationUnit(destination.getConveyorUnit());
					tt10.setDestinationPlace(destination.getConveyorPlace());		
					tt10.setOrderStatus1(TT10.ORDER_TRANSPORT);
					
					// On an empty conveyor the telegram gets no barcode and updateTT10 is skipped,
					// but the order is still queued.
					Bin bin = (Bin)source.getFirstItem();
					if (bin != null) {
						tt10.setTuBarcode(bin.getId());
						// updateTT10 runs immediately on the Swing thread; only
						// handleTransportOrder is deferred to the simulation.
						source.updateTT10(bin, tt10, true, true, true, true, true, true, true, true);
					}
					
					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {
							source.handleTransportOrder(tt10);
						}
					});
				}
				else {
					core.logError(entity, "unable to create transport order, destination "+id+" not found");
				}
			}
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(15, 1, 10, 10));
		
		panel.add(DialogUtils.createLabelledComponent("Destination:", entityBox, 100, 200));
		
		panel.add(createButton);
		
		return panel;
	}

	
	/**
	 * Lays out one row per combo box with a label on the left and the combo on the right, under a
	 * caption. A label comes from labels when there is one for that index, otherwise "Bit i". For
	 * example, with 6 labels and 8 combos, the last two rows read "Bit 6" and "Bit 7".
	 */
	public JPanel createFlagsPanel(List<JComboBox<String>> checks, String caption, String[] labels) {
		JPanel group = new JPanel();
		group.setLayout(new GridLayout(checks.size(), 2));
		for (int i = 0; i < checks.size(); i++) {
			if (labels != null && i < labels.length) group.add(new JLabel(labels[i]));
			else group.add(new JLabel("Bit " + i));
			group.add(checks.get(i));
		}
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel(caption), BorderLayout.NORTH);
		panel.add(group, BorderLayout.CENTER);
		return panel;
	}
	
	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		
		TT10BinConveyor conveyor = (TT10BinConveyor)pEntity;
		
		for (int i = 0; i < 8; i++) {
			// The stored values are used directly as combo indices, so each must be 0, 1 or 2.
			// JComboBox rejects an index outside its range with an IllegalArgumentException.
			ackCombo1.get(i).setSelectedIndex(conveyor.getForcedAck1()[i]);
			ackCombo2.get(i).setSelectedIndex(conveyor.getForcedAck2()[i]);
			errCombo1.get(i).setSelectedIndex(conveyor.getForcedErr1()[i]);
			errCombo2.get(i).setSelectedIndex(conveyor.getForcedErr2()[i]);
		}
		
		// The inputs show the conveyor's configured bin values, so a new bin defaults to them.
		idInput.setText(conveyor.getBinId());
		typeInput.setText(Integer.toString(conveyor.getBinType()));
		sizexInput.setText(Double.toString(conveyor.getBinSizex()));
		sizeyInput.setText(Double.toString(conveyor.getBinSizey()));
		sizezInput.setText(Double.toString(conveyor.getBinSizez()));
		
		emptyInput.setSelected(conveyor.isBinEmpty());
		stackInput.setSelected(conveyor.isBinStack());
		
		widthInput.setText(Integer.toString(conveyor.getBinWidth()));
		lengthInput.setText(Integer.toString(conveyor.getBinLength()));
		heightInput.setText(Integer.toString(conveyor.getBinHeight()));
		weightInput.setText(Integer.toString(conveyor.getBinWeight()));
		
		rotationInput.setText(Double.toString(conveyor.getBinRotation()));

		// The destination list is rebuilt each time the dialog is prepared for a conveyor.
		prepareEntityBox(conveyor);
	}
	
	public void prepareEntityBox(TT10BinConveyor start) {
		// The start conveyor is added only if it is itself a destination point. The add goes into
		// the set returned by calculateAllReachableCompletionPoints.
		Set<Entity> entities = TT10BinConveyor.calculateAllReachableCompletionPoints(start, start);
		if (start.isDestinationPoint()) {
			entities.add(start);
		}
		
		List<Entity> list = new ArrayList<Entity>(entities);
		// The list is sorted by Entity's natural ordering, which fixes the order in which ids
		// appear in the box.
		Collections.sort(list);
		
		// Old entries are cleared first, so preparing the dialog again does not pile up ids from
		// an earlier conveyor.
		entityBox.removeAllItems();
		for (Entity dest : list) {
			entityBox.addItem(dest.getId());
		}
	}
}
