package com.obtedor.simulation.functions;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.obtedor.simulation.jsim.entities.JSimConveyor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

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
		Core core = new Core();
		// A -> B -> C, C -> D, C -> E: B is plain transport, C a decision point
		JSimConveyor a = node(core, "A"), b = node(core, "B"), c = node(core, "C"), d = node(core, "D"), e = node(core, "E");
		a.addOutput(b);
		b.addOutput(c);
		c.addOutput(d);
		c.addOutput(e);
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.chooseDirectory(dir.toFile()), DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			assertTrue(new RouteConnections().action(core, Collections.emptyList(), Collections.emptyList()));
		}
		List<String> lines = Files.readAllLines(dir.resolve(RouteConnections.FILENAME));
		assertEquals(3, lines.size(), lines.toString());
		assertTrue(lines.get(0).contains(";A;C;"), lines.get(0));
		assertTrue(lines.get(1).contains(";C;D;"), lines.get(1));
		assertTrue(lines.get(2).contains(";C;E;"), lines.get(2));
	}

	@Test
	void rotateItemTurnsSelectedItemsRight() {
		Core core = new Core();
		Bin bin = new Bin(core);
		bin.setRotation(300);
		RotateItemFunction rotate = new RotateItemFunction();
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
		core.onAttributesChanged();
		scanner.setNotificationTimeout(4711); // as a TT0839 from MFS changes it at runtime
		assertNotEquals(4711, scanner.getIntegerProperty("notificationTimeout"));
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			assertTrue(new SaveBinScannerRuntimeProperties(BinScanner.class).action(core, Collections.emptyList(), Collections.emptyList()));
		}
		assertEquals(4711, scanner.getIntegerProperty("notificationTimeout"));
	}

	private static JSimConveyor node(Core core, String id) {
		JSimConveyor conveyor = new JSimConveyor();
		conveyor.setId(id);
		core.addEntity(conveyor);
		return conveyor;
	}
}
