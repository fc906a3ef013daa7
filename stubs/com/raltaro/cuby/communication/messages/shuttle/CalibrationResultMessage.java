// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the locations a shuttle found while calibrating.
package com.raltaro.cuby.communication.messages.shuttle;

import com.google.common.collect.ImmutableList;
import com.raltaro.cuby.communication.Wire;
import com.raltaro.cuby.shuttle.ShuttleCalibrationResult;

public class CalibrationResultMessage extends ShuttleMessage {
	private int maxXSide1;
	private int maxXSide2;
	private ImmutableList<ShuttleCalibrationResult> resultList = ImmutableList.of();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Builder<?> getBuilder() {
		return new Builder(new CalibrationResultMessage());
	}

	public int getMaxXSide1() {
		return maxXSide1;
	}

	public int getMaxXSide2() {
		return maxXSide2;
	}

	public ImmutableList<ShuttleCalibrationResult> getResultList() {
		return resultList;
	}

	@Override
	void writeBody(Wire.Out o) {
		o.u16(maxXSide1).u16(maxXSide2).list(resultList, (w, r) -> w.u16(r.getX()).side(r.getSide()).en(r.getLocationType()));
	}

	@Override
	void readBody(Wire.In in) {
		maxXSide1 = in.u16();
		maxXSide2 = in.u16();
		resultList = ImmutableList.copyOf(in.list(r -> new ShuttleCalibrationResult(r.u16(), r.side(), r.en(LocationType.class))));
	}

	public static class Builder<B extends Builder<B>> extends ShuttleMessage.Builder<CalibrationResultMessage, B> {
		Builder(CalibrationResultMessage m) {
			super(m);
		}

		public B maxXSide1(int x) {
			m.maxXSide1 = x;
			return self();
		}

		public B maxXSide2(int x) {
			m.maxXSide2 = x;
			return self();
		}

		public B resultList(ImmutableList<ShuttleCalibrationResult> resultList) {
			m.resultList = resultList;
			return self();
		}
	}
}
