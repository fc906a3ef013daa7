/*
 * Builds a Cuby aisle layout plus a connector in an editor's core and exports its config to XML
 * through the export function. It then starts a new model, imports that file back and checks the
 * aisle, shuttle, lifter and connector values, and finally checks that a truncated XML file is
 * rejected without changing the core. Every function call runs on the event thread through onEdt.
 * A DialogAnswerer, opened around each call, answers the modal file chooser through choose and
 * find, and for the import it also answers the confirm dialog. The editor is disposed in a finally
 * block even when an assertion fails.
 */
package com.dalmelix.simulation.functions;

import static com.dalmelix.simulation.testutil.RunningCore.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmelix.simulation.builders.CubyAisleBuilder;
import com.dalmelix.simulation.builders.CubyAisleBuilder.CubyProperties;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.ProgressDialog;
import com.dalmelix.simulation.entities.ConnectorCuby;
import com.dalmelix.simulation.entities.CubyAisleController;
import com.dalmelix.simulation.entities.CubyLifter;
import com.dalmelix.simulation.entities.CubyShuttle;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.dalmelix.simulation.testutil.RunningCore;

/**
 * Both functions ask for their file only through a modal JFileChooser (and the import for its
 * options through a confirm dialog), so the test answers those dialogs like a user. Needs a
 * display (e.g. xvfb-run).
 */
class CubyConfigFunctionsTest {

	/**
	 * A fresh directory for each test; it holds both the exported file and the broken file.
	 */
	@TempDir
	Path dir;

	/** Export a layout's Cuby config to XML, import it into a new core; a bad file fails. */
	@Test
	void exportedConfigImportsBackAndBadFileIsReported() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Core.init();
		Editor[] editor = new Editor[1];
		onEdt(() -> {
			editor[0] = new Editor(false);
			editor[0].setVisible(true);
			return null;
		});
		try {
			CubyProperties properties = new CubyProperties();
			properties.setYOrientation(true);
			properties.setAisle(3);
			properties.setMinLevel(1);
			properties.setMaxLevel(4);
			properties.setLifter1(true);
			properties.setLifter2(true);
			properties.setRack1(true);
			properties.setRack2(true);
			properties.setRackXMin(5);
			properties.setRackXMax(12);
			properties.setXTP(2);
			properties.setConvIn(2);
			properties.setConvOut(1);
			properties.setTpPlaces(4);
			properties.setFieldSize(5);
			properties.setAisleSenderId(103);
			properties.setAisleSenderPort(2305);
			properties.setAisleReceiverPort(2306);
			// Aisle 3 with both lifters and both racks on levels 1 to 4; the import below expects
			// 4 shuttles and 2 lifters back from this layout.
			List<Entity> layout = CubyAisleBuilder.build(properties, false, 0, 0, 1);
			ConnectorCuby connector = new ConnectorCuby();
			connector.setId("ConnectorCuby");
			connector.setRegisterPort(15300);
			layout.add(connector);
			Core core = editor[0].getCore();
			layout.forEach(core::addEntity);
			// The attribute hooks run only after every entity of the layout has been added to the
			// core.
			layout.forEach(Entity::onAttributesChanged);

			File xml = dir.resolve("cubyConfig.xml").toFile();
			// The answerer is closed as soon as action returns, but the file may still be written
			// after that, which is why the test then waits for the closing tag.
			try (DialogAnswerer answerer = new DialogAnswerer(choose(xml))) {
				onEdt(() -> new ExportCubyConfigFunction().action(core, layout, List.of()));
			}
			// read yields an empty string while the file is missing, so this polls without
			// throwing.
			waitFor(() -> read(xml).contains("</cubyConfig>"), "config written");
			// the export's progress dialog closes from its worker thread; the answerer must not take it for the import's
			waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof ProgressDialog && w.isShowing()),
					"progress dialog closed");

			onEdt(() -> {
				// newModel replaces the editor's core, so getCore must be called again afterwards.
				editor[0].newModel();
				return null;
			});
			Core imported = editor[0].getCore();
			assertTrue(imported.getEntities().isEmpty());
			assertTrue(importFile(imported, xml));
			CubyAisleController aisle = of(imported, CubyAisleController.class).get(0);
			assertEquals(3, aisle.getAisle());
			assertEquals(103, aisle.getSenderId());
			assertEquals(2305, aisle.getSenderPort());
			assertEquals(2306, aisle.getReceiverPort());
			assertEquals(4, of(imported, CubyShuttle.class).size());
			assertEquals(2, of(imported, CubyLifter.class).size());
			assertEquals(15300, of(imported, ConnectorCuby.class).get(0).getRegisterPort());

			File bad = dir.resolve("broken.xml").toFile();
			// Unclosed elements, so XML parsing must fail.
			Files.writeString(bad.toPath(), "<cubyConfig><aisles>");
			// The entity count before the failing import shows that no partial result is left
			// behind.
			int entities = imported.getEntities().size();
			assertFalse(importFile(imported, bad));
			assertTrue(imported.getLastError().contains("JAXBException - while parsing .xml file"), imported.getLastError());
			assertEquals(entities, imported.getEntities().size());
		} finally {
			onEdt(() -> {
				editor[0].getAnimation().dispose();
				editor[0].dispose();
				return null;
			});
		}
	}

	/**
	 * Answers the file chooser with the given file and the options dialog with OK, and returns the
	 * function's own result, which is false for the broken file.
	 */
	private static boolean importFile(Core core, File file) throws Exception {
		try (DialogAnswerer answerer = new DialogAnswerer(choose(file), DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			return onEdt(() -> new ImportCubyConfigFunction().action(core, List.of(), List.of()));
		}
	}

	/** Runs on the event thread like a menu action; bounded, as a dialog left open would block it. */
	private static <T> T onEdt(Callable<T> action) throws Exception {
		FutureTask<T> task = new FutureTask<>(action);
		SwingUtilities.invokeLater(task);
		// The timed get makes a dialog left unanswered, which keeps the event thread blocked, end
		// in a TimeoutException instead of a hung test.
		return task.get(RunningCore.WAIT, TimeUnit.MILLISECONDS);
	}

	/** Not getEntitiesByClass: its cache is filled while the import adds entities and kept until the next reset. */
	private static <T> List<T> of(Core core, Class<T> type) {
		return core.getEntities().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	private static String read(File file) {
		try {
			return Files.readString(file.toPath(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// A missing or unreadable file counts as not yet written.
			return "";
		}
	}

	/** Picks the file in a (multi-selection) file chooser and approves. */
	private static Consumer<JDialog> choose(File file) {
		return d -> {
			JFileChooser chooser = find(d);
			if (chooser == null) {
				throw new IllegalStateException("no file chooser in dialog " + d.getTitle());
			}
			// setSelectedFiles also works when the chooser allows multi-selection, where a single
			// selected file would not be read.
			chooser.setSelectedFiles(new File[] { file });
			chooser.approveSelection();
		};
	}

	private static JFileChooser find(Container c) {
		for (Component child : c.getComponents()) {
			// Depth-first search that returns the first chooser found, or null after every branch
			// is exhausted.
			JFileChooser found = child instanceof JFileChooser ? (JFileChooser) child
					: child instanceof Container ? find((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
