/*
 * Helpers for SDXP telegrams: swapping source and destination for replies, UTC timestamps in
 * "yyMMdd_HHmmss.SSS" form, a starting sequence number from the time of day, and a check for
 * unknown items.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Item;
import com.obtedor.socif.sdxp.SdxpTelegram;

import java.text.ParseException;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

public class SdxpUtils {
	private static final String EVENT_TIME_FORMAT = "yyMMdd_HHmmss.SSS";
	private static FastDateFormat eventTimeFormat = FastDateFormat.getInstance(EVENT_TIME_FORMAT, TimeZone.getTimeZone("GMT+0"));
	
	private static final String INITIAL_SEQUENCE_TIME_FORMAT = "1HHmm";
	private static FastDateFormat initialSequenceTimeFormat = FastDateFormat.getInstance(INITIAL_SEQUENCE_TIME_FORMAT, TimeZone.getTimeZone("GMT+0"));
	
	/**
	 * The answer goes back to the sender: its source is the request's destination and vice versa;
	 * a null request leaves the answer unchanged.
	 */
	public static void setAnswerSourceDestination(SdxpTelegram mfsTelegram, SdxpTelegram answerTelegram) {
		if (mfsTelegram != null) {
			answerTelegram.setTelegramSource(mfsTelegram.getTelegramDestination());
			answerTelegram.setTelegramDestination(mfsTelegram.getTelegramSource());
		}
	}

	public static String getNowAsTimeStampString(long mfsMillisOffset) {
		return eventTimeFormat.format(System.currentTimeMillis() + mfsMillisOffset);
	}
	
	public static long getTimeMillis(String timestamp) throws ParseException {
		return eventTimeFormat.parse(timestamp).getTime();
	}

	public static int getInitialSequenceValue() {
		// The literal 1 keeps five digits, so at 14:05 UTC the text "11405" gives 11405; values
		// range from 10000 to 12359.
		return Integer.parseInt(initialSequenceTimeFormat.format(System.currentTimeMillis()));
	}
	
	public static boolean isUnknown(Item item) {
        // A null item counts as not unknown.
        return item != null && item.getId().startsWith("UNKNOWN");
    }
}
