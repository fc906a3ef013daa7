/*
 * Runtime dialog for a CubyAisleController with three tabs: shuttle selection by level, sending a
 * door and light-barrier status, and sending a manual aisle control message. The tabs are built in
 * onCreate, and onPrepare fills the level box from the y ranges of the transfer points linked to
 * the controller's first lifter. The Select Shuttle button opens the runtime dialog of the shuttle
 * on the chosen level. The Send Info and Send Control buttons do not act on the controller
 * directly from the Swing event thread; each passes a Runnable to the entity's core through
 * addExternalEvent. All handlers cast the shared entity field to CubyAisleController.
 */
package com.dalmelix.simulation.dialogs;

import com.raltaro.cuby.communication.messages.aisle.ControlAisleMessage;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.CubyAisleController;
import com.dalmelix.simulation.entities.CubyLifter;
import com.dalmelix.simulation.entities.CubyShuttle;
import com.dalmelix.simulation.entities.CubyTransferPoint;
import com.dalmelix.simulation.telegrams.cuby.CubyTelegram;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CubyAisleControllerRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * This list is created in createGeneralSelectionPanel and holds a single box.
	 * prepareShuttleSelectionBox refills every box in it, and the shuttle button reads index 0.
	 */
	protected List<JComboBox<String>> shuttleSelectionBox;

	public CubyAisleControllerRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(300, 500);
	}

	public void onCreate() {

		JPanel generalSelectionPanel = DialogUtils.createTabPanel("Shuttle Selection", tabbedPane);
		generalSelectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		generalSelectionPanel.add(createGeneralSelectionPanel());

		JPanel accessRequestPanel = DialogUtils.createTabPanel("Status", tabbedPane);
		accessRequestPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		accessRequestPanel.add(createStatusPanel());
		
		JPanel controlPanel = DialogUtils.createTabPanel("Control", tabbedPane);
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		controlPanel.add(createControlPanel());

	}
	
	@Override
	public void onPrepare(Entity _entity) {
		super.onPrepare(_entity);
		prepareShuttleSelectionBox();
	}
	
	/**
	 * Gathers every y from firsty to lasty inclusive for each coordinate range of each linked
	 * transfer point; for example, ranges 2..4 and 3..5 give the levels 2, 3, 4 and 5. The TreeSet
	 * removes duplicates and keeps the levels in ascending order.
	 */
	private void prepareShuttleSelectionBox() {
		Set<Integer> locs = new TreeSet<>();
		CubyAisleController controller = (CubyAisleController) entity;
		CubyLifter lifter = controller.getFirstLifter();
		for (Entity e : lifter.getLinked()) {
			if (e instanceof CubyTransferPoint) {
				CubyTransferPoint transferPoint = (CubyTransferPoint) e;
				List<AbstractRack2Coordinates> coordinates = transferPoint.getCoordinates();
				for (AbstractRack2Coordinates coordiante: coordinates) {
					for (int y = coordiante.getFirsty(); y <= coordiante.getLasty(); y++) {
						locs.add(y);
					}
				}
			}
		}
		// A blank first item stands for no level, and the existing items are cleared first so
		// repeated preparation does not add duplicates.
		for (JComboBox<String> _shuttleBox: shuttleSelectionBox) {
			_shuttleBox.removeAllItems();
			_shuttleBox.addItem("");
			for (Integer _location: locs) {
				_shuttleBox.addItem("" + _location);
			}			
		}
	}
	
	private Component createGeneralSelectionPanel() {
		shuttleSelectionBox = new ArrayList<>();
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(15, 1, 5, 5));

		JComboBox<String> jComboBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(jComboBox);
		panel.add(DialogUtils.createLabelledComponent("Level:", jComboBox, 100, 150));
		shuttleSelectionBox.add(jComboBox);

		// shuttle button
		JButton shuttleButton = DialogUtils.createButton("Select Shuttle", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				CubyAisleController aisleController = (CubyAisleController) entity;
				String selectedItem = (String) shuttleSelectionBox.get(0).getSelectedItem();
				// The blank entry skips the lookup, and a level that getShuttle cannot match
				// returns null, so nothing is opened.
				if (!selectedItem.equals("")) {
					CubyShuttle newShuttle = aisleController.getShuttle(selectedItem);
					if (newShuttle != null) {
						EntityRuntimeDialog runtimeDialog = newShuttle.getRuntimeDialog(Animation.getCurrentInstance());
						runtimeDialog.show(Animation.getCurrentInstance(), newShuttle);
					}
				}
			}
		});
		panel.add(shuttleButton);

		return panel;
	}

	/**
	 * Parses comma-separated integers, so "1,2,3" gives [1, 2, 3] and null gives an empty list.
	 * Parsing stops at the first value that is not a plain integer and keeps what came before it:
	 * "1,x,3" gives [1], and " 2" with a space also fails.
	 */
	private List<Integer> createIntegerList(String value) {
		List<Integer> result = new LinkedList<Integer>();
		if (value != null) {
			String[] stringValues = value.split(",");
			try {
				for (String aValue : stringValues) {
					result.add(Integer.parseInt(aValue));
				}
			} catch (Throwable th) {
				// do nothing
			}
		}
		return result;
	}

	private Component createStatusPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(15, 1, 5, 5));

		JTextField requestedLevels = new JTextField();
		JTextField openDoors = new JTextField();
		JTextField closedDoors = new JTextField();
		
		panel.add(DialogUtils.createLabelledComponent("Requested doors:", requestedLevels, 100, 150));
		panel.add(DialogUtils.createLabelledComponent("Open doors:", openDoors, 100, 150));
		panel.add(DialogUtils.createLabelledComponent("Closed doors:", closedDoors, 100, 150));

		// lightbarrier
		JRadioButton lightBarrierButton = new JRadioButton();
		JButton sendButton = DialogUtils.createButton("Send Info", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				CubyAisleController aisleController = (CubyAisleController) entity;
				// The text fields and the radio button are read inside run, when the core executes
				// the event, not at the moment of the click.
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						aisleController.sendStatus(createIntegerList(requestedLevels.getText()),
								createIntegerList(openDoors.getText()), createIntegerList(closedDoors.getText()),
								lightBarrierButton.isSelected());

					}
				});
			}
		});
		panel.add(DialogUtils.createLabelledComponent("Lightbarrier", lightBarrierButton, 100, 150));
		panel.add(sendButton);
		return panel;
	}
	
	@SuppressWarnings("unchecked")
	private Component createControlPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(15, 1, 5, 5));
		
		// The blank first entry leaves that option out of the message, so only the settings the
		// user actually chooses are sent.
		JComboBox<String> pairing = new JComboBox<String>(new String[] { "", "enable", "disable"});
		JComboBox<String> warningSignal = new JComboBox<String>(new String[] { "", "on", "off"});
		
		panel.add(DialogUtils.createLabelledComponent("Pairing:", pairing, 100, 150));
		panel.add(DialogUtils.createLabelledComponent("Warning signal:", warningSignal, 100, 150));
		
		JButton sendButton = DialogUtils.createButton("Send Control", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				CubyAisleController aisleController = (CubyAisleController) entity;
				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						// The aisle id is always set; pairing and warning-signal changes are added
						// only for a non-blank choice. A message with both left blank is still
						// built and sent.
						ControlAisleMessage.Builder builder = ControlAisleMessage.getBuilder().aisleId(aisleController.getAisle());
						
						if ("enable".equals(pairing.getSelectedItem())) {
							builder.enabledPairingNotifications();	
						} else if ("disable".equals(pairing.getSelectedItem())) {
							builder.disabledPairingNotifications();	
						}
						
						if ("on".equals(warningSignal.getSelectedItem())) {
							builder.switchWarningSignalOn();	
						} else if ("off".equals(warningSignal.getSelectedItem())) {
							builder.switchWarningSignalOff();	
						}
						
						// The message is wrapped as a CubyTelegram, logged, and passed to the
						// controller's own onTelegram, so it is handled as if the controller had
						// received it.
						CubyTelegram telegram = new CubyTelegram(builder.build());
						aisleController.logInfo("manual control telegram: " + telegram);
						aisleController.onTelegram(telegram);

					}
				});
			}
		});
		panel.add(sendButton);
		
		return panel;
	}

}
