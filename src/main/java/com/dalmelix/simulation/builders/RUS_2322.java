/*
 * Builds two parallel lanes, 11 → 12 → 13 and 21 → 22 → 23, plus a chain 22 → 12 → 32 that joins
 * them. place12 keeps its default routing because this method never changes its list. Both
 * scanners send their exception cases back to their own number and send overflow to 13.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RUS_2322 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinScanner place21 = new BinScanner();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place23 = new BinConveyor();
		BinConveyor place32 = new BinConveyor();
		
		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place21.setDirectionNumber(21);
		place22.setDirectionNumber(22);
		place23.setDirectionNumber(23);
		place32.setDirectionNumber(32);
		
		// Neither scanner calls setVirtual here, so that flag keeps whatever value BinScanner
		// starts with.
		place11.setScanner(true);
		place11.setScannerNumber(1);
		
		place21.setScanner(true);
		place21.setScannerNumber(2);
		
		setStandardDirectionsForAllExceptionCases(place11, 11);
		setStandardDirectionsForAllExceptionCases(place21, 21);
		
		// Both scanners overflow to 13. From lane 2 the only path to 13 runs through the 22 → 12
		// link made below.
		place11.setOverflowDirection(13);
		place21.setOverflowDirection(13);
		
		connect(place11, place12, place13);
		connect(place21, place22, place23);
		// This chain adds a second input to place12, from 22, and a second output, to 32.
		connect(place22, place12, place32);
		
		// Rows run opposite to the units digit here: 11 is at y = 1 and 13 at y = -1. Lane 2 is at
		// x = -1 and 32 is at x = 1.
		positionConveyor(x,y, place11, 0, 1);
		positionConveyor(x,y, place12, 0, 0);
		positionConveyor(x,y, place13, 0, -1);
		positionConveyor(x,y, place21, -1, 1);
		positionConveyor(x,y, place22, -1, 0);
		positionConveyor(x,y, place23, -1, -1);
		positionConveyor(x,y, place32, 1, 0);
		
		// Holds all seven entities, with lane 1 first and 32 last.
		List<Entity> res = new ArrayList<Entity>();
		res.add(place11);
		res.add(place12);
		res.add(place13);
		res.add(place21);
		res.add(place22);
		res.add(place23);
		res.add(place32);
		
		return res;
	}

}
