/*
 * Serializable value describing a print error for one transport unit: its id, a PCXBinError type,
 * and execute and reset flags, with a getter and setter for each.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class PCXPrintError implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private String tuId;
	private PCXBinError type;
	private boolean execute;
	private boolean reset;
	
	/**
	 * Defaults are an empty id, type UNKNOWN and both flags false, so no field is null after this
	 * constructor.
	 */
	public PCXPrintError() 
	{
		tuId = "";
		execute = false;
		reset = false;
		type = PCXBinError.UNKNOWN;
	}
	
	public PCXPrintError(String tuId, PCXBinError ackType, boolean execute, boolean reset) 
	{
		this.tuId = tuId;
		this.type = ackType;
		this.execute = execute;
		this.reset = reset;
	}

	@Override
	public String toString() 
	{
		return "PCXPrintError [tuId=" + tuId + ", AckType=" + type + ", execute=" + execute + "]";
	}
	
	public String getTuId() 
	{
		return tuId;
	}
	
	public void setTuId(String tuId) 
	{
		this.tuId = tuId;
	}
		
	public PCXBinError getType() 
	{
		return this.type;
	}
		
	public void setType(PCXBinError type)
	{
		this.type = type;
	}

	public boolean isExecute() 
	{
		return execute;
	}

	public void setExecute(boolean execute)
	{
		this.execute = execute;
	}

	public boolean isReset() 
	{
		return reset;
	}

	public void setReset(boolean reset)
	{
		this.reset = reset;
	}

}
