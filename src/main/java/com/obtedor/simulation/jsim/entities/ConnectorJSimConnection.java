/*
 * Holds the JSim id, host address and port of one server entry in ConnectorJSim's persisted list.
 * Note that the three-argument constructor takes the id last, after address and port.
 */
package com.obtedor.simulation.jsim.entities;

import java.io.Serializable;

/**
 * This wrapper-class contain information about a command channel
 */
public class ConnectorJSimConnection implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String jsimId;
	private String address;
	private int port;

	public ConnectorJSimConnection() {
		super();
	}
	
	public ConnectorJSimConnection(String address, int port, String jsimid) {
		super();		
		this.jsimId = jsimid;
		this.address = address;
		this.port = port;		
	}
	
	/**
	 * The first name is "id", while the property accessors use jsimId.
	 */
	public static String[] getFieldNames() {
		return new String[] { "id", "address", "port" };
	}	
	
	public String getJsimId() {
		return jsimId;
	}
	public void setJsimId(String id) {
		this.jsimId = id;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String addr) {
		this.address = addr;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	
}
