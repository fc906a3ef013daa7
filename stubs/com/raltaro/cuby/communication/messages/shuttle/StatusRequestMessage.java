// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server asks a shuttle for its status (header only).
package com.raltaro.cuby.communication.messages.shuttle;

public class StatusRequestMessage extends ShuttleMessage {
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<StatusRequestMessage, ?> getBuilder() {
		return new Builder(new StatusRequestMessage());
	}
}
