/*
 * Carrier no-read kinds, each with three flags: NORMAL has all false, BROKEN_CARRIER all true, and
 * the other three are no-read but not persistent.
 */
package com.dalmelix.simulation.entities.translog;

public enum OverheadCarrierNoReadType
{
	NORMAL(false, false, false),
	BROKEN_CARRIER(true, true, true),
	BROKEN_SCANNER(true, false, true),
	BROKEN_STATION(true, false, true),
	LANE_FINAL_OR_LAST_CALL(true, false, true);

	private final boolean isNoRead;
	private final boolean isPersistent;
	/**
	 * Holds the same value as isNoRead in every constant.
	 */
	private final boolean noReadType;

	OverheadCarrierNoReadType(final boolean isNoRead, final boolean isPersistent, final boolean noReadType)
	{
		this.isNoRead = isNoRead;
		this.isPersistent = isPersistent;
		this.noReadType = noReadType;
	}

	public boolean isNoReadType()
	{
		return noReadType;
	}

	public boolean isNoRead()
	{
		return isNoRead;
	}

	public boolean isPersistent()
	{
		return isPersistent;
	}
}
