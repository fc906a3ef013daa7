/*
 * Imports one JSim data file into a fresh Core and checks the result: a bin controller CS1, two
 * SDXP bin conveyors and a scanner. The check covers their order, the link between the conveyors,
 * geometry and which conveyor detects ids.
 */
package com.dalmelix.simulation.importer.jsim;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.SymbolScanner;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.importer.jsim.content.Jsimdata;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** A JSim data file (one SDXP bin geometry: two conveyors joined by a gap, a scanner) imported into a core. */
class JsimdataConverterTest {

	@Test
	void importCreatesControllerLinkedConveyorsAndScanner() throws Exception {
		Core core = new Core();
		// The singleton binder unmarshals the XML from a plain file path, so the resource URI is
		// turned into a File first.
		Jsimdata data = JsimImportBinder.getInstance().unmarshal(new File(getClass().getResource("/jsim/jsimdata.xml").toURI()).getPath());
		// The returned count and the core's entity count both equal 4: the controller, the two
		// conveyors and the scanner.
		assertEquals(4, new JsimdataConverter(core).importIntoCore(data));
		assertEquals(4, core.getEntities().size());
		assertInstanceOf(SdxpBinController.class, core.getEntityById("CS1"));
		List<SdxpBinConveyor> conveyors = core.getEntities().stream().filter(SdxpBinConveyor.class::isInstance).map(SdxpBinConveyor.class::cast).collect(Collectors.toList());
		// The conveyors are expected in this alias order, which makes a the first and b the second
		// below.
		assertEquals(List.of("CS1/1/11", "CS1/2/11"), conveyors.stream().map(Entity::getAliasId).collect(Collectors.toList()));
		SdxpBinConveyor a = conveyors.get(0), b = conveyors.get(1);
		// The gap in the geometry becomes a direct output link from a to b and nothing else.
		assertEquals(List.of(b), a.getOutputs());
		assertEquals("M1", a.getMechanicalName());
		assertEquals(0.7, a.getSizex(), 1e-9);
		assertEquals(1.0, b.getPosy(), 1e-9);
		assertEquals(90.0, b.getRotation(), 1e-9);
		// Id detection is set only on the second conveyor.
		assertTrue(b.getSensors().isIdDetection());
		assertFalse(a.getSensors().isIdDetection());
		assertEquals(1, core.getEntities().stream().filter(SymbolScanner.class::isInstance).count());
	}
}
