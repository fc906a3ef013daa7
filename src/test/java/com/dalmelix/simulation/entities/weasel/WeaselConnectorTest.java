/*
 * The first two tests let the connector connect out to a loopback server socket that plays the
 * fleet controller. After accepting and seeing the connection registered, they run onStarted,
 * start stepping and then read the config request. send stamps each telegram with a sequence
 * number, fleet F1 and weasel W1 and writes its bytes. read takes one framed telegram and checks
 * its crc16, and readStatus keeps reading until a status passes a predicate. The last three tests
 * need no socket: two build segment rows with GenerateWeaselSegmentTableFunction and one parses an
 * order whose route has a blank slot.
 */
package com.dalmelix.simulation.entities.weasel;

import static com.dalmelix.simulation.testutil.RunningCore.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.functions.GenerateWeaselSegmentTableFunction;
import com.dalmelix.simulation.telegrams.weasel.WeaselConfigReply;
import com.dalmelix.simulation.telegrams.weasel.WeaselConfigRequest;
import com.dalmelix.simulation.telegrams.weasel.WeaselOrder;
import com.dalmelix.simulation.telegrams.weasel.WeaselStatus;
import com.dalmelix.simulation.telegrams.weasel.WeaselTelegram;
import com.dalmelix.simulation.testutil.RunningCore;

/**
 * WeaselConnector connects as a client to a stand-in fleet controller on 127.0.0.1. The controller
 * answers the weasel's config request, sends an order over segment 1 (waypoint 1 to 2) and reads the
 * status telegrams ("|" crc16 type tsn fleet weasel body "#").
 */
class WeaselConnectorTest {

	/** Config request, config reply, order, status on the order and on arrival. */
	@Test
	void fleetControllerConfiguresAndOrdersWeasel() throws Exception {
		WeaselWaypoint wp1 = waypoint("WP1", 1, 0);
		WeaselWaypoint wp2 = waypoint("WP2", 2, 2);
		wp1.addOutput(wp2);
		wp2.addOutput(wp1); // weasel tracks are loops
		Weasel weasel = new Weasel();
		weasel.setId("Weasel1");
		weasel.setSerialNumber(4711);
		weasel.setInitialWaypointName("WP1");
		WeaselConnector connector = new WeaselConnector();
		connector.setDistanceTolerance(0);

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout((int) RunningCore.WAIT);
			connector.setControllerIp(InetAddress.getLoopbackAddress().getHostAddress());
			connector.setControllerPort(server.getLocalPort());
			try (RunningCore sim = new RunningCore(wp1, wp2, weasel, connector);
					Socket socket = server.accept()) {
				socket.setSoTimeout((int) RunningCore.WAIT);
				waitFor(() -> !connector.getConnections().isEmpty(), "weasel socket registered");
				// Stepping starts only after the connector has registered the accepted connection.
				sim.run(sim.core::onStarted);
				sim.start();

				WeaselConfigRequest request = new WeaselConfigRequest(read(socket));
				assertEquals(4711, request.getSerialNumber());

				WeaselConfigReply reply = new WeaselConfigReply(30, WeaselConfigReply.WEASEL_DRIVE_MODE_AUTOMATIC,
						List.of(new WeaselSegment(1, wp1, wp2, 2000, (short) 100, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, List.of())));
				send(socket, reply, 1);
				waitFor(weasel::isConfigured, "weasel configured");
				// The weasel takes its handler id W1 from the reply, which send stamped.
				assertEquals("W1", weasel.getTelegramHandlerId());

				WeaselOrder order = new WeaselOrder();
				order.setOrderId("4242");
				order.setRoute(List.of(1));
				send(socket, order, 2);
				// The first status on the order still stands on waypoint 1 with segment 1 left to
				// drive.
				WeaselStatus started = readStatus(socket, s -> s.getOrderId().endsWith("4242"));
				assertEquals("W1 1 [1]", started.getWeaselId() + " " + started.getLastWaypointCode() + " " + started.getRoute());

				// Arrival is the first status with a waypoint other than 1: it reports waypoint 2,
				// the full order id and an emptied route.
				WeaselStatus arrived = readStatus(socket, s -> s.getLastWaypointCode() != 1);
				assertEquals("4242 2 []", arrived.getOrderId() + " " + arrived.getLastWaypointCode() + " " + arrived.getRoute());
			}
		}
	}

	/** The status sent periodically carries the distance and the segment id in their own fields, like any other status. */
	@Test
	void periodicStatusKeepsTheFieldOrder() throws Exception {
		WeaselWaypoint wp1 = waypoint("WP1", 1, 0);
		Weasel weasel = new Weasel();
		weasel.setInitialWaypointName("WP1");
		WeaselConnector connector = new WeaselConnector();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout((int) RunningCore.WAIT);
			connector.setControllerIp(InetAddress.getLoopbackAddress().getHostAddress());
			connector.setControllerPort(server.getLocalPort());
			try (RunningCore sim = new RunningCore(wp1, weasel, connector); Socket socket = server.accept()) {
				socket.setSoTimeout((int) RunningCore.WAIT);
				waitFor(() -> !connector.getConnections().isEmpty(), "weasel socket registered");
				sim.run(sim.core::onStarted);
				sim.start();
				read(socket); // the config request
				// A reply with no segments is sent here, after which the test reads the next
				// status.
				send(socket, new WeaselConfigReply(30, WeaselConfigReply.WEASEL_DRIVE_MODE_AUTOMATIC, List.of()), 1);
				WeaselStatus status = readStatus(socket, s -> true);
				// Distance and segment id read back as 1000 and 0 from their own fields.
				assertEquals("1000 0", status.getLastDistance() + " " + status.getCurrentSegmentId());
			}
		}
	}

	/** A generated segment row lists the start, each plain waypoint passed and the end once. */
	@Test
	void segmentTableListsEachWaypointOnce() {
		WeaselWaypoint from = waypoint("A", 1, 0);
		WeaselWaypoint plain = waypoint("B", 0, 1);
		plain.setCommunicationPoint(false);
		WeaselWaypoint to = waypoint("C", 3, 2);
		from.addOutput(plain);
		plain.addOutput(to);
		Map<Integer, String> table = new TreeMap<>();
		GenerateWeaselSegmentTableFunction.generateSegments1Output(from, from.getOutputs(), table);
		// From A at x 0 through plain B at x 1 to C at x 2, the row under key 1 ends with the
		// points 0, 1000 and 2000 in the first field, each listed once.
		assertTrue(table.get(1).endsWith(";0/0/0#1000/0/0#2000/0/0#"), table.get(1));
	}

	/** A path that ends at a plain waypoint without outputs gives no segment. */
	@Test
	void segmentTableSkipsADeadEnd() {
		WeaselWaypoint from = waypoint("A", 1, 0);
		WeaselWaypoint plain = waypoint("B", 0, 1);
		plain.setCommunicationPoint(false);
		from.addOutput(plain);
		Map<Integer, String> table = new TreeMap<>();
		GenerateWeaselSegmentTableFunction.generateSegments1Output(from, from.getOutputs(), table);
		// B is not a communication point and has no outputs, so the path from A never ends at a
		// waypoint and no row is written.
		assertTrue(table.isEmpty(), table.toString());
	}

	/** A blank route slot is passed over, and the segment ids behind it are read. */
	@Test
	void orderWithBlankRouteSlotKeepsLaterSegments() throws Exception {
		WeaselOrder order = new WeaselOrder();
		order.setRoute(List.of(7, 3, 4));
		String telegram = new String(order.getByteOutputStream());
		// Five characters from offset 57 are blanked; the parsed route loses 7 but keeps 3 and 4,
		// which shows this is the first route slot.
		telegram = telegram.substring(0, 57) + "     " + telegram.substring(62);
		assertEquals(List.of(3, 4), new WeaselOrder(telegram).getRoute());
	}

	private static WeaselWaypoint waypoint(String id, int code, double x) {
		WeaselWaypoint waypoint = new WeaselWaypoint();
		waypoint.setId(id);
		// Every helper waypoint is a communication point unless a test clears it.
		waypoint.setCommunicationPoint(true);
		waypoint.setWaypointCode(code);
		waypoint.setPosx(x);
		return waypoint;
	}

	private static void send(Socket socket, WeaselTelegram telegram, int tsn) throws Exception {
		telegram.setTsn(tsn);
		telegram.setFleetId("F1");
		telegram.setWeaselId("W1");
		OutputStream out = socket.getOutputStream();
		out.write(telegram.getByteOutputStream());
		out.flush();
	}

	/** Skips repeated config requests and earlier (periodic) status telegrams. */
	private static WeaselStatus readStatus(Socket socket, Predicate<WeaselStatus> match) throws Exception {
		while (true) {
			String telegram = read(socket);
			// Only status telegrams are parsed; the status is parsed once for the predicate and
			// again for the return, and anything else is dropped.
			if (telegram.charAt(6) == '0' + WeaselTelegram.TELEGRAM_TYPE_WEASEL_STATUS && match.test(new WeaselStatus(telegram))) {
				return new WeaselStatus(telegram);
			}
		}
	}

	/** Reads one telegram from "|" to "#" and checks its crc16. */
	private static String read(Socket socket) throws Exception {
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream telegram = new ByteArrayOutputStream();
		int b;
		// Bytes before the opening bar are skipped; end of stream fails the test.
		while ((b = in.read()) != '|') {
			assertTrue(b >= 0, "link closed");
		}
		telegram.write(b);
		while ((b = in.read()) != '#') {
			assertTrue(b >= 0, "link closed");
			telegram.write(b);
		}
		telegram.write(b);
		String text = telegram.toString();
		// checkCrc16 is expected to give 1 for a telegram whose crc matches.
		assertEquals(1, WeaselTelegram.checkCrc16(text), text);
		return text;
	}
}
