// Stand-in for the outside library com.raltaro.cuby (not served by any registry): status of a lifter.
package com.raltaro.cuby.communication.messages.aisle;

import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.Wire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LifterStatusMessage extends TTMessage {
	private int lifterId;
	private LifterStatusType lifterStatus;
	private Integer lhdAssociatedWithY;
	private Integer y;
	private int activeOrderRequest;
	private final Map<Integer, Boolean> lhdOccupied = new TreeMap<>();
	private final List<TransferPointStatus> transferPointOccupation = new ArrayList<>();
	private final List<TransferPointStatus> transferPointError = new ArrayList<>();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new LifterStatusMessage());
	}

	public int getLifterId() {
		return lifterId;
	}

	public LifterStatusType getLifterStatus() {
		return lifterStatus;
	}

	public Integer getLhdAssociatedWithY() {
		return lhdAssociatedWithY;
	}

	public Integer getY() {
		return y;
	}

	public int getActiveOrderRequest() {
		return activeOrderRequest;
	}

	/** Occupation per fork (lhd). */
	public Map<Integer, Boolean> getLhdOccupied() {
		return lhdOccupied;
	}

	public List<TransferPointStatus> getTransferPointOccupation() {
		return transferPointOccupation;
	}

	public List<TransferPointStatus> getTransferPointError() {
		return transferPointError;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.u8(lifterId).en(lifterStatus).opt16(lhdAssociatedWithY).opt16(y).i32(activeOrderRequest)
				.list(lhdOccupied.entrySet(), (w, e) -> w.u16(e.getKey()).bool(e.getValue()))
				.list(transferPointOccupation, TransferPointStatus::write);
		if (o.version >= 3) {
			o.list(transferPointError, TransferPointStatus::write);
		}
	}

	@Override
	void readBody(Wire.In in) {
		lifterId = in.u8();
		lifterStatus = in.en(LifterStatusType.class);
		lhdAssociatedWithY = in.opt16();
		y = in.opt16();
		activeOrderRequest = in.i32();
		in.list(r -> Map.entry(r.u16(), r.bool())).forEach(e -> lhdOccupied.put(e.getKey(), e.getValue()));
		transferPointOccupation.addAll(in.list(TransferPointStatus::read));
		if (in.version >= 3) {
			transferPointError.addAll(in.list(TransferPointStatus::read));
		}
	}

	public static class TransferPointStatus {
		private final int level;
		private final boolean side1;
		private final boolean side2;

		public TransferPointStatus(int level, boolean side1, boolean side2) {
			this.level = level;
			this.side1 = side1;
			this.side2 = side2;
		}

		public int getLevel() {
			return level;
		}

		public boolean isSet(Side side) {
			return side == Side.ONE ? side1 : side == Side.TWO && side2;
		}

		static void write(Wire.Out o, TransferPointStatus s) {
			o.u16(s.level).bool(s.side1).bool(s.side2);
		}

		static TransferPointStatus read(Wire.In in) {
			return new TransferPointStatus(in.u16(), in.bool(), in.bool());
		}

		@Override
		public String toString() {
			return level + ":" + side1 + "/" + side2;
		}
	}

	public static class Builder<B extends Builder<B>> extends TTMessage.Builder<LifterStatusMessage, B> {
		Builder(LifterStatusMessage m) {
			super(m);
		}

		public B lifterId(int lifterId) {
			m.lifterId = lifterId;
			return self();
		}

		public B lifterStatus(LifterStatusType status) {
			m.lifterStatus = status;
			return self();
		}

		public B lhdAssociatedWithY(Integer lhd) {
			m.lhdAssociatedWithY = lhd;
			return self();
		}

		public B y(Integer y) {
			m.y = y;
			return self();
		}

		public B activeOrderRequest(int orderId) {
			m.activeOrderRequest = orderId;
			return self();
		}

		/** A null fork is left out. */
		public B setLhdOccupied(Integer lhd, boolean occupied) {
			if (lhd != null) {
				m.lhdOccupied.put(lhd, occupied);
			}
			return self();
		}

		public B addTransferPointOccupation(Collection<? extends TransferPointStatus> status) {
			m.transferPointOccupation.addAll(status);
			return self();
		}

		public B addTransferPointError(Collection<? extends TransferPointStatus> status) {
			m.transferPointError.addAll(status);
			return self();
		}
	}
}
