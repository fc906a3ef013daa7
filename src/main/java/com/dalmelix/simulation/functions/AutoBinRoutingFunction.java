/*
 * Rebuilds the routing strategy table of each selected BinConveyor. A conveyor with zero or one
 * output gets a single wildcard "*" direction on port 0. Otherwise only outputs for which
 * sameFunctionPoint holds are searched, with BinConveyor.calculateNextDirections. Each conveyor
 * that search returns becomes an entry whose direction is that conveyor's direction number for the
 * selected conveyor's function point, and whose port is the output index. Outputs that fail the
 * check add no entries, and the per-conveyor counts end up in one summary dialog.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * generates routings for selected BinConveyor
 */
public class AutoBinRoutingFunction implements UserFunctionExtended {

	@Override
	public String getTitle() {
		return "Auto BinConveyor Routing Table";
	}

	@Override
	public String getSubMenuName() {
		return "TT13 Bin";
	}

	@Override
	public String getToolTip() {
		return "generate routing strategies for selected (TT13) BinConveyor entities";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		StringBuilder sb = new StringBuilder();
		for (Entity entity : selectedEntites) {
			if (entity instanceof BinConveyor) {
				int counter = 0;
				BinConveyor conveyor = (BinConveyor) entity;
				conveyor.getRoutingStrategies().clear();
				// A TreeSet orders its elements by natural ordering, so the entities placed in it
				// must be mutually comparable. The set starts with the conveyor itself and is
				// shared by every port searched below.
				Set<Entity> visisted = new TreeSet<Entity>();
				visisted.add(conveyor);
				if(entity.getOutputs().size() <= 1) {
					BinRoutingStrategy strategy = new BinRoutingStrategy();
					strategy.setDirection("*");
					strategy.setPort(0);
					conveyor.getRoutingStrategies().add(strategy);
					counter++;
				} else {
					for(int i = 0; i < entity.getOutputs().size(); i++) {
						Entity entity2 = entity.getOutputEntity(i);
						// The output is cast to BinConveyor only after this check passes, so the
						// cast relies on every output that passes it being a BinConveyor.
						if(conveyor.sameFunctionPoint(entity2)) {
								Set<BinConveyor> conveyors = BinConveyor.calculateNextDirections(conveyor, (BinConveyor) entity2, visisted);
								for(BinConveyor conveyor2 : conveyors) {
									BinRoutingStrategy strategy = new BinRoutingStrategy();
									// For example, if conveyor2 reports direction 4 for this
									// function point and was found through output 1, the entry is
									// direction "4" on port 1.
									strategy.setDirection(Integer.toString(conveyor2.getDirectionNumber(conveyor.getFunctionPointNumber())));
									strategy.setPort(i);
									conveyor.getRoutingStrategies().add(strategy);
									counter++;
								}
						}
					}
				}
				sb.append(conveyor + ": " + counter + " entries added.\n");
				// Attributes are refreshed even when no output passed the function point check and
				// the table stayed empty.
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
