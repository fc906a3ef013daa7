/*
 * Maps an output port number to a segment number as a plain serializable bean. deserialize lets
 * Jackson copy both values from a parsed instance into an existing one, and toString prints the
 * pair.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class PalletEMSSegment implements Serializable
{
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("output port number")
	protected int port;

	@PropertyTooltip("segment number associated with the output port")
	protected int segmentNumber;

	public PalletEMSSegment()
	{
	}

	public PalletEMSSegment(int port, int segmentNumber)
	{
		this.port = port;
		this.segmentNumber = segmentNumber;
	}

	/**
	 * Jackson uses this as the setter for a JSON property named after the fully qualified class,
	 * overwriting both fields from the nested object.
	 */
	@JsonProperty("com.dalmelix.simulation.entities.PalletEMSSegment")
	public void deserialize(PalletEMSSegment source)
	{
		segmentNumber = source.getSegmentNumber();
		port = source.getPort();
	}

	@Override
	public String toString()
	{
		return "PalletEMSSegment [port=" + port + ", segmentNumber=" + segmentNumber + "]";
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public int getSegmentNumber()
	{
		return segmentNumber;
	}

	public void setSegmentNumber(int segmentNumber)
	{
		this.segmentNumber = segmentNumber;
	}
}
