/*
 * Creates one new Pallet per selected entity during animation and offers it to that entity as
 * external input.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;

import java.util.List;

/**
 * Creates default pallets and inputs them on selected entities.
 */
public class CreatePalletsFunction implements UserFunction {

    @Override
    public String getTitle() {
        return "Create Pallets";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        // The counter restarts at 0 on each call, so the ids Pallet0, Pallet1 and so on repeat
        // across calls, and it advances even for entities that refuse the pallet.
        int counter = 0;
        for (Entity entity : selectedEntities) {
            Pallet pallet = new Pallet();
            pallet.setId("Pallet" + counter);
            counter++;
            pallet.setCore(core);
            // onInput is called with a null source only when the entity accepts the pallet; a
            // refused pallet is simply dropped.
            if (entity.readyForExternalInput(pallet)) {
                entity.onInput(null, pallet);
            }
        }
        return false;
    }

    @Override
    public boolean enableInEditor() {
        return false;
    }

    @Override
    public boolean enableInAnimation() {
        return true;
    }

}
