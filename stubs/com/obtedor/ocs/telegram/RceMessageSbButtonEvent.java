// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: button pressed.
package com.obtedor.ocs.telegram;

public class RceMessageSbButtonEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageSbButtonEvent() {
		super("Sb", EVENT);
	}
}
