// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api;

/**
 * Link state callbacks; called on the connection's execution group thread.
 */
public interface WaSocConnectionObserver {

	void onConnect();

	void onDisconnect();

	void onException(String message, Throwable throwable);
}
