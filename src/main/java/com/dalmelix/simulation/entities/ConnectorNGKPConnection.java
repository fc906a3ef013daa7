/*
 * Serializable bean describing one named connection: a type (one of two string constants), sender
 * and receiver ports and ids, and a transient partner entity. getSenderName and getReceiverName
 * derive names by adding a suffix to name. getFieldNames lists the six persisted fields in
 * constructor order. deserialize copies those six fields from another instance when Jackson meets
 * a property named after the class's qualified name.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;

import java.io.Serializable;

/**
 * No type id is written to or expected in the JSON for this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class ConnectorNGKPConnection implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TYPE_NGKP2 = "NGKP2";
	public static final String TYPE_NGKPPLUS = "NGKPPLUS";
		
	private String name;
	/**
	 * Default values for type ("NGKP2") and receiverId ("201"), given as strings in the
	 * annotation.
	 */
	@PojoListPropertyDefault("NGKP2")
	private String type;
	private int senderPort;
	private int receiverPort;
	private int senderId;
	@PojoListPropertyDefault("201")
	private int receiverId;

	/**
	 * Not serialized, and not copied by deserialize, so it must be set again after loading.
	 */
	private transient Entity partner;
	
	public ConnectorNGKPConnection() {
	}
	
	public ConnectorNGKPConnection(String name, String type, int senderPort, int receiverPort, int senderId, int receiverId) {
		super();
		this.name = name;
		this.type = type;
		this.senderPort = senderPort;
		this.receiverPort = receiverPort;
		this.senderId = senderId;
		this.receiverId = receiverId;
	}

	@JsonProperty("com.dalmelix.simulation.entities.ConnectorNGKPConnection")
	public void deserialize(ConnectorNGKPConnection other) {
		name = other.name;
		type = other.type;
		senderPort = other.senderPort;
		receiverPort = other.receiverPort;
		senderId = other.senderId;
		receiverId = other.receiverId;
	}
	
	public String getSenderName() {
		// A name "A" gives "A-SENDER". A null name gives "null-SENDER", because of string
		// concatenation.
		return name + "-SENDER";
	}
	
	public String getReceiverName() {
		return name + "-RECEIVER";
	}
	
	public static String[] getFieldNames() {
		// Same order as the constructor parameters. Names must match the field names exactly.
		return new String[] {"name", "type", "senderPort", "receiverPort", "senderId", "receiverId"};
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSenderPort() {
		return senderPort;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	public int getReceiverPort() {
		return receiverPort;
	}

	public void setReceiverPort(int receiverPort) {
		this.receiverPort = receiverPort;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public Entity getPartner() {
		return partner;
	}

	public void setPartner(Entity partner) {
		this.partner = partner;
	}
	
}
