/*
 * Wraps one cuby message as a simulation Telegram, together with a shuttle name and a copy of the
 * inbound telegram it arrived in.
 */
package com.dalmelix.simulation.telegrams.cuby;

import com.raltaro.cuby.communication.messages.IMessage;
import com.raltaro.wasoc.api.telegram.InboundTelegram;
import com.dalmelix.simulation.telegrams.Telegram;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CubyTelegram implements Telegram {
    
    
    /**
     * Being transient, the message is excluded from serialization and is null after deserializing.
     * toString tolerates it being null.
     */
    private transient IMessage message;
    private InboundTelegram inboundTelegram;

    private String shuttleName;

    /**
     * Leaves every field null.
     */
    protected CubyTelegram() {
        /*
         * NOP for deserialize
         */
    }
    
    public CubyTelegram(IMessage message) {
        this.message = message;
    }

    public IMessage getMessage() {
        return message;
    }
    
    public void setShuttleName(String shuttleName) {
        this.shuttleName = shuttleName;
    }
    
    public String getShuttleName() {
        return shuttleName;
    }
    
    public void setInboundTelegram(InboundTelegram tel) {
        // A null argument clears the field. Otherwise the telegram is copied into an
        // InboundTelegramWrapper, so getInboundTelegram returns that copy rather than the instance
        // passed in.
        this.inboundTelegram = tel==null ? null : new InboundTelegramWrapper(tel);
    }
    
    public InboundTelegram getInboundTelegram() {
        return this.inboundTelegram;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
          .append("shuttleName", shuttleName)
          .append("message", message)
          .toString();
    }

}
