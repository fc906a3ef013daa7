/*
 * Saves a layout of two linked bin conveyors once into a temporary directory shared by the class.
 * Each test writes a properties file that names this layout and passes it to Start.main with
 * command-line options. It then drains the event queue and checks the editor Start opened. The
 * tests cover the options, a class.* line that applies to every BinConveyor versus an instance.*
 * line that applies to one id, and a value that cannot be parsed, which must leave the default and
 * be printed on the console.
 */
package com.dalmelix.simulation.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.testutil.DialogAnswerer;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start as a user calls it: options and a properties file that opens a layout (saved here through
 * Core.save) and sets properties of its entities; a line it can't apply is reported on the console.
 * Needs a display (e.g. xvfb-run).
 */
class StartTest {

	@TempDir
	static Path dir;
	static String model;

	@BeforeAll
	static void saveLayout() throws Exception {
		// An assumption failing in @BeforeAll skips every test of the class.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		model = saveLayout(dir).toString();
	}

	/** two linked bin conveyors, BinConveyor0 and BinConveyor1 */
	static Path saveLayout(Path dir) throws Exception {
		Core.init();
		Core core = new Core();
		BinConveyor c0 = new BinConveyor();
		BinConveyor c1 = new BinConveyor();
		c0.setId("BinConveyor0");
		c1.setId("BinConveyor1");
		c1.setPosx(1.0);
		core.addEntity(c0);
		core.addEntity(c1);
		c0.addOutput(c1);
		c0.onAttributesChanged();
		c1.onAttributesChanged();
		core.setAutoValidation("");
		Path file = dir.resolve("layout.json");
		Core.save(core, file.toString());
		return file;
	}

	static Editor start(String... args) throws Exception {
		Start.main(args);
		// An empty invokeAndWait returns only after every event that Start.main queued before it
		// has run, so the editor it opened is current when read.
		SwingUtilities.invokeAndWait(() -> { });
		return Editor.getCurrentInstance();
	}

	static String properties(String name, String... lines) throws Exception {
		// Joins the lines with newlines, ends the file with one, and returns the file's path for
		// Start.
		return Files.writeString(dir.resolve(name), String.join("\n", lines) + "\n").toString();
	}

	@Test
	void optionsAndPropertiesFileOpenLayoutAndSetProperties() throws Exception {
		// Expected result: binType 1002 on both conveyors through the class line, and
		// transferSpeed 1.2 on BinConveyor0 alone through the instance line.
		String props = properties("start.properties", "# a layout and two properties", "antsim.model.file=" + model,
				"class.BinConveyor.binType=1002", "instance.BinConveyor0.transferSpeed=1.2");
		Editor editor = start("-readOnly", "-editorOnly", "-runtimeStateOff", props);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(editor.isVisible());
			assertEquals(model, editor.getFilename());
			assertEquals(2, editor.getCore().getEntities().size());
			BinConveyor c0 = (BinConveyor) editor.getCore().getEntityById("BinConveyor0");
			BinConveyor c1 = (BinConveyor) editor.getCore().getEntityById("BinConveyor1");
			assertEquals(1.2, c0.getTransferSpeed(), 1e-9);
			// BinConveyor1 keeps 0.6 because the instance line names only BinConveyor0.
			assertEquals(0.6, c1.getTransferSpeed(), 1e-9);
			assertEquals(1002, c0.getBinType());
			assertEquals(1002, c1.getBinType());
			assertTrue(editor.isReadOnly());
			assertTrue(editor.isEditorOnly());
			assertTrue(editor.getAnimation().isRuntimeStateOff());
			editor.dispose();
		});
	}

	@Test
	void runSimulationAndALineItCannotApply() throws Exception {
		String props = properties("bad.properties", "antsim.model.file=" + model, "instance.BinConveyor0.transferSpeed=fast");
		// System.out is swapped for an autoflushing buffer to capture the report, and restored in
		// finally even if start throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		Editor editor;
		// With no queued answers, any modal dialog that appears during start is closed with
		// CLOSED_OPTION; leaving the try stops the answering thread.
		try (DialogAnswerer answerer = new DialogAnswerer()) {
			editor = start("-runSimulation", props);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		// The captured text is printed again so it still shows in the test log.
		System.out.print(printed);
		assertTrue(printed.contains("unable to update transferSpeed with value fast"), printed);
		SwingUtilities.invokeAndWait(() -> {
			// "fast" cannot be applied, so transferSpeed stays at 0.6.
			assertEquals(0.6, ((BinConveyor) editor.getCore().getEntityById("BinConveyor0")).getTransferSpeed(), 1e-9);
			assertTrue(editor.getAnimation().isVisible());
			assertFalse(editor.getAnimation().isInterrupted());
			// The animation is paused before it and the editor are disposed.
			editor.getAnimation().pause();
			editor.getAnimation().dispose();
			editor.dispose();
		});
	}
}
