/*
 * Error robot for tracking errors: it hands the base class the OverheadTrackingErrorGenerator
 * type, and for each such entity it registers itself and supplies that entity's tracking error
 * probability.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadTrackingErrorGenerator;

public class OverheadTrackingErrorRobot extends AbstractOverheadErrorRobot<OverheadTrackingErrorGenerator> {

	private static final long serialVersionUID = 1L;

	public OverheadTrackingErrorRobot() {
		super(OverheadTrackingErrorGenerator.class);
	}

	@Override
	protected void register(OverheadTrackingErrorGenerator entity) {
		entity.setOverheadTrackingErrorRobot(this);
	}

	@Override
	protected double getProbability(OverheadTrackingErrorGenerator entity) {
		return entity.getTrackingErrorErrorProbability();
	}

	@Override
	protected String getErrorTypeDescription() {
		return "TrackingError";
	}
}
