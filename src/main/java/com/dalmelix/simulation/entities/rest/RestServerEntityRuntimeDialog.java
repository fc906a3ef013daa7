/*
 * Runtime dialog with a single tab holding Start Server and Stop Server buttons. Each button calls
 * the matching method on the RestServerEntity the dialog belongs to, then refreshes the animation
 * so the new state color shows.
 */
package com.dalmelix.simulation.entities.rest;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog that allows the user to start and stop the SpringBoot REST server
 *
 */
public class RestServerEntityRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	public RestServerEntityRuntimeDialog(JFrame parent) {
		super(parent);

		setLayout(new BorderLayout());
		setSize(230, 160);
		setLocationRelativeTo(null);

		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// onCreate adds its tab to tabbedPane, so the pane must be created before the call. The
		// dialog starts hidden.
		onCreate();
		add(tabbedPane, BorderLayout.CENTER);
		setVisible(false);
	}

	@Override
	public void onCreate() {
		JPanel startstopTab = DialogUtils.createTabPanel("Rest Server Start/Stop", tabbedPane);
		startstopTab.setLayout(new FlowLayout(FlowLayout.CENTER));
		startstopTab.add(createStartStopTab());
	}

	public Component createStartStopTab() {
		JButton startButton = DialogUtils.createButton("Start Server", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The entity field comes from the base dialog. The cast relies on this dialog
				// being created only by RestServerEntity.getRuntimeDialog.
				RestServerEntity connector = (RestServerEntity) entity;
				connector.startSpringRestServer();
				getAnimation().refresh();
			}
		});

		JButton stopButton = DialogUtils.createButton("Stop Server", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				RestServerEntity connector = (RestServerEntity) entity;
				connector.stopSpringRestServer();
				getAnimation().refresh();
			}
		});

		JPanel panel = new JPanel();
		// Two rows in one column with 5 pixel gaps, placing the start button above the stop
		// button.
		panel.setLayout(new GridLayout(2, 1, 5, 5));

		panel.add(startButton);
		panel.add(stopButton);

		return panel;
	}

}
