// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command (version 1, numeric id): delete a catch command.
package com.obtedor.ocs.telegram;

public class RceMessageT1CatchDeleteCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private long carrierId;

	public RceMessageT1CatchDeleteCommand() {
		super("T1", COMMAND);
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
