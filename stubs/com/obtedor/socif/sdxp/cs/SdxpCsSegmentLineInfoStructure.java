// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.ArrayList;
import java.util.List;

public class SdxpCsSegmentLineInfoStructure {
	private String segmentLineIdentifier;
	private List<SdxpCsSegmentInfoStructure> segments = new ArrayList<>();
	public String getSegmentLineIdentifier() { return segmentLineIdentifier; }
	public void setSegmentLineIdentifier(String segmentLineIdentifier) { this.segmentLineIdentifier = segmentLineIdentifier; }
	public List<SdxpCsSegmentInfoStructure> getSegments() { return segments; }
	public void setSegments(List<SdxpCsSegmentInfoStructure> segments) { this.segments = segments; }
	public void addSegment(SdxpCsSegmentInfoStructure value) { segments.add(value); }
}
