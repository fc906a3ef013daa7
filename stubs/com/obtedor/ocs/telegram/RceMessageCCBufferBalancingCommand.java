// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: buffer balancing, number of carriers to release.
package com.obtedor.ocs.telegram;

public class RceMessageCCBufferBalancingCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private int numberOfCarriers;

	public RceMessageCCBufferBalancingCommand() {
		super("CC", COMMAND);
	}

	public int getNumberOfCarriers() {
		return numberOfCarriers;
	}

	public void setNumberOfCarriers(int numberOfCarriers) {
		this.numberOfCarriers = numberOfCarriers;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		numberOfCarriers = f.i32("numberOfCarriers", numberOfCarriers);
	}
}
