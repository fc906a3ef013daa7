/*
 * Models a rail waypoint that simulated vehicles pass through, with separate input and output
 * sides that each hold occupying vehicles, a FIFO queue of waiting vehicles, and a current rail
 * (port). A vehicle enqueues with addInputRequest or addOutputRequest, then calls prepareInputRail
 * or prepareOutputRail, which schedules a rail-switched event switchTime later when its port
 * differs from the current one. The core later calls onInputRailSwitched or onOutputRailSwitched,
 * and readyForVehicleInput or readyForVehicleOutput then passes the head vehicle. Configured
 * fields persist, while runtime state is transient and created in onReset, which must run before
 * any vehicle-facing method.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.InputRailSwitchedEvent;
import com.dalmelix.simulation.events.OutputRailSwitchedEvent;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class VirtualEMSWaypoint extends Entity implements IRailSwitcher
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * speedFactor is only stored and exposed here; onLoad treats a stored 0 as unset and restores
	 * 1.
	 */
	protected double speedFactor;
	/**
	 * Delay added to core.now() when a rail switch event is scheduled.
	 */
	protected int switchTime;
	/**
	 * A limit of 0 means unlimited in hasInputCapacity/hasOutputCapacity.
	 */
	protected int inputVehicleLimit;
	protected int outputVehicleLimit;
	/**
	 * Order matters: nextWaypoint uses the first strategy whose match succeeds.
	 */
	protected List<VirtualRoutingStrategy> routingStrategies;
	protected List<VirtualLoadingStrategy> loadingStrategies;
	protected List<VirtualLoadingStrategy> unloadingStrategies;

	/**
	 * Runtime state that is not serialized and is rebuilt by onReset; vehicles on each side count
	 * against the capacity limits and block rail switches.
	 */
	protected transient List<VirtualEMSVehicle> inputVehicles;
	protected transient List<VirtualEMSVehicle> outputVehicles;
	/**
	 * Port index compared against getInputPort/getOutputPort results; both sides start at 0 after
	 * onReset.
	 */
	protected transient int currentInputRail;
	protected transient int currentOutputRail;
	/**
	 * Set when a switch event is scheduled and cleared when it fires; while set, no vehicle is
	 * admitted on that side and no second switch is scheduled.
	 */
	protected transient boolean inputSwitching;
	protected transient boolean outputSwitching;
	/**
	 * FIFO request queues; only the head vehicle may trigger a rail switch or be reported ready.
	 */
	protected transient Queue<VirtualEMSVehicle> inputRequests;
	protected transient Queue<VirtualEMSVehicle> outputRequests;
	
	/**
	 * Defaults match those onLoad restores for missing data: switchTime 2000 and no vehicle
	 * limits. There is one routing strategy built from ".*" and port 0, and there are no loading
	 * or unloading strategies.
	 */
	public VirtualEMSWaypoint()
	{
		sizex = 0.2;
		sizey = 0.2;
		sizez = 0.2;
		speedFactor = 1.0f;
		switchTime = 2000;
		inputVehicleLimit = 0;
		outputVehicleLimit = 0;
		routingStrategies = new ArrayList<VirtualRoutingStrategy>();
		routingStrategies.add(new VirtualRoutingStrategy(".*", 0));
		loadingStrategies = new ArrayList<VirtualLoadingStrategy>();
		unloadingStrategies = new ArrayList<VirtualLoadingStrategy>();
	}

	/**
	 * Publishes configured fields to the property editor under the "EMS Waypoint" group; the keys
	 * must match those read back in onPropertiesChanged.
	 */
	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setDoubleProperty("speedFactor", speedFactor, 0, "EMS Waypoint");
		setIntegerProperty("switchTime", switchTime, 0, "EMS Waypoint");
		setIntegerProperty("inputVehicleLimit", inputVehicleLimit, 0, "EMS Waypoint");
		setIntegerProperty("outputVehicleLimit", outputVehicleLimit, 0, "EMS Waypoint");
		setListProperty("routingStrategies", routingStrategies, "EMS Waypoint", createPojoListProperty(VirtualRoutingStrategy.class));
		setListProperty("loadingStrategies", loadingStrategies, "EMS Waypoint", createPojoListProperty(VirtualLoadingStrategy.class));
		setListProperty("unloadingStrategies", unloadingStrategies, "EMS Waypoint", createPojoListProperty(VirtualLoadingStrategy.class));
	}

	/**
	 * Copies edited property values back into the fields before the superclass handles the change.
	 */
	@Override
	public void onPropertiesChanged()
	{
		speedFactor = getDoubleProperty("speedFactor");
		switchTime = getIntegerProperty("switchTime");
		inputVehicleLimit = getIntegerProperty("inputVehicleLimit");
		outputVehicleLimit = getIntegerProperty("outputVehicleLimit");
		routingStrategies = getListProperty("routingStrategies", VirtualRoutingStrategy.class);
		loadingStrategies = getListProperty("loadingStrategies", VirtualLoadingStrategy.class);
		unloadingStrategies = getListProperty("unloadingStrategies", VirtualLoadingStrategy.class);
		super.onPropertiesChanged();
	}

	/**
	 * super.clone copies fields shallowly, so only routingStrategies gets its own list here. The
	 * strategy objects inside it, and the loading and unloading lists, stay shared with the
	 * original. On failure the error is logged and null is returned.
	 */
	@Override
	public Object clone()
	{
		try
		{
			VirtualEMSWaypoint entity = (VirtualEMSWaypoint) super.clone();
			entity.routingStrategies = new ArrayList<VirtualRoutingStrategy>(routingStrategies);
			return entity;
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	/**
	 * Repairs deserialized data that predates or lacks these fields, applying the same defaults as
	 * the constructor.
	 */
	@Override
	public void onLoad()
	{
		super.onLoad();
		if (speedFactor == 0.0)
			speedFactor = 1.0f;
		if (routingStrategies == null)
		{
			routingStrategies = new ArrayList<VirtualRoutingStrategy>();
			routingStrategies.add(new VirtualRoutingStrategy(".*", 0));
		}
		if (loadingStrategies == null)
			loadingStrategies = new ArrayList<VirtualLoadingStrategy>();
		if (unloadingStrategies == null)
			unloadingStrategies = new ArrayList<VirtualLoadingStrategy>();
	}

	@Override
	public String getCategory()
	{
		return "Virtual";
	}

	/**
	 * Starts a run with empty vehicle lists and request queues, both rails at port 0 and no switch
	 * in progress, and resets each routing strategy's own state.
	 */
	@Override
	public void onReset()
	{
		super.onReset();
		inputVehicles = new LinkedList<VirtualEMSVehicle>();
		outputVehicles = new LinkedList<VirtualEMSVehicle>();
		currentInputRail = 0;
		currentOutputRail = 0;
		inputSwitching = false;
		outputSwitching = false;
		inputRequests = new LinkedList<VirtualEMSVehicle>();
		outputRequests = new LinkedList<VirtualEMSVehicle>();
		for (VirtualRoutingStrategy strategy : routingStrategies)
			strategy.reset();
	}
	
	/**
	 * Callers keep these lists in step with vehicle movement; they feed the capacity checks and
	 * the empty-side condition for switching.
	 */
	public void addInputVehicle(VirtualEMSVehicle vehicle)
	{
		inputVehicles.add(vehicle);
	}

	public void addOutputVehicle(VirtualEMSVehicle vehicle)
	{
		outputVehicles.add(vehicle);
	}

	public void removeInputVehicle(VirtualEMSVehicle vehicle)
	{
		inputVehicles.remove(vehicle);
	}

	public void removeOutputVehicle(VirtualEMSVehicle vehicle)
	{
		outputVehicles.remove(vehicle);
	}
	
	/**
	 * True only if the vehicle heads outputRequests, the side has capacity, no switch is pending
	 * and the rail already points at output. A null output skips the rail check. Example: with
	 * queue [A, B], B gets false until A is removed.
	 */
	public boolean readyForVehicleOutput(VirtualEMSVehicle vehicle, VirtualEMSWaypoint output)
	{
		if (outputRequests.peek() != vehicle)
			return false;
		if (!hasOutputCapacity())
			return false;
		if (isOutputSwitching())
			return false;
		if (needOutputRailSwitch(output))
			return false;
		return true;
	}

	/**
	 * Input-side mirror of readyForVehicleOutput.
	 */
	public boolean readyForVehicleInput(VirtualEMSVehicle vehicle, VirtualEMSWaypoint input)
	{
		if (inputRequests.peek() != vehicle)
			return false;
		if (!hasInputCapacity())
			return false;
		if (isInputSwitching())
			return false;
		if (needInputRailSwitch(input))
			return false;
		return true;
	}
	
	/**
	 * Duplicates are ignored, so a vehicle that keeps re-requesting keeps its original queue
	 * position.
	 */
	public void addInputRequest(VirtualEMSVehicle vehicle)
	{
		if (!inputRequests.contains(vehicle))
			inputRequests.add(vehicle);
	}
	
	public void addOutputRequest(VirtualEMSVehicle vehicle)
	{
		if (!outputRequests.contains(vehicle))
			outputRequests.add(vehicle);
	}

	/**
	 * Removes the vehicle from anywhere in the queue; removing the head lets the next vehicle
	 * become eligible.
	 */
	public void removeInputRequest(VirtualEMSVehicle vehicle)
	{
		inputRequests.remove(vehicle);
	}
	
	public void removeOutputRequest(VirtualEMSVehicle vehicle)
	{
		outputRequests.remove(vehicle);
	}

	/**
	 * Scans inputs in order and returns the first whose first item is ready for external output
	 * and whose destination matches a loading strategy. String.matches needs the whole string to
	 * match, so destination "A12" matches "A.*" but not "A". Returns null when nothing qualifies.
	 */
	public Entity getAvailableLoadingEntity()
	{
		for (Entity input : getInputs())
		{
			Item item = input.getFirstItem();
			if (input.readyForExternalOutput(item))
			{
				String destination = VirtualUtils.getDestination(item);
				for (VirtualLoadingStrategy strategy : getLoadingStrategies())
					if (destination.matches(strategy.getDestination()))
						return input;
			}
		}
		return null;
	}
	
	/**
	 * Same scan over outputs for the given item, matched against the unloading strategies.
	 */
	public Entity getAvailableUnloadingEntity(Item item)
	{
		for (Entity output : getOutputs())
		{
			if (output.readyForExternalInput(item))
			{
				String destination = VirtualUtils.getDestination(item);
				for (VirtualLoadingStrategy strategy : getUnloadingStrategies())
					if (destination.matches(strategy.getDestination()))
						return output;
			}
		}
		return null;
	}

	/**
	 * The first routing strategy matching the vehicle's current destination decides. If its output
	 * port is not a waypoint, an error is logged and null is returned without trying later
	 * strategies. Null is also returned when no strategy matches.
	 */
	public VirtualEMSWaypoint nextWaypoint(VirtualEMSVehicle vehicle)
	{
		String destination = vehicle.getCurrentDestination();
		for (VirtualRoutingStrategy strategy : routingStrategies)
		{
			if (strategy.match(destination))
			{
				Entity entity = getOutputEntity(strategy.getPort());
				if (entity instanceof VirtualEMSWaypoint)
					return (VirtualEMSWaypoint) entity;
				else 
					core.logError(this, "next output port is not a virtual waypoint: " + strategy.getPort() + " (" + destination + ")");
				return null;
			}
		}
		return null;
	}

	/**
	 * A null input never needs a switch; otherwise a switch is needed when the input's port
	 * differs from the current rail.
	 */
	public boolean needInputRailSwitch(VirtualEMSWaypoint input)
	{
		if (input != null && getCurrentInputRail() != getInputPort(input))
			return true;
		else
			return false;
	}

	public boolean needOutputRailSwitch(VirtualEMSWaypoint output)
	{
		if (output != null && getCurrentOutputRail() != getOutputPort(output))
			return true;
		else
			return false;
	}
	
	/**
	 * Acts only for the head vehicle, when no switch is pending, the port is valid and different,
	 * and no vehicle occupies the input side. Setting inputSwitching immediately blocks admission
	 * and duplicate events. Example: now 10000 and switchTime 2000 schedule the event for 12000.
	 */
	public void prepareInputRail(VirtualEMSVehicle vehicle, VirtualEMSWaypoint input)
	{
		if (inputRequests.peek() != vehicle) 
			return;
		if (isInputSwitching())
			return;
		int port = getInputPort(input);
		if (port != -1 && port != currentInputRail && getInputVehicles().isEmpty())
		{
			core.logInfo(this, "switching input rail from " + currentInputRail + " to " + port);
			inputSwitching = true;
			InputRailSwitchedEvent event = new InputRailSwitchedEvent();
			event.setTime(core.now() + switchTime);
			event.setSwitcher(this);
			event.setRail(port);
			core.addEvent(event);
		}
	}
	
	/**
	 * Output-side mirror of prepareInputRail.
	 */
	public void prepareOutputRail(VirtualEMSVehicle vehicle, VirtualEMSWaypoint output)
	{
		if (outputRequests.peek() != vehicle)
			return;
		if (isOutputSwitching())
			return;
		int port = getOutputPort(output);
		if (port != -1 && port != currentOutputRail && getOutputVehicles().isEmpty())
		{
			core.logInfo(this, "switching output rail from " + currentOutputRail + " to " + port);
			outputSwitching = true;
			OutputRailSwitchedEvent event = new OutputRailSwitchedEvent();
			event.setTime(core.now() + switchTime);
			event.setSwitcher(this);
			event.setRail(port);
			core.addEvent(event);
		}
	}

	/**
	 * Invoked when the scheduled event fires; it commits the new rail and clears the flag, so the
	 * waiting head vehicle can pass readyForVehicleInput.
	 */
	@Override
	public void onInputRailSwitched(int port)
	{
		core.logInfo(this, "input rail switched from " + currentInputRail + " to " + port);
		currentInputRail = port;
		inputSwitching = false;
	}
	
	@Override
	public void onOutputRailSwitched(int port)
	{
		core.logInfo(this, "output rail switched from " + currentOutputRail + " to " + port);
		currentOutputRail = port;
		outputSwitching = false;
	}
	
	/**
	 * True when more than one input is a waypoint; inputs of other entity types are not counted.
	 * Example: two waypoint inputs plus one other input gives true.
	 */
	public boolean isInputSwitch()
	{
		int result = 0;
		for (Entity input : inputs)
			if (input instanceof VirtualEMSWaypoint)
				++result;
		return result > 1;
	}

	public boolean isOutputSwitch()
	{
		int result = 0;
		for (Entity output : outputs)
			if (output instanceof VirtualEMSWaypoint)
				++result;
		return result > 1;
	}

	/**
	 * Example: with limit 1 and one vehicle present, 1 < 1 is false, so there is no capacity.
	 */
	public boolean hasInputCapacity()
	{
		if (inputVehicleLimit != 0)
			return getInputVehicles().size() < inputVehicleLimit;
		else
			return true;
	}
	
	public boolean hasOutputCapacity()
	{
		if (outputVehicleLimit != 0)
			return getOutputVehicles().size() < outputVehicleLimit;
		else
			return true;
	}
	
	/**
	 * Links to inactive ports are drawn in ALTERNATE_LINK_COLOR, but only when this waypoint is a
	 * real switch.
	 */
	@Override
	public Color getInputLinkColor(Entity input)
	{
		if (getInputPort(input) != currentInputRail && isInputSwitch())
			return ALTERNATE_LINK_COLOR; 
		else
			return super.getInputLinkColor(input);
	}
	
	@Override
	public Color getOutputLinkColor(Entity input)
	{
		if (getOutputPort(input) != currentOutputRail && isOutputSwitch())
			return ALTERNATE_LINK_COLOR; 
		else
			return super.getOutputLinkColor(input);
	}
	
	@Override
	public boolean showLinks()
	{
		return true;
	}
	
	/**
	 * Shows the core's busy color while either side is switching.
	 */
	@Override
	public Color getBackgroundColor()
	{
		if (isInputSwitching() || isOutputSwitching())
			return core.entityBusyColor;
		else
			return super.getBackgroundColor();
	}

	/**
	 * getViewportPolygon fills xpointsi/ypointsi for the current viewport; the fill is skipped for
	 * transparent entities, but the outline is always drawn.
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent)
		{
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}

	/**
	 * Uses HTML line breaks and reads the vehicle lists directly, so it relies on onReset having
	 * created them.
	 */
	@Override
	public String getToolTip()
	{
		return super.getToolTip()
				+ "<br>currentInputRail=" + getCurrentInputRail()
				+ "<br>currentOutputRail=" + getCurrentOutputRail()
				+ "<br>inputSwitching=" + isInputSwitching()
				+ "<br>outputSwitching=" + isOutputSwitching()
				+ "<br>inputVehicles=" + inputVehicles.size()
				+ "<br>outputVehicles=" + outputVehicles.size();
	}
	
	/**
	 * A switch side must have a vehicle limit of exactly 1, which together with the empty-side
	 * rule in prepareInputRail/prepareOutputRail keeps one vehicle on a switch side at a time.
	 */
	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);
		if (isInputSwitch() && inputVehicleLimit != 1)
			results.add(new ValidationMessage(this, "vehicleLimit", "entity is an input switch but input vehicle limit is not 1"));
		if (isOutputSwitch() && outputVehicleLimit != 1)
			results.add(new ValidationMessage(this, "vehicleLimit", "entity is an output switch but output vehicle limit is not 1"));
		if (getInputs().isEmpty() && getOutputs().isEmpty())
			results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports"));
	}
	
	public double getSpeedFactor()
	{
		return speedFactor;
	}

	public void setSpeedFactor(double speedFactor)
	{
		this.speedFactor = speedFactor;
	}

	public int getSwitchTime()
	{
		return switchTime;
	}

	public void setSwitchTime(int switchTime)
	{
		this.switchTime = switchTime;
	}

	public int getInputVehicleLimit()
	{
		return inputVehicleLimit;
	}

	public void setInputVehicleLimit(int inputVehicleLimit)
	{
		this.inputVehicleLimit = inputVehicleLimit;
	}
	
	public int getOutputVehicleLimit()
	{
		return outputVehicleLimit;
	}

	public void setOutputVehicleLimit(int outputVehicleLimit)
	{
		this.outputVehicleLimit = outputVehicleLimit;
	}
	
	public List<VirtualRoutingStrategy> getRoutingStrategies()
	{
		return routingStrategies;
	}

	public void setRoutingStrategies(List<VirtualRoutingStrategy> routingStrategies)
	{
		this.routingStrategies = routingStrategies;
	}

	public List<VirtualLoadingStrategy> getLoadingStrategies()
	{
		return loadingStrategies;
	}

	public void setLoadingStrategies(List<VirtualLoadingStrategy> loadingStrategies)
	{
		this.loadingStrategies = loadingStrategies;
	}

	public List<VirtualLoadingStrategy> getUnloadingStrategies()
	{
		return unloadingStrategies;
	}

	public void setUnloadingStrategies(List<VirtualLoadingStrategy> unloadingStrategies)
	{
		this.unloadingStrategies = unloadingStrategies;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers alter this waypoint's state.
	 */
	public List<VirtualEMSVehicle> getInputVehicles()
	{
		return inputVehicles;
	}

	public void setInputVehicles(List<VirtualEMSVehicle> inputVehicles)
	{
		this.inputVehicles = inputVehicles;
	}

	public List<VirtualEMSVehicle> getOutputVehicles()
	{
		return outputVehicles;
	}

	public void setOutputVehicles(List<VirtualEMSVehicle> outputVehicles)
	{
		this.outputVehicles = outputVehicles;
	}

	public int getCurrentInputRail()
	{
		return currentInputRail;
	}

	public void setCurrentInputRail(int currentInputRail)
	{
		this.currentInputRail = currentInputRail;
	}

	public int getCurrentOutputRail()
	{
		return currentOutputRail;
	}

	public void setCurrentOutputRail(int currentOutputRail)
	{
		this.currentOutputRail = currentOutputRail;
	}

	public boolean isInputSwitching()
	{
		return inputSwitching;
	}

	public void setInputSwitching(boolean inputSwitching)
	{
		this.inputSwitching = inputSwitching;
	}

	public boolean isOutputSwitching()
	{
		return outputSwitching;
	}

	public void setOutputSwitching(boolean outputSwitching)
	{
		this.outputSwitching = outputSwitching;
	}
	
	/**
	 * Returns the live queue, not a copy.
	 */
	public Queue<VirtualEMSVehicle> getInputRequests()
	{
		return inputRequests;
	}

	public void setInputRequests(Queue<VirtualEMSVehicle> inputRequests)
	{
		this.inputRequests = inputRequests;
	}

	public Queue<VirtualEMSVehicle> getOutputRequests()
	{
		return outputRequests;
	}

	public void setOutputRequests(Queue<VirtualEMSVehicle> outputRequests)
	{
		this.outputRequests = outputRequests;
	}
	
	/**
	 * Light grey used for links to inactive ports on a switch.
	 */
	public static final Color ALTERNATE_LINK_COLOR = new Color(224, 224,224);
}
