/*
 * Rebuilds the routing strategy table of each selected BinCaseConveyor and reports, in one summary
 * dialog, how many entries each one received. A conveyor with at most one output gets a single
 * wildcard "*" entry on port 0. Otherwise each output index is searched with
 * BinCaseConveyor.calculateNextReachableCompletionPoints, and every entity it returns becomes one
 * entry that maps that entity's alias id to that port. One visited set is passed to the search for
 * all outputs of the same conveyor, so what one port finds can depend on the ports searched before
 * it.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinCaseConveyor;
import com.dalmelix.simulation.entities.BinCaseRoutingStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * generates routings for selected BinCaseConveyors
 */
public class AutoBinCaseRoutingFunction implements UserFunctionExtended {

	@Override
	public String getTitle() {
		return "Auto BinCaseConveyor Routing Table";
	}

	@Override
	public String getSubMenuName() {
		return "TT12xx BinCase";
	}

	@Override
	public String getToolTip() {
		return "generate overflow strategies for selected (TT12xx) BinCaseConveyor entities";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		StringBuilder sb = new StringBuilder();
		for (Entity entity : selectedEntites) {
			if (entity instanceof BinCaseConveyor) {
				int counter = 0;
				BinCaseConveyor conveyor = (BinCaseConveyor) entity;
				// Existing strategies are dropped first, so running the function again replaces
				// the table instead of appending to it.
				conveyor.getRoutingStrategies().clear();
				// Zero or one output needs no per-destination table: the wildcard on port 0 covers
				// every destination.
				if(conveyor.getOutputs().size() <= 1) {
					BinCaseRoutingStrategy strategy = new BinCaseRoutingStrategy();
					strategy.setDestination("*");
					strategy.setPort(0);
					conveyor.getRoutingStrategies().add(strategy);
					counter++;
				} else {
					// The conveyor itself is put in the visited set before any search, and that
					// same set is reused for every port of this conveyor.
					Set<Entity> visited = new HashSet<Entity>();
					visited.add(conveyor);
					for(int i=0; i<conveyor.getOutputs().size(); i++) {
						Entity output = conveyor.getOutputEntity(i);
						Set<Entity> entities = BinCaseConveyor.calculateNextReachableCompletionPoints(output, visited);
						for(Entity entity2 : entities) {
							BinCaseRoutingStrategy strategy = new BinCaseRoutingStrategy();
							strategy.setDestination(entity2.getAliasId());
							// The port is the output index, so a completion point reached through
							// output 2 is stored with port 2.
							strategy.setPort(i);
							conveyor.getRoutingStrategies().add(strategy);
							counter++;
						}
					}
				}
				sb.append(conveyor + ": " + counter + " entries added.\n");
				conveyor.onAttributesChanged();
			}
		}
		// The dialog is shown once after all entities are handled; if nothing matched, its text is
		// empty.
		DialogUtils.showExtendedInformationMessage(null, "Summary", sb.toString());
		return true;
	}

	@Override
	public boolean enableInEditor() {
		return true;
	}

	/**
	 * The function is offered only in the editor, not while an animation runs.
	 */
	@Override
	public boolean enableInAnimation() {
		return false;
	}
}
