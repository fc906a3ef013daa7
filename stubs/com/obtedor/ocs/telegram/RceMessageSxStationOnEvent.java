// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): station switched on (sent by the RCE, also injected into units).
package com.obtedor.ocs.telegram;

public class RceMessageSxStationOnEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageSxStationOnEvent() {
		super("Sx", EVENT);
	}
}
