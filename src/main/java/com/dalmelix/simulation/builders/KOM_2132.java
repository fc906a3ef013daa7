/*
 * Builds a merge point from four non-virtual scanners and two conveyors. Scanners 21 and 22 form
 * one line and 31 and 32 another, and both lines are linked into conveyor 12, which leads to 13.
 * Each scanner has a single routing entry to port 0, so no scanner chooses a branch.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class KOM_2132 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(final Core core, final double x, final double y, final int system, final int functionPoint, final String fpName) {
		BinScanner place31 = new BinScanner();
		BinScanner place32 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinScanner place21 = new BinScanner();
		BinScanner place22 = new BinScanner();
		
		place31.setDirectionNumber(31);
		place32.setDirectionNumber(32);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place21.setDirectionNumber(21);
		place22.setDirectionNumber(22);
		
		// Scanner numbers are 1 and 2 on the 2x line but 4 and 3 on the 3x line, with place31 as
		// 4.
		place31.setScannerNumber(4);
		place31.setScanner(true);
		place31.setVirtual(false);
		
		place21.setScannerNumber(1);
		place21.setScanner(true);
		place21.setVirtual(false);
		
		place32.setScannerNumber(3);
		place32.setScanner(true);
		place32.setVirtual(false);
		
		place22.setScannerNumber(2);
		place22.setScanner(true);
		place22.setVirtual(false);
		
		// Both places of a line share one exception direction, that of the line's second place: 22
		// or 32.
		setStandardDirectionsForAllExceptionCases(place21, 22);
		setStandardDirectionsForAllExceptionCases(place31, 32);
		setStandardDirectionsForAllExceptionCases(place22, 22);
		setStandardDirectionsForAllExceptionCases(place32, 32);
		
		connect(place21, place22, place12, place13);
		connect(place31, place32, place12);
		
		place22.setDefaultOutputPort(-1);
		place22.getRoutingStrategies().clear();
		place22.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
		
		place32.setDefaultOutputPort(-1);
		place32.getRoutingStrategies().clear();
		place32.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
		
		place21.setDefaultOutputPort(-1);
		place21.getRoutingStrategies().clear();
		place21.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
		
		place31.setDefaultOutputPort(-1);
		place31.getRoutingStrategies().clear();
		place31.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
		
		// The places sit in two columns, 0 and 1 in the second-to-last argument, across rows -1
		// (3x line), 0 (conveyors) and 1 (2x line).
		positionConveyor(x, y, place31, 1, -1);
		positionConveyor(x, y, place32, 0, -1);
		positionConveyor(x, y, place12, 0, 0);
		positionConveyor(x, y, place13, 1, 0);
		positionConveyor(x, y, place21, 1, 1);
		positionConveyor(x, y, place22, 0, 1);
		

		// The list order differs from creation order, with place32 last.
		List<Entity> res = new ArrayList<>();
		res.add(place31);
		res.add(place12);
		res.add(place13);
		res.add(place21);
		res.add(place22);
		res.add(place32);
		
		return res;
	}

}
