/*
 * Supplies BinTypical with the places of one conveyor typical: scanner place 11 and conveyors 12
 * and 22. They are linked by connect in that order and positioned at offsets (0,0), (0,1) and
 * (1,1) from the given point. The returned list holds the three places in the same order.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RAS_1110 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place22 = new BinConveyor();
		
		place11.setScanner(false);
		place11.setVirtual(false);
		place11.setScannerNumber(1);
		setStandardDirectionsForAllExceptionCases(place11, 11);
		// Place 11 first gets 11 through setStandardDirectionsForAllExceptionCases and then 22 as
		// its force direction.
		place11.setForceDirection(22);
		
		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place22.setDirectionNumber(22);
		
		connect(place11, place12, place22);
		
		positionConveyor(x, y, place11, 0, 0);
		positionConveyor(x, y, place12, 0, 1);
		positionConveyor(x, y, place22, 1, 1);
		
		// add entities
		ArrayList<Entity> result = new ArrayList<>();	
		result.add(place11);
		result.add(place12);
		result.add(place22);
		
		return result;
	}

}
