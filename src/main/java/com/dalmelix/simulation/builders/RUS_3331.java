/*
 * Builds a 3×3 grid of lanes. Only lane 1 has an active scanner, and its middle conveyor can
 * branch into the middle of lanes 2 and 3. The entry points 21 and 31 are BinScanner objects with
 * scanning switched off, and they force their bins to the end of their own lane. The method sets
 * numbers and scanner flags, replaces place12's routing, chains each lane, adds the two branches,
 * positions the grid and returns all nine.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_3331 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinScanner place21 = new BinScanner();
		BinScanner place31 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place32 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinConveyor place23 = new BinConveyor();
		BinConveyor place33 = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place21.setDirectionNumber(21);
		place22.setDirectionNumber(22);
		place23.setDirectionNumber(23);
		place31.setDirectionNumber(31);
		place32.setDirectionNumber(32);
		place33.setDirectionNumber(33);

		place11.setScanner(true);
		place11.setVirtual(false);
		place11.setScannerNumber(1);

		// Scanning is off, but a scanner number is still assigned and every bin is forced to 23,
		// the end of lane 2.
		place21.setScanner(false);
		place21.setVirtual(false);
		place21.setScannerNumber(2);
		place21.setForceDirection(23);

		// This is the same arrangement for lane 3, with bins forced to 33.
		place31.setScanner(false);
		place31.setVirtual(false);
		place31.setScannerNumber(3);
		place31.setForceDirection(33);

		// Scanner 1's exception cases go to 23. A bin reaches 23 through place12, then place22,
		// then place23.
		setStandardDirectionsForAllExceptionCases(place11, 23);

		// 23 maps to port 1 and 33 to port 2, the links to 22 and 32 made after lane 1 is chained.
		// "*" maps to port 0, toward 13.
		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("33", 2));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

		connect(place11, place12, place13);
		connect(place21, place22, place23);
		connect(place31, place32, place33);
		connect(place12, place22); // 12 -> 22
		connect(place12, place32); // 12 -> 32

		// Lanes sit at x = -1, 0 and 1 for lanes 2, 1 and 3. The units digit sets the row: step 1
		// is at y = -1.
		positionConveyor(x, y, place11, 0, -1);
		positionConveyor(x, y, place12, 0, 0);
		positionConveyor(x, y, place13, 0, 1);
		positionConveyor(x, y, place21, -1, -1);
		positionConveyor(x, y, place22, -1, 0);
		positionConveyor(x, y, place23, -1, 1);
		positionConveyor(x, y, place31, 1, -1);
		positionConveyor(x, y, place32, 1, 0);
		positionConveyor(x, y, place33, 1, 1);

		// Holds all nine entities, grouped by entity type in declaration order.
		List<Entity> res = new ArrayList<Entity>();
		res.add(place11);
		res.add(place12);
		res.add(place13);
		res.add(place21);
		res.add(place22);
		res.add(place23);
		res.add(place31);
		res.add(place32);
		res.add(place33);

		return res;
	}

}
