/*
 * Builds a bin typical whose scanner places 11 and 21 are marked as scanners 1 and 2 and set
 * virtual, each with a direction number matching its name. place11 is connected with conveyors 12
 * and 13, place21 with 12. Offsets put 11, 12 and 13 at first offsets 0, 1 and 2 on second offset
 * 1, with 21 at (1, 0) beside 12. The list comes back ordered 11, 13, 12, 21.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class ZUS_2102 extends BinTypical {

	@Override
	protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
		BinScanner place11 = new BinScanner();
		BinConveyor place12 = new BinConveyor();
		BinConveyor place13 = new BinConveyor();
		BinScanner place21 = new BinScanner();

		place11.setDirectionNumber(11);
		place13.setDirectionNumber(13);
		place12.setDirectionNumber(12);
		place21.setDirectionNumber(21);

		place11.setScanner(true);
		place11.setVirtual(true);
		place11.setScannerNumber(1);

		place21.setScanner(true);
		place21.setVirtual(true);
		place21.setScannerNumber(2);

		super.connect(place11, place12, place13);
		super.connect(place21, place12);

		super.positionConveyor(x, y, place21, 1, 0);
		super.positionConveyor(x, y, place11, 0, 1);
		super.positionConveyor(x, y, place12, 1, 1);
		super.positionConveyor(x, y, place13, 2, 1);

		List<Entity> res = new ArrayList<Entity>();
		res.add(place11);
		res.add(place13);
		res.add(place12);
		res.add(place21);
		return res;
	}

}
