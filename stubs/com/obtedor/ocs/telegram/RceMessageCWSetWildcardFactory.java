// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): creates the two directions of the set-wildcard message.
package com.obtedor.ocs.telegram;

public final class RceMessageCWSetWildcardFactory {

	private RceMessageCWSetWildcardFactory() {
	}

	/** "CW" from the host: set (or request) the wildcard given in the flags. */
	public static RceMessageCWSetWildcardMessage getRequest() {
		return new RceMessageCWSetWildcardMessage("CW", RceTelegramNORM.COMMAND);
	}

	/** "cW" from the RCE: the wildcard now in use. */
	public static RceMessageCWSetWildcardMessage getResponse() {
		return new RceMessageCWSetWildcardMessage("cW", RceTelegramNORM.EVENT);
	}
}
