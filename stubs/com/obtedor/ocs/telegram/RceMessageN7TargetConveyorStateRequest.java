// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE request: target state of the circulation conveyor.
package com.obtedor.ocs.telegram;

public class RceMessageN7TargetConveyorStateRequest extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageN7TargetConveyorStateRequest() {
		super("N7", EVENT);
	}
}
