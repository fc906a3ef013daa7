/*
 * Builds a scanner lane 11 → 12 → 13 whose middle conveyor also feeds 22 and 32 on either side,
 * plus a second, virtual scanner 21 that feeds into 22. The method numbers the entities,
 * configures the scanners, wires them, then replaces place12's routing so each destination has its
 * own output port, and finally positions and returns all six.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_2312 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinScanner place21 = new BinScanner();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place32 = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place21.setDirectionNumber(21);
		place22.setDirectionNumber(22);
		place32.setDirectionNumber(32);

		place11.setScannerNumber(1);
		place21.setScannerNumber(2);

		place11.setScanner(true);
		place11.setVirtual(false);

		place21.setScanner(true);
		// Unlike place11, this scanner is marked virtual.
		place21.setVirtual(true);

		// Exception cases from scanner 1 go to 22, the conveyor on its left side. Scanner 2 uses
		// its own number, 21.
		setStandardDirectionsForAllExceptionCases(place11, 22);
		setStandardDirectionsForAllExceptionCases(place21, 21);

		connect(place11, place12, place13);
		connect(place12, place22); // 12 -> 22
		connect(place12, place32); // 12 -> 32
		// place22 receives from both place12 and scanner 21.
		connect(place21, place22);

		// There is no "*" entry here. Ports 0, 1 and 2 go with 13 and with the links to 22 and 32,
		// made in that order.
		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("32", 2));

		// Lane 1 sits on column 0 with 11 at y = -1. 22 and 21 are two columns left and 32 is two
		// columns right.
		positionConveyor(x, y, place11, 0, -1);
		positionConveyor(x, y, place12, 0, 0);
		positionConveyor(x, y, place13, 0, 1);
		positionConveyor(x, y, place21, -2, 1);
		positionConveyor(x, y, place22, -2, 0);
		positionConveyor(x, y, place32, 2, 0);

		// Holds all six entities, with scanner 1's lane first.
		List<Entity> resultList = new ArrayList<Entity>();
		resultList.add(place11);
		resultList.add(place12);
		resultList.add(place13);
		resultList.add(place21);
		resultList.add(place22);
		resultList.add(place32);
		return resultList;
	}

}
