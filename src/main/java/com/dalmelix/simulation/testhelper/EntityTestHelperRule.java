/*
 * Contract the helper's loop evaluates on each pass: check, action, done.
 */
package com.dalmelix.simulation.testhelper;

public interface EntityTestHelperRule {
	public boolean check();
	public void action();
	public boolean done();
}
