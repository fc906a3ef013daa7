/*
 * A fresh core per test holds controller F01, which gets a free port, a connector that connects
 * automatically, and four conveyors wired from feeder to reporting point to two direction marks.
 * After a daemon thread starts stepping the core, the test connects to that port as the host. It
 * starts a reader thread that turns each STX/ETX frame into a telegram on the received queue, and
 * finishes the handshake before any test runs. Tests write telegrams with send or write, then wait
 * either for a telegram with await or for conveyor state under the core mutex with waitFor.
 * tearDown stops the stepping thread, closes the socket, which ends the reader, and disposes the
 * core.
 */
package com.dalmelix.simulation.entities.sdxp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.testutil.RunningCore;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.items.Bin;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.base.SdxpAliveInfo;
import com.obtedor.socif.sdxp.base.SdxpAliveRequest;
import com.obtedor.socif.sdxp.base.SdxpConnectionInitializationFinished;
import com.obtedor.socif.sdxp.base.SdxpTelegramError;
import com.obtedor.socif.sdxp.base.SdxpVersionInfo;
import com.obtedor.socif.sdxp.base.SdxpVersionRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsDirectionParamStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterSet;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterSetAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;

/**
 * A peer on 127.0.0.1 plays the MFS host: it connects to the SDXP connection that ConnectorSdxp opens
 * for the conveyor system F01 (port from the controller's settings) and talks to a small layout:
 * feeder F01/1/1 -> reporting point F01/2/1 -> direction marks F01/3/1 and F01/4/1.
 * Frames are STX, JSON, ETX (the WaSoc SDXP adapter).
 */
class SdxpHostConnectionTest {

	private Core core;
	private SdxpBinConveyor feeder, rp, dir3, dir4;
	private Thread runner;
	private volatile boolean running = true;
	private Socket peer;
	/**
	 * Filled by the reader thread and drained by await; telegrams that await skips are removed for
	 * good.
	 */
	private final BlockingQueue<SdxpTelegram> received = new LinkedBlockingQueue<>();

	@BeforeEach
	void setUp() throws Exception {
		int port = RunningCore.freePort();
		core = new Core();
		SdxpConveyorController controller = new SdxpConveyorController();
		controller.setId("F01");
		controller.setConveyorSystem("F01");
		controller.setPortNumber(port);
		ConnectorSdxp connector = new ConnectorSdxp();
		connector.setId("SDXP");
		connector.setAutoConnect(true);
		feeder = conveyor("1");
		rp = conveyor("2");
		rp.setReportingPoint(true);
		// The reporting point detects ids, and the routing test expects its RPINFO to name LU1.
		rp.getSensors().setIdDetection(true);
		dir3 = conveyor("3");
		dir3.setDirectionMark(true);
		dir4 = conveyor("4");
		dir4.setDirectionMark(true);
		core.addEntity(controller);
		core.addEntity(connector);
		for (SdxpBinConveyor c : new SdxpBinConveyor[] { feeder, rp, dir3, dir4 }) {
			core.addEntity(c);
		}
		feeder.addOutput(rp);
		rp.addOutput(dir3);
		// The reporting point has two outputs, so which one the item takes depends on the host's
		// instruction.
		rp.addOutput(dir4);
		core.onAttributesChanged();
		core.reset();
		core.enterRuntimeMode();
		runner = new Thread(this::runCore, "core");
		runner.setDaemon(true);
		runner.start();

		// connect retries because the controller may not be listening yet when the runner has only
		// just started.
		peer = connect(port);
		Thread reader = new Thread(this::readFrames, "peer");
		reader.setDaemon(true);
		reader.start();
		send(new SdxpConnectionInitializationFinished());
		// Waiting for COIFIN_ACK has the connection initialized before each test sends its own
		// telegrams.
		await("COIFIN_ACK");
	}

	@AfterEach
	void tearDown() throws Exception {
		running = false;
		if (runner != null) {
			runner.join(5000);
		}
		if (peer != null) {
			// Closing the socket makes the reader's blocking read fail, which ends that thread.
			peer.close();
		}
		synchronized (core.getMutex()) {
			core.exitRuntimeMode();
			core.dispose();
		}
	}

	@Test
	void hostGetsAliveAndVersionReplies() throws Exception {
		send(new SdxpAliveRequest());
		SdxpAliveInfo alive = (SdxpAliveInfo) await("LIVINF");
		// The reply comes from F01-1, the destination send() sets, and goes to MFS, the source it
		// sets.
		assertEquals("F01-1", alive.getTelegramSource());
		assertEquals("MFS", alive.getTelegramDestination());

		send(new SdxpVersionRequest());
		SdxpVersionInfo version = (SdxpVersionInfo) await("VERINF");
		assertTrue(version.getVersionInfos().stream().anyMatch(v -> "SDXP-CS".equals(v.getDomain())), "SDXP-CS version reported");
	}

	@Test
	void itemAtReportingPointIsReportedAndRoutedByTheHost() throws Exception {
		Bin bin = new Bin(core);
		bin.setId("LU1");
		synchronized (core.getMutex()) {
			feeder.onInput(null, bin);
		}
		SdxpCsReportingPointInfo info = (SdxpCsReportingPointInfo) await("RPINFO");
		assertEquals("F01/2/1", info.getReportingPointMark());
		assertEquals("LU1", info.getLuIdentifier());

		SdxpCsReportingPointInstructionReply reply = new SdxpCsReportingPointInstructionReply();
		reply.setReportingPointMark("F01/2/1");
		reply.setLuIdentifier("LU1");
		// The reply echoes the acknowledgment sequence from the RPINFO.
		reply.setAcknowledgmentSequence(info.getSequenceForAcknowledgment());
		SdxpCsRpInstructionStructure instruction = new SdxpCsRpInstructionStructure();
		// Picks F01/4/1, the mark of dir4, so the item should go there and not to dir3.
		instruction.addDirectionMark("F01/4/1");
		reply.setReportingPointInstruction(instruction);
		send(reply);

		waitFor(() -> dir4.hasItem("LU1"), 10000);
		assertFalse(dir3.hasItem());
	}

	@Test
	void telegramsTheControllerCannotHandleGetTelerr() throws Exception {
		// Raw JSON through write carries a function the controller does not know; the TELERR
		// quotes the received text.
		write("{\"function\":\"XYZREQ\",\"telegramSource\":\"MFS\",\"telegramDestination\":\"F01-1\",\"telegramNo\":7}");
		SdxpTelegramError unknown = (SdxpTelegramError) await("TELERR");
		assertTrue(unknown.getErroneousReceivedTelegram().contains("XYZREQ"));
		assertEquals("MFS", unknown.getTelegramDestination());

		// a known function that only the SOC sends
		send(new SdxpAliveInfo());
		SdxpTelegramError unhandled = (SdxpTelegramError) await("TELERR");
		assertTrue(unhandled.getErrorReason().contains("LIVINF"), unhandled.getErrorReason());
	}

	/** A direction parameter set without the unknown-LU leave flag keeps that flag. */
	@Test
	void directionParameterSetWithoutUnknownLeaveKeepsIt() throws Exception {
		SdxpCsLocationParameterSet set = new SdxpCsLocationParameterSet();
		set.setLocation("F01/3/1");
		SdxpCsDirectionParamStructure direction = new SdxpCsDirectionParamStructure();
		direction.setExpectedLeave("done");
		set.setDirectionParameter(direction);
		send(set);
		SdxpCsLocationParameterSetAcknowledgment ack = (SdxpCsLocationParameterSetAcknowledgment) await("LOPSET_ACK");
		assertNull(ack.getFailReason());
		synchronized (core.getMutex()) {
			assertEquals("done", dir3.getDirParam().getExpectedLeave());
			// unknownLeave keeps the value it had before, since the set only gave expectedLeave.
			assertEquals("run", dir3.getDirParam().getUnknownLeave());
		}
	}

	private SdxpBinConveyor conveyor(String functionPoint) {
		SdxpBinConveyor conveyor = new SdxpBinConveyor();
		conveyor.setConveyorSystem("F01");
		conveyor.setFunctionPoint(functionPoint);
		conveyor.setFunctionPointPos("1");
		conveyor.setId(conveyor.getAliasId());
		return conveyor;
	}

	/** Steps the core at most 10 times faster than real time, as the headless example does at 1x. */
	private void runCore() {
		long wall0 = System.currentTimeMillis();
		while (running) {
			synchronized (core.getMutex()) {
				core.schedule();
			}
			// With core.now() at 1000 after 40 ms of wall time, ahead is 100 - 40 = 60 and the
			// thread sleeps 20 ms.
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

	private static Socket connect(int port) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (IOException e) {
				// After 5 s the last connection error is rethrown and fails the set-up.
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	private void readFrames() {
		try {
			InputStream in = peer.getInputStream();
			ByteArrayOutputStream frame = null;
			// Bytes are read one at a time until end of stream: STX starts a new buffer and drops
			// any unfinished one, ETX parses the buffer through the connector's reader, and bytes
			// outside a frame are ignored.
			for (int b; (b = in.read()) >= 0;) {
				if (b == 0x02) {
					frame = new ByteArrayOutputStream();
				} else if (b == 0x03 && frame != null) {
					received.add(ConnectorSdxp.getObjectReader().readValue(frame.toByteArray()));
					frame = null;
				} else if (frame != null) {
					frame.write(b);
				}
			}
		} catch (IOException e) {
			// closed at the end of the test
		}
	}

	private void send(SdxpTelegram telegram) throws IOException {
		telegram.setTelegramSource("MFS");
		telegram.setTelegramDestination("F01-1");
		// Serialized with the connector's writer, then framed by write.
		write(ConnectorSdxp.getObjectWriter().writeValueAsString(telegram));
	}

	private void write(String json) throws IOException {
		OutputStream out = peer.getOutputStream();
		out.write(0x02);
		out.write(json.getBytes(StandardCharsets.UTF_8));
		out.write(0x03);
		out.flush();
	}

	/** The next telegram of the given function; others (e.g. plant status) are skipped. */
	private SdxpTelegram await(String function) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// One 10 s deadline covers all polls: left is recomputed after each telegram, and
		// non-matching ones are dropped.
		for (long left = 10000; left > 0; left = end - System.currentTimeMillis()) {
			SdxpTelegram telegram = received.poll(left, TimeUnit.MILLISECONDS);
			if (telegram != null && function.equals(telegram.getFunction())) {
				return telegram;
			}
		}
		// fail always throws; the return only satisfies the compiler.
		return fail("no " + function + " received");
	}

	/**
	 * The same as the REST test's waitFor, but with the timeout passed in; the condition is read
	 * under the core mutex.
	 */
	private void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			synchronized (core.getMutex()) {
				if (condition.getAsBoolean()) {
					return;
				}
			}
			assertTrue(System.currentTimeMillis() < end, "condition not met within " + millis + " ms");
			Thread.sleep(20);
		}
	}
}
