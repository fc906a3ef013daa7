/*
 * Telegram of type "active" that keeps its line, address and state as parts under the keys "line",
 * "adr" and "state".
 */
package com.dalmelix.simulation.telegrams.pbl;

import java.io.Serializable;

public class PblActiveTelegram extends PblTelegram implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @Override
    public String getTelegramType() {
        return "active";
    }

    
    public String getLine() {
        return getPart("line");
    }

    public String getAddress() {
        return getPart("adr");
    }
    
    public String getState() {
        return getPart("state");
    }


    /**
     * Fills the same three keys the getters read, so a built telegram answers getLine, getAddress
     * and getState with the given values.
     */
    public static PblActiveTelegram build(String line, String address, String state) {
        PblActiveTelegram tel = new PblActiveTelegram();
        tel.setPart("line", line);
        tel.setPart("adr", address);
        tel.setPart("state", state);
        return tel;
    }
    
    
    
}
