package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Navette visualisation status reply (version 0); the topic layout comes from NGKPTopicTelegram: topic at byte 10,
 * statusRequestId at 12, content from byte 16.
 */
public class TT0751 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT0751() {
		super();
		this.telegramType = 751;
		this.subType = 0;
		this.version = 0;
		this.topic = 1;
	}
}
