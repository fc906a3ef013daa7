/*
 * Builds an instruction-failed telegram for a conveyor controller, choosing field names by the
 * controller's CS major version. Each setter writes into the one telegram created in the
 * constructor and returns the builder so calls can be chained. build returns that same instance
 * rather than a copy, so setter calls made after build still change the returned telegram.
 */
package com.dalmelix.simulation.telegrams.sdxp.cs;

import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.obtedor.socif.sdxp.cs.SdxpCsInstructionFailed;

public class SdxpCsInstructionFailedBuilder {

	private SdxpConveyorController controller;
	private SdxpCsInstructionFailed telegram;

	public SdxpCsInstructionFailedBuilder(SdxpConveyorController controller) {
		this.controller = controller;
		telegram = new SdxpCsInstructionFailed();
	}

	/**
	 * Sets the reporting point mark for major versions below 2, otherwise the communication point mark.
	 */
	public SdxpCsInstructionFailedBuilder setCommunicationPointMark(String cpMark) {
		try {
			// Below major version 2 the same value goes into the reporting point mark instead, so
			// only one of the two fields is ever set.
			if (controller.getCsMajorVersion() < 2) {
				telegram.setReportingPointMark(cpMark);
			} else {
				telegram.setCommunicationPointMark(cpMark);
			}
		} catch (Throwable e) {
			controller.logError("unable to build INFAIL version " + controller.getCsMajorVersion() + "!", e);
		}
		return this;
	}

	public SdxpCsInstructionFailedBuilder setLuIdentifier(String luId) {
		telegram.setLuIdentifier(luId);
		return this;
	}

	/**
	 * Unknown point reasons are mapped to the name matching the major version.
	 */
	public SdxpCsInstructionFailedBuilder setFailReason(String failReason) {
		// Either spelling is accepted and rewritten to the current version's name, for example
		// "cpUnknown" with major version 1 becomes "rpUnknown"; any other reason, including null,
		// passes through unchanged.
		if ("rpUnknown".equals(failReason) || "cpUnknown".equals(failReason)) {
			if (controller.getCsMajorVersion() < 2) {
				failReason = "rpUnknown";
			} else {
				failReason = "cpUnknown";
			}
		}
		telegram.setFailReason(failReason);
		return this;
	}

	public SdxpCsInstructionFailedBuilder setFailedTelegramNo(Integer failedTelegramNo) {
		telegram.setFailedTelegramNo(failedTelegramNo);
		return this;
	}

	public SdxpCsInstructionFailed build() {
		return this.telegram;
	}
	
}
