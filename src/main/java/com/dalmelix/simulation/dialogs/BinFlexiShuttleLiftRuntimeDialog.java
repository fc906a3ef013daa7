/*
 * Runtime control dialog for a bin shuttle lift, built on the SRM runtime dialog. It adds a "No
 * New Group Building" flag that fillSRMOrder sets in the order extension of matching TO blocks. It
 * adds an order panel whose GET, PUT, follow-up, positioning and clearance buttons each send an
 * item id, and a Transfer Rack tab. onCreate builds that tab's side and level boxes and onPrepare
 * later fills them from the lift's transfer racks, so onCreate has to run before onPrepare. Each
 * transfer-rack and LHD change is handed to the simulation core as an external event instead of
 * changing the lift inside the Swing listener.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferRack;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class BinFlexiShuttleLiftRuntimeDialog extends SRMRuntimeDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Created in createTOPanel, so fillSRMOrder relies on that panel having been built before any
	 * order is filled.
	 */
	protected JCheckBox noNewGroupBuilding;

	/**
	 * Side and level choices for the Transfer Rack tab; both start with an empty entry that means
	 * nothing is chosen.
	 */
	private JComboBox<String> side;
	private JComboBox<String> levelBox;
	/**
	 * Item id for the Create Item button; its text is read only when the scheduled event runs, not
	 * at click time.
	 */
	private JTextField tuTransferPointId;
	/**
	 * Set in onPrepare; the transfer-rack listeners dereference it, so they need an entity to have
	 * been prepared first.
	 */
	private BinFlexiShuttleLift lift;


	public BinFlexiShuttleLiftRuntimeDialog( JFrame parent ) {
		super (parent);
		setSize(500, 800);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPanel transferPointTab = DialogUtils.createTabPanel("Transfer Rack", tabbedPane);
		transferPointTab.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Building this panel creates side, levelBox and tuTransferPointId, which onPrepare fills
		// afterwards.
		transferPointTab.add(createTransferPointPanel());
	}

	@Override
	public void onPrepare( Entity pEntity ) {
		super.onPrepare(pEntity);
		// The cast throws ClassCastException for any entity that is not a BinFlexiShuttleLift.
		lift = (BinFlexiShuttleLift) pEntity;
		// The sets drop duplicates when several racks share a side or overlap in levels; a HashSet
		// gives no guaranteed order for the box entries.
		Set<Integer> sides = new HashSet<>();
		Set<Integer> levels = new HashSet<>();
		for (BinFlexiShuttleTransferRack tp : lift.getTransferRacks()) {
			AbstractRack2Coordinates coordinate = tp.getCoordinate(BinFlexiShuttleTransferRack.LIFT_SPACE);
			// A rack with no coordinate in LIFT_SPACE contributes neither a side nor a level.
			if (coordinate != null) {
				sides.add(coordinate.getSide());
				// The level range is inclusive: a rack on side 1 with firsty 2 and lasty 4 adds
				// side 1 and levels 2, 3 and 4.
				for (int y = coordinate.getFirsty(); y <= coordinate.getLasty(); ++y) {
					levels.add(y);
				}
			}
		}

		// Old entries are cleared so a repeated onPrepare does not keep earlier levels; the
		// leading empty entry is the "nothing chosen" value that validSelection treats as invalid.
		levelBox.removeAllItems();
		levelBox.addItem("");
		levels.stream().forEach((level) -> {
			levelBox.addItem("" + level);
		});
		side.removeAllItems();
		side.addItem("");
		sides.stream().forEach((s) -> {
			side.addItem("" + s);
		});
	}

	/**
	 * The superclass fills the telegram first; this method only adds the group-building flag on
	 * top.
	 */
	@Override
	public void fillSRMOrder(TT141x tt141x, AbstractSRM2 srm, int order, String tuId){
		super.fillSRMOrder(tt141x, srm, order, tuId);
		if(noNewGroupBuilding.isSelected()) {
			for(int i = 0; i < tt141x.getNumberOfTOBlocks(); i++) {
				TT141xTOBlock lsd =  tt141x.getToBlocks()[i];
				// Only blocks whose order number equals this order get the flag; other blocks in
				// the same telegram keep their extension bits.
				if(lsd.getOrder() == order) {
					//Bit 2-3 "No new group building" active
					lsd.setOrderExtensionBit(2, 3, true);
				}
			}
		}
	}

	@Override
	public JPanel createTOPanel() {
		JTextField orderItem = new JTextField();

		// Both lists are rebuilt here with four boxes each, although only indices 0 and 1 are
		// placed on this panel.
		this.locationBox = new ArrayList<JComboBox<String>>();
		this.locationBox.add(new JComboBox<String>());
		this.locationBox.add(new JComboBox<String>());
		this.locationBox.add(new JComboBox<String>());
		this.locationBox.add(new JComboBox<String>());

		DialogUtils.enableAutoCompletion(this.locationBox.get(0));
		DialogUtils.enableAutoCompletion(this.locationBox.get(1));
		DialogUtils.enableAutoCompletion(this.locationBox.get(2));
		DialogUtils.enableAutoCompletion(this.locationBox.get(3));

		this.amountBox = new ArrayList<JComboBox<String>>();
		this.amountBox.add(new JComboBox<String>());
		this.amountBox.add(new JComboBox<String>());
		this.amountBox.add(new JComboBox<String>());
		this.amountBox.add(new JComboBox<String>());

		//Creating and assigning the buttons
		final JButton getButton = DialogUtils.createButton("Create GET order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The item id text is read when the button is clicked; every button below differs
				// only in the order type constant it passes.
				createSRMOrderWithItem(TT141xTOBlock.GET, orderItem.getText());
			}
		});
		final JButton putButton = DialogUtils.createButton("Create PUT order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrderWithItem(TT141xTOBlock.PUT, orderItem.getText());
			}
		});

		final JButton followUpGetButton = DialogUtils.createButton("Create follow-up GET order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrderWithItem(TT141xTOBlock.FOLLOW_UP_GET, orderItem.getText());
			}
		});

		final JButton followUpPutButton = DialogUtils.createButton("Create follow-up PUT order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrderWithItem(TT141xTOBlock.FOLLOW_UP_PUT, orderItem.getText());
			}
		});

		final JButton positioningPutButton = DialogUtils.createButton("Create positioning order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrderWithItem(TT141xTOBlock.POSITIONING, orderItem.getText());
			}
		});

		final JButton forkclearanceButton = DialogUtils.createButton("Create fork clearance order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrderWithItem(TT141xTOBlock.FORK_CLEARANCE, orderItem.getText());
			}
		});

		final JButton rackclearanceButton = DialogUtils.createButton("Create rack clearance order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrderWithItem(TT141xTOBlock.RACK_CLEARANCE, orderItem.getText());
			}
		});

		this.noNewGroupBuilding = new JCheckBox();			

		//Creating the panel holding the order inputs and buttons
		JPanel panel = new JPanel();
		// Thirteen rows match the thirteen components added below, one per row.
		panel.setLayout(new GridLayout(13, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("Item Id:", orderItem));
		panel.add(DialogUtils.createLabelledComponent("1st Fork:", this.locationBox.get(0), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Amount:", this.amountBox.get(0), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("2nd Fork:", this.locationBox.get(1), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Amount:", this.amountBox.get(1), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("No New Group Building (OE2.3)", noNewGroupBuilding, 200, 100));
		panel.add(getButton);
		panel.add(putButton);
		panel.add(followUpGetButton);
		panel.add(followUpPutButton);
		panel.add(positioningPutButton);
		panel.add(forkclearanceButton);
		panel.add(rackclearanceButton);

		return panel;
	}

	/**
	 * Builds the Transfer Rack tab and the listeners that tie its side, level, item id and error
	 * controls to the lift.
	 */
	private JPanel createTransferPointPanel() {
		//Create the main pane
		JPanel panel = new JPanel();
		// Twelve rows for seven components leave the lower five rows empty.
		panel.setLayout(new GridLayout(12, 1, 5, 5));

		this.side = new JComboBox<>();
		this.levelBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(this.levelBox);
		this.tuTransferPointId = new JTextField("");

		// Mirrors the error state of the chosen transfer rack; validSelection keeps it in sync and
		// disables it until both side and level are chosen.
		final JRadioButton tpErrorButton = new JRadioButton();
		tpErrorButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent paramActionEvent ) {
				final String selectedSide = (String)side.getSelectedItem();
				final String selectedLevel = (String)levelBox.getSelectedItem();
				if (!selectedLevel.equals("") && !selectedSide.equals("")) {
					// The selection strings are captured now, so changing the boxes before the
					// core runs the event does not change which rack it affects.
					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							// Here parsing happens inside the event, while the create and destroy
							// buttons parse before scheduling.
							int y = Integer.parseInt(selectedLevel);
							int s = Integer.parseInt(selectedSide);
							// isSelected is read when the event runs; the status reply then
							// reports the changed error state for that level and side.
							lift.setTransferRackError(y, s, tpErrorButton.isSelected());
							lift.handleStatusReplyTransferRack(0, y, s);
						}
					});
				}
			}
		});

		final JButton createButton = DialogUtils.createButton("Create Item", new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				final String selectedSide = (String)side.getSelectedItem();
				final String selectedLevel = (String)levelBox.getSelectedItem();
				if (!selectedLevel.equals("") && !selectedSide.equals("")) {
					// y is the level and s the side, and every lift call below takes them in that
					// order.
					final int y = Integer.parseInt(selectedLevel);
					final int s = Integer.parseInt(selectedSide);
					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							// The item id text is read when the event runs, not when the button
							// was clicked.
							lift.createItemInTransferRack(y,s, tuTransferPointId.getText());
						}
					});
				}
			}
		});

		final JButton destroyButton = DialogUtils.createButton("Destroy Item", new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				final String selectedSide = (String)side.getSelectedItem();
				final String selectedLevel = (String)levelBox.getSelectedItem();
				if (!selectedLevel.equals("") && !selectedSide.equals("")) {
					final int y = Integer.parseInt(selectedLevel);
					final int s = Integer.parseInt(selectedSide);
					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							lift.deleteItemInTransferRack(y,s);
						}
					});
				}
			}
		});

		final JButton showLifterViewButton = DialogUtils.createButton("Lifter View", new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				// A new LifterViewDialog is created on every click and placed relative to this
				// dialog.
				EntityRuntimeDialog dialog = new LifterViewDialog( animation );
				dialog.setLocationRelativeTo( BinFlexiShuttleLiftRuntimeDialog.this );
				dialog.show( animation, entity );
			}
		});

		// Shared by both combo boxes, so any change of side or level re-checks the selection and
		// updates all three controls.
		ActionListener validSelection = new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent paramActionEvent ) {
				String selectedSide = (String)side.getSelectedItem();
				String selectedLevel = (String)levelBox.getSelectedItem();
				// A box emptied by removeAllItems can report no selection, hence the null checks
				// before the empty-string checks.
				boolean enabled = selectedLevel != null && selectedSide != null
						&& !selectedLevel.equals("") && !selectedSide.equals("");
				createButton.setEnabled(enabled);
				destroyButton.setEnabled(enabled);
				if (enabled) {
					// Example: level "3" and side "1" query isTransferRackError(3, 1) and set the
					// radio button to match.
					int yLevel = Integer.parseInt((String) levelBox.getSelectedItem());
					tpErrorButton.setSelected(lift.isTransferRackError(yLevel, Integer.parseInt((String)side.getSelectedItem())));
				}
				// A disabled radio button keeps its last checked state but cannot be toggled.
				tpErrorButton.setEnabled(enabled);
			}
		};
		side.addActionListener(validSelection);
		levelBox.addActionListener(validSelection);
		panel.add(DialogUtils.createLabelledComponent("Item Id:", tuTransferPointId));
		panel.add(DialogUtils.createLabelledComponent("Side:", side));
		panel.add(DialogUtils.createLabelledComponent("Level:", levelBox));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(DialogUtils.createLabelledComponent("Error:", tpErrorButton, 100, 150));
		panel.add(showLifterViewButton);

		return panel;
	}
	
	@Override
	public JButton createLhdEnableDisableButton() {
		
		// Toggles the LHD named by the number in placeyInput. The text is read on click and parsed
		// when the Runnable runs, and a non-numeric value leaves everything unchanged.
		return DialogUtils.createButton("Disable/Enable LHD (Fork y)", new ActionListener() {
			@Override
			public synchronized void actionPerformed( ActionEvent e ) {
				final String lhdText = placeyInput.getText();
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// The cast assumes the prepared entity is an AbstractSRM2.
						AbstractSRM2 srm = (AbstractSRM2) entity;
						try {
							Integer lhdNumber = Integer.valueOf(lhdText);
							srm.setLhdDisabled(lhdNumber, !srm.isLhdDisabled(lhdNumber));
							// After the toggle the SRM answers a status request with 0 and sends
							// an OPC UA status update, so both report the new LHD state.
							srm.handleStatusRequest(0);
							srm.handleOpcuaStatusUpdate();
						} catch (NumberFormatException exception){
							// invalid LHD number input is ignored
						}
					}
				});
			}
		});
	}
}
