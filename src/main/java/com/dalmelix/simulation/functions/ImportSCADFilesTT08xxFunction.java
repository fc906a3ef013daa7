/*
 * Adds a third AutoCAD import entry that reads the same five dialog fields and passes them to
 * AntSimUtil.importSCADIntoCoreTT08xx. On OK it checks that the file is readable, imports,
 * refreshes the editor, shows the entity count and resets the core. Any failure shows an error and
 * still resets the core. It is offered in the editor but not during animation.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.FileTextField;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.importer.crosstalk.AntSimUtil;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportSCADFilesTT08xxFunction implements UserFunctionExtended
{

	public String getTitle()
	{
		return "Import SCAD Files (TT08xx)";
	}
	
	public String getSubMenuName()
	{
		// Same submenu constant as the other SCAD importers, keeping the three entries together.
		return ImportSCADFilesFunction.SUBMENU_AUTOCADIMPORT;
	}

	public String getToolTip() 
	{
		return "Import SCAD XML layout file and generate (TT08xx) pallet conveyor entities based on the information";
	}

	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) 
	{
		FileTextField fileInput = new FileTextField("", 2);
		JTextField layerInput = new JTextField("0");
		JTextField xInput = new JTextField("0");
		JTextField yInput = new JTextField("0");
		JTextField zInput = new JTextField("0");

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(6, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("File/Folder:", fileInput, 75, 200));
		panel.add(DialogUtils.createLabelledComponent("Layer:", layerInput, 75, 200));
		panel.add(DialogUtils.createLabelledComponent("Center X:", xInput, 75, 200));
		panel.add(DialogUtils.createLabelledComponent("Center Y:", yInput, 75, 200));
		panel.add(DialogUtils.createLabelledComponent("Center Z:", zInput, 75, 200));

		// Title and layout match the other importers; only the importer call below differs.
		int result = JOptionPane.showConfirmDialog(null, panel, "Import SCAD", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(result == JOptionPane.OK_OPTION)
		{
			try
			{
				File file = new File(fileInput.getText());
				// A nonexistent or unreadable path does not throw; it is reported with an error
				// message and true is still returned.
				if(file.canRead())
				{
					int layer = IntegerProperty.parseInteger(layerInput.getText(), 0);
					double x = DoubleProperty.parseDouble(xInput.getText(), 0.0);
					double y = DoubleProperty.parseDouble(yInput.getText(), 0.0);
					double z = DoubleProperty.parseDouble(zInput.getText(), 0.0);

					// Like the SDXP importer, the third argument is passed as null; the returned
					// number of created entities is shown to the user.
					int count = AntSimUtil.importSCADIntoCoreTT08xx(core, file, null, x, y, z, layer);
					Editor.getCurrentInstance().refresh();
					DialogUtils.showInfo(count + " entities imported to layer " + layer + " at x=" + x + ", y=" + y + ", z=" + z + ").", null);
					core.reset();
				}
				else
				{
					DialogUtils.showError("Unable to import file. Unable to read file.", null);
				}
				// True signals that the user confirmed the dialog, not that the import succeeded.
				return true;
			}
			catch(Exception e)
			{
				// Parsing errors from the text fields and import errors are both caught here,
				// followed by the same core reset as the success path.
				DialogUtils.showError("Unable to import file: " + e.toString() + " (see log file for details).", null);
				core.reset();
				return true;
			}
		}
		return false;
	}

	public boolean enableInEditor() 
	{
		return true;
	}

	public boolean enableInAnimation() 
	{
		return false;
	}
}
