/*
 * Addressable telegram of type "msg" that carries a code and a data string beside line and
 * address. The data string also holds a hex byte of state flags, which getState wraps in
 * PblStateFlags.
 */
package com.dalmelix.simulation.telegrams.pbl;

import org.apache.commons.lang3.StringUtils;

public class PblMsgTelegram extends PblAddressableTelegram {
    private static final long serialVersionUID = 1L;

    public PblMsgTelegram(final String line, final String address) {
        super(line, address);
    }
    
    public PblMsgTelegram() {
    }
    
    public static  PblMsgTelegram build(String line, String address, char code, String data) {
        PblMsgTelegram tel = new PblMsgTelegram();
        tel.setPart("line", line);
        tel.setPart("adr", address);
        // The char code is stored as a one-character string, the form setCode and getCode use.
        tel.setPart("code", "" + code);
        tel.setPart("data", data);
        return tel;
    }
    
    @Override
    public String getTelegramType() {
        return "msg";
    }

    /**
     * @return the msg code
     */
    public String getCode() {
        return getPart("code");
    }

    public String getData() {
        return getPart("data");
    }
    
    public PblMsgTelegram setData(String data) {
        setPart("data", data);
        return this;
    }

    public PblMsgTelegram setCode(String code) {
        setPart("code", code);
        return this;
    }

    // state flags are the hex byte at characters 4..5 of the data
    protected int getStateFlags() {
        // For data "0102A3" the slice is "A3", giving 163; data shorter than six characters throws
        // StringIndexOutOfBoundsException, and non-hex characters throw NumberFormatException.
        return Integer.parseInt(getData().substring(4,6), 16);
    }

    /**
     * Returns an object representing the internal state flags of the PBL controller,
     * read from the data part.
     */
    public PblStateFlags getState() {
        return new PblStateFlags(getStateFlags());
    }

    @Override
    public void parse(String string) {
        // The superclass runs first, so the data part set below wins over any data value it
        // stored; that part is everything after the first "data" in the input.
        super.parse(string);
        if (string.contains("data")) {
            setPart("data", strip(StringUtils.substringAfter(string, "data")));
        }
    }
   
}
