// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;
import java.util.ArrayList;
import java.util.List;

public class SdxpCsSegmentPointInfo extends SdxpTelegram {
	public SdxpCsSegmentPointInfo() { super("SEGINF"); }
	private String segmentPointMark;
	private Integer sequenceNo;
	private List<SdxpCsSegmentLineInfoStructure> lines = new ArrayList<>();
	public String getSegmentPointMark() { return segmentPointMark; }
	public void setSegmentPointMark(String segmentPointMark) { this.segmentPointMark = segmentPointMark; }
	public Integer getSequenceNo() { return sequenceNo; }
	public void setSequenceNo(Integer sequenceNo) { this.sequenceNo = sequenceNo; }
	public List<SdxpCsSegmentLineInfoStructure> getLines() { return lines; }
	public void setLines(List<SdxpCsSegmentLineInfoStructure> lines) { this.lines = lines; }
	public void addLine(SdxpCsSegmentLineInfoStructure value) { lines.add(value); }
}
