/*
 * Holds a configuration request telegram. After readHeader, the String constructor reads a
 * 6-character serial number, a 3-character max speed and a 3-character max steering value from
 * offset 22, and fillBytes writes them back in the same order and widths.
 */
package com.dalmelix.simulation.telegrams.weasel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Weasel data frame for configuration request.
 * 
 *
 */
public class WeaselConfigRequest extends WeaselTelegram {

	private static final long serialVersionUID = 1L;
	/**
	 * These boxed fields stay null after the no-argument constructor. fillBytes needs maxSpeed to
	 * be set, because it is unboxed for the multiplication.
	 */
	protected Integer serialNumber;
	protected Double maxSpeed;
	protected Integer maxSteering;
	
	public WeaselConfigRequest() {
		super();
		this.telegramType = TELEGRAM_TYPE_CONFIG_REQUEST;
	}
	
	public WeaselConfigRequest(String telegram) {
		this();
		readHeader(telegram);
		setSerialNumber(Integer.parseInt(telegram.substring(22, 28).trim()));
		// Max speed travels in hundredths: "150" becomes 1.5.
		setMaxSpeed(Integer.parseInt(telegram.substring(28, 31).trim()) / 100.0);
		setMaxSteering(Integer.parseInt(telegram.substring(31, 34).trim()));
	}
	
	public WeaselConfigRequest(Integer serialNumber, Double maxSpeed, Integer maxSteering) {
		this();
		this.serialNumber = serialNumber;
		this.maxSpeed = maxSpeed;
		this.maxSteering = maxSteering;
	}
	
	@Override
	public void fillBytes(ByteArrayOutputStream stream) throws IOException {
		writeAndfillUpWithZero(stream, 6, serialNumber);
		// Reverses the parse scaling with rounding: 1.5 becomes 150, and 1.234 becomes 123, so
		// precision below hundredths is lost.
		writeAndfillUpWithZero(stream, 3, Math.round(maxSpeed * 100.0));
		writeAndfillUpWithZero(stream, 3, maxSteering);
	}

	@Override
	public String toString() {
		return "WeaselConfigRequest [checksum=" + checksum + ", telegramType=" + telegramType + ", tsn=" + tsn + ", fleetId="
				+ fleetId + ", weaselId=" + weaselId + ", serialNumber=" + serialNumber + ", maxSpeed=" + maxSpeed
				+ ", maxSteering=" + maxSteering + "]";
	}

	public Integer getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(Integer serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Double getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(Double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public Integer getMaxSteering() {
		return maxSteering;
	}

	public void setMaxSteering(Integer maxSteering) {
		this.maxSteering = maxSteering;
	}
}
