// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.telegram;

import java.io.Serializable;

/**
 * Position of an inbound telegram in its connection's sequence: sequence name (the connection
 * name), running number (1 = first data telegram since the sequence was initialised) and the
 * time the sequence was initialised (connect time). The SOC event timestamp is the moment the
 * socket delivered the telegram.
 */
public class TelegramSequenceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String telegramSequenceName;
	private long telegramSequenceValue;
	private long telegramSequenceInitTimestamp;
	private long socEventTimeStamp;

	public TelegramSequenceInfo(String telegramSequenceName, long telegramSequenceValue, long telegramSequenceInitTimestamp) {
		this.telegramSequenceName = telegramSequenceName;
		this.telegramSequenceValue = telegramSequenceValue;
		this.telegramSequenceInitTimestamp = telegramSequenceInitTimestamp;
	}

	public String getTelegramSequenceName() {
		return telegramSequenceName;
	}

	public long getTelegramSequenceValue() {
		return telegramSequenceValue;
	}

	public long getTelegramSequenceInitTimestamp() {
		return telegramSequenceInitTimestamp;
	}

	public long getSocEventTimeStamp() {
		return socEventTimeStamp;
	}

	public void setSocEventTimeStamp(long socEventTimeStamp) {
		this.socEventTimeStamp = socEventTimeStamp;
	}

	@Override
	public String toString() {
		return telegramSequenceName + "#" + telegramSequenceValue;
	}
}
