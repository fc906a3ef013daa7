/*
 * Lets a user build order telegrams for a bin weasel controller and view the orders it holds.
 * onCreate builds two tabs: an entry form and a read-only table. onPrepare then fills the form's
 * combo boxes and the table from the entity, which must be a BinWeaselController, so it has to run
 * after onCreate. Each of the four buttons passes an order code to createOrder. createOrder reads
 * the form, fills a TT2310 and queues it on the core, where the controller handles it and the
 * table is refreshed.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.BinWeasel;
import com.dalmelix.simulation.entities.BinWeaselController;
import com.dalmelix.simulation.entities.BinWeaselWaypoint;
import com.dalmelix.simulation.telegrams.ngkp.TT2310;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog to send orders to the bin weasel controller
 */
public class BinWeaselControllerRuntimeDialog extends EntityRuntimeDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Preset to "Test"; its text is trimmed and used as the order id.
	 */
	protected JTextField orderField;
	protected JComboBox<String> sourceBox;
	protected JComboBox<String> destinationBox;
	protected JComboBox<String> weaselBox;

	protected BasicTable orders;

	public BinWeaselControllerRuntimeDialog(JFrame parent)
	{
		super(parent);
		setSize(360, 480);
	}

	@Override
	public void onCreate()
	{
		JPanel orderTab = DialogUtils.createTabPanel("Transport Order", tabbedPane);
		orderTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		orderTab.add(createOrderPanel());

		JPanel ordersTab = DialogUtils.createTabPanel("Orders", tabbedPane);
		ordersTab.setLayout(new BorderLayout());
		ordersTab.add(createOrdersPanel(), BorderLayout.CENTER);
	}

	public Component createOrderPanel()
	{
		orderField = new JTextField("Test");
		sourceBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(sourceBox);
		destinationBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(destinationBox);
		weaselBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(weaselBox);
		// The four buttons differ only in the TT2310 order code they pass and the logged text.
		// Each handler is synchronized on its own listener instance.
		JButton tofButton = DialogUtils.createButton("Create TOF Order", new ActionListener()
		{
			@Override
			synchronized public void actionPerformed(ActionEvent e)
			{
				// Parse errors, a null selected item or a failed cast inside createOrder land here
				// and are only logged, so they do not propagate out of the click handler.
				try {
					createOrder(TT2310.TRANSPORT_AND_FORGET);
				} catch (Exception x) {
					entity.getCore().logError(this, "unable to create transport order, input data invalid");
				}
			}
		});
		JButton tokButton = DialogUtils.createButton("Create TOK Order", new ActionListener()
		{
			@Override
			synchronized public void actionPerformed(ActionEvent e)
			{
				try {
					createOrder(TT2310.TRANSPORT_AND_KEEP);
				} catch (Exception x) {
					entity.getCore().logError(this, "unable to create transport order, input data invalid");
				}
			}
		});
		JButton lockButton = DialogUtils.createButton("Create Lock Order", new ActionListener()
		{
			@Override
			synchronized public void actionPerformed(ActionEvent e)
			{
				try {
					createOrder(TT2310.LOCK_WAYPOINT);
				} catch (Exception x) {
					entity.getCore().logError(this, "unable to create lock order, input data invalid");
				}
			}
		});
		JButton unlockButton = DialogUtils.createButton("Create Unlock Order", new ActionListener()
		{
			@Override
			synchronized public void actionPerformed(ActionEvent e)
			{
				try {
					createOrder(TT2310.UNLOCK_WAYPOINT);
				} catch (Exception x) {
					entity.getCore().logError(this, "unable to create unlock order, input data invalid");
				}
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(8, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("OrderId:", orderField, 120, 180));
		panel.add(DialogUtils.createLabelledComponent("Source:", sourceBox, 120, 180));
		panel.add(DialogUtils.createLabelledComponent("Destination:", destinationBox, 120, 180));
		panel.add(DialogUtils.createLabelledComponent("Weasel:", weaselBox, 120, 180));
		panel.add(tofButton);
		panel.add(tokButton);
		panel.add(lockButton);
		panel.add(unlockButton);
		return panel;
	}

	public Component createOrdersPanel()
	{
		// Every column is made non-editable; the rows are rebuilt from the controller by
		// prepareOrders rather than edited by hand.
		orders = new BasicTable(new String[]{"Type", "OrderId", "Source", "Destination", "Weasel"});
		orders.setEditable(0, false);
		orders.setEditable(1, false);
		orders.setEditable(2, false);
		orders.setEditable(3, false);
		orders.setEditable(4, false);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(orders), BorderLayout.CENTER);
		return panel;
	}

	@Override
	public void onPrepare(Entity _entity)
	{
		// The three fillers each cast the argument, so an entity that is not a BinWeaselController
		// throws ClassCastException here.
		super.onPrepare(_entity);
		prepareWaypoints(_entity);
		prepareWeasels(_entity);
		prepareOrders(_entity);
	}

	public void prepareWaypoints(Entity _entity)
	{
		BinWeaselController controller = (BinWeaselController) _entity;

		// Build a sorted waypoint set
		Set<Integer> waypoints = new TreeSet<>();
		// A TreeSet removes duplicate codes and sorts them numerically, e.g. codes 10, 2, 9 give
		// items "0", "2", "9", "10" rather than string order.
		for (BinWeaselWaypoint waypoint : controller.getWaypoints().values()) {
			waypoints.add(waypoint.getWaypointCode());
		}

		// Fill boxes
		sourceBox.removeAllItems();
		// Clearing before refilling keeps repeated prepares from stacking items; "0" is always the
		// first entry and the default selection.
		sourceBox.addItem("0");
		destinationBox.removeAllItems();
		destinationBox.addItem("0");
		for (Integer i : waypoints) {
			sourceBox.addItem(i.toString());
			destinationBox.addItem(i.toString());
		}
		sourceBox.setSelectedIndex(0);
		destinationBox.setSelectedIndex(0);
	}

	public void prepareWeasels(Entity _entity)
	{
		BinWeaselController controller = (BinWeaselController) _entity;

		// Build a sorted weasel set
		Set<String> weasels = new TreeSet<>();
		for (BinWeasel weasel : controller.getWeasels().values()) {
			weasels.add(weasel.getId());
		}

		// Fill boxex
		weaselBox.removeAllItems();
		// An empty entry heads the list, is selected by default and is passed to setWeaselId
		// unchanged. Ids sort as strings, so "W10" precedes "W2".
		weaselBox.addItem("");
		for (String s : weasels) {
			weaselBox.addItem(s);
		}
		weaselBox.setSelectedIndex(0);
	}

	public void prepareOrders(Entity _entity)
	{
		// Cleared first so each call rebuilds the table from the controller's current orders
		// instead of appending to old rows.
		orders.clear();
		BinWeaselController controller = (BinWeaselController) _entity;
		for (TT2310 order : controller.getOrders()) {
			String type = order.getOrderCode() == TT2310.TRANSPORT_AND_FORGET ? "TOF" : "TOK";
			orders.addRow(type, order.getOrderId(), order.getOriginalSourceWaypoint(),
				order.getDestinationWaypoints(), order.getWeaselId());
		}
	}

	public void createOrder(int order)
	{
		BinWeaselController controller = (BinWeaselController) entity;

		String orderId = orderField.getText();
		int src = Integer.parseInt(sourceBox.getSelectedItem().toString());
		// A single code such as "7" becomes {7}, while a typed list such as "[7, 8]" becomes {7,
		// 8}.
		int[] dst = parseIntegerArray(destinationBox.getSelectedItem().toString());
		String weasel = weaselBox.getSelectedItem().toString();

		final TT2310 tt2310 = new TT2310();
		tt2310.setOrderId(orderId.trim());
		// Sender and receiver ids are swapped relative to the controller's own, so the telegram is
		// addressed to the controller as if it came from its counterpart.
		tt2310.setSenderID(controller.getReceiverId());
		tt2310.setReceiverID(controller.getSenderId());
		tt2310.setPort(0);
		tt2310.setOriginalSourceWaypoint(src);
		tt2310.setSourceWaypoint(src);
		tt2310.setDestinations(dst);
		tt2310.setWeaselId(weasel);
		tt2310.setOrderCode(order);

		// onTelegram and the table refresh run together when the core executes the queued event,
		// so the table shows the state after the telegram was handled.
		controller.getCore().addExternalEvent(new Runnable() {
			public void run() {
				controller.onTelegram(tt2310);
				prepareOrders(entity);
			}
		});
	}

	/**
	 * Parse and integer array like "[1,2,3]" into an array.
	 * The array may contain spaces and use brackets, [],
	 * parentheses, or braces. It could be null or an empty string.
	 *
	 * @param s the string to parse
	 * @return the resulting integer array
	 * @throws Exception on any conversion error
	 */
	public static final int[] parseIntegerArray(String s)
	{
		if (s == null) return new int[0];

		// Remove whitespaces and brackets
		s = s.trim();
		// Bracket characters are removed anywhere in the string, not only at the ends, so " [1,
		// 2,3] " becomes "1, 2,3".
		s = s.replaceAll("\\[", "");
		s = s.replaceAll("\\]", "");
		s = s.replaceAll("\\(", "");
		s = s.replaceAll("\\)", "");
		s = s.replaceAll("\\{", "");
		s = s.replaceAll("\\}", "");

		// The string is empty
		if (s.isEmpty()) return new int[0];

		// Parse the string
		String[] split = s.split(",");
		// String.split drops trailing empty parts, so "1,2," gives two elements. However "1,,2",
		// or "[ ]" (which leaves a single space), yields an empty element, and parseInt throws
		// NumberFormatException.
		int[] result = new int[split.length];
		for (int i = 0; i < split.length; i++)
		{
			String e = split[i];
			result[i] = Integer.parseInt(e.trim());
		}

		// Return result
		return result;
	}
}
