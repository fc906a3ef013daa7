/*
 * Builds a Cuby lifter tower from a dialog: build reads aisle, lifter, level count, conveyor level
 * and a port base, and only on OK calls buildSequenceTower, which fills the list with a lifter, an
 * inner and an outer transfer point, one conveyor at each point and an aisle controller. Positions
 * are derived from the click point and a 0.8 unit, with the lifter offset in y and the transfer
 * points one unit either side of it. The lifter is linked both ways to each transfer point; the
 * inner point outputs to its conveyor and the outer point takes its conveyor as input.
 */
package com.dalmelix.simulation.builders;

import com.raltaro.cuby.Side;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.CubyAisleController;
import com.dalmelix.simulation.entities.CubyLifter;
import com.dalmelix.simulation.entities.CubyTransferPoint;
import com.dalmelix.simulation.entities.CubyTransferPointLink;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Cuby lifter area builder
 */
public class CubyLifterSequenceTowerBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "CubyLifterSequenceTower";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public List<Entity> build(final Core core, int layer, double x, double y) {

		final LinkedList<Entity> entityList = new LinkedList<>();

		final JTextField aisleInput = new JTextField("1");
		final JTextField levelInput = new JTextField("23");
		final JTextField	lifterInput = new JTextField("1");
		final JTextField	conveyorInInput = new JTextField("2");
		final JTextField portNumberRangeInput = new JTextField("0");

		final JPanel panel = new JPanel();
		// Grid with 10 rows, 8-pixel gaps
		panel.setLayout(new GridLayout(10, 0, 8, 8));
		panel.add(DialogUtils.createLabelledComponent("aisleNumber:", aisleInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("lifterNumber:", lifterInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("levels:", levelInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("conveyor Level:", conveyorInInput, 125, 125));
		panel.add(DialogUtils.createLabelledComponent("port number Range:", portNumberRangeInput, 125, 125));

		final int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			// Level is parsed before the conveyor level because its value becomes the conveyor
			// level's upper bound; the lifter number is bounded to 1 or 2.
			int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 1);
			int level = IntegerProperty.parseInteger(levelInput.getText(), 0, 255, 12);
			int lifter = IntegerProperty.parseInteger(lifterInput.getText(), 1, 2, 2);
			int convIn = IntegerProperty.parseInteger(conveyorInInput.getText(), 1, level, 2);
			int portNumberRange = IntegerProperty.parseInteger(portNumberRangeInput.getText(), 2050);
			buildSequenceTower(layer, x, y, aisle, level, lifter, convIn, portNumberRange, entityList);
		}

		return entityList;

	}

	private void buildSequenceTower(int layer, double x, double y, int aisle, int level, int lifter, int convIn,
			int portNumberRange, LinkedList<Entity> entityList) {
		final double size = 0.8;
		// Two consecutive ports are reserved from one base; a base of 0 gives sender 0 and
		// receiver 1.
		final int senderPort = portNumberRange;
		final int receiverPort = portNumberRange + 1;

		// build cuby lifter entity
		CubyLifter cubyLifter = new CubyLifter();
		cubyLifter.setLayer(layer);
		cubyLifter.setAisle(aisle);
		cubyLifter.setSpace("default");
		cubyLifter.setPosx(x - 1 * size);
		double lifty = y;
		// With size 0.8 the lifter sits at y + 1.2, one and a half units above the click point.
		lifty = lifty + size + (size / 2);
		cubyLifter.setPosy(lifty);
		cubyLifter.setPosz(0.0);
		cubyLifter.setSizex(size);
		cubyLifter.setSizey(size);
		cubyLifter.setSizez(10.0 * size);
		cubyLifter.setLifter(lifter);
		cubyLifter.setPlacesY(2);
		cubyLifter.setFirstPlaceY(1);

		// build cuby transfer point;
		// configured as inner (lifter side 2) and outer (lifter side 1)
		// transferpoint, but operational both
		CubyTransferPoint cubyTPInner = new CubyTransferPoint();
		cubyTPInner.setLayer(layer);
		cubyTPInner.setPosx(x - 1 * size);
		// The inner point lies one unit below the lifter, at y + 0.4 for size 0.8.
		cubyTPInner.setPosy(lifty - 1 * size);
		cubyTPInner.setPosz(0.0);
		cubyTPInner.setSizex(size);
		cubyTPInner.setSizey(size);
		cubyTPInner.setSizez(10.0 * size);
		// String concatenation, not addition, because the left operand is a String: aisle 1 and
		// lifter 1 give "TP1112", and the outer point below gets "TP1111".
		cubyTPInner.setId("TP" + aisle + lifter + "12");
		cubyTPInner.setAisle(aisle);
		cubyTPInner.setSpace("default");
		cubyTPInner.setOrientation("y");
		// The inner point serves lifter side TWO, is not a query point and attaches its conveyor
		// on the outgoing side at the chosen conveyor level.
		cubyTPInner.setLifterSide(Side.TWO.getCode());
		cubyTPInner.setQueryPoint(false);
		cubyTPInner.getConveyorAttachmentLevelsOut().add(new CubyTransferPointLink(convIn, 1));
		cubyTPInner.setTransferSpeed(1.0);
		cubyTPInner.setTransferAcceleration(1.0);
		cubyTPInner.getCoordinates().clear();
		cubyTPInner.getCoordinates()
		.add(new AbstractRack2Coordinates("default", aisle, 1, 2, 2, 1, level, 1, 1, false, false, false));

		CubyTransferPoint cubyTPOutter = new CubyTransferPoint();
		cubyTPOutter.setLayer(layer);
		cubyTPOutter.setAisle(aisle);
		cubyTPOutter.setSpace("default");
		cubyTPOutter.setPosx(x - 1 * size);
		// The outer point lies one unit above the lifter, at y + 2.0 for size 0.8, mirroring the
		// inner one.
		cubyTPOutter.setPosy(lifty + size);
		cubyTPOutter.setPosz(0.0);
		cubyTPOutter.setSizex(size);
		cubyTPOutter.setSizey(size);
		cubyTPOutter.setSizez(10.0 * size);
		cubyTPOutter.setId("TP" + aisle + lifter + "11");
		cubyTPOutter.setOrientation("y");
		cubyTPOutter.setLifterSide(Side.ONE.getCode());
		// Only the outer point is a query point, and it attaches its conveyor on the incoming
		// side.
		cubyTPOutter.setQueryPoint(true);
		cubyTPOutter.getConveyorAttachmentLevelsIn().add(new CubyTransferPointLink(convIn, 1));
		cubyTPOutter.setTransferSpeed(1.0);
		cubyTPOutter.setTransferAcceleration(1.0);
		cubyTPOutter.getCoordinates().clear();
		cubyTPOutter.getCoordinates()
		.add(new AbstractRack2Coordinates("default", aisle, 1, 1, 1, 1, level, 1, 1, false, false, false));

		// connect lifter with transferpoints
		cubyLifter.addInput(cubyTPInner);
		// Each transfer point is both input and output of the lifter, so loads can move in either
		// direction between them.
		cubyLifter.addOutput(cubyTPInner);
		cubyLifter.addInput(cubyTPOutter);
		cubyLifter.addOutput(cubyTPOutter);

		entityList.add(cubyLifter);
		entityList.add(cubyTPInner);
		entityList.add(cubyTPOutter);

		// add conveyor at transferpoint
		BinConveyor bin = new BinConveyor();
		bin.setLayer(layer);
		bin.setPosx(cubyTPInner.getPosx());
		// getSizey returns the 0.8 set above, so this conveyor sits one unit below the inner point
		// (y - 0.4); the size must be set before this read.
		bin.setPosy(cubyTPInner.getPosy() - cubyTPInner.getSizey());
		// The inner point feeds this conveyor, making it the outgoing side of the tower.
		cubyTPInner.addOutput(bin);
		entityList.add(bin);

		bin = new BinConveyor();
		bin.setLayer(layer);
		bin.setPosx(cubyTPOutter.getPosx());
		// Mirrors the inner conveyor: one unit above the outer point, at y + 2.8 for size 0.8.
		bin.setPosy(cubyTPOutter.getPosy() + cubyTPOutter.getSizey());
		// This conveyor feeds the outer point, making it the incoming side.
		cubyTPOutter.addInput(bin);
		entityList.add(bin);

		// add aisle controller
		CubyAisleController cubyAisleController = new CubyAisleController();
		cubyAisleController.setAisle(aisle);
		cubyAisleController.setSpace("default");
		// The controller sits at the lifter's y but at the click x, one unit to the lifter's
		// right.
		cubyAisleController.setPosx(x);
		cubyAisleController.setPosy(lifty);
		cubyAisleController.setPosz(0.0);
		cubyAisleController.setSizex(0.6);
		cubyAisleController.setSizey(0.6);
		cubyAisleController.setSizez(0.6);
		// The controller receives the two ports derived from the dialog's port base.
		cubyAisleController.setSenderPort(senderPort);
		cubyAisleController.setReceiverPort(receiverPort);
		entityList.add(cubyAisleController);
	}
}
