// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.util;

import java.nio.charset.StandardCharsets;

public final class ByteUtilities {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteUtilities() {
	}

	/**
	 * Parses hex text (either case, two digits per byte; blanks are skipped).
	 */
	public static byte[] toByteArray(String hex) {
		String s = hex.replaceAll("\\s", "");
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits: " + hex);
		}
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Upper-case hex, two digits per byte, no separators.
	 */
	public static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
			chars[2 * i + 1] = HEX[bytes[i] & 0xF];
		}
		return new String(chars);
	}

	/**
	 * Text of the bytes, read as UTF-8.
	 */
	public static String toString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
