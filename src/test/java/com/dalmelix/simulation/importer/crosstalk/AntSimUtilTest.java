/*
 * Tests the two AntSimUtil import paths that run without a dialog: importSCADIntoCore, which
 * merges a layout with an IFSOC spreadsheet, and importPcadIntoCore, which uses the SDXP protocol.
 * The tests check entity counts, ids, mechanical names, positions, layers and entity classes. Each
 * test builds its own fresh Core. The shared layout comes from a classpath resource, while
 * ifsocList and pcadPallet write their inputs into the per-test temporary directory.
 */
package com.dalmelix.simulation.importer.crosstalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.sdxp.ConnectorSdxp;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletController;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletLift;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletMultiPlaceConveyor;
import com.raltaro.crosstalk.core.element.scad.PcadXmlExportCollector.NetProtocol;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The importer paths without a function dialog: a SCAD layout merged with an IFSOC list (.xlsx), placed on a layer
 * around a centre, and a PCAD layout imported with the SDXP protocol.
 */
class AntSimUtilTest {

	/**
	 * JUnit injects a new empty directory for each test; the helpers write fixed file names into
	 * it, so a second call in one test overwrites the first file.
	 */
	@TempDir
	Path dir;

	/**
	 * File(URI) only accepts a hierarchical "file" URI, so this works while test resources sit on
	 * the file system and throws if they are packed in a jar.
	 */
	static File layout() throws Exception {
		return new File(AntSimUtilTest.class.getResource("/crosstalk/layout.xml").toURI());
	}

	/**
	 * Builds a one-sheet workbook with a title in row 0, an empty row 1, the header in row 2 and
	 * two data rows below it. The first data row has MFS name ENTRY01 and an "x" announcement
	 * mark; the second leaves both empty. Passing a header other than "Mechanical Name" produces a
	 * list that lacks the required column.
	 */
	File ifsocList(String nameHeader) throws Exception {
		File file = dir.resolve("ifsoc.xlsx").toFile();
		// Both resources close in reverse order (stream, then workbook), after write has flushed
		// the whole workbook into the stream.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file.toPath())) {
			Sheet sheet = workbook.createSheet("List");
			sheet.createRow(0).createCell(0).setCellValue("IFSOC list");
			String[][] rows = { { nameHeader, "MFS Name", "Announcement OC" }, { "F01AB0010001", "ENTRY01", "x" }, { "F01AB0011001", "", "" } };
			for (int r = 0; r < rows.length; r++) {
				// The offset of 2 leaves row 1 blank, so the importer has to find the header below
				// a title line and a gap.
				Row row = sheet.createRow(2 + r);
				for (int c = 0; c < rows[r].length; c++) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
			workbook.write(out);
		}
		return file;
	}

	/**
	 * Writes a one-block layout: a pallet conveyor in system 1, unit 20, place 1, at origin, 1200
	 * x 800 x 500. conveyorType picks the kind of conveyor, and extra adds further mfp properties
	 * before the geometry.
	 */
	File pcadPallet(String conveyorType, String extra) throws Exception {
		File file = dir.resolve("pcad.xml").toFile();
		Files.writeString(file.toPath(), "<layout><block id=\"F01AB0020001\" type=\"Conveyor\" subtype=\"Typical\">"
				+ "<property key=\"mfp:mechanicalName\">F01AB0020001</property><property key=\"mfp:tuTypes\">PALLET</property>"
				+ "<property key=\"mfp:conveyorType\">" + conveyorType + "</property><property key=\"mfp:systemNumber\">1</property>"
				+ "<property key=\"mfp:unitNumber\">20</property><property key=\"mfp:placeNumber\">1</property>" + extra
				+ "<property key=\"geo:posX\">0</property><property key=\"geo:posY\">0</property><property key=\"geo:length\">1200</property>"
				+ "<property key=\"geo:width\">800</property><property key=\"geo:height\">500</property><property key=\"geo:rotation\">0</property>"
				+ "</block></layout>");
		return file;
	}

	@Test
	void scadWithIfsocListIsNamedAndPlacedOnItsLayer() throws Exception {
		Core core = new Core();
		// With the layout spanning 0..3.6 m by 0..3 m, centring on (10 m, 5 m) shifts everything
		// by (8.2, 3.5). So ENTRY01 at x 9.4 started at x 1.2, and y 3.5 started at y 0. The last
		// argument is the layer asserted as 2 below.
		assertEquals(5, AntSimUtil.importSCADIntoCore(core, layout(), ifsocList("Mechanical Name"), 10000, 5000, 0, 2));
		// the layout (0..3.6 m x 0..3 m) is centred on (10 m, 5 m) on layer 2
		PalletConveyor entry = (PalletConveyor) core.getEntityById("ENTRY01");
		// The MFS name from the list became the entity id, while the list's first column stays as
		// the mechanical name.
		assertEquals("F01AB0010001", entry.getMechanicalName());
		assertEquals(9.4, entry.getPosx(), 1e-9);
		assertEquals(3.5, entry.getPosy(), 1e-9);
		assertEquals(2, entry.getLayer());
		assertTrue(entry.isAnnouncementPoint());
		assertTrue(entry.isSourcePoint());
		// A row with an empty MFS name keeps its mechanical name as the id.
		assertEquals("1/11/1", core.getEntityById("F01AB0011001").getAliasId());
		// An entity that has no row in the list is still moved onto the requested layer.
		assertEquals(2, core.getEntityById("C03AB0001").getLayer());
	}

	@Test
	void ifsocListWithoutMechanicalNameColumnFails() throws Exception {
		Core core = new Core();
		// The header "Mech" does not match the required column name, so the import throws.
		Exception e = assertThrows(Exception.class, () -> AntSimUtil.importSCADIntoCore(core, layout(), ifsocList("Mech"), 0, 0, 0, 0));
		assertTrue(e.getMessage().contains("required column 'Mechanical Name' not found"), e.getMessage());
		// The core is still empty after the failure, so the column check runs before any entity is
		// added.
		assertTrue(core.getEntities().isEmpty());
	}

	@Test
	void pcadWithSdxpProtocolBuildsSdxpConveyorsAndControllers() throws Exception {
		Core core = new Core();
		assertEquals(8, AntSimUtil.importPcadIntoCore(core, layout(), "", NetProtocol.SDXP, true, 0.1, true));
		SdxpPalletConveyor entry = assertInstanceOf(SdxpPalletConveyor.class, core.getEntityById("F01/10/1"));
		// No centring is applied on this path: the entry keeps its layout x of 0.6.
		assertEquals(0.6, entry.getPosx(), 1e-9);
		assertEquals("F01AB0010001", entry.getMechanicalName());
		assertInstanceOf(ConnectorSdxp.class, core.getEntityById("ConnectorSDXP"));
		// one controller per conveyor system, each indexing its conveyors by location mark
		SdxpPalletController pallets = assertInstanceOf(SdxpPalletController.class, core.getEntityById("F01"));
		// The controller indexes the same conveyor object under its location mark "F01/10/1".
		assertEquals(entry, pallets.getIndexedConveyors().get("F01/10/1"));
		assertEquals(3, pallets.getIndexedConveyors().size());
		assertInstanceOf(SdxpBinController.class, core.getEntityById("C03"));
		// The bin conveyor is looked up by alias; it keeps layer 1 and y 2.7 from the layout.
		Entity bin = core.getEntityByAliasId("C03/7/0");
		assertEquals(1, bin.getLayer());
		assertEquals(2.7, bin.getPosy(), 1e-9);
	}

	@Test
	void pcadWithSdxpProtocolImportsTheLiftCodePtrAsLift() throws Exception {
		Core core = new Core();
		// The conveyor type code "PTR" alone makes the block an SdxpPalletLift.
		AntSimUtil.importPcadIntoCore(core, pcadPallet("PTR", ""), "", NetProtocol.SDXP, true, 0.1, true);
		assertInstanceOf(SdxpPalletLift.class, core.getEntityByAliasId("F01/20/1"));
	}

	@Test
	void pcadWithSdxpProtocolNumbersThePlacesOfAMultiPlaceConveyor() throws Exception {
		Core core = new Core();
		// mfp:places of 3 yields one multi-place conveyor entity per place, aliased F01/20/1
		// through F01/20/3.
		AntSimUtil.importPcadIntoCore(core, pcadPallet("RC", "<property key=\"mfp:places\">3</property>"), "", NetProtocol.SDXP, true, 0.1, true);
		for (int place = 1; place <= 3; place++) {
			assertInstanceOf(SdxpPalletMultiPlaceConveyor.class, core.getEntityByAliasId("F01/20/" + place));
		}
	}
}
