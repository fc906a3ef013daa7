/*
 * Checked before each loop pass, and any true result ends the run.
 */
package com.dalmelix.simulation.testhelper;

public interface EntityTestHelperStopCondition {
	public boolean check();
}
