// Stand-in for the outside library com.raltaro.crosstalk (not served by any registry): collector of IFSOC
// equipment lists (Excel, read with Apache POI).
package com.raltaro.crosstalk.core.element.ifsoc.excel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.collector.AbstractFileCollector;
import org.renbevan.core.exception.XTProcessingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the plain form of the IFSOC list defined here (the real list layout is not part of the project), .xls or
 * .xlsx: on each sheet the header row is the first row with a cell "Mechanical Name"; the rows below it are data.
 * Columns are found by header text (case and blanks at the ends ignored):
 * Mechanical Name (required) -> mfp:mechanicalName, MFS Name -> mfp:mfsNames, Type -> mfp:conveyorType,
 * TU Types -> mfp:tuTypes, System -> mfp:systemNumber, Unit -> mfp:unitNumber, Place -> mfp:placeNumber,
 * Places -> mfp:places, Speed -> mfp:conveyorSpeed, Protocol -> mfp:netProtocol (numbers checked);
 * flags Source OC, Announcement OC, Destination OC, Info OC, Deviation OC -> mfp:sourcePoint, mfp:announcementPoint,
 * mfp:destinationPoint, mfp:informationPoint, mfp:exceptionPoint (set when the cell holds anything but false/no/0);
 * a header like "md:color" is kept under that key. Rows without a mechanical name are skipped. Each row becomes an
 * entity of type ListEntry with the id "ifsoc:sheet:row" (rebase it on mfp:mechanicalName to merge it).
 * No sheet with the header, or a non-number in a number column, fails with an XTProcessingException.
 */
public class IFSOCExcelListCollector extends AbstractFileCollector {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(IFSOCExcelListCollector.class);
	public static final String TYPE = "Collector-IFSOCExcelList";
	public static final String MECHANICAL_NAME_HEADER = "mechanical name";

	private static final Map<String, String> COLUMNS = new HashMap<>();
	private static final Set<String> FLAGS = Set.of("mfp:sourcePoint", "mfp:announcementPoint", "mfp:destinationPoint",
			"mfp:informationPoint", "mfp:exceptionPoint");
	private static final Set<String> NUMBERS = Set.of("mfp:systemNumber", "mfp:unitNumber", "mfp:placeNumber", "mfp:places",
			"mfp:conveyorSpeed");

	static {
		COLUMNS.put(MECHANICAL_NAME_HEADER, "mfp:mechanicalName");
		COLUMNS.put("mfs name", "mfp:mfsNames");
		COLUMNS.put("type", "mfp:conveyorType");
		COLUMNS.put("tu types", "mfp:tuTypes");
		COLUMNS.put("system", "mfp:systemNumber");
		COLUMNS.put("unit", "mfp:unitNumber");
		COLUMNS.put("place", "mfp:placeNumber");
		COLUMNS.put("places", "mfp:places");
		COLUMNS.put("speed", "mfp:conveyorSpeed");
		COLUMNS.put("protocol", "mfp:netProtocol");
		COLUMNS.put("source oc", "mfp:sourcePoint");
		COLUMNS.put("announcement oc", "mfp:announcementPoint");
		COLUMNS.put("destination oc", "mfp:destinationPoint");
		COLUMNS.put("info oc", "mfp:informationPoint");
		COLUMNS.put("deviation oc", "mfp:exceptionPoint");
	}

	public IFSOCExcelListCollector(String id) {
		super(id, TYPE);
	}

	@Override
	protected void collect(File source) throws XTProcessingException {
		boolean headerFound = false;
		try (Workbook workbook = WorkbookFactory.create(source, null, true)) {
			FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			for (Sheet sheet : workbook) {
				headerFound |= collectSheet(source, sheet, evaluator);
			}
		} catch (XTProcessingException e) {
			throw e;
		} catch (Exception e) {
			throw new XTProcessingException("IFSOC list [" + source.getName() + "] is not a readable Excel file: " + e.getMessage(), e);
		}
		if (!headerFound) {
			throw new XTProcessingException("IFSOC list [" + source.getName() + "]: required column 'Mechanical Name' not found on any sheet.");
		}
		logger.info("Collected [{}] IFSOC rows from [{}].", context.size(), source);
	}

	private boolean collectSheet(File source, Sheet sheet, FormulaEvaluator evaluator) throws XTProcessingException {
		Map<Integer, String> keys = null;
		for (Row row : sheet) {
			if (keys == null) {
				keys = readHeader(row, evaluator);
				continue;
			}
			XTEntity entity = new XTEntity("ifsoc:" + sheet.getSheetName() + ":" + (row.getRowNum() + 1), "ListEntry", null);
			for (Map.Entry<Integer, String> column : keys.entrySet()) {
				String key = column.getValue();
				String text = text(row.getCell(column.getKey()), evaluator);
				if (text.isEmpty()) {
					continue;
				}
				if (FLAGS.contains(key)) {
					entity.set(key, !text.equalsIgnoreCase("false") && !text.equalsIgnoreCase("no") && !text.equals("0"));
				} else if (NUMBERS.contains(key) && Double.isNaN(entity.set(key, text).getDouble(key, Double.NaN))) {
					throw new XTProcessingException("IFSOC list [" + source.getName() + "], sheet '" + sheet.getSheetName() + "' row "
							+ (row.getRowNum() + 1) + ": '" + text + "' in column for " + key + " is not a number.");
				} else {
					entity.set(key, text);
				}
			}
			if (!entity.getString("mfp:mechanicalName", "").isEmpty()) {
				context.add(entity);
			}
		}
		return keys != null;
	}

	/** @return column index to property key if the row is the header row, else null. */
	private static Map<Integer, String> readHeader(Row row, FormulaEvaluator evaluator) {
		Map<Integer, String> keys = new HashMap<>();
		for (Cell cell : row) {
			String header = text(cell, evaluator);
			String key = COLUMNS.getOrDefault(header.toLowerCase(), header.contains(":") ? header : null);
			if (key != null) {
				keys.put(cell.getColumnIndex(), key);
			}
		}
		return keys.containsValue("mfp:mechanicalName") ? keys : null;
	}

	/** Cell content as trimmed text; whole numbers without ".0". */
	private static String text(Cell cell, FormulaEvaluator evaluator) {
		CellValue value = (cell == null) ? null : evaluator.evaluate(cell);
		if (value == null) {
			return "";
		}
		switch (value.getCellType()) {
			case NUMERIC:
				double number = value.getNumberValue();
				return (number == Math.rint(number) && Math.abs(number) < 1e15) ? Long.toString((long) number) : Double.toString(number);
			case STRING:
				return value.getStringValue().trim();
			case BOOLEAN:
				return Boolean.toString(value.getBooleanValue());
			default:
				return "";
		}
	}
}
