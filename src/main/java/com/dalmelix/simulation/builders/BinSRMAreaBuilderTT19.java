/*
 * Lays out an SRM area around a click point: build asks for five numbers in a dialog and, only on
 * OK, hands them to buildArea, which appends nine entities to the caller's list, so a cancelled
 * dialog returns an empty list. buildArea places the SRM between two racks, an infeed chain on its
 * left (a BinScanner, then two BinSRMTransferPointTT19) and an outfeed chain on its right (two
 * BinSRMTransferPoint, then a BinConveyor), all measured in one 0.8 unit. It then wires outputs so
 * bins pass from the scanner through the infeed points to the SRM, between the SRM and both racks,
 * and from the SRM along the outfeed chain.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRack2;
import com.dalmelix.simulation.entities.BinSRM2;
import com.dalmelix.simulation.entities.BinSRMTransferPoint;
import com.dalmelix.simulation.entities.BinSRMTransferPointTT19;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Special SRM area builder for TT19
 */
public class BinSRMAreaBuilderTT19 implements EntityBuilder {

	@Override
	public String getName() {
		return "BinSRMAreaTT19";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public List<Entity> build(final Core core, final int layer, final double x, final double y) {

		final List<Entity> entities = new LinkedList<>();

		// The pre-filled values are what the user gets by pressing OK without typing; the TPR
		// field starts at 2 so the two function points differ by default.
		final JTextField numberInput = new JTextField("1");
		final JTextField aisleInput = new JTextField("1");
		final JTextField systemInput = new JTextField("1");
		final JTextField tpsInput = new JTextField("1");
		final JTextField tprInput = new JTextField("2");

		final JPanel panel = new JPanel();
		// Grid with 6 rows, 1 column, 5-pixel gaps
		panel.setLayout(new GridLayout(6, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("srmNumber:", numberInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("rackAisle:", aisleInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("binSystem:", systemInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("functionPoint (TPS):", tpsInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("functionPoint (TPR):", tprInput, 125, 125));

		// With a null parent the dialog is not tied to any window; build blocks here until the
		// user closes it.
		final int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		// Any answer other than OK, including closing the dialog, skips buildArea and leaves the
		// list empty.
		if (result == JOptionPane.OK_OPTION) {
			final int number = IntegerProperty.parseInteger(numberInput.getText(), 0, 255, 0);
			final int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 0);
			final int system = IntegerProperty.parseInteger(systemInput.getText(), 0, 255, 0);
			final int tpsFP = IntegerProperty.parseInteger(tpsInput.getText(), 0, 255, 0);
			final int tprFP = IntegerProperty.parseInteger(tprInput.getText(), 0, 255, 0);
			buildArea(x, y, layer, number, aisle, system, tpsFP, tprFP, entities);
		}

		return entities;

	}

	/**
	 * Special SRM area builder for TT19
	 * 
	 * @param x
	 * @param y
	 * @param layer
	 * @param number
	 * @param aisle
	 * @param system
	 * @param tpsFP
	 * @param tprFP
	 * @param entities
	 */
	public void buildArea(final double x, final double y, final int layer, final int number, final int aisle,
			final int system, final int tpsFP, final int tprFP, final List<Entity> entities) {

		// Every size and offset below is a multiple of this unit, so changing it scales the whole
		// area consistently.
		final double size = 0.8;

		// build srm
		BinSRM2 srm = new BinSRM2();
		srm.setLayer(layer);
		// The SRM is two units wide (1.6) so that the racks at x ± 1.6 sit directly beside it.
		srm.setSizex(size * 2.0);
		srm.setSizey(size);
		srm.setSizez(size);
		srm.setPosx(x);
		srm.setPosy(y);
		srm.setPosz(0.0);
		srm.setNumber(number);
		srm.setOrientation("y");
		srm.setPlacesx(1);
		srm.setPlacesy(1);
		srm.setPlacesz(2);
		srm.setInvertx(false);
		srm.setInverty(false);
		srm.setInvertz(true);
		entities.add(srm);

		// build racks
		BinRack2 rack1 = new BinRack2();
		rack1.setLayer(layer);
		rack1.setSizex(2.0 * size);
		rack1.setSizey(10.0 * size);
		rack1.setSizez(10.0 * size);
		// With size 0.8 the racks are 8.0 long and start at y - 4.4, so they run from the SRM row
		// backwards along y.
		rack1.setPosx(x - 2.0 * size);
		rack1.setPosy(y - 5.5 * size);
		rack1.setPosz(0.0);
		rack1.setOrientation("y");
		rack1.getCoordinates().clear();
		// Clearing first drops whatever coordinates a new rack starts with, leaving exactly one
		// entry; rack1 uses 1 in the third position and rack2 uses 2, the same values the infeed
		// and outfeed points pass to setSide.
		rack1.getCoordinates()
		.add(new AbstractRack2Coordinates("default", aisle, 1, 2, 10, 1, 10, 1, 2, false, false, false));
		entities.add(rack1);

		BinRack2 rack2 = new BinRack2();
		rack2.setLayer(layer);
		rack2.setSizex(2.0 * size);
		rack2.setSizey(10.0 * size);
		rack2.setSizez(10.0 * size);
		rack2.setPosx(x + 2.0 * size);
		rack2.setPosy(y - 5.5 * size);
		rack2.setPosz(0.0);
		rack2.setOrientation("y");
		rack2.getCoordinates().clear();
		rack2.getCoordinates()
		.add(new AbstractRack2Coordinates("default", aisle, 2, 2, 10, 1, 10, 1, 2, false, false, true));
		entities.add(rack2);

		// build scanner
		BinScanner tps0 = new BinScanner();
		tps0.setBinSystem(system);
		tps0.setFunctionPointNumber(tpsFP);
		// The scanner's own direction is 11, and every exception direction set below is 13, the
		// direction number given to tps2.
		tps0.setDirectionNumber(11);
		tps0.setLayer(layer);
		tps0.setSizex(size);
		tps0.setSizey(size);
		tps0.setSizez(size);
		// The scanner sits one unit above the outer infeed point (x - 2.0, y + 0.8 with size 0.8),
		// feeding it from outside the row.
		tps0.setPosx(x - 2.5 * size);
		tps0.setPosy(y + 1.0 * size);
		tps0.setPosz(0.0);
		tps0.setDefaultOutputPort(-1); // default physical input
		tps0.setNotificationTimeout(50);
		tps0.setPairFormingTimeout(50);
		tps0.setScannerNumber(1);
		tps0.setNoreadDirection(13);
		tps0.setNoscanDirection(13);
		tps0.setNodataDirection(13);
		tps0.setCerrorDirection(13);
		tps0.setWerrorDirection(13);
		tps0.setDerrorDirection(13);
		tps0.setOverflowDirection(13);
		tps0.setDefaultOverflowDirection(13);
		// Called only after all setters have run, so it works on the final scanner attributes.
		tps0.onAttributesChanged();
		entities.add(tps0);

		// The infeed points share the scanner's function point but use scanner numbers 2 and 3 and
		// directions 12 and 13; tps1 has depth 2 and tps2 depth 1.
		BinSRMTransferPointTT19 tps1 = new BinSRMTransferPointTT19();
		tps1.setLayer(layer);
		tps1.setSizex(size);
		tps1.setSizey(size);
		tps1.setSizez(size);
		tps1.setPosx(x - 2.5 * size);
		tps1.setPosy(y);
		tps1.setPosz(0.0);
		tps1.setDefaultOutputPort(-1); // default physical input
		tps1.setBinSystem(system);
		tps1.setFunctionPointNumber(tpsFP);
		tps1.setScannerNumber(2);
		tps1.setDirectionNumber(12);
		tps1.setNopairDirection(-1);
		tps1.setAisle(aisle);
		tps1.setX(1);
		tps1.setY(1);
		tps1.setSide(1);
		tps1.setDepth(2);
		entities.add(tps1);

		BinSRMTransferPointTT19 tps2 = new BinSRMTransferPointTT19();
		tps2.setLayer(layer);
		tps2.setSizex(size);
		tps2.setSizey(size);
		tps2.setSizez(size);
		tps2.setPosx(x - 1.5 * size);
		tps2.setPosy(y);
		tps2.setPosz(0.0);
		tps2.setDefaultOutputPort(-1); // default physical input
		tps2.setBinSystem(system);
		tps2.setFunctionPointNumber(tpsFP);
		tps2.setScannerNumber(3);
		tps2.setDirectionNumber(13);
		// A no-pair result at tps2 goes to direction 12, which is tps1's direction number.
		tps2.setNopairDirection(12);
		tps2.setAisle(aisle);
		tps2.setX(1);
		tps2.setY(1);
		tps2.setSide(1);
		tps2.setDepth(1);
		entities.add(tps2);

		BinSRMTransferPoint tpr1 = new BinSRMTransferPoint();
		tpr1.setLayer(layer);
		tpr1.setSizex(size);
		tpr1.setSizey(size);
		tpr1.setSizez(size);
		// The outfeed mirrors the infeed: x + 1.2 and x + 2.0 against x - 1.2 and x - 2.0, with
		// side 2 instead of 1 and depth 1 then 2.
		tpr1.setPosx(x + 1.5 * size);
		tpr1.setPosy(y);
		tpr1.setPosz(0.0);
		// Unlike the infeed points, outfeed points use output port 0 and scanner number 0.
		tpr1.setDefaultOutputPort(0);
		tpr1.setBinSystem(system);
		tpr1.setFunctionPointNumber(tprFP);
		tpr1.setScannerNumber(0);
		tpr1.setDirectionNumber(11);
		tpr1.setNopairDirection(-1);
		tpr1.setAisle(aisle);
		tpr1.setX(1);
		tpr1.setY(1);
		tpr1.setSide(2);
		tpr1.setDepth(1);
		entities.add(tpr1);

		BinSRMTransferPoint tpr2 = new BinSRMTransferPoint();
		tpr2.setLayer(layer);
		tpr2.setSizex(size);
		tpr2.setSizey(size);
		tpr2.setSizez(size);
		tpr2.setPosx(x + 2.5 * size);
		tpr2.setPosy(y);
		tpr2.setPosz(0.0);
		tpr2.setDefaultOutputPort(0);
		tpr2.setBinSystem(system);
		tpr2.setFunctionPointNumber(tprFP);
		tpr2.setScannerNumber(0);
		tpr2.setDirectionNumber(12);
		tpr2.setNopairDirection(-1);
		tpr2.setAisle(aisle);
		tpr2.setX(1);
		tpr2.setY(1);
		tpr2.setSide(2);
		tpr2.setDepth(2);
		entities.add(tpr2);

		BinConveyor tpr0 = new BinConveyor();
		tpr0.setLayer(layer);
		tpr0.setSizex(size);
		tpr0.setSizey(size);
		tpr0.setSizez(size);
		tpr0.setPosx(x + 2.5 * size);
		tpr0.setPosy(y + 1.0 * size);
		tpr0.setPosz(0.0);
		tpr0.setBinSystem(system);
		tpr0.setFunctionPointNumber(tprFP);
		// The closing conveyor gets direction 22, outside the 11 to 13 range the transfer points
		// use, and sits one unit above tpr2.
		tpr0.setDirectionNumber(22);
		tpr0.setDefaultOutputPort(0);
		// As with tps0, this runs only after every attribute is set.
		tpr0.onAttributesChanged();
		entities.add(tpr0);

		// build connection to infeed
		tps0.addOutput(tps1);
		// tps1 has two outputs, tps2 and the SRM, so a bin can go straight to the SRM or move one
		// place further in.
		tps1.addOutput(tps2);
		tps1.addOutput(srm);
		tps2.addOutput(srm);

		// build connection to outfeed

		tpr1.addOutput(tpr2);
		tpr2.addOutput(tpr0);
		// The SRM can hand off to either outfeed point, and tpr1 can still pass to tpr2, which
		// alone feeds the conveyor.
		srm.addOutput(tpr1);
		srm.addOutput(tpr2);

		// connect racks
		srm.addOutput(rack1);
		srm.addOutput(rack2);
		// Racks link back to the SRM so it can both store into and retrieve from each rack.
		rack1.addOutput(srm);
		rack2.addOutput(srm);
	}
}
