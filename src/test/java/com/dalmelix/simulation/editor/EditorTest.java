package com.dalmelix.simulation.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmelix.simulation.actions.EditAction;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiSegmentDivision;
import com.dalmelix.simulation.builders.VirtualLoopCapacityExampleBuilder;
import com.dalmelix.simulation.actions.TranslateAction;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinFlexiShuttleAAC;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorNGKPConnection;
import com.dalmelix.simulation.entities.ErrorRobotConveyor;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletDestroyerSwitchable;
import com.dalmelix.simulation.entities.sdxp.SdxpPlantVariableButton;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.ExportUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of a new user through the Editor: place an entity from the palette, edit a property,
 * save, reopen, undo a move and run the simulation. Needs a display (e.g. xvfb-run).
 */
class EditorTest {

	@TempDir
	Path dir;

	@Test
	void placeEditSaveReopenUndoRun() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Core.init();
		SwingUtilities.invokeAndWait(() -> {
			Editor editor = new Editor(false);
			assertTrue(Editor.getCurrentInstance() == editor);
			editor.registerEntity(BinConveyor.class);
			assertEquals(BinConveyor.class, editor.getRegisteredEntities().get("BinConveyor"));
			editor.getCore().setAutoValidation("");
			editor.getAnimation().getSpeedFactors().add(Pair.of("1.0x", 1.0));
			editor.setVisible(true);

			// place from the palette
			Entity entity = editor.placeEntity(BinConveyor.class, 2.0, 3.0);
			assertNotNull(entity);
			assertEquals(1, editor.getCore().getEntities().size());
			assertTrue(editor.isDirty());

			// edit a property the way the entity dialog hands it over
			String oldSize = entity.getProperty("sizex").toString();
			EditAction edit = new EditAction(entity, entity.getDescription(), "edited");
			edit.add("sizex", oldSize, "3.5");
			editor.addAction(edit);
			assertEquals(3.5, entity.getSizex(), 1e-9);

			// save and reopen
			String file = dir.resolve("model.json").toString();
			assertTrue(editor.save(file));
			assertFalse(editor.isDirty());
			editor.newModel();
			assertTrue(editor.getCore().getEntities().isEmpty());
			editor.open(file);
			assertEquals(file, editor.getFilename());
			assertTrue(new File(file).isFile());
			assertEquals(1, editor.getCore().getEntities().size());
			Entity reopened = editor.getCore().getEntities().get(0);
			assertEquals(entity.getId(), reopened.getId());
			assertEquals(3.5, reopened.getSizex(), 1e-9);
			assertEquals("edited", reopened.getDescription());

			// move and undo
			double x = reopened.getPosx();
			editor.addAction(new TranslateAction(Collections.singletonList(reopened), 1.0, 0.0, 0.0));
			assertEquals(x + 1.0, reopened.getPosx(), 1e-9);
			editor.undo();
			assertEquals(x, reopened.getPosx(), 1e-9);

			// run: the animation takes over, the editor is disabled
			editor.run(false);
			assertTrue(editor.getAnimation().isVisible());
			assertFalse(editor.isEnabled());
			editor.getAnimation().setVisible(false);
			editor.getAnimation().dispose();
			editor.dispose();
		});
	}

	/** The runtime dialog of a switchable TT08xx destroyer opens with a plain pallet conveyor as input. */
	@Test
	void openDestroyerRuntimeDialogWithPalletConveyorInput() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Core.init();
		SwingUtilities.invokeAndWait(() -> {
			Editor editor = new Editor(false);
			TT08xxPalletDestroyerSwitchable destroyer = new TT08xxPalletDestroyerSwitchable();
			destroyer.addInput(new PalletConveyor());
			editor.getAnimation().openRuntimeDialog(destroyer);
			assertEquals(1, editor.getAnimation().getRuntimeDialogs().size());
			editor.getAnimation().getRuntimeDialogs().forEach(EntityRuntimeDialog::dispose);
			editor.getAnimation().dispose();
			editor.dispose();
		});
	}

	/** Built entities get ids and groups, copy and paste, link in click order, a typed group name. */
	@Test
	void buildCopyLinkGroup() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Core.init();
		try (DialogAnswerer answerer = new DialogAnswerer(DialogAnswerer.fill(JOptionPane.OK_OPTION, "G1"))) {
			SwingUtilities.invokeAndWait(() -> {
				Editor editor = new Editor(false);
				editor.setVisible(true);

				// built twice: the second build's ids are taken, and its group LOOP is created
				editor.build(new VirtualLoopCapacityExampleBuilder());
				editor.build(new VirtualLoopCapacityExampleBuilder());
				List<Entity> entities = editor.getCore().getEntities();
				assertEquals(entities.size(), new HashSet<>(entities.stream().map(Entity::getId).toList()).size());
				assertNotNull(editor.getCore().getEntityGroup("LOOP"));
				editor.fit();

				// copy whatever the clipboard held, then paste
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
					public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[0]; }
					public boolean isDataFlavorSupported(DataFlavor flavor) { return false; }
					public Object getTransferData(DataFlavor flavor) { return null; }
				}, null);
				int count = entities.size();
				Entity a = entities.get(0), b = entities.get(1);
				editor.setSelection(List.of(a));
				editor.copy(false);
				editor.paste(false);
				assertEquals(count + 1, entities.size());

				// A then B clicked: Link gives A -> B
				a.getOutputs().clear();
				b.getOutputs().clear();
				editor.setSelection(List.of(a, b));
				editor.link();
				assertEquals(List.of(b), a.getOutputs());
				assertTrue(b.getOutputs().isEmpty());

				// a group name typed but not committed by Enter
				editor.group();
				assertTrue(a.getGroups().contains("G1"));
				editor.dispose();
			});
		}
	}

	/** A row whose list column is empty reads back with its later columns in place. */
	@Test
	void listRowWithEmptyListColumnReadsBack() {
		PojoListProperty<FlexiSegmentDivision> property = new PojoListProperty<>(FlexiSegmentDivision.class);
		property.setList(List.of(new FlexiSegmentDivision(1, null, List.of("2", "3"))));
		assertEquals(List.of("2", "3"), property.getList().get(0).getSegmentDivision());
	}

	/** A long beyond 2^53 is checked against its bound exactly. */
	@Test
	void longPropertyRejectsValueJustAboveMax() {
		assertFalse(new LongProperty("count", 0L, 0L, 9007199254740992L).check("9007199254740993"));
	}

	/** The log search finds a word right after a repeat of its first letter. */
	@Test
	void logSearchFindsWordAfterRepeatedFirstLetter() {
		HighlightedTextArea area = new HighlightedTextArea(Color.YELLOW, Color.ORANGE);
		area.setText("aab\nxyz");
		assertEquals(1, area.highlight("ab", false));
	}

	/** A shuttle AAC saved before any drive track is configured opens again. */
	@Test
	void shuttleAacWithoutDriveTracksReopens() throws Exception {
		Core.init();
		Core core = new Core();
		BinFlexiShuttleAAC aac = new BinFlexiShuttleAAC();
		aac.setId("AAC1");
		core.addEntity(aac);
		aac.onAttributesChanged();
		String file = dir.resolve("aac.json").toString();
		Core.save(core, file);
		assertEquals("AAC1", Core.load(file).getEntities().get(0).getId());
	}

	/** Pausing and resuming the conveyor error robot before its next run leaves one timer, not two. */
	@Test
	void errorRobotPausedAndResumedKeepsOneTimer() {
		Core.init();
		Core core = new Core();
		ErrorRobotConveyor robot = new ErrorRobotConveyor();
		robot.setId("R1");
		core.addEntity(robot);
		robot.onAttributesChanged();
		core.reset();
		core.schedule();
		robot.switchInterrupt();
		robot.switchInterrupt();
		assertEquals(1, core.getEvents().stream().filter(TimeOutEvent.class::isInstance).count());
	}

	/** A model saved in binary form keeps the validation messages the user chose to ignore. */
	@Test
	void binarySaveKeepsIgnoredValidationMessages() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Core.init();
		SwingUtilities.invokeAndWait(() -> {
			Editor editor = new Editor(false);
			editor.placeEntity(BinConveyor.class, 2.0, 3.0);
			editor.getCore().getIgnoredValidationMessages().add("ignored message");
			String file = dir.resolve("model.bin").toString();
			assertTrue(editor.save(file));
			editor.newModel();
			editor.open(file);
			assertEquals(1, editor.getCore().getEntities().size());
			assertEquals(List.of("ignored message"), editor.getCore().getIgnoredValidationMessages());
			editor.dispose();
		});
	}

	/** The connection properties export keeps a manual connector that follows an auto-configured one. */
	@Test
	void connectionPropertiesExportManualConnectorAfterAutoConfigured() throws Exception {
		Core.init();
		Core core = new Core();
		for (String id : new String[] { "AUTO", "MANUAL" }) {
			ConnectorNGKP connector = new ConnectorNGKP();
			connector.setId(id);
			connector.setAutoConfigure("AUTO".equals(id));
			core.addEntity(connector);
		}
		((ConnectorNGKP) core.getEntityById("MANUAL")).getConnections().add(new ConnectorNGKPConnection("PLC1", "MFC", 2000, 2001, 1, 201));
		core.getEntities().forEach(Entity::onAttributesChanged);
		Path file = dir.resolve("antsim.properties");
		ExportUtils.exportConnectionProperties(core, file.toString(), "", false);
		String text = Files.readString(file);
		assertTrue(text.contains("instance.MANUAL.connections="), text);
		assertFalse(text.contains("instance.AUTO.connections="), text);
	}

	/** A value typed into the property dialog is taken into its property when OK is pressed. */
	@Test
	void propertyDialogTakesTypedValueOnOk() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		IntegerProperty count = new IntegerProperty("count", 5, 0, 100);
		GenericPropertyInputDialog dialog = new GenericPropertyInputDialog("Count", null, 75, 150, new ArrayList<>(List.of(count)));
		try (DialogAnswerer answerer = new DialogAnswerer(d -> {
			firstTextField(d).setText("42");
			d.getRootPane().getDefaultButton().doClick();
		})) {
			SwingUtilities.invokeAndWait(() -> assertTrue(dialog.confirm()));
		}
		assertEquals(42, count.getValue());
	}

	/** The tri-state cell editor shows an empty cell as unset after it edited a YES cell. */
	@Test
	void triStateEditorShowsNullCellAsUnsetAfterYesCell() {
		TriStateCellEditor editor = new TriStateCellEditor(new TriStateCheckBox());
		JTable table = new JTable(2, 1);
		editor.getTableCellEditorComponent(table, TriState.YES, true, 0, 0);
		editor.getTableCellEditorComponent(table, null, true, 1, 0);
		assertEquals(TriState.UNSET, editor.getCellEditorValue());
	}

	private static JTextField firstTextField(Container c) {
		for (Component child : c.getComponents()) {
			JTextField field = child instanceof JTextField ? (JTextField) child : child instanceof Container ? firstTextField((Container) child) : null;
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	/** A button of a chain made from another has value objects of its own: a colour changed on one leaves the other. */
	@Test
	void chainedPlantVariableButtonKeepsItsOwnColors() {
		Core core = new Core();
		SdxpPlantVariableButton button = new SdxpPlantVariableButton();
		button.setId("Button");
		core.addEntity(button);
		button.onAttributesChanged();
		SdxpPlantVariableButton copy = (SdxpPlantVariableButton) CoreUtils.createEntityChain(button, 2, 1, 0, 0, 0).get(0);
		copy.getButtonLightActive().setColor(Color.RED);
		assertEquals(Color.GREEN, button.getButtonLightActive().getColor());
	}
}
