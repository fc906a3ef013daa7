package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelInfo;

import java.io.Serializable;

/**
 * run-time state variables for fill level info for a CS conveyor.
 */
public class CsFillLevelInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** container object */
	protected transient ISdxpFillLevelParameterContainer container;

	/** most recent fill level info sent to the SOC or null */
	@RuntimeState
	protected SdxpCsFillLevelInfo lastSentInfo;

	/** most recent fill level info calculated within the simulated program or null */
	@RuntimeState
	protected SdxpCsFillLevelInfo lastCalculated;

	/** most recent LU count on the conveyor */
	@RuntimeState
	protected int lastCount;

	/**
	 * most recent time (milliseconds since 1.1.1970) when fill level info was sent to the SOC.
	 */
	@RuntimeState
	protected long lastInfoTime;

	/*
	 * construction
	 */

	/** empty constructor */
	protected CsFillLevelInfo()
	{
	}

	/**
	 * The container is transient and is not restored by Java serialization. The protected
	 * constructor leaves it null, and getParam needs it set.
	 */
	public CsFillLevelInfo(ISdxpFillLevelParameterContainer container)
	{
		this.container = container;
	}

	/*
	 * getter
	 */

	/** @return most recent fill level info sent to the SOC or <code>null</code> */
	public SdxpCsFillLevelInfo getLastSentInfo()
	{
		return lastSentInfo;
	}

	/** @return most recent fill level info calculated within the simulated program or <code>null</code> */
	public SdxpCsFillLevelInfo getLastCalculated()
	{
		return lastCalculated;
	}

	/** @return most recent LU count on the conveyor */
	public int getLastCount()
	{
		return lastCount;
	}

	/**
	 * @return most recent time (milliseconds since 1.1.1970) when fill level info was sent to the SOC.
	 */
	public long getLastInfoTime()
	{
		return lastInfoTime;
	}

	/** @return the fill level parameters of the container */
	public CsFillLevelParam getParam()
	{
		return container.getFillLevelParam();
	}

	/*
	 * tracking changes
	 */

	/**
	 * track most recently calculated fill level values.
	 * @param newCount new LU count
	 * @param info fill level info calculation results
	 * @param sent was a fill level info telegram actually sent to the SOC?
	 */
	public void track(int newCount, SdxpCsFillLevelInfo info, boolean sent)
	{
		// Count and calculated info are updated on every call, even when nothing was sent. So
		// isSendOnChange compares counts with the last calculated count, not the last sent one.
		lastCount = newCount;
		lastCalculated = info;

		if (sent)
		{
			lastSentInfo = info;
			// Uses wall-clock time from System.currentTimeMillis.
			lastInfoTime = System.currentTimeMillis();
		}
	}

	/**
	 * check whether the fill level information has changed such that fill level info should be sent.<br>
	 * The change refers to only those fill level and availability values for which "SendOnChange" is switched on within the
	 * {@link #getParam() fill level parameters}.
	 * @param newCount new fill level count
	 * @param newInfo new fill level info
	 * @return true if tracked values have been changed or no info has been sent till now
	 */
	public boolean isSendOnChange(int newCount, SdxpCsFillLevelInfo newInfo)
	{
		// nothing has been sent so far
		if (lastSentInfo == null)
			return true;

		// A threshold of 0 disables the limit. Otherwise the new count must end strictly above it:
		// with threshold 5, going 4→5 does not send, but 5→6 does.
		if (getParam().isSendOnIncrease() && (newCount > lastCount))
		{
			if (getParam().getThresholdSendOnIncrease() == 0 || newCount > getParam().getThresholdSendOnIncrease())
				return true;
		}

		if (getParam().isSendOnDecrease() && (newCount < lastCount))
		{
			// Mirrors the increase rule. With threshold 3, going 4→3 does not send, but 3→2 does.
			if (getParam().getThresholdSendOnDecrease() == 0 || newCount < getParam().getThresholdSendOnDecrease())
				return true;
		}

		// Availability is compared with the last sent info. newInfo.getAvailable() must not be
		// null while this check is enabled.
		if (getParam().isSendOnAvailabilityChange() && !newInfo.getAvailable().equals(lastSentInfo.getAvailable()))
			return true;

		// no change
		return false;
	}

}
