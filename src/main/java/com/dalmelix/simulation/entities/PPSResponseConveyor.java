/*
 * Response conveyor for PPS modules. At reset it gathers the modules whose conveyorId equals its
 * own, then looks up their pile orders by bin id. When a bin is present and its order is an empty
 * announce, the bin is released. Once the pile has dropped, the superclass handling runs; until
 * then, the input dropping points are triggered to drop it. A bin that waits too long without any
 * order is sent to defaultTimeOutTarget and tagged "unknown"; for a bin that has an order, that
 * order is removed instead.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.items.Bin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPSResponseConveyor extends PCXAFrameResponseConveyor {

	
	private static final long serialVersionUID = 1L;

	protected String conveyorId;
	
	protected transient Map<String, PPSModule> modules;
	
	@Override
	public void onPropertiesChanged()
	{
		conveyorId = getStringProperty("conveyorId");
		super.onPropertiesChanged();
	}
	
	@Override
	public void onAttributesChanged() 
	{
		super.onAttributesChanged();
		setStringProperty("conveyorId", conveyorId,"ppsModule");
	}

	public String getConveyorId() 
	{
		return this.conveyorId;		
	}

	public void setConveyorId(String conveyorId)
	{
		this.conveyorId = conveyorId;
	}
	
	@Override
	public void onWaitingTimeOut(long time, Bin bin)
	{
  	    core.logDebug(this, "onWaitingTimeOut triggered");
  	    
  	    // No module holds an order for this bin, so it is routed to the default target if it is
  	    // still the first, non-moving item.
  	    if(getOrderFromModules(bin.getId())==null)
  	    {
			if(this.hasItem() && this.getFirstItem() == bin && !bin.isMoving())
			{	
			    if(bin.getPcxMoveOrder() == null)
			    {
					PCXBinMoveOrder moveOrder = new PCXBinMoveOrder();
					moveOrder.setBox(bin.getId());
					moveOrder.setStation(this.getId());
					moveOrder.setNode(this.defaultTimeOutTarget);
					bin.setBooleanTag("unknown", true);
					bin.setPcxMoveOrder(moveOrder);
					bin.setAnnounced(true);
					releaseBin();
			    }
			    else
			    {
					// An existing move order is cleared and replaced by the same default-target
					// order as in the other branch.
					core.logInfo(this, "onWaitingTimeOut already has an order. Delete current and create new one with default direction. Current Order: " + bin.getPcxMoveOrder());
					bin.setPcxMoveOrder(null);
					PCXBinMoveOrder moveOrder = new PCXBinMoveOrder();
					moveOrder.setBox(bin.getId());
					moveOrder.setStation(this.getId());
					moveOrder.setNode(this.defaultTimeOutTarget);
					bin.setBooleanTag("unknown", true);
					bin.setPcxMoveOrder(moveOrder);
					bin.setAnnounced(true);
					releaseBin();			    	
			    }
			}
			else
			{
				// The bin has already left or is moving, so only leftover orders for it are
				// dropped.
				core.logInfo(this, "onWaitingTimeOut the bin trying to be moved (" + bin.getId() + ") is not there anymore. Nothing to do");
				removeOrderFromModules(bin.getId());
			}
    	}
    	else	
    	{
    		core.logInfo(this, "onWaitingTimeOut - order arrived for current box " + bin.getId());
    		// The order arrived in time; it is removed from the modules and the bin is not moved
    		// here.
    		removeOrderFromModules(bin.getId());
    	}          
	}
	
	@Override
	public void onTrigger(Entity from)
	{
		if (this.hasItem())
		{
			    String binId = getFirstItem().getId();
	
			    core.logDebug(this, "bin" + binId + " has arrived");
			    	        		
    			// A pile number of 0 means nothing will be dropped, so the bin is released
    			// straight away.
    			if (this.hasEmptyAnnounce(binId))
    			{
    				this.releaseBin();
    			}
    			
    			if (this.pileDropped)
    			{	            
    				if (!this.inTransfer())
    				{
    					super.onTrigger(from);
    				}
    			}
    			else
    			{
                    // Until the pile is dropped, each PCXAFramePileDroppingPoint input is
                    // triggered with this conveyor as the source.
                    List<Entity> inputsList = this.getInputs();         
                    for (Entity inputEntity : inputsList)
                    {
                        if (inputEntity instanceof PCXAFramePileDroppingPoint)
                        {                	
                            ((PCXAFramePileDroppingPoint)inputEntity).onTrigger(this);
                        }
                    }            			
    			}
		}
		
		super.onTrigger(from);
	}
	
	@Override
	public void onReset() 
	{
		// Keyed by entity id, unlike PPSConveyor, which keys by module id; rebuilt before the
		// superclass reset.
		modules = new HashMap<>();
		for(Entity entity:this.core.getEntities())
		{
			if(entity instanceof PPSModule)
			{
				PPSModule ppsModule = (PPSModule) entity;
				if(ppsModule.getConveyorId().equals(conveyorId))
				{
					modules.put(ppsModule.getId(), ppsModule);
				}
			}
		}
		super.onReset();
	}
	
	private PCXAFramePileOrder getOrderFromModules(String binId)
	{
		// Returns the first match in HashMap order, or null if no module holds an order for the
		// bin.
		for(PPSModule module:modules.values())
			{
				PCXAFramePileOrder orderByBinId = module.getOrderByBinId(binId);
					if(orderByBinId != null)
					{
						return orderByBinId;
					}
			}

		return null;
	}
	
	private void removeOrderFromModules(String binId)
	{
		// Removes the bin's order from every module that holds one, not only the first.
		for(PPSModule module:modules.values())
			{
				PCXAFramePileOrder orderByBinId = module.getOrderByBinId(binId);
					if(orderByBinId != null)
					{
						module.removeOrderByBinId(binId);
					}
			}

	}

	/**
	 * True only when an order exists and its pile number is 0; for example, pile 0 gives true,
	 * while pile 3 or no order gives false.
	 */
	private boolean hasEmptyAnnounce(String binId)
	{
		PCXAFramePileOrder order = getOrderFromModules(binId);

		if(order != null)
		{
			if(order.getPileNumber() == 0)
			{
				core.logInfo(this,"found empty announce for bin: " + binId);
				return true;			
			}	
			else
	    		return false;	 
		}			
	    else
	    	return false;
	}
}
