/*
 * Shows the trays of one Logimat in an 18-column table and lets the user add, edit and remove
 * trays through a popup menu or a double click. onPrepare must be called first, because every
 * action reads the logimat field. Each action hands off to the shared edit dialog or to the
 * Logimat itself, then calls onUpdate, which rebuilds every row from logimat.getTrays() in array
 * order. Table row i therefore always matches array index i, and the edit path relies on that.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.entities.Logimat;
import com.dalmelix.simulation.entities.LogimatTray;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LogimatTraysPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Column indices follow the order of the header names given to BasicTable in the constructor,
	 * and onUpdate writes cells by these indices, so the headers and these constants must change
	 * together.
	 */
	private static final int COL_TRAY_NO = 0;
	private static final int COL_BROCKEN = 1;
	private static final int COL_BLOCKED = 2;
	private static final int COL_TRAY_EMPTY = 3;
	private static final int COL_MAXIMUM_LOAD = 4;
	private static final int COL_WEIGHT = 5;
	private static final int COL_HEIGHT = 6;
	private static final int COL_ID = 7;
	private static final int COL_TILT = 8;
	private static final int COL_SECURITY = 9;
	private static final int COL_VELOCITY_H = 10;
	private static final int COL_VELOCITY_V = 11;
	private static final int COL_ACCELERATION_H = 12;
	private static final int COL_ACCELERATION_V = 13;
	private static final int COL_DECELERATION_H = 14;
	private static final int COL_DECELERATION_V = 15;
	private static final int COL_ABC = 16;
	private static final int COL_TRAY_CYCLES = 17;

	protected BasicTable trays;
	private Logimat logimat;

	/**
	 * Created once in the constructor and reused for both adding and editing.
	 */
	private final LogimatTrayEditDialog dialog;

	/**
	 * Creates a new panel.
	 */
	public LogimatTraysPanel(JDialog parent) {

		super();

		// DIALOG - EDIT
		dialog = new LogimatTrayEditDialog(parent);

		// BUILD INTERFACE
		trays = new BasicTable(new String[] { "tray no", "broken", "blocked", "empty", "maximum load", "weight",
				"height", "ID", "tilt", "security", "velocity h", "velocity v", "acceleration h", "acceleration v",
				"deceleration h", "deceleration v", "ABC", "tray cycles" });
		trays.addPopupMenuItem("Add", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onAddAction();
			}
		});
		// The Edit item and a double click both end in onClickAction, and both do nothing when
		// getSelectedRow reports -1 (no selection).
		trays.addPopupMenuItem("Edit", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int row = trays.getSelectedRow();
				if (row != -1) {
					onClickAction(row);
				}
			}
		});
		trays.addPopupMenuSeparator();
		trays.addPopupMenuItem("Remove", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int row = trays.getSelectedRow();
				if (row != -1) {
					// Only an explicit YES removes the tray; NO or closing the question leaves it
					// in place.
					if (JOptionPane.showConfirmDialog(null, "Delete tray ?", "Question", JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						onRemoveAction(row);
					}
				}
			}
		});
		trays.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A single click only selects; a count of two or more opens the editor for the
				// selected row.
				if (e.getClickCount() > 1) {
					int row = trays.getSelectedRow();
					if (row != -1) {
						onClickAction(row);
					}
				}
			}
		});

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));

		setLayout(new BorderLayout());
		add(new JScrollPane(trays), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Action - edit tray
	 */
	private void onClickAction(int row) {
		// The row is used directly as an index into getTrays(); with trays numbered [5, 7], row 1
		// edits tray 7. The table is rebuilt once show returns.
		dialog.show(logimat, logimat.getTrays()[row]);
		onUpdate();
	}

	/**
	 * Action - add tray
	 */
	private void onAddAction() {
		// Passes null where the edit path passes the selected tray.
		dialog.show(logimat, null);
		onUpdate();
	}

	/**
	 * Action - remove tray
	 */
	private void onRemoveAction(int row) {

		// Removal goes by tray number, not row index: the first column holds the string written by
		// onUpdate, which is parsed back to an int here.
		int trayNo = Integer.parseInt(trays.getValueAt(row, COL_TRAY_NO).toString());
		logimat.deleteTray(trayNo);

		onUpdate();
	}

	/**
	 * Sets the logimat whose trays are shown.
	 */
	public void onPrepare(Logimat _logimat) {
		// Every action handler and onUpdate dereference this field, so it must be set before the
		// table is used.
		logimat = _logimat;
		onUpdate();
	}

	/**
	 * Update components.
	 */
	private void onUpdate() {

		// Setting the count to the array length first drops rows left over from a longer earlier
		// list, and every remaining row is overwritten below.
		trays.setRowCount(logimat.getTrays().length);

		int row = 0;
		for (LogimatTray tray : logimat.getTrays()) {

			// Numbers are stored as strings and flags as Boolean objects, so the cell types differ
			// by column.
			trays.setValueAt(Integer.toString(tray.getTrayNo()), row, COL_TRAY_NO);

			trays.setValueAt(Boolean.valueOf(tray.isBroken()), row, COL_BROCKEN);
			trays.setValueAt(Boolean.valueOf(tray.isBlocked()), row, COL_BLOCKED);
			trays.setValueAt(Boolean.valueOf(tray.isTrayEmpty()), row, COL_TRAY_EMPTY);

			trays.setValueAt(Integer.toString(tray.getMaximumLoad()), row, COL_MAXIMUM_LOAD);
			trays.setValueAt(Integer.toString(tray.getTrayWeight()), row, COL_WEIGHT);
			trays.setValueAt(Integer.toString(tray.getTrayHeight()), row, COL_HEIGHT);

			trays.setValueAt(tray.getTrayID(), row, COL_ID);
			trays.setValueAt(Byte.toString(tray.getTilt()), row, COL_TILT);
			trays.setValueAt(Byte.toString(tray.getSecurity()), row, COL_SECURITY);

			trays.setValueAt(Byte.toString(tray.getVelocityHorizontal()), row, COL_VELOCITY_H);
			trays.setValueAt(Byte.toString(tray.getVelocityVertical()), row, COL_VELOCITY_V);

			trays.setValueAt(Byte.toString(tray.getAccelerationHorizontal()), row, COL_ACCELERATION_H);
			trays.setValueAt(Byte.toString(tray.getAccelerationVertical()), row, COL_ACCELERATION_V);

			trays.setValueAt(Byte.toString(tray.getDecelerationHorizontal()), row, COL_DECELERATION_H);
			trays.setValueAt(Byte.toString(tray.getDecelerationVertical()), row, COL_DECELERATION_V);

			trays.setValueAt(Byte.toString(tray.getClassABC()), row, COL_ABC);

			// Tray cycles are a long, unlike the int and byte values above.
			trays.setValueAt(Long.toString(tray.getTrayCycles()), row, COL_TRAY_CYCLES);

			row++;
		}

	}

}
