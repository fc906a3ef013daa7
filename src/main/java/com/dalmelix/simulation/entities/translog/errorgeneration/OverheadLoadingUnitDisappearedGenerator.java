/*
 * Contract for sources of disappearing loading units: a disappearance error robot is injected, and
 * their disappear probability is read.
 */
package com.dalmelix.simulation.entities.translog.errorgeneration;

import com.dalmelix.simulation.entities.translog.OverheadLoadingUnitDisappearedErrorRobot;

public interface OverheadLoadingUnitDisappearedGenerator extends ErrorGenerator{

	void setOverheadLoadingUnitDisappearedErrorRobot(OverheadLoadingUnitDisappearedErrorRobot robot);

	double getDisappearProbability();

}
