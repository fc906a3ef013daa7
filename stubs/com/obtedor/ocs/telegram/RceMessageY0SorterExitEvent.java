// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: carrier left at the sorter exit.
package com.obtedor.ocs.telegram;

public class RceMessageY0SorterExitEvent extends RceMessageYSorterExitEvent {
	private static final long serialVersionUID = 1L;

	public RceMessageY0SorterExitEvent() {
		super("Y0");
	}
}
