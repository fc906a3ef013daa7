// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): the LOOP
// message, a NORM telegram addressed to an RCE unit (adr = RCE number, subAdr = unit number).
package com.obtedor.ocs.telegram;

public abstract class RceMessageLOOP extends RceTelegramNORM {
	private static final long serialVersionUID = 1L;

	private int adr, subAdr;

	protected RceMessageLOOP(String code, char kind) {
		super(code, kind);
	}

	public int getAdr() {
		return adr;
	}

	public void setAdr(int adr) {
		this.adr = adr;
	}

	public int getSubAdr() {
		return subAdr;
	}

	public void setSubAdr(int subAdr) {
		this.subAdr = subAdr;
	}

	@Override
	void fields(RceCodec.Fields f) {
		adr = f.u16("adr", adr);
		subAdr = f.u16("subAdr", subAdr);
	}
}
