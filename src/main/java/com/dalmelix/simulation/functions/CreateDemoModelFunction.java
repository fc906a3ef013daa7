/*
 * Replaces the editor's model with a demo bundled as classpath resources, after the user confirms.
 * A model file and a CSV input file are copied to the system temp directory and the model is
 * opened in the current editor. The entity with id FromTableCreator is then pointed at the
 * extracted CSV. Any exception along the way is logged on the previous core and reported in an
 * error dialog.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.VirtualFromTableCreator;
import com.dalmelix.simulation.start.SimulationApplication;
import com.dalmelix.simulation.utils.DialogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.swing.JOptionPane;

public class CreateDemoModelFunction implements UserFunction {

    @Override
    public String getTitle() {
        return "Create Demo Model";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {

        int result = JOptionPane.showConfirmDialog(
                null, 
                "Discard all changes and create demo model?", 
                "Confirm", 
                JOptionPane.OK_CANCEL_OPTION);


        // Cancelling returns false with nothing changed; once confirmed, the method returns true
        // even if extraction or opening fails.
        if (result == JOptionPane.OK_OPTION) {

            Editor editor = Editor.getCurrentInstance();

            try {
                String model = extractDemoModel();
                String input = extractDemoInput();

                // open extracted model                       
                Editor.getCurrentInstance().open(model);

                // set input file name
                Core newCore = editor.getCore();
                // If the lookup does not yield a VirtualFromTableCreator, the cast or the
                // following call throws, and the catch below handles it.
                VirtualFromTableCreator creator = (VirtualFromTableCreator) newCore.getEntityById("FromTableCreator");
                creator.setInputFile(input);
                creator.onAttributesChanged();

            } catch (Exception e) {
                core.logError(this, "unable to create demo model:" + e.toString(), e);
                DialogUtils.showError("Unable to create demo model. See log file for details.", editor);
            }

            return true;
        }

        return false;
    }
    
    
    /**
     * Extract included demo model, store in temp directory.
     * 
     * @return Path to demo model on file system 
     * @throws Exception 
     */
    
    public static String extractDemoModel() throws Exception {
        
 
        String fileName = "demo.bin";
        String sourcePath = "/com/dalmelix/simulation/functions/";
        // Writing to the temp directory under a fixed name replaces any file of that name already
        // there.
        String targetPath = System.getProperty("java.io.tmpdir");
        String targetFile = new File(targetPath, fileName).getPath();
        
        // The resource is looked up by absolute classpath path; try-with-resources closes both
        // streams even when copying fails.
        try (
            BufferedInputStream bis = new BufferedInputStream(SimulationApplication.class.getResourceAsStream(sourcePath + fileName));
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
        ) {
            int read;
            // Copies byte by byte; the buffered streams keep this from doing one system call per
            // byte.
            while((read = bis.read()) != -1) {
                bos.write(read);
            }
            bos.flush();
        }
        
        return targetFile;
    }
    
    
    /**
     * Extract included demo input file, store in temp directory.
     * 
     * @return Path to demo input on file system 
     * @throws Exception 
     */
    public static String extractDemoInput() throws Exception {
        // Same extraction steps as for the model, applied to the CSV input file.
        String fileName = "demo.csv";
        String sourcePath = "/com/dalmelix/simulation/functions/";
        String targetPath = System.getProperty("java.io.tmpdir");
        String targetFile = new File(targetPath, fileName).getPath();
 
        try (
            BufferedInputStream bis = new BufferedInputStream(SimulationApplication.class.getResourceAsStream(sourcePath + fileName));
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
        ) {
            int read;
            while((read = bis.read()) != -1) {
                bos.write(read);
            }
            bos.flush();
        }
        return targetFile;
    }

    @Override
    public boolean enableInEditor() {
        // only do this in editor mode
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }
}
