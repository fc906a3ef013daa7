// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: flush finished.
package com.obtedor.ocs.telegram;

public class RceMessageZ9FlushResultEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageZ9FlushResultEvent() {
		super("Z9", EVENT);
	}
}
