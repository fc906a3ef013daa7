/*
 * Lets the user jump to one item held by the selected entities in the current Animation window.
 * action gathers the item ids of all selected entities and shows them in an auto-completing combo
 * box inside a confirm dialog. On OK it clears the window's entity and item selections and focuses
 * the first item whose id matches.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SelectItemRuntimeDialogFunction
implements ContextFunction {
    @Override
    public String getTitle() {
        return "Select Item...";
    }

    @Override
    public boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        return !selectedEntities.isEmpty();
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        Animation window = Animation.getCurrentInstance();
        if (window != null) {
            String selection;
            if (!selectedEntities.isEmpty()) {
                // A TreeSet drops duplicate ids across entities and lists them in sorted order.
                Set<String> names = new TreeSet<>();
                for (Entity entity : selectedEntities) {
                    for (Item item : entity.getItems()) {
                        names.add(item.getId());
                    }
                }
                JComboBox<String> searchBox = new JComboBox<>();
                DialogUtils.enableAutoCompletion(searchBox);
                DialogUtils.enableAutoFocus(searchBox);
                // Adding to an empty combo box selects its first entry, so selection below starts
                // as the alphabetically first id, or null when the entities hold no items.
                for (String name : names) {
                    searchBox.addItem(name);
                }
                // The focus request is queued on the event thread, so it runs once the modal
                // dialog below is showing rather than before the box is on screen.
                SwingUtilities.invokeLater(new Runnable(){

                    @Override
                    public void run() {
                        searchBox.requestFocusInWindow();
                    }
                });
                selection = (String)searchBox.getSelectedItem();
                if (selection != null) {
                    // preselect the whole text so typing replaces it
                    JTextField text = (JTextField)searchBox.getEditor().getEditorComponent();
                    text.setSelectionStart(0);
                    text.setSelectionEnd(selection.length());
                }
                // Cancel or an empty selection leaves everything unchanged.
                if (JOptionPane.showConfirmDialog(window, searchBox, "Item...", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION && (selection = (String)searchBox.getSelectedItem()) != null) {
                    // Searches entities in selection order and stops at the first item with the
                    // chosen id, even if other entities hold items with the same id.
                    block1: for (Entity entity : selectedEntities) {
                        for (Item item : entity.getItems()) {
                            if (!item.getId().equals(selection)) continue;
                            window.getSelectedEntities().clear();
                            window.getSelectedItems().clear();
                            window.focusItem(item);
                            break block1;
                        }
                    }
                }
            }
        }
        return false;
    }
}
