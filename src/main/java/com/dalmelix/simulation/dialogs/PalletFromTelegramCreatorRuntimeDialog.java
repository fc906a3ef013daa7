/*
 * Shows a runtime dialog for a PalletFromTelegramCreator with a "Pallets" tab holding one button.
 * The button queues switchInterrupt on the entity's core through addExternalEvent and then
 * requests an animation refresh.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.PalletFromTelegramCreator;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PalletFromTelegramCreatorRuntimeDialog extends EntityRuntimeDialog {

	/** Constant serial version UID. */
	private static final long serialVersionUID = 1L;

	public PalletFromTelegramCreatorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(500, 620);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPanel palletTab = DialogUtils.createTabPanel("Pallets", tabbedPane);
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		palletTab.add(createPalletPanel());
	}

	public JPanel createPalletPanel() {
		JButton interuptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The toggle runs as a core external event rather than on the Swing thread. The
				// cast assumes the dialog was prepared with a PalletFromTelegramCreator.
				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						PalletFromTelegramCreator creator = (PalletFromTelegramCreator) entity;
						creator.switchInterrupt();
					}
				});
				getAnimation().refresh();
			}
		});

		JPanel panel = new JPanel();
		// The grid reserves 17 equal rows, but only the single button is added.
		panel.setLayout(new GridLayout(17, 1, 5, 5));
		panel.add(interuptButton);
		return panel;
	}

}
