// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api;

import com.raltaro.wasoc.api.cfg.WaSocConnectionCfg;
import com.raltaro.wasoc.internal.executor.WaSocDefaultExecutorFactory;
import com.raltaro.wasoc.internal.nio.NioSocketConnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the connections and keeps them by name. Connections start with
 * {@link WaSocDefaultExecutorFactory#startAll()} (or at once when the factory already runs) and stop
 * with its stopAll().
 */
public class WaSocConnectionRegistry {

	private final WaSocDefaultExecutorFactory executorFactory;
	private final Map<String, WaSocConnection> connections = new ConcurrentHashMap<>();

	public WaSocConnectionRegistry(WaSocDefaultExecutorFactory executorFactory) {
		this.executorFactory = executorFactory;
	}

	public WaSocConnection configureConnection(WaSocConnectionCfg cfg, WaSocTelegramHandler handler) {
		return configureConnection(cfg, handler, null);
	}

	/**
	 * A second configuration under the same name replaces (and stops) the first.
	 */
	public WaSocConnection configureConnection(WaSocConnectionCfg cfg, WaSocTelegramHandler handler, WaSocConnectionObserver observer) {
		NioSocketConnection connection = new NioSocketConnection(cfg, handler, observer, executorFactory);
		WaSocConnection old = connections.put(cfg.getName(), connection);
		if (old instanceof NioSocketConnection) {
			executorFactory.unregister((NioSocketConnection) old);
		}
		executorFactory.register(connection);
		return connection;
	}

	public WaSocConnection getConnection(String name) {
		return name == null ? null : connections.get(name);
	}
}
