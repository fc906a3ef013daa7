/*
 * Shows a map of tags as a two-column key/value table that the user edits through a context menu.
 * onPrepare fills the rows from a map, sorted by key. The popup actions add, edit or delete rows
 * through dialogs, and onAccept writes the rows back into a map, replacing its contents.
 * refreshTagsPopup enables the edit and delete items only while the table is enabled and a row is
 * selected; it runs after changes and before the popup is shown.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenuItem;

public class TagsTable extends BasicTable {
    private static final long serialVersionUID = 1L;

    private JMenuItem editTagAction, removeTagAction;
    /**
     * Key suggestions passed to the add dialog; stays null until setComboTags is called.
     */
    private Set<String> comboTags;

    public TagsTable(Window parent) {
        super(new String[]{"Key", "Value"});
        setToolTipText("Use the context menu functions to edit the list of tags");

        this.addPopupMenuItem("Add Tag...", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (TagsTable.this.isEnabled()) {
                    // The row count is taken before the dialog, so the search below covers only
                    // existing rows.
                    int rows = TagsTable.this.getRowCount();
                    Object[] tag = DialogUtils.showSetTagDialog("Add Tag", comboTags, parent);
                    if (tag != null) {
                        String key = (String) tag[0];
                        Object value = tag[1];
                        if (key != null) {
                            int i = 0;
                            while (i < rows && !key.equals(TagsTable.this.getValueAt(i, 0))) ++i;
                            // With no match, i equals the old row count, which is the index of the
                            // appended row, so the selection below lands on the new row in both
                            // cases.
                            if (i >= rows) TagsTable.this.addRow(key, value);
                            else {
                                TagsTable.this.setValueAt(key, i, 0);
                                TagsTable.this.setValueAt(value, i, 1);
                            }
                            TagsTable.this.setRowSelectionInterval(i, i);
                        }
                    }
                    TagsTable.this.refreshTagsPopup();
                }
            }
        });

        editTagAction = this.addPopupMenuItem("Edit Value...", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (TagsTable.this.isEnabled()) {
                    int i = TagsTable.this.getSelectedRow();
                    if (i >= 0) {
                        String tagKey = (String) TagsTable.this.getValueAt(i, 0);
                        Object tagValue = TagsTable.this.getValueAt(i, 1);
                        // The result holds the key at index 0 and the value at index 1; a null
                        // result or a null key leaves the row unchanged.
                        Object[] tag = DialogUtils.showEditTagDialog("Edit Tag Value", tagKey, tagValue, parent);
                        if (tag != null) {
                            String key = (String) tag[0];
                            Object value = tag[1];
                            if (key != null) {
                                // The row is updated in place, at the index read before the dialog
                                // opened.
                                TagsTable.this.setValueAt(key, i, 0);
                                TagsTable.this.setValueAt(value, i, 1);
                            }
                        }
                    }
                }
            }
        });

        removeTagAction = this.addPopupMenuItem("Delete Tag", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (TagsTable.this.isEnabled()) {
                    TagsTable.this.removeSelectedRows(true);
                    TagsTable.this.refreshTagsPopup();
                }
            }
        });
    }

    public void setComboTags(Set<String> tags) {
        this.comboTags = tags;
    }

    public void onPrepare(boolean _enabled, Map<String, Object> tags) {
        setEnabled(_enabled);
        this.clear();
        int i = 0;
        // Rows are sized first and then filled by index; the TreeSet puts them in alphabetical
        // order by key.
        setRowCount(tags.size());
        Set<String> keys = new TreeSet<String>(tags.keySet());
        for (String key : keys) {
            this.setValueAt(key, i, 0);
            this.setValueAt(tags.get(key), i, 1);
            ++i;
        }
        // Selecting the first row gives the edit and delete items a row to act on.
        if (this.getRowCount() > 0)
            this.setRowSelectionInterval(0, 0);
        refreshTagsPopup();
    }

    @Override
    public void onShowPopupMenu(MouseEvent e) {
        //Refresh the popup menu
        refreshTagsPopup();
        super.onShowPopupMenu(e);
    }

    protected void refreshTagsPopup() {
        boolean rowSelected = this.isEnabled() && this.getSelectedRow() >= 0 && this.getRowCount() > 0;
        editTagAction.setEnabled(rowSelected);
        removeTagAction.setEnabled(rowSelected);
    }

    protected void onAccept(Map<String, Object> tags) {
        // The map is cleared first, so tags deleted in the table are gone from it; if two rows
        // share a key, the later row wins.
        tags.clear();
        for (int i = 0; i < getRowCount(); ++i) {
            tags.put((String) getValueAt(i, 0), getValueAt(i, 1));
        }
	}
}
