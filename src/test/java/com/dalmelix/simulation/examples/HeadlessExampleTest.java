package com.dalmelix.simulation.examples;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * HeadlessExample with the shipped model (/examples/headless.json, two bin conveyors in a loop) named by
 * its first argument: it prints the events of the bin it puts on BinConveyor0 in real time. The test
 * reads what it prints for about two seconds, then interrupts its real-time loop.
 */
class HeadlessExampleTest {

	@Test
	void printsTheEventsOfTheShippedModel() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		Throwable[] error = new Throwable[1];
		Thread thread = new Thread(() -> {
			try {
				HeadlessExample.main(new String[] { "/examples/headless.json" });
			} catch (InterruptedException e) {
				// stopped by the test
			} catch (Throwable e) {
				error[0] = e;
			}
		}, "headless-example");
		System.setOut(new PrintStream(buffer, true));
		try {
			thread.start();
			long end = System.currentTimeMillis() + 10000;
			while (!buffer.toString().contains("ItemMovedEvent") && System.currentTimeMillis() < end && thread.isAlive()) {
				Thread.sleep(50);
			}
		} finally {
			thread.interrupt();
			thread.join(5000);
			System.setOut(out);
		}
		String printed = buffer.toString();
		System.out.print(printed);
		assertFalse(thread.isAlive());
		assertTrue(error[0] == null, String.valueOf(error[0]));
		assertTrue(printed.contains("0: StartedEvent"), printed);
		assertTrue(printed.contains("ItemMovedEvent") && printed.contains("output=BinConveyor0") && printed.contains("item=012345678"), printed);
	}
}
