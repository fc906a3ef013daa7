/*
 * Two tests open a loopback server socket as the OCS host and add an RCE controller that connects
 * to it, together with its connector. They enter runtime mode, accept that connection and write
 * RCE frames to it. They then step the core with run until the expected reply shows up in the
 * queue a reader thread fills. The other two tests build a single entity, reset the core and check
 * its events or state without any connection. run takes the core mutex around each schedule call,
 * and each networked test exits runtime mode and disposes the core in a finally block.
 */
package com.dalmelix.simulation.entities.translog;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmelix.simulation.builders.translog.OverheadBatchBufferBuilder;
import com.dalmelix.simulation.builders.translog.OverheadDynamicBufferBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.events.NotifyEvent;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.obtedor.ocs.telegram.RceCodec;
import com.obtedor.ocs.telegram.RceMessageC1CallEntryConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageC3CatchScanEvent;
import com.obtedor.ocs.telegram.RceMessageC7CallEntryCommand;
import com.obtedor.ocs.telegram.RceMessageCTTestModeActivateEvent;
import com.obtedor.ocs.telegram.RceMessageCTTestModeStateEvent;
import com.obtedor.ocs.telegram.RceMessageCdDecisionPointCommand;
import com.obtedor.ocs.telegram.RceMessageM1CallEntryConfirmEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * A small overhead layout (builders/translog) whose OverheadController talks through ConnectorRce
 * to a stand-in OCS host on 127.0.0.1. The layout is Creator -> CIM1 (on circulation conveyor CCO3) ->
 * waypoint -> CDO (active buffer switch) -> Destroyer on its eject port. Needs a display for the builders' dialogs.
 */
class OverheadRceConnectionTest {

	@Test
	void ocsHostCallsCarrierOutAndDecidesItsWay() throws Exception {
		Core core = new Core();
		core.setLogLevel(Core.LOG_LEVEL_WARN);
		List<Entity> lane, loop;
		// The answers fill the dialogs both builders open while the try block runs.
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.fill(JOptionPane.OK_OPTION, "y", "1"),
				DialogAnswerer.fill(JOptionPane.OK_OPTION, "y"))) {
			lane = new OverheadBatchBufferBuilder().build(core, 0, 0, 0);
			loop = new OverheadDynamicBufferBuilder().build(core, 0, 10, 0);
		}
		OverheadCarrierIngoingModule cim = (OverheadCarrierIngoingModule) lane.stream().filter(e -> e.getId().equals("CIM1")).findFirst().get();
		OverheadActiveDynamicBufferSwitch cdo = (OverheadActiveDynamicBufferSwitch) loop.stream().filter(e -> e instanceof OverheadActiveDynamicBufferSwitch).findFirst().get();
		// The loop entry is the switch's first input; CIM1 is wired to it below so carriers flow
		// from the lane into the loop.
		Entity loopEntry = cdo.getInputs().get(0);

		try (ServerSocket ocs = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept gives up after 5 s, so the test fails rather than hangs if the controller
			// never connects.
			ocs.setSoTimeout(5000);
			addControllerAndConnector(core, ocs);
			lane.forEach(core::addEntity);
			loop.forEach(core::addEntity);

			OverheadCreator creator = new OverheadCreator();
			creator.setId("Creator");
			creator.setPos(0, -2, 0);
			creator.setCarrierId("4711");
			creator.setCreationInterval(100);
			creator.addOutput(cim);
			core.addEntity(creator);
			OverheadCirculationConveyor cco = new OverheadCirculationConveyor();
			cco.setId("CCO3");
			cco.setPos(5, 2, 0);
			cco.setRceNumber(1);
			cco.setUnitNumber(3);
			cco.setAutoInterrupt(false);
			cco.setTotalConveyorLength(0);
			core.addEntity(cco);
			cim.setRceNumber(1);
			cim.setUnitNumber(1);
			// Ties CIM1 to circulation unit 3, the unit number given to CCO3 above.
			cim.setCirculationConveyorUnitNumber(3);
			cim.addOutput(loopEntry);
			cdo.setId("CDO2");
			cdo.setRceNumber(1);
			cdo.setUnitNumber(2);
			OverheadDestroyer destroyer = new OverheadDestroyer();
			destroyer.setId("Destroyer");
			destroyer.setPos(12, -2, 0);
			cdo.addOutput(destroyer);
			core.addEntity(destroyer);
			core.onAttributesChanged();
			// Creator and switch are set not to interrupt themselves, and the creator starts with
			// a batch of one carrier.
			creator.setBooleanProperty("autoInterrupt", false, "Creator");
			creator.setIntegerProperty("initialBatchSize", 1, "Creator");
			cdo.setBooleanProperty("autoInterrupt", false, "Buffer");

			Logger antsimLog = (Logger) LoggerFactory.getLogger(Core.LOGGER_ANTSIM);
			ListAppender<ILoggingEvent> logged = new ListAppender<>();
			logged.start();
			// The appender captures the simulation log so the refusal of queue 99 can be checked
			// at the end.
			antsimLog.addAppender(logged);
			core.reset();
			core.enterRuntimeMode();
			try (Socket rce = ocs.accept()) {
				DataOutputStream out = new DataOutputStream(rce.getOutputStream());
				BlockingQueue<RceTelegramNORM> received = received(rce);

				RceMessageC7CallEntryCommand c7 = new RceMessageC7CallEntryCommand();
				// Answers from CIM1 come back on source queue 11 and from CDO2 on 12, the queues
				// these commands go to.
				c7.setDestinationQueue(11);
				c7.setCarrierId("4711");
				RceCodec.writeFrame(out, c7);
				RceMessageCdDecisionPointCommand cd = new RceMessageCdDecisionPointCommand();
				cd.setDestinationQueue(12);
				cd.setCarrierId("4711");
				cd.setCarrierDest(1);
				RceCodec.writeFrame(out, cd);
				// The first C7 frame has been written already, so changing c7 affects only the
				// third frame, which targets queue 99.
				c7.setDestinationQueue(99);
				RceCodec.writeFrame(out, c7);
				out.flush();

				// run returns on timeout without failing; the orElseThrow lookups below then fail
				// if a reply is missing.
				run(core, () -> received.stream().anyMatch(t -> t instanceof RceMessageC1CallEntryConfirmEvent && t.getSourceQueue() == 12), 10_000);

				// CIM1 lets the called carrier in and confirms it (M1: version 1 interface)
				RceMessageM1CallEntryConfirmEvent entered = (RceMessageM1CallEntryConfirmEvent) received.stream()
						.filter(t -> t instanceof RceMessageM1CallEntryConfirmEvent && t.getSourceQueue() == 11).findFirst().orElseThrow();
				// M1 gives the carrier id as a number, while C3 and C1 below give it as text.
				assertEquals(4711L, entered.getCarrierId());
				assertEquals(1, entered.getSourceNode());
				// CDO2 scans it and, as Cd ordered, ejects it (C1)
				RceMessageC3CatchScanEvent scanned = (RceMessageC3CatchScanEvent) received.stream()
						.filter(t -> t instanceof RceMessageC3CatchScanEvent && t.getSourceQueue() == 12).findFirst().orElseThrow();
				assertEquals("4711", scanned.getCarrierId());
				RceMessageC1CallEntryConfirmEvent ejected = (RceMessageC1CallEntryConfirmEvent) received.stream()
						.filter(t -> t instanceof RceMessageC1CallEntryConfirmEvent && t.getSourceQueue() == 12).findFirst().orElseThrow();
				assertEquals("4711", ejected.getCarrierId());
				// The only carrier is headed for the destroyer on the switch's eject port.
				assertEquals(destroyer, core.getEntitiesByClass(OverheadCarrier.class).get(0).getTo());
				assertTrue(logged.list.stream().anyMatch(e -> e.getFormattedMessage().contains("could not find unit 89")), "refusal of queue 99 logged");
			} finally {
				antsimLog.detachAppender(logged);
				core.exitRuntimeMode();
				// The finally block leaves runtime mode and disposes the core whatever the
				// outcome.
				core.dispose();
			}
		}
	}

	@Test
	void autoOpenStopStaysOpenWhenItsOpenTimeRunsOut() throws Exception {
		Core core = new Core();
		core.setLogLevel(Core.LOG_LEVEL_WARN);
		OverheadCarrierStop stop = new OverheadCarrierStop();
		stop.setId("CST1");
		stop.setAutoOpen(true);
		core.addEntity(stop);
		core.onAttributesChanged();
		core.reset();
		// The stop is opened directly, without runtime mode or a host.
		stop.onOpen();
		run(core, () -> core.now() >= stop.getOpenTimeout(), 5_000);
		// run checks done before each step, so it stops as soon as core time reaches the timeout.
		// Equality shows that step landed exactly on the timeout, and the stop, set to open
		// automatically, is still open.
		assertEquals(stop.getOpenTimeout(), core.now());
		assertTrue(stop.isOpen());
	}

	@Test
	void destroyerSwitchedOffAndOnAgainKeepsOneDestroyEvent() {
		Core core = new Core();
		core.setLogLevel(Core.LOG_LEVEL_WARN);
		OverheadDestroyer destroyer = new OverheadDestroyer();
		destroyer.setId("Destroyer");
		destroyer.setAutoInterrupt(false);
		core.addEntity(destroyer);
		core.onAttributesChanged();
		core.reset();
		destroyer.switchInterrupt();
		// Two toggles bring the destroyer back to its first state; the event list must then still
		// hold exactly one destroy event, not one per switch-on.
		destroyer.switchInterrupt();
		assertEquals(1, core.getEvents().stream().filter(e -> e instanceof OverheadCarrierDestroyEvent).count());
	}

	@Test
	void loadingStationConfirmsATestModeActivateToTheHost() throws Exception {
		Core core = new Core();
		core.setLogLevel(Core.LOG_LEVEL_WARN);
		try (ServerSocket ocs = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ocs.setSoTimeout(5000);
			addControllerAndConnector(core, ocs);
			OverheadLoadingStation station = new OverheadLoadingStation();
			station.setId("CPL5");
			station.setRceNumber(1);
			station.setUnitNumber(5);
			core.addEntity(station);
			core.onAttributesChanged();
			core.reset();
			core.enterRuntimeMode();
			try (Socket rce = ocs.accept()) {
				BlockingQueue<RceTelegramNORM> received = received(rce);
				RceMessageCTTestModeActivateEvent ct = new RceMessageCTTestModeActivateEvent();
				ct.setDestinationQueue(15);
				ct.setTestMode(1);
				DataOutputStream out = new DataOutputStream(rce.getOutputStream());
				RceCodec.writeFrame(out, ct);
				// The CT frame goes to queue 15 with test mode 1, and the state reply is expected
				// to echo both.
				out.flush();

				run(core, () -> received.stream().anyMatch(t -> t instanceof RceMessageCTTestModeStateEvent), 10_000);
				RceMessageCTTestModeStateEvent state = (RceMessageCTTestModeStateEvent) received.stream()
						.filter(t -> t instanceof RceMessageCTTestModeStateEvent).findFirst().orElseThrow();
				assertEquals(1, state.getTestMode());
				assertEquals(15, state.getSourceQueue());
			} finally {
				core.exitRuntimeMode();
				core.dispose();
			}
		}
	}

	/** RCE 1's controller, which connects to the given host socket, and the connector it runs through. */
	private static void addControllerAndConnector(Core core, ServerSocket ocs) {
		OverheadController controller = new OverheadController();
		controller.setId("RCE1");
		controller.setRceNumber(1);
		controller.setMfsIpAddress("127.0.0.1");
		// The controller is the client here: it connects to the test's socket on the loopback
		// address.
		controller.setMfsPortNumber(ocs.getLocalPort());
		core.addEntity(controller);
		ConnectorRce connector = new ConnectorRce();
		connector.setId("ConnectorRce");
		core.addEntity(connector);
	}

	/** The telegrams that RCE sends to the host, read by a thread until the socket closes. */
	private static BlockingQueue<RceTelegramNORM> received(Socket rce) {
		BlockingQueue<RceTelegramNORM> received = new LinkedBlockingQueue<>();
		new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(rce.getInputStream()));
				while (true) {
					// Frames are read and decoded until any exception, such as the one from
					// closing the socket when a test's try block ends.
					received.add(RceCodec.decode(RceCodec.readFrame(in)));
				}
			} catch (Exception e) {
				// socket closed at the end
			}
		}).start();
		return received;
	}

	/** Steps the simulation, at most about 25 times faster than real time, until done or timeout. */
	static void run(Core core, BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		// done is checked before every step, and the loop ends quietly at the deadline; callers
		// assert afterwards.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Object event;
			synchronized (core.getMutex()) {
				event = core.schedule();
			}
			// A NotifyEvent is the only thing that makes the loop sleep 1 ms, which is its only
			// pacing; other events are scheduled back to back.
			if (event instanceof NotifyEvent) {
				Thread.sleep(1);
			}
		}
	}
}
