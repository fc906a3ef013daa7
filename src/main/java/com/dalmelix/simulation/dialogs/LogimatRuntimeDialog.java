/*
 * Runtime dialog that lets the user inspect and force a Logimat's state while the simulation runs.
 * onCreate adds Settings, Supports and Trays tabs. The Settings tab holds checkboxes for auto-on
 * and error state, a combo of Logimat.Error values for the next forced error, and integer fields
 * for measured and maximum height and weight and the PLC id. onPrepare copies the logimat's
 * current values into these controls, and each control's listener writes its value straight back
 * to the entity as soon as the user changes it, with no OK step. show opens a tray, support or
 * opening dialog when the logimat has such an item selected, and otherwise shows itself.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.Logimat;
import com.dalmelix.simulation.entities.LogimatOpening;
import com.dalmelix.simulation.entities.LogimatSupport;
import com.dalmelix.simulation.entities.LogimatTray;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LogimatRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	protected JCheckBox autoOn;
	protected JCheckBox error;
	protected JTextField measuredHeight;
	protected JTextField measuredWeight;
	protected JTextField maximumHeight;
	protected JTextField maximumWeight;
	protected JTextField plcId;
	protected JComboBox<String> comboError;
	protected LogimatSupportsPanel supportPanel;
	protected LogimatTraysPanel trayPanel;

	public LogimatRuntimeDialog(JFrame parent) {
		super(parent);

		setSize(600, 650);
		pack();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		supportPanel = new LogimatSupportsPanel(this);
		trayPanel = new LogimatTraysPanel(this);

		final JPanel statusTab = DialogUtils.createTabPanel("Settings", tabbedPane);
		final JPanel supportsTab = DialogUtils.createTabPanel("Supports", tabbedPane);
		final JPanel traysTab = DialogUtils.createTabPanel("Trays", tabbedPane);

		statusTab.add(createStatusPanel());
		supportsTab.add(supportPanel);
		traysTab.add(trayPanel);
	}

	public JPanel createStatusPanel() {
		autoOn = new JCheckBox();
		error = new JCheckBox();
		comboError = new JComboBox<>();
		measuredHeight = new JTextField();
		measuredWeight = new JTextField();
		maximumHeight = new JTextField();
		maximumWeight = new JTextField();
		plcId = new JTextField();

		// The combo is filled in Error.values() order, so combo index i is the i-th constant;
		// onPrepare relies on this when it picks the selection.
		for (final Logimat.Error err : Logimat.Error.values()) {
			comboError.addItem(err.toString());
		}

		// Checkbox clicks go straight to the entity through the setters below; there is no
		// separate apply step.
		autoOn.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				setAutoON();
			}
		});

		error.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				setError();
			}
		});

		comboError.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setComboError();
			}
		});

		// keyReleased fires on every keystroke, so the text is parsed and written after each key.
		// setText in onPrepare fires no key event and so writes nothing back.
		measuredHeight.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setMeasuredHeight();
			}
		});

		measuredWeight.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setMeasuredWeight();
			}
		});

		maximumHeight.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setMaximumHeight();
			}
		});

		maximumWeight.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setMaximumWeight();
			}
		});

		plcId.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setPlcId();
			}
		});

		final JPanel panel = new JPanel();
		// Eighteen fixed rows hold eight labelled components, so each row gets one eighteenth of
		// the panel height and the lower rows stay empty.
		panel.setLayout(new GridLayout(18, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Auto ON:", autoOn));
		panel.add(DialogUtils.createLabelledComponent("Error state:", error));
		panel.add(DialogUtils.createLabelledComponent("Force error:", comboError));
		panel.add(DialogUtils.createLabelledComponent("Measured height:", measuredHeight));
		panel.add(DialogUtils.createLabelledComponent("Measured weight:", measuredWeight));
		panel.add(DialogUtils.createLabelledComponent("Maximum height:", maximumHeight));
		panel.add(DialogUtils.createLabelledComponent("Maximum weight:", maximumWeight));
		panel.add(DialogUtils.createLabelledComponent("PLC ID:", plcId));

		return panel;
	}

	private void setAutoON() {
		final Logimat logimat = (Logimat) entity;

		// getSelectedObjects returns null when the box is unchecked, so null means auto-on is
		// switched off.
		if (autoOn.getSelectedObjects() == null) {
			logimat.setAutoON(false);
		} else {
			logimat.setAutoON(true);
		}

		// The error box is re-read from the entity so it shows whatever state the logimat reports
		// after the change; setSelected fires no action event, so this does not re-enter setError.
		error.setSelected(logimat.isErrorState());
	}

	private void setError() {
		final Logimat logimat = (Logimat) entity;

		if (error.getSelectedObjects() == null) {
			logimat.setErrorState(false);
		} else {
			logimat.setErrorState(true);
		}

		// Mirrors setAutoON: the auto-on box is refreshed from the entity, and setSelected does
		// not trigger setAutoON.
		autoOn.setSelected(logimat.isAutoON());
	}

	private void setComboError() {
		final Logimat logimat = (Logimat) entity;

		for (final Logimat.Error err : Logimat.Error.values()) {
			// valueOf turns the selected text into a constant; the loop stops at the first equal
			// constant and passes it to the entity as the next error.
			if (Logimat.Error.valueOf(comboError.getSelectedItem().toString()) == err) {
				logimat.setNextError(err);
				break;
			}
		}
	}

	protected void setMeasuredHeight() {
		try {
			// Text that is not an int, such as "", "12a" or a number above Integer.MAX_VALUE,
			// throws and is ignored, so the logimat keeps its previous value; typing "1" then "2"
			// sets 1 and then 12.
			final int number = Integer.parseInt(measuredHeight.getText());
			final Logimat logimat = (Logimat) entity;
			logimat.setMeasuredHeight(number);
		} catch (final Exception e) {
		}
	}

	protected void setMeasuredWeight() {
		try {
			// Follows the same parse-or-ignore rule as setMeasuredHeight.
			final int number = Integer.parseInt(measuredWeight.getText());
			final Logimat logimat = (Logimat) entity;
			logimat.setMeasuredWeight(number);
		} catch (final Exception e) {
		}
	}

	protected void setMaximumHeight() {
		try {
			// Follows the same parse-or-ignore rule as setMeasuredHeight.
			final int number = Integer.parseInt(maximumHeight.getText());
			final Logimat logimat = (Logimat) entity;
			logimat.setMaximumHeight(number);
		} catch (final Exception e) {
		}
	}

	protected void setMaximumWeight() {
		try {
			// Follows the same parse-or-ignore rule as setMeasuredHeight.
			final int number = Integer.parseInt(maximumWeight.getText());
			final Logimat logimat = (Logimat) entity;
			logimat.setMaximumWeight(number);
		} catch (final Exception e) {
		}
	}

	protected void setPlcId() {
		try {
			// Follows the same parse-or-ignore rule as setMeasuredHeight.
			final int number = Integer.parseInt(plcId.getText());
			final Logimat logimat = (Logimat) entity;
			logimat.setPlcId(number);
		} catch (final Exception e) {
		}
	}

	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		final Logimat logimat = (Logimat) pEntity;

		autoOn.setSelected(logimat.isAutoON());
		error.setSelected(logimat.isErrorState());

		// position counts constants in values() order, matching the combo's fill order; e.g. a
		// next error that is the third constant selects index 2. If nothing matches, such as a
		// null next error, the selection is left unchanged.
		int position = 0;

		for (final Logimat.Error err : Logimat.Error.values()) {
			if (logimat.getNextError() == err) {
				comboError.setSelectedIndex(position);
				break;
			}

			position++;
		}

		measuredHeight.setText(Integer.toString(logimat.getMeasuredHeight()));
		measuredWeight.setText(Integer.toString(logimat.getMeasuredWeight()));
		maximumHeight.setText(Integer.toString(logimat.getMaximumHeight()));
		maximumWeight.setText(Integer.toString(logimat.getMaximumWeight()));
		plcId.setText(Integer.toString(logimat.getPlcId()));

		// The Supports and Trays tabs are reloaded from the same logimat as the Settings controls.
		supportPanel.onPrepare(logimat);
		trayPanel.onPrepare(logimat);
	}

	@Override
	public void show(Animation pAnimation, Entity pEntity) {
		// Stored so that the Settings listeners, which cast entity, act on this logimat.
		entity = pEntity;
		animation = pAnimation;

		onPrepare(pEntity);
		final Logimat logimat = (Logimat) pEntity;

		// Unlike the edit dialog, a selected opening is handled too, through the runtime opening
		// dialog; in every sub-dialog case this dialog itself stays hidden.
		if (logimat.getSelectedItem() instanceof LogimatTray) {
			final LogimatTrayEditDialog trayDialog = new LogimatTrayEditDialog(this);
			trayDialog.show(logimat, (LogimatTray) logimat.getSelectedItem());
		} else if (logimat.getSelectedItem() instanceof LogimatSupport) {
			final LogimatSupportEditDialog supportDialog = new LogimatSupportEditDialog(this);
			supportDialog.show(logimat, (LogimatSupport) logimat.getSelectedItem());
		} else if (logimat.getSelectedItem() instanceof LogimatOpening) {
			final LogimatOpeningRuntimeDialog openingDialog = new LogimatOpeningRuntimeDialog(this);
			openingDialog.show(logimat, (LogimatOpening) logimat.getSelectedItem());
		} else {
			setTitle(pEntity.getId() + " [" + pEntity.getClass().getSimpleName() + "]");
			setVisible(true);
		}
	}
}
