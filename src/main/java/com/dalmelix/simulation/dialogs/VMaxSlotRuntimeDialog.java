/*
 * Runtime dialog for a VMaxSlot that adds a SlotErrors tab with a combo box of
 * PCXAFrameChannelErrorMessages names and a button that sets the chosen error on the slot.
 * onCreate builds the tab, the combo box and the button. onPrepare, which must come after it,
 * refills the box with a fixed list of 21 error names and then hands over to the base class. The
 * button listener turns the current selection back into the enum and passes it to setSlotErrors on
 * the dialog's current entity.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.PCXAFrameChannelErrorMessages;
import com.dalmelix.simulation.entities.VMaxSlot;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class VMaxSlotRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned in createErrorPanel during onCreate and refilled in onPrepare, so it is null until
	 * onCreate has run.
	 */
	protected JComboBox<String> slotErrorBox;

	public VMaxSlotRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(400, 200);
	}
	
	@Override
	public void onPrepare(Entity entity) {
		// The cast throws ClassCastException if the dialog is prepared for an entity that is not a
		// VMaxSlot.
		VMaxSlot vMaxSlot = (VMaxSlot) entity;
		prepareSlotErrorBox(vMaxSlot);
		super.onPrepare(entity);
	}
	
	private void prepareSlotErrorBox(VMaxSlot slot){
		JComboBox<String> jComboBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(jComboBox);
		
		// Clearing first keeps the box at exactly these 21 entries when the dialog is prepared
		// again, instead of appending a second copy.
		slotErrorBox.removeAllItems();
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.OK.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.ABORTED.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.COUNTING.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.DIFFERENCE.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.DISCONNECTED.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.DOWNLOAD.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.EMPTY.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.FLASHING.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.INACTIVE.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.INDEX.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.MAINTENANCE.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.MUCH.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.OFF.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.OVERLOAD.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.POSITION.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.PROGRESS.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.RESET.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.SENSOR.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.STUCK.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.UNKNOWN.toString());
		slotErrorBox.addItem(PCXAFrameChannelErrorMessages.VALVE.toString());
	}

	@Override
	public void onCreate() {
		JPanel errorTab = DialogUtils.createTabPanel("SlotErrors", this.tabbedPane);
		errorTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		errorTab.add(this.createErrorPanel());
	}
	
	private JPanel createErrorPanel(){
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(10, 1, 5, 5));
				
		this.slotErrorBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(this.slotErrorBox);
		
		panel.add(DialogUtils.createLabelledComponent("SlotError: ", this.slotErrorBox, 150, 200));

		JButton forceErrorButton = DialogUtils.createButton("Set Slot to Error: ", new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				VMaxSlot vMaxSlot = (VMaxSlot) entity;
				// A null or empty selection leaves the slot unchanged.
				if (slotErrorBox.getSelectedItem() != null && !slotErrorBox.getSelectedItem().equals("")) {
					String errorName = (String) slotErrorBox.getSelectedItem();
					// valueOf matches a constant's declared name, so this relies on toString
					// returning that name; any text that names no constant makes valueOf throw
					// IllegalArgumentException.
					vMaxSlot.setSlotErrors(PCXAFrameChannelErrorMessages.valueOf(errorName));
				}
			}
		});
		
		panel.add(forceErrorButton);
		
		return panel;
	}

	

}
