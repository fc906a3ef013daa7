/*
 * Asks for a VMax bin's label, ids, first slot and dispenser numbers, PCX id and station name in
 * an eight-field dialog, then lays out a bin with a text label, a special output, sixteen numbered
 * slots, twenty chained conveyors, a pile dropping point and a response conveyor. build only
 * gathers the text and buildVMax parses it and wires the entities together. Cancelling returns an
 * empty list, and a non-numeric id, slot or dispenser field makes the parse calls throw
 * NumberFormatException.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.ShapeText;
import com.dalmelix.simulation.entities.VMax;
import com.dalmelix.simulation.entities.VMaxConveyor;
import com.dalmelix.simulation.entities.VMaxPileDroppingPoint;
import com.dalmelix.simulation.entities.VMaxResponseConveyor;
import com.dalmelix.simulation.entities.VMaxSlot;
import com.dalmelix.simulation.entities.VMaxSpecialOutput;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VMaxBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "VMax";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {

		// Only vMaxId, the first slot number and the first dispenser number are parsed as numbers;
		// the other fields pass through as text.
		JTextField label = new JTextField("ROWA1");
		JTextField vMaxId = new JTextField("999");
		JTextField prologueIdMin = new JTextField("989");
		JTextField slotMin = new JTextField("901");
		JTextField dispenserMin = new JTextField("80001");
		JTextField specialSlot = new JTextField("1");
		JTextField pcxId = new JTextField("PX01");
		JTextField stationName = new JTextField("P4");

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(8, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("label:", label, 160,
				125));
		panel.add(DialogUtils.createLabelledComponent("vMaxId:", vMaxId, 160,
				125));
		panel.add(DialogUtils.createLabelledComponent("first prologue number:",
				prologueIdMin, 160, 125));
		panel.add(DialogUtils.createLabelledComponent("first slot number:",
				slotMin, 160, 125));
		panel.add(DialogUtils.createLabelledComponent(
				"first dispenser number:", dispenserMin, 160, 125));
		panel.add(DialogUtils.createLabelledComponent(
				"special output slot number:", specialSlot, 160, 125));
		panel.add(DialogUtils
				.createLabelledComponent("PCX Id:", pcxId, 160, 125));
		panel.add(DialogUtils.createLabelledComponent("station name:",
				stationName, 160, 125));

		int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		List<Entity> entities = new LinkedList<Entity>();
		if (result == JOptionPane.OK_OPTION) {
			buildVMax(x, y, layer, label.getText(), vMaxId.getText(),
					prologueIdMin.getText(), slotMin.getText(),
					dispenserMin.getText(), specialSlot.getText(),
					pcxId.getText(), stationName.getText(), entities);
		}
		return entities;
	}

	/**
	 * Appends entities to the caller's list in creation order: bin, label, special output, sixteen
	 * slots, response conveyor, pile dropping point, then twenty conveyors.
	 */
	public void buildVMax(double startx, double starty, int layer,
			String label, String vMaxId, String prologueMin, String slotMin,
			String slotDispenserMin, String specialSlot, String pcxId,
			String stationName, List<Entity> entities) {
		VMax vmax = new VMax();
		vmax.setvMaxId(Integer.parseInt(vMaxId));
		vmax.setLayer(layer);
		vmax.setPosx(startx);
		vmax.setPosy(starty);
		vmax.setSizex(15);
		vmax.setSizey(1.6);
		entities.add(vmax);
		
		ShapeText l = new ShapeText();
		l.setLayer(layer);
		l.setPosx(startx+5.5);
		l.setPosy(starty - 0.2);
		l.setFontSize(24);
		l.setAutoScaleFont(true);
		l.setText(label);
		entities.add(l);

		VMaxSpecialOutput so = new VMaxSpecialOutput();
		so.setLayer(layer);
		so.setPosx(startx);
		// Placed above the bin: with the bin height of 1.6 its centre is starty - 0.8 - 0.4 =
		// starty - 1.2.
		so.setPosy(starty - vmax.getSizey() / 2 - 0.4);
		so.setSizex(0.8);
		so.setSizey(0.8);
		so.setSlot(specialSlot);
		entities.add(so);

		double firstSlotX = startx - 6;
		long slotNumber = Long.valueOf(slotMin);
		long dispenserNumber = Long.valueOf(slotDispenserMin);
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 8; i++) {
				VMaxSlot slot = new VMaxSlot();
				slot.setLayer(layer);
				// Two groups of eight slots 0.6 wide, the second shifted a further 1.2; with
				// startx 0 the first group runs from -6 to -1.8 and the second from 0 to 4.2.
				slot.setPosx(firstSlotX + 0.6 * (i + j * 8) + 1.2 * j);
				slot.setPosy(starty + vmax.getSizey() / 2 + 0.36);
				slot.setSizex(0.6);
				slot.setSizey(0.72);
				// Numbers keep counting across both groups, so the defaults give slots 901 to 916
				// and dispensers 80001 to 80016.
				slot.setSlot(String.valueOf(slotNumber++));
				slot.setDispenser(String.valueOf(dispenserNumber++));
				slot.setPcxId(pcxId);
				slot.setStationName(stationName);
				vmax.addOutput(slot);
				entities.add(slot);
			}
		}
		// Added after the slots so the bin's outputs 0 to 15 are the slots in order and the
		// special output is 16; the getOutputEntity(i + j * 8) lookup below depends on this order.
		vmax.addOutput(so);

		// Row below the slots: starty + 0.8 + 0.72 + 0.5 = starty + 2.02.
		double conveyorY = starty + vmax.getSizey() / 2 + 0.72 + 0.5;
		VMaxResponseConveyor rc = new VMaxResponseConveyor();
		rc.setLayer(layer);
		rc.setPosx(startx - 8.4);
		rc.setPosy(conveyorY);
		rc.setSizex(0.325);
		rc.setSizey(0.72);
		rc.setPcxId(pcxId);
		rc.setStationName(stationName);
		rc.setErrorStation("PK4");
		rc.setErrorStationPcx(pcxId);
		rc.setDefaultTimeOutTarget("TPK4");
		rc.setWaitingTimeOut(60000);
		entities.add(rc);

		VMaxPileDroppingPoint pdp = new VMaxPileDroppingPoint();
		pdp.setLayer(layer);
		pdp.setPosx(firstSlotX - 0.6 - 0.72);
		pdp.setPosy(conveyorY);
		pdp.setSizex(0.72);
		pdp.setSizey(0.72);
		pdp.setPcxId(pcxId);
		pdp.setStationName(stationName);
		entities.add(pdp);

		pdp.addOutput(rc);

		// Each new conveyor outputs to the one built before it, so the first conveyor feeds the
		// pile dropping point and items move toward lower x.
		Entity prev = pdp;
		int segment = 1;
		for (int j = 0; j < 2; j++) {
			// i runs from -1 to 8, giving ten conveyors per group and segments 1 to 20; the end
			// conveyors sit one slot width past each group, so with startx 0 the groups cover -6.6
			// to -1.2 and -0.6 to 4.8.
			for (int i = -1; i < 9; i++) {
				VMaxConveyor vc = new VMaxConveyor();
				vc.setLayer(layer);
				vc.setPosx(firstSlotX + 0.6 * (i + j * 8) + 1.2 * j);
				vc.setPosy(conveyorY);
				vc.setSizex(0.6);
				vc.setSizey(0.72);
				vc.setPcxId(pcxId);
				vc.setStationName(stationName);
				vc.setSegment(segment++);
				entities.add(vc);

				vc.addOutput(prev);
				prev = vc;

				// Only conveyors lined up with a slot take that slot as input; the two end
				// conveyors of each group get none.
				if (i >= 0 && i < 8) {
					vc.addInput(vmax.getOutputEntity(i + j * 8));
				}
			}
		}
	}
}
