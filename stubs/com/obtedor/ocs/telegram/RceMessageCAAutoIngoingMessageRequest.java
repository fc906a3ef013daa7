// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host request: set, clean or default the automatic ingoing mode of a unit.
package com.obtedor.ocs.telegram;

public class RceMessageCAAutoIngoingMessageRequest extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public enum AutoIngoing {
		CLEAN, SET, USE_DEFAULT
	}

	private AutoIngoing ingoingMode = AutoIngoing.USE_DEFAULT;

	public RceMessageCAAutoIngoingMessageRequest() {
		super("CA", COMMAND);
	}

	public AutoIngoing getAutoIngoingMode() {
		return ingoingMode;
	}

	public void setIngoingMode(AutoIngoing ingoingMode) {
		this.ingoingMode = ingoingMode;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		ingoingMode = f.en("ingoingMode", ingoingMode, AutoIngoing.values());
	}
}
