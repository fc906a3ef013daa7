/*
 * Carries an error acknowledge code fixed at construction, together with a settable order string
 * and a reset flag, and prints all three in toString.
 */
package com.dalmelix.simulation.entities;

public class PalletEMSForceErrorCondition
{
	private final int ackCode;
	protected String order;
	// should this error be cleared?
	private boolean resetError;

	public PalletEMSForceErrorCondition(int errAckCode)
	{
		// Negative codes are clamped: new PalletEMSForceErrorCondition(-5) stores 0, while 0 and
		// larger values pass through unchanged.
		if ( errAckCode < 0)
		{
			errAckCode = 0;
		}

		ackCode = errAckCode;
	}

	public int getAckCode()
	{
		return ackCode;
	}

	public String getOrder()
	{
		return order;
	}

	public void setOrder(String order)
	{
		this.order = order;
	}

	public boolean isResetError()
	{
		return resetError;
	}

	public PalletEMSForceErrorCondition setResetError(boolean resetError)
	{
		this.resetError = resetError;
		return this;
	}

	@Override
	public String toString()
	{
		return "ErrorAcknowledge = " + ackCode + "order = " + order + " resetError = " + resetError;
	}
}
