// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event (version 1): catch failed.
package com.obtedor.ocs.telegram;

public class RceMessageM4CatchFailedEvent extends RceMessageMCatchExitEvent {
	private static final long serialVersionUID = 1L;

	public RceMessageM4CatchFailedEvent() {
		super("M4");
	}
}
