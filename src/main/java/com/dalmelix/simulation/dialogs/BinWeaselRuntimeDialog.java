/*
 * Lets a user send a single bin weasel to a waypoint. onCreate builds one tab with a destination
 * combo box and a button, and onPrepare fills the box from the waypoints of the weasel's
 * controller. Clicking parses the chosen code and queues weasel.moveTo on the core rather than
 * calling it inside the click handler.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.BinWeasel;
import com.dalmelix.simulation.entities.BinWeaselController;
import com.dalmelix.simulation.entities.BinWeaselWaypoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog to control a bin weasel.
 */
public class BinWeaselRuntimeDialog extends EntityRuntimeDialog
{
	private static final long serialVersionUID = 1L;

	protected JComboBox<String> destinationBox;

	public BinWeaselRuntimeDialog(JFrame parent)
	{
		super(parent);
		setSize(360, 480);
	}

	@Override
	public void onCreate()
	{
		JPanel orderTab = DialogUtils.createTabPanel("Destination", tabbedPane);
		orderTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		orderTab.add(createDestinationPanel());
	}

	private Component createDestinationPanel()
	{
		destinationBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(destinationBox);
		// The handler is synchronized on the listener instance. A non-numeric or missing
		// selection, or an entity that is not a BinWeasel, throws inside the try and is only
		// logged.
		JButton destinationButton = DialogUtils.createButton("Move To Destination", new ActionListener()
		{
			@Override
			synchronized public void actionPerformed(ActionEvent e)
			{
				try {
					final BinWeasel weasel = (BinWeasel) entity;
					// The selection is read and parsed on click,
					// so the value selected at that moment is the one used.
					final int destination = Integer.parseInt(destinationBox.getSelectedItem().toString());
					weasel.getCore().addExternalEvent(new Runnable() {
						public void run() {
							weasel.moveTo(destination);
						}
					});
				} catch (Exception x) {
					entity.getCore().logError(this, "unable to create transport order, input data invalid");
				}
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Destination:", destinationBox, 120, 180));
		panel.add(destinationButton);
		return panel;
	}


	@Override
	public void onPrepare(Entity _entity)
	{
		super.onPrepare(_entity);
		prepareDestinations(_entity);
	}

	/**
	 * With no controller the box is left untouched and keeps whatever items it had, possibly none;
	 * a click then meets a null selection and the error is logged.
	 */
	public void prepareDestinations(Entity _entity)
	{
		BinWeasel weasel = (BinWeasel) _entity;
		BinWeaselController controller = weasel.getController();

		if (controller != null) {
			// Build a sorted waypoint set
			Set<Integer> waypoints = new TreeSet<>();
			// A TreeSet removes duplicate codes and sorts them numerically. "0" is inserted ahead
			// of them and selected, so after this branch the box always has a selection.
			for (BinWeaselWaypoint waypoint : controller.getWaypoints().values()) {
				waypoints.add(waypoint.getWaypointCode());
			}

			// Fill boxes
			destinationBox.removeAllItems();
			destinationBox.addItem("0");
			for (Integer i : waypoints) {
				destinationBox.addItem(i.toString());
			}
			destinationBox.setSelectedIndex(0);
		}
	}
}
