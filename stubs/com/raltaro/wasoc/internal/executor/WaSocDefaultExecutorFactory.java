// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.internal.executor;

import com.raltaro.wasoc.api.executor.WaSocThreadPoolExecutorFactory;
import com.raltaro.wasoc.internal.nio.NioSocketConnection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Socket threads run in one cached pool; telegrams and link callbacks of a connection are
 * delivered in order on the single thread of its execution group. All threads are daemons.
 */
public class WaSocDefaultExecutorFactory implements WaSocThreadPoolExecutorFactory {

	private final ExecutorService executorService = Executors.newCachedThreadPool(threads("wasoc-io"));
	private final Map<String, ExecutorService> groups = new ConcurrentHashMap<>();
	private final List<NioSocketConnection> connections = new CopyOnWriteArrayList<>();
	private volatile boolean started;

	private static ThreadFactory threads(String prefix) {
		AtomicInteger count = new AtomicInteger();
		return r -> {
			Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		};
	}

	public void register(NioSocketConnection connection) {
		connections.add(connection);
		if (started) {
			connection.start();
		}
	}

	public void unregister(NioSocketConnection connection) {
		connections.remove(connection);
		connection.stop();
	}

	@Override
	public synchronized void startAll() {
		started = true;
		connections.forEach(NioSocketConnection::start);
	}

	@Override
	public synchronized void stopAll() {
		started = false;
		connections.forEach(NioSocketConnection::stop);
		groups.values().forEach(ExecutorService::shutdown);
		groups.clear();
	}

	@Override
	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * The delivery thread of an execution group, or null when the factory is not running.
	 */
	public ExecutorService getGroupExecutor(String group) {
		if (!started) {
			return null;
		}
		return groups.computeIfAbsent(group, g -> Executors.newSingleThreadExecutor(threads("wasoc-" + g)));
	}
}
