// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a lifter order: the y both forks go to and the TU orders per fork (lhd).
package com.raltaro.cuby.communication.messages.aisle;

import com.google.common.collect.ImmutableSetMultimap;

public class LifterOrder<T> {
	private final int places;
	private final int lhdAssociatedWithY;
	private final int y;
	private final ImmutableSetMultimap<Integer, T> orders;

	LifterOrder(int places, int lhdAssociatedWithY, int y, ImmutableSetMultimap<Integer, T> orders) {
		this.places = places;
		this.lhdAssociatedWithY = lhdAssociatedWithY;
		this.y = y;
		this.orders = orders;
	}

	public int getPlaces() {
		return places;
	}

	/** The fork whose position y names. */
	public int getLhdAssociatedWithY() {
		return lhdAssociatedWithY;
	}

	public int getY() {
		return y;
	}

	public ImmutableSetMultimap<Integer, T> getOrders() {
		return orders;
	}

	@Override
	public String toString() {
		return "lhd=" + lhdAssociatedWithY + " y=" + y + " orders=" + orders;
	}

	public interface OrderBuilder<T> {
		T build();
	}

	public static class Builder<T> {
		private final int places;
		private int lhdAssociatedWithY;
		private int y;
		private final ImmutableSetMultimap.Builder<Integer, T> orders = ImmutableSetMultimap.builder();

		public Builder(int places) {
			this.places = places;
		}

		public Builder<T> lhdAssociatedWithY(int lhd, int y) {
			this.lhdAssociatedWithY = lhd;
			this.y = y;
			return this;
		}

		public Builder<T> addTuOrder(int lhd, OrderBuilder<? extends T> order) {
			orders.put(lhd, order.build());
			return this;
		}

		public LifterOrder<T> build() {
			return new LifterOrder<>(places, lhdAssociatedWithY, y, orders.build());
		}
	}
}
