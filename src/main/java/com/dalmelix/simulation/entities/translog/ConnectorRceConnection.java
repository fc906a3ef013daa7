/*
 * Serializable settings of one RCE link: a name, the server socket address, and sender and
 * receiver ids; ConnectorRce uses the sender id as its own RCE id and to match controllers.
 */
package com.dalmelix.simulation.entities.translog;

import java.io.Serializable;
import java.net.InetSocketAddress;

public class ConnectorRceConnection implements Serializable {

	private static final long serialVersionUID = 1L;

	private InetSocketAddress serverAddress;

	private String name;

	private int senderId;

	private int receiverId;

	public ConnectorRceConnection() {
		super();
	}

	public ConnectorRceConnection(String name, String ipAddress, int port, int senderId, int receiverId) {
		super();
		this.name = name;
		// The port must lie in 0 to 65535, otherwise InetSocketAddress throws.
		this.serverAddress = new InetSocketAddress(ipAddress, port);
		this.senderId = senderId;
		this.receiverId = receiverId;
	}

	public InetSocketAddress getServerAddress() {
		return serverAddress;
	}

	public String getName() {
		return name;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}
}
