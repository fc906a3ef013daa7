// Stand-in for the outside library com.raltaro.cuby (not served by any registry): encodes and decodes one shuttle message type.
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Metadata;
import com.raltaro.cuby.communication.messages.IMessage;

public interface IShuttleMessageProcessor {
	boolean matches(IMessage message);

	/** The bytes of the message, or null when it is not this processor's type or not in its protocol version. */
	byte[] process(IMessage message);

	/** The decoded message, or null when the bytes are of another message type. */
	IMessage process(byte[] data, Object context, Metadata metadata);
}
