/*
 * Telegram 1419, version 1, which replaces the part of the base encoding behind its first 20
 * characters with a topic and a status request ID. fromHex runs the base decoder first and then
 * overrides topic, statusRequestID, requestID and producerID. The two enums map int codes to
 * constants and back, and the shuttle IP setters store four octets as ints.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.util.HashMap;
import java.util.Map;

public class TT1419 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/**
	 * topic and statusRequestID are carried by toHex, fromHex and fieldsToString; the shuttle IP
	 * octets are filled by the setters below.
	 */
	protected int topic;
	protected int statusRequestID;
	protected int shuttleIpOctet1;
	protected int shuttleIpOctet2;
	protected int shuttleIpOctet3;
	protected int shuttleIpOctet4;

	public enum EventCode {
		REGISTER(1),
		UNREGISTER(2),
		ROAMING(3),
		SEQUENTIAL_ARRANGEMENT_CHANGED(4),
		REPLY_TO_A_MFS_STATUS_REQUEST(11),
		NO_CONNECTION_TO_FLEXI_SHUTTLE(13);

	    private int value;
	    private static Map<Integer, EventCode> map = new HashMap<>();

	    EventCode(int value) {
	        this.value = value;
	    }

		static {
			// The static block runs after all constants are constructed, which is why the map is
			// filled here rather than in the constructor.
			for (EventCode eventCode : EventCode.values()) {
				map.put(eventCode.value, eventCode);
			}
		}

		/**
		 * Returns null for any int with no constant, e.g. 5 or 12; this int overload sits beside
		 * the name-based valueOf that every enum has.
		 */
		public static EventCode valueOf(int eventCode) {
			return map.get(eventCode);
		}

		public int getValue() {
			return value;
		}
	}

	public enum DeviceType {
		PROTOTYPE_NO_ROAMING(1),
		PROTOTYPE_ROAMING(2);

	    private int value;
	    private static Map<Integer, DeviceType> map = new HashMap<>();

		DeviceType(int value) {
	        this.value = value;
	    }

		static {
			for (DeviceType deviceType : DeviceType.values()) {
				map.put(deviceType.value, deviceType);
			}
		}

		/**
		 * Returns null for any int other than 1 or 2.
		 */
		public static DeviceType valueOf(int deviceType) {
			return map.get(deviceType);
		}

		public int getValue() {
			return value;
		}
	}

	public TT1419() {
		telegramType = 1419;
		version = 1;
		statusRequestID = 0;
	}

	/**
	 * Keeps the first 20 characters of the base encoding and appends topic (width 2) and
	 * statusRequestID (width 4) in place of the rest.
	 */
	@Override
	public String toHex() {
		return insertIntIntoHex(insertIntIntoHex(super.toHex().substring(0, 20), topic, 2), statusRequestID, 4);
	}

	@Override
	public void fromHex(String hex) {
		// The base decoder runs first, so the reads below and the zeroing of requestID and
		// producerID override what it produced.
		super.fromHex(hex);
		topic = extractIntFromHex(hex, 10, 2);
		statusRequestID = extractIntFromHex(hex, 12, 4);
		requestID = 0;
		producerID = 0;
	}

	@Override
    public String fieldsToString() {
        String result = super.fieldsToString();
        result += " topic="+topic+",";
        result += " statusRequestID="+statusRequestID+",";
        return result;
    }

	public void setShuttleIpOctet1(int shuttleIpOctet1) {
		this.shuttleIpOctet1 = shuttleIpOctet1;
	}

	public void setShuttleIpOctet2(int shuttleIpOctet2) {
		this.shuttleIpOctet2 = shuttleIpOctet2;
	}

	public void setShuttleIpOctet3(int shuttleIpOctet3) {
		this.shuttleIpOctet3 = shuttleIpOctet3;
	}

	public void setShuttleIpOctet4(int shuttleIpOctet4) {
		this.shuttleIpOctet4 = shuttleIpOctet4;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on text that is not an int, and octets set
	 * before the failing one keep their new values; values such as 300 are stored as given.
	 */
	public void setShuttleIp(String octet1, String octet2, String octet3, String octet4) {
		this.setShuttleIpOctet1(Integer.parseInt(octet1));
		this.setShuttleIpOctet2(Integer.parseInt(octet2));
		this.setShuttleIpOctet3(Integer.parseInt(octet3));
		this.setShuttleIpOctet4(Integer.parseInt(octet4));
	}

	public void setShuttleIp(byte octet1, byte octet2, byte octet3, byte octet4) {
		// Masking with 0xFF turns the signed byte into 0..255, e.g. (byte) 0xC0, which is -64,
		// becomes 192.
		this.setShuttleIpOctet1(octet1 & 0xFF);
		this.setShuttleIpOctet2(octet2 & 0xFF);
		this.setShuttleIpOctet3(octet3 & 0xFF);
		this.setShuttleIpOctet4(octet4 & 0xFF);
	}

}
