/*
 * Assigns generated ids to selected TT10 pallet conveyors in the editor, built from their numeric
 * attributes. Transfer points get a UEE or UEA code from aisle and x, and other pallet conveyors
 * get an F code from system, unit and place. Each renamed entity is then notified of the attribute
 * change; other selected entities are left alone.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.TT10PalletConveyor;
import com.dalmelix.simulation.entities.TT10PalletSRMTransferPoint;

import java.util.List;

public class AutoTT10PalletConveyorNamingFunction implements UserFunctionExtended {

    @Override
    public String getTitle() {
        return "Auto TT10PalletConveyor Name Generation";
    }

    @Override
    public String getToolTip() {
        return "generate Entity Names based on TT08 Naming Strategy";
    }

    @Override
    public String getSubMenuName() {
        return "TT10 Pallet/Bin";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {

        for (Entity entity : selectedEntites) {

            // Tested before the general conveyor type, so a transfer point that is also a
            // TT10PalletConveyor receives the transfer point name.
            if (entity instanceof TT10PalletSRMTransferPoint) {

                TT10PalletSRMTransferPoint conveyor = (TT10PalletSRMTransferPoint) entity; 

                String generatedId = this.generateTransferPointName(conveyor);

                conveyor.setId(generatedId);
                conveyor.onAttributesChanged();

            } else if (entity instanceof TT10PalletConveyor) {

                TT10PalletConveyor conveyor = (TT10PalletConveyor) entity; 

                String generatedId = this.generateNormalName(conveyor);

                conveyor.setId(generatedId);
                conveyor.onAttributesChanged();
            }
        }

        return true;
    }

    /**
     * Example: aisle 5 and x 3 give UEE053, or UEA053 when any input is an AbstractSRM2. The
     * widths are minimums, so aisle 123 with x 3 yields UEE1233.
     */
    private String generateTransferPointName(TT10PalletSRMTransferPoint conveyor) {

        // UEE + aisle + x, e.g. UEE011

        String generatedId = String.format("UEE%02d%01d",conveyor.getAisle(), conveyor.getX());

        // UEA prefix if an SRM feeds this transfer point

        if (conveyor.getInputs().stream().anyMatch(e -> (e instanceof AbstractSRM2))) {
            generatedId = String.format("UEA%02d%01d",conveyor.getAisle(), conveyor.getX());
        }

        return generatedId;
    }

    /**
     * Zero-pads system to two digits and unit to three; system 2, unit 14 and place 3 give
     * F02_014_3.
     */
    private String generateNormalName(TT10PalletConveyor conveyor) {
        
        // F01_001_1

        return String.format("F%02d_%03d_%01d",
                        conveyor.getConveyorSystem(),
                        conveyor.getConveyorUnit(), 
                        conveyor.getConveyorPlace());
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
