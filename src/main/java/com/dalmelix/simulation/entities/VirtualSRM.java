/*
 * Models an entity that moves items from virtual input locations to virtual output locations in a
 * fixed cycle driven by onTrigger. Each trigger checks the error, item, moving, transfer and
 * positioning state plus the movedToInput and movedToOutput flags, then runs whichever stages
 * those allow, in order. selectNext picks the oldest ready item with its input and output,
 * moveToInput and moveToOutput drive the entity there, and the two transfer methods move the item
 * with the fork. After every move, onMoved schedules a positioning-finished event carrying this
 * entity, and onPositioningFinished clears the flag and triggers again. onOutput and onReset clear
 * the shared cycle state so a new item can be chosen.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.events.VirtualSRMPositioningFinishedEvent;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class VirtualSRM extends Entity 
{
	private static final long serialVersionUID = 1L;
	
	// srm 
	
	protected String orientation = "y";
	
	// moving 
	
	protected double travelSpeed = 1.0;
	protected double travelAcceleration = 1.0;
	
	protected double liftSpeed = 1.0;
	protected double liftAcceleration = 1.0;

	/**
	 * Delay added to core.now() after each finished move before any stage may run again; zero
	 * schedules the finish event at the current time.
	 */
	protected int positioningTime = 0;
	
	// fork
	
	protected double forkSpeed = 1.0;
	protected double forkAcceleration = 1.0;
	
	// strategy 
	
	protected int defaultOutputPort = 0;
	/**
	 * When true, output ports come from a route computed to the destination entity instead of from
	 * routingStrategies.
	 */
	protected boolean autoRouting = false;
	/**
	 * Checked in list order by nextOutputPortByStrategy; the first strategy that matches supplies
	 * the port.
	 */
	protected List<VirtualRoutingStrategy> routingStrategies = new ArrayList<VirtualRoutingStrategy>();
	
	// states
	
	protected transient Item nextItem;
	/**
	 * Chosen together with nextItem by selectNext and null until an item is selected.
	 */
	protected transient IVirtualLocation nextInput;
	protected transient IVirtualLocation nextOutput;
	/**
	 * These flags stay true from the start of each move until onOutput or onReset, so onTrigger
	 * can tell the stage: both false means select or move to input, only movedToInput means
	 * transfer in or move to output, and both true means transfer out.
	 */
	protected transient boolean movedToInput;
	protected transient boolean movedToOutput;
	/**
	 * True from the end of a move (onMoved) until onPositioningFinished; every onTrigger stage
	 * waits while it is set.
	 */
	protected transient boolean positioning;
	
	// ---------------------------------------------------------------------------------------------------------------

	public VirtualSRM() 
	{
		super();
		// Default strategy that routes every destination to port 0 until the edited property list
		// replaces it.
		routingStrategies.add(new VirtualRoutingStrategy(".*", 0));
	}

	@Override
	public String getCategory() 
	{
		return "Virtual";
	}
	
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void onAttributesChanged() 
	{
		super.onAttributesChanged();
		
		// Each property is seeded from the current field value under the "SRM" group and read back
		// by onPropertiesChanged; orientation is offered only as "x" or "y".
		setStringProperty("orientation", orientation, new String[]{"x", "y"}, "SRM");

		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "SRM");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.0, "SRM");

		setDoubleProperty("liftSpeed", liftSpeed, 0.01, "SRM");
		setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "SRM");
		setIntegerProperty("positioningTime", positioningTime, 0, "SRM");

		setDoubleProperty("forkSpeed", forkSpeed, 0.01, "SRM");
		setDoubleProperty("forkAcceleration", forkAcceleration, 0.0, "SRM");
		
		setIntegerProperty("defaultOutputPort", defaultOutputPort, -1, "SRM");
		setBooleanProperty("autoRouting", autoRouting, "SRM");
		setListProperty("routingStrategies", routingStrategies, "SRM", createPojoListProperty(VirtualRoutingStrategy.class));

	}

	@Override
	public void onPropertiesChanged() 
	{
		orientation = getStringProperty("orientation");
		
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		
		liftSpeed = getDoubleProperty("liftSpeed");
		liftAcceleration = getDoubleProperty("liftAcceleration");
		positioningTime = getIntegerProperty("positioningTime");

		forkSpeed = getDoubleProperty("forkSpeed");
		forkAcceleration = getDoubleProperty("forkAcceleration");
		
		defaultOutputPort = getIntegerProperty("defaultOutputPort");
		autoRouting = getBooleanProperty("autoRouting");
		routingStrategies = getListProperty("routingStrategies", VirtualRoutingStrategy.class);
		
		super.onPropertiesChanged();
	}

	@Override
	public Object clone()
	{
		try
		{
			VirtualSRM entity = (VirtualSRM)super.clone();
			
			// The list is copied so that changing the clone's list leaves this entity's list
			// alone, while the strategy objects themselves are shared by both.
			entity.routingStrategies = new ArrayList<VirtualRoutingStrategy>(this.routingStrategies);
			
			return entity;
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			// A failed clone is logged and reported to the caller as null.
			return null;
		}
	}

	@Override
	public void onReset()
	{
		super.onReset();
		
		// Restore the configured position so each run starts from the placed location rather than
		// from where the last run stopped.
		posx = getDoubleProperty("posx");
		posy = getDoubleProperty("posy");
		posz = getDoubleProperty("posz");
		
		nextItem = null;
		nextInput = null;
		nextOutput = null;
		movedToInput = false;
		movedToOutput = false;
		positioning = false;
		
		// Each routing strategy is reset along with the entity.
		for (VirtualRoutingStrategy strategy : routingStrategies)
			strategy.reset();
	}
	
	@Override
	public void onOutput(Entity output, Item item)
	{
		super.onOutput(output, item);
		
		// The item has left, so the whole cycle state is cleared and the next trigger without an
		// item starts again with selectNext.
		nextItem = null;
		nextInput = null;
		nextOutput = null;
		movedToInput = false;
		movedToOutput = false;
		positioning = false;
	}

	/**
	 * Each guard requires no error, no move, no transfer and no positioning, plus its own
	 * combination of held item, flags and nextItem. Because the checks run one after another, one
	 * call can run more than one stage: selectNext sets nextItem, which makes the moveToInput
	 * guard true in the same call. If selectNext finds nothing, nextItem stays null and no other
	 * stage runs.
	 */
	@Override
	public void onTrigger(Entity entity)
	{
		// select next
		if (!isError() && !hasItem() && !isMoving() && !inTransfer() && !isPositioning() && !isMovedToInput() && !isMovedToOutput() && getNextItem() == null)
			selectNext();
		
		// move to input
		if (!isError() && !hasItem() && !isMoving() && !inTransfer() && !isPositioning() && !isMovedToInput() && !isMovedToOutput() && getNextItem() != null)
			moveToInput();
		
		// transfer from input
		if (!isError() && !hasItem() && !isMoving() && !inTransfer() && !isPositioning() && isMovedToInput() && !isMovedToOutput() && getNextItem() != null)
			transferFromInput();
		
		// move to output
		if (!isError() && hasItem() && !isMoving() && !inTransfer() && !isPositioning() && isMovedToInput() && !isMovedToOutput() && getNextItem() != null)
			moveToOutput();
		
		// transfer to output
		if (!isError() && hasItem() && !isMoving() && !inTransfer() && !isPositioning() && isMovedToInput() && isMovedToOutput() && getNextItem() != null)
			transferToOutput();
	}
	
	// ---------------------------------------------------------------------------------------------------------------


	public void selectNext()
	{
		// try to find item 
		for (Entity input : getInputs())
		{
			// Only inputs implementing IVirtualLocation are scanned; the item with the smallest
			// last input time wins and ties keep the first one found. A candidate counts only if
			// its input is ready to release it and its port leads to an IVirtualLocation, so a
			// newer ready item is chosen when an older one is blocked.
			if (input instanceof IVirtualLocation)
			for (Item item : input.getItems())
			{
				// is better ?
				if (nextItem == null || item.getLastInputTime() < nextItem.getLastInputTime())
				{
					// next item ?
					if (input.readyForOutput(this, item))
					{
						// The output is fixed here from the item's destination and kept for the
						// whole cycle.
						Entity output = getOutputEntity(nextOutputPort(item));
						
						// output entity ?
						if (output instanceof IVirtualLocation)
						{
							nextItem = item;
							nextInput = (IVirtualLocation)input;
							nextOutput = (IVirtualLocation)output;
						}
					}
				}
			}
		}
		
		// next item ?
		if (nextItem != null)
		{
			core.logInfo(this, "next input item identified: " + nextItem);
		}
	}
	
	public void moveToInput()
	{
		core.logInfo(this, "start moving to input entity: " + nextInput);
		
		// Set before moving so that, once the move and positioning end, the next trigger goes on
		// to transferFromInput.
		movedToInput = true;

		// calc position input
		int locationx = VirtualUtils.getSourcex(nextItem);
		int locationy = VirtualUtils.getSourcey(nextItem);
		int locationz = VirtualUtils.getSourcez(nextItem);
		
		// The item's source coordinates pick the slot, which the input location converts to a
		// world position.
		double px = nextInput.getLocationPosx(locationx, locationy, locationz);
		double py = nextInput.getLocationPosy(locationx, locationy, locationz);
		double pz = nextInput.getLocationPosz(locationx, locationy, locationz);

		// move srm

		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		
		// Only the orientation axis moves horizontally. Example with orientation "y", start
		// (2,3,0) and slot (5,8,4): the stop point is (2,8,4).
		double stopx = orientation.equals("x") ? px : startx;
		double stopy = orientation.equals("y") ? py : starty;
		double stopz = pz ;

		// All axes move at once, so the slowest axis sets the time.
		int time = movingTime(startx, starty, startz, stopx, stopy, stopz);

		// The entity takes the layer of the location it travels to.
		setLayer(((Entity)nextInput).getLayer());
		moveEntity(stopx, stopy, stopz, time);
		// Schedules a trigger for this entity with the move time.
		triggerEntity(this, time);
	}

	public void moveToOutput()
	{
		core.logInfo(this, "start moving to output entity : " + nextOutput);
		
		// Mirrors moveToInput, but uses the item's destination coordinates and the output
		// location.
		movedToOutput = true;

		// calc position output
		int locationx = VirtualUtils.getDestinationx(nextItem);
		int locationy = VirtualUtils.getDestinationy(nextItem);
		int locationz = VirtualUtils.getDestinationz(nextItem);
		
		double px = nextOutput.getLocationPosx(locationx, locationy, locationz);
		double py = nextOutput.getLocationPosy(locationx, locationy, locationz);
		double pz = nextOutput.getLocationPosz(locationx, locationy, locationz);
		
		// move srm

		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		
		double stopx = orientation.equals("x") ? px : startx;
		double stopy = orientation.equals("y") ? py : starty;
		double stopz = pz ;

		int time = movingTime(startx, starty, startz, stopx, stopy, stopz);

		setLayer(((Entity)nextOutput).getLayer());
		moveEntity(stopx, stopy, stopz, time);
		triggerEntity(this, time);
	}

	public void transferFromInput()
	{
		// The cast holds because selectNext stores only inputs taken from getInputs(), which are
		// Entities.
		Entity input = (Entity)nextInput;
		
		// input ready for output ?
		if (input.readyForOutput(this, nextItem))
		{
			core.logInfo(this, "start transfer item from input entity " + nextInput);

			// input pos 
			int locationx = VirtualUtils.getSourcex(nextItem);
			int locationy = VirtualUtils.getSourcey(nextItem);
			int locationz = VirtualUtils.getSourcez(nextItem);

			double px = nextInput.getLocationPosx(locationx, locationy, locationz);
			double py = nextInput.getLocationPosy(locationx, locationy, locationz);
			double pz = nextInput.getLocationPosz(locationx, locationy, locationz);

			// moving time
			double distance = MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), px, py, pz);
			// Fork time comes from the straight-line distance between the current position and the
			// slot, with forkAcceleration used for both speeding up and slowing down, scaled by
			// 1000 and truncated to int. If the input is not ready, nothing changes and a later
			// trigger retries this stage.
			int time = (int)(MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration) * 1000.0);
			
			// moving with fork
			input.moveItem(this, nextItem, time);
		}
	}
	
	public void transferToOutput()
	{
		// If the output is not ready, the state stays unchanged and a later trigger tries this
		// stage again.
		Entity output = (Entity)nextOutput;
		
		// output ready for input ?
		if (output.readyForInput(this, nextItem))
		{
			core.logInfo(this, "start transfer item to output entity " + nextOutput);

			// output pos
			int locationx = VirtualUtils.getDestinationx(nextItem);
			int locationy = VirtualUtils.getDestinationy(nextItem);
			int locationz = VirtualUtils.getDestinationz(nextItem);

			double px = nextOutput.getLocationPosx(locationx, locationy, locationz);
			double py = nextOutput.getLocationPosy(locationx, locationy, locationz);
			double pz = nextOutput.getLocationPosz(locationx, locationy, locationz);

			// moving time
			double distance = MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), px, py, pz);
			// Same fork timing as transferFromInput, measured to the destination slot; the item
			// then moves from this entity to the output.
			int time = (int)(MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration) * 1000.0);
			
			// moving with fork
			moveItem(output, nextItem, time);
		}
	}
	
	@Override
	public void onMoved(double x, double y, double z)
	{
		super.onMoved(x, y, z);
		
		// start positioning process
		core.logInfo(this, "start positioning");
		// Every finished move enters positioning, which blocks all onTrigger stages until
		// onPositioningFinished.
		positioning = true;
		
		// positioning event
		VirtualSRMPositioningFinishedEvent event = new VirtualSRMPositioningFinishedEvent();
		// Example: with core.now() at 10000 and positioningTime 500, the finish event is set for
		// 10500.
		event.setTime(core.now() + positioningTime);
		event.setPositioner(this);
		core.addEvent(event);
	}

	public void onPositioningFinished()
	{
		// Clearing the flag and triggering resumes the cycle at whichever stage the flags now
		// allow.
		positioning = false;
		triggerEntity();
	}
	
	// ---------------------------------------------------------------------------------------------------------------

	public int movingTime(double startx, double starty, double startz, double stopx, double stopy, double stopz)
	{
		// Each axis is timed on its own, with z using the lift values, and each result is scaled
		// by 1000 and truncated.
		int timex = (int)(MathUtils.motionTime(Math.abs(stopx - startx), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
		int timey = (int)(MathUtils.motionTime(Math.abs(stopy - starty), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
		int timez = (int)(MathUtils.motionTime(Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration) * 1000.0);
		
		// Example: timex 1200, timey 0 and timez 800 give 1200; an axis that does not move
		// contributes its zero-distance time.
		return Math.max(Math.max(timex, timey), timez);
	}
	
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public int nextOutputPort()
	{
		// Port for the first item currently held; -1 when there is none.
		return nextOutputPort(getFirstItem());
	}
	
	public int nextOutputPort(Item item)
	{
		// No item gives -1, and an item with a null or empty destination goes to
		// defaultOutputPort; otherwise autoRouting chooses between route search and the strategy
		// list.
		if (item != null)
		{
			String destination = VirtualUtils.getDestination(item);
			
			if (destination != null && !destination.isEmpty())
			{
				if (autoRouting)
					return nextOutputPortByAutoRouting(destination);
				else
					return nextOutputPortByStrategy(destination);
			}
			else
			{
				return defaultOutputPort;
			}
		}

		return -1;
	}
	
	public int nextOutputPortByAutoRouting(String destination)
	{
		 // The destination string is looked up as an entity id.
		 Entity to = core.getEntityById(destination);
		 
		 if (to != null)
		 {
			 // Index 1 is taken as the entity after this one on the route; an unknown destination
			 // or a route with fewer than two entries falls back to defaultOutputPort.
			 List<Entity> route = CoreUtils.computeRoute(core, this, to, Entity.class, IVirtualLocation.class);
			 
			 if (route.size() > 1)
			 {
				 Entity next = route.get(1);
				 return getOutputPort(next);
			 }
		 }
		 
		 return defaultOutputPort;
	}
	
	public int nextOutputPortByStrategy(String destination)
	{
		// The first match in list order wins; no match falls back to defaultOutputPort.
		for (VirtualRoutingStrategy strategy : routingStrategies)
		{
			if (strategy.match(destination))
				return strategy.getPort();
		}
		
		return defaultOutputPort;
	}

	public boolean hasOrder()
	{
		// An order means the first held item carries a non-empty destination.
		Item item = getFirstItem();
		
		if (item != null)
		{
			String destination = VirtualUtils.getDestination(item);
			return destination != null && !destination.isEmpty();
		}
		
		return false;
	}
	
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public Color getBackgroundColor()
	{
		// Checked in priority order: error, then busy while moving or positioning, then occupied
		// with an order, then occupied, else idle.
		if (isError())
			return core.entityErrorColor;
		
		if (isMoving())
			return core.entityBusyColor;
		
		if (isPositioning())
			return core.entityBusyColor;
		
		if (hasOrder())
			return core.entityOccupiedColor2;
		
		if (hasItem())
			return core.entityOccupiedColor1;
			
		return core.entityIdleColor;
	}
	
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public String getToolTip()
	{
		return super.getToolTip() + "<br>" +
				"nextInput=" + getNextInput() + "<br>" +
				"nextOutput=" + getNextOutput();
	}
	
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list)
	{
		if (key.equals("routingStrategies"))
		{
			// Adds an "Auto" editor action that rebuilds the routing table from the current
			// outputs.
			list.add(new ListPropertyEditFunction()
			{
				@Override
				public String getTitle()
				{
					return "Auto";
				}

				@Override
				public void action(BasicTable table)
				{
					table.clear();
					
					// With one output or none, a single row for ".*" to port 0 is written.
					if (getOutputs().size() <= 1)
					{
						table.addRow(".*", "0");
					}
					else
					{
						// Example: outputs rackA, a conveyor and rackB give the rows rackA→0 and
						// rackB→2, then ".*"→0 after them, since first-match routing checks rows
						// in order.
						for (int port = 0; port < outputs.size(); port++)
						{
							Entity entity = getOutputEntity(port);
							
							if (entity instanceof VirtualRack)
								table.addRow(entity.getId(), port);
						}
						
						table.addRow(".*", 0);
					}
				}
			});
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------

	public String getOrientation()
	{
		return orientation;
	}

	/**
	 * A value other than "x" or "y" keeps both horizontal coordinates during moves, so only z
	 * changes.
	 */
	public void setOrientation(String orientation)
	{
		this.orientation = orientation;
	}

	public double getTravelSpeed()
	{
		return travelSpeed;
	}

	public void setTravelSpeed(double travelSpeed)
	{
		this.travelSpeed = travelSpeed;
	}

	public double getTravelAcceleration()
	{
		return travelAcceleration;
	}

	public void setTravelAcceleration(double travelAcceleration)
	{
		this.travelAcceleration = travelAcceleration;
	}

	public double getLiftSpeed()
	{
		return liftSpeed;
	}

	public void setLiftSpeed(double liftSpeed)
	{
		this.liftSpeed = liftSpeed;
	}

	public double getLiftAcceleration()
	{
		return liftAcceleration;
	}

	public void setLiftAcceleration(double liftAcceleration)
	{
		this.liftAcceleration = liftAcceleration;
	}

	public int getPositioningTime()
	{
		return positioningTime;
	}

	public void setPositioningTime(int positioningTime)
	{
		this.positioningTime = positioningTime;
	}

	public double getForkSpeed()
	{
		return forkSpeed;
	}

	public void setForkSpeed(double forkSpeed)
	{
		this.forkSpeed = forkSpeed;
	}

	public double getForkAcceleration()
	{
		return forkAcceleration;
	}

	public void setForkAcceleration(double forkAcceleration)
	{
		this.forkAcceleration = forkAcceleration;
	}

	public int getDefaultOutputPort()
	{
		return defaultOutputPort;
	}

	public void setDefaultOutputPort(int defaultOutputPort)
	{
		this.defaultOutputPort = defaultOutputPort;
	}

	public boolean isAutoRouting()
	{
		return autoRouting;
	}

	public void setAutoRouting(boolean autoRouting)
	{
		this.autoRouting = autoRouting;
	}
	
	public List<VirtualRoutingStrategy> getRoutingStrategies()
	{
		return routingStrategies;
	}

	public void setRoutingStrategies(List<VirtualRoutingStrategy> routingStrategies)
	{
		// Stores the given list itself, not a copy.
		this.routingStrategies = routingStrategies;
	}

	public Item getNextItem()
	{
		return nextItem;
	}

	public void setNextItem(Item nextItem)
	{
		this.nextItem = nextItem;
	}

	public IVirtualLocation getNextInput()
	{
		return nextInput;
	}

	public void setNextInput(IVirtualLocation nextInput)
	{
		this.nextInput = nextInput;
	}

	public IVirtualLocation getNextOutput()
	{
		return nextOutput;
	}

	public void setNextOutput(IVirtualLocation nextOutput)
	{
		this.nextOutput = nextOutput;
	}

	public boolean isMovedToInput()
	{
		return movedToInput;
	}

	public void setMovedToInput(boolean movedToInput)
	{
		this.movedToInput = movedToInput;
	}

	public boolean isMovedToOutput()
	{
		return movedToOutput;
	}

	public void setMovedToOutput(boolean movedToOutput)
	{
		this.movedToOutput = movedToOutput;
	}

	public boolean isPositioning()
	{
		return positioning;
	}

	public void setPositioning(boolean positioning)
	{
		this.positioning = positioning;
	}

}
