/*
 * Builds a scanned lane, 11 → 12 → 13, whose middle conveyor can hand bins to an unnumbered
 * conveyor that splits them between 22 and 23. Routing is two-stage: place12 picks between its own
 * lane and the splitter, and the splitter picks the final target. Both routing lists are cleared
 * and rebuilt, and all six entities are placed and returned.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class SST_1311 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place23 = new BinConveyor();
		// This conveyor has no direction number and is used only as the second routing stage.
		BinConveyor place = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place22.setDirectionNumber(22);
		place23.setDirectionNumber(23);

		place11.setScannerNumber(1);
		place11.setScanner(true);
		place11.setVirtual(false);

		// Exception cases go to 13, the end of the scanned lane.
		setStandardDirectionsForAllExceptionCases(place11, 13);

		connect(place11, place12);
		connect(place12, place13);
		connect(place12, place);
		connect(place, place22);
		connect(place, place23);

		// 13 maps to port 0. Both 22 and 23 map to port 1, the link to the splitter, so the
		// splitter makes the final choice.
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));

		// 22 maps to port 0 and 23 to port 1, in the same order as the links to 22 and 23 made
		// above.
		place.getRoutingStrategies().clear();
		place.getRoutingStrategies().add(new BinRoutingStrategy("22", 0));
		place.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));

		// Lane 1 is at x = -1. The splitter is at the origin, with 22 below it at y = 1 and 23
		// above it at y = -1.
		positionConveyor(x, y, place11, -1, -1);
		positionConveyor(x, y, place12, -1, 0);
		positionConveyor(x, y, place13, -1, 1);
		positionConveyor(x, y, place, 0, 0);
		positionConveyor(x, y, place22, 0, 1);
		positionConveyor(x, y, place23, 0, -1);

		// Holds all six entities, with the splitter last.
		List<Entity> resultList = new ArrayList<Entity>();
		resultList.add(place11);
		resultList.add(place12);
		resultList.add(place13);
		resultList.add(place22);
		resultList.add(place23);
		resultList.add(place);
		return resultList;
	}

}
