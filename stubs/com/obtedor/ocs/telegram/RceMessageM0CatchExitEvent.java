// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event (version 1): carrier caught at the exit.
package com.obtedor.ocs.telegram;

public class RceMessageM0CatchExitEvent extends RceMessageMCatchExitEvent {
	private static final long serialVersionUID = 1L;

	public RceMessageM0CatchExitEvent() {
		super("M0");
	}
}
