/*
 * Builds the same six places and routing labels as KOM_1311, but with the columns at offsets -1
 * and 1, leaving offset 0 empty, and rows running 11, 12, 13 from -1 up to 1. Each connect call
 * names a full path from scanner 11, so the link 11 to 12 appears three times and 12 to 22 twice.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class KOM_1321 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinConveyor place21 = new BinConveyor();
		BinConveyor place22 = new BinConveyor();
		BinConveyor place23 = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place21.setDirectionNumber(21);
		place22.setDirectionNumber(22);
		place23.setDirectionNumber(23);

		place11.setScanner(true);
		place11.setVirtual(false);
		place11.setScannerNumber(1);

		// 13 leaves place12 on port 0, and 21 and 23 on port 1 to place22. place11 gets no
		// routing strategies here; place22 sends 21 and 23 out on ports 0 and 1.
		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("21", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));

		// Unlike KOM_1311, place22 sends 21 on port 0 and 23 on port 1, the same order in which
		// the two paths through place22 are listed below.
		place22.setDefaultOutputPort(-1);
		place22.getRoutingStrategies().clear();
		place22.getRoutingStrategies().add(new BinRoutingStrategy("21", 0));
		place22.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));

		setStandardDirectionsForAllExceptionCases(place11, 13);

		connect(place11, place12, place13);
		connect(place11, place12, place22, place21);
		connect(place11, place12, place22, place23);

		positionConveyor(x, y, place11, -1, -1);
		positionConveyor(x, y, place12, -1, 0);
		positionConveyor(x, y, place13, -1, 1);

		positionConveyor(x, y, place21, 1, -1);
		positionConveyor(x, y, place22, 1, 0);
		positionConveyor(x, y, place23, 1, 1);

		List<Entity> resultList = new ArrayList<Entity>();
		resultList.add(place11);
		resultList.add(place12);
		resultList.add(place13);
		resultList.add(place21);
		resultList.add(place22);
		resultList.add(place23);

		return resultList;
	}

}
