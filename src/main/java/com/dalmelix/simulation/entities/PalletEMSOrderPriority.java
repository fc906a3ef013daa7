package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * An EMS transport priority setting
 *
 *
 */
public class PalletEMSOrderPriority implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Get field names
	 */
	public static String[] getFieldNames()
	{
		// Keep these names in step with the declared field names below.
		return new String[] { "transferpoint", "priority" };
	}

	@PropertyTooltip("EMS transfer point entity id")
	@StringProperty(allowEmpty = false)
	protected String transferpoint;

	/**
	 * The tooltip states the unit and how the value is used. Larger values make a waiting pallet
	 * look older.
	 */
	@PropertyTooltip("transport priority modifier (in seconds)<br>This is added to the waiting time to influcence which waiting pallet is picked up next")
	protected long priority;

	/**
	 * Default constructor
	 */
	public PalletEMSOrderPriority()
	{
	}

	/**
	 * Constructor
	 * 
	 * @param transferpoint EMS transfer point entity id
	 * @param priority EMS transport priority modifier
	 */
	public PalletEMSOrderPriority(String transferpoint, long priority)
	{
		this.transferpoint = transferpoint;
		this.priority = priority;
	}

	@Override
	public String toString()
	{
		return "PalletEMSTransferpointPriority [transferpoint=" + transferpoint + ", priority=" + priority + "]";
	}

	/**
	 * @return the transferpoint
	 */
	public String getTransferpoint()
	{
		return transferpoint;
	}

	/**
	 * @param transferpoint the transferpoint to set
	 */
	public void setTransferpoint(String transferpoint)
	{
		this.transferpoint = transferpoint;
	}

	/**
	 * @return the priority
	 */
	public long getPriority()
	{
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(long priority)
	{
		this.priority = priority;
	}
}
