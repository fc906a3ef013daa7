/*
 * Finds every ConnectorNGKP and ConnectorPCX entity in the core and opens the editor's property
 * dialog for one of them. action scans the entity list and uses the only match directly, or asks
 * the user through chooseConnectionDialog when there are several. It then hands the pick to the
 * current Editor. The function is offered in the editor only, not during animation.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorPCX;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OpenConnectorDialogFunction implements UserFunction {
    @Override
    public String getTitle() {return "Open Connector Dialog";}

    @Override
    public String getToolTip() {return "find ConnectorNGKP and ConnectorPCX entities, choose one and open its edit dialog";}

    @Override
    public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {

        Entity chosen = null;
        List<Entity> connectors = new ArrayList<>();
        for (Entity entity : core.getEntities())
        {
            if ((entity instanceof ConnectorNGKP) || (entity instanceof ConnectorPCX))
                connectors.add(entity);
        }
        // With exactly one connector no prompt is shown; with none, chosen stays null and nothing
        // opens.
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
            // The null check skips opening when no current editor instance is returned.
            Editor editor = Editor.getCurrentInstance();
            if (editor != null)
                editor.showProperties(chosen);
        }
        // Returns true whether or not a dialog was opened, including when the user cancels the
        // prompt.
        return true;
    }

    private Entity chooseConnectionDialog(List<Entity> connectors)
    {
        //show JOptionPane to choose from all connectors
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        // The combo box lists connector ids rather than entities, so the pick is mapped back to an
        // entity by id below.
        JComboBox<String> classInput = new JComboBox<>();
        for (Entity enti : connectors)
        {
            classInput.addItem(enti.getId());
        }
        DialogUtils.enableAutoCompletion(classInput);
        panel.add(DialogUtils.createLabelledComponent("Connector:", classInput, 75, 200));
        int result = JOptionPane.showConfirmDialog(null, panel, "Choose Connector", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION)
        {
            //user has chosen something! find the chosen connector
            String id = classInput.getSelectedItem().toString();
            // The first entity whose id equals the chosen text wins, so with duplicate ids the
            // earlier connector in core order opens; text that matches no id returns null.
            for (Entity entity : connectors)
            {
                if (id.equals(entity.getId()))
                    return entity;
            }
        }
        return null;
    }

    @Override
    public boolean enableInEditor() {return true;}

    @Override
    public boolean enableInAnimation() {return false;}
}
