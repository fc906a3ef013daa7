/*
 * Adds an Orders tab to an entity runtime dialog that lists the announcements an OrderVerifier
 * holds, one row per announcement with its box, order, sender and counted lines and pieces.
 * onPrepare fills the table once and starts an auto refresh of 1000, after which onUpdate rebuilds
 * the rows and keeps the chosen box selected. Rows are read under the core's mutex. Both buttons
 * hand their work to the core as external events instead of changing the verifier from the Swing
 * thread.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.OrderVerifier;
import com.dalmelix.simulation.entities.PCXBinController;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrderverifier;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrderverifierLinesLine;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Runtime dialog of an OrderVerifier: lists the announced orders, sends the straight forward
 * response for the selected box and clears the orders.
 */
public class OrderVerifierRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	private final OrderVerifier ov;
	private DefaultTableModel model;
	private JTable table;

	public OrderVerifierRuntimeDialog(final JFrame parent, final OrderVerifier ovparam) {
		super(parent);
		ov = ovparam;
		// Cells can't be edited, so a click only selects a row; column 0 holds the box that
		// sendResponse and the reselection in onUpdate read.
		model = new DefaultTableModel(new String[] { "Box", "Order", "From", "Lines", "Pieces" }, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridLayout(0, 2, 5, 5));
		buttons.setBorder(new EmptyBorder(5, 5, 5, 5));
		JButton send = new JButton("Send response");
		send.addActionListener(e -> sendResponse());
		JButton clear = new JButton("Clear orders");
		// Clearing runs as an external event of the core, so the orders change on the simulation
		// side and not on the Swing thread.
		clear.addActionListener(e -> ov.getCore().addExternalEvent(() -> ov.clearOrders()));
		buttons.add(send);
		buttons.add(clear);
		panel.add(buttons, BorderLayout.SOUTH);
		tabbedPane.addTab("Orders", panel);
	}

	@Override
	public void onPrepare(Entity p_entityTemplate) {
		super.onPrepare(p_entityTemplate);
		onUpdate();
		setAutoRefresh(1000);
	}

	@Override
	public void onUpdate() {
		List<Object[]> rows = new ArrayList<>();
		// Rows are collected while holding the core's mutex, and the table model is changed only
		// after the lock is released.
		synchronized (ov.getCore().getMutex()) {
			for (HashMap<String, AnnounceOrderverifier> order : ov.getOrders()) {
				for (AnnounceOrderverifier announce : order.values()) {
					if (announce == null)
						continue;
					int lines = 0, pieces = 0;
					// An announcement without lines still gets a row, showing zero lines and zero
					// pieces.
					if (announce.getLines() != null && announce.getLines().getLines() != null) {
						for (AnnounceOrderverifierLinesLine line : announce.getLines().getLines()) {
							lines++;
							try {
								// A piece count that isn't a number adds nothing: lines with
								// pieces "3", "x" and "2" give 3 lines and 5 pieces.
								pieces += Integer.parseInt(line.getPieces());
							} catch (NumberFormatException e) {
								// counted as no piece
							}
						}
					}
					rows.add(new Object[] { announce.getBox(), announce.getOrder(), announce.getFrom(), lines, pieces });
				}
			}
		}
		// The selected box is read before setRowCount(0) drops the selection, and the row with the
		// same box is selected again, so the refresh every second keeps the user's choice; with
		// two rows of one box the later row ends up selected.
		String selected = selectedBox();
		model.setRowCount(0);
		rows.forEach(model::addRow);
		for (int i = 0; i < model.getRowCount(); i++)
			if (selected != null && selected.equals(model.getValueAt(i, 0)))
				table.setRowSelectionInterval(i, i);
	}

	private String selectedBox() {
		int row = table.getSelectedRow();
		return row < 0 ? null : (String) model.getValueAt(row, 0);
	}

	/**
	 * Sends the all-ok response of the selected box's order; if the box is the item at the
	 * verifier, it moves on.
	 */
	private void sendResponse() {
		// Only the box is read on the Swing thread; every step that touches the verifier runs
		// later inside the event.
		final String box = selectedBox();
		if (box == null) {
			JOptionPane.showMessageDialog(this, "Select an order first!");
			return;
		}
		ov.getCore().addExternalEvent(() -> {
			PCXBinController controller = ov.getController();
			// The order is looked up again inside the event, since it may have been cleared
			// between the click and the moment the event runs.
			if (controller == null || ov.getOrderByBox(box) == null)
				return;
			Response response = ov.buildResponseFromAnnounce(box);
			if (response == null)
				return;
			controller.sendTelegram(ov, new PCXTelegram(controller.getPcxId(), PCXConnectionType.COMMAND, response));
			ov.removeOrder(box);
			Item item = ov.getFirstItem();
			// A Bin is matched by its own id and a PileItem by its target box; any other item, or
			// no item, gives null and never matches.
			String itemBox = item instanceof Bin ? item.getId() : item instanceof PileItem ? ((PileItem) item).getTargetbox() : null;
			// The item at the verifier moves on only when it belongs to the answered box and no
			// transfer is under way.
			if (box.equals(itemBox) && !ov.inTransfer())
				ov.onMove();
		});
	}
}
