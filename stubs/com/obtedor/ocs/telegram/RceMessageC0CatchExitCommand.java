// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: catch a carrier at an exit (or only reserve it).
package com.obtedor.ocs.telegram;

public class RceMessageC0CatchExitCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN;
	private boolean reservationOnly;

	public RceMessageC0CatchExitCommand() {
		super("C0", COMMAND);
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public ThicknessCategory getThicknessCategory() {
		return thicknessCategory;
	}

	public void setThicknessCategory(ThicknessCategory thicknessCategory) {
		this.thicknessCategory = thicknessCategory;
	}

	public boolean isReservationOnly() {
		return reservationOnly;
	}

	public void setReservationOnly() {
		this.reservationOnly = true;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
		thicknessCategory = f.en("thicknessCategory", thicknessCategory, ThicknessCategory.values());
		reservationOnly = f.bool("reservationOnly", reservationOnly);
	}
}
