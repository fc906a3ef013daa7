/*
 * Builds a bin typical of scanner places 11 and 21 and conveyors 12 and 13, each with a direction
 * number matching its name. Both scanner places have setScanner(false), are forced to direction 13
 * and use 13 as standard direction for exception cases. place11 is connected with 12 and 13,
 * place21 with 12. Cell offsets around x and y put 12 at (0, 0), 11 and 13 at (0, -1) and (0, 1),
 * and 21 at (-1, 0).
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class ZUS_2100 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinScanner place21 = new BinScanner();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place21.setDirectionNumber(21);

		place11.setScanner(false);
		place21.setScanner(false);

		place11.setScannerNumber(1);
		place21.setScannerNumber(2);

		place11.setForceDirection(13);
		place21.setForceDirection(13);

		super.setStandardDirectionsForAllExceptionCases(place11, 13);
		super.setStandardDirectionsForAllExceptionCases(place21, 13);

		connect(place11, place12, place13);
		connect(place21, place12);

		super.positionConveyor(x, y, place11, 0, -1);
		super.positionConveyor(x, y, place12, 0, 0);
		super.positionConveyor(x, y, place13, 0, 1);
		super.positionConveyor(x, y, place21, -1, 0);

		List<Entity> result = new ArrayList<Entity>();
		result.add(place11);
		result.add(place12);
		result.add(place13);
		result.add(place21);

		return result;
	}


}
