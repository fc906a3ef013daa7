package com.dalmelix.simulation.core;

import java.io.Serializable;

/**
 * A wall-clock (or core-time) timeout of an entity, keyed by topic. The timeout is the absolute
 * expiry in milliseconds.
 */
public class RealtimeTimeout implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String topic;
	protected long timeout;
	protected Item item;
	protected String info;

	public RealtimeTimeout() {
	}

	public RealtimeTimeout(String topic, long expire) {
		this.topic = topic;
		this.timeout = expire;
	}

	public String getTopic() {
		return topic;
	}

	public long getTimeout() {
		return timeout;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public String toString() {
		return "RealtimeTimeout [topic=" + topic + ", timeout=" + timeout + ", item=" + item + ", info=" + info + "]";
	}
}
