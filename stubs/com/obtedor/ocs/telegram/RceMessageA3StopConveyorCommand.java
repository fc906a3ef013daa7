// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: stop the circulation conveyor.
package com.obtedor.ocs.telegram;

public class RceMessageA3StopConveyorCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageA3StopConveyorCommand() {
		super("A3", COMMAND);
	}
}
