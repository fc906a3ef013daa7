/*
 * Runtime dialog for a Weasel with one tab that shows its id, serial number, mode and last
 * waypoint, plus an editable battery value. Each of the three buttons queues a Runnable on the
 * simulation core that changes the weasel. That Runnable then schedules refreshFields on the Swing
 * event thread through refreshFieldsLater. onPrepare fills the fields directly when the dialog is
 * bound, and this dialog changes the weasel only from inside those core events.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.weasel.Weasel;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class WeaselRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;
	protected JTextField weaselId;
	protected JTextField weaselSerial;
	protected JTextField weaselMode;
	protected JTextField lastWaypoint;
	protected JTextField weaselBattery;

	public WeaselRuntimeDialog(JFrame parent) {
		super(parent);
		this.setSize(360, 380);
	}

	public void onCreate() {
		super.onCreate();

		// create tab "weasel"
		JPanel binTab = DialogUtils.createTabPanel("Weasel", this.tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createWeaselPanel());
	}

	public JPanel createWeaselPanel() {
		// action listener "apply battery value" button
		JButton applyValueButton = DialogUtils.createButton("Apply Battery Value", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {																
				// Each change runs as an external event on the core, and the fields are refreshed
				// on the Swing thread after the change.
				final String batteryText = weaselBattery.getText();
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						Weasel weasel = (Weasel)entity;
						weasel.setBatteryStatus(Double.valueOf(batteryText));
						refreshFieldsLater(weasel);
					}
				});				
				getAnimation().refresh();
			}
		});
		
		// action listener "restart weasel" button
		JButton restartButton = DialogUtils.createButton("Restart Weasel", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {																
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						Weasel weasel = (Weasel)entity;
						// Clears these five mode flags before reconfiguration; automatic and error
						// state are not set by this button.
						weasel.setInManualMode(false);
						weasel.setInSemiAutomaticMode(false);
						weasel.setInStandbyMode(false);
						weasel.setInSleepMode(false);
						weasel.setInChargingMode(false);
						weasel.reconfiguration();
						refreshFieldsLater(weasel);
					}
				});				
				getAnimation().refresh();
			}
		});
		
		// action listener "battery exchange" button
		JButton batteryChangedButton = DialogUtils.createButton("Battery Exchange", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {																
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						Weasel weasel = (Weasel)entity;
						weasel.setInManualMode(false);
						weasel.setInSemiAutomaticMode(false);
						weasel.setInStandbyMode(false);
						weasel.setInSleepMode(false);
						weasel.setInChargingMode(false);
						// Same flag reset as Restart, plus a full battery of 100.0 and a discharge
						// rate of 0.0, both set before reconfiguration so it runs with the new
						// values.
						weasel.setBatteryStatus(100.0);
						weasel.setDischargeRate(0.0);
						weasel.reconfiguration();
						refreshFieldsLater(weasel);
					}
				});				
				getAnimation().refresh();
			}
		});
		
		// create text fields
		weaselId = new JTextField("ID");
		weaselId.setEditable(false);
		weaselSerial = new JTextField("Serial");
		weaselSerial.setEditable(false);
		weaselMode = new JTextField("Mode");
		weaselMode.setEditable(false);
		// Battery is the only editable field, and its text feeds the Apply Battery Value button.
		weaselBattery = new JTextField("Battery");
		lastWaypoint =new JTextField("Last waypoint");
		lastWaypoint.setEditable(false);
		
		// create layout, labels and edit components
		JPanel panel = new JPanel();
		// Fifteen single-column rows for eight components, so each row gets a fifteenth of the
		// height and the remaining rows stay empty.
		panel.setLayout(new GridLayout(15, 1, 5, 5));

		// add label and component
		panel.add(DialogUtils.createLabelledComponent("ID:", weaselId));
		panel.add(DialogUtils.createLabelledComponent("Serial number:", weaselSerial));
		panel.add(DialogUtils.createLabelledComponent("Mode:", weaselMode));
		panel.add(DialogUtils.createLabelledComponent("Battery:", weaselBattery));
		panel.add(DialogUtils.createLabelledComponent("Last waypoint:", lastWaypoint));	
		panel.add(applyValueButton);
		panel.add(restartButton);
		panel.add(batteryChangedButton);

		return panel;
	}	

	@Override
	public void onPrepare(Entity preparedEntity) {
		super.onPrepare(preparedEntity);

		// cast weasel
		Weasel weasel = (Weasel)preparedEntity;				

		// generate text fields
		refreshFields(weasel);
	}

	private void refreshFieldsLater(final Weasel weasel) {
		// Defers refreshFields so the text fields are written on the event dispatch thread, as
		// Swing requires, rather than from inside the core event.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				refreshFields(weasel);
			}
		});
	}

	private void refreshFields(Weasel weasel) {
		// generate text fields
		weaselId.setText(weasel.getWeaselId());
		weaselSerial.setText(Integer.toString(weasel.getSerialNumber()));
		String mode = "";
		// The checks are ordered by priority: automatic wins unless charging, so automatic plus
		// charging shows "charging", and error outranks manual; with no flag set the field is
		// empty.
		if (weasel.isInAutomaticMode() && !weasel.isInChargingMode()) mode = "automatic";
		else if (weasel.isInChargingMode()) mode = "charging";
		else if (weasel.isInErrorMode()) mode = "error";
		else if (weasel.isInManualMode()) mode = "manual";
		else if (weasel.isInSemiAutomaticMode()) mode = "semi automatic";
		else if (weasel.isInSleepMode()) mode = "sleep";
		else if (weasel.isInStandbyMode()) mode = "stand by";
		weaselMode.setText(mode);
		weaselBattery.setText(Double.toString(weasel.getBatteryStatus()));
		String waypoint = "";
		// A null last waypoint is shown as "n/a"; otherwise its numeric waypoint code is shown.
		if (weasel.getLastWaypoint() == null) waypoint = "n/a";
		else waypoint = Integer.toString(weasel.getLastWaypoint().getWaypointCode());
		lastWaypoint.setText(waypoint);
	}
}
