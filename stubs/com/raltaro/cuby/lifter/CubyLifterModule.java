// Stand-in for the outside library com.raltaro.cuby (not served by any registry): builds the aisle and lifter message processors of one
// protocol version (0..3) for an aisle controller with the given telegram sender and receiver ids.
package com.raltaro.cuby.lifter;

import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.communication.messageprocessor.aisle.IAisleMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.aisle.ILifterMessageProcessor;
import com.raltaro.cuby.communication.messageprocessor.aisle.TTMessageProcessor;
import com.raltaro.cuby.communication.messages.aisle.AisleShuttleStatusMessage;
import com.raltaro.cuby.communication.messages.aisle.AisleStatusMessage;
import com.raltaro.cuby.communication.messages.aisle.AisleStatusRequestMessage;
import com.raltaro.cuby.communication.messages.aisle.ControlAisleMessage;
import com.raltaro.cuby.communication.messages.aisle.InputEventMessage;
import com.raltaro.cuby.communication.messages.aisle.LifterConveyorStatusMessage;
import com.raltaro.cuby.communication.messages.aisle.LifterOrderMessage;
import com.raltaro.cuby.communication.messages.aisle.LifterStatusMessage;
import com.raltaro.cuby.communication.messages.aisle.MaintenanceResponseMessage;
import com.raltaro.cuby.communication.messages.aisle.PairingEventMessage;

import java.util.LinkedHashSet;
import java.util.Set;

public final class CubyLifterModule {
	private CubyLifterModule() {
	}

	public static Set<IAisleMessageProcessor> buildAisleMessageProcessors(int version, int senderId, int receiverId) {
		Set<IAisleMessageProcessor> set = new LinkedHashSet<>();
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.CONTROL_AISLE, 0, ControlAisleMessage.class, ControlAisleMessage::new));
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.AISLE_STATUS, 0, AisleStatusMessage.class, AisleStatusMessage::new));
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.AISLE_STATUS_REQUEST, 0, AisleStatusRequestMessage.class, AisleStatusRequestMessage::new));
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.AISLE_SHUTTLE_STATUS, 0, AisleShuttleStatusMessage.class, AisleShuttleStatusMessage::new));
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.MAINTENANCE_RESPONSE, 2, MaintenanceResponseMessage.class, MaintenanceResponseMessage::new));
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.PAIRING_EVENT, 0, PairingEventMessage.class, PairingEventMessage::new));
		return set;
	}

	public static Set<ILifterMessageProcessor> buildLifterMessageProcessors(int version, int senderId, int receiverId) {
		Set<ILifterMessageProcessor> set = new LinkedHashSet<>();
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.LIFTER_ORDER, 0, LifterOrderMessage.class, LifterOrderMessage::new));
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.LIFTER_STATUS, 0, LifterStatusMessage.class, LifterStatusMessage::new));
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.LIFTER_CONVEYOR_STATUS, 0, LifterConveyorStatusMessage.class, LifterConveyorStatusMessage::new));
		set.add(new TTMessageProcessor(version, senderId, receiverId, Wire.INPUT_EVENT, 0, InputEventMessage.class, InputEventMessage::new));
		return set;
	}
}
