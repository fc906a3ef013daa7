// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.ArrayList;
import java.util.List;

public class SdxpCsSegmentPointRequest extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsSegmentPointRequest() { super("SEGREQ"); }
	private String segmentPointMark;
	private List<SdxpCsSegmentLineReqRepStructure> lines = new ArrayList<>();
	public String getSegmentPointMark() { return segmentPointMark; }
	public void setSegmentPointMark(String segmentPointMark) { this.segmentPointMark = segmentPointMark; }
	public List<SdxpCsSegmentLineReqRepStructure> getLines() { return lines; }
	public void setLines(List<SdxpCsSegmentLineReqRepStructure> lines) { this.lines = lines; }
	public void addLine(SdxpCsSegmentLineReqRepStructure value) { lines.add(value); }
}
