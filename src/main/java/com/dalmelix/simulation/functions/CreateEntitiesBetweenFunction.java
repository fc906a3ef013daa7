/*
 * Fills the gap between two selected entities with a chain of new entities of a configured type
 * and links them in sequence. The count comes from an input dialog. New entities are spread evenly
 * along the straight line between the two, and each is added to the core and linked to its
 * predecessor. Finally the far entity is linked to the last new one.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.List;

import javax.swing.JOptionPane;

public class CreateEntitiesBetweenFunction implements UserFunctionExtended {

    /**
     * Type to instantiate by reflection, so it needs an accessible no-argument constructor.
     */
    private Class<? extends Entity> type;
    private String submenu;

    public CreateEntitiesBetweenFunction(Class<? extends Entity> type, String submenu) {
        this.type = type;
        this.submenu = submenu;
    }

    @Override
    public String getTitle() {
        return "Create " + this.type.getSimpleName() + "s Between";
    }

    @Override
    public String getSubMenuName() {
        return this.submenu;
    }

    @Override
    public String getToolTip() {
        return "create new " + type.getSimpleName() + " entities in the space between two selected enties and link them all up";
    }

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {

        if (selectedEntites.size() != 2) {

            JOptionPane.showMessageDialog(null, "This function works only with two entities selected.", "Invalid input", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // A count of 0 or less skips all changes yet still returns true.
        int result = IntegerProperty.parseInteger(JOptionPane.showInputDialog("Number of entities", "1"), 0);
        
        if (result > 0) {
            
            // Selection order decides direction: index 1 is the start of the chain and index 0 its
            // end.
            Entity end = selectedEntites.get(0);
            Entity start = selectedEntites.get(1);
        
            // Divided by count plus one so the new entities sit strictly between the two; start x
            // 0, end x 300 and 2 entities give steps of 100, placing them at 100 and 200.
            double deltaX = (end.getPosx() - start.getPosx()) / (result + 1);
            double deltaY = (end.getPosy() - start.getPosy()) / (result + 1);
            
            // clean up old connections
            
            Entity prev = start;
            // Removes the direct start-to-end link so the chain replaces it: start, new entities,
            // end.
            start.delOutput(end);
            
            for (int i = 0; i < result; i++) {
                
                // create entity, set position and add input
                
                try {

                    // Any failure stops the chain: the error is shown and end is linked to the
                    // last entity created.
                    Entity entity = type.getDeclaredConstructor().newInstance();
                    
                    // The id is generated for the predecessor's layer, and the layer is copied
                    // from it, so every new entity shares the start's layer.
                    entity.setId(CoreUtils.createUniqueId(core, prev.getLayer(), type));
                    entity.setLayer(prev.getLayer());
                    // Positions build on the predecessor, so each new entity lies one delta
                    // further along.
                    entity.setPosx(prev.getPosx() + deltaX);
                    entity.setPosy(prev.getPosy() + deltaY);
                    entity.addInput(prev);

                    entity.setCore(core);
                    entity.onAttributesChanged();
                    entity.onReset();
                    
                    core.addEntity(entity);
                    
                    prev = entity;
                    
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(null, "Could not create " + type.getSimpleName() + ": " + e, "Error", JOptionPane.ERROR_MESSAGE);
                    break;
                }
            }
            
            // relink end entity
            
            end.addInput(prev);
        }
        
        
        return true;
    }
}
