/*
 * Configures a single-place shuttle mover that runs along x or y, supplying orientation, speed,
 * acceleration, positioning time and an optional return port to its base class through overridden
 * getters. Both rotate handlers swap the orientation between the two axes. Each field is an
 * editable property with the defaults shown, and the Jackson annotation writes no type id on
 * serialization.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsMoverPluginShuttle extends AbstractCsSinglePlaceMoverPlugin {

	private static final long serialVersionUID = 1L;

	@IntegerProperty(category="SDXP Shuttle", tooltip="optional shuttle number (information)")
	protected int shuttleNumber;

	@StringProperty(category="SDXP Shuttle", allowed={"x","y"})
	@PropertyTooltip("orientation of the shuttle movement:<br>x or y")
	protected String orientation = "x";

	@DoubleProperty(category="SDXP Shuttle")
	@PropertyTooltip("shuttle speed in meters per second.<br>Used for computing total movement time")
	protected double speed = 2d;
	/**
	 * The defaults give 2 / 1 = 2 seconds to reach full speed.
	 */
	@DoubleProperty(category="SDXP Shuttle")
	@PropertyTooltip("shuttle acceleration in meters per second per second.<br>Used for computing total movement time")
	protected double acceleration = 1d;

	@IntegerProperty(category="SDXP Shuttle")
	@PropertyTooltip("optional time (in milliseconds) for positioning after movement")
	protected int positioningTime = 1000;
	
	/**
	 * Defaults to -1, which the tooltip documents as no move back after transport.
	 */
	@IntegerProperty(category="SDXP Shuttle")
	@PropertyTooltip("optional input port number which the shuttle will move back to automatically after transport.<br>default: -1 = no move back")
	protected int initialInputPort = -1;

	/**
	 * Swaps x to y and y to x, and leaves any other string unchanged; onRotateRight performs the
	 * same swap.
	 */
	public void onRotateLeft() {
		if(orientation.equals("x")) {
			orientation = "y";
		} else if(orientation.equals("y")) {
			orientation = "x";
		}
	}

	public void onRotateRight() {
		if(orientation.equals("x")) {
			orientation = "y";
		} else if(orientation.equals("y")) {
			orientation = "x";
		}
	}

	public int getShuttleNumber() {
		return shuttleNumber;
	}

	public void setShuttleNumber(int shuttleNumber) {
		this.shuttleNumber = shuttleNumber;
	}

	@Override
	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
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
