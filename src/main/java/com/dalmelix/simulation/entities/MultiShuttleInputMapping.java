/*
 * Serializable pair of conveyor names, an input conveyor and a conveyor, with a no-argument
 * constructor and a getter and setter for each.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class MultiShuttleInputMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private String inputConveyor;
	private String conveyor;

	public MultiShuttleInputMapping() {
	};

	public MultiShuttleInputMapping(String in_conv, String conv) {
		inputConveyor = in_conv;
		conveyor = conv;
	}

	/**
	 * Property names in the same order as the two fields; a new array is built on every call.
	 */
	public static String[] getFieldNames() {
		return new String[] { "inputConveyor", "conveyor" };
	}

	public String getInputConveyor() {
		return inputConveyor;
	}

	public void setInputConveyor(String conv) {
			inputConveyor = conv;
	}

	public String getConveyor() {
		return conveyor;
	}

	public void setConveyor(String conv) {
			conveyor = conv;
	}

}
