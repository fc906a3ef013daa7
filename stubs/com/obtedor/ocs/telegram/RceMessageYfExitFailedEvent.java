// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: sorter exit failed.
package com.obtedor.ocs.telegram;

public class RceMessageYfExitFailedEvent extends RceMessageYSorterExitEvent {
	private static final long serialVersionUID = 1L;

	public RceMessageYfExitFailedEvent() {
		super("Yf");
	}
}
