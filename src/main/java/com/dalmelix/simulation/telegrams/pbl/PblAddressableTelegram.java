package com.dalmelix.simulation.telegrams.pbl;

/**
 * Holds the line under "line" and the subaddress under "adr". The setters return this so calls can
 * be chained.
 */
public abstract class PblAddressableTelegram extends PblTelegram {
    private static final long serialVersionUID = 1L;
    
    public PblAddressableTelegram(final String line, final String address) {
        setPart("line", line);
        setPart("adr", address);
    }

    /**
     * Leaves line and address unset. The build methods of subclasses set the parts afterwards.
     */
    public PblAddressableTelegram() {
    }

    /**
     * An address always has a PBL line on which the telegram is intended.
     * @return the PBL line on which the telegram comes from/is intended to
     */
    public String getNr() {
        // The "number" here is the line, not a separate part.
        return getPart("line");
    }
    
    public PblAddressableTelegram setLineAndAddress(String line, String address) {
            setPart("line", line);
            setPart("adr", address);
            return this;
        }

    public PblAddressableTelegram setLine(String line) {
        setPart("line", line);
        return this;
    }
    
    /**
     * An address also always has a PBL subaddress.
     * @return the PBL subaddress on which the telegram intended.
     */
    public String getAddr() {
        return getPart("adr");
    }

    public PblAddressableTelegram setAddress(String address) {
        setPart("adr", address);
        return this;
    }
}
