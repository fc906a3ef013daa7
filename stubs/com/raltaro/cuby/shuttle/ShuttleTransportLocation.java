// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a location in a shuttle level (x, side, depth), a value key.
package com.raltaro.cuby.shuttle;

import com.raltaro.cuby.Side;

import java.util.Objects;

public class ShuttleTransportLocation {
	private final int x;
	private final Side side;
	private final int depth;

	public ShuttleTransportLocation(int x, Side side, int depth) {
		this.x = x;
		this.side = side;
		this.depth = depth;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ShuttleTransportLocation && ((ShuttleTransportLocation) o).x == x
				&& ((ShuttleTransportLocation) o).side == side && ((ShuttleTransportLocation) o).depth == depth;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, side, depth);
	}

	@Override
	public String toString() {
		return x + "/" + side + "/" + depth;
	}
}
