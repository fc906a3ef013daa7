package com.dalmelix.simulation.testutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.start.SimulationApplication;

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
		if (error != null) {
			throw new AssertionError("simulation thread failed", error);
		}
	}

	/**
	 * A port that is free now, taken below Linux's ephemeral range (32768 and up), so that no outgoing socket of
	 * this or another test takes it before the code under test listens on it.
	 */
	public static int freePort() throws IOException {
		for (int i = 0; i < 1000; i++) {
			int port = 20000 + java.util.concurrent.ThreadLocalRandom.current().nextInt(12000);
			try (ServerSocket s = new ServerSocket(port)) {
				return port;
			} catch (IOException e) {
				// taken, try another
			}
		}
		throw new IOException("no free port");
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

	/** Registers the JDBC drivers as the program does (SimulationApplication's own registration); its editor is disposed. Needs a display. */
	public static void registerJdbcDrivers() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		SimulationApplication app = new SimulationApplication(false, false, false, null);
		app.registerDefaultJdbcDrivers();
		SwingUtilities.invokeAndWait(() -> app.getEditor().dispose());
	}
}
