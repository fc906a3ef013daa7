package com.dalmelix.simulation.entities.periodicactionrobot;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.testutil.RunningCore;

/**
 * A robot whose action executor comes from a subclass, as a plugin provides it, run by a running core.
 */
class PeriodicActionRobotTest {

	/** A robot stopped and started again sets up its new action executor before the worker runs it */
	@Test
	void restartedRobotSetsUpItsNewExecutor() throws Exception {
		List<Boolean> setUpWhenRun = new CopyOnWriteArrayList<>();
		PeriodicActionRobot robot = new PeriodicActionRobot() {
			@Override
			protected ActionExecutor createActionExecutor() {
				return new ActionExecutor() {
					private boolean setUp;

					public void setup(String id, List<ActionParameter> parameters) {
						setUp = true;
					}

					public ActionResult execute(String id, int workerNo, boolean disabled, List<ActionParameter> parameters) {
						setUpWhenRun.add(setUp);
						return new ActionResult("action", 1, false);
					}

					public void reset() {
					}
				};
			}
		};
		robot.setNumberOfWorkers(1);
		robot.setFixedSleep(0);
		try (RunningCore running = new RunningCore(robot).start()) {
			// As the animation's play button does
			running.core.setRunning(true);
			for (int start = 1; start <= 2; start++) {
				int before = setUpWhenRun.size();
				robot.startRobot();
				RunningCore.waitFor(() -> setUpWhenRun.size() > before, "an action after start " + start);
				robot.stopRobot();
			}
		}
		assertFalse(setUpWhenRun.contains(false), setUpWhenRun.toString());
	}
}
