/*
 * Poll telegram whose only part is "mode", set by build and read by getMode, which returns an
 * empty string if it is unset.
 */
package com.dalmelix.simulation.telegrams.pbl;

import java.io.Serializable;

public class PblPollTelegram extends PblTelegram implements Serializable  {

	private static final long serialVersionUID = 1L;

	@Override
	public String getTelegramType() {
		return "poll";
	}
	
	public String getMode() {
		return getPart("mode");
	}

	public static PblPollTelegram build(String mode) {

		PblPollTelegram tel = new PblPollTelegram();
		tel.setPart("mode", mode);
		return tel;
	}

	
}
