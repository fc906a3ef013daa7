/*
 * Builds the smallest scanned segment: scanner 11 feeding conveyor 12. Exception cases are sent
 * back to the scanner's own number, and the conveyor sits at (x, y) with the scanner one step to
 * its right.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class SST_1101 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();

		place11.setDirectionNumber(11);
		place12.setDirectionNumber(12);

		place11.setScannerNumber(1);
		place11.setScanner(true);
		place11.setVirtual(false);

		// 11 is the scanner's own direction number.
		setStandardDirectionsForAllExceptionCases(place11, 11);


		connect(place11, place12);

		// The conveyor is at the origin and the scanner at offset (1, 0).
		positionConveyor(x, y, place12, 0, 0);
		positionConveyor(x, y, place11, 1, 0);

		// Holds both entities, scanner first.
		List<Entity> resultList = new ArrayList<Entity>();
		resultList.add(place11);
		resultList.add(place12);
		return resultList;
	}

}
