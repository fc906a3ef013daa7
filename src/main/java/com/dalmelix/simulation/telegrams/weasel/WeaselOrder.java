/*
 * Holds a drive order telegram and converts it between fixed-width text and fields. After
 * readHeader, the String constructor reads the order ID, a one-character direction, speed,
 * steering, two limits and exactly ten 5-character route slots starting at offset 57. fillBytes
 * writes the same layout and pads the route to ten slots with "00000". Zero slots are dropped on
 * parsing, so a route of positive segment IDs comes back unchanged after a write and re-read.
 */
package com.dalmelix.simulation.telegrams.weasel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Weasel order.
 * 
 *
 */
public class WeaselOrder extends WeaselTelegram {

	private static final long serialVersionUID = 1L;
	/**
	 * The same "+" and "-" characters serve both as movement direction and as steering side.
	 */
	public static final String MOVEMENT_DIRECTION_FORWARD = "+";
	public static final String MOVEMENT_DIRECTION_BACKWARD = "-";
	public static final String STEERING_LEFT = "-";
	public static final String STEERING_RIGHT = "+";
	
	public static final String STEERING_DIRECTION_LEFT = "L";
	public static final String STEERING_DIRECTION_RIGHT = "R";
	public static final String STEERING_DIRECTION_AHEAD = "A";
	
	protected String orderId;
	protected int speed;
	protected String direction;
	protected int steering;
	protected int maxSpeed;
	protected int maxAcceleration;
	/**
	 * Segment IDs in travel order; the text form holds ten slots.
	 */
	protected List<Integer> route;
	
	public WeaselOrder() {
		super();
		this.telegramType = TELEGRAM_TYPE_WEASEL_ORDER;
		
		this.orderId = "";
		this.speed = 0;
		this.direction = "";
		this.steering = 0;
		this.maxSpeed = 0;
		this.maxAcceleration = 0;
		this.route = new ArrayList<Integer>();
	}
	
	public WeaselOrder(String telegramValue) {
		this();
		readHeader(telegramValue);

		// The order ID is a 20-character field and is trimmed here. The direction character is
		// kept as it is, without trimming.
		setOrderId(telegramValue.substring(22, 42).trim());
		setDirection(telegramValue.substring(42, 43));
		setSpeed(Integer.parseInt(telegramValue.substring(43, 47).trim()));
		// Four characters allow a sign plus three digits; for example, "-045" parses to -45.
		setSteering(Integer.parseInt(telegramValue.substring(47, 51).trim()));
		setMaxSpeed(Integer.parseInt(telegramValue.substring(51, 54).trim()));
		setMaxAcceleration(Integer.parseInt(telegramValue.substring(54, 57).trim()));
		
		List<Integer> addRoute = new ArrayList<Integer>();
		int index = 57;
		// Reads ten slots at offsets 57, 62, ... 102, so the telegram must be at least 107
		// characters long or substring throws.
		for (int i = 0; i < 10; i++) {
			String inputSegmentId = telegramValue.substring(index, index + 5).trim();
			if (!inputSegmentId.equals("")) {
				int segmentId = Integer.parseInt(inputSegmentId);
				// Blank and zero slots mark unused positions and are skipped; negative IDs are
				// skipped as well.
				if (segmentId > 0)
					addRoute.add(segmentId);
			}
			index += 5;
		}
		setRoute(addRoute);
	}
	
	@Override
	public void fillBytes(ByteArrayOutputStream stream) throws IOException {
		writeAndfillUpWithBlanks(stream, 20, orderId);
		writeAndfillUpWithZero(stream, 1, direction);
		writeAndfillUpWithZero(stream, 4, speed);
		writeAndfillUpWithZero(stream, 4, steering);
		writeAndfillUpWithZero(stream, 3, maxSpeed);
		writeAndfillUpWithZero(stream, 3, maxAcceleration);
		// Example: the route [12, 7] writes two slots and then eight "00000" slots, and parsing
		// that text gives back [12, 7].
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
			// An empty route still fills all ten slots, so the body length stays the same.
			for (int i = 0; i < 10; i++) {
				writeAndfillUpWithZero(stream, 5, "00000");
			}
		}
	}

	@Override
	public String toString() {
		return "WeaselOrder [checksum=" + checksum + ", telegramType=" + telegramType + ", tsn=" + tsn + ", fleetId="
				+ fleetId + ", weaselId=" + weaselId + ", orderId=" + orderId + ", speed=" + speed + ", direction="
				+ direction + ", steering=" + steering + ", maxSpeed=" + maxSpeed + ", maxAcceleration="
				+ maxAcceleration + ", route=" + route + "]";
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getSteering() {
		return steering;
	}

	public void setSteering(int steering) {
		this.steering = steering;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public int getMaxAcceleration() {
		return maxAcceleration;
	}

	public void setMaxAcceleration(int maxAcceleration) {
		this.maxAcceleration = maxAcceleration;
	}

	public List<Integer> getRoute() {
		return route;
	}

	public void setRoute(List<Integer> route) {
		this.route = route;
	}
}
