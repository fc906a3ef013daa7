/*
 * Runs each editor function of the package on a small Core built by hand, the way a menu click
 * would, and checks what it writes or changes. Each test passes DialogAnswerer one answer per
 * dialog the function opens, in the order they come: usually the directory chooser, then buttons
 * or filled fields. Outputs land in a JUnit temporary directory and are checked by content. The
 * SDXP tests share sdxpLayout, which ends with onAttributesChanged and reset before a function
 * runs. The server export is pointed at a loopback socket that records the bytes it receives.
 */
package com.obtedor.simulation.functions;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinController;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.obtedor.simulation.jsim.entities.JSimController;
import com.obtedor.simulation.jsim.entities.JSimConveyor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The com.obtedor.simulation functions on small layouts, run as from the editor menu (their
 * directory choosers and message boxes are answered; needs a display).
 */
class ObtedorFunctionsTest {

	@Test
	void routeConnectionsWritesRoutesBetweenRoutingNodes(@TempDir Path dir) throws Exception {
		// Five unconnected JSimConveyors with ids A to E, wired below so that only C has two
		// outputs.
		Core core = new Core();
		// A -> B -> C, C -> D, C -> E: B is plain transport, C a decision point
		JSimConveyor a = node(core, "A"), b = node(core, "B"), c = node(core, "C"), d = node(core, "D"), e = node(core, "E");
		a.addOutput(b);
		b.addOutput(c);
		c.addOutput(d);
		c.addOutput(e);
		// The directory chooser gets the temporary directory, then OK closes the function's final
		// message.
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.chooseDirectory(dir.toFile()), DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			assertTrue(new RouteConnections().action(core, Collections.emptyList(), Collections.emptyList()));
		}
		List<String> lines = Files.readAllLines(dir.resolve(RouteConnections.FILENAME));
		// Three lines are expected: A to C with B left out, then C to D and C to E. The contains
		// checks pin only the ids between semicolons, not the other columns.
		assertEquals(3, lines.size(), lines.toString());
		assertTrue(lines.get(0).contains(";A;C;"), lines.get(0));
		assertTrue(lines.get(1).contains(";C;D;"), lines.get(1));
		assertTrue(lines.get(2).contains(";C;E;"), lines.get(2));
	}

	@Test
	void rotateItemTurnsSelectedItemsRight() {
		Core core = new Core();
		Bin bin = new Bin(core);
		// The expected 30 equals 300 + 90 - 360, so the turn wraps past a full circle.
		bin.setRotation(300);
		RotateItemFunction rotate = new RotateItemFunction();
		// With an empty item list the function reports itself disabled. The bin is then passed in
		// that same third list.
		assertFalse(rotate.isEnabled(core, Collections.emptyList(), Collections.emptyList()));
		rotate.action(core, Collections.emptyList(), List.of(bin));
		assertEquals(30.0, bin.getRotation(), 1e-9);
	}

	@Test
	void saveBinScannerRuntimePropertiesStoresRuntimeValues() throws Exception {
		Core core = new Core();
		BinScanner scanner = new BinScanner();
		scanner.setId("S1");
		core.addEntity(scanner);
		// The scanner is registered and the attributes applied before the runtime change below.
		core.onAttributesChanged();
		scanner.setNotificationTimeout(4711); // as a TT0839 from MFS changes it at runtime
		// The runtime setter leaves the stored property at its configured value. Only the save
		// function copies 4711 into it, which the last assertion checks.
		assertNotEquals(4711, scanner.getIntegerProperty("notificationTimeout"));
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			// Both lists are empty, so the function has to find the scanner in the core itself,
			// going by the class it was built with.
			assertTrue(new SaveBinScannerRuntimeProperties(BinScanner.class).action(core, Collections.emptyList(), Collections.emptyList()));
		}
		assertEquals(4711, scanner.getIntegerProperty("notificationTimeout"));
	}

	@Test
	void exportSteuerConfigWritesStationsTargetsAndScannerConfig(@TempDir Path dir) throws Exception {
		// One entity of each kind the export covers: controller C1, scanner S1 on bin system 1 at
		// function point 12, and scanner P1 with station ST1 and node N1 feeding conveyor P2 at
		// station ST2.
		Core core = new Core();
		BinController controller = new BinController();
		controller.setId("C1");
		BinScanner scanner = new BinScanner();
		scanner.setId("S1");
		scanner.setBinSystem(1);
		scanner.setFunctionPointNumber(12);
		PCXBinScanner pcx = new PCXBinScanner();
		pcx.setId("P1");
		pcx.setPcxId("PCX1");
		pcx.setStationName("ST1");
		pcx.setNodeName("N1");
		PCXBinConveyor next = new PCXBinConveyor();
		next.setId("P2");
		next.setStationName("ST2");
		pcx.addOutput(next);
		for (Entity e : List.of(controller, scanner, pcx, next)) {
			core.addEntity(e);
		}
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.chooseDirectory(dir.toFile()), DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			// Every entity is passed in the second list. The export writes steuer.xml,
			// station.imp, the S7 insert script and hosts into the chosen directory.
			assertTrue(new ExportObtedorCSteuerConfig().action(core, core.getEntities(), Collections.emptyList()));
		}
		String xml = Files.readString(dir.resolve("steuer.xml"));
		assertTrue(xml.contains("<station name=\"C1\" type=\"peem.steuer.v2.node.imp.NGKPVisiNode\">"), xml);
		assertTrue(xml.contains("<station name=\"ST1\">"), xml);
		assertTrue(xml.contains("<target name=\"N1\" default=\"n\" prio=\"1\">"), xml);
		assertTrue(xml.contains("<parameter name=\"StatsAusst\" value=\"{ausstgerade,ST1:N1,1}{ausstgerade,ST1,1}{ausstgerade,ST1:N1,1}\"/>"), xml);
		// station.imp gets exactly one line for C1 and one for ST1, in that order; S1 and ST2 get
		// none.
		assertEquals(List.of("Aktiv;Statdef;C1;Typ;StationWrapper;", "Aktiv;Statdef;ST1;Typ;StationWrapper;"), Files.readAllLines(dir.resolve("station.imp")));
		String sql = Files.readString(dir.resolve("S7_STATION_CONFIG_INSERTS.sql"));
		// S1's row carries bin system 1 as CPU and 12 as FP. The statement is checked only up to
		// the opening quote of CONFIG.
		assertTrue(sql.startsWith("INSERT INTO S7_STATION_CONFIG (STATION_NAME, TECH_STATION_NAME, CPU, FP, SCANNER, TYPICAL, ESTATION, BROKER_QUEUE, CONFIG) VALUES ('S1', 'S1', 1, 12, 1, null, 0, null, '"), sql);
		String hosts = Files.readString(dir.resolve("hosts"));
		// Each hosts line names a scanner by a prefix and a two-digit number: C01 for S1 on bin
		// system 1, px01 for P1.
		assertTrue(hosts.contains("x.x.x.x C01 S1 \n") && hosts.contains("x.x.x.x px01 P1 \n"), hosts);
	}

	/** Scanners on CPUs 1 and 3 both get a hosts line; the gap at CPU 2 does not end the list. */
	@Test
	void exportSteuerConfigListsScannersBeyondACpuGapInTheHostsFile(@TempDir Path dir) throws Exception {
		Core core = new Core();
		for (int cpu : new int[] { 1, 3 }) {
			BinScanner scanner = new BinScanner();
			scanner.setId("S" + cpu);
			scanner.setBinSystem(cpu);
			core.addEntity(scanner);
		}
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.chooseDirectory(dir.toFile()), DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			assertTrue(new ExportObtedorCSteuerConfig().action(core, core.getEntities(), Collections.emptyList()));
		}
		String hosts = Files.readString(dir.resolve("hosts"));
		// The number follows the bin system, not the count of scanners, so S3 becomes C03 and not
		// C02.
		assertTrue(hosts.contains("x.x.x.x C01 S1 \n") && hosts.contains("x.x.x.x C03 S3 \n"), hosts);
	}

	/** The JSim id comes from the controller of the conveyor system the function has just set. */
	@Test
	void setJSimConveyorPropertiesTakesTheControllerOfTheNewConveyorSystem() throws Exception {
		Core core = new Core();
		JSimController controller = new JSimController();
		controller.setId("JC5");
		controller.setConveyorSystem(5);
		controller.setJSimId("J5");
		TT08xxPalletConveyor out = new TT08xxPalletConveyor();
		out.setId("P1");
		out.setConveyorSystem(5);
		// node adds the conveyor first. Its only output P1 is on conveyor system 5, so P1 is where
		// the conveyor's system 5 has to come from.
		JSimConveyor conveyor = node(core, "J");
		conveyor.addOutput(out);
		core.addEntity(controller);
		core.addEntity(out);
		// No directory is asked for; a single OK closes the function's final message.
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			assertTrue(new SetJSimConveyorProperties().action(core, List.of(conveyor), Collections.emptyList()));
		}
		assertEquals(5, conveyor.getConveyorSystem());
		assertEquals("J5", conveyor.getJSimId());
	}

	@Test
	void exportSdxpConfigWritesStationsSectionsAndParameters(@TempDir Path dir) throws Exception {
		Core core = sdxpLayout();
		// Answers in order: the directory, YES to two questions, then OK for the closing message.
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.chooseDirectory(dir.toFile()), DialogAnswerer.button(JOptionPane.YES_OPTION),
				DialogAnswerer.button(JOptionPane.YES_OPTION), DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			assertTrue(new ExportObtedorCSdxpConfig().action(core, core.getEntities(), Collections.emptyList()));
		}
		String xml = Files.readString(dir.resolve("steuer.xml"));
		assertTrue(xml.contains("<plugin name=\"PluginPACOCCRequestV2\""), xml);
		// Station names join conveyor system, function point and position with slashes: CS1, 10
		// and 11 give CS1/10/11 for RP, and DM gives the target CS1/20/11.
		assertTrue(xml.contains("<station name=\"CS1/10/11\" type=\"com.obtedor.mfs.convey.steuer.v2.node.imp.SdxpStation\" connectionName=\"CS1\">"), xml);
		assertTrue(xml.contains("<target name=\"CS1/20/11\" default=\"n\" prio=\"1\">"), xml);
		assertTrue(xml.contains("<parameter name=\"StatsLost\" value=\"{lost,CS1/10/11:CS1/20/11,1}\"/>"), xml);
		assertTrue(xml.contains("<section name=\"CS1RO\" type=\"com.obtedor.mfs.convey.steuer.v2.node.imp.DefaultRunOnceNode\" connectionName=\"CS1\">"), xml);
		// Only RP gets a station.imp line; DM shows up only as a target and as an SQL row.
		assertEquals(List.of("Aktiv;Statdef;CS1/10/11;Typ;StationWrapper;"), Files.readAllLines(dir.resolve("station.imp")));
		// Rows are separated by a semicolon and newline, so the split yields one row per conveyor,
		// RP first.
		String[] rows = Files.readString(dir.resolve("SDXP_STATION_CONFIG.sql")).split(";\n");
		assertEquals(2, rows.length);
		// RP's row carries the rpParam values set in sdxpLayout as JSON: moveOn true and repeat
		// time 4500.
		assertTrue(rows[0].contains("select 'CS1/10/11' as POS, 'CS1' as CONN_NAME") && rows[0].contains("\"moveOn\":true") && rows[0].contains("\"reportingPointInfoRepeatTime\":4500"), rows[0]);
		// DM is not a reporting point, so its RPPARAM is null and its JSON begins with
		// expectedLeave.
		assertTrue(rows[1].contains("select 'CS1/20/11' as POS") && rows[1].contains("(null) as RPPARAM, '{\"expectedLeave\":"), rows[1]);
		// The connection script is built from controller CS1 with its port 4711 and the loopback
		// host.
		assertTrue(Files.readString(dir.resolve("SDXP_CONNECTION_CONFIG.sql")).contains("select 'CS1' as CONN_NAME, '127.0.0.1' as HOSTNAME, '4711' as PORT_NUMBER"));
	}

	@Test
	void exportSdxpConfigWritesNoStationsWhenCancelledOrAConveyorLacksItsController(@TempDir Path dir) throws Exception {
		// After the cast RP sits on conveyor system CS2, where no controller exists. The attribute
		// and reset steps of sdxpLayout are repeated after the change.
		Core core = sdxpLayout();
		((SdxpBinConveyor) core.getEntityById("RP")).setConveyorSystem("CS2");
		core.onAttributesChanged();
		core.reset();
		// One-element array so the dialog lambda can record the title of the error box it answers.
		String[] error = new String[1];
		// The answers are used across both calls. CANCEL ends the first call at its first dialog.
		// The second call gets the directory, NO twice, and then the lambda for the error box.
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.button(JOptionPane.CANCEL_OPTION),
				DialogAnswerer.chooseDirectory(dir.toFile()), DialogAnswerer.button(JOptionPane.NO_OPTION), DialogAnswerer.button(JOptionPane.NO_OPTION),
				d -> {
					error[0] = d.getTitle();
					DialogAnswerer.button(JOptionPane.OK_OPTION).accept(d);
				})) {
			assertFalse(new ExportObtedorCSdxpConfig().action(core, core.getEntities(), Collections.emptyList()));
			// Checked between the two calls, before the second one writes anything.
			assertEquals(0, dir.toFile().list().length, "cancelled: nothing written");
			assertFalse(new ExportObtedorCSdxpConfig().action(core, core.getEntities(), Collections.emptyList()));
		}
		assertEquals("Controller Error", error[0]);
		// With the controller missing, steuer.xml is not written, but the station SQL is, naming
		// RP as CS2/10/11, and the connection script is empty.
		assertFalse(Files.exists(dir.resolve("steuer.xml")));
		assertTrue(Files.readString(dir.resolve("SDXP_STATION_CONFIG.sql")).contains("'CS2/10/11' as POS"));
		assertEquals("", Files.readString(dir.resolve("SDXP_CONNECTION_CONFIG.sql")));
	}

	@Test
	void exportSdxpToServerConnectsToTheAddressTypedAndReportsTheFailure() throws Exception {
		Core core = sdxpLayout();
		// Loopback listener on a free port with a backlog of 1; it records what the first client
		// sends.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept gives up after 10 s. The exception text is then returned, so the future
			// completes even if nothing connects.
			server.setSoTimeout(10000);
			// Reads on another thread until the text contains ")))" or the peer closes the stream.
			// Any exception is returned as text so the assertion shows it.
			CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
				try (Socket peer = server.accept()) {
					peer.setSoTimeout(5000);
					InputStream in = peer.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					while (!bytes.toString().contains(")))")) {
						int n = in.read(buffer);
						if (n < 0) {
							break;
						}
						bytes.write(buffer, 0, n);
					}
					return bytes.toString();
				} catch (Exception e) {
					return e.toString();
				}
			});
			String[] error = new String[1];
			// the function appends ":1521:peem"; typed as host:port/service?x= it lands in an unused connect parameter
			try (DialogAnswerer answers = new DialogAnswerer(
					DialogAnswerer.fill(JOptionPane.OK_OPTION, "127.0.0.1:" + server.getLocalPort() + "/peem?x=", "sim", "sim"),
					d -> {
						// The second dialog is the error box; its message is read from the
						// JOptionPane inside it before OK closes it.
						error[0] = String.valueOf(((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
						DialogAnswerer.button(JOptionPane.OK_OPTION).accept(d);
					})) {
				// The function returns true even though it reports the database failure.
				assertTrue(new ExportObtedorCSdxpToServer().action(core, core.getEntities(), Collections.emptyList()));
			}
			// the address typed into the dialog is where the Oracle connect goes; a login is more than this server offers
			String request = received.get(10, TimeUnit.SECONDS);
			// Host and port come from the typed address and the service name from the part after
			// the slash.
			assertTrue(request.contains("(PORT=" + server.getLocalPort() + ")(HOST=127.0.0.1)") && request.contains("(SERVICE_NAME=peem)"), request);
			assertTrue(error[0].startsWith("Database Error: java.sql.SQLException"), error[0]);
		}
	}

	/**
	 * Three-entity SDXP layout: controller CS1 on port 4711, reporting point RP at 10/11 with
	 * rpParam set, and direction mark DM at 20/11, with RP feeding DM. onAttributesChanged and
	 * reset come last, in that order.
	 */
	private static Core sdxpLayout() {
		Core core = new Core();
		SdxpBinController controller = new SdxpBinController();
		controller.setId("CS1");
		controller.setConveyorSystem("CS1");
		controller.setPortNumber(4711);
		SdxpBinConveyor rp = new SdxpBinConveyor();
		rp.setId("RP");
		rp.setConveyorSystem("CS1");
		rp.setFunctionPoint("10");
		rp.setFunctionPointPos("11");
		rp.setReportingPoint(true);
		rp.getRpParam().setMoveOn(true);
		rp.getRpParam().setReportingPointInfoRepeatTime(4500);
		SdxpBinConveyor dm = new SdxpBinConveyor();
		dm.setId("DM");
		dm.setConveyorSystem("CS1");
		dm.setFunctionPoint("20");
		dm.setFunctionPointPos("11");
		dm.setDirectionMark(true);
		rp.addOutput(dm);
		for (Entity e : List.of(controller, rp, dm)) {
			core.addEntity(e);
		}
		core.onAttributesChanged();
		core.reset();
		return core;
	}

	/**
	 * Adds an unconnected JSimConveyor with the given id to the core.
	 */
	private static JSimConveyor node(Core core, String id) {
		JSimConveyor conveyor = new JSimConveyor();
		conveyor.setId(id);
		core.addEntity(conveyor);
		return conveyor;
	}
}
