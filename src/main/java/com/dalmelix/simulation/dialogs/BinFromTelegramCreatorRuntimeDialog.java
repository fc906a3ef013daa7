/*
 * Runtime dialog with a single action that toggles the interrupt state of a bin creator. onCreate
 * adds a Bins tab holding one button. Each click queues switchInterrupt as an external event on
 * the entity's core and then asks the animation to refresh, so the switch happens when the core
 * processes the event.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.BinFromTelegramCreator;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class BinFromTelegramCreatorRuntimeDialog extends EntityRuntimeDialog {
	
	private static final long serialVersionUID = 1L;

	// CONSTRUCTOR

	public BinFromTelegramCreatorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(360, 480);
	}
	
	public void onCreate() {
		super.onCreate();
		JPanel binTab = DialogUtils.createTabPanel("Bins", tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createBinPanel());
	}

	// BIN TAB

	public JPanel createBinPanel() {
		// INTERRUPT ON/OFF
		JButton interrupButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						// The cast runs inside the event, so it fails only when the core executes
						// it if the dialog holds another entity type.
						BinFromTelegramCreator creator = (BinFromTelegramCreator) entity;
						creator.switchInterrupt();
					}
				});
				getAnimation().refresh();
			}
		});
		// PANEL
		JPanel panel = new JPanel();
		// The 11-row grid holds one button, so the button sits in the top row and the panel's
		// preferred height leaves ten empty rows below it.
		panel.setLayout(new GridLayout(11, 1, 5, 5));
		panel.add(interrupButton);
		return panel;
	}

}
