/*
 * Maps the sensor type strings of the imported data to constants, so the converter can choose
 * scanner or profile-check handling from the text.
 */
package com.dalmelix.simulation.importer.jsim;

/**
 * Values for the "type" attribute of the "sensor" element
 */
public enum SensorType {
	BARCODE_SCANNER("Barcode Scanner"),
	PROFILE_CHECK("Profile Check");

	private String	type;

	SensorType(String type) {
		this.type = type;
	}

	public String value() {
		return this.type;
	}

	public boolean is(String v) {
		return this == fromValue(v);
	}

	/**
	 * Exact, case-sensitive scan over all constants; unknown or null text yields null, which makes
	 * is() return false.
	 */
	public static SensorType fromValue(String v) {
		for (SensorType t : values()) {
			if (t.type.equals(v)) {
				return t;
			}
		}
		return null;
	}
}
