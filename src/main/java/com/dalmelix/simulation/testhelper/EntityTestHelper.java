/*
 * Runs a scripted simulation test against a Core. run() names any entity that has no id, calls
 * onAttributesChanged on each entity, resets the core and enters runtime mode. It then queues one
 * event per registered assertions object and loops, evaluating the rules and scheduling one core
 * event per pass, until core time reaches the timeout or a stop condition holds. Rules, assertions
 * and stop conditions therefore have to be added before run(). The run ends by exiting runtime
 * mode and disposing the core.
 */
package com.dalmelix.simulation.testhelper;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntityTestHelper {
	private final List<EntityTestHelperStopCondition> stopConditions;
	private final List<EntityTestHelperRule> rules;
	private final List<EntityTestHelperAssertions> assertions;

	private final Core core;
	private final int timeout;

	/**
	 * Static, so the count is shared by every helper in the JVM and only labels the log message.
	 */
	private static int runId = 0;

	public EntityTestHelper(Core core, int timeout) {
		this.core = core;
		this.timeout = timeout;
		this.stopConditions = new ArrayList<EntityTestHelperStopCondition>();
		this.rules = new ArrayList<EntityTestHelperRule>();
		this.assertions = new ArrayList<EntityTestHelperAssertions>();

		// Static switch on Entity, set when the helper is constructed, before any run.
		Entity.setExecuteRealtimeAsCoretime(true);
	}

	public void run() {
		run(false, false);
	}

	public void run(boolean printEvents, boolean printHiddenEvents) {
		runId++;

		// Element 0 is getStackTrace and element 1 is this method, so element 2 is whatever called
		// this overload.
		StackTraceElement trace = Thread.currentThread().getStackTrace()[2];
		String methodName = trace.getMethodName();
		String className = trace.getClassName();
		String message = "run entity test #" + runId + " from " + className + "." + methodName
				+ "() with " + rules.size() + " rules and " + assertions.size() + " assertions...";

		System.out.println(message);
		core.logInfo(this, message);

		init();

		core.enterRuntimeMode();

		// add assertions to core
		for (EntityTestHelperAssertions assertion : assertions) {
			// Clamps the assertion time to the timeout: an assertions object with the default time
			// of Long.MAX_VALUE and a timeout of 1000 is queued at time 1000.
			long time = Math.min(timeout, assertion.getTime());

			EntityTestHelperAssertionsEvent event = new EntityTestHelperAssertionsEvent();
			event.setAssertions(assertion);
			event.setTime(time);

			core.addEvent(event);
		}

		// main run loop
		while (core.now() < timeout && !checkStopConditions()) {
			Iterator<EntityTestHelperRule> iterator = rules.iterator();

			while (iterator.hasNext()) {
				EntityTestHelperRule rule = iterator.next();

				// One-shot rules are dropped after their first successful check, so their action
				// runs once. Cyclic rules stay and act on every pass where check() holds.
				if (rule.done()) {
					if (rule.check()) {
						rule.action();
						iterator.remove();
					}
				} else {
					if (rule.check()) {
						rule.action();
					}
				}
			}

			// Each outer pass runs the rules once and then advances exactly one core event.
			Event event = core.schedule();

			if (printEvents && (printHiddenEvents || !event.isHide())) {
				System.out.println("schedule event: " + event);
			}
		}

		core.exitRuntimeMode();
		core.dispose();
	}

	public void init() {
		// set entity ids
		int entityNo = 0;
		for (Entity entity : core.getEntities()) {
			// The counter only advances for entities without an id: unnamed entities of classes
			// Foo and then Bar become Foo0 and Bar1.
			if (entity.getId().isEmpty()) {
				entity.setId(entity.getClass().getSimpleName() + entityNo++);
			}
		}
		// Runs only after the first loop has assigned every missing id.
		for (Entity entity : core.getEntities()) {
			entity.onAttributesChanged();
		}
		core.reset();
	}

	public boolean checkStopConditions() {
		for (EntityTestHelperStopCondition stopCondition : stopConditions) {
			if (stopCondition.check()) {
				return true;
			}
		}
		return false;
	}

	public void addRule(EntityTestHelperRule rule) {
		rules.add(rule);
	}

	public void addAssertions(EntityTestHelperAssertions assertion) {
		this.assertions.add(assertion);
	}

	public void addStopCondition(EntityTestHelperStopCondition stopCondition) {
		stopConditions.add(stopCondition);
	}
}
