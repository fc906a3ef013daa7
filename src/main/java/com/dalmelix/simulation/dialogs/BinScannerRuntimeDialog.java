/*
 * Runtime dialog for a bin scanner entity that adds three tabs to the conveyor dialog: a read-only
 * table of the scanner's pending orders, an editor for the scanner's forced scan results, and a
 * form that builds transport or kick orders. onCreate builds the widgets, and onPrepare later
 * fills them from the entity, so onCreate has to run first or the prepare methods hit null fields.
 * The Apply button writes the force values straight onto the scanner. The two order buttons build
 * a TT13Stripe on the Swing thread, then queue its handling through the core's external events and
 * rebuild the orders table from inside that queued event.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

public class BinScannerRuntimeDialog extends BinConveyorRuntimeDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Display of the scanner's orders, one row per stripe, rebuilt from scratch by prepareOrders.
	 */
	protected BasicTable orders;
	protected JTextField barcodeInput;
	/**
	 * The direction and alternative combos are made editable in createTOPanel, so a typed value
	 * outside the listed directions is also accepted and parsed.
	 */
	protected JComboBox<String> directionInput;
	protected JComboBox<String> altDir1Input;
	protected JComboBox<String> altDir2Input;
	protected JComboBox<String> altDir3Input;
	protected JCheckBox overflowInput;
	protected JCheckBox idMatchInput;
	/**
	 * These force controls mirror the scanner's force settings; prepareFields loads them, and the
	 * scanner only sees edits when Apply Changes is pressed.
	 */
	protected JCheckBox forceConturError;
	protected JCheckBox forceWeightError;
	protected JCheckBox forceNoread;
	protected JCheckBox forceNoscan;
	protected JTextField forceDirection;
	protected JTextField forceLength;
	protected JTextField forceWidth;
	protected JTextField forceHeight;
	protected JTextField forceWeight;
	
	public BinScannerRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(360, 700);
	}	
	
	/**
	 * The tabs are added after the ones the parent's onCreate creates, in the order Orders, Force
	 * Result, Transport Order.
	 */
	public void onCreate() {
		super.onCreate();
		
		// Orders		
		JPanel ordersTab = DialogUtils.createTabPanel("Orders", tabbedPane);		
		ordersTab.setLayout(new BorderLayout());
		ordersTab.add(createOrdersPanel());
		
		// Force
		JPanel forceTab = DialogUtils.createTabPanel("Force Result", tabbedPane);
		forceTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		forceTab.add(createForcePanel());

		// Transport Order
		JPanel toTab = DialogUtils.createTabPanel("Transport Order", tabbedPane);		
		toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		toTab.add(createTOPanel());
	}
	
	public JPanel createOrdersPanel() {
		orders = new BasicTable(new String[] { "Barcode", "Direction", "Contour Limits" });
		// All three columns are locked because the table only reflects scanner state and is
		// cleared and refilled on every prepareOrders call.
		orders.setEditable(0, false);
		orders.setEditable(1, false);
		orders.setEditable(2, false);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(orders), BorderLayout.CENTER);
		return panel;
	}
	
	public JPanel createForcePanel() {
		forceConturError = new JCheckBox();
		forceConturError.setBorder(BorderFactory.createEmptyBorder());		
		forceWeightError = new JCheckBox();
		forceWeightError.setBorder(BorderFactory.createEmptyBorder());
		forceNoread = new JCheckBox();
		forceNoread.setBorder(BorderFactory.createEmptyBorder());
		forceNoscan = new JCheckBox();
		forceNoscan.setBorder(BorderFactory.createEmptyBorder());
		forceDirection = new JTextField("0");
		forceLength = new JTextField("0");
		forceWidth = new JTextField("0");
		forceHeight = new JTextField("0");
		forceWeight = new JTextField("0");
		
		JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Unlike the order buttons, these setters run directly on the Swing thread rather
				// than through the core's external event queue.
				BinScanner scanner = (BinScanner) entity;
				scanner.setForceConturError(forceConturError.isSelected());
				scanner.setForceWeightError(forceWeightError.isSelected());
				scanner.setForceNoread(forceNoread.isSelected());
				scanner.setForceNoscan(forceNoscan.isSelected());
				scanner.setForceDirection(IntegerProperty.parseInteger(forceDirection.getText(), 0));
				scanner.setForceTuLength(IntegerProperty.parseInteger(forceLength.getText(), 0));
				scanner.setForceTuWidth(IntegerProperty.parseInteger(forceWidth.getText(), 0));
				scanner.setForceTuHeight(IntegerProperty.parseInteger(forceHeight.getText(), 0));
				scanner.setForceTuWeight(IntegerProperty.parseInteger(forceWeight.getText(), 0));
			}
		});
		
		JPanel forcePanel = new JPanel();
		forcePanel.setLayout(new GridLayout(9, 1, 10, 10));
		forcePanel.add(DialogUtils.createLabelledComponent("Force Contour Error:", forceConturError));
		forcePanel.add(DialogUtils.createLabelledComponent("Force Weight Error:", forceWeightError));
		forcePanel.add(DialogUtils.createLabelledComponent("Force Noread:", forceNoread));
		forcePanel.add(DialogUtils.createLabelledComponent("Force Noscan:", forceNoscan));
		forcePanel.add(DialogUtils.createLabelledComponent("Force Direction:", forceDirection));
		forcePanel.add(DialogUtils.createLabelledComponent("Force Length:", forceLength));
		forcePanel.add(DialogUtils.createLabelledComponent("Force Width:", forceWidth));
		forcePanel.add(DialogUtils.createLabelledComponent("Force Height:", forceHeight));
		forcePanel.add(DialogUtils.createLabelledComponent("Force Weight:", forceWeight));

		JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(10, 10));		
		panel.add(forcePanel, BorderLayout.CENTER);
        panel.add(applyButton, BorderLayout.SOUTH);
		return panel;
	}
	
	public JPanel createTOPanel() {
		JButton transportOrderButton = DialogUtils.createButton("Create transport order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The stripe is built here on the Swing thread, so bad input throws before
				// anything is queued and ends in the catch below.
				final BinScanner scanner = (BinScanner) entity;
				try {
					final TT13Stripe stripe = new TT13Stripe();
					stripe.setBarcode(BinConveyor.getFormattedBarcode(barcodeInput.getText()));
					// The direction is mandatory: a null selection or non-numeric text throws and
					// aborts the order.
					stripe.setOrder(Integer.parseInt(directionInput.getSelectedItem().toString()));
					// Extension 0 follows the Overflow box and extensions 1 and 2 are always set.
					// Extension 6 is false here and true in the kick order, which is the only
					// difference in how the two buttons fill the stripe.
					stripe.getOrderExtensions()[0] = overflowInput.isSelected();
					stripe.getOrderExtensions()[6] = false;
					stripe.getOrderExtensions()[1] = true;
					stripe.getOrderExtensions()[2] = true;
					
					// Alternatives are read as a chain and each one is used only if every earlier
					// one is filled in. For example, Alternative 1 "3", Alternative 2 "" and
					// Alternative 3 "7" give alt[0]=3 and drop the 7. If Alternative 1 is blank,
					// setAlternative is never called.
					int[] alt = stripe.getAlternative();
					if (!StringUtils.isEmpty(altDir1Input.getSelectedItem().toString())) {
						alt[0] = Integer.parseInt(altDir1Input.getSelectedItem().toString());
						if (!StringUtils.isEmpty(altDir2Input.getSelectedItem().toString())) {
							alt[1] = Integer.parseInt(altDir2Input.getSelectedItem().toString());
							if (!StringUtils.isEmpty(altDir3Input.getSelectedItem().toString())) {
								alt[2] = Integer.parseInt(altDir3Input.getSelectedItem().toString());
							}
						}
						stripe.setAlternative(alt);
					}
					// Handling is deferred to the simulation core, and the table refresh runs in
					// the same event, after the order is handled, so it shows the result.
					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							scanner.handleTransportOrder(stripe);
							prepareOrders(entity);
						}
					});
				} catch (Exception ex) {
					// Any exception while building the stripe is only logged against the scanner,
					// and no order is queued.
					entity.getCore().logError(scanner, "unable to create transport order, input data invalid");
				}
			}
		});
		
		JButton kickOrderButton = DialogUtils.createButton("Create kick order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				final BinScanner scanner = (BinScanner) entity;
				try {
					final TT13Stripe stripe = new TT13Stripe();
					stripe.setBarcode(BinConveyor.getFormattedBarcode(barcodeInput.getText()));
					stripe.setOrder(Integer.parseInt(directionInput.getSelectedItem().toString()));
					stripe.getOrderExtensions()[0] = overflowInput.isSelected();
					stripe.getOrderExtensions()[6] = true;
					stripe.getOrderExtensions()[1] = true;
					stripe.getOrderExtensions()[2] = true;
					int[] alt = stripe.getAlternative();
					if (!StringUtils.isEmpty(altDir1Input.getSelectedItem().toString())) {
						alt[0] = Integer.parseInt(altDir1Input.getSelectedItem().toString());
						if (!StringUtils.isEmpty(altDir2Input.getSelectedItem().toString())) {
							alt[1] = Integer.parseInt(altDir2Input.getSelectedItem().toString());
							if (!StringUtils.isEmpty(altDir3Input.getSelectedItem().toString())) {
								alt[2] = Integer.parseInt(altDir3Input.getSelectedItem().toString());
							}
						}
						stripe.setAlternative(alt);
					}
					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							// Id Match is read when the queued event runs, not at click time. If
							// it is set and the scanner holds a first item, the typed barcode is
							// replaced with that bin's formatted id. If the scanner holds no item,
							// the typed barcode is kept.
							if (idMatchInput.isSelected()) {
								Bin bin = (Bin) scanner.getFirstItem();
								if (bin != null) {
									stripe.setBarcode(BinConveyor.getFormattedBarcode(bin.getId()));	
								}
							}
							scanner.handleTransportKickOrder(stripe);
							prepareOrders(entity);
						}
					});
				} catch (Exception ex) {
					entity.getCore().logError(scanner, "unable to create kick order, input data invalid");
				}
			}
		});
		
		// The defaults are barcode "Bin" with Overflow and Id Match ticked, but prepareFields
		// resets Id Match each time the dialog is prepared.
		barcodeInput = new JTextField("Bin");
		directionInput = new JComboBox<String>();
		directionInput.setEditable(true);
		altDir1Input = new JComboBox<String>();
		altDir1Input.setEditable(true);
		altDir2Input = new JComboBox<String>();
		altDir2Input.setEditable(true);
		altDir3Input = new JComboBox<String>();
		altDir3Input.setEditable(true);		
		overflowInput = new JCheckBox();
		overflowInput.setBorder(BorderFactory.createEmptyBorder());
		overflowInput.setSelected(true);
		idMatchInput = new JCheckBox();
		idMatchInput.setBorder(BorderFactory.createEmptyBorder());
		idMatchInput.setSelected(true);
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(10, 1, 10, 10));
		panel.add(DialogUtils.createLabelledComponent("Barcode:", barcodeInput));		
		panel.add(DialogUtils.createLabelledComponent("Direction:", directionInput));
		panel.add(DialogUtils.createLabelledComponent("Alternative 1:", altDir1Input));
		panel.add(DialogUtils.createLabelledComponent("Alternative 2:", altDir2Input));
		panel.add(DialogUtils.createLabelledComponent("Alternative 3:", altDir3Input));
		panel.add(DialogUtils.createLabelledComponent("Overflow:", overflowInput));
		panel.add(DialogUtils.createLabelledComponent("Id Match:", idMatchInput));
		panel.add(transportOrderButton);
		panel.add(kickOrderButton);
		return panel;
	}
	
	public void onPrepare(Entity pEntity) {
		// The parent prepares first; prepareConfig appends its rows to the parent's config table.
		super.onPrepare(pEntity);
		
		prepareConfig(pEntity);
		prepareOrders(pEntity);
		prepareFields(pEntity);
	}
	
	public void prepareConfig(Entity pEntity) {
		BinScanner scanner = (BinScanner) pEntity;

		// A snapshot of the scanner's overflow flags, error directions, TT13 suppression flags,
		// timeouts and contour limits, taken when the dialog is prepared.
		config.addRow("noreadOverflow", scanner.isNoreadOverflow());
		config.addRow("noscanOverflow", scanner.isNoscanOverflow());
		config.addRow("nodataOverflow", scanner.isNodataOverflow());
		config.addRow("cerrorOverflow", scanner.isCerrorOverflow());
		config.addRow("werrorOverflow", scanner.isWerrorOverflow());
		config.addRow("derrorOverflow", scanner.isDerrorOverflow());
		config.addRow("overflowOverflow", scanner.isDefaultOverflow());		
		config.addRow("noreadDirection", scanner.getNoreadDirection());
		config.addRow("noscanDirection", scanner.getNoscanDirection());
		config.addRow("nodataDirection", scanner.getNodataDirection());
		config.addRow("cerrorDirection", scanner.getCerrorDirection());
		config.addRow("werrorDirection", scanner.getWerrorDirection());
		config.addRow("derrorDirection", scanner.getDerrorDirection());
		config.addRow("overflowDirection", scanner.getOverflowDirection());
		config.addRow("defaultOverflowDirection", scanner.getDefaultOverflowDirection());
		config.addRow("suppressTT13Noread", scanner.isSuppressTT13Noread());
		config.addRow("suppressTT13Noscan", scanner.isSuppressTT13Noscan());
		config.addRow("suppressTT13Nodata", scanner.isSuppressTT13Nodata());
		config.addRow("SuppressTT13Complete", scanner.isSuppressTT13Complete());
		config.addRow("notificationTimeout", scanner.getNotificationTimeout());
		config.addRow("pairFormingTimeout", scanner.getPairFormingTimeout());
		config.addRow("overflowTimeout", scanner.getOverflowTimeout());
		config.addRow("stopMovement", scanner.isStopMovement());
		config.addRow("minimumLength", scanner.getMinimumLength());
		config.addRow("maximumLength", scanner.getMaximumLength());
		config.addRow("minimumWidth", scanner.getMinimumWidth());
		config.addRow("maximumWidth", scanner.getMaximumWidth());
		config.addRow("minimumHeight", scanner.getMinimumHeight());
		config.addRow("maximumHeight", scanner.getMaximumHeight());
		config.addRow("minimumWeight", scanner.getMinimumWeight());
		config.addRow("maximumWeight", scanner.getMaximumWeight());
	}
	
	public void prepareOrders(Entity pEntity) {
		BinScanner scanner = (BinScanner) pEntity;
		// Clearing first keeps repeated calls from duplicating rows; the row order follows the
		// iteration order of the map returned by getOrders.
		orders.setRowCount(0);
		for (TT13Stripe stripe : scanner.getOrders().values()) {
			orders.addRow(stripe.getBarcode(), stripe.getOrder(), formatContourLimits(stripe));
		}
	}
	
	/**
	 * Builds the Contour Limits cell as min-max pairs. For example, length 100–600, width 50–400,
	 * height 10–300 and weight 0–30 give "L100-600, W50-400, H10-300, G0-30".
	 */
	public String formatContourLimits(TT13Stripe stripe) {
		StringBuilder s = new StringBuilder();
		s.append("L").append(stripe.getMinimumLength()).append("-").append(stripe.getMaximumLength()).append(", ");
		s.append("W").append(stripe.getMinimumWidth()).append("-").append(stripe.getMaximumWidth()).append(", ");
		s.append("H").append(stripe.getMinimumHeight()).append("-").append(stripe.getMaximumHeight()).append(", ");
		s.append("G").append(stripe.getMinimumWeight()).append("-").append(stripe.getMaximumWeight());
		return s.toString();
	}
	
	public void prepareFields(Entity pEntity) {
		BinScanner scanner = (BinScanner) pEntity;
		forceConturError.setSelected(scanner.isForceConturError());
		forceWeightError.setSelected(scanner.isForceWeightError());
		forceNoread.setSelected(scanner.isForceNoread());
		forceNoscan.setSelected(scanner.isForceNoscan());
		forceDirection.setText(Integer.toString(scanner.getForceDirection()));
		forceLength.setText(Integer.toString(scanner.getForceTuLength()));
		forceWidth.setText(Integer.toString(scanner.getForceTuWidth()));
		forceHeight.setText(Integer.toString(scanner.getForceTuHeight()));
		forceWeight.setText(Integer.toString(scanner.getForceTuWeight()));
		
		// configure direction combo boxes
		Set<Integer> directions = scanner.getDirections().keySet();
		List<String> strings = new ArrayList<String>();
		for (int direction : directions) {
			String string = Integer.toString(direction);
			if (!strings.contains(string)) strings.add(string);
		}
		Collections.sort(strings); 
		
		directionInput.removeAllItems();
		altDir1Input.removeAllItems();
		altDir2Input.removeAllItems();
		altDir3Input.removeAllItems();
		// The blank first entry lets an alternative be left unset, which ends the alternative
		// chain in the order buttons. The main direction combo gets no blank entry.
		altDir1Input.addItem("");
		altDir2Input.addItem("");
		altDir3Input.addItem("");
		for (String string : strings) {
			directionInput.addItem(string);
			altDir1Input.addItem(string);
			altDir2Input.addItem(string);
			altDir3Input.addItem(string);
		}
		
		// Id Match starts cleared only when the scanner is both virtual and id-updating; in every
		// other case it is ticked.
		if (scanner.isVirtual() && scanner.isIdUpdate()) {
			idMatchInput.setSelected(false);
		} else {
			idMatchInput.setSelected(true);
		}
	}
	
}
