/*
 * Builds the runtime tab for a carrier thickness measurement unit. The tab has a system error
 * selector, a form for sending one CM telegram by hand (carrier id, TU type and thickness), and a
 * checkbox for automatic sending. onPrepare first lets the parent set the entity, then syncs the
 * checkbox and fills the error combo box through prepareUnitSystemErrorComboBox. The Set Error and
 * Send buttons queue their work through addExternalEvent, while the checkbox listener writes the
 * enabled flag directly.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.translog.OverheadCarrierThicknessMeasurement;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class OverheadCarrierThicknessMeasurementRuntimeDialog extends OverheadEntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	protected JComboBox<String> cmbErrors;
	private JCheckBox chkEnabled;

	public OverheadCarrierThicknessMeasurementRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(300, 400);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		JPanel carrierTab = DialogUtils.createTabPanel("Carrier Thickness Measurement", tabbedPane);
		carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrierTab.add(createPanel());
	}

	@Override
	public void onPrepare(Entity _entity) {
		super.onPrepare(_entity);
		this.chkEnabled.setSelected(((OverheadCarrierThicknessMeasurement)entity).getEnabled());
		prepareUnitSystemErrorComboBox(cmbErrors, (OverheadCarrierThicknessMeasurement)entity);
	}

	/**
	 * Returns the parsed value, or shows the given message and returns null. For example, "12"
	 * gives 12, while "12mm" or "" shows the message and gives null.
	 */
	private Integer tryParseIntOrShowError(String txt, String error) {
		Integer ret = null;
		try {
			ret = Integer.parseInt(txt);
		}
		catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(null, error);
		}

		return ret;
	}

	public JPanel createPanel() {
		cmbErrors = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(cmbErrors);

		JButton btnSetError = DialogUtils.createButton("Set Error", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					final OverheadCarrierThicknessMeasurement unit = (OverheadCarrierThicknessMeasurement) entity;
					// The field initializers run when the Runnable is built at click time, so the
					// selected error is captured then. Changing the combo box before the event
					// runs has no effect on it.
					final String selectedItemSystemError = (String)cmbErrors.getSelectedItem();

					@Override
					public void run() {
						updateUnitError(selectedItemSystemError, unit);
					}
				});
				getAnimation().refresh();
			}
		});

		JTextField txtCarrierId = new JTextField();
		// The TU type field starts at "1", so only the carrier id and thickness have to be typed
		// for a first send.
		JTextField txtCarrierTuType = new JTextField("1");
		JTextField txtCarrierThickness = new JTextField();

		JButton btnSendCMTelegram = DialogUtils.createButton("Send", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Parsing and the text reads happen at click time. Both parses always
				// run, so two messages can appear if both fields are invalid.
				Integer carrierTuType = tryParseIntOrShowError(txtCarrierTuType.getText(), "TU Type must be an integer");
				Integer thickness = tryParseIntOrShowError(txtCarrierThickness.getText(), "Thickness must be an integer");

				// Any failed parse stops the send without queuing anything. For example, TU type
				// "1" with thickness "abc" shows one message and sends nothing.
				if (carrierTuType == null || thickness == null) {
					return;
				}

				String carrierId = txtCarrierId.getText();
				// isBlank rejects both an empty id and a whitespace-only one such as "  ".
				if (carrierId == null || carrierId.isBlank()) {
					JOptionPane.showMessageDialog(null, "Carrier Id may not be empty");
					return;
				}

				final OverheadCarrierThicknessMeasurement unit = (OverheadCarrierThicknessMeasurement)entity;
				// The id, TU type and thickness have already been validated and are captured here,
				// so the queued telegram uses the values from the moment of the click.
				entity.getCore().addExternalEvent(() -> unit.sendCMTelegram(carrierId, carrierTuType, thickness));
				getAnimation().refresh();
			}
		});

		chkEnabled = new JCheckBox();
		// The enabled flag is set immediately inside the listener instead of being queued through
		// addExternalEvent like the buttons.
		chkEnabled.addActionListener(e -> {
			OverheadCarrierThicknessMeasurement carrierThicknessMeasureEntity = (OverheadCarrierThicknessMeasurement)entity;
			carrierThicknessMeasureEntity.setEnabled(chkEnabled.isSelected());
		});

		JPanel pnlEnabled = DialogUtils.createLabelledComponent("Autom. send:", chkEnabled);
		pnlEnabled.setToolTipText("When enabled and a carrier passes the entity, a random value for the thickness is sent (within range of thickness category).");

		JPanel panel = new JPanel();
		// Nine rows match the nine components added below.
		panel.setLayout(new GridLayout(9, 1, 5, 5));
		panel.add(cmbErrors);
		panel.add(btnSetError);
		panel.add(new JSeparator());
		panel.add(DialogUtils.createLabelledComponent("Carrier Id:", txtCarrierId));
		panel.add(DialogUtils.createLabelledComponent("TU Type:", txtCarrierTuType));
		panel.add(DialogUtils.createLabelledComponent("Thickness (in mm):", txtCarrierThickness));
		panel.add(btnSendCMTelegram);
		panel.add(new JSeparator());
		panel.add(pnlEnabled);
		return panel;
	}
}
