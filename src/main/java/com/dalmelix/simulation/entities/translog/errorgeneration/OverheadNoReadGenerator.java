/*
 * Contract for no-read error sources: a no-read error robot is injected, and their no-read
 * probability is read.
 */
package com.dalmelix.simulation.entities.translog.errorgeneration;

import com.dalmelix.simulation.entities.translog.OverheadNoReadErrorRobot;

public interface OverheadNoReadGenerator extends ErrorGenerator {

	void setOverheadNoReadErrorRobot(OverheadNoReadErrorRobot robot);

	double getNoReadErrorProbability();

}
