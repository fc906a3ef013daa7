// Stand-in for the outside library com.raltaro.cuby (not served by any registry): base of the shuttle message processors, one per message type
// and protocol version (byte layout in com.raltaro.cuby.communication.Wire).
package com.raltaro.cuby.communication.messageprocessor.shuttle;

import com.raltaro.cuby.communication.Metadata;
import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.IMessage;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleMessage;

import java.util.function.Supplier;

public abstract class MessageProcessor implements IShuttleMessageProcessor {
	protected final int version;
	private final int type;
	private final int minVersion;
	private final Class<? extends ShuttleMessage> messageClass;
	private final Supplier<? extends ShuttleMessage> factory;

	protected <M extends ShuttleMessage> MessageProcessor(int version, int type, int minVersion, Class<M> messageClass,
			Supplier<M> factory) {
		this.version = version;
		this.type = type;
		this.minVersion = minVersion;
		this.messageClass = messageClass;
		this.factory = factory;
	}

	@Override
	public boolean matches(IMessage message) {
		return messageClass.isInstance(message);
	}

	@Override
	public byte[] process(IMessage message) {
		if (!matches(message) || version < minVersion) {
			return null;
		}
		Wire.Out out = new Wire.Out(type, version);
		((ShuttleMessage) message).write(out);
		return out.toBytes();
	}

	@Override
	public IMessage process(byte[] data, Object context, Metadata metadata) {
		if (Wire.type(data) != type || Wire.version(data) < minVersion) {
			return null;
		}
		try {
			ShuttleMessage message = factory.get();
			message.read(new Wire.In(data));
			return message;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
