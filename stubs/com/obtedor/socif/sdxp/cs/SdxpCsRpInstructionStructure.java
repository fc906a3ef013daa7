// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.util.ArrayList;
import java.util.List;

public class SdxpCsRpInstructionStructure {
	private List<String> directionMarks = new ArrayList<>();
	private List<SdxpCsOverflowDirectionStructure> overflowDirections = new ArrayList<>();
	private List<SdxpCsActionStructure> actions = new ArrayList<>();
	private SdxpCsLuLimitStructure luLimits;
	private Integer repeatTimeIfObstructed;
	public List<String> getDirectionMarks() { return directionMarks; }
	public void setDirectionMarks(List<String> directionMarks) { this.directionMarks = directionMarks; }
	public void addDirectionMark(String value) { directionMarks.add(value); }
	public List<SdxpCsOverflowDirectionStructure> getOverflowDirections() { return overflowDirections; }
	public void setOverflowDirections(List<SdxpCsOverflowDirectionStructure> overflowDirections) { this.overflowDirections = overflowDirections; }
	public void addOverflowDirection(SdxpCsOverflowDirectionStructure value) { overflowDirections.add(value); }
	public List<SdxpCsActionStructure> getActions() { return actions; }
	public void setActions(List<SdxpCsActionStructure> actions) { this.actions = actions; }
	public void addAction(SdxpCsActionStructure value) { actions.add(value); }
	public SdxpCsLuLimitStructure getLuLimits() { return luLimits; }
	public void setLuLimits(SdxpCsLuLimitStructure luLimits) { this.luLimits = luLimits; }
	public Integer getRepeatTimeIfObstructed() { return repeatTimeIfObstructed; }
	public void setRepeatTimeIfObstructed(Integer repeatTimeIfObstructed) { this.repeatTimeIfObstructed = repeatTimeIfObstructed; }
	public void removeAction(SdxpCsActionStructure action) { actions.remove(action); }
	@JsonIgnore
	public void setDirectionsMarks(List<String> marks) { directionMarks = marks == null ? new ArrayList<>() : marks; }
}
