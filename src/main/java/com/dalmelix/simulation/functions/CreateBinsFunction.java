/*
 * During animation, puts one new Bin into each selected entity that accepts external input,
 * numbering the bins Bin0, Bin1 and so on in selection order.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;

import java.util.List;

public class CreateBinsFunction implements UserFunction {

    @Override
    public String getTitle() {
        return "Create Bins";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {

        int counter = 0;

        for (Entity entity : selectedEntities) {

            Bin bin = new Bin();
            bin.setId("Bin" + counter);
            // The counter advances even when the entity refuses the bin, so ids follow positions
            // in the selection.
            counter++;

            bin.setCore(core);

            if (entity.readyForExternalInput(bin)) {
                // Passed a null source because the bin is handed in as external input.
                entity.onInput(null, bin);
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
