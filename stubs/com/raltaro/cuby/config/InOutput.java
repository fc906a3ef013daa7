// Stand-in for the outside library com.raltaro.cuby (not served by any registry): a lifter input or output level.
package com.raltaro.cuby.config;

public class InOutput {
	private Integer level;
	private Integer side;

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getSide() {
		return side;
	}

	public void setSide(Integer side) {
		this.side = side;
	}
}
