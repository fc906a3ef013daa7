/*
 * Contract for untracked error sources: an untracked error robot is injected, and their untracked
 * error probability is read.
 */
package com.dalmelix.simulation.entities.translog.errorgeneration;

import com.dalmelix.simulation.entities.translog.OverheadUntrackedErrorRobot;

public interface OverheadUntrackedGenerator extends ErrorGenerator {

	void setOverheadUntrackedErrorRobot(OverheadUntrackedErrorRobot robot);

	double getUntrackedErrorProbability();

}
