/*
 * Runs a layout with one SRM and a ConnectorNGKP in a RunningCore, then plays the host side over
 * two TCP links on loopback. setUp gives the SRM free sender and receiver ports and adds the
 * connector before the core starts. Each test opens one Link to the receiver port, where the host
 * sends data frames and reads acknowledgements, and one to the sender port, where it reads what
 * the SRM reports. frame and seq build and read the byte frame that both ends exchange. tearDown
 * closes the core first and then every Link, including those opened for a reconnect.
 */
package com.dalmelix.simulation.entities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.builders.BinSRMAreaBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1411;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1020;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1430;
import com.dalmelix.simulation.telegrams.ngkp.TT1430Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1434;
import com.dalmelix.simulation.testutil.RunningCore;

/**
 * A host on 127.0.0.1 drives an SRM of a small layout through ConnectorNGKP (server mode, auto
 * configured from the SRM's ports). The host speaks the NGKP2 frame of the WaSoc stand-in's
 * NgkpProtocolAdapter: LEN(2) PROTOCOL(1) KIND(1) SENDER(2) RECEIVER(2) DIRECTION(1) SEQUENCE(2)
 * ERROR(1) PAYLOAD.
 */
class ConnectorNGKPTest {

	/**
	 * HOST and SRM_ID fill the sender and receiver fields of every telegram and frame the host
	 * builds. WAIT bounds, in milliseconds, every wait on the socket and on the connector.
	 */
	private static final int HOST = 201;
	private static final int SRM_ID = 11;
	private static final long WAIT = 10000;

	private Core core;
	private RunningCore runningCore;
	private BinSRM2 srm;
	private ConnectorNGKP connector;
	private final List<Link> links = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception {
		List<Entity> layout = new ArrayList<>();
		new BinSRMAreaBuilder().buildArea(0, 0, 0, 1, 1, 1, 1, 2, layout);
		// The test relies on the SRM being the first entity the builder puts into the layout.
		srm = (BinSRM2) layout.get(0);
		srm.setSenderId(SRM_ID);
		srm.setSenderPort(RunningCore.freePort());
		srm.setReceiverPort(RunningCore.freePort());
		connector = new ConnectorNGKP();
		connector.setAutoConnect(true);
		// The 300 ms acknowledge timeout and the 200 ms alive rate make repeats and alive frames
		// show up well within WAIT.
		connector.setAcknowledgeTimeout(300);
		connector.setAliveTelegramRate(200);
		layout.add(connector);
		runningCore = new RunningCore(layout.toArray(new Entity[0])).start();
		core = runningCore.core;
	}

	@AfterEach
	void tearDown() throws Exception {
		// The links are closed in finally, so they are closed even if shutting down the core
		// throws.
		try {
			runningCore.close();
		} finally {
			for (Link link : links) {
				link.close();
			}
		}
	}

	/** Get order, its acknowledgements, status on request, and a refused order. */
	@Test
	void hostDrivesSrmOrderStatusAndRefusal() throws Exception {
		// The receiver link carries the host's orders and returns the connector's
		// acknowledgements; the sender link delivers the SRM's telegrams and acknowledges them
		// automatically.
		Link toSrm = link(srm.getReceiverPort(), true);
		Link fromSrm = link(srm.getSenderPort(), true);

		toSrm.send(getOrder(4711, TT141xTOBlock.GET));
		// The first data frame on a new Link carries sequence 1, so its acknowledgement must carry
		// 1.
		assertEquals(1, seq(toSrm.next('A')));
		TT1411 done = fromSrm.await(TT1411.class, t -> t.getRequestID() == 4711);
		assertEquals(14001, done.getToBlocks()[0].getAcknowledge());
		assertEquals("TU1", done.getToBlocks()[0].getTuBlocks()[0].getTuId());

		toSrm.send(statusRequest(77));
		TT1434 status = fromSrm.await(TT1434.class, t -> t.getStatusRequestID() == 77);
		assertEquals(SRM_ID, status.getSenderID());
		assertTrue(status.getBit(18, 0), "fork 1 holds the fetched bin");
		assertFalse(status.getBit(16, 2), "no error");
		assertEquals(3, status.getInt2Byte(28), "last x");
		assertEquals(4, status.getInt2Byte(30), "last y");

		// The same order as above, but with the code 14099 in place of TT141xTOBlock.GET, which
		// must come back with acknowledge 14130.
		toSrm.send(getOrder(4712, 14099));
		TT1411 refused = fromSrm.await(TT1411.class, t -> t.getRequestID() == 4712);
		assertEquals(14130, refused.getToBlocks()[0].getAcknowledge());
	}

	/** Acks both ways, repeat without ack, duplicate dropped, alive telegrams, reconnect. */
	@Test
	void linkAcknowledgesRepeatsSendsAliveAndReconnects() throws Exception {
		Link toSrm = link(srm.getReceiverPort(), true);
		// Automatic acknowledgement is off here, so the start-up status stays unacknowledged and
		// the connector sends it again.
		Link fromSrm = link(srm.getSenderPort(), false);
		waitFor(connector::isAllConnected);

		// the start-up status is repeated with its sequence until the host acknowledges it
		byte[] first = fromSrm.next('D');
		// The repeat must match byte for byte, including its sequence number.
		assertArrayEquals(first, fromSrm.next('D'));
		// Automatic acknowledgement is switched on before the manual acknowledgement, so later
		// status telegrams are acknowledged by the reader thread.
		fromSrm.autoAck = true;
		fromSrm.write(frame('A', seq(first), new byte[0]));

		byte[] request = toSrm.send(statusRequest(5));
		assertEquals(1, seq(toSrm.next('A')));
		// The identical bytes sent again carry sequence 1 once more. They must be acknowledged,
		// but only one reply for request 5 may follow.
		toSrm.write(request);
		assertEquals(1, seq(toSrm.next('A')), "a repeat is acknowledged again");
		toSrm.send(statusRequest(6));
		assertEquals(2, seq(toSrm.next('A')));
		// await skips frames whose telegram has status request id 0, so it returns the replies to
		// 5 and 6 in order. Finding 6 second shows that no second reply to 5 arrived.
		assertEquals(5, fromSrm.await(TT1434.class, t -> t.getStatusRequestID() != 0).getStatusRequestID());
		assertEquals(6, fromSrm.await(TT1434.class, t -> t.getStatusRequestID() != 0).getStatusRequestID(), "the repeat is not handed on");

		waitFor(() -> toSrm.alive.get() > 0 && fromSrm.alive.get() > 0);

		// Once both host sockets are closed, the connector must report the loss before new links
		// are opened; each new Link starts again at sequence 0.
		toSrm.close();
		fromSrm.close();
		waitFor(() -> !connector.isAllConnected());
		Link toSrm2 = link(srm.getReceiverPort(), true);
		Link fromSrm2 = link(srm.getSenderPort(), true);
		waitFor(connector::isAllConnected);
		toSrm2.send(statusRequest(7));
		assertEquals(1, seq(toSrm2.next('A')), "sequence restarts on the new link");
		assertEquals(7, fromSrm2.await(TT1434.class, t -> t.getStatusRequestID() == 7).getStatusRequestID());
	}

	/**
	 * The GET order is for x 3 and y 4, which the status check above reads back as the last
	 * position.
	 */
	private TT1411 getOrder(int requestId, int orderCode) {
		TT1411 order = new TT1411Subtype1020();
		order.setSenderID(HOST);
		order.setReceiverID(SRM_ID);
		order.setRequestID(requestId);
		TT141xTOBlock block = order.getToBlocks()[0];
		block.setOrder(orderCode);
		block.setSrm(1);
		block.setLsd(1);
		block.setTuAmount(1);
		block.setAisle(1);
		block.setX(3);
		block.setY(4);
		block.setSide(1);
		block.setDepth(1);
		block.getTuBlocks()[0].setTuId("TU1");
		return order;
	}

	private TT1430 statusRequest(int id) {
		TT1430 request = new TT1430Version1();
		request.setSenderID(HOST);
		request.setReceiverID(SRM_ID);
		request.setTopic(1);
		request.setStatusRequestID(id);
		return request;
	}

	private Link link(int port, boolean autoAck) throws Exception {
		Link link = new Link(port, autoAck);
		links.add(link);
		return link;
	}

	/**
	 * The condition is polled every 20 ms, and the test fails once WAIT has passed.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
	}

	/**
	 * The header is 12 bytes, and the length field counts the bytes after itself. An empty
	 * acknowledgement is therefore 12 bytes long with length 10. Sequence, sender HOST and
	 * direction 1 are written the same way for every kind of frame.
	 */
	private static byte[] frame(char kind, int seq, byte[] payload) {
		return ByteBuffer.allocate(12 + payload.length).putShort((short) (10 + payload.length)).put((byte) 2).put((byte) kind)
				.putShort((short) HOST).putShort((short) SRM_ID).put((byte) 1).putShort((short) seq).put((byte) 0).put(payload).array();
	}

	/**
	 * Reads the big-endian sequence from bytes 9 and 10; for example, 0x00 0x02 gives 2.
	 */
	private static int seq(byte[] frame) {
		return ((frame[9] & 0xFF) << 8) | (frame[10] & 0xFF);
	}

	/** The host's end of one channel; a reader thread queues frames, counts alive frames, acks data. */
	private class Link {
		final Socket socket;
		final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
		final AtomicInteger alive = new AtomicInteger();
		/**
		 * volatile, because the test thread changes it while the reader thread reads it.
		 */
		volatile boolean autoAck;
		int sequence;

		Link(int port, boolean autoAck) throws Exception {
			this.autoAck = autoAck;
			// Connecting is retried every 50 ms until WAIT, since the connector may not be
			// listening yet.
			long end = System.currentTimeMillis() + WAIT;
			Socket s;
			while (true) {
				try {
					s = new Socket(InetAddress.getLoopbackAddress(), port);
					break;
				} catch (IOException e) {
					assertTrue(System.currentTimeMillis() < end, "connector not listening on " + port);
					Thread.sleep(50);
				}
			}
			socket = s;
			Thread reader = new Thread(this::read, "host-" + port);
			reader.setDaemon(true);
			reader.start();
		}

		/**
		 * Rebuilds each frame with its two-byte length prefix, so the byte offsets match those of
		 * frame(). Frames of kind 'L' are only counted. Frames of kind 'D' are acknowledged first
		 * when autoAck is set, then queued with all other frames. The loop ends when the socket
		 * closes and a read throws.
		 */
		private void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int length = in.readUnsignedShort();
					byte[] f = new byte[length + 2];
					f[0] = (byte) (length >> 8);
					f[1] = (byte) length;
					in.readFully(f, 2, length);
					if (f[3] == 'L') {
						alive.incrementAndGet();
						continue;
					}
					if (f[3] == 'D' && autoAck) {
						write(frame('A', seq(f), new byte[0]));
					}
					frames.add(f);
				}
			} catch (IOException e) {
				// link closed
			}
		}

		/**
		 * Synchronized because the reader thread's acknowledgements and the test thread's sends
		 * write to the same stream; this keeps their frames from interleaving.
		 */
		synchronized void write(byte[] f) throws IOException {
			socket.getOutputStream().write(f);
			socket.getOutputStream().flush();
		}

		byte[] send(NGKPTelegram telegram) throws IOException {
			// The pre-increment makes the first frame's sequence 1. The payload is the telegram's
			// hex form turned back into bytes.
			byte[] f = frame('D', ++sequence, HexFormat.of().parseHex(telegram.toHex()));
			write(f);
			return f;
		}

		byte[] next(char kind) throws InterruptedException {
			// Takes the next queued frame whatever its kind and fails if it is of a different
			// kind, so callers must expect frames in exactly the order they arrive.
			byte[] f = frames.poll(WAIT, TimeUnit.MILLISECONDS);
			assertNotNull(f, "no frame received");
			assertEquals(kind, (char) f[3]);
			return f;
		}

		<T extends NGKPTelegram> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
			// Data frames that do not match, and frames of other kinds, are dropped from the
			// queue. The poll waits at least 1 ms, so a used-up deadline ends in the null check
			// rather than a negative timeout.
			long end = System.currentTimeMillis() + WAIT;
			while (true) {
				byte[] f = frames.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				assertNotNull(f, "no " + type.getSimpleName() + " received");
				if (f[3] != 'D') {
					continue;
				}
				// The payload begins after the 12-byte header.
				NGKPTelegram telegram = connector.decodeTelegram(HexFormat.of().formatHex(Arrays.copyOfRange(f, 12, f.length)));
				if (type.isInstance(telegram) && match.test(type.cast(telegram))) {
					return type.cast(telegram);
				}
			}
		}

		void close() throws IOException {
			// Closing the socket makes the blocked read throw, which ends the reader thread.
			socket.close();
		}
	}
}
