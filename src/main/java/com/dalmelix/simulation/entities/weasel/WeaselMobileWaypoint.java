/*
 * Simulates a movable waypoint that shifts along one configured axis (x, y or z) to line up with a
 * neighbouring waypoint when it receives a TT2311 positioning order, and answers every order with
 * a TT2311 acknowledge through the controller. onReset builds a map from reachable waypoint codes
 * to adjacent waypoints, onTelegram validates each order against that map and the current state,
 * handleOrder starts the move, and onMoved sends the completion. Optional forced errors, drawn at
 * random per order, reject orders until a delayed DISCARD_FORCED_ERROR message clears them. When
 * it moves, other mobile waypoints known to the controller and the weasels sitting on them move
 * with it.
 */
package com.dalmelix.simulation.entities.weasel;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.WeaselMobileWaypointRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.TT2311;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.JFrame;

@Deprecated
public class WeaselMobileWaypoint extends WeaselWaypoint
{

	private static final long serialVersionUID = 1L;

	/**
	 * Message text this entity sends to itself after a forced error's duration; onMessage
	 * recognises it with equals.
	 */
	public static final String DISCARD_FORCED_ERROR = "DISCARD_FORCED_ERROR";

	/**
	 * Travel speed for motionTime; the property editor is given 0.01 as this property's bound.
	 */
	protected double speed;
	protected double acceleration;
	protected String orientation;
	/**
	 * Active forced error code; 0 means none, and any non-zero value makes onTelegram reject every
	 * order with this code.
	 */
	protected int forcedError;

	/**
	 * Maps a waypoint code to the adjacent waypoint this one aligns with for that code; null until
	 * onReset runs, and transient like the fields below.
	 */
	protected transient Map<Integer, WeaselWaypoint> positions;
	/**
	 * Order being executed; non-null means a move is pending and further orders get BUFFER_FULL
	 * until onMoved clears it.
	 */
	protected transient TT2311 activeOrder;
	protected transient WeaselWaypoint position;
	/**
	 * Candidate errors checked in list order by getNextError; rebuilt empty on reset.
	 */
	protected transient List<WeaselMobileWaypointError> forcedErrors;

	public WeaselMobileWaypoint()
	{
		super();
		this.transparent = false;
		this.speed = 2.0;
		this.acceleration = 1.0;
		this.orientation = "x";
		this.forcedError = 0;
		this.forcedErrors = new ArrayList<WeaselMobileWaypointError>();
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setDoubleProperty("speed", speed, 0.01, "Weasel Mobile Waypoint");
		setDoubleProperty("acceleration", acceleration, 0, "Weasel Mobile Waypoint");
		setStringProperty("orientation", orientation, new String[] { "x", "y", "z" }, "Weasel Mobile Waypoint");
	}

	@Override
	public void onPropertiesChanged()
	{
		// Fields are read back before the superclass hook runs.
		this.speed = getDoubleProperty("speed");
		this.acceleration = getDoubleProperty("acceleration");
		this.orientation = getStringProperty("orientation");
		super.onPropertiesChanged();
	}

	@Override
	public void onReset()
	{
		super.onReset();
		this.moving = false;
		this.position = null;
		this.forcedErrors = new ArrayList<WeaselMobileWaypointError>();
		this.forcedError = 0;

		// For each code, the last put wins, so an output-side entry replaces an input-side entry
		// for the same code.
		positions = new HashMap<Integer, WeaselWaypoint>();

		// generate map of positions
		for(int i = 0; i < inputs.size(); i++)
		{
			Entity e = inputs.get(i);
			if(e instanceof WeaselWaypoint)
			{
				WeaselWaypoint w = (WeaselWaypoint) e;
				// Example: if input w leads back to real waypoints 101 and 102, both codes map to
				// w, and an order for position 101 aligns this waypoint with w.
				Set<WeaselWaypoint> sources = computeSourceWaypoints(w);
				for(WeaselWaypoint source : sources)
				{
					positions.put(source.getWaypointCode(), w);
				}
			}
		}
		for(int i = 0; i < outputs.size(); i++)
		{
			Entity e = outputs.get(i);
			if(e instanceof WeaselWaypoint)
			{
				WeaselWaypoint w = (WeaselWaypoint) e;
				Set<WeaselWaypoint> destinations = computeDestinationWaypoints(w);
				for(WeaselWaypoint destination : destinations)
				{
					positions.put(destination.getWaypointCode(), w);
				}
			}
		}

		this.activeOrder = null;
	}

	/**
	 * Breadth-first walk backwards through getInputs from start, collecting the nearest waypoints
	 * that are not mobile and have a non-zero code; the walk stops at each one found and passes
	 * through every other entity. If start itself qualifies, the result is just {start}.
	 */
	public Set<WeaselWaypoint> computeSourceWaypoints(Entity start)
	{
		Set<WeaselWaypoint> results = new HashSet<WeaselWaypoint>();
		Set<Entity> visited = new HashSet<Entity>();
		Queue<Entity> tovisit = new LinkedList<Entity>();
		tovisit.add(start);
		while(!tovisit.isEmpty())
		{
			start = tovisit.poll();
			visited.add(start);
			if(!(start instanceof WeaselMobileWaypoint) && start instanceof WeaselWaypoint && ((WeaselWaypoint) start).getWaypointCode() != 0)
			{
				results.add((WeaselWaypoint) start);
			}
			else
			{
				for(Entity next : start.getInputs())
				{
					if(!visited.contains(next))
					{
						tovisit.add(next);
					}
				}
			}
		}
		return results;
	}

	/**
	 * Mirror of computeSourceWaypoints that walks forwards through getOutputs instead.
	 */
	public Set<WeaselWaypoint> computeDestinationWaypoints(Entity start)
	{
		Set<WeaselWaypoint> results = new HashSet<WeaselWaypoint>();
		Set<Entity> visited = new HashSet<Entity>();
		Queue<Entity> tovisit = new LinkedList<Entity>();
		tovisit.add(start);
		while(!tovisit.isEmpty())
		{
			start = tovisit.poll();
			visited.add(start);
			if(!(start instanceof WeaselMobileWaypoint) && start instanceof WeaselWaypoint && ((WeaselWaypoint) start).getWaypointCode() != 0)
			{
				results.add((WeaselWaypoint) start);
			}
			else
			{
				for(Entity next : start.getOutputs())
				{
					if(!visited.contains(next))
					{
						tovisit.add(next);
					}
				}
			}
		}
		return results;
	}

	@Override
	public void onLoad()
	{
		super.onLoad();
	}

	@Override
	public void onTelegram(Telegram telegram)
	{
		core.logInfo(this, "handle telegram: " + telegram);
		if(telegram instanceof TT2311)
		{
			TT2311 order = (TT2311) telegram;
			// Checks run in this order, and the first that fails decides the acknowledge code, so
			// an active forced error is reported even when the waypoint is also busy. Telegrams
			// other than TT2311 are only logged.
			if(forcedError != 0)
			{
				core.logError(this, "unable to handle order, active error present: " + forcedError);
				handlePositioningError(order, forcedError);
			}
			else if(moving)
			{
				core.logError(this, "unable to handle order, buffer full because already moving  (buffer full)");
				handleBufferFull(order);
			}
			else if(activeOrder != null)
			{
				core.logError(this, "unable to handle order, already processing active order (buffer full)");
				handleBufferFull(order);
			}
			else if(order.getMobileWaypoint() != getWaypointCode())
			{
				core.logError(this, "unable to handle order, wrong waypoint");
				handlePositioningError(order, TT2311.WRONG_WAYPIONT);
			}
			else if(positions == null)
			{
				core.logError(this, "unable to handle order, no position available");
				handlePositioningError(order, TT2311.WRONG_WAYPIONT);
			}
			else if(!positions.containsKey(order.getPosition()))
			{
				core.logError(this, "unable to handle order, position not found");
				handlePositioningError(order, TT2311.WRONG_WAYPIONT);
			}
			else if(order.getOrderCode() != TT2311.POSITIONING_ORDER)
			{
				core.logError(this, "unable to handle order, unnkown order code");
				handlePositioningError(order, TT2311.WRONG_ORDER_CODE);
			}
			else if(isError())
			{
				core.logError(this, "unable to handle order, mobile waypoint in error");
				handlePositioningError(order, TT2311.GENERAL_ERROR);
			}
			else
			{
				// Forced errors are drawn only for orders that passed every other check.
				WeaselMobileWaypointError waypointError = getNextError(); // check for error
				if(waypointError != null)
				{
					forcedError = waypointError.getErrorCode();
					core.logInfo(this, "apply forced error: " + waypointError);
					handlePositioningError(order, forcedError);

					// send message to recover after given time
					if(waypointError.getDuration() > 0)
						sendMessage(this, DISCARD_FORCED_ERROR, waypointError.getDuration());
				}
				else
				{
					handleOrder(order);
				}
			}
		}
	}

	/**
	 * Assumes positions contains the order's position, which onTelegram has checked. When both
	 * port lookups return something other than -1, the output port is assigned last and is the one
	 * kept in forcedOutput.
	 */
	public void handleOrder(TT2311 order)
	{
		position = positions.get(order.getPosition());

		// calculate input and output of aligned position
		int inputPort = getInputPort(position);
		int outputPort = getOutputPort(position);
		if(inputPort != -1)
			forcedOutput = inputPort;
		if(outputPort != -1)
			forcedOutput = outputPort;

		moveWaypoint(position);
		// Storing the order makes onMoved send the completion once the move ends.
		activeOrder = order;// accept current order
	}

	/**
	 * Each candidate gets its own roll in [0, 100) and the first that lands at or below its
	 * propability is returned; for example, a single entry with propability 25 fires on about a
	 * quarter of orders. A value of 100 or more always fires, and earlier entries shadow later
	 * ones.
	 */
	public WeaselMobileWaypointError getNextError()
	{
		for(WeaselMobileWaypointError e : forcedErrors)
		{
			double random = Math.random() * 100;
			if(random <= e.getPropability())
				return e;
		}
		return null;
	}

	@Override
	public void onMessage(Entity sender, String message)
	{
		if(DISCARD_FORCED_ERROR.equals(message))
		{
			// recover
			forcedError = 0;

			// send status update
			TT2311 order = new TT2311();
			order.setRequestID(0);// unknown
			order.setWeaselId(""); // unknown
			order.setMobileWaypoint(this.getWaypointCode());
			order.setPosition(0); // unknown
			order.setOrderCode(0); // unknown
			order.setAcknowledgeCode(TT2311.POSITIONING_COMPLETION);
			controller.sendTelegram(order, this);
		}
	}

	/**
	 * Move waypoint to entity and move nested entities
	 */
	public void moveWaypoint(Entity entity)
	{
		// Only the axis named by orientation takes the target's coordinate; the other two stay
		// put, so the move is straight along one axis.
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();

		double stopx = orientation.equals("x") ? entity.getInterpolatedPosx() : startx;
		double stopy = orientation.equals("y") ? entity.getInterpolatedPosy() : starty;
		double stopz = orientation.equals("z") ? entity.getInterpolatedPosz() : startz;

		// Only one axis differs from the start, so this is that axis's offset, e.g. 2
		// to 5 gives 3. The sign is dropped below.
		double distance = ((stopx - startx) + (stopy - starty) + (stopz - startz));
		// The same duration is reused below so that nested waypoints and weasels arrive together
		// with this waypoint.
		long time = (long) (MathUtils.motionTime(Math.abs(distance), speed, acceleration, acceleration) * 1000);

		// move mobile waypoint
		core.logInfo(this, "move mobile waypoint " + this + " to " + entity);
		moveEntity(stopx, stopy, stopz, time);

		// move entities on target
		Collection<Weasel> weaselsToCheck = new HashSet<Weasel>();
		Collection<Weasel> weaselsToMove = new HashSet<Weasel>();
		Map<Weasel, double[]> weaselStops = new HashMap<Weasel, double[]>();
		// Weasels on outputs are only checked for motion; those on inputs are also carried along.
		weaselsToCheck.addAll(this.outputWeasels);
		weaselsToCheck.addAll(this.inputWeasels);

		weaselsToMove.addAll(this.inputWeasels);
		if(controller != null)
		{
			// Without a controller, only this waypoint moves and no nested waypoint or weasel is
			// touched.
			Collection<WeaselWaypoint> waypoints = controller.getWaypoints().values();
			for(WeaselWaypoint waypoint : waypoints)
			{
				if(waypoint != this && waypoint instanceof WeaselMobileWaypoint)
				{
					WeaselMobileWaypoint other = (WeaselMobileWaypoint) waypoint;
					double _startx = other.getInterpolatedPosx();
					double _starty = other.getInterpolatedPosy();
					double _startz = other.getInterpolatedPosz();

					// Each other mobile waypoint moves along its own orientation axis to the same
					// target entity's coordinate.
					double _stopx = other.getOrientation().equals("x") ? entity.getInterpolatedPosx() : _startx;
					double _stopy = other.getOrientation().equals("y") ? entity.getInterpolatedPosy() : _starty;
					double _stopz = other.getOrientation().equals("z") ? entity.getInterpolatedPosz() : _startz;

					// move waypoint
					core.logInfo(this, "move nested mobile waypoint " + waypoint + " to " + entity);
					waypoint.moveEntity(_stopx, _stopy, _stopz, time);

					// add weasels to move
					weaselsToCheck.addAll(waypoint.outputWeasels);
					weaselsToCheck.addAll(waypoint.inputWeasels);

					weaselsToMove.addAll(waypoint.inputWeasels);
					for(Weasel weasel : waypoint.inputWeasels)
					{
						weaselStops.put(weasel, new double[] { _stopx, _stopy, _stopz });
					}
				}
			}

			// set error on nested weasels on top of lift
			for(Weasel weasel : weaselsToCheck)
			{
				// A weasel already in motion is put into error, but a moving weasel on an input is
				// still moved below.
				if(weasel.isMoving())
				{
					core.logError(this, "unable to move lift, nested weasel " + weasel + " is moving");
					weasel.onErrorOn();
				}
			}

			// move weasels on top of lift
			for(Weasel weasel : weaselsToMove)
			{
				core.logInfo(this, "move nested weasel " + weasel + " to " + entity);
				// Weasels get the stop position of the waypoint they sit on.
				double[] stop = weaselStops.get(weasel);
				// Weasels without an entry belong to this waypoint and take its stop position.
				weasel.moveEntity(stop != null ? stop[0] : stopx, stop != null ? stop[1] : stopy, stop != null ? stop[2] : stopz, time);
			}
		}
	}

	@Override
	public void onMoved(double x, double y, double z)
	{
		super.onMoved(x, y, z);
		// The order is completed and cleared only if one was accepted, so moves without an order
		// send nothing here.
		if(activeOrder != null)
		{
			handlePositioningCompletion(activeOrder);
			activeOrder = null;
		}
	}

	public void handlePositioningCompletion(TT2311 telegram)
	{
		core.logInfo(this, "handle mobile waypoint completion");
		telegram.setAcknowledgeCode(TT2311.POSITIONING_COMPLETION);
		sendTT2311(telegram);
	}

	public void handleBufferFull(TT2311 telegram)
	{
		telegram.setAcknowledgeCode(TT2311.BUFFER_FULL);
		sendTT2311(telegram);
	}

	public void handlePositioningError(TT2311 telegram, int errorCode)
	{
		telegram.setAcknowledgeCode(errorCode);
		sendTT2311(telegram);
	}

	public void sendTT2311(TT2311 telegram)
	{
		if(controller != null)
		{
			controller.sendTelegram(telegram, this);
		}
		else
		{
			core.logError(this, "unable to send telegram, no waypoint controller found for controller numer " + controllerNumber + ": " + telegram);
		}
	}

	@Override
	public void switchError() // override failure behaviour
	{
		// Toggles the error flag; only the change back to no error sends anything.
		error = !error;
		if(!error)
		{
			// send completion
			TT2311 telegram = new TT2311();
			telegram.setMobileWaypoint(waypointCode);
			telegram.setPosition(0);
			telegram.setAcknowledgeCode(TT2311.POSITIONING_COMPLETION);
			handlePositioningCompletion(telegram);
		}
	}

	@Override
	public Color getBackgroundColor()
	{
		// Error state takes priority over moving; the busy colour shows only while moving without
		// an error.
		if(error || forcedError > 0)
		{
			return core.entityErrorColor;
		}
		else if(moving)
		{
			return core.entityBusyColor;
		}
		else
		{
			return super.getBackgroundColor();
		}
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
	{
		return new WeaselMobileWaypointRuntimeDialog(parent);
	}

	public double getSpeed()
	{
		return speed;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	public double getAcceleration()
	{
		return acceleration;
	}

	public void setAcceleration(double acceleration)
	{
		this.acceleration = acceleration;
	}

	public String getOrientation()
	{
		return orientation;
	}

	public void setOrientation(String orientation)
	{
		this.orientation = orientation;
	}

	public int getActiveErrorCode()
	{
		return forcedError;
	}

	public void setActiveErrorCode(int activeErrorCode)
	{
		this.forcedError = activeErrorCode;
	}

	public Map<Integer, WeaselWaypoint> getPositions()
	{
		return positions;
	}

	public void setPositions(Map<Integer, WeaselWaypoint> positions)
	{
		this.positions = positions;
	}

	public TT2311 getActiveOrder()
	{
		return activeOrder;
	}

	public void setActiveOrder(TT2311 activeOrder)
	{
		this.activeOrder = activeOrder;
	}

	public WeaselWaypoint getPosition()
	{
		return position;
	}

	public void setPosition(WeaselWaypoint position)
	{
		this.position = position;
	}

	public List<WeaselMobileWaypointError> getForcedErrors()
	{
		return forcedErrors;
	}

	public void setForcedErrors(List<WeaselMobileWaypointError> forcedErrors)
	{
		this.forcedErrors = forcedErrors;
	}
}
