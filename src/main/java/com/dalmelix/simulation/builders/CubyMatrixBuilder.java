/*
 * Builds one aisle of a bin storage matrix from values entered in a modal dialog: two racks on
 * either side of the aisle line, a lifter and transfer point at each listed column, an aisle
 * controller per group of three lifters, and one shuttle per level. build parses the dialog fields
 * and hands them to buildAisle, which appends every entity to one list in creation order. The
 * lifter pass must come before the shuttle pass, since each shuttle is wired to the transfer
 * points that pass collects. All positions derive from the anchor x, y and a cell size of 0.8.
 */
package com.dalmelix.simulation.builders;

import com.raltaro.cuby.Side;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.AbstractRack2Blocked;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinRack2;
import com.dalmelix.simulation.entities.CubyAisleController;
import com.dalmelix.simulation.entities.CubyLifter;
import com.dalmelix.simulation.entities.CubyShuttle;
import com.dalmelix.simulation.entities.CubyTransferPoint;
import com.dalmelix.simulation.entities.CubyTransferPointLink;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CubyMatrixBuilder implements EntityBuilder {

	public CubyMatrixBuilder() {
	}

	@Override
	public String getName() {
		return "CubyMatrix";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		// Returned empty when the dialog is cancelled or closed, since only OK_OPTION reaches
		// buildAisle.
		LinkedList<Entity> entityList = new LinkedList<>();

		JTextField orientation = new JTextField("y");
		JTextField aisleInput = new JTextField("1");
		JTextField minlevelInput = new JTextField("4");
		JTextField maxlevelInput = new JTextField("12");
		JTextField lifterInput = new JTextField("4,6,8");
		JTextField xInput = new JTextField("12");
		JTextField conveyorInInput = new JTextField("3");
		JTextField conveyorOutInput = new JTextField("2");
		JTextField portNumberRangeInput = new JTextField("0");
		JPanel panel = new JPanel();

		panel.setLayout(new GridLayout(10, 0, 8, 8));
		panel.add(DialogUtils.createLabelledComponent("orientation (x/y):", orientation, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("aisleNumber:", aisleInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("min Y level rack:", minlevelInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("max Y level rack:", maxlevelInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("max X coords:", xInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("lifters x coords:", lifterInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("conveyorIn Y level:", conveyorInInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("conveyorOut Y level:", conveyorOutInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("port number Range:", portNumberRangeInput, 125, 125));
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			// Only a parsed result of "y" gives y orientation; any other result lays the aisle
			// along x.
			boolean yorientation = StringProperty.parseString(orientation.getText(), new String[] { "x", "y" }, "y").equals("y");
			int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 1);
			int minlevel = IntegerProperty.parseInteger(minlevelInput.getText(), 0, 255, 4);
			int maxlevel = IntegerProperty.parseInteger(maxlevelInput.getText(), 0, 255, 12);
			String lifter = lifterInput.getText();
			int maxx = IntegerProperty.parseInteger(xInput.getText(), 1, 255, 10);
			// maxlevel is parsed first because it is the upper bound passed for both conveyor
			// levels.
			int convIn = IntegerProperty.parseInteger(conveyorInInput.getText(), 1, maxlevel, 2);
			int convOut = IntegerProperty.parseInteger(conveyorOutInput.getText(), 1, maxlevel, 1);
			// A result of 0 turns off per-shuttle port numbering in buildAisle.
			int portNumberRange = IntegerProperty.parseInteger(portNumberRangeInput.getText(), 2050);
			buildAisle(yorientation, layer, x, y, aisle, minlevel, maxlevel, lifter, maxx, convIn, convOut, portNumberRange, entityList);
		}
		return entityList;
	}

	private void buildAisle(boolean yorientation, int layer, double x, double y, int aisle, int minlevel, int maxlevel, String lifter, int maxx, int convIn, int convOut,
			int portNumberRange, LinkedList<Entity> entityList) {
		// Cell size; offsets and extents below are multiples of it, and heights are 10 cells
		// (8.0).
		final double size = 0.8;
		final boolean specifiedPorts = (portNumberRange != 0);
		// Shuttle k, counting from 0 at minlevel, gets sender portNumberRange + 2k and a receiver
		// one higher; with 2050 and levels 4 to 12 that runs from 2050/2051 to 2066/2067.
		int senderPort = portNumberRange;
		int receiverPort = portNumberRange + 1;

		// LEFT RACK
		BinRack2 binRack = new BinRack2();
		binRack.setLayer(layer);
		if (yorientation) {
			// The racks sit 1.5 cells either side of the aisle line, x - 1.2 here and x + 1.2 for
			// the right rack, each 2 cells deep and maxx cells long.
			binRack.setPosx(x - (size / 2d) * 3d);
			binRack.setPosy(y);
			binRack.setSizex(2 * size);
			binRack.setSizey(maxx * size);
			binRack.setOrientation("y");
		} else {
			binRack.setPosx(x);
			binRack.setPosy(y - size / 2d * 3d);
			binRack.setSizex(maxx * size);
			binRack.setSizey(2 * size);
			binRack.setOrientation("x");
		}
		binRack.setPosz(0);
		binRack.setSizez(10 * size);
		binRack.getCoordinates().clear();
		int firstX = 1;
		int lastX = maxx;
		// The two racks' coordinate entries differ only in the third argument, 1 here and 2 on the
		// right rack, and in the last flag, false here and true there.
		binRack.getCoordinates().add(new AbstractRack2Coordinates("default", aisle, 1, firstX, lastX, minlevel, maxlevel, 1, 2, false, false, false));
		entityList.add(binRack);

		// RIGHT RACK
		BinRack2 binRack2 = new BinRack2();
		binRack2.setLayer(layer);
		if (yorientation) {
			binRack2.setPosx(x + size / 2d + size);
			binRack2.setPosy(y);
			binRack2.setSizex(2 * size);
			binRack2.setSizey(maxx * size);
			binRack2.setOrientation("y");
		} else {
			binRack2.setPosx(x);
			binRack2.setPosy(y + size / 2d + size);
			binRack2.setSizex(maxx * size);
			binRack2.setSizey(2 * size);
			binRack2.setOrientation("x");
		}
		binRack2.setPosz(0);
		binRack2.setSizez(10 * size);
		binRack2.getCoordinates().clear();
		binRack2.getCoordinates().add(new AbstractRack2Coordinates("default", aisle, 2, firstX, lastX, minlevel, maxlevel, 1, 2, false, false, true));
		entityList.add(binRack2);

		// Both are incremented before first use, so aisle 1 yields lifters 101, 102, ... and
		// controllers P11, P12, and so on.
		int liftNumber = aisle * 100;
		int plcNumber = aisle * 10;
		int count = 0;
		List<CubyTransferPoint> transferPoints = new ArrayList<>();

		// Each entry must be an integer. Spaces around an entry are ignored and blank entries
		// are skipped. Lifter columns are not checked against maxx.
		for (String sublifter : lifter.split(",")) {
			if (sublifter.trim().isEmpty()) {
				continue;
			}
			int xx = Integer.parseInt(sublifter.trim());
			liftNumber++;
			// Half a cell in from the left rack: in y orientation posx = x - 1.2 - 0.4 = x - 1.6.
			// Only posx serves y orientation and only posy serves x.
			double posx = binRack.getPosx() - size + size / 2d;
			double posy = binRack.getPosy() - size + size / 2d;
			// Column position along the rack, using the rack extent that is valid for its
			// orientation. With maxx 12 and xx 4: lifty = y + 4.8 - 3.2 + 0.4 = y + 2.0 and liftx
			// = x - 4.8 + 3.2 - 0.4 = x - 2.0, so columns count in opposite directions in the two
			// orientations.
			double liftx = x - binRack.getSizex() / 2d + size * xx - size / 2d;
			double lifty = y + binRack.getSizey() / 2d - size * xx + size / 2d;

			// one aisle controller per three lifters
			if ((count % 3) == 0) {
				// For aisle 1, lifters 1 to 3 share P11 and lifters 4 to 6 share P12; the
				// controller stands beside the first lifter of its group, two cells out from posx
				// or posy.
				plcNumber++;
				CubyAisleController cubyAisleController = new CubyAisleController();
				cubyAisleController.setAisle(aisle);
				cubyAisleController.setSpace("default");

				if (yorientation) {
					cubyAisleController.setPosx(posx - size * 2d);
					cubyAisleController.setPosy(lifty);
				} else {
					cubyAisleController.setPosx(liftx);
					cubyAisleController.setPosy(posy - size * 2d);
				}
				cubyAisleController.setPosz(0);
				cubyAisleController.setSizex(0.6);
				cubyAisleController.setSizey(0.6);
				cubyAisleController.setSizez(0.6);
				cubyAisleController.setPlcName("P" + String.valueOf(plcNumber));
				entityList.add(cubyAisleController);
			}

			{
				CubyLifter cubyLifter = new CubyLifter();
				// Aisle 1 with liftNumber 101 gives CubyLifter1101; the transfer point below
				// appends a 1, giving CubyTP11011.
				cubyLifter.setId(String.format("CubyLifter%d%02d", aisle, liftNumber));
				cubyLifter.setLayer(layer);
				cubyLifter.setAisle(aisle);
				cubyLifter.setSpace("default");
				if (yorientation) {
					cubyLifter.setPosx(posx - size);
					cubyLifter.setPosy(lifty);
				} else {
					cubyLifter.setPosx(liftx);
					cubyLifter.setPosy(posy - size);
				}
				cubyLifter.setPosz(0);
				cubyLifter.setSizex(size);
				cubyLifter.setSizey(size);
				cubyLifter.setSizez(10 * size);
				cubyLifter.setLifter(liftNumber);
				cubyLifter.setPlacesY(2);
				cubyLifter.setFirstPlaceY(1);
				cubyLifter.setPlcName("P" + String.valueOf(plcNumber));

				CubyTransferPoint cubyTPOutter = new CubyTransferPoint();

				cubyTPOutter.setLayer(layer);
				cubyTPOutter.setAisle(aisle);
				cubyTPOutter.setSpace("default");
				if (yorientation) {
					cubyTPOutter.setPosx(posx);
					cubyTPOutter.setPosy(lifty);
					cubyTPOutter.setOrientation("y");
				} else {
					cubyTPOutter.setPosx(liftx);
					cubyTPOutter.setPosy(posy);
					cubyTPOutter.setOrientation("x");
				}
				cubyTPOutter.setPosz(0);
				cubyTPOutter.setSizex(size);
				cubyTPOutter.setSizey(size);
				cubyTPOutter.setSizez(10 * size);
				cubyTPOutter.setId(String.format("CubyTP%d%02d1", aisle, liftNumber));
				cubyTPOutter.setLifterSide(Side.ONE.getCode());
				cubyTPOutter.setQueryPoint(true);
				cubyTPOutter.getConveyorAttachmentLevelsIn().add(new CubyTransferPointLink(convIn, 1));
				cubyTPOutter.getConveyorAttachmentLevelsOut().add(new CubyTransferPointLink(convOut, 2));
				cubyTPOutter.setTransferSpeed(1.0);
				cubyTPOutter.setTransferAcceleration(1.0);
				cubyTPOutter.getCoordinates().clear();
				// Covers only column xx, with third argument 2 and levels 1 to maxlevel rather
				// than minlevel to maxlevel.
				cubyTPOutter.getCoordinates().add(new AbstractRack2Coordinates("default", aisle, 2, xx, xx, 1, maxlevel, 1, 1, false, false, false));

				cubyLifter.addInput(cubyTPOutter);
				cubyLifter.addOutput(cubyTPOutter);

				entityList.add(cubyLifter);
				entityList.add(cubyTPOutter);
				transferPoints.add(cubyTPOutter);
			}
			// Blocks column xx on the left rack for levels 1 to maxlevel; the right rack gets no
			// blocked entry. A repeated column in the lifter list adds a second lifter at the same
			// spot.
			binRack.getBlocked().add(new AbstractRack2Blocked("default", xx, xx, 1, maxlevel, 1, 2));
			count++;
		}

		// One shuttle per level, all at the aisle anchor x, y; if minlevel exceeds maxlevel no
		// shuttles are added.
		for (int i = minlevel; i <= maxlevel; i++) {
			CubyShuttle cubyShuttle = new CubyShuttle();
			cubyShuttle.setLayer(layer);
			if (yorientation) {
				cubyShuttle.setPosx(x);
				cubyShuttle.setPosy(y);
				cubyShuttle.setOrientation("y");
			} else {
				cubyShuttle.setPosx(x);
				cubyShuttle.setPosy(y);
				cubyShuttle.setOrientation("x");
			}
			cubyShuttle.setPosz(0);
			cubyShuttle.setSizex(size);
			cubyShuttle.setSizey(size);
			cubyShuttle.setSizez(size);
			cubyShuttle.setId(String.format("CubyShuttle%d%02d", aisle, i));
			cubyShuttle.setLevel(i);
			cubyShuttle.setAisle(aisle);
			cubyShuttle.setSpace("default");
			cubyShuttle.setRegisterShuttle(true);
			cubyShuttle.setFirstDepth(1);
			cubyShuttle.setFirstSide(1);
			cubyShuttle.addInput(binRack);
			cubyShuttle.addOutput(binRack);
			cubyShuttle.addInput(binRack2);
			cubyShuttle.addOutput(binRack2);
			// An empty lifter list leaves each shuttle linked only to the two racks.
			for (CubyTransferPoint tp : transferPoints) {
				cubyShuttle.addInput(tp);
				cubyShuttle.addOutput(tp);
			}
			// With portNumberRange 0 every shuttle gets port 0 for both, and the counters still
			// advance but go unread.
			if (specifiedPorts) {
				cubyShuttle.setSenderPort(senderPort);
				cubyShuttle.setReceiverPort(receiverPort);
			} else {
				cubyShuttle.setSenderPort(0);
				cubyShuttle.setReceiverPort(0);
			}

			entityList.add(cubyShuttle);
			senderPort += 2;
			receiverPort += 2;
		}

	}

}
