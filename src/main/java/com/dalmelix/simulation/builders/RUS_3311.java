/*
 * Builds one scanned lane, 11 → 12 → 13, whose middle conveyor branches to 22 and 32. The
 * unscanned conveyors 21 and 31 feed into those branch targets. The method numbers seven entities,
 * configures only place11 as a scanner, wires the lane and side inputs, then replaces place12's
 * routing so it has one port per destination before placing and returning everything.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_3311 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		// These are plain BinConveyors, so 21 and 31 take no scanner settings.
		BinConveyor place21 = new BinConveyor();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place31 = new BinConveyor();
		BinConveyor place32 = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place21.setDirectionNumber(21);
		place22.setDirectionNumber(22);
		place31.setDirectionNumber(31);
		place32.setDirectionNumber(32);

		place11.setScannerNumber(1);

		place11.setScanner(true);
		place11.setVirtual(false);

		// Exception cases are sent to 13, the end of the scanned lane.
		setStandardDirectionsForAllExceptionCases(place11, 13);

		connect(place11, place12, place13);
		connect(place12, place22); // 12 -> 22
		connect(place12, place32); // 12 -> 32
		
		// 22 and 32 each merge a side input with the branch from place12.
		connect(place21, place22);
		connect(place31, place32);

		// Port 0 goes with 13 and ports 1 and 2 with the links to 22 and 32, in the order they
		// were made. No "*" entry is added.
		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("32", 2));

		// The main lane runs along x = 0..2 at y = 0. The 2x side pairs sit at y = -2 and the 3x
		// pairs at y = 2.
		positionConveyor(x, y, place11, 0, 0);
		positionConveyor(x, y, place12, 1, 0);
		positionConveyor(x, y, place13, 2, 0);
		positionConveyor(x, y, place31, 0, 2);
		positionConveyor(x, y, place32, 1, 2);
		positionConveyor(x, y, place21, 0, -2);
		positionConveyor(x, y, place22, 1, -2);

		// Holds all seven entities.
		List<Entity> resultList = new ArrayList<Entity>();
		resultList.add(place11);
		resultList.add(place12);
		resultList.add(place13);
		resultList.add(place21);
		resultList.add(place22);
		resultList.add(place31);
		resultList.add(place32);
		return resultList;
	}

}
