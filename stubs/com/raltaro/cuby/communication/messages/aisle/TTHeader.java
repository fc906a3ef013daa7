// Stand-in for the outside library com.raltaro.cuby (not served by any registry): telegram header of an aisle/lifter message.
package com.raltaro.cuby.communication.messages.aisle;

public class TTHeader {
	int telegramSenderId;
	int telegramReceiverId;

	public int getTelegramSenderId() {
		return telegramSenderId;
	}

	public int getTelegramReceiverId() {
		return telegramReceiverId;
	}

	@Override
	public String toString() {
		return "sender=" + telegramSenderId + " receiver=" + telegramReceiverId;
	}
}
