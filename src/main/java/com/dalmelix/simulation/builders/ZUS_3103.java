/*
 * Builds a three-scanner bin typical: virtual scanner places 11, 21 and 31, with scanner numbers 1
 * to 3, each use 13 as standard direction for exception cases. All three are connected with
 * conveyor 12, and place11 also with 13. Cell offsets around x and y form a cross: 12 at the
 * centre (0, 0), 11 and 13 at (0, -1) and (0, 1), 21 and 31 at (-1, 0) and (1, 0). The returned
 * list holds all five places, scanner 11 first.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class ZUS_3103 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinScanner place21 = new BinScanner();
		BinScanner place31 = new BinScanner();

		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);
		place13.setDirectionNumber(13);
		place21.setDirectionNumber(21);
		place31.setDirectionNumber(31);

		place11.setScanner(true);
		place11.setVirtual(true);

		place21.setScanner(true);
		place21.setVirtual(true);

		place31.setScanner(true);
		place31.setVirtual(true);

		place11.setScannerNumber(1);
		place21.setScannerNumber(2);
		place31.setScannerNumber(3);

		super.setStandardDirectionsForAllExceptionCases(place11, 13);
		super.setStandardDirectionsForAllExceptionCases(place21, 13);
		super.setStandardDirectionsForAllExceptionCases(place31, 13);

		super.connect(place11, place12, place13);
		super.connect(place21, place12);
		super.connect(place31, place12);

		super.positionConveyor(x, y, place11, 0, -1);
		super.positionConveyor(x, y, place12, 0, 0);
		super.positionConveyor(x, y, place13, 0, 1);
		super.positionConveyor(x, y, place21, -1, 0);
		super.positionConveyor(x, y, place31, 1, 0);

		List<Entity> result = new ArrayList<Entity>();
		result.add(place11);
		result.add(place12);
		result.add(place13);
		result.add(place21);
		result.add(place31);

		return result;
	}

}
