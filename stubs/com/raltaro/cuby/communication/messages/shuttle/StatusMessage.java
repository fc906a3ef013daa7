// Stand-in for the outside library com.raltaro.cuby (not served by any registry): status of a shuttle.
package com.raltaro.cuby.communication.messages.shuttle;

import com.raltaro.cuby.communication.Wire;

public class StatusMessage extends ShuttleMessage {
	private byte[] shuttleId = new byte[0];
	private OccupancyType occupancyState;
	private HardwareShuttleState shuttleMode = HardwareShuttleState.OPERATIONAL;
	private int currentX;
	private ShuttleOrder activeOrder;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new StatusMessage());
	}

	public byte[] getShuttleId() {
		return shuttleId;
	}

	public OccupancyType getOccupancyState() {
		return occupancyState;
	}

	public HardwareShuttleState getShuttleMode() {
		return shuttleMode;
	}

	public int getCurrentX() {
		return currentX;
	}

	public ShuttleOrder getActiveOrder() {
		return activeOrder;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.bytes(shuttleId).en(occupancyState).u16(currentX);
		ShuttleOrder.write(o, activeOrder);
		if (o.version >= 4) {
			o.en(shuttleMode);
		}
	}

	@Override
	void readBody(Wire.In in) {
		shuttleId = in.bytes();
		occupancyState = in.en(OccupancyType.class);
		currentX = in.u16();
		activeOrder = ShuttleOrder.read(in);
		if (in.version >= 4) {
			shuttleMode = in.en(HardwareShuttleState.class);
		}
	}

	public static class Builder<B extends Builder<B>> extends ShuttleMessage.Builder<StatusMessage, B> {
		Builder(StatusMessage m) {
			super(m);
		}

		public B shuttleId(byte[] shuttleId) {
			m.shuttleId = shuttleId == null ? new byte[0] : shuttleId;
			return self();
		}

		public B occupancyState(OccupancyType occupancyState) {
			m.occupancyState = occupancyState;
			return self();
		}

		public B shuttleMode(HardwareShuttleState shuttleMode) {
			m.shuttleMode = shuttleMode;
			return self();
		}

		public B currentX(int currentX) {
			m.currentX = currentX;
			return self();
		}

		public B activeOrder(ShuttleOrder activeOrder) {
			m.activeOrder = activeOrder;
			return self();
		}
	}
}
