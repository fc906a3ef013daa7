// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: stop closed.
package com.obtedor.ocs.telegram;

public class RceMessageSAStopClosedEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageSAStopClosedEvent() {
		super("SA", EVENT);
	}
}
