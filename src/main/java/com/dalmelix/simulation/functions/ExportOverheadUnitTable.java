/*
 * Writes each AbstractOverheadUnit in the core to a comma-separated text file chosen in a save
 * dialog. action counts the units under the core mutex to size a ProgressDialog. A background
 * thread then reads and sorts the units again under the same mutex, writes a header and one line
 * per unit, and advances the dialog per unit. Failures are shown to the user and logged, and the
 * dialog is closed whether the export succeeds or not.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.ProgressDialog;
import com.dalmelix.simulation.entities.translog.AbstractOverheadEntity;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.utils.DialogUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class ExportOverheadUnitTable implements UserFunctionExtended {

    /**
     * Column order matches the line built in the loop, where type name and type number share one
     * column joined by a tilde.
     */
    private static final String HEADER = "RCE_NR,UNIT_NR,UNIT_TYPE_NAME~UNIT_TYPE_NUMBER,NAME";

    @Override
    public String getTitle() {
        return "Export Overhead Unit Table";
    }

    @Override
    public String getSubMenuName() {
        return "OCS";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
        fileChooser.setDialogTitle("Select File...");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            String filename = fileChooser.getSelectedFile().getAbsolutePath();
            int unitCount;
            // The count only sets the dialog's maximum; the list is fetched again inside the
            // thread, so the two can differ if units change in between.
            synchronized (core.getMutex()) {
                unitCount = core.getEntitiesByClass(AbstractOverheadUnit.class).size();
            }
            ProgressDialog dialog = new ProgressDialog(getCurrentFrame(), "Export Overhead Unit Table...", "", unitCount);
            new Thread(new Runnable() {
                public void run() {
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(filename), StandardCharsets.UTF_8))) {
                        // Holding the mutex across sorting and writing keeps the set of units
                        // fixed while the file is produced.
                        synchronized (core.getMutex()) {
                            int i = 0;
                            List<AbstractOverheadUnit> units = core.getEntitiesByClass(AbstractOverheadUnit.class);
                            // Units are ordered by RCE number, with ties broken by unit number.
                            units.sort(Comparator.comparing(AbstractOverheadUnit::getRceNumber)
                                    .thenComparing(AbstractOverheadUnit::getUnitNumber));
                            writer.write(HEADER + "\n");
                            for (AbstractOverheadUnit unit : units) {
                                i++;
                                dialog.updateProgress("export table " + unit.getId() + "...", i);
                                int typeNumber = unit.getUnitTypeNumber();
                                String typeName = unit.getUnitTypeString();
                                // Removes a trailing underscore plus type name from the id, so id
                                // "U12_LIFT" with type name "LIFT" becomes "U12"; an id without
                                // that suffix is kept whole.
                                String name = unit.getId().replaceFirst("_" + typeName + "$", "");
                                String line = unit.getRceNumber() + "," + unit.getUnitNumber() + "," + typeName + "~" + typeNumber + "," + name;
                                writer.write(line + "\n");
                            }
                        }
                        writer.flush();
                    } catch (Exception e) {
                        // The catch also covers opening the file, so an unwritable path ends up
                        // here.
                        DialogUtils.showError("Unable to export unit list. See log file for details.", null);
                        core.logError(this, "unable to export unit list: " + e.toString(), e);
                    } finally {
                        dialog.close();
                    }
                }
            }).start();
        }
        // Returns false even when an export was started, since the export runs after this method
        // returns.
        return false;
    }

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return true;
    }

    /**
     * Prefers the editor window over the animation window as the dialog's parent, and returns null
     * when neither is visible.
     */
    public JFrame getCurrentFrame() {
        if (Editor.getCurrentInstance().isVisible()) {
            return Editor.getCurrentInstance();
        } else if (Animation.getCurrentInstance().isVisible()) {
            return Animation.getCurrentInstance();
        }
        return null;
    }
}
