/*
 * Supplies BinTypical with scanner place 21 and conveyors 12 and 13, linked by connect in the
 * order 21, 12, 13. Places 12 and 13 take offsets (0,0) and (0,1), while the scanner sits at
 * (-1,0), beside them rather than in line with them. The list starts with the scanner.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class RAS_1110a extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place21 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();

		place21.setDirectionNumber(21);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);

		place21.setScanner(false);
		place21.setVirtual(false);
		place21.setScannerNumber(2);
		// The scanner's force, standard exception and overflow directions all point to 13, the
		// last place in the chain, and it uses scanner number 2.
		place21.setForceDirection(13);
		setStandardDirectionsForAllExceptionCases(place21, 13);
		place21.setOverflowDirection(13);

		connect(place21, place12, place13);

		positionConveyor(x, y, place12, 0, 0);
		positionConveyor(x, y, place13, 0, 1);

		positionConveyor(x, y, place21, -1, 0);

		List<Entity> result = new ArrayList<Entity>();
		result.add(place21);
		result.add(place12);
		result.add(place13);

		return result;
	}
}
