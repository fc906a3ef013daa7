// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command (version 1, numeric id): delete a call command.
package com.obtedor.ocs.telegram;

public class RceMessageT8DeleteCallCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private long carrierId;

	public RceMessageT8DeleteCallCommand() {
		super("T8", COMMAND);
	}

	public long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(long carrierId) {
		this.carrierId = carrierId;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.i64("carrierId", carrierId);
	}
}
