/*
 * Rebuilds the deviation completion table of each selected PalletConveyor that is a deviation
 * completion point. Every output is searched with
 * PalletConveyor.calculateNextReachableCompletionPoints, and each completion point found becomes
 * an entry. The entry's destination is that point's alias id, and its occupation check is the
 * alias id of the output it was reached through. Conveyors that are not completion points keep
 * their existing table and are reported with 0 entries.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.PalletDevCompStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * generate deviation completion strategies for selected PalletConveyor entities
 */
public class AutoPalletDeviationFunction implements UserFunction {

	@Override
	public String getTitle() {
		return "Auto PalletConveyor DevComp Table";
	}

	@Override
	public String getToolTip() {
		return "generate deviation completion strategies for selected (TT15) PalletConveyor entities";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		StringBuilder sb = new StringBuilder();
		for (Entity entity : selectedEntites) {
			if (entity instanceof PalletConveyor) {
				int counter = 0;
				PalletConveyor conveyor = (PalletConveyor) entity;
				// Only completion points have their table cleared and regenerated; other
				// PalletConveyors are left unchanged.
				if(conveyor.isDevCompletionPoint()) {
					conveyor.getDevCompStrategies().clear();
					// One visited set, seeded with the conveyor, is shared by the searches of all
					// its outputs.
					Set<Entity> visited = new HashSet<Entity>();
					visited.add(conveyor);
					for(int i=0; i<conveyor.getOutputs().size(); i++) {
						Entity output = conveyor.getOutputEntity(i);
						Set<Entity> entities = PalletConveyor.calculateNextReachableCompletionPoints(output, visited);
						for(Entity entity2 : entities) {
							PalletDevCompStrategy strategy = new PalletDevCompStrategy();
							strategy.setDestination(entity2.getAliasId());
							// The occupation check names the immediate output entity, not the
							// destination, so several destinations reached through one output
							// share the same check value.
							strategy.setOccupationCheck(output.getAliasId());
							conveyor.getDevCompStrategies().add(strategy);
							counter++;
						}
					}
				}
				sb.append(conveyor + ": " + counter + " entries added.\n");
				// The notification and summary line also run for skipped conveyors, which then
				// show "0 entries added".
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
