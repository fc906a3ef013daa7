/*
 * Renames selected TT13 bin conveyors using a user-editable format string filled with bin system,
 * function point number and direction number. The action asks for the pattern first and keeps it
 * in a static field so the next run offers it again. It then sets the id of each qualifying
 * conveyor whose new id passes the core's uniqueness check.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CreateBinIdentifiersFunction implements UserFunctionExtended {

    /**
     * Default pattern: system 2, function point 5 and direction 1 give S2-F005-D01. Static, so it
     * is shared by all instances.
     */
    public static String formatString = "S%1$d-F%2$03d-D%3$02d";

    public synchronized static void setFormatString(String formatString) {
        CreateBinIdentifiersFunction.formatString = formatString;
    }

    @Override
    public String getTitle() {
        return "Create Pretty BinConveyor Identifiers";
    }

    @Override
    public String getSubMenuName() {
        return "TT13 Bin";
    }

    @Override
    public String getToolTip() {
        return "generate pretty entity ids for selected (TT13) BinConveyor entities";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {

        String input = queryFormatString();
        
        // Cancelling or closing the dialog aborts before any entity is touched.
        if (input == null) {
            return false;
        }
        
        // Stored before the loop, so the pattern persists even if no conveyor gets renamed.
        setFormatString(input);

        for (Entity entity : selectedEntites) {

            if (entity instanceof BinConveyor) {

                BinConveyor binconv = (BinConveyor) entity; 

                // Conveyors with direction number 0 keep their id.
                if (binconv.getDirectionNumber() != 0) {

                    // String.format throws IllegalFormatException when the pattern's specifiers
                    // don't match the three integer arguments.
                    String id = String.format(
                                formatString,
                                binconv.getBinSystem(),
                                binconv.getFunctionPointNumber(), 
                                binconv.getDirectionNumber());

                    // When the check fails, the conveyor keeps its old id without any message.
                    if (CoreUtils.isUniqueId(core, id, entity)) {
                        entity.setId(id);
                        entity.onAttributesChanged();
                    }
                }
            }
        }
        
        return true;
    }

    public String queryFormatString() {

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());

        JTextField input = new JTextField(formatString);
        DialogUtils.enableAutoFocus(input);
        panel.add(DialogUtils.createLabelledComponent("Format:", input, 75, 200));

        int result = JOptionPane.showConfirmDialog(null, panel, "Format String", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any other result, including closing the window, returns null.
        if (result == JOptionPane.OK_OPTION) {
            return input.getText();
        } else {
            return null;
        }
    }

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }
}
