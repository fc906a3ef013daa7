/*
 * Lays out a three-place straight run: scanner 11 at offset -1, place 12 at 0 and conveyor 13 at
 * +1 on the same row, chained in that order. Both scanners route every label ("*") to port 0 with
 * default port -1, and the three places are returned in the same order.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class KOM_1101 extends BinTypical {
	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		// PLACES
		BinScanner place11 = new BinScanner();
		BinScanner place12 = new BinScanner();
		BinConveyor place13 = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);

		place11.setScannerNumber(1);
		place11.setScanner(true);
		place11.setVirtual(false);

		// Place 12 is a BinScanner numbered 2 but with scanning turned off, and it forces
		// direction 13.
		place12.setScannerNumber(2);
		place12.setScanner(false);
		place12.setVirtual(false);
		place12.setForceDirection(13);

		setStandardDirectionsForAllExceptionCases(place11, 11);
		setStandardDirectionsForAllExceptionCases(place12, 12);

		connect(place11, place12, place13);

		place11.setDefaultOutputPort(-1);
		place11.getRoutingStrategies().clear();
		place11.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

		positionConveyor(x, y, place11, -1, 0);
		positionConveyor(x, y, place12, 0, 0);
		positionConveyor(x, y, place13, 1, 0);

		List<Entity> res = new ArrayList<>();
		res.add(place11);
		res.add(place12);
		res.add(place13);
		return res;
	}

}
