/*
 * Builds one Cuby aisle from CubyAisleBuilder properties, adds a ConnectorCuby that registers at a
 * local server socket, and starts everything in a RunningCore before each test. Each test then
 * plays the server: it accepts the shuttle's registration, answers the protocol selection or
 * leaves it unanswered, and opens Peer channels to the ports that the shuttle and the aisle
 * controller listen on. Peer frames outgoing payloads with a length-prefixed header, acknowledges
 * every data frame it receives and queues that frame's payload. AntSimShuttleMessageProcessor or
 * the aisle's own processor codes each request and decodes each reply.
 */
package com.dalmelix.simulation.entities;

import static com.dalmelix.simulation.testutil.RunningCore.WAIT;
import static com.dalmelix.simulation.testutil.RunningCore.freePort;
import static com.dalmelix.simulation.testutil.RunningCore.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.builders.CubyAisleBuilder;
import com.dalmelix.simulation.builders.CubyAisleBuilder.CubyProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.cuby.AntSimShuttleMessageProcessor;
import com.dalmelix.simulation.testutil.RunningCore;
import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.messages.IMessage;
import com.raltaro.cuby.communication.messages.aisle.AisleStatusRequestMessage;
import com.raltaro.cuby.communication.messages.aisle.AckType;
import com.raltaro.cuby.communication.messages.aisle.LifterOrder;
import com.raltaro.cuby.communication.messages.aisle.LifterOrderMessage;
import com.raltaro.cuby.communication.messages.aisle.LifterOrderType;
import com.raltaro.cuby.communication.messages.aisle.LifterStatusMessage;
import com.raltaro.cuby.communication.messages.aisle.TuAckOrder;
import com.raltaro.cuby.communication.messages.shuttle.OrderMessage;
import com.raltaro.cuby.communication.messages.shuttle.ProtocolSelectionMessage;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleMessageHeader;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleOrder;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleRegistrationMessage;
import com.raltaro.cuby.communication.messages.shuttle.StatusMessage;
import com.raltaro.cuby.communication.messages.shuttle.StatusRequestMessage;

/**
 * A Cuby server on 127.0.0.1 drives an aisle (one shuttle on level 2, lifter on side 1) from CubyAisleBuilder through ConnectorCuby:
 * it takes the shuttle's registration, answers the protocol version, then connects to the NGKP
 * ports the shuttle and the aisle controller listen on (frame of the WaSoc stand-in's
 * NgkpProtocolAdapter) and sends Cuby messages coded by the program's own processors.
 */
class CubyAisleTest {

	/**
	 * Set by setUp from the built layout and read by the tests; registry and running are closed
	 * again in tearDown.
	 */
	private CubyShuttle shuttle;
	private CubyAisleController aisle;
	private ConnectorCuby connector;
	private ServerSocket registry;
	private RunningCore running;

	@BeforeEach
	void setUp() throws Exception {
		CubyProperties properties = new CubyProperties();
		// A single level (min and max both 2) with lifter 1, racks on both sides and rack places
		// from x 5 to x 10; HEADER and move rely on level 2 and on this x range.
		properties.setYOrientation(true);
		properties.setAisle(1);
		properties.setMinLevel(2);
		properties.setMaxLevel(2);
		properties.setLifter1(true);
		properties.setRack1(true);
		properties.setRack2(true);
		properties.setRackXMin(5);
		properties.setRackXMax(10);
		properties.setXTP(2);
		properties.setConvIn(1);
		properties.setConvOut(1);
		properties.setTpPlaces(2);
		properties.setFieldSize(5);
		properties.setAisleSenderId(101);
		properties.setAisleSenderPort(freePort());
		properties.setAisleReceiverPort(freePort());
		// shuttle is the first CubyShuttle in the layout, and the aisle controller is taken as the
		// layout's last entity.
		List<Entity> layout = CubyAisleBuilder.build(properties, false, 0, 0, 1);
		shuttle = (CubyShuttle) layout.stream().filter(CubyShuttle.class::isInstance).findFirst().get();
		aisle = (CubyAisleController) layout.get(layout.size() - 1);
		// Port 0 gives a free ephemeral port on loopback with a backlog of 5; that port is passed
		// to the connector as its register port.
		registry = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// With this timeout, accept fails after WAIT milliseconds instead of blocking a test
		// forever when no registration comes.
		registry.setSoTimeout((int) WAIT);
		connector = new ConnectorCuby();
		connector.setRegisterPort(registry.getLocalPort());
		// The shuttle port range is two free ports joined by a comma.
		connector.setShuttlePortRange(freePort() + "," + freePort());
		connector.setAutoConnect(true);
		layout.add(connector);
		// as the Animation does: shuttles get their connector on the reset that enters runtime mode
		Animation.setEnteringRuntimeMode(true);
		try {
			running = new RunningCore(layout.toArray(new Entity[0]));
		} finally {
			Animation.setEnteringRuntimeMode(false);
		}
		// start runs only after the flag is cleared.
		running.start();
	}

	@AfterEach
	void tearDown() throws Exception {
		registry.close();
		running.close();
	}

	/** Registration, a shuttle order and status, a lifter order and lifter status. */
	@Test
	void serverRegistersShuttleAndDrivesShuttleAndLifter() throws Exception {
		ShuttleRegistrationMessage registration;
		int version;
		// The registry socket is closed right after the selection is written; the shuttle's later
		// traffic goes over its own ports.
		try (Socket s = registry.accept()) {
			registration = readRegistration(s.getInputStream());
			// The server supports versions 1 to 3, and select picks the version that applies to
			// the registration; the assertion below expects 3.
			version = ProtocolSelectionMessage.select(registration, 1, 3);
			s.getOutputStream().write(ProtocolSelectionMessage.serialize(version));
		}
		assertEquals(3, version, "the shuttle speaks 1.." + registration.getProtocolVersion());
		// Waits until the shuttle has taken over the selected version, so later orders are coded
		// in it.
		waitFor(() -> shuttle.getProtocolVersion() == 3, "protocol version taken over");

		// Requests are coded with the same version the shuttle was given.
		AntSimShuttleMessageProcessor codec = new AntSimShuttleMessageProcessor(connector, version);
		// Both shuttle channels use sender and receiver 0 in every frame header.
		try (Peer toShuttle = new Peer(registration.getShuttleOutgoingPort(), 0, 0);
				Peer fromShuttle = new Peer(registration.getShuttleIncomingPort(), 0, 0)) {
			// Move to x 7, a place inside the rack range 5 to 10, so the ack is SUCCESS.
			toShuttle.send(codec.handle(move(7)));
			OrderMessage ack = fromShuttle.await(b -> codec.process(b, null), OrderMessage.class, m -> true);
			assertEquals(com.raltaro.cuby.communication.messages.shuttle.AckType.SUCCESS, ack.getACKType());
			assertEquals(7, ack.getOrder().getX());
			// last holds the payload of the message that await returned; byte 1 of it must equal
			// the selected version 3.
			assertEquals(3, fromShuttle.last[1], "coded in the selected version");

			toShuttle.send(codec.handle(StatusRequestMessage.getBuilder().header(HEADER).build()));
			// Status messages that do not yet show x 7 are skipped, so this waits until the move
			// shows in the status.
			StatusMessage status = fromShuttle.await(b -> codec.process(b, null), StatusMessage.class, m -> m.getCurrentX() == 7);
			assertEquals(2, status.getHeader().getLevelId());
		}

		// The aisle channels carry the controller's receiver and sender ids in every frame header.
		try (Peer toAisle = new Peer(aisle.getReceiverPort(), aisle.getReceiverId(), aisle.getSenderId());
				Peer fromAisle = new Peer(aisle.getSenderPort(), aisle.getReceiverId(), aisle.getSenderId())) {
			toAisle.send(aisle.getProcessor().handle(lifterGet(42, 1)));
			// getOrders().get(1) gives the acks of fork 1, and the first of them is checked.
			TuAckOrder tuAck = fromAisle.await(aisle.getProcessor()::process, LifterOrderMessage.class, m -> m.getOrderId() == 42)
					.getLifterOrder().getOrders().get(1).iterator().next();
			// The transfer point is empty, so the GET of TU1 is acknowledged with LOCATION_EMPTY
			// while the TU id is still echoed.
			assertEquals(AckType.LOCATION_EMPTY, tuAck.getAckType(), "nothing waits on the transfer point");
			assertEquals("TU1", tuAck.getTuOrder().getTuId());

			toAisle.send(aisle.getProcessor().handle(AisleStatusRequestMessage.getBuilder().aisleId(1).lifterId(1).build()));
			LifterStatusMessage lifterStatus = fromAisle.await(aisle.getProcessor()::process, LifterStatusMessage.class, m -> true);
			assertEquals(1, lifterStatus.getLifterId());
			assertEquals(1, lifterStatus.getY());
		}
	}

	/** Without a version answer the shuttle speaks version 1; orders it cannot do are refused. */
	@Test
	void unansweredRegistrationFallsBackAndImpossibleOrdersAreRefused() throws Exception {
		// The registration is read but not answered, so the shuttle keeps version 1 while the
		// codec is built for 3.
		ShuttleRegistrationMessage registration = unansweredRegistration();
		AntSimShuttleMessageProcessor codec = new AntSimShuttleMessageProcessor(connector, 3);
		try (Peer toShuttle = new Peer(registration.getShuttleOutgoingPort(), 0, 0);
				Peer fromShuttle = new Peer(registration.getShuttleIncomingPort(), 0, 0)) {
			// x 99 lies outside the rack places 5 to 10, so the shuttle refuses the move with
			// LOCATION_DOES_NOT_EXIST.
			toShuttle.send(codec.handle(move(99)));
			OrderMessage ack = fromShuttle.await(b -> codec.process(b, null), OrderMessage.class, m -> true);
			assertEquals(com.raltaro.cuby.communication.messages.shuttle.AckType.LOCATION_DOES_NOT_EXIST, ack.getACKType());
			assertEquals(1, fromShuttle.last[1], "coded in version 1");
		}
		try (Peer toAisle = new Peer(aisle.getReceiverPort(), aisle.getReceiverId(), aisle.getSenderId());
				Peer fromAisle = new Peer(aisle.getSenderPort(), aisle.getReceiverId(), aisle.getSenderId())) {
			// y 0 is refused with Y_COORDINATE_WRONG, while the first test's y 1 is accepted.
			toAisle.send(aisle.getProcessor().handle(lifterGet(43, 0)));
			TuAckOrder tuAck = fromAisle.await(aisle.getProcessor()::process, LifterOrderMessage.class, m -> m.getOrderId() == 43)
					.getLifterOrder().getOrders().get(1).iterator().next();
			assertEquals(AckType.Y_COORDINATE_WRONG, tuAck.getAckType());
		}
	}

	/** Rack places here are 0.8 m apart: the status after a move to x 8 reports x 8. */
	@Test
	void statusAfterMoveReportsTheXMovedTo() throws Exception {
		ShuttleRegistrationMessage registration = unansweredRegistration();
		AntSimShuttleMessageProcessor codec = new AntSimShuttleMessageProcessor(connector, 3);
		try (Peer toShuttle = new Peer(registration.getShuttleOutgoingPort(), 0, 0);
				Peer fromShuttle = new Peer(registration.getShuttleIncomingPort(), 0, 0)) {
			// The order's ack must be consumed first, so the status request is only sent after the
			// move was taken.
			toShuttle.send(codec.handle(move(8)));
			fromShuttle.await(b -> codec.process(b, null), OrderMessage.class, m -> true);
			toShuttle.send(codec.handle(StatusRequestMessage.getBuilder().header(HEADER).build()));
			assertEquals(8, fromShuttle.await(b -> codec.process(b, null), StatusMessage.class, m -> true).getCurrentX());
		}
	}

	/** OPC UA support with a connector but no PLC name: the host still gets the lifter status on connect. */
	@Test
	void aisleWithOpcuaSupportAndNoPlcNameReportsLifterOnConnect() throws Exception {
		// Both fields are set on the simulation thread before any channel to the aisle is opened.
		running.run(() -> {
			aisle.opcuaSupport = true;
			aisle.opcua = new ConnectorOPCUA();
		});
		try (Peer toAisle = new Peer(aisle.getReceiverPort(), aisle.getReceiverId(), aisle.getSenderId());
				Peer fromAisle = new Peer(aisle.getSenderPort(), aisle.getReceiverId(), aisle.getSenderId())) {
			// Nothing is sent: the lifter status must arrive on its own once the channels connect.
			assertEquals(1, fromAisle.await(aisle.getProcessor()::process, LifterStatusMessage.class, m -> true).getLifterId());
		}
	}

	/** A double cycle: fork 2 gets from the inner transfer point while fork 1's put waits on the occupied output level. */
	@Test
	void putToOccupiedOutputIsAcknowledgedBesideAFinishedGet() throws Exception {
		running.run(() -> {
			// The lifter holds P1 on fork 1 (forkY 1, y 1), the outer transfer point holds OCC,
			// and the inner one holds G1 with x 2 at y 2.
			CubyLifter lifter = (CubyLifter) running.core.getEntities().stream().filter(CubyLifter.class::isInstance).findFirst().get();
			lifter.onInput(lifter, bin("P1", "forkY", 1, 1));
			Entity outer = running.core.getEntityById("TPOuter11");
			outer.onInput(outer, bin("OCC", "x", 1, 1));
			Entity inner = running.core.getEntityById("TPInner11");
			inner.onInput(inner, bin("G1", "x", 2, 2));
		});
		try (Peer toAisle = new Peer(aisle.getReceiverPort(), aisle.getReceiverId(), aisle.getSenderId());
				Peer fromAisle = new Peer(aisle.getSenderPort(), aisle.getReceiverId(), aisle.getSenderId())) {
			toAisle.send(aisle.getProcessor().handle(LifterOrderMessage.getBuilder().aisleId(1).lifterId(1).orderId(44)
					.lifterOrder(new LifterOrder.Builder<TuAckOrder>(2).lhdAssociatedWithY(1, 1)
							.addTuOrder(1, new TuAckOrder.Builder().orderType(LifterOrderType.PUT).side(Side.ONE).tuId("P1"))
							.addTuOrder(2, new TuAckOrder.Builder().orderType(LifterOrderType.GET).side(Side.TWO).tuId("G1")).build()).build()));
			// Fork 2's GET from the inner point succeeds while fork 1's PUT meets the OCC bin; the
			// acks are read per fork number.
			LifterOrder<TuAckOrder> acks = fromAisle.await(aisle.getProcessor()::process, LifterOrderMessage.class, m -> m.getOrderId() == 44).getLifterOrder();
			assertEquals(AckType.SUCCESS, acks.getOrders().get(2).iterator().next().getAckType());
			// Exactly one ack for fork 1, and it must be LOCATION_OCCUPIED.
			assertEquals(List.of(AckType.LOCATION_OCCUPIED), acks.getOrders().get(1).stream().map(TuAckOrder::getAckType).toList(), "the put is acknowledged too");
		}
	}

	/**
	 * Uses running.core, so it works only after setUp has built the core. The given tag is set
	 * together with fixed space, aisle, y, side and depth tags.
	 */
	private Bin bin(String id, String tag, int value, int y) {
		Bin bin = new Bin(running.core);
		bin.setId(id);
		bin.setIntegerTag(tag, value);
		bin.setStringTag("space", "default");
		bin.setIntegerTag("aisle", 1);
		bin.setIntegerTag("y", y);
		bin.setIntegerTag("side", 1);
		bin.setIntegerTag("depth", 1);
		return bin;
	}

	/**
	 * Aisle 1 and level 2 match the single level that setUp configures.
	 */
	private static final ShuttleMessageHeader HEADER = ShuttleMessageHeader.getBuilder().aisleId(1).levelId(2).build();

	/**
	 * A move order to the given x on side ONE at depth 1; for example move(7) targets x 7.
	 */
	private static OrderMessage move(int x) {
		return OrderMessage.getBuilder().header(HEADER).order(new ShuttleOrder.Builder().move().x(x).side(Side.ONE).depth(1).build()).build();
	}

	/**
	 * A lifter order whose only task is fork 1's GET of TU1 on side ONE, with
	 * lhdAssociatedWithY(1, y) setting the y under test.
	 */
	private static LifterOrderMessage lifterGet(int orderId, int y) {
		return LifterOrderMessage.getBuilder().aisleId(1).lifterId(1).orderId(orderId)
				.lifterOrder(new LifterOrder.Builder<TuAckOrder>(2).lhdAssociatedWithY(1, y).addTuOrder(1,
						new TuAckOrder.Builder().orderType(LifterOrderType.GET).side(Side.ONE).tuId("TU1")).build()).build();
	}

	/** Reads the shuttle's registration and leaves it unanswered, so the shuttle speaks version 1. */
	private ShuttleRegistrationMessage unansweredRegistration() throws IOException {
		// Closing the accepted socket without writing anything is what leaves the registration
		// unanswered.
		try (Socket s = registry.accept()) {
			return readRegistration(s.getInputStream());
		}
	}

	/** The registration has no length field: read until it decodes. */
	private static ShuttleRegistrationMessage readRegistration(InputStream in) throws IOException {
		// Bytes are collected in chunks of up to 256 and decoded again after each read, until
		// deserialize returns a message rather than null.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		ShuttleRegistrationMessage registration = null;
		while (registration == null) {
			int n = in.read(buffer);
			// read returns -1 at the end of the stream, so a connection that closes before a full
			// registration fails here.
			assertTrue(n > 0, "registration incomplete");
			bytes.write(buffer, 0, n);
			registration = ShuttleRegistrationMessage.deserialize(bytes.toByteArray());
		}
		return registration;
	}

	/** The server's end of one NGKP channel: acknowledges data, queues payloads. */
	private static class Peer implements AutoCloseable {
		/**
		 * sender and receiver are written into every outgoing frame; sequence counts data frames
		 * sent; last is the payload most recently decoded in await.
		 */
		final Socket socket;
		final int sender;
		final int receiver;
		final BlockingQueue<byte[]> payloads = new LinkedBlockingQueue<>();
		int sequence;
		byte[] last;

		Peer(int port, int sender, int receiver) throws Exception {
			this.sender = sender;
			this.receiver = receiver;
			// Connecting is retried every 50 ms until WAIT milliseconds have passed, since the
			// program may open its listening port after the test starts.
			long end = System.currentTimeMillis() + WAIT;
			Socket s;
			while (true) {
				try {
					s = new Socket(InetAddress.getLoopbackAddress(), port);
					break;
				} catch (IOException e) {
					assertTrue(System.currentTimeMillis() < end, "nothing listens on " + port);
					Thread.sleep(50);
				}
			}
			socket = s;
			// One daemon reader thread per channel acknowledges and queues incoming frames while
			// the test thread sends.
			Thread reader = new Thread(this::read, "cuby-server-" + port);
			reader.setDaemon(true);
			reader.start();
		}

		private void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					// Each frame starts with an unsigned two-byte length followed by that many
					// bytes. For a 5-byte payload the length is 15, f[1] holds the kind, f[7..8]
					// the sequence and f[10..14] the payload.
					byte[] f = new byte[in.readUnsignedShort()];
					in.readFully(f);
					// Only data frames are acknowledged and queued; frames of any other kind are
					// dropped.
					if (f[1] == 'D') {
						write('A', ((f[7] & 0xFF) << 8) | (f[8] & 0xFF), new byte[0]);
						payloads.add(Arrays.copyOfRange(f, 10, f.length));
					}
				}
			} catch (IOException e) {
				// closed
			}
		}

		/**
		 * synchronized because the reader thread writes acks and the test thread writes data on
		 * the same stream; without it the frames could interleave.
		 */
		synchronized void write(char kind, int seq, byte[] payload) throws IOException {
			// Layout: length of the rest (10 + payload), byte 2, kind, sender, receiver, byte 1,
			// sequence, byte 0, then the payload, 12 + payload bytes in all.
			socket.getOutputStream().write(ByteBuffer.allocate(12 + payload.length).putShort((short) (10 + payload.length)).put((byte) 2)
					.put((byte) kind).putShort((short) sender).putShort((short) receiver).put((byte) 1).putShort((short) seq)
					.put((byte) 0).put(payload).array());
		}

		void send(byte[] payload) throws IOException {
			// A null from the codec means the message was not coded, and the test fails here.
			assertNotNull(payload, "not coded");
			// Pre-increment numbers the first data frame 1.
			write('D', ++sequence, payload);
		}

		<T> T await(Function<byte[], IMessage> codec, Class<T> type, Predicate<T> match) throws InterruptedException {
			// All polls share one deadline, so skipped messages do not extend the wait; Math.max
			// keeps the timeout at 1 ms or more.
			long end = System.currentTimeMillis() + WAIT;
			while (true) {
				byte[] payload = payloads.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				assertNotNull(payload, "no " + type.getSimpleName() + " received");
				IMessage message = codec.apply(payload);
				last = payload;
				// Payloads that do not decode to the wanted type or do not pass match are consumed
				// and discarded, though last still moves on to them.
				if (type.isInstance(message) && match.test(type.cast(message))) {
					return type.cast(message);
				}
			}
		}

		@Override
		public void close() throws IOException {
			// Closing the socket makes the reader's blocking read throw, which ends its loop.
			socket.close();
		}
	}
}
