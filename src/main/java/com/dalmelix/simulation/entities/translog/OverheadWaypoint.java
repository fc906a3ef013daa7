/*
 * Models a small transparent waypoint on the overhead carrier network that can make passing
 * carriers get stuck. Its stuck probability and duration are published as editable properties in
 * onAttributesChanged and read back in onPropertiesChanged. Whether its output counts as an
 * accumulation output is derived lazily from its inputs and recomputed on every reset.
 * shallCarrierGetStuck asks an injected error robot at most once per carrier, and onCarrierPassed
 * clears that memory so the next arrival is asked again.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadCarrierStuckGenerator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;

/**
 * Overhead waypoints are waypoints for carriers. Many units merge into a waypoint.
 *
 */
@JsonIgnoreProperties({"accumulationOutputPort", "defaultOutputPort"})
public class OverheadWaypoint extends AbstractOverheadEntity implements OverheadCarrierStuckGenerator {

	private static final long serialVersionUID = 1L;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip(value = "Probability that the carrier will get stuck when passing the entity. Can only be used on accumulation conveyors.")
	protected double carrierStuckProbability = 0.0;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip(value = "Duration in milliseconds indicating how long the carrier remains stuck. Remains stuck for ever when this value is smaller than one.")
	protected long stuckDuration = 0L;

	@RuntimeState
	private OverheadCarrier lastStuckCarrierCandidate;

	// runtime
	private transient Boolean accumulation;
	// While this is null, shallCarrierGetStuck always returns false.
	private transient OverheadCarrierStuckErrorRobot carrierStuckErrorRobot;

	public OverheadWaypoint() {

		super();

		sizex = 0.1;
		sizey = 0.1;
		sizez = 0.1;
		transparent = true;
		// Null defers the input-based computation to onReset or the first isAccumulationOutput
		// call.
		accumulation = null;
	}

	@Override
	public Object clone() {

		try {
			return (OverheadWaypoint) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			// Callers get null instead of an exception when cloning fails, after the error is
			// logged.
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// The robot is dropped here, so stuck errors stop until setOverheadCarrierStuckErrorRobot
		// is called again after the reset.
		configureAccumulationOutputPort();
		carrierStuckErrorRobot = null;
		lastStuckCarrierCandidate = null;
	}

	@Override
	public void onCarrierPassed(OverheadCarrier carrier, AbstractOverheadEntity next, AbstractOverheadEntity from) {
		super.onCarrierPassed(carrier, next, from);
		// Clearing the candidate lets the same carrier be checked again if it arrives a second
		// time.
		lastStuckCarrierCandidate = null;
	}
	
	@Override
	public void onAttributesChanged() {

        super.onAttributesChanged();

		setDoubleProperty("carrierStuckProbability", carrierStuckProbability, 0.0, 1.0, "Error Handling");
		setLongProperty("stuckDuration", stuckDuration, 0L, "Error Handling");
	}

	@Override
	public void onPropertiesChanged() {
		carrierStuckProbability = getDoubleProperty("carrierStuckProbability");
		stuckDuration = getLongProperty("stuckDuration");

		super.onPropertiesChanged();
	}

	private void configureAccumulationOutputPort() {
		// True only with at least one input and every overhead-entity input reporting an
		// accumulation output toward this waypoint; other input types are ignored. For example, no
		// inputs gives false, and two inputs with only one accumulating also give false.
		accumulation = !inputs.isEmpty() && inputs.stream().allMatch(e -> {
			if(!(e instanceof AbstractOverheadEntity)) return true;
			AbstractOverheadEntity from = (AbstractOverheadEntity)e;
			return from.isAccumulationOutput(this);
		});
	}

	@Override
	public boolean isAccumulationOutput(final int port) {
		if(accumulation == null) {
			// Set before computing, so a call that re-enters this method during the computation
			// returns false instead of recomputing again.
			accumulation = false;
			configureAccumulationOutputPort();
		}
		// The port argument is not consulted; one value serves every port.
		return accumulation;
	}

	@Override
	public void onVisited(OverheadEntityVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void setOverheadCarrierStuckErrorRobot(OverheadCarrierStuckErrorRobot robot) {
		this.carrierStuckErrorRobot = robot;
	}

	@Override
	public double getStuckProbability() {
		return carrierStuckProbability;
	}

	public void setCarrierStuckProbability(double carrierStuckProbability) {
		this.carrierStuckProbability = carrierStuckProbability;
	}

	public boolean shallCarrierGetStuck(OverheadCarrier carrier) {
		// The candidate is recorded before the robot is asked, so a given carrier can be reported
		// stuck at most once per visit.
		if (carrierStuckErrorRobot != null && carrier != lastStuckCarrierCandidate) {
			lastStuckCarrierCandidate = carrier;
			if (carrierStuckErrorRobot.needToGenerateError(this, carrier)) {
				lastStuckCarrierCandidate = carrier;
				return true;
			}
		}
		return false;
	}

	public long getStuckDuration() {
		// Duration in milliseconds.
		return stuckDuration;
	}

	public void setStuckDuration(long stuckDuration) {
		this.stuckDuration = stuckDuration;
	}

}
