// Stand-in for the outside library com.raltaro.cuby (not served by any registry): encodes and decodes one aisle message type.
package com.raltaro.cuby.communication.messageprocessor.aisle;

import com.raltaro.cuby.communication.messages.IMessage;

public interface IAisleMessageProcessor {
	boolean matches(byte[] data);

	IMessage getMessage(byte[] data);

	boolean matches(IMessage message);

	/** The bytes of the message, or null when it is not in the processor's protocol version. */
	byte[] process(IMessage message);
}
