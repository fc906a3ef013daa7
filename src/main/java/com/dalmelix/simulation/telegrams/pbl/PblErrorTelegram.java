package com.dalmelix.simulation.telegrams.pbl;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class PblErrorTelegram extends PblTelegram implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set only by parse. The build methods leave it false, even when a line and address are given.
     */
    boolean deviceError = false;

    @Override
    public String getTelegramType() {
        return "error";
    }

    /**
     * Telegrams containing both "data" and "ln" are parsed as device errors with
     * data, line and address; otherwise only the data part is read.
     * 
     * @param string
     *            the raw received telegram
     */
    @Override
    public void parse(String string) {
        // Each value is the text between its keyword and the next one, so the keywords must appear
        // in the order data, ln, adr. For example, "data E1 ln 2 adr 5" gives data "E1", ln "2",
        // adr "5". Any occurrence of "ln" counts, even one inside the data text.
        if (string.contains("data") && string.contains("ln")) {
            setPart("data", strip(StringUtils.substringBefore(strip(StringUtils.substringAfter(string, "data")), "ln")));
            // If "adr" is missing, substringBefore keeps the whole remainder as the line.
            setPart("ln", strip(StringUtils.substringBefore(strip(StringUtils.substringAfter(string, "ln")), "adr")));
            setPart("adr", strip(StringUtils.substringAfter(string, "adr")));
            deviceError = true;
        } else {
            setPart("data", strip(StringUtils.substringAfter(string, "data")));
            deviceError = false;
        }
    }

    public String getData() {
        return getPart("data");
    }

    public String getLine() {
        return getPart("ln");
    }

    public String getAddress() {
        return getPart("adr");
    }
    
    /**
     * Returns true, if this is an error in the PBL controller, otherwise false
     */
    public boolean isDeviceError() {
        return deviceError;
    }

    /**
     * deviceError stays false here.
     */
    public static PblErrorTelegram build(String data, String line, String address) {
        PblErrorTelegram tel = new PblErrorTelegram();
        tel.setPart("data", data);
        tel.setPart("ln", line);
        tel.setPart("adr", address);
        return tel;
    }
    
    public static PblErrorTelegram build(String data) {
        PblErrorTelegram tel = new PblErrorTelegram();
        tel.setPart("data", data);
        return tel;
    }


}
