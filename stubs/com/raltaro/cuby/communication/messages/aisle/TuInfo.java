// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the TU a scanner read.
package com.raltaro.cuby.communication.messages.aisle;

public class TuInfo {
	private String tuId;

	public static Builder getBuilder() {
		return new Builder();
	}

	public String getTuId() {
		return tuId;
	}

	@Override
	public String toString() {
		return "tu=" + tuId;
	}

	public static class Builder {
		private final TuInfo i = new TuInfo();

		public Builder tuId(String tuId) {
			i.tuId = tuId;
			return this;
		}

		public TuInfo build() {
			return i;
		}
	}
}
