/*
 * Holds one mapping from a requested order type string to an integer bin type. It is editable as a
 * list entry and serializable with its owner.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class PCXAFrameStartingPointControllerTypes implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String requestedType;

    protected int binType;

    public PCXAFrameStartingPointControllerTypes() {}

    public PCXAFrameStartingPointControllerTypes(final String requestedType, final int binType) {
        super();
        this.requestedType = requestedType;
        this.binType = binType;
    }

    /**
     * Only the argument is trimmed, so a requestedType stored with spaces never matches; a null
     * argument throws NullPointerException.
     */
    public boolean match(final String pType) {
        return pType.trim().equals(this.requestedType);
    }

    public Integer getBinType() {
        return binType;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setBinType(Integer binType) {
        this.binType = binType;
    }

    public String getRequestedType() {
        return requestedType;
    }

    public void setRequestedType(String requestedType) {
        this.requestedType = requestedType;
    }

    @Override
    public String toString() {
        return ("PCXAFrameStartingPointControllerTypes [requestedType=" + this.requestedType + ", binType=" + this.binType + "]");
    }
}
