/*
 * A runtime editing dialog for a PCXAFrame2 entity, with a Channels tab and a Flags tab. The
 * Channels tab has three range rows, each with from/to bounds, a status and an error. The Flags
 * tab has four check boxes. onCreate builds both tabs and creates every widget field, and
 * onPrepare copies the entity's current state into those widgets, so onPrepare relies on onCreate
 * having run first. Each Apply or Clear button does not change the entity directly: it wraps the
 * change in a Runnable passed to entity.getCore().addExternalEvent, then refreshes the animation.
 * Listeners link the status and error combo boxes of each row.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.PCXAFrameChannelErrorMessages;
import com.dalmelix.simulation.entities.PCXAFrameRangeErr;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ChannelStatusMessages;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrameRangeStatus;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematAdditional;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematProduct;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematReaderr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematUnknown;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PCXAFrame2RuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Each check box mirrors one boolean entity flag: onPrepare loads them and "Apply flags"
	 * writes them back.
	 */
	protected JCheckBox readerr;
	protected JCheckBox unknown;
	protected JCheckBox product;
	protected JCheckBox additional;

	protected ResponsePematReaderr freaderr;
	protected ResponsePematProduct fproduct;
	protected ResponsePematAdditional fadditional;
	protected ResponsePematUnknown funknown;

	/**
	 * The bounds are held as text and parsed only on Apply. A bound of 0 marks a row as unused.
	 */
	protected JTextField range1From;
	protected JTextField range1To;
	protected JTextField range2From;
	protected JTextField range2To;
	protected JTextField range3From;
	protected JTextField range3To;

	/**
	 * Each error box is paired with the status box of the same row by addListenerToComboBoxes.
	 */
	protected JComboBox<PCXAFrameChannelErrorMessages> rangeError1CB;
	protected JComboBox<PCXAFrameChannelErrorMessages> rangeError2CB;
	protected JComboBox<PCXAFrameChannelErrorMessages> rangeError3CB;

	protected JComboBox<PCXAFrame2ChannelStatusMessages> rangeStatus1CB;
	protected JComboBox<PCXAFrame2ChannelStatusMessages> rangeStatus2CB;
	protected JComboBox<PCXAFrame2ChannelStatusMessages> rangeStatus3CB;

	public PCXAFrame2RuntimeDialog(JFrame parent) {
		super(parent);
		setSize(745, 620);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		JPanel channelsTab = DialogUtils.createTabPanel("Channels", tabbedPane);
		channelsTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		channelsTab.add(createChannelPanel());

		JPanel flagsTab = DialogUtils.createTabPanel("Flags", tabbedPane);
		flagsTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		flagsTab.add(createFlagsPanel());
	}

	private Component createChannelPanel() {
		JPanel channelPanel = new JPanel(new GridLayout(2, 1, 0, 25));
		channelPanel.add(createErrorPanel());

		return channelPanel;
	}

	/**
	 * Rejects a zero bound or reversed bounds. Equal or negative bounds pass, for example (5,5)
	 * true, (-3,-1) true, (0,4) false, (6,2) false.
	 */
	private boolean basicRangeCheck(int rangeFrom, int rangeTo) {
		if (rangeFrom == 0 || rangeTo == 0 || rangeFrom > rangeTo) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false only for unparsable text, or for a failing range whose status or error is not
	 * OK. For example, "0"/"0" with OK/OK returns true without registering anything, "0"/"0" with
	 * DEFECTIVE returns false, and an empty field makes parseInt throw, which returns false.
	 */
	private boolean registerChannelConfigurations(int rangeCounter, JTextField rangeFrom, JTextField rangeTo,
			PCXAFrame2ChannelStatusMessages statusMessage, PCXAFrameChannelErrorMessages errorMessage) {
		// This cast sits outside the try, so a ClassCastException is not turned into a false
		// result.
		PCXAFrame2 aframe = (PCXAFrame2) entity;
		try {
			int from = Integer.parseInt(rangeFrom.getText());
			int to = Integer.parseInt(rangeTo.getText());

			// Status and errors are registered under the same rangeCounter key, which onPrepare
			// relies on when it looks a key up in both maps.
			if (basicRangeCheck(from, to)) {
				aframe.registerChannelStatus(rangeCounter, Integer.parseInt(rangeFrom.getText()),
						Integer.parseInt(rangeTo.getText()), statusMessage);
				aframe.registerChannelErrors(rangeCounter, Integer.parseInt(rangeFrom.getText()),
						Integer.parseInt(rangeTo.getText()), errorMessage);
			} else if (statusMessage == PCXAFrame2ChannelStatusMessages.OK
					&& errorMessage == PCXAFrameChannelErrorMessages.OK) {
				// an unusable range with OK status and error is not an input error
			} else {
				return false;
			}
			return true;
		} catch (NumberFormatException x) {
			return false;
		}
	}

	private Component createErrorPanel() {
		JButton applyButton = DialogUtils.createButton("Apply", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// All three rows are checked with no early exit, so valid rows are still
						// registered when another row fails, and at most one error message is
						// shown.
						boolean inputError = false;
						if (!registerChannelConfigurations(1, range1From, range1To,
								(PCXAFrame2ChannelStatusMessages) rangeStatus1CB.getSelectedItem(),
								(PCXAFrameChannelErrorMessages) rangeError1CB.getSelectedItem())) {
							inputError = true;
						}
						if (!registerChannelConfigurations(2, range2From, range2To,
								(PCXAFrame2ChannelStatusMessages) rangeStatus2CB.getSelectedItem(),
								(PCXAFrameChannelErrorMessages) rangeError2CB.getSelectedItem())) {
							inputError = true;
						}
						if (!registerChannelConfigurations(3, range3From, range3To,
								(PCXAFrame2ChannelStatusMessages) rangeStatus3CB.getSelectedItem(),
								(PCXAFrameChannelErrorMessages) rangeError3CB.getSelectedItem())) {
							inputError = true;
						}

						if (inputError) {
							// invokeLater posts the error message to the Swing event thread,
							// whichever thread runs the queued event.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									DialogUtils.showError("Invalid channel range!", getParent());
								}
							});
						}
					}
				});
				getAnimation().refresh();
			}
		});

		JButton clearButton = DialogUtils.createButton("Clear", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// Clears both entity maps and then returns every widget to its default,
						// all inside one queued event.
						PCXAFrame2 aframe = (PCXAFrame2) entity;
						aframe.clearChannelErrors();
						aframe.clearChannelStatus();
						resetComponents();
					}
				});
				getAnimation().refresh();
			}
		});

		JLabel RangeLbl1 = new JLabel("Range 1");
		RangeLbl1.setPreferredSize(new Dimension(60, 20));
		JLabel RangeLbl2 = new JLabel("Range 2");
		RangeLbl2.setPreferredSize(new Dimension(60, 20));
		JLabel RangeLbl3 = new JLabel("Range 3");
		RangeLbl3.setPreferredSize(new Dimension(60, 20));

		// The "0" default makes an untouched row fail basicRangeCheck, and with OK/OK it is
		// skipped silently on Apply.
		range1From = new JTextField("0");
		range1From.setPreferredSize(new Dimension(40, 20));
		range1To = new JTextField("0");
		range1To.setPreferredSize(new Dimension(40, 20));
		range2From = new JTextField("0");
		range2From.setPreferredSize(new Dimension(40, 20));
		range2To = new JTextField("0");
		range2To.setPreferredSize(new Dimension(40, 20));
		range3From = new JTextField("0");
		range3From.setPreferredSize(new Dimension(40, 20));
		range3To = new JTextField("0");
		range3To.setPreferredSize(new Dimension(40, 20));

		// The three combo boxes share one values array. resetComponents later selects index 0 of
		// this order.
		PCXAFrameChannelErrorMessages[] values = PCXAFrameChannelErrorMessages.values();
		rangeError1CB = new JComboBox<PCXAFrameChannelErrorMessages>(values);
		rangeError2CB = new JComboBox<PCXAFrameChannelErrorMessages>(values);
		rangeError3CB = new JComboBox<PCXAFrameChannelErrorMessages>(values);

		PCXAFrame2ChannelStatusMessages[] valuesStatus = PCXAFrame2ChannelStatusMessages.values();
		rangeStatus1CB = new JComboBox<PCXAFrame2ChannelStatusMessages>(valuesStatus);
		rangeStatus2CB = new JComboBox<PCXAFrame2ChannelStatusMessages>(valuesStatus);
		rangeStatus3CB = new JComboBox<PCXAFrame2ChannelStatusMessages>(valuesStatus);

		JPanel panel = new JPanel();
		// Five columns with rows added as needed: 22 cells give a header row, three range rows and
		// a last row holding only the two buttons.
		panel.setLayout(new GridLayout(0, 5, 5, 5));
		panel.add(new JLabel());
		panel.add(new JLabel("From"));
		panel.add(new JLabel("To"));
		panel.add(new JLabel("Status"));
		panel.add(new JLabel("Error"));
		panel.add(RangeLbl1);
		panel.add(range1From);
		panel.add(range1To);
		panel.add(rangeStatus1CB);
		panel.add(rangeError1CB);
		panel.add(RangeLbl2);
		panel.add(range2From);
		panel.add(range2To);
		panel.add(rangeStatus2CB);
		panel.add(rangeError2CB);
		panel.add(RangeLbl3);
		panel.add(range3From);
		panel.add(range3To);
		panel.add(rangeStatus3CB);
		panel.add(rangeError3CB);
		panel.add(applyButton);
		panel.add(clearButton);
		panel.setBorder(BorderFactory.createTitledBorder("Channel Configurations"));

		addListenerToComboBoxes(rangeStatus1CB, rangeError1CB);
		addListenerToComboBoxes(rangeStatus2CB, rangeError2CB);
		addListenerToComboBoxes(rangeStatus3CB, rangeError3CB);

		return panel;

	}

	/**
	 * Links one row's status and error boxes. Status OK selects error OK and enables the error
	 * box. DEFECTIVE selects OFF, EMPTY selects EMPTY, and any other status selects OK; in each of
	 * these cases the error box is disabled. Error OK selects status OK and enables the status
	 * box. EMPTY selects status EMPTY; MAINTENANCE, DIFFERENCE, DOWNLOAD and DISABLED select
	 * status OK; any other error selects DEFECTIVE, and in each of these the status box is
	 * disabled.
	 */
	private void addListenerToComboBoxes(JComboBox<PCXAFrame2ChannelStatusMessages> statusCB,
			JComboBox<PCXAFrameChannelErrorMessages> errorCB) {
		statusCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Programmatic changes to a disabled box stop here, which keeps the two listeners
				// from pushing changes back and forth. The state change type is not checked, so
				// both the deselect and select events run this code, and each reads the same
				// current selection.
				if (!statusCB.isEnabled()) {
					return;
				}

				PCXAFrame2ChannelStatusMessages currentStatusMessage = (PCXAFrame2ChannelStatusMessages) statusCB
						.getSelectedItem();

				if (currentStatusMessage.equals(PCXAFrame2ChannelStatusMessages.OK)) {
					// The error is selected before the box is enabled. If the error box was
					// disabled, its listener returns at its guard. If it was enabled, its listener
					// sees OK and re-selects status OK, which is already selected and fires no
					// event.
					errorCB.setSelectedItem(PCXAFrameChannelErrorMessages.OK);
					errorCB.setEnabled(true);
					return;
				}

				// The error box is disabled before its item is set, so its listener ignores the
				// change. The user can then alter the pair only through the status box.
				errorCB.setEnabled(false);

				if (currentStatusMessage.equals(PCXAFrame2ChannelStatusMessages.DEFECTIVE)) {
					errorCB.setSelectedItem(PCXAFrameChannelErrorMessages.OFF);
					return;
				}

				if (currentStatusMessage.equals(PCXAFrame2ChannelStatusMessages.EMPTY)) {
					errorCB.setSelectedItem(PCXAFrameChannelErrorMessages.EMPTY);
					return;
				}

				errorCB.setSelectedItem(PCXAFrameChannelErrorMessages.OK);
			}
		});

		errorCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!errorCB.isEnabled()) {
					return;
				}

				PCXAFrameChannelErrorMessages currentErrorMessage = (PCXAFrameChannelErrorMessages) errorCB
						.getSelectedItem();

				if (currentErrorMessage.equals(PCXAFrameChannelErrorMessages.OK)) {
					statusCB.setSelectedItem(PCXAFrame2ChannelStatusMessages.OK);
					statusCB.setEnabled(true);
					return;
				}

				// Mirrors the status listener: the status box is disabled first, so its listener
				// ignores the selection made below.
				statusCB.setEnabled(false);

				if (currentErrorMessage.equals(PCXAFrameChannelErrorMessages.EMPTY)) {
					statusCB.setSelectedItem(PCXAFrame2ChannelStatusMessages.EMPTY);
					return;
				}

				if (currentErrorMessage.equals(PCXAFrameChannelErrorMessages.MAINTENANCE)
						|| currentErrorMessage.equals(PCXAFrameChannelErrorMessages.DIFFERENCE)
						|| currentErrorMessage.equals(PCXAFrameChannelErrorMessages.DOWNLOAD)
						|| currentErrorMessage.equals(PCXAFrameChannelErrorMessages.DISABLED)) {
					statusCB.setSelectedItem(PCXAFrame2ChannelStatusMessages.OK);
					return;
				}

				statusCB.setSelectedItem(PCXAFrame2ChannelStatusMessages.DEFECTIVE);

			}
		});
	}

	/**
	 * Selections are set before the boxes are enabled again, so listeners of boxes that are still
	 * disabled return at their guard. Afterwards all six boxes are enabled.
	 */
	private void resetComponents() {
		range1From.setText("0");
		range1To.setText("0");
		range2From.setText("0");
		range2To.setText("0");
		range3From.setText("0");
		range3To.setText("0");

		rangeError1CB.setSelectedIndex(0);
		rangeError2CB.setSelectedIndex(0);
		rangeError3CB.setSelectedIndex(0);

		rangeStatus1CB.setSelectedIndex(0);
		rangeStatus2CB.setSelectedIndex(0);
		rangeStatus3CB.setSelectedIndex(0);

		rangeError1CB.setEnabled(true);
		rangeError2CB.setEnabled(true);
		rangeError3CB.setEnabled(true);

		rangeStatus1CB.setEnabled(true);
		rangeStatus2CB.setEnabled(true);
		rangeStatus3CB.setEnabled(true);

	};

	private Component createFlagsPanel() {
		// Writes all four flags in one queued event, reading the check boxes at the moment that
		// event runs.
		JButton applyButton = DialogUtils.createButton("Apply flags", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						PCXAFrame2 aframe = (PCXAFrame2) entity;

						aframe.setReaderr(readerr.isSelected());

						aframe.setProduct(product.isSelected());
						aframe.setAdditional(additional.isSelected());

						aframe.setUnknown(unknown.isSelected());

					}
				});
				getAnimation().refresh();
			}
		});

		readerr = new JCheckBox();
		readerr.setBorder(BorderFactory.createEmptyBorder());

		unknown = new JCheckBox();
		unknown.setBorder(BorderFactory.createEmptyBorder());

		product = new JCheckBox();
		product.setBorder(BorderFactory.createEmptyBorder());

		additional = new JCheckBox();
		additional.setBorder(BorderFactory.createEmptyBorder());

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(10, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("readerr:", readerr));
		panel.add(DialogUtils.createLabelledComponent("unknown:", unknown));
		panel.add(DialogUtils.createLabelledComponent("product:", product));
		panel.add(DialogUtils.createLabelledComponent("additional:", additional));
		panel.add(applyButton);
		return panel;
	}

	@Override
	public void onPrepare(Entity newEntity) {
		super.onPrepare(newEntity);
		PCXAFrame2 aframe = (PCXAFrame2) newEntity;

		readerr.setSelected(aframe.isReaderr());
		unknown.setSelected(aframe.isUnknown());
		product.setSelected(aframe.isProduct());
		additional.setSelected(aframe.isAdditional());

		Map<Integer, PCXAFrameRangeErr> errMap = aframe.getRegisteredChannelErrors();
		Map<Integer, PCXAFrameRangeStatus> statusMap = aframe.getRegisteredChannelStatusMap();

		for (int i : errMap.keySet()) {
			if (i == 1) {
				range1From.setText(String.valueOf(errMap.get(i).getMin()));
				range1To.setText(String.valueOf(errMap.get(i).getMax()));
				// The error is selected before the status, so the listeners can adjust the status
				// first. For example, a stored MAINTENANCE error with an enabled error box selects
				// status OK and disables the status box. Setting the stored OK status afterwards
				// then hits the disabled box's guard.
				rangeError1CB.setSelectedItem(errMap.get(i).getErrorMessage());
				rangeStatus1CB.setSelectedItem(statusMap.get(i).getStatusMessage());
			}
			if (i == 2) {
				range2From.setText(String.valueOf(errMap.get(i).getMin()));
				range2To.setText(String.valueOf(errMap.get(i).getMax()));
				rangeError2CB.setSelectedItem(errMap.get(i).getErrorMessage());
				rangeStatus2CB.setSelectedItem(statusMap.get(i).getStatusMessage());
			}
			if (i == 3) {
				range3From.setText(String.valueOf(errMap.get(i).getMin()));
				range3To.setText(String.valueOf(errMap.get(i).getMax()));
				rangeError3CB.setSelectedItem(errMap.get(i).getErrorMessage());
				rangeStatus3CB.setSelectedItem(statusMap.get(i).getStatusMessage());
			}

		}
	}
}
