// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: called carrier entered.
package com.obtedor.ocs.telegram;

public class RceMessageC1CallEntryConfirmEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private long packetId;
	private int tuType;

	public RceMessageC1CallEntryConfirmEvent() {
		super("C1", EVENT);
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public long getPacketId() {
		return packetId;
	}

	public void setPacketId(long packetId) {
		this.packetId = packetId;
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
		packetId = f.i64("packetId", packetId);
		tuType = f.i32("tuType", tuType);
	}
}
