package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat request TT7030 (0x1B7E) from MFS: request type 1 status (answered with TT7034), 2 stock
 * image (TT7035 per tray), 3 rack image (TT7036 per support), 4 errors (TT7037). Layout in bytes:
 * header 0-9, requestID 10, producerID 14, requestType 16, zero padding up to 100. Texts are
 * blank-padded on the wire and read back without trailing blanks.
 */
public class TT7030 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int requestType;

	public TT7030() {
		super();
		this.telegramType = 7030;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " requestType=" + requestType + ",";
	}

	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, requestType, 2);
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		requestType = extractIntFromHex(hex, 16, 2);
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
}
