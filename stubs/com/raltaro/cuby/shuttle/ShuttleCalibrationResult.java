// Stand-in for the outside library com.raltaro.cuby (not served by any registry): one location a shuttle found while calibrating.
package com.raltaro.cuby.shuttle;

import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.messages.shuttle.LocationType;

public class ShuttleCalibrationResult {
	private final int x;
	private final Side side;
	private final LocationType locationType;

	public ShuttleCalibrationResult(int x, Side side, LocationType locationType) {
		this.x = x;
		this.side = side;
		this.locationType = locationType;
	}

	public int getX() {
		return x;
	}

	public Side getSide() {
		return side;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	@Override
	public String toString() {
		return x + "/" + side + "/" + locationType;
	}
}
