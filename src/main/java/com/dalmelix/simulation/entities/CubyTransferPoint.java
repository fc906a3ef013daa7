/*
 * Models a transfer point on one lifter side of a rack aisle, where items pass between the lifter,
 * attached bin conveyors and shuttle-served rack locations. For each y level it keeps two FIFO
 * queues: tpsStorageItems holds inbound items waiting for the lifter, and tprRetrievalItems holds
 * outbound items waiting to leave onto a conveyor. onTrigger pulls items off inbound conveyors and
 * pushes queue heads onto outbound ones, while onInput and onOutput keep the queues in step as
 * items arrive and leave. Each queue change is reported to the aisle controller as a lifter
 * conveyor status telegram, and query points also send input event telegrams for the queue head.
 * onReset must run before the simulation, since it finds the lifter and controller and creates the
 * runtime sets and maps.
 */
package com.dalmelix.simulation.entities;

import com.raltaro.cuby.Side;
import com.raltaro.cuby.aisle.ConveyorDirectionType;
import com.raltaro.cuby.communication.messages.IMessage;
import com.raltaro.cuby.communication.messages.aisle.InputEventMessage;
import com.raltaro.cuby.communication.messages.aisle.LifterConveyorStatusMessage;
import com.raltaro.cuby.communication.messages.aisle.TuInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.CubyTransferPointRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * Acts both as a simulation entity and as an IRackLocation, so the rack location queries below
 * resolve positions through the coordinates list and items through their space, aisle, x, y, side
 * and depth tags.
 */
public class CubyTransferPoint extends CubyEntity implements IRackLocation {

	private static final long serialVersionUID = 1L;

	/**
	 * Each entry describes a block of rack positions under one space name. initSpaces indexes the
	 * entries by space, and the first entry supplies the aisle, x, side and depth used for
	 * conveyor transfers.
	 */
	@PropertyTooltip("definition of rack coordinates belonging to the transfer point")
	protected List<AbstractRack2Coordinates> coordinates;

	/**
	 * Converted with Side.forCode when telegrams are built; onLoad derives a value for loaded
	 * models that stored 0.
	 */
	@PropertyTooltip("the side number from the point of view of the respective lifter (1 or 2)")
	protected int lifterSide;
	
	@PropertyTooltip("true if an item arriving at the transfer point from a bin conveyor causes a cuby input event message to be sent")
	protected boolean queryPoint;
	
	/**
	 * Serves as the capacity of both queues: onTrigger stops taking items once a TPS level holds
	 * this many, and status telegrams report this value minus the TPR count as free output places.
	 */
	@PropertyTooltip("number of conveyor buffer places under control of cuby PLC at TPS and TPR.<br>Only relevant for conveyor attached levels.")
	protected int conveyorPlaces;
	
	/** @deprecated use {@link #conveyorAttachmentLevelsIn} */
	@Deprecated
	protected int conveyorAttachmentLevelIn;
	
	/**
	 * y levels for bin conveyors attached to inputs (bin conveyor -> transfer point).
	 */
	@PropertyTooltip("list of Y levels attached to inbound bin conveyors")
	protected List<CubyTransferPointLink> conveyorAttachmentLevelsIn;
	
	/** @deprecated use  {@link #conveyorAttachmentLevelsOut} */
	@Deprecated
	protected int conveyorAttachmentLevelOut;
	
	/**
	 * y levels for bin conveyors attached to outputs (transfer point -> bin conveyor).
	 */
	@PropertyTooltip("list of Y levels attached to outbound bin conveyors")
	protected List<CubyTransferPointLink> conveyorAttachmentLevelsOut;
	
	/** speed for transfer of items to or from attached bin conveyors */
	protected double transferSpeed;
	
	/** acceleration for transfer of items to or from attached bin conveyors */
	protected double transferAcceleration;
	
	@PropertyTooltip("set to true to enable stateLESS functionality:<br>at non-conveyor-connected levels items are deleted on put and created as needed for get orders")
	protected boolean stateless;

	/** orientation of parent rack */
	protected transient String orientation;

	/**
	 * Looked up in onReset from the lifter's PLC name; while it is null, sendTelegram logs an
	 * error instead of sending.
	 */
	protected transient CubyAisleController aisleController;
	/**
	 * Set in onReset to the last CubyLifter among the outputs; while it is null, no status
	 * telegrams or transport queries are built and jam flags are not set.
	 */
	protected transient CubyLifter lifter;
	
	/**
	 * Index of coordinates by space name, rebuilt by initSpaces whenever the coordinates may have
	 * changed; onDraw uses it to find the entry for this entity's space.
	 */
	protected transient Map<String, AbstractRack2Coordinates> spaces;
	
	/** transient set of y levels with a noread error */
	protected transient Set<Integer> noReads;

	/** transient set of y levels with a noscan error */
	protected transient Set<Integer> noScans;
	
	/**
	 * items ready for retrieval in tpr.<br>
	 * key for item: y level of tpr conveyor
	 */
	@RuntimeState(keyAs=Integer.class)
	protected transient Map<Integer, LinkedList<Item>> tprRetrievalItems;
	
	/**
	 * items ready for take in tps.<br>
	 * key for item: y level of tps conveyor
	 */
	@RuntimeState(keyAs=Integer.class)
	protected transient Map<Integer, LinkedList<Item>> tpsStorageItems;
	
	public CubyTransferPoint() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 0.8;

		queryPoint = false;
		conveyorAttachmentLevelsIn = new ArrayList<>();
		conveyorAttachmentLevelsOut = new ArrayList<>();
		coordinates = new ArrayList<>();
		// A single default entry lets getAisle, getConveyorInLocation and drawing work before any
		// configuration is made.
		coordinates.add(new AbstractRack2Coordinates("default", 1, 1, 1, 1, 1, 10, 1, 1, false, false, false));
		
		lifterSide = 1;
		tprRetrievalItems = new HashMap<>();
		tpsStorageItems = new HashMap<>();

		conveyorPlaces = 4;
		transferSpeed = 1.0;
		transferAcceleration = 1.0;
		
		// Builds the space index from the default entry so onDraw can look it up before any
		// property change.
		initSpaces();
	}

	/**
	 * Implement this method in derived classes to synchronize local properties when attributes have changed.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		// Each field is published as an editor property under the given group. onPropertiesChanged
		// reads the same keys back, so any key renamed here must also be renamed there.
		setListProperty("coordinates", coordinates, "CubyTransferPoint", createPojoListProperty(AbstractRack2Coordinates.class));

		setIntegerProperty("lifterSide", lifterSide, Side.ONE.getCode(), Side.TWO.getCode(), "CubyTransferPoint");
		setBooleanProperty("queryPoint", queryPoint, "CubyQueryPoint");
		setIntegerProperty("conveyorPlaces", conveyorPlaces, 1, "CubyTransferPoint");
		
		setListProperty("conveyorAttachmentLevelsIn", conveyorAttachmentLevelsIn, "CubyQueryPoint", createPojoListProperty(CubyTransferPointLink.class));
		setListProperty("conveyorAttachmentLevelsOut", conveyorAttachmentLevelsOut, "CubyQueryPoint", createPojoListProperty(CubyTransferPointLink.class));
		
		setDoubleProperty("transferSpeed", transferSpeed);
		setDoubleProperty("transferAcceleration", transferAcceleration);
		
		setBooleanProperty("stateless", stateless, "CubyTransferPoint");
	}

	/**
	 * Implement this method in derived classes to synchronize derived fields when a property value was modified.
	 */
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		
		coordinates = getListProperty("coordinates", AbstractRack2Coordinates.class);
		lifterSide = getIntegerProperty("lifterSide");
		queryPoint = getBooleanProperty("queryPoint");
		conveyorPlaces = getIntegerProperty("conveyorPlaces");
		conveyorAttachmentLevelsIn = getListProperty("conveyorAttachmentLevelsIn", CubyTransferPointLink.class);
		conveyorAttachmentLevelsOut = getListProperty("conveyorAttachmentLevelsOut", CubyTransferPointLink.class);
		transferSpeed = getDoubleProperty("transferSpeed");
		transferAcceleration = getDoubleProperty("transferAcceleration");
		
		stateless = getBooleanProperty("stateless");

		// The coordinates list may have been replaced, so the space index is rebuilt after it is
		// read.
		initSpaces();
	}

	@Override
	public Object clone() {
		try {
			CubyTransferPoint entity = (CubyTransferPoint) super.clone();
			// The three configuration lists are copied into new ArrayLists, so adding or removing
			// entries in the clone leaves this entity's lists unchanged; the elements themselves
			// are shared.
			entity.coordinates = new ArrayList<>(coordinates);
			entity.conveyorAttachmentLevelsIn = new ArrayList<>(conveyorAttachmentLevelsIn);
			entity.conveyorAttachmentLevelsOut = new ArrayList<>(conveyorAttachmentLevelsOut);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		// Reached only when super.clone or one of the copies throws; the error is logged and the
		// caller receives null.
		return null;
	}

	/**
	 * Will be called once for each step interval when an automatic trigger was enabled.<br>
	 */
	@Override
	public void onTrigger(Entity entity) {
		// check if item is ready for take in tpr and transfer the item to the attached bin conveyor
		for (CubyTransferPointLink link : conveyorAttachmentLevelsOut) {
			// First pass, retrieval: for each outbound link, the head of the TPR queue at the
			// link's level is pushed to the conveyor on the link's port, skipping items that are
			// still moving.
			Item item = getItemAtTprLevel(link.getYlevel());
			if (item != null && !item.isMoving()) {
				Entity output = getOutputEntity(link.getPort());
				if (output instanceof AbstractConveyor) {
					transferItemToConveyorOut(item, (AbstractConveyor)output);
				}
			}
		}
		
		// check if a bin is waiting to be transferred to the tps
		for (CubyTransferPointLink link : conveyorAttachmentLevelsIn) {
			List<Item> tpsItemsOnLevel = tpsStorageItems.get(link.getYlevel());
			// Second pass, storage: a level accepts another item while its TPS queue is missing or
			// shorter than conveyorPlaces. With 4 places and 4 queued items, the inbound conveyor
			// is left waiting.
			if (tpsItemsOnLevel == null || tpsItemsOnLevel.size() < conveyorPlaces) {
				Entity input = getInputEntity(link.getPort());
				if (input instanceof AbstractConveyor) {
					// Only the conveyor's first item is considered, and only once it has stopped
					// moving, so each link takes at most one item per trigger, in conveyor order.
					Item item = input.getFirstItem();
					if (item != null && !item.isMoving()) {
						// The location is built from the first coordinate entry at the link's y
						// level, and its values become the item's rack tags.
						Location location = getConveyorInLocation(link.getYlevel());
						transferItemToTransferPoint(location, item, input);
					}
				}
			}
		}
	}

	/**
	 * Transfers the item to the attached output conveyor if it is ready for input,
	 * otherwise the lifter output of the item's level is marked as jammed.
	 * @param item
	 * @param output
	 */
	private void transferItemToConveyorOut(Item item, AbstractConveyor output) {
		if (item != null && !item.isMoving()) {
			core.logInfo(this, "transfer item " + item.getId() + " to output conveyor " + output.getId());
			if (output.readyForInput(this, item)) {
				// The noread and noscan tags are removed before the item leaves, so the flags do
				// not travel onto the conveyor.
				item.delTag("noread");
				item.delTag("noscan");
				// Motion time for a fixed distance of 1.0 at transferSpeed, with equal
				// acceleration and deceleration, scaled by 1000 and truncated to the long duration
				// passed to moveItem.
				double motionTime = MathUtils.motionTime(1.0, transferSpeed, transferAcceleration, transferAcceleration) * 1000;
				moveItem(output, item, (long)motionTime);
			} else {
				// A conveyor that refuses the item marks the lifter output for the item's y level
				// as jammed; onOutput clears the flag once an item from that level reaches a
				// conveyor.
				int yLevel = item.getIntegerTag("y");
				core.logInfo(this, "output conveyor " + output + " (y=" + yLevel + ") is not ready for input!");
				setLifterOutputJammed(yLevel, true);
			}
		}
	}

	/**
	 * onOutput override used to monitor the draining of items from conveyors
	 * controlled by the lifter manager in order to send status telegrams to the lifter.
	 */
	@Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);

        // The y tag decides which level's queue the departing item belongs to.
        int y = item.getIntegerTag("y");

    	// Leaving onto a conveyor means the item came from a TPR queue, so it is removed there and
    	// the jam flag for its level is cleared.
    	if (output instanceof AbstractConveyor) {
        	// transfer retrieval outbound to conveyor
    		handleTprOutput(item, y);
    		setLifterOutputJammed(y, false);
    	// filter out normal inbound transfers of tu that go through this entity just like any other conveyor
    	} else if (!(output instanceof CubyLifter)) {
        	if (getAttachedConveyorIn(y) != null) {
            	// transfer storage location outbound
    			handleTpsOutput(item, y);
        	} else if (getAttachedConveyorOut(y) != null) {
            	// transfer retrieval inbound
        		handleTprOutput(item, y);
        	}
    	}
    }

	/**
	 * Entry point for cuby to CCM event CUBY_LIFTER_GETACK_EVENT
	 * @param item
	 * @param y
	 */
	public void onCubyLifterGetAckEvent(Item item, int y) {
		// Performs the same removal as an item leaving towards a non-lifter target on an inbound
		// level.
		handleTpsOutput(item, y);
	}

	/**
	 * Helper method to handle the output of an item from the tps.
	 * @param item
	 * @param y
	 */
	protected void handleTpsOutput(Item item, int y) {
		LinkedList<Item> tpsItemsAtLevel = tpsStorageItems.get(y);
		// Does nothing unless the item is queued at that level, so a repeated removal sends no
		// second telegram.
		if (tpsItemsAtLevel != null && tpsItemsAtLevel.contains(item)) {
			tpsItemsAtLevel.remove(item);
			
			if (!tpsItemsAtLevel.isEmpty()) {
				// After the removal, the queue's first item is the next one for the lifter, so a
				// transport query is sent for it with the remaining count. For example, with three
				// queued and the first removed, the query names the second with count 2.
				Item nextItem = tpsItemsAtLevel.getFirst();
				handleTransportQuery(nextItem, lifter, tpsItemsAtLevel.size());
			}
			
			// The INPUT status is sent after the queue change, so its occupied count already
			// excludes the removed item.
			LifterConveyorStatusMessage conveyorStatusTelegram = createLifterConveyorStatusMessage(y, ConveyorDirectionType.INPUT);
			sendTelegram(conveyorStatusTelegram);
		}
	}

	/**
	 * Helper method to handle the output of an item from the tpr.
	 * @param item
	 * @param y
	 */
    protected void handleTprOutput(Item item, int y) {
    	// Levels without an outbound link have no TPR queue, so items passing along the lifter
    	// line at such levels are ignored.
    	if (!conveyorAttachmentLevelsOut.stream().anyMatch(con -> con.getYlevel() == y)) {
    		// Ignore .. if the item was move to the next entity along the cuby lifter line outbound
    		return;
    	} else {
    		LinkedList<Item> tprItemsAtLevel = tprRetrievalItems.get(y); 
    		// The removal and the OUTPUT status telegram happen only for queued items, so the
    		// reported free count already reflects the removal.
    		if (tprItemsAtLevel.contains(item)) {
    			tprItemsAtLevel.remove(item);
                LifterConveyorStatusMessage conveyorStatusTelegram = createLifterConveyorStatusMessage(y, ConveyorDirectionType.OUTPUT);
                sendTelegram(conveyorStatusTelegram);
    		}
		}
	}

    
	/**
	 * Counts are taken per level: inputOccupiedCount is the TPS queue length and outputFreeCount
	 * is conveyorPlaces minus the TPR queue length, with a missing queue counting as 0. For
	 * example, 4 places, 1 TPR item and 2 TPS items give occupied 2 and free 3. Returns null when
	 * no lifter is known.
	 */
	private LifterConveyorStatusMessage createLifterConveyorStatusMessage(int itemLevel, ConveyorDirectionType conveyorType) {
		LinkedList<Item> tprItemsOnLevel = tprRetrievalItems.get(itemLevel);
		int cntOccTprLocsOnLevel = 0;
		if (tprItemsOnLevel != null) {
			cntOccTprLocsOnLevel = tprItemsOnLevel.size();
		}

		LinkedList<Item> tpsItemsOnLevel = tpsStorageItems.get(itemLevel);
		int cntOccTpsLocOnLevel = tpsItemsOnLevel != null ? tpsItemsOnLevel.size() : 0;

		if (getLifter() == null) {
			return null;
		}
		return LifterConveyorStatusMessage.getBuilder()
				.aisleId(aisle)
				.lifterId(getLifter().getLifterId())
				.conveyorType(conveyorType)
				.inputOccupiedCount(cntOccTpsLocOnLevel)
				.outputFreeCount(conveyorPlaces - cntOccTprLocsOnLevel)
				.level(itemLevel)
				.side(Side.forCode(lifterSide))
				.build();
	}

	private void transferItemToTransferPoint(Location loc, Item item, Entity from) {
		core.logInfo(this, "transfer item " + item.getId() + " from " + from.getId() + " to transfer point (" + loc + ")");
		double motionTime = MathUtils.motionTime(1.0, transferSpeed, transferAcceleration, transferAcceleration) * 1000;
		// The tags written here form the rack address that getItemAtRackLocation matches, and the
		// queue methods read the level through y.
		item.setStringTag("space", getSpace());
		item.setIntegerTag("aisle", loc.aisle);
		item.setIntegerTag("x", loc.x);
		item.setIntegerTag("y", loc.y);
		item.setIntegerTag("side", loc.side);
		item.setIntegerTag("depth", loc.depth);
		// Error flags set for the level through setNoReadError or setNoScanError are copied onto
		// the item; they later suppress the barcode and the tuId in telegrams.
		if (hasNoReadError(loc.y)) {
			item.setBooleanTag("noread", true);
		}
		if (hasNoScanError(loc.y)) {
			item.setBooleanTag("noscan", true);
		}
		from.moveItem(this, item, (long)motionTime);
		
		// Creates the level's TPS queue if it is missing and reports INPUT status; the item itself
		// is added by handleTpsInput, which only adds to an existing queue.
		onTpsConveyorOccupied(item);
	}
	
	public void sendTelegram(IMessage telegram) {
		// A null telegram, as returned when no lifter is known, and a missing controller both end
		// in the error log.
		if (aisleController != null && telegram != null) {
			aisleController.sendTelegram(telegram);
		} else {
			core.logError(this, "no aisle controller found.");
		}
	}
	
	/**
	 * Will be called when an item was moved to this entity.
	 */
	@Override
	public void onInput(Entity input, Item item) {
		if (core.isDebugLog()) {
			core.logDebug(this, "onInput(): item " + item.getId() + " moved from " + input.getId());
		}
		
		// Any barcode from an earlier stop is dropped; it is set again below only for query-point
		// TPS input with a readable label.
		item.delTag("barcode");
		
		boolean tpsInput = false;
		boolean sendTransportQuery = false;
		// Arrival from a conveyor is a TPS input that also asks for a transport query, and
		// arrivals from the lifter pass through without being queued. Other sources are sorted by
		// the item's level, the same way onOutput does.
		if (input instanceof AbstractConveyor) {
        	// transfer storage inbound
			tpsInput = true;
			sendTransportQuery = true;
    	// filter out normal outbound transfers of tu that go through this entity in the outbound order
    	} else if (!(input instanceof CubyLifter)) {
        	if (getAttachedConveyorIn(item.getIntegerTag("y")) != null) {
            	// transfer storage inbound from lifter
        		tpsInput = true;
        	} else if (getAttachedConveyorOut(item.getIntegerTag("y")) != null) {
            	// transfer retrieval outbound to conveyor
        		handleTprInput(item);
        	}
    	}
		
		// TPS items are queued only at query points; elsewhere handleTpsInput is not called.
		if (tpsInput && queryPoint) {
			if (!item.getBooleanTag("noread") && !item.getBooleanTag("noscan")) {
				item.setStringTag("barcode", item.getId()); 
			}

			handleTpsInput(item, sendTransportQuery);
		}

		super.onInput(input, item);
		
		// In stateless mode, items arriving at levels without conveyor links are deleted after
		// normal input handling, so only conveyor-attached levels keep items.
		if (isStateless() && !isConveyorAttachedLevel(item.getIntegerTag("y"))) {
			delItem(input, item);
		}
	}

	/**
	 * Helper method to handle the input of an item to the tpr.
	 * @param item
	 */
	protected void handleTprInput(Item item) {
		int itemLevel = (int) item.getTag("y");
		
		// Levels without an outbound link have no TPR queue, so such arrivals are ignored.
		if (!conveyorAttachmentLevelsOut.stream().anyMatch(con -> con.getYlevel() == itemLevel)) {
			// Ignore .. if the item was move to the next entity along the cuby lifter line outbound
    		return; 
    	} else {
    		LinkedList<Item> tprItemsAtLevel = tprRetrievalItems.get(itemLevel);
    		// A level's queue is created on the first arrival at that level.
    		if (tprItemsAtLevel == null) {
    			tprItemsAtLevel = new LinkedList<>();
    			tprRetrievalItems.put(itemLevel, tprItemsAtLevel);
    		}
    		 
    		// Repeated calls for the same item, for example from onInput and
    		// onCubyLifterPutToTprConveyorEvent, add it once and send one telegram.
    		if (!tprItemsAtLevel.contains(item)) {
    			tprItemsAtLevel.add(item);
    			
    			LifterConveyorStatusMessage conveyorStatusTelegram = createLifterConveyorStatusMessage(itemLevel, ConveyorDirectionType.OUTPUT);
                sendTelegram(conveyorStatusTelegram);
    		}
    	}
	}

	/**
	 * Helper method executed after an item has been added to the tps.
	 * @param item
	 */
	protected void onTpsConveyorOccupied(Item item) {
		int itemLevel = (int) item.getTag("y");
		LinkedList<Item> tpsItemsAtLevel = tpsStorageItems.get(itemLevel);
		if (tpsItemsAtLevel == null) {
			tpsItemsAtLevel = new LinkedList<>();
			tpsStorageItems.put(itemLevel, tpsItemsAtLevel);
		}

		// This method does not add the item; the count reported is whatever the queue holds at
		// this point.
		LifterConveyorStatusMessage conveyorStatusTelegram = createLifterConveyorStatusMessage(itemLevel, ConveyorDirectionType.INPUT);
		sendTelegram(conveyorStatusTelegram);
	}

	/**
	 * Helper method to handle the input of an item to the tps.
	 * @param item
	 * @param sendTransportQuery
	 */
	protected void handleTpsInput(Item item, boolean sendTransportQuery) {
		int itemLevel = (int) item.getTag("y");
		LinkedList<Item> tpsItemsAtLevel = tpsStorageItems.get(itemLevel);
		// Items are queued only at levels whose queue already exists, as created by
		// onTpsConveyorOccupied, and never twice.
		if (tpsItemsAtLevel != null && !tpsItemsAtLevel.contains(item)) {
			tpsItemsAtLevel.add(item);
			
			LifterConveyorStatusMessage conveyorStatusTelegram = createLifterConveyorStatusMessage(itemLevel, ConveyorDirectionType.INPUT);
			sendTelegram(conveyorStatusTelegram);
			
			// A transport query is sent only when the item is alone in the queue and came from a
			// conveyor; later items are queried by handleTpsOutput once they reach the head.
			if (tpsItemsAtLevel.size() == 1 && sendTransportQuery) {
				handleTransportQuery(item, lifter, tpsItemsAtLevel.size());
			}				
		}
	}
	
	/**
	 * Will be called when the query point timer expired.
	 */
	public void onQueryPointTimeout() {
		// check if the items are waiting for a transport and re-send the transport query message.
		for (CubyTransferPointLink link : conveyorAttachmentLevelsIn) {
			// Uses the first item in this entity at the level rather than the queue head, and
			// passes a count of 1 when the level has no queue.
			Item item = getItemAtLevel(link.getYlevel());
			if (item != null && !item.isMoving()) {
				core.logDebug(this, "re-sending transport query message for :" + item.getId());
				List<Item> tpsItemsAtLevel = tpsStorageItems.get(link.getYlevel());
				handleTransportQuery(item, lifter, tpsItemsAtLevel == null ? 1 : tpsItemsAtLevel.size());
			}
		}
	}
	
	/**
	 * Does nothing without a lifter; otherwise builds an input event telegram for the item's y
	 * level and the lifter, with inboundItemCnt as the number of items on input.
	 */
	public void handleTransportQuery(Item item, CubyLifter cubyLifter, int inboundItemCnt) {
		if (cubyLifter != null) {
			// tuId stays null when the item carries a noread or noscan flag, so the telegram has
			// no identifier for an unreadable label.
			String tuId = null;
			if (!item.getBooleanTag("noread") && !item.getBooleanTag("noscan")) {
				tuId = item.getId();
			}
			
			TuInfo tuInfo = TuInfo.getBuilder().tuId(tuId).build();
			
			// Falls back to Side.ONE when forCode yields null.
			Side side = Side.forCode(lifterSide);
			InputEventMessage msg = InputEventMessage.getBuilder()
			        .telegramSenderId(getAisleController().getSenderId())
			        .telegramReceiverId(getAisleController().getReceiverId())
			        .aisleId(getAisle())
					.barcode(tuInfo)
					.lifterId(cubyLifter.getLifterId())
					.y(item.getIntegerTag("y"))
					.side(side == null ? Side.ONE : side)
					.noRead(item.getBooleanTag("noread"))
					.noScan(item.getBooleanTag("noscan"))
			        .tuOnInput(inboundItemCnt)
					.build();

			core.logInfo(this, "Sending telegram: " + msg);
			sendTelegram(msg);
		}
	}
	
	/**
	 * Returns the runtime dialog of this component inside the editor.
	 */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new CubyTransferPointRuntimeDialog(parent);
	}

	@Override
	public void onLoad() {
		super.onLoad();
		
		// Models saved without a lifter side get one: side 1 when conveyor levels are configured,
		// in either the old single-level fields or the link lists, otherwise side 2.
		if (lifterSide == 0) {
			if (conveyorAttachmentLevelsIn == null) {
				// import legacy converter
				if (conveyorAttachmentLevelIn > 0 || conveyorAttachmentLevelOut > 0) {
					lifterSide = Side.ONE.getCode();
				} else {
					lifterSide = Side.TWO.getCode();
				}
			} else {
				if (isConveyorAttached()) {
					lifterSide = Side.ONE.getCode();
				} else {
					lifterSide = Side.TWO.getCode();
				}
			}
		}
		
		// Older saved data may lack the link lists; both are created together when the inbound
		// list is missing.
		if (conveyorAttachmentLevelsIn == null) {
			conveyorAttachmentLevelsIn = new ArrayList<>();
			conveyorAttachmentLevelsOut = new ArrayList<>();
		}
		
		// A stored place count of 0 is raised to 1.
		if (conveyorPlaces == 0) {
			conveyorPlaces = 1;
		}
	}

	/**
	 * Should be redefined by components for resetting their local settings at simulation start.<br>
	 */
	@Override
	public void onReset() {
		initSpaces();
		
		// Orientation defaults to x and is replaced by the last connected shuttle's orientation;
		// the offset methods treat only "y" as rotated.
		orientation = "x";
		lifter = null;
		for (Entity output : outputs) {
			if (output instanceof CubyShuttle) {
				orientation = ((CubyShuttle)output).getOrientation();
			}
			if (output instanceof CubyLifter) {
				lifter = (CubyLifter)output;
			}
		}
		// Without a lifter, the controller reference keeps whatever value it held before.
		if (lifter != null) {
		    aisleController = CoreUtils.getCubyAisleController(core, getAisle(), lifter.getPlcName());
		}
		
		// Old import: when no links exist but the old inbound level is set, each conveyor input
		// gets a link at the old inbound level and each conveyor output gets one at the old
		// outbound level, each with its actual port. The old fields are then zeroed so the import
		// runs only once, and onAttributesChanged publishes the new lists.
		if (conveyorAttachmentLevelsIn.isEmpty() && conveyorAttachmentLevelIn > 0) {
			for (Entity input : inputs) {
				if (input instanceof AbstractConveyor) {
					CubyTransferPointLink link = new CubyTransferPointLink(conveyorAttachmentLevelIn, getInputPort(input));
					conveyorAttachmentLevelsIn.add(link);
					core.logInfo(this, "import in: " + link);
				}
			}

			for (Entity output : outputs) {
				if (output instanceof AbstractConveyor) {
					CubyTransferPointLink link = new CubyTransferPointLink(conveyorAttachmentLevelOut, getOutputPort(output));
					conveyorAttachmentLevelsOut.add(link);
					core.logInfo(this, "import out: " + link);
				}
			}

			conveyorAttachmentLevelIn = 0;
			conveyorAttachmentLevelOut = 0;
			onAttributesChanged();
		}

		// Runtime state is rebuilt on every reset, discarding the queues and error flags of any
		// earlier run; these sets and maps must exist before any input, output or error query.
		noReads = new HashSet<>();
		noScans = new HashSet<>();
		
		tprRetrievalItems = new HashMap<>();
		tpsStorageItems = new HashMap<>();
	
		super.onReset();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		// Only the coordinate entry whose space matches this entity's space is labelled.
		AbstractRack2Coordinates coordinate = spaces.get(getSpace());
		if (coordinate != null) {
			onPlacesDraw(coordinate, -1, g, viewport);
		}

		drawRackBounds(g, viewport, false);

		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
		}
	}

	/**
	 * fetch recomputes the viewport polygon first; onDraw passes false because it has just
	 * computed the polygon.
	 */
	public void drawRackBounds(Graphics g, Viewport viewport, boolean fetch) {
		if (fetch) {
			fetchViewportPolygon(viewport);
		}
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}

	public void onPlacesDraw(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {
		g.setColor(core.linkColor);
		if (viewport.showDetails(core)) {
			drawCoordinates(coordinate, racky, g, viewport);
		}
	}

	public void drawCoordinates(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {
		// A negative racky selects the entry's first y level; onDraw passes -1.
		int _racky = (racky < 0) ? coordinate.getFirsty() : racky;
		FontMetrics metrics = g.getFontMetrics();
		for (int rackx = coordinate.getFirstx(); rackx <= coordinate.getLastx(); rackx++) {
			for (int rackz = coordinate.getFirstDepth(); rackz <= coordinate.getLastDepth(); rackz++) {
				double x = posx + getRackLocationOffsetx(coordinate, rackx, _racky, rackz);
				double y = posy + getRackLocationOffsety(coordinate, rackx, _racky, rackz);
				int px = viewport.transformXToViewport(x);
				int py = viewport.transformYToViewport(y);
				// Labels are drawn only for positions inside the polygon's bounds, with corners 0
				// and 1 as the x limits and corners 0 and 2 as the y limits.
				if (px >= xpointsi[0] && px <= xpointsi[1] && py >= ypointsi[0] && py <= ypointsi[2]) {
					// Label format is aisle/x/y/side/depth, for example 1/3/1/2/1, centred
					// horizontally on the position and vertically around it, then shifted 4 pixels
					// down.
					String details = coordinate.getAisle() + "/" + rackx + "/" + _racky + "/" + coordinate.getSide() + "/" + rackz;
					int vx = px - metrics.stringWidth(details) / 2;
					int vy = py - metrics.getHeight() / 2 + metrics.getAscent();
					g.drawString(details, vx, vy + 4);
				}
			}
		}
	}

	/**
	 * "y".equals tolerates a null orientation, which counts as not rotated.
	 */
	public double getRackLocationOffsetx(AbstractRack2Coordinates coordinate, int x, int y, int depth) {
		return coordinate.getRackLocationOffsetx(x, y, depth, sizex, sizey, sizez, "y".equals(orientation));
	}

	public double getRackLocationOffsety(AbstractRack2Coordinates coordinate, int x, int y, int depth) {
		return coordinate.getRackLocationOffsety(x, y, depth, sizex, sizey, sizez, "y".equals(orientation));
	}

	public Map<String, AbstractRack2Coordinates> getSpaces() {
		return spaces;
	}

	public void setSpaces(Map<String, AbstractRack2Coordinates> spaces) {
		this.spaces = spaces;
	}

	/**
	 * When coordinate entries share a space name, only the last one stays in the index.
	 */
	public void initSpaces() {
		spaces = new HashMap<>();
		for (AbstractRack2Coordinates coordinate : coordinates) {
			spaces.put(coordinate.getSpace(), coordinate);
		}
	}
	
    public String getOrientation() {
		return orientation;
	}

	public List<AbstractRack2Coordinates> getCoordinates() {
		return coordinates;
	}

	public Collection<? extends String> getTransferLocationsForShuttle(int levelID) {
		// The TreeSet sorts the entries and drops duplicates. Each entry reads
		// aisle/firstx/levelID/side/firstDepth, so aisle 2, firstx 1, level 5, side 1 and depth 1
		// give "2/1/5/1/1".
		TreeSet<String> result = new TreeSet<>();
		for (AbstractRack2Coordinates coordinate : coordinates) {
			result.add(coordinate.getAisle() + "/" + coordinate.getFirstx() + "/" + levelID + "/" + coordinate.getSide() + "/" + coordinate.getFirstDepth());
		}
		return result;
	}

	@Override
	public int getAisle() {
		// Returns the aisle of the first coordinate entry, or 0 when the list is empty.
		for (AbstractRack2Coordinates coordinate : coordinates) {
			return coordinate.getAisle();
		}
		return 0;
	}

	private Location getConveyorInLocation(int level) {
		// Only the first coordinate entry is used, because the loop returns on its first pass; an
		// empty list gives null.
		for (AbstractRack2Coordinates coordinate : coordinates) {
			StringBuilder sb = new StringBuilder();
			sb.append(coordinate.aisle).append("/");
			sb.append(coordinate.firstx).append("/");
			sb.append(level).append("/");
			sb.append(coordinate.side).append("/");
			sb.append(coordinate.firstDepth);
			
			Location loc = new Location(sb.toString());
			loc.aisle = coordinate.aisle;
			loc.x = coordinate.firstx;
			loc.y = level;
			loc.side = coordinate.side;
			loc.depth = coordinate.firstDepth;
			loc.rackLocation = this;
			return loc;
		}

		return null;
	}

	public CubyLifter getLifter() {
		return lifter;
	}
	
	@Override
	public Set<String> getDefaultRackLocations(String rackName) {
		// Returns null, so callers get no default locations from a transfer point.
		return null;
	}

	@Override
	public boolean containsRackLocation(String spc, int aisleNo, int x, int y, int side, int depth) {
		for (AbstractRack2Coordinates coordinate : coordinates) {
			// The space name must match exactly before the entry's own range check is applied.
			if (coordinate.getSpace().equals(spc) && coordinate.containsRackLocation(aisleNo, x, y, side, depth)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Item getItemAtRackLocation(String spc, int aisleNo, int x, int y, int side, int depth) {
		for (Item item : items) {
			// An item matches only when all six address tags equal the requested location.
			if (item.getStringTag("space").equals(spc)
					&& item.getIntegerTag("aisle") == aisleNo
					&& item.getIntegerTag("x") == x
					&& item.getIntegerTag("y") == y
					&& item.getIntegerTag("side") == side 
					&& item.getIntegerTag("depth") == depth) {
				
				// items on a tpr conveyor that still has free places are not offered
				List<Item> itemsAtTprLevel = tprRetrievalItems.get(y);
				// A matched TPR item stays hidden while its queue still has room. With 4 places
				// and 3 queued items the result is null; with 4 queued, the item is returned.
				if (itemsAtTprLevel != null && itemsAtTprLevel.contains(item) && itemsAtTprLevel.size() < conveyorPlaces) {
					return null;
				}
				
				LinkedList<Item> itemsAtTps = tpsStorageItems.get(y);
				// A matched TPS item is answered with the queue head, so the oldest waiting item
				// at that level is the one offered.
				if (itemsAtTps != null && itemsAtTps.contains(item)) {
					return itemsAtTps.getFirst();
				}
				return item;
			}
		}
		return null;
	}

	@Override
	public double getRackLocationPosx(String name, int aisleNo, int x, int y, int side, int depth) {
		return posx + getRackLocationOffsetx(name, aisleNo, x, y, side, depth);
	}

	@Override
	public double getRackLocationPosy(String name, int aisleNo, int x, int y, int side, int depth) {
		return posy + getRackLocationOffsety(name, aisleNo, x, y, side, depth);
	}

	public double getRackLocationOffsetx(String name, int aisleNo, int x, int y, int side, int depth) {
		AbstractRack2Coordinates coordinate = getCoordinate(name, aisleNo, side);
		if (coordinate != null) {
			// Relies on orientation having been set by onReset or setOrientation.
			return coordinate.getRackLocationOffsetx(x, y, depth, sizex, sizey, sizez, orientation.equals("y"));
		}
		return 0.0;
	}

	public double getRackLocationOffsety(String name, int aisleNo, int x, int y, int side, int depth) {
		AbstractRack2Coordinates coordinate = getCoordinate(name, aisleNo, side);
		if (coordinate != null) {
			return coordinate.getRackLocationOffsety(x, y, depth, sizex, sizey, sizez, orientation.equals("y"));
		}
		return 0.0;
	}

	@Override
	public double getRackLocationPosz(String name, int aisleNo, int x, int y, int side, int depth) {
		return posz + getRackLocationOffsetz(name, aisleNo, x, y, side, depth);
	}

	public double getRackLocationOffsetz(String name, int aisleNo, int x, int y, int side, int depth) {
		AbstractRack2Coordinates coordinate = getCoordinate(name, aisleNo, side);
		if (coordinate != null) {
			return coordinate.getRackLocationOffsetz(x, y, depth, sizex, sizey, sizez, orientation.equals("y"));
		}
		return 0.0;
	}
	
	/**
	 * The first entry matching aisle, side and space is returned. A null result makes the offset
	 * methods return 0.0, which places the location at the entity's own position.
	 */
	public AbstractRack2Coordinates getCoordinate(String spc, int aisleNo, int side) {
		for (AbstractRack2Coordinates coordinate : coordinates) {
			if (coordinate.getAisle() == aisleNo && coordinate.getSide() == side && coordinate.getSpace().equals(spc)) {
				return coordinate;
			}
		}
		return null;
	}

	public Item getItemAtLevel(int y) {
		// Levels of 0 or below never match; otherwise the first item in this entity with that y
		// tag is returned, whether it is queued or not.
		if (y > 0) {
			for (Item item : items) {
				if (item.getIntegerTag("y") == y) {
					return item;
				}
			}
		}
		return null;
	}

	public Item getItemAtTprLevel(int y) {
		// Returns the head of the level's TPR queue, which is the next item to leave, or null when
		// the level has no queue or the queue is empty.
		if (y > 0 && tprRetrievalItems.containsKey(y)) {
			LinkedList<Item> itemsAtTprLevel = tprRetrievalItems.get(y);
			if (itemsAtTprLevel.isEmpty()) {
				return null;
			}
			return itemsAtTprLevel.getFirst();
		}
		return null;
	}

	public CubyAisleController getAisleController() {
		return aisleController;
	}

	public void setLifterOutputJammed(int yLevel, boolean value) {
		if (lifter != null) {
			lifter.setOutputJammed(yLevel, value);
		}
	}

	/**
	 * The transfer point answers false to item-by-type queries, get and put readiness, and the
	 * rack check.
	 */
	@Override
	public boolean hasItem(int type) {
		return false;
	}

	@Override
	public boolean readyForGet() {
		return false;
	}

	@Override
	public boolean readyForPut() {
		return false;
	}

	@Override
	public boolean isRack() {
		return false;
	}
	
	@Override
	public boolean isStateless() {
		return stateless;
	}
	
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public boolean isQueryPoint() {
		return queryPoint;
	}

	public void setQueryPoint(boolean queryPoint) {
		this.queryPoint = queryPoint;
	}

	/**
	 * Flags set here are copied onto items entering at that level by transferItemToTransferPoint;
	 * the sets exist only after onReset.
	 */
	public void setNoReadError(int y, boolean noRead) {
		Integer yInteger = y;
		if (noRead) {
			noReads.add(yInteger);
		} else {
			noReads.remove(yInteger);
		}
	}

	public boolean hasNoReadError(int y) {
		return noReads.contains(y);
	}
	
	public void setNoScanError(int y, boolean noScan) {
		Integer yInteger = y;
		if (noScan) {
			noScans.add(yInteger);
		} else {
			noScans.remove(yInteger);
		}
	}

	public boolean hasNoScanError(int y) {
		return noScans.contains(y);
	}
	
	/** @deprecated only for import/export */
	@Deprecated
	public int getConveyorAttachmentLevelIn() {
		return conveyorAttachmentLevelIn;
	}

	public int getConveyorAttachmentLevelIn(Entity inputEntity) {
		return getConveyorAttachmentLevelIn(getInputPort(inputEntity));
	}
	
	/**
	 * Returns the y level of the Entity with attached port number or -1 if no level found.
	 */
	public int getConveyorAttachmentLevelIn(int inputPort) {
		// A negative port returns -1 without searching; otherwise the first link on that port
		// decides the level.
		if (inputPort >= 0) {
			for (CubyTransferPointLink link : conveyorAttachmentLevelsIn) {
				if (link.getPort() == inputPort) {
					return link.getYlevel();
				}
			}
		}
		return -1;
	}

	/** @deprecated only for import/export */
	@Deprecated
	public void setConveyorAttachmentLevelIn(int conveyorAttachmentLevel) {
		this.conveyorAttachmentLevelIn = conveyorAttachmentLevel;
	}

	public List<CubyTransferPointLink> getConveyorAttachmentLevelsIn() {
		return conveyorAttachmentLevelsIn;
	}

	/** @deprecated only for import/export */
	@Deprecated
	public int getConveyorAttachmentLevelOut() {
		return conveyorAttachmentLevelOut;
	}

	public int getConveyorAttachmentLevelOut(Entity outputEntity) {
		return getConveyorAttachmentLevelOut(getOutputPort(outputEntity));
	}
	
	/**
	 * Returns the y level of the Entity with attached port number or -1 if no level found.
	 */
	public int getConveyorAttachmentLevelOut(int outputPort) {
		if (outputPort >= 0) {
			for (CubyTransferPointLink link : conveyorAttachmentLevelsOut) {
				if (link.getPort() == outputPort) {
					return link.getYlevel();
				}
			}
		}
		return -1;
	}

	/** @deprecated only for import/export */
	@Deprecated
	public void setConveyorAttachmentLevelOut(int conveyorAttachmentLevel) {
		this.conveyorAttachmentLevelOut = conveyorAttachmentLevel;
	}

	public List<CubyTransferPointLink> getConveyorAttachmentLevelsOut() {
		return conveyorAttachmentLevelsOut;
	}

	public List<Integer> getTransferStorageLevels() {
		// distinct keeps the first occurrence of each level, so several links on one level give a
		// single entry.
		return conveyorAttachmentLevelsIn.stream().map(CubyTransferPointLink::getYlevel).distinct().collect(Collectors.toList());
	}
	
	public List<Integer> getTransferRetrievalLevels() {
		return conveyorAttachmentLevelsOut.stream().map(CubyTransferPointLink::getYlevel).distinct().collect(Collectors.toList());
	}
	
	public boolean isConveyorAttachedLevel(int yLevel) {
		for (CubyTransferPointLink ctpl : conveyorAttachmentLevelsIn) {
			if (ctpl.getYlevel() == yLevel) {
				return true;
			}
		}
		for (CubyTransferPointLink ctpl : conveyorAttachmentLevelsOut) {
			if (ctpl.getYlevel() == yLevel) {
				return true;
			}
		}
		return false;
	}

	/** @deprecated use {@link #getAttachedConveyorIn(int)}*/
	@Deprecated
	public BinConveyor getAttachedBinConveyorIn(int yLevel) {
		AbstractConveyor conveyor = getAttachedConveyorIn(yLevel);
		return (conveyor instanceof BinConveyor) ? (BinConveyor)conveyor : null;
	}

	public AbstractConveyor getAttachedConveyorIn(int yLevel) {
		// Only the first link at the level is checked; if its port does not hold a conveyor, the
		// result is null even when a later link would match.
		for (CubyTransferPointLink ctpl : conveyorAttachmentLevelsIn) {
			if (ctpl.getYlevel() == yLevel) {
				Entity entity = getInputEntity(ctpl.getPort());
				return entity instanceof AbstractConveyor ? (AbstractConveyor)entity : null;
			}
		}
		return null;
	}

	/** @deprecated use {@link #getAttachedConveyorOut(int)}*/
	@Deprecated
	public BinConveyor getAttachedBinConveyorOut(int yLevel) {
		AbstractConveyor conveyor = getAttachedConveyorOut(yLevel);
		return (conveyor instanceof BinConveyor) ? (BinConveyor)conveyor : null;
	}

	public AbstractConveyor getAttachedConveyorOut(int yLevel) {
		for (CubyTransferPointLink ctpl : conveyorAttachmentLevelsOut) {
			if (ctpl.getYlevel() == yLevel) {
				Entity entity = getOutputEntity(ctpl.getPort());
				return entity instanceof AbstractConveyor ? (AbstractConveyor)entity : null;
			}
		}
		return null;
	}

	/**
	 * Returns true if a conveyor is attached (it is a TPS or TPR) or false if the transfer point is normal storage
	 */
	public boolean isConveyorAttached() {
		return !conveyorAttachmentLevelsIn.isEmpty() || !conveyorAttachmentLevelsOut.isEmpty(); 
	}
	
	public double getTransferSpeed() {
		return transferSpeed;
	}
	public void setTransferSpeed(double transferSpeed) {
		this.transferSpeed = transferSpeed;
	}

	public double getTransferAcceleration() {
		return transferAcceleration;
	}
	public void setTransferAcceleration(double transferAcceleration) {
		this.transferAcceleration = transferAcceleration;
	}

	public int getLifterSide() {
		return lifterSide;
	}

	public void setLifterSide(int lifterSide) {
		this.lifterSide = lifterSide;
	}

	public int getConveyorPlaces() {
		return conveyorPlaces;
	}

	/**
	 * @param conveyorPlaces the conveyorPlaces to set
	 */
	public void setConveyorPlaces(int conveyorPlaces) {
		this.conveyorPlaces = conveyorPlaces;
	}

	/**
	 * Returns the live queue for the level, or null when none has been created yet; changing the
	 * list changes this entity's state.
	 */
	public List<Item> getTprRetrievalItems(int y) {
		return tprRetrievalItems.get(y);
	}

	public List<Item> getTpsStorageItems(int y) {
		return tpsStorageItems.get(y);
	}

	@Override
	public boolean hasWmsProperties() {
		return true;
	}
	
	/**
	 * Entry point for cuby to CCM event CUBY_LIFTER_PUTTOTPRCONVEYOR_EVENT
	 * @param item
	 */
	public void onCubyLifterPutToTprConveyorEvent(Item item) {
		// Handled like an item entering a TPR level from a non-lifter source, so an item already
		// queued is not added again.
		handleTprInput(item);
	}
	
}
