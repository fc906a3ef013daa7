/*
 * Builds an entity group, through a Swing dialog, that covers the transfer-point entities of one
 * SRM plus the run of conveyors behind them, so the group can report a fill level. build gets
 * candidate SRM-TPR pairs from SdxpSrmTprHelper and lets the user pick one. It then walks as many
 * conveyors as there are TPR places, starting at the mfs-relevant conveyor, and rejects the
 * request if any collected entity already belongs to a group. Finally it registers the group with
 * a configured SdxpCsArea and marks the starting conveyor mfs-relevant. The optional counter label
 * is the only entity handed back, and null is returned whenever a check fails.
 */
package com.dalmelix.simulation.builders.sdxp;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.CsFillLevelParam;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.entities.sdxp.SdxpFillLevelAreaCounter;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SdxpSrmTprFillLevelAreaGroupBuilder implements EntityBuilder {

	public SdxpSrmTprFillLevelAreaGroupBuilder() {

	}

	@Override
	public String getName() {
		return "SdxpSrmTprFillLevelAreaGroupBuilder";
	}

	@Override
	public String getCategory() {
		return "SDXP";
	}

	/**
	 * Prefixes the TPR group name, so a group name "X" becomes "RL-X".
	 */
	private static String getGroupNameFromSrmTpr(String tprGroupName) {
		return "RL-" + tprGroupName;
	}

	/**
	 * The label sits on the conveyor's layer at its x and z, shifted 0.52 in y, and carries the
	 * group name both as its text and as its areaName property.
	 */
	private static SdxpFillLevelAreaCounter createCounterGUI(String groupName, Entity mfsRelevantConveyor) {
		SdxpFillLevelAreaCounter counterGUI = new SdxpFillLevelAreaCounter();
		counterGUI.setText(groupName);
		counterGUI.setStringProperty("areaName", groupName);
		counterGUI.setLayer(mfsRelevantConveyor.getLayer());
		counterGUI.setPos(mfsRelevantConveyor.getPosx(), mfsRelevantConveyor.getPosy() - 0.52, mfsRelevantConveyor.getPosz());
		counterGUI.setFontSize(18);
		return counterGUI;
	}

	/**
	 * Registers the group in the core's map under groupName and tags each element with that name.
	 * updateEntityGroups runs only after the map entry and every element tag are in place.
	 */
	private static void createEntityGroup(Core core, String groupName, List<Entity> groupElements) {
		EntityGroup entityGroup = new EntityGroup(core, groupName);

		SdxpCsArea area = new SdxpCsArea(groupName);
		CsFillLevelParam fillLevelParams = area.getFillLevelParam();
		fillLevelParams.setProvideFreeCapacity(true);
		fillLevelParams.setUnit("pcs");
		fillLevelParams.setSendOnDecrease(true);
		fillLevelParams.setSendOnAvailabilityChange(true);
		fillLevelParams.setSendCyclic(true);
		fillLevelParams.setCycleInterval(180000);

		entityGroup.setSdxpCsArea(area);
		core.getEntityGroups().put(groupName, entityGroup);

		groupElements.forEach(element -> {
			element.addGroup(groupName);
		});

		core.updateEntityGroups();
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		// Wraps core.logError so the helper methods can report problems without holding a Core
		// reference.
		var errorLogger = (Consumer<String>) (message) -> core.logError(this, message);

		List<SdxpSrmTpr> srms = SdxpSrmTprHelper.getSdxpSrmTprsWithSingleConveyorOutput(core, errorLogger);

		if (srms.isEmpty()) {
			String errMsg = "ERROR: no SRM(s) with SDXP controlled TPR found";
			core.logError(this, errMsg);
			JOptionPane.showMessageDialog(null, errMsg);
			return null;
		}

		srms.forEach(srm -> {
			core.logInfo(this, "found sdxp controlled srm tpr " + srm + " - entities=" + srm.getTprEntities());
		});

		List<Entity> entities = new ArrayList<>();

		// Arrays.sort on an object array needs SdxpSrmTpr to be Comparable, otherwise it throws
		// ClassCastException; the combo box lists the pairs in that sorted order.
		SdxpSrmTpr[] srmArray = srms.toArray(new SdxpSrmTpr[0]);
		Arrays.sort(srmArray);

		JComboBox<SdxpSrmTpr> comboBoxSrmSelection = new JComboBox<>(srmArray);
		// Index 0 always exists here because an empty list has already returned.
		comboBoxSrmSelection.setSelectedIndex(0);
		comboBoxSrmSelection.setToolTipText("<html>Select the SRM-TPR for which the fill level area group should be created.</html>");

		JCheckBox checkBoxCreateCounterGUI = new JCheckBox();
		checkBoxCreateCounterGUI.setSelected(true);
		checkBoxCreateCounterGUI.setToolTipText("<html>Create a label to display the fill level area count</html>");

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1, 9, 9));
		panel.add(DialogUtils.createLabelledComponent("SRM to configure:", comboBoxSrmSelection, 250, 125));
		panel.add(DialogUtils.createLabelledComponent("create fill level area counter entity:", checkBoxCreateCounterGUI, 250, 125));

		String title = "Adds FillLevel Group to SDXP controlled SRM-TPR";

		int result = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			SdxpSrmTpr selectedSrm = (SdxpSrmTpr) comboBoxSrmSelection.getSelectedItem();
			// The TPR count sets the length of the conveyor chain. For example, 3 TPR entities ask
			// for the start conveyor plus two more reached through single outputs.
			int nrTprPlaces = selectedSrm.getTprEntities().size();

			List<Entity> conveyors = SdxpSrmTprHelper.getConveyorSeries(selectedSrm.getMfsRelevantConveyor(), nrTprPlaces, errorLogger);
			if (conveyors == null) {
				String errMsg = "ERROR: cannot find " + nrTprPlaces + " single input/output sdxp conveyors in series starting from " + selectedSrm.getMfsRelevantConveyor();
				core.logError(this, errMsg);
				JOptionPane.showMessageDialog(panel, errMsg);
				return null;
			}

			String groupName = getGroupNameFromSrmTpr(selectedSrm.getTprGroupName());

			// A name collision does not abort; the current millisecond time is appended (e.g.
			// "RL-X-<millis>") and only a warning is logged.
			if (core.getEntityGroup(groupName) != null) {
				String oldGroupName = groupName;
				groupName += "-" + Long.toString(System.currentTimeMillis());
				core.logWarn(this, "entity group " + oldGroupName + " already exists! using different name=" + groupName);
			}

			// Group members are all TPR entities followed by the conveyor chain, whose first
			// element is the mfs-relevant conveyor.
			List<Entity> groupElements = new ArrayList<>(selectedSrm.getTprEntities());
			groupElements.addAll(conveyors);

			// Every member is checked before anything is created or changed, so a rejection leaves
			// the model untouched.
			for (Entity entity : groupElements) {
				List<EntityGroup> groups = entity.getEntityGroups();
				if (groups != null && !groups.isEmpty()) {
					String errMsg = "ERROR: entity " + entity.getId() + " already part of one or more groups (" + groups + ")";
					core.logError(this, errMsg);
					JOptionPane.showMessageDialog(panel, errMsg);
					return null;
				}
			}

			// The label is added to the returned list, while the group itself is registered in the
			// core either way.
			SdxpFillLevelAreaCounter counterGUI = null;
			if (checkBoxCreateCounterGUI.isSelected()) {
				counterGUI = createCounterGUI(groupName, selectedSrm.getMfsRelevantConveyor());
				entities.add(counterGUI);
			}
			createEntityGroup(core, groupName, groupElements);

			((AbstractSdxpConveyor) selectedSrm.getMfsRelevantConveyor()).setMfsRelevant(true);

			core.logInfo(this, "configured SDXP-TPR of SRM: " + selectedSrm.getSrmEntity().getId());
			core.logInfo(this, "mfsRelevant conveyor:       " + selectedSrm.getMfsRelevantConveyor());
			// Joins member ids with commas for the log, with no separator before the first id.
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (Entity entity : groupElements) {
				if (first) {
					first = false;
				} else {
					sb.append(",");
				}
				sb.append(entity.getId());
			}
			core.logInfo(this, "mfsRelevant conveyor:       " + selectedSrm.getMfsRelevantConveyor());
			core.logInfo(this, "new entity group:           " + groupName);
			core.logInfo(this, "group entities:             " + sb.toString());
			if (counterGUI != null) {
				core.logInfo(this, "fill level area counter:    entity=" + counterGUI.getId() + " title=" + counterGUI.getText());
			} else {
				core.logInfo(this, "fill level area counter:   --- none ---");
			}

			JOptionPane.showMessageDialog(panel, "SUCCESS: entity group " + groupName + " created (mfs relevant conveyor=" + selectedSrm.getMfsRelevantConveyor().getId() + ")");
		}
		// Empty when the dialog is cancelled; otherwise it holds the counter label if one was
		// requested.
		return entities;
	}

}
