/*
 * Contract for tracking error sources: a tracking error robot is injected, and their tracking
 * error probability is read.
 */
package com.dalmelix.simulation.entities.translog.errorgeneration;

import com.dalmelix.simulation.entities.translog.OverheadTrackingErrorRobot;

public interface OverheadTrackingErrorGenerator extends ErrorGenerator {

	void setOverheadTrackingErrorRobot(OverheadTrackingErrorRobot robot);

	double getTrackingErrorErrorProbability();

}
