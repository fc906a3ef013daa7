// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
// Wire format: one JSON object per telegram, e.g. {"function":"RPINFO","telegramSource":"F01-1",...}; the
// "function" property carries the SdxpBaseFunction/SdxpCsFunction constant name and selects the class
// (readers register each getTelegramClass() as a Jackson NamedType under that name). Null members are left out.
package com.obtedor.socif.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "function", visible = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"function", "telegramSource", "telegramDestination", "telegramNo", "eventTimeStamp"})
public abstract class SdxpTelegram {
	private String function;
	private String telegramSource;
	private String telegramDestination;
	private Integer telegramNo;
	private String eventTimeStamp;

	protected SdxpTelegram(String function) { this.function = function; }

	public String getFunction() { return function; }
	// the function is fixed by the class; a received value is only checked
	public void setFunction(String function) {
		if (!this.function.equals(function)) throw new IllegalArgumentException("function " + function + " does not match " + getClass().getSimpleName());
	}
	public String getTelegramSource() { return telegramSource; }
	public void setTelegramSource(String telegramSource) { this.telegramSource = telegramSource; }
	public String getTelegramDestination() { return telegramDestination; }
	public void setTelegramDestination(String telegramDestination) { this.telegramDestination = telegramDestination; }
	public Integer getTelegramNo() { return telegramNo; }
	public void setTelegramNo(Integer telegramNo) { this.telegramNo = telegramNo; }
	public String getEventTimeStamp() { return eventTimeStamp; }
	public void setEventTimeStamp(String eventTimeStamp) { this.eventTimeStamp = eventTimeStamp; }
}
