// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): base of the sorter exit events.
package com.obtedor.ocs.telegram;

public abstract class RceMessageYSorterExitEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private long mfsKey;
	private int ordnum;

	protected RceMessageYSorterExitEvent(String code) {
		super(code, EVENT);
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
		mfsKey = f.i64("mfsKey", mfsKey);
		ordnum = f.i32("ordnum", ordnum);
	}
}
