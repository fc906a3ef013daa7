/*
 * Builds a single real scanner with direction 11, placed at (x, y) and returned alone. It has no
 * conveyors or connections.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class SST_1101a extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		place11.setScanner(true);
		place11.setVirtual(false);
		place11.setScannerNumber(1);
		setStandardDirectionsForAllExceptionCases(place11, 11);
		
		// Here the direction number is assigned after setStandardDirectionsForAllExceptionCases,
		// not before it.
		place11.setDirectionNumber(11);
		positionConveyor(x, y, place11, 0, 0);
		
		// The list holds only the scanner.
		ArrayList<Entity> result = new ArrayList<Entity>();
		result.add(place11);
		return result;
	}

}
