/*
 * Builds a small bin layout and runs it in simulated time to check where BinScanner routes a bin
 * and how it tags it. Each test first calls build with a setup hook; the hook runs after the
 * layout is wired but before the entities are added to the core and reset. The test then feeds
 * transport orders, either as a TT13 through the controller or as a stripe straight to the
 * scanner. runToDestroyer steps the core until one of the seven destroyers holds a bin and maps
 * that destroyer back to its direction. The fields form the state that build fills and the tests
 * read.
 */
package com.dalmelix.simulation.entities;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

/**
 * Creator -> conveyor -> scanner (function point 7, scanner 1) -> one direction conveyor per
 * direction 2..8 -> one destroyer each, all in bin system 1 of a BinController.
 */
class BinScannerTest {

	private final Core core = new Core();
	private final BinController controller = new BinController();
	private final BinCreator creator = new BinCreator();
	private final BinScanner scanner = new BinScanner();
	/**
	 * Kept in direction order, so index 0 holds direction 2 and index 6 holds direction 8;
	 * runToDestroyer relies on this when it adds 2 to the index.
	 */
	private final List<BinDestroyer> destroyers = new ArrayList<>();

	/**
	 * The setup hook runs after the outputs and routing strategies exist and before ids and core
	 * membership. A hook that adds an entity to the core, as the order-statistics tests do,
	 * therefore shifts every numbered id by one.
	 */
	private void build(Consumer<BinScanner> setup) {
		controller.setBinSystem(1);
		// The tests expect the first created bin to have the id "TU1", which is also the barcode
		// that order() sets.
		creator.setBinId("TU%d");
		creator.setIndependentNumberGenerator(true);
		// A length of 600 and a weight of 20 are what the rules table tests against: a maximum of
		// 500 sends the bin to the contour direction, while a minimum and maximum of 600 let it
		// pass.
		creator.setBinLength(600);
		creator.setBinWeight(20);
		BinConveyor conveyor = new BinConveyor();
		conveyor.setBinSystem(1);
		creator.addOutput(conveyor);
		conveyor.addOutput(scanner);
		scanner.setBinSystem(1);
		scanner.setFunctionPointNumber(7);
		scanner.setDirectionNumber(1);
		// These error directions are the ones rules() expects: noread 3, cerror 4, werror 5,
		// nodata 6 and derror 8. An ordered direction 9, which has no target, ends up at 8.
		scanner.setNoreadDirection(3);
		scanner.setCerrorDirection(4);
		scanner.setWerrorDirection(5);
		scanner.setNodataDirection(6);
		scanner.setDerrorDirection(8);
		// The defaults are cleared so that only the seven strategies built below exist. Each
		// strategy's second argument, direction − 2, lines up with the position of its target
		// among the scanner's outputs, because both are added in the same loop.
		scanner.getRoutingStrategies().clear();
		List<Entity> layout = new ArrayList<>(List.of(controller, creator, conveyor, scanner));
		for (int direction = 2; direction <= 8; direction++) {
			scanner.getRoutingStrategies().add(new BinRoutingStrategy(Integer.toString(direction), direction - 2));
			BinConveyor target = new BinConveyor();
			target.setBinSystem(1);
			target.setFunctionPointNumber(7);
			target.setDirectionNumber(direction);
			BinDestroyer destroyer = new BinDestroyer();
			scanner.addOutput(target);
			target.addOutput(destroyer);
			destroyers.add(destroyer);
			layout.add(target);
			layout.add(destroyer);
		}
		setup.accept(scanner);
		for (Entity entity : layout) {
			// The id is the class name plus the number of entities already in the core. Without a
			// hook the controller becomes "BinController0", the creator "BinCreator1", and so on.
			entity.setId(entity.getClass().getSimpleName() + core.getEntities().size());
			core.addEntity(entity);
		}
		// Attributes must be applied before reset, and reset before runtime mode, for the core to
		// start scheduling from a prepared layout.
		core.onAttributesChanged();
		core.reset();
		core.enterRuntimeMode();
	}

	/** Steps the simulation until a destroyer holds a bin; returns its direction and the bin. */
	private Object[] runToDestroyer() {
		// The run is capped at 60000 ms of simulated time, so a bin that never arrives fails the
		// test instead of looping.
		while (core.now() < 60000) {
			core.schedule();
			// Destroyers are checked in direction order after every step, and the first one
			// holding an item decides the result.
			for (int i = 0; i < destroyers.size(); i++) {
				Item item = destroyers.get(i).getFirstItem();
				if (item != null) {
					return new Object[] { i + 2, item };
				}
			}
		}
		// fail always throws; its generic return type lets it stand as the method's return value.
		return fail("no bin reached a destroyer");
	}

	/**
	 * Fills the first stripe of the given TT13 for the bin "TU1" and returns that stripe. Callers
	 * that go through the controller pass the whole TT13, while the rules tests hand the stripe
	 * straight to the scanner.
	 */
	private static TT13Stripe order(TT13 tt13, int direction) {
		TT13Stripe stripe = tt13.getStripes()[0];
		stripe.setFunctionPoint("0071");
		stripe.setOrder(direction);
		stripe.setBarcode(BinConveyor.getFormattedBarcode("TU1"));
		return stripe;
	}

	/** A created bin runs to the scanner, is routed by its transport order, tagged and destroyed. */
	@Test
	void binRunsFromCreatorOverScannerToDestroyer() {
		build(s -> { });
		TT13 tt13 = new TT13();
		order(tt13, 2);
		controller.handleTT13(tt13);
		Object[] reached = runToDestroyer();
		Bin bin = (Bin) reached[1];
		assertEquals(2, reached[0]);
		assertEquals("TU1", bin.getId());
		assertEquals("0071", bin.getStringTag("functionPoint"));
		assertEquals("TU1", bin.getStringTag("barcode"));
		assertEquals(2, bin.getIntegerTag("direction"));
		assertEquals(600, bin.getIntegerTag("detectedLength"));
		assertFalse(bin.getBooleanTag("nodata"));
		// Once the bin leaves, the scanner holds no order any more.
		assertTrue(scanner.getOrders().isEmpty(), "the order is used up");
		BinDestroyer destroyer = destroyers.get(0);
		// The destroyer gets up to 6000 ms of simulated time to remove the bin; the loop ends
		// early once it has done so.
		long until = core.now() + 6000;
		while (core.now() < until && destroyer.hasItem()) {
			core.schedule();
		}
		assertFalse(destroyer.hasItem(), "the destroyer takes the bin");
	}

	/** With stopMovement a bin without order waits on the scanner until its order arrives. */
	@Test
	void binWithoutOrderWaitsForItsOrder() {
		// With stopMovement set, the bin is held on the scanner until an order exists, so the loop
		// steps until the scanner reports that it is waiting.
		build(s -> s.setStopMovement(true));
		while (core.now() < 20000 && !scanner.isWaitingForOrder()) {
			core.schedule();
		}
		assertTrue(scanner.isWaitingForOrder());
		TT13 tt13 = new TT13();
		order(tt13, 7);
		controller.handleTT13(tt13);
		assertEquals(7, runToDestroyer()[0]);
	}

	/** The order statistics count the time from a bin's arrival on the scanner to its order. */
	@Test
	void orderStatsCountAnOrderThatArrivesForAWaitingBin() {
		VirtualOrderStatsCollector collector = new VirtualOrderStatsCollector();
		collector.setId("S1");
		// The collector is added inside the hook, so it is already in the core when attributes are
		// applied and the core is reset.
		build(s -> { s.setStopMovement(true); core.addEntity(collector); });
		while (core.now() < 20000 && !scanner.isWaitingForOrder()) {
			core.schedule();
		}
		long arrived = core.now();
		// Letting 1000 ms pass before the order arrives makes the waiting time, and with it
		// ORDERMAXTIME, greater than zero.
		while (core.now() < arrived + 1000) {
			core.schedule();
		}
		TT13 tt13 = new TT13();
		order(tt13, 7);
		long ordered = core.now();
		controller.handleTT13(tt13);
		// The core is stepped until its time moves past the moment of the order, so every event
		// scheduled at that instant has been handled.
		while (core.now() == ordered) {
			core.schedule();
		}
		assertEquals(1, scanner.getLongTag(VirtualOrderStatsCollector.ORDERCOUNT), "counted when the order arrives");
		assertTrue(scanner.getLongTag(VirtualOrderStatsCollector.ORDERMAXTIME) > 0);
	}

	/** An order is counted once, however often the scanner triggers while its bin is still on it. */
	@Test
	void orderStatsCountAnOrderOnceWhileItsBinStays() {
		VirtualOrderStatsCollector collector = new VirtualOrderStatsCollector();
		collector.setId("S1");
		build(s -> { s.setStopMovement(true); core.addEntity(collector); });
		while (core.now() < 20000 && !scanner.isWaitingForOrder()) {
			core.schedule();
		}
		TT13 tt13 = new TT13();
		order(tt13, 7);
		controller.handleTT13(tt13);
		// Two direct triggers while the bin is still on the scanner must still leave the count at
		// 1.
		collector.onTrigger(scanner);
		collector.onTrigger(scanner);
		assertTrue(scanner.hasItem());
		assertEquals(1, scanner.getLongTag(VirtualOrderStatsCollector.ORDERCOUNT));
	}

	/** Interrupting and resuming a destroyer with a waiting bin adds no second timer that destroys a later bin early. */
	@Test
	void resumedDestroyerGivesALaterBinItsFullInterval() {
		build(s -> { });
		BinDestroyer destroyer = destroyers.get(0);
		long start = core.now();
		// The bin is placed straight into the destroyer, which is interrupted at once and resumed
		// 2000 ms later. By start + 6000 the first bin is gone. A second bin put in at that point
		// must still be there at start + 8000.
		destroyer.onInput(null, new Bin());
		destroyer.switchInterrupt();
		while (core.now() < start + 2000) {
			core.schedule();
		}
		destroyer.switchInterrupt();
		while (core.now() < start + 6000) {
			core.schedule();
		}
		assertFalse(destroyer.hasItem(), "the first bin is destroyed");
		destroyer.onInput(null, new Bin());
		while (core.now() < start + 8000) {
			core.schedule();
		}
		assertTrue(destroyer.hasItem(), "the later bin waits its own 5000 ms");
	}

	/** A bin removed by hand leaves its destroy event behind, which does not destroy a later bin early. */
	@Test
	void binRemovedByHandLeavesALaterBinItsFullInterval() {
		build(s -> { });
		BinDestroyer destroyer = destroyers.get(0);
		long start = core.now();
		Bin first = new Bin();
		destroyer.onInput(null, first);
		// The first bin is taken out at once, but its destroy event stays scheduled. The second
		// bin, added at start + 2000, must survive start + 6000 and be gone by start + 8000.
		destroyer.onOutput(null, first);
		while (core.now() < start + 2000) {
			core.schedule();
		}
		destroyer.onInput(null, new Bin());
		while (core.now() < start + 6000) {
			core.schedule();
		}
		assertTrue(destroyer.hasItem(), "the later bin waits its own 5000 ms");
		while (core.now() < start + 8000) {
			core.schedule();
		}
		assertFalse(destroyer.hasItem(), "and is destroyed then");
	}

	/**
	 * Each row holds a display name, a scanner setup, the direction the bin must reach, and a
	 * boolean bin tag that must be true, or null to skip the tag check.
	 */
	static Stream<Arguments> rules() {
		return Stream.<Arguments>of(
				Arguments.of("noread beats the order", (Consumer<BinScanner>) s -> s.setForceNoread(true), 3, "noread"),
				Arguments.of("force direction beats all", (Consumer<BinScanner>) s -> { s.setForceNoread(true); s.setForceDirection(7); }, 7, "forceMode"),
				Arguments.of("no scanner: force direction only", (Consumer<BinScanner>) s -> { s.setScanner(false); s.setForceDirection(7); }, 7, null),
				Arguments.of("contour over maximum", (Consumer<BinScanner>) s -> s.setMaximumLength(500), 4, "conturError"),
				Arguments.of("contour within limits", (Consumer<BinScanner>) s -> { s.setMinimumLength(600); s.setMaximumLength(600); }, 2, null),
				Arguments.of("weight below minimum", (Consumer<BinScanner>) s -> { s.setWeightDetection(true); s.setMinimumWeight(21); }, 5, "weightError"),
				Arguments.of("weight not detected", (Consumer<BinScanner>) s -> s.setMinimumWeight(21), 2, null),
				Arguments.of("no order: nodata direction", (Consumer<BinScanner>) s -> s.handleTransportOrderDelete("TU1"), 6, "nodata"),
				Arguments.of("unknown ordered direction", (Consumer<BinScanner>) s -> s.handleTransportOrder(order(new TT13(), 9)), 8, null));
	}

	@ParameterizedTest(name = "{0}")
	@MethodSource("rules")
	void scannerRules(String name, Consumer<BinScanner> rule, int expected, String tag) {
		build(s -> { });
		// An order for direction 2 is in place before each rule runs. Rules that leave routing
		// alone therefore expect 2. The nodata row deletes this order, and the row for direction 9
		// replaces it.
		scanner.handleTransportOrder(order(new TT13(), 2));
		rule.accept(scanner);
		Object[] reached = runToDestroyer();
		Bin bin = (Bin) reached[1];
		assertEquals(expected, reached[0], name);
		if (tag != null) {
			assertTrue(bin.getBooleanTag(tag), tag);
		}
	}
}
