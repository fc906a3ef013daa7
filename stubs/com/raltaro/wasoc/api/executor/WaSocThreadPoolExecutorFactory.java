// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.executor;

import java.util.concurrent.ExecutorService;

/**
 * Owns the threads of a set of connections.
 */
public interface WaSocThreadPoolExecutorFactory {

	/** Starts every registered connection. */
	void startAll();

	/** Stops every registered connection and the delivery threads. */
	void stopAll();

	/** The pool running the socket threads; shut it down after stopAll. */
	ExecutorService getExecutorService();
}
