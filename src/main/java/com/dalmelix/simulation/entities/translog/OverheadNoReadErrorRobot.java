/*
 * Specialises the generic overhead error robot for no-read errors. The constructor passes
 * OverheadNoReadGenerator.class to the base class. register links each such generator back to this
 * robot. The error chance is the generator's no-read probability, and the error is labelled
 * NoRead.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadNoReadGenerator;

public class OverheadNoReadErrorRobot extends AbstractOverheadErrorRobot<OverheadNoReadGenerator>
{
	private static final long serialVersionUID = 1L;

	public OverheadNoReadErrorRobot()
	{
		super(OverheadNoReadGenerator.class);
	}

	@Override
	protected void register(OverheadNoReadGenerator entity)
	{
		entity.setOverheadNoReadErrorRobot(this);
	}

	@Override
	protected double getProbability(OverheadNoReadGenerator entity)
	{
		return entity.getNoReadErrorProbability();
	}

	@Override
	protected String getErrorTypeDescription()
	{
		return "NoRead";
	}
}
