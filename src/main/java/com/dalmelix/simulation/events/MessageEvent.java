/*
 * Timed event that carries a sender, a receiver and a text message and, when dispatched, hands
 * sender and message to the receiver's onMessage. The time passed to the constructor fixes when
 * delivery happens; the empty constructor and setters allow the event to be filled in later, as
 * long as receiver is set before dispatch.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;

/**
 * Delivers a message from one entity to another (see Entity.sendMessage).
 */
public class MessageEvent extends Event {

    private static final long serialVersionUID = 1L;

    private Entity sender;

    private Entity receiver;

    private String message;

    public MessageEvent() {
    }

    public MessageEvent(long time, Entity sender, Entity receiver, String message) {
        super(time);
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
    }

    @Override
    public void onEvent() {
        // Only the receiver is dereferenced; sender and message are passed through as they are,
        // null included.
        receiver.onMessage(sender, message);
    }

    public Entity getSender() {
        return sender;
    }

    public void setSender(Entity sender) {
        this.sender = sender;
    }

    public Entity getReceiver() {
        return receiver;
    }

    public void setReceiver(Entity receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created
                + ", sender=" + sender + ", receiver=" + receiver + ", message=" + message + "]";
    }
}
