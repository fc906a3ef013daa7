/*
 * Binds a segment line id and start position to the owning plugin. The end position and alias are
 * read from the plugin on every call, so they follow later changes to its segment depth or
 * conveyor.
 */
package com.dalmelix.simulation.entities.sdxp;

/**
 * A place on a segment line, starting at a given position and spanning the segment depth of its plugin.
 */
public class CsSegmentPlace {
	
	protected final String lineId;
	protected final int start;
	protected final AbstractCsSegmentPlugin plugin;
	
	public CsSegmentPlace(String lineId, int start, AbstractCsSegmentPlugin plugin) {
		this.lineId = lineId;
		this.start = start;
		this.plugin = plugin;
	}
	
	public String getLineId() {
		return lineId;
	}
	public int getStart() {
		return start;
	}
	public int getEnd() {
		// The end is inclusive: for example, start 1000 with segment depth 1200 gives end 2199.
		return start + plugin.getSegmentDepth() - 1;
	}
	
	public String getPlaceAliasId() {
		return plugin.getConveyor().getAliasId();
	}
	
	public AbstractCsSegmentPlugin getPlugin() {
		return plugin;
	}
	public AbstractSdxpConveyor getConveyor() {
		return plugin.getConveyor();
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append("[")
			.append("lineId=").append(lineId)
			.append(",start=").append(start)
			.append(",end=").append(getEnd())
			.append("]")
			.toString();
	}
}
