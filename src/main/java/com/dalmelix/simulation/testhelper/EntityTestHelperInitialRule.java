/*
 * One-shot rule whose check always passes, so it acts on the first pass.
 */
package com.dalmelix.simulation.testhelper;

public abstract class EntityTestHelperInitialRule extends EntityTestHelperSimpleRule {
	@Override
	public boolean check() {
		return true;
	}
}
