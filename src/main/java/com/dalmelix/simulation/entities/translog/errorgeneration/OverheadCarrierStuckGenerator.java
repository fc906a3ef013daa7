/*
 * Contract for units that can make carriers get stuck: a stuck error robot is injected, and the
 * stuck probability is read.
 */
package com.dalmelix.simulation.entities.translog.errorgeneration;

import com.dalmelix.simulation.entities.translog.OverheadCarrierStuckErrorRobot;

public interface OverheadCarrierStuckGenerator extends ErrorGenerator {

	void setOverheadCarrierStuckErrorRobot(OverheadCarrierStuckErrorRobot carrierStuckErrorRobot);

	double getStuckProbability();

}
