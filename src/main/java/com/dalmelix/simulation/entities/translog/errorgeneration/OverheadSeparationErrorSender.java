/*
 * Contract for separation error senders: a separation error robot is injected, and their
 * separation error probability is read.
 */
package com.dalmelix.simulation.entities.translog.errorgeneration;

import com.dalmelix.simulation.entities.translog.OverheadSeparationErrorRobot;

public interface OverheadSeparationErrorSender extends ErrorGenerator {

	void setOverheadSeparationErrorRobot(OverheadSeparationErrorRobot robot);

	double getSeparationErrorProbability();

}
