/*
 * Runtime dialog that shows the live state of one BinFlexiShuttleAAC and lets the user act on it
 * by hand. onCreate builds three tabs (General, Shuttles, Aisle access) once, and onPrepare binds
 * the selected entity to the aac field and fills both tables. onCreate must therefore run before
 * onPrepare, and onPrepare before any button or popup action, because every handler reads aac and
 * the tables. Manual access changes go through aac.changeAccessState with either
 * ACCESS_REQUEST_PENDING or NO_ACCESS_REQUESTED, and each change or refresh rebuilds the affected
 * table from aac instead of patching rows.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AccessDoorStates;
import com.dalmelix.simulation.entities.AccessTrack;
import com.dalmelix.simulation.entities.BinFlexiShuttle;
import com.dalmelix.simulation.entities.BinFlexiShuttleAAC;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.BinFlexiShuttleRack;
import com.dalmelix.simulation.entities.DriveTrack;
import com.dalmelix.simulation.telegrams.ngkp.TT1434.AccessDoorStatusCode;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * runtime dialog for {@link BinFlexiShuttleAAC}s
 */
public class BinFlexiShuttleAACRuntimeDialog extends EntityRuntimeDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * table for displaying the access states for each access level in each racking aisle
	 */
	protected BasicTable accessLevelStates;
	
	/**
	 * table for diplaying the shuttles which are registered for this AAC
	 */
	protected BasicTable shuttleTable;
	
	/**
	 * reference to the shuttle field in the shuttle view 
	 */
	protected JTextField shuttle;

	/**
	 * reference to the racking aisle field for a manual access request 
	 */
	protected JTextField rackingAisleTextField;
	
	/**
	 * reference to the access level field for a manual access request
	 */
	protected JTextField accessLevelTextField;
	
	/**
	 * reference to the door number field for a manual access request
	 */
	protected JTextField doorNoTextField;
	
	/**
	 * reference to the currently selected entity
	 */
	private BinFlexiShuttleAAC aac;
	
	public BinFlexiShuttleAACRuntimeDialog(JFrame parent) {
		super(parent);
		// The window gets a fixed starting size of 500 by 590 pixels.
		setSize(500, 590);
	}
	
	@Override
	public void onCreate() {
		// The three tabs are added to the inherited tabbedPane in this order, which is the order
		// they appear in.
		super.onCreate();
		JPanel generalTab = DialogUtils.createTabPanel("General", tabbedPane);
		generalTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		generalTab.add(createGeneralPanel());
		
		JPanel shuttleTab = DialogUtils.createTabPanel("Shuttles", tabbedPane);
		shuttleTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		shuttleTab.add(createShuttlePanel());
		
		JPanel aisleAccessTab = DialogUtils.createTabPanel("Aisle access", tabbedPane);
		aisleAccessTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		aisleAccessTab.add(createAisleAccessPanel());
	}
	
	/**
	 * creates the general tab panel
	 */
	private JPanel createGeneralPanel() {
		
		// Asks the bound entity to send its state, passing 0 as the argument.
		JButton stateButton = DialogUtils.createButton("Send state to MFS", e -> aac.handleStatusRequest(0));
		
		JButton flexiButton = DialogUtils.createButton("Drive Level View", new ActionListener() {
        
        	@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The registered shuttles are copied into a new list, and racks and lifts are then
				// derived step by step from that list.
				List<BinFlexiShuttle> shuttles = new ArrayList<>(aac.getRegisteredShuttles());
				List<BinFlexiShuttleRack> racks = aac.getRacksOfShuttle(shuttles);
				List<BinFlexiShuttleLift> lifts = aac.getLifts(racks);
				// If none of the shuttles maps to a rack, nothing opens, since racks.get(0) would
				// fail on an empty list; otherwise the view opens on the first rack.
				if(!racks.isEmpty()) {
					aac.getBinFlexiShuttleDriveLevelDialog(null, shuttles, lifts, racks).show(animation, racks.get(0));
				}
			}
        });
		
		JPanel buttonPanel = new JPanel();
		// A single-column grid of six rows with 5 pixel gaps, the same shape as the aisle access
		// control panel.
		buttonPanel.setLayout(new GridLayout(6, 1, 5, 5));
		buttonPanel.add(stateButton);
		buttonPanel.add(flexiButton);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		// Wrapping in a left FlowLayout placed NORTH keeps the buttons at their preferred size in
		// the top-left corner.
		panel.add(DialogUtils.wrap(buttonPanel, new FlowLayout(FlowLayout.LEFT), -1), BorderLayout.NORTH);
		return panel;		
	}
	
	/**
	 * creates the shuttle tab panel
	 */
	private JPanel createShuttlePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// Refresh rebuilds the whole shuttle table from the entity's current registrations.
		JButton refreshButton = DialogUtils.createButton("Refresh", e -> prepareShuttleTable());
		// BoxLayout on the Y axis aligns children by their alignmentX, so the button and the table
		// wrapper both use LEFT_ALIGNMENT to line up.
		refreshButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
		panel.add(refreshButton);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		
		// Column order must match the addRow arguments in prepareShuttleTable.
		shuttleTable = new BasicTable(new String[]{"Shuttle", "Racking aisle", "Access level", "Drive level"});
		JScrollPane tableWrapper = new JScrollPane(shuttleTable);
		tableWrapper.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		panel.add(tableWrapper);
		
		return panel;
	}
    
	/**
	 * creates the aisle access state tab panel
	 */
	private JPanel createAisleAccessPanel() {
		// Column order must match the addRow arguments in prepareAisleAccessStateTable: aisle,
		// access level, then the four door states.
		accessLevelStates = new BasicTable(new String[]{"Racking aisle", "Access level", "Door 1", "Door 2", "Door 3", "Door 4"});
		accessLevelStates.getColumnModel().getColumn(0).setPreferredWidth(20);
		accessLevelStates.getColumnModel().getColumn(1).setPreferredWidth(20);
		accessLevelStates.addPopupMenuItem("Refresh", e -> prepareAisleAccessStateTable());
		accessLevelStates.addPopupMenuItem("Request access", e -> {
			// The popup actions work on the selected row; with no selection getSelectedRow gives
			// -1 and the action does nothing.
			int selectedRowIndex = accessLevelStates.getSelectedRow();
			if (selectedRowIndex < 0) {
				return;
			}
			// The (int) cast needs the cell to hold an Integer, which holds because the first two
			// cells come from the access track's racking aisle and access level.
			int rackingAisle = (int) accessLevelStates.getModel().getValueAt(selectedRowIndex, 0);
			int accessLevel = (int) accessLevelStates.getModel().getValueAt(selectedRowIndex, 1);
			AccessTrack accessTrack = new AccessTrack(rackingAisle, accessLevel);
			// The popup always targets door 1; the table is then rebuilt so the row shows the new
			// state.
			aac.changeAccessState(accessTrack, 1, AccessDoorStatusCode.ACCESS_REQUEST_PENDING);
			prepareAisleAccessStateTable();
		});
		accessLevelStates.addPopupMenuItem("Finish access", e -> {
			int selectedRowIndex = accessLevelStates.getSelectedRow();
			if (selectedRowIndex < 0) {
				return;
			}
			int rackingAisle = (int) accessLevelStates.getModel().getValueAt(selectedRowIndex, 0);
			int accessLevel = (int) accessLevelStates.getModel().getValueAt(selectedRowIndex, 1);
			AccessTrack accessTrack = new AccessTrack(rackingAisle, accessLevel);
			// Same as the request action, but resets door 1 to NO_ACCESS_REQUESTED.
			aac.changeAccessState(accessTrack, 1, AccessDoorStatusCode.NO_ACCESS_REQUESTED);
			prepareAisleAccessStateTable();
		});
		
		rackingAisleTextField = new JTextField("");
        accessLevelTextField = new JTextField("");
        doorNoTextField = new JTextField("");
        
        JButton requestAccess = DialogUtils.createButton("Request aisle access", new ActionListener() {
        	
        	@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// -1 is the fallback given to parseInteger for each field, and it is passed on as
				// is; for example aisle "3" with an empty level field gives AccessTrack(3, -1).
				AccessTrack accessLevel = new AccessTrack(
					IntegerProperty.parseInteger(rackingAisleTextField.getText(), -1), 
					IntegerProperty.parseInteger(accessLevelTextField.getText(), -1));
				// Unlike the popup actions, the door number comes from the text field.
				int door = IntegerProperty.parseInteger(doorNoTextField.getText(), -1);
				aac.changeAccessState(accessLevel, door, AccessDoorStatusCode.ACCESS_REQUEST_PENDING);
				prepareAisleAccessStateTable();
			}
        });
        
        JButton finishAccess = DialogUtils.createButton("Finish aisle access", new ActionListener() {
        	
        	@Override
			public synchronized void actionPerformed(ActionEvent e) {
				AccessTrack accessLevel = new AccessTrack(
					IntegerProperty.parseInteger(rackingAisleTextField.getText(), -1), 
					IntegerProperty.parseInteger(accessLevelTextField.getText(), -1));
				int door = IntegerProperty.parseInteger(doorNoTextField.getText(), -1);
				aac.changeAccessState(accessLevel, door, AccessDoorStatusCode.NO_ACCESS_REQUESTED);
				prepareAisleAccessStateTable();
			}
        });
        
        // Reloads the access states without changing anything.
        JButton refresh = DialogUtils.createButton("Refresh states", new ActionListener() {
        	
        	@Override
			public synchronized void actionPerformed(ActionEvent e) {
				prepareAisleAccessStateTable();
			}
        });
		
		// The six grid rows are exactly filled by three labelled fields followed by three buttons.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(6, 1, 5, 5));
		buttonPanel.add(DialogUtils.createLabelledComponent("Racking aisle:", rackingAisleTextField));
		buttonPanel.add(DialogUtils.createLabelledComponent("Access level:", accessLevelTextField));
		buttonPanel.add(DialogUtils.createLabelledComponent("Door:", doorNoTextField));
		buttonPanel.add(requestAccess);
		buttonPanel.add(finishAccess);
		buttonPanel.add(refresh);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		// The table in CENTER takes all remaining space below the controls.
		panel.add(new JScrollPane(accessLevelStates), BorderLayout.CENTER);
		panel.add(DialogUtils.wrap(buttonPanel, new FlowLayout(FlowLayout.LEFT), -1), BorderLayout.NORTH);		
		return panel;		
	}
	
	@Override
	public void onPrepare(Entity entity) {
		super.onPrepare(entity);
		// The entity must be a BinFlexiShuttleAAC or the cast throws; it is stored before the
		// tables are filled because both fill methods read aac.
		aac = (BinFlexiShuttleAAC) entity;
		prepareAisleAccessStateTable();
		prepareShuttleTable();
	}
	
	/**
	 * fills the table with the access states for all available racking aisles and access levels
	 */
	private void prepareAisleAccessStateTable() {
		// Clearing first makes each call replace all rows instead of appending duplicates.
		accessLevelStates.clear();
		List<DriveTrack> tracks = aac.getListProperty(BinFlexiShuttleAAC.DRIVE_TRACKS, DriveTrack.class);
		// Several drive tracks can map to the same access track; distinct, based on AccessTrack
		// equality, keeps one row per racking aisle and access level pair.
		tracks.stream().map(track -> track.asAccessTrack()).distinct().forEach(accessLevel -> {
			// Door states are looked up per access track, one lookup per table row.
			AccessDoorStates accessDoorStates = aac.getAccessDoorStates(accessLevel);
			accessLevelStates.addRow(
				accessLevel.getRackingAisle(),
				accessLevel.getAccessLevel(),
				accessDoorStates.getAccessStateDoor1(),
				accessDoorStates.getAccessStateDoor2(),
				accessDoorStates.getAccessStateDoor3(),
				accessDoorStates.getAccessStateDoor4());
		});
	}

	/**
	 * fills the table with all registered shuttles
	 */
	private void prepareShuttleTable() {
		// Cleared first so a refresh replaces the rows.
		shuttleTable.clear();
		// sorted() uses the shuttles' natural ordering, so BinFlexiShuttle must be Comparable; the
		// first column holds the shuttle object itself.
		aac.getRegisteredShuttles().stream()
			.sorted()
			.forEach(s -> shuttleTable.addRow(
				s,
				s.getRackingAisle(),
				s.getAccessLevel(),
				s.getDriveLevel()));
	}
}
