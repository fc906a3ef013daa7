/*
 * Renames selected TT08xxPalletConveyor entities by formatting each one's conveyor system, unit
 * and position numbers with a user-edited format string. action asks for the format through
 * queryFormatString and stores it in the static formatString, which all instances share, so the
 * next dialog starts from it. It then gives each qualifying entity the formatted id when CoreUtils
 * reports that id as unique. The function is listed under the "TT08xx Pallet" submenu.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Create pretty entity ids for selected entities of class {@link TT08xxPalletConveyor}.
 */
public class CreateTT08xxPalletIdentifiersFunction implements UserFunctionExtended {

    /**
     * The arguments are system, unit and position; the default turns 3, 45, 7 into "F03-045-07".
     */
    public static String formatString = "F%1$02d-%2$03d-%3$02d";

    public static synchronized void setFormatString(String formatString) {
        CreateTT08xxPalletIdentifiersFunction.formatString = formatString;
    }

    @Override
    public String getTitle() {
        return "Create Pretty TT08xxPalletConveyor Identifiers";
    }

    @Override
    public String getSubMenuName() {
        return "TT08xx Pallet";
    }

    @Override
    public String getToolTip() {
        return "generate pretty entity ids for selected (TT08) PalletConveyor entities";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
        final String input = queryFormatString();
        // Cancelling leaves the stored format and all entities unchanged.
        if (input == null) {
            return false;
        }
        setFormatString(input);

        for (Entity entity : selectedEntites) {
            if (!(entity instanceof TT08xxPalletConveyor)) {
                continue;
            }
            TT08xxPalletConveyor conv = (TT08xxPalletConveyor) entity;
            // A conveyor whose system, unit and position are all zero keeps its id; any single
            // non-zero number qualifies it.
            if (conv.getConveyorSystem() == 0 && conv.getConveyorUnit() == 0 && conv.getConveyorPosition() == 0) {
                continue;
            }
            final String id = String.format(formatString, conv.getConveyorSystem(),
                    conv.getConveyorUnit(), conv.getConveyorPosition());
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
