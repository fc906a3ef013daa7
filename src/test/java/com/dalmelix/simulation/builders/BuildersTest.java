package com.dalmelix.simulation.builders;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.actions.CreateEntitiesAction;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiShuttleAisleBuilder;
import com.dalmelix.simulation.builders.sdxp.SdxpBinSRMAreaBuilder;
import com.dalmelix.simulation.builders.translog.OverheadMatrixSorterBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.obtedor.simulation.builders.TT08xxPalletSRMAreaBuilder;

/**
 * One builder of each category SimulationApplication registers builds its area the way the
 * editor does (build, then CreateEntitiesAction), with every dialog confirmed with its defaults;
 * the core then resets and runs. Needs a display (xvfb-run).
 */
class BuildersTest {

	/** Confirms a JOptionPane dialog: the first option of an option dialog, else OK. */
	private static final Consumer<JDialog> OK = d -> {
		JOptionPane pane = find(d);
		if (pane == null) {
			d.dispose();
		} else {
			pane.setValue(pane.getOptions() != null ? pane.getOptions()[0] : (Object) JOptionPane.OK_OPTION);
		}
	};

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
	void oneBuilderOfEachCategoryBuildsIntoCore() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "builders ask through dialogs");
		List<EntityBuilder> builders = List.of(new PalletSRMAreaBuilder(), new TT08xxPalletSRMAreaBuilder(),
				new BinSRMAreaBuilder(), new FlexiShuttleAisleBuilder(), new CubyAisleBuilder(),
				new PCXBinSRM2PAreaBuilder(), new SdxpBinSRMAreaBuilder(), new PblStationBuilder(),
				new VirtualSRMAreaBuilder(), new VMaxBuilder(), new RAS_1110(), new SST_3311(true, true),
				new OverheadMatrixSorterBuilder(), new RMCPalletizingBuilder());
		List<String> failures = new ArrayList<>();
		for (EntityBuilder builder : builders) {
			String name = builder.getCategory() + "/" + builder.getName();
			Core core = new Core();
			List<Entity> built;
			try (DialogAnswerer answerer = new DialogAnswerer(OK, OK, OK, OK, OK, OK)) {
				built = builder.build(core, 0, 10, 10);
			}
			try {
				new CreateEntitiesAction(core, built).redo();
				core.onAttributesChanged();
				core.reset();
				core.enterRuntimeMode();
				for (int i = 0; i < 200; i++) {
					core.schedule();
				}
				core.exitRuntimeMode();
			} catch (RuntimeException e) {
				failures.add(name + ": " + e);
			}
			if (built.isEmpty()) {
				failures.add(name + ": built nothing");
			}
		}
		assertEquals(List.of(), failures);
	}
}
