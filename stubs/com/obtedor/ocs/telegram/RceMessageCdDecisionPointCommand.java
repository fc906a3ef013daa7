// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: destination of a carrier at a decision point.
package com.obtedor.ocs.telegram;

public class RceMessageCdDecisionPointCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private int carrierDest;
	private ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN;

	public RceMessageCdDecisionPointCommand() {
		super("Cd", COMMAND);
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public int getCarrierDest() {
		return carrierDest;
	}

	public void setCarrierDest(int carrierDest) {
		this.carrierDest = carrierDest;
	}

	public ThicknessCategory getThicknessCategory() {
		return thicknessCategory;
	}

	public void setThicknessCategory(ThicknessCategory thicknessCategory) {
		this.thicknessCategory = thicknessCategory;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
		carrierDest = f.i32("carrierDest", carrierDest);
		thicknessCategory = f.en("thicknessCategory", thicknessCategory, ThicknessCategory.values());
	}
}
