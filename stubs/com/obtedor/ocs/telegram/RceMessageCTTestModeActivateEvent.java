// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: activate a test mode.
package com.obtedor.ocs.telegram;

public class RceMessageCTTestModeActivateEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private int testMode;

	public RceMessageCTTestModeActivateEvent() {
		super("CT", COMMAND);
	}

	public int getTestMode() {
		return testMode;
	}

	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		testMode = f.i32("testMode", testMode);
	}
}
