/*
 * One-shot rule that fires once core time reaches coreTime. With coreTime 500, it acts on the
 * first pass where now() is at least 500 and is then removed.
 */
package com.dalmelix.simulation.testhelper;

import com.dalmelix.simulation.core.Core;

public abstract class EntityTestHelperTimedRule extends EntityTestHelperSimpleRule {
	private final long coreTime;
	private final Core core;

	public EntityTestHelperTimedRule(Core core, long coreTime) {
		this.coreTime = coreTime;
		this.core = core;
	}

	@Override
	public boolean check() {
		return core.now() >= coreTime;
	}
}
