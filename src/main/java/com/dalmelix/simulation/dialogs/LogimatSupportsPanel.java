/*
 * Panel that lists a Logimat's supports in a table and lets the user add, edit and remove them
 * through a popup menu or a double click. onPrepare must run first, since it stores the Logimat
 * that every action uses. Add and Edit open one shared LogimatSupportEditDialog, which is modal.
 * Because of that, the onUpdate that follows each of them runs only after the dialog closes, and
 * it then redraws the table. onUpdate calls alignSupports on the Logimat and writes one row per
 * support from getSupports in array order, so table row indexes match array indexes.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.entities.Logimat;
import com.dalmelix.simulation.entities.LogimatSupport;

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

public class LogimatSupportsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Column indexes follow the order of the header names passed to BasicTable in the constructor.
     */
    private static final int COL_OPENING_NO = 0;
    private static final int COL_SIDE = 1;
    private static final int COL_SUPPORT_NO = 2;
    private static final int COL_HEIGHT = 3;
    private static final int COL_ABSOLUTE_POSITION = 4;
    private static final int COL_DEEP = 5;
    private static final int COL_CONNECTABLE = 6;
    private static final int COL_BROKEN = 7;
    private static final int COL_BLOCKED = 8;
    private static final int COL_TURBO = 9;
    private static final int COL_TRAY_ON_SUPPORT = 10;
    private static final int COL_OCCUPIED = 11;
    private static final int COL_TEACH_OK = 12;
    private static final int COL_INSTALLED = 13;

    protected BasicTable supports;
    private Logimat logimat;
    /**
     * One edit dialog is built with the panel and reused for every add and edit.
     */
    private final LogimatSupportEditDialog dialog;

    public LogimatSupportsPanel(JDialog parent) {
        dialog = new LogimatSupportEditDialog(parent);

        supports = new BasicTable(new String[] {"opening", "side", "support", "height", "absolute height", "deep", "connectable", "broken", "blocked", "turbo", "tray on support", "occupied", "teachOK", "installed" });
        supports.addPopupMenuItem("Add", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                onAddAction();
            }
        });
        supports.addPopupMenuItem("Edit", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // getSelectedRow gives -1 when no row is selected, and then nothing opens.
                int row = supports.getSelectedRow();
                if (row != -1) onClickAction(row);
            }
        });
        supports.addPopupMenuSeparator();
        supports.addPopupMenuItem("Remove", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                int row = supports.getSelectedRow();
                if (row != -1) {
                    // Deletion happens only when the user answers Yes; No or closing the question
                    // leaves the support in place.
                    if (JOptionPane.showConfirmDialog(null, "Delete Support?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        onRemoveAction(row);
                    }
                }
            }
        });
        supports.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a double or further click opens the editor; a single click just selects the
                // row.
                if (e.getClickCount() > 1) {
                    int row = supports.getSelectedRow();
                    if (row != -1) onClickAction(row);
                }
            }
        });

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));

        setLayout(new BorderLayout());
        add(new JScrollPane(supports), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private void onClickAction(int row) {
        // The row index is used directly as an index into getSupports, which relies on onUpdate
        // having filled the rows in array order.
        dialog.show(logimat, logimat.getSupports()[row]);
        onUpdate();
    }

    private void onAddAction() {
        dialog.show(logimat, null);
        onUpdate();
    }

    private void onRemoveAction(int row) {
        // The support is identified by opening, side and support number, read back from the table
        // cells as strings and parsed.
        int openingNo = Integer.parseInt(supports.getValueAt(row, COL_OPENING_NO).toString());
        int side = Integer.parseInt(supports.getValueAt(row, COL_SIDE).toString());
        int supportNo = Integer.parseInt(supports.getValueAt(row, COL_SUPPORT_NO).toString());
        logimat.deleteSupport(openingNo, side, supportNo);
        onUpdate();
    }

    public void onPrepare(Logimat _logimat) {
        logimat = _logimat;
        onUpdate();
    }

    private void onUpdate() {
        // alignSupports runs before the supports are read, so the table shows the Logimat's state
        // after that call.
        logimat.alignSupports();

        // The table is sized to the support count before any cell is written.
        supports.setRowCount(logimat.getSupports().length);

        int row = 0;
        for (LogimatSupport support : logimat.getSupports()) {
            supports.setValueAt(Integer.toString(support.getOpeningNo()), row, COL_OPENING_NO);
            supports.setValueAt(Integer.toString(support.getSide()), row, COL_SIDE);
            supports.setValueAt(Integer.toString(support.getSupportNo()), row, COL_SUPPORT_NO);
            supports.setValueAt(Integer.toString(support.getHeight()), row, COL_HEIGHT);
            supports.setValueAt(Integer.toString(support.getAbsolutePosition()), row, COL_ABSOLUTE_POSITION);
            supports.setValueAt(Integer.toString(support.getDeep()), row, COL_DEEP);
            // Flags are stored as Boolean values, while the numeric columns hold strings.
            supports.setValueAt(support.isConnectable(), row, COL_CONNECTABLE);
            supports.setValueAt(support.isBroken(), row, COL_BROKEN);
            supports.setValueAt(support.isBlocked(), row, COL_BLOCKED);
            supports.setValueAt(support.isTurbo(), row, COL_TURBO);
            supports.setValueAt(support.isTrayOnSupport(), row, COL_TRAY_ON_SUPPORT);
            supports.setValueAt(support.isOccupied(), row, COL_OCCUPIED);
            supports.setValueAt(support.isTeachOK(), row, COL_TEACH_OK);
            supports.setValueAt(support.isInstalled(), row, COL_INSTALLED);
            ++row;
        }
    }
}
