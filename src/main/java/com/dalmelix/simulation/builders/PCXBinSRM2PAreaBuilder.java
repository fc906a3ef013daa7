/*
 * Asks the user for a machine number, rack aisle, PCX id and two station names, then lays out one
 * BinSRM2 between two BinRack2 racks, with a two-deep input lane on the negative-x side and a
 * two-deep output lane on the positive-x side. build shows the dialog and, only on OK, passes the
 * values to buildArea. buildArea creates every entity, appends it to the caller's list and then
 * links them with addOutput, so bins move from scanner to input transfer points to the machine,
 * between machine and racks, and from the machine through the output points to the conveyor. All
 * positions are multiples of a fixed unit size measured from the click point.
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
 * Has no fields, so each call to build or buildArea starts from scratch and two placements share
 * no entities.
 */
public class PCXBinSRM2PAreaBuilder implements EntityBuilder {
	
	@Override
	public String getName() {
		return "PCXBinSRM2PArea";
	}
	
	@Override
	public String getCategory() {
		return "Bin";
	}
	
	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		// Stays empty when the dialog is cancelled, so the caller gets an empty list rather than
		// null.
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
		
		// The dialog is modal and has no parent; any answer other than OK, including closing the
		// window, skips building.
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		
		if(result == JOptionPane.OK_OPTION){
			int number = IntegerProperty.parseInteger(numberInput.getText(), 0, 255, 0);
			int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 0);
			// The PCX id and station names are used exactly as typed, without trimming, and may be
			// empty.
			String pcx = pcxId.getText();
			String tps = tpsStation.getText();
			String tpr = tprStation.getText();
			
			// buildArea fills this same list, so its contents are what build returns.
			buildArea(x,y,layer,number,aisle,pcx,tps,tpr,entities);
		}
		
		return entities;
	}
	
	/**
	 * Public, so the area can be built without the dialog; it only appends to entities and never
	 * clears them, and it does no range check on number or aisle.
	 */
	public void buildArea(double x, double y, int layer, int number, 
		int aisle, String pcx, String tps, String tpr, List<Entity> entities){
		
		double size = 0.8;
		
		// With size 0.8 the machine spans 1.6 in x and 0.8 in y, with one place in x and y and two
		// in z.
		BinSRM2 srm = new BinSRM2();
		srm.setLayer(layer);
		srm.setSizex(size*2);
		srm.setSizey(size);
		srm.setSizez(size);
		srm.setPosx(x);
		srm.setPosy(y);
		srm.setPosz(0);
		srm.setNumber(number);
		srm.setOrientation("y");
		srm.setPlacesx(1);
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
		// The racks sit 1.6 to either side of the machine in x and start 4.4 below it in y (5.5
		// times 0.8), each 8 long and 8 high.
		rack1.setPosx(x-2*size);
		rack1.setPosy(y-5.5*size);
		rack1.setPosz(0);
		rack1.setOrientation("y");
		rack1.getCoordinates().clear();
		// After the clear this is the only coordinate set; rack2 differs in the third argument (2
		// instead of 1) and in the last flag, and 1 and 2 are the setSide values of the transfer
		// points on the matching side.
		rack1.getCoordinates().add(new AbstractRack2Coordinates(
			"default", aisle, 1, 2, 10, 1, 10, 1, 2, false, false, false));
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
		rack2.getCoordinates().add(new AbstractRack2Coordinates(
			"default", aisle, 2, 2, 10, 1, 10, 1, 2, false, false, true));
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
		// The scanner is in line with TPS1 at x minus 1.2, one unit further along y at y plus 0.8.
		tps0.setPosx(x-1.5*size);
		tps0.setPosy(y+1.0*size);
		tps0.setPosz(0.0);
		tps0.setDefaultOutputPort(0);
		// Called after all the setters, once the scanner's attributes hold their final values.
		tps0.onAttributesChanged();
		entities.add(tps0);
		
		// TPS1 is at depth 1, next to the machine; only TPS1 gets the stock-in query and the two
		// timeouts.
		PCXBinSRMTransferpoint tps1 = new PCXBinSRMTransferpoint();
		tps1.setLayer(layer);
		tps1.setSizex(size);
		tps1.setSizey(size);
		tps1.setSizez(size);
		tps1.setPosx(x-1.5*size);
		tps1.setPosy(y);
		tps1.setPosz(0.0);
		tps1.setDefaultOutputPort(-1);
		tps1.setPcxId(pcx);
		tps1.setStationName(tps);
		tps1.setNodeName("TPS1");
		tps1.setStockInQuery(true);
		tps1.setQueryTimeout(10000);
		tps1.setAccumulationTimeout(30000);
		tps1.setMoveupPort(-1);
		tps1.setAccumulationPort1(0);
		tps1.setAccumulationPort2(-1);
		tps1.setAccumulationPort3(-1);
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
		// TPS2 is one unit further out at x minus 2.0 and is depth 2 on the same side and slot as
		// TPS1.
		tps2.setPosx(x-2.5*size);
		tps2.setPosy(y);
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
		
		// output
		PCXBinSRMTransferpoint tpr1 = new PCXBinSRMTransferpoint();
		// The output points mirror the input lane on side 2, at x plus 1.2 and x plus 2.0; unlike
		// the input points they keep default output port 0.
		tpr1.setLayer(layer);
		tpr1.setSizex(size);
		tpr1.setSizey(size);
		tpr1.setSizez(size);
		tpr1.setPosx(x+1.5*size);
		tpr1.setPosy(y);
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
		tpr2.setPosy(y);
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
		
		PCXBinConveyor tpr0 = new PCXBinConveyor();
		tpr0.setLayer(layer);
		tpr0.setSizex(size);
		tpr0.setSizey(size);
		tpr0.setSizez(size);
		// The conveyor sits above TPR1 at y plus 0.8, mirroring the scanner on the other side.
		tpr0.setPosx(x+1.5*size);
		tpr0.setPosy(y+1.0*size);
		tpr0.setPosz(0);
		tpr0.setPcxId(pcx);
		tpr0.setStationName(tpr);
		tpr0.setNodeName("TPR0");
		tpr0.setDefaultOutputPort(0);
		tpr0.onAttributesChanged();
		entities.add(tpr0);
		
		// Wiring is done last, once every entity exists: TPS0 feeds TPS1, TPS1 and TPS2 point at
		// each other, and both deliver to the machine.
		tps0.addOutput(tps1);
		tps1.addOutput(tps2);
		tps2.addOutput(tps1);
		tps1.addOutput(srm);
		tps2.addOutput(srm);
		// The output runs back toward the conveyor, TPR2 to TPR1 to TPR0.
		tpr1.addOutput(tpr0);
		tpr2.addOutput(tpr1);
		srm.addOutput(tpr1);
		srm.addOutput(tpr2);
		// The machine and the racks are linked in both directions.
		srm.addOutput(rack1);
		srm.addOutput(rack2);
		rack1.addOutput(srm);
		rack2.addOutput(srm);

	}
	
}
