// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: station automatic on or off.
package com.obtedor.ocs.telegram;

public class RceMessageSwSetStationAutomaticCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private boolean targetStateOn;

	public RceMessageSwSetStationAutomaticCommand() {
		super("Sw", COMMAND);
	}

	public boolean isTargetStateOn() {
		return targetStateOn;
	}

	public void setTargetStateOn(boolean targetStateOn) {
		this.targetStateOn = targetStateOn;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		targetStateOn = f.bool("targetStateOn", targetStateOn);
	}
}
