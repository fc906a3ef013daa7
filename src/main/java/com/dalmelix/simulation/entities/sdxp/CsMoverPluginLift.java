/*
 * Configures a lift as a single-place mover that always moves along the z axis, supplying speed,
 * acceleration, positioning time and an optional return port to its base class through overridden
 * getters. Each field is an editable property with the defaults shown, and the Jackson annotation
 * writes no type id when the plugin is serialized.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsMoverPluginLift extends AbstractCsSinglePlaceMoverPlugin {

	private static final long serialVersionUID = 1L;

	@IntegerProperty(category="SDXP Lift", tooltip="optional lift number (information)")
	protected int liftNumber;

	@DoubleProperty(category="SDXP Lift")
	@PropertyTooltip("lift speed in meters per second.<br>Used for computing total movement time")
	protected double speed = 3d;
	/**
	 * At the defaults, reaching full speed takes 3 / 1.5 = 2 seconds.
	 */
	@DoubleProperty(category="SDXP Lift")
	@PropertyTooltip("lift acceleration in meters per second per second.<br>Used for computing total movement time")
	protected double acceleration = 1.5d;

	@IntegerProperty(category="SDXP Lift")
	@PropertyTooltip("time (in milliseconds) for positioning after movement")
	protected int positioningTime = 1000;
	
	/**
	 * Defaults to -1, which the tooltip documents as no move back after transport.
	 */
	@IntegerProperty(category="SDXP Lift")
	@PropertyTooltip("optional input port number which the lift will move back to automatically after transport.<br>default: -1 = no move back")
	protected int initialInputPort = -1;

	public int getLiftNumber() {
		return liftNumber;
	}

	public void setLiftNumber(int liftNumber) {
		this.liftNumber = liftNumber;
	}

	@Override
	public String getOrientation() {
		// Fixed to z, unlike the shuttles, whose orientation is configurable as x or y.
		return "z";
	}

	@Override
	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	@Override
	public double getAcceleration() {
		return acceleration;
	}

	public void setAcceleration(double acceleration) {
		this.acceleration = acceleration;
	}

	@Override
	public int getPositioningTime() {
		return positioningTime;
	}

	public void setPositioningTime(int positioningTime) {
		this.positioningTime = positioningTime;
	}

	@Override
	public int getInitialInputPort() {
		return initialInputPort;
	}

	public void setInitialInputPort(int initialInputPort) {
		this.initialInputPort = initialInputPort;
	}
	
	
	
}
