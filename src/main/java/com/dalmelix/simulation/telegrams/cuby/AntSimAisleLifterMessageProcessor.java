/*
 * Converts aisle and lifter telegrams between raw bytes and message objects by delegating to two
 * injected sets of processors. Inbound bytes go through process, which tries every aisle processor
 * and then every lifter processor and decodes with the first one whose matches accepts the bytes.
 * Outbound messages go through handle(IMessage), which encodes with the first matching processor
 * in the same order. Within each set, the set's iteration order decides which processor wins when
 * several match. When nothing matches, either direction logs a warning through the connector and
 * returns null.
 */
package com.dalmelix.simulation.telegrams.cuby;

import com.raltaro.cuby.communication.IMessageHandler;
import com.raltaro.cuby.communication.Metadata;
import com.raltaro.cuby.communication.messageprocessor.aisle.IAisleMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.aisle.ILifterMessageProcessor;
import com.raltaro.cuby.communication.messages.IMessage;
import com.dalmelix.simulation.entities.ConnectorCuby;

import java.util.Arrays;
import java.util.Set;

public class AntSimAisleLifterMessageProcessor implements IMessageHandler {

	private final ConnectorCuby connector;

	private final Set<IAisleMessageProcessor> aisleMessageProcessors;

	private final Set<ILifterMessageProcessor> lifterMessageProcessors;

	public AntSimAisleLifterMessageProcessor(final ConnectorCuby connector, final Set<IAisleMessageProcessor> aisleMessageProcessors,
			final Set<ILifterMessageProcessor> lifterMessageProcessors) {
		this.connector = connector;
		this.aisleMessageProcessors = aisleMessageProcessors;
		this.lifterMessageProcessors = lifterMessageProcessors;
	}

	public boolean handle(byte[] data, Metadata metadata) {
		// The result is true only when a processor matched and its getMessage returned a non-null
		// message. The metadata is not used, and the decoded message itself is dropped.
		return process(data) != null;
	}

	public IMessage process(byte[] data) {
		for (IAisleMessageProcessor mp : aisleMessageProcessors) {
			if (mp.matches(data)) {
				return mp.getMessage(data);
			}
		}
		for (ILifterMessageProcessor mp : lifterMessageProcessors) {
			if (mp.matches(data)) {
				return mp.getMessage(data);
			}
		}
		connector.logWarn("received a message but no appropriate message handler is registered, data " + Arrays.toString(data));
		return null;
	}

	@Override
	public byte[] handle(IMessage current) {
		for (IAisleMessageProcessor aMessageProcessor : aisleMessageProcessors) {
			if (!aMessageProcessor.matches(current)) {
				continue;
			}
			connector.logDebug("sending: " + current.toString());
			return aMessageProcessor.process(current);
		}
		for (ILifterMessageProcessor aMessageProcessor : lifterMessageProcessors) {
			if (!aMessageProcessor.matches(current)) {
				continue;
			}
			connector.logDebug("sending: " + current.toString());
			return aMessageProcessor.process(current);
		}
		connector.logWarn("sending a message but no appropriate message handler is registered, current " + current);
		return null;
	}
}
