package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;

public class TT08xxPalletFromTelegramCreator extends AbstractPalletFromTelegramCreator
{
	private static final long serialVersionUID = 1L;

	@Override
	public Object clone()
    {
        try
        {
            return (TT08xxPalletFromTelegramCreator) super.clone();
        }
        catch (Exception e)
        {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }
    
	public void handleTelegram(TT0810 tt0810)
	{
		Pallet pallet = createPallet(tt0810.getTuType());
		pallet.setId(tt0810.getTuID());
		// Width goes to sizex and length to sizey as millimetres divided by 1000, e.g. width 1200
		// gives 1.2, while the raw millimetre values are kept separately below.
		pallet.setSizex(tt0810.getTuWidth() / 1000d);
		pallet.setSizey(tt0810.getTuLength() / 1000d);
		pallet.setSizez(tt0810.getTuHeight() / 1000d);
		pallet.setLength(tt0810.getTuLength());
		pallet.setWidth(tt0810.getTuWidth());
		pallet.setHeight(tt0810.getTuHeight());
		pallet.setWeight(tt0810.getTuWeight());
		// The first three entries of the flags array map to empty, stack and cage, so the array
		// needs at least three entries.
		pallet.setEmpty(tt0810.getTuFlags1()[0]);
		pallet.setStack(tt0810.getTuFlags1()[1]);
		pallet.setCage(tt0810.getTuFlags1()[2]);
		pallet.setLastOutputTime(core.now());
		core.logInfo(this, "add telegram feeder pallet " + pallet + " to queue");
		// The pallet is queued before the timeout is started, so the queue already holds it when
		// creation begins.
		todo.add(pallet);
		startCreatePalletTimeout();
	}

}
