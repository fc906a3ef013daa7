/*
 * Exports the SOC connection properties held by the core to a file the user picks, as a template
 * for an antsim.properties file. action asks, in order, for an optional custom host name, for
 * whether the SOC host address should only be a comment, and for the target file. It then runs
 * ExportUtils.exportConnectionProperties on a new thread while a progress dialog is shown.
 * Failures are shown to the user and logged, and the dialog is closed in every case.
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

public class ExportConnectionPropertiesFunction implements UserFunction
{
    @Override
    public String getTitle()
    {
        return "Export SOC Connection Properties";
    }

    @Override
    public String getToolTip()
    {
        return "Create a file which can be used as a template for an antsim.properties file<br>" +
            "containing all SOC connection relevant entity properties<br>" +
            "(e.g. connections, ports, IP adresses, etc.)";
    }

    @Override
    public boolean action(final Core core, final List<Entity> selectedEntities, final List<Item> selectedItems)
    {
        final String customHostName = JOptionPane.showInputDialog("Enter custom hostname (leave blank for default)");
        // Null means the input dialog was cancelled, so nothing is exported; a blank entry goes on
        // to the export.
        if (customHostName == null)
        {
            return false;
        }

        // Only an explicit Yes writes the host address as a comment; No or closing the dialog
        // passes false.
        final int commentSocHostAddress = JOptionPane.showConfirmDialog(getCurrentFrame(), "Should the SOC host address only be a comment?",
            "Host name comment?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
        fileChooser.setDialogTitle("Select File...");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        final int result = fileChooser.showSaveDialog(null);

        if (result == JFileChooser.APPROVE_OPTION)
        {
            final String filename = fileChooser.getSelectedFile().getAbsolutePath();
            // The dialog is created before the thread starts so that the worker can close it.
            final ProgressDialog dialog = new ProgressDialog(getCurrentFrame(), "Export Connection Properties...", "", selectedEntities.size());
            // The export runs off the calling thread, and action returns false right after
            // starting it.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        ExportUtils.exportConnectionProperties(core, filename, customHostName, commentSocHostAddress == JOptionPane.YES_OPTION);
                    }
                    catch (Exception e)
                    {
                        DialogUtils.showError("Unable to export connection properties. See log file for details.", null);
                        core.logError(this, "unable to export connection properties: " + e.toString(), e);
                    }
                    finally
                    {
                        // Closing in finally hides the dialog whether the export succeeded or
                        // threw.
                        dialog.close();
                    }
                }
            }).start();
        }

        return false;
    }

    /**
     * Prefers the visible editor window, then the visible animation window; returns null when
     * neither is visible, leaving dialogs without an owner frame.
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

    @Override
    public boolean enableInAnimation()
    {
        return true;
    }
}
