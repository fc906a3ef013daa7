/*
 * setUp builds a PCXBinController KS1 with two conveyors of station S1, N1 feeding N2, and an
 * auto-connecting ConnectorPCX with one connection on two free ports, all started in a
 * RunningCore. Host connects to the command or status port, sends UTF-8 frames ended by 0x1A, and
 * runs a daemon reader thread. That thread splits incoming bytes at 0x1A, unmarshals each frame
 * and queues its payload for next() or await(). The A-frame tests build their own RunningCore
 * without calling start, and drive the entities directly rather than through sim.run. tearDown
 * closes every host socket before closing the simulation.
 */
package com.dalmelix.simulation.entities;

import static com.dalmelix.simulation.testutil.RunningCore.WAIT;
import static com.dalmelix.simulation.testutil.RunningCore.freePort;
import static com.dalmelix.simulation.testutil.RunningCore.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2FillingPoint;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2PileDroppingPoint;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegramBinder;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePile;
import com.dalmelix.simulation.telegrams.pcx.content.Config;
import com.dalmelix.simulation.telegrams.pcx.content.ConfigDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.ConfigPemat;
import com.dalmelix.simulation.telegrams.pcx.content.Life;
import com.dalmelix.simulation.telegrams.pcx.content.Locked;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.Status;
import com.dalmelix.simulation.telegrams.pcx.content.Unlocked;
import com.dalmelix.simulation.testutil.RunningCore;

/**
 * A host on 127.0.0.1 talks to a PCXBinController of a small layout (two conveyors of station S1)
 * through ConnectorPCX: UTF-8 XML telegrams, each ended by 0x1A, on a command and a status port.
 */
class ConnectorPCXTest {

	/**
	 * Only the first telegram sent carries this declaration; the others are sent without one.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private RunningCore sim;
	private ConnectorPCX connector;
	private PCXBinController controller;
	private PCXBinConveyor n1;
	/**
	 * Every Host made through host() is recorded here so tearDown can close its socket.
	 */
	private final List<Host> hosts = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception {
		controller = new PCXBinController();
		controller.setPcxId("KS1");
		// N1 sits at x 0 with a tub stop and feeds N2 at x 1, which gives the announce test a
		// route from N1 to N2.
		n1 = conveyor("N1", 0);
		n1.setTubStop(true);
		PCXBinConveyor n2 = conveyor("N2", 1);
		n1.addOutput(n2);
		connector = new ConnectorPCX();
		connector.setAutoConnect(true);
		// Two separate free ports are taken; they are read back later through getCommandPort and
		// getStatusPort.
		connector.getConnections().add(new ConnectorPCXConnection("KS1", freePort(), freePort()));
		sim = new RunningCore(controller, n1, n2, connector).start();
	}

	private PCXBinConveyor conveyor(String node, double x) {
		PCXBinConveyor conveyor = new PCXBinConveyor();
		conveyor.setPcxId("KS1");
		conveyor.setStationName("S1");
		conveyor.setNodeName(node);
		conveyor.setPosx(x);
		return conveyor;
	}

	@AfterEach
	void tearDown() throws Exception {
		for (Host host : hosts) {
			// Closing the socket makes the reader thread's read fail, which ends that thread.
			host.socket.close();
		}
		sim.close();
	}

	/** Life, status request, lock/unlock, and an announce answered with a move completion. */
	@Test
	void hostRequestsStatusLocksAndAnnounces() throws Exception {
		ConnectorPCXConnection cfg = connector.getConnections().get(0);
		Host command = host(cfg.getCommandPort());
		Host status = host(cfg.getStatusPort());

		// A life telegram on the command port is answered with a Life telegram, which next() takes
		// as the first thing received.
		command.send(XML + "<life/>");
		assertInstanceOf(Life.class, command.next());

		status.send("<request><status/></request>");
		Status s = status.await(Status.class);
		assertEquals("KS1", s.getName());
		assertEquals("S1", s.getStations().getStations().get(0).getName());

		command.send("<lock><pemat from=\"AF1\"><dispenser number=\"7\"/></pemat></lock>");
		Locked locked = command.await(Locked.class);
		assertEquals("AF1", locked.getPemat().getFrom());
		assertEquals("7", locked.getPemat().getDispensers().get(0).getNumber());

		command.send("<unlock><pemat from=\"AF1\"><dispenser number=\"7\" key=\"k9\"/></pemat></unlock>");
		Unlocked unlocked = command.await(Unlocked.class);
		assertEquals("k9", unlocked.getPemat().getDispensers().get(0).getKey());

		// B1 is placed on N1 through sim.run before the announce, so the response reports it at N1
		// and heading to N2.
		Bin bin = new Bin(sim.core);
		bin.setId("B1");
		sim.run(() -> n1.onInput(null, bin));
		command.send("<announce><station box=\"B1\" from=\"S1\" order=\"O1\"><target to=\"N2\" prio=\"1\"/></station></announce>");
		Response response = command.await(Response.class);
		assertEquals("B1", response.getStation().getBox());
		assertEquals("N1", response.getStation().getAt());
		assertEquals("N2", response.getStation().getTo());
		assertEquals("O1", response.getStation().getOrder());
	}

	/** A malformed telegram is logged and dropped; the link stays up and the one behind it in the same read is answered. */
	@Test
	void malformedTelegramIsDroppedAndLinkStaysUp() throws Exception {
		Host status = host(connector.getConnections().get(0).getStatusPort());
		// both frames in one write, so they arrive in one read
		status.send("<request><status></request>" + (char) 0x1A + "<request><status/></request>");
		// The first frame leaves the status element unclosed and cannot be unmarshalled; only the
		// second one leads to a Status answer.
		assertEquals("KS1", status.await(Status.class).getName());
		// The error message is set asynchronously, so the test waits for it instead of reading it
		// once.
		waitFor(() -> connector.getLastErrorMessage() != null, "malformed telegram reported");
		assertTrue(connector.getLastErrorMessage().startsWith("unable to unmarshall pcx raw telegram"));
		assertTrue(connector.isStatusChannelConnected("KS1"));
	}

	/** One of two hosts on the status port closes its link; the other stays connected and is answered. */
	@Test
	void otherHostStaysConnectedWhenOneCloses() throws Exception {
		Host first = host(connector.getConnections().get(0).getStatusPort());
		Host second = host(connector.getConnections().get(0).getStatusPort());
		// The live list of client channels is read through the package-visible statusChannels
		// field; the waits below poll its size.
		List<?> clients = connector.statusChannels.get("KS1").getClientChannels();
		waitFor(() -> clients.size() == 2, "both hosts accepted");
		first.socket.close();
		// The condition checks for fewer than two rather than exactly one, so the wait succeeds as
		// soon as the closed link is removed.
		waitFor(() -> clients.size() < 2, "closed link dropped");

		second.send("<request><status/></request>");
		assertEquals("KS1", second.await(Status.class).getName());
	}

	/** A remove telegram with the padded box of its announce deletes the stored move order. */
	@Test
	void removeWithPaddedBoxDeletesMoveOrder() throws Exception {
		Host command = host(connector.getConnections().get(0).getCommandPort());
		// The box carries two trailing spaces. The lookup by the unpadded "B2" succeeds, so the
		// order is stored under the trimmed box.
		command.send("<announce><station box=\"B2  \" from=\"S1\" order=\"O2\"><target to=\"N2\" prio=\"1\"/></station></announce>");
		waitFor(() -> controller.getMoveOrder("S1", "B2") != null, "move order stored");
		// The remove repeats the padded box, which has to be trimmed the same way to find and
		// delete the order.
		command.send("<remove><station box=\"B2  \" from=\"S1\"/></remove>");
		waitFor(() -> controller.getMoveOrder("S1", "B2") == null, "move order removed");
	}

	/** A bin on the A-frame response conveyor keeps its pile order and stays until the last of its two piles is dropped. */
	@Test
	void aframeBinWaitsForItsLastPile() throws Exception {
		PCXBinController ctrl = new PCXBinController();
		ctrl.setPcxId("KS1");
		PCXAFrameResponseConveyor station = new PCXAFrameResponseConveyor();
		station.setPcxId("KS1");
		station.setStationName("AF");
		station.setNodeName("R1");
		PCXBinConveyor next = conveyor("N2", 1);
		station.addOutput(next);
		// This core is never started; the helper calls the station's methods directly on the test
		// thread.
		try (RunningCore af = new RunningCore(ctrl, station, next)) {
			assertBinWaitsForItsLastPile(af.core, ctrl, station, station::receivePileOrder);
		}
	}

	/** A bin on the A-frame filling point keeps its pile order and stays until the last of its two piles is dropped. */
	@Test
	void aframeFillingPointKeepsOrderUntilLastPile() throws Exception {
		PCXBinController ctrl = new PCXBinController();
		ctrl.setPcxId("KS1");
		PCXAFrame2 aframe = new PCXAFrame2();
		PCXAFrame2PileDroppingPoint dropping = new PCXAFrame2PileDroppingPoint();
		PCXAFrame2FillingPoint station = new PCXAFrame2FillingPoint();
		station.setPcxId("KS1");
		station.setStationName("AF");
		station.setNodeName("F1");
		station.setWaitingTimeOut(0);
		PCXBinConveyor next = conveyor("N2", 1);
		// The chain runs aframe → dropping point → filling point → N2, so the filling point has a
		// successor to hand the bin to.
		aframe.addOutput(dropping);
		dropping.addOutput(station);
		station.addOutput(next);
		try (RunningCore af = new RunningCore(ctrl, aframe, dropping, station, next)) {
			assertBinWaitsForItsLastPile(af.core, ctrl, station, station::receivePileOrder);
		}
	}

	/** A waiting time-out replaces the bin's move order with the default target split into station and node. */
	@Test
	void aframeTimeOutReplacesOrderWithDefaultStationAndNode() throws Exception {
		PCXBinController ctrl = new PCXBinController();
		ctrl.setPcxId("KS1");
		PCXAFrame aframe = new PCXAFrame();
		aframe.setId("AF1");
		PCXAFrameResponseConveyor station = new PCXAFrameResponseConveyor();
		station.setPcxId("KS1");
		station.setStationName("AF");
		station.setNodeName("R1");
		station.pematMachineLinked = "AF1";
		// The test expects "ERR01N9" to be split into station ERR01 and node N9, as the assertion
		// below checks.
		station.defaultTimeOutTarget = "ERR01N9";
		PCXBinConveyor next = conveyor("N2", 1);
		station.addOutput(next);
		try (RunningCore af = new RunningCore(ctrl, aframe, station, next)) {
			PCXAFramePileOrder order = new PCXAFramePileOrder();
			order.setStation("AF");
			order.setBox("B1");
			order.setPile(List.of(new AnnouncePile()));
			ctrl.addPileOrder(order);
			Bin bin = new Bin(af.core);
			bin.setId("B1");
			station.onInput(null, bin);
			// Before the time-out, the bin's move order points to AF/N2; the time-out must replace
			// it entirely.
			PCXBinMoveOrder old = new PCXBinMoveOrder();
			old.setStation("AF");
			old.setNode("N2");
			bin.setPcxMoveOrder(old);

			// The time-out handler is called directly with the core's current time, so no real
			// waiting happens.
			station.onWaitingTimeOut(af.core.now(), bin);
			assertEquals("ERR01/N9", bin.getPcxMoveOrder().getStation() + "/" + bin.getPcxMoveOrder().getNode());
		}
	}

	/** A config telegram with its pemat element is Java-serialized, as with the other telegram contents. */
	@Test
	void configWithPematSerializes() throws Exception {
		Config config = new Config();
		config.setPemat(new ConfigPemat());
		config.getPemat().getDispenser().add(new ConfigDispenser());
		// writeObject throws NotSerializableException if any reachable object cannot be
		// serialized, so reaching the end without an exception is the test.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(config);
	}

	/** Puts bin B1 with a two-pile order of station AF on the station, then drops its piles one by one. */
	private static void assertBinWaitsForItsLastPile(Core core, PCXBinController ctrl, Entity station, Consumer<PileItem> drop) {
		PCXAFramePileOrder order = new PCXAFramePileOrder();
		order.setStation("AF");
		order.setBox("B1");
		order.setPile(List.of(new AnnouncePile(), new AnnouncePile()));
		// The order has two piles, so pile 1 of 2 must not release the bin and pile 2 of 2 must.
		ctrl.addPileOrder(order);
		Bin bin = new Bin(core);
		bin.setId("B1");
		station.onInput(null, bin);

		drop.accept(pile(order, 1));
		// After the first pile, the same order object is still stored and the bin has not started
		// moving on.
		assertSame(order, ctrl.getAframeOrderByStation("AF", "B1"));
		assertFalse(station.inTransfer(), "the bin waits for the second pile");

		drop.accept(pile(order, 2));
		// The last pile removes the order from the controller and starts the bin's transfer.
		assertNull(ctrl.getAframeOrderByStation("AF", "B1"));
		assertTrue(station.inTransfer(), "the bin moves on");
	}

	/**
	 * total comes from the order's pile count, which is 2 in the helper, and sequence is the
	 * pile's 1-based position.
	 */
	private static PileItem pile(PCXAFramePileOrder order, int sequence) {
		PileItem pile = new PileItem();
		pile.setTargetbox(order.getBox());
		pile.setTotal(order.getPileNumber());
		pile.setSequence(sequence);
		pile.setOriginalOrder(order);
		return pile;
	}

	private Host host(int port) throws Exception {
		Host host = new Host(port);
		hosts.add(host);
		return host;
	}

	/** The host's end of one channel; a reader thread splits the stream at 0x1A and unmarshals. */
	private static class Host {
		final Socket socket = new Socket();
		final BlockingQueue<Object> telegrams = new LinkedBlockingQueue<>();

		Host(int port) throws Exception {
			// Connecting is retried every 50 ms, with a 1000 ms connect timeout, until WAIT has
			// passed, because the connector's listening socket may not be open yet.
			long end = System.currentTimeMillis() + WAIT;
			while (true) {
				try {
					socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
					break;
				} catch (IOException e) {
					assertTrue(System.currentTimeMillis() < end, "connector not listening on " + port);
					Thread.sleep(50);
				}
			}
			Thread reader = new Thread(this::read, "host-" + port);
			// A daemon thread cannot keep the JVM alive while it is blocked in read.
			reader.setDaemon(true);
			reader.start();
		}

		private void read() {
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				// Bytes are collected raw and decoded as UTF-8 only once a frame is complete, so
				// multi-byte characters are never split. At end of stream read returns −1, ending
				// the loop and dropping any partial frame.
				for (int b = in.read(); b >= 0; b = in.read()) {
					if (b != 0x1A) {
						frame.write(b);
						continue;
					}
					// Only the payload is queued; the frame buffer is reset for the next telegram.
					telegrams.add(PCXTelegramBinder.getInstance().unmarshal(frame.toString(StandardCharsets.UTF_8)).getPayload());
					frame.reset();
				}
			} catch (Exception e) {
				// link closed
			}
		}

		void send(String xml) throws IOException {
			// (char) 0x1A encodes to the single byte 0x1A in UTF-8, so it marks the frame end as
			// is.
			socket.getOutputStream().write((xml + (char) 0x1A).getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
		}

		Object next() throws InterruptedException {
			// Unlike await, this takes the first telegram of any type, keep-alives included.
			Object telegram = telegrams.poll(WAIT, TimeUnit.MILLISECONDS);
			assertNotNull(telegram, "no telegram received");
			return telegram;
		}

		/** Skips keep-alives and earlier telegrams of other types. */
		<T> T await(Class<T> type) throws InterruptedException {
			long end = System.currentTimeMillis() + WAIT;
			while (true) {
				// The remaining time is floored at 1 ms. Once the deadline passes, poll returns
				// null and the assertion fails with the missing type's name.
				Object telegram = telegrams.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				assertNotNull(telegram, "no " + type.getSimpleName() + " received");
				if (type.isInstance(telegram)) {
					return type.cast(telegram);
				}
			}
		}
	}
}
