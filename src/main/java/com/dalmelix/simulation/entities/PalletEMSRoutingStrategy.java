/*
 * Pairs a vehicle target coordinate pattern with an output port number. match hands the comparison
 * of incoming coordinates against that pattern to RoutingUtils. The static helpers expose
 * RoutingUtils' star entry as the default. Jackson can fill an existing instance through
 * deserialize, which copies both fields from a parsed source object.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class PalletEMSRoutingStrategy implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Get field names
	 */
	public static String[] getFieldNames()
	{
		return new String[] { "target", "port" };
	}

	@PropertyTooltip("vehicle target coordinates (e.g. 1/2101/1) to match against the TT1611 transport order source or destination<br>Wildcards (*) may be used")
	@StringProperty(allowEmpty = false)
	private String target = "";

	@PropertyTooltip("the output port associated with the target coordinates")
	private int port = 0;

	public PalletEMSRoutingStrategy()
	{
	}

	public PalletEMSRoutingStrategy(String target, int port)
	{
		this.target = target;
		this.port = port;
	}

	/**
	 * Jackson uses this as the setter for a JSON property named after the fully qualified class,
	 * so a wrapped object overwrites target and port here.
	 */
	@JsonProperty("com.dalmelix.simulation.entities.PalletEMSRoutingStrategy")
	public void deserialize(PalletEMSRoutingStrategy source)
	{
		target = source.getTarget();
		port = source.getPort();
	}

	public static String getDefaultEntry()
	{
		return RoutingUtils.STAR;
	}

	public static boolean isDefaultEntry(String entry)
	{
		return RoutingUtils.isDefault(entry);
	}

	/**
	 * The stored target is passed first and the tested coordinates second.
	 */
	public boolean match(String coordinates)
	{
		return RoutingUtils.matches(target, coordinates);
	}

	public String getTarget()
	{
		return target;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}
}
