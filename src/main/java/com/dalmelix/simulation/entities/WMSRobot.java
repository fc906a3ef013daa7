/*
 * Runs subclass business logic on a repeating poll. onStarted queues the first poll event.
 * onSynchPollBuisnessLogic stamps the shared runnable with the current core time and hands it to a
 * pooled thread. The runnable calls onAsynchPollBusinessLogic, which runs onBuisnessLogic and
 * queues the next poll. onReset must run before polling because it creates the runnable.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.events.WMSRobotPollBusinessLogicEvent;

public abstract class WMSRobot extends Robot {
	private static final long serialVersionUID = 1L;

	protected long defaultPollingRate = 5000;

	protected transient WMSRobotRunnable runnable; 

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();

		defaultPollingRate = this.getLongProperty("defaultPollingRate");
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		this.setLongProperty("defaultPollingRate", defaultPollingRate, 0L, "WMS Robot");
	}

	@Override
	public void onReset() {
		super.onReset();

		runnable = new WMSRobotRunnable(this);
	}

	
	/**
	 * Schedules the WMSRobotPollBusinessLogicEvent
	 */
	@Override
	public void onStarted() {
		super.onStarted();
		core.addEvent(new WMSRobotPollBusinessLogicEvent(defaultPollingRate, this));
	}
	
	
	/**
	 * Executes onAsynchPollBusinessLogic() on a pooled thread.
	 */
	public void onSynchPollBuisnessLogic() {
		runnable.setTime(core.now());
		executePooledThread(runnable);
	}

	public void onAsynchPollBusinessLogic(long time) {
		long nextPollingTime = onBuisnessLogic(time);
		// A result of zero or less falls back to the default, so returning 0 with the default 5000
		// queues the next poll at now + 5000.
		if(nextPollingTime <= 0)
			nextPollingTime = defaultPollingRate;

		// This runs on a pooled thread, so queuing the event is guarded by the core mutex.
		synchronized(core.getMutex()) {
			core.addEvent(new WMSRobotPollBusinessLogicEvent(core.now() + nextPollingTime, this));
		}
	}


	public abstract long onBuisnessLogic(long time);

}
