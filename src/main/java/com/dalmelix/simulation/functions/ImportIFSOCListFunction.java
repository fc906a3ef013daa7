/*
 * Lets the user pick an .xls workbook and copies dialog-point settings from its rows onto
 * PalletConveyor entities. Every sheet is scanned from the fifth row down. Each row's system, unit
 * and place columns form an alias such as "3/12/5", which is looked up in the core. A matching
 * conveyor gets its id and point flags from the row's marker and time-code columns. Each row is
 * recorded as updated, ignored or not found in three instance lists, which are cleared per import
 * and shown as a summary afterwards. Cells are read through a formula evaluator, so formula cells
 * give their computed result.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Imports 'IFSOC' - List
 */
public class ImportIFSOCListFunction implements UserFunction
{

    /** start reading data at this row */
    public static final int DATA_START_ROW_INDEX = 4;
    // columns with constant column index
    public static final int MFS_NAME_COLUMN_INDEX = 1;
    /**
     * Zero-based cell indices as passed to Row.getCell, so index 6 is the seventh column of the
     * sheet.
     */
    public static final int SYSTEM_COLUMN_INDEX = 6;
    public static final int UNIT_COLUMN_INDEX = 7;
    public static final int PLACE_COLUMN_INDEX = 8;
    public static final int SOURCE_OC_COLUMN_INDEX = 9;
    public static final int ANNOUNCEMENT_OC_COLUMN_INDEX = 10;
    public static final int DESTINATION_OC_COLUMN_INDEX = 12;
    public static final int DESTINATION_TC_COLUMN_INDEX = 13;
    public static final int INFO_OC_COLUMN_INDEX = 14;
    public static final int INFO_TC_COLUMN_INDEX = 15;
    public static final int DEVIATION_OC_COLUMN_INDEX = 16;

    /**
     * Shared between importFile and interpreteSheet. interpreteSheet only appends one entry per
     * non-null data row, so calling it directly without importFile lets entries accumulate across
     * calls.
     */
    private final List<String> updated = new LinkedList<>();
    private final List<String> ignored = new LinkedList<>();
    private final List<String> notfound = new LinkedList<>();

    @Override
    public String getTitle()
    {
        return "Import IFSOC List";
    }

    @Override
    public String getToolTip()
    {
        return "import dialog point flags for (TT15) PalletConveyor entities from IFSOC excel file";
    }

    @Override
    public boolean action(final Core core,
                          final List<Entity> selectedEntites,
                          final List<Item> selectedItems)
    {
        try
        {
            // The chooser opens in the JVM working directory.
            final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));

            fileChooser.setFileFilter(new FileNameExtensionFilter("Excel Files (*.xls)", "xls"));
            fileChooser.setDialogTitle("Open");
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            fileChooser.setSelectedFile(new File("."));
            // Cancelling or closing the dialog returns false, and nothing is read.
            if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
            {
                return false;
            }

            final String excelFile = fileChooser.getSelectedFile().getAbsolutePath();
            importFile(core, excelFile);
            return true;
        }
        catch (final Exception e)
        {
            // Any failure, such as an unreadable path or a file that is not a valid workbook, is
            // logged and no summary appears. Rows processed before the failure keep their changes,
            // and true is still returned.
            core.logError(this, "unable to import file", e);
            return true;
        }
    }

    private void importFile(final Core core, final String filename) throws IOException
    {

        try (FileInputStream stream = new FileInputStream(filename))
        {

            // Cleared before parsing so that the summary lists only rows from this file.
            updated.clear();
            ignored.clear();
            notfound.clear();

            importXLSFile(core, stream);

            stream.close();

            // The summary groups all updated rows first, then ignored, then not found; each group
            // keeps sheet-then-row order.
            final StringBuilder text = new StringBuilder();
            for (final String str : updated)
            {
                text.append("updated: " + str + "\n");
            }
            for (final String str : ignored)
            {
                text.append("ignored: " + str + "\n");
            }
            for (final String str : notfound)
            {
                text.append("not found: " + str + "\n");
            }
            DialogUtils.showExtendedInformationMessage(null, "Summary", text.toString());
        }
    }

    public void importXLSFile(final Core core, final FileInputStream stream) throws IOException
    {

        // HSSFWorkbook reads only the binary .xls format; an .xlsx file makes it throw, and action
        // logs that exception.
        final HSSFWorkbook workbook = new HSSFWorkbook(stream);
        // One evaluator serves every sheet, so formulas referring to other sheets of the same
        // workbook can be resolved.
        final HSSFFormulaEvaluator evaluator = new HSSFFormulaEvaluator(workbook);

        // Every sheet is read with the same fixed column layout, whatever its name or content.
        for (int i = 0; i < workbook.getNumberOfSheets(); i++)
        {
            final HSSFSheet sheet = workbook.getSheetAt(i);
            interpreteSheet(core, sheet, evaluator);
        }

    }

    public void interpreteSheet(final Core core, final Sheet sheet,
            final FormulaEvaluator evaluator)
    {

        // getLastRowNum is the zero-based index of the last row, which is why the loop bound is
        // inclusive.
        final int lastRow = sheet.getLastRowNum();
        for (int j = DATA_START_ROW_INDEX; j <= lastRow; j++)
        {
            final Row row = sheet.getRow(j);

            // Rows never created in the sheet come back null and are skipped without appearing in
            // any list.
            if (row != null)
            {
                // A missing cell is null, and evaluating null yields no value, so getString
                // returns "" and getNumber returns 0.
                final String name = getString(row.getCell(MFS_NAME_COLUMN_INDEX), evaluator);
                // The cast truncates toward zero: 12.9 becomes 12.
                final int system = (int) getNumber(row.getCell(SYSTEM_COLUMN_INDEX), evaluator);
                final int unit = (int) getNumber(row.getCell(UNIT_COLUMN_INDEX), evaluator);
                final int place = (int) getNumber(row.getCell(PLACE_COLUMN_INDEX), evaluator);
                // A column counts as marked when its text is non-empty. A numeric 0 reads as "0.0"
                // and so counts as marked, while boolean FALSE reads as "" and does not.
                final boolean sourcePoint = !getString(row.getCell(SOURCE_OC_COLUMN_INDEX),
                        evaluator).isEmpty();
                final boolean announcementPoint = !getString(row.getCell(ANNOUNCEMENT_OC_COLUMN_INDEX),
                        evaluator).isEmpty();
                final boolean destinationPoint = !getString(row.getCell(DESTINATION_OC_COLUMN_INDEX),
                        evaluator).isEmpty();
                final boolean infoPoint = !getString(row.getCell(INFO_OC_COLUMN_INDEX),
                        evaluator).isEmpty();
                final boolean deviationPoint = !getString(row.getCell(DEVIATION_OC_COLUMN_INDEX),
                        evaluator).isEmpty();
                // Time codes are compared exactly later, case-sensitive and without trimming, so "
                // FI" or "fi" matches nothing.
                final String destinationTime = getString(row.getCell(DESTINATION_TC_COLUMN_INDEX),
                        evaluator);
                final String infoTime = getString(row.getCell(INFO_TC_COLUMN_INDEX),
                        evaluator);

                // Example: system 3, unit 12, place 5 gives "3/12/5"; a row whose three cells are
                // empty or non-numeric text gives "0/0/0".
                final String alias = system + "/" + unit + "/" + place;

                // A row with an empty name or an all-zero alias goes to ignored without any
                // lookup.
                if (!name.isEmpty() && !alias.equals("0/0/0"))
                {
                    final Entity entity = core.getEntityByAliasId(alias);

                    // instanceof is false for null, so an unknown alias lands in notfound. The
                    // returned entity's own alias must also equal the built alias exactly.
                    if (entity instanceof PalletConveyor
                            && entity.getAliasId().equals(alias))
                    {
                        final PalletConveyor conveyor = (PalletConveyor) entity;
                        // The row's name replaces the conveyor's id.
                        conveyor.setId(name);
                        conveyor.setSourcePoint(sourcePoint);
                        conveyor.setAnnouncementPoint(announcementPoint);
                        // The input and output flags are set only when the column is marked and
                        // its time code matches. Example: info marked with "FO" gives input false
                        // and output true; info marked with any other code clears both.
                        conveyor.setInfoPointInput(infoPoint
                                && ("FI".equals(infoTime) || "UO".equals(infoTime)));
                        conveyor.setInfoPointOutput(infoPoint
                                && ("FO".equals(infoTime) || "UE".equals(infoTime)));
                        conveyor.setDestinationPointInput(destinationPoint
                                && ("FI".equals(destinationTime)
                                        || "UO".equals(destinationTime)));
                        conveyor.setDestinationPointOutput(destinationPoint
                                && ("FO".equals(destinationTime)
                                        || "UE".equals(destinationTime)));
                        conveyor.setDevCompletionPoint(deviationPoint);

                        // Called once, after all setters, so the conveyor reacts to the complete
                        // new set of flags.
                        conveyor.onAttributesChanged();
                        updated.add(name + " (" + alias + ")");
                    }
                    else
                    {
                        notfound.add(name + " (" + alias + ")");
                    }
                }
                else
                {
                    ignored.add(name + " (" + alias + ")");
                }
            }
        }
    }

    /**
     * Converts any cell to text: numeric 15 becomes "15.0", strings are returned unchanged, TRUE
     * becomes "x", and FALSE, blank, error or missing cells become "". A numeric name cell
     * therefore gives ids such as "15.0".
     */
    public static String getString(final Cell cell, final FormulaEvaluator formulaEvaluator)
    {
        final CellValue cellValue = formulaEvaluator.evaluate(cell);

        if (cellValue != null)
        {
            switch (cellValue.getCellType())
            {
                case NUMERIC:
                    return String.valueOf(cellValue.getNumberValue());
                case STRING:
                    return cellValue.getStringValue();
                case BOOLEAN:
                    return cellValue.getBooleanValue() ? "x" : "";
                default:
                    return "";
            }
        }
        return "";

    }

    /**
     * Converts any cell to a number: numeric values unchanged, TRUE 1, FALSE 0, and blank, error
     * or missing cells 0.
     */
    public static double getNumber(final Cell cell, final FormulaEvaluator formulaEvaluator)
    {
        final CellValue cellValue = formulaEvaluator.evaluate(cell);

        if (cellValue != null)
        {
            switch (cellValue.getCellType())
            {
                case NUMERIC:
                    return cellValue.getNumberValue();
                case STRING:
                    try
                    {
                        // Only whole-number text parses: "7" gives 7, but "7.5", " 7" or "" fall
                        // through to 0.
                        return Integer.parseInt(cellValue.getStringValue());
                    }
                    catch (final NumberFormatException e)
                    {
                        return 0;
                    }
                case BOOLEAN:
                    return cellValue.getBooleanValue() ? 1 : 0;
                default:
                    return 0;
            }
        }
        return 0d;

    }

    /**
     * The function is offered in the editor and not while an animation runs.
     */
    @Override
    public boolean enableInEditor()
    {
        return true;
    }

    @Override
    public boolean enableInAnimation()
    {
        return false;
    }
}
