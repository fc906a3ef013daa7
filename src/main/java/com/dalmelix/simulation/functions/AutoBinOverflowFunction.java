/*
 * Rebuilds the overflow strategy table of each selected BinConveyor from the map that
 * BinConveyor.calculatePaths returns for it. For each map key and each conveyor in that key's
 * list, one entry is added. Its direction is the key as text, and its occupation check is that
 * conveyor's direction number, taken relative to the selected conveyor's function point number.
 * The per-conveyor entry counts are collected into one summary dialog.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinOverflowStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * generate overflow strategies for selected BinConveyors
 */
public class AutoBinOverflowFunction implements UserFunctionExtended {

	@Override
	public String getTitle() {
		return "Auto BinConveyor Overflow Table";
	}

	@Override
	public String getSubMenuName() {
		return "TT13 Bin";
	}

	@Override
	public String getToolTip() {
		return "generate overflow strategies for selected (TT13) BinConveyor entities";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		StringBuilder sb = new StringBuilder();
		for (Entity entity : selectedEntites) {
			if (entity instanceof BinConveyor) {
				int counter = 0;
				BinConveyor conveyor = (BinConveyor) entity;
				// Clearing first makes repeated runs replace the table instead of adding
				// duplicates.
				conveyor.getOverflowStrategies().clear();
				Map<Integer, LinkedList<BinConveyor>> binRoutingTable = BinConveyor.calculatePaths(conveyor);
				for(Map.Entry<Integer, LinkedList<BinConveyor>> entry : binRoutingTable.entrySet()) {
					for(BinConveyor conv2 : entry.getValue()) {
						BinOverflowStrategy strategy = new BinOverflowStrategy();
						// Every conveyor in one key's list shares that direction; for example, key
						// 3 with a two-element list yields two entries, both with direction "3".
						strategy.setDirection(Integer.toString(entry.getKey()));
						// The number comes from conv2, but it is asked for the selected conveyor's
						// function point, not conv2's own.
						strategy.setOccupationCheck(Integer.toString(conv2.getDirectionNumber(conveyor.getFunctionPointNumber())));
						conveyor.getOverflowStrategies().add(strategy);
						counter++;
					}
				}
				sb.append(conveyor + ": " + counter + " entries added.\n");
				// The change notification is also sent when the map was empty and no entries were
				// added.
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
