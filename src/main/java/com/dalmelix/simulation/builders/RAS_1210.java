/*
 * Supplies BinTypical with a four-place typical: scanner 11 at offset (0,1), conveyor 12 at (0,0),
 * conveyor 13 at (0,-1) and conveyor 22 at (1,0). connect links 11, 12 and 13 in a line and then
 * links 12 to 22. Place 12 is therefore the only place with two onward links, and it carries the
 * routing strategies.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RAS_1210 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinConveyor place22 = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place22.setDirectionNumber(22);

		// The default output port is set to -1 and the strategy list is emptied before three
		// entries are added. Only these remain: key "13" to port 0, "22" to port 1 and "*" to port
		// 0.
		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

		// The scanner is left off, uses number 1 and has both its force direction and its standard
		// exception directions set to 13.
		place11.setScanner(false);
		place11.setScannerNumber(1);
		place11.setForceDirection(13);
		setStandardDirectionsForAllExceptionCases(place11, 13);

		connect(place11, place12, place13);
		connect(place12, place22);

		positionConveyor(x, y, place13, 0, -1);
		positionConveyor(x, y, place12, 0, 0);
		positionConveyor(x, y, place11, 0, 1);
		positionConveyor(x, y, place22, 1, 0);

		List<Entity> res = new ArrayList<Entity>();
		res.add(place11);
		res.add(place12);
		res.add(place13);
		res.add(place22);

		return res;
	}
}
