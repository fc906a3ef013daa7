/*
 * Renames selected PCXBinConveyor entities by formatting each one's PCX id, station name and node
 * name with a user-edited format string. action asks for the format through queryFormatString and
 * stores it in the static formatString, which all instances share, so the next dialog starts from
 * it. It then gives each qualifying entity the formatted id when CoreUtils reports that id as
 * unique.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Create pretty entity ids for selected entities of class {@link PCXBinConveyor}.
 */
public class CreatePCXBinIdentifiersFunction implements UserFunctionExtended {


    /**
     * The arguments are the PCX id, station name and node name, in that order; the default turns
     * P1, S2, N3 into "P1-S2-N3".
     */
    public static String formatString = "%1$s-%2$s-%3$s";

    public static synchronized void setFormatString(String formatString) {
        CreatePCXBinIdentifiersFunction.formatString = formatString;
    }

    @Override
    public String getTitle() {
        return "Create Pretty PCXBinConveyor Identifiers";
    }

    @Override
    public String getSubMenuName() {
        return "PCX Bin";
    }

    @Override
    public String getToolTip() {
        return "generate pretty entity ids for selected PCXBinConveyor entities";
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
            if (!(entity instanceof PCXBinConveyor)) {
                continue;
            }
            PCXBinConveyor conv = (PCXBinConveyor) entity;
            // Entities with an empty node name keep their current id.
            if (conv.getNodeName().isEmpty()){
                continue;
            }
            final String id = String.format(formatString, conv.getPcxId(), conv.getStationName(), conv.getNodeName());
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
