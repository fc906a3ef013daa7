/*
 * Swing runtime dialog for inspecting and driving one pallet conveyor in a running simulation.
 * onCreate adds five tabs: pallets, transport order, forced acks, forced errors and forced id.
 * onPrepare then copies the conveyor's current pallet defaults and forced flag arrays into those
 * widgets, so it depends on onCreate having built them first. Most buttons do not change the
 * conveyor directly but wrap the work in a Runnable handed to the core through addExternalEvent.
 * The ack and error Apply buttons instead write the forced arrays while holding the core mutex.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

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

/**
 * The inherited entity field is cast to PalletConveyor throughout, so the dialog only works when
 * prepared with a PalletConveyor.
 */
public class PalletConveyorRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Each of these four lists holds eight combo boxes, one per bit. The selected index (0 ignore,
	 * 1 true, 2 false) is stored unchanged in the conveyor's matching forced array.
	 */
	protected List<JComboBox<String>> ackCombo1;
	protected List<JComboBox<String>> ackCombo2;
	protected List<JComboBox<String>> errCombo1;
	protected List<JComboBox<String>> errCombo2;

	protected JTextField forcedId;
	protected JTextField idInput;
	protected JTextField typeInput;
	protected JTextField sizexInput;
	protected JTextField sizeyInput;
	protected JTextField sizezInput;
	protected JCheckBox emptyInput;
	protected JCheckBox stackInput;
	protected JCheckBox cageInput;
	protected JCheckBox onewayInput;
	protected JCheckBox underlayedInput;
	protected JTextField widthInput;
	protected JTextField lengthInput;
	protected JTextField heightInput;
	protected JTextField weightInput;
	protected JTextField rotationInput;
	protected JComboBox<String> entityBox;

	/**
	 * Per-bit captions passed to createFlagsPanel. Their eight entries line up with the eight
	 * combos in each list.
	 */
	public static String[] errorFlags1Labels = { "Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7" };
	public static String[] errorFlags2Labels = { "Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7" };
	public static String[] ackFlags1Labels = { "Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7" };
	public static String[] ackFlags2Labels = { "Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7" };
	
	public PalletConveyorRuntimeDialog(JFrame parent) {
		super(parent);
		// Fixed size chosen so the 21-row pallet grid fits without scrolling.
		setSize(500, 710);
	}
	
	@Override
	public void onCreate() {
		// The base dialog must run first because the tabs below are added to the inherited
		// tabbedPane.
		super.onCreate();

		JPanel palletTab = DialogUtils.createTabPanel("Pallets", tabbedPane);
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		palletTab.add(createPalletPanel());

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

	public JPanel createPalletPanel() {

		// Creates a pallet from the form fields and asks the conveyor to accept it as new input.
		JButton createButton = DialogUtils.createButton("Create new pallet", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				int confirm = JOptionPane.showConfirmDialog(null, "Sending creation telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// Both Yes and No go ahead; the answer only decides whether the conveyor sends a
				// creation notification. Closing the question dialog returns neither value, so
				// nothing happens.
				if (confirm == JOptionPane.YES_OPTION || confirm == JOptionPane.NO_OPTION) {
					final Pallet pallet = new Pallet(entity.getCore());
					pallet.setId(idInput.getText());
					pallet.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
					// The defaults 1.2, 0.8 and 1.0 are the same values the text fields start
					// with.
					pallet.setSizex(DoubleProperty.parseDouble(sizexInput.getText(), 1.2));
					pallet.setSizey(DoubleProperty.parseDouble(sizeyInput.getText(), 0.8));
					pallet.setSizez(DoubleProperty.parseDouble(sizezInput.getText(), 1.0));
					pallet.setEmpty(emptyInput.isSelected());
					pallet.setStack(stackInput.isSelected());
					pallet.setCage(cageInput.isSelected());
					pallet.setOneway(onewayInput.isSelected());
					pallet.setUnderlayed(underlayedInput.isSelected());
					pallet.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
					pallet.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
					pallet.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
					pallet.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
					pallet.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0.0));
					// The pallet is built on the Swing thread, but it is only handed to the
					// conveyor inside the queued event below.
					pallet.setAnnounced(false);
					
					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {
							PalletConveyor conveyor = ((PalletConveyor) entity);
							// Readiness is checked when the event runs, not when the button is
							// pressed, so the conveyor's state at that moment decides. A refused
							// pallet is only logged.
							if (conveyor.readyForExternalInput(pallet)) {
								// The notification flag is set just before onInput so that the
								// creation uses the Yes/No choice. Unlike the destroy path, it is
								// not reset afterwards.
								conveyor.setCreateNotifictaion(confirm == JOptionPane.YES_OPTION);
								conveyor.onInput(null, pallet);
							} else {
								conveyor.getCore().logError(conveyor, "unable to create pallet, entity not ready for input");
							}
						}
					});
					// Refreshes the animation right away, possibly before the queued event has
					// run.
					getAnimation().refresh();
				}
			}
		});

		JButton destroyButton = DialogUtils.createButton("Destroy current pallet", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// As with creation, Yes and No both proceed and only choose whether a deletion
				// notification is sent.
				int confirm = JOptionPane.showConfirmDialog(null, "Sending deletion telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (confirm == JOptionPane.YES_OPTION || confirm == JOptionPane.NO_OPTION) {
					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {
							PalletConveyor conveyor = ((PalletConveyor) entity);
							// Only the first item on the conveyor is targeted. With several
							// pallets, the others stay.
							Item item = conveyor.getFirstItem();
							// The flag is set before the readiness check and always cleared at the
							// end. This keeps the choice from leaking into later outputs whether
							// or not the removal succeeded.
							conveyor.setDeleteNotifictaion(confirm == JOptionPane.YES_OPTION);
							if (conveyor.readyForExternalOutput(item)) {
								conveyor.onOutput(null, item);
							} else {
								conveyor.getCore().logError(conveyor, "unable to destroy pallet, entity not ready for output");
							}
							conveyor.setDeleteNotifictaion(false);
						}
					});
					getAnimation().refresh();
				}
			}
		});

		// Queues a call to sendTT1519 with no confirmation dialog and no animation refresh.
		JButton operatorButton = DialogUtils.createButton("Confirm Operator Event", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						PalletConveyor conveyor = ((PalletConveyor) entity);
						conveyor.sendTT1519();
					}
				});
			}
		});

		JButton errorOnButton = DialogUtils.createButton("Error on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final PalletConveyor conveyor = ((PalletConveyor) entity);
				// The alerts are loaded and confirmed on the Swing thread, before the event is
				// queued. The queued event then applies the same list object.
				final List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
				OpcuaUtils.confirmOpcuaAlerts(null, conveyor.getMechanicalName(), alerts);
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						// The error state is switched first. Only after the alert update do the
						// three triggers run, so they see the updated state.
						conveyor.onErrorOn();
						conveyor.handleOpcuaAlertUpdate(alerts);
						conveyor.triggerEntity();
						conveyor.triggerInputs();
						conveyor.triggerObservers();
					}
				});
				getAnimation().refresh();
			}
		});

		JButton errorOffButton = DialogUtils.createButton("Error off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final PalletConveyor conveyor = ((PalletConveyor) entity);
				final List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
				// Unlike Error on, the alerts are reset without showing a dialog. The queued event
				// then mirrors the Error on sequence with onErrorOff.
				OpcuaUtils.resetOpcuaAlerts(alerts);
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						conveyor.onErrorOff();
						conveyor.handleOpcuaAlertUpdate(alerts);
						conveyor.triggerEntity();
						conveyor.triggerInputs();
						conveyor.triggerObservers();
					}
				});
				getAnimation().refresh();
			}
		});

		// These initial texts are placeholders only. onPrepare overwrites all of them with the
		// conveyor's stored pallet defaults.
		idInput = new JTextField("Pallet");
		typeInput = new JTextField("101");
		sizexInput = new JTextField("1.2");
		sizeyInput = new JTextField("0.8");
		sizezInput = new JTextField("1.0");
		emptyInput = new JCheckBox();
		// Each checkbox border is removed so it sits flush inside its labelled row like the text
		// fields.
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
		// One column of rows: 15 labelled inputs followed by the 5 action buttons.
		panel.setLayout(new GridLayout(21, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Pallet Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Type:", typeInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Sizex:", sizexInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Sizey:", sizeyInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Sizez:", sizezInput));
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
		panel.add(operatorButton);
		panel.add(errorOnButton);
		panel.add(errorOffButton);

		return panel;
	}

	/**
	 * Builds two columns of eight tri-state combos for the two ack flag bytes, plus an Apply
	 * button.
	 */
	public JPanel createAcksPanel() {
		// generate components
		ackCombo1 = new ArrayList<JComboBox<String>>();
		ackCombo2 = new ArrayList<JComboBox<String>>();
		for (int i = 0; i < 8; ++i) {
			// The order of these options defines the index stored in the conveyor, so reordering
			// them would change what the stored values mean.
			ackCombo1.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
			ackCombo2.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
		}
		JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				PalletConveyor conveyor = ((PalletConveyor) entity);
				// The lock keeps the simulation from reading half-updated arrays. With it, all 16
				// values become visible together.
				synchronized (conveyor.getCore().getMutex()) {
					for (int i = 0; i < 8; ++i) {
						// The arrays are changed in place through their getters. This assumes
						// getForcedAck1 and getForcedAck2 return the conveyor's own arrays with at
						// least eight entries.
						conveyor.getForcedAck1()[i] = ackCombo1.get(i).getSelectedIndex();
						conveyor.getForcedAck2()[i] = ackCombo2.get(i).getSelectedIndex();
					}
				}
			}
		});

		// generate layout
		JPanel acksPanel = new JPanel();
		acksPanel.setLayout(new GridLayout(1, 2, 50, 2));
		acksPanel.add(createFlagsPanel(ackCombo1, "ACK Flags 1", ackFlags1Labels));
		acksPanel.add(createFlagsPanel(ackCombo2, "ACK Flags 2", ackFlags2Labels));
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10, 10));
		panel.add(acksPanel, BorderLayout.CENTER);
		panel.add(applyButton, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Same structure as createAcksPanel, but it fills the conveyor's forced error arrays.
	 */
	public JPanel createErrorsPanel() {
		// generate components
		errCombo1 = new ArrayList<JComboBox<String>>();
		errCombo2 = new ArrayList<JComboBox<String>>();
		for (int i = 0; i < 8; ++i) {
			errCombo1.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
			errCombo2.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
		}
		JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				PalletConveyor conveyor = ((PalletConveyor) entity);
				synchronized (conveyor.getCore().getMutex()) {
					for (int i = 0; i < 8; ++i) {
						// Example: choosing "false" for Bit 3 of Error Flags 1 stores 2 at index 3
						// of the first forced error array.
						conveyor.getForcedErr1()[i] = errCombo1.get(i).getSelectedIndex();
						conveyor.getForcedErr2()[i] = errCombo2.get(i).getSelectedIndex();
					}
				}
			}
		});

		// generate layout
		JPanel errPanel = new JPanel();
		errPanel.setLayout(new GridLayout(1, 2, 50, 2));
		errPanel.add(createFlagsPanel(errCombo1, "Error Flags 1", errorFlags1Labels));
		errPanel.add(createFlagsPanel(errCombo2, "Error Flags 2", errorFlags2Labels));
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10, 10));
		panel.add(errPanel, BorderLayout.CENTER);
		panel.add(applyButton, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * A single text field whose content is passed to the conveyor when Apply is pressed.
	 */
	public JPanel createForceIdPanel() {

		// generate components
		forcedId = new JTextField("");
		JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				PalletConveyor conveyor = ((PalletConveyor) entity);
				// The text is passed as typed, including an empty string. This call runs on the
				// Swing thread, outside the external event queue and the mutex.
				conveyor.setForcedId(forcedId.getText());
			}
		});

		// generate layout
		JPanel errPanel = new JPanel();
		errPanel.setLayout(new GridLayout(1, 1, 5, 5));
		errPanel.add(DialogUtils.createLabelledComponent("Forced Id:", forcedId));
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10, 10));
		panel.add(errPanel, BorderLayout.CENTER);
		panel.add(applyButton, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Lets the user pick a destination conveyor and injects a transport order telegram into this
	 * conveyor as if it had been received.
	 */
	public JPanel createTOPanel() {

		// generate components
		entityBox = new JComboBox<String>();
		// onPrepare fills the box with ids of reachable destinations, and auto-completion lets the
		// user type one.
		DialogUtils.enableAutoCompletion(entityBox);
		JButton createButton = DialogUtils.createButton("Create transport order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {

				String id = (String) entityBox.getSelectedItem();
				final Core core = entity.getCore();
				// The selected or typed id is looked up in the core. An unknown id, or an entity
				// that is not a PalletConveyor, ends in the logged error below.
				Entity dest = core.getEntityById(id);
				if (dest != null && dest instanceof PalletConveyor) {

					final PalletConveyor source = ((PalletConveyor) entity);
					final PalletConveyor destination = ((PalletConveyor) dest);

					// create TT1510 telegram
					final TT1510 tt1510 = source.createTT1510();
					tt1510.setSenderID(201);
					// The receiver and both the source and last location are set to this conveyor,
					// while the destination fields come from the chosen conveyor.
					tt1510.setReceiverID(source.getConveyorSystem());
					tt1510.setSourceSystem(source.getConveyorSystem());
					tt1510.setSourceUnit(source.getConveyorUnit());
					tt1510.setSourcePlace(source.getConveyorPlace());
					tt1510.setLastSystem(source.getConveyorSystem());
					tt1510.setLastUnit(source.getConveyorUnit());
					tt1510.setLastPlace(source.getConveyorPlace());
					tt1510.setDestinationSystem(destination.getConveyorSystem());
					tt1510.setDestinationUnit(destination.getConveyorUnit());
					tt1510.setDestinationPlace(destination.getConveyorPlace());
					tt1510.setOrder(TT1510.ORDER_TRANSPORT_WITH_CHECK);
					// If no pallet is present, the TU id, type and dimensions are left as
					// createTT1510 set them.
					Pallet pallet = (Pallet) source.getFirstItem();
					if (pallet != null) {
						tt1510.setTuID(pallet.getId());
						tt1510.setTuType(pallet.getType());
						tt1510.setWidth(pallet.getWidth());
						tt1510.setLength(pallet.getLength());
						tt1510.setHeight(pallet.getHeight());
						tt1510.setWeight(pallet.getWeight());
					}

					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							// Only this queued step touches the simulation. The telegram itself
							// was built on the Swing thread from values read at button time.
							source.handleTransportOrder(tt1510);
						}
					});

				} else {
					core.logError(entity, "unable to create transport order, destination " + id + " not found");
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
	 * Lays out one label and one combo per row under a caption. Rows follow the size of the checks
	 * list, not the labels array.
	 */
	public JPanel createFlagsPanel(List<JComboBox<String>> checks, String caption, String[] labels) {
		JPanel group = new JPanel();
		group.setLayout(new GridLayout(checks.size(), 2));
		for (int i = 0; i < checks.size(); ++i) {
			// A missing or too-short labels array falls back to "Bit i". For example, a list of
			// eight combos with three labels shows Bit 3 to Bit 7 for the rest.
			if (labels != null && i < labels.length) {
				group.add(new JLabel(labels[i]));
			} else {
				group.add(new JLabel("Bit " + i));
			}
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

		// Loads the forced flag state back into the combos, so the Apply buttons start from the
		// values the conveyor already holds.
		PalletConveyor conveyor = ((PalletConveyor) pEntity);
		for (int i = 0; i < 8; ++i) {
			// setSelectedIndex needs a stored value between 0 and 2. Any other value would not
			// match one of the three options.
			ackCombo1.get(i).setSelectedIndex(conveyor.getForcedAck1()[i]);
			ackCombo2.get(i).setSelectedIndex(conveyor.getForcedAck2()[i]);
			errCombo1.get(i).setSelectedIndex(conveyor.getForcedErr1()[i]);
			errCombo2.get(i).setSelectedIndex(conveyor.getForcedErr2()[i]);
		}

		// The form shows the conveyor's stored pallet defaults, not the pallet currently on it.
		idInput.setText(conveyor.getPalletId());
		typeInput.setText(Integer.toString(conveyor.getPalletType()));
		sizexInput.setText(Double.toString(conveyor.getPalletSizex()));
		sizeyInput.setText(Double.toString(conveyor.getPalletSizey()));
		sizezInput.setText(Double.toString(conveyor.getPalletSizez()));
		emptyInput.setSelected(conveyor.isPalletEmpty());
		stackInput.setSelected(conveyor.isPalletStack());
		cageInput.setSelected(conveyor.isPalletCage());
		onewayInput.setSelected(conveyor.isPalletOneway());
		underlayedInput.setSelected(conveyor.isPalletUnderlayed());
		widthInput.setText(Integer.toString(conveyor.getPalletWidth()));
		lengthInput.setText(Integer.toString(conveyor.getPalletLength()));
		heightInput.setText(Integer.toString(conveyor.getPalletHeight()));
		weightInput.setText(Integer.toString(conveyor.getPalletWeight()));
		rotationInput.setText(Double.toString(conveyor.getPalletRotation()));

		// The destination list is rebuilt on every prepare, because reachability depends on the
		// conveyor being shown.
		prepareEntityBox(conveyor);
	}
	
	/**
	 * Fills entityBox with the ids of destinations reachable from start, sorted, replacing any
	 * earlier entries.
	 */
	public void prepareEntityBox(PalletConveyor start) {
		// put all reachable entities in the order box
		Set<Entity> entities = PalletConveyor.calculateAllReachableCompletionPoints(start, start);
		
		// also add the start point
		if (start.isDestinationPoint()) {
			// The start conveyor is added only when it is itself a destination point. As the
			// collection is a Set, adding it again creates no duplicate.
			entities.add(start);
		}
		
		// add sorted to entity box
		List<Entity> list = new ArrayList<Entity>(entities);
		// Sorting uses Entity's natural ordering, so Entity must be Comparable. The displayed
		// order follows that ordering, not the ids as strings.
		Collections.sort(list);
		// Clearing first keeps repeated prepares from adding the same ids again.
		entityBox.removeAllItems();
		for (Entity dest : list) {
			entityBox.addItem(dest.getId());
		}
	}

}
