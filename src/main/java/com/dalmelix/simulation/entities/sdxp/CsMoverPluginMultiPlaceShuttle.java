/*
 * Configures a shuttle with several places as a multi-place mover. It supplies orientation, motion
 * parameters, a return port, the id of a left-hand adjacent place, paired transfer points and the
 * choice of input ordering through overridden getters. Both rotate handlers perform the same swap
 * between x and y. Fields are editable properties; the Jackson annotations write no type id, omit
 * shortestWay when false and omit the sequencing key when null or empty.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsMoverPluginMultiPlaceShuttle extends AbstractCsMultiPlaceMoverPlugin {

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
	 * At the defaults the shuttle reaches full speed after 2 / 1 = 2 seconds.
	 */
	@DoubleProperty(category="SDXP Shuttle")
	@PropertyTooltip("shuttle acceleration in meters per second per second.<br>Used for computing total movement time")
	protected double acceleration = 1d;

	@IntegerProperty(category="SDXP Shuttle")
	@PropertyTooltip("optional time (in milliseconds) for positioning after movement")
	protected int positioningTime = 1000;
	
	@IntegerProperty(category="SDXP Shuttle")
	@PropertyTooltip("optional input port number which the shuttle will move back to automatically after transport.<br>default: -1 = no move back")
	protected int initialInputPort = -1;

	/**
	 * Holds an entity id, not an object, so the place is looked up by id wherever it is used.
	 */
	@EntityIdReference
	@StringProperty(category="SDXP Shuttle")
	@PropertyTooltip("if the shuttle has two adjacent places, configure the id of the left-hand place here")	
	protected String leftPlace;
	
	/**
	 * Starts as an empty list rather than null, and the getter hands out this same list, so
	 * changes made through it alter the configuration.
	 */
	@ListProperty(category="SDXP Shuttle", clazz=CsTransferPointPair.class)
	@PropertyTooltip("if transfer points are paired for simultaneous get or put to both places at the same time, configure them here")
	protected List<CsTransferPointPair> pairedTransferPoints = new ArrayList<>();

	@JsonInclude(value=JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category="SDXP Shuttle", tooltip="shortest-way order optimisation for inputs instead of based on item waiting time")
	protected boolean shortestWay;
	
	/**
	 * Per its tooltip, a set key takes precedence over shortestWay; only the key itself is stored
	 * here.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@StringProperty(category="SDXP Shuttle", tooltip="(optional, for sequencing) key of LU Project Value containing sequencing number for SOC-managed sequencing.<br>Note: if configured, modified shortest-way order optimisation is done, overriding the shortestWay property.")
	protected String luPrjValSequencing;
	
	/**
	 * Toggles x to y and y to x; any other value is left unchanged.
	 */
	public void onRotateLeft() {
		if(orientation.equals("x")) {
			orientation = "y";
		} else if(orientation.equals("y")) {
			orientation = "x";
		}
	}

	/**
	 * Identical swap to onRotateLeft, so the turn direction does not affect the result.
	 */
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

	@Override
	public String getLeftPlace() {
		return leftPlace;
	}

	@Override
	public List<CsTransferPointPair> getPairedTransferPoints() {
		return pairedTransferPoints;
	}

	@Override
	public boolean isShortestWay() {
		return shortestWay;
	}

	@Override
	public String getLuPrjValSequencing() {
		return luPrjValSequencing;
	}
	
	
}
