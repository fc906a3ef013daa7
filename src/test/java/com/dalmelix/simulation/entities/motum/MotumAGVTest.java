package com.dalmelix.simulation.entities.motum;

import static com.dalmelix.simulation.testutil.RunningCore.WAIT;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.testutil.RunningCore;
import com.raltaro.hive.myra.MyraTelegram;
import com.raltaro.hive.myra.MyraTelegramStatus;

/**
 * A stand-in fleet controller on 127.0.0.1 takes the connection of AGV 1 standing on waypoint 1, sends it a move
 * command (one JSON telegram per line) and reads its status telegrams until the AGV reports waypoint 2; a
 * further move from there, where no route leads on, is reported invalid.
 */
class MotumAGVTest {

	/** A move command from the fleet controller is run and reported back in status telegrams. */
	@Test
	void fleetControllerMovesTheAgv() throws Exception {
		MotumAGVWaypoint w1 = new MotumAGVWaypoint();
		w1.setNumber(1);
		MotumAGVWaypoint w2 = new MotumAGVWaypoint();
		w2.setNumber(2);
		w2.setPosx(2.0);
		w1.addOutput(w2);
		MotumAGV agv = new MotumAGV();
		agv.setNumber(1);
		agv.setStartWaypoint(1);

		try (ServerSocket controller = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			controller.setSoTimeout((int) WAIT);
			agv.setControllerHost("127.0.0.1");
			agv.setControllerPort(controller.getLocalPort());
			try (RunningCore sim = new RunningCore(w1, w2, agv).start(); Socket socket = controller.accept()) {
				socket.setSoTimeout((int) WAIT);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				send(out, 1);
				MyraTelegramStatus status = next(in, 1, "VALID");
				assertEquals("1/2/5/2000.0/AUTO/true", status.getAgvId() + "/" + status.lastWaypoint + "/" + status.getOrderId()
						+ "/" + status.posx + "/" + status.mode + "/" + status.getInternalCommands().isEmpty());

				// waypoint 2 leads nowhere: the next move is reported invalid
				send(out, 2);
				assertEquals(2, next(in, 2, "COMMAND_INVALID").lastWaypoint);
			}
		}
	}

	private static void send(Writer out, int tsn) throws Exception {
		out.write("{\"tsn\":" + tsn
				+ ",\"agvId\":1,\"orderId\":5,\"internalCommands\":[{\"type\":\"move\",\"at\":\"ANY\"}],\"externalCommands\":[]}\n");
		out.flush();
	}

	/** The next status telegram that has taken the command telegram tsn, stands on waypoint 2 and has the given command state. */
	private static MyraTelegramStatus next(BufferedReader in, int tsn, String commandState) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (true) {
			assertTrue(System.currentTimeMillis() < end, "no status for telegram " + tsn);
			MyraTelegramStatus status = (MyraTelegramStatus) MyraTelegram.fromJson(in.readLine(), MyraTelegramStatus.class);
			if (status.getTsn() == tsn && status.lastWaypoint == 2 && commandState.equals(status.commandState)) {
				return status;
			}
		}
	}
}
