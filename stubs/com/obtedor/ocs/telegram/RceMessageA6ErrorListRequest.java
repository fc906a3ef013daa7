// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host request for the error list of a circulation conveyor.
package com.obtedor.ocs.telegram;

public class RceMessageA6ErrorListRequest extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageA6ErrorListRequest() {
		super("A6", COMMAND);
	}
}
