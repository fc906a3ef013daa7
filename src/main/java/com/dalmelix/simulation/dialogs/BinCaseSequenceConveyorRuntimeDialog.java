/*
 * Runtime dialog for a sequence conveyor. One tab builds a sequence order telegram and passes it
 * to the conveyor's controller through a core external event, and two read-only tables show the
 * conveyor's queued orders and its reservation slots. onCreate builds the fields and tables, and
 * onPrepare, which must come after it, resets the inputs and refills both tables while holding the
 * core mutex.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinCaseSequenceConveyor;
import com.dalmelix.simulation.entities.BinCaseSequenceReservation;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class BinCaseSequenceConveyorRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	protected JTextField inputLane;

	protected JTextField destinationNumber;

	protected JTextField itemNumber;

	protected JTextField sequenceNumber;

	protected JComboBox<String> entityBox;

	protected BasicTable orders;

	protected BasicTable reservations;

	/**
	 * Instantiates a new RuntimeDialog
	 *
	 * @param parent
	 *            the parent JFrame
	 */
	public BinCaseSequenceConveyorRuntimeDialog(final JFrame parent) {
		super(parent);

		setSize(360, 480);
	}

	/**
	 * Adds the sequence order, orders and reservations tabs
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		JPanel createSequenceOrderTab = DialogUtils.createTabPanel("Sequence Order", tabbedPane);
		createSequenceOrderTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		createSequenceOrderTab.add(createSequenceOrderPanel());
		
		JPanel ordersTab = DialogUtils.createTabPanel("Orders", tabbedPane);
		ordersTab.setLayout(new BorderLayout());
		ordersTab.add(createOrdersPanel(), BorderLayout.CENTER);

		JPanel reservationTab = DialogUtils.createTabPanel("Reservations", tabbedPane);
		reservationTab.setLayout(new BorderLayout());
		reservationTab.add(createReservationPanel(), BorderLayout.CENTER);
	}

	@SuppressWarnings("serial")
	/**
	 * Tab for manually create sequence order
	 */
	public JPanel createSequenceOrderPanel() {
		JButton createButton = DialogUtils.createButton("Create sequence order", new ActionListener() {

			@Override
			public synchronized void actionPerformed(final ActionEvent e) {
				final BinCaseSequenceConveyor conveyor = (BinCaseSequenceConveyor) entity;
				// A controller is required for the receiver ID and for delivery; without one, only
				// an error is logged.
				if (conveyor.getController() != null) {
					// Create telegram
					final TT1214Version1 tt1214 = new TT1214Version1();
					// Unlike transport orders, no source or destination is set. Only the sequence
					// number, the first lane/destination/item slot and the fixed order code 12401
					// are filled, with 0 as the default value for each.
					tt1214.setSenderID(201);
					tt1214.setReceiverID(conveyor.getController().getSenderId());
					tt1214.setAreaNumber(conveyor.getAreaNumber());
					tt1214.setSequenceNumber(IntegerProperty.parseInteger(sequenceNumber.getText(), 0));
					tt1214.setInputLane1(IntegerProperty.parseInteger(inputLane.getText(), 0));
					tt1214.setDestinationNumber1(IntegerProperty.parseInteger(destinationNumber.getText(), 0));
					tt1214.setItemNumber1(IntegerProperty.parseInteger(itemNumber.getText(), 0));
					tt1214.setOrder(12401); // sequence order

					// Send telegram
					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							// The controller is read again when the core runs the event.
							conveyor.getController().onTelegram(tt1214);
						}
					});
				}
				else {
					conveyor.getCore().logError(conveyor, "unable to create sequence order, no controller found");
				}
			}
		});

		inputLane = new JTextField("0");
		destinationNumber = new JTextField("0");
		itemNumber = new JTextField("0");
		sequenceNumber = new JTextField("0");

		JPanel panel = new JPanel();
		// Twelve grid rows for five components; the rest of the cells stay empty.
		panel.setLayout(new GridLayout(12, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("Input Lane:", inputLane));
		panel.add(DialogUtils.createLabelledComponent("Destination Number:", destinationNumber));
		panel.add(DialogUtils.createLabelledComponent("Item Number:", itemNumber));
		panel.add(DialogUtils.createLabelledComponent("Sequence Number:", sequenceNumber));
		panel.add(createButton);

		return panel;
	}

	/**
	 * Tab for all orders
	 */
	public JPanel createOrdersPanel() {
		// All three columns are read-only. The sequenceId column is filled from each order's first
		// item identifier, not from its sequence number.
		orders = new BasicTable(new String[] { "sequence", "lane", "sequenceId" });
		orders.setEditable(0, false);
		orders.setEditable(1, false);
		orders.setEditable(2, false);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(orders), BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Tab for all reservations
	 */
	public JPanel createReservationPanel() {
		reservations = new BasicTable(new String[] { "place", "lane", "sequenceId" });
		reservations.setEditable(0, false);
		reservations.setEditable(1, false);
		reservations.setEditable(2, false);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(reservations), BorderLayout.CENTER);

		return panel;
	}

	/**
	 * The Dialog has been opened, this method takes the newly data to update
	 * the input data
	 *
	 * @param pEntity
	 *            the entity of interest for this dialog
	 */
	@Override
	public void onPrepare(final Entity pEntity) {
		super.onPrepare(pEntity);

		// Holds the core mutex while reading orders and reservations, so code that locks the same
		// mutex cannot change them halfway through filling the tables.
		synchronized (pEntity.getCore().getMutex()) {
			final BinCaseSequenceConveyor conveyor = (BinCaseSequenceConveyor) pEntity;
			inputLane.setText("0");
			destinationNumber.setText("0");
			itemNumber.setText("0");
			// The inputs are reset each time the dialog opens, with the sequence number starting
			// at 1 and the other fields at 0.
			sequenceNumber.setText("1");

			// Clears the previous rows before refilling, so entries do not pile up across
			// openings.
			orders.setRowCount(0);
			for (TT1214Version1 tt1214 : conveyor.getOrders()) {
				orders.addRow(tt1214.getSequenceNumber(), tt1214.getInputLane1(), tt1214.getItemIdentifier1());
			}
			
			reservations.setRowCount(0);
			// Adds one row per reservation slot, empty slots included as "n/a", so a row's index
			// equals its place; for example, slots [A, null, B] give rows 0, 1 (n/a) and 2.
			for (int i = 0; i < conveyor.getReservations().length; i++) {
				BinCaseSequenceReservation reservation = conveyor.getReservations()[i];
				if (reservation != null) {
					reservations.addRow(i, reservation.getLane(), reservation.getItemIdentifier());
				}
				else {
					reservations.addRow(i, "n/a", "n/a");
				}
			}
		}
	}
}
