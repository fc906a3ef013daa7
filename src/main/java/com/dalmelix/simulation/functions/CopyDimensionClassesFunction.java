/*
 * Copies the MFS dimension classes of one selected entity onto every other selected entity that
 * provides them. The first provider met in the selection list is the source. Each later provider
 * receives the result of cloning the source's classes and is notified of the change.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.mfs.IMfsDimensionClassProvider;
import com.dalmelix.simulation.entities.mfs.MfsDimensionClasses;

import java.util.List;

public class CopyDimensionClassesFunction implements UserFunction {

    @Override
    public String getTitle() {
        return "Copy Dimension Classes from Last Selected";
    }

    @Override
    public String getToolTip() {
        return "Copy configured (MFS) dimension classes from last selected entites to the other selected entities";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {

        IMfsDimensionClassProvider original = null;

        // Entities that are not dimension class providers are skipped; with fewer than two
        // providers nothing is copied.
        for (Entity entity : selectedEntites) {

            if (entity instanceof IMfsDimensionClassProvider) {

                IMfsDimensionClassProvider provider = (IMfsDimensionClassProvider) entity; 

                if (original == null) {
                    original = provider;
                } else {

                    try {
                        entity.logInfo("copy dimension classes from " + original);
                        // clone() is called again for each target rather than once for all
                        // targets.
                        provider.setDimensionClasses((MfsDimensionClasses)original.getDimensionClasses().clone());
                        entity.onAttributesChanged();
                    } catch (CloneNotSupportedException e) {
                        // A failed clone is logged on the target, and the loop moves on to the
                        // next entity.
                        entity.logError("could not copy dimension class properties", e);
                    }


                }

            }
        }
        
        
        return true;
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
