/*
 * Describes one source that a virtual order generator can pick: its name, an integer ratio for its
 * share, and a minimum and maximum coordinate per axis. Jackson reads the persistent fields
 * without type info. threshold is transient and is only set from outside through setThreshold, so
 * it does not survive Java serialization.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A source of a virtual order generator: chosen with the given ratio, the x/y/z location drawn between min and max (-1 if max &lt; min).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class VirtualOrderSourceStrategy implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("source name")
	private String source;

	/**
	 * A relative weight rather than a percentage: sources with ratios 2 and 2 get half of the
	 * orders each.
	 */
	@PropertyTooltip("relative share of the generated orders")
	private int ratio;

	/**
	 * Each min/max pair bounds one axis; the values are stored without checking that min is not
	 * above max.
	 */
	private int minx;

	private int miny;

	private int minz;

	private int maxx;

	private int maxy;

	private int maxz;

	/**
	 * Transient, so after Java deserialization it reads 0.0 until setThreshold is called again.
	 */
	private transient double threshold;

	public VirtualOrderSourceStrategy() {
	}

	/**
	 * Arguments go in the order name, ratio, min x/y/z, max x/y/z, and are stored as given.
	 */
	public VirtualOrderSourceStrategy(String source, int ratio, int minx, int miny, int minz, int maxx, int maxy, int maxz) {
		this.source = source;
		this.ratio = ratio;
		this.minx = minx;
		this.miny = miny;
		this.minz = minz;
		this.maxx = maxx;
		this.maxy = maxy;
		this.maxz = maxz;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getMinx() {
		return minx;
	}

	public void setMinx(int minx) {
		this.minx = minx;
	}

	public int getMiny() {
		return miny;
	}

	public void setMiny(int miny) {
		this.miny = miny;
	}

	public int getMinz() {
		return minz;
	}

	public void setMinz(int minz) {
		this.minz = minz;
	}

	public int getMaxx() {
		return maxx;
	}

	public void setMaxx(int maxx) {
		this.maxx = maxx;
	}

	public int getMaxy() {
		return maxy;
	}

	public void setMaxy(int maxy) {
		this.maxy = maxy;
	}

	public int getMaxz() {
		return maxz;
	}

	public void setMaxz(int maxz) {
		this.maxz = maxz;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	@Override
	public String toString() {
		// Leaves threshold out and prints only the persistent fields.
		return "VirtualOrderSourceStrategy [source=" + source + ", ratio=" + ratio + ", minx=" + minx + ", miny=" + miny + ", minz=" + minz + ", maxx=" + maxx + ", maxy=" + maxy + ", maxz=" + maxz + "]";
	}
}
