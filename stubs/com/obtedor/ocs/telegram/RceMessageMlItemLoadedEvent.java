// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event (version 1): item loaded into a carrier.
package com.obtedor.ocs.telegram;

public class RceMessageMlItemLoadedEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private long carrierId;
	private boolean full;

	public RceMessageMlItemLoadedEvent() {
		super("Ml", EVENT);
	}

	public long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(long carrierId) {
		this.carrierId = carrierId;
	}

	public boolean isFull() {
		return full;
	}

	public void setFull() {
		this.full = true;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.i64("carrierId", carrierId);
		full = f.bool("full", full);
	}
}
