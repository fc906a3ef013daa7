/*
 * Builds the RAS_1211 shape with the straight-through place numbered 32 instead of 13: scanner 11
 * at (0,1), 12 at (0,0), 32 at (0,-1) and branch 22 at (-1,0). The places are linked 11, 12, 32
 * and then 12 to 22. The result list puts 32 before 22.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RAS_1211a extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place32 = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place22.setDirectionNumber(22);
		place32.setDirectionNumber(32);

		// The scanner is switched on, is not virtual, uses number 1 and gets no force direction.
		place11.setScanner(true);
		place11.setVirtual(false);
		place11.setScannerNumber(1);
		setStandardDirectionsForAllExceptionCases(place11, 13);

		// Place 12 gets the same table as RAS_1211: default port -1, then keys "13", "22" and "*"
		// mapped to ports 0, 1 and 0.
		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

		connect(place11, place12, place32);
		connect(place12, place22);

		positionConveyor(x, y, place11, 0, 1);
		positionConveyor(x, y, place12, 0, 0);
		positionConveyor(x, y, place32, 0, -1);
		positionConveyor(x, y, place22, -1, 0);

		List<Entity> res = new ArrayList<Entity>();
		res.add(place11);
		res.add(place12);
		res.add(place32);
		res.add(place22);

		return res;
	}
}
