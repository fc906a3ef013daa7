package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

/**
 * Virtual SCS lift. Executes SCS orders to move items between a storage transfer point, a retrieval transfer point 
 * and the carousel of a SCS. Items have a virtual SCS source and destination and the VirtualSCSLift moves them from the 
 * source to the destination.
 */
public class VirtualSCSLift extends Entity
{
	private static final long serialVersionUID=1L;
	
	public static final String STORAGE="storage";
    public static final String RETRIEVAL="retrieval";
	public static final String CAROUSEL="carousel";
	public static final String UNKNOWN="unknown";

	/**
	 * Orientation of the lift.
	 */
	protected String orientation;
	
	/**
	 * SCS travel speed [m/s].
	 */
	protected double travelSpeed;
	
	/**
	 * SCS travel acceleration [m/s2].
	 */
	protected double travelAcceleration;
	
	/**
	 * Fork lift speed [m/s].
	 */
	protected double liftSpeed;
	
	/**
	 * Fork lift acceleration [m/s2].
	 */
	protected double liftAcceleration;

	/**
	 * Transfer time [ms].
	 */
	protected int transferTime;

	/**
	 * SCS this lift is linked to.
	 */
	protected transient VirtualSCS scs;
	
	/**
	 * Transfer point storage.
	 */
	protected transient VirtualConveyor tps;
	
	/**
	 * Transfer point retrieval. 
	 */
	protected transient VirtualConveyor tpr;

	/**
	 * Current SCS tray level the forks are at.
	 */
	protected transient int currentTrayY;

	/**
	 * Current position of the storage fork.
	 */
	protected transient String currentStorageForkPosition;
	
	/**
	 * Current position of the retrieval fork.
	 */
	protected transient String currentRetrievalForkPosition;
	
	/**
	 * Active storage order.
	 */
	protected transient VirtualSCSOrder activeStorageOrder;
	
	/**
	 * Active retrieval order.
	 */
	protected transient VirtualSCSOrder activeRetrievalOrder;

	/**
	 * Constructor.
	 */
	public VirtualSCSLift()
	{
		super();
		
		sizex=2.0;
		sizey=1.0;
		
		//default values
		orientation="east";
		travelSpeed=3.17;
		travelAcceleration=0.93;
	    liftSpeed=1.72;
	    liftAcceleration=1.15;
	    transferTime=1000;
	}

	/**
	 * Returns the category of the entity.
	 */
	public String getCategory()
	{
		return "Virtual";
	}
	
	/**
	 * Called when the entity is loaded.
	 */
	public void onLoad()
	{
		super.onLoad();
		
		// A loaded value of 0 is replaced by the 1000 ms default. The property minimum is 1.
		if (transferTime==0) transferTime=1000;
	}

	/**
	 * Called when attributes have changed.
	 */
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		
		// Orientation is limited to the four compass names, and the other values have a lower
		// bound (0.01 or 1).
		setStringProperty("orientation",orientation,new String[] {"north","south","east","west"},"SCS Lift");
		setDoubleProperty("travelSpeed",travelSpeed,0.01,"SCS Lift");
		setDoubleProperty("travelAcceleration",travelAcceleration,0.01,"SCS Lift");
		setDoubleProperty("liftSpeed",liftSpeed,0.01,"SCS Lift");
		setDoubleProperty("liftAcceleration",liftAcceleration,0.01,"SCS Lift");
		setIntegerProperty("transferTime",transferTime,1,"SCS Lift");
	}

	/**
	 * Called when properties have changed.
	 */
	public void onPropertiesChanged()
	{
		super.onPropertiesChanged();

		orientation=getStringProperty("orientation");
		travelSpeed=getDoubleProperty("travelSpeed");
		travelAcceleration=getDoubleProperty("travelAcceleration");
		liftSpeed=getDoubleProperty("liftSpeed");
		liftAcceleration=getDoubleProperty("liftAcceleration");
		transferTime=getIntegerProperty("transferTime");
	}

	/**
	 * Clones the entity.
	 */
	public Object clone()
	{
		try
		{
			return (VirtualSCSLift)super.clone();
		}
		catch (Exception e)
		{
			core.logError(this,"unable to clone entity: "+e.toString(),e);
			return null;
		}
	}

	/**
	 * Performs the horizontal flip of the entity.
	 */
	public void onFlipHorizontal()
	{
		// A horizontal flip only swaps north and south; east and west stay unchanged.
		// onAttributesChanged pushes the new value to the properties.
		if (orientation.equals("north"))
		{
			orientation="south";
			onAttributesChanged();
		}
		else if (orientation.equals("south"))
		{
			orientation="north";
			onAttributesChanged();
		}
	}

	/**
	 * Performs the vertical flip of the entity.
	 */
	public void onFlipVertical()
	{
		// A vertical flip only swaps east and west.
		if (orientation.equals("east"))
		{
			orientation="west";
			onAttributesChanged();
		}
		else if (orientation.equals("west"))
		{
			orientation="east";
			onAttributesChanged();
		}
	}

	/**
	 * Called when an entity reset is requested.
	 */
	public void onReset()
	{
		super.onReset();
		
		// After reset both fork positions are UNKNOWN, so the first order always moves a fork
		// before any transfer.
		currentTrayY=1;
		currentStorageForkPosition=UNKNOWN;
		currentRetrievalForkPosition=UNKNOWN;
		activeRetrievalOrder=null;
		activeStorageOrder=null;
		
		//connections
		for (Entity input : inputs)
		{
			// If several entities of one type are linked, the last one in the list wins. The SCS
			// may be linked either as input or as output.
			if (input instanceof VirtualConveyor) tps=(VirtualConveyor)input;
			if (input instanceof VirtualSCS) scs=(VirtualSCS)input;
		}
		for (Entity output : outputs)
		{
			if (output instanceof VirtualConveyor) tpr=(VirtualConveyor)output;
			if (output instanceof VirtualSCS) scs=(VirtualSCS)output;
		}
	}

	/**
	 * Method triggered by an entity.
	 */
	public void onTrigger(Entity entity)
	{
		//validate
		if (scs==null || tps==null || tpr==null) return;
		
		//empty SCS?
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder==null && activeStorageOrder==null && scs.hasItem())
		{
			// Retrieval takes precedence. This block runs first and sets activeRetrievalOrder,
			// which makes the storage start block below false in the same pass.
			createActiveRetrievalOrder(scs.getFirstItem());
			core.logInfo(this,"next retrieval order is: "+activeRetrievalOrder);
			// The carousel starts rotating to the retrieval slot right away. Later retrieval steps
			// wait on !isRotating() && !isPositioning().
			scs.startRotation(activeRetrievalOrder.getSourceX());
		}
		
		//storage?
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder==null && activeStorageOrder==null && tps.hasItem() && tps.readyForOutput(this,tps.getFirstItem()))
		{
			// A storage order starts here only when no retrieval is pending. One that arrives
			// while a retrieval is active is handled by the double game block.
			createActiveStorageOrder(tps.getFirstItem());
			core.logInfo(this,"next storage order is: "+activeStorageOrder);
			moveStorageForkToTps();
		}
		
		//retrieval initiation?
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder!=null && activeStorageOrder==null && !hasRetrievalItem() && !isRetrievalForkAtCarousel(activeRetrievalOrder.getSourceY()))
		{
			moveRetrievalForkToScs(activeRetrievalOrder.getSourceY());
		}
		// Each step comes in a pair: one block moves the fork and the next does the transfer once
		// it is there. The isMoving() gate makes the transfer wait for the move to end.
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder!=null && activeStorageOrder==null && !hasRetrievalItem() && isRetrievalForkAtCarousel(activeRetrievalOrder.getSourceY()))
		{
			getItemFromScsToRetrievalFork();
		}

		//retrieval
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder!=null && activeStorageOrder==null && hasRetrievalItem() && !isRetrievalForkAtRetreivalPoint())
		{
			moveRetrievalForkToTpr();
		}
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder!=null && activeStorageOrder==null && hasRetrievalItem() && tpr.readyForExternalInput(getRetrievalItem()) && isRetrievalForkAtRetreivalPoint())
		{
			// Completion clears the retrieval order and triggers again, so the next order is
			// picked up without outside input.
			putItemFromRetrievalFork();
			handleRetrievalCompletion();
		}

		//double game?
		if (!isError() && !isMoving() && !inTransfer() && activeRetrievalOrder!=null && activeStorageOrder==null && !hasRetrievalItem() && tps.hasItem() && tps.readyForOutput(this,tps.getFirstItem()))
		{
			// This check leaves out isRotating/isPositioning, so picking up the storage item can
			// overlap the carousel rotation started for the retrieval.
			core.logInfo(this,"initiating double game");
			Item storageItem=tps.getFirstItem();
			createActiveStorageOrder(storageItem);
			if (!isStorageForkAtStoragePoint())
			{
				moveStorageForkToTps();
			}
		}
		// The pickup likewise needs no rotation check, because the storage fork is at the transfer
		// point, away from the carousel.
		if (!isError() && !isMoving() && !inTransfer() && activeRetrievalOrder!=null && activeStorageOrder!=null  && !hasStorageItem() && isStorageForkAtStoragePoint())
		{
			getItemFromTpsToStorageFork();
		}
		//SCS to retrieval fork
		if (!isError() && !isMoving() && !inTransfer() && activeRetrievalOrder!=null && activeStorageOrder!=null && hasStorageItem() && !hasRetrievalItem() && !isRetrievalForkAtCarousel(activeRetrievalOrder.getSourceY()))
		{
			// The retrieval fork may start for the carousel while it is still rotating. Taking the
			// item at 310 waits for rotation and positioning to finish.
			moveRetrievalForkToScs(activeRetrievalOrder.getSourceY());
			// Stops this pass after starting the move. onMoved triggers again on arrival, and the
			// remaining steps run then.
			return;
		}
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder!=null && activeStorageOrder!=null && hasStorageItem() && !hasRetrievalItem() && isRetrievalForkAtCarousel(activeRetrievalOrder.getSourceY()))
		{
			getItemFromScsToRetrievalFork();
			// In a double game the storage item goes into the slot the retrieval item just left.
			// The carousel is already rotated to that x and the forks are at that tray, so no
			// further rotation is needed.
			activeStorageOrder.setDestinationX(activeRetrievalOrder.getSourceX()); //modify active storage order to store in retrieved SCS position!
			activeStorageOrder.setDestinationY(activeRetrievalOrder.getSourceY()); //modify active storage order to store in retrieved SCS position!
			activeStorageOrder.setDestinationZ(activeRetrievalOrder.getSourceZ()); //modify active storage order to store in retrieved SCS position!
			Item storageItem=getStorageItem();
			// The item's own destination tags are rewritten as well, so the item and its order
			// agree on the new target.
			storageItem.setIntegerTag("virtualDestinationX",activeRetrievalOrder.getSourceX()); //modify storage item to store in retrieved SCS position!
			storageItem.setIntegerTag("virtualDestinationY",activeRetrievalOrder.getSourceY()); //modify storage item to store in retrieved SCS position!
			storageItem.setIntegerTag("virtualDestinationZ",activeRetrievalOrder.getSourceZ()); //modify storage item to store in retrieved SCS position!
		}
		//storage fork to SCS?
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder!=null && activeStorageOrder!=null && hasStorageItem() && hasRetrievalItem() && hasStorageItem() && !isStorageForkAtCarousel(activeRetrievalOrder.getSourceY()))
		{
			moveStorageForkToScs(activeRetrievalOrder.getSourceY());
		}
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder!=null && activeStorageOrder!=null && hasStorageItem() && hasRetrievalItem() && isStorageForkAtCarousel(activeRetrievalOrder.getSourceY()))
		{
			// In a double game the storage item is put away first. Completion clears
			// activeStorageOrder, and the next pass sends the loaded retrieval fork to tpr through
			// the block at 281.
			putItemFromStorageFork();
			handleStorageCompletion();
		}

		//only storage game now
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder==null && activeStorageOrder!=null && !hasStorageItem() && tps.readyForOutput(this,tps.getFirstItem()) && isStorageForkAtStoragePoint())
		{
			// Storage-only pickup needs the order already created, the fork at the storage point
			// and tps ready to hand over.
			getItemFromTpsToStorageFork();
		}
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder==null && activeStorageOrder!=null && hasStorageItem() && !isStorageForkAtCarousel(activeStorageOrder.getDestinationY()))
		{
			// Fork travel and carousel rotation run at the same time. The put at 344 waits until
			// both have finished.
			moveStorageForkToScs(activeStorageOrder.getDestinationY());
			scs.startRotation(activeStorageOrder.getDestinationX());
		}
		if (!isError() && !isMoving() && !inTransfer() && !isRotating() && !isPositioning() && activeRetrievalOrder==null && activeStorageOrder!=null && hasStorageItem() && isStorageForkAtCarousel(activeStorageOrder.getDestinationY()))
		{
			putItemFromStorageFork();
			handleStorageCompletion();
		}
	}

	/**
	 * Creates active storage order (for an item in the storage fork).
	 */
	public void createActiveStorageOrder(Item storageItem)
	{
		activeStorageOrder=new VirtualSCSOrder();
		activeStorageOrder.setItem(storageItem);
		activeStorageOrder.setSource(VirtualUtils.getSource(storageItem));
		activeStorageOrder.setSourceX(VirtualUtils.getSourcex(storageItem));
		activeStorageOrder.setSourceY(VirtualUtils.getSourcey(storageItem));
		activeStorageOrder.setSourceZ(VirtualUtils.getSourcez(storageItem));
		activeStorageOrder.setDestination(VirtualUtils.getDestination(storageItem));
		activeStorageOrder.setDestinationX(VirtualUtils.getDestinationx(storageItem));
		activeStorageOrder.setDestinationY(VirtualUtils.getDestinationy(storageItem));
		activeStorageOrder.setDestinationZ(VirtualUtils.getDestinationz(storageItem));
	}
	
	/**
	 * Creates active retrieval order (for an item in the retrieval fork).
	 */
	public void createActiveRetrievalOrder(Item retrievalItem)
	{
		activeRetrievalOrder=new VirtualSCSOrder();
		activeRetrievalOrder.setItem(retrievalItem);
		activeRetrievalOrder.setSource(VirtualUtils.getSource(retrievalItem));
		activeRetrievalOrder.setSourceX(VirtualUtils.getSourcex(retrievalItem));
		activeRetrievalOrder.setSourceY(VirtualUtils.getSourcey(retrievalItem));
		activeRetrievalOrder.setSourceZ(VirtualUtils.getSourcez(retrievalItem));
		activeRetrievalOrder.setDestination(VirtualUtils.getDestination(retrievalItem));
		activeRetrievalOrder.setDestinationX(VirtualUtils.getDestinationx(retrievalItem));
		activeRetrievalOrder.setDestinationY(VirtualUtils.getDestinationy(retrievalItem));
		activeRetrievalOrder.setDestinationZ(VirtualUtils.getDestinationz(retrievalItem));
	}
	
	/**
	 * Handles storage completion.
	 */
	public void handleStorageCompletion()
	{
		core.logInfo(this,"handle storage completion");
		activeStorageOrder=null;
		triggerEntity();
	}
	
	/**
	 * Handles retrieval completion.
	 */
	public void handleRetrievalCompletion()
	{
		core.logInfo(this,"handle retrieval completion");
		activeRetrievalOrder=null;
		triggerEntity();
	}
	
	/**
	 * Moves the storage fork to the tps.
	 */
	public void moveStorageForkToTps()
	{
		core.logInfo(this,"move fork to transfer point storage "+tps);
		if (tps!=null)
		{
			// Position fields are set when the move starts, not when it ends, so the "is fork at"
			// checks describe the target. onTrigger relies on its isMoving() gate to wait for
			// arrival.
			currentTrayY=1;
			currentStorageForkPosition=STORAGE;
			// Both forks sit on one carriage, so only the fork just sent has a known position and
			// the other becomes UNKNOWN. Transfer points count as tray 1; the CAROUSEL check in
			// isXForkAtCarousel keeps this from matching tray 1 of the carousel.
			currentRetrievalForkPosition=UNKNOWN;
			// Along the travel axis the lift goes to the target's coordinate and keeps its current
			// position on the other axis. The fork offset is subtracted so that the fork, not the
			// lift centre, stops at the target. Example: east, sizex 2.0, offset -0.5, tps at
			// x=10.0 gives stopx=10.5.
			double stopx=(orientation.equals("east") || orientation.equals("west") ? tps.getPosx() : getInterpolatedPosx())-getStorageForkOffsetx();
			double stopy=(orientation.equals("north") || orientation.equals("south") ? tps.getPosy() : getInterpolatedPosy())-getStorageForkOffsety();
			double stopz=tps.getPosz();
			moveEntity(stopx,stopy,stopz,movingTime(stopx,stopy,stopz));
		}
	}

	/**
	 * Moves the retrieval fork to the tps.
	 */
	public void moveRetrievalForkToTps()
	{
	    core.logInfo(this,"move retreival fork to transfer point storage "+tps);
		if (tps!=null)
		{
			currentTrayY=1;
			currentStorageForkPosition=UNKNOWN;
			currentRetrievalForkPosition=STORAGE;
		    double stopx=(orientation.equals("east") || orientation.equals("west") ? tps.getPosx() : getInterpolatedPosx())-getRetrievalForkOffsetx();
		    double stopy=(orientation.equals("north") || orientation.equals("south") ? tps.getPosy() : getInterpolatedPosy())-getRetrievalForkOffsety();
		    double stopz=tps.getPosz();
		    moveEntity(stopx,stopy,stopz,movingTime(stopx,stopy,stopz));
		}
	}

	/**
	 * Moves the storage fork to the tpr.
	 */
	public void moveStorageForkToTpr()
	{
		core.logInfo(this,"move storage fork to transfer point retrieval "+tpr);
		if (tpr!=null)
		{
			currentTrayY=1;
			currentStorageForkPosition=RETRIEVAL;
			currentRetrievalForkPosition=UNKNOWN;
			double stopx=(orientation.equals("east") || orientation.equals("west") ? tpr.getPosx() : getInterpolatedPosx())-getStorageForkOffsetx();
			double stopy=(orientation.equals("north") || orientation.equals("south") ? tpr.getPosy() : getInterpolatedPosy())-getStorageForkOffsety();
			double stopz=tpr.getPosz();
			moveEntity(stopx,stopy,stopz,movingTime(stopx,stopy,stopz));
		}
	}

	/**
	 * Moves the retrieval fork to the tpr.
	 */
	public void moveRetrievalForkToTpr()
	{
		core.logInfo(this,"move retrieval fork to transfer point retrieval "+tpr);
		if (tpr!=null)
		{
			currentTrayY=1;
			currentStorageForkPosition=UNKNOWN;
			currentRetrievalForkPosition=RETRIEVAL;
			double stopx=(orientation.equals("east") || orientation.equals("west") ? tpr.getPosx() : getInterpolatedPosx())-getRetrievalForkOffsetx();
			double stopy=(orientation.equals("north") || orientation.equals("south") ? tpr.getPosy() : getInterpolatedPosy())-getRetrievalForkOffsety();
			double stopz=tpr.getPosz();
			moveEntity(stopx,stopy,stopz,movingTime(stopx,stopy,stopz));
		}
	}

	/**
	 * Moves the storage fork to the scs.
	 */
	public void moveStorageForkToScs(int trayy)
	{
		core.logInfo(this,"move storage fork to scs "+scs+" (tray y="+trayy+")");
		if (scs!=null)
		{
			currentTrayY=trayy;
			currentStorageForkPosition=CAROUSEL;
			currentRetrievalForkPosition=UNKNOWN;
			double stopx=(orientation.equals("east") || orientation.equals("west") ? scs.getPosx() : getInterpolatedPosx())-getStorageForkOffsetx();
			double stopy=(orientation.equals("north") || orientation.equals("south") ? scs.getPosy() : getInterpolatedPosy())-getStorageForkOffsety();
			// Tray height is tray level times tray size plus the SCS base. Example: trayy 3, tray
			// size 0.4, base 0.0 gives stopz 1.2.
			double stopz=trayy*scs.getTraySizez()+scs.getPosz();
			moveEntity(stopx,stopy,stopz,movingTime(stopx,stopy,stopz));
		}
	}

	/**
	 * Moves the retreival fork to the scs.
	 */
	public void moveRetrievalForkToScs(int trayy)
	{
	    core.logInfo(this,"move retreival fork to scs "+scs+" (tray y="+trayy+")");
		if (scs!=null)
		{
			currentTrayY=trayy;
			currentStorageForkPosition=UNKNOWN;
			currentRetrievalForkPosition=CAROUSEL;
		    double stopx=(orientation.equals("east") || orientation.equals("west") ? scs.getPosx() : getInterpolatedPosx())-getRetrievalForkOffsetx();
		    double stopy=(orientation.equals("north") || orientation.equals("south") ? scs.getPosy() : getInterpolatedPosy())-getRetrievalForkOffsety();
		    double stopz=trayy*scs.getTraySizez()+scs.getPosz();
		    moveEntity(stopx,stopy,stopz,movingTime(stopx,stopy,stopz));
		}
	}

	/**
	 * Gets an item from the tps.
	 */
	public void getItemFromTpsToStorageFork()
	{
		core.logInfo(this,"get item from transfer point storage "+tps+" to storage fork");
		Item item=tps.getFirstItem();
		// getStorageItem and getInputOffsetx/y find the fork through this tag, so it is set before
		// the item is handed over.
		item.setStringTag("forkPosition",STORAGE);
		tps.moveItem(this,item,transferTime);
	}

	/**
	 * Gets an item from scs to retrieval fork.
	 */
	public void getItemFromScsToRetrievalFork()
	{
		core.logInfo(this,"get item from scs "+scs+" to retrieval fork");
		// The carousel item is chosen by the order's source x and tray y, not by its position in
		// the item list.
		Item item=scs.getItemAt(activeRetrievalOrder.getSourceX(),activeRetrievalOrder.getSourceY());
		item.setStringTag("forkPosition",RETRIEVAL);
		scs.moveItem(this,item,transferTime);
	}

	/**
	 * Puts an item from the storage fork to the scs.
	 */
	public void putItemFromStorageFork()
	{
		core.logInfo(this,"put item from storage fork to "+scs);
		Item item=getStorageItem();
		moveItem(scs,item,transferTime);
		// Once the tag is gone, getStorageItem no longer returns this item, and hasStorageItem
		// reflects the put.
		item.delTag("forkPosition");
	}

	/**
	 * Puts an item from the retrieval fork to the tpr.
	 */
	public void putItemFromRetrievalFork()
	{
		core.logInfo(this,"put item from retrieval fork to transfer point retrieval "+tpr);
		Item item=getRetrievalItem();
		moveItem(tpr,item,transferTime);
		item.delTag("forkPosition");
	}

	/**
	 * Checks if the storage fork is at the storage point.
	 */
	public boolean isStorageForkAtStoragePoint()
	{
		return currentStorageForkPosition.equals(STORAGE);
	}
	
	/**
	 * Checks if the retrieval fork is at the storage point.
	 */
	public boolean isRetrievalForkAtStoragePoint()
	{
		return currentRetrievalForkPosition.equals(STORAGE);
	}
	
	/**
	 * Checks if the storage fork is at the retrieval point.
	 */
	public boolean isStorageForkAtRetreivalPoint()
	{
		return currentStorageForkPosition.equals(RETRIEVAL);
	}
	
	/**
	 * Checks if the retrieval fork is at the retrieval point.
	 */
	public boolean isRetrievalForkAtRetreivalPoint()
	{
		return currentRetrievalForkPosition.equals(RETRIEVAL);
	}
	
	/**
	 * Checks if the storage fork is at a carousel shelf.
	 */
	public boolean isStorageForkAtCarousel(int trayy) 
	{
		return currentStorageForkPosition.equals(CAROUSEL) && currentTrayY==trayy;
	}

	/**
	 * Checks if the retrieval fork is at a carousel shelf.
	 */
	public boolean isRetrievalForkAtCarousel(int trayy) 
	{
		return currentRetrievalForkPosition.equals(CAROUSEL) && currentTrayY==trayy;
	}

	/**
	 * Checks if the scs is rotating.
	 */
	public boolean isRotating()
	{
		if (scs!=null) return scs.isRotating();
		else return false;
	}
	
	/**
	 * Checks if the scs is positioning.
	 */
	public boolean isPositioning()
	{
		if (scs!=null) return scs.isPositioning();
		else return false;
	}

	/**
	 * Return true if the entity is utilized.
	 */
	public boolean isUtilized()
	{
		// The lift counts as utilized while any order is open, even when it is standing still.
		return super.isUtilized() || activeRetrievalOrder!=null || activeStorageOrder!=null;
	}
	
	/**
	 * Returns the storage fork identifier.
	 */
	public String getStorageForkId()
	{
		return "STORAGE";
	}
	
	/**
	 * Returns the retrieval fork identifier.
	 */
	public String getRetrievalForkId()
	{
		return "RETRIEVAL";
	}
	
	/**
	 * Returns the moving time taking into consideration current position and x, y and z offset.
	 */
	public int movingTime(double stopx,double stopy,double stopz)
	{
		// Each axis is timed on its own with its own speed and acceleration. Horizontal axes use
		// travel values and z uses lift values. The axes move together, so the longest wins.
		// Example: x 1200 ms, y 0 ms, z 800 ms gives 1200 ms. Seconds are converted to ms and
		// truncated.
		double startx=getInterpolatedPosx();
		double starty=getInterpolatedPosy();
		double startz=getInterpolatedPosz();
		// The cast truncates, so a time of 1.2349 s becomes 1234 ms.
		int timex=(int)(1000.0*MathUtils.motionTime(Math.abs(stopx-startx),travelSpeed,travelAcceleration,travelAcceleration));
		int timey=(int)(1000.0*MathUtils.motionTime(Math.abs(stopy-starty),travelSpeed,travelAcceleration,travelAcceleration));
		int timez=(int)(1000.0*MathUtils.motionTime(Math.abs(stopz-startz),liftSpeed,liftAcceleration,liftAcceleration));
		return Math.max(Math.max(timex,timey),timez);
	}

	/**
	 * Called when the entity is moved.
	 */
	public void onMoved(double x,double y,double z)
	{
		super.onMoved(x,y,z);
		
		// Every finished move re-enters onTrigger; this is what advances the order steps.
		triggerEntity();
		triggerObservers();
	}
	
	/**
	 * Return storage fork offset (relative to center).
	 */
	public double getStorageForkOffsetx()
	{
		// The two forks sit a quarter of the lift size from the centre, on opposite sides.
		// Example: sizex 2.0 gives -0.5 for the storage fork and +0.5 for the retrieval fork when
		// facing east.
		if (orientation.equals("east")) return -sizex/4.0;
		if (orientation.equals("west")) return sizex/4.0;
		return 0.0;
	}

	/**
	 * Return storage fork offset (relative to center).
	 */
	public double getStorageForkOffsety()
	{
		if (orientation.equals("south")) return -sizey/4.0;
		if (orientation.equals("north")) return sizey/4.0;
		return 0.0;
	}

	/**
	 * Return retrieval fork offset (relative to center).
	 */
	public double getRetrievalForkOffsetx()
	{
		if (orientation.equals("east")) return sizex/4.0;
		if (orientation.equals("west")) return -sizex/4.0;
		return 0.0;
	}

	/**
	 * Return retrieval fork offset (relative to center).
	 */
	public double getRetrievalForkOffsety()
	{
		if (orientation.equals("south")) return sizey/4.0;
		if (orientation.equals("north")) return -sizey/4.0;
		return 0.0;
	}

	/**
	 * Returns the input offset x.
	 */
	public double getInputOffsetx(Entity input,Item item)
	{
		// Only items tagged with a fork position get a fork offset; any other item is placed at
		// the lift centre.
		if (item.getStringTag("forkPosition").equals(STORAGE)) return getStorageForkOffsetx();
		if (item.getStringTag("forkPosition").equals(RETRIEVAL)) return getRetrievalForkOffsetx();
		return 0.0;
	}

	/**
	 * Returns the input offset y.
	 */
	public double getInputOffsety(Entity input,Item item)
	{
		if (item.getStringTag("forkPosition").equals(STORAGE)) return getStorageForkOffsety();
		if (item.getStringTag("forkPosition").equals(RETRIEVAL)) return getRetrievalForkOffsety();
		return 0.0;
	}

	/**
	 * Checks if the lift has a item in the storage fork.
	 */
	public boolean hasStorageItem()
	{
		return getStorageItem()!=null;
	}

	/**
	 * Checks if the lift has a item in the retrieval fork.
	 */
	public boolean hasRetrievalItem()
	{
		return getRetrievalItem()!=null;
	}

	/**
	 * Returns the item in the storage fork.
	 */
	public Item getStorageItem()
	{
	    for (Item item : items)
	    {
	    	// The first item tagged STORAGE is returned, so at most one such item is expected.
	    	if (item.getStringTag("forkPosition").equals(STORAGE)) return item;
	    }
	    return null;
	}

	/**
	 * Returns the item in the retrieval fork.
	 */
	public Item getRetrievalItem()
	{
	    for (Item item : items)
	    {
	    	if (item.getStringTag("forkPosition").equals(RETRIEVAL)) return item;
	    }
	    return null;
	}

	/**
	 * Returns the tooltip for this entity.
	 */
	public String getToolTip()
	{
	    return super.getToolTip()+"<br>activeStorageOrder="+(getActiveStorageOrder()!=null)+"<br>activeRetrievalOrder="+(getActiveRetrievalOrder()!=null)+"<br>rotating="+isRotating()+"<br>positioning="+isPositioning();
	}

	/**
	 * Returns the background color of the entity.
	 */
    public Color getBackgroundColor()
    {
        if (isMoving()) return core.entityBusyColor; //busy takes precedence over reserved!
        else if (activeStorageOrder!=null) return core.entityOccupiedColor2;
        else if (activeRetrievalOrder!=null) return core.entityOccupiedColor2;
        else return super.getBackgroundColor();
    }
    
	/**
	 * Called when the entity is to be drawn.
	 */
	public void onDraw(Graphics g,Viewport viewport)
	{
		getViewportPolygon(viewport,xpointsi,ypointsi);

		if (!transparent)
		{
		    g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi,ypointsi,xpointsi.length);
		}

		//places
		onPlacesDraw(g,viewport);
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi,ypointsi,xpointsi.length);

		// Each corner moves 2 px inward to draw an inner outline. This holds for corners ordered
		// top-left, top-right, bottom-right, bottom-left.
		xpointsi[0]+=2;ypointsi[0]+=2;
		xpointsi[1]-=2;ypointsi[1]+=2;
		xpointsi[2]-=2;ypointsi[2]-=2;
		xpointsi[3]+=2;ypointsi[3]-=2;
		g.drawPolygon(xpointsi,ypointsi,xpointsi.length);

		if (viewport.showDetails(core))
		{
		    g.drawString(getId(),xpointsi[0]+4,ypointsi[0]+14);
		}
	}
	
	/**
	 * Called to draw the places of entity.
	 */
	public void onPlacesDraw(Graphics g,Viewport viewport)
	{
		g.setColor(core.linkColor);
		// The centre line is drawn across the lift, perpendicular to the travel axis given by the
		// orientation.
		if (orientation.equals("east") || orientation.equals("west"))
		{
			int x=viewport.transformXToViewport(getInterpolatedPosx());
			g.drawLine(x,ypointsi[0],x,ypointsi[2]);
		}
		else
		{
			int y=viewport.transformYToViewport(getInterpolatedPosy());
			g.drawLine(xpointsi[0],y,xpointsi[1],y);
		}
		
		if (viewport.showDetails(core)) 
		{
			onForkDetailsDraw(g,viewport);
		}
	}
	
	/**
	 * Called to draw details of the fork at its location.
	 */
	public void onForkDetailsDraw(Graphics g,Viewport viewport)
	{
		FontMetrics metrics=g.getFontMetrics();
		//storage fork
		int sx=viewport.transformXToViewport(getInterpolatedPosx()+getStorageForkOffsetx());
		int sy=viewport.transformYToViewport(getInterpolatedPosy()+getStorageForkOffsety());
		String storageForkdetails=getStorageForkId();
		// Subtracting half the width and half the height and then adding the ascent centres the
		// text on the fork point. The +4 at drawing shifts it slightly lower.
		sx-=metrics.stringWidth(storageForkdetails)/2;
		sy-=metrics.getHeight()/2;
		sy+=metrics.getAscent();
		g.drawString(storageForkdetails,sx,sy+4);
		//retrieval fork
		int rx=viewport.transformXToViewport(getInterpolatedPosx()+getRetrievalForkOffsetx());
		int ry=viewport.transformYToViewport(getInterpolatedPosy()+getRetrievalForkOffsety());
		String retrievalForkDetails=getRetrievalForkId();
		rx-=metrics.stringWidth(retrievalForkDetails)/2;
		ry-=metrics.getHeight()/2;
		ry+=metrics.getAscent();
		g.drawString(retrievalForkDetails,rx,ry+4);
	}

	/**
	 * Validate class attributes. Adds warnings and errors to the given list.
	 */
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);
		
		//mandatory configuration
		if (scs==null) results.add(new ValidationMessage(this,"dependent","no scs linked"));
		if (tps==null) results.add(new ValidationMessage(this,"dependent","no transfer point storage linked"));
		if (tpr==null) results.add(new ValidationMessage(this,"dependent","no transfer point retrieval linked"));
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public double getTravelSpeed() {
		return travelSpeed;
	}

	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	public double getTravelAcceleration() {
		return travelAcceleration;
	}

	public void setTravelAcceleration(double travelAcceleration) {
		this.travelAcceleration = travelAcceleration;
	}

	public double getLiftSpeed() {
		return liftSpeed;
	}

	public void setLiftSpeed(double liftSpeed) {
		this.liftSpeed = liftSpeed;
	}

	public double getLiftAcceleration() {
		return liftAcceleration;
	}

	public void setLiftAcceleration(double liftAcceleration) {
		this.liftAcceleration = liftAcceleration;
	}

	public int getTransferTime() {
		return transferTime;
	}

	public void setTransferTime(int transferTime) {
		this.transferTime = transferTime;
	}

	public VirtualSCS getScs() {
		return scs;
	}

	public void setScs(VirtualSCS scs) {
		this.scs = scs;
	}

	public VirtualConveyor getTps() {
		return tps;
	}

	public void setTps(VirtualConveyor tps) {
		this.tps = tps;
	}

	public VirtualConveyor getTpr() {
		return tpr;
	}

	public void setTpr(VirtualConveyor tpr) {
		this.tpr = tpr;
	}

	public int getCurrentTrayY() {
		return currentTrayY;
	}

	public void setCurrentTrayY(int currentTrayY) {
		this.currentTrayY = currentTrayY;
	}

	public String getCurrentStorageForkPosition() {
		return currentStorageForkPosition;
	}

	public void setCurrentStorageForkPosition(String currentStorageForkPosition) {
		this.currentStorageForkPosition = currentStorageForkPosition;
	}

	public String getCurrentRetrievalForkPosition() {
		return currentRetrievalForkPosition;
	}

	public void setCurrentRetrievalForkPosition(String currentRetrievalForkPosition) {
		this.currentRetrievalForkPosition = currentRetrievalForkPosition;
	}

	public VirtualSCSOrder getActiveStorageOrder() {
		return activeStorageOrder;
	}

	public void setActiveStorageOrder(VirtualSCSOrder activeStorageOrder) {
		this.activeStorageOrder = activeStorageOrder;
	}

	public VirtualSCSOrder getActiveRetrievalOrder() {
		return activeRetrievalOrder;
	}

	public void setActiveRetrievalOrder(VirtualSCSOrder activeRetrievalOrder) {
		this.activeRetrievalOrder = activeRetrievalOrder;
	}
}
