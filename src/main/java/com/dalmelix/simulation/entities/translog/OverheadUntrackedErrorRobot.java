/*
 * Error robot for untracked errors: it registers itself with each OverheadUntrackedGenerator,
 * takes the error probability from that generator and labels its errors "Untracked".
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadUntrackedGenerator;

public class OverheadUntrackedErrorRobot extends AbstractOverheadErrorRobot<OverheadUntrackedGenerator> {

	private static final long serialVersionUID = 1L;

	public OverheadUntrackedErrorRobot() {
		super(OverheadUntrackedGenerator.class);
	}

	@Override
	protected void register(OverheadUntrackedGenerator entity) {
		entity.setOverheadUntrackedErrorRobot(this);
	}

	@Override
	protected double getProbability(OverheadUntrackedGenerator entity) {
		return entity.getUntrackedErrorProbability();
	}

	@Override
	protected String getErrorTypeDescription() {
		return "Untracked";
	}
}
