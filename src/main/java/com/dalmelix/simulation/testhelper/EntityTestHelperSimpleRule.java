/*
 * One-shot rule: it is removed after its first successful check.
 */
package com.dalmelix.simulation.testhelper;

public abstract class EntityTestHelperSimpleRule implements EntityTestHelperRule {
	@Override
	public boolean done() {
		return true;
	}
}
