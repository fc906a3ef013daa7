package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.TT11SRMRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.SRM2PositioningFinishedEvent;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT11;
import com.dalmelix.simulation.telegrams.ngkp.TT11Block;
import com.dalmelix.simulation.telegrams.ngkp.TT30;
import com.dalmelix.simulation.telegrams.ngkp.TT34;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

/**
 * Abstract base implementation for SRMs handling T/T 11 orders.
 */
public class AbstractTT11SRM extends Entity implements ISRMPositioner {
	private static final long serialVersionUID = 1L;
	public static final int BUFFER_MODE_STORAGE=1;
	public static final int BUFFER_MODE_RETRIEVAL=2;

	// Attributes
	protected String mechanicalName="";									// <mechanicalName group='SRM'/>
	protected int senderId=0;											// <senderId group='SRM'/>
	protected int receiverId=201;										// <receiverId group='SRM'/>
	protected @AntSimSocConfig int senderPort=0;						// <senderPort group='SRM'/>
	protected @AntSimSocConfig int receiverPort=0;						// <receiverPort group='SRM'/>
	protected int number=0;												// <number group='SRM'/>
	protected String space="default";									// <space group='SRM'/>
	protected int placesx=1;											// <placesx default='1' group='SRM'/>
	protected int placesy=1;											// <placesy default='1' group='SRM'/>
	protected int placesz=1;											// <placesz default='1' group='SRM'/>
	protected boolean invertx=false;									// <invertx default='false' group='SRM'/>
	protected boolean inverty=false;									// <inverty default='false' group='SRM'/>
	protected boolean invertz=false;									// <invertz default='false' group='SRM'/>
	protected String orientation="x";									// <orientation default='x' group='SRM'/>
	protected double travelSpeed=1;										// <travelSpeed default='1' group='SRM'/>
	protected double travelAcceleration=1;								// <travelAcceleration default='1' group='SRM'/>
	protected double liftSpeed=1;										// <liftSpeed default='1' group='SRM'/>
	protected double liftAcceleration=1;								// <liftAcceleration default='1' group='SRM'/>
	protected int positioningTime=0;									// <positioningTime default='0' group='SRM'/>
	protected double forkSpeed=1;										// <forkSpeed default='1' group='SRM'/>
	protected double forkAcceleration=0.6;								// <forkAcceleration default='0.6' group='SRM'/>
	protected double itemRotation=0;									// <itemRotation default='0' group='SRM'/>
	protected int movementOptions=0;									// <movementOptions default='0' group='SRM'/>
	protected int missingSignalTimeout=5000;							// <missingSignalTimeout default='5000' group='SRM'/>
	protected double itemTolerance=0.1;									// <itemTolerance default='0.1' group='SRM'/>
	protected boolean checkForkPlace=false;								// <checkForkPlace default='false' group='SRM'/>
	
	// Variables
	protected transient ConnectorNGKP connector;						// connector for order handling 
	protected transient List<TT11> orders;								// list of current orders
	protected transient TT11 activeOrder;								// the active order
	protected transient int bufferMode;									// the buffer mode
	protected transient List<AbstractSRMError> forcedErrors;			// the list of forced errors
	protected transient Map<Integer,Integer> lastAisle;					// map of last aisle per fork
	protected transient Map<Integer,Integer> lastX;						// map of last x per fork
	protected transient Map<Integer,Integer> lastY;						// map of last y per fork
	protected transient Map<Integer,Integer> lastSide;					// map of last side per fork
	protected transient Map<Integer,Integer> lastDepth;					// map of last depth per fork
	protected transient boolean positioning;							// wether currently in positioning state
	protected transient boolean automaticOff;							// wether currently in automatic off state
	protected transient boolean automaticOffByMfs;						// wether currently in automatic off by mfs
	protected transient boolean maintenance;							// wether currently in maintenance state
	protected transient boolean deviceError;							// wether currently in device error state
	protected transient boolean aisleAccess;							// wether currently in manual aisle access active state
	protected transient boolean aisleAccessGranted;						// wether currently in manual aisle access granted state
	protected transient long missingSignal;								// ongiong missing signal
	protected transient double transferX;								// transfer location x
	protected transient double transferY;								// transfer location y
	protected transient double transferZ;								// transfer location z

	/**
	 * @see com.dalmelix.simulation.core.Entity#onAttributesChanged()
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("mechanicalName", mechanicalName, "SRM");
		setIntegerProperty("senderId", senderId,0, "SRM");
		setIntegerProperty("receiverId", receiverId,0, "SRM");
		setIntegerProperty("senderPort", senderPort,0, "SRM");
		setIntegerProperty("receiverPort", receiverPort,0, "SRM");
		setIntegerProperty("number", number, "SRM");
		setStringProperty("space", space, "SRM");
		setIntegerProperty("placesx", placesx,1, "SRM");
		setIntegerProperty("placesy", placesy,1, "SRM");
		setIntegerProperty("placesz", placesz,1, "SRM");
		setBooleanProperty("invertx", invertx, "SRM");
		setBooleanProperty("inverty", inverty, "SRM");
		setBooleanProperty("invertz", invertz, "SRM");
		setStringProperty("orientation", orientation, new String[]{"x","y"}, "SRM");
		// Speeds are kept at 0.01 or more, accelerations at 0 or more. movementOptions is bounded
		// to 0..2 and itemRotation to -360..360.
		setDoubleProperty("travelSpeed", travelSpeed,0.01, "SRM");
		setDoubleProperty("travelAcceleration", travelAcceleration,0, "SRM");
		setDoubleProperty("liftSpeed", liftSpeed,0.01, "SRM");
		setDoubleProperty("liftAcceleration", liftAcceleration,0, "SRM");
		setIntegerProperty("positioningTime", positioningTime,0, "SRM");
		setDoubleProperty("forkSpeed", forkSpeed,0.01, "SRM");
		setDoubleProperty("forkAcceleration", forkAcceleration,0, "SRM");
		setDoubleProperty("itemRotation", itemRotation,-360,360, "SRM");
		setIntegerProperty("movementOptions", movementOptions,0,2, "SRM");
		setIntegerProperty("missingSignalTimeout", missingSignalTimeout, "SRM");
		setDoubleProperty("itemTolerance", itemTolerance,0, "SRM");
		setBooleanProperty("checkForkPlace", checkForkPlace, "SRM");
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onPropertiesChanged()
	 */
	@Override
	public void onPropertiesChanged() {
		mechanicalName=getStringProperty("mechanicalName");
		senderId=getIntegerProperty("senderId");
		receiverId=getIntegerProperty("receiverId");
		senderPort=getIntegerProperty("senderPort");
		receiverPort=getIntegerProperty("receiverPort");
		number=getIntegerProperty("number");
		space=getStringProperty("space");
		placesx=getIntegerProperty("placesx");
		placesy=getIntegerProperty("placesy");
		placesz=getIntegerProperty("placesz");
		invertx=getBooleanProperty("invertx");
		inverty=getBooleanProperty("inverty");
		invertz=getBooleanProperty("invertz");
		orientation=getStringProperty("orientation");
		travelSpeed=getDoubleProperty("travelSpeed");
		travelAcceleration=getDoubleProperty("travelAcceleration");
		liftSpeed=getDoubleProperty("liftSpeed");
		liftAcceleration=getDoubleProperty("liftAcceleration");
		positioningTime=getIntegerProperty("positioningTime");
		forkSpeed=getDoubleProperty("forkSpeed");
		forkAcceleration=getDoubleProperty("forkAcceleration");
		itemRotation=getDoubleProperty("itemRotation");
		movementOptions=getIntegerProperty("movementOptions");
		missingSignalTimeout=getIntegerProperty("missingSignalTimeout");
		itemTolerance=getDoubleProperty("itemTolerance");
		checkForkPlace=getBooleanProperty("checkForkPlace");
		// Fields are read back before the base class handles its own properties.
		super.onPropertiesChanged();
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#clone()
	 */
	@Override
	public Object clone() {
		try {
	    return (AbstractTT11SRM)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: "+e.toString(), e);
			// On failure the error is logged and null is returned.
			return null;
		}
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#getAliasId()
	 */
	@Override
	public String getAliasId() {
		// For example, senderId 5 gives "SRM5".
		return "SRM"+senderId;
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#getTelegramHandlerId()
	 */
	@Override
	public String getTelegramHandlerId() {
		// Telegrams are routed to this entity by senderId as text.
		return Integer.toString(senderId);
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#isUtilized()
	 */
	@Override
	public boolean isUtilized() {
		// Positioning after a move counts as busy even with no item moving.
		return super.isUtilized() || isPositioning();
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onFlipHorizontal()
	 */
	@Override
	public void onFlipHorizontal() {
		// Flipping mirrors the axis across the travel direction. For x orientation that is the z
		// places; for y orientation it is the x places.
		if (orientation.equals("x")) {
			invertz=!invertz;
			onAttributesChanged();
		} else if (orientation.equals("y")) {
			invertx=!invertx;
			onAttributesChanged();
		}
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onFlipVertical()
	 */
	@Override
	public void onFlipVertical() {
		if (orientation.equals("x")) {
			invertx=!invertx;
			onAttributesChanged();
		} else if (orientation.equals("y")) {
			invertz=!invertz;
			onAttributesChanged();
		}
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onReset()
	 */
	@Override
	public void onReset() {
		super.onReset();
		orders=new ArrayList<TT11>();
		activeOrder=null;
		// Retrieval is the start mode, so the first start prefers a retrieval order.
		bufferMode=BUFFER_MODE_RETRIEVAL;
		forcedErrors=new LinkedList<AbstractSRMError>();
		posx=getDoubleProperty("posx");
		posy=getDoubleProperty("posy");
		posz=getDoubleProperty("posz");
		positioning=false;
		automaticOff=false;
		automaticOffByMfs=false;
		maintenance=false;
		deviceError=false;
		missingSignal=-1;
		// The connector is looked up by senderId on every reset, so changing senderId takes effect
		// here.
		connector=CoreUtils.getConnectorNGKP(core, senderId);
		resetLastPosition();
	}
	
	/**
	 * Resets the last device positions based on linked input racks.
	 */
	public void resetLastPosition() {
		lastAisle=new HashMap<Integer, Integer>();
		lastX=new HashMap<Integer, Integer>();
		lastY=new HashMap<Integer, Integer>();
		lastSide=new HashMap<Integer, Integer>();
		lastDepth=new HashMap<Integer, Integer>();
		// Every fork starts at 0 in every map. Any linked input rack with default locations
		// overwrites all forks with its first location, read as aisle/x/y/side/depth. A later
		// input overwrites an earlier one. A malformed entry stops at the failing field, keeping
		// the values already set.
		resetLastPosition(lastAisle,0);
		resetLastPosition(lastX,0);
		resetLastPosition(lastY,0);
		resetLastPosition(lastSide,0);
		resetLastPosition(lastDepth,0);
		for (Entity input: inputs) {
			try {
				if (input instanceof IRackLocation) {
					IRackLocation location=(IRackLocation)input;
					List<String> locs=new ArrayList<String>(location.getDefaultRackLocations(space));
					if (!locs.isEmpty()) {
						for (int i=1;i<placesx*placesy+1;i++) {
							String[] coordinates=locs.get(0).split("/");
							resetLastPosition(lastAisle,Integer.parseInt(coordinates[0]));
							resetLastPosition(lastX,Integer.parseInt(coordinates[1]));
							resetLastPosition(lastY,Integer.parseInt(coordinates[2]));
							resetLastPosition(lastSide,Integer.parseInt(coordinates[3]));
							resetLastPosition(lastDepth,Integer.parseInt(coordinates[4]));
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Resets the specified map to an initial value for each fork.
	 * @param map the map to init
	 * @param position the init value
	 */
	public void resetLastPosition(Map<Integer,Integer> map, int position) {
		// Keys 1 to 4 are the fork numbers; lookups such as lastAisle.get(1) rely on them being
		// present.
		map.put(1,position);
		map.put(2,position);
		map.put(3,position);
		map.put(4,position);
	}
	
	/**
	 * Restarts the device, clearing all orders and states.
	 */
	public void onRestart() {
		// Clears all orders without telegrams and reports the fresh status.
		orders.clear();
		activeOrder=null;
		bufferMode=BUFFER_MODE_RETRIEVAL;
		positioning=false;
		error=false;
		automaticOff=false;
		automaticOffByMfs=false;
		maintenance=false;
		deviceError=false;
		aisleAccess=false;
		aisleAccessGranted=false;
		// Status request id 0 is used for unsolicited status reports.
		handleStatusRequest(0);
		triggerEntity();
		triggerObservers();
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onStarted()
	 */
	@Override
	public void onStarted() {
		super.onStarted();
		handleStatusRequest(0);
	}
	
	// ------------------------------------------------------------------------
	// Event Handling
	// ------------------------------------------------------------------------

	/**
	 * @see com.dalmelix.simulation.core.Entity#onInput(com.dalmelix.simulation.core.Entity, com.dalmelix.simulation.core.Item)
	 */
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		
		// Only items tagged with an order block belong to the active order's transfer. Other items
		// pass without a telegram.
		TT11Block block=(TT11Block)item.getTag("order");
		if (activeOrder!=null && block!=null) {
			handleTransportNotice(activeOrder,block,item);
		}
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onOutput(com.dalmelix.simulation.core.Entity, com.dalmelix.simulation.core.Item)
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		
		// An item leaving with an order block completes that block.
		TT11Block block=(TT11Block)item.getTag("order");
		if (activeOrder!=null && block!=null) {
			handleTransportCompletion(activeOrder,block,item);
		}
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onTelegram(com.dalmelix.simulation.telegrams.Telegram)
	 */
	@Override
	public void onTelegram(Telegram telegram) {
		if (telegram instanceof TT11) {
			TT11 tt11=(TT11)telegram;
			// A follow-up replaces the active order at once; any other valid order is queued and
			// started on the next idle trigger. Orders failing syntaxCheck are never queued.
			if (syntaxCheck(tt11)) {
				if (isFollowUpOrder(tt11)) {
					handleFollowUpOrder(tt11);
				} else {
					core.logInfo(this, "add order to buffer: "+tt11);
					orders.add(tt11);
					triggerEntity();
				}
			}
		} else if (telegram instanceof TT30) {
			TT30 tt30=(TT30)telegram;
			// The first action flag asks for status and takes precedence over the control flags.
			if (tt30.getActions()[0]) {
				handleStatusRequest(0);
			} else {
				handleControlSetting(tt30);
			}
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: "+telegram);
		}
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onTrigger(com.dalmelix.simulation.core.Entity)
	 */
	@Override
	public void onTrigger(Entity entity) {
		// One step per trigger: a new order is taken only when the device is fully idle; otherwise
		// the first pass below runs every pending source step (move, then get) before the second
		// pass runs any destination step. So all gets of an order finish before its first put.
		// Each branch returns after starting one action, and the isMoving, isPositioning and
		// inTransfer checks hold the next step until that action is over.
		if (!isAutomaticOff() && !isMaintenance() && !isWaitingForFollowUp() && !isMoving() && !isPositioning() && !inTransfer() && !hasActiveOrder()) {
			startTransportOrder();
		}
		
		if (hasActiveOrder()) {
			for (TT11Block block: activeOrder.getToBlocks()) {
				if (block.getRequestId()!=0) {
					if (hasActiveOrder() && !isAutomaticOff() && !isMaintenance() && !isWaitingForFollowUp() && !isMoving() && !isPositioning() && !inTransfer() && !block.isSourceMovementComplete()) {
						moveToSource(block);
						return;
					} else if (hasActiveOrder() && !isAutomaticOff() && !isMaintenance() && !isWaitingForFollowUp() && !isMoving() && !isPositioning() && !inTransfer() && block.isSourceMovementComplete() && !block.isSourceTransferComplete()) {
						transferFromSource(block);
						return;
					}
				}
			}
		}
		
		if (hasActiveOrder()) {
			for (TT11Block block: activeOrder.getToBlocks()) {
				if (block.getRequestId()!=0 && hasActiveOrder()) {
					if (!isAutomaticOff() && !isMaintenance() && !isWaitingForFollowUp() && !isMoving() && !isPositioning() && !inTransfer() && block.isSourceMovementComplete() && block.isSourceTransferComplete() && !block.isDestinationMovementComplete()) {
						moveToDestination(block);
						return;
					} else if (hasActiveOrder() && !isAutomaticOff() && !isMaintenance() && !isWaitingForFollowUp() && !isMoving() && !isPositioning() && !inTransfer() && block.isSourceMovementComplete() && block.isSourceTransferComplete() && block.isDestinationMovementComplete() && !block.isDestinationTransferComplete()) {
						transferToDestination(block);
						return;
					}
				}
			}
		}
	}

	/**
	 * Tries to start processing order.
	 */
	public void startTransportOrder() {
		// Picks the next order by buffer mode. In storage mode the first storage order wins, with
		// the first retrieval order as fallback, and the reverse in retrieval mode. The mode is
		// then set to the kind actually started, and handleTransportCompletion flips it when the
		// order finishes. So while both kinds are queued, storage and retrieval orders alternate.
		if (!orders.isEmpty()) {
			boolean foundStorageOrders=false;
			boolean foundRetrievalOrders=false;
			TT11 order=null;
		
			// get first order according to buffer mode
			if (bufferMode==BUFFER_MODE_STORAGE) {
				order=getNextStorageOrder();
				if (order!=null) {
					foundStorageOrders=true;
				} else {
					order=getNextRetrievalOrder();
					if (order!=null) {
						foundRetrievalOrders=true;
					}
				}
			} else {
				order=getNextRetrievalOrder();
				if (order!=null) {
					foundRetrievalOrders=true;
				} else {
					order=getNextStorageOrder();
					if (order!=null) {
						foundStorageOrders=true;
					}
				}
			}
			
			// start order
			if (order!=null) {
				if (foundStorageOrders) {
					core.logInfo(this, "found storage order to start, current buffer mode is storage: "+order);
					bufferMode=BUFFER_MODE_STORAGE;
				}
				if (foundRetrievalOrders) {
					core.logInfo(this, "found retrieval or positioning order to start, current buffer mode is retrieval: "+order);
					bufferMode=BUFFER_MODE_RETRIEVAL;
				}
				orders.remove(order);
				activeOrder=order;
				boolean pos=isPositioniningOrder(activeOrder);
				for (int i=0;i<activeOrder.getToBlocks().length;i++) {
					TT11Block block=activeOrder.getToBlocks()[i];
					if (block.getRequestId()!=0) {
						int fork=associateFork(activeOrder, block, i);
						block.setAssociatedFork(fork);
						// A positioning order has no get and no put. Marking the source steps and
						// the destination transfer as done leaves moveToDestination as the only
						// step. Its completion is reported from onPositioningFinished.
						if (pos) {
							block.setSourceMovementComplete(true);
							block.setSourceTransferComplete(true);
							block.setDestinationTransferComplete(true);
						}
					}
				}
				core.logInfo(this, "start order: "+order);
				prepareItems(order);
				triggerObservers();
			}
		}
	}
	
	/**
	 * Associates a fork used to process the specified order telegram block.
	 * @param order the order
	 * @param block the order block to associate a fork for
	 * @param index the index of the order block in the block list
	 * @return the fork to associate
	 */
	public int associateFork(TT11 order, TT11Block block, int index) {
		return 1;
	}
	
	/**
	 * Computes the place to place the fork in given side based on maximum slots per side and current position.
	 * @param places the maximum slots per side
	 * @param side the level the fork is moved to
	 * @param index the current index that is fixed
	 * @param amount the total amount to be fixed
	 * @return the fork place
	 */
	public int computeForkPlace(int places, int side, int index, int amount) {
		// Fork place along z for the i-th of amount combined items. Side 1 fills downward from
		// amount: amount 2 gives index 0 → 2 and index 1 → 1. Other sides fill up to placesz:
		// placesz 3 and amount 2 give index 0 → 2 and index 1 → 3.
		if (side==1) {
			return amount-(index);
		} else {
			return index+(((placesz-amount))+1);
		}
	}
	
	/**
	 * Checks whether the given transport order blocks can be combined for processing of a get or put operation.
	 * @param block1 the first block
	 * @param block2 the second block
	 * @param get wether checking for get or put operation
	 * @return true if can be combined, else false
	 */
	public boolean canCombine(TT11Block block1, TT11Block block2, boolean get) {
		int fork1=block1.getAssociatedFork();
		int fork2=block2.getAssociatedFork();
		int aisle1=get?block1.getSourceAisle():block1.getDestinationAisle();
		int aisle2=get?block2.getSourceAisle():block2.getDestinationAisle();
		int x1=get?block1.getSourceX():block1.getDestinationX();
		int x2=get?block2.getSourceX():block2.getDestinationX();
		int y1=get?block1.getSourceY():block1.getDestinationY();
		int y2=get?block2.getSourceY():block2.getDestinationY();
		int side1=get?block1.getSourceSide():block1.getDestinationSide();
		int side2=get?block2.getSourceSide():block2.getDestinationSide();
		int depth1=get?block1.getSourceDepth():block1.getDestinationDepth();
		int depth2=get?block2.getSourceDepth():block2.getDestinationDepth();
		// On the same fork, blocks combine only for one rack cell (aisle, x, y, side) with the
		// signed depth difference below placesz. On different forks, they combine when they are on
		// the same level and the fork gap equals the x gap. For example, fork 2 at x 11 and fork 1
		// at x 10 combine.
		if (fork1==fork2) {
			if (aisle1==aisle2 && x1==x2 && y1==y2 && side1==side2 && (depth1-depth2)<placesz) {
				return true;
			}
		} else {
			if (y1==y2 && fork1-fork2==x1-x2) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts a move to pick up the item given
	 * by the specified order block.
	 * @param block the order block  
	 */
	public void moveToSource(TT11Block block) {
		int fork=block.getAssociatedFork();
		int aisle=block.getSourceAisle();
		int x=block.getSourceX();
		int y=block.getSourceY();
		int side=block.getSourceSide();
		int depth=block.getSourceDepth();
		int placex=getPlacexForFork(fork);
		int placey=getPlaceyForFork(fork);
		IRackLocation location=getRackLocation(aisle,x,y,side,depth);
		core.logInfo(this,"move to source location "+location+": "+block);
		// The movement flag is set when the move starts, not when it ends. The next step is held
		// back by isMoving and then isPositioning, which onMoved sets for positioningTime after
		// the move.
		moveToRackLocation(location,aisle,x,y,side,depth,placex,placey,1);
		block.setSourceMovementComplete(true);
	}
	
	/**
	 * Starts a move to place down the item given
	 * by the specified order block. 
	 * @param block the order block  
	 */
	public void moveToDestination(TT11Block block) {
		int fork=block.getAssociatedFork();
		int aisle=block.getDestinationAisle();
		int x=block.getDestinationX();
		int y=block.getDestinationY();
		int side=block.getDestinationSide();
		int depth=block.getDestinationDepth();
		int placex=getPlacexForFork(fork);
		int placey=getPlaceyForFork(fork);
		IRackLocation location=getRackLocation(aisle,x,y,side,depth);
		core.logInfo(this,"move to destination location "+location+": "+block);
		moveToRackLocation(location,aisle,x,y,side,depth,placex,placey,1);
		block.setDestinationMovementComplete(true);
	}
	
	/**
	 * Starts get operation of given source rack location given by the specified order block.
	 * Will automatically try to combine the source operation with another transport order if possible.
	 * @param block the order block to process
	 */
	public void transferFromSource(TT11Block block) {
		List<TT11Block> combined=new ArrayList<TT11Block>();
		combined.add(block);
		for (TT11Block other: activeOrder.getToBlocks()) {
			if (other!=block && canCombine(block, other, true)) {
				core.logInfo(this, "select other order to combine get operation: "+other);
				combined.add(other);
			}
		}
		// Every combined block is checked before any item is moved, so either all gets of the
		// combination start or none do. A failed get does not enter the waiting-for-follow-up
		// state; the put path does.
		for (TT11Block _block: combined) {
			if (!runtimeCheck(activeOrder,_block,true)) {
				return;
			}
		}
		int i=0;
		for (TT11Block _block: combined) {
			int fork=_block.getAssociatedFork();
			int aisle=_block.getSourceAisle();
			int x=_block.getSourceX();
			int y=_block.getSourceY();
			int side=_block.getSourceSide();
			int depth=_block.getSourceDepth();
			int placex=getPlacexForFork(fork);
			int placey=getPlaceyForFork(fork);
			// Fork transfer time comes from the distance between the current position and the
			// transfer point set by the last moveToRackLocation, timed with fork speed and
			// acceleration and scaled by 1000.
			double distance=MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), transferX, transferY, transferZ);
			int time=(int)(MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration)*1000);
			core.logInfo(this, "start get operation for fork "+fork);
			// Items already on this fork place are pushed to the end away from the side being
			// served, so the free places face the rack. Side 1 compacts to the high end, any other
			// side to the low end.
			compactToSide(placex,placey,side!=1);
			IRackLocation location=getRackLocation(aisle,x,y,side,depth);
			Item item=getItemAtRackLocation(location,space,aisle,x,y,side,depth);
			item.setIntegerTag("forkX",placex);
			item.setIntegerTag("forkY",placey);
			// The order tag is what onInput looks for to send the transport notice when the item
			// arrives. The fork tags decide where the item is drawn and which fork reports it.
			item.setIntegerTag("forkZ",computeForkPlace(placesz,side,i,combined.size()));
			item.setTag("order",_block);
			((Entity)location).moveItem(this,item,time);
			lastAisle.put(fork,aisle);
			lastX.put(fork,x);
			lastY.put(fork,y);
			lastSide.put(fork, side);
			lastDepth.put(fork, depth);
			_block.setSourceMovementComplete(true);
			_block.setSourceTransferComplete(true);
			i++;
		}
	}
	
	/**
	 * Starts put operation of given destination rack location given by the specified order block.
	 * Will automatically try to combine the put operation with another transport order if possible.
	 * @param block the order block to process
	 */
	public void transferToDestination(TT11Block block) {
		List<TT11Block> combined=new ArrayList<TT11Block>();
		combined.add(block);
		for (TT11Block other: activeOrder.getToBlocks()) {
			if (other!=block && canCombine(block, other, false)) {
				core.logInfo(this, "select other order to combine put operation: "+other);
				combined.add(other);
			}
		}
		// A failed put enters waiting-for-follow-up, which is the entity error flag. From then on
		// onTrigger does nothing and syntaxCheck accepts only a follow-up order, which replaces
		// the active order.
		for (TT11Block _block: combined) {
			if (!runtimeCheck(activeOrder,_block,false)) {
				if (getMissingSignal()==-1) {
					setWaitingForFollowUp(true);
				}
				return;
			}
		}
		for (TT11Block _block: combined) {
			int fork=_block.getAssociatedFork();
			int aisle=_block.getDestinationAisle();
			int x=_block.getDestinationX();
			int y=_block.getDestinationY();
			int side=_block.getDestinationSide();
			int depth=_block.getDestinationDepth();
			int placex=getPlacexForFork(fork);
			int placey=getPlaceyForFork(fork);
			double distance=MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), transferX, transferY, transferZ);
			int time=(int)(MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration)*1000);
			core.logInfo(this, "start put operation for fork "+fork);
			compactToSide(placex, placey, side==1);
			IRackLocation location=getRackLocation(aisle,x,y,side,depth);
			// The item is found by identity of its order tag, so the same block object that was
			// tagged on the get must still be used here.
			Item item=getItem(_block);
			item.setStringTag("space", space);
			item.setIntegerTag("aisle", aisle);
			item.setIntegerTag("x", x);
			item.setIntegerTag("y", y);
			item.setIntegerTag("side", side);
			item.setIntegerTag("depth", depth);
			item.setTag("order", _block);
			moveItem(((Entity)location),item,time);
			lastAisle.put(fork,aisle);
			lastX.put(fork,x);
			lastY.put(fork,y);
			lastSide.put(fork, side);
			lastDepth.put(fork, depth);
			_block.setDestinationMovementComplete(true);
			_block.setDestinationTransferComplete(true);
		}
	}
	
	/**
	 * Does a syntax check on the given order.
	 */
	public boolean syntaxCheck(TT11 order) {
		Set<String> sourceLocations=new HashSet<String>();
		Set<String> destinationLocations=new HashSet<String>();
		Set<String> itemIds=new HashSet<String>();
		boolean found=false;
		int followUps=0;
		for (TT11Block block: order.getToBlocks()) {
			if (block.getRequestId()==0) {
				continue;
			}
			found=true;
			// get values
			int sourceAisle=block.getSourceAisle();
			int sourceX=block.getSourceX();
			int sourceY=block.getSourceY();
			int sourceSide=block.getSourceSide();
			int sourceDepth=block.getSourceDepth();
			int destinationAisle=block.getDestinationAisle();
			int destinationX=block.getDestinationX();
			int destinationY=block.getDestinationY();
			int destinationSide=block.getDestinationSide();
			int destinationDepth=block.getDestinationDepth();
			String itemId=block.getTuBarcode().trim();
			IRackLocation sourceLocation=getRackLocation(sourceAisle,sourceX,sourceY,sourceSide,sourceDepth);
			IRackLocation destinationLocation=getRackLocation(destinationAisle,destinationX,destinationY,destinationSide,destinationDepth);
			// check logical
			String coordinate=null;
			// Rules per valid block: the order kind must be known. A follow-up is accepted exactly
			// while waiting for one. Source and destination must resolve to linked locations, and
			// none may repeat within the order. Item ids may not repeat. A follow-up item must be
			// on the forks. The first broken rule sends the whole order back with that code and
			// drops it.
			if (!block.isEmptyOrder() && !block.isTransportOrder() && !block.isPositioningOrder() && !block.isFollowUpOrder() && !block.isDataOrderDeleted()) {
				core.logError(this, "unable to execute order, unknown order: "+order);
				handleTransportError(order,42);
				return false;
			}
			if (block.isFollowUpOrder() && !isWaitingForFollowUp()) {
				core.logError(this, "unable to execute order, follow-up not expected: "+order);
				handleTransportError(order,42);
				return false;
			}
			if (!block.isFollowUpOrder() && isWaitingForFollowUp()) {
				core.logError(this, "unable to execute order, follow-up expected: "+order);
				handleTransportError(order,42);
				return false;
			}
			// Positioning and follow-up blocks have no source to check; follow-up items are
			// already on the forks.
			if (!block.isFollowUpOrder() && !block.isPositioningOrder()) {
				coordinate=sourceAisle+"/"+sourceX+"/"+sourceY+"/"+sourceSide+"/"+sourceDepth;
				if (sourceLocation==null) {
					// A missing location inside a blocked rack area gets its own code, 71, instead
					// of 70.
					boolean blocked=canHandleBlockedAreas() && isBlockedLocation(sourceAisle,sourceX,sourceY,sourceSide,sourceDepth);
					if (blocked) {
						core.logError(this, "unable to execute order, source location "+coordinate+" in blocked area");
						handleTransportError(order,71);
						return false;
					}
					core.logError(this, "unable to execute order, source location "+coordinate+" not found");
					handleTransportError(order,70);
					return false;
				} else if (sourceLocations.contains(coordinate)) {
					core.logError(this, "unable to execute order, multiple references to the same source location "+coordinate);
					handleTransportError(order,70);
					return false;
				} else {
					sourceLocations.add(coordinate);
				}
			}
			coordinate=destinationAisle+"/"+destinationX+"/"+destinationY+"/"+destinationSide+"/"+destinationDepth;
			if (destinationLocation==null) {
				boolean blocked=canHandleBlockedAreas() && isBlockedLocation(destinationAisle,destinationX,destinationY,destinationSide,destinationDepth);
				if (blocked) {
					core.logError(this, "unable to execute order, destination location "+coordinate+" in blocked area");
					handleTransportError(order,71);
					return false;
				}
				core.logError(this, "unable to execute order, destination location "+coordinate+" not found ");
				handleTransportError(order,70);
				return false;
			} else if (destinationLocations.contains(coordinate)) {
				core.logError(this, "unable to execute order, multiple refreneces to the same destination location "+coordinate);
				handleTransportError(order,70);
				return false;
			} else {
				destinationLocations.add(coordinate);
			}
			if (block.isFollowUpOrder() || block.isTransportOrder()) {
				if (itemIds.contains(itemId)) {
					core.logError(this, "unable to execute order, multiple references to the same item "+itemId);
					handleTransportError(order,70);
					return false;
				} else if (block.isFollowUpOrder() && !this.hasItem(itemId)) {
					core.logError(this, "unable to execute order, no item "+itemId+" to follow-up: "+order);
					handleTransportError(order,82);
					return false;
				} else {
					itemIds.add(block.getTuBarcode().trim());
				}
			}
			if (block.isFollowUpOrder()) {
				followUps++;
			}
		}
		// A follow-up order must name every item on the forks. With two items held, one follow-up
		// block is rejected.
		if (followUps>0 && followUps<items.size()) {
			core.logError(this, "unable to execute order, too much items to follow-up: "+order);
			handleTransportError(order,70);
			return false;
		} else if (!found) {
			core.logError(this, "unable to execute order, no block with a valid request id found: "+order);
			return false;
		}
		if (!TelegramValidation.syntaxCheck(order, this)) {
			core.logError(this, "unable to execute order, syntax validation failed: "+order);
			return false;
		}
		return true;
	}
	
	/**
	 * Does a runtime check on the given transport order before execution. 
	 * @param order the order
	 * @param block the block of the order to be checked including source and destination locations
	 * @param get wether block is handled with get operation
	 * @return true if can be executed, else false
	 */
	public boolean runtimeCheck(TT11 order, TT11Block block, boolean get) {
		// get values
		int sourceAisle=block.getSourceAisle();
		int sourceX=block.getSourceX();
		int sourceY=block.getSourceY();
		int sourceSide=block.getSourceSide();
		int sourceDepth=block.getSourceDepth();
		int destinationAisle=block.getDestinationAisle();
		int destinationX=block.getDestinationX();
		int destinationY=block.getDestinationY();
		int destinationSide=block.getDestinationSide();
		int destinationDepth=block.getDestinationDepth();
		IRackLocation sourceLocation=getRackLocation(sourceAisle,sourceX,sourceY,sourceSide,sourceDepth);
		IRackLocation destinationLocation=getRackLocation(destinationAisle,destinationX,destinationY,destinationSide,destinationDepth);
		boolean isSourceRack=isRack(sourceLocation);
		boolean isDestinationRack=isRack(destinationLocation);
		int found=0;
		int expected=0;
		// check forced errors
		if (get) {
			String tuId=block.getTuBarcode();
			AbstractSRMError forcedError=getError(tuId,true,false,isSourceRack);
			if (forcedError!=null) {
				core.logError(this, "unable to execute get order, error code "+forcedError.getCode()+" forced for id "+tuId+": "+order);
				int errorCode=forcedError.getCode();
				// A forced error marked as reset fires once and is then removed, so the next
				// attempt on the same id passes.
				if (forcedError.isReset()) {
					forcedErrors.remove(forcedError);
				}
				handleTransportError(order,errorCode);
				return false;
			}
		} else {
			String tuId=block.getTuBarcode();
			AbstractSRMError forcedError=getError(tuId,false,false,isDestinationRack);
			if (forcedError!=null) {
				core.logError(this, "unable to execute put order, error code "+forcedError.getCode()+" forced for id "+tuId+": "+order);
				int errorCode=forcedError.getCode();
				if (forcedError.isReset()) {
					forcedErrors.remove(forcedError);
				}
				handleTransportError(order,errorCode);
				return false;
			}
		}
		// check item presence and blocking items at source or destination
		if (get) {
			Set<Item> handle=new HashSet<Item>();
			Set<Item> between=new HashSet<Item>();
			String coordinate=sourceAisle+"/"+sourceX+"/"+sourceY+"/"+sourceSide+"/"+sourceDepth;
			core.logInfo(this,"check source location at coordinate "+coordinate+" to execute get order");
			// A non-rack source must hold at least one item; found counts every item on that
			// entity.
			if (!isSourceRack) {
				Entity entity=(Entity)sourceLocation;
				found+=entity.getItems().size();
				expected++;
			}
			if (isSourceRack) {
				Item item=getItemAtRackLocation(sourceLocation,space,sourceAisle,sourceX,sourceY,sourceSide,sourceDepth);
				if (item==null) {
					core.logError(this, "unable to continue get order, source rack location empty: "+order);
					handleTransportError(order,102);
					return false;
				}
				handle.add(item);
				between.addAll(getItemsBetween(sourceLocation, space, sourceAisle, sourceX, sourceY, sourceSide, sourceDepth, (Entity)sourceLocation));
			}
			// The target item itself is not counted as blocking; only other items on the line to
			// the cell are.
			between.removeAll(handle);
			if (!between.isEmpty()) {
				core.logError(this, "unable to continue get order, source rack location blocked with other items between found "+between+" when trying to handle "+handle+": "+order);
				handleTransportError(order,113);
				return false;
			}
			if (found<expected) {
				core.logError(this, "unable to continue get order, not enough items at source transfer location: "+order);
				handleTransportError(order,118);
				return false;
			}
		} else {
			Set<Item> between=new HashSet<Item>();
			String coordinate=destinationAisle+"/"+destinationX+"/"+destinationY+"/"+destinationSide+"/"+destinationDepth;
			core.logInfo(this,"check destination location at coordinate "+coordinate+" to execute put order");
			if (isDestinationRack) {
				Item item=getItemAtRackLocation(destinationLocation,space,destinationAisle,destinationX,destinationY,destinationSide,destinationDepth);
				if (item!=null) {
					core.logError(this, "unable to continue put order, destination rack location already occupied by another item "+item+": "+order);
					handleTransportError(order,101);
					return false;
				}
				between.addAll(getItemsBetween(destinationLocation, space, destinationAisle, destinationX, destinationY, destinationSide, destinationDepth, (Entity)destinationLocation));
				if (!between.isEmpty()) {
					core.logError(this, "unable to continue put order, other items between found: "+between);
					handleTransportError(order,114);
					return false;
				}
			}
		}
		// check source and destination locations ready
		if (get) {
			// The first failed readiness check arms a deadline at now plus missingSignalTimeout
			// and retriggers at that deadline. The check only fails once that deadline has passed
			// while the location is still not ready. A value of -1 means no deadline is armed.
			if (canHandleMissingSignals() && !isSourceRack && !sourceLocation.readyForGet()) {
				if (getMissingSignal()==-1) {
					core.logInfo(this, "unable to continue get order, source location is not ready, wait for storage signal: "+order);
					setMissingSignal(core.now()+getMissingSignalTimeout());
					triggerEntity(this,getMissingSignalTimeout());
					return false;
				} else if (getMissingSignal()!=-1 && getMissingSignal()<=core.now()){
					core.logError(this, "unable to continue get order, missing storage signal timeout is over for order: "+order);
					setMissingSignal(-1);
					handleTransportError(order,111);
					return false;
				}
				return false;
			}
		} else {
			if (canHandleMissingSignals() && !isDestinationRack && !destinationLocation.readyForPut()) {
				if (getMissingSignal()==-1) {
					core.logInfo(this, "unable to continue put order, destination location is not ready, wait for retrieval signal: "+order);
					setMissingSignal(core.now()+getMissingSignalTimeout());
					triggerEntity(this,getMissingSignalTimeout());
					return false;
				} else if (getMissingSignal()!=-1 && getMissingSignal()<=core.now()){
					core.logError(this, "unable to continue put order, missing retrieval signal timeout is over for order: "+order);
					setMissingSignal(-1);
					handleTransportError(order,112);
					return false;
				}
				return false;
			}
		}
		setMissingSignal(-1);
		// check id mismatch
		if (get && canHandleTuErrors() && !isSourceRack) {
			String tu=block.getTuBarcode();
			if (!tu.trim().equals("0")) {
				if (!sourceLocation.hasItem(tu)) {
					core.logError(this, "unable to execute order, id mismatch at location "+sourceLocation.toString()+":"+order);
					handleTransportError(order,33);
					return false;
				}
			}
		}
		// do telegram runtime validation
		if (!TelegramValidation.runtimeCheck(order, this)) {
			core.logError(this, "unable to execute order, runtime validation failed: "+order);
			return false;
		}
		return true;
	}
	
	/**
	 * Handles a follow-up order.
	 * @param order the order
	 */
	public void handleFollowUpOrder(TT11 order) {
		core.logInfo(this, "handle follow-up order: "+order);
		// Blocks whose item is still on a fork resume at the destination steps on the fork that
		// holds them. Blocks whose item is gone are closed at once with status 200 and take no
		// further steps.
		for (TT11Block block: order.getToBlocks()) {
			if (block.getRequestId()==0) {
				continue;
			}
			Item item=getItemById(block.getTuBarcode(),true);
			if (item!=null) {
				int fork=getForkFor(item);
				item.setTag("order",block);
				block.setAssociatedFork(fork);
				block.setSourceMovementComplete(true);
				block.setSourceTransferComplete(true);
			} else {
				block.setSourceMovementComplete(true);
				block.setSourceTransferComplete(true);
				block.setDestinationMovementComplete(true);
				block.setDestinationTransferComplete(true);
				block.setOrderStatus2(200);
			}
		}
		// The follow-up order replaces the active order, and leaving the waiting state lets
		// onTrigger run again.
		activeOrder=order;
		setWaitingForFollowUp(false);
		triggerEntity();
	}
	
	/**
	 * Handles a transport notice to be sent when an item arrives in front of a source rack.
	 * @param order the order at the transfer location
	 * @param block the order block
	 * @param item the item arrived in front of the source rack
	 */
	public void handleTransportNotice(TT11 order, TT11Block block, Item item) {
		core.logInfo(this, "handle transport notice : "+order);
		block.setOrderStatus2(21);
		block.setLastAisle(lastAisle.get(1));
		block.setLastDevice(getNumber());
		block.setLastX(0);
		block.setLastY(0);
		block.setLastSide(block.getSourceSide());
		// The notice reports the fork place along z as depth and x and y as 0, with the aisle of
		// fork 1.
		block.setLastDepth(item.getIntegerTag("forkZ"));
		// While other items of a combined transfer are still moving, the notice is held back. The
		// last arrival sends the order once, with every block updated.
		if (!inTransfer()) {
			sendTelegram(order);
		} else {
			core.logInfo(this, "skip sending of transport notice until all item transfers are complete: "+order);
		}
	}
	
	/**
	 * Handles a transport complete notice to be sent when an item arrives in front of a destination rack.
	 * @param order the order at the transfer location
	 * @param block the order block
	 * @param item the item arrived in front of the destination rack
	 */
	public void handleTransportCompletion(TT11 order, TT11Block block, Item item) {
		core.logInfo(this, "handle transport completion : "+order);
		block.setOrderStatus2(1);
		block.setLastAisle(block.getDestinationAisle());
		block.setLastDevice(block.getDestinationDevice());
		block.setLastX(block.getDestinationX());
		block.setLastY(block.getDestinationY());
		block.setLastSide(block.getDestinationSide());
		block.setLastDepth(block.getDestinationDepth());
		if (!inTransfer()) {
			sendTelegram(order);
		} else {
			core.logInfo(this, "skip sending of transport notice until all item transfers are complete: "+order);
		}
		// An order is finished once every block with a request id has status 1. Only then is the
		// active order cleared and the buffer mode flipped.
		if (isFinished(order)) {
			if (bufferMode==BUFFER_MODE_RETRIEVAL) {
				core.logInfo(this, "active order finished, switch to storage mode");
				bufferMode=BUFFER_MODE_STORAGE;
			} else {
				core.logInfo(this, "active order finished, switch to retrieval mode");
				bufferMode=BUFFER_MODE_RETRIEVAL;
			}
			activeOrder=null;
		}
	}
	
	/**
	 * Handles a transport error to be sent to the NGKP.
	 * @param order the order
	 * @param errorCode the error code
	 */
	public void handleTransportError(TT11 order, int errorCode) {
		for (TT11Block block: order.getToBlocks()) {
			// Blocks already completed with status 1 keep it, so the error telegram reports only
			// the unfinished ones. The order is dropped, not put back into the buffer.
			if (block.getRequestId()!=0 && block.getOrderStatus2()!=1) {
				block.setOrderStatus2(errorCode);
			}
		}
		sendTelegram(order);
		activeOrder=null;
		triggerEntity();
		triggerObservers();
	}
	
	/**
	 * @see com.dalmelix.simulation.entities.ISRMPositioner#onPositioningFinished()
	 */
	@Override
	public void onPositioningFinished() {
		setPositioning(false);
		// This runs after every move, but only a positioning order is completed here. Its
		// destination becomes the last position of fork 1, with depth fixed at 1. The item
		// argument is null because no item moves.
		if (activeOrder!=null && isPositioniningOrder(activeOrder)) {
			for (TT11Block block: activeOrder.getToBlocks()) {
				if (block.getRequestId()!=0) {
					core.logInfo(this, "positioning order complete: "+activeOrder);
					lastAisle.put(1, block.getDestinationAisle());
					lastX.put(1, block.getDestinationX());
					lastY.put(1, block.getDestinationY());
					lastSide.put(1, block.getDestinationSide());
					lastDepth.put(1, 1);
					handleTransportCompletion(activeOrder,block,null);
				}
			}
		}
		triggerEntity();
		triggerObservers();
	}
	
	/**
	 * Checks wether given location is a rack or not.
	 * @param aisle the aisle
	 * @param x the x coordinate
	 * @param y the level
	 * @param side the side
	 * @param depth the depth
	 * @return true if rack location, else false
	 */
	public boolean isRack(int aisle, int x, int y, int side, int depth) {
		IRackLocation location=getRackLocation(aisle,x,y,side,depth);
		return isRack(location);
	}
	
	/**
	 * Checks wether the given location is a rack or not.
	 * @param location the location to check
	 * @return true if rack location, else false
	 */
	public boolean isRack(IRackLocation location) {
		// A null location is not a rack.
		if (location!=null && location.isRack()) {
			return true;
		}
		return false;
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onMoved(double, double, double)
	 */
	@Override
	public void onMoved(double x, double y, double z) {
		super.onMoved(x, y, z);
		positioning=true;
		SRM2PositioningFinishedEvent event=new SRM2PositioningFinishedEvent();
		// The positioning-finished event fires positioningTime after the move ends, in core.now()
		// units; until then the device counts as positioning.
		event.setTime(core.now()+positioningTime);
		event.setSrm(this);
		core.addEvent(event);
	}
	
	/**
	 * Gets item at given rack location, falling back to the closest item for stateful locations.
	 * @param _location the rack location entity
	 * @param _space the selected space
	 * @param _aisle the selected aisle
	 * @param _x the selected x
	 * @param _y the selected y
	 * @param _side the selected side
	 * @param _currentDepth the selected depth
	 * @return the item or null
	 */
	public Item getItemAtRackLocation(IRackLocation _location, String _space, int _aisle, int _x, int _y, int _side, int _currentDepth) {
		// A stateless location answers only with its exact cell. A stateful one falls back to the
		// item nearest the cell position within itemTolerance.
		Item item=_location.getItemAtRackLocation(_space, _aisle, _x, _y, _side, _currentDepth);
		if (item!=null) {
			return item;
		}
		if (!_location.isStateless()) {
			Entity entity=(Entity)_location;
			double x=_location.getRackLocationPosx(_space, _aisle, _x, _y, _side, _currentDepth);
			double y=_location.getRackLocationPosy(_space, _aisle, _x, _y, _side, _currentDepth);
			double z=_location.getRackLocationPosz(_space, _aisle, _x, _y, _side, _currentDepth);
			return CoreUtils.getClostestItem(entity, x, y, z, this.itemTolerance,this.itemTolerance,0.01);
		}
		return null;
	}
	
	/**
	 * Gets all items between the SRM and the given target cell location.
	 * @param _location the location
	 * @param _space target cell space
	 * @param _aisle target cell aisle
	 * @param _x target cell x
	 * @param _y target cell y
	 * @param _side target cell side
	 * @param _currentDepth target cell depth
	 * @param entities the entities to check
	 * @return the set of items between the SRM and the target cell
	 */
	public Set<Item> getItemsBetween(IRackLocation _location, String _space, int _aisle, int _x, int _y, int _side, int _currentDepth, Set<Entity> entities) {
		Set<Item> set=new HashSet<Item>();
		for (Entity entity: entities) {
			set.addAll(getItemsBetween(_location,_space,_aisle,_x,_y,_side,_currentDepth,entity));
		}
		return set;
	}
	
	/**
	 * Gets all items of the given entity between the SRM and the given target cell location.
	 * Stateless locations yield no items.
	 */
	public Set<Item> getItemsBetween(IRackLocation _location, String _space, int _aisle, int _x, int _y, int _side, int _currentDepth, Entity entity) {
		double x1=getInterpolatedPosx();
		double y1=getInterpolatedPosy();
		double x2=_location.getRackLocationPosx(_space, _aisle, _x, _y, _side, _currentDepth);
		double y2=_location.getRackLocationPosy(_space, _aisle, _x, _y, _side, _currentDepth);
		double z2=_location.getRackLocationPosz(_space, _aisle, _x, _y, _side, _currentDepth);
		// Only stateful rack locations hold items, so stateless ones never block. The line is
		// taken at the target height z2 at both ends, from the device's current x and y to the
		// cell.
		if ((entity instanceof IRackLocation)) {
			IRackLocation l=(IRackLocation)entity;
			if (!l.isStateless()) {
				return CoreUtils.getAllItemsBetween(entity, x1, y1, z2, x2, y2, z2, this.itemTolerance);
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Checks wether the SRM supports handling of TU errors on retrieval from rack.
	 * @return true if supported, else false
	 */
	public boolean canHandleTuErrors() {
		return true;
	}
	
	/**
	 * Checks wether the SRM supports handling of missing signals when storing or retrieving from racks.
	 * @return true if supported, else false
	 */
	public boolean canHandleMissingSignals() {
		return true;
	}
	
	/**
	 * Checks wether the SRM supports handling of inactive areas when storing or retrieving from racks.
	 * @return true if supported, else false
	 */
	public boolean canHandleBlockedAreas() {
		return true;
	}
	
	/**
	 * Gets the fork place x for given fork.
	 * @param fork the fork
	 * @return the place coordinate x
	 */
	public int getPlacexForFork(int fork) {
		// Forks are laid out along whichever of placesx and placesy is larger; on a tie they run
		// along y. With placesx 2 and placesy 1, fork 2 sits at place 2/1. getForkFor reverses
		// this by taking the larger of the two tags.
		return placesx>placesy?fork:1;
	}
	
	/**
	 * Gets the fork place y for given fork.
	 * @param fork the fork
	 * @return the place coordinate y
	 */
	public int getPlaceyForFork(int fork) {
		return placesx>placesy?1:fork;
	}
	
	/**
	 * Gets the fork associated with the given item.
	 * @param item the item used by the fork
	 * @return the fork
	 */
	public int getForkFor(Item item) {
		int _placex=item.getIntegerTag("forkX");
		int _placey=item.getIntegerTag("forkY");
		return _placex>_placey?_placex:_placey;
	}
	
	/**
	 * Prepares the items to be handled with the specified transport order.
	 * @param order the order to handle
	 */
	public void prepareItems(TT11 order) {
		// remove unused items
		for (TT11Block block: order.getToBlocks()) {
			// Items of blocks whose data was deleted leave through onOutput, so the normal output
			// handling runs for them.
			if (block.isDataOrderDeleted()) {
				Item item=getItemById(block.getTuBarcode(),true);
				if (item!=null) {
					onOutput(this,item);
				}
			}
		}
		// create items at a stateless rack  
		for (TT11Block block: order.getToBlocks()) {
			if (block.isTransportOrder()) {
				int aisle=block.getSourceAisle();
				int side=block.getSourceSide();
				int x=block.getSourceX();
				int y=block.getSourceY();
				int depth=block.getSourceDepth();
				IRackLocation location=getRackLocation(aisle,x,y,side,depth);
				// A stateless rack holds no items, so the item to fetch is created at the source
				// cell with the cell tags and rotation. A stateful rack already holds it, and it
				// is only unhidden.
				if (location.isStateless()) {
					if (location.isRack()) {
						Entity rack=(Entity)location;
						Item item=createItem(block);
						item.setEntity(rack);
						item.setStringTag("space",space);
						item.setIntegerTag("aisle",aisle);
						item.setIntegerTag("x",x);
						item.setIntegerTag("y",y);
						item.setIntegerTag("side",side);
						item.setIntegerTag("depth",depth);
						item.setRotation(itemRotation);
						rack.addItem(null, item);
					}
				} else {
					if (location.isRack()) {
						Item item=getItemAtRackLocation(location,space,aisle,x,y,side,depth);
						if (item!=null) {
							item.setBooleanTag("hide", false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates a new item based on information from the given transport order block.
	 * @param block the transport order block
	 * @return the new item
	 */
	public Item createItem(TT11Block block) {
		Item item=new Item();
		item.setId(block.getTuBarcode());
		return item;
	}
	
	/**
	 * Gets all connected entities that are transfer points for this SRM.
	 * @return the set of entities linked as transfer points
	 */
	public Set<Entity> getAllTransferPoints() {
		Set<Entity> set=new HashSet<Entity>();
		for (Entity entity: inputs) {
			if (isTransferpoint(entity)) {
				set.add(entity);
			}
		}
		for (Entity entity: outputs) {
			if (isTransferpoint(entity)) {
				set.add(entity);
			}
		}
		return set;
	}
	
	/**
	 * Gets all connected entities that are racks for this SRM.
	 * @return the set of entities linked as rack entities
	 */
	public Set<Entity> getAllRacks() {
		Set<Entity> set=new HashSet<Entity>();
		for (Entity entity: inputs) {
			if (isRack(entity)) {
				set.add(entity);
			}
		}
		for (Entity entity: outputs) {
			if (isRack(entity)) {
				set.add(entity);
			}
		}
		return set;
	}
	
	/**
	 * Checks whether the given object is a transfer point.
	 * @return true if transfer point, else false
	 */
	public boolean isTransferpoint(Object object) {
		// Any linked IRackLocation that is not a rack counts as a transfer point.
		if (object instanceof IRackLocation) {
			IRackLocation location=(IRackLocation)object;
			if (!location.isRack()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks whether the given object is a rack.
	 * @return true if rack, else false
	 */
	public boolean isRack(Object object) {
		if (object instanceof IRackLocation) {
			IRackLocation location=(IRackLocation)object;
			if (location.isRack()) {
				return true;
			}
		}
		return false;
	}
	
	// ------------------------------------------------------------------------
	// Helper Methods for Status Handling
	// ------------------------------------------------------------------------

	/**
	 * Handles a status request telegram.
	 */
	public void handleStatusRequest(int requestId) {
		TT34 tt34=new TT34();
		tt34.setRequestID(requestId);
		tt34.setSrmNo(number);
		tt34.getSystemStatus()[1][0]=!isAutomaticOff();							// automatic on
		tt34.getSystemStatus()[1][6]=isDeviceError();							// device error
		tt34.getSystemStatus()[0][2]=isWaitingForFollowUp();					// rack error pending
		// Fork n with place p is read as getItemAtFork(n, p). The flags for forks 1 to 4 map to
		// fork/place 1/1, 1/2, 2/1 and 2/2.
		tt34.getActivities()[0][0]=getItemAtFork(1,1)==null;  					// fork 1 empty
		tt34.getActivities()[0][1]=getItemAtFork(1,1)!=null;					// fork 1 occupied
		tt34.getActivities()[0][2]=getItemAtFork(1,2)==null;  					// fork 2 empty
		tt34.getActivities()[0][3]=getItemAtFork(1,2)!=null;					// fork 2 occupied
		tt34.getActivities()[0][4]=getItemAtFork(2,1)==null;  					// fork 3 empty
		tt34.getActivities()[0][5]=getItemAtFork(2,1)!=null;					// fork 3 occupied
		tt34.getActivities()[0][6]=getItemAtFork(2,2)==null;  					// fork 4 empty
		tt34.getActivities()[0][7]=getItemAtFork(2,2)!=null;					// fork 4 occupied
		// The count is of blocks with a request id, buffered and active, not of orders.
		tt34.getActivities()[1][0]=getTotalOrderCount()>0;						// positioning active
		tt34.setNumberOfOrders(getTotalOrderCount());
		tt34.setAisle(lastAisle.get(1));
		tt34.setxCoordinate(lastX.get(1));
		tt34.setyCoordinate(lastY.get(1));
		// The z coordinate packs side and depth: side 2 with depth 3 is sent as 23.
		tt34.setzCoordinate(lastSide.get(1)*10+lastDepth.get(1));
		tt34.setCurrentPalletTypeFork1(getItemTypeAtFork(1,1));
		tt34.setCurrentPalletTypeFork2(getItemTypeAtFork(1,2));
		tt34.setCurrentPalletTypeFork3(getItemTypeAtFork(2,1));
		tt34.setCurrentPalletTypeFork4(getItemTypeAtFork(2,2));
		// Slots 0 to 3 carry request ids of the active order's blocks. Later slots carry the first
		// blocks of the first buffered orders; missing blocks or orders give 0.
		tt34.getOrderInfo()[0]=getActiveRequestId(0);
		tt34.getOrderInfo()[1]=getActiveRequestId(1);
		tt34.getOrderInfo()[2]=getActiveRequestId(2);
		tt34.getOrderInfo()[3]=getActiveRequestId(3);
		tt34.getOrderInfo()[4]=getBufferRequestId(0,0);
		tt34.getOrderInfo()[5]=getBufferRequestId(0,1);
		tt34.getOrderInfo()[6]=getBufferRequestId(0,2);
		tt34.getOrderInfo()[7]=getBufferRequestId(1,0);
		tt34.getOrderInfo()[8]=getBufferRequestId(1,1);
		tt34.getOrderInfo()[9]=getBufferRequestId(1,2);
		tt34.getOrderInfo()[10]=getBufferRequestId(2,0);
		tt34.getOrderInfo()[11]=getBufferRequestId(2,1);
		sendTelegram(tt34);
	}
	
	/**
	 * Gets the currently active request id at the specified block index.
	 * @param index the order block index
	 * @return the id
	 */
	public int getActiveRequestId(int index) {
		// Indexes past the block list give 0.
		if (activeOrder!=null && index<activeOrder.getToBlocks().length) {
			TT11Block block=activeOrder.getToBlocks()[index];
			return block.getRequestId();
		}
		return 0;
	}
	
	/**
	 * Gets the request id at the specified buffer index.
	 * @param orderIndex the index of the order
	 * @param blockIndex the index of the order block
	 * @return the id
	 */
	public int getBufferRequestId(int orderIndex, int blockIndex) {
		// Indexes past the buffer or the block list give 0.
		if (orderIndex<orders.size()) {
			TT11 order=orders.get(orderIndex);
			if (blockIndex<order.getToBlocks().length) {
				TT11Block block=order.getToBlocks()[blockIndex];
				return block.getRequestId();
			}
		}
		return 0;
	}

	/**
	 * Gets the next storage order.
	 * @return order the order
	 */
	public TT11 getNextStorageOrder() {
		for (TT11 order: orders) {
			if (isStorageOrder(order)) {
				return order;
			}
		}
		return null;
	}
	
	/**
	 * Gets the next retrieval order.
	 * @return order the order
	 */
	public TT11 getNextRetrievalOrder() {
		for (TT11 order: orders) {
			if (!isStorageOrder(order)) {
				return order;
			}
		}
		return null;
	}
	
	/**
	 * Gets the amount of active orders in buffer and active order.
	 * @return the total order count
	 */
	public int getTotalOrderCount() {
		int size=0;
		for (TT11 order: orders) {
			for (TT11Block block: order.getToBlocks()) {
				if (block.getRequestId()!=0) {
					size++;
				}
			}
		}
		if (activeOrder!=null) {
			for (TT11Block block: activeOrder.getToBlocks()) {
				if (block.getRequestId()!=0) {
					size++;
				}
			}
		}
		return size;
	}
	
	/**
	 * Checks wether has an active order or not.
	 * @return true if has order, else false
	 */
	public boolean hasActiveOrder() {
		return this.activeOrder!=null;
	}
	
	/**
	 * Handles control settings.
	 * @param tt30 the telegram to handle
	 */
	public void handleControlSetting(TT30 tt30) {
		// Automatic on reports status at once; automatic off changes only the flags.
		if (tt30.getActions()[1]) {
			core.logInfo(this, "handle control settings: automatic on: "+tt30);
			setAutomaticOff(false);
			setAutomaticOffByMfs(false);
			handleStatusRequest(0);
		} else if (tt30.getActions()[2]) {
			core.logInfo(this, "handle control settings: automatic off: "+tt30);
			setAutomaticOffByMfs(true);
			setAutomaticOff(true);
		}
		triggerEntity();
	}
	
	/**
	 * Checks wether the transport order is a follow-up order.
	 * @param order the transport order
	 * @return true if follow-up order, else false
	 */
	public boolean isFollowUpOrder(TT11 order) {
		// The first block with a request id decides whether the whole order is a follow-up.
		for (TT11Block block: order.getToBlocks()) {
			if (block.getRequestId()!=0) {
				return block.isFollowUpOrder();
			}
		}
		return false;
	}
	
	/**
	 * Checks wether the transport order is a storage order.
	 * @param order the transport order
	 * @return true if storage order, else false
	 */
	public boolean isStorageOrder(TT11 order) {
		// The first block with a request id decides the kind: a non-rack source means storage. An
		// unresolved source, or an order without valid blocks, counts as retrieval.
		for (TT11Block block: order.getToBlocks()) {
			if (block.getRequestId()!=0) {
				int aisle=block.getSourceAisle();
				int x=block.getSourceX();
				int y=block.getSourceY();
				int side=block.getSourceSide();
				int depth=block.getSourceDepth();
				IRackLocation location=getRackLocation(aisle,x,y,side,depth);
				if (location!=null) {
					return !location.isRack();
				} else {
					return false;
				}
			}
		}	
		return false;
	}
	
	/**
	 * Checks wether the transport order is a retrieval order..
	 * @param order the transport order
	 * @return true if retrieval order, else false
	 */
	public boolean isRetrievalOrder(TT11 order) {
		return !isStorageOrder(order);
	}
	
	/**
	 * Checks wether the transport order is a positioning order..
	 * @param transportOrder the transport order
	 * @return true if positioning order, else false
	 */
	public boolean isPositioniningOrder(TT11 transportOrder) {
		for (TT11Block block: transportOrder.getToBlocks()) {
			if (block.isPositioningOrder()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks wether the given transport order is finished.
	 * @param order the transport order
	 * @return true if transport order finished
	 */
	public boolean isFinished(TT11 order) {
		for (TT11Block block: order.getToBlocks()) {
			if (block.getRequestId()!=0 && block.getOrderStatus2()!=1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Discards all active and buffered orders.
	 */
	public void discardOrders() {
		core.logInfo(this, "discarding all orders");
		if (activeOrder!=null) {
			// Every block of the active order gets status 204 and is reported. Buffered orders are
			// dropped without any telegram.
			for (TT11Block block: activeOrder.getToBlocks()) {
				block.setOrderStatus2(204); 
			}
			sendTelegram(activeOrder);
			activeOrder=null;
		}
		orders.clear();
	}
	
	// ------------------------------------------------------------------------
	// Misc Helpers
	// ------------------------------------------------------------------------

	/**
	 * Moves to pickup or place down the item at given rack location.
	 * @param location the rack location
	 * @param aisle the selected aisle
	 * @param x the selected x
	 * @param y the selected y
	 * @param side the selected side
	 * @param depth the selected depth
	 * @param placex the fork place target x
	 * @param placey the fork place target y
	 * @param placez the fork place target z
	 */
	public void moveToRackLocation(IRackLocation location, int aisle, int x, int y, int side, int depth, int placex, int placey, int placez) {
		// The target is the cell position minus the fork place offset, so that the chosen fork
		// place, not the device centre, lines up with the cell.
		transferX=location.getRackLocationPosx(space, aisle, x, y, side, depth)-getPlaceOffsetx(placex,placey,placez);
		transferY=location.getRackLocationPosy(space, aisle, x, y, side, depth)-getPlaceOffsety(placex,placey,placez);
		transferZ=location.getRackLocationPosz(space, aisle, x, y, side, depth)-getPlaceOffsetz(placex,placey,placez);
		double startx=getInterpolatedPosx();
		double starty=getInterpolatedPosy();
		double startz=getInterpolatedPosz();
		// Travel happens only along the orientation axis, plus lift; the other horizontal
		// coordinate stays where it is.
		double stopx=moveAlongX()?transferX:startx;
		double stopy=moveAlongY()?transferY:starty;
		double stopz=moveAlongZ()?transferZ:startz;
		int time=movingTime(startx,starty,startz,stopx,stopy,stopz);
		setLayer(location.getLayer());
		moveEntity(stopx,stopy,stopz,time);
		// The retrigger at the end of the move lets onTrigger pick the next step.
		triggerEntity(this,time);
	}
	
	/**
	 * Checks wether the device travels along the x axis.
	 */
	public boolean moveAlongX() {
		return orientation.equals("x");
	}
	
	/**
	 * Checks wether the device travels along the y axis.
	 */
	public boolean moveAlongY() {
		return orientation.equals("y");
	}
	
	/**
	 * Checks wether the device lifts along the z axis.
	 */
	public boolean moveAlongZ() {
		return true;
	}
	
	/**
	 * Computes the moving time in milliseconds as the maximum of travel and lift times.
	 */
	public int movingTime(double startx, double starty, double startz, double stopx, double stopy, double stopz) {
		// Travel and lift run at the same time, so the slower axis sets the time. For example,
		// 1200 ms travel and 800 ms lift give 1200 ms.
		int timex=(int)(MathUtils.motionTime(Math.abs(stopx-startx), travelSpeed, travelAcceleration, travelAcceleration)*1000);
		int timey=(int)(MathUtils.motionTime(Math.abs(stopy-starty), travelSpeed, travelAcceleration, travelAcceleration)*1000);
		int timez=(int)(MathUtils.motionTime(Math.abs(stopz-startz), liftSpeed, liftAcceleration, liftAcceleration)*1000);
		return Math.max(Math.max(timex,timey),timez);
	}
	
	/**
	 * Sends a telegram to a NGKP.
	 * @param telegram the telegram to send
	 */
	public void sendTelegram(NGKPTelegram telegram) {
		// Sender, receiver and port are stamped on every outgoing telegram. Without a connector
		// the telegram is logged and dropped.
		telegram.setSenderID(senderId);
		telegram.setReceiverID(receiverId);
		telegram.setPort(senderPort);
		if (connector!=null) {
			connector.sendTelegram(this,telegram);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: "+telegram);
		}
	}
	
	/**
	 * Compacts items located at the specified place to left or right hand side.
	 * @param placex the place x
	 * @param placey the place y
	 * @param left true if items stored in negative z, else positive z
	 */
	public void compactToSide(int placex, int placey, final boolean left) {
		List<Item> list=new ArrayList<Item>();
		for (Item item: items) {
			if (item.getIntegerTag("forkX")==placex && item.getIntegerTag("forkY")==placey) {
				list.add(item);
			}
		}
		Collections.sort(list, new Comparator<Item>() {
			@Override
			public int compare(Item item1, Item item2) {
				int place1=item1.getIntegerTag("forkZ");
				int place2=item2.getIntegerTag("forkZ");
				if (place1<place2) {
					return -1;
				} else if (place1>place2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		// Items keep their order along z but close up at one end. With placesz 3 and items at 1
		// and 3, the left case gives 1 and 2 and the right case gives 2 and 3. Positions are
		// recomputed from the new tags.
		if (left) {
			for (int i=0;i<list.size();i++) {
				Item item=list.get(i);
				item.setIntegerTag("forkZ",i+1);
				item.setPosx(getInputOffsetx(null,item));
				item.setPosy(getInputOffsety(null,item));
				item.setPosz(getInputOffsetz(null,item));
			}
		} else {
			for (int i=0;i<list.size();i++) {
				Item item=list.get(i);
				item.setIntegerTag("forkZ",(placesz-list.size())+i+1);
				item.setPosx(getInputOffsetx(null,item));
				item.setPosy(getInputOffsety(null,item));
				item.setPosz(getInputOffsetz(null,item));
			}
		}
	}
	
	/**
	 * Creates an item at the fork place specified.
	 * @param item the item to place
	 * @param placex the fork place x
	 * @param placey the fork place y
	 * @param placez the fork place z
	 */
	public void createItemAt(Item item, int placex, int placey, int placez) {
		// Places are 1-based on each axis up to the configured count; an occupied place is
		// refused.
		if (placex<1 || placex>placesx) {
			core.logError(this, "unable to create item at "+placex+"/"+placey+"/"+placez+", invalid place x");
			return;
		}
		if (placey<1 || placey>placesy) {
			core.logError(this, "unable to create item at "+placex+"/"+placey+"/"+placez+", invalid place y");
			return;
		}
		if (placez<1 || placez>placesz) {
			core.logError(this, "unable to create item at "+placex+"/"+placey+"/"+placez+", invalid place z");
			return;
		}
		Item item2=getItemAt(placex,placey,placez);
		if (item2==null) {
			item.setIntegerTag("forkX",placex);
			item.setIntegerTag("forkY",placey);
			item.setIntegerTag("forkZ",placez);
			addItem(this, item);
			triggerEntity();
		} else {
			core.logError(this, "unable to create item at "+placex+"/"+placey+"/"+placez+", item already exists");
		}
	}
	
	/**
	 * Destroys an item at the fork place specified.
	 * @param placex the fork place x
	 * @param placey the fork place y
	 * @param placez the fork place z
	 */
	public void destroyItemAt(int placex, int placey, int placez) {
		Item item=getItemAt(placex,placey,placez);
		if (item==null) {
			core.logError(this, "unable to destroy item at "+placex+"/"+placey+"/"+placez+", no item found");
		} else if (item.isMoving()) {
			core.logError(this, "unable to destroy item at "+placex+"/"+placey+"/"+placez+", item is moving");
		} else {
			delItem(this,item);
			triggerEntity();
		}
	}
	
	/**
	 * Gets the item at the specified fork place.
	 * @param placex the fork place x
	 * @param placey the fork place y
	 * @param placez the fork place z
	 * @return the item or null
	 */
	public Item getItemAt(int placex, int placey, int placez) {
		for (Item item: items) {
			if ((placex==item.getIntegerTag("forkX")) && (placey==item.getIntegerTag("forkY")) && (placez==item.getIntegerTag("forkZ"))) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Gets the item for the given order block.
	 * @param block the order block
	 * @return the item or null
	 */
	public Item getItem(TT11Block block) {
		for (Item item: items) {
			TT11Block _block=(TT11Block)item.getTag("order");
			if (_block==block) {
				// Matched by identity of the block object, not by its contents.
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Gets the item type on retrieval from specified fork.
	 * @param fork the fork
	 * @return the item type
	 */
	public int getItemTypeAtFork(int fork, int place) {
		return 0;
	}
	
	/**
	 * Gets the item at the specified fork place.
	 * @param fork the fork
	 * @param place the fork place
	 * @return the item or null
	 */
	public Item getItemAtFork(int fork, int place) {
		int placex=getPlacexForFork(fork);
		int placey=getPlaceyForFork(fork);
		for (Item item: items) {
			if ((placex==item.getIntegerTag("forkX")) && (placey==item.getIntegerTag("forkY")) && (place==item.getIntegerTag("forkZ"))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Gets a forced error for given id.
	 * @param item the id 
	 * @param getError true if checking for get, else put
	 * @param execute true if checking for execution, else runtime
	 * @param rack true if checking for rack, else tranfer location
	 * @return the forced error or null
	 */
	public AbstractSRMError getError(String item, boolean getError, boolean execute, boolean rack) {
		for (AbstractSRMError _error: forcedErrors) {
			if (_error.isGetError()==getError && _error.isExecute()==execute && _error.isRack()==rack) {
				// The error's item is a regular expression matched against the whole trimmed id.
				if (item.trim().matches(_error.getItem())) {
					return _error;
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the place offset for x coordinate.
	 * @param forkx the fork pos x
	 * @param forky the fork pos y
	 * @param forkz the fork pos z
	 * @return the place offset
	 */
	public double getPlaceOffsetx(int forkx, int forky, int forkz) {
		if (orientation.equals("y")) {
			// The offset is the centre of a place measured from the device centre. With sizex 3
			// and three places, the resolution is 1, so place 1 lies at -1.0 and place 3 at +1.0.
			// Inversion mirrors this.
			double resolution=sizex/placesz;
			if (this.isInvertz()) {
				return (resolution/2d)+(-sizex/2d)+((forkz-1)*resolution);
			} else {
				return -(resolution/2d)+(sizex/2d)-((forkz-1)*resolution);
			}
		} else {
			double resolution=sizex/placesx;
			if (this.isInvertx()) {
				return -(resolution/2d)+(sizex/2d)-((forkx-1)*resolution);
			} else {
				return (resolution/2d)+(-sizex/2d)+((forkx-1)*resolution);
			}
		}
	}
	
	/**
	 * Gets the place offset for y coordinate.
	 * @param forkx the fork pos x
	 * @param forky the fork pos y
	 * @param forkz the fork pos z
	 * @return the place offset
	 */
	public double getPlaceOffsety(int forkx, int forky, int forkz) {
		if (orientation.equals("y")) {
			double resolution=sizey/placesx;
			if (isInvertx()) {
				return (resolution/2d)+(-sizey/2d)+((forkx-1)*resolution);
			} else {
				return -(resolution/2d)+(sizey/2d)-((forkx-1)*resolution);
			}
		} else {
			double resolution=sizey/placesz;
			if (isInvertz()) {
				return -(resolution/2d)+(sizey/2d)-((forkz-1)*resolution);
			} else {
				return (resolution/2d)+(-sizey/2d)+((forkz-1)*resolution);
			}
		}
	}
	
	/**
	 * Gets the place offset for z coordinate.
	 * @param forkx the fork pos x
	 * @param forky the fork pos y
	 * @param forkz the fork pos z
	 * @return the place offset
	 */
	public double getPlaceOffsetz(int forkx, int forky, int forkz) {
		// Vertical offset is measured from the bottom. With sizez 2 and placesy 2, place 2 sits at
		// 1.0, or place 1 when inverted.
		double resolution=sizez/placesy;
		if (isInverty()) {
			return (placesy-forky)*resolution;
		} else {
			return (forky-1)*resolution;
		}
	}
	
	// ------------------------------------------------------------------------
	// Methods to simulate pending WMS messages and errors
	// ------------------------------------------------------------------------

	/**
	 * Does an automatic on.
	 */
	public void onAutomaticOn() {
		core.logInfo(this, "handle automatic on");
		setAutomaticOff(false);
		setAutomaticOffByMfs(false);
		setDeviceError(false);
		setAisleAccess(false);
		setAisleAccessGranted(false);
		handleStatusRequest(0);
		triggerEntity();
	}
	
	/**
	 * Does an automatic off.
	 */
	public void onAutomaticOff() {
		core.logInfo(this, "handle automatic off");
		setAutomaticOff(true);
		handleStatusRequest(0);
		triggerEntity();
	}
	
	/**
	 * Does a maintenence on.
	 */
	public void onMaintenenceOn() {
		core.logInfo(this, "handle maintenence on");
		setMaintenance(true);
		// Maintenance discards every order, reporting the active one with status 204.
		discardOrders();
		handleStatusRequest(0);
		triggerEntity();
	}
	
	/**
	 * Does a maintenance off.
	 */
	public void onMaintenenceOff() {
		core.logInfo(this, "handle maintenence off");
		setMaintenance(false);
		handleStatusRequest(0);
		triggerEntity();
	}
	
	/**
	 * Does a manual aisle access.
	 */
	public void onAisleAccess() {
		// Ignored while automatic is off or access is already requested; the grant starts as
		// false.
		if (!isAutomaticOff() && !aisleAccess) {
			core.logInfo(this, "handle manual aisle access");
			setAisleAccess(true);
			setAisleAccessGranted(false);
			handleStatusRequest(0);
			triggerEntity();
		}
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#getRuntimeDialog(javax.swing.JFrame)
	 */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new TT11SRMRuntimeDialog(parent);
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onDraw(java.awt.Graphics, com.dalmelix.simulation.editor.Viewport)
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport,xpointsi,ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		onPlacesDraw(g,viewport);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// The inner outline is inset by 2 pixels, assuming the points run top-left, top-right,
		// bottom-right, bottom-left.
		xpointsi[0]+=2;
		ypointsi[0]+=2;
		xpointsi[1]-=2;
		ypointsi[1]+=2;
		xpointsi[2]-=2;
		ypointsi[2]-=2;
		xpointsi[3]+=2;
		ypointsi[3]-=2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0]+4, ypointsi[0]+14);
		}
	}
	
	/**
	 * Draws the places on the given graphics object.
	 */
	public void onPlacesDraw(Graphics g, Viewport viewport) {
		g.setColor(core.linkColor);
		drawBoundsX(g,viewport);
		drawBoundsZ(g,viewport);
		if (viewport.showDetails(core)) {
			drawCoordinates(g,viewport);
		}
	}
	
	/**
	 * Draws the bounds of a place grid on the given graphics object in x direction.
	 */
	public void drawBoundsX(Graphics g, Viewport viewport) {
		// Lines are drawn half a place width past each place centre, so they mark the place edges.
		// Only those inside the body outline are drawn.
		double offx=sizex/(double)placesx/(double)2;
		double offy=sizey/(double)placesx/(double)2;
		for (int placex=0;placex<=(placesx+1);placex++) {
			if (orientation.equals("x")) {
				double x1=getInterpolatedPosx()+getPlaceOffsetx(placex,1,1);
				int px1=viewport.transformXToViewport(x1+offx);
				if (px1>=xpointsi[0] && px1<=xpointsi[1]) {
					g.drawLine(px1,ypointsi[1],px1,ypointsi[2]);
				}
			} else {
				double y1=getInterpolatedPosy()+getPlaceOffsety(placex,1,1);
				int py1=viewport.transformYToViewport(y1+offy);
				if (py1>=ypointsi[1] && py1<=ypointsi[2]) {
					g.drawLine(xpointsi[0],py1,xpointsi[1],py1);
				}
			}
		}
	}
	
	/**
	 * Draws the bounds of a place grid on the given graphics object in z direction.
	 */
	public void drawBoundsZ(Graphics g, Viewport viewport) {
		double offx=sizex/(double)placesz/(double)2;
		double offy=sizey/(double)placesz/(double)2;
		// Same as drawBoundsX, for the z places.
		for (int placez=0;placez<=(placesz+1);placez++) {
			if (orientation.equals("y")) {
				double x1=getInterpolatedPosx()+getPlaceOffsetx(1,1,placez);
				int px1=viewport.transformXToViewport(x1+offx);
				if (px1>=xpointsi[0] && px1<=xpointsi[1]) {
					g.drawLine(px1,ypointsi[1],px1,ypointsi[2]);
				}
			} else {
				double y1=getInterpolatedPosy()+getPlaceOffsety(1,1,placez);
				int py1=viewport.transformYToViewport(y1+offy);
				if (py1>=ypointsi[1] && py1<=ypointsi[2]) {
					g.drawLine(xpointsi[0],py1,xpointsi[1],py1);
				}
			}
		}
	}
	
	/**
	 * Draws the coordinates of the fork places on the given graphics object.
	 * @param g the graphics to draw on
	 * @param viewport the viewport
	 */
	public void drawCoordinates(Graphics g, Viewport viewport) {
		FontMetrics metrics=g.getFontMetrics();
		for (int placex=1;placex<=placesx;placex++) {
			for (int placez=1;placez<=placesz;placez++) {
				double x=getInterpolatedPosx()+getPlaceOffsetx(placex,1,placez);
				double y=getInterpolatedPosy()+getPlaceOffsety(placex,1,placez);
				int px=viewport.transformXToViewport(x);
				int py=viewport.transformYToViewport(y);
				// Labels read placex/1/placez and are centred on the place; only those inside the
				// outline are drawn.
				if (px>xpointsi[0] && px<xpointsi[1] && py>ypointsi[0] && py<ypointsi[2]) {
					String details=placex+"/1/"+placez;
					px-=metrics.stringWidth(details)/2;
					py=py-metrics.getHeight()/2+metrics.getAscent();
					g.drawString(details,px,py+4);
				}
			}
		}
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#getInputOffsetx(com.dalmelix.simulation.core.Entity, com.dalmelix.simulation.core.Item)
	 */
	@Override
	public double getInputOffsetx(Entity input, Item item) {
		// Item positions on the device come only from the fork tags, so every item held here must
		// carry forkX, forkY and forkZ.
		int forkx=item.getIntegerTag("forkX");
		int forky=item.getIntegerTag("forkY");
		int forkz=item.getIntegerTag("forkZ");
		return getPlaceOffsetx(forkx,forky,forkz);
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#getInputOffsety(com.dalmelix.simulation.core.Entity, com.dalmelix.simulation.core.Item)
	 */
	@Override
	public double getInputOffsety(Entity input, Item item) {
		int forkx=item.getIntegerTag("forkX");
		int forky=item.getIntegerTag("forkY");
		int forkz=item.getIntegerTag("forkZ");
		return getPlaceOffsety(forkx,forky,forkz);
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#getInputOffsetz(com.dalmelix.simulation.core.Entity, com.dalmelix.simulation.core.Item)
	 */
	@Override
	public double getInputOffsetz(Entity input, Item item) {
		int forkx=item.getIntegerTag("forkX");
		int forky=item.getIntegerTag("forkY");
		int forkz=item.getIntegerTag("forkZ");
		return getPlaceOffsetz(forkx,forky,forkz);
	}
	
	/**
	 * Gets the rack location for given coordinates.
	 * @param aisle the aisle
	 * @param x the x
	 * @param y the y
	 * @param side the side 
	 * @param depth the depth
	 * @return the rack location entity
	 */
	public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth) {
		// Transfer points are searched before racks, so a coordinate claimed by both resolves to
		// the transfer point.
		Set<Entity> set=getLinked();
		for (Entity entity: set) {
			if (entity instanceof IRackLocation) {
				IRackLocation location=(IRackLocation)entity;
				if (!location.isRack() && location.containsRackLocation(this.space,aisle,x,y,side,depth)) {
					return location;
				}
			}
		}
		for (Entity entity: set) {
			if (entity instanceof IRackLocation) {
				IRackLocation location=(IRackLocation)entity;
				if (location.isRack() && location.containsRackLocation(this.space,aisle,x,y,side,depth)) {
					return location;
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks wether the location at given coordinate is blocked or not.
	 * @param aisle the location aisle
	 * @param x the location x
	 * @param y the location y
	 * @param side the location side
	 * @param depth the location depth
	 * @return true if blocked in a linked rack, else false
	 */
	public boolean isBlockedLocation(int aisle, int x, int y, int side, int depth) {
		Set<Entity> set=getLinked();
		for (Entity entity: set) {
			// Only AbstractRack2 racks are asked, and only with space, x, y and depth.
			if (entity instanceof AbstractRack2) {
				AbstractRack2 rack=(AbstractRack2)entity;
				if (rack.isBlocked(this.space,x,y,depth)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#getBackgroundColor()
	 */
	@Override
	public Color getBackgroundColor() {
		// The order of checks sets display priority: busy over error states, then aisle access,
		// then an active order, then idle.
		if (isPositioning()) {
			return core.entityBusyColor;
		} else if (isMoving()) {
			return core.entityBusyColor;
		} else if (isWaitingForFollowUp() || isAutomaticOff() || isAutomaticOffByMfs() || isDeviceError() || isMaintenance()) {
			return core.entityErrorColor;
		} else if (isAisleAccess() && !isAisleAccessGranted()) {
			return core.entityOccupiedColor1;
		} else if (isAisleAccess()) {
			return core.entityErrorColor;
		} else if (getActiveOrder()!=null) {
			return core.entityOccupiedColor2;
		} else {
			return core.entityIdleColor;
		}
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#getToolTip()
	 */
	@Override
	public String getToolTip() {
		return super.getToolTip()+"<br>bufferMode="+(getBufferMode()==BUFFER_MODE_RETRIEVAL?"RETRIEVAL":"STORAGE")+"<br>orders="+getOrders().size()+"<br>activeOrder="+(getActiveOrder()!=null)+"<br>automatic="+!isAutomaticOff()+"<br>maintenance="+isMaintenance()+"<br>deviceError="+isDeviceError()+"<br>waitingForFollowUp="+isWaitingForFollowUp();
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onValidate(java.util.List)
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// Validation requires a mechanical name, a connector for senderId, and a connection on the
		// configured ports.
		if (mechanicalName.isEmpty()) {
			results.add(new ValidationMessage(this,"mechanicalName","mechanical name is empty"));
		}
		if (connector==null) {
			results.add(new ValidationMessage(this,"connector","no ngkp connector found"));
		}
		if (connector!=null && !connector.hasConnection(senderPort, receiverPort)) {
			results.add(new ValidationMessage(this,"connector","no ngkp connection found for sender port "+senderPort+" and receiver port "+receiverPort));
		}
	}
	
	/**
	 * Sets wether currently is waiting for follow-up due to errors or not.
	 * @param waiting true if waiting
	 */
	public void setWaitingForFollowUp(boolean waiting) {
		// Waiting for follow-up is held in the entity error flag; onRestart clears it through
		// error=false.
		if (waiting) {
			onErrorOn();
		} else {
			onErrorOff();
		}
	}
	
	/**
	 * Gets wether currently is waiting for follow-up due to errors or not.
	 * @return true if waiting
	 */
	public boolean isWaitingForFollowUp() {
		return this.isError();
	}
	
	// ------------------------------------------------------------------------
	// GENERATED CODE HERE!
	// ------------------------------------------------------------------------

	/**
	 * @return the mechanicalName
	 */
	public String getMechanicalName() {
		return mechanicalName;
	}

	/**
	 * @param mechanicalName the mechanicalName to set
	 */
	public void setMechanicalName(String mechanicalName) {
		this.mechanicalName = mechanicalName;
	}

	/**
	 * @return the senderId
	 */
	public int getSenderId() {
		return senderId;
	}

	/**
	 * @param senderId the senderId to set
	 */
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	/**
	 * @return the receiverId
	 */
	public int getReceiverId() {
		return receiverId;
	}

	/**
	 * @param receiverId the receiverId to set
	 */
	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	/**
	 * @return the senderPort
	 */
	public int getSenderPort() {
		return senderPort;
	}

	/**
	 * @param senderPort the senderPort to set
	 */
	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	/**
	 * @return the receiverPort
	 */
	public int getReceiverPort() {
		return receiverPort;
	}

	/**
	 * @param receiverPort the receiverPort to set
	 */
	public void setReceiverPort(int receiverPort) {
		this.receiverPort = receiverPort;
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * @return the space
	 */
	public String getSpace() {
		return space;
	}

	/**
	 * @param space the space to set
	 */
	public void setSpace(String space) {
		this.space = space;
	}

	/**
	 * @return the placesx
	 */
	public int getPlacesx() {
		return placesx;
	}

	/**
	 * @param placesx the placesx to set
	 */
	public void setPlacesx(int placesx) {
		this.placesx = placesx;
	}

	/**
	 * @return the placesy
	 */
	public int getPlacesy() {
		return placesy;
	}

	/**
	 * @param placesy the placesy to set
	 */
	public void setPlacesy(int placesy) {
		this.placesy = placesy;
	}

	/**
	 * @return the placesz
	 */
	public int getPlacesz() {
		return placesz;
	}

	/**
	 * @param placesz the placesz to set
	 */
	public void setPlacesz(int placesz) {
		this.placesz = placesz;
	}

	/**
	 * @return the invertx
	 */
	public boolean isInvertx() {
		return invertx;
	}

	/**
	 * @param invertx the invertx to set
	 */
	public void setInvertx(boolean invertx) {
		this.invertx = invertx;
	}

	/**
	 * @return the inverty
	 */
	public boolean isInverty() {
		return inverty;
	}

	/**
	 * @param inverty the inverty to set
	 */
	public void setInverty(boolean inverty) {
		this.inverty = inverty;
	}

	/**
	 * @return the invertz
	 */
	public boolean isInvertz() {
		return invertz;
	}

	/**
	 * @param invertz the invertz to set
	 */
	public void setInvertz(boolean invertz) {
		this.invertz = invertz;
	}

	/**
	 * @return the orientation
	 */
	public String getOrientation() {
		return orientation;
	}

	/**
	 * @param orientation the orientation to set
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * @return the travelSpeed
	 */
	public double getTravelSpeed() {
		return travelSpeed;
	}

	/**
	 * @param travelSpeed the travelSpeed to set
	 */
	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	/**
	 * @return the travelAcceleration
	 */
	public double getTravelAcceleration() {
		return travelAcceleration;
	}

	/**
	 * @param travelAcceleration the travelAcceleration to set
	 */
	public void setTravelAcceleration(double travelAcceleration) {
		this.travelAcceleration = travelAcceleration;
	}

	/**
	 * @return the liftSpeed
	 */
	public double getLiftSpeed() {
		return liftSpeed;
	}

	/**
	 * @param liftSpeed the liftSpeed to set
	 */
	public void setLiftSpeed(double liftSpeed) {
		this.liftSpeed = liftSpeed;
	}

	/**
	 * @return the liftAcceleration
	 */
	public double getLiftAcceleration() {
		return liftAcceleration;
	}

	/**
	 * @param liftAcceleration the liftAcceleration to set
	 */
	public void setLiftAcceleration(double liftAcceleration) {
		this.liftAcceleration = liftAcceleration;
	}

	/**
	 * @return the positioningTime
	 */
	public int getPositioningTime() {
		return positioningTime;
	}

	/**
	 * @param positioningTime the positioningTime to set
	 */
	public void setPositioningTime(int positioningTime) {
		this.positioningTime = positioningTime;
	}

	/**
	 * @return the forkSpeed
	 */
	public double getForkSpeed() {
		return forkSpeed;
	}

	/**
	 * @param forkSpeed the forkSpeed to set
	 */
	public void setForkSpeed(double forkSpeed) {
		this.forkSpeed = forkSpeed;
	}

	/**
	 * @return the forkAcceleration
	 */
	public double getForkAcceleration() {
		return forkAcceleration;
	}

	/**
	 * @param forkAcceleration the forkAcceleration to set
	 */
	public void setForkAcceleration(double forkAcceleration) {
		this.forkAcceleration = forkAcceleration;
	}

	/**
	 * @return the itemRotation
	 */
	public double getItemRotation() {
		return itemRotation;
	}

	/**
	 * @param itemRotation the itemRotation to set
	 */
	public void setItemRotation(double itemRotation) {
		this.itemRotation = itemRotation;
	}

	/**
	 * @return the movementOptions
	 */
	public int getMovementOptions() {
		return movementOptions;
	}

	/**
	 * @param movementOptions the movementOptions to set
	 */
	public void setMovementOptions(int movementOptions) {
		this.movementOptions = movementOptions;
	}

	/**
	 * @return the missingSignalTimeout
	 */
	public int getMissingSignalTimeout() {
		return missingSignalTimeout;
	}

	/**
	 * @param missingSignalTimeout the missingSignalTimeout to set
	 */
	public void setMissingSignalTimeout(int missingSignalTimeout) {
		this.missingSignalTimeout = missingSignalTimeout;
	}

	/**
	 * @return the itemTolerance
	 */
	public double getItemTolerance() {
		return itemTolerance;
	}

	/**
	 * @param itemTolerance the itemTolerance to set
	 */
	public void setItemTolerance(double itemTolerance) {
		this.itemTolerance = itemTolerance;
	}

	/**
	 * @return the checkForkPlace
	 */
	public boolean isCheckForkPlace() {
		return checkForkPlace;
	}

	/**
	 * @param checkForkPlace the checkForkPlace to set
	 */
	public void setCheckForkPlace(boolean checkForkPlace) {
		this.checkForkPlace = checkForkPlace;
	}

	/**
	 * @return the connector
	 */
	public ConnectorNGKP getConnector() {
		return connector;
	}

	/**
	 * @param connector the connector to set
	 */
	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

	/**
	 * @return the orders
	 */
	public List<TT11> getOrders() {
		return orders;
	}

	/**
	 * @param orders the orders to set
	 */
	public void setOrders(List<TT11> orders) {
		this.orders = orders;
	}

	/**
	 * @return the activeOrder
	 */
	public TT11 getActiveOrder() {
		return activeOrder;
	}

	/**
	 * @param activeOrder the activeOrder to set
	 */
	public void setActiveOrder(TT11 activeOrder) {
		this.activeOrder = activeOrder;
	}

	/**
	 * @return the bufferMode
	 */
	public int getBufferMode() {
		return bufferMode;
	}

	/**
	 * @param bufferMode the bufferMode to set
	 */
	public void setBufferMode(int bufferMode) {
		this.bufferMode = bufferMode;
	}

	/**
	 * @return the forcedErrors
	 */
	public List<AbstractSRMError> getForcedErrors() {
		return forcedErrors;
	}

	/**
	 * @param forcedErrors the forcedErrors to set
	 */
	public void setForcedErrors(List<AbstractSRMError> forcedErrors) {
		this.forcedErrors = forcedErrors;
	}

	/**
	 * @return the lastAisle
	 */
	public Map<Integer, Integer> getLastAisle() {
		return lastAisle;
	}

	/**
	 * @param lastAisle the lastAisle to set
	 */
	public void setLastAisle(Map<Integer, Integer> lastAisle) {
		this.lastAisle = lastAisle;
	}

	/**
	 * @return the lastX
	 */
	public Map<Integer, Integer> getLastX() {
		return lastX;
	}

	/**
	 * @param lastX the lastX to set
	 */
	public void setLastX(Map<Integer, Integer> lastX) {
		this.lastX = lastX;
	}

	/**
	 * @return the lastY
	 */
	public Map<Integer, Integer> getLastY() {
		return lastY;
	}

	/**
	 * @param lastY the lastY to set
	 */
	public void setLastY(Map<Integer, Integer> lastY) {
		this.lastY = lastY;
	}

	/**
	 * @return the lastSide
	 */
	public Map<Integer, Integer> getLastSide() {
		return lastSide;
	}

	/**
	 * @param lastSide the lastSide to set
	 */
	public void setLastSide(Map<Integer, Integer> lastSide) {
		this.lastSide = lastSide;
	}

	/**
	 * @return the lastDepth
	 */
	public Map<Integer, Integer> getLastDepth() {
		return lastDepth;
	}

	/**
	 * @param lastDepth the lastDepth to set
	 */
	public void setLastDepth(Map<Integer, Integer> lastDepth) {
		this.lastDepth = lastDepth;
	}

	/**
	 * @return the positioning
	 */
	public boolean isPositioning() {
		return positioning;
	}

	/**
	 * @param positioning the positioning to set
	 */
	public void setPositioning(boolean positioning) {
		this.positioning = positioning;
	}

	/**
	 * @return the automaticOff
	 */
	public boolean isAutomaticOff() {
		return automaticOff;
	}

	/**
	 * @param automaticOff the automaticOff to set
	 */
	public void setAutomaticOff(boolean automaticOff) {
		this.automaticOff = automaticOff;
	}

	/**
	 * @return the automaticOffByMfs
	 */
	public boolean isAutomaticOffByMfs() {
		return automaticOffByMfs;
	}

	/**
	 * @param automaticOffByMfs the automaticOffByMfs to set
	 */
	public void setAutomaticOffByMfs(boolean automaticOffByMfs) {
		this.automaticOffByMfs = automaticOffByMfs;
	}

	/**
	 * @return the maintenance
	 */
	public boolean isMaintenance() {
		return maintenance;
	}

	/**
	 * @param maintenance the maintenance to set
	 */
	public void setMaintenance(boolean maintenance) {
		this.maintenance = maintenance;
	}

	/**
	 * @return the deviceError
	 */
	public boolean isDeviceError() {
		return deviceError;
	}

	/**
	 * @param deviceError the deviceError to set
	 */
	public void setDeviceError(boolean deviceError) {
		this.deviceError = deviceError;
	}

	/**
	 * @return the aisleAccess
	 */
	public boolean isAisleAccess() {
		return aisleAccess;
	}

	/**
	 * @param aisleAccess the aisleAccess to set
	 */
	public void setAisleAccess(boolean aisleAccess) {
		this.aisleAccess = aisleAccess;
	}

	/**
	 * @return the aisleAccessGranted
	 */
	public boolean isAisleAccessGranted() {
		return aisleAccessGranted;
	}

	/**
	 * @param aisleAccessGranted the aisleAccessGranted to set
	 */
	public void setAisleAccessGranted(boolean aisleAccessGranted) {
		this.aisleAccessGranted = aisleAccessGranted;
	}

	/**
	 * @return the missingSignal
	 */
	public long getMissingSignal() {
		return missingSignal;
	}

	/**
	 * @param missingSignal the missingSignal to set
	 */
	public void setMissingSignal(long missingSignal) {
		this.missingSignal = missingSignal;
	}

	/**
	 * @return the transferX
	 */
	public double getTransferX() {
		return transferX;
	}

	/**
	 * @param transferX the transferX to set
	 */
	public void setTransferX(double transferX) {
		this.transferX = transferX;
	}

	/**
	 * @return the transferY
	 */
	public double getTransferY() {
		return transferY;
	}

	/**
	 * @param transferY the transferY to set
	 */
	public void setTransferY(double transferY) {
		this.transferY = transferY;
	}

	/**
	 * @return the transferZ
	 */
	public double getTransferZ() {
		return transferZ;
	}

	/**
	 * @param transferZ the transferZ to set
	 */
	public void setTransferZ(double transferZ) {
		this.transferZ = transferZ;
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#hasWmsProperties()
	 */
	@Override
	public boolean hasWmsProperties() {
		return true;
	}

}
