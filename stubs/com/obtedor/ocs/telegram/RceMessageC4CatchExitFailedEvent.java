// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: catch at the exit failed.
package com.obtedor.ocs.telegram;

public class RceMessageC4CatchExitFailedEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private int tuType;
	private int errorCode;

	public RceMessageC4CatchExitFailedEvent() {
		super("C4", EVENT);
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

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
		tuType = f.i32("tuType", tuType);
		errorCode = f.i32("errorCode", errorCode);
	}
}
