package com.dalmelix.simulation.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Serialization;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.entities.mfs.MfsRackField;

/**
 * Each demo main's layout file, opened the way the demo opens it (classpath resource or
 * working-directory path), loads without messages and runs headless for a while.
 */
class DemoLayoutsTest {

	@ParameterizedTest(name = "{0}: {1}")
	@CsvSource({ "Demo, /demo/demo.json", "CubyDemo, /demo/cubydemo.bin", "FlexiDemo, src/main/resources/demo/flexidemo.json",
			"FlexiRoamingDemo, src/main/resources/demo/roaming.json", "LogimatDemo, /demo/logimat_pbl.json",
			"OverheadDemo, src/main/resources/demo/ocs-test.json", "PblDemo, /demo/pbl.json", "PcsDemo, /demo/pcs.json",
			"PickingSorterDemo, /demo/sortertestbench.bin", "SdxpDemo, /demo/sdxp.json", "VMaxDemo, /demo/vmaxdemo.bin" })
	void demoLayoutLoadsAndRuns(String demo, String file) throws Exception {
		Core core = Core.load(file);
		assertEquals("", Core.loadMessages.toString());
		assertFalse(core.getEntities().isEmpty());
		core.reset();
		core.enterRuntimeMode();
		try {
			for (int i = 0; i < 2000 && core.now() < 600_000; i++) {
				synchronized (core.getMutex()) {
					core.schedule();
				}
			}
			assertTrue(core.now() > 0, "simulation time advanced");
		} finally {
			core.exitRuntimeMode();
			core.dispose();
		}
	}

	/** A model that names a class outside the program, its libraries and plain JDK values is refused, as JSON and as Java serialization */
	@Test
	void modelNamingAnOutsideClassIsRefused(@TempDir Path dir) throws Exception {
		Path json = dir.resolve("outside.json");
		Files.writeString(json, "{\"com.dalmelix.simulation.core.Core\":{\"entities\":[{\"com.dalmelix.simulation.entities.VirtualConveyor\":"
				+ "{\"id\":\"A\",\"tags\":{\"label\":{\"javax.swing.JLabel\":{}}}}}]}}");
		assertThrows(Exception.class, () -> Core.load(json.toString()));
		Core core = new Core();
		VirtualConveyor conveyor = new VirtualConveyor();
		conveyor.getTags().put("label", new JLabel());
		core.addEntity(conveyor);
		Path bin = dir.resolve("outside.bin");
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(bin))) {
			out.writeObject(core);
		}
		assertThrows(Exception.class, () -> Core.load(bin.toString()));
	}

	/** A rack field nested under its class name keeps its field load and depth support group values */
	@Test
	void rackFieldNestedUnderItsClassNameKeepsItsValues() throws Exception {
		String name = "\"" + MfsRackField.class.getName() + "\"";
		MfsRackField field = Serialization.getObjectMapperForDeserialization(false).readValue("{" + name + ":{" + name + ":{" + name
				+ ":{\"startx\":\"1\",\"stopx\":\"4\",\"maxFieldLoad\":900,\"distanceToNextDepthSupportGroup\":40,\"amountOfDepthSupportsInGroup\":3}}}}", MfsRackField.class);
		assertEquals(900, field.getMaxFieldLoad());
		assertEquals(40, field.getDistanceToNextDepthSupportGroup());
		assertEquals(3, field.getAmountOfDepthSupportsInGroup());
	}
}
