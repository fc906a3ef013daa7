// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server's answer to a registration, naming the
// protocol version to use: 'P' 'S' version (3 bytes).
package com.raltaro.cuby.communication.messages.shuttle;

public final class ProtocolSelectionMessage {
	private ProtocolSelectionMessage() {
	}

	public static boolean matches(byte[] data) {
		return data != null && data.length >= 3 && data[0] == 'P' && data[1] == 'S';
	}

	public static int getVersionThatShouldBeUsed(byte[] data) {
		return data[2] & 0xFF;
	}

	public static byte[] serialize(int version) {
		return new byte[] { 'P', 'S', (byte) version };
	}

	/**
	 * The version the server answers a registration with: the highest one both sides speak, or -1 when the ranges
	 * do not overlap.
	 */
	public static int select(ShuttleRegistrationMessage registration, int serverMin, int serverMax) {
		int version = Math.min(registration.getProtocolVersion(), serverMax);
		return version >= Math.max(registration.getBinaryVersion(), serverMin) ? version : -1;
	}
}
