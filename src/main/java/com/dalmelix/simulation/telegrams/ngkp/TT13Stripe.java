/*
 * Represents one 88-byte stripe of telegram 13 and converts it to and from hex at a byte offset.
 * Every field has a fixed position, so TT13 can step from stripe to stripe by LENGTH. toHex
 * returns only the stripe's hex, and fromHex reads from a given offset and returns the offset
 * behind the stripe, both in the field order of the class table. merge folds a chained stripe into
 * this one: barcode stripes extend the barcode, and others overwrite the measurement, limit, flag
 * and sorter fields.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.io.Serializable;

/**
 * One stripe of a TT13 (bin transport order or scan report). Every field has a fixed place, so a
 * stripe always takes 88 bytes whatever its data field identifier says:
 * <pre>
 *  0 functionPoint (4 characters)   4 order(2)               6 orderExtensions(1)
 *  7 acknowledge(2)                 9 acknowledgeExtensions(1)
 * 10 dataFieldIdentifier(1 char)   11 telegramDetail(1 char) 12 barcode (20 characters)
 * 32 alternative directions 3x2    38 length, width, height, weight (2 each)
 * 46 minimum/maximum length, width, height, weight (2 each, min first)
 * 62 barcodeCheckResult(1)         63 tuOrientation (6 characters)  69 specialInfoFlags2(1)
 * 70 reserve13(1)                  71 reserve14(1)          72 tuTypeID(2)
 * 74 infoFlags, infoFlags2, infoFlags3 (1 each)             77 trayNumber(2)
 * 79 occupancyChangeCounter(1)     80 recirculationCounter(1)
 * 81 timestamp hours, minutes, seconds, centiseconds (1 each)  85 trayNumberAtSetupDevice(2)
 * 87 reserve(1)
 * </pre>
 * telegramDetail '+' chains the next stripe to this one (see {@link #merge(TT13Stripe)}).
 */
public class TT13Stripe implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Length of one stripe in bytes. */
	public static final int LENGTH = 88;

	/**
	 * Defaults match the field widths: four characters here, twenty spaces for the barcode and six
	 * for tuOrientation.
	 */
	protected String functionPoint = "0000";
	protected int order;
	protected boolean[] orderExtensions = new boolean[8];
	protected int acknowledge;
	protected boolean[] acknowledgeExtensions = new boolean[8];
	/**
	 * A zero byte reads back as '0' through character(), so this default survives a round trip
	 * through hex.
	 */
	protected char dataFieldIdentifier = '0';
	/**
	 * '-' means not chained. '+' marks a stripe that the next stripe continues.
	 */
	protected char telegramDetail = '-';
	protected String barcode = NGKPTelegram.rightPad("", ' ', 20);
	/**
	 * Three alternative directions of 2 bytes each. toHex writes 0 for any entry missing from a
	 * null or shorter array.
	 */
	protected int[] alternative = new int[3];
	protected int length;
	protected int width;
	protected int height;
	protected int weight;
	protected int minimumLength;
	protected int maximumLength;
	protected int minimumWidth;
	protected int maximumWidth;
	protected int minimumHeight;
	protected int maximumHeight;
	protected int minimumWeight;
	protected int maximumWeight;
	protected boolean[] barcodeCheckResult = new boolean[8];
	protected String tuOrientation = "      ";
	protected boolean[] specialInfoFlags2 = new boolean[8];
	/**
	 * reserve13 and reserve14 are one byte each and carried unchanged through encode, decode and
	 * merge.
	 */
	protected int reserve13;
	protected int reserve14;
	protected int tuTypeID;
	protected boolean[] infoFlags = new boolean[8];
	protected boolean[] infoFlags2 = new boolean[8];
	protected boolean[] infoFlags3 = new boolean[8];
	protected int trayNumber;
	protected int occupancyChangeCounter;
	protected int recirculationCounter;
	protected int timestampHours;
	protected int timestampMinutes;
	protected int timestampSeconds;
	protected int timestampCentiSeconds;
	protected int trayNumberAtSetupDevice;

	/** @return true for the identifiers of stripes whose data field is (part of) a barcode */
	protected static boolean isBarcodeIdentifier(char identifier) {
		// A case-sensitive test against four characters. Any other identifier, including the
		// default '0', sends merge down the data-field path.
		return identifier == 'B' || identifier == 'b' || identifier == 'S' || identifier == 's';
	}

	/**
	 * Takes over a chained stripe: a barcode stripe continues the barcode, any other stripe
	 * brings its data fields (dimensions, limits, sorter data).
	 */
	public void merge(TT13Stripe other) {
		// A null chained stripe leaves this stripe unchanged.
		if (other == null) {
			return;
		}
		// Barcode case: only barcode and dataFieldIdentifier change. Order, acknowledge,
		// functionPoint, telegramDetail and every measurement field stay as they were.
		if (isBarcodeIdentifier(other.dataFieldIdentifier)) {
			// Plain concatenation of both fields as read, so two chained stripes yield a
			// 40-character barcode with any padding left inside. A null barcode on this side
			// counts as empty.
			barcode = (barcode == null ? "" : barcode) + other.barcode;
			// After the merge the identifier reflects the last barcode part taken over.
			dataFieldIdentifier = other.dataFieldIdentifier;
			return;
		}
		// Data-field case: arrays are cloned so that later changes to the chained stripe do not
		// reach this one. This path expects the other stripe's array fields to be non-null. Fields
		// from functionPoint to barcode are not touched.
		alternative = other.alternative.clone();
		length = other.length;
		width = other.width;
		height = other.height;
		weight = other.weight;
		minimumLength = other.minimumLength;
		maximumLength = other.maximumLength;
		minimumWidth = other.minimumWidth;
		maximumWidth = other.maximumWidth;
		minimumHeight = other.minimumHeight;
		maximumHeight = other.maximumHeight;
		minimumWeight = other.minimumWeight;
		maximumWeight = other.maximumWeight;
		barcodeCheckResult = other.barcodeCheckResult.clone();
		// Strings are immutable, so sharing the reference is enough.
		tuOrientation = other.tuOrientation;
		specialInfoFlags2 = other.specialInfoFlags2.clone();
		reserve13 = other.reserve13;
		reserve14 = other.reserve14;
		tuTypeID = other.tuTypeID;
		infoFlags = other.infoFlags.clone();
		infoFlags2 = other.infoFlags2.clone();
		infoFlags3 = other.infoFlags3.clone();
		trayNumber = other.trayNumber;
		occupancyChangeCounter = other.occupancyChangeCounter;
		recirculationCounter = other.recirculationCounter;
		timestampHours = other.timestampHours;
		timestampMinutes = other.timestampMinutes;
		timestampSeconds = other.timestampSeconds;
		timestampCentiSeconds = other.timestampCentiSeconds;
		trayNumberAtSetupDevice = other.trayNumberAtSetupDevice;
	}

	/**
	 * Writes the fields in the byte order of the class table and returns only this stripe's 88
	 * bytes as hex. TT13 concatenates eight of these after its 4-byte header.
	 */
	public String toHex() {
		String hex = "";
		hex = NGKPTelegram.insertStringIntoHex(hex, functionPoint, 4);
		hex = NGKPTelegram.insertIntIntoHex(hex, order, 2);
		hex = NGKPTelegram.insertBitsIntoHex(hex, orderExtensions, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, acknowledge, 2);
		hex = NGKPTelegram.insertBitsIntoHex(hex, acknowledgeExtensions, 1);
		// The single characters go through the string encoder as 1-character fields at bytes 10
		// and 11.
		hex = NGKPTelegram.insertStringIntoHex(hex, String.valueOf(dataFieldIdentifier), 1);
		hex = NGKPTelegram.insertStringIntoHex(hex, String.valueOf(telegramDetail), 1);
		hex = NGKPTelegram.insertStringIntoHex(hex, barcode, 20);
		for (int i = 0; i < 3; i++) {
			// Worked case: alternative = {5} writes 5, 0, 0. An array longer than three
			// contributes only its first three entries.
			hex = NGKPTelegram.insertIntIntoHex(hex, alternative != null && i < alternative.length ? alternative[i] : 0, 2);
		}
		hex = NGKPTelegram.insertIntIntoHex(hex, length, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, width, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, height, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, weight, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, minimumLength, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, maximumLength, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, minimumWidth, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, maximumWidth, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, minimumHeight, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, maximumHeight, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, minimumWeight, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, maximumWeight, 2);
		hex = NGKPTelegram.insertBitsIntoHex(hex, barcodeCheckResult, 1);
		hex = NGKPTelegram.insertStringIntoHex(hex, tuOrientation, 6);
		hex = NGKPTelegram.insertBitsIntoHex(hex, specialInfoFlags2, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, reserve13, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, reserve14, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, tuTypeID, 2);
		hex = NGKPTelegram.insertBitsIntoHex(hex, infoFlags, 1);
		hex = NGKPTelegram.insertBitsIntoHex(hex, infoFlags2, 1);
		hex = NGKPTelegram.insertBitsIntoHex(hex, infoFlags3, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, trayNumber, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, occupancyChangeCounter, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, recirculationCounter, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, timestampHours, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, timestampMinutes, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, timestampSeconds, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, timestampCentiSeconds, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, trayNumberAtSetupDevice, 2);
		// Byte 87 is a reserve byte, written as 0 here. fromHex does not read it back into any
		// field.
		hex = NGKPTelegram.insertIntIntoHex(hex, 0, 1);
		return hex;
	}

	/**
	 * Reads the stripe at the given byte offset.
	 *
	 * @return the offset behind the stripe
	 */
	public int fromHex(String hex, int offset) {
		// Every position is offset plus the byte position from the class table. For the first
		// stripe of a TT13 the offset is 4, so the barcode starts at byte 16 of the telegram.
		functionPoint = NGKPTelegram.extractStringFromHex(hex, offset, 4);
		order = NGKPTelegram.extractIntFromHex(hex, offset + 4, 2);
		// bits gives each flag byte a new 8-element array, so arrays obtained from getters before
		// the call are detached afterwards.
		orderExtensions = bits(hex, offset + 6);
		acknowledge = NGKPTelegram.extractIntFromHex(hex, offset + 7, 2);
		acknowledgeExtensions = bits(hex, offset + 9);
		dataFieldIdentifier = character(hex, offset + 10);
		telegramDetail = character(hex, offset + 11);
		// Kept untrimmed with its full 20 characters, which is the text merge concatenates.
		barcode = NGKPTelegram.extractStringFromHex(hex, offset + 12, 20);
		// A new array replaces the old one, so a null or short alternative set earlier is reset to
		// exactly three entries.
		alternative = new int[3];
		for (int i = 0; i < 3; i++) {
			alternative[i] = NGKPTelegram.extractIntFromHex(hex, offset + 32 + 2 * i, 2);
		}
		length = NGKPTelegram.extractIntFromHex(hex, offset + 38, 2);
		width = NGKPTelegram.extractIntFromHex(hex, offset + 40, 2);
		height = NGKPTelegram.extractIntFromHex(hex, offset + 42, 2);
		weight = NGKPTelegram.extractIntFromHex(hex, offset + 44, 2);
		minimumLength = NGKPTelegram.extractIntFromHex(hex, offset + 46, 2);
		maximumLength = NGKPTelegram.extractIntFromHex(hex, offset + 48, 2);
		minimumWidth = NGKPTelegram.extractIntFromHex(hex, offset + 50, 2);
		maximumWidth = NGKPTelegram.extractIntFromHex(hex, offset + 52, 2);
		minimumHeight = NGKPTelegram.extractIntFromHex(hex, offset + 54, 2);
		maximumHeight = NGKPTelegram.extractIntFromHex(hex, offset + 56, 2);
		minimumWeight = NGKPTelegram.extractIntFromHex(hex, offset + 58, 2);
		maximumWeight = NGKPTelegram.extractIntFromHex(hex, offset + 60, 2);
		barcodeCheckResult = bits(hex, offset + 62);
		tuOrientation = NGKPTelegram.extractStringFromHex(hex, offset + 63, 6);
		specialInfoFlags2 = bits(hex, offset + 69);
		reserve13 = NGKPTelegram.extractIntFromHex(hex, offset + 70, 1);
		reserve14 = NGKPTelegram.extractIntFromHex(hex, offset + 71, 1);
		tuTypeID = NGKPTelegram.extractIntFromHex(hex, offset + 72, 2);
		infoFlags = bits(hex, offset + 74);
		infoFlags2 = bits(hex, offset + 75);
		infoFlags3 = bits(hex, offset + 76);
		trayNumber = NGKPTelegram.extractIntFromHex(hex, offset + 77, 2);
		occupancyChangeCounter = NGKPTelegram.extractIntFromHex(hex, offset + 79, 1);
		recirculationCounter = NGKPTelegram.extractIntFromHex(hex, offset + 80, 1);
		timestampHours = NGKPTelegram.extractIntFromHex(hex, offset + 81, 1);
		timestampMinutes = NGKPTelegram.extractIntFromHex(hex, offset + 82, 1);
		timestampSeconds = NGKPTelegram.extractIntFromHex(hex, offset + 83, 1);
		timestampCentiSeconds = NGKPTelegram.extractIntFromHex(hex, offset + 84, 1);
		trayNumberAtSetupDevice = NGKPTelegram.extractIntFromHex(hex, offset + 85, 2);
		// Computed from LENGTH rather than the last read position, which skips reserve byte 87.
		// For example, offset 4 returns 92, the start of the second stripe.
		return offset + LENGTH;
	}

	/**
	 * Decodes one byte at the byte offset into a new array of eight flags. The bit order is that
	 * of NGKPTelegram.extractBitsFromHex.
	 */
	static boolean[] bits(String hex, int offset) {
		return NGKPTelegram.extractBitsFromHex(hex, new boolean[8], offset, 1);
	}

	/** @return the character of the byte; a missing or 0 byte gives '0' */
	static char character(String hex, int offset) {
		// The byte value becomes a char directly, e.g. 0x2B gives '+', the chaining mark of
		// telegramDetail.
		int value = NGKPTelegram.extractIntFromHex(hex, offset, 1);
		// Zero maps to '0', the default of dataFieldIdentifier, so an empty byte reads as the
		// unset value rather than a NUL character.
		return value == 0 ? '0' : (char) value;
	}

	/**
	 * The caller's index labels the stripe and is 1-based when TT13 calls it. Dimensions print as
	 * l/w/h/g and limits as min-max pairs.
	 */
	public String fieldsToString(int index) {
		return " stripe[" + index + "]: functionPoint=" + functionPoint + ", order=" + order
				+ ", orderExtensions=" + NGKPTelegram.bitsToString(orderExtensions)
				+ ", acknowledge=" + acknowledge
				+ ", acknowledgeExtensions=" + NGKPTelegram.bitsToString(acknowledgeExtensions)
				+ ", dataFieldIdentifier=" + dataFieldIdentifier + ", telegramDetail=" + telegramDetail
				+ ", barcode=" + barcode + ", alternative=" + java.util.Arrays.toString(alternative)
				+ ", l/w/h/g=" + length + "/" + width + "/" + height + "/" + weight
				+ ", limits L" + minimumLength + "-" + maximumLength + " W" + minimumWidth + "-" + maximumWidth
				+ " H" + minimumHeight + "-" + maximumHeight + " G" + minimumWeight + "-" + maximumWeight
				+ ", barcodeCheckResult=" + NGKPTelegram.bitsToString(barcodeCheckResult)
				+ ", tuOrientation=" + tuOrientation
				+ ", specialInfoFlags2=" + NGKPTelegram.bitsToString(specialInfoFlags2)
				+ ", reserve13=" + reserve13 + ", reserve14=" + reserve14 + ", tuTypeID=" + tuTypeID
				+ ", infoFlags=" + NGKPTelegram.bitsToString(infoFlags)
				+ ", infoFlags2=" + NGKPTelegram.bitsToString(infoFlags2)
				+ ", infoFlags3=" + NGKPTelegram.bitsToString(infoFlags3)
				+ ", trayNumber=" + trayNumber + ", occupancyChangeCounter=" + occupancyChangeCounter
				+ ", recirculationCounter=" + recirculationCounter
				+ ", timestamp=" + timestampHours + ":" + timestampMinutes + ":" + timestampSeconds + "." + timestampCentiSeconds
				+ ", trayNumberAtSetupDevice=" + trayNumberAtSetupDevice + ";";
	}

	@Override
	public String toString() {
		// Index 0 marks a stripe printed on its own, outside a telegram.
		return getClass().getSimpleName() + " [" + fieldsToString(0) + "]";
	}

	public String getFunctionPoint() {
		return functionPoint;
	}

	public void setFunctionPoint(String functionPoint) {
		this.functionPoint = functionPoint;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean[] getOrderExtensions() {
		return orderExtensions;
	}

	public void setOrderExtensions(boolean[] orderExtensions) {
		this.orderExtensions = orderExtensions;
	}

	public int getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(int acknowledge) {
		this.acknowledge = acknowledge;
	}

	public boolean[] getAcknowledgeExtensions() {
		return acknowledgeExtensions;
	}

	public void setAcknowledgeExtensions(boolean[] acknowledgeExtensions) {
		this.acknowledgeExtensions = acknowledgeExtensions;
	}

	public char getDataFieldIdentifier() {
		return dataFieldIdentifier;
	}

	/**
	 * Setting B, b, S or s on a chained stripe makes merge append its barcode instead of copying
	 * its data fields.
	 */
	public void setDataFieldIdentifier(char dataFieldIdentifier) {
		this.dataFieldIdentifier = dataFieldIdentifier;
	}

	public char getTelegramDetail() {
		return telegramDetail;
	}

	/**
	 * '+' chains the next stripe to this one. The value is written as a single character at byte
	 * 11.
	 */
	public void setTelegramDetail(char telegramDetail) {
		this.telegramDetail = telegramDetail;
	}

	public String getBarcode() {
		return barcode;
	}

	/**
	 * toHex writes the barcode into the 20-character field at byte 12.
	 */
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * Returns the live array. toHex reads at most its first three entries.
	 */
	public int[] getAlternative() {
		return alternative;
	}

	public void setAlternative(int[] alternative) {
		this.alternative = alternative;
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

	public int getMinimumLength() {
		return minimumLength;
	}

	public void setMinimumLength(int minimumLength) {
		this.minimumLength = minimumLength;
	}

	public int getMaximumLength() {
		return maximumLength;
	}

	public void setMaximumLength(int maximumLength) {
		this.maximumLength = maximumLength;
	}

	public int getMinimumWidth() {
		return minimumWidth;
	}

	public void setMinimumWidth(int minimumWidth) {
		this.minimumWidth = minimumWidth;
	}

	public int getMaximumWidth() {
		return maximumWidth;
	}

	public void setMaximumWidth(int maximumWidth) {
		this.maximumWidth = maximumWidth;
	}

	public int getMinimumHeight() {
		return minimumHeight;
	}

	public void setMinimumHeight(int minimumHeight) {
		this.minimumHeight = minimumHeight;
	}

	public int getMaximumHeight() {
		return maximumHeight;
	}

	public void setMaximumHeight(int maximumHeight) {
		this.maximumHeight = maximumHeight;
	}

	public int getMinimumWeight() {
		return minimumWeight;
	}

	public void setMinimumWeight(int minimumWeight) {
		this.minimumWeight = minimumWeight;
	}

	public int getMaximumWeight() {
		return maximumWeight;
	}

	public void setMaximumWeight(int maximumWeight) {
		this.maximumWeight = maximumWeight;
	}

	public boolean[] getBarcodeCheckResult() {
		return barcodeCheckResult;
	}

	public void setBarcodeCheckResult(boolean[] barcodeCheckResult) {
		this.barcodeCheckResult = barcodeCheckResult;
	}

	public String getTuOrientation() {
		return tuOrientation;
	}

	/**
	 * Written as a 6-character field at byte 63.
	 */
	public void setTuOrientation(String tuOrientation) {
		this.tuOrientation = tuOrientation;
	}

	public boolean[] getSpecialInfoFlags2() {
		return specialInfoFlags2;
	}

	public void setSpecialInfoFlags2(boolean[] specialInfoFlags2) {
		this.specialInfoFlags2 = specialInfoFlags2;
	}

	public int getReserve13() {
		return reserve13;
	}

	public void setReserve13(int reserve13) {
		this.reserve13 = reserve13;
	}

	public int getReserve14() {
		return reserve14;
	}

	public void setReserve14(int reserve14) {
		this.reserve14 = reserve14;
	}

	public int getTuTypeID() {
		return tuTypeID;
	}

	public void setTuTypeID(int tuTypeID) {
		this.tuTypeID = tuTypeID;
	}

	/**
	 * Returns the live array behind the flag byte at 74.
	 */
	public boolean[] getInfoFlags() {
		return infoFlags;
	}

	public void setInfoFlags(boolean[] infoFlags) {
		this.infoFlags = infoFlags;
	}

	public boolean[] getInfoFlags2() {
		return infoFlags2;
	}

	public void setInfoFlags2(boolean[] infoFlags2) {
		this.infoFlags2 = infoFlags2;
	}

	public boolean[] getInfoFlags3() {
		return infoFlags3;
	}

	public void setInfoFlags3(boolean[] infoFlags3) {
		this.infoFlags3 = infoFlags3;
	}

	public int getTrayNumber() {
		return trayNumber;
	}

	public void setTrayNumber(int trayNumber) {
		this.trayNumber = trayNumber;
	}

	public int getOccupancyChangeCounter() {
		return occupancyChangeCounter;
	}

	public void setOccupancyChangeCounter(int occupancyChangeCounter) {
		this.occupancyChangeCounter = occupancyChangeCounter;
	}

	public int getRecirculationCounter() {
		return recirculationCounter;
	}

	public void setRecirculationCounter(int recirculationCounter) {
		this.recirculationCounter = recirculationCounter;
	}

	public int getTimestampHours() {
		return timestampHours;
	}

	/**
	 * Hours, minutes, seconds and centiseconds take one byte each, at bytes 81 to 84.
	 */
	public void setTimestampHours(int timestampHours) {
		this.timestampHours = timestampHours;
	}

	public int getTimestampMinutes() {
		return timestampMinutes;
	}

	public void setTimestampMinutes(int timestampMinutes) {
		this.timestampMinutes = timestampMinutes;
	}

	public int getTimestampSeconds() {
		return timestampSeconds;
	}

	public void setTimestampSeconds(int timestampSeconds) {
		this.timestampSeconds = timestampSeconds;
	}

	public int getTimestampCentiSeconds() {
		return timestampCentiSeconds;
	}

	public void setTimestampCentiSeconds(int timestampCentiSeconds) {
		this.timestampCentiSeconds = timestampCentiSeconds;
	}

	public int getTrayNumberAtSetupDevice() {
		return trayNumberAtSetupDevice;
	}

	/**
	 * Two bytes at 85 and 86, the last field fromHex reads.
	 */
	public void setTrayNumberAtSetupDevice(int trayNumberAtSetupDevice) {
		this.trayNumberAtSetupDevice = trayNumberAtSetupDevice;
	}
}
