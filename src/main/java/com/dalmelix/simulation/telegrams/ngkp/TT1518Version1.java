/*
 * Converts an operator event or a display text for one conveyor place to and from its hex form.
 * toHex keeps only the 10 header bytes of the base form and appends topic, part counters, socID,
 * the conveyor place and a 190-byte data text, for 216 bytes in all. fromHex reads the same fields
 * at fixed offsets and trims the text fields.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Pallet conveyor operator event / display data 1518, version 1 (topic 1 operator event from the
 * conveyor, topic 2 display data from the host). Layout in bytes: 0-9 header, 10-11 topic, 12-13
 * partNumber, 14-15 numberOfParts, 16-19 socID (4 characters), 20-21 conveyorSystem, 22-23
 * conveyorUnit, 24-25 conveyorPlace, 26-215 data (190 characters, blank padded).
 */
public class TT1518Version1 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int partNumber;
	protected int numberOfParts;
	protected String socID;
	protected int conveyorSystem;
	protected int conveyorUnit;
	protected int conveyorPlace;
	protected String data;

	public TT1518Version1() {
		super();
		this.telegramType = 1518;
		this.subType = 0;
		this.version = 1;
		// Topic 1 and part 1 of 1 are the defaults, so a telegram that is only given its data goes
		// out as a single-part operator event.
		this.topic = 1;
		this.partNumber = 1;
		this.numberOfParts = 1;
		this.socID = "0000";
		this.data = "";
	}

	@Override
	public String toHex() {
		// 20 hex characters are the 10 header bytes; whatever the base class writes after the
		// header is dropped, because this layout puts topic and the part counters there.
		String str = super.toHex().substring(0, 20);
		str = insertIntIntoHex(str, topic, 2);
		str = insertIntIntoHex(str, partNumber, 2);
		str = insertIntIntoHex(str, numberOfParts, 2);
		str = insertStringIntoHex(str, socID, 4);
		str = insertIntIntoHex(str, conveyorSystem, 2);
		str = insertIntIntoHex(str, conveyorUnit, 2);
		str = insertIntIntoHex(str, conveyorPlace, 2);
		return insertStringIntoHex(str, data, 190);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		// This layout has no requestID or producerID; the bytes the base class reads for them
		// belong to topic and the part counters here, so both are set back to 0.
		requestID = 0;
		producerID = 0;
		topic = extractIntFromHex(hex, 10, 2);
		partNumber = extractIntFromHex(hex, 12, 2);
		numberOfParts = extractIntFromHex(hex, 14, 2);
		// trim drops the padding but also leading blanks, so a socID or data text that starts with
		// blanks does not come back unchanged.
		socID = extractStringFromHex(hex, 16, 4).trim();
		conveyorSystem = extractIntFromHex(hex, 20, 2);
		conveyorUnit = extractIntFromHex(hex, 22, 2);
		conveyorPlace = extractIntFromHex(hex, 24, 2);
		data = extractStringFromHex(hex, 26, 190).trim();
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " topic=" + topic + ", partNumber=" + partNumber + ", numberOfParts=" + numberOfParts
				+ ", socID=" + socID + ", conveyorSystem=" + conveyorSystem + ", conveyorUnit=" + conveyorUnit
				+ ", conveyorPlace=" + conveyorPlace + ", data=" + data;
	}

	public int getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}

	public int getNumberOfParts() {
		return numberOfParts;
	}

	public void setNumberOfParts(int numberOfParts) {
		this.numberOfParts = numberOfParts;
	}

	public String getSocID() {
		return socID;
	}

	public void setSocID(String socID) {
		this.socID = socID;
	}

	public int getConveyorSystem() {
		return conveyorSystem;
	}

	public void setConveyorSystem(int conveyorSystem) {
		this.conveyorSystem = conveyorSystem;
	}

	public int getConveyorUnit() {
		return conveyorUnit;
	}

	public void setConveyorUnit(int conveyorUnit) {
		this.conveyorUnit = conveyorUnit;
	}

	public int getConveyorPlace() {
		return conveyorPlace;
	}

	public void setConveyorPlace(int conveyorPlace) {
		this.conveyorPlace = conveyorPlace;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
