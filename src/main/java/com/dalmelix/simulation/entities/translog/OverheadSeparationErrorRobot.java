/*
 * Error robot for separation errors: it hands the base class the OverheadSeparationErrorSender
 * type, and for each such entity it registers itself and supplies that entity's separation error
 * probability.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadSeparationErrorSender;

public class OverheadSeparationErrorRobot extends AbstractOverheadErrorRobot<OverheadSeparationErrorSender> {

	private static final long serialVersionUID = 1L;

	public OverheadSeparationErrorRobot() {
		super(OverheadSeparationErrorSender.class);
	}

	@Override
	protected void register(OverheadSeparationErrorSender entity) {
		entity.setOverheadSeparationErrorRobot(this);
	}

	@Override
	protected double getProbability(OverheadSeparationErrorSender entity) {
		return entity.getSeparationErrorProbability();
	}

	@Override
	protected String getErrorTypeDescription() {
		return "SeparationError";
	}
}
