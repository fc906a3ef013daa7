// Stand-in for the outside library com.raltaro.cuby (not served by any registry): one health value a shuttle reports.
package com.raltaro.cuby.shuttle;

public class HealthState {
	private final String name;
	private final int value;
	private final String unit;
	private final int limit;

	public HealthState(String name, int value, String unit, int limit) {
		this.name = name;
		this.value = value;
		this.unit = unit;
		this.limit = limit;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	public String toString() {
		return name + "=" + value + unit + "/" + limit;
	}
}
