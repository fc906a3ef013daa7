/*
 * Base class for configuration beans: it gives every subclass fixed sender and receiver
 * identifiers and makes each subclass name its own record type.
 */
package com.dalmelix.simulation.configuration.beans;

public abstract class AbstractBean {
    
    public static final String SENDER = "OBTEDOR";
    public static final String RECEIVER = "OBTEDOR";

    public String getSender() {
        return SENDER;
    }

    public String getReceiver() {
        return RECEIVER;
    }    
    
    public abstract String getRecordType();
    
}
