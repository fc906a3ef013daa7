// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpCsControllerAreaStatus extends SdxpTelegram {
	public SdxpCsControllerAreaStatus() { super("PLASTA"); }
	private String controllerAreaState;
	private String faultAreaState;
	private Boolean earthquake;
	private Boolean fireAlarm;
	private Boolean hurricane;
	public String getControllerAreaState() { return controllerAreaState; }
	public void setControllerAreaState(String controllerAreaState) { this.controllerAreaState = controllerAreaState; }
	public String getFaultAreaState() { return faultAreaState; }
	public void setFaultAreaState(String faultAreaState) { this.faultAreaState = faultAreaState; }
	public Boolean getEarthquake() { return earthquake; }
	public void setEarthquake(Boolean earthquake) { this.earthquake = earthquake; }
	public Boolean getFireAlarm() { return fireAlarm; }
	public void setFireAlarm(Boolean fireAlarm) { this.fireAlarm = fireAlarm; }
	public Boolean getHurricane() { return hurricane; }
	public void setHurricane(Boolean hurricane) { this.hurricane = hurricane; }
}
