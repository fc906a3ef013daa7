package com.dalmelix.simulation.events;

import java.util.ArrayList;
import java.util.List;

import com.dalmelix.simulation.core.Event;

/**
 * Carries several events that fire together: one queue entry instead of many, the contained events
 * run in the order they were added.
 */
public class EventContainer extends Event {

    private static final long serialVersionUID = 1L;

    private List<Event> events = new ArrayList<>();

    public EventContainer() {
    }

    public EventContainer(long time) {
        super(time);
    }

    public void addEvent(Event event) {
        events.add(event);
    }

    @Override
    public void onEvent() {
        for (Event event : events) {
            event.setTime(time);
            event.onEvent();
        }
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created
                + ", events=" + events.size() + "]";
    }
}
