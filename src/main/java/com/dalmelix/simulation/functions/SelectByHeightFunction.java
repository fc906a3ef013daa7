/*
 * Grows the editor selection with entities whose height is near that of the first selected entity.
 * action asks for a Z tolerance, takes the candidates CoreUtils.getBetween returns for the
 * selection on the first entity's layer, and appends those within the tolerance. The tolerance is
 * kept in a field, so the last accepted value is offered again on the next call.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SelectByHeightFunction implements UserFunction {
    private static final String TITLE = "Select by Height";
    private double toleranceZ = 0.1;

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        // The guard requires at least two selected entities; empty or single selections fall
        // through to the error message below.
        if (!selectedEntities.isEmpty() && selectedEntities.size() != 1) {
            JPanel panel = new JPanel();
            panel.setLayout(new GridLayout(2, 1, 5, 5));
            JSpinner spnToleranceZ = new JSpinner(new SpinnerNumberModel(Double.valueOf(toleranceZ), null, null, Double.valueOf(0.005)));
            panel.add(DialogUtils.createLabelledComponent("Tolerance Z:", spnToleranceZ, 125, 225));
            int result = JOptionPane.showConfirmDialog(null, panel, TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Anything but OK (cancel or closing the dialog) aborts here.
            if (result != JOptionPane.OK_OPTION) {
                return false;
            }
            this.toleranceZ = (Double)spnToleranceZ.getValue();
            // The first selected entity supplies both the reference height and the layer passed to
            // getBetween.
            double posZ = selectedEntities.get(0).getPosz();
            int initialCount = selectedEntities.size();
            List<Entity> entities = core.getEntities();
            List<Entity> betweenEntities = CoreUtils.getBetween(core, selectedEntities, selectedEntities.get(0).getLayer());

            // A candidate is added when its Z differs from the first entity's by at most the
            // tolerance: with posZ 2.0 and tolerance 0.1, a Z of 2.08 is added and 2.15 is
            // skipped; entities already in the selection are not added twice.
            for (int i = betweenEntities.size() - 1; i >= 0; i--) {
                Entity betweenEntity = betweenEntities.get(i);
                if (Math.abs(posZ - betweenEntity.getPosz()) > this.toleranceZ) continue;
                if (!selectedEntities.contains(betweenEntity)) {
                    selectedEntities.add(betweenEntity);
                }
            }
            // Returns true only when the selection list grew.
            return selectedEntities.size() > initialCount;
        }
        JOptionPane.showMessageDialog(null, "At least two (2) entities must be selected.", TITLE, JOptionPane.ERROR_MESSAGE);
        return false;
    }
}
