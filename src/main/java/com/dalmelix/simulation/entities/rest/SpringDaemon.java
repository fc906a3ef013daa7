/*
 * Runnable that starts a SpringAppForRest on its own thread and keeps that thread alive until
 * stopDaemon is called.
 */
package com.dalmelix.simulation.entities.rest;

public class SpringDaemon implements Runnable {

	protected SpringAppForRest springApp = null;
	private volatile boolean keepRunning = true;
	private RestServerEntity connector;

	public SpringDaemon configure(SpringAppForRest mySpringApp, RestServerEntity myConnector) {
		this.springApp = mySpringApp;
		this.connector = myConnector;
		return this;
	}

	protected void onStart() {
		connector.logInfo("Starting Spring " + springApp + " ...");
		this.springApp.start();
		connector.logInfo("Spring " + springApp + " started");
	}

	protected void onStop() {
		connector.logInfo("Stopping Spring " + springApp + " ...");
		this.springApp.stop();
		connector.logInfo("Spring " + springApp + " stopped");
	}

	@Override
	public void run() {
		System.out.println("AntSimSpringDaemon running...");
		// The flag check and the start share one lock. A stopDaemon call made earlier therefore
		// skips the start, and one made during the start waits until it finishes.
		synchronized (this) {
			if (!keepRunning) {
				return;
			}
			onStart();
		}
		try {
			while (keepRunning) {
				// Polls the flag at the core's reaction delay, so the thread ends up to one delay
				// after stopDaemon clears it.
				Thread.sleep(connector.getCore().getReactionDelay());
			}
		} catch (InterruptedException e) {
			connector.logError("Unexpected Exception: " + e, e);
		}
	}

	public synchronized void stopDaemon() {
		onStop();
		keepRunning = false;
	}
}
