/*
 * Asks the user which bin controller kinds to create or update, then calls AntSimBinUtil for S7
 * controllers and for PCX controllers as chosen. The PCX step additionally takes a
 * single-or-individual choice from two radio buttons. The return value reports whether either step
 * changed the model, and cancelling changes nothing.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.importer.crosstalk.AntSimBinUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageBinControllersFunction implements UserFunctionExtended
{
	private static final Logger logger = LoggerFactory.getLogger(ManageBinControllersFunction.class);

	private static final String TITLE = "Manage Bin Controllers";

	public String getTitle() {
		return TITLE;
	}
	
	public String getSubMenuName() {
		return "TT13 Bin";
	}

	public boolean enableInEditor() {
		return true;
	}
	public boolean enableInAnimation() {
		return false;
	}

	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) 
	{
		JCheckBox manageS7Controllers = new JCheckBox("S7 Controllers (Create/Modify)", true);
		JCheckBox managePcxControllers = new JCheckBox("PCX Controllers (Create/Modify)", true);
		
		// The ButtonGroup allows at most one of the two radio buttons to be selected; Individual
		// starts selected.
		ButtonGroup pcxButtonGroup = new ButtonGroup();
		JRadioButton singlePcxController = new JRadioButton("Single", false);
		pcxButtonGroup.add(singlePcxController);
		JRadioButton individualPcxController = new JRadioButton("Individual", true);
		pcxButtonGroup.add(individualPcxController);
		
		JPanel panel = new JPanel();
		// Three rows: the two checkboxes, then the radio buttons indented 50 pixels so they read
		// as options of the PCX checkbox.
		panel.setLayout(new GridLayout(3, 1, 5, 5));
		panel.add(manageS7Controllers);
		panel.add(managePcxControllers);
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BorderLayout(5, 5));
		optionsPanel.setBorder(new EmptyBorder(0, 50, 0, 5));
		optionsPanel.add(singlePcxController, BorderLayout.CENTER);
		optionsPanel.add(individualPcxController, BorderLayout.EAST);
		panel.add(optionsPanel);
		
		int result = JOptionPane.showConfirmDialog(null, panel, "Manage Controllers", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Cancel or closing the dialog only logs, and false reports that the model is untouched.
		if(result != JOptionPane.OK_OPTION)
		{
			logger.info("Cancelled bin controller adjustments.");
			return false;
		}

		boolean changedModel = false;
		if(manageS7Controllers.isSelected())
		{
			// changedModel is still false here, so the short-circuit never skips the S7 call.
			changedModel = changedModel || AntSimBinUtil.manageS7Controllers(core);
		}
		
		if(managePcxControllers.isSelected())
		{
			// The radio choice is only read when the PCX checkbox is ticked; otherwise it has no
			// effect.
			boolean individualControllers = individualPcxController.isSelected();
			// The call comes before the OR so it runs even when the S7 step already returned true;
			// reversing the operands would skip PCX management in that case.
			changedModel = AntSimBinUtil.managePcxControllers(core, individualControllers) || changedModel;
		}
		return changedModel;
	}
}
