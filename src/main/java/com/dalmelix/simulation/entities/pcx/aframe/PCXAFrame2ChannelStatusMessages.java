/*
 * Lists fixed channel states, each carrying a lowercase text form that getStatus returns.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

public enum PCXAFrame2ChannelStatusMessages {

    OK("ok"),
    EMPTY("empty"),
    HALFEMPTY("halfempty"),
    DEFECTIVE("defective");

    private String status;

    private PCXAFrame2ChannelStatusMessages(String status) {
        this.status = status;
    }

    public String getStatus(){
        return status;
    }
}
