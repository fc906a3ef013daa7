// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: start the circulation conveyor.
package com.obtedor.ocs.telegram;

public class RceMessageA4StartConveyorCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageA4StartConveyorCommand() {
		super("A4", COMMAND);
	}
}
