package com.dalmelix.simulation.telegrams.pcx.driver;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implementation for the PCX protocol.
 * 
 */
public final class SimpleProtocolDecoder implements ProtocolDecoder {

	/**
	 * End of packet marker.
	 */
	public static final byte EOF = 0x1A;

	/**
	 * Maximum packet size (bytes).
	 */
	private static final int BUFFER_SIZE = 1024 * 10;

	/**
	 * Packet buffer.
	 */
	private final byte[] buffer = new byte[BUFFER_SIZE];

	/**
	 * Position on the packet buffer.
	 */
	private int pos = 0;

	/**
	 * Bytes accumulate across calls until the 0x1A marker. Reading stops right after the marker,
	 * leaving later bytes in socketBuffer. For example, "ab" returns null, then "c" plus 0x1A
	 * returns the 3 bytes "abc".
	 */
	@Override
	public byte[] decode(ByteBuffer socketBuffer) throws IOException {

		while (socketBuffer.hasRemaining()) {
			byte b = socketBuffer.get();

			// Append to the buffer.
			try {
				this.buffer[this.pos] = b;
			} catch (IndexOutOfBoundsException e) {
				// The limit is 10240 bytes, marker included.
				throw new IOException("Packet too big. Maximum size allowed: " + BUFFER_SIZE + " bytes.");
			}
			this.pos++;

			// Got the last byte of the packet.
			if (b == EOF) {
				// The array excludes the marker, so a marker alone yields an empty array.
				byte[] newBuffer = new byte[this.pos - 1];
				System.arraycopy(this.buffer, 0, newBuffer, 0, this.pos - 1);
				this.pos = 0;
				return newBuffer;
			}
		}

		return null;
	}
}
