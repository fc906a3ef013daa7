// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: release a catch reservation.
package com.obtedor.ocs.telegram;

public class RceMessageC2CatchReservationRelease extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;

	public RceMessageC2CatchReservationRelease() {
		super("C2", COMMAND);
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
	}
}
