// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsPointOfInterestParamStructure {
	private String sendInfo;
	private Boolean expectedDisappeared;
	private Boolean unexpectedDisappeared;
	private Boolean luDisappearedNeedAcknowledgment;
	private Integer luDisappearedRepeatTime;
	private Boolean pointOfInterestNeedAcknowledgment;
	private Integer pointOfInterestInfoRepeatTime;
	public String getSendInfo() { return sendInfo; }
	public void setSendInfo(String sendInfo) { this.sendInfo = sendInfo; }
	public Boolean getExpectedDisappeared() { return expectedDisappeared; }
	public void setExpectedDisappeared(Boolean expectedDisappeared) { this.expectedDisappeared = expectedDisappeared; }
	public Boolean getUnexpectedDisappeared() { return unexpectedDisappeared; }
	public void setUnexpectedDisappeared(Boolean unexpectedDisappeared) { this.unexpectedDisappeared = unexpectedDisappeared; }
	public Boolean getLuDisappearedNeedAcknowledgment() { return luDisappearedNeedAcknowledgment; }
	public void setLuDisappearedNeedAcknowledgment(Boolean luDisappearedNeedAcknowledgment) { this.luDisappearedNeedAcknowledgment = luDisappearedNeedAcknowledgment; }
	public Integer getLuDisappearedRepeatTime() { return luDisappearedRepeatTime; }
	public void setLuDisappearedRepeatTime(Integer luDisappearedRepeatTime) { this.luDisappearedRepeatTime = luDisappearedRepeatTime; }
	public Boolean getPointOfInterestNeedAcknowledgment() { return pointOfInterestNeedAcknowledgment; }
	public void setPointOfInterestNeedAcknowledgment(Boolean pointOfInterestNeedAcknowledgment) { this.pointOfInterestNeedAcknowledgment = pointOfInterestNeedAcknowledgment; }
	public Integer getPointOfInterestInfoRepeatTime() { return pointOfInterestInfoRepeatTime; }
	public void setPointOfInterestInfoRepeatTime(Integer pointOfInterestInfoRepeatTime) { this.pointOfInterestInfoRepeatTime = pointOfInterestInfoRepeatTime; }
}
