/*
 * Models one node of a network that VirtualWeasel vehicles travel along, deciding where each
 * weasel goes next and whether it may enter or leave. A weasel asks nextWaypoint for its next
 * node: a sequence stop may hold it, then empty-buffer strategies, then sequence-buffer
 * strategies, then routing strategies are tried in that order, each choosing an output port.
 * Entering and leaving weasels are tracked in transient lists that cap traffic through
 * inputWeaselLimit and outputWeaselLimit and feed the yield and buffer checks. Those lists and
 * transferGroupPoints exist only after onReset, so onReset must run before any simulation call or
 * tooltip.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class VirtualWeaselWaypoint extends Entity {

	private static final long serialVersionUID = 1L;

	protected String area;

	protected String transferGroup;
	protected double maxSpeed;

	/**
	 * Maximum number of weasels held in the input or output list; 0 means no limit in
	 * hasInputCapacity and hasOutputCapacity.
	 */
	protected int inputWeaselLimit;
	protected int outputWeaselLimit;

	protected boolean loadingPoint;
	protected boolean unloadingPoint;

	/**
	 * Strategies tried by nextWaypointByEmptyBufferStrategies and
	 * nextWaypointBySequenceBufferStrategies; each names an output port, a walk length and a
	 * capacity, where capacity 0 means unlimited.
	 */
	protected List<VirtualWeaselBufferStrategy> emptyBuffers;
	protected List<VirtualWeaselBufferStrategy> sequenceBuffers;
	protected List<VirtualWeaselRoutingStrategy> routingStrategies;

	/**
	 * When set, nextWaypoint returns null for a weasel that fails inSequence, so the weasel gets
	 * no next waypoint here.
	 */
	protected boolean sequenceStop;
	/**
	 * Number of waypoints walked along output port 0 by getSequenceOffset; 0 gives an offset of 0.
	 */
	protected int sequenceHorizon;
	/**
	 * How far an item's sequence may run ahead of the expected sequence before inSequence fails.
	 */
	protected int sequenceTolerance;
	protected List<VirtualWeaselSequenceControl> sequenceControl;

	/**
	 * Turns on the yield check in readyForWeaselInput.
	 */
	protected boolean yield;

	/**
	 * Rebuilt empty in onReset and not serialized, so they are null after loading until onReset
	 * runs.
	 */
	protected transient List<VirtualWeasel> inputWeasels;
	protected transient List<VirtualWeasel> outputWeasels;

	/**
	 * Holds this waypoint plus every waypoint whose transferGroup equals a non-empty transferGroup
	 * here; filled in onReset and read by loadingGroupReady.
	 */
	protected transient Set<VirtualWeaselWaypoint> transferGroupPoints;

	/**
	 * Defaults give a new waypoint a single routing strategy built from ".*", ".*" and 0; onLoad
	 * restores the same entry when the list is missing.
	 */
	public VirtualWeaselWaypoint() {
		sizex = 0.2;
		sizey = 0.2;
		sizez = 0.2;
		area = "";
		transferGroup = "";
		maxSpeed = 1.5;
		inputWeaselLimit = 0;
		outputWeaselLimit = 0;
		loadingPoint = false;
		unloadingPoint = false;
		emptyBuffers = new ArrayList<>();
		sequenceBuffers = new ArrayList<>();
		routingStrategies = new ArrayList<>();
		routingStrategies.add(new VirtualWeaselRoutingStrategy(".*", ".*", 0));
		sequenceStop = false;
		sequenceHorizon = 0;
		sequenceTolerance = 0;
		sequenceControl = new ArrayList<>();
		yield = false;
	}

	@Override
	public void onLoad() {
		super.onLoad();
		if (area == null) {
			area = "";
		}
		if (transferGroup == null) {
			transferGroup = "";
		}
		if (routingStrategies == null) {
			routingStrategies = new ArrayList<>();
			routingStrategies.add(new VirtualWeaselRoutingStrategy(".*", ".*", 0));
		}
		if(emptyBuffers == null) {
			emptyBuffers = new ArrayList<>();
		}
		if(sequenceBuffers == null) {
			sequenceBuffers = new ArrayList<>();
		}
		if(sequenceControl == null) {
			sequenceControl = new ArrayList<>();
		}
		for(VirtualWeaselBufferStrategy strategy : emptyBuffers) {
			if(strategy.getTeam() == null) {
				strategy.setTeam(".*");
			}
		}
		for(VirtualWeaselBufferStrategy strategy : sequenceBuffers) {
			if(strategy.getTeam() == null) {
				strategy.setTeam(".*");
			}
		}
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("area", area, "Weasel Waypoint");
		setStringProperty("transferGroup", transferGroup, "Weasel Waypoint");
		setDoubleProperty("maxSpeed", maxSpeed, 0.0, "Weasel Waypoint");
		setIntegerProperty("inputWeaselLimit", inputWeaselLimit, 0, "Weasel Waypoint");
		setIntegerProperty("outputWeaselLimit", outputWeaselLimit, 0, "Weasel Waypoint");
		setBooleanProperty("loadingPoint", loadingPoint, "Weasel Waypoint");
		setBooleanProperty("unloadingPoint", unloadingPoint, "Weasel Waypoint");
		setListProperty("emptyBuffers", emptyBuffers, "Weasel Waypoint", createPojoListProperty(VirtualWeaselBufferStrategy.class));
		setListProperty("sequenceBuffers", sequenceBuffers, "Weasel Waypoint", createPojoListProperty(VirtualWeaselBufferStrategy.class));
		setListProperty("routingStrategies", routingStrategies, "Weasel Waypoint", createPojoListProperty(VirtualWeaselRoutingStrategy.class));
		setBooleanProperty("sequenceStop", sequenceStop, "Weasel Waypoint");
		setIntegerProperty("sequenceHorizon", sequenceHorizon, 0, "Weasel Waypoint");
		setIntegerProperty("sequenceTolerance", sequenceTolerance, 0, "Weasel Waypoint");
		setListProperty("sequenceControl", sequenceControl, "Weasel Waypoint", createPojoListProperty(VirtualWeaselSequenceControl.class));
		setBooleanProperty("yield", yield, "Weasel Waypoint");
	}

	@Override
	public void onPropertiesChanged() {
		area = getStringProperty("area");
		transferGroup = getStringProperty("transferGroup");
		maxSpeed = getDoubleProperty("maxSpeed");
		inputWeaselLimit = getIntegerProperty("inputWeaselLimit");
		outputWeaselLimit = getIntegerProperty("outputWeaselLimit");
		loadingPoint = getBooleanProperty("loadingPoint");
		unloadingPoint = getBooleanProperty("unloadingPoint");
		emptyBuffers = getListProperty("emptyBuffers", VirtualWeaselBufferStrategy.class);
		sequenceBuffers = getListProperty("sequenceBuffers", VirtualWeaselBufferStrategy.class);
		routingStrategies = getListProperty("routingStrategies", VirtualWeaselRoutingStrategy.class);
		sequenceStop = getBooleanProperty("sequenceStop");
		sequenceHorizon = getIntegerProperty("sequenceHorizon");
		sequenceTolerance = getIntegerProperty("sequenceTolerance");
		sequenceControl = getListProperty("sequenceControl", VirtualWeaselSequenceControl.class);
		yield = getBooleanProperty("yield");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			VirtualWeaselWaypoint entity = (VirtualWeaselWaypoint) super.clone();
			entity.emptyBuffers = new ArrayList<>(emptyBuffers);
			entity.sequenceBuffers = new ArrayList<>(sequenceBuffers);
			entity.routingStrategies = new ArrayList<>(routingStrategies);
			entity.sequenceControl = new ArrayList<>(sequenceControl);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onReset() {
		super.onReset();
		inputWeasels = new ArrayList<>();
		outputWeasels = new ArrayList<>();
		transferGroupPoints = new HashSet<>();
		transferGroupPoints.add(this);
		for (VirtualWeaselBufferStrategy strategy : emptyBuffers) {
			strategy.reset();
		}
		for (VirtualWeaselBufferStrategy strategy : sequenceBuffers) {
			strategy.reset();
		}
		for (VirtualWeaselRoutingStrategy strategy : routingStrategies) {
			strategy.reset();
		}
		for(VirtualWeaselSequenceControl control : sequenceControl) {
			control.reset();
		}
		// With three waypoints sharing group "A", each one's set ends up with all three; with an
		// empty group the set keeps only this waypoint, so loadingGroupReady treats it as
		// ungrouped.
		if (!transferGroup.isEmpty()) {
			for (Entity entity : core.getEntities()) {
				if (entity instanceof VirtualWeaselWaypoint) {
					VirtualWeaselWaypoint waypoint = (VirtualWeaselWaypoint) entity;
					if (transferGroup.equals(waypoint.getTransferGroup())) {
						transferGroupPoints.add(waypoint);
					}
				}
			}
		}
	}

	// ----------------------------------------------------------------------
	// events
	// ----------------------------------------------------------------------

	public void onPass(VirtualWeaselWaypoint next) {
		int port = getOutputPort(next);
		for (VirtualWeaselBufferStrategy buffer : emptyBuffers) {
			if (buffer.getPort() != port) {
				buffer.incrementSkipCounter();
			} else {
				buffer.resetSkipCounter();
			}
		}
		for (VirtualWeaselBufferStrategy buffer : sequenceBuffers) {
			if (buffer.getPort() != port) {
				buffer.incrementSkipCounter();
			} else {
				buffer.resetSkipCounter();
			}
		}
	}

	/**
	 * For each item and each sequence control matching the item's destination, an item whose
	 * sequence equals the control's current sequence advances it; a lower sequence is logged as
	 * ignored and a higher one as illegal, and in those two cases the control is left unchanged.
	 */
	public void onNextSequence(VirtualWeasel weasel) {
		for (Item item : weasel.getItems()) {
			String destination = VirtualUtils.getDestination(item);
			int sequence = VirtualUtils.getSequence(item);
			for(VirtualWeaselSequenceControl control : sequenceControl) {
				if(control.match(destination)) {
					if(sequence == control.getCurrentSequence()) {
						control.nextSequence();
						core.logInfo(this, "process sequence " + sequence + " for destination " + destination + " for weasel " + weasel + " with item " + item + ", next sequence is " + control.getCurrentSequence());
					} else if (sequence < control.getCurrentSequence()) {
						core.logError(this, "ignore sequence " + sequence + " for destination " + destination + " for weasel " + weasel + " with item " + item + ", expected sequence is " + control.getCurrentSequence());
					} else if (sequence > control.getCurrentSequence()) {
						core.logError(this, "illegal sequence " + sequence + " for destination " + destination + " for weasel " + weasel + " with item " + item + ", expected sequence is " + control.getCurrentSequence());
					}
				}
			}
		}
	}

	@Override
	public boolean showLinks() {
		return true;
	}

	// ----------------------------------------------------------------------
	// helpers
	// ----------------------------------------------------------------------

	public boolean inSequence(VirtualWeasel weasel) {
		int offset = getSequenceOffset(weasel, sequenceHorizon);
		for (VirtualWeaselWaypoint waypoint : weasel.currentControls) {
			if (!waypoint.inSequence(weasel, offset, sequenceTolerance)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An item fails only when it runs more than tolerance ahead of the control's expected sequence
	 * at the given offset. Example: expected 10 and tolerance 2 accept 12 but reject 13, and any
	 * lower sequence passes. Items whose destination matches no control pass.
	 */
	public boolean inSequence(VirtualWeasel weasel, int offset, int tolerance) {
		for (Item item : weasel.getItems()) {
			String destination = VirtualUtils.getDestination(item);
			int sequence = VirtualUtils.getSequence(item);
			for(VirtualWeaselSequenceControl control : sequenceControl) {
				if(control.match(destination)) {
					if(sequence - control.getCurrentSequence(offset) > tolerance) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public void addInputWeasel(VirtualWeasel weasel) {
		inputWeasels.add(weasel);
	}

	public void addOutputWeasel(VirtualWeasel weasel) {
		outputWeasels.add(weasel);
	}

	public void removeInputWeasel(VirtualWeasel weasel) {
		inputWeasels.remove(weasel);
	}

	public void removeOutputWeasel(VirtualWeasel weasel) {
		outputWeasels.remove(weasel);
	}

	/**
	 * Example: with a limit of 2 and two weasels already in the input list, no further weasel
	 * fits.
	 */
	public boolean hasInputCapacity() {
		if (inputWeaselLimit != 0) {
			return getInputWeasels().size() < inputWeaselLimit;
		} else {
			return true;
		}
	}

	public boolean hasOutputCapacity() {
		if (outputWeaselLimit != 0) {
			return getOutputWeasels().size() < outputWeaselLimit;
		} else {
			return true;
		}
	}

	/**
	 * Depends only on output capacity; the weasel itself is not inspected.
	 */
	public boolean readyForWeaselOutput(VirtualWeasel weasel) {
		if (!hasOutputCapacity()) {
			return false;
		}
		return true;
	}

	/**
	 * Input capacity is checked first; with yield on, the weasel is also refused while a loaded
	 * weasel with a lower sequence waits upstream.
	 */
	public boolean readyForWeaselInput(VirtualWeasel weasel) {
		if (!hasInputCapacity()) {
			return false;
		}
		if (yield && this.yield(weasel)) {
			return false;
		}
		return true;
	}

	/**
	 * Looks only at input entities that are waypoints and at the loaded weasels in their input
	 * lists. Example: a weasel with sequence 7 yields when such a weasel has sequence 5, but not
	 * when it has sequence 7 or higher.
	 */
	public boolean yield(VirtualWeasel weasel) {
		int sequence = weasel.getCurrentSequence();
		for (Entity input : getInputs()) {
			if (input instanceof VirtualWeaselWaypoint) {
				VirtualWeaselWaypoint waypoint = (VirtualWeaselWaypoint) input;
				for (VirtualWeasel _weasel : waypoint.getInputWeasels()) {
					if (_weasel.hasItem()) {
						if (_weasel.getCurrentSequence() < sequence) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first input holding an item that it is ready to hand out, scanning inputs and
	 * then their items in order; null when none is ready.
	 */
	public Entity getAvailableLoadingEntity() {
		for (Entity input : getInputs()) {
			for (Item item : input.getItems()) {
				if (input.readyForExternalOutput(item)) {
					return input;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first output ready to accept this item, or null.
	 */
	public Entity getAvailableUnloadingEntity(Item item) {
		for (Entity output : getOutputs()) {
			if (output.readyForExternalInput(item)) {
				return output;
			}
		}
		return null;
	}

	/**
	 * Check if every loading point of this transfer group has an input with an
	 * item and an empty weasel waiting at it.
	 * 
	 * @return true if the transfer group is ready for loading
	 */
	public boolean loadingGroupReady() {
		// A group of one, meaning this waypoint alone, is always ready; otherwise a single loading
		// point that lacks a loaded input or a waiting weasel makes the whole group not ready.
		if (transferGroupPoints.size() > 1) {
			for (VirtualWeaselWaypoint waypoint : transferGroupPoints) {
				if (waypoint.isLoadingPoint()) {
					Entity from = null;
					for (Entity input : waypoint.getInputs()) {
						if (input.hasItem()) {
							from = input;
							break;
						}
					}
					VirtualWeasel to = null;
					for (VirtualWeasel weasel : waypoint.getInputWeasels()) {
						// The weasel must be empty and physically at the waypoint, not just listed
						// as heading into it.
						if (!weasel.hasItem() && weasel.isAt(waypoint)) {
							to = weasel;
							break;
						}
					}
					if(from == null || to == null) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// ----------------------------------------------------------------------
	// routing
	// ----------------------------------------------------------------------

	public VirtualWeaselWaypoint nextWaypoint(VirtualWeasel weasel) {
		// A null result means the weasel should not move on yet, because it is held by the
		// sequence stop or no strategy chose a waypoint.
		VirtualWeaselWaypoint result = null;
		// sequence controlled
		if (isSequenceStop()) {
			// check current sequence of weasel is synchronized with sequence of item
			if (inSequence(weasel) == false) {
				return null;
			}
		}
		// check if we have empty buffer strategies
		result = nextWaypointByEmptyBufferStrategies(weasel);
		if (result != null) {
			return result;
		}
		// check if we have sequence buffer strategies
		result = nextWaypointBySequenceBufferStrategies(weasel);
		if (result != null) {
			return result;
		}
		// use default routing strategies
		result = nextWaypointByRoutingStrategies(weasel);
		if (result != null) {
			return result;
		}
		return null;
	}

	/**
	 * Used only for weasels that are out of sequence. A strategy's target is accepted when its
	 * buffer, both empty and loaded weasels over the strategy's length, is below capacity and
	 * holds only weasels with the same destination and no higher sequence than this weasel.
	 * Outputs that are not waypoints are skipped without logging.
	 */
	public VirtualWeaselWaypoint nextWaypointBySequenceBufferStrategies(VirtualWeasel weasel) {
		// check if we have sequence buffers
		if (!sequenceBuffers.isEmpty()) {
			// check if weasel is not in-sequence
			if (!inSequence(weasel)) {
				String destination = weasel.getCurrentDestination();
				int sequence = weasel.getCurrentSequence();
				// iterate strategies
				for (VirtualWeaselBufferStrategy strategy : sequenceBuffers) {
					// check strategy ratio and team
					if (strategy.matchRatio() && strategy.matchTeam(weasel.getTeam())) {
						// check if next waypoint and follow points are free of overtaking
						Entity entity = getOutputEntity(strategy.getPort());
						if (entity instanceof VirtualWeaselWaypoint) {
							VirtualWeaselWaypoint waypoint = (VirtualWeaselWaypoint) entity;
							List<VirtualWeasel> weasels = waypoint.getBufferedWeasels(strategy.getLength(), true, true);
							if (strategy.getCapacity() != 0) {
								if (weasels.size() >= strategy.getCapacity()) {
									continue;
								}
							}
							if (checkBufferedWeasels(weasels, destination, sequence)) {
								return waypoint;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Applies only to empty weasels, counts only empty weasels in the target buffer, and returns
	 * the first matching strategy whose target is below capacity.
	 */
	public VirtualWeaselWaypoint nextWaypointByEmptyBufferStrategies(VirtualWeasel weasel) {
		// check if we have buffer strategy
		if (!emptyBuffers.isEmpty()) {
			if (weasel.isEmpty()) {
				// iterate strategies
				for (VirtualWeaselBufferStrategy strategy : emptyBuffers) {
					if (strategy.matchRatio() && strategy.matchTeam(weasel.getTeam())) {
						// check number of buffered empty weasels
						Entity entity = getOutputEntity(strategy.getPort());
						if (entity instanceof VirtualWeaselWaypoint) {
							VirtualWeaselWaypoint waypoint = (VirtualWeaselWaypoint) entity;
							List<VirtualWeasel> weasels = waypoint.getBufferedWeasels(strategy.getLength(), true, false);
							if (strategy.getCapacity() != 0) {
								if (weasels.size() >= strategy.getCapacity()) {
									continue;
								}
							}
							return waypoint;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * The first strategy matching team and destination decides alone: if its port does not lead to
	 * a waypoint, the error is logged and null is returned without trying later strategies.
	 */
	public VirtualWeaselWaypoint nextWaypointByRoutingStrategies(VirtualWeasel weasel) {
		String destination = weasel.getCurrentDestination();
		for (VirtualWeaselRoutingStrategy strategy : routingStrategies) {
			if (strategy.match(weasel.getTeam(), destination)) {
				Entity entity = getOutputEntity(strategy.getPort());
				if (entity instanceof VirtualWeaselWaypoint) {
					return (VirtualWeaselWaypoint) entity;
				} else {
					core.logError(this, "next output port is not a virtual waypoint: " + strategy.getPort() + " (" + destination + ")");
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Walks up to length waypoints starting at this one and following output port 0, collecting
	 * input weasels that pass the filters; the else-if adds each weasel at most once. Example:
	 * length 3 covers this waypoint and the next two. The walk stops early at an entity that is
	 * not a waypoint, and length 0 returns an empty list.
	 */
	public List<VirtualWeasel> getBufferedWeasels(int length, boolean empty, boolean loaded) {
		List<VirtualWeasel> list = new LinkedList<>();
		VirtualWeaselWaypoint current = this;
		for (int i = 0; i < length; i++) {
			for (VirtualWeasel weasel : current.getInputWeasels()) {
				if (empty && weasel.isEmpty()) {
					list.add(weasel);
				} else if (loaded && weasel.hasItem()) {
					list.add(weasel);
				}
			}
			Entity next = current.getOutputEntity(0);
			if (next instanceof VirtualWeaselWaypoint) {
				current = (VirtualWeaselWaypoint) next;
			} else {
				return list;
			}
		}
		return list;
	}

	/**
	 * Counts leaving weasels bound for the same destination over horizon waypoints, starting here
	 * and following port 0. Example: horizon 2, with one match leaving this waypoint and two
	 * leaving the next, gives 3.
	 */
	public int getSequenceOffset(VirtualWeasel weasel, int horizon) {
		String destination = weasel.getCurrentDestination();
		int result = 0;
		Entity current = this;
		for (int i = 0; i < horizon; i++) {
			if(current instanceof VirtualWeaselWaypoint) {
				VirtualWeaselWaypoint waypoint = (VirtualWeaselWaypoint) current;
				for (VirtualWeasel other : waypoint.getOutputWeasels()) {
					if (other.getCurrentDestination().equals(destination)) {
						result++;
					}
				}
				current = current.getOutputEntity(0);
			} else {
				return result;
			}
		}
		return result;
	}

	/**
	 * Passes only when every buffered weasel shares the destination and none has a higher
	 * sequence. Example: sequence 8 accepts buffered 6 and 8 but rejects 9; an empty list passes.
	 */
	public boolean checkBufferedWeasels(List<VirtualWeasel> weasels, String destination, int sequence) {
		for (VirtualWeasel weasel : weasels) {
			if (!destination.equals(weasel.getCurrentDestination())) {
				return false;
			}
			if (sequence < weasel.getCurrentSequence()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when empty-buffer strategies are configured, not when the buffer holds no weasels.
	 */
	public boolean isEmptyBuffer() {
		return !emptyBuffers.isEmpty();
	}

	public boolean isSequenceBuffer() {
		return !sequenceBuffers.isEmpty();
	}
	
	public boolean isSequenceControlPoint() {
		return !sequenceControl.isEmpty();
	}
	
	public boolean isControlPoint(String destination) {
		for(VirtualWeaselSequenceControl control : sequenceControl) {
			if(control.match(destination)) {
				return true;
			}
		}
		return false;
	}

	public boolean isLogicPoint() {
		// Any special role makes the waypoint a logic point, which onDraw marks with a second
		// outline.
		return isLoadingPoint() || isUnloadingPoint() || isSequenceControlPoint() || isSequenceStop() || isEmptyBuffer() || isSequenceBuffer();
	}

	// ----------------------------------------------------------------------
	// drawing
	// ----------------------------------------------------------------------

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Fills the shared xpointsi and ypointsi arrays, which are overwritten again on the next
		// draw, so moving their corners below does not build up between frames.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		if (isLogicPoint()) {
			// Moves each of the four corners 2 pixels inward to draw an inset second outline.
			xpointsi[0] += 2;
			ypointsi[0] += 2;
			xpointsi[1] -= 2;
			ypointsi[1] += 2;
			xpointsi[2] -= 2;
			ypointsi[2] -= 2;
			xpointsi[3] += 2;
			ypointsi[3] -= 2;
			g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
			if(viewport.showDetails(core)) {
				g.drawString(getId(), xpointsi[3], ypointsi[3] + 14);
			}
		}
	}

	@Override
	public String getToolTip() {
		// Reads the weasel lists, so it needs onReset to have run first.
		StringBuilder builder = new StringBuilder();
		builder.append(super.getToolTip());
		builder.append("<br>inputWeasels=" + inputWeasels.size());
		builder.append("<br>outputWeasels=" + outputWeasels.size());
		for(VirtualWeaselSequenceControl control : sequenceControl) {
			builder.append("<br>sequence[" + control.getDestination() + "]=" + control.getCurrentSequence());
		}
		return builder.toString();
	}

	// ----------------------------------------------------------------------
	// validation
	// ----------------------------------------------------------------------

	@Override
	public void onValidate(List<ValidationMessage> results) {
		// Reports a waypoint with no input ports or no output ports, since weasels could neither
		// reach it nor leave it.
		super.onValidate(results);
		if (inputs.isEmpty()) {
			results.add(new ValidationMessage(this, "ports", "entity has not input ports"));
		}
		if (outputs.isEmpty()) {
			results.add(new ValidationMessage(this, "ports", "entity has not output ports"));
		}
	}

	// ----------------------------------------------------------------------
	// accessors
	// ----------------------------------------------------------------------

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTransferGroup() {
		return transferGroup;
	}

	/**
	 * A changed group takes effect in transferGroupPoints only at the next onReset.
	 */
	public void setTransferGroup(String transferGroup) {
		this.transferGroup = transferGroup;
	}

	public int getInputWeaselLimit() {
		return inputWeaselLimit;
	}

	public void setInputWeaselLimit(int inputWeaselLimit) {
		this.inputWeaselLimit = inputWeaselLimit;
	}

	public int getOutputWeaselLimit() {
		return outputWeaselLimit;
	}

	public void setOutputWeaselLimit(int outputWeaselLimit) {
		this.outputWeaselLimit = outputWeaselLimit;
	}

	public List<VirtualWeaselRoutingStrategy> getRoutingStrategies() {
		return routingStrategies;
	}

	public void setRoutingStrategies(List<VirtualWeaselRoutingStrategy> routingStrategies) {
		this.routingStrategies = routingStrategies;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public boolean isLoadingPoint() {
		return loadingPoint;
	}

	public void setLoadingPoint(boolean loadingPoint) {
		this.loadingPoint = loadingPoint;
	}

	public boolean isUnloadingPoint() {
		return unloadingPoint;
	}

	public void setUnloadingPoint(boolean unloadingPoint) {
		this.unloadingPoint = unloadingPoint;
	}

	public List<VirtualWeaselBufferStrategy> getEmptyBuffers() {
		return emptyBuffers;
	}

	public void setEmptyBuffers(List<VirtualWeaselBufferStrategy> emptyBuffers) {
		this.emptyBuffers = emptyBuffers;
	}

	public List<VirtualWeaselBufferStrategy> getSequenceBuffers() {
		return sequenceBuffers;
	}

	public void setSequenceBuffers(List<VirtualWeaselBufferStrategy> sequenceBuffers) {
		this.sequenceBuffers = sequenceBuffers;
	}

	public boolean isSequenceStop() {
		return sequenceStop;
	}

	public void setSequenceStop(boolean sequenceStop) {
		this.sequenceStop = sequenceStop;
	}

	public int getSequenceHorizon() {
		return sequenceHorizon;
	}

	public void setSequenceHorizon(int sequenceHorizon) {
		this.sequenceHorizon = sequenceHorizon;
	}

	public int getSequenceTolerance() {
		return sequenceTolerance;
	}

	public void setSequenceTolerance(int sequenceTolerance) {
		this.sequenceTolerance = sequenceTolerance;
	}

	public List<VirtualWeaselSequenceControl> getSequenceControl() {
		return sequenceControl;
	}

	public void setSequenceControl(List<VirtualWeaselSequenceControl> sequenceControl) {
		this.sequenceControl = sequenceControl;
	}

	public boolean isYield() {
		return yield;
	}

	public void setYield(boolean yield) {
		this.yield = yield;
	}

	/**
	 * Returns the live list, so changes made by callers affect capacity, yield and buffer checks.
	 */
	public List<VirtualWeasel> getInputWeasels() {
		return inputWeasels;
	}

	public void setInputWeasels(List<VirtualWeasel> inputWeasels) {
		this.inputWeasels = inputWeasels;
	}

	public List<VirtualWeasel> getOutputWeasels() {
		return outputWeasels;
	}

	public void setOutputWeasels(List<VirtualWeasel> outputWeasels) {
		this.outputWeasels = outputWeasels;
	}

	public Set<VirtualWeaselWaypoint> getTransferGroupPoints() {
		return transferGroupPoints;
	}

	public void setTransferGroupPoints(Set<VirtualWeaselWaypoint> transferGroupPoints) {
		this.transferGroupPoints = transferGroupPoints;
	}

}
