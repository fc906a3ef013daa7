// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: delete a call command.
package com.obtedor.ocs.telegram;

public class RceMessageC8DeleteCallCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;

	public RceMessageC8DeleteCallCommand() {
		super("C8", COMMAND);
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
