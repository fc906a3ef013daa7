// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command (version 1, numeric id): call a carrier, last = 1 for the last one.
package com.obtedor.ocs.telegram;

public class RceMessageT7CallEntryCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private long carrierId;
	private int last;

	public RceMessageT7CallEntryCommand() {
		super("T7", COMMAND);
	}

	public long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(long carrierId) {
		this.carrierId = carrierId;
	}

	public int getLast() {
		return last;
	}

	public void setLast(int last) {
		this.last = last;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.i64("carrierId", carrierId);
		last = f.i32("last", last);
	}
}
