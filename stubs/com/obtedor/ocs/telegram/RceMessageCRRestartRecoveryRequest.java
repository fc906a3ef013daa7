// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE request: restart recovery.
package com.obtedor.ocs.telegram;

public class RceMessageCRRestartRecoveryRequest extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageCRRestartRecoveryRequest() {
		super("CR", EVENT);
	}
}
