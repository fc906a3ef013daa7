/*
 * Builds the same kind of machine-and-racks area as the two-point builder, but with four input and
 * four output transfer points set out in two rows along y. build asks for machine number, rack
 * aisle, PCX id and station names and, only on OK, calls buildArea. buildArea creates each entity
 * relative to the click point, adds it to the caller's list, and finally links them with
 * addOutput. The input rows are linked to each other through TPS1, and every output row reaches
 * the conveyor through TPR1.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinRack2;
import com.dalmelix.simulation.entities.BinSRM2;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinSRMTransferpoint;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Has no fields, so repeated placements share nothing.
 */
public class PCXBinSRM4PAreaBuilder implements EntityBuilder {
	
	@Override
	public String getName() {
		return "PCXBinSRM4PArea";
	}
	
	@Override
	public String getCategory() {
		return "Bin";
	}
	
	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		// Stays empty when the dialog is cancelled.
		List<Entity> entities = new LinkedList<>();
		
		JTextField numberInput = new JTextField("1");
		JTextField aisleInput = new JTextField("1");
		JTextField pcxId = new JTextField("PCX1");
		JTextField tpsStation = new JTextField("TPS");
		JTextField tprStation = new JTextField("TPR");
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(6,1,5,5));
		panel.add(DialogUtils.createLabelledComponent("srmNumber:",numberInput,100,125));
		panel.add(DialogUtils.createLabelledComponent("rackAisle:",aisleInput,100,125));
		panel.add(DialogUtils.createLabelledComponent("pcxId:",pcxId,100,125));
		panel.add(DialogUtils.createLabelledComponent("station (TPS):",tpsStation,100,125));
		panel.add(DialogUtils.createLabelledComponent("station (TPR):",tprStation,100,125));
		
		// Any answer except OK, including closing the dialog, leaves the list empty.
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		
		if(result == JOptionPane.OK_OPTION){
			int number = IntegerProperty.parseInteger(numberInput.getText(), 0, 255, 0);
			int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 0);
			String pcx = pcxId.getText();
			String tps = tpsStation.getText();
			String tpr = tprStation.getText();
			
			buildArea(x,y,layer,number,aisle,pcx,tps,tpr,entities);
		}
		
		return entities;
	}
	
	/**
	 * Public and dialog-free, like the two-point variant; it appends to entities and does not
	 * check number or aisle.
	 */
	public void buildArea(double x, double y, int layer, int number, 
		int aisle, String pcx, String tps, String tpr, List<Entity> entities){
		
		double size = 0.8;
		
		// Compared with the two-point area the machine is 1.6 by 1.6 and has two places in x, one
		// for each row of transfer points (X 1 and X 2).
		BinSRM2 srm = new BinSRM2();
		srm.setLayer(layer);
		srm.setSizex(size*2);
		srm.setSizey(size*2);
		srm.setSizez(size);
		srm.setPosx(x);
		srm.setPosy(y);
		srm.setPosz(0);
		srm.setNumber(number);
		srm.setOrientation("y");
		srm.setPlacesx(2);
		srm.setPlacesy(1);
		srm.setPlacesz(2);
		srm.setInvertx(false);
		srm.setInverty(false);
		srm.setInvertz(true);
		entities.add(srm);
		
		BinRack2 rack1 = new BinRack2();
		rack1.setLayer(layer);
		rack1.setSizex(2*size);
		rack1.setSizey(10*size);
		rack1.setSizez(10*size);
		// The racks keep the same placement as in the two-point area (1.6 either side, starting
		// 4.4 below); only the fourth coordinate argument changes from 2 to 3.
		rack1.setPosx(x-2*size);
		rack1.setPosy(y-5.5*size);
		rack1.setPosz(0);
		rack1.setOrientation("y");
		rack1.getCoordinates().clear();
		rack1.getCoordinates().add(new AbstractRack2Coordinates(
			"default", aisle, 1, 3, 10, 1, 10, 1, 2, false, false, false));
		entities.add(rack1);

		BinRack2 rack2 = new BinRack2();
		rack2.setLayer(layer);
		rack2.setSizex(2*size);
		rack2.setSizey(10*size);
		rack2.setSizez(10*size);
		rack2.setPosx(x+2*size);
		rack2.setPosy(y-5.5*size);
		rack2.setPosz(0);
		rack2.setOrientation("y");
		rack2.getCoordinates().clear();
		// Same as rack1 except for the third argument 2 and the last flag, matching side 2 of the
		// output points.
		rack2.getCoordinates().add(new AbstractRack2Coordinates(
			"default", aisle, 2, 3, 10, 1, 10, 1, 2, false, false, true));
		entities.add(rack2);
		
		// input
		PCXBinScanner tps0 = new PCXBinScanner();
		tps0.setPcxId(pcx);
		tps0.setStationName(tps);
		tps0.setNodeName("TPS0");
		tps0.setLayer(layer);
		tps0.setSizex(size);
		tps0.setSizey(size);
		tps0.setSizez(size);
		tps0.setPosx(x-1.5*size);
		// The scanner moves up to y plus 1.6 because the lane now has two rows, at y plus 0.8 for
		// X 1 and at y for X 2.
		tps0.setPosy(y+2.0*size);
		tps0.setPosz(0.0);
		tps0.setDefaultOutputPort(0);
		tps0.onAttributesChanged();
		entities.add(tps0);
		
		// TPS1 is the front-row point next to the machine; it alone has the stock-in query and
		// timeouts.
		PCXBinSRMTransferpoint tps1 = new PCXBinSRMTransferpoint();
		tps1.setLayer(layer);
		tps1.setSizex(size);
		tps1.setSizey(size);
		tps1.setSizez(size);
		tps1.setPosx(x-1.5*size);
		tps1.setPosy(y+1.0*size);
		tps1.setPosz(0.0);
		tps1.setDefaultOutputPort(-1);
		tps1.setPcxId(pcx);
		tps1.setStationName(tps);
		tps1.setNodeName("TPS1");
		tps1.setStockInQuery(true);
		tps1.setQueryTimeout(10000);
		tps1.setAccumulationTimeout(30000);
		tps1.setMoveupPort(-1);
		// TPS1 sets accumulation ports 1 to 3 to 1, 0, 1, where the two-point area set only port
		// 1, to 0.
		tps1.setAccumulationPort1(1);
		tps1.setAccumulationPort2(0);
		tps1.setAccumulationPort3(1);
		tps1.setAccumulationPort4(-1);
		tps1.setAisle(aisle);
		tps1.setX(1);
		tps1.setY(1);
		tps1.setSide(1);
		tps1.setDepth(1);
		entities.add(tps1);
		
		PCXBinSRMTransferpoint tps2 = new PCXBinSRMTransferpoint();
		tps2.setLayer(layer);
		tps2.setSizex(size);
		tps2.setSizey(size);
		tps2.setSizez(size);
		// TPS2 sits behind TPS1 at x minus 2.0 in the same row, depth 2.
		tps2.setPosx(x-2.5*size);
		tps2.setPosy(y+1.0*size);
		tps2.setPosz(0.0);
		tps2.setDefaultOutputPort(-1);
		tps2.setPcxId(pcx);
		tps2.setStationName(tps);
		tps2.setNodeName("TPS2");
		tps2.setMoveupPort(0);
		tps2.setAccumulationPort1(-1);
		tps2.setAccumulationPort2(-1);
		tps2.setAccumulationPort3(-1);
		tps2.setAccumulationPort4(-1);
		tps2.setAisle(aisle);
		tps2.setX(1);
		tps2.setY(1);
		tps2.setSide(1);
		tps2.setDepth(2);
		entities.add(tps2);
		
		// TPS3 and TPS4 repeat TPS1 and TPS2 one row lower at y with X 2; TPS3 gets neither the
		// stock-in query nor the timeouts.
		PCXBinSRMTransferpoint tps3 = new PCXBinSRMTransferpoint();
		tps3.setLayer(layer);
		tps3.setSizex(size);
		tps3.setSizey(size);
		tps3.setSizez(size);
		tps3.setPosx(x-1.5*size);
		tps3.setPosy(y);
		tps3.setPosz(0.0);
		tps3.setDefaultOutputPort(-1);
		tps3.setPcxId(pcx);
		tps3.setStationName(tps);
		tps3.setNodeName("TPS3");
		tps3.setMoveupPort(-1);
		tps3.setAccumulationPort1(0);
		tps3.setAccumulationPort2(-1);
		tps3.setAccumulationPort3(-1);
		tps3.setAccumulationPort4(-1);
		tps3.setAisle(aisle);
		tps3.setX(2);
		tps3.setY(1);
		tps3.setSide(1);
		tps3.setDepth(1);
		entities.add(tps3);
		
		PCXBinSRMTransferpoint tps4 = new PCXBinSRMTransferpoint();
		tps4.setLayer(layer);
		tps4.setSizex(size);
		tps4.setSizey(size);
		tps4.setSizez(size);
		tps4.setPosx(x-2.5*size);
		tps4.setPosy(y);
		tps4.setPosz(0.0);
		tps4.setDefaultOutputPort(-1);
		tps4.setPcxId(pcx);
		tps4.setStationName(tps);
		tps4.setNodeName("TPS4");
		tps4.setMoveupPort(0);
		tps4.setAccumulationPort1(-1);
		tps4.setAccumulationPort2(-1);
		tps4.setAccumulationPort3(-1);
		tps4.setAccumulationPort4(-1);
		tps4.setAisle(aisle);
		tps4.setX(2);
		tps4.setY(1);
		tps4.setSide(1);
		tps4.setDepth(2);
		entities.add(tps4);
		
		// output
		PCXBinSRMTransferpoint tpr1 = new PCXBinSRMTransferpoint();
		// The output points mirror the input rows on side 2: TPR1 and TPR2 at y plus 0.8 with X 1,
		// TPR3 and TPR4 at y with X 2, each pair at x plus 1.2 and x plus 2.0.
		tpr1.setLayer(layer);
		tpr1.setSizex(size);
		tpr1.setSizey(size);
		tpr1.setSizez(size);
		tpr1.setPosx(x+1.5*size);
		tpr1.setPosy(y+1.0*size);
		tpr1.setPosz(0.0);
		tpr1.setDefaultOutputPort(0);
		tpr1.setPcxId(pcx);
		tpr1.setStationName(tpr);
		tpr1.setNodeName("TPR1");
		tpr1.setAisle(aisle);
		tpr1.setX(1);
		tpr1.setY(1);
		tpr1.setSide(2);
		tpr1.setDepth(1);
		entities.add(tpr1);

		PCXBinSRMTransferpoint tpr2 = new PCXBinSRMTransferpoint();
		tpr2.setLayer(layer);
		tpr2.setSizex(size);
		tpr2.setSizey(size);
		tpr2.setSizez(size);
		tpr2.setPosx(x+2.5*size);
		tpr2.setPosy(y+1.0*size);
		tpr2.setPosz(0.0);
		tpr2.setDefaultOutputPort(0);
		tpr2.setPcxId(pcx);
		tpr2.setStationName(tpr);
		tpr2.setNodeName("TPR2");
		tpr2.setAisle(aisle);
		tpr2.setX(1);
		tpr2.setY(1);
		tpr2.setSide(2);
		tpr2.setDepth(2);
		entities.add(tpr2);
		
		// TPR3 is the second-row point nearest the machine.
		PCXBinSRMTransferpoint tpr3 = new PCXBinSRMTransferpoint();
		tpr3.setLayer(layer);
		tpr3.setSizex(size);
		tpr3.setSizey(size);
		tpr3.setSizez(size);
		tpr3.setPosx(x+1.5*size);
		tpr3.setPosy(y);
		tpr3.setPosz(0.0);
		tpr3.setDefaultOutputPort(0);
		tpr3.setPcxId(pcx);
		tpr3.setStationName(tpr);
		tpr3.setNodeName("TPR3");
		tpr3.setAisle(aisle);
		tpr3.setX(2);
		tpr3.setY(1);
		tpr3.setSide(2);
		tpr3.setDepth(1);
		entities.add(tpr3);

		PCXBinSRMTransferpoint tpr4 = new PCXBinSRMTransferpoint();
		tpr4.setLayer(layer);
		tpr4.setSizex(size);
		tpr4.setSizey(size);
		tpr4.setSizez(size);
		tpr4.setPosx(x+2.5*size);
		tpr4.setPosy(y);
		tpr4.setPosz(0.0);
		tpr4.setDefaultOutputPort(0);
		tpr4.setPcxId(pcx);
		tpr4.setStationName(tpr);
		tpr4.setNodeName("TPR4");
		tpr4.setAisle(aisle);
		tpr4.setX(2);
		tpr4.setY(1);
		tpr4.setSide(2);
		tpr4.setDepth(2);
		entities.add(tpr4);
		
		// The conveyor sits above TPR1 at y plus 1.6, mirroring the scanner.
		PCXBinConveyor tpr0 = new PCXBinConveyor();
		tpr0.setLayer(layer);
		tpr0.setSizex(size);
		tpr0.setSizey(size);
		tpr0.setSizez(size);
		tpr0.setPosx(x+1.5*size);
		tpr0.setPosy(y+2.0*size);
		tpr0.setPosz(0);
		tpr0.setPcxId(pcx);
		tpr0.setStationName(tpr);
		tpr0.setNodeName("TPR0");
		tpr0.setDefaultOutputPort(0);
		tpr0.onAttributesChanged();
		entities.add(tpr0);	
		
		// Links are added only after every entity exists.
		tps0.addOutput(tps1);
		tps1.addOutput(tps2);
		// TPS1 is the only input point with two transfer-point outputs, TPS2 and TPS3, so bins
		// from the scanner can pass from the first row into the second.
		tps1.addOutput(tps3);
		tps2.addOutput(tps1);
		// TPS3 and TPS4 point at each other, as TPS1 and TPS2 do.
		tps3.addOutput(tps4);
		tps4.addOutput(tps3);
		// All four input points deliver to the machine.
		tps1.addOutput(srm);
		tps2.addOutput(srm);
		tps3.addOutput(srm);
		tps4.addOutput(srm);
		// Output chain: TPR4 to TPR3 to TPR1, TPR2 to TPR1, and TPR1 to TPR0, so every output
		// point reaches the conveyor through TPR1.
		tpr1.addOutput(tpr0);
		tpr2.addOutput(tpr1);
		tpr3.addOutput(tpr1);
		tpr4.addOutput(tpr3);
		// The machine can drop off at any of the four output points.
		srm.addOutput(tpr1);
		srm.addOutput(tpr2);
		srm.addOutput(tpr3);
		srm.addOutput(tpr4);
		// The machine and both racks are linked in both directions.
		srm.addOutput(rack1);
		srm.addOutput(rack2);
		rack1.addOutput(srm);
		rack2.addOutput(srm);
		
	}
	
}
