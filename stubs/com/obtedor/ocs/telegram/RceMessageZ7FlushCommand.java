// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: flush the line.
package com.obtedor.ocs.telegram;

public class RceMessageZ7FlushCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageZ7FlushCommand() {
		super("Z7", COMMAND);
	}
}
