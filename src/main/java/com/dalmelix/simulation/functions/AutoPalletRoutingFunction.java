/*
 * Rebuilds the routing strategy table of each selected PalletConveyor and lists the entry counts
 * in one summary dialog. With zero or one output, a single wildcard "*" destination on port 0 is
 * written. Otherwise each output index is searched with
 * PalletConveyor.calculateNextReachableCompletionPoints, and each reachable completion point
 * becomes an entry mapping its alias id to that port. The same visited set serves all outputs of
 * one conveyor.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.PalletRoutingStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * generate all routing strategies for selected PalletConveyor entities
 */
public class AutoPalletRoutingFunction implements UserFunction {

	@Override
	public String getTitle() {
		return "Auto PalletConveyor Routing Table";
	}

	@Override
	public String getToolTip() {
		return "generate routing strategies for selected (TT15) PalletConveyor entities";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		StringBuilder sb = new StringBuilder();
		for (Entity entity : selectedEntites) {
			if (entity instanceof PalletConveyor) {
				int counter = 0;
				PalletConveyor conveyor = (PalletConveyor) entity;
				// The table is cleared before regeneration, so manual entries are lost on each
				// run.
				conveyor.getRoutingStrategies().clear();
				if(conveyor.getOutputs().size() <= 1) {
					PalletRoutingStrategy strategy = new PalletRoutingStrategy();
					strategy.setDestination("*");
					strategy.setPort(0);
					conveyor.getRoutingStrategies().add(strategy);
					counter++;
				} else {
					// The set starts with the conveyor itself and is passed unchanged to the
					// search of every port.
					Set<Entity> visited = new HashSet<Entity>();
					visited.add(conveyor);
					for(int i=0; i<conveyor.getOutputs().size(); i++) {
						Entity output = conveyor.getOutputEntity(i);
						Set<Entity> entities = PalletConveyor.calculateNextReachableCompletionPoints(output, visited);
						for(Entity entity2 : entities) {
							PalletRoutingStrategy strategy = new PalletRoutingStrategy();
							strategy.setDestination(entity2.getAliasId());
							// For example, a conveyor with three outputs whose second output
							// reaches two completion points gets two entries on port 1.
							strategy.setPort(i);
							conveyor.getRoutingStrategies().add(strategy);
							counter++;
						}
					}
				}
				sb.append(conveyor + ": " + counter + " entries added.\n");
				// Listeners are told about the new table after it is fully built.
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
