// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: sorter exit for a carrier by internal id.
package com.obtedor.ocs.telegram;

public class RceMessageY0SorterExitCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private int internalId;
	private long mfsKey;
	private int ordnum;

	public RceMessageY0SorterExitCommand() {
		super("Y0", COMMAND);
	}

	public int getInternalId() {
		return internalId;
	}

	public void setInternalId(int internalId) {
		this.internalId = internalId;
	}

	public long getMfsKey() {
		return mfsKey;
	}

	public void setMfsKey(long mfsKey) {
		this.mfsKey = mfsKey;
	}

	public int getOrdnum() {
		return ordnum;
	}

	public void setOrdnum(int ordnum) {
		this.ordnum = ordnum;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		internalId = f.i32("internalId", internalId);
		mfsKey = f.i64("mfsKey", mfsKey);
		ordnum = f.i32("ordnum", ordnum);
	}
}
