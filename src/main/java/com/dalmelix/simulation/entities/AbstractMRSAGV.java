/*
 * Simulates a vehicle in a mobile rack system that takes transport orders by telegram, queues them
 * and works off one active order per trigger. It works in phases: leave the current aisle, drive
 * to the target aisle's entrance, drive into the aisle to the rack location, position, transfer
 * items, then complete. The phases share the aisleLeft, aisleReached, aisleEntered and
 * positioningDone flags with the move methods and onMoved. Each move schedules a new trigger after
 * its travel time, so onTrigger runs again for the next step. onReset must run first, because it
 * collects the entrance points and the controller that onTrigger, isAisleOpen and onMoved rely on.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.SRMRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.SRM2PositioningFinishedEvent;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1010;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1430;
import com.dalmelix.simulation.telegrams.ngkp.TT1434;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version1;

import java.util.HashMap;

import javax.swing.JFrame;

public class AbstractMRSAGV extends AbstractSRM2 
{
	private static final long    		serialVersionUID = 1L;
	/**
	 * Compared with each entrance point's mrsId on reset; only entrances with an equal value are
	 * used by this vehicle.
	 */
	protected int mrsId = 0;
	/**
	 * Filled on reset with the last AbstractMRSController found among the core's entities,
	 * whatever its mrsId; while it is null, onTrigger returns at once.
	 */
	protected transient AbstractMRSController mobileRackController  = null;
	
	/**
	 * 0 means the vehicle is outside every aisle; moveOutsideAisle and phase two test for this
	 * value.
	 */
	protected transient int currentAisle;
	/**
	 * The three aisle flags and positioningDone track the active order's progress; they are all
	 * cleared together when a new in-aisle order passes checkBeforeMoving.
	 */
	protected transient boolean aisleLeft;
	protected transient boolean aisleReached;
	protected transient boolean aisleEntered;
	protected transient boolean positioningDone;
	/**
	 * Keyed by aisle number and rebuilt on every reset; if two matching entrances share an aisle,
	 * the later one in the entity list replaces the earlier.
	 */
	protected transient HashMap<Integer, AbstractMRSAisleEntrance> entrancePoints;
	
	public AbstractMRSAGV()
    {
    	telegramType = 1411;
    }
    
	@Override
    public void onAttributesChanged()
    {
    	super.onAttributesChanged();
    	setIntegerProperty("mrsId", mrsId, 0, "MRS");
    }

    @Override
    public void onPropertiesChanged()
    {
    	this.mrsId = getIntegerProperty("mrsId");
        super.onPropertiesChanged();
    }
    
    @Override
	public Object clone()
    {
    	try 
    	{
			// The map is copied so that clone and original hold separate maps, though both still
			// refer to the same entrance entities.
			AbstractMRSAGV entity = (AbstractMRSAGV) super.clone();
			// entrance points are only collected on reset
			entity.entrancePoints = entrancePoints != null ? new HashMap<Integer, AbstractMRSAisleEntrance>(entrancePoints) : null;
			return entity;
		}
    	catch (Exception error) 
    	{
    		// Failure is only logged, and callers get null instead of a copy.
    		core.logError(this, "unable to clone entity: " + error.toString(), error);
    		return null;
		}
    }
    
    @Override
    public String getAliasId()
    {
    	return "AbstractMobileRackAGV" + senderId;
    }
    
    @Override
    public String getTelegramHandlerId()
    {
    	return Integer.toString(senderId);
    }

    @Override
	public void onReset()
    {
    	super.onReset();
    	// The vehicle starts outside any aisle, so aisleLeft is true and the other flags are
    	// false, which sends the first order straight to the entrance step.
    	this.currentAisle = 0;
    	this.aisleLeft    = true;
    	this.aisleReached = false;
    	this.aisleEntered = false;
    	this.positioningDone = false;
    	this.mobileRackController = null;
    	this.entrancePoints = new HashMap<Integer, AbstractMRSAisleEntrance>();
    	
    	// The scan collects only entrances whose mrsId equals this vehicle's; for the controller,
    	// each match overwrites the last, so the final one in the list is kept.
    	for (Entity entity: core.getEntities())
    	{
    		if (entity instanceof AbstractMRSAisleEntrance)
    		{
    			AbstractMRSAisleEntrance entrancePoint = (AbstractMRSAisleEntrance) entity;
    			if (entrancePoint.getMrsId() == this.getMrsId()) this.entrancePoints.put(entrancePoint.getAisle(), entrancePoint);
    		}
    		if (entity instanceof AbstractMRSController)
    		{
    			this.mobileRackController = (AbstractMRSController) entity;
    		}
    	}
    }

	@Override
	public void onTelegram(Telegram telegram)
    {
    	if (telegram instanceof TT1411Subtype1010)
    	{
    		TT1411Subtype1010 tt14 = (TT1411Subtype1010) telegram;
    		// An order is queued only while no order is active; otherwise it is logged and
    		// dropped. The vehicle is triggered in both cases.
    		if (getActiveOrder() == null)
    		{
    			orders.add(tt14);
    		}
    		else
    		{
    			core.logError(this, "unable to handle telegram, buffer full");
    		}
    		triggerEntity();
    	}
    	else if (telegram instanceof TT1430)
    	{
    		TT1430 tt1430 = (TT1430) telegram;
    		// Only topics 1 and 2 are handled; any other topic is ignored without a log entry.
    		if (tt1430.getTopic() == 1) handleStatusRequest(tt1430.getStatusRequestID());
    		if (tt1430.getTopic() == 2) handleControlSetting(tt1430);
    	}
    	else
    	{
    		core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
    	}
    }
    
    @Override
	public void onTrigger(Entity entity)
    {
    	if (mobileRackController == null) return;
    	
    	// Phase one takes the next queued order, but only when the vehicle is idle, has no active
    	// order and the queue is not empty.
    	if (!isAutomaticOff() && !isMaintenance() && 
        	!isMoving() && !isPositioning() && 
        	!isWaitingForTransfer() && 
        	!inTransfer() && 
        	getActiveOrder() == null &&
        	!orders.isEmpty())
        {
        	activeOrder = orders.remove(0);
        	core.logInfo(this, "handle next order " + activeOrder);
        	
        	// check if this is a drive out order
        	if (activeOrder.getToBlocks()[0].getSide() == 0 || activeOrder.getToBlocks()[0].getDepth() == 0)
        	{
        		if (activeOrder.getToBlocks()[0].getX() == 1)
        		{
        			core.logInfo(this, "move AGV to front zone " + activeOrder);
        			setAisleLeft(true);
        			setAisleReached(true);
        			setAisleEntered(true);
        			moveOutsideAisle();
        			return;
        		}
        		else if (activeOrder.getToBlocks()[0].getX() == 2)
        		{
        			core.logInfo(this, "move AGV to charging station " + activeOrder);
        			setAisleLeft(true);
        			setAisleReached(true);
        			setAisleEntered(true);
        			moveOutsideAisle();
        		}
        	}
        	
        	// check if order can be executed
        	else if (checkBeforeMoving(activeOrder))
        	{
        		setAisleLeft(false);
        		setAisleReached(false);
        		setAisleEntered(false);
        		setPositioningDone(false);
        	}
        }
    	
    	// move the AGV towards the target aisle
    	if (!isAutomaticOff() && !isMaintenance() && 
            !isMoving() && !isPositioning() && 
            !isWaitingForTransfer() && 
            !inTransfer() && 
        	(!isAisleLeft() || !isAisleReached() || !isAisleEntered()) &&
        	getActiveOrder() != null)
        {
        	// if AGV is in the correct aisle already, do not leave it
    		if (getCurrentAisle() == activeOrder.getToBlocks()[0].getAisle())
    		{
    			setAisleLeft(true);
    			setAisleReached(true);
    		}
    		
    		// determine the target location
            TT141xTOBlock toBlock;
            IRackLocation location;
            setError(false);
            
            location = null;
            toBlock = activeOrder.getToBlocks()[0];
        	int aisle = toBlock.getAisle();
        	int x = toBlock.getX();
        	int y = toBlock.getY();
        	int side = toBlock.getSide();
        	// A positioning order always targets depth 1, whatever depth the block holds.
        	int depth = (toBlock.isPositioningOrder() ? 1 : toBlock.getDepth());
        	location = getRackLocation(aisle, x, y, side, depth);
        	toBlock.setPlace(0);
        	
        	// Leaving the current aisle takes precedence over driving to the new one.
        	if (!isAisleLeft() && getCurrentAisle() != 0)
        	{
        		core.logInfo(this, "move AGV out of aisle " + this.currentAisle);
        		setAisleLeft(true);
    			moveOutsideAisle();
    			return;
        	}
        	else if (isAisleOpen(aisle))
        	{
        		if (!isAisleReached())
        		{
        			core.logInfo(this, "move AGV to entrance of aisle " + aisle);
        			moveToAisleEntrance(aisle);
        			// The flag is set as the move is issued, not on arrival; onMoved handles the
        			// arrival.
        			setAisleReached(true);
        			return;
        		}
        		else if (!isAisleEntered())
	        	{
	        		String coordinate = aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
	        		core.logInfo(this, "move AGV to rack location " + coordinate);
	        		prepareItems(activeOrder);
	        		setError(false);
	        		setAisleEntered(true);
	            	// Recording the target aisle lets a later moveOutsideAisle find the entrance
	            	// to return through.
	            	setCurrentAisle(aisle);
	        		moveInsideAisle(getActiveOrder(), location, aisle, x, y, side, depth);
	        		return;
	        	}
        	}
        }
    	
    	// start positioning
    	if (!isAutomaticOff() && !isMaintenance() && 
        	!isMoving() && 
        	!isPositioning() && !isWaitingForTransfer() && !inTransfer() &&
        	isAisleLeft() && isAisleReached() && isAisleEntered() &&
        	!isPositioningDone())
        {
        	core.logInfo(this, "start positioning for order " + activeOrder);
        	setPositioning(true);
            SRM2PositioningFinishedEvent event = new SRM2PositioningFinishedEvent();
            event.setTime(core.now() + positioningTime);
            event.setSrm(this);
            core.addEvent(event);
            setPositioningDone(true);
        }
    	
    	// start the transfer
    	if (!isAutomaticOff() && !isMaintenance() && !isError() &&
        	!isMoving() && !isPositioning() && isWaitingForTransfer() && !inTransfer() &&
        	isAisleLeft() && isAisleReached() && isAisleEntered() && isPositioningDone() && 
        	getActiveOrder() != null)
        {
        	if (checkAfterMoving(activeOrder)) startItemTransfers(activeOrder);
        }
    	
    	// handle order completion
    	if (!isAutomaticOff() && !isMaintenance() && !isError() &&
        	!isMoving() && !isPositioning() && !isWaitingForTransfer() && !inTransfer() &&
        	isAisleLeft() && isAisleReached() && isAisleEntered() && isPositioningDone() && 
        	getActiveOrder() != null)
        {
        	handleTransportCompletion(activeOrder);
        }
    	
    	// Reached only when no step above returned early.
    	triggerObservers();
    }
    
    public boolean isAisleOpen(int aisle)
    {
    	// Readiness is decided by the controller found on reset.
    	return mobileRackController.isAisleReady(aisle);
    }
    
    public void moveInsideAisle(TT141x order, IRackLocation location,
			int aisle, int x, int y, int side, int depth)
	{
    	// The target is stored in transferX/Y/Z, but the vehicle travels only along the axes that
    	// moveAlongX/Y/Z enable. For example, if only Y and Z are enabled, stopx equals the start
    	// x.
    	IRackLocation location1 = getRackLocation(aisle, x, y, side, depth);
    	this.transferX = location1.getRackLocationPosx(space, aisle, x, y, side, depth);
		this.transferY = location1.getRackLocationPosy(space, aisle, x, y, side, depth);
		this.transferZ = location1.getRackLocationPosz(space, aisle, x, y, side, depth);
		
		double startx = getInterpolatedPosx();
    	double starty = getInterpolatedPosy();
    	double startz = getInterpolatedPosz();
    	double stopx  = moveAlongX() ? this.transferX : startx;
    	double stopy  = moveAlongY() ? this.transferY : starty;
    	double stopz  = moveAlongZ() ? this.transferZ : startz;
		// The travel time sets both the move duration and the delay of the trigger that continues
		// onTrigger.
		int time = movingTime(startx, starty, startz, stopx, stopy, stopz);
		setLayer(getLayer());
		moveEntity(stopx, stopy, stopz, time);
		triggerEntity(this, time);
	}

    public void moveToAisleEntrance(int aisle)
	{
    	// The aisle needs an entrance point collected on reset with this vehicle's mrsId.
    	AbstractMRSAisleEntrance entrancePoint = this.entrancePoints.get(aisle);
		double startx = getInterpolatedPosx();
    	double starty = getInterpolatedPosy();
    	double startz = getInterpolatedPosz();
    	double stopx  = entrancePoint.getPosx();
    	double stopy  = entrancePoint.getPosy();
    	double stopz  = entrancePoint.getPosz();
		int time = movingTime(startx, starty, startz, stopx, stopy, stopz);
		setLayer(getLayer());
		moveEntity(stopx, stopy, stopz, time);
		triggerEntity(this, time);
	}
    
    public void moveOutsideAisle()
    {
    	// Inside an aisle, the vehicle returns to that aisle's entrance; outside, there is nothing
    	// to move and it is only triggered again.
    	if (getCurrentAisle() != 0)
    	{
    		// No exit is started while a move or transfer is running; the request is logged and
    		// dropped.
    		if (isMoving() || inTransfer())
    		{
    			core.logError(this, "another transport order is being handled right now " + activeOrder);
    			return;
    		}
    		AbstractMRSAisleEntrance entrancePoint = this.entrancePoints.get(getCurrentAisle());
    		double startx = getInterpolatedPosx();
        	double starty = getInterpolatedPosy();
        	double startz = getInterpolatedPosz();
        	double stopx  = entrancePoint.getPosx();
        	double stopy  = entrancePoint.getPosy();
        	double stopz  = entrancePoint.getPosz();
    		int time = movingTime(startx, starty, startz, stopx, stopy, stopz);
    		// The flags change before the move so that onMoved, on arrival, sees left without
    		// reached or entered and sends the out-of-aisle report.
    		setCurrentAisle(0);
    		setAisleLeft(true);
    		setAisleEntered(false);
    		setAisleReached(false);
    		setLayer(getLayer());
    		moveEntity(stopx, stopy, stopz, time);
    		triggerEntity(this, time);
    	}
    	else
    	{
    		triggerEntity();
    	}
    }
    
    public void handleOutOfAisle(TT141x order)
	{
    	core.logInfo(this, "handle info out of aisle telegrams");
    	
    	// report that the agv is out of the aisle
    	TT1434 telegram = new TT1434Version1();
    	telegram.setSenderID(senderId);
        telegram.setReceiverID(receiverId);
        telegram.setSubType(1);
        telegram.setTopic(4);
        telegram.setStatusRequestID(0);
        telegram.setBit(true, 16, 0);  //AL1 
        telegram.setBit(false, 16, 1); //AL2
        telegram.setBit(false, 16, 2); //AL3
        telegram.setBit(false, 16, 3); //AL4
        telegram.setBit(false, 16, 4); //AL5
        telegram.setBit(false, 16, 5); //AL6
        telegram.setBit(false, 16, 6); //AL7
        telegram.setBit(false, 16, 7); //AL8
        
        telegram.setInt2Byte(100, 18);  // position percentage of rack
        sendTelegram(telegram);
		
		// then acknowledge the order with a 1411 telegram pointing to the front zone
		TT141x tempOrder = new TT1411Subtype1010();
        TT141xTOBlock tempBlock = tempOrder.getToBlocks()[0];
    	tempOrder.setSenderID(order.getSenderID());
    	tempOrder.setReceiverID(order.getReceiverID());
    	tempOrder.setRequestID(order.getRequestID());
    	tempBlock.setOrder(order.getToBlocks()[0].getOrder());
    	tempBlock.setAcknowledge(14021);
    	tempBlock.setAisle(10);
    	tempBlock.setX(1);
    	tempBlock.setY(1);
    	tempBlock.setSide(0);
    	tempBlock.setDepth(0);
    	sendTelegram(tempOrder);
	}
	
    @Override
    public void handleStatusRequest(int requestId)
	{
    	core.logInfo(this, "handle status request for request id " + requestId);
    	
    	// Bits in bytes 16 to 18 reflect maintenance, error, automatic mode, device fault and
    	// items on fork 1. Two-byte values from offset 22 hold the queue size, number and the last
    	// location stored under key 1. Four-byte values at 36 and 40 hold the active and the next
    	// queued request IDs, or 0 when there is none.
    	TT1434 tt1434 = new TT1434Version1();
		tt1434.setStatusRequestID(requestId);
		tt1434.setTopic(1);
		tt1434.setBit(isMaintenance(), 16, 0);
		tt1434.setBit(isError(), 16, 2);           // error
		tt1434.setBit(!isAutomaticOff(), 17, 0);   // automatic mode
		tt1434.setBit(isDeviceError(), 17, 6);     // device fault
		tt1434.setBit(getItemsAtFork(1) >= 1, 18, 0); // items on forks
		tt1434.setBit(true, 18, 7);
		
		tt1434.setInt2Byte(orders.size(), 22);
		tt1434.setInt2Byte(number, 24);
		tt1434.setInt2Byte(lastAisle.get(1).intValue(), 26);
		tt1434.setInt2Byte(lastX.get(1).intValue(), 28);
		tt1434.setInt2Byte(lastY.get(1).intValue(), 30);
		tt1434.setInt2Byte(lastSide.get(1).intValue(), 32);
		tt1434.setInt2Byte(lastDepth.get(1).intValue(), 34);
		
		tt1434.setInt4Byte((activeOrder != null ? activeOrder.getRequestID() : 0), 36);
		tt1434.setInt4Byte((!orders.isEmpty() ? orders.get(0).getRequestID() : 0), 40);
		
		sendTelegram(tt1434);
	}
    
    @Override
    public void handleControlSetting(TT1430 tt1430)
	{
    	// Control settings are only logged; the vehicle state is not changed.
    	core.logError(this, "unable to handle control settings, method not implemented yet");
	}
    
    @Override
	public void onMoved(double x, double y, double z)
    {
    	// After storing the new position, the flags tell which move just ended. Left-only means
    	// the vehicle left an aisle: it reports if an order is active, otherwise it triggers the
    	// controller. All three set means it arrived at a rack location, and the controller is
    	// triggered. Left and reached without entered means it is at an entrance, and the
    	// scheduled trigger carries on.
    	setMoving(false);
    	setPosx(x); 
    	setPosy(y);
    	setPosz(z);
    	updateUtilization();
    	if (isAisleLeft())
    	{
    		if (!isAisleReached())
    		{
    			if (!isAisleEntered())
    			{
    				if (this.activeOrder != null)
		        	{
    					handleOutOfAisle(this.activeOrder);
    				}
		        	else
		        	{
		        		this.mobileRackController.triggerEntity();
		        	}
    			}
	        }
    		else if (isAisleReached() && isAisleEntered())
	        {
	        	this.mobileRackController.triggerEntity();
	        }
    	}
    }

    @Override
    public String getToolTip()
    {
    	// Adds the aisle flags and current aisle to the inherited tooltip for inspection at
    	// runtime.
    	return super.getToolTip() + "<br>aisleLeft=" + isAisleLeft() + 
    								"<br>aisleReached=" + isAisleReached() + 
    								"<br>aisleEntered=" + isAisleEntered() + 
    								"<br>currentAisle=" + getCurrentAisle();
    }
    
    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
    {
    	return new SRMRuntimeDialog(parent);
    }

	public int getMrsId() {
		return mrsId;
	}

	public void setMrsId(int mrsId) {
		this.mrsId = mrsId;
	}

	public AbstractMRSController getMobileRackController() {
		return mobileRackController;
	}

	public void setMobileRackController(AbstractMRSController mobileRackController) {
		this.mobileRackController = mobileRackController;
	}

	public int getCurrentAisle() {
		return currentAisle;
	}

	public void setCurrentAisle(int currentAisle) {
		this.currentAisle = currentAisle;
	}

	public boolean isAisleLeft() {
		return aisleLeft;
	}

	public void setAisleLeft(boolean aisleLeft) {
		this.aisleLeft = aisleLeft;
	}

	public boolean isAisleReached() {
		return aisleReached;
	}

	public void setAisleReached(boolean aisleReached) {
		this.aisleReached = aisleReached;
	}

	public boolean isAisleEntered() {
		return aisleEntered;
	}

	public void setAisleEntered(boolean aisleEntered) {
		this.aisleEntered = aisleEntered;
	}
	public boolean isPositioningDone() {
		return positioningDone;
	}

	public void setPositioningDone(boolean positioningDone) {
		this.positioningDone = positioningDone;
	}

	public HashMap<Integer, AbstractMRSAisleEntrance> getEntrancePoints() {
		return entrancePoints;
	}

	public void setEntrancePoints(
			HashMap<Integer, AbstractMRSAisleEntrance> entrancePoints) {
		this.entrancePoints = entrancePoints;
	}
}
