/*
 * Lets an editor function ask the user for an export folder and remember it between uses. action
 * only stores the core, so it must run before getPathFromUser, which uses that core to log a
 * failure while creating the property file. getPathFromUser opens the chooser at the last saved
 * folder, then saves the newly chosen folder back to the global properties.
 */
package com.obtedor.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.functions.UserFunctionExtended;
import com.dalmelix.simulation.start.GlobalPropertiesManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;

public abstract class AbstractExportUserFunction implements UserFunctionExtended {
	protected Core core;

	@Override
	public boolean action(Core simCore, List<Entity> selectedEntities, List<Item> selectedItems) {
		core = simCore;
		return true;
	}

	protected String getPathFromUser() {
		GlobalPropertiesManager globalProps = GlobalPropertiesManager.getInstance();
		
		String key = "exportFilePath";
		String exportFilePath = null;
		
		// With no global properties yet, a temporary file backs a new instance so the choice can
		// still be saved; if that fails, the dialog still opens but nothing is remembered.
		if (globalProps == null) {
			try {
				File temp = File.createTempFile("antsim.properties", ".tmp");
				globalProps = GlobalPropertiesManager.getInstance(temp.getAbsolutePath()).initialize();
			} catch (IOException e) {
				core.logError(this, "Could not create temp property file", e);
			}
		}
		if (globalProps != null) {
			exportFilePath = globalProps.getProperty(key);
		}
		JFileChooser fileChooser;
		// A missing or empty stored path opens the chooser at its default location.
		if (exportFilePath == null || exportFilePath.length() == 0)
			fileChooser = new JFileChooser();
		else
			fileChooser = new JFileChooser(exportFilePath);
		
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int result = fileChooser.showSaveDialog(null);
		if (result == JFileChooser.APPROVE_OPTION) {
			exportFilePath = fileChooser.getSelectedFile().getPath();
			if (globalProps != null)
				globalProps.setProperty(key, exportFilePath);
			return exportFilePath;
		} else {
			// Cancelling or closing the dialog yields an empty string, not null, so callers must
			// test the length.
			return new String();
		}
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
