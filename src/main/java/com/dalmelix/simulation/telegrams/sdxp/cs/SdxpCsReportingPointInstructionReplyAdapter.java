package com.dalmelix.simulation.telegrams.sdxp.cs;

import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInstructionReply;

public class SdxpCsReportingPointInstructionReplyAdapter {

	private SdxpCsReportingPointInstructionReply telegram;

	public SdxpCsReportingPointInstructionReplyAdapter(SdxpCsReportingPointInstructionReply tel) {
		telegram = tel;
	}

	public SdxpCsReportingPointInstructionReply getTelegram() {
		return telegram;
	}

	/**
	 * @return the required Lu orientation or <code>null</code> if {@link SdxpCsReportingPointInstructionReply} is of lesser version
	 */
	public String getLuOrientation() {
		// Any throwable, as raised for telegram versions without the field, becomes null and looks
		// the same as an unset orientation.
		try {
			return telegram.getLuOrientation();
		} catch (Throwable e) {
			return null;
		}
	}

}
