/*
 * Gives a pallet controller a runtime dialog with a single button that has the controller handle
 * status requests. The click queues a Runnable on the entity's core through addExternalEvent and
 * then refreshes the animation. When the Runnable runs, it calls handleStatusRequest and then
 * handleStatusSpecialDevicesRequest, both with 0.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.PalletController;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PalletControllerRuntimeDialog extends EntityRuntimeDialog{

	private static final long serialVersionUID = 1L;

	public PalletControllerRuntimeDialog(JFrame parent) {
		super(parent);
		
		setSize(360, 480);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		//Tab
		JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createStatePanel());
	}
	
	public JPanel createStatePanel() {
		JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				PalletControllerRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						PalletController controller = (PalletController)PalletControllerRuntimeDialog.this.entity;
						
						// The general status request is handled before the special-devices one.
						controller.handleStatusRequest(0);

						controller.handleStatusSpecialDevicesRequest(0);
					}
				});
				PalletControllerRuntimeDialog.this.getAnimation().refresh();
			}
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 1, 5, 5));
		
		panel.add(stateButton);
		
		return panel;
	}
	
}
