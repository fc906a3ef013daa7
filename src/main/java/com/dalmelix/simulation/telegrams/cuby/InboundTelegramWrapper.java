/*
 * Copies an InboundTelegram's payload, header, connection name, sequence info and receive
 * timestamp into an instance of this subclass. The protected constructor serves deserialization.
 */
package com.dalmelix.simulation.telegrams.cuby;

import com.raltaro.wasoc.api.telegram.InboundTelegram;

import java.io.Serializable;

class InboundTelegramWrapper extends InboundTelegram {

    private static final long serialVersionUID = 1L;

    protected InboundTelegramWrapper() {
        super(null, null);
        /*
         * NOP for deserialize
         */
    }

    public InboundTelegramWrapper(byte[] payload, Serializable header) {
        super(payload, header);
    }
    
    InboundTelegramWrapper(InboundTelegram tel) {
        // The header is kept only in its toString form, and a null header stays null.
        super(tel.getPayload(), tel.getHeaderObject() == null ? null : tel.getHeaderObject().toString());
        this.setConnectionData(tel.getConnectionName(), new TelegramSequenceInfoWrapper(tel.getTelegramSequenceInfo()));
        this.setReceivedTimestamp(tel.getReceivedTimestamp());
    }
    
    
}
