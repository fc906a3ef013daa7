package com.dalmelix.simulation.telegrams.weasel;

import com.dalmelix.simulation.telegrams.Telegram;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Telegram structure:
 * <tt>
 * |cccccTnnnnnfffffwwwwwbbb...#
 * </tt>
 *
 * <ul>
 * <li>start char: |</li>
 * <li>1..5 (crc16)</li>
 * <li>6 (telegram type)</li>
 * <li>7..11 (telegram serial number)</li>
 * <li>12..16 (fleet id)</li>
 * <li>17..21 (weasel id)</li>
 * <li>22.. (telegram body)</li>
 * <li>end char: #</li>
 * </ul>
 */
public abstract class WeaselTelegram implements Telegram, Serializable {
	private static final long serialVersionUID = 1L;

	protected static final Logger logger = LoggerFactory.getLogger(WeaselTelegram.class);

	public final static byte TELEGRAM_TYPE_CONFIG_REQUEST	= 0x01;
	public final static byte TELEGRAM_TYPE_CONFIG_REPLY 	= 0x02;
	public final static byte TELEGRAM_TYPE_WEASEL_STATUS 	= 0x03;
	public final static byte TELEGRAM_TYPE_WEASEL_ORDER 	= 0x04;

	public final static String TELEGRAM_DELIMITER_START 	= "|";
	public final static String TELEGRAM_DELIMITER_END 		= "#";

	protected Date createTimeX;

	protected int checksum = 0;
	protected byte telegramType = 0;
	protected int tsn = 0;
	protected String fleetId = "";
	protected String weaselId = "";

	/**
	 * Builds the body first because the CRC covers only the body, from the type through the
	 * type-specific data. The start char, CRC field and end char are excluded, which matches
	 * checkCrc16.
	 */
	public byte[] getByteOutputStream() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// The type field is one character wide, so only values 0..9 fit. A longer text overflows
		// the buffer.
		WeaselTelegram.write(body, 1, telegramType);

		// For example, tsn 42 becomes "00042". Values above 99999 overflow the five-byte field.
		WeaselTelegram.writeAndfillUpWithZero(body, 5, tsn);
		WeaselTelegram.writeAndfillUpWithBlanks(body, 5, fleetId);
		WeaselTelegram.writeAndfillUpWithBlanks(body, 5, weaselId);

		// telegram type depending bytes
		fillBytes(body);

		WeaselTelegram.write(stream, 1, WeaselTelegram.TELEGRAM_DELIMITER_START);

		// getCrc16 returns 0..65535, so the result always fits the five-digit field. For example,
		// 123 is written as "00123".
		checksum = WeaselTelegram.getCrc16(body.toByteArray());

		WeaselTelegram.writeAndfillUpWithZero(stream, 5, checksum);

		WeaselTelegram.write(stream, body.toByteArray());
		WeaselTelegram.write(stream, 1, WeaselTelegram.TELEGRAM_DELIMITER_END);

		return stream.toByteArray();
	}

	/**
	 * Fill telegram type depending data
	 *
	 * @param body ByteArrayOutputStream
	 */
	abstract public void fillBytes(ByteArrayOutputStream body) throws Exception;

	/**
	 * Offsets count the start char as index 0. The input needs at least 22 characters, or
	 * substring throws. Padding blanks of the ids are trimmed away.
	 */
	public void readHeader(String results) {
		// cast header data
		this.checksum		= Integer.parseInt(results.substring(1, 6));
		this.telegramType	= Byte.parseByte(results.substring(6, 7));
		this.tsn			= Integer.parseInt(results.substring(7, 12));
		this.fleetId		= results.substring(12, 17).trim();
		this.weaselId		= results.substring(17, 22).trim();
	}


	public final static void write(ByteArrayOutputStream stream, byte[] bytes) throws IOException {
		stream.write(bytes);
	}

	/**
	 * Write string to stream as a field of <i>bytes</i> length. Shorter strings are padded with zero bytes.
	 *
	 * @param stream - ByteArrayOutputStream
	 * @param bytes - field length
	 * @param value - Object
	 * @throws IOException - on error
	 */
	public final static void write(ByteArrayOutputStream stream, int bytes, Object value) throws IOException {
		// put throws BufferOverflowException when the encoded value is longer than the field.
		// getBytes uses the platform default charset.
		stream.write(ByteBuffer.allocate(bytes).put(value.toString().getBytes()).array());
	}

	public final static void writeAndfillUpWithZero(ByteArrayOutputStream stream, int bytes, Object value) throws IOException {
		String val;
		if (value == null) {
			val = WeaselTelegram.fillUpWithZero("", bytes);
		} else {
			val = WeaselTelegram.fillUpWithZero(value.toString(), bytes);
		}
		stream.write(ByteBuffer.allocate(bytes).put(val.getBytes()).array());
	}

	public final static void writeAndfillUpWithBlanks(ByteArrayOutputStream stream, int bytes, Object value) throws IOException {
		String val;
		if (value == null) {
			val = WeaselTelegram.fillUpWithBlanks("", bytes);
		} else {
			val = WeaselTelegram.fillUpWithBlanks(value.toString(), bytes);
		}
		stream.write(ByteBuffer.allocate(bytes).put(val.getBytes()).array());
	}

	/**
	 * Left-pads with '0' up to size. A longer attribute is returned unchanged, and size <= 0
	 * yields "".
	 */
	public final static String fillUpWithZero(String attribute, int size) {
		StringBuilder result = new StringBuilder();

		if (attribute == null) {
			attribute = "";
		}

		if (size > 0) {
			int emptysize = size - attribute.length();

			for (int i = 0; i < emptysize; i++) {
				result.append(0);
			}

			result.append(attribute);
		}
		return result.toString();
	}

	/**
	 * Right-aligns by left-padding with blanks, so "F1" at size 5 becomes "   F1". A longer
	 * attribute is returned unchanged, and size <= 0 yields "".
	 */
	public final static String fillUpWithBlanks(String attribute, int size) {
		StringBuilder result = new StringBuilder();

		if (attribute == null) {
			attribute = "";
		}

		if (size > 0) {
			int emptysize = size - attribute.length();

			for (int i = 0; i < emptysize; i++) {
				result.append(" ");
			}

			result.append(attribute);
		}
		return result.toString();
	}

	/**
	 * Table driven CRC-16 with the reflected polynomial 0xA001 and initial value 0x0000.
	 *
	 * @param bytes - data to calculate the checksum for
	 * @return checksum in the range 0..0xFFFF
	 */
	public final static int getCrc16(byte[] bytes) {
		long crc = 0;

		// reverse polynomial, in binary: 0b1010000000000001
		short poly = (short) 0xA001;
		int[] table = new int[256];
		// Prepare lookup table
		int unsignedPoly = poly & 0xFFFF;
		// The lookup table is rebuilt on every call.
		for (int i = 0; i < table.length; i++) {
			int r = i;
			for (int j = 0; j < 8; j++) {
				if ((r & 1) != 0)
					r = (r >>> 1) ^ unsignedPoly;
				else
					r >>>= 1;
			}
			// The short cast sign-extends entries with bit 15 set. The mask after each step brings
			// value back to 0..0xFFFF.
			table[i] = (short) r;
		}

		// Calculate CRC
		int value = 0;
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			// Masking with 0xFF drops the sign extension of negative bytes, so the index stays
			// within 0..255.
			value = table[(value ^ b) & 0xFF] ^ (value >>> 8);
			value &= 0xFFFF;
		}

		crc = value;
		crc &= 0xffffffffL;
		return (int) crc;
	}


	/**
	 * Check passed telegram crc16
	 *
	 * @param telegramValue - Telegram value
	 * @return -1 if compared checksum does not match, -2 on error (fatal), 0 on missing checksum, 1 (success, checksum ok)
	 */
	public final static int checkCrc16(String telegramValue) {
		try {
			// A zero CRC field counts as missing, so a body whose real CRC is 0 also yields 0.
			int checksum = Integer.valueOf(telegramValue.substring(1, 6).trim());
			if (checksum == 0) {
				// checksum is missing
				return 0;
			}

			// Skips the start char and the CRC field and drops the end delimiter. This leaves the
			// same bytes the sender checksummed.
			String telegram = telegramValue.substring(6, telegramValue.length() - 1);
			int expected = WeaselTelegram.getCrc16(telegram.getBytes());

			if (checksum != expected) {
				return -1;
			}
		} catch (Exception e) {
			// Any parse or index failure ends here, such as a short header or a non-numeric
			// header.
			return -2;
		}
		return 1;
	}

	@Override
	public String toString() {
		return "WeaselTelegram [checksum=" + checksum
				+ ", telegramType=" + telegramType
				+ ", tsn=" + tsn
				+ ", fleetId=" + fleetId
				+ ", weaselId=" + weaselId
				+ "]";
	}

	public int getChecksum() {
		return checksum;
	}

	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}

	public byte getTelegramType() {
		return telegramType;
	}

	public void setTelegramType(byte telegramType) {
		this.telegramType = telegramType;
	}

	public int getTsn() {
		return tsn;
	}

	public void setTsn(int tsn) {
		this.tsn = tsn;
	}

	public String getFleetId() {
		return fleetId;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}

	public String getWeaselId() {
		return weaselId;
	}

	public void setWeaselId(String weaselId) {
		this.weaselId = weaselId;
	}
}
