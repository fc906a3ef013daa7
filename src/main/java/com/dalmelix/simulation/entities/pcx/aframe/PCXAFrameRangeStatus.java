/*
 * Adds a channel status message to the min/max range inherited from PCXAFrameRange, held as a
 * plain field with a getter and setter.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

import com.dalmelix.simulation.entities.PCXAFrameRange;

/**
 * Extends the <code>PCXAFrameRange</code> with a channel status message.
 *
 * @see PCXAFrame2ChannelStatusMessages
 */
public class PCXAFrameRangeStatus extends PCXAFrameRange {

    private static final long serialVersionUID = 1L;
    /**
     * Stays null when the no-argument constructor is used, so callers of getStatusMessage must
     * allow for null.
     */
    protected PCXAFrame2ChannelStatusMessages statusMessage;

    public PCXAFrameRangeStatus() {
        super();
        this.statusMessage = null;
    }

    /**
     * Passes min and max unchanged to the parent range constructor and stores the message as
     * given, null included.
     */
    public PCXAFrameRangeStatus(int min, int max, PCXAFrame2ChannelStatusMessages statusMessage) {
        super(min, max);
        this.statusMessage = statusMessage;
    }

    public PCXAFrame2ChannelStatusMessages getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(PCXAFrame2ChannelStatusMessages statusMessage) {
        this.statusMessage = statusMessage;
    }

}
