/*
 * Asks for a JSim export file path, unmarshals it, and has a JsimdataConverter import the data
 * into the core, then reports the number of imported entities.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.FileTextField;
import com.dalmelix.simulation.importer.jsim.JsimImportBinder;
import com.dalmelix.simulation.importer.jsim.JsimdataConverter;
import com.dalmelix.simulation.importer.jsim.content.Jsimdata;
import com.dalmelix.simulation.utils.DialogUtils;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ImportFromJsimFunction implements UserFunctionExtended {
	public static final String TITLE = "Import from JSim Export File";

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public boolean enableInEditor() {
		return true;
	}

	@Override
	public boolean enableInAnimation() {
		return false;
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		FileTextField fileInput = new FileTextField("", 2);
		JPanel panel = new JPanel();
		panel.add(DialogUtils.createLabelledComponent("File:", fileInput, 50, 300));
        
        int result = JOptionPane.showConfirmDialog(null, panel, TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result != JOptionPane.OK_OPTION) {
            return false;
        }
        try {
        	// canRead is false for a missing or unreadable path, which shows an error without an
        	// attempt to parse the file.
        	File file = new File(fileInput.getText());
        	if (file.canRead()) {
        		Jsimdata jsimData = JsimImportBinder.getInstance().unmarshal(fileInput.getText());
                var jsimdataConverter = new JsimdataConverter(core);
                var count = jsimdataConverter.importIntoCore(jsimData);
                // The core is reset after the converter has added the entities.
                core.reset();
                Editor.getCurrentInstance().refresh();
                DialogUtils.showInfo(count + " entities imported ", null);
        	}else {
        		DialogUtils.showError("Unable to import file. Unable to read file.", null);
        	}
        } catch (Exception e) {
            DialogUtils.showError("Unable to import file: " + e.toString() + " (see log file for details).", null);
            core.logError(core, e.toString(), e);
            core.reset();
            return true;
        }
		
        return true;
	}
}
