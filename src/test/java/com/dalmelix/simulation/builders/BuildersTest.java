/*
 * Integration tests for area builders: one test builds one builder of each category into a fresh
 * Core and runs it, and the others check layout details of single builders. Builders ask through
 * Swing dialogs, so DialogAnswerer answers them in turn, either with consumers such as OK or with
 * DialogAnswerer.fill values. find and untick walk a dialog's component tree. Tests that need
 * dialogs are skipped, not failed, on a headless JVM through Assumptions.
 */
package com.dalmelix.simulation.builders;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmelix.simulation.actions.CreateEntitiesAction;
import com.dalmelix.simulation.builders.CubyAisleBuilder.CubyProperties;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiShuttleAisleBuilder;
import com.dalmelix.simulation.builders.sdxp.SdxpBinSRMAreaBuilder;
import com.dalmelix.simulation.builders.translog.OverheadMatrixSorterBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinNavetteLift2;
import com.dalmelix.simulation.entities.BinRack2;
import com.dalmelix.simulation.entities.PCXBinSRMTransferpoint;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.dalmelix.simulation.testutil.RunningCore;
import com.obtedor.simulation.builders.TT08xxPalletSRMAreaBuilder;

/**
 * One builder of each category SimulationApplication registers builds its area (Result.build, then
 * CreateEntitiesAction), with every dialog confirmed with its defaults;
 * the core then resets and runs. Needs a display (xvfb-run).
 */
class BuildersTest {

	/** Confirms a JOptionPane dialog: the first option of an option dialog, else OK. */
	private static final Consumer<JDialog> OK = d -> {
		// Searches nested containers, because the pane may sit inside the content pane rather than
		// directly in the dialog.
		JOptionPane pane = find(d);
		if (pane == null) {
			// A dialog without a JOptionPane cannot take a value, so it is closed instead.
			d.dispose();
		} else {
			// With custom options the first one is chosen, so options {Save, Cancel} answer Save;
			// a pane without custom options gets OK_OPTION.
			pane.setValue(pane.getOptions() != null ? pane.getOptions()[0] : (Object) JOptionPane.OK_OPTION);
		}
	};

	/**
	 * Depth-first search in component order that returns the first JOptionPane found, or null when
	 * there is none.
	 */
	private static JOptionPane find(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			JOptionPane pane = child instanceof JOptionPane ? (JOptionPane) child
					: child instanceof java.awt.Container ? find((java.awt.Container) child) : null;
			if (pane != null) {
				return pane;
			}
		}
		return null;
	}

	@Test
	void oneBuilderOfEachCategoryBuildsIntoCore(@TempDir Path dir) throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "builders ask through dialogs");
		// Config file handed to WeaselSystemBuilder through its dialog; its layoutFile entry names
		// the layout file written next, and the AGV port comes from RunningCore.freePort.
		Path weaselConfig = Files.writeString(dir.resolve("system.json"), "{\"layoutFile\": \"layout.csv\", \"fleetId\": \"1\", \"agvPort\": "
				+ RunningCore.freePort() + ", \"agvs\": [{\"id\": \"W1\", \"serialNumber\": 1}]}");
		// Written next to system.json, because the config names it only as layout.csv.
		Files.writeString(dir.resolve("layout.csv"), "header\nx;1;2;x;100;0;x;0;0;0;2000;0;0\nx;2;1;x;100;0;x;2000;0;0;0;0;0\n");
		// Each builder runs against its own Core, so the order only sets the order of the failure
		// messages.
		List<EntityBuilder> builders = List.of(new PalletSRMAreaBuilder(), new TT08xxPalletSRMAreaBuilder(),
				new BinSRMAreaBuilder(), new FlexiShuttleAisleBuilder(), new CubyAisleBuilder(),
				new PCXBinSRM2PAreaBuilder(), new SdxpBinSRMAreaBuilder(), new PblStationBuilder(),
				new VirtualSRMAreaBuilder(), new VMaxBuilder(), new RAS_1110(), new SST_3311(true, true),
				new OverheadMatrixSorterBuilder(), new RMCPalletizingBuilder(), new WeaselSystemBuilder());
		// Failures are collected rather than thrown, so one run reports every failing builder at
		// once.
		List<String> failures = new ArrayList<>();
		for (EntityBuilder builder : builders) {
			String name = builder.getCategory() + "/" + builder.getName();
			// A fresh Core per builder keeps the entities of one build out of the next.
			Core core = new Core();
			// Starts empty, so a builder that throws before returning is also reported as having
			// built nothing.
			EntityBuilderExtended.Result built = EntityBuilderExtended.Result.empty();
			// Weasel gets one OK dialog filled with the config path; every other builder has six
			// OK consumers queued for its dialogs.
			try (DialogAnswerer answerer = builder instanceof WeaselSystemBuilder
					? new DialogAnswerer(DialogAnswerer.fill(JOptionPane.OK_OPTION, weaselConfig.toString()))
					: new DialogAnswerer(OK, OK, OK, OK, OK, OK)) {
				built = EntityBuilderExtended.Result.build(builder, core, 0, 10, 10);
				// redo applies the creation action, and this is how the built entities and groups
				// are added to core here.
				new CreateEntitiesAction(core, built.getEntities(), built.getGroups()).redo();
				core.onAttributesChanged();
				core.reset();
				core.enterRuntimeMode();
				// Each build gets 200 schedule steps; an exception in any of them is caught below
				// and recorded with the builder's name.
				for (int i = 0; i < 200; i++) {
					core.schedule();
				}
				// Reached only when nothing threw; after a failure the core is simply dropped,
				// since the next builder uses a new one.
				core.exitRuntimeMode();
			} catch (Exception | Error e) {
				failures.add(name + ": " + e);
			}
			// Checked outside the try, so an empty result is reported even when nothing threw.
			if (built.isEmpty()) {
				failures.add(name + ": built nothing");
			}
		}
		// Comparing with an empty list makes the assertion message show every collected failure.
		assertEquals(List.of(), failures);
	}

	@Test
	void cubyAisleCopiesInXOrientationSitAtTheirOwnLifter() {
		// An X-oriented aisle with lifter 1 and both racks, built without dialogs; only the
		// lifter's X position relative to its aisle is checked.
		CubyProperties properties = new CubyProperties();
		properties.setYOrientation(false);
		properties.setAisle(1);
		properties.setMinLevel(1);
		properties.setMaxLevel(2);
		properties.setLifter1(true);
		properties.setRack1(true);
		properties.setRack2(true);
		properties.setRackXMin(5);
		properties.setRackXMax(10);
		properties.setConvIn(1);
		properties.setConvOut(1);
		properties.setTpPlaces(2);
		List<Entity> layout = CubyAisleBuilder.build(properties, false, 0, 0, 2);
		Core core = new Core();
		// Entities are added to a Core so that both can be looked up by id.
		layout.forEach(core::addEntity);
		// The 1e-9 tolerance compares the two double positions up to rounding.
		assertEquals(core.getEntityById("Cuby-Lifter-02-1").getPosx(), core.getEntityById("Cuby-Aisle-02").getPosx(), 1e-9);
	}

	@Test
	void ppsAreaWithZeroModulesBuilds() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "builders ask through dialogs");
		List<Entity> area;
		// PBL LineController Number, PCXId, PPS Gadgets, PPS Modules, PPS Conveyors
		try (DialogAnswerer answerer = new DialogAnswerer(DialogAnswerer.fill(JOptionPane.OK_OPTION, null, null, null, "0", "1"))) {
			area = new PPSAreaBuilder().build(new Core(), 0, 10, 10);
		}
		// With zero PPS modules and one conveyor, the area is expected to hold exactly 4 entities.
		assertEquals(4, area.size());
	}

	@Test
	void navetteBlockTakesTheAislesOfASecondBuild() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "builders ask through dialogs");
		BinNavetteBlockBuilderVertical builder = new BinNavetteBlockBuilderVertical();
		List<Entity> second;
		// liftAisle, then the left aisle of navette level (1)
		try (DialogAnswerer answerer = new DialogAnswerer(OK, DialogAnswerer.fill(JOptionPane.OK_OPTION, "1100", "2101"))) {
			builder.build(new Core(), 0, 10, 10);
			second = builder.build(new Core(), 0, 30, 10);
		}
		// Only the entities returned by the second build are searched.
		assertTrue(second.stream().anyMatch(e -> "N2101".equals(e.getId())));
	}

	/** The horizontal navette block, built with the dialog's defaults, numbers each lift as its sender id */
	@Test
	void horizontalNavetteBlockNumbersLiftsAsTheirSenderIds() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "builders ask through dialogs");
		List<Entity> block;
		try (DialogAnswerer answerer = new DialogAnswerer(OK)) {
			block = new BinNavetteBlockBuilderHorizontal().build(new Core(), 0, 10, 10);
		}
		List<BinNavetteLift2> lifts = block.stream().filter(e -> e instanceof BinNavetteLift2).map(e -> (BinNavetteLift2) e).toList();
		// The defaults give two lifts; each check passes the lift's id as message, so a mismatch
		// names the lift.
		assertEquals(2, lifts.size());
		for (BinNavetteLift2 lift : lifts)
			assertEquals(lift.getSenderId(), lift.getNumber(), lift.getId());
	}

	/** A Cuby aisle with neither lifter ticked is refused in a message, and nothing is built */
	@Test
	void cubyAisleWithoutLifterIsRefused() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "builders ask through dialogs");
		// untick counts check boxes in layout order, so this relies on the two lifter boxes being
		// the first two of the dialog.
		Consumer<JDialog> noLifters = d -> {
			untick(d, 2);
			OK.accept(d);
		};
		List<Entity> aisle;
		// The second OK answers the refusal message.
		try (DialogAnswerer answerer = new DialogAnswerer(noLifters, OK)) {
			aisle = new CubyAisleBuilder().build(new Core(), 0, 10, 10);
			// Two titles are expected, the properties dialog and the refusal, and they are checked
			// before the try closes the answerer.
			assertEquals(2, answerer.titles().size());
		}
		// A refused build must return an empty list, not null.
		assertEquals(List.of(), aisle);
	}

	/** Unticks the first count check boxes of the container, in layout order; returns how many are left to untick. */
	private static int untick(java.awt.Container c, int count) {
		// Depth-first in component order, with count passed through the recursion so boxes in
		// nested panels use up the same budget; for example, count 2 over [panel(box1), box2,
		// box3] unticks box1 and box2 and leaves box3.
		for (java.awt.Component child : c.getComponents()) {
			if (count > 0 && child instanceof JCheckBox) {
				((JCheckBox) child).setSelected(false);
				count--;
			} else if (child instanceof java.awt.Container) {
				// A JCheckBox is itself a Container, so the check-box branch must come first; once
				// count reaches 0, boxes fall through to this harmless recursion.
				count = untick((java.awt.Container) child, count);
			}
		}
		return count;
	}

	/** The two-place PCX SRM area, built with the dialog's defaults, keeps its rack locations apart from its transfer points */
	@Test
	void pcxTwoPlaceRacksLeaveTheTransferPointLocationsFree() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "builders ask through dialogs");
		List<Entity> area;
		try (DialogAnswerer answerer = new DialogAnswerer(OK)) {
			area = new PCXBinSRM2PAreaBuilder().build(new Core(), 0, 10, 10);
		}
		List<PCXBinSRMTransferpoint> points = area.stream().filter(e -> e instanceof PCXBinSRMTransferpoint).map(e -> (PCXBinSRMTransferpoint) e).toList();
		// The default answers give 4 transfer points.
		assertEquals(4, points.size());
		// Every rack is checked against every transfer point, and the point's id names any point
		// that is still a rack location.
		for (Entity rack : area.stream().filter(e -> e instanceof BinRack2).toList())
			for (PCXBinSRMTransferpoint point : points)
				assertFalse(((BinRack2) rack).containsRackLocation("default", point.getAisle(), point.getX(), point.getY(), point.getSide(), point.getDepth()), point.getId());
	}
}
