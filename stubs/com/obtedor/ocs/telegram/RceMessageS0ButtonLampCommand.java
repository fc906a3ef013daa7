// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: button lamp state.
package com.obtedor.ocs.telegram;

public class RceMessageS0ButtonLampCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private int lamp;

	public RceMessageS0ButtonLampCommand() {
		super("S0", COMMAND);
	}

	public int getLamp() {
		return lamp;
	}

	public void setLamp(int lamp) {
		this.lamp = lamp;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		lamp = f.i32("lamp", lamp);
	}
}
