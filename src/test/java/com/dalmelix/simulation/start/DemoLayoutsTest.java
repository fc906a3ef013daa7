package com.dalmelix.simulation.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.dalmelix.simulation.core.Core;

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
}
