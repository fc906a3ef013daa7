// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE answer to CA: whether automatic ingoing is set.
package com.obtedor.ocs.telegram;

public class RceMessagecAAutoIngoingMessageResponse extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public enum AutoIngoing {
		SET, NOTSET
	}

	private AutoIngoing ingoingMode = AutoIngoing.NOTSET;

	public RceMessagecAAutoIngoingMessageResponse() {
		super("cA", EVENT);
	}

	public AutoIngoing getIngoingMode() {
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
