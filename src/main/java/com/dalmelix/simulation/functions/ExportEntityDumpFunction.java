/*
 * Writes a text dump of each selected entity, as produced by CoreUtils.dump, into a UTF-8 file the
 * user picks. Once the save dialog is approved, writing runs on a new thread while a progress
 * dialog steps through the selection, and each dump is followed by a newline. Errors are shown and
 * logged, and the progress dialog is closed whatever the outcome.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.ProgressDialog;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class ExportEntityDumpFunction implements UserFunction
{
    @Override
    public String getTitle()
    {
        return "Export Entity Dump";
    }

    @Override
    public String getToolTip()
    {
        return "Create a reflection dump file for the selected entities";
    }

    @Override
    public boolean action(final Core core, final List<Entity> selectedEntities, final List<Item> selectedItems)
    {
        final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
        fileChooser.setDialogTitle("Select File...");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);

        final int result = fileChooser.showSaveDialog(null);

        // Cancelling the chooser writes nothing and returns false.
        if (result == JFileChooser.APPROVE_OPTION)
        {
            final String filename = fileChooser.getSelectedFile().getAbsolutePath();
            final ProgressDialog dialog = new ProgressDialog(getCurrentFrame(), "Export Entity Dump...", "", selectedEntities.size());

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // try-with-resources closes the writer, and the file stream under it, even
                        // when a dump throws; an existing file at that path is overwritten.
                        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8")))
                        {
                            // The core mutex is held for the whole loop, so other code that
                            // synchronizes on it cannot run while entities are dumped.
                            synchronized (core.getMutex())
                            {
                                for (int i = 0; i < selectedEntities.size(); i++)
                                {
                                    final Entity entity = selectedEntities.get(i);
                                    // Progress is reported before each entity, with its 0-based
                                    // index.
                                    dialog.updateProgress("dumping " + entity.getId() + "...", i);
                                    writer.append(CoreUtils.dump(entity));
                                    writer.append("\n");
                                }
                            }
                            writer.flush();
                        }
                    }
                    catch (Exception e)
                    {
                        // The error dialog has no parent, and the exception with its stack trace
                        // goes to the core log.
                        DialogUtils.showError("Unable to export dump. See log file for details.", null);
                        core.logError(this, "unable to export dump: " + e.toString(), e);
                    }
                    finally
                    {
                        dialog.close();
                    }
                }
            }).start();
        }

        return false;
    }

    /**
     * Prefers the visible editor window, then the visible animation window, and returns null when
     * neither is visible.
     */
    public JFrame getCurrentFrame()
    {
        if (Editor.getCurrentInstance().isVisible()) { return Editor.getCurrentInstance(); }
        if (Animation.getCurrentInstance().isVisible()) { return Animation.getCurrentInstance(); }
        return null;
    }

    @Override
    public boolean enableInEditor()
    {
        return true;
    }

    /**
     * Available both in the editor and during animation.
     */
    @Override
    public boolean enableInAnimation()
    {
        return true;
    }
}
