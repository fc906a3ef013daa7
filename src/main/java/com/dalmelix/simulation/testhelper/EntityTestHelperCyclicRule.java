/*
 * Rule that is never done, so it can act on every pass.
 */
package com.dalmelix.simulation.testhelper;

public abstract class EntityTestHelperCyclicRule implements EntityTestHelperRule {
	@Override
	public boolean done() {
		return false;
	}
}
