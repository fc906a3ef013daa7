// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: carrier lost.
package com.obtedor.ocs.telegram;

/**
 * Cf event data; fields() visits carrierId, tuType and location after the inherited adr and
 * subAdr.
 */
public class RceMessageCfCarrierLostEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private int tuType;
	private int location;

	public RceMessageCfCarrierLostEvent() {
		super("Cf", EVENT);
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

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
		tuType = f.i32("tuType", tuType);
		location = f.i32("location", location);
	}
}
