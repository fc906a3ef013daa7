// Stand-in for the outside library com.raltaro.cuby (not served by any registry): codec of one aisle or lifter message type in one
// protocol version (byte layout in com.raltaro.cuby.communication.Wire).
package com.raltaro.cuby.communication.messageprocessor.aisle;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messages.IMessage;
import com.raltaro.cuby.communication.messages.aisle.TTMessage;

import java.util.function.Supplier;

public class TTMessageProcessor implements IAisleMessageProcessor, ILifterMessageProcessor {
	private final int version;
	private final int senderId;
	private final int receiverId;
	private final int type;
	private final int minVersion;
	private final Class<? extends TTMessage> messageClass;
	private final Supplier<? extends TTMessage> factory;

	public <M extends TTMessage> TTMessageProcessor(int version, int senderId, int receiverId, int type, int minVersion,
			Class<M> messageClass, Supplier<M> factory) {
		this.version = version;
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.type = type;
		this.minVersion = minVersion;
		this.messageClass = messageClass;
		this.factory = factory;
	}

	@Override
	public boolean matches(byte[] data) {
		return Wire.type(data) == type && Wire.version(data) >= minVersion;
	}

	@Override
	public IMessage getMessage(byte[] data) {
		if (!matches(data)) {
			return null;
		}
		try {
			TTMessage message = factory.get();
			message.read(new Wire.In(data));
			return message;
		} catch (RuntimeException e) {
			return null;
		}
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
		((TTMessage) message).write(out, senderId, receiverId);
		return out.toBytes();
	}

	@Override
	public String toString() {
		return "TTMessageProcessor[" + messageClass.getSimpleName() + " v" + version + "]";
	}
}
