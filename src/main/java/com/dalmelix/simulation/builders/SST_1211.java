/*
 * Builds a scanner whose output enters an unnumbered conveyor that splits bins between 22 and 32.
 * The routing list of that conveyor is cleared and rebuilt so each destination has its own port.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class SST_1211 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place32 = new BinConveyor();
		// This conveyor never gets a direction number. It is reached only through the connections
		// below.
		BinConveyor place = new BinConveyor();

		place11.setDirectionNumber(11);
		place22.setDirectionNumber(22);
		place32.setDirectionNumber(32);

		place11.setScannerNumber(1);
		place11.setScanner(true);
		place11.setVirtual(false);

		setStandardDirectionsForAllExceptionCases(place11, 11);

		connect(place11, place);
		connect(place, place22);
		connect(place, place32);

		// 22 maps to port 0 and 32 to port 1, the same order as the links above. There is no "*"
		// entry and no setDefaultOutputPort call.
		place.getRoutingStrategies().clear();
		place.getRoutingStrategies().add(new BinRoutingStrategy("22", 0));
		place.getRoutingStrategies().add(new BinRoutingStrategy("32", 1));

		// The splitter is at the origin, the scanner to its left, 22 above it at y = -1 and 32
		// below it at y = 1.
		positionConveyor(x, y, place, 0, 0);
		positionConveyor(x, y, place11, -1, 0);
		positionConveyor(x, y, place22, 0, -1);
		positionConveyor(x, y, place32, 0, 1);

		// Holds all four entities, with the splitter last.
		List<Entity> resultList = new ArrayList<Entity>();
		resultList.add(place11);
		resultList.add(place22);
		resultList.add(place32);
		resultList.add(place);
		return resultList;
	}

}
