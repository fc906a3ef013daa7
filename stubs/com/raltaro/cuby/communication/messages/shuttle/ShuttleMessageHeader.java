// Stand-in for the outside library com.raltaro.cuby (not served by any registry): header of a shuttle message.
package com.raltaro.cuby.communication.messages.shuttle;

import java.util.Arrays;

public class ShuttleMessageHeader {
	private int aisleId;
	private int levelId;
	private byte[] shuttleId = new byte[0];

	public static Builder getBuilder() {
		return new Builder();
	}

	public int getAisleId() {
		return aisleId;
	}

	public int getLevelId() {
		return levelId;
	}

	public byte[] getShuttleId() {
		return shuttleId;
	}

	@Override
	public String toString() {
		return "aisle=" + aisleId + " level=" + levelId + " shuttle=" + Arrays.toString(shuttleId);
	}

	public static class Builder {
		private final ShuttleMessageHeader h = new ShuttleMessageHeader();

		public Builder aisleId(int aisleId) {
			h.aisleId = aisleId;
			return this;
		}

		public Builder levelId(int levelId) {
			h.levelId = levelId;
			return this;
		}

		public Builder shuttleId(byte[] shuttleId) {
			h.shuttleId = shuttleId == null ? new byte[0] : shuttleId;
			return this;
		}

		public ShuttleMessageHeader build() {
			return h;
		}
	}
}
