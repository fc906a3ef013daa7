/*
 * Turns each TT1510 telegram into a queued pallet that takes its type, id, sizes, weight and three
 * flags from the telegram.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

/**
 * Pallet creator based on TT1510 telegrams
 */
public class PalletFromTelegramCreator extends AbstractPalletFromTelegramCreator {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public Object clone() {
		try {
			return (PalletFromTelegramCreator)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}
	
	public void handleTelegram(TT1510 tt1510) {
		// sizex, sizey and sizez come from width, length and height divided by 1000, while the raw
		// values are kept in width, length and height: a width of 1200 gives sizex 1.2 and width
		// 1200.
		Pallet pallet = createPallet(tt1510.getTuType());
		pallet.setId(tt1510.getTuID());
		pallet.setSizex(tt1510.getWidth()/1000.0);
		pallet.setSizey(tt1510.getLength()/1000.0);
		pallet.setSizez(tt1510.getHeight()/1000.0);
		pallet.setLength(tt1510.getLength());
		pallet.setWidth(tt1510.getWidth());
		pallet.setHeight(tt1510.getHeight());
		pallet.setWeight(tt1510.getWeight());
		// Flags 0, 1 and 2 of the first flag array set empty, stack and cage.
		pallet.setEmpty(tt1510.getTuFlags1()[0]);
		pallet.setStack(tt1510.getTuFlags1()[1]);
		pallet.setCage(tt1510.getTuFlags1()[2]);
		// The pallet is stamped with the current simulation time before it is queued and
		// scheduling is started.
		pallet.setLastOutputTime(core.now());
		core.logInfo(this, "add telegram feeder pallet " + pallet + " to queue");
		todo.add(pallet);
		startCreatePalletTimeout();
	}

}
