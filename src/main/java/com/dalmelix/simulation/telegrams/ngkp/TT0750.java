package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Navette visualisation status request (version 0); the topic layout comes from NGKPTopicTelegram: topic at byte 10,
 * statusRequestId at 12, content from byte 16.
 */
public class TT0750 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT0750() {
		super();
		this.telegramType = 750;
		this.subType = 0;
		this.version = 0;
		this.topic = 1;
	}
}
