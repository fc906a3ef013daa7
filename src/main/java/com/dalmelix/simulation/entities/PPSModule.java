/*
 * Module that receives pile orders, remembers them by box id and places a pile item on its
 * conveyor for every non-empty order. onReset builds the maps of linked PPS conveyors, of gadgets
 * whose moduleId matches, and of orders, so it must run before handlePileOrder.
 * PPSResponseConveyor later looks orders up and removes them by bin id through getOrderByBinId and
 * removeOrderByBinId.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.PPSModuleRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.items.PileItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class PPSModule extends Entity 
{
	private static final long serialVersionUID = 1L;

	protected String conveyorId;
	protected String moduleId;
	/**
	 * Conveyors linked to this entity, keyed by entity id; handlePileOrder uses only one of them.
	 */
	protected transient Map<String, PPSConveyor> assocConveyor; 
	protected transient Map<String, PPSGadget> gadgets;
	/**
	 * Pending pile orders keyed by box id.
	 */
	protected transient Map<String, PCXAFramePileOrder> orders;
	
	public PPSModule() 
	{
		sizex = 2.4000000000000004d;
		sizey = 0.8d;
		sizez = 1;
	}
	
	@Override
	public void onPropertiesChanged()
	{
		conveyorId = getStringProperty("conveyorId");
		moduleId = getStringProperty("moduleId");
		super.onPropertiesChanged();
	}
	
	@Override
	public void onAttributesChanged() 
	{
		super.onAttributesChanged();
		setStringProperty("moduleId", moduleId,"ppsModule");
		setStringProperty("conveyorId", conveyorId,"ppsModule");
	}

	@Override
	public String getCategory() 
	{
		return "Bin";
	}

	@Override
	public void onReset() 
	{
		orders = new HashMap<>();
		assocConveyor = new HashMap<>();
		gadgets = new HashMap<>();
		// Only linked PPSConveyor entities count, not every conveyor in the model.
		for(Entity entity:getLinked())
		{
			if(entity instanceof PPSConveyor)
			{
				PPSConveyor conveyor = (PPSConveyor)entity;	
				assocConveyor.put(conveyor.getId(), conveyor);
			}
		}
		for(Entity entity:core.getEntities())
		{
			if(entity instanceof PPSGadget)
			{
				PPSGadget gadget = (PPSGadget)entity;
				// Gadgets without a moduleId are skipped with a warning instead of being compared.
				if(gadget.getModule()!=null)
				{
					if(gadget.getModule().equals(this.moduleId))
					{
						gadgets.put(gadget.getId(), gadget);
					}				
				}
				else
				{
					core.logWarn(this, "found gadget without moduleId");
				}
			}
		}
		super.onReset();
	}
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
	{
		return new PPSModuleRuntimeDialog(parent);
	}
	
	public void handlePileOrder(PCXAFramePileOrder pileOrder)
	{				
		PPSConveyor ppsConveyor = null;
		// Takes the first key in HashMap iteration order, so with more than one linked conveyor,
		// which one receives the pile is not fixed by this code.
		Iterator<String> iterator = assocConveyor.keySet().iterator();
		if(iterator.hasNext())
		{
			String ppsConveyorId = iterator.next();
			ppsConveyor = assocConveyor.get(ppsConveyorId);
		}
		if(ppsConveyor == null)
		{
			core.logError(this, "no conveyor associated to pps module - check your configuration");
			return;
		}
		// An empty announce is recorded so the response conveyor can release the bin, but no pile
		// item is created.
		if (isEmptyAnnounce(pileOrder))
		{
			core.logInfo(this, "received an empty order " + pileOrder.getOrder() + " for box " + pileOrder.getBox());
			addOrder(pileOrder);
		}
		else
		{
			core.logInfo(this, "adding order " + pileOrder.getOrder() + " for box " + pileOrder.getBox());
			addOrder(pileOrder);
			// The pile carries the box, type and order plus the order object itself; the conveyor
			// is then triggered to process it.
			PileItem pile = new PileItem();
			pile.setTargetbox(pileOrder.getBox());
			pile.setTargetType(pileOrder.getType());
			pile.setOrder(pileOrder.getOrder());
			pile.setOriginalOrder(pileOrder);
			ppsConveyor.addItem(this, pile);
			ppsConveyor.triggerEntity();
		}
	}

	public boolean isEmptyAnnounce(PCXAFramePileOrder order) 
	{
		// A pile number of 0 marks an order with nothing to drop.
		return order.getPileNumber() == 0;
	}

	public void addOrder(PCXAFramePileOrder order)
	{
		// Keyed by box, so a second order for the same box replaces the first.
		this.orders.put(order.getBox(), order);
	}
		
	public String getModuleId()
	{
		return moduleId;
	}

	public void setModuleId(String moduleId)
	{
		this.moduleId = moduleId;
	}

	public String getConveyorId() 
	{
		return this.conveyorId;		
	}

	public void setConveyorId(String conveyorId)
	{
		this.conveyorId = conveyorId;
	}

	public Map<String, PPSGadget> getGadgets() 
	{
		return gadgets;
	}

	public void setGadgets(Map<String, PPSGadget> gadgets) 
	{
		this.gadgets = gadgets;
	}
	
	public List<String> getChannels()
	{
		// One entry per gadget in map order; null or repeated channels are passed through as they
		// are.
		List<String> rvList = new ArrayList<String>();
		Collection<PPSGadget> ppsGadgets = gadgets.values();
		for(PPSGadget ppsGadget:ppsGadgets)
		{
			String channel = ppsGadget.getChannel();
			core.logDebug(this, "found channel: " + channel);
			rvList.add(channel);
		}
		return rvList;
	}

	public PCXAFramePileOrder getOrderByBinId(String binId)
	{
		return this.orders.get(binId);
	}

	public void removeOrderByBinId(String binId) 
	{
		this.orders.remove(binId);
	}
}
