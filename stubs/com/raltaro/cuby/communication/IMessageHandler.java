// Stand-in for the outside library com.raltaro.cuby (not served by any registry): encodes outgoing messages.
package com.raltaro.cuby.communication;

import com.raltaro.cuby.communication.messages.IMessage;

public interface IMessageHandler {
	/** The bytes of the message, or null when the message does not exist in the handler's protocol version. */
	byte[] handle(IMessage message);
}
