/*
 * Runs pallet-handling entities on their own cores: a lift carrying a pallet between two levels, a
 * de-underlayer's replacement pallet and a stacker forming a stack. The lift test builds and
 * advances a bare Core by hand and records positioning events through an EventHook. The other two
 * wrap their entities in a RunningCore, and the stacker test calls schedule until time or events
 * run out.
 */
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
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.testutil.RunningCore;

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
		// Creator and lower conveyor sit at z 0, the lift at z 1.5, the upper conveyor and
		// destroyer at z 3, chained in that order.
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
		// Records only the classes of input and output positioning events, in the order they are
		// handled.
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
		// Runs until the destroyer holds the pallet or simulated time reaches 120000.
		while (core.now() < 120000 && !destroyer.hasItem()) {
			core.schedule();
		}
		assertTrue(destroyer.hasItem(), "the pallet reaches the upper level");
		// The first two positioning events must be input, then output.
		assertEquals(List.of(InputPositioningFinishedEvent.class, OutputPositioningFinishedEvent.class), positioning.subList(0, 2));
	}

	/** The empty pallet a de-underlayer puts in place of the lifted one has the configured pallet type. */
	@Test
	void deUnderlayerPutsAnEmptyPalletOfItsConfiguredType() throws Exception {
		PalletDeUnderlayer deUnderlayer = new PalletDeUnderlayer();
		deUnderlayer.setPalletType(7);
		try (RunningCore sim = new RunningCore(deUnderlayer)) {
			Pallet loaded = new Pallet(sim.core);
			loaded.setType(3);
			// onLiftedUp is called directly with a type 3 pallet; the replacement must carry the
			// configured type 7.
			deUnderlayer.onLiftedUp(loaded);
			assertEquals(7, ((Pallet) deUnderlayer.getFirstItem()).getType());
		}
	}

	/** An auto-stacking stacker of size 2 fed with pallets without orders ends up holding one stack pallet. */
	@Test
	void stackerTurnsTwoPalletsWithoutOrderIntoOneStack() throws Exception {
		TT08xxPalletController controller = new TT08xxPalletController();
		controller.setConveyorSystem(1);
		controller.setSenderPortTT0810(RunningCore.freePort());
		controller.setReceiverPortTT0810(RunningCore.freePort());
		controller.setSenderPortTT0830(RunningCore.freePort());
		controller.setReceiverPortTT0830(RunningCore.freePort());
		PalletCreator creator = new PalletCreator();
		TT08xxPalletStacker stacker = new TT08xxPalletStacker();
		stacker.setConveyorSystem(1);
		stacker.setStackSize(2);
		creator.setPos(0, -2, 0);
		creator.addOutput(stacker);
		try (RunningCore sim = new RunningCore(controller, creator, stacker)) {
			// Advances until time 60000 or until schedule returns null.
			while (sim.core.now() < 60000 && sim.core.schedule() != null) {
			}
			// Pallets without orders and a stack size of 2 must leave exactly one item, and it
			// must be a stack.
			assertEquals(1, stacker.getItems().size(), "pallets on the stacker");
			assertTrue(((Pallet) stacker.getFirstItem()).isStack(), "the pallet left is a stack");
		}
	}
}
