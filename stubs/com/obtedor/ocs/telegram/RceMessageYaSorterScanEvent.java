// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: carrier scanned at the sorter.
package com.obtedor.ocs.telegram;

public class RceMessageYaSorterScanEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private int internalId;

	public RceMessageYaSorterScanEvent() {
		super("Ya", EVENT);
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public int getInternalId() {
		return internalId;
	}

	public void setInternalId(int internalId) {
		this.internalId = internalId;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
		internalId = f.i32("internalId", internalId);
	}
}
