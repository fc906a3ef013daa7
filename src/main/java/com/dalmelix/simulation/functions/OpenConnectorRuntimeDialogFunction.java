/*
 * Finds every ConnectorNGKP and ConnectorPCX entity in the core and opens the runtime dialog of
 * one of them during animation. action collects the matches and takes the single one directly, or
 * lets the user pick one by id through chooseConnectionDialog. It then asks the chosen entity for
 * its runtime dialog and shows it on the current Animation window. It is disabled in the editor.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorPCX;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OpenConnectorRuntimeDialogFunction implements UserFunction {
    @Override
    public String getTitle() {return "Open Connector Runtime Dialog";}

    @Override
    public String getToolTip() {return "find ConnectorNGKP and ConnectorPCX entities, choose one and open its runtime dialog";}

    @Override
    public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {

        Entity chosen = null;
        List<Entity> connectors = new ArrayList<>();
        for (Entity entity : core.getEntities())
        {
            if ((entity instanceof ConnectorNGKP) || (entity instanceof ConnectorPCX))
                connectors.add(entity);
        }
        // Zero connectors leave chosen null, so no dialog is shown; a single one opens without
        // asking.
        if (connectors.size() == 1)
        {
            chosen = connectors.get(0);
        }
        else if (connectors.size() > 1)
        {
            chosen = chooseConnectionDialog(connectors);
        }

        //open Dialog
        if (chosen != null)
        {
            // The runtime dialog is requested with a null argument and shown against
            // Animation.getCurrentInstance() for the chosen entity.
            chosen.getRuntimeDialog(null).show(Animation.getCurrentInstance(), chosen);
        }
        // Returns true even when nothing was chosen or the prompt was cancelled.
        return true;
    }

    private Entity chooseConnectionDialog(List<Entity> connectors)
    {
        //show JOptionPane to choose from all connectors
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        JComboBox<String> classInput = new JComboBox<>();
        for (Entity enti : connectors)
        {
            classInput.addItem(enti.getId());
        }
        DialogUtils.enableAutoCompletion(classInput);
        panel.add(DialogUtils.createLabelledComponent("Connector:", classInput, 75, 200));
        int result = JOptionPane.showConfirmDialog(null, panel, "Choose Connector", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        // Any result other than OK, including closing the window, returns null.
        if (result == JOptionPane.OK_OPTION)
        {
            //user has chosen something! find the chosen connector
            String id = classInput.getSelectedItem().toString();
            // Maps the chosen id text back to the first connector in list order with that id.
            for (Entity entity : connectors)
            {
                if (id.equals(entity.getId()))
                    return entity;
            }
        }
        return null;
    }

    @Override
    public boolean enableInEditor() {return false;}

    @Override
    public boolean enableInAnimation() {return true;}
}
