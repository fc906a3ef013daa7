/*
 * Specialises the generic overhead error robot for loading units that disappear. The constructor
 * passes OverheadLoadingUnitDisappearedGenerator.class to the base class. register links each such
 * generator back to this robot. The chance of raising the error comes from the generator's
 * disappear probability, and the error is labelled LoadingUnitDisappeared.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadLoadingUnitDisappearedGenerator;

public class OverheadLoadingUnitDisappearedErrorRobot extends AbstractOverheadErrorRobot<OverheadLoadingUnitDisappearedGenerator>
{
	private static final long serialVersionUID = 1L;

	public OverheadLoadingUnitDisappearedErrorRobot()
	{
		super(OverheadLoadingUnitDisappearedGenerator.class);
	}

	@Override
	protected void register(OverheadLoadingUnitDisappearedGenerator entity)
	{
		entity.setOverheadLoadingUnitDisappearedErrorRobot(this);
	}

	@Override
	protected double getProbability(OverheadLoadingUnitDisappearedGenerator entity)
	{
		return entity.getDisappearProbability();
	}

	@Override
	protected String getErrorTypeDescription()
	{
		return "LoadingUnitDisappeared";
	}
}
