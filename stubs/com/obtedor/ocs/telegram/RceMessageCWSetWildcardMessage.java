// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): set-wildcard message, "CW" request from the host or "cW" response from the RCE (see RceMessageCWSetWildcardFactory).
package com.obtedor.ocs.telegram;

public class RceMessageCWSetWildcardMessage extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private int flags;

	RceMessageCWSetWildcardMessage(String code, char kind) {
		super(code, kind);
	}

	RceMessageCWSetWildcardMessage() {
		this("CW", COMMAND);
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		flags = f.i32("flags", flags);
	}
}
