// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event (version 1): called carrier entered.
package com.obtedor.ocs.telegram;

public class RceMessageM1CallEntryConfirmEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private long carrierId;

	public RceMessageM1CallEntryConfirmEvent() {
		super("M1", EVENT);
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
