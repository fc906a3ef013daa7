/*
 * Builds a Cuby aisle model for the simulation, either from a Swing dialog or directly from a
 * CubyProperties object. The dialog path parses the inputs into CubyProperties through setter
 * lambdas and then calls the static build, which places one or more aisles next to each other.
 * Each aisle gets two rack sides with MFS rack fields. A side that has a lifter also gets the
 * lifter and an inner and an outer transfer point. The aisle then gets one shuttle per level and
 * one aisle controller. The racks and transfer points are collected per aisle so every shuttle can
 * be wired to them. The single CubyProperties object is shared by all steps and is changed between
 * copies.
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
import com.dalmelix.simulation.entities.mfs.MfsRackField;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CubyAisleBuilder implements EntityBuilder {

	/**
	 * Receiver id given unchanged to every aisle controller, unlike the sender id, which steps by
	 * one per copy.
	 */
	private static final int RECEIVER_ID_MFS = 201;
	/**
	 * Number of x positions in the first rack field of a side that has no lifter while the
	 * opposite side has one; later fields use fieldSize.
	 */
	private static final int SIZE_OF_FIELD_WITH_LIFT_ON_OPPOSITE_SIDE = 4;
	/**
	 * Combo box entries. The selected text is compared with SHUTTLE_TYPE_BIN, which gives 10
	 * storage locations per compartment; any other selection gives 8.
	 */
	private static final String SHUTTLE_TYPE_BIN = "10 (Bin Shuttle)";
	private static final String SHUTTLE_TYPE_CARTON = "8 (Carton Shuttle)";

	@Override
	public String getName() {
		return "CubyAisle";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		JTextField orientation = new JTextField("y");
		JTextField aisleInput = new JTextField("1");
		JTextField minLevelInput = new JTextField("1");
		JTextField maxLevelInput = new JTextField("12");
		JCheckBox lifter1Input = new JCheckBox();
		JCheckBox lifter2Input = new JCheckBox();
		lifter1Input.setSelected(true);
		lifter2Input.setSelected(true);
		JTextField xInputMax = new JTextField("14");
		JTextField conveyorInInput = new JTextField("3");
		JTextField conveyorOutInput = new JTextField("2");
		JTextField conveyorPlaces = new JTextField("4");
		JTextField senderId = new JTextField("101");
		JTextField senderPort = new JTextField("2311");
		JTextField receiverPort = new JTextField("2312");
		JTextField copyInput = new JTextField("1");
		JCheckBox invertSide = new JCheckBox();
		JCheckBox invertArrangement = new JCheckBox();
		invertSide.setSelected(false);
		invertArrangement.setSelected(true);
		JTextField maxLUWeightTextField = new JTextField("35");
		JTextField maxFieldWeightTextField = new JTextField("8750");
		JComboBox<String> shuttleTypeComboBox = new JComboBox<>();
		shuttleTypeComboBox.addItem(SHUTTLE_TYPE_BIN);
		shuttleTypeComboBox.addItem(SHUTTLE_TYPE_CARTON);

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(20, 0, 8, 8));
		panel.add(DialogUtils.createLabelledComponent("orientation (x/y):", orientation, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("aisleNumber:", aisleInput, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("min Y level rack:", minLevelInput, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("max Y level rack:", maxLevelInput, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("lifter on aisle side 1:", lifter1Input, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("lifter on aisle side 2:", lifter2Input, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("rack max x:", xInputMax, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("conveyorIn Level:", conveyorInInput, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("conveyorOut Level:", conveyorOutInput, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("transfer conveyor buffer places:", conveyorPlaces, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("invert aisle side:", invertSide, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("sender id:", senderId, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("sender port:", senderPort, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("receiver port:", receiverPort, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("number copies:", copyInput, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("invert arrangement:", invertArrangement, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("SLOCs per compartment:", shuttleTypeComboBox, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("max weight [kg] of a LU:", maxLUWeightTextField, 200, 125));
		panel.add(DialogUtils.createLabelledComponent("max weight [kg] of a field:", maxFieldWeightTextField, 200, 125));

		int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			// yOrientation is true only when the parsed text equals y; otherwise the aisle runs
			// along x.
			boolean yOrientation = StringProperty
					.parseString(orientation.getText(), new String[]{"x", "y"}, "y")
					.equals("y");
			int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 1);
			int minLevel = IntegerProperty.parseInteger(minLevelInput.getText(), 0, 255, 1);
			int maxLevel = IntegerProperty.parseInteger(maxLevelInput.getText(), 0, 255, 12);
			boolean lifter1 = lifter1Input.isSelected();
			boolean lifter2 = lifter2Input.isSelected();
			// The shuttles and the controller are placed at a lifter, so one side must have one.
			if (!lifter1 && !lifter2) {
				JOptionPane.showMessageDialog(null, "At least one aisle side needs a lifter.", "Summary", JOptionPane.ERROR_MESSAGE);
				return new LinkedList<>();
			}
			// Both rack sides are always enabled from the dialog, and the first rack x position
			// and the transfer point x position are fixed. Only the last rack x position comes
			// from the input.
			boolean rack1 = true;
			boolean rack2 = true;
			int rackXMin = 5;
			int rackXMax = IntegerProperty.parseInteger(xInputMax.getText(), 1, 255, 10);
			int xTP = 2;
			// The conveyor levels are bounded by the maxLevel parsed just above, so they must be
			// parsed after it.
			int convIn = IntegerProperty.parseInteger(conveyorInInput.getText(), 1, maxLevel, 2);
			int convOut = IntegerProperty.parseInteger(conveyorOutInput.getText(), 1, maxLevel, 1);
			int tpPlaces = IntegerProperty.parseInteger(conveyorPlaces.getText(), 1, 10, 4);
			boolean invertAisleSide = invertSide.isSelected();
			boolean invertAisleArrangement = invertArrangement.isSelected();
			int aisleSenderId = IntegerProperty.parseInteger(senderId.getText(), 101);
			int aisleSenderPort = IntegerProperty.parseInteger(senderPort.getText(), 1300);
			int aisleReceiverPort = IntegerProperty.parseInteger(receiverPort.getText(), 1500);
			int copies = IntegerProperty.parseInteger(copyInput.getText(), 1, 255, 0);
			// A rack field spans half the locations per compartment, e.g. 10 / 2 = 5 positions for
			// the bin shuttle and 4 for the carton shuttle.
			int numberOfStorageLocationsPerCompartment = SHUTTLE_TYPE_BIN.equals(shuttleTypeComboBox.getSelectedItem()) ? 10 : 8;
			int fieldSize = numberOfStorageLocationsPerCompartment / 2;
			int maxLUWeight = IntegerProperty.parseInteger(maxLUWeightTextField.getText(), 35);
			// Compartment limit is the LU limit times the locations, e.g. 35 * 10 = 350 with the
			// defaults and the bin shuttle.
			int maxCompartmentWeight = maxLUWeight * numberOfStorageLocationsPerCompartment;
			int maxFieldWeight = IntegerProperty.parseInteger(maxFieldWeightTextField.getText(), 8750);
			// Each lambda sets one value on a fresh CubyProperties in the order given. Setting
			// rackXMax before rackXMin still ends with the right yRack, because both setters
			// recompute it: with 14 and 5 it ends at 10.
			CubyProperties properties = CubyPropertiesBuilder.build(
					c -> c.setInvertAisleSide(invertAisleSide),
					c -> c.setYOrientation(yOrientation),
					c -> c.setLayer(layer),
					c -> c.setAisle(aisle),
					c -> c.setMinLevel(minLevel),
					c -> c.setMaxLevel(maxLevel),
					c -> c.setLifter1(lifter1),
					c -> c.setLifter2(lifter2),
					c -> c.setRack1(rack1),
					c -> c.setRack2(rack2),
					c -> c.setRackXMax(rackXMax),
					c -> c.setRackXMin(rackXMin),
					c -> c.setXTP(xTP),
					c -> c.setConvIn(convIn),
					c -> c.setConvOut(convOut),
					c -> c.setTpPlaces(tpPlaces),
					c -> c.setAisleSenderId(aisleSenderId),
					c -> c.setAisleSenderPort(aisleSenderPort),
					c -> c.setAisleReceiverPort(aisleReceiverPort),
					c -> c.setFieldSize(fieldSize),
					c -> c.setMaxLUWeight(maxLUWeight),
					c -> c.setMaxCompartmentWeight(maxCompartmentWeight),
					c -> c.setMaxFieldWeight(maxFieldWeight));
			return build(properties, invertAisleArrangement, x, y, copies);
		}
		return new LinkedList<>();
	}

	/**
	 * Builds copies aisles from one CubyProperties. Every copy after the first raises the aisle
	 * and the sender id by one and both ports by two before it is built, so the passed object ends
	 * with the last copy's values. Aisles are 4.5 * 0.8 + 0.4 = 4.0 apart, and they go toward
	 * smaller x when the arrangement is inverted. A copies value of 0 or less returns an empty
	 * list.
	 */
	public static List<Entity> build(CubyProperties properties, boolean invertAisleArrangement, double x, double y, int copies) {
		LinkedList<Entity> entityList = new LinkedList<>();
		double size = 0.8;
		for (int i = 0; i < copies; i++) {
			if (i != 0) {
				properties.setAisle(properties.getAisle() + 1);
				properties.setAisleSenderId(properties.getAisleSenderId() + 1);
				properties.setAisleSenderPort(properties.getAisleSenderPort() + 2);
				properties.setAisleReceiverPort(properties.getAisleReceiverPort() + 2);
			}
			if (invertAisleArrangement) {
				// Example: the third copy (i = 2) of an inverted arrangement is centred at x -
				// 8.0.
				buildAisle(x - i * (4.5 * size + size / 2), y, properties, entityList);
			} else {
				buildAisle(x + i * (4.5 * size + size / 2), y, properties, entityList);
			}
		}
		return entityList;
	}

	/**
	 * Adds one rack side to entityList and, when that side has a lifter, also its lifter and two
	 * transfer points. The rack and the transfer points also go into shuttleLinkedList so the
	 * shuttles built later connect to them. A side value other than 1 reads side 2's flags.
	 */
	private static void buildAisleSide(int side, List<Entity> shuttleLinkedList, double x, double y, CubyProperties properties, LinkedList<Entity> entityList) {
		boolean isLifter = side == 1 ? properties.isLifter1() : properties.isLifter2();
		boolean isRack = side == 1 ? properties.isRack1() : properties.isRack2();
		double size = 0.8;
		// Racks sit 1.5 cells (1.2) from the aisle centre line, on the negative side for side 1
		// and the positive side for side 2.
		double rackOffset = size / 2 * 3;
		if (side == 1) {
			rackOffset = -rackOffset;
		}
		BinRack2 binRack = new BinRack2();
		binRack.setLayer(properties.getLayer());
		if (properties.isYOrientation()) {
			// With a lifter the rack is yRack cells long from the origin. Without one it is 3
			// cells longer and shifted by 1.5 cells, covering the area that the lifter and its
			// transfer points would take. For example, 10 positions give 8.0 against 10.4, centred
			// 1.2 further along.
			if (isLifter) {
				binRack.setPosy(y);
				binRack.setSizey(properties.getYRack() * size);
			} else {
				binRack.setPosy(y + size * 3 / 2);
				binRack.setSizey((properties.getYRack() + 3) * size);
			}
			binRack.setPosx(x + rackOffset);
			binRack.setSizex(2 * size);
			binRack.setOrientation("y");
		} else {
			if (isLifter) {
				binRack.setPosx(x);
				binRack.setSizex(properties.getYRack() * size);
			} else {
				binRack.setPosx(x + size * 3 / 2);
				binRack.setSizex((properties.getYRack() + 3) * size);
			}
			binRack.setPosy(y + rackOffset);
			binRack.setSizey(2 * size);
			binRack.setOrientation("x");
		}
		binRack.setPosz(0);
		binRack.setSizez(10 * size);
		binRack.getCoordinates().clear();
		int firstX = properties.getRackXMin();
		int lastX = properties.getRackXMax();
		// Without a lifter the coordinates start at x position 1 instead of rackXMin. Positions 1
		// to rackXMin - 1 are blocked, or 1 to lastX when the side has no rack. With a lifter but
		// no rack, rackXMin to lastX is blocked.
		if (!isLifter) {
			if (!isRack) {
				binRack.getBlocked().add(new AbstractRack2Blocked("default", 1, lastX,
						properties.getMinLevel(), properties.getMaxLevel(), 1, 2));
			} else {
				binRack.getBlocked().add(new AbstractRack2Blocked("default", 1, firstX - 1,
						properties.getMinLevel(), properties.getMaxLevel(), 1, 2));
			}
			firstX = 1;
		} else if (!isRack) {
			binRack.getBlocked().add(new AbstractRack2Blocked("default", firstX, lastX,
					properties.getMinLevel(), properties.getMaxLevel(), 1, 2));
		}
		// Inverting the aisle side swaps the numbers 1 and 2 through 3 - side for the rack
		// coordinates, the transfer points and the lifter number. invertDepth follows only the
		// physical side.
		int rackSide = properties.isInvertAisleSide() ? 3 - side : side;
		boolean invertDepth = side == 2;
		binRack.getCoordinates().add(new AbstractRack2Coordinates("default", properties.getAisle(), rackSide, firstX, lastX,
				properties.getMinLevel(), properties.getMaxLevel(), 1, 2, !properties.isYOrientation(),
				false, invertDepth));
		// Fields use the same firstX..lastX as the coordinates, so on a side without a lifter they
		// also cover the blocked positions.
		binRack.setRackFields(buildMfsRackFields(properties, firstX, lastX, side));

		entityList.add(binRack);
		shuttleLinkedList.add(binRack);

		// A side without a lifter adds only its rack.
		if (!isLifter) {
			return;
		}

		CubyLifter cubyLifter = new CubyLifter();
		// The aisle number is zero padded to two digits in lifter, shuttle and controller ids,
		// e.g. aisle 3 gives Cuby-Lifter-03-1.
		String aisleNumber = String.format("%02d", properties.getAisle());
		cubyLifter.setId("Cuby-Lifter-" + aisleNumber + "-" + side);
		cubyLifter.setLayer(properties.getLayer());
		cubyLifter.setAisle(properties.getAisle());
		cubyLifter.setSpace("default");
		// The lifter stands one cell beside the aisle centre on its own side, and along the aisle
		// at the rack position plus half the rack length plus 1.5 cells. For example, y = 0 with a
		// rack 8.0 long gives 4.0 + 1.2 = 5.2.
		if (properties.isYOrientation()) {
			cubyLifter.setPosx(x + (side == 1 ? -size : size));
			double liftY = y + (binRack.getSizey() / 2);
			liftY += size + size/2;
			cubyLifter.setPosy(liftY);
		} else {
			double liftX = x + (binRack.getSizex() / 2);
			liftX += size + size/2;
			cubyLifter.setPosx(liftX);
			cubyLifter.setPosy(y + (side == 1 ? -size : size));
		}
		cubyLifter.setPosz(0);
		cubyLifter.setSizex(size);
		cubyLifter.setSizey(size);
		cubyLifter.setSizez(10 * size);
		cubyLifter.setLifter(!properties.isInvertAisleSide() ? side : (3 - side));
		cubyLifter.setPlacesY(2);
		cubyLifter.setFirstPlaceY(1);

		// The inner transfer point sits one cell from the lifter toward the rack and is not a
		// query point. Its coordinates cover the single x position xTP over levels 1 to maxLevel.
		CubyTransferPoint cubyTPInner = new CubyTransferPoint();
		cubyTPInner.setLayer(properties.getLayer());
		if (properties.isYOrientation()) {
			cubyTPInner.setPosx(cubyLifter.getPosx());
			cubyTPInner.setPosy(cubyLifter.getPosy() - size);
		} else {
			cubyTPInner.setPosx(cubyLifter.getPosx() - size);
			cubyTPInner.setPosy(cubyLifter.getPosy());
		}
		cubyTPInner.setPosz(0);
		cubyTPInner.setSizex(size);
		cubyTPInner.setSizey(size);
		cubyTPInner.setSizez(10 * size);
		cubyTPInner.setId("TPInner" + side + properties.getAisle());
		cubyTPInner.setAisle(properties.getAisle());
		cubyTPInner.setSpace("default");
		cubyTPInner.setOrientation("y");
		cubyTPInner.setLifterSide(Side.TWO.getCode());
		cubyTPInner.setQueryPoint(false);
		cubyTPInner.setTransferSpeed(1.0);
		cubyTPInner.setTransferAcceleration(1.0);
		cubyTPInner.getCoordinates().clear();
		cubyTPInner.getCoordinates().add(new AbstractRack2Coordinates("default",
				properties.getAisle(), rackSide, properties.getXTP(), properties.getXTP(), 1,
				properties.getMaxLevel(), 1, 1, false, false, false));

		// The outer transfer point sits one cell from the lifter away from the rack and is the
		// query point. It holds the conveyor buffer places and the in and out conveyor links. Both
		// links use maxLevel + 1 as their second value, e.g. 13 with 12 levels. Its coordinates
		// sit at x position 1.
		CubyTransferPoint cubyTPOuter = new CubyTransferPoint();
		cubyTPOuter.setLayer(properties.getLayer());
		cubyTPOuter.setAisle(properties.getAisle());
		cubyTPOuter.setSpace("default");
		if (properties.isYOrientation()) {
			cubyTPOuter.setPosx(cubyLifter.getPosx());
			cubyTPOuter.setPosy(cubyLifter.getPosy() + size);
		} else {
			cubyTPOuter.setPosx(cubyLifter.getPosx() + size);
			cubyTPOuter.setPosy(cubyLifter.getPosy());
		}
		cubyTPOuter.setPosz(0);
		cubyTPOuter.setSizex(size);
		cubyTPOuter.setSizey(size);
		cubyTPOuter.setSizez(10 * size);
		cubyTPOuter.setId("TPOuter" + side + properties.getAisle());
		cubyTPOuter.setOrientation("y");
		cubyTPOuter.setLifterSide(Side.ONE.getCode());
		cubyTPOuter.setQueryPoint(true);
		cubyTPOuter.setConveyorPlaces(properties.getTpPlaces());
		cubyTPOuter.getConveyorAttachmentLevelsIn().add(new CubyTransferPointLink(properties.getConvIn(),
				properties.getMaxLevel() + 1));
		cubyTPOuter.getConveyorAttachmentLevelsOut().add(new CubyTransferPointLink(properties.getConvOut(),
				properties.getMaxLevel() + 1));
		cubyTPOuter.setTransferSpeed(1.0);
		cubyTPOuter.setTransferAcceleration(1.0);
		cubyTPOuter.getCoordinates().clear();
		cubyTPOuter.getCoordinates().add(new AbstractRack2Coordinates("default",
				properties.getAisle(), rackSide, 1, 1, 1, properties.getMaxLevel(), 1, 1,
				false, false, false));

		// The lifter both receives from and delivers to each transfer point, so each one is added
		// as input and as output.
		cubyLifter.addInput(cubyTPInner);
		cubyLifter.addOutput(cubyTPInner);
		cubyLifter.addInput(cubyTPOuter);
		cubyLifter.addOutput(cubyTPOuter);

		entityList.add(cubyLifter);

		entityList.add(cubyTPInner);
		entityList.add(cubyTPOuter);

		// Only the transfer points, not the lifter, are added for shuttle wiring.
		shuttleLinkedList.add(cubyTPInner);
		shuttleLinkedList.add(cubyTPOuter);
	}

	/**
	 * Cuts firstX..lastX into consecutive fields numbered from 1, each fieldSize positions long,
	 * with the last one cut off at lastX. For example, 5..14 with size 5 gives 5-9 and 10-14. When
	 * this side lacks a lifter but the other side has one, the first field has 4 positions, so
	 * 1..14 gives 1-4, 5-9 and 10-14. All fields share the same weight limits.
	 */
	private static List<MfsRackField> buildMfsRackFields(CubyProperties properties, int firstX, int lastX, int side) {
		List<MfsRackField> mfsRackFields = new ArrayList<>();

		boolean hasNoLifterButLifterOnOpposingSide;
		if (side == 1) {
			hasNoLifterButLifterOnOpposingSide = !properties.isLifter1() && properties.isLifter2();
		} else {
			hasNoLifterButLifterOnOpposingSide = properties.isLifter1() && !properties.isLifter2();
		}

		// A field size of 0 or less is raised to 1, so the loop always moves forward and ends.
		int fieldSize = Math.max(properties.getFieldSize(), 1);

		int fieldNumber = 1;
		int firstXForField = firstX;
		// The multiplication is done in long through 1000L, so large inputs do not overflow int,
		// e.g. 8750 becomes 8750000.
		long maxFieldWeight = properties.getMaxFieldWeight() * 1000L;
		long maxCompartmentWeight = properties.getMaxCompartmentWeight() * 1000L;
		long maxLUWeight = properties.getMaxLUWeight() * 1000L;
		// If firstX is already past lastX, no field is produced.
		while (firstXForField <= lastX) {
			int lastXOfField = firstXForField + fieldSize - 1;
			if (hasNoLifterButLifterOnOpposingSide) {
				lastXOfField = firstXForField + SIZE_OF_FIELD_WITH_LIFT_ON_OPPOSITE_SIDE - 1;
			}
			if (lastXOfField > lastX) {
				lastXOfField = lastX;
			}

			MfsRackField mfsRackField = new MfsRackField(String.valueOf(firstXForField), String.valueOf(lastXOfField),
					maxFieldWeight, maxCompartmentWeight, maxLUWeight, fieldNumber, "", 0, 0, 0, false, 2);
			mfsRackFields.add(mfsRackField);

			if (hasNoLifterButLifterOnOpposingSide) {
				firstXForField += SIZE_OF_FIELD_WITH_LIFT_ON_OPPOSITE_SIDE;
				// only create fields of size SIZE_OF_FIELD_WITH_LIFT_ON_OPPOSITE_SIDE for the first field;
				// all following fields behave normal and have #fieldSize LocIds
				hasNoLifterButLifterOnOpposingSide = false;
			} else {
				firstXForField += fieldSize;
			}

			fieldNumber++;
		}

		return mfsRackFields;
	}

	/**
	 * Builds both sides, then one shuttle per level and the controller, placed relative to a
	 * lifter found only in the part of entityList added for this aisle. Starting the search at
	 * aisleStart keeps lifters of earlier copies from being picked. When both sides have lifters
	 * they share the same position along the aisle, so either one gives the same result.
	 * orElseThrow fails when no side has a lifter.
	 */
	private static void buildAisle(double x, double y, CubyProperties properties, LinkedList<Entity> entityList) {
		List<Entity> shuttleLinkedList = new LinkedList<>();
		int aisleStart = entityList.size();
		buildAisleSide(1, shuttleLinkedList, x, y, properties, entityList);
		buildAisleSide(2, shuttleLinkedList, x, y, properties, entityList);
		double size = 0.8;
		CubyLifter cubyLifter = entityList.subList(aisleStart, entityList.size()).stream().filter(CubyLifter.class::isInstance).
				map(CubyLifter.class::cast).findAny().orElseThrow();

		// Shuttles line up back from the lifter, starting two cells before it and one cell per
		// level, e.g. level 1 at lifter - 1.6 and level 12 at lifter - 10.4.
		for (int i = properties.getMinLevel(); i <= properties.getMaxLevel(); i++) {
			CubyShuttle cubyShuttle = new CubyShuttle();
			cubyShuttle.setLayer(properties.getLayer());
			if (properties.isYOrientation()) {
				cubyShuttle.setPosx(x);
				cubyShuttle.setPosy(cubyLifter.getPosy() - size * 2 - (i - 1) * size);
				cubyShuttle.setOrientation("y");
			} else {
				cubyShuttle.setPosx(cubyLifter.getPosx() - size * 2 - (i - 1) * size);
				cubyShuttle.setPosy(y);
				cubyShuttle.setOrientation("x");
			}
			cubyShuttle.setPosz(0);
			cubyShuttle.setSizex(size);
			cubyShuttle.setSizey(size);
			cubyShuttle.setSizez(size);
			String aisleNumber = String.format("%02d", properties.getAisle());
			cubyShuttle.setId("Cuby-Shuttle-" + aisleNumber + "-" + i);
			cubyShuttle.setLevel(i);
			cubyShuttle.setAisle(properties.getAisle());
			cubyShuttle.setSpace("default");
			cubyShuttle.setRegisterShuttle(true);
			cubyShuttle.setFirstDepth(1);
			cubyShuttle.setFirstSide(1);
			// Every shuttle gets each rack and transfer point of both sides of its aisle as both
			// input and output.
			shuttleLinkedList.forEach(cubyShuttle::addInput);
			shuttleLinkedList.forEach(cubyShuttle::addOutput);

			entityList.add(cubyShuttle);
		}

		CubyAisleController cubyAisleController = new CubyAisleController();
		String aisleNumber = String.format("%02d", properties.getAisle());
		cubyAisleController.setId("Cuby-Aisle-" + aisleNumber);
		cubyAisleController.setLayer(properties.getLayer());
		cubyAisleController.setAisle(properties.getAisle());
		cubyAisleController.setSpace("default");
		cubyAisleController.setSenderPort(properties.getAisleSenderPort());
		cubyAisleController.setReceiverPort(properties.getAisleReceiverPort());
		cubyAisleController.setSenderId(properties.getAisleSenderId());
		// The controller sits on the aisle centre line, at the lifter's position along the aisle.
		cubyAisleController.setReceiverId(RECEIVER_ID_MFS);
		if (properties.isYOrientation()) {
			cubyAisleController.setPosx(x);
			cubyAisleController.setPosy(cubyLifter.getPosy());
		} else {
			cubyAisleController.setPosx(cubyLifter.getPosx());
			cubyAisleController.setPosy(y);
		}
		cubyAisleController.setPosz(0);
		cubyAisleController.setSizex(0.6);
		cubyAisleController.setSizey(0.6);
		cubyAisleController.setSizez(0.6);

		entityList.add(cubyAisleController);
	}

	/**
	 * Mutable settings shared by all build steps. The fields are package visible, and build
	 * changes aisle, sender id and ports on the same instance between copies.
	 */
	public static class CubyProperties {
		boolean yOrientation;
		int aisle;
		int layer;
		int minLevel;
		int maxLevel;
		boolean lifter1;
		boolean lifter2;
		boolean rack1;
		boolean rack2;
		/**
		 * Number of rack x positions, rackXMax - rackXMin + 1. It has no setter and is recomputed
		 * whenever either bound is set.
		 */
		int yRack;
		int rackXMin;
		int rackXMax;
		int xTP;
		int convIn;
		int convOut;
		int tpPlaces;
		boolean invertAisleSide;
		int aisleSenderId;
		int aisleSenderPort;
		int aisleReceiverPort;
		int fieldSize;
		int maxLUWeight;
		int maxCompartmentWeight;
		int maxFieldWeight;

		public boolean isYOrientation() {
			return yOrientation;
		}

		public void setYOrientation(boolean yOrientation) {
			this.yOrientation = yOrientation;
		}

		public int getAisle() {
			return aisle;
		}

		public void setAisle(int aisle) {
			this.aisle = aisle;
		}

		public int getLayer() {
			return layer;
		}

		public void setLayer(int layer) {
			this.layer = layer;
		}

		public int getMinLevel() {
			return minLevel;
		}

		public void setMinLevel(int minLevel) {
			this.minLevel = minLevel;
		}

		public int getMaxLevel() {
			return maxLevel;
		}

		public void setMaxLevel(int maxLevel) {
			this.maxLevel = maxLevel;
		}

		public boolean isLifter1() {
			return lifter1;
		}

		public boolean isLifter2() {
			return lifter2;
		}

		public void setLifter1(boolean lifter1) {
			this.lifter1 = lifter1;
		}

		public void setLifter2(boolean lifter2) {
			this.lifter2 = lifter2;
		}

		public boolean isRack1() {
			return rack1;
		}

		public boolean isRack2() {
			return rack2;
		}

		public void setRack1(boolean rack1) {
			this.rack1 = rack1;
		}

		public void setRack2(boolean rack2) {
			this.rack2 = rack2;
		}

		public int getYRack() {
			return yRack;
		}

		public int getRackXMin() {
			return rackXMin;
		}

		public void setRackXMin(int rackXMin) {
			this.rackXMin = rackXMin;
			this.yRack = rackXMax - rackXMin + 1;
		}

		public int getRackXMax() {
			return rackXMax;
		}

		public void setRackXMax(int rackXMax) {
			this.rackXMax = rackXMax;
			this.yRack = rackXMax - rackXMin + 1;
		}

		public int getXTP() {
			return xTP;
		}

		public void setXTP(int xTP) {
			this.xTP = xTP;
		}

		public int getConvIn() {
			return convIn;
		}

		public void setConvIn(int convIn) {
			this.convIn = convIn;
		}

		public int getConvOut() {
			return convOut;
		}

		public void setConvOut(int convOut) {
			this.convOut = convOut;
		}

		public int getTpPlaces() {
			return tpPlaces;
		}

		public void setTpPlaces(int tpPlaces) {
			this.tpPlaces = tpPlaces;
		}

		public boolean isInvertAisleSide() {
			return invertAisleSide;
		}

		public void setInvertAisleSide(boolean invertAisleSide) {
			this.invertAisleSide = invertAisleSide;
		}

		public int getAisleSenderId() {
			return aisleSenderId;
		}

		public void setAisleSenderId(int aisleSenderId) {
			this.aisleSenderId = aisleSenderId;
		}

		public int getAisleSenderPort() {
			return aisleSenderPort;
		}

		public void setAisleSenderPort(int aisleSenderPort) {
			this.aisleSenderPort = aisleSenderPort;
		}

		public int getAisleReceiverPort() {
			return aisleReceiverPort;
		}

		public void setAisleReceiverPort(int aisleReceiverPort) {
			this.aisleReceiverPort = aisleReceiverPort;
		}

		public int getFieldSize() {
			return fieldSize;
		}

		public void setFieldSize(int fieldSize) {
			this.fieldSize = fieldSize;
		}

		public int getMaxLUWeight() {
			return maxLUWeight;
		}

		public void setMaxLUWeight(int maxLUWeight) {
			this.maxLUWeight = maxLUWeight;
		}

		public int getMaxCompartmentWeight() {
			return maxCompartmentWeight;
		}

		public void setMaxCompartmentWeight(int maxCompartmentWeight) {
			this.maxCompartmentWeight = maxCompartmentWeight;
		}

		public int getMaxFieldWeight() {
			return maxFieldWeight;
		}

		public void setMaxFieldWeight(int maxFieldWeight) {
			this.maxFieldWeight = maxFieldWeight;
		}
	}

	/**
	 * Applies the given setters in order to a new CubyProperties. CubySetter only gives the
	 * lambdas a named Consumer type to target.
	 */
	private static class CubyPropertiesBuilder {
		@FunctionalInterface
		public interface CubySetter extends Consumer<CubyProperties> {
		}

		public static CubyProperties build(CubyAisleBuilder.CubyPropertiesBuilder.CubySetter... cubySetters) {
			CubyProperties properties = new CubyProperties();
			Stream.of(cubySetters).forEach(s -> s.accept(properties));
			return properties;
		}
	}

}
