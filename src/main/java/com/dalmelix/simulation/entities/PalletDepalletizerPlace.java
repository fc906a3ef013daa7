/*
 * A pallet conveyor place that can be held for a depalletizer. A transport order whose source and
 * destination IDs are equal sets locked, which blocks output and stops completion handling for the
 * pallet carrying that order. onUnlock clears the lock and, when the place is a destination point,
 * completes the first held pallet. readyForDepalletizer is true when a pallet sits here, is not in
 * transfer, and either the lock is set or lock orders are switched off.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

public class PalletDepalletizerPlace extends PalletConveyor
{
	private static final long serialVersionUID = 1L;
	
	protected boolean useLockOrder;
	
	/**
	 * Transient, so not serialized, and cleared by onReset; only lock orders and onUnlock change
	 * it during a run.
	 */
	protected transient boolean locked;
	
	public PalletDepalletizerPlace()
	{
		defaultOutputPort = -1;
		
		sourcePoint = true;
		destinationPointInput = true;
		
		useLockOrder = true;
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		
		setBooleanProperty("useLockOrder",useLockOrder,"Depallatizer Place");
	}

	@Override
	public void onPropertiesChanged()
	{
		useLockOrder = getBooleanProperty("useLockOrder");
		
		super.onPropertiesChanged();
	}

	@Override
	public Object clone()
	{
		try
		{
			return (PalletDepalletizerPlace)super.clone();
		}
		catch (Exception e)
		{
			core.logError(this,"unable to clone entity: "+e.toString(),e);
			
			return null;
		}
	}

	@Override
	public void onReset()
	{
		super.onReset();
		
		locked = false;
	}

	public void onLock()
	{
		core.logInfo(this,"receive lock");
		
		locked = true;
	}

	public void onUnlock()
	{
		core.logInfo(this,"receive unlock");
		
		locked = false;
		
		if (destinationPointInput)
		{
			Pallet pallet = (Pallet)getFirstItem();
			
			if (pallet != null)
			{
				// Calls the superclass directly, because this class's handleCompletion would skip
				// a pallet whose order is a lock order.
				super.handleCompletion(pallet);
			}
		}
	}
	
	@Override
	public void handleTransportOrder(TT1510 tt1510)
	{
		// The lock is set before the superclass handles the order, so locked already holds during
		// that handling.
		if (tt1510.getSourceID().equals(tt1510.getDestinationID()))
		{
			onLock();
		}
		
		super.handleTransportOrder(tt1510);
	}

	public boolean isLockOrder(TT1510 tt15)
	{
		if (tt15 != null)
		{
			return tt15.getSourceID().equals(tt15.getDestinationID());
		}
		else
		{
			return false;
		}
	}

	public boolean readyForDepalletizer()
	{
		if (hasItem())
		{
			if (!inTransfer())
			{
				// With useLockOrder off, any held pallet that is not in transfer counts as ready
				// without waiting for a lock.
				return locked || !useLockOrder;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item)
	{
		// A lock blocks output even when the conveyor logic would allow it.
		return !locked && super.readyForOutput(output, item);
	}
	
	@Override
	public void handleCompletion(Pallet pallet)
	{
		TT1510 tt15 = pallet.getTT1510();
		
		if (tt15 != null)
		{
			// Pallets whose order has equal source and destination are not completed here; their
			// completion waits for onUnlock.
			if (!tt15.getDestinationID().equals(tt15.getSourceID()))
			{
				super.handleCompletion(pallet);
			}
		}
		else
		{
			super.handleCompletion(pallet);
		}
	}
	
	@Override
	public String getToolTip()
	{
		return super.getToolTip()+"<br>readyForDepalletizer="+readyForDepalletizer();
	}

	public boolean isUseLockOrder()
	{
		return useLockOrder;
	}

	public void setUseLockOrder(boolean useLockOrder)
	{
		this.useLockOrder = useLockOrder;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}
}
