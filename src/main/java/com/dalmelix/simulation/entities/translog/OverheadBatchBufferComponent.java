package com.dalmelix.simulation.entities.translog;

/**
 * An overhead transportation structure (TT) consists of many individual components that all together result in 
 * the overhead transportation system. There are many different transport structure components. This represents the batch buffer. 
 * Refer to the TT documentation for information about the individual transport structure components.
 * 
 *
 */
public class OverheadBatchBufferComponent extends AbstractOverheadComponent
{
	private final static long serialVersionUID = 1;
	public final static String TYPE = "BatchBuffer";
	
	/**
	 * Every batch buffer reports the same type string, taken from the TYPE constant.
	 */
	public String getType()
	{
		return TYPE;
	}
}
