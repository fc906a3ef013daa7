/*
 * Runtime dialog for an ImportRobotRack that adds an Import tab with one button, which queues a
 * database import on the entity's simulation core and then refreshes the animation.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ImportRobotRack;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ImportRobotRackRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
	
	public ImportRobotRackRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(360, 480);
	}
	
	
	/**
	 * entity comes from the superclass and must be an ImportRobotRack, or the cast inside the
	 * queued Runnable fails.
	 */
	public JPanel createImportPanel() {
		final JButton importButton =
			DialogUtils.createButton("Import data from Database", new ActionListener() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public synchronized void actionPerformed(ActionEvent e) {
					// The import runs in a Runnable queued through addExternalEvent rather than in
					// the click handler itself.
					entity.getCore().addExternalEvent(new Runnable() {
						/**
						 * {@inheritDoc}
						 */
						@Override
						public void run() {
							ImportRobotRack robot =
								(ImportRobotRack) entity;
							robot.importDataFromDatabase();
						}
					});
					getAnimation().refresh();
				}
		});
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1, 5, 5));
		panel.add(importButton);
		return panel;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		// The superclass setup runs first; the Import tab is then added to tabbedPane with a
		// left-aligned flow layout.
		super.onCreate();
		JPanel robotTab = DialogUtils.createTabPanel("Import", tabbedPane);
		robotTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		robotTab.add(createImportPanel());
	}	

}
