/*
 * Builds a function point of nine places: a virtual scanner (11) linked to conveyor 12, which
 * leads to end place 13 and to conveyors 22 and 32, each splitting to two end places. Routing
 * takes two hops: place12 picks a branch, then place22 or place32 picks the end place. All nine
 * places are numbered, linked, given routing entries and grid positions, then returned.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class KOM_1511 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(final Core core, final double x, final double y, final int system, final int functionPoint, final String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinConveyor place21 = new BinConveyor();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place23 = new BinConveyor();
		BinConveyor place31 = new BinConveyor();
		BinConveyor place32 = new BinConveyor();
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
		place11.setVirtual(true);
		place11.setScannerNumber(1);
		
		// Exception cases at the scanner get direction 13, the end place that place12 sends out on
		// port 0.
		setStandardDirectionsForAllExceptionCases(place11, 13);
		
		connect(place11, place12, place13);
		connect(place12, place22);
		connect(place22, place21);
		connect(place22, place23);
		connect(place12, place32);
		connect(place32, place31);
		connect(place32, place33);
		
		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		// There is one entry per reachable direction. 13 leaves on port 0, 21 to 23 share port 1
		// and 31 to 33 share port 2, so a bin for 23 goes out of port 1 and place22 picks its end
		// place.
		place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("21", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("31", 2));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("32", 2));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("33", 2));
		
		place22.setDefaultOutputPort(-1);
		place22.getRoutingStrategies().clear();
		// Only the two end places get entries here, 21 on port 0 and 23 on port 1; place32 below
		// does the same for 31 and 33.
		place22.getRoutingStrategies().add(new BinRoutingStrategy("21", 0));
		place22.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));
		
		place32.setDefaultOutputPort(-1);
		place32.getRoutingStrategies().clear();
		place32.getRoutingStrategies().add(new BinRoutingStrategy("31", 0));
		place32.getRoutingStrategies().add(new BinRoutingStrategy("33", 1));
		
		// The last two arguments form a 3 by 3 grid. The second-to-last is 0, 1 or 2 for places
		// ending in 1, 2 or 3. The last is 1 for the 1x row, 0 for the 2x row and 2 for the 3x
		// row, so the scanner row lies between the other two.
		positionConveyor(x, y, place11, 0, 1);
		positionConveyor(x, y, place12, 1, 1);
		positionConveyor(x, y, place13, 2, 1);
		positionConveyor(x, y, place21, 0, 0);
		positionConveyor(x, y, place22, 1, 0);
		positionConveyor(x, y, place23, 2, 0);
		positionConveyor(x, y, place31, 0, 2);
		positionConveyor(x, y, place32, 1, 2);
		positionConveyor(x, y, place33, 2, 2);

		List<Entity> res = new ArrayList<>();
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
