// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: carrier caught at the exit.
package com.obtedor.ocs.telegram;

public class RceMessageC0CatchExitConfirmEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private int tuType;

	public RceMessageC0CatchExitConfirmEvent() {
		super("C0", EVENT);
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public int getTuType() {
		return tuType;
	}

	public void setTuType(int tuType) {
		this.tuType = tuType;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
		tuType = f.i32("tuType", tuType);
	}
}
