/*
 * Runtime dialog bound to one overhead error robot at construction, with buttons that switch the
 * robot's interrupted flag and a label showing its active seed. The tab is built in the
 * constructor. Each switch is queued as an external event on the robot's core, and the animation
 * is refreshed afterwards. toString names the dialog after the robot's runtime class.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.AbstractOverheadErrorRobot;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OverheadErrorRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	private final String dialogName;
	private final AbstractOverheadErrorRobot<?> controlledEntity;

	/**
	 * The dialog name comes from the robot's simple class name, so a robot class named X gives
	 * "XDialog".
	 */
	public <T extends AbstractOverheadErrorRobot<?>> OverheadErrorRuntimeDialog(JFrame parent, T entity) {
		super(parent);
		setSize(300, 400);
		dialogName = entity.getClass().getSimpleName() + "Dialog";
		controlledEntity = entity;

		createContent();
	}

	private void createContent() {
		JPanel stateTab = DialogUtils.createTabPanel("Error Robot", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createPanel());
	}

	public JPanel createPanel() {

		JButton onButton = DialogUtils.createButton("Switch Robot On", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// true interrupts the robot and false clears the interruption; the change runs
				// when the core processes the queued event.
				controlledEntity.getCore().addExternalEvent(() -> controlledEntity.setInterrupted(false));
				getAnimation().refresh();
			}
		});

		JButton offButton = DialogUtils.createButton("Switch Robot Off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				controlledEntity.getCore().addExternalEvent(() -> controlledEntity.setInterrupted(true));
				getAnimation().refresh();
			}
		});

		// The seed text is captured once when the panel is built and is not updated by this code
		// afterwards.
		JLabel activeSeed = new JLabel("activeSeed=" + controlledEntity.getActiveSeed());

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(3, 1, 5, 5));

		panel.add(onButton);
		panel.add(offButton);
		panel.add(activeSeed);

		return panel;
	}

	@Override
	public String toString() {
		// Uses the inherited entity field, not controlledEntity; until it is set the id suffix is
		// left off, giving "XDialog" rather than "XDialog[id]".
		if (entity == null) {
			return dialogName;
		}
		return dialogName + "[" + entity.getId() + "]";
	}

}
