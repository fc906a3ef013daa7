/*
 * Tests the JSim connector and its client against a peer that the test itself plays over loopback
 * sockets. For a layout, onAttributesChanged, reset and enterRuntimeMode start the connector,
 * which connects to the test's ServerSocket. The test accepts the connection, writes telegrams to
 * it, and reads the connector's frames on a separate thread into a queue. run steps the Core's
 * scheduler under its mutex while the test waits for a condition, and next uses run to wait for a
 * telegram of a given payload type. The other tests drive JSimClient or JsimProtocolDecoder
 * directly. Runtime and client tests shut down in finally.
 */
package com.obtedor.simulation.jsim.entities;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.events.NotifyEvent;
import com.dalmelix.simulation.utils.CoreUtils;
import com.obtedor.simulation.jsim.driver.JSimClient;
import com.obtedor.simulation.jsim.driver.JSimTelegram;
import com.obtedor.simulation.jsim.driver.JsimProtocolDecoder;
import com.obtedor.simulation.jsim.driver.JsimTelegramBinder;
import com.obtedor.simulation.jsim.driver.TestJsimClient;
import com.obtedor.simulation.telegrams.jsim.content.Box;
import com.obtedor.simulation.telegrams.jsim.content.Quit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/**
 * ConnectorJSim with a small JSim layout against a JSim peer on 127.0.0.1 that speaks framed XML
 * (0x02 xml 0x03). Station J01 takes the peer's boxes and routes them to the sender station J02,
 * which announces them back to the peer and drops them on the peer's acknowledgement.
 */
class ConnectorJSimTest {

	@Test
	void peerAnnouncesBoxItIsRoutedAndAcknowledgedBothWays() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept waits at most 5 s for the connector to connect.
			server.setSoTimeout(5000);
			Core core = new Core();
			core.setLogLevel(Core.LOG_LEVEL_WARN);
			ConnectorJSim connector = connector(server, "JSim1");
			JSimController controller = new JSimController();
			controller.setId("JSimController");
			controller.setEnabled(true);
			// X at x=2 and J02 at x=4 are both outputs of J01, in that order. The strategy set at
			// index 0 with "*" and 1 must pick J02, since X is checked to stay empty.
			JSimConveyor j01 = conveyor("J01", 0), other = conveyor("X", 2), j02 = conveyor("J02", 4);
			j01.getRoutingStrategies().set(0, new JsimRoutingStrategy("*", 1));
			j01.addOutput(other);
			j01.addOutput(j02);
			j02.setSender(true);
			for (var e : Arrays.asList(connector, controller, j01, other, j02)) {
				core.addEntity(e);
			}
			core.onAttributesChanged();
			core.reset();
			// The connector connects only once runtime mode starts, so accept follows this call.
			core.enterRuntimeMode();
			try (Socket peer = server.accept()) {
				peer.setSoTimeout(5000);
				BlockingQueue<JSimTelegram> fromConnector = new LinkedBlockingQueue<>();
				Thread reader = new Thread(() -> readFrames(peer, fromConnector));
				reader.start();
				OutputStream out = peer.getOutputStream();
				// getBox yields a box with barcode 12345 and hash 99999999, as the acknowledgement
				// checks below show.
				out.write(TestJsimClient.getBox());
				out.flush();

				// The connector first acknowledges the peer's box, echoing its hash and barcode.
				Quit ack = (Quit) next(core, fromConnector, Quit.class).getPayLoad();
				assertEquals("99999999", ack.getHashcode());
				assertEquals("12345", ack.getBarcode());

				// Then J02 announces the routed item, with J02 as the element and the same
				// barcode, and holds it as its first item.
				Box announced = (Box) next(core, fromConnector, Box.class).getPayLoad();
				assertEquals("J02", announced.getElement());
				assertEquals("12345", announced.getBarcode());
				assertEquals("12345", j02.getFirstItem().getId());
				assertTrue(other.getItems().isEmpty());

				// ack and the next announce in one write: both frames must be handled
				Box second = (Box) TestJsimClient.createBox().getPayLoad();
				// A new hash of 2 tells this box's acknowledgement apart from the first one.
				second.setBarcode("12346");
				second.setHashcode("2");
				JSimTelegram secondTelegram = new JSimTelegram();
				secondTelegram.setPayLoad(second);
				out.write((quit(announced) + JsimTelegramBinder.getInstance().marshal(secondTelegram)).getBytes());
				out.flush();
				assertEquals("2", ((Quit) next(core, fromConnector, Quit.class).getPayLoad()).getHashcode());
				// The item leaves J02 only as the simulation runs, so the test steps it for up to
				// 3 s until id 12345 is gone.
				run(core, () -> j02.getItems().stream().noneMatch(i -> i.getId().equals("12345")), 3000);
				assertTrue(j02.getItems().stream().noneMatch(i -> i.getId().equals("12345")), "J02 drops the acknowledged item");
			} finally {
				// Runtime mode is left and the connector disconnected even when an assertion
				// fails.
				core.exitRuntimeMode();
				connector.disconnect();
			}
		}
	}

	/** A JSimBinController is a handler of the connector; a box for its station becomes a bin there. */
	@Test
	void binControllerTurnsABoxForItsStationIntoABin() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			Core core = new Core();
			core.setLogLevel(Core.LOG_LEVEL_WARN);
			ConnectorJSim connector = connector(server, "JSim0");
			JSimBinController controller = new JSimBinController();
			controller.setId("JSimBinController");
			JSimBinConveyor j01 = new JSimBinConveyor(), next = new JSimBinConveyor();
			j01.setId("J01a");
			next.setId("J01b");
			// J01b sits 2 units along x. Both conveyors share JSim id JSim0, the connector's id,
			// and station name J01.
			next.setPos(2, 0, 0);
			for (JSimBinConveyor c : Arrays.asList(j01, next)) {
				c.setJSimId("JSim0");
				c.setStationName("J01");
			}
			j01.addOutput(next);
			for (var e : Arrays.asList(connector, controller, j01, next)) {
				core.addEntity(e);
			}
			core.onAttributesChanged();
			core.reset();
			core.enterRuntimeMode();
			try (Socket peer = server.accept()) {
				OutputStream out = peer.getOutputStream();
				out.write(TestJsimClient.getBox());
				out.flush();
				// The bin has to be created on J01a and then conveyed to J01b; waiting for J01b
				// proves both.
				run(core, () -> !next.getItems().isEmpty(), 5000);
				assertEquals("12345", next.getFirstItem().getId(), "the bin moved from J01a to J01b");

				Box unknown = (Box) TestJsimClient.createBox().getPayLoad();
				// An element no conveyor carries must leave an error naming the station in the
				// core's last error.
				unknown.setElement("J99");
				JSimTelegram telegram = new JSimTelegram();
				telegram.setPayLoad(unknown);
				out.write(JsimTelegramBinder.getInstance().marshal(telegram).getBytes());
				out.flush();
				// String.valueOf keeps the check working while the last error is still null.
				run(core, () -> String.valueOf(core.getLastError()).contains("J99"), 5000);
				assertTrue(core.getLastError().contains("station J99 not found"), core.getLastError());
			} finally {
				core.exitRuntimeMode();
				connector.disconnect();
			}
		}
	}

	@Test
	void clientWithoutHandlerKeepsItsConnectionAfterAnAck() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			// as TestJsimClient builds it: no handler
			JSimClient client = new JSimClient(new InetSocketAddress("127.0.0.1", server.getLocalPort()), new JsimProtocolDecoder(), null);
			// The client connects on its own after start, so accept below receives its socket.
			client.start();
			try (Socket peer = server.accept()) {
				peer.setSoTimeout(5000);
				BlockingQueue<JSimTelegram> received = new LinkedBlockingQueue<>();
				new Thread(() -> readFrames(peer, received)).start();
				assertTrue(offer(client, TestJsimClient.getBox()));
				Box box = (Box) received.poll(5, TimeUnit.SECONDS).getPayLoad();
				// Acknowledging the first box must clear waitingForAck so the second offer
				// succeeds on the same socket.
				peer.getOutputStream().write(quit(box).getBytes());
				assertTrue(offer(client, TestJsimClient.getBox()), "ack accepted, queue free again");
				JSimTelegram again = received.poll(5, TimeUnit.SECONDS);
				assertNotNull(again, "second box on the same connection");
				assertInstanceOf(Box.class, again.getPayLoad());
			} finally {
				client.shutdown();
			}
		}
	}

	/** A connection after a started one is invalid; the started client is shut down, not left connected. */
	@Test
	void failedConnectShutsDownTheClientsItStarted() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(2000);
			Core core = new Core();
			core.setLogLevel(Core.LOG_LEVEL_WARN);
			ConnectorJSim connector = connector(server, "JSim1");
			// Port 70000 is above 65535, so this second connection cannot be opened, while the
			// first, to the test server, may already have started.
			connector.getConnections().add(new ConnectorJSimConnection("127.0.0.1", 70000, "JSim2"));
			core.addEntity(connector);
			core.onAttributesChanged();
			core.reset();
			core.enterRuntimeMode();
			try {
				Socket peer;
				try {
					// If the connector fails before starting any client, nothing connects within 2
					// s and the test ends there.
					peer = server.accept();
				} catch (SocketTimeoutException neverConnected) {
					return;
				}
				try (peer) {
					peer.setSoTimeout(3000);
					// read returning -1 means the client closed its end of the socket.
					assertEquals(-1, peer.getInputStream().read(), "the started client closes its socket");
				}
			} finally {
				core.exitRuntimeMode();
			}
		}
	}

	/** An idle connection sends a keep-alive every 6 s, not every second after the first. */
	@Test
	void idleClientSendsKeepAlivesSixSecondsApart() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			JSimClient client = new JSimClient(new InetSocketAddress("127.0.0.1", server.getLocalPort()), new JsimProtocolDecoder(), null);
			client.start();
			try (Socket peer = server.accept()) {
				InputStream in = peer.getInputStream();
				peer.setSoTimeout(8000);
				// Skips bytes up to the first trailer, waiting up to 8 s for the first keep-alive.
				while (in.read() != JsimTelegramBinder.TRAILER) {
					// first keep-alive frame
				}
				// 2.5 s is shorter than the 6 s interval but long enough to catch a repeat every
				// second.
				peer.setSoTimeout(2500);
				assertThrows(SocketTimeoutException.class, in::read, "no second keep-alive within 2.5 s");
			} finally {
				client.shutdown();
			}
		}
	}

	/** Frames come out in the order they arrived, also when a whole frame follows a read of two. */
	@Test
	void decoderKeepsTheOrderOfQueuedFrames() throws Exception {
		JsimProtocolDecoder decoder = new JsimProtocolDecoder();
		// The first buffer holds two frames: a is returned and b is kept. The second call returns
		// b and keeps c, and an empty buffer still returns the queued c.
		assertEquals("a", new String(decoder.decode(ByteBuffer.wrap("\2a\3\2b\3".getBytes()))));
		assertEquals("b", new String(decoder.decode(ByteBuffer.wrap("\2c\3".getBytes()))));
		assertEquals("c", new String(decoder.decode(ByteBuffer.allocate(0))));
	}

	/** Hovering a JSim connector or controller before the first reset shows its tooltip. */
	@Test
	void toolTipsBeforeTheFirstReset() {
		Core core = new Core();
		// Each entity is added to a core that is never reset before its tooltip is asked for.
		for (Entity entity : Arrays.asList(new ConnectorJSim(), new JSimController(), new JSimBinController())) {
			core.addEntity(entity);
			assertNotNull(CoreUtils.getExtendedToolTip(entity, 100));
		}
	}

	/** A connector that connects at the start of a run to the peer's server socket, for one JSim id. */
	private static ConnectorJSim connector(ServerSocket server, String jsimId) {
		ConnectorJSim connector = new ConnectorJSim();
		connector.setId("ConnectorJSim");
		connector.setAutoConnect(true);
		// A mutable list, so a test can append more connections, as the failed-connect test does.
		connector.setConnections(new ArrayList<>(Arrays.asList(new ConnectorJSimConnection("127.0.0.1", server.getLocalPort(), jsimId))));
		return connector;
	}

	private static JSimConveyor conveyor(String station, double x) {
		JSimConveyor conveyor = new JSimConveyor();
		conveyor.setId(station);
		// Every conveyor from this helper has JSim id JSim1, and its id is the same as its station
		// name.
		conveyor.setJSimId("JSim1");
		conveyor.setStationName(station);
		conveyor.setPos(x, 0, 0);
		return conveyor;
	}

	private static String quit(Box box) {
		// The acknowledgement a peer sends for a box: version 1.0 plus the box's element, hash and
		// barcode, marshalled to text.
		Quit quit = new Quit();
		quit.setVersion("1.0");
		quit.setElement(box.getElement());
		quit.setHashcode(box.getHashcode());
		quit.setBarcode(box.getBarcode());
		JSimTelegram telegram = new JSimTelegram();
		telegram.setPayLoad(quit);
		return JsimTelegramBinder.getInstance().marshal(telegram);
	}

	/** Retries while the client is not yet connected or still waits for an ack (bounded). */
	private static boolean offer(JSimClient client, byte[] message) throws Exception {
		// Gives up after 5 s, polling every 20 ms.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			// A message is queued only when no acknowledgement is outstanding. A false result from
			// queueMessageToSoc also leads to a retry.
			if (!client.waitingForAck && client.queueMessageToSoc(message)) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Reads 0x02 xml 0x03 frames from the peer socket; keep-alives are skipped. */
	private static void readFrames(Socket socket, BlockingQueue<JSimTelegram> into) {
		try {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			// HEADER starts a fresh frame and TRAILER ends one and unmarshals the bytes collected;
			// every other byte is collected.
			for (int b; (b = in.read()) != -1;) {
				if (b == JsimTelegramBinder.HEADER) {
					frame.reset();
				} else if (b == JsimTelegramBinder.TRAILER) {
					JSimTelegram t = JsimTelegramBinder.getInstance().unmarshal(frame.toString());
					// Only Box and Quit payloads are queued, so keep-alives and text that fails to
					// unmarshal are dropped.
					if (t != null && (t.getPayLoad() instanceof Box || t.getPayLoad() instanceof Quit)) {
						into.add(t);
					}
				} else {
					frame.write(b);
				}
			}
		} catch (IOException e) {
			// closed at the end of the test
		}
	}

	private static JSimTelegram next(Core core, BlockingQueue<JSimTelegram> queue, Class<?> payload) throws InterruptedException {
		// One-element array so the lambda can hand the matched telegram back.
		JSimTelegram[] found = new JSimTelegram[1];
		run(core, () -> {
			// Only the head of the queue is checked, so a telegram of another type at the head
			// holds back later ones until the timeout.
			JSimTelegram t = queue.peek();
			if (t != null && payload.isInstance(t.getPayLoad())) {
				found[0] = queue.poll();
			}
			return found[0] != null;
		}, 5000);
		assertNotNull(found[0], "expected " + payload.getSimpleName() + " from the connector");
		return found[0];
	}

	/** Steps the simulation, at most about 25 times faster than real time, until done or timeout. */
	private static void run(Core core, BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked before each step, so a condition that already holds runs no
		// step.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Object event;
			// Each scheduler step is taken while holding the core's mutex.
			synchronized (core.getMutex()) {
				event = core.schedule();
			}
			// The loop sleeps 1 ms only after a NotifyEvent; other events are scheduled back to
			// back.
			if (event instanceof NotifyEvent) {
				Thread.sleep(1);
			}
		}
	}
}
