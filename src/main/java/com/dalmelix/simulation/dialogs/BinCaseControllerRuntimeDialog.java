package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.BinCaseController;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Shows runtime information for a BinCaseController and offers a button to
 * synchronize its state.
 * 
 */
public class BinCaseControllerRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	public BinCaseControllerRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(300, 400);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPanel statusPanel = DialogUtils.createTabPanel("State", tabbedPane);
		statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		statusPanel.add(createStatePanel());
	}
	
	/**
	 * creates and initializes a GUI component that will be added to the
	 * runtime dialog of the bin case controller; its button triggers a
	 * status request on the controller
	 */
	public JPanel createStatePanel() {
		
		JButton stateButton = DialogUtils.createButton("Synchronize State",
				new ActionListener() {
					@Override
					synchronized public void actionPerformed(ActionEvent e) {
						entity.getCore().addExternalEvent(new Runnable() {
							
							@Override
							public void run() {
								BinCaseController binCaseController = (BinCaseController) entity;

								binCaseController.handleStatusRequest(0);
								
							}
						});
						getAnimation().refresh();
					}
				});
		
		JPanel statePanel = new JPanel();
		statePanel.setLayout(new GridLayout(1, 1, 5, 5));
		statePanel.add(stateButton);
		return statePanel;
	}
}
