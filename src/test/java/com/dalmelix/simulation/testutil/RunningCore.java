package com.dalmelix.simulation.testutil;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

/**
 * A Core with the given layout, reset and in runtime mode, stepped by a background thread the way
 * the runtime loop does (schedule under the core mutex). close() stops it and fails on a thread error.
 */
public final class RunningCore implements AutoCloseable {

	public static final long WAIT = 10000;

	public final Core core = new Core();
	private final Thread thread;
	private volatile boolean running = true;
	private volatile Throwable error;

	public RunningCore(Entity... layout) {
		for (Entity entity : layout) {
			if (entity.getId() == null || entity.getId().isEmpty()) {
				entity.setId(entity.getClass().getSimpleName() + core.getEntities().size());
			}
			core.addEntity(entity);
		}
		for (Entity entity : layout) {
			entity.onAttributesChanged();
		}
		core.reset();
		core.enterRuntimeMode();
		thread = new Thread(() -> {
			try {
				while (running) {
					synchronized (core.getMutex()) {
						core.schedule();
					}
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				// stopped
			} catch (Throwable e) {
				error = e;
			}
		}, "simulation");
	}

	public RunningCore start() {
		thread.start();
		return this;
	}

	public void run(Runnable action) {
		synchronized (core.getMutex()) {
			action.run();
		}
	}

	@Override
	public void close() throws Exception {
		running = false;
		thread.join(3000);
		core.exitRuntimeMode();
		core.dispose();
		assertNull(error);
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** Connects to 127.0.0.1:port, retrying until the listener is up. */
	public static Socket connect(int port) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (true) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
				return socket;
			} catch (IOException e) {
				socket.close();
				assertTrue(System.currentTimeMillis() < end, "nothing listening on " + port);
				Thread.sleep(50);
			}
		}
	}

	public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out: " + what);
			Thread.sleep(20);
		}
	}
}
