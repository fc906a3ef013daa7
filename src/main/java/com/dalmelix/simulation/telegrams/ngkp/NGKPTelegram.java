package com.dalmelix.simulation.telegrams.ngkp;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import com.dalmelix.simulation.telegrams.Telegram;

/**
 * Base of every NGKP telegram. A telegram travels as an uppercase hex string; all offsets and
 * lengths of the helpers below count bytes (two hex characters each), values are big-endian.
 * <p>
 * Base layout (new style, 16 bytes): senderID(2) receiverID(2) telegramType(2) subType(2)
 * version(2) requestID(4) producerID(2). Subclasses append their body or cut the tail off and
 * lay out their own fields from byte 10 or 14.
 * <p>
 * Status and topic telegrams keep their payload in {@link #content} (hex of the bytes from
 * {@link #contentStart()} on); the content accessors take absolute byte offsets.
 */
public class NGKPTelegram implements Telegram, Serializable {

	private static final long serialVersionUID = 1L;

	protected int senderID;
	protected int receiverID;
	protected int telegramType;
	protected int subType;
	protected int version;
	protected int requestID;
	protected int producerID;
	/** port of the connection the telegram came from or goes to; not on the wire */
	protected int port;
	/** name of the connection the telegram came from; not on the wire */
	protected String connectionName;

	protected int topic;
	protected int statusRequestID;
	/** hex content of status/topic telegrams, starting at byte contentStart() */
	protected String content = "";

	public NGKPTelegram() {
		super();
	}

	public String toHex() {
		String hex = "";
		hex = insertIntIntoHex(hex, senderID, 2);
		hex = insertIntIntoHex(hex, receiverID, 2);
		hex = insertIntIntoHex(hex, telegramType, 2);
		hex = insertIntIntoHex(hex, subType, 2);
		hex = insertIntIntoHex(hex, version, 2);
		hex = insertIntIntoHex(hex, requestID, 4);
		hex = insertIntIntoHex(hex, producerID, 2);
		return hex;
	}

	public void fromHex(String hex) {
		senderID = extractIntFromHex(hex, 0, 2);
		receiverID = extractIntFromHex(hex, 2, 2);
		telegramType = extractIntFromHex(hex, 4, 2);
		subType = extractIntFromHex(hex, 6, 2);
		version = extractIntFromHex(hex, 8, 2);
		requestID = extractIntFromHex(hex, 10, 4);
		producerID = extractIntFromHex(hex, 14, 2);
	}

	public String fieldsToString() {
		return "senderID=" + senderID + ", receiverID=" + receiverID + ", telegramType=" + telegramType
				+ ", subType=" + subType + ", version=" + version + ", requestID=" + requestID
				+ ", producerID=" + producerID + ",";
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + fieldsToString();
	}

	/* ---------------- content accessors (absolute byte offsets) ---------------- */

	/**
	 * First byte of {@link #content} within the telegram. Not named getContentOffset because
	 * old-style telegrams publish that one as a static constant.
	 */
	protected int contentStart() {
		return 16;
	}

	/** makes sure the content covers the given absolute byte range and returns its hex index */
	private int contentIndex(int offset, int length) {
		int index = (offset - contentStart()) * 2;
		if(index < 0) {
			throw new IllegalArgumentException("offset " + offset + " lies before the content (" + contentStart() + ")");
		}
		if(content == null) content = "";
		if(content.length() < index + length * 2) {
			content = rightPad(content, '0', index + length * 2);
		}
		return index;
	}

	public void setBit(boolean value, int offset, int bit) {
		int index = contentIndex(offset, 1);
		int b = Integer.parseInt(content.substring(index, index + 2), 16);
		b = value ? (b | (1 << bit)) : (b & ~(1 << bit));
		setInt(b, offset, 1);
	}

	public boolean getBit(int offset, int bit) {
		return (getInt(offset, 1) & (1 << bit)) != 0;
	}

	public void setInt(int value, int offset, int length) {
		int index = contentIndex(offset, length);
		content = content.substring(0, index) + insertIntIntoHex("", value, length) + content.substring(index + length * 2);
	}

	public int getInt(int offset, int length) {
		int index = contentIndex(offset, length);
		return extractIntFromHex(content, index / 2, length);
	}

	public void setInt2Byte(int value, int offset) {
		setInt(value, offset, 2);
	}

	public void setInt4Byte(int value, int offset) {
		setInt(value, offset, 4);
	}

	public int getInt2Byte(int offset) {
		return getInt(offset, 2);
	}

	public int getInt4Byte(int offset) {
		return getInt(offset, 4);
	}

	public int getContentByteAsInt(int offset) {
		return getInt(offset, 1);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTopic() {
		return topic;
	}

	public void setTopic(int topic) {
		this.topic = topic;
	}

	/* ---------------- static hex helpers ---------------- */

	/** appends value as a big-endian field of length bytes (higher bytes are cut off) */
	public static String insertIntIntoHex(String hex, int value, int length) {
		return insertLongIntoHex(hex, value & 0xFFFFFFFFL, length);
	}

	public static String insertLongIntoHex(String hex, long value, int length) {
		String s = Long.toHexString(value).toUpperCase();
		if(s.length() > length * 2) {
			s = s.substring(s.length() - length * 2);
		}
		return hex + leftPad(s, '0', length * 2);
	}

	/** reads a big-endian field; bytes beyond the end of hex count as 0 */
	public static int extractIntFromHex(String hex, int offset, int length) {
		return (int) extractLongFromHex(hex, offset, length);
	}

	public static long extractLongFromHex(String hex, int offset, int length) {
		String s = part(hex, offset, length);
		long value = 0;
		for(int i = 0; i < s.length(); i++) {
			value = (value << 4) | Character.digit(s.charAt(i), 16);
		}
		return value;
	}

	/** appends the bits as length bytes; bits[i] is bit i%8 of byte i/8 */
	public static String insertBitsIntoHex(String hex, boolean[] bits, int length) {
		for(int i = 0; i < length; i++) {
			int b = 0;
			for(int bit = 0; bit < 8; bit++) {
				int index = i * 8 + bit;
				if(bits != null && index < bits.length && bits[index]) b |= 1 << bit;
			}
			hex = insertIntIntoHex(hex, b, 1);
		}
		return hex;
	}

	/** fills the given array in place (as far as it reaches) and returns it */
	public static boolean[] extractBitsFromHex(String hex, boolean[] bits, int offset, int length) {
		for(int i = 0; i < length; i++) {
			int b = extractIntFromHex(hex, offset + i, 1);
			for(int bit = 0; bit < 8; bit++) {
				int index = i * 8 + bit;
				if(index < bits.length) bits[index] = (b & (1 << bit)) != 0;
			}
		}
		return bits;
	}

	/** appends the characters of s, one byte each (ISO-8859-1) */
	public static String insertStringIntoHex(String hex, String s) {
		StringBuilder sb = new StringBuilder(hex);
		for(byte b : (s == null ? "" : s).getBytes(StandardCharsets.ISO_8859_1)) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** appends s as a field of exactly length bytes, blank padded on the right or cut */
	public static String insertStringIntoHex(String hex, String s, int length) {
		s = rightPad(s == null ? "" : s, ' ', length);
		return insertStringIntoHex(hex, s.substring(0, length));
	}

	public static String extractStringFromHex(String hex, int offset, int length) {
		String s = part(hex, offset, length);
		byte[] bytes = new byte[s.length() / 2];
		for(int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/** the hex characters of the byte range, shortened where hex ends before it */
	private static String part(String hex, int offset, int length) {
		int from = Math.min(offset * 2, hex.length());
		int to = Math.min((offset + length) * 2, hex.length());
		return hex.substring(from, to);
	}

	/** bits as '0'/'1' characters, index 0 first */
	public static String bitsToString(boolean[] bits) {
		if(bits == null) return "";
		StringBuilder sb = new StringBuilder();
		for(boolean b : bits) sb.append(b ? '1' : '0');
		return sb.toString();
	}

	/** inverse of bitsToString; a missing or short string gives false for the rest */
	public static boolean[] stringToBits(String s, int length) {
		boolean[] bits = new boolean[length];
		for(int i = 0; s != null && i < length && i < s.length(); i++) {
			bits[i] = s.charAt(i) == '1';
		}
		return bits;
	}

	public static String rightPad(String s, char c, int length) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while(sb.length() < length) sb.append(c);
		return sb.toString();
	}

	public static String leftPad(String s, char c, int length) {
		StringBuilder sb = new StringBuilder();
		for(int i = (s == null ? 0 : s.length()); i < length; i++) sb.append(c);
		return sb.append(s == null ? "" : s).toString();
	}

	/* ---------------- getters and setters ---------------- */

	public int getSenderID() {
		return senderID;
	}

	public void setSenderID(int senderID) {
		this.senderID = senderID;
	}

	public int getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(int receiverID) {
		this.receiverID = receiverID;
	}

	public int getTelegramType() {
		return telegramType;
	}

	public void setTelegramType(int telegramType) {
		this.telegramType = telegramType;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getRequestID() {
		return requestID;
	}

	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	public int getProducerID() {
		return producerID;
	}

	public void setProducerID(int producerID) {
		this.producerID = producerID;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
}
