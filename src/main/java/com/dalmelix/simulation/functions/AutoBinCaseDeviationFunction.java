/*
 * Regenerates the deviation completion strategies of each selected BinCaseConveyor that is a
 * deviation completion point. Its list is cleared, then each output gets one strategy per
 * completion point reachable from it, with the reached point's alias as destination and the
 * output's alias as occupation check. Other selected entities are skipped, and a summary dialog
 * lists the number of entries added per conveyor.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinCaseConveyor;
import com.dalmelix.simulation.entities.BinCaseDevCompStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoBinCaseDeviationFunction implements UserFunctionExtended {
	@Override
	public String getTitle() {
		return "Auto BinCaseConveyor DevComp Table";
	}

	@Override
	public String getSubMenuName() {
		return "TT12xx BinCase";
	}

	@Override
	public String getToolTip() {
		return "generate deviation completion strategies for selected (TT12xx) BinCaseConveyor entities";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		// add strategies to BinCaseConveyors
		StringBuilder builder = new StringBuilder();
		for (Entity entity : selectedEntites) {
			if (entity instanceof BinCaseConveyor) {
				int total = 0;
				BinCaseConveyor conveyor = (BinCaseConveyor)entity;
				if (conveyor.isDevCompletionPoint()) {
					conveyor.getDevCompStrategies().clear();
					// One visited set, seeded with the conveyor itself, is passed for all outputs
					// of this conveyor.
					Set<Entity> visited = new HashSet<>();
					visited.add(conveyor);
					for (int i = 0; i < conveyor.getOutputs().size(); i++) {
						Entity output = conveyor.getOutputEntity(i);
						Set<Entity> list = BinCaseConveyor.calculateNextReachableCompletionPoints(output, visited);
						for (Entity next : list) {
							BinCaseDevCompStrategy strategy = new BinCaseDevCompStrategy();
							strategy.setDestination(next.getAliasId());
							strategy.setOccupationCheck(output.getAliasId());
							conveyor.getDevCompStrategies().add(strategy);
							total++;
						}
					}
				}
				// Conveyors that are not completion points keep their strategies and are reported
				// with 0 entries.
				builder.append(conveyor + ": " + total + " entries added.\n");
				conveyor.onAttributesChanged();
			}
		}
		DialogUtils.showExtendedInformationMessage(null, "Summary", builder.toString());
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
