// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.base;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpDateTimeInfo extends SdxpTelegram {
	public SdxpDateTimeInfo() { super("DATINF"); }
	private String dateAndTimeGmt;
	private Integer differenceGmtToLocalTime;
	private String timeZone;
	public String getDateAndTimeGmt() { return dateAndTimeGmt; }
	public void setDateAndTimeGmt(String dateAndTimeGmt) { this.dateAndTimeGmt = dateAndTimeGmt; }
	public Integer getDifferenceGmtToLocalTime() { return differenceGmtToLocalTime; }
	public void setDifferenceGmtToLocalTime(Integer differenceGmtToLocalTime) { this.differenceGmtToLocalTime = differenceGmtToLocalTime; }
	public String getTimeZone() { return timeZone; }
	public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
}
