/*
 * Holds one configurable forced error for the mobile waypoint: the code it reports, its percent
 * chance per order and the delay after which it is discarded.
 */
package com.dalmelix.simulation.entities.weasel;

import java.io.Serializable;

/**
 * Serializable and has no constructor of its own, so every field starts at 0 until a setter fills
 * it.
 */
public class WeaselMobileWaypointError implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected int errorCode;
	protected double propability;
	/**
	 * Passed as the delay of the DISCARD_FORCED_ERROR message; 0 or less means the error is not
	 * cleared automatically.
	 */
	protected int duration;

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public double getPropability()
	{
		return propability;
	}

	public void setPropability(double propability)
	{
		this.propability = propability;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}
}
