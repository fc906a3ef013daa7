// Stand-in for the outside library com.raltaro.cuby (not served by any registry): reads aisles from an Excel sheet
// (xls/xlsx/xlsm, via Apache POI) into a CubyConfig.
//
// Sheet layout (this stand-in's own): the sheet named "Aisles", else the first sheet. Each row whose column A holds
// a number is one aisle; other rows (headers, notes) are skipped. Columns:
//   A aisle id (also its connection id) | B levels | C max x | D server address | E in port | F out port |
//   G sender id | H receiver id | I protocol version | J lifter 1 input level | K lifter 1 output level |
//   L lifter 2 input level | M lifter 2 output level
// A lifter exists when one of its two level cells is filled. An aisle id read again replaces the earlier aisle.
package com.raltaro.cuby.parser;

import com.raltaro.cuby.config.AisleConfig;
import com.raltaro.cuby.config.Connection;
import com.raltaro.cuby.config.CubyConfig;
import com.raltaro.cuby.config.InOutput;
import com.raltaro.cuby.config.LifterConfig;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public final class ExcelConfigParser {
	private static final String SHEET = "Aisles";

	private ExcelConfigParser() {
	}

	/** Adds the aisles of the file to the config; a file that is no readable sheet of this layout is a JAXBException. */
	public static void parseExcelConfig(File file, CubyConfig config) throws JAXBException {
		try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
			Sheet sheet = workbook.getSheet(SHEET) != null ? workbook.getSheet(SHEET) : workbook.getSheetAt(0);
			DataFormatter formatter = new DataFormatter();
			for (Row row : sheet) {
				Integer id = cell(row, 0, formatter);
				if (id != null) {
					addAisle(config, row, id, formatter);
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new JAXBException("cannot read cuby excel config " + file + ": " + e, e);
		}
	}

	private static void addAisle(CubyConfig config, Row row, int id, DataFormatter f) {
		config.getAisles().getAisle().removeIf(a -> a.getId() == id);
		config.getConnections().getConnection().removeIf(c -> c.getId() == id);
		AisleConfig aisle = new AisleConfig();
		aisle.setId(id);
		aisle.setConnectionId(id);
		aisle.setLevels(required(row, 1, f));
		aisle.setMaxX(required(row, 2, f));
		for (int lifter = 1; lifter <= 2; lifter++) {
			Integer in = cell(row, 7 + 2 * lifter, f);
			Integer out = cell(row, 8 + 2 * lifter, f);
			if (in != null || out != null) {
				LifterConfig lift = new LifterConfig();
				lift.setId(lifter);
				lift.setInputs(new LifterConfig.Inputs());
				lift.setOutputs(new LifterConfig.Outputs());
				lift.setInputLevel(in != null ? in : out);
				lift.setOutputLevel(out != null ? out : in);
				lift.getInputs().getInput().add(level(lift.getInputLevel()));
				lift.getOutputs().getOutput().add(level(lift.getOutputLevel()));
				aisle.getLifters().getLift().add(lift);
			}
		}
		Connection connection = new Connection();
		connection.setId(id);
		connection.setAddress(f.formatCellValue(row.getCell(3)).trim());
		connection.setInPort(required(row, 4, f));
		connection.setOutPort(required(row, 5, f));
		connection.setSenderId(required(row, 6, f));
		connection.setReceiverId(required(row, 7, f));
		connection.setVersion(cell(row, 8, f));
		config.getAisles().getAisle().add(aisle);
		config.getConnections().getConnection().add(connection);
	}

	private static InOutput level(int level) {
		InOutput io = new InOutput();
		io.setLevel(level);
		io.setSide(1);
		return io;
	}

	private static int required(Row row, int column, DataFormatter f) {
		Integer value = cell(row, column, f);
		if (value == null) {
			throw new IllegalArgumentException("row " + (row.getRowNum() + 1) + ": column " + (char) ('A' + column) + " is empty");
		}
		return value;
	}

	/** The whole number in the cell, null for an empty cell or text. */
	private static Integer cell(Row row, int column, DataFormatter f) {
		String text = f.formatCellValue(row.getCell(column)).trim();
		try {
			return text.isEmpty() ? null : (int) Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
