/*
 * Generates routing data for two kinds of selected entity. For a TT08xxPalletConveyor the routing
 * table is rebuilt: every destination point reachable from an output becomes an entry for that
 * output's port. Destinations in another conveyor system are stored under the conveyor's virtual
 * next alias id instead of their own alias id. For a TT08xxPalletMultiPlaceConveyor no table is
 * built; its virtual next destination is set when any reachable destination belongs to another
 * conveyor system and left empty otherwise. Both kinds add lines to one summary dialog.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.ITT08xxSingleOrMultiPlaceConveyor;
import com.dalmelix.simulation.entities.PalletRoutingStrategy;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletMultiPlaceConveyor;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.TT08xxUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generate TT08xxPalletConveyor routing table. For TT08xxPalletMultiPlaceConveyor
 * entities the virtual next destination is set if a destination in another
 * conveyor system is reachable.
 */
public class AutoTT08PalletRoutingFunction implements UserFunctionExtended {

	@Override
	public String getTitle() {
		return "Auto TT08xxPalletConveyor Routing Table";
	}

	@Override
	public String getSubMenuName() {
		return "TT08xx Pallet";
	}

	@Override
	public String getToolTip() {
		return "generate routing strategies for selected TT08xxPalletConveyor entities";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		StringBuilder sb = new StringBuilder();
		for (Entity entity : selectedEntites) {
			if (entity instanceof TT08xxPalletConveyor) {
				int counter = 0;
				TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
				conveyor.getRoutingStrategies().clear();
				// virtualOnly marks that the wildcard already covers local destinations, so for
				// zero or one output only cross-system entries are added after it.
				boolean virtualOnly = false;
				if (conveyor.getOutputs().size() <= 1) {
					PalletRoutingStrategy strategy = new PalletRoutingStrategy();
					strategy.setDestination("*");
					strategy.setPort(0);
					conveyor.getRoutingStrategies().add(strategy);
					counter++;
					// With one output reaching A in this system and B in another, the table
					// becomes "*" on port 0 plus the virtual next alias id on port 0.
					virtualOnly = true;
				}
				// Unlike the wildcard-only routing functions, the search runs even for a single
				// output, so that cross-system destinations are still found.
				Set<Entity> visited = new HashSet<Entity>();
				visited.add(conveyor);
				for (int i = 0; i < conveyor.getOutputs().size(); i++) {
					Entity output = conveyor.getOutputEntity(i);
					Set<Entity> entities = TT08xxPalletConveyor.calculateNextReachableDestinationPoints(output, visited);
					for (Entity entity2 : entities) {
						// If no single or multi place conveyor is found for the destination, the
						// null result sends it down the local branch.
						ITT08xxSingleOrMultiPlaceConveyor targetConveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(entity2);
						if ((targetConveyor != null) && (targetConveyor.getConveyorSystem() != conveyor.getConveyorSystem())) {
							PalletRoutingStrategy strategy = new PalletRoutingStrategy();
							// Each cross-system destination adds its own entry, so two such
							// destinations reached through port 1 give two entries with the same
							// virtual alias id on port 1.
							strategy.setDestination(conveyor.getVirtualNextAliasId());
							strategy.setPort(i);
							conveyor.getRoutingStrategies().add(strategy);
							counter++;
						} else {
							// Local destinations get direct entries only when the conveyor has
							// more than one output.
							if(!virtualOnly) {
								PalletRoutingStrategy strategy = new PalletRoutingStrategy();
								strategy.setDestination(entity2.getAliasId());
								strategy.setPort(i);
								conveyor.getRoutingStrategies().add(strategy);
								counter++;
							}
						}
					}
				}
				sb.append(conveyor + ": " + counter + " entries added.\n");
				conveyor.onAttributesChanged();
			} else 
			if (entity instanceof TT08xxPalletMultiPlaceConveyor) {
				TT08xxPalletMultiPlaceConveyor conveyor = (TT08xxPalletMultiPlaceConveyor) entity;
				// Resetting first makes the final value depend only on this run's search.
				conveyor.setVirtualNextDestination("");
				// Visited starts with the multi place conveyor and is shared by all its outputs.
				Set<Entity> visited = new HashSet<Entity>();
				visited.add(conveyor);
				for (int i = 0; i < conveyor.getOutputs().size(); i++) {
					Entity output = conveyor.getOutputEntity(i);
					Set<Entity> entities = TT08xxPalletConveyor.calculateNextReachableDestinationPoints(output, visited);
					for (Entity entity2 : entities) {
						ITT08xxSingleOrMultiPlaceConveyor targetConveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(entity2);
						if ((targetConveyor != null) && (targetConveyor.getConveyorSystem() != conveyor.getConveyorSystem())) {
							conveyor.setVirtualNextDestination(conveyor.getVirtualNextAliasId());
							sb.append(conveyor + ": virtualNextDestination set.\n");
							// The break leaves only the inner loop, so later outputs are still
							// searched. Each output that reaches another system sets the value
							// again and adds another "set" line.
							break;
						}
					}
				}
				// An empty value here means no output reached a destination in another conveyor
				// system.
				if(conveyor.getVirtualNextDestination().isEmpty()) {
					sb.append(conveyor + ": virtualNextDestination reset.\n");
				}
				conveyor.onAttributesChanged();
			}
		}
		DialogUtils.showExtendedInformationMessage(null, "Summary", sb.toString());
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
