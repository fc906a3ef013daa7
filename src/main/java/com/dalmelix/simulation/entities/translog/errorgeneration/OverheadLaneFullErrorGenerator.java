/*
 * Contract for lane-full error sources: a lane-full error robot is injected, and their lane-full
 * error probability is read.
 */
package com.dalmelix.simulation.entities.translog.errorgeneration;

import com.dalmelix.simulation.entities.translog.OverheadLaneFullErrorRobot;

public interface OverheadLaneFullErrorGenerator extends ErrorGenerator{

	void setOverheadLaneFullErrorRobot(OverheadLaneFullErrorRobot robot);

	double getLaneFullErrorProbability();

}
