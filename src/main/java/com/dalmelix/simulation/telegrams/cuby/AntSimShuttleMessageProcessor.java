/*
 * Converts shuttle telegrams between raw bytes and message objects using a fixed list of eight
 * shuttle processors, each built for the protocol version given to the constructor. Inbound,
 * process offers the bytes to each processor in list order and keeps the first non-null message,
 * logging it at debug level; handle(byte[], Metadata) reports only whether one was found.
 * Outbound, handle(IMessage) encodes with the first processor whose matches accepts the message.
 * When no processor fits, either direction logs a warning through the connector and returns null.
 */
package com.dalmelix.simulation.telegrams.cuby;

import com.raltaro.cuby.communication.IMessageHandler;
import com.raltaro.cuby.communication.Metadata;
import com.raltaro.cuby.communication.messageprocessor.shuttle.CalibrationResultMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.shuttle.CalibrationResultRequestMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.shuttle.HealthStateRequestMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.shuttle.HealthStateResponseMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.shuttle.IShuttleMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.shuttle.MessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.shuttle.ShuttleUpdateMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.shuttle.StatusMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.shuttle.StatusRequestMessageProzessor;
import com.raltaro.cuby.communication.messageprocessor.shuttle.TransportMessageProcessor;
import com.raltaro.cuby.communication.messages.IMessage;
import com.dalmelix.simulation.entities.ConnectorCuby;

import java.util.Arrays;
import java.util.Collection;

public class AntSimShuttleMessageProcessor implements IMessageHandler {

	private final ConnectorCuby connector;

	private final Collection<MessageProcessor> messageProcessorList;

	public AntSimShuttleMessageProcessor(final ConnectorCuby connector, int version) {
		this.connector = connector;
		// The array order is the trial order in both directions, so an earlier processor takes
		// precedence whenever more than one would accept the same bytes or message. Arrays.asList
		// returns a fixed-size list over this array.
		this.messageProcessorList = Arrays.asList(new MessageProcessor[] {
		        new StatusMessageProcessor(version),
		        new TransportMessageProcessor(version),
		        new ShuttleUpdateMessageProcessor(version),
		        new StatusRequestMessageProzessor(version),
		        new CalibrationResultRequestMessageProcessor(version),
		        new CalibrationResultMessageProcessor(version),
		        new HealthStateRequestMessageProcessor(version),
		        new HealthStateResponseMessageProcessor(version)
		});
	}

	public boolean handle(byte[] data, Metadata metadata) {
		return process(data, metadata)!= null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IMessage process(byte[] data, Metadata metadata) {
		// The double cast through the raw Collection lets the list be iterated as
		// IShuttleMessageProcessor, whose process and matches methods both directions call. The
		// annotation suppresses the resulting unchecked warning.
		for (IShuttleMessageProcessor aMessageProcessor : (Collection<IShuttleMessageProcessor>) (Collection) messageProcessorList) {
			// Recognition and decoding happen in one call here: a processor that does not
			// recognise the bytes returns null, and the loop moves on. The second argument is
			// always null, and the metadata is forwarded.
			IMessage msg = aMessageProcessor.process(data, null, metadata);
			if (msg != null) {
				connector.logDebug("received: " + msg);
				return msg;
			}
		}
		connector.logWarn("received a message but no appropriate message handler is registered, data " + Arrays.toString(data));
		return null;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public byte[] handle(IMessage current) {
		for (IShuttleMessageProcessor aMessageProcessor : (Collection<IShuttleMessageProcessor>) (Collection) messageProcessorList) {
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
