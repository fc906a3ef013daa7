/*
 * Editable bean that pairs a JSim node name with an output port. The property annotations supply
 * tooltips and refuse an empty node, and JsonTypeInfo.Id.NONE keeps any type id out of the JSON.
 * The tooltip declares * as a node that matches every node.
 */
package com.obtedor.simulation.jsim.entities;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * A routing strategy of a JSim conveyor: the JSim node to route to and the output port used for it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class JsimRoutingStrategy implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * allowEmpty = false refuses an empty node in property editing; the no-argument constructor
	 * still leaves it null.
	 */
	@PropertyTooltip(value = "JSim node to route to<br>Wildcard (*) matches every node")
	@StringProperty(allowEmpty = false)
	private String node;
	@PropertyTooltip(value = "the output port associated with the node")
	private int port;

	public JsimRoutingStrategy() {
	}

	public JsimRoutingStrategy(String node, int port) {
		this.node = node;
		this.port = port;
	}

	@Override
	public String toString() {
		return "JsimRoutingStrategy [node=" + node + ", port=" + port + "]";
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
