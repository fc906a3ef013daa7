/*
 * Builds a pallet stacker-crane area from five numbers entered in a Swing dialog: one crane, a
 * rack on each side of it, an infeed and an outfeed transfer point beside the crane, and a
 * conveyor in front of each point. build shows the dialog and, only on OK, passes the parsed
 * numbers to buildArea. buildArea creates the entities, appends them to the caller's list and then
 * wires their outputs into one path: infeed conveyor, infeed point, crane, outfeed point, outfeed
 * conveyor, with the crane and both racks feeding each other. A cancelled dialog returns an empty
 * list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.PalletRack2;
import com.dalmelix.simulation.entities.PalletSRM2;
import com.dalmelix.simulation.entities.PalletSRMTransferPoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * This builder defines the pallet SRM area. It contains the following elements:
 * <ul>
 *  <li>Two storage racks</li>
 *  <li>One Stacker crane</li>
 *  <li>One Infeed transfer point TPS</li>
 *  <li>One Outfeed transfer point TPR</li> 
 *  <li>One conveyor in front of each transfer point</li>
 * </ul> 
 * 
 */
public class PalletSRMAreaBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "PalletSRMArea";
	}

	@Override
	public String getCategory() {
		return "Pallet";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		List<Entity> entities = new LinkedList<>();

		JTextField numberInput = new JTextField("1");
		JTextField aisleInput = new JTextField("1");
		JTextField systemInput = new JTextField("1");
		JTextField tpsInput = new JTextField("1");
		JTextField tprInput = new JTextField("2");
		
		JPanel panel = new JPanel();
		// Six grid rows are reserved for five labelled fields, so one cell stays empty.
		panel.setLayout(new GridLayout(6, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("srmNumber:",numberInput,125,125));
		panel.add(DialogUtils.createLabelledComponent("rackAisle:",aisleInput,125,125));
		panel.add(DialogUtils.createLabelledComponent("systemNumber:",systemInput,125,125));
		panel.add(DialogUtils.createLabelledComponent("conveyorUnit (TPS):",tpsInput,125,125));
		panel.add(DialogUtils.createLabelledComponent("conveyorUnit (TPR):",tprInput,125,125));
	
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			// All five fields go through IntegerProperty.parseInteger with the same arguments 0,
			// 255 and 0.
			int number = IntegerProperty.parseInteger(numberInput.getText(), 0, 255, 0);
			int aisle =  IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 0);
			int system = IntegerProperty.parseInteger(systemInput.getText(), 0, 255, 0);
			int tpsUnit = IntegerProperty.parseInteger(tpsInput.getText(), 0, 255, 0);
			int tprUnit = IntegerProperty.parseInteger(tprInput.getText(), 0, 255, 0);
			buildArea(x, y, layer, number, aisle, system, tpsUnit, tprUnit, entities);			
		}

		return entities;
	}

	public void buildArea(double x, double y, int layer, int number, int aisle, int system, int tpsUnit, int tprUnit, List<Entity> entities) {
		// Every footprint and offset is a multiple of this edge length, so changing it scales the
		// whole layout; racks come out 2 x 10 x 10 units, that is 2.6 x 13 x 13.
		double size = 1.3;		
											
		// The crane sits at the clicked point and is the reference for the other positions. The
		// rack offsets read its sizes back through getSizex and getSizey, so those setters must
		// run before the racks are placed.
		PalletSRM2 srm = new PalletSRM2();
		srm.setLayer(layer);
		srm.setSizex(size);
		srm.setSizey(size);
		srm.setSizez(size);
		srm.setPosx(x);
		srm.setPosy(y);
		srm.setPosz(0.0);
		srm.setNumber(number);	
		srm.setOrientation("y");
		srm.setPlacesx(1);
		srm.setPlacesy(1);
		srm.setPlacesz(1);
		srm.setInvertx(false);
		srm.setInverty(false);
		srm.setInvertz(false);
		entities.add(srm);
		
		PalletRack2 rack1 = new PalletRack2();
		rack1.setLayer(layer);
		rack1.setSizex(2.0 * size);
		rack1.setSizey(10.0 * size);
		rack1.setSizez(10.0 * size);
		// With size 1.3 the rack starts 1.95 left of x and 7.15 below y; rack2 uses the same
		// offsets to the right of x.
		rack1.setPosx(x - 1.5 * srm.getSizex() );
		rack1.setPosy(y - 5.5 * srm.getSizey());
		rack1.setPosz(0.0);
		rack1.setOrientation("y");
		// Clearing first leaves exactly one coordinate entry per rack. rack2's entry differs only
		// in the third constructor argument (2 instead of 1) and the last flag (true instead of
		// false).
		rack1.getCoordinates().clear();
		
		rack1.getCoordinates().add(new AbstractRack2Coordinates("default", aisle,
				1, 1,
				10, 1,
				10, 1,
				2, false, false, false));
		
		entities.add(rack1);
		
		PalletRack2 rack2 = new PalletRack2();
		rack2.setLayer(layer);
		rack2.setSizex(2.0 * size);
		rack2.setSizey(10.0 * size);
		rack2.setSizez(10.0 * size);
		rack2.setPosx(x + 1.5 * srm.getSizex() );
		rack2.setPosy(y - 5.5 * srm.getSizey() );
		rack2.setPosz(0.0);
		rack2.setOrientation("y");
		rack2.getCoordinates().clear();
		
		rack2.getCoordinates().add(new AbstractRack2Coordinates("default", aisle,
				2, 1,
				10, 1,
				10, 1,
				2, false, false, true));
		
		entities.add(rack2);
		
		
		PalletSRMTransferPoint tps = new PalletSRMTransferPoint();		
		tps.setLayer(layer);
		tps.setSizex(size);
		tps.setSizey(size);
		tps.setSizez(size);
		// The infeed point sits one size left of the crane on the same row, and its conveyor one
		// size above it; the outfeed point and its conveyor mirror this on the right.
		tps.setPosx(x - size);
		tps.setPosy(y);
		tps.setPosz(0.0);
		tps.setConveyorSystem(system);
		tps.setConveyorUnit(tpsUnit);
		tps.setConveyorPlace(0);
		tps.setDestinationPointInput(true);
		tps.setDefaultOutputPort(-1);
		tps.setAisle(aisle);
		tps.setX(1);
		tps.setY(1);
		tps.setSide(1);
		tps.setDepth(1);
		entities.add(tps);
		

		PalletConveyor conv1 = new PalletConveyor();
		conv1.setLayer(layer);
		conv1.setSizex(size);
		conv1.setSizey(size);
		conv1.setSizez(size);
		conv1.setPosx(x - size);
		conv1.setPosy(y + size);
		conv1.setPosz(0.0);
		conv1.setConveyorSystem(system);
		// The feeding conveyor takes the unit after the infeed point: with the default TPS unit 1
		// it becomes unit 2.
		conv1.setConveyorUnit(tpsUnit + 1);
		conv1.setConveyorPlace(0);	
		entities.add(conv1);

		PalletSRMTransferPoint tpr = new PalletSRMTransferPoint();		
		tpr.setLayer(layer);
		tpr.setSizex(size);
		tpr.setSizey(size);
		tpr.setSizez(size);
		tpr.setPosx(x + size);
		tpr.setPosy(y);
		tpr.setPosz(0.0);
		tpr.setConveyorSystem(system);
		tpr.setConveyorUnit(tprUnit);
		tpr.setConveyorPlace(0);
		tpr.setSourcePoint(true);
		tpr.setDefaultOutputPort(-1);
		tpr.setAisle(aisle);
		tpr.setX(1);
		tpr.setY(1);
		tpr.setSide(2);
		tpr.setDepth(1);
		entities.add(tpr);
		
		PalletConveyor conv2 = new PalletConveyor();
		conv2.setLayer(layer);
		conv2.setSizex(size);
		conv2.setSizey(size);
		conv2.setSizez(size);
		conv2.setPosx(x + size);
		conv2.setPosy(y + size);
		conv2.setPosz(0.0);
		conv2.setConveyorSystem(system);
		// The outfeed conveyor takes the unit before the outfeed point: the default TPR unit 2
		// gives unit 1, and TPR unit 0 gives -1.
		conv2.setConveyorUnit(tprUnit-1);
		conv2.setConveyorPlace(0);	
		conv2.setInfoPointInput(true);
		entities.add(conv2);
		
		// Outputs are wired only after all six entities exist, because each addOutput call needs
		// its target object. The crane gets three outputs, in the order outfeed point, rack1,
		// rack2.
		conv1.addOutput(tps);
		tpr.addOutput(conv2);
		tps.addOutput(srm);		
		srm.addOutput(tpr);
		srm.addOutput(rack1);
		srm.addOutput(rack2);
		rack1.addOutput(srm);
		rack2.addOutput(srm);
		
	}
	
	
}
