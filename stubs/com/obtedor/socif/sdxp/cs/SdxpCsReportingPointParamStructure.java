// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.ArrayList;
import java.util.List;

public class SdxpCsReportingPointParamStructure {
	private String sendInfo;
	private Boolean sendDespiteEmpty;
	private Boolean sendDespiteMfsDefaultDir;
	private Boolean sendDespitePreInstruction;
	private Boolean moveOn;
	private Boolean expectedDisappeared;
	private Boolean unexpectedDisappeared;
	private Boolean luDisappearedNeedAcknowledgment;
	private Integer luDisappearedRepeatTime;
	private Integer reportingPointInfoRepeatTime;
	private Integer reportingPointInfoRepeatTimeIfObstructed;
	private List<String> mfsDefaultDirectionMarks = new ArrayList<>();
	private List<String> unknownDirectionMarks = new ArrayList<>();
	private SdxpCsErrorDirectionStructure errorDirection;
	private List<SdxpCsOverflowDirectionStructure> overflowDirections = new ArrayList<>();
	public String getSendInfo() { return sendInfo; }
	public void setSendInfo(String sendInfo) { this.sendInfo = sendInfo; }
	public Boolean getSendDespiteEmpty() { return sendDespiteEmpty; }
	public void setSendDespiteEmpty(Boolean sendDespiteEmpty) { this.sendDespiteEmpty = sendDespiteEmpty; }
	public Boolean getSendDespiteMfsDefaultDir() { return sendDespiteMfsDefaultDir; }
	public void setSendDespiteMfsDefaultDir(Boolean sendDespiteMfsDefaultDir) { this.sendDespiteMfsDefaultDir = sendDespiteMfsDefaultDir; }
	public Boolean getSendDespitePreInstruction() { return sendDespitePreInstruction; }
	public void setSendDespitePreInstruction(Boolean sendDespitePreInstruction) { this.sendDespitePreInstruction = sendDespitePreInstruction; }
	public Boolean getMoveOn() { return moveOn; }
	public void setMoveOn(Boolean moveOn) { this.moveOn = moveOn; }
	public Boolean getExpectedDisappeared() { return expectedDisappeared; }
	public void setExpectedDisappeared(Boolean expectedDisappeared) { this.expectedDisappeared = expectedDisappeared; }
	public Boolean getUnexpectedDisappeared() { return unexpectedDisappeared; }
	public void setUnexpectedDisappeared(Boolean unexpectedDisappeared) { this.unexpectedDisappeared = unexpectedDisappeared; }
	public Boolean getLuDisappearedNeedAcknowledgment() { return luDisappearedNeedAcknowledgment; }
	public void setLuDisappearedNeedAcknowledgment(Boolean luDisappearedNeedAcknowledgment) { this.luDisappearedNeedAcknowledgment = luDisappearedNeedAcknowledgment; }
	public Integer getLuDisappearedRepeatTime() { return luDisappearedRepeatTime; }
	public void setLuDisappearedRepeatTime(Integer luDisappearedRepeatTime) { this.luDisappearedRepeatTime = luDisappearedRepeatTime; }
	public Integer getReportingPointInfoRepeatTime() { return reportingPointInfoRepeatTime; }
	public void setReportingPointInfoRepeatTime(Integer reportingPointInfoRepeatTime) { this.reportingPointInfoRepeatTime = reportingPointInfoRepeatTime; }
	public Integer getReportingPointInfoRepeatTimeIfObstructed() { return reportingPointInfoRepeatTimeIfObstructed; }
	public void setReportingPointInfoRepeatTimeIfObstructed(Integer reportingPointInfoRepeatTimeIfObstructed) { this.reportingPointInfoRepeatTimeIfObstructed = reportingPointInfoRepeatTimeIfObstructed; }
	public List<String> getMfsDefaultDirectionMarks() { return mfsDefaultDirectionMarks; }
	public void setMfsDefaultDirectionMarks(List<String> mfsDefaultDirectionMarks) { this.mfsDefaultDirectionMarks = mfsDefaultDirectionMarks; }
	public List<String> getUnknownDirectionMarks() { return unknownDirectionMarks; }
	public void setUnknownDirectionMarks(List<String> unknownDirectionMarks) { this.unknownDirectionMarks = unknownDirectionMarks; }
	public SdxpCsErrorDirectionStructure getErrorDirection() { return errorDirection; }
	public void setErrorDirection(SdxpCsErrorDirectionStructure errorDirection) { this.errorDirection = errorDirection; }
	public List<SdxpCsOverflowDirectionStructure> getOverflowDirections() { return overflowDirections; }
	public void setOverflowDirections(List<SdxpCsOverflowDirectionStructure> overflowDirections) { this.overflowDirections = overflowDirections; }
	public void addOverflowDirection(SdxpCsOverflowDirectionStructure value) { overflowDirections.add(value); }
}
