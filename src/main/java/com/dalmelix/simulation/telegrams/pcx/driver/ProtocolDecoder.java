package com.dalmelix.simulation.telegrams.pcx.driver;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Defines the contract for protocol decoders.
 *
 */
public interface ProtocolDecoder {

	/**
	 * Decodes the provided buffer returning the decoded packet.
	 * 
	 * @param socketBuffer Buffer containing the packet that should be decoded.
	 * @return Decoded packet, null if the packet was not fully received.
	 * @throws IOException If the packet could not be decoded
	 */
	public byte[] decode(ByteBuffer socketBuffer) throws IOException;
}
