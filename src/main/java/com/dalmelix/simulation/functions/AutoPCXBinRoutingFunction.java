/*
 * Rebuilds the routing strategy table of each selected PCXBinConveyor. With zero or one output, a
 * single wildcard "*" node on port 0 is stored. Otherwise each output for which sameStation holds
 * is searched with PCXBinConveyor.calculateNextNodes, and each conveyor found becomes an entry
 * that maps its node name to that output index. Outputs on another station add nothing, and the
 * entry counts for all conveyors are reported together in one dialog.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinRoutingStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * generates routings for selected PCXBinConveyors
 */
public class AutoPCXBinRoutingFunction implements UserFunctionExtended {

	@Override
	public String getTitle() {
		return "Auto PCXBinConveyor Routing Table";
	}

	@Override
	public String getSubMenuName() {
		return "PCX Bin";
	}

	@Override
	public String getToolTip() {
		return "generate routing strategies for selected PCXBinConveyor entities";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		StringBuilder sb = new StringBuilder();
		for (Entity entity : selectedEntites) {
			if (entity instanceof PCXBinConveyor) {
				int counter = 0;
				PCXBinConveyor conveyor = (PCXBinConveyor) entity;
				// Clearing first means the generated table fully replaces whatever was configured
				// before.
				conveyor.getRoutingStrategies().clear();
				// The TreeSet needs mutually comparable entries. It is seeded with the conveyor
				// and shared by the searches of all its ports, so a port searched later may be
				// affected by what earlier searches recorded.
				Set<Entity> visisted = new TreeSet<Entity>();
				visisted.add(conveyor);
				// The wildcard case also covers a conveyor with no outputs at all.
				if(entity.getOutputs().size() <= 1) {
					PCXBinRoutingStrategy strategy = new PCXBinRoutingStrategy();
					strategy.setNode("*");
					strategy.setPort(0);
					conveyor.getRoutingStrategies().add(strategy);
					counter++;
				} else {
					for(int i = 0; i < entity.getOutputs().size(); i++) {
						Entity entity2 = entity.getOutputEntity(i);
						if(conveyor.sameStation(entity2)) {
								// The cast to PCXBinConveyor is applied only to outputs that
								// passed the station check.
								Set<PCXBinConveyor> conveyors = PCXBinConveyor.calculateNextNodes((PCXBinConveyor) entity2, visisted);
								for(PCXBinConveyor conveyor2 : conveyors) {
									PCXBinRoutingStrategy strategy = new PCXBinRoutingStrategy();
									// Entries key on node name, so two conveyors reporting the
									// same node through different ports produce two entries with
									// the same node but different ports.
									strategy.setNode(conveyor2.getNodeName());
									strategy.setPort(i);
									conveyor.getRoutingStrategies().add(strategy);
									counter++;
								}
						}
					}
				}
				sb.append(conveyor + ": " + counter + " entries added.\n");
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
