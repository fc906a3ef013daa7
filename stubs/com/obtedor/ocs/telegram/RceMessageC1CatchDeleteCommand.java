// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: delete a catch command.
package com.obtedor.ocs.telegram;

public class RceMessageC1CatchDeleteCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;

	public RceMessageC1CatchDeleteCommand() {
		super("C1", COMMAND);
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
