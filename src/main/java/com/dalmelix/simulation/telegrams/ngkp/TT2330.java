package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Weasel controller status request (version 0); the topic layout comes from NGKPTopicTelegram: topic at byte 10,
 * statusRequestId at 12, content from byte 16.
 */
public class TT2330 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT2330() {
		super();
		this.telegramType = 2330;
		this.subType = 0;
		this.version = 0;
		this.topic = 1;
	}
}
