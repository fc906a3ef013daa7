/*
 * Holds a status telegram reporting order, battery, state text, error, speed, position and route,
 * and converts it between fixed-width text and fields. After readHeader, the String constructor
 * reads fields from offset 22 through ten 5-character route slots that end at offset 123.
 * fillBytes writes the same fields in the same order and widths. The constants give numeric codes
 * for error, general status, movement, mode, distance sensor and guideline states, while the
 * status field itself is a plain string of up to eight characters.
 */
package com.dalmelix.simulation.telegrams.weasel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for weasel status.
 * 
 *
 */
public class WeaselStatus extends WeaselTelegram {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Error codes must fit the 2-character error field.
	 */
	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_WRONG_ROUTE = 1;
	public static final int ERROR_BUFFER_FULL = 2;
	public static final int ERROR_OFF_ROAD = 3;
	public static final int ERROR_INTERNAL_ERROR = 4;
	public static final int ERROR_ROUTE_NOT_DEFINED = 5;
	
	public static final int GENERAL_STATUS_OK = 0;
	public static final int GENERAL_STATUS_NOT_OK = 1;
	
	public static final int MOVEMENT_STOPPED = 0;
	public static final int MOVEMENT_IN_MOVING = 1;
	
	public static final int WEASEL_MODE_AUTOMATIC = 0;
	public static final int WEASEL_MODE_MANUAL = 1;
	public static final int WEASEL_MODE_SEMI_AUTOMATIC = 2;
	public static final int WEASEL_MODE_STANDBY = 3;
	public static final int WEASEL_MODE_SLEEP = 4;
	public static final int WEASEL_MODE_CHARGING = 5;
	
	public static final int DISTANCE_SENSOR_NO_DETECTION = 0;
	public static final int DISTANCE_SENSOR_DETECTION = 1;
	
	public static final int GUIDELINE_FOUND = 0;
	public static final int GUIDELINE_LOST = 1;
	
	protected String orderId;
	protected int battery;
	protected String status;
	protected int error;
	protected int speed;
	protected int lastWaypointCode;
	protected int lastDistance;
	protected int currentSegmentId;
	/**
	 * Only positive segment IDs are kept when parsing; the text form has ten slots.
	 */
	protected List<Integer> route;
	
	public WeaselStatus() {
		super();
		
		this.telegramType = TELEGRAM_TYPE_WEASEL_STATUS;
		
		this.orderId = "";
		this.battery = 0;
		this.status = "";
		this.error = 0;
		this.speed = 0;
		this.lastWaypointCode = 0;
		this.lastDistance = 0;
		this.currentSegmentId = 0;
		this.route = new ArrayList<Integer>();
	}
	
	/**
	 * Assigns every field directly. The route list is stored by reference and replaces the empty
	 * list that this() created.
	 */
	public WeaselStatus(String orderId, int battery, String status, int error, int speed, 
			int lastWaypointCode, int lastDistance, int currentSegmentId, List<Integer> route) {
		this();
		
		this.orderId = orderId;
		this.battery = battery;
		this.status = status;
		this.error = error;
		this.speed = speed;
		this.lastWaypointCode = lastWaypointCode;
		this.lastDistance = lastDistance;
		this.currentSegmentId = currentSegmentId;
		this.route = route;
	}
	
	public WeaselStatus(String telegramValue) {
		this();
		
		readHeader(telegramValue);
		
		// Layout from offset 22: order ID 20, battery 3, status 8, error 2, speed 3, last waypoint
		// 5, last distance 5, current segment 5, then ten route slots of 5.
		setOrderId(telegramValue.substring(22, 42).trim());
		setBattery(Integer.parseInt(telegramValue.substring(42, 45).trim()));
		// Status is trimmed, so padding blanks around it are not kept.
		setStatus(telegramValue.substring(45, 53).trim());
		setError(Integer.parseInt(telegramValue.substring(53, 55).trim()));
		// Speed is the only numeric field here parsed without trimming, so its three characters
		// must form a plain integer with no blanks.
		setSpeed(Integer.parseInt(telegramValue.substring(55, 58)));
		setLastWaypointCode(Integer.parseInt(telegramValue.substring(58, 63).trim()));
		setLastDistance(Integer.parseInt(telegramValue.substring(63, 68).trim()));
		setCurrentSegmentId(Integer.parseInt(telegramValue.substring(68, 73).trim()));
		
		List<Integer> currentRoute = new ArrayList<Integer>();
		int index = 73;
		// Slots run from offset 73 to 123, so the telegram needs at least 123 characters.
		for (int i = 0; i < 10; i++) {
			String inputSegmentId = telegramValue.substring(index, index + 5).trim();
			// Empty, zero and negative slots are skipped.
			if (inputSegmentId.length() > 0) {
				int segmentId = Integer.parseInt(inputSegmentId);
				if (segmentId > 0)
					currentRoute.add(segmentId);
			}
			index += 5;
		}
		setRoute(currentRoute);
	}
	
	@Override
	public void fillBytes(ByteArrayOutputStream stream) throws Exception {
		writeAndfillUpWithBlanks(stream, 20, orderId);
		writeAndfillUpWithZero(stream, 3, battery);
		// Status goes through write rather than a fill variant, with width 8 to match the parser's
		// 45..53 slice.
		write(stream, 8, status);
		writeAndfillUpWithZero(stream, 2, error);
		writeAndfillUpWithZero(stream, 3, speed);
		writeAndfillUpWithZero(stream, 5, lastWaypointCode);
		writeAndfillUpWithZero(stream, 5, lastDistance);
		writeAndfillUpWithZero(stream, 5, currentSegmentId);
		
		// The route is padded with "00000" to ten slots. For example, a 3-entry route adds seven
		// padding slots, and an empty route writes all ten.
		if (!route.isEmpty()) {
			int counter = 0;
			for (Integer segmentId : route) {
				writeAndfillUpWithZero(stream, 5, segmentId);
				counter++;
			}
			if (counter < 10) {
				int emptyPositions = 10 - counter;
				for (int i = 0; i < emptyPositions; i++) {
					writeAndfillUpWithZero(stream, 5, "00000");
				}
			}
		} else {
			for (int i = 0; i < 10; i++) {
				writeAndfillUpWithZero(stream, 5, "00000");
			}
		}
	}
	
	@Override
	public String toString() {
		return "WeaselStatus [checksum=" + checksum + ", telegramType=" + telegramType + ", tsn=" + tsn + ", fleetId="
				+ fleetId + ", weaselId=" + weaselId + ", orderId=" + orderId + ", battery=" + battery + ", status="
				+ status + ", error=" + error + ", speed=" + speed + ", lastWaypointCode=" + lastWaypointCode
				+ ", lastDistance=" + lastDistance + ", currentSegmentId=" + currentSegmentId + ", route=" + route
				+ "]";
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getLastWaypointCode() {
		return lastWaypointCode;
	}

	public void setLastWaypointCode(int lastWaypointCode) {
		this.lastWaypointCode = lastWaypointCode;
	}

	public int getLastDistance() {
		return lastDistance;
	}

	public void setLastDistance(int lastDistance) {
		this.lastDistance = lastDistance;
	}

	public int getCurrentSegmentId() {
		return currentSegmentId;
	}

	public void setCurrentSegmentId(int currentSegmentId) {
		this.currentSegmentId = currentSegmentId;
	}

	public List<Integer> getRoute() {
		return route;
	}

	public void setRoute(List<Integer> route) {
		this.route = route;
	}
}
