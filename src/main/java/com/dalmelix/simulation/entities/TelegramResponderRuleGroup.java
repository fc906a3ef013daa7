/*
 * Groups telegram responder rules under one receiver type, receiver id and delay, and keeps them
 * in a mutable list. The list starts empty. getRules returns the live list, so a caller that adds
 * to it changes the group directly.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules of a telegram responder sharing receiver type, receiver id and delay; their replies are sent together.
 */
public class TelegramResponderRuleGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private int receiverType;

	private int receiverId;

	private int delay;

	private List<TelegramResponderRule> rules = new ArrayList<>();

	public TelegramResponderRuleGroup() {
	}

	public int getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(int receiverType) {
		this.receiverType = receiverType;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public List<TelegramResponderRule> getRules() {
		return rules;
	}

	/**
	 * Replaces the list by reference without copying it; passing null leaves the group with no
	 * list.
	 */
	public void setRules(List<TelegramResponderRule> rules) {
		this.rules = rules;
	}

	@Override
	public String toString() {
		// The rules part prints each rule through the list's own toString.
		return "TelegramResponderRuleGroup [receiverType=" + receiverType + ", receiverId=" + receiverId + ", delay=" + delay + ", rules=" + rules + "]";
	}
}
