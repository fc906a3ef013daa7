// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: open a stop.
package com.obtedor.ocs.telegram;

public class RceMessageS2OpenStopCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageS2OpenStopCommand() {
		super("S2", COMMAND);
	}
}
