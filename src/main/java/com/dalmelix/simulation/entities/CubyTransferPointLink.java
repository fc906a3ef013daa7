/*
 * Serializable pair that links a rack Y level to an entity port number, with getters, setters and
 * a readable toString.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

public class CubyTransferPointLink implements Serializable {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("Y level/coordinate")
	private int ylevel;
	
	@PropertyTooltip("respective entity input/output port number associated with this link")
	private int port;

	/**
	 * Leaves both values at zero.
	 */
	public CubyTransferPointLink() {
		//Intentionally left blank
	}
	
	public CubyTransferPointLink(int ylevel, int port) {
		this.ylevel = ylevel;
		this.port = port;
	}
	
	@Override
	public String toString() {
		// Display format only; nothing here parses it back.
		return "CubyTransferPointLink [ylevel=" + ylevel + ", port=" + port + "]";
	}

	public int getYlevel() {
		return ylevel;
	}

	public void setYlevel(int ylevel) {
		this.ylevel = ylevel;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
