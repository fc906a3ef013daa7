// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

public class SdxpCsFillLevelParameterSet extends SdxpTelWithSequenceForAcknowledgment {
	public SdxpCsFillLevelParameterSet() { super("FLPSET"); }
	private String fillLevelArea;
	private String fillLevelLocation;
	private Boolean provideCount;
	private Boolean provideFreeCapacity;
	private Boolean sendCyclic;
	private Integer cycleInterval;
	private Integer minimumChangeInterval;
	private Boolean sendOnAvailabilityChange;
	private Boolean sendOnIncrease;
	private Boolean sendOnDecrease;
	private Integer thresholdForSendOnIncrease;
	private Integer thresholdForSendOnDecrease;
	public String getFillLevelArea() { return fillLevelArea; }
	public void setFillLevelArea(String fillLevelArea) { this.fillLevelArea = fillLevelArea; }
	public String getFillLevelLocation() { return fillLevelLocation; }
	public void setFillLevelLocation(String fillLevelLocation) { this.fillLevelLocation = fillLevelLocation; }
	public Boolean getProvideCount() { return provideCount; }
	public void setProvideCount(Boolean provideCount) { this.provideCount = provideCount; }
	public Boolean getProvideFreeCapacity() { return provideFreeCapacity; }
	public void setProvideFreeCapacity(Boolean provideFreeCapacity) { this.provideFreeCapacity = provideFreeCapacity; }
	public Boolean getSendCyclic() { return sendCyclic; }
	public void setSendCyclic(Boolean sendCyclic) { this.sendCyclic = sendCyclic; }
	public Integer getCycleInterval() { return cycleInterval; }
	public void setCycleInterval(Integer cycleInterval) { this.cycleInterval = cycleInterval; }
	public Integer getMinimumChangeInterval() { return minimumChangeInterval; }
	public void setMinimumChangeInterval(Integer minimumChangeInterval) { this.minimumChangeInterval = minimumChangeInterval; }
	public Boolean getSendOnAvailabilityChange() { return sendOnAvailabilityChange; }
	public void setSendOnAvailabilityChange(Boolean sendOnAvailabilityChange) { this.sendOnAvailabilityChange = sendOnAvailabilityChange; }
	public Boolean getSendOnIncrease() { return sendOnIncrease; }
	public void setSendOnIncrease(Boolean sendOnIncrease) { this.sendOnIncrease = sendOnIncrease; }
	public Boolean getSendOnDecrease() { return sendOnDecrease; }
	public void setSendOnDecrease(Boolean sendOnDecrease) { this.sendOnDecrease = sendOnDecrease; }
	public Integer getThresholdForSendOnIncrease() { return thresholdForSendOnIncrease; }
	public void setThresholdForSendOnIncrease(Integer thresholdForSendOnIncrease) { this.thresholdForSendOnIncrease = thresholdForSendOnIncrease; }
	public Integer getThresholdForSendOnDecrease() { return thresholdForSendOnDecrease; }
	public void setThresholdForSendOnDecrease(Integer thresholdForSendOnDecrease) { this.thresholdForSendOnDecrease = thresholdForSendOnDecrease; }
	public boolean containsFillLevelArea() { return fillLevelArea != null; }
	public boolean containsFillLevelLocation() { return fillLevelLocation != null; }
}
