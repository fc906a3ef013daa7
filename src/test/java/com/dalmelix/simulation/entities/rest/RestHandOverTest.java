/*
 * One core, REST server, two conveyors and a REST client entity are built once and shared by all
 * tests, since the instance lifecycle is per class. startServer wires the client to the server's
 * own port, enters runtime mode, starts a daemon thread that steps the core, and waits until the
 * server answers. Tests either post JSON with post() or hand an item to the client entity. They
 * then poll entity state under the core mutex with waitFor, because the runner thread schedules
 * the same core at the same time. stopServer clears the running flag, joins the runner and
 * disposes the core.
 */
package com.dalmelix.simulation.entities.rest;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import com.dalmelix.simulation.testutil.RunningCore;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.rest.client.RestClientEntity;
import com.dalmelix.simulation.items.Bin;

/**
 * RestServerEntity serves POST {context}/handOverItem on a free port of localhost; a plain HTTP
 * client and a RestClientEntity hand items over to conveyors of the running simulation.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RestHandOverTest {

	private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build();
	private Core core;
	private RestServerEntity server;
	private BinConveyor targetA, targetB;
	private RestClientEntity client;
	private String url;
	private Thread runner;
	/**
	 * Volatile so the runner thread sees the false that stopServer writes.
	 */
	private volatile boolean running = true;

	@BeforeAll
	void startServer() throws Exception {
		int port = RunningCore.freePort();
		core = new Core();
		server = new RestServerEntity();
		server.setId("Rest");
		server.setPortNumber(port);
		server.setAutoStart(true);
		targetA = new BinConveyor();
		targetA.setId("TargetA");
		targetB = new BinConveyor();
		targetB.setId("TargetB");
		client = new RestClientEntity();
		client.setId("Client");
		// The client targets the same port and the /Rest context that url uses, so its hand-overs
		// land on this server and go to TargetB.
		client.setRemoteUrl("http://localhost");
		client.setRemotePort(port);
		client.setRemoteContextPath("/Rest");
		client.setRemoteLocationName("TargetB");
		core.addEntity(server);
		core.addEntity(targetA);
		core.addEntity(targetB);
		core.addEntity(client);
		core.onAttributesChanged();
		core.reset();
		// Auto start is set and no start call is made here; the loop below waits for the server to
		// answer.
		core.enterRuntimeMode();
		runner = new Thread(this::runCore, "core");
		runner.setDaemon(true);
		runner.start();
		url = "http://localhost:" + port + "/Rest/handOverItem";
		// the app is up once it answers a hand-over (here to an unknown location)
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				// An unknown location still answers 200, with the error in the body, so any 200
				// shows the server is serving.
				if (post("{\"loadingUnitID\":\"LU0\",\"storageLocationID\":\"nowhere\"}").statusCode() == 200) {
					break;
				}
			} catch (java.io.IOException e) {
				// not listening yet
			}
			assertTrue(System.currentTimeMillis() < end, "REST server not up within 30 s");
			Thread.sleep(200);
		}
	}

	@AfterAll
	void stopServer() throws Exception {
		running = false;
		if (runner != null) {
			// join may give up after 5 s; holding the mutex below keeps a still-running schedule
			// call from overlapping exitRuntimeMode and dispose.
			runner.join(5000);
		}
		synchronized (core.getMutex()) {
			core.exitRuntimeMode();
			core.dispose();
		}
	}

	@Test
	void plainHttpHandOverPutsTheItemOnTheConveyor() throws Exception {
		HttpResponse<String> response = post("{\"loadingUnitID\":\"LU1\",\"storageLocationID\":\"TargetA\","
				+ "\"simpleClassName\":\"Bin\",\"sizex\":0.6,\"sizey\":0.4,\"sizez\":0.3}");
		assertEquals(200, response.statusCode());
		// A null errorMessage marks an accepted hand-over.
		assertTrue(response.body().contains("\"errorMessage\":null"), response.body());
		waitFor(() -> targetA.hasItem("LU1"), () -> "no LU1 on TargetA");
		assertTrue(targetA.getFirstItem() instanceof Bin);
	}

	@Test
	void handOverToUnknownLocationIsAFatalError() throws Exception {
		String body = post("{\"loadingUnitID\":\"LU9\",\"storageLocationID\":\"nowhere\",\"simpleClassName\":\"Bin\"}").body();
		assertTrue(body.contains("conveyor with id nowhere not found"), body);
		assertTrue(body.contains("\"fatal\":true"), body);
	}

	@Test
	void restClientEntityHandsItsItemToTheServer() throws Exception {
		Bin bin = new Bin(core);
		bin.setId("LU2");
		synchronized (core.getMutex()) {
			// onInput runs under the mutex because the runner thread is scheduling the same core.
			client.onInput(null, bin);
		}
		// Done once LU2 sits on TargetB and the client no longer holds it; the client's tool tip
		// becomes the failure message.
		waitFor(() -> targetB.hasItem("LU2") && !client.hasItem(), client::getToolTip);
	}

	/** Starting the running server again (Start button after auto start) restarts it, so that stop ends it. */
	@Test
	void secondStartRestartsTheServer() throws Exception {
		server.startSpringRestServer();
		awaitAnswer();
		server.stopSpringRestServer();
		// With the server stopped nothing listens on the port, so the client's send throws an
		// IOException rather than returning a status.
		assertThrows(java.io.IOException.class, () -> post("{\"loadingUnitID\":\"LU0\",\"storageLocationID\":\"nowhere\"}"));
		server.startSpringRestServer();
		awaitAnswer();
	}

	private void awaitAnswer() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				if (post("{\"loadingUnitID\":\"LU0\",\"storageLocationID\":\"nowhere\"}").statusCode() == 200) {
					return;
				}
			} catch (java.io.IOException e) {
				// not listening yet
			}
			assertTrue(System.currentTimeMillis() < end, "REST server not up within 30 s");
			Thread.sleep(200);
		}
	}

	private HttpResponse<String> post(String json) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(5))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build();
		return http.send(request, HttpResponse.BodyHandlers.ofString());
	}

	/** Steps the core at most 10 times faster than real time. */
	private void runCore() {
		long wall0 = System.currentTimeMillis();
		while (running) {
			synchronized (core.getMutex()) {
				core.schedule();
			}
			// Core time is treated as milliseconds. After 300 ms of wall time with core.now() at
			// 5000, ahead is 500 - 300 = 200 and the thread sleeps min(200, 20) = 20 ms; when it
			// is behind, it steps again at once.
			long ahead = core.now() / 10 - (System.currentTimeMillis() - wall0);
			if (ahead > 0) {
				try {
					Thread.sleep(Math.min(ahead, 20));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void waitFor(BooleanSupplier condition, Supplier<String> message) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			synchronized (core.getMutex()) {
				if (condition.getAsBoolean()) {
					return;
				}
			}
			assertTrue(System.currentTimeMillis() < end, message);
			Thread.sleep(20);
		}
	}
}
