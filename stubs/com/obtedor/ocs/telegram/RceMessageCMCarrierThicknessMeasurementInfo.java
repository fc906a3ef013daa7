// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE info: measured carrier thickness.
package com.obtedor.ocs.telegram;

public class RceMessageCMCarrierThicknessMeasurementInfo extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private int tuType;
	private int measuredThicknessInMM;

	public RceMessageCMCarrierThicknessMeasurementInfo() {
		super("CM", EVENT);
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

	public int getMeasuredThicknessInMM() {
		return measuredThicknessInMM;
	}

	public void setMeasuredThicknessInMM(int measuredThicknessInMM) {
		this.measuredThicknessInMM = measuredThicknessInMM;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
		tuType = f.i32("tuType", tuType);
		measuredThicknessInMM = f.i32("measuredThicknessInMM", measuredThicknessInMM);
	}
}
