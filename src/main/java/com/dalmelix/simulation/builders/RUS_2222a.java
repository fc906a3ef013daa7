/*
 * Builds the same six-entity, two-lane layout as a pair of scanner → middle → end lanes. The only
 * cross link runs from place12 to place22, so bins can move from lane 1 to lane 2 but not back.
 * buildSpecificProperties numbers the entities, sets both scanners, clears and refills the routing
 * and overflow lists of the middle conveyors, wires them, places them on a grid around (x, y) and
 * returns them.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinOverflowStrategy;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_2222a extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinScanner place21 = new BinScanner();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place23 = new BinConveyor();

		// The tens digit is the lane and the units digit the step, which matches the offsets given
		// below. For example, 23 is lane 2, step 3, at (1, 1).
		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place21.setDirectionNumber(21);
		place22.setDirectionNumber(22);
		place23.setDirectionNumber(23);

		place11.setScanner(true);
		place11.setVirtual(false);
		place11.setScannerNumber(1);

		place21.setScanner(true);
		place21.setVirtual(false);
		place21.setScannerNumber(2);

		// 13 maps to port 0 and 23 to port 1. Port 1 goes with the place12 → place22 link, the
		// second outgoing link made for place12.
		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

		// Both named destinations and "*" map to port 0. place22 has no outgoing link back to lane
		// 1 in this layout.
		place22.setDefaultOutputPort(-1);
		place22.getRoutingStrategies().clear();
		place22.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place22.getRoutingStrategies().add(new BinRoutingStrategy("23", 0));
		place22.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
		
		// The first values repeat, with 23 appearing twice here and 13 twice on place22. The
		// entries are kept in the order written.
		place12.getOverflowStrategies().clear();
		place12.getOverflowStrategies().add(new BinOverflowStrategy("23", "22"));
		place12.getOverflowStrategies().add(new BinOverflowStrategy("23", "23"));
		place12.getOverflowStrategies().add(new BinOverflowStrategy("22", "22"));
		place12.getOverflowStrategies().add(new BinOverflowStrategy("13", "13"));
		
		place22.getOverflowStrategies().clear();
		place22.getOverflowStrategies().add(new BinOverflowStrategy("23", "23"));
		place22.getOverflowStrategies().add(new BinOverflowStrategy("12", "12"));
		place22.getOverflowStrategies().add(new BinOverflowStrategy("13", "12"));
		place22.getOverflowStrategies().add(new BinOverflowStrategy("13", "13"));

		// Scanner 1 uses 13, the end of its lane, for exception cases. Scanner 2 uses its own
		// direction number, 21.
		setStandardDirectionsForAllExceptionCases(place11, 13);
		setStandardDirectionsForAllExceptionCases(place21, 21);

		connect(place11, place12, place13);
		connect(place21, place22, place23);
		// This is a one-way cross link. It is the only path from lane 1 into lane 2.
		connect(place12, place22);

		positionConveyor(x, y, place11, -1, -1);
		positionConveyor(x, y, place12, -1, 0);
		positionConveyor(x, y, place13, -1, 1);
		positionConveyor(x, y, place21, 1, -1);
		positionConveyor(x, y, place22, 1, 0);
		positionConveyor(x, y, place23, 1, 1);

		// Holds all six entities in lane order.
		List<Entity> resultList = new ArrayList<Entity>();
		resultList.add(place11);
		resultList.add(place12);
		resultList.add(place13);
		resultList.add(place21);
		resultList.add(place22);
		resultList.add(place23);
		return resultList;
	}

}
