// Stand-in for the outside library com.raltaro.cuby (not served by any registry): default TU dimensions.
package com.raltaro.cuby.config;

public class TuDimensionsContainer {
	private Integer deltaI;
	private Integer length;

	public Integer getDeltaI() {
		return deltaI;
	}

	public void setDeltaI(Integer deltaI) {
		this.deltaI = deltaI;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}
}
