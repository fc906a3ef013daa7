/*
 * Builds the runtime tab for an overhead circulation conveyor. The tab has a Force Start button, a
 * system error combo box and a Set Error button. Both buttons queue their work through the entity
 * core's addExternalEvent and then refresh the animation. Set Error applies the chosen error with
 * updateUnitError and then calls sendErrorStopList in the same event.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.translog.OverheadCirculationConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OverheadCirculationConveyorRuntimeDialog extends OverheadEntityRuntimeDialog {
	private static final long serialVersionUID = 1L;
	protected JComboBox<String> errors;

	public OverheadCirculationConveyorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(300, 320);
	}

	@Override
	public void onPrepare(Entity _entity) {
		prepareUnitSystemErrorComboBox(errors, (OverheadCirculationConveyor)entity);
		super.onPrepare(_entity);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		JPanel carrierTab = DialogUtils.createTabPanel("Circulation Conveyor", tabbedPane);
		carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrierTab.add(destroyPanel());
	}

	public JPanel destroyPanel() {
		JButton forceStartButton = DialogUtils.createButton("Force Start", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The cast happens at click time, so the queued Runnable force-starts the conveyor
				// that was shown when the button was pressed.
				OverheadCirculationConveyor conveyor = (OverheadCirculationConveyor)entity;
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						conveyor.forceStart();
					}
				});
				getAnimation().refresh();
			}
		});
		JButton errorOnButton = DialogUtils.createButton("Set Error", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					OverheadCirculationConveyor unit = (OverheadCirculationConveyor) entity;
					// The unit and the selected error are captured when the Runnable is
					// constructed at click time, not when it runs.
					String selectedItemSystemError = (String)errors.getSelectedItem();

					@Override
					public void run() {
						updateUnitError(selectedItemSystemError, unit);
						// The error stop list is sent right after the error is updated, so both
						// happen within one queued event.
						unit.sendErrorStopList();
					}
				});
				getAnimation().refresh();
			}
		});

		// The combo box is created after the button, which works because the listener reads it
		// only at click time.
		errors = new JComboBox<>();
		DialogUtils.enableAutoCompletion(errors);

		JPanel panel = new JPanel();
		// With five rows and only three components, GridLayout fills the top three cells and
		// leaves the bottom two empty.
		panel.setLayout(new GridLayout(5, 1, 5, 5));
		panel.add(forceStartButton);
		panel.add(DialogUtils.createLabelledComponent("System Error:", errors));
		panel.add(errorOnButton);
		return panel;
	}
}
