/*
 * Loads a simulation model from the first argument or a built-in default path, resets it, enters
 * runtime mode and puts one bin onto the conveyor "BinConveyor0". It then runs events one at a
 * time, prints each event that is not hidden, and sleeps so that simulated time does not run ahead
 * of wall-clock time.
 */
package com.dalmelix.simulation.examples;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.items.Bin;

public class HeadlessExample {

	public static void main(String[] args) throws Exception {
		Core.init();
		Core core = Core.load(args.length > 0 ? args[0] : "D:/Daten/example.user/Desktop/test.bin");

		core.reset();
		core.enterRuntimeMode();

		Bin testBin = new Bin(core);
		testBin.setId("012345678");
		BinConveyor testConveyor = (BinConveyor)core.getEntityById("BinConveyor0");
		testConveyor.onInput(null, testBin);

		// run headless
		while (true) {
			long systemTime1 = System.currentTimeMillis();
			long coreTime1 = core.now();
			Event event = core.schedule();
			if (!event.hide()) {
				System.out.println(core.now() + ": " + event);
			}

			// stop at all costs after 1 day
			if (core.now() > 86_400_000) {
				System.out.println("simulation stopped after one day.");
				break;
			}

			long systemTime2 = System.currentTimeMillis();
			long coreTime2 = core.now();

			// wait for coretime elapsed more than systemTime elapsed
			long deltaCoreTime = coreTime2 - coreTime1;
			long deltaSystemTime = systemTime2 - systemTime1;
			// Example: if one event moved core time forward by 500 and took 20 ms of real time,
			// delta is 480 and the loop sleeps 480 ms. A delta below 1 means there is no wait.
			long delta = deltaCoreTime - deltaSystemTime;
			if (delta >= 1) {
				Thread.sleep(delta);
			}
		}

		core.exitRuntimeMode();
		core.dispose();
	}
}
