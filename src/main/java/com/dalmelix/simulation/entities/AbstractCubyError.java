/*
 * Configures one Cuby error case, given by tuId, an order type string and a rack flag, together
 * with the acknowledge type to report and the execute and reset switches. The no-arg constructor
 * fills every field, so a fresh instance has an empty tuId, is a GET order reporting SUCCESS, and
 * has both switches off. isGetOrder derives the order kind from the orderType string.
 */
package com.dalmelix.simulation.entities;

import com.raltaro.cuby.communication.messages.shuttle.AckType;

import java.io.Serializable;

/**
 * Configuration for Cuby error.
 */
public class AbstractCubyError implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tuId; // tuId
	private String orderType; // orderType, e.g. GET
	private boolean isRack; // isRack?
	private AckType ackType; // acknowledge type to report

	public AbstractCubyError() {
		this.tuId = "";
		this.orderType = "GET";
		this.isRack = false;
		this.execute = false;
		this.reset = false;
		this.ackType = AckType.SUCCESS;
	}

	public AbstractCubyError(String tuId, String orderType, boolean isRack, AckType AckType, boolean execute, boolean reset) {
		this.tuId = tuId;
		this.orderType = orderType;
		this.isRack = isRack;
		this.ackType = AckType;
		this.execute = execute;
		this.reset = reset;
	}

	@Override
	public String toString() {
		return "AbstractCubyError [tuId=" + tuId + ", orderType=" + orderType + ", isRack=" + isRack + ", AckType=" + ackType + ", execute=" + execute + "]";
	}

	public String getTuId() {
		return tuId;
	}

	public void setTuId(String tuId) {
		this.tuId = tuId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public boolean isRack() {
		return isRack;
	}

	public void setRack(boolean isRack) {
		this.isRack = isRack;
	}

	public AckType getAckType() {
		return ackType;
	}

	public void setAckType(AckType ackType) {
		this.ackType = ackType;
	}

	/**
	 * Compares case-sensitively with "GET", so "get" counts as not a GET order; a null orderType
	 * set through the setter makes this throw NullPointerException.
	 */
	public boolean isGetOrder() {
		return orderType.equals("GET");
	}

	public boolean isExecute() {
		return execute;
	}

	public void setExecute(boolean execute) {
		this.execute = execute;
	}

	public boolean isReset() {
		return reset;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}

	/**
	 * Declared after the methods but assigned in both constructors, so the no-arg default is false
	 * for both.
	 */
	private boolean execute;
	private boolean reset;
}
