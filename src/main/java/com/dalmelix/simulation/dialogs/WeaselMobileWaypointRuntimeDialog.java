/*
 * Runtime dialog for a WeaselMobileWaypoint with two tabs. The Order tab lists the codes of
 * neighbouring communication-point waypoints. On request it queues an event on the simulation core
 * that builds a TT2311 positioning order and hands it to the waypoint's onTelegram. The Force
 * Errors tab mirrors the waypoint's forced-error list, and its popup menu adds, removes, reorders
 * or clears entries under the core mutex before redrawing with prepareErrors. onCreate must build
 * the components before onPrepare fills them for the prepared entity.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.weasel.WeaselMobileWaypoint;
import com.dalmelix.simulation.entities.weasel.WeaselMobileWaypointError;
import com.dalmelix.simulation.entities.weasel.WeaselWaypoint;
import com.dalmelix.simulation.telegrams.ngkp.TT2311;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class WeaselMobileWaypointRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;
	protected JComboBox<String> comboTargets;
	protected JComboBox<Integer> comboErrors;
	protected BasicTable errors;
	
	public WeaselMobileWaypointRuntimeDialog(JFrame parent) {
		super(parent);
		this.setSize(360, 480);
	}
	
	public void onCreate() {
		super.onCreate();
		
		// positioning order tab
		JPanel orderTab = DialogUtils.createTabPanel("Order", this.tabbedPane);
		orderTab.setLayout(new BorderLayout());
		orderTab.add(createOrderPanel(), BorderLayout.NORTH);
		
		// error configuration tab
		JPanel forceErrorTab = DialogUtils.createTabPanel("Force Errors", this.tabbedPane);
		forceErrorTab.setLayout(new BorderLayout());
		forceErrorTab.add(createErrorsPanel(), BorderLayout.NORTH);
	}
	
	@Override
	public void onPrepare(Entity preparedEntity) {
		super.onPrepare(preparedEntity);
		
		// find all communication points
		Set<Entity> targets = new HashSet<Entity>();
		targets.addAll(preparedEntity.getInputs());
		targets.addAll(preparedEntity.getOutputs());
		
		// add to combobox
		comboTargets.removeAllItems();
		for (Entity target : targets) {
			// Only WeaselWaypoints that are not mobile waypoints and are flagged as communication
			// points qualify; each is listed by its waypoint code as text, which
			// createPositioningOrder parses back.
			if (target instanceof WeaselWaypoint) {
				if (!(target instanceof WeaselMobileWaypoint)) {				
					WeaselWaypoint waypoint = (WeaselWaypoint)target;
					if (waypoint.isCommunicationPoint()) {
						comboTargets.addItem(String.valueOf(waypoint.getWaypointCode()));
					}
				}
			}
		}
		
		// refresh forced error list
		WeaselMobileWaypoint waypoint = (WeaselMobileWaypoint)preparedEntity;
		prepareErrors(waypoint);
	}
	
	public JPanel createOrderPanel() {
		JLabel labelTargets = new JLabel("Position (Waypoint):");
		comboTargets = new JComboBox<String>();		
		DialogUtils.enableAutoCompletion(comboTargets);
		
		// create button create positioning order
		JButton orderButton = DialogUtils.createButton("Create order", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {																
				// The order is built inside the core event, so the combo selection is read when
				// the core runs it, not at the click; the active error code is set to 0 before the
				// waypoint receives the order, and the animation refresh is called on the click
				// thread right after queuing.
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						WeaselMobileWaypoint waypoint = (WeaselMobileWaypoint)entity;
						TT2311 order = createPositioningOrder(waypoint);
						waypoint.setActiveErrorCode(0);
						waypoint.onTelegram(order);
					}
				});				
				getAnimation().refresh();
			}
		});
		
		// create layout, labels and edit components
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		JPanel gridPanel = new JPanel();
		// The 2x2 grid fills row by row: label and combo first, then an empty label so the button
		// lands under the combo.
		gridPanel.setLayout(new GridLayout(2, 2, 5, 5));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// add label and component
		gridPanel.add(labelTargets, gbc);
		gridPanel.add(comboTargets, gbc);
		gridPanel.add(new JLabel(), gbc);
		gridPanel.add(orderButton, gbc);
		
		// add component to main panel
		mainPanel.add(gridPanel, BorderLayout.WEST);
		
		return mainPanel;
	}
	
	public JPanel createErrorsPanel() {
		errors = new BasicTable(new String[] { "errorcode", "propability", "duration" });
		errors.setEditable(0, false);
		errors.setEditable(1, false);
		errors.setEditable(2, false);
		
		// add menu item "add"
		errors.addPopupMenuItem("Add", new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The fields start at 23000, 100 and 5000; all three are parsed on OK, and
				// non-numeric input lands in the catch below, which shows the exception text and
				// adds nothing.
				JTextField textErrorCode = new JTextField("23000");
				JTextField textPropability = new JTextField("100");
				JTextField textDuration = new JTextField("5000");
				JPanel errorPanel = new JPanel();
				errorPanel.setLayout(new GridLayout(3, 2, 5, 5));
				errorPanel.add(DialogUtils.createLabelledComponent("Error Code:", textErrorCode));
				errorPanel.add(DialogUtils.createLabelledComponent("Propability:", textPropability));
				errorPanel.add(DialogUtils.createLabelledComponent("Duration:", textDuration));
				int result = JOptionPane.showConfirmDialog(null, errorPanel, "Add forced error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.OK_OPTION) {
					try {
						// read entity
						WeaselMobileWaypoint waypoint = (WeaselMobileWaypoint)entity;

						// read error settings
						WeaselMobileWaypointError error = new WeaselMobileWaypointError();						
						int errorCode = Integer.parseInt(textErrorCode.getText());
						error.setErrorCode(errorCode);
						double propability = Double.parseDouble(textPropability.getText());
						error.setPropability(propability);
						int duration = Integer.parseInt(textDuration.getText());
						error.setDuration(duration);

						// add forced error
						if (error.getErrorCode() > 0) {
							synchronized (waypoint.getCore().getMutex()) {
								waypoint.getForcedErrors().add(error);
								prepareErrors(waypoint);
							}
						} else {
							waypoint.getCore().logError(waypoint, "unable to create forced error, invalid error code");
						}
					} catch (Exception x) {
						DialogUtils.showError("Invalid input: " + x.toString(), null);
					}
				}
			}
		});
		
		// add menu separator
		errors.addPopupMenuSeparator();
		
		// add menu item "remove"
		errors.addPopupMenuItem("Remove", new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// read selected row
				int row = errors.getSelectedRow();
				
				// read entity
				WeaselMobileWaypoint waypoint = (WeaselMobileWaypoint)entity;
				
				// remove forced error
				synchronized (waypoint.getCore().getMutex()) {
					try {
						waypoint.getForcedErrors().remove(row);
						prepareErrors(waypoint);
					} catch (Exception x) {
						prepareErrors(waypoint);
					}
				}
			}
		});
		
		// add menu separator
		errors.addPopupMenuSeparator();
		
		// add menu item "up"
		errors.addPopupMenuItem("Up", new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// read selected row
				int row = errors.getSelectedRow();
				int col = errors.getSelectedColumn();
				
				// read entity
				WeaselMobileWaypoint waypoint = (WeaselMobileWaypoint)entity;
				
				// move forced error up
				synchronized (waypoint.getCore().getMutex()) {
					try {
						// Row 2 swaps with row 1 and the selection follows to row 1 in the same
						// column; on the first row or with no selection the swap throws before
						// changing anything, and the catch only redraws.
						Collections.swap(waypoint.getForcedErrors(), row, row - 1);
						prepareErrors(waypoint);
						errors.changeSelection(row - 1, col, false, false);
					} catch (Exception x) {
						prepareErrors(waypoint);
					}
				}
			}
		});
		
		// add menu item "down"
		errors.addPopupMenuItem("Down", new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// read selected row
				int row = errors.getSelectedRow();
				int col = errors.getSelectedColumn();
				
				// read entity
				WeaselMobileWaypoint waypoint = (WeaselMobileWaypoint)entity;
				
				// move forced error down
				synchronized (waypoint.getCore().getMutex()) {
					try {
						// Mirrors Up: row 1 swaps with row 2 and the selection moves to row 2; on
						// the last row the index past the end throws and the list stays as it was.
						Collections.swap(waypoint.getForcedErrors(), row, row + 1);
						prepareErrors(waypoint);
						errors.changeSelection(row + 1, col, false, false);
					} catch (Exception x) {
						prepareErrors(waypoint);
					}
				}
			}
		});
		
		// add menu separator
		errors.addPopupMenuSeparator();
		
		// add menu item "clear"
		errors.addPopupMenuItem("Clear", new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// read entity
				WeaselMobileWaypoint waypoint = (WeaselMobileWaypoint)entity;
				
				// clear forced errors
				synchronized (waypoint.getCore().getMutex()) {
					// Empties the waypoint's forced-error list and shows the now empty table.
					waypoint.getForcedErrors().clear();
					prepareErrors(waypoint);
				}
			}
		});
		
		// create layout and edit component
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());		
		panel.add(new JScrollPane(errors), BorderLayout.CENTER);
		
		return panel;
	}
	
	public TT2311 createPositioningOrder(WeaselMobileWaypoint waypoint) {
		// configure telegram
		int senderId = waypoint.getController().getSenderId();
		int receiverId = waypoint.getController().getReceiverId();
		Object selectedItem = comboTargets.getSelectedItem();
		int position = Integer.parseInt(selectedItem.toString());
		TT2311 order = new TT2311();
		order.setSenderID(senderId);
		order.setReceiverID(receiverId);
		order.setRequestID(0);
		order.setWeaselId("");
		order.setMobileWaypoint(Integer.parseInt(waypoint.getAliasId()));
		order.setPosition(position);
		order.setOrderCode(TT2311.POSITIONING_ORDER);
		order.setAcknowledgeCode(0);
		
		return order;
	}
	
	public void prepareErrors(WeaselMobileWaypoint waypoint) {
		synchronized (waypoint.getCore().getMutex()) {
			// All rows are cleared and re-added in list order, so table row i matches list index
			// i; the mutex is taken here too, so callers need not hold it.
			errors.setRowCount(0);
			for (WeaselMobileWaypointError error : waypoint.getForcedErrors()) {
				errors.addRow(error.getErrorCode(), error.getPropability(), error.getDuration());
			}
		}
	}
}
