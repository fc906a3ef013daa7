/*
 * Asks for an optional custom hostname and a target file, then generates hosts-file entries from
 * the core through ExportUtils on a background thread. A progress dialog sized by the number of
 * selected entities is shown during generation. It is closed whatever the outcome.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.ProgressDialog;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.ExportUtils;

import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GenerateHostsFileFunction implements UserFunction {

    @Override
    public String getTitle() {
        return "Generate Hosts File Entries";
    }

    @Override
    public String getToolTip() {
        return "Create a file which can be used as entries for a hosts file";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
    	// JOptionPane returns null when this prompt is cancelled. The value is passed on unchanged
    	// to the export, and the file dialog still follows.
    	String customHostName = JOptionPane.showInputDialog("Enter custom hostname (leave blank for default)");
        final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
        fileChooser.setDialogTitle("Select File...");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            final String filename = fileChooser.getSelectedFile().getAbsolutePath();
            // The progress maximum is the selection size, although the export itself is given the
            // whole core.
            final ProgressDialog dialog = new ProgressDialog(getCurrentFrame(), "Generate Hosts file entries...", "",
                    selectedEntities.size());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ExportUtils.generateHostsFile(core, filename, customHostName);
                    } catch (Exception e) {
                        DialogUtils.showError("Unable to generate Hosts file entries. See log file for details.", null);
                        core.logError(this, "unable to generate Hosts file entries: " + e.toString(), e);
                    } finally {
                        // Closing in finally ensures the progress dialog disappears after both
                        // success and an exception.
                        dialog.close();
                    }
                }
            }).start();
        }
        return false;
    }

    /**
     * Returns the current frame.
     */
    public JFrame getCurrentFrame() {
        // Returns the visible editor first, then the visible animation, else null. Here it only
        // serves as the owner of the progress dialog.
        if (Editor.getCurrentInstance().isVisible()) {
            return Editor.getCurrentInstance();
        }

        if (Animation.getCurrentInstance().isVisible()) {
            return Animation.getCurrentInstance();
        }

        return null;
    }

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }

}
