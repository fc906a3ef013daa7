/*
 * Contract for confirmation error sources: a confirmation error robot is injected, and their
 * confirmation error probability is read.
 */
package com.dalmelix.simulation.entities.translog.errorgeneration;

import com.dalmelix.simulation.entities.translog.OverheadConfirmationErrorRobot;

public interface OverheadConfirmationErrorGenerator extends ErrorGenerator {

	void setOverheadConfirmationErrorRobot(OverheadConfirmationErrorRobot robot);

	double getConfirmationErrorProbability();

}
