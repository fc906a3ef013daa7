package com.dalmelix.simulation.entities;

import static com.dalmelix.simulation.testutil.RunningCore.WAIT;
import static com.dalmelix.simulation.testutil.RunningCore.connect;
import static com.dalmelix.simulation.testutil.RunningCore.freePort;
import static com.dalmelix.simulation.testutil.RunningCore.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.telegrams.pbl.PblActiveTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblMsgTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblStateTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblTelegramFactory;
import com.dalmelix.simulation.testutil.RunningCore;
import com.dalmelix.simulation.utils.ConnectorUtils;

/**
 * A host on 127.0.0.1 drives PBL controller 3 (one pick face on line 1, address 2) through
 * ConnectorPblText, one text telegram per LF-ended line of the WaSoc line-controller connection.
 */
class ConnectorPblTextTest {

	/** Poll, linecfg, msg and order, answered with active, msg and state telegrams. */
	@Test
	void hostSendsPollLinecfgAndOrder() throws Exception {
		PblController controller = new PblController();
		controller.setSenderId(3);
		PblGadget gadget = new PblGadget();
		gadget.setControllerId(3);
		gadget.setLineNumber("1");
		gadget.setAddressNumber("2");
		gadget.setGadgetType(PblGadgetType.PBL);
		gadget.setAutoActive(true);
		ConnectorPblTextConnection connection = new ConnectorPblTextConnection();
		connection.setName("3");
		connection.setPort(freePort());
		connection.setPblSystem(71);
		ConnectorPblText connector = new ConnectorPblText();
		connector.setAutoConnect(true);
		connector.getConnections().add(connection);

		try (RunningCore sim = new RunningCore(controller, gadget, connector).start();
				Socket socket = connect(connection.getPort())) {
			// The host socket is opened in the same try block, so the test waits until the
			// connector reports the link as up before sending.
			waitFor(connector::isAllConnected, "controller connection");
			BlockingQueue<String> lines = new LinkedBlockingQueue<>();
			Thread reader = new Thread(() -> {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						// Keep-alive lines are dropped so that each next() sees only answers to
						// the host's commands.
						if (!line.equals("alive")) {
							lines.add(line);
						}
					}
				} catch (Exception e) {
					// link closed
				}
			}, "pbl-host");
			reader.setDaemon(true);
			reader.start();
			Writer out = new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);

			send(out, "poll mode=on");
			waitFor(() -> "on".equals(controller.getPollMode()), "poll mode on");

			send(out, "linecfg ln=1 b1=1 e1=3 b2=0 e2=0 cfg=5522A");
			PblActiveTelegram missing1 = next(lines, PblActiveTelegram.class);
			PblActiveTelegram missing3 = next(lines, PblActiveTelegram.class);
			assertEquals("1/1/false 1/3/false", missing1.getLine() + "/" + missing1.getAddress() + "/" + missing1.getState()
					+ " " + missing3.getLine() + "/" + missing3.getAddress() + "/" + missing3.getState());

			send(out, "msg line=1 adr=2 code=V data=0");
			PblMsgTelegram version = next(lines, PblMsgTelegram.class);
			assertEquals("v", version.getCode());
			assertEquals("410102", version.getData());

			// pick 012 (min 000, max 999), acknowledged automatically after 1 s
			send(out, "order line=1 adr=2 data=A01200099901101");
			// Each state telegram's data is A012 followed by a two-digit state: 01, 05 and 03,
			// then 00 when the pick is cleared.
			assertEquals("A01201", next(lines, PblStateTelegram.class).getData(), "shown, active");
			assertEquals("A01205", next(lines, PblStateTelegram.class).getData(), "button pressed");
			assertEquals("A01203", next(lines, PblStateTelegram.class).getData(), "acknowledged");
			PblStateTelegram done = next(lines, PblStateTelegram.class);
			assertEquals("1/2/A01200", done.getLine() + "/" + done.getAddress() + "/" + done.getData(), "cleared");
		}
	}

	/** A manual connect after the auto-connect releases the first connections, so a disconnect frees the port. */
	@Test
	void secondConnectReleasesTheFirstConnections() throws Exception {
		ConnectorPblTextConnection connection = new ConnectorPblTextConnection();
		connection.setName("3");
		connection.setPort(freePort());
		ConnectorPblText connector = new ConnectorPblText();
		connector.setAutoConnect(true);
		connector.getConnections().add(connection);
		try (RunningCore sim = new RunningCore(connector).start()) {
			// Auto-connect has already opened the connection, so this connect runs while it is up;
			// the disconnect must then release every listener for the port to be free.
			connector.connect();
			connector.disconnect();
			// The release may lag behind disconnect(), so the port check is repeated until WAIT
			// runs out.
			waitFor(() -> ConnectorUtils.isPortFree(connection.getPort(), connector), "port released");
		}
	}

	private static void send(Writer out, String line) throws Exception {
		// Each telegram is one LF-ended line, and the flush sends it at once rather than leaving
		// it in the writer's buffer.
		out.write(line + "\n");
		out.flush();
	}

	private static <T extends PblTelegram> T next(BlockingQueue<String> lines, Class<T> type) throws InterruptedException {
		// A null after WAIT means no answer came; the raw line is passed as the message of the
		// type assertion so a wrong telegram shows its text.
		String line = lines.poll(WAIT, TimeUnit.MILLISECONDS);
		assertNotNull(line, "no " + type.getSimpleName() + " received");
		PblTelegram telegram = PblTelegramFactory.INSTANCE.createTelegram(line);
		assertInstanceOf(type, telegram, line);
		return type.cast(telegram);
	}
}
