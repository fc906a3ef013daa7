/*
 * Checks each registered entity converter. An old entity with id OLD, a position and one output
 * link to a BinConveyor is placed in its own Core and converted. The result must be the expected
 * new class, own the id in the core, keep the X position and the output, and the old object must
 * be gone.
 */
package com.dalmelix.simulation.converters;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.entities.*;

/**
 * Each converter SimulationApplication registers replaces its old entity in the core by the new
 * implementation, keeping id, position and links.
 */
class ConvertersTest {

	@Test
	void eachConverterReplacesItsOldEntity() {
		// Each value pairs an old entity instance with the class its converter must return; Map.of
		// iterates in no fixed order, so the cases must stay independent of each other.
		Map<EntityConverter, List<Object>> cases = Map.of(
				new PalletRackConverter(), List.of(new PalletRack(), PalletRack2.class),
				new PalletSRMConverter(), List.of(new PalletSRM(), PalletSRM2.class),
				new BinRackConverter(), List.of(new BinRack(), BinRack2.class),
				new BinSRMConverter(), List.of(new BinSRM(), BinSRM2.class),
				new BinNavetteConverter(), List.of(new BinNavette(), BinNavette2.class),
				new BinNavetteRackConverter(), List.of(new BinNavetteRack(), BinNavetteRack2.class),
				new BinSCSConverter(), List.of(new BinSCS(), BinSCS2.class),
				new BinSCSLiftConverter(), List.of(new BinSCSLift(), BinSCS2Lift.class));
		cases.forEach((converter, pair) -> {
			Entity old = (Entity) pair.get(0);
			Core core = new Core();
			BinConveyor neighbour = new BinConveyor();
			neighbour.setId("C1");
			old.setId("OLD");
			old.setPos(3, 4, 0);
			// The link is made before both entities enter the core, and the converted entity must
			// still show it as its only output.
			old.addOutput(neighbour);
			core.addEntity(old);
			core.addEntity(neighbour);
			core.onAttributesChanged();

			Entity converted = converter.convert(core, old);
			String name = converter.getClass().getSimpleName();
			// Taking the class only when the result is non-null turns a missing result into an
			// assertion failure instead of a NullPointerException.
			assertEquals(pair.get(1), converted == null ? null : converted.getClass(), name);
			assertSame(converted, core.getEntityById("OLD"), name);
			assertFalse(core.getEntities().contains(old), name);
			assertEquals(3, converted.getPosx(), 1e-9, name);
			assertEquals(List.of(neighbour), converted.getOutputs(), name);
			// The BinConveyor is not a type any of these converters replaces, so each must return
			// null for it.
			assertNull(converter.convert(core, neighbour), name + " leaves other entities alone");
		});
	}
}
