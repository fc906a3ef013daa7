// Stand-in for the outside library com.raltaro.hive.myra (not served by any registry): the fleet-controller
// link of MotumAGV, only the members it calls. JSON telegrams, one per line, over a MINA TCP client.
package com.raltaro.hive.myra;

/** The commands the fleet controller sends to an AGV. */
public class MyraTelegramCommand extends MyraTelegram {
	public void addInternalCommand(String type, String at) {
		addInternalCommand(new MyraSingleCommand(type, at));
	}
}
