/*
 * Runtime dialog for a roaming bin shuttle, extending the shuttle runtime dialog with
 * switch-to-roaming, switch-to-roaming SFA and switch-to-storage orders plus battery energy
 * fields. onPrepare fills a separate connecting-aisle location box from the connecting aisles
 * linked to the shuttle. fillSRMOrder copies the chosen "aisle/connecting aisle/x/z" entry into
 * the first TO block of a switch-to-storage order. prepareLocations rewrites the normal location
 * lists so each rack location is offered once per crossing of a linked connecting aisle. The
 * energy fields are copied into the entity by handleSetEnergyProperties and refreshed from it in
 * show.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.BinFlexiConnectingAisle;
import com.dalmelix.simulation.entities.BinFlexiRoamingShuttle;
import com.dalmelix.simulation.entities.IRackLocation;
import com.dalmelix.simulation.entities.IRoamingLocation;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinFlexiShuttleRoamingRuntimeDialog extends BinFlexiShuttleRuntimeDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Set in onPrepare to the prepared entity, typed as a roaming shuttle for the energy setters.
	 */
	protected BinFlexiRoamingShuttle  roamingShuttle;
	/**
	 * The energy inputs are created in createEnergyPanel; show and handleSetEnergyProperties
	 * assume it has already run.
	 */
	protected JTextField srmPrimaryRSoc;
	protected JTextField srmSecondaryRSoc;
	protected JTextField srmPrimaryLoadCycle;
	protected JTextField srmSecondaryLoadCycle;

	/**
	 * Holds a single box; prepareLocationsRoaming fills it and fillSRMOrder reads its selection.
	 */
	protected List<JComboBox<String>> locationBoxRoaming;

	public BinFlexiShuttleRoamingRuntimeDialog( JFrame parent ) {
		super(parent);
	}

	@Override
	public void onPrepare( Entity pEntity ) {
		super.onPrepare(pEntity);
		// The cast throws ClassCastException for any entity that is not a BinFlexiRoamingShuttle.
		roamingShuttle =(BinFlexiRoamingShuttle)pEntity;
		prepareLocationsRoaming(roamingShuttle);

	}

	@Override
	public JPanel createTOPanel() {
		// Created before super.createTOPanel; onPrepare and fillSRMOrder read this box, so it must
		// exist before an entity is prepared.
		locationBoxRoaming = new ArrayList<JComboBox<String>> ();
		locationBoxRoaming.add( new JComboBox<String>());
		DialogUtils.enableAutoCompletion(locationBoxRoaming.get(0));


		JPanel panel = super.createTOPanel();

		final JButton switchToRoamingOrderButton = DialogUtils.createButton("Create switch to roaming order", new ActionListener() {
			@Override
			public synchronized void actionPerformed( ActionEvent e ) {
				// These switch orders go through createSRMOrder, so no item id is passed with
				// them.
				createSRMOrder(TT141xTOBlock.SWITCH_TO_ROAMING);
			}
		});
		final JButton switchToRoamingSFAOrderButton = DialogUtils.createButton("Create switch to roaming SFA order", new ActionListener() {
			@Override
			public synchronized void actionPerformed( ActionEvent e ) {
				createSRMOrder(TT141xTOBlock.SWITCH_TO_SFA_ROAMING);
			}
		});
		final JButton switchToStorageOrderButton = DialogUtils.createButton("Create switch to storage order", new ActionListener() {
			@Override
			public synchronized void actionPerformed( ActionEvent e ) {
				createSRMOrder(TT141xTOBlock.SWITCH_TO_STORAGE);
			}
		});

		panel.add(switchToRoamingOrderButton);
		panel.add(switchToRoamingSFAOrderButton);
		panel.add(DialogUtils.createLabelledComponent("Coordinates Connecting Aisle:", locationBoxRoaming.get(0), 200, 200));
		panel.add(switchToStorageOrderButton);
		// With the row count fixed at 13, GridLayout sets the columns to the component count
		// divided by 13, rounded up, so the layout can be replaced after the components are added.
		panel.setLayout(new GridLayout(13, 1, 5, 5));
		return panel;
	}

	@Override
	public void fillSRMOrder(final TT141x tt141x, final AbstractSRM2 srm, final int order, final String tuId)
	{
		super.fillSRMOrder(tt141x, srm, order, tuId);
		// toBlock and lsd are the same first TO block; only that block is changed here.
		TT141xTOBlock toBlock =tt141x.getToBlocks()[0];
		
		
		String location = (String) locationBoxRoaming.get(0).getSelectedItem();//e.g.: 1/3/7/13
		TT141xTOBlock lsd =tt141x.getToBlocks()[0];
		// The order number is written to the first block for every order type, not only for
		// switch-to-storage.
		lsd.setOrder(order);

		// "none" is the placeholder put first by prepareLocationsRoaming, so no coordinates are
		// written when it is selected.
		if (toBlock.isSwitchToStorageOrder() && !location.equals("none")) {
			// Example: "1/3/7/13" gives aisle 1, connecting aisle 3, x 7 and z 13, and the block
			// version becomes 3.
			String[] splitted = location.split("/");

			int aisle = Integer.parseInt(splitted[0]);
			int connectingAisle =Integer.parseInt(splitted[1]);
			int x = Integer.parseInt(splitted[2]);
			int z = Integer.parseInt(splitted[3]);

			lsd.setConnectingAisle(connectingAisle);
			lsd.setAisle(aisle);
			lsd.setX(x);
			lsd.setZ(z);
			lsd.setVersion(3);
			lsd.setOrder(order);
		}
	}

	/**
	 * Every rack location of linked IRackLocation entities is combined with the crossing X of
	 * every linked BinFlexiConnectingAisle.
	 */
	@Override
	public void prepareLocations( AbstractSRM2 srm ) {
		// include all rackLocations that are available by the SRM's linked connectors
		Set<String> locs = new TreeSet<String>();
		Set<Entity> linked = srm.getLinked();

		Set<Integer> crossingsX = new TreeSet<Integer>();
		Set<String> rackLocs = new TreeSet<String>();
		// A linked entity that is both kinds contributes to both sets.
		for (Entity linkedEntity : linked) {
			if (linkedEntity instanceof IRackLocation){
				IRackLocation location = (IRackLocation)linkedEntity;
				rackLocs.addAll(location.getDefaultRackLocations(srm.getSpace()));
			}
			if (linkedEntity instanceof BinFlexiConnectingAisle){
				crossingsX.add(((BinFlexiConnectingAisle) linkedEntity).getCrossingX());
			}
		}

		// If no connecting aisle is linked, crossingsX is empty and each box ends up holding only
		// "none".
		for ( Integer crossing : crossingsX){
			for(String defaultRackLocation : rackLocs){
				// Rack locations are expected to have at least five slash-separated parts; part 1
				// is replaced by the crossing, so "2/5/1/4/3" with crossing 10 becomes
				// "2/10/1/4/3".
				String[] splitted = defaultRackLocation.split("/");

				String x = String.valueOf(crossing);
				String a = splitted[0];
				String s = splitted[2];
				String y = splitted[3];
				String z = splitted[4];

				// The TreeSet drops duplicates and sorts as strings, so an entry starting "10/"
				// comes before one starting "2/".
				locs.add(a+"/"+x+"/"+s+"/"+ y +"/"+z);
			}
		}

		// Every location box gets the same list, with "none" first.
		for ( JComboBox<String> locationItem : locationBox) {

			locationItem.removeAllItems();
			locationItem.addItem("none");
			for ( String location : locs ) {
				locationItem.addItem(location);
			}
		}
		prepareAmountBox(locs);
	}

	/**
	 * Fills the connecting-aisle box from the default roaming locations of every
	 * BinFlexiConnectingAisle linked to the shuttle.
	 */
	public void prepareLocationsRoaming(BinFlexiRoamingShuttle shuttleR) {
		//Preparing all Connecting Aisle Positions based on the CA the Roaming is linked to
		Set<String> locs = new TreeSet<String>();
		Set<String> rackLocs = new TreeSet<String>();
		Set<Entity> linked = shuttleR.getLinked();

		Set<Integer> crossingsX = new TreeSet<Integer>();

		for (Entity linkedEntity : linked) {
			if (linkedEntity instanceof BinFlexiConnectingAisle){
				// The cast assumes each BinFlexiConnectingAisle is also an IRoamingLocation,
				// otherwise it throws at runtime.
				IRoamingLocation location = (IRoamingLocation)linkedEntity;
				locs.addAll(location.getDefaultRoamingLocations());
				crossingsX.add(((BinFlexiConnectingAisle) linkedEntity).getCrossingX());
			}
		}
		for ( Integer crossing : crossingsX){
			for(String defaultRackLocation : rackLocs){
				String[] splitted = defaultRackLocation.split("/");

				String x = String.valueOf(crossing);
				String a = splitted[0];
				String s = splitted[2];
				String y = splitted[3];
				String z = splitted[4];

				locs.add(a+"/"+x+"/"+s+"/"+ y +"/"+z);
			}
		}

		for ( JComboBox<String> locationItem : locationBoxRoaming ) {

			locationItem.removeAllItems();
			locationItem.addItem("none");
			for ( String location : locs ) {
				locationItem.addItem(location);
			}
		}
		prepareAmountBox(locs);
	}



	//For the Energy Panel
	@Override
	public JPanel createEnergyPanel() {
		// Defaults shown until show copies the entity's values: 99.9 percent charge and zero
		// charging cycles.
		srmPrimaryRSoc = new JTextField(Double.toString(99.9));
		srmSecondaryRSoc = new JTextField(Double.toString(99.9));
		srmPrimaryLoadCycle = new JTextField(Integer.toString(0));
		srmSecondaryLoadCycle = new JTextField(Integer.toString(0));

		JPanel panel = super.createEnergyPanel();

		panel.add(DialogUtils.createLabelledComponent("SRM primary rSoC(%):", srmPrimaryRSoc));
		panel.add(DialogUtils.createLabelledComponent("SRM secondary rSoC(%):", srmSecondaryRSoc));
		panel.add(DialogUtils.createLabelledComponent("Primary charging cycles:", srmPrimaryLoadCycle));
		panel.add(DialogUtils.createLabelledComponent("Secondary charging cycles:", srmSecondaryLoadCycle));
		return panel;
	}


	/**
	 * The base energy handling runs first, then the four roaming fields are pushed to the shuttle.
	 */
	@Override
	public void handleSetEnergyProperties() {
		super.handleSetEnergyProperties();

		// Each text is parsed with 0 passed as the fallback value.
		roamingShuttle.setSrmPrimaryRSoc(DoubleProperty.parseDouble(srmPrimaryRSoc.getText(),0));
		roamingShuttle.setSrmSecondaryRSoc(DoubleProperty.parseDouble(srmSecondaryRSoc.getText(),0));
		roamingShuttle.setSrmPrimaryLoadCycle(IntegerProperty.parseInteger(srmPrimaryLoadCycle.getText(),0));
		roamingShuttle.setSrmSecondaryLoadCycle(IntegerProperty.parseInteger(srmSecondaryLoadCycle.getText(), 0));

	}
	@Override
	public void show() {
		BinFlexiRoamingShuttle shuttleEntity = (BinFlexiRoamingShuttle)entity;

		// The fields are refreshed from the entity before super.show, so the dialog opens with the
		// entity's current energy values.
		srmPrimaryRSoc.setText(Double.toString(shuttleEntity.getSrmPrimaryRSoc()));
		srmSecondaryRSoc.setText(Double.toString(shuttleEntity.getSrmSecondaryRSoc()));
		srmPrimaryLoadCycle.setText(String.valueOf(shuttleEntity.getSrmPrimaryLoadCycle()));
		srmSecondaryLoadCycle.setText(String.valueOf(shuttleEntity.getSrmSecondaryLoadCycle()));


		super.show();
	}




}
