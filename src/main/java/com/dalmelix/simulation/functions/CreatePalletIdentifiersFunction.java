/*
 * Renames selected PalletConveyor entities by formatting each one's conveyor system, unit and
 * place numbers with a user-edited format string. action asks for the format through
 * queryFormatString and stores it in the static formatString, which all instances share, so the
 * next dialog starts from it. It then gives each qualifying entity the formatted id when CoreUtils
 * reports that id as unique.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Create pretty entity ids for selected entities of class {@link PalletConveyor}.
 */
public class CreatePalletIdentifiersFunction implements UserFunction {

    /**
     * The arguments are system, unit and place; the default turns 4, 12, 3 into "S4-U012-P3".
     */
    public static String formatString = "S%1$d-U%2$03d-P%3$1d";

    public static synchronized void setFormatString(String formatString) {
        CreatePalletIdentifiersFunction.formatString = formatString;
    }

    @Override
    public String getTitle() {
        return "Create Pretty PalletConveyor Identifiers";
    }

    @Override
    public String getToolTip() {
        return "generate pretty entity ids for selected (TT15) PalletConveyor entities";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
        final String input = queryFormatString();
        if (input == null) {
            // Cancelling leaves the stored format and all entities unchanged.
            return false;
        }
        setFormatString(input);

        for (Entity entity : selectedEntites) {
            if (!(entity instanceof PalletConveyor)) {
                continue;
            }
            PalletConveyor conv = (PalletConveyor) entity;
            // A conveyor whose system, unit and place are all zero keeps its id; any single
            // non-zero number qualifies it.
            if (conv.getConveyorSystem() == 0 && conv.getConveyorUnit() == 0 && conv.getConveyorPlace() == 0) {
                continue;
            }
            final String id = String.format(formatString, conv.getConveyorSystem(),
                    conv.getConveyorUnit(), conv.getConveyorPlace());
            // A non-unique id is skipped without notice and the entity keeps its old id;
            // onAttributesChanged follows each rename.
            if (CoreUtils.isUniqueId(core, id, entity)) {
                entity.setId(id);
                entity.onAttributesChanged();
            }
        }

        // Returns true whenever the dialog was confirmed, even if no entity was renamed.
        return true;
    }

    /**
     * Prefills the field with the current format and returns its text on OK, or null on cancel or
     * close.
     */
    public String queryFormatString() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());

        final JTextField input = new JTextField(formatString);
        DialogUtils.enableAutoFocus(input);
        panel.add(DialogUtils.createLabelledComponent("Format:", input, 75, 200));

        final int result = JOptionPane.showConfirmDialog(null, panel, "Format String",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            return input.getText();
        }
        return null;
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
