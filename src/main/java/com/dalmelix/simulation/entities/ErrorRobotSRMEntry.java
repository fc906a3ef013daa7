/*
 * Serializable template for one forced error: item, order, rack flag, code and execute flag, which
 * ErrorRobotSRM.handle copies into an AbstractSRMError.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class ErrorRobotSRMEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	
	protected String item;
	protected String order;
	protected boolean rack;
	protected int code;
	protected boolean execute;
	
	/**
	 * Defaults are an empty item, order "GET", rack false, code 0 and execute false.
	 */
	public ErrorRobotSRMEntry() {		
		item = "";
		order = "GET";
		rack = false;
		code = 0;
		execute = false;
	}
	
	public ErrorRobotSRMEntry(String item, String order, boolean rack, int code, boolean execute) {
		this.item = item;
		this.order = order;
		this.rack = rack;
		this.code = code;
		this.execute = execute;
	}
	
	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public boolean isRack() {
		return rack;
	}

	public void setRack(boolean rack) {
		this.rack = rack;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isExecute() {
		return execute;
	}

	public void setExecute(boolean execute) {
		this.execute = execute;
	}
	
	@Override
	public String toString() {
		return "RobotSRMErrorEntry [item=" + item + ", order=" + order + ", rack=" + rack + ", code=" + code + ", execute=" + execute + "]";
	}

	/**
	 * Lists the property names in the same order as the full constructor's parameters.
	 */
	public static String[] getFieldNames() {
		return new String[] {"item", "order", "rack", "code", "execute"};
	}
}
