// Stand-in for the outside library org.renbevan (not served by any registry): progress of one processing element.
package org.renbevan.core.element.base;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Work is counted in percent (0..100). */
public class TaskMonitor implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(TaskMonitor.class);

	private final String elementId;
	private int work;

	public TaskMonitor(String elementId) {
		this.elementId = elementId;
	}

	public synchronized void reset() {
		work = 0;
	}

	public synchronized void logWork(int amount) {
		work = Math.min(100, work + Math.max(0, amount));
		logger.debug("[{}] {}% done.", elementId, work);
	}

	public synchronized void logDone() {
		work = 100;
		logger.debug("[{}] done.", elementId);
	}
}
