// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): base of the version 1 catch exit events (numeric carrier id).
package com.obtedor.ocs.telegram;

public abstract class RceMessageMCatchExitEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private long carrierId;

	protected RceMessageMCatchExitEvent(String code) {
		super(code, EVENT);
	}

	public long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(long carrierId) {
		this.carrierId = carrierId;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.i64("carrierId", carrierId);
	}
}
