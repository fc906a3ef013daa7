package com.dalmelix.simulation.core;

import java.io.Serializable;

/**
 * Base class of all simulation events. Events are ordered by time, then by the order in which
 * they were added to the core. Subclasses override onEvent; the default does nothing.
 */
public class Event implements Serializable, Comparable<Event> {

	private static final long serialVersionUID = 1L;

	protected long time;
	protected long order;
	protected long created;
	protected Core core;
	protected boolean hide;

	public Event() {
	}

	public Event(long time) {
		this.time = time;
	}

	public void onEvent() {
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public Core getCore() {
		return core;
	}

	public void setCore(Core core) {
		this.core = core;
	}

	public boolean hide() {
		return hide;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public boolean isRuntimeSerializable() {
		return true;
	}

	@Override
	public int compareTo(Event o) {
		if (time != o.time)
			return time < o.time ? -1 : 1;
		return Long.compare(order, o.order);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + "]";
	}
}
