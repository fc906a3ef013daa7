// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): station switched off (sent by the RCE, also injected into units).
package com.obtedor.ocs.telegram;

public class RceMessageSyStationOffEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageSyStationOffEvent() {
		super("Sy", EVENT);
	}
}
