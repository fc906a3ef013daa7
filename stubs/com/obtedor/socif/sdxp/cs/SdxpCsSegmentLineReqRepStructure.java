// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.ArrayList;
import java.util.List;

public class SdxpCsSegmentLineReqRepStructure {
	private String segmentLineIdentifier;
	private List<SdxpCsSegmentReqRepStructure> segments = new ArrayList<>();
	public String getSegmentLineIdentifier() { return segmentLineIdentifier; }
	public void setSegmentLineIdentifier(String segmentLineIdentifier) { this.segmentLineIdentifier = segmentLineIdentifier; }
	public List<SdxpCsSegmentReqRepStructure> getSegments() { return segments; }
	public void setSegments(List<SdxpCsSegmentReqRepStructure> segments) { this.segments = segments; }
	public void addSegment(SdxpCsSegmentReqRepStructure value) { segments.add(value); }
}
