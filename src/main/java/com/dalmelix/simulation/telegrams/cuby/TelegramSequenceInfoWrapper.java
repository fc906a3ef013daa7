/*
 * Copies a TelegramSequenceInfo's name, value, init timestamp and event timestamp into this
 * subclass. The protected constructor serves deserialization.
 */
package com.dalmelix.simulation.telegrams.cuby;

import com.raltaro.wasoc.api.telegram.TelegramSequenceInfo;

public class TelegramSequenceInfoWrapper extends TelegramSequenceInfo {

    private static final long serialVersionUID = 1L;

    protected TelegramSequenceInfoWrapper() {
        super(null, 0, 0);
        /*
         * NOP for deserialize
         */
    }

    public TelegramSequenceInfoWrapper(String bookingSeqName, long bookingSeqVal, long bookingSeqInitTimestamp) {
        super(bookingSeqName, bookingSeqVal, bookingSeqInitTimestamp);
    }
    
    TelegramSequenceInfoWrapper(TelegramSequenceInfo info) {
        super(info.getTelegramSequenceName(), info.getTelegramSequenceValue(), info.getTelegramSequenceInitTimestamp());
        // The event timestamp is not a constructor argument, so it is copied by a separate setter
        // call.
        setSocEventTimeStamp(info.getSocEventTimeStamp());
    }
    
}
