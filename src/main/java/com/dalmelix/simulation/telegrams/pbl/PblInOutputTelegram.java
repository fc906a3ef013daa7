/*
 * Telegram of type "in_output" that carries input, output and output status as parts under
 * "input", "output" and "out_status".
 */
package com.dalmelix.simulation.telegrams.pbl;

import java.io.Serializable;

public class PblInOutputTelegram extends PblTelegram implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String getTelegramType() {
        return "in_output";
    }

    public String getInput(){
        return getPart("input");
    }

    public String getOutput(){
        return getPart("output");
    }

    public String getOutStatus(){
        return  getPart("out_status");
    }

    /**
     * Needs an instance to call, yet returns a new telegram holding the three values and leaves
     * the receiver's parts unchanged.
     */
    public PblInOutputTelegram build (String input, String output, String out_status) {
        PblInOutputTelegram tel = new PblInOutputTelegram();
        tel.setPart("input",input);
        tel.setPart("output",output);
        tel.setPart("out_status",out_status);
        return tel;
    }
}
