// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host answer: restart recovery finished.
package com.obtedor.ocs.telegram;

public class RceMessageCRRestartRecoveryFinished extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageCRRestartRecoveryFinished() {
		super("CR", COMMAND);
	}
}
