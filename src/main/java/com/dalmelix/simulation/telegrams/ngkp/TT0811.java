package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Pallet transport telegram TT0811 (0x032B) with several parts, each a transport order or
 * acknowledge. Layout in bytes: header 0-9, numberOfParts 10, then the 42-byte parts from byte 12,
 * zero padding up to at least 100 bytes.
 */
public class TT0811 extends TT081x {

	private static final long serialVersionUID = 1L;

	protected TT0811Part[] parts;

	/** A telegram with one part. */
	public TT0811() {
		this(1);
	}

	/**
	 * @param parts number of parts, all empty
	 */
	public TT0811(int parts) {
		super();
		this.telegramType = 811; // 0x032B
		this.parts = createParts(parts);
	}

	protected static TT0811Part[] createParts(int count) {
		TT0811Part[] result = new TT0811Part[count];
		for (int i = 0; i < count; i++) {
			result[i] = new TT0811Part();
		}
		return result;
	}

	@Override
	public String fieldsToString() {
		String s = super.fieldsToString() + " numberOfParts=" + parts.length + ",";
		for (int i = 0; i < parts.length; i++) {
			s += parts[i].fieldsToString(i);
		}
		return s;
	}

	@Override
	public String toHex() {
		String hex = headerToHex();
		hex = insertIntIntoHex(hex, parts.length, 2);
		for (TT0811Part part : parts) {
			hex += part.toHex();
		}
		return rightPad(hex, '0', 2 * TELEGRAM_LENGTH);
	}

	@Override
	public void fromHex(String hex) {
		headerFromHex(hex);
		parts = createParts(extractIntFromHex(hex, 10, 2));
		int offset = 12;
		for (TT0811Part part : parts) {
			offset = part.fromHex(hex, offset);
		}
	}

	/** @return "system/currentUnit/currentPosition" of the part */
	public String getSourceID(int system, int part) {
		return toID(system, parts[part].getCurrentUnit(), parts[part].getCurrentPosition());
	}

	public TT0811Part getPart(int index) {
		return parts[index];
	}

	public TT0811Part[] getParts() {
		return parts;
	}

	public void setParts(TT0811Part[] parts) {
		this.parts = parts;
	}
}
