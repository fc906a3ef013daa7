/*
 * Swing runtime dialog for driving a bin SCS by hand: one tab builds TT10 order telegrams from a
 * barcode and a chosen X/Y/Z, another queues a status request. onCreate builds the widgets, and
 * onPrepare then fills the X, Y and Z combos from the SCS's carrier count, tray size and lift fork
 * positions. The four order builders share a header (sender and receiver ids, port, producer,
 * barcode, device and aisle) and differ in order status and in whether coordinates come from the
 * lift, the storage point or the combos. Each finished telegram is queued on the simulation core
 * as an external event that calls onTelegram on the SCS. The order buttons catch any exception
 * from a builder and log it.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinSCS;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Custom interaction dialog for the BinSCS.
 * 
 */
@Deprecated
public class BinSCSRuntimeDialog extends EntityRuntimeDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * input for the order data
	 */
	private JTextField barcode;
	
	/**
	 * Values for the possible locations
	 */
	private JComboBox<String> xValue, yValue, zValue;
	
	/**
	 * Create a RuntimeDialog.
	 */
	public BinSCSRuntimeDialog(JFrame parent)
	{
		super(parent);
		setSize(360, 460);
	}
	
	/**
	 * Create the UI
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		JPanel toTab = DialogUtils.createTabPanel("Transport order", tabbedPane);
		toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		toTab.add(createTOPanel());
		
		JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createStatePanel());
	}
	
	/**
	 * Create the order panel
	 */
	public JPanel createTOPanel()
	{
		// The barcode starts as "Bin" and is read as typed into every order built below.
		barcode = new JTextField("Bin");
		xValue = new JComboBox<String>();
		yValue = new JComboBox<String>();
		zValue = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(xValue);
		DialogUtils.enableAutoCompletion(yValue);
		DialogUtils.enableAutoCompletion(zValue);
		
		// Each order button wraps its builder in a try; an exception such as a null selection in
		// an empty combo is logged against the entity instead of reaching Swing.
		JButton createStorage = DialogUtils.createButton("Create storage order", new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				try {
					createStorageOrder();
				}
				catch (Exception ex) {
					entity.getCore().logError(entity, "unable to create storage order, input data invalid");
				}
			}});
		
		JButton createFollowUpStorage = DialogUtils.createButton("Create follow-up storage order", new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				try {
					createFollowupOrder();
				}
				catch (Exception ex) {
					entity.getCore().logError(entity, "unable to create follow-up order, input data invalid");
				}
			}});
		
		JButton createRetrieval = DialogUtils.createButton("Create retrieval order", new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				try {
					createRetrievalOrder();
				}
				catch (Exception ex) {
					entity.getCore().logError(entity, "unable to create retrieval order, input data invalid");
				}
			}});
		
		JButton createDeletion = DialogUtils.createButton("Create deletion order", new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				try {
					createDeletionOrder();
				}
				catch (Exception ex) {
					entity.getCore().logError(entity, "unable to create deletion order, input data invalid");
				}
			}});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(9, 1, 10, 10));
		panel.add(DialogUtils.createLabelledComponent("Barcode:", barcode));
		panel.add(DialogUtils.createLabelledComponent("X:", xValue));
		panel.add(DialogUtils.createLabelledComponent("Y:", yValue));
		panel.add(DialogUtils.createLabelledComponent("Z:", zValue));
		panel.add(createStorage);
		panel.add(createFollowUpStorage);
		panel.add(createRetrieval);
		panel.add(createDeletion);
		return panel;
	}
	
	/**
	 * The tab for the state synchronization
	 */
	public JPanel createStatePanel()
	{
		// buttons
		JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e) 
			{
				// The status request, with argument 0, is queued on the core, not run in the
				// button handler.
				entity.getCore().addExternalEvent(new Runnable()
				{
					@Override
					public void run() 
					{
						BinSCS scs = (BinSCS) entity;
						scs.handleStatusRequest(0);
					}});
				
				getAnimation().refresh();
			}});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 1, 5, 5));
		panel.add(stateButton);
		return panel;
	}
	
	/**
	 * Prepare the dialog by filling the combo boxes with the correct values.
	 */
	@Override
	public void onPrepare(Entity pEntity)
	{
		super.onPrepare(pEntity);
		
		BinSCS scs = (BinSCS) entity;
		
		// TreeSets drop duplicates, so a lift fork coordinate equal to a carrier or tray index is
		// listed once; X runs from 0 to the carrier count inclusive, e.g. a count of 3 gives 0, 1,
		// 2, 3, and Y likewise up to the tray size.
		Set<Integer> setx = new TreeSet<Integer>();
		Set<Integer> sety = new TreeSet<Integer>();
		Set<Integer> setz = new TreeSet<Integer>();
		
		// add all carrier and tray positions
		for(int i=0; i<=scs.getCarrierCount(); i++)
			setx.add(i);
		
		for(int i=0; i<=scs.getTraySize(); i++)
			sety.add(i);
		
		// Z gets only 0 here; any other Z value comes from the lift forks below.
		setz.add(0);
		
		// add storage position from lift
		if(scs.getLift() != null)
		{
			// Both storage and retrieval fork positions are added, so the lift's own positions can
			// be picked as targets.
			setx.add(scs.getLift().getStorageForkX());
			sety.add(scs.getLift().getStorageForkY());
			setz.add(scs.getLift().getStorageForkZ());
		}
		
		// add retrieval position from lift
		if(scs.getLift() != null)
		{
			setx.add(scs.getLift().getRetrievalForkX());
			sety.add(scs.getLift().getRetrievalForkY());
			setz.add(scs.getLift().getRetrievalForkZ());
		}
		
		// copy the values into sorted lists
		List<Integer> listx = new ArrayList<Integer>(setx);
		List<Integer> listy = new ArrayList<Integer>(sety);
		List<Integer> listz = new ArrayList<Integer>(setz);
		
		Collections.sort(listx);
		Collections.sort(listy);
		Collections.sort(listz);
				
				
		// Each combo is rebuilt from scratch with decimal strings, and index 0 then selects the
		// smallest value.
		xValue.removeAllItems();
		for(Integer x : listx)
			xValue.addItem(Integer.toString(x));
		
		yValue.removeAllItems();
		for(Integer y : listy)
			yValue.addItem(Integer.toString(y));
		
		zValue.removeAllItems();
		for(Integer z : listz)
			zValue.addItem(Integer.toString(z));
		
		xValue.setSelectedIndex(0);
		yValue.setSelectedIndex(0);
		zValue.setSelectedIndex(0);
	}
	
	/**
	 * Create a bin storage order from the storage point of the SCS
	 */
	public void createStorageOrder()
	{
		final BinSCS scs = (BinSCS) entity;
		
		if(scs.getStoragePoint() != null)
		{
			final TT10 tt10 = new TT10();
			// Sender and receiver are taken crosswise from the SCS's receiver and sender ids, the
			// same in all four builders.
			tt10.setSenderID(scs.getReceiverId());
			tt10.setReceiverID(scs.getSenderId());
			tt10.setPort(scs.getReceiverPort());
			tt10.setProducerID(scs.getReceiverId());
			tt10.setOrderStatus1(TT10.ORDER_TRANSPORT);
			tt10.setTuBarcode(barcode.getText());
			tt10.setSourceDevice(scs.getScsNumber());
			tt10.setSourceAisle(scs.getAisleNumber());
			// The source is the storage point's SCS coordinates; only device and aisle are set on
			// the destination, no X, Y or Z.
			tt10.setSourceX(scs.getStoragePoint().getScsX());
			tt10.setSourceY(scs.getStoragePoint().getScsY());
			tt10.setSourceZ(scs.getStoragePoint().getScsZ());
			tt10.setDestinationDevice(scs.getScsNumber());
			tt10.setDestinationAisle(scs.getAisleNumber());
			
			scs.getCore().addExternalEvent(new Runnable()
			{
				@Override
				public void run() {
					scs.onTelegram(tt10);
				}});
		}
		else
		{
			scs.getCore().logError(scs, "unable to create storage order, lift not found");
		}
	}
	
	/**
	 * Create a bin retrieval order from the selected location to the retrieval fork of the lift
	 */
	public void createRetrievalOrder()
	{
		final BinSCS scs = (BinSCS) entity;
		
		if(scs.getLift() != null)
		{
			final TT10 tt10 = new TT10();
			tt10.setPort(scs.getReceiverPort());
			tt10.setProducerID(scs.getReceiverId());
			tt10.setSenderID(scs.getReceiverId());
			tt10.setReceiverID(scs.getSenderId());
			tt10.setOrderStatus1(TT10.ORDER_TRANSPORT);
			tt10.setTuBarcode(barcode.getText());
			
			// source location
			tt10.setSourceDevice(scs.getScsNumber());
			tt10.setSourceAisle(scs.getAisleNumber());
			// Combo text is parsed with 0 as the fallback argument; a null selection throws here
			// and is caught by the button handler.
			tt10.setSourceX(IntegerProperty.parseInteger(xValue.getSelectedItem().toString(), 0));
			tt10.setSourceY(IntegerProperty.parseInteger(yValue.getSelectedItem().toString(), 0));
			tt10.setSourceZ(IntegerProperty.parseInteger(zValue.getSelectedItem().toString(), 0));
			
			// destination location
			tt10.setDestinationDevice(scs.getScsNumber());
			tt10.setDestinationAisle(scs.getAisleNumber());
			// The destination is always the lift's retrieval fork, whatever the combos show.
			tt10.setDestinationX(scs.getLift().getRetrievalForkX());
			tt10.setDestinationY(scs.getLift().getRetrievalForkY());
			tt10.setDestinationZ(scs.getLift().getRetrievalForkZ());
			
			scs.getCore().addExternalEvent(new Runnable()
			{
				@Override
				public void run() {
					scs.onTelegram(tt10);
				}});
		}
		else
		{
			scs.getCore().logError(scs, "unable to create retrieval order, lift not found");
		}
	}
	
	/**
	 * Create a follow-up storage order from the storage fork
	 * of the lift to the selected location
	 */
	public void createFollowupOrder()
	{
		final BinSCS scs = (BinSCS) entity;
		
		if(scs.getLift() != null)
		{
			final TT10 tt10 = new TT10();
			tt10.setSenderID(scs.getReceiverId());
			tt10.setReceiverID(scs.getSenderId());
			tt10.setPort(scs.getReceiverPort());
			tt10.setProducerID(scs.getReceiverId());
			// Follow-up orders run from the lift's storage fork to the position chosen in the
			// combos.
			tt10.setOrderStatus1(TT10.ORDER_FOLLOW_UP);
			tt10.setTuBarcode(barcode.getText());
			
			//scs order from
			tt10.setSourceDevice(scs.getScsNumber());
			tt10.setSourceAisle(scs.getAisleNumber());
			tt10.setSourceX(scs.getLift().getStorageForkX());
			tt10.setSourceY(scs.getLift().getStorageForkY());
			tt10.setSourceZ(scs.getLift().getStorageForkZ());
			
			// scs order to
			tt10.setDestinationDevice(scs.getScsNumber());
			tt10.setDestinationAisle(scs.getAisleNumber());
			tt10.setDestinationX(IntegerProperty.parseInteger(xValue.getSelectedItem().toString(), 0));
			tt10.setDestinationY(IntegerProperty.parseInteger(yValue.getSelectedItem().toString(), 0));
			tt10.setDestinationZ(IntegerProperty.parseInteger(zValue.getSelectedItem().toString(), 0));
			
			scs.getCore().addExternalEvent(new Runnable()
			{
				@Override
				public void run() {
					scs.onTelegram(tt10);
				}});
		}
		else
		{
			scs.getCore().logError(scs, "unable to create follow-up order order, lift not found");
		}
	}
	
	/**
	 * Create a bin deletion order
	 */
	public void createDeletionOrder()
	{
		final BinSCS scs = (BinSCS) entity;
		final TT10 tt10 = new TT10();
		tt10.setSenderID(scs.getReceiverId());
		tt10.setReceiverID(scs.getSenderId());
		tt10.setPort(scs.getReceiverPort());
		tt10.setProducerID(scs.getReceiverId());
		// Deletion needs neither a lift nor coordinates; only barcode, device and aisle are filled
		// in besides the header.
		tt10.setOrderStatus1(TT10.ORDER_DELETION);
		
		tt10.setTuBarcode(barcode.getText());
		
		// source/destination location
		tt10.setSourceDevice(scs.getScsNumber());
		tt10.setSourceAisle(scs.getAisleNumber());
		tt10.setDestinationDevice(scs.getScsNumber());
		tt10.setDestinationAisle(scs.getAisleNumber());
		
		// Handed to the SCS as an external event of the core like the other orders.
		scs.getCore().addExternalEvent(new Runnable()
		{
			@Override
			public void run() {
				scs.onTelegram(tt10);
			}});
	}
}
