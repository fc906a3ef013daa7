/*
 * Specializes the generic error robot for lane-full errors: register links each
 * OverheadLaneFullErrorGenerator back to this robot, getProbability reads that generator's
 * lane-full probability, and the error type is labelled LaneFullError.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadLaneFullErrorGenerator;

public class OverheadLaneFullErrorRobot extends AbstractOverheadErrorRobot<OverheadLaneFullErrorGenerator> {
	private static final long serialVersionUID = 1L;

	public OverheadLaneFullErrorRobot() {
		super(OverheadLaneFullErrorGenerator.class);
	}

	@Override
	protected void register(OverheadLaneFullErrorGenerator entity) {
		entity.setOverheadLaneFullErrorRobot(this);
	}

	@Override
	protected double getProbability(OverheadLaneFullErrorGenerator entity) {
		return entity.getLaneFullErrorProbability();
	}

	@Override
	protected String getErrorTypeDescription() {
		return "LaneFullError";
	}
}
