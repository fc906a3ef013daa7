/*
 * Builds six places in two columns: column 0 holds scanner 11, 12 and 13 from offset 1 down to -1,
 * and column 1 holds 21, 22 and 23 on the same rows. Connections run 11 to 12 to 13, 12 to 22 to
 * 23, and 22 to 21, and routing at 12 and 22 picks the branch by label.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class KOM_1311 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {

		// PLACES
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

		place11.setScannerNumber(1);
		place11.setScanner(true);
		place11.setVirtual(false);
		// Only place11 gets the standard exception directions, pointing at 13.
		setStandardDirectionsForAllExceptionCases(place11, 13);

		connect(place11, place12, place13);
		connect(place12, place22, place23);
		connect(place22, place21);

		place11.setDefaultOutputPort(-1);
		place11.getRoutingStrategies().clear();
		place11.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));

		// At place12 label 13 leaves on port 0, while 21 and 23 share port 1, the path through
		// place22.
		place12.setDefaultOutputPort(-1);
		place12.getRoutingStrategies().clear();
		place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("21", 1));
		place12.getRoutingStrategies().add(new BinRoutingStrategy("23", 1));

		// Here 23 is connected from place22 before 21 and takes port 0, the reverse of the
		// KOM_1321 layout.
		place22.setDefaultOutputPort(-1);
		place22.getRoutingStrategies().clear();
		place22.getRoutingStrategies().add(new BinRoutingStrategy("21", 1));
		place22.getRoutingStrategies().add(new BinRoutingStrategy("23", 0));

		positionConveyor(x, y, place11, 0, 1);
		positionConveyor(x, y, place12, 0, 0);
		positionConveyor(x, y, place13, 0, -1);

		positionConveyor(x, y, place21, 1, 1);
		positionConveyor(x, y, place22, 1, 0);
		positionConveyor(x, y, place23, 1, -1);

		List<Entity> res = new ArrayList<>();
		res.add(place11);
		res.add(place12);
		res.add(place13);
		res.add(place21);
		res.add(place22);
		res.add(place23);
		return res;
	}
}
