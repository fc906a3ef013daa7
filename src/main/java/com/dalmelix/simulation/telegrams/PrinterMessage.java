/*
 * Carries a single barcode string as a serializable telegram. create() returns an empty message
 * whose barcode stays null until setBarcode is called.
 */
package com.dalmelix.simulation.telegrams;

import java.io.Serializable;

public class PrinterMessage implements Telegram, Serializable {
    private static final long serialVersionUID = 1L;

    public static PrinterMessage create() {
        return new PrinterMessage();
    }

    protected String barcode;

    public String getBarcode() {
        return this.barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
