/*
 * Holds one forced-error setting. The acknowledge code is fixed at construction and clamped to
 * zero or more; the order flag, order code and reset flag can be changed by setters that return
 * this, so calls can be chained.
 */
package com.dalmelix.simulation.entities;

public class TT08xxForceErrorCondition
{
	private final int		ackCode;
	private boolean	forceErrorOnOrder	= false;
	private int		orderCode			= 0;
	private boolean	resetError;

	public TT08xxForceErrorCondition(int errAckCode)
	{
		// Negative codes become 0; for example, -5 is stored as 0, so getAckCode never returns a
		// negative value.
		if (errAckCode < 0)
			errAckCode = 0;

		this.ackCode = errAckCode;
	}

	public int getAckCode()
	{
		return ackCode;
	}

	public boolean isForceOnOrder()
	{
		return forceErrorOnOrder;
	}

	public TT08xxForceErrorCondition setForceErrorOnOrder(boolean forceErrorOnOrder)
	{
		this.forceErrorOnOrder = forceErrorOnOrder;
		return this;
	}

	public int getOrderCode()
	{
		return orderCode;
	}

	public TT08xxForceErrorCondition setOrderCode(int orderCode)
	{
		this.orderCode = orderCode;
		return this;
	}

	public boolean isResetError()
	{
		return resetError;
	}

	public TT08xxForceErrorCondition setResetError(boolean resetError)
	{
		this.resetError = resetError;
		return this;
	}

	@Override
	public String toString()
	{
		return "ForceErrorOnOrder = " + forceErrorOnOrder + " forceErrorOnOrderCode = " + orderCode
				+ " errorAcknowledge = " + ackCode + " resetError = " + resetError;
	}

}
