/*
 * Specializes the generic error robot for stuck-carrier generators: register links the robot to
 * each generator passed in, the probability comes from that generator's stuck probability, and
 * errors are labelled CarrierStuck.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadCarrierStuckGenerator;

public class OverheadCarrierStuckErrorRobot extends AbstractOverheadErrorRobot<OverheadCarrierStuckGenerator>
{
	private final static long serialVersionUID = 1;

	public OverheadCarrierStuckErrorRobot()
	{
		super(OverheadCarrierStuckGenerator.class);
	}

	@Override
	protected void register(OverheadCarrierStuckGenerator entity)
	{
		entity.setOverheadCarrierStuckErrorRobot(this);
	}

	@Override
	protected double getProbability(OverheadCarrierStuckGenerator entity)
	{
		return entity.getStuckProbability();
	}

	@Override
	protected String getErrorTypeDescription()
	{
		return "CarrierStuck";
	}
}
