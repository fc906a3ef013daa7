/*
 * Rebuilds the routing tables of selected TT10 pallet and bin conveyors in the editor, then
 * reports how many entries each conveyor got. For each conveyor the existing strategies are
 * cleared. Then either one wildcard entry on port 0 is added or, when there are several outputs,
 * one entry per completion point that the conveyor class's reachability search returns for each
 * output port. Pallet and bin conveyors follow the same steps but fill different strategy types,
 * setting a destination or a direction. A summary dialog lists the per-conveyor counts at the end.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.PalletRoutingStrategy;
import com.dalmelix.simulation.entities.TT10BinConveyor;
import com.dalmelix.simulation.entities.TT10PalletConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoTT10ConveyorRoutingFunction implements UserFunctionExtended {

    @Override
    public String getTitle() {
        return "Auto TT10 Conveyor Routing Table";
    }

    @Override
    public String getToolTip() {
        return "generate routing strategies for selected (TT10) Conveyor entities";
    }

    @Override
    public String getSubMenuName() {
        return "TT10 Pallet/Bin";
    }

 
    @Override
    public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {

        // Collects one summary line per handled conveyor; other selected entity types add nothing,
        // so the summary text can be empty.
        StringBuilder builder = new StringBuilder();

        for (Entity entity : selectedEntites) {

            if (entity instanceof TT10PalletConveyor) {

                int total = 0;
                TT10PalletConveyor conveyor = (TT10PalletConveyor) entity; 
                
                // Clearing first means a rerun replaces the table instead of appending to it.
                conveyor.getRoutingStrategies().clear();


                // Zero outputs also lands here, so a conveyor with no outputs still gets the
                // single wildcard entry on port 0.
                if (conveyor.getOutputs().size() <= 1) {

                    // simple output conveyor -> one routing strategy is enough
                    PalletRoutingStrategy strategy = new PalletRoutingStrategy();
                    strategy.setDestination("*");
                    strategy.setPort(0);
                    conveyor.getRoutingStrategies().add(strategy);
                    total++;

                } else {

                    // more than one output port -> add a routing strategy for each next possible completion point

                    Set<Entity> visited = new HashSet<>();
                    // Created once per conveyor and seeded with the conveyor itself, then handed
                    // to the search for every output port rather than renewed per port.
                    visited.add(conveyor);

                    for (int i = 0; i < conveyor.getOutputs().size();i++)  {

                        // add stratgies for each direct output

                        Entity output = conveyor.getOutputEntity(i);

                        Set<Entity> list = TT10PalletConveyor.calculateNextReachableCompletionPoints(output, visited);

                        // Each reachable completion point becomes one entry on port i, keyed by
                        // its alias id. Example: if port 0 reaches A and B and port 1 reaches C,
                        // this gives three entries (A,0), (B,0) and (C,1), and a total of 3.
                        for (Entity next : list) {
                            PalletRoutingStrategy strategy = new PalletRoutingStrategy();
                            strategy.setDestination(next.getAliasId());
                            strategy.setPort(i);
                            conveyor.getRoutingStrategies().add(strategy);
                            total++;
                        }

                    }
                }

                builder.append(conveyor + ": " + total + " entries added.\n");

                conveyor.onAttributesChanged();

            } else if (entity instanceof TT10BinConveyor) {


                int total = 0;
                TT10BinConveyor conveyor = (TT10BinConveyor) entity; 

                conveyor.getRoutingStrategies().clear();


                if (conveyor.getOutputs().size() <= 1) {

                    // simple output conveyor -> one routing strategy is enough
                    BinRoutingStrategy strategy = new BinRoutingStrategy();
                    strategy.setDirection("*");
                    strategy.setPort(0);
                    conveyor.getRoutingStrategies().add(strategy);
                    total++;

                } else {

                    // more than one output port -> add a routing strategy for each next possible completion point

                
                    Set<Entity> visited = new HashSet<>();
                    // Same per-conveyor visited set as in the pallet branch, seeded with this
                    // conveyor and shared across its ports.
                    visited.add(conveyor);

                    for (int i = 0; i < conveyor.getOutputs().size();i++)  {

                        // add stratgies for each direct output

                        Entity output = conveyor.getOutputEntity(i);


                        Set<Entity> list = TT10BinConveyor.calculateNextReachableCompletionPoints(output, visited);

                        for (Entity next : list) {
                            BinRoutingStrategy strategy = new BinRoutingStrategy();
                            // Bin strategies store the completion point's alias id as the
                            // direction value rather than as a destination.
                            strategy.setDirection(next.getAliasId());
                            strategy.setPort(i);
                            conveyor.getRoutingStrategies().add(strategy);
                            total++;
                        }

                    }

                }

                builder.append(conveyor + ": " + total + " entries added.\n");

                conveyor.onAttributesChanged();
            }
        }

        // Shown with no parent window, even when no TT10 conveyor was selected.
        DialogUtils.showExtendedInformationMessage(null, "Summary", builder.toString());
       
        // Returns true whatever number of conveyors was handled.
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
