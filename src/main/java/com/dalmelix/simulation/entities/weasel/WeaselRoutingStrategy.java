/*
 * Serializable pair of a direction and an output port; neither value is checked or interpreted in
 * this class.
 */
package com.dalmelix.simulation.entities.weasel;

import java.io.Serializable;

public class WeaselRoutingStrategy implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected int direction;
	protected int outputPort;

	/**
	 * Leaves both values at 0 until the setters fill them.
	 */
	public WeaselRoutingStrategy()
	{
		super();
	}

	/**
	 * Stores both values exactly as given.
	 */
	public WeaselRoutingStrategy(int direction, int outputPort)
	{
		super();
		this.direction = direction;
		this.outputPort = outputPort;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public int getOutputPort()
	{
		return outputPort;
	}

	public void setOutputPort(int outputPort)
	{
		this.outputPort = outputPort;
	}
}
