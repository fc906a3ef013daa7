// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event (version 1): carrier scanned.
package com.obtedor.ocs.telegram;

public class RceMessageM3CatchScanEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private long carrierId;

	public RceMessageM3CatchScanEvent() {
		super("M3", EVENT);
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
