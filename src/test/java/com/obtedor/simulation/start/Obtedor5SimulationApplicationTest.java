/*
 * Starts the application's main with a properties file written to a temporary directory, then
 * checks the editor it opens on the Swing event thread. The test first saves a one-conveyor model
 * with Core.save, then writes properties that name that model and override BinConveyor0's
 * transferSpeed. The editor must load that model with the override applied and register this
 * application's entity types. It must also show a menu item for each listed user function that
 * enables itself in the editor.
 */
package com.obtedor.simulation.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.functions.UserFunction;
import com.obtedor.simulation.functions.CreateEntityIDsFunction;
import com.obtedor.simulation.functions.ParseFromMechanicalNameFunction;
import com.obtedor.simulation.functions.ParsePalletIdentifiersFunction;
import com.obtedor.simulation.functions.RouteConnections;
import com.obtedor.simulation.functions.SetJSimConveyorProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The application's main with a properties file as args[0]: the editor opens the layout it names, with the
 * default registrations plus this application's entities and user functions. Needs a display.
 */
class Obtedor5SimulationApplicationTest {

	/**
	 * A fresh directory per test, holding model.json and the properties file.
	 */
	@TempDir
	Path dir;

	@Test
	void startsTheEditorWithItsOwnRegistrationsAndThePropertiesFile() throws Exception {
		// The test is skipped rather than failed when no display is present.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Core.init();
		Core core = new Core();
		BinConveyor conveyor = new BinConveyor();
		conveyor.setId("BinConveyor0");
		core.addEntity(conveyor);
		conveyor.onAttributesChanged();
		String model = dir.resolve("model.json").toString();
		Core.save(core, model);
		// Two keys: the model path, and an instance override that must raise BinConveyor0's
		// transferSpeed to 0.9 in the loaded model.
		Path props = Files.writeString(dir.resolve("obtedor.properties"), "antsim.model.file=" + model + "\ninstance.BinConveyor0.transferSpeed=0.9\n");

		Obtedor5SimulationApplication.main(new String[] { props.toString() });
		// invokeAndWait runs the checks on the event thread and waits for them, so assertion
		// failures reach the test.
		SwingUtilities.invokeAndWait(() -> {
			Editor editor = Editor.getCurrentInstance();
			assertTrue(editor.isVisible());
			assertEquals(model, editor.getFilename());
			assertEquals(0.9, ((BinConveyor) editor.getCore().getEntityById("BinConveyor0")).getTransferSpeed(), 1e-9);
			for (String entity : new String[] { "TT08xxPalletKombiStacker", "TT08xxPalletKombiSlaver", "ConnectorJSim", "LoadUnitCreateRobot", "JSimConveyor",
					"JSimController", "JSimBinConveyor", "JSimBinController", "TT08xxPalletMultiShuttle", "TT08xxTelegramRobot", "TT08xxPalletDestroyerSwitchable", "OrderVerifier", "BinConveyor" })
				assertNotNull(editor.getRegisteredEntities().get(entity), entity);
			List<String> titles = new ArrayList<>();
			// Menu titles are gathered from the components of the content pane's first child.
			for (Component c : ((Container) editor.getContentPane().getComponent(0)).getComponents())
				collect(c, titles);
			for (UserFunction function : new UserFunction[] { new RouteConnections(), new SetJSimConveyorProperties(), new ParsePalletIdentifiersFunction(),
					new ParseFromMechanicalNameFunction(), new CreateEntityIDsFunction() })
				assertTrue(!function.enableInEditor() || titles.contains(function.getTitle()), function.getTitle());
			assertTrue(titles.contains("Create Password Hash"));
			editor.dispose();
		});
	}

	static void collect(Component c, List<String> titles) {
		// Walks depth first, adding the text of every plain menu item. JMenu is tested before
		// JMenuItem because JMenu is a subclass, so submenus are opened rather than added.
		if (c instanceof JMenuBar)
			for (int i = 0; i < ((JMenuBar) c).getMenuCount(); i++)
				collect(((JMenuBar) c).getMenu(i), titles);
		else if (c instanceof JMenu)
			for (int i = 0; i < ((JMenu) c).getItemCount(); i++)
				collect(((JMenu) c).getItem(i), titles);
		else if (c instanceof JMenuItem)
			titles.add(((JMenuItem) c).getText());
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, titles);
	}
}
