/*
 * Encodes and decodes the content of the version 1 status reply as separate typed fields; the
 * superclasses handle header, topic and status request id. toHex rebuilds the content string from
 * the fields on every call, then lets TT1636.toHex pad it and assemble the telegram. fromHex first
 * lets the superclass parse the header, which sets topic, and then reads each field at its
 * absolute byte offset. Topic 4 is the only topic that adds the request id list, both when writing
 * and when reading. Fields and content are held separately, so content set directly is overwritten
 * by the next toHex.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * EMS status reply TT1636 in version 1. Topic 1 is the control status, topic 2 a vehicle, topic 3
 * a vehicle LSD with its TU, topic 4 the request ids of the queued transport orders (100 per
 * part). All fields have fixed places from byte 16: emsNumber 16, controlStatus1/2 18/19,
 * toAmmount 20, area 22, location 24, place 26, vehicleNumber 28, vehicleLSD 30, vehiclePlace 32,
 * vehcileStatus1/2 34/35, lsdStatus1/2 36/37, id (20 characters) 38, type 58, typeFlags1/2 60/61,
 * length 62, width 64, height 66, weight 68, errorFlags1/2 70/71, partNo 72, maxPartNo 74; topic 4
 * adds the 100 requestIDs (4 bytes each) from byte 76, the other topics are padded to 100 bytes.
 */
public class TT1636Version1 extends TT1636 {

	private static final long serialVersionUID = 1L;

	/** Request ids per topic 4 telegram. */
	public static final int REQUEST_IDS = 100;

	/**
	 * 2-byte EMS number at byte 16, the first content field.
	 */
	protected int emsNumber;
	/**
	 * Each status or flag byte is held as 8 flags and written with insertBitsIntoHex as 1 byte.
	 */
	protected boolean[] controlStatus1 = new boolean[8];
	protected boolean[] controlStatus2 = new boolean[8];
	protected int toAmmount;
	protected int area;
	protected int location;
	protected int place;
	protected int vehicleNumber;
	protected int vehicleLSD;
	protected int vehiclePlace;
	protected boolean[] vehcileStatus1 = new boolean[8];
	protected boolean[] vehcileStatus2 = new boolean[8];
	protected boolean[] lsdStatus1 = new boolean[8];
	protected boolean[] lsdStatus2 = new boolean[8];
	/**
	 * Starts as 20 spaces, so an unset id still fills its 20-byte field. fromHex replaces it with
	 * the 20 characters read at byte 38.
	 */
	protected String id = NGKPTelegram.rightPad("", ' ', 20);
	protected int type;
	protected boolean[] typeFlags1 = new boolean[8];
	protected boolean[] typeFlags2 = new boolean[8];
	protected int length;
	protected int width;
	protected int height;
	protected int weight;
	protected boolean[] errorFlags1 = new boolean[8];
	protected boolean[] errorFlags2 = new boolean[8];
	protected int partNo;
	protected int maxPartNo;
	/**
	 * Written and read only for topic 4.
	 */
	protected int[] requestIDs = new int[REQUEST_IDS];

	public TT1636Version1() {
		super();
		this.version = 1;
	}

	@Override
	public String fieldsToString() {
		String s = super.fieldsToString() + " emsNumber=" + emsNumber
				+ ", controlStatus1=" + bitsToString(controlStatus1) + ", controlStatus2=" + bitsToString(controlStatus2)
				+ ", toAmmount=" + toAmmount + ", position=" + area + "/" + location + "/" + place
				+ ", vehicle=" + vehicleNumber + "/" + vehicleLSD + "/" + vehiclePlace
				+ ", vehcileStatus1=" + bitsToString(vehcileStatus1) + ", vehcileStatus2=" + bitsToString(vehcileStatus2)
				+ ", lsdStatus1=" + bitsToString(lsdStatus1) + ", lsdStatus2=" + bitsToString(lsdStatus2)
				+ ", id=" + id + ", type=" + type + ", typeFlags1=" + bitsToString(typeFlags1)
				+ ", typeFlags2=" + bitsToString(typeFlags2)
				+ ", l/w/h/g=" + length + "/" + width + "/" + height + "/" + weight
				+ ", errorFlags1=" + bitsToString(errorFlags1) + ", errorFlags2=" + bitsToString(errorFlags2)
				+ ", part=" + partNo + "/" + maxPartNo + ",";
		if (topic == 4) {
			s += " requestIDs=" + java.util.Arrays.toString(requestIDs) + ",";
		}
		return s;
	}

	@Override
	public String toHex() {
		// Starts from an empty string, so content is rebuilt from the fields alone and any earlier
		// content is discarded. The append order must match the offsets in fromHex.
		String str = insertIntIntoHex("", emsNumber, 2);
		str = insertBitsIntoHex(str, controlStatus1, 1);
		str = insertBitsIntoHex(str, controlStatus2, 1);
		str = insertIntIntoHex(str, toAmmount, 2);
		str = insertIntIntoHex(str, area, 2);
		str = insertIntIntoHex(str, location, 2);
		str = insertIntIntoHex(str, place, 2);
		str = insertIntIntoHex(str, vehicleNumber, 2);
		str = insertIntIntoHex(str, vehicleLSD, 2);
		str = insertIntIntoHex(str, vehiclePlace, 2);
		str = insertBitsIntoHex(str, vehcileStatus1, 1);
		str = insertBitsIntoHex(str, vehcileStatus2, 1);
		str = insertBitsIntoHex(str, lsdStatus1, 1);
		str = insertBitsIntoHex(str, lsdStatus2, 1);
		// The id takes exactly 20 bytes, from byte 38 to 57, so type lands at 58.
		str = insertStringIntoHex(str, id, 20);
		str = insertIntIntoHex(str, type, 2);
		str = insertBitsIntoHex(str, typeFlags1, 1);
		str = insertBitsIntoHex(str, typeFlags2, 1);
		str = insertIntIntoHex(str, length, 2);
		str = insertIntIntoHex(str, width, 2);
		str = insertIntIntoHex(str, height, 2);
		str = insertIntIntoHex(str, weight, 2);
		str = insertBitsIntoHex(str, errorFlags1, 1);
		str = insertBitsIntoHex(str, errorFlags2, 1);
		str = insertIntIntoHex(str, partNo, 2);
		str = insertIntIntoHex(str, maxPartNo, 2);
		// The fixed fields end at byte 76, which is 60 content bytes. Topic 4 adds 100 × 4 = 400
		// bytes, so the id list ends at byte 476 and the content is 460 bytes.
		if (topic == 4) {
			for (int i = 0; i < REQUEST_IDS; i++) {
				// Entries missing from a null or shorter array are written as 0; entries beyond
				// index 99 are never written.
				str = insertIntIntoHex(str, requestIDs != null && i < requestIDs.length ? requestIDs[i] : 0, 4);
			}
		}
		// TT1636.toHex then pads this content to its content length, so for topics other than 4
		// zeros fill everything behind maxPartNo.
		content = str;
		return super.toHex();
	}

	@Override
	public void fromHex(String hex) {
		// Must run first: it parses the header and sets topic, which the topic 4 check below
		// depends on.
		super.fromHex(hex);
		// Offsets count absolute telegram bytes, not content bytes; emsNumber, the first content
		// field, is at 16.
		emsNumber = extractIntFromHex(hex, 16, 2);
		controlStatus1 = extractBitsFromHex(hex, new boolean[8], 18, 1);
		controlStatus2 = extractBitsFromHex(hex, new boolean[8], 19, 1);
		toAmmount = extractIntFromHex(hex, 20, 2);
		area = extractIntFromHex(hex, 22, 2);
		location = extractIntFromHex(hex, 24, 2);
		place = extractIntFromHex(hex, 26, 2);
		vehicleNumber = extractIntFromHex(hex, 28, 2);
		vehicleLSD = extractIntFromHex(hex, 30, 2);
		vehiclePlace = extractIntFromHex(hex, 32, 2);
		vehcileStatus1 = extractBitsFromHex(hex, new boolean[8], 34, 1);
		vehcileStatus2 = extractBitsFromHex(hex, new boolean[8], 35, 1);
		lsdStatus1 = extractBitsFromHex(hex, new boolean[8], 36, 1);
		lsdStatus2 = extractBitsFromHex(hex, new boolean[8], 37, 1);
		id = extractStringFromHex(hex, 38, 20);
		type = extractIntFromHex(hex, 58, 2);
		typeFlags1 = extractBitsFromHex(hex, new boolean[8], 60, 1);
		typeFlags2 = extractBitsFromHex(hex, new boolean[8], 61, 1);
		length = extractIntFromHex(hex, 62, 2);
		width = extractIntFromHex(hex, 64, 2);
		height = extractIntFromHex(hex, 66, 2);
		weight = extractIntFromHex(hex, 68, 2);
		errorFlags1 = extractBitsFromHex(hex, new boolean[8], 70, 1);
		errorFlags2 = extractBitsFromHex(hex, new boolean[8], 71, 1);
		partNo = extractIntFromHex(hex, 72, 2);
		maxPartNo = extractIntFromHex(hex, 74, 2);
		// A fresh array of 100 zeros is set on every read, so ids from an earlier topic 4 telegram
		// do not survive reading another topic.
		requestIDs = new int[REQUEST_IDS];
		if (topic == 4) {
			for (int i = 0; i < REQUEST_IDS; i++) {
				// The i-th id is read at 76 + 4 * i: for example, i = 2 is at byte 84 and the
				// last, i = 99, at byte 472.
				requestIDs[i] = extractIntFromHex(hex, 76 + 4 * i, 4);
			}
		}
	}

	public int getEmsNumber() {
		return emsNumber;
	}

	public void setEmsNumber(int emsNumber) {
		this.emsNumber = emsNumber;
	}

	/**
	 * Returns the live array: changes through it are encoded by the next toHex, but the next
	 * fromHex replaces the array.
	 */
	public boolean[] getControlStatus1() {
		return controlStatus1;
	}

	public void setControlStatus1(boolean[] controlStatus1) {
		this.controlStatus1 = controlStatus1;
	}

	public boolean[] getControlStatus2() {
		return controlStatus2;
	}

	public void setControlStatus2(boolean[] controlStatus2) {
		this.controlStatus2 = controlStatus2;
	}

	public int getToAmmount() {
		return toAmmount;
	}

	public void setToAmmount(int toAmmount) {
		this.toAmmount = toAmmount;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public int getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(int vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public int getVehicleLSD() {
		return vehicleLSD;
	}

	public void setVehicleLSD(int vehicleLSD) {
		this.vehicleLSD = vehicleLSD;
	}

	public int getVehiclePlace() {
		return vehiclePlace;
	}

	public void setVehiclePlace(int vehiclePlace) {
		this.vehiclePlace = vehiclePlace;
	}

	public boolean[] getVehcileStatus1() {
		return vehcileStatus1;
	}

	public void setVehcileStatus1(boolean[] vehcileStatus1) {
		this.vehcileStatus1 = vehcileStatus1;
	}

	public boolean[] getVehcileStatus2() {
		return vehcileStatus2;
	}

	public void setVehcileStatus2(boolean[] vehcileStatus2) {
		this.vehcileStatus2 = vehcileStatus2;
	}

	public boolean[] getLsdStatus1() {
		return lsdStatus1;
	}

	public void setLsdStatus1(boolean[] lsdStatus1) {
		this.lsdStatus1 = lsdStatus1;
	}

	public boolean[] getLsdStatus2() {
		return lsdStatus2;
	}

	public void setLsdStatus2(boolean[] lsdStatus2) {
		this.lsdStatus2 = lsdStatus2;
	}

	public String getId() {
		return id;
	}

	/**
	 * Stored as given; toHex passes it to insertStringIntoHex with a length of 20.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean[] getTypeFlags1() {
		return typeFlags1;
	}

	public void setTypeFlags1(boolean[] typeFlags1) {
		this.typeFlags1 = typeFlags1;
	}

	public boolean[] getTypeFlags2() {
		return typeFlags2;
	}

	public void setTypeFlags2(boolean[] typeFlags2) {
		this.typeFlags2 = typeFlags2;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public boolean[] getErrorFlags1() {
		return errorFlags1;
	}

	public void setErrorFlags1(boolean[] errorFlags1) {
		this.errorFlags1 = errorFlags1;
	}

	public boolean[] getErrorFlags2() {
		return errorFlags2;
	}

	public void setErrorFlags2(boolean[] errorFlags2) {
		this.errorFlags2 = errorFlags2;
	}

	public int getPartNo() {
		return partNo;
	}

	public void setPartNo(int partNo) {
		this.partNo = partNo;
	}

	public int getMaxPartNo() {
		return maxPartNo;
	}

	public void setMaxPartNo(int maxPartNo) {
		this.maxPartNo = maxPartNo;
	}

	public int[] getRequestIDs() {
		return requestIDs;
	}

	/**
	 * Stored as given; toHex encodes only its first 100 entries and writes zeros for a null array.
	 */
	public void setRequestIDs(int[] requestIDs) {
		this.requestIDs = requestIDs;
	}
}
