package com.dalmelix.simulation.entities;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.EventHook;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;

/**
 * Creator and conveyor on level z=0, a lift waiting at z=1.5, conveyor and destroyer on z=3: the
 * pallet is lifted from the lower to the upper level, positioning at both ends.
 */
class PalletLiftTest {

	@Test
	void palletIsLiftedFromLowerToUpperLevel() {
		Core core = new Core();
		PalletCreator creator = new PalletCreator();
		PalletConveyor lower = new PalletConveyor();
		PalletLift lift = new PalletLift();
		PalletConveyor upper = new PalletConveyor();
		PalletDestroyer destroyer = new PalletDestroyer();
		destroyer.setPos(0, 4, 3);
		upper.setPos(0, 2, 3);
		lift.setPos(0, 0, 1.5);
		lower.setPos(0, -2, 0);
		creator.setPos(0, -4, 0);
		creator.addOutput(lower);
		lower.addOutput(lift);
		lift.addOutput(upper);
		upper.addOutput(destroyer);
		for (Entity entity : List.of(creator, lower, lift, upper, destroyer)) {
			entity.setId(entity.getClass().getSimpleName());
			core.addEntity(entity);
		}
		core.onAttributesChanged();
		core.reset();
		List<Class<?>> positioning = new ArrayList<>();
		core.addHook(new EventHook() {
			@Override
			public void onBeforeEvent(Event e) {
				if (e instanceof InputPositioningFinishedEvent || e instanceof OutputPositioningFinishedEvent) {
					positioning.add(e.getClass());
				}
			}

			@Override
			public void onAfterEvent(Event e) {
			}
		});
		core.enterRuntimeMode();
		while (core.now() < 120000 && !destroyer.hasItem()) {
			core.schedule();
		}
		assertTrue(destroyer.hasItem(), "the pallet reaches the upper level");
		assertEquals(List.of(InputPositioningFinishedEvent.class, OutputPositioningFinishedEvent.class), positioning.subList(0, 2));
	}
}
