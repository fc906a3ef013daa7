/*
 * Menu action that puts the PBL gadgets into manual or automatic response mode, as chosen in a
 * confirm dialog with one radio button. When a gadget moves from manual to automatic while it
 * still holds order telegrams, the timeouts of its linked gadgets are restarted.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.PblGadget;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.util.List;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SwitchPblAutomatic implements UserFunction {

	@Override
	public String getTitle() {
		return "Switch PBL to automatic";
	}

	@Override
	public String getToolTip() {
		return "Toggle selected PBL gadget entities between manual and automatic response mode";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		Optional<Boolean> flag = getFlag();
		if (flag.isPresent()) {
			// Acts on every PblGadget in the core, not only the selected entities. The dialog only
			// sets every gadget to the chosen mode.
			for (Entity entity : core.getEntities()) {
				if (entity instanceof PblGadget) {
					PblGadget pblGadget = (PblGadget) entity;
					boolean oldResponseModeManual = pblGadget.isResponseModeManual();
					// Manual mode is the inverse of the radio button: selected means automatic.
					pblGadget.setResponseModeManual(!flag.get());
					// Only a real manual-to-automatic change with pending telegrams restarts
					// timeouts; gadgets already automatic trigger no restart, and each linked
					// gadget uses its own response timeout.
					if (oldResponseModeManual && !pblGadget.isResponseModeManual()) {
						if (!pblGadget.getOrderTelegrams().isEmpty()) {
							for (PblGadget linkedGadget : pblGadget.getLinkedGadgets()) {
								linkedGadget.startPblGadgetTimeOut(linkedGadget.getResponseTimeout());
							}
						}
					}
				}
			}
		}
		return true;
	}

	public Optional<Boolean> getFlag() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		JRadioButton input = new JRadioButton();
		DialogUtils.enableAutoFocus(input);
		panel.add(DialogUtils.createLabelledComponent("run model in PBL automatic mode?", input, 200, 50));

		int result = JOptionPane.showConfirmDialog(null, panel, "PBL automatic mode", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		// YES_OPTION has the same value as OK_OPTION, so OK returns the button state; Cancel or
		// closing returns empty and action changes nothing.
		if( result == JOptionPane.YES_OPTION) {
			return Optional.of(input.isSelected());
		} else {
			return Optional.empty();
		}
	}

	@Override
	public boolean enableInEditor() {
		return false;
	}

	@Override
	public boolean enableInAnimation() {
		return true;
	}
}
