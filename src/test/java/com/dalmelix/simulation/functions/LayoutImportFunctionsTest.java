/*
 * Drives layout import and related functions as a user would from the editor: PCAD XML, the IFSOC
 * Excel list, ACAD text for OCS, semantic linking, an OCS template, flexi-block duplication, link
 * export and import, and the PBL SQL export. One editor, created once on the event thread, is
 * shared by all tests; newCore calls its newModel so a test starts from an empty core, while some
 * tests use a bare Core instead. Dialogs are answered through helpers built here: read records the
 * shown message text, press clicks a button by its label, and components flattens a dialog's
 * component tree.
 */
package com.dalmelix.simulation.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfiguration;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.BinFlexiShuttleAAC;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;
import com.dalmelix.simulation.entities.ConnectorPblText;
import com.dalmelix.simulation.entities.ConnectorPblTextConnection;
import com.dalmelix.simulation.entities.DriveTrack;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.PblGadget;
import com.dalmelix.simulation.entities.sdxp.CsReportingPointParam;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCirculationConveyor;
import com.dalmelix.simulation.entities.translog.OverheadWaypoint;
import com.dalmelix.simulation.importer.crosstalk.AntSimUtil;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.dalmelix.simulation.testutil.RunningCore;
import com.raltaro.crosstalk.core.element.scad.PcadXmlExportCollector.NetProtocol;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.bind.JAXB;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The layout import functions as a user runs them from the editor: each reads a small file, puts conveyors with
 * positions, links and system names into the core and shows its message; a file lacking a required column or
 * element is reported in that message. The dialogs are answered by DialogAnswerer (needs a display, e.g. xvfb-run).
 */
class LayoutImportFunctionsTest {

	/**
	 * Header of the semicolon-separated ACAD file; the missing-column test renames its Y column.
	 */
	static final String OCS_HEADER = "Name;Type;SubType;X;Y;Z;Rotation;Level;SwitchType\n";
	/**
	 * Four subelements of line CO+A1 sit on the corners of a 4000 mm square, (0,0), (4000,0),
	 * (4000,4000) and (0,4000). An exit switch at x 3000 and an entrance switch at x 2000 both lie
	 * on the top edge, which runs at rotation 180. The loop therefore reads _3, COM, CIM, _4.
	 */
	static final String OCS_ROWS = "L1+CO+A1_1;Subelement;;0;0;0;0;0;\nL1+CO+A1_2;Subelement;;4000;0;0;270;0;\n"
			+ "L1+CO+A1_3;Subelement;;4000;4000;0;180;0;\nL1+CO+A1_4;Subelement;;0;4000;0;90;0;\n"
			+ "L1+X1+M1;Motor;;2000;0;0;0;0;\nL1+C1+COM;Switch;;3000;4000;0;180;0;EXIT\nL1+C1B+CIM;Switch;;2000;4000;0;180;0;ENTRANCE\n";

	/**
	 * Created in openEditor and shared by every test; tests that need an empty core get it through
	 * newCore.
	 */
	static Editor editor;

	@TempDir
	Path dir;

	@BeforeAll
	static void openEditor() throws Exception {
		// Because this assumption sits in BeforeAll, the whole class is skipped when no display is
		// available.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Core.init();
		SwingUtilities.invokeAndWait(() -> editor = new Editor(false));
	}

	static File layout() throws Exception {
		// Turned into a File on disk because the import functions and AntSimUtil take a file path,
		// not a stream.
		return new File(LayoutImportFunctionsTest.class.getResource("/crosstalk/layout.xml").toURI());
	}

	static Core newCore() throws Exception {
		// newModel runs on the event thread and replaces the core, so the core is read only after
		// it returns.
		SwingUtilities.invokeAndWait(editor::newModel);
		return editor.getCore();
	}

	/** Reads the text of a message dialog (option pane message or message area), then closes it. */
	static Consumer<JDialog> read(List<String> texts) {
		// Takes the message of an option pane if the dialog has one; otherwise it collects the
		// text of every text component. In both cases it then presses OK to close the dialog.
		return d -> {
			List<Component> all = components(d);
			all.stream().filter(c -> c instanceof JOptionPane).findFirst().ifPresentOrElse(
					p -> texts.add(String.valueOf(((JOptionPane) p).getMessage())),
					() -> all.stream().filter(c -> c instanceof JTextComponent).forEach(c -> texts.add(((JTextComponent) c).getText())));
			DialogAnswerer.button(JOptionPane.OK_OPTION).accept(d);
		};
	}

	/**
	 * Pre-order traversal: each child is listed before its own descendants.
	 */
	static List<Component> components(Container c) {
		List<Component> result = new ArrayList<>();
		for (Component child : c.getComponents()) {
			result.add(child);
			if (child instanceof Container) {
				result.addAll(components((Container) child));
			}
		}
		return result;
	}

	static void press(Container c, String text) {
		// If no button carries that label, get throws and the test fails at this point.
		components(c).stream().filter(b -> b instanceof AbstractButton && text.equals(((AbstractButton) b).getText()))
				.map(AbstractButton.class::cast).findFirst().get().doClick();
	}

	@Test
	void pcadImportCreatesLinkedConveyorsWithSystemNames() throws Exception {
		Core core = newCore();
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		// The first dialog gets the layout path and OK; the second, the result message, is
		// recorded and closed.
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.fill(JOptionPane.OK_OPTION, layout().getPath()), read(messages))) {
			assertTrue(new ImportPcadFilesFunction().action(core, List.of(), List.of()));
		}
		assertEquals(List.of("7 entities imported with 0.1m linking"), messages);
		// pallet conveyors: mm corner positions become metre centres, the alias is system/unit/place
		PalletConveyor entry = (PalletConveyor) core.getEntityById("F01AB0010001");
		// 0.6 m is half of the 1.2 m length, which fits a conveyor whose corner lies at x 0.
		assertEquals(0.6, entry.getPosx(), 1e-9);
		assertEquals(1.2, entry.getSizex(), 1e-9);
		assertEquals("1/10/1", entry.getAliasId());
		assertTrue(entry.isSourcePoint());
		// the MFS name becomes the id
		assertEquals("1/12/1", core.getEntityById("EXIT01").getAliasId());
		// A conveyor that has an MFS name is found only under that name, not under its mechanical
		// name.
		assertNull(core.getEntityById("F01AB0012001"));
		// bin conveyors of system C03: linked along their rotation, given a PCX controller named after the system
		PCXBinConveyor first = (PCXBinConveyor) core.getEntityById("C03AB0001");
		Entity second = core.getEntityById("C03AB0002");
		assertEquals(List.of(second), first.getOutputs());
		assertTrue(second.getOutputs().isEmpty());
		assertEquals(2.7, first.getPosy(), 1e-9);
		assertEquals(1, first.getLayer());
		assertEquals("PCXC03", first.getPcxId());
		assertEquals("PCXC03", core.getEntityById("PCXC03").getId());
		assertTrue(core.getEntityById("DefaultConnectorPCX") != null);
	}

	@Test
	void pcadImportReportsMissingPosition() throws Exception {
		Path file = dir.resolve("layout.xml");
		String xml = Files.readString(layout().toPath());
		// drop geo:posY of the second block
		int second = xml.indexOf("F01AB0011001");
		int at = xml.indexOf("<property key=\"geo:posY\">0</property>", second);
		// Cuts 38 characters from the start of that element, that is, the element and the
		// character that follows it.
		Files.writeString(file, xml.substring(0, at) + xml.substring(at + 38));
		Core core = newCore();
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.fill(JOptionPane.OK_OPTION, file.toString()), read(messages))) {
			// action still returns true when the file fails; the failure shows only in the
			// message.
			assertTrue(new ImportPcadFilesFunction().action(core, List.of(), List.of()));
		}
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).startsWith("Unable to import file: "), messages.get(0));
		assertTrue(messages.get(0).contains("block 2 (id 'F01AB0011001'): required property 'geo:posY' missing"), messages.get(0));
		// The failing block stops the whole import, so nothing is left in the core.
		assertTrue(core.getEntities().isEmpty());
	}

	/**
	 * Writes data rows from DATA_START_ROW_INDEX into the columns named by the function's
	 * constants; without the system column that cell stays empty.
	 */
	File ifsocList(boolean withSystemColumn) throws Exception {
		File file = dir.resolve("ifsoc.xls").toFile();
		try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = Files.newOutputStream(file.toPath())) {
			// Columns are MFS name, unit, source OC, destination OC and destination TC. The rows
			// give ENTRY01 at unit 10 flagged as source, DEST01 at unit 11 flagged as destination
			// with TC "FO", and NOPE at unit 9 with no flags.
			Object[][] rows = { { "ENTRY01", 10, "x", "", "" }, { "DEST01", 11, "", "x", "FO" }, { "NOPE", 9, "", "", "" } };
			Sheet sheet = workbook.createSheet("List");
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(ImportIFSOCListFunction.DATA_START_ROW_INDEX + r);
				row.createCell(ImportIFSOCListFunction.MFS_NAME_COLUMN_INDEX).setCellValue((String) rows[r][0]);
				if (withSystemColumn) {
					// System 1 for the first two rows and 9 for NOPE, so NOPE's key 9/9/1 matches
					// no conveyor of the layout.
					row.createCell(ImportIFSOCListFunction.SYSTEM_COLUMN_INDEX).setCellValue(r == 2 ? 9 : 1);
				}
				row.createCell(ImportIFSOCListFunction.UNIT_COLUMN_INDEX).setCellValue((Integer) rows[r][1]);
				row.createCell(ImportIFSOCListFunction.PLACE_COLUMN_INDEX).setCellValue(1);
				row.createCell(ImportIFSOCListFunction.SOURCE_OC_COLUMN_INDEX).setCellValue((String) rows[r][2]);
				row.createCell(ImportIFSOCListFunction.DESTINATION_OC_COLUMN_INDEX).setCellValue((String) rows[r][3]);
				row.createCell(ImportIFSOCListFunction.DESTINATION_TC_COLUMN_INDEX).setCellValue((String) rows[r][4]);
			}
			workbook.write(out);
		}
		return file;
	}

	@Test
	void ifsocListNamesAndFlagsImportedConveyors() throws Exception {
		Core core = newCore();
		// Direct PCAD import with no dialogs, used only to set up conveyors whose aliases match
		// the list.
		AntSimUtil.importPcadIntoCore(core, layout(), "", NetProtocol.S7, false, 0, true);
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.chooseDirectory(ifsocList(true)), read(messages))) {
			assertTrue(new ImportIFSOCListFunction().action(core, List.of(), List.of()));
		}
		// Rows are matched by system/unit/place alias. For example, ENTRY01 with key 1/10/1
		// matches F01AB0010001, which the PCAD import gave alias 1/10/1; that conveyor is renamed
		// and keeps its old id as mechanical name.
		assertEquals(List.of("updated: ENTRY01 (1/10/1)\nupdated: DEST01 (1/11/1)\nnot found: NOPE (9/9/1)\n"), messages);
		PalletConveyor entry = (PalletConveyor) core.getEntityById("ENTRY01");
		assertEquals("F01AB0010001", entry.getMechanicalName());
		assertTrue(entry.isSourcePoint());
		PalletConveyor dest = (PalletConveyor) core.getEntityById("DEST01");
		assertEquals(1.8, dest.getPosx(), 1e-9);
		assertFalse(dest.isSourcePoint());
		// DEST01's row carries destination-OC "x" and TC "FO", which here yields an output
		// destination point only.
		assertTrue(dest.isDestinationPointOutput());
		assertFalse(dest.isDestinationPointInput());
	}

	@Test
	void ifsocListWithoutSystemColumnFindsNoConveyor() throws Exception {
		Core core = newCore();
		AntSimUtil.importPcadIntoCore(core, layout(), "", NetProtocol.S7, false, 0, true);
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		try (DialogAnswerer answers = new DialogAnswerer(DialogAnswerer.chooseDirectory(ifsocList(false)), read(messages))) {
			assertTrue(new ImportIFSOCListFunction().action(core, List.of(), List.of()));
		}
		// With the system cell empty the system reads as 0, so keys such as 0/10/1 match nothing
		// and every row is reported.
		assertEquals(List.of("not found: ENTRY01 (0/10/1)\nnot found: DEST01 (0/11/1)\nnot found: NOPE (0/9/1)\n"), messages);
		assertNull(core.getEntityById("ENTRY01"));
		// The source flag set by the PCAD import stays untouched because no row matched.
		assertTrue(((PalletConveyor) core.getEntityById("F01AB0010001")).isSourcePoint());
	}

	@Test
	void semanticLinkLinksImportedBinConveyors() throws Exception {
		Core core = new Core();
		AntSimUtil.importPcadIntoCore(core, layout(), "", NetProtocol.S7, false, 0, true);
		Entity first = core.getEntityById("C03AB0001");
		Entity second = core.getEntityById("C03AB0002");
		// This direct import leaves the bin conveyors unlinked, unlike the dialog run in the first
		// test, so any link must come from the function.
		assertTrue(first.getOutputs().isEmpty());
		assertTrue(new SemanticLinkFunction().action(core, List.of(), List.of()));
		assertEquals(List.of(second), first.getOutputs());
		assertEquals(List.of(first), second.getInputs());
		// pallet conveyors take no part
		assertTrue(core.getEntityById("F01AB0010001").getOutputs().isEmpty());
	}

	/** The OCS meta template takes no circulation conveyor for its RCE connector element */
	@Test
	void ocsTemplateKeepsCirculationConveyorOutOfConnectorElement() throws Exception {
		Core core = new Core();
		OverheadCirculationConveyor conveyor = new OverheadCirculationConveyor();
		conveyor.setId("ACCO1");
		core.addEntity(conveyor);
		// The pattern "(A)CCO\d" matches the conveyor id ACCO1, with area A as group 1. The area
		// group list must still come out empty, because circulation conveyors are not taken as RCE
		// connector elements.
		OcsConfiguration template = JAXB.unmarshal(new StringReader("<ocsConfiguration name=\"t\"><AreaGroup name=\"(A)\" quantity=\"*\">"
				+ "<ConnectorRce name=\"(A)CCO\\d\" parent=\"$1\" quantity=\"*\"/></AreaGroup></ocsConfiguration>"), OcsConfiguration.class);
		assertTrue(template.parseEntities(AntSimOcsEntityFactory.createIntermediateEntitiesFromCore(core)).areaGroups.isEmpty());
	}

	/** Fills the ACAD path, unticks "clear current content", presses "Import Entities", then closes the dialog. */
	static Consumer<JDialog> importAcad(Path file) {
		return d -> {
			// The first text component in the dialog is taken as the path field.
			components(d).stream().filter(c -> c instanceof JTextComponent).map(JTextComponent.class::cast).findFirst().get()
					.setText(file.toString());
			// doClick toggles the box, so this unticks it only if the box is ticked when the
			// dialog opens.
			press(d, "clear current content");
			press(d, "Import Entities");
			// Closes the import dialog once the entities have been imported.
			DialogAnswerer.button(JOptionPane.OK_OPTION).accept(d);
		};
	}

	@Test
	void acadOcsImportCreatesLinkedWaypointLoop() throws Exception {
		Path file = dir.resolve("acad.txt");
		// The first line is a comment; the header follows it.
		Files.writeString(file, "# ACAD OCS export\n" + OCS_HEADER + OCS_ROWS, StandardCharsets.UTF_8);
		Core core = newCore();
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		try (DialogAnswerer answers = new DialogAnswerer(importAcad(file), read(messages))) {
			assertTrue(new ImportACADForOCS().action(core, List.of(), List.of()));
		}
		assertTrue(messages.isEmpty(), messages.toString());
		// waypoints scaled from mm to m; the lane's outgoing and ingoing switches are put into the loop
		List<Entity> loop = new ArrayList<>();
		// Ids are derived from the row names: "L1+CO+A1_1" becomes CO-A1_1 and "L1+C1+COM" becomes
		// C1_COM. They are listed in the order the loop must follow.
		for (String id : new String[] { "CO-A1_1", "CO-A1_2", "CO-A1_3", "C1_COM", "C1_CIM", "CO-A1_4" }) {
			loop.add(core.getEntityById(id));
		}
		assertInstanceOf(OverheadWaypoint.class, loop.get(2));
		assertEquals(4.0, loop.get(2).getPosx(), 1e-9);
		assertEquals(4.0, loop.get(2).getPosy(), 1e-9);
		assertInstanceOf(OverheadCarrierOutgoingModule.class, loop.get(3));
		assertInstanceOf(OverheadCarrierIngoingModule.class, loop.get(4));
		assertEquals(2.0, loop.get(4).getPosx(), 1e-9);
		for (int i = 0; i < loop.size(); i++) {
			// Each entity's only output is the next one, and the last leads back to the first, so
			// the six form one closed loop.
			assertEquals(List.of(loop.get((i + 1) % loop.size())), loop.get(i).getOutputs());
		}
		// the circulation conveyor of line CO-A1
		assertInstanceOf(OverheadCirculationConveyor.class, core.getEntityById("CO-A1"));
		// Eight entities in total: the six loop members, the conveyor CO-A1 and one other entity.
		assertEquals(8, core.getEntities().size());
	}

	@Test
	void acadOcsImportReportsMissingColumn() throws Exception {
		Path file = dir.resolve("acad.txt");
		// Every data row stays valid; only the header lacks a column literally named Y.
		Files.writeString(file, OCS_HEADER.replace(";Y;", ";Ypos;") + OCS_ROWS, StandardCharsets.UTF_8);
		Core core = newCore();
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		try (DialogAnswerer answers = new DialogAnswerer(importAcad(file), read(messages))) {
			assertTrue(new ImportACADForOCS().action(core, List.of(), List.of()));
		}
		assertEquals(1, messages.size());
		// This prefix ends in ". ", while the PCAD import's prefix ends in ": ".
		assertTrue(messages.get(0).startsWith("Unable to import file. "), messages.get(0));
		assertTrue(messages.get(0).contains("required column 'Y' missing"), messages.get(0));
		assertTrue(core.getEntities().isEmpty());
	}

	/** Pruning a conveyor of two waypoints keeps them instead of removing all and failing the import. */
	@Test
	void acadOcsImportPrunesTwoWaypointLine() throws Exception {
		Path file = dir.resolve("acad.txt");
		Files.writeString(file, "# ACAD OCS export\n" + OCS_HEADER
				+ "L1+CO+A1_1;Subelement;;0;0;0;0;0;\nL1+CO+A1_2;Subelement;;4000;0;0;180;0;\n", StandardCharsets.UTF_8);
		Core core = newCore();
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		// The prune box is toggled in the same dialog before importAcad fills in the path and
		// imports.
		Consumer<JDialog> prune = d -> press(d, "prune redundant waypoints");
		try (DialogAnswerer answers = new DialogAnswerer(prune.andThen(importAcad(file)), read(messages))) {
			assertTrue(new ImportACADForOCS().action(core, List.of(), List.of()));
		}
		assertTrue(messages.isEmpty(), messages.toString());
		assertInstanceOf(OverheadCirculationConveyor.class, core.getEntityById("CO-A1"));
	}

	/** Duplicating a block renumbers each direction-mark list of an attached SDXP conveyor in its own list. */
	@Test
	void duplicateFlexiBlockRenumbersDirectionMarksOfAttachedConveyor() throws Exception {
		Core core = newCore();
		BinFlexiShuttleAAC sfa = new BinFlexiShuttleAAC();
		sfa.setId("SFA101");
		sfa.getDriveTracks().add(new DriveTrack(101, 0, 1, 1));
		BinFlexiShuttleLift lift = new BinFlexiShuttleLift();
		lift.setId("LFT101");
		lift.setRackingAisle(101);
		BinFlexiShuttleTransferConveyor tp = new BinFlexiShuttleTransferConveyor();
		tp.setId("TPC001101TPS");
		SdxpBinConveyor sdxp = new SdxpBinConveyor();
		sdxp.setId("F01001");
		sdxp.setConveyorSystem("F01");
		sdxp.getRpParam().getMfsDefaultDirectionMarks().add("F01/3/1");
		sdxp.getRpParam().getMfsDirectionsForUnknownLu().add("F01/4/1");
		sdxp.getRpParam().getUnknownDirectionMarks().add("F01/5/1");
		for (Entity e : List.of(sfa, lift, tp, sdxp)) {
			core.addEntity(e);
		}
		// The chain SDXP conveyor to transfer conveyor to lift attaches the SDXP conveyor to the
		// block.
		sdxp.addOutput(tp);
		tp.addOutput(lift);
		core.onAttributesChanged();
		core.reset();
		// Ticks every check box, including the one that takes attached SDXP conveyors into the
		// copy.
		Consumer<JDialog> includeSdxp = d -> components(d).stream().filter(c -> c instanceof JCheckBox).forEach(c -> ((JCheckBox) c).setSelected(true));
		try (DialogAnswerer answers = new DialogAnswerer(includeSdxp.andThen(DialogAnswerer.button(JOptionPane.OK_OPTION)))) {
			new DuplicateFlexiBlock().action(core, List.of(), List.of());
		}
		// The copy's id and conveyor system move from F01 to F02; each mark keeps its own list, so
		// F01/3/1 becomes F02/3/1.
		CsReportingPointParam copy = ((SdxpBinConveyor) core.getEntityById("F02001")).getRpParam();
		assertEquals(List.of("F02/3/1"), copy.getMfsDefaultDirectionMarks());
		assertEquals(List.of("F02/4/1"), copy.getMfsDirectionsForUnknownLu());
		assertEquals(List.of("F02/5/1"), copy.getUnknownDirectionMarks());
	}

	/** Exported links read back with each entity's input ports in their former order. */
	@Test
	void exportedLinksImportWithPortOrderKept() throws Exception {
		Core core = new Core();
		List<Entity> conveyors = new ArrayList<>();
		for (String id : new String[] { "A", "B", "C" }) {
			PalletConveyor conveyor = new PalletConveyor();
			conveyor.setId(id);
			core.addEntity(conveyor);
			conveyors.add(conveyor);
		}
		Entity a = conveyors.get(0), b = conveyors.get(1), c = conveyors.get(2);
		// B's input port 0 is C, port 1 is A; the file lists A's row first
		c.addOutput(b);
		a.addOutput(b);
		String file = dir.resolve("links.txt").toString();
		// The return value is the number of links written: one for each of the two links.
		assertEquals(2, CoreUtils.exportLinks(core, conveyors, file, "#"));
		CoreUtils.removeAllEntityLinks(conveyors, true);
		// Element 0 of the returned array is the number of links imported.
		assertEquals(2, CoreUtils.importLinks(core, file, "#")[0]);
		// B's inputs come back as C then A, even though A's row comes first in the file.
		assertEquals(List.of(c, a), b.getInputs());
		assertEquals(List.of(b), a.getOutputs());
	}

	/** The SQL export of PBL gadgets with PWX data holds only SQL comments and INSERT statements. */
	@Test
	void pblSqlExportHoldsOnlyCommentsAndInserts() throws Exception {
		ConnectorPblTextConnection connection = new ConnectorPblTextConnection();
		// The connection name "3" matches controller id 3 of both gadgets.
		connection.setName("3");
		ConnectorPblText connector = new ConnectorPblText();
		connector.getConnections().add(connection);
		List<Entity> selected = new ArrayList<>(List.of(connector));
		for (String address : new String[] { "1", "2" }) {
			PblGadget gadget = new PblGadget();
			gadget.setControllerId(3);
			gadget.setLineNumber("1");
			gadget.setAddressNumber(address);
			gadget.setWorkplaceName("WP1");
			gadget.setPickLocationName("PL" + address);
			selected.add(gadget);
		}
		Path file = dir.resolve("pbl.sql");
		Consumer<JDialog> withPwx = d -> components(d).stream().filter(c -> c instanceof JCheckBox).forEach(c -> ((JCheckBox) c).setSelected(true));
		// Shown only for this export and hidden again in the finally block.
		SwingUtilities.invokeAndWait(() -> editor.setVisible(true));
		// The first answer ticks every check box, which turns on PWX data, and presses OK; the
		// second picks the output file.
		try (DialogAnswerer answers = new DialogAnswerer(withPwx.andThen(DialogAnswerer.button(JOptionPane.OK_OPTION)), DialogAnswerer.chooseDirectory(file.toFile()))) {
			new ExportPblFunction().action(editor.getCore(), selected, List.of());
			// The editor being enabled again is taken as the end of the export.
			RunningCore.waitFor(editor::isEnabled, "export finished");
		} finally {
			SwingUtilities.invokeAndWait(() -> editor.setVisible(false));
		}
		// Blank lines are dropped before counting; the two gadgets yield 15 remaining lines.
		List<String> lines = Files.readAllLines(file).stream().filter(l -> !l.isBlank()).toList();
		assertEquals(15, lines.size(), lines.toString());
		for (String line : lines) {
			// Each line is a one-line block comment, a line comment, or a single INSERT statement
			// ending in a semicolon.
			assertTrue(line.matches("/\\*.*\\*/|--.*|INSERT INTO .*;"), line);
		}
	}
}
