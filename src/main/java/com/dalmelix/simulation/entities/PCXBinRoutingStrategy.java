/*
 * Holds one routing rule for PCX bins: a node pattern and the output port to use when a bin's
 * target node matches it. match hands the stored pattern and the tested node to
 * RoutingUtils.matches, and isDefaultEntry asks RoutingUtils whether a string is the default
 * value. Jackson reads the class without type info.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.io.Serializable;

/**
 * A strategy for the routing of PCX bins by their target node.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class PCXBinRoutingStrategy implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Marked through StringProperty as not allowed to be empty when edited.
	 */
	@PropertyTooltip(value="node to match against the target node of the bin<br>Wildcard (*) may be used")
	@StringProperty(allowEmpty=false)
	private String node;
	@PropertyTooltip(value="the output port associated with the node")
	private int port;

	public PCXBinRoutingStrategy() {
	}

	public PCXBinRoutingStrategy(String node, int port) {
		this.node = node;
		this.port = port;
	}

	/**
	 * Jackson calls this for a property named after the fully qualified class name, and it copies
	 * node and port from the nested object into this one. r is used without a null check.
	 */
	@JsonProperty("com.dalmelix.simulation.entities.PCXBinRoutingStrategy")
	public void deserialize(PCXBinRoutingStrategy r) {
		this.node = r.getNode();
		this.port = r.getPort();
	}

	/**
	 * Check if a given string matches the default value.
	 */
	public static boolean isDefaultEntry(String str) {
		return RoutingUtils.isDefault(str);
	}

	/**
	 * Check if rule matches given node.
	 */
	public boolean match(String pNode) {
		// The stored pattern goes first and the node under test second; the pattern is passed as
		// is, even if it is null.
		return RoutingUtils.matches(node, pNode);
	}

	@Override
	public String toString() {
		return "PCXBinRoutingStrategy [node=" + node + ", port=" + port + "]";
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
