// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: item loaded into a carrier.
package com.obtedor.ocs.telegram;

public class RceMessageClItemLoadedEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private int tuType;
	private boolean full;

	public RceMessageClItemLoadedEvent() {
		super("Cl", EVENT);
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

	public boolean isFull() {
		return full;
	}

	public void setFull() {
		this.full = true;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
		tuType = f.i32("tuType", tuType);
		full = f.bool("full", full);
	}
}
