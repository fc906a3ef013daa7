/*
 * Builds one storage and retrieval machine (SRM) aisle layout. A dialog collects the SRM number,
 * the fork count, the rack extent and depth, the conveyor system and the two function points. On
 * OK, buildArea creates the SRM, a rack on each side and storage transfer points (TPS) with their
 * feeding conveyors. It also creates retrieval transfer points (TPR) with their discharge
 * conveyors and, optionally, a fill-level group. It then wires outputs along the chain conveyor,
 * TPS, SRM, racks or TPR, conveyor. Entities and groups come back together as one Result, and
 * cancel yields an empty one.
 */
package com.dalmelix.simulation.builders.sdxp;

import com.dalmelix.simulation.builders.EntityBuilderExtended;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.PalletRack2;
import com.dalmelix.simulation.entities.PalletSRM2;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletSRMTransferPoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builder for a combination of SRM, rack, TPS and TPR.
 * <pre>
 *  Rack  Rack
 *  <  |SRM| >
 * 	TPS   | TPR
 * FillLevel ?
 * </pre>
 */
public class SdxpPalletSRMAreaBuilder implements EntityBuilderExtended {

	@Override
	public String getName() {
		return "SdxpPalletSRMArea";
	}

	@Override
	public String getCategory() {
		return "SDXP";
	}

	/**
	 * Blocks on a modal dialog. Only an OK answer builds anything. Every numeric field goes
	 * through IntegerProperty.parseInteger with the same arguments 0, 255, 0, and the checkboxes
	 * become counts or flags before delegating to buildArea.
	 */
	@Override
	public EntityBuilderExtended.Result buildExtended(Core core, int layer, double x, double y) {

		JTextField numberInput = new JTextField("1");
		JCheckBox placesInput = new JCheckBox("", false);
		JTextField aisleInput = new JTextField("1");
		JTextField lastXInput = new JTextField("50");
		JTextField lastYInput = new JTextField("10");
		JCheckBox depthInput = new JCheckBox("", true);
		JTextField systemInput = new JTextField("F01");
		JTextField tpsInput = new JTextField("3");
		JTextField tprInput = new JTextField("4");
		JCheckBox tprLeftInput = new JCheckBox("", false);
		JCheckBox tprFillInput = new JCheckBox("", false);

		JPanel panel = new JPanel();
		// The 11 rows match the 11 labelled inputs added below. Adding an input without raising
		// this count makes GridLayout wrap into extra columns.
		panel.setLayout(new GridLayout(11, 1, 5, 5));
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("srmNumber:", numberInput, 125, 125),
				"SRM number as used in telegrams to and from MFS");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("double fork:", placesInput, 125, 125),
				"has the SRM two fork places (along the X/drive axis)?");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("rackAisle:", aisleInput, 125, 125),
				"aisle number");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("rackLastX:", lastXInput, 125, 125),
				"last X coordinate in the rack");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("rackLastY:", lastYInput, 125, 125),
				"last (highest) Y coordinate in the rack");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("double deep rack:", depthInput, 125, 125),
				"is the rack double deep (not single depth)?");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("conveyorSystem:", systemInput, 125, 125),
				"conveyor system identifier, e.g. F01");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("TPS functionPoint:", tpsInput, 125, 125),
				"function point, e.g. conveyor number, of the storage transfer point");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("TPR functionPoint:", tprInput, 125, 125),
				"function point, e.g. conveyor number, of the retrieval transfer point");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("TPR left:", tprLeftInput, 125, 125),
				"retrieval transfer point is on the left side of the aisle, not the right");
		DialogUtils.addWithTooltip(panel,
				DialogUtils.createLabelledComponent("TPR fill level:", tprFillInput, 125, 125),
				"configure fill level area for retrieval transfer conveyor? Otherwise a point-of-interest will be configured");


		// With a null parent the dialog is centred on screen. Cancel, or closing the window, falls
		// through to the empty result.
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {

			int number = IntegerProperty.parseInteger(numberInput.getText(), 0, 255, 0);
			// The double-fork box becomes a place count of 2 or 1. Likewise the double-deep box
			// becomes a rack depth of 2 or 1 in lastD.
			int places = placesInput.isSelected() ? 2 : 1;
			int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 0);
			int lastX = IntegerProperty.parseInteger(lastXInput.getText(), 0, 255, 0);
			int lastY = IntegerProperty.parseInteger(lastYInput.getText(), 0, 255, 0);
			int lastD = depthInput.isSelected() ? 2 : 1;
			// The system identifier is passed on as typed, with no parsing or bounds.
			String system = systemInput.getText();
			int tpsUnit = IntegerProperty.parseInteger(tpsInput.getText(), 0, 255, 0);
			int tprUnit = IntegerProperty.parseInteger(tprInput.getText(), 0, 255, 0);
			boolean tprLeft = tprLeftInput.isSelected();
			boolean tprFillLevel = tprFillInput.isSelected();
			return buildArea(x, y, layer, number, places, aisle, lastX, lastY, lastD, system, tpsUnit, tprUnit, tprLeft, tprFillLevel);

		}
		return EntityBuilderExtended.Result.empty();
	}

	/**
	 * Creates the whole layout from plain parameters, so it can be called without the dialog. The
	 * SRM sits at (x, y) and runs along y. places and lastD are expected to be 1 or 2, since
	 * places > 1 alone switches on the second TPS, TPR and extra conveyors. tprLeft mirrors the
	 * TPS and TPR sides.
	 */
	public Result buildArea(double x, double y, int layer,
							int number, int places,
							int aisle, int lastX, int lastY, int lastD,
							String system,
							int tpsUnit, int tprUnit, boolean tprLeft, boolean tprFillLevel
	) {

		List<Entity> entities = new ArrayList<>();
		List<EntityGroup> groups = new ArrayList<>();

		// Edge length of one cell. It is used for every entity size and for all spacing, so
		// changing it rescales the whole area.
		double size = 1.3;

		PalletSRM2 srm = new PalletSRM2();
		// The id is zero-padded to two digits: number 1 gives "SRM01", and 12 gives "SRM12".
		srm.setId(String.format("SRM%02d", number));
		srm.setLayer(layer);
		srm.setSizex(size);
		// The SRM spans one cell per fork place along y, so places=2 gives 2.6.
		srm.setSizey(size * places);
		srm.setSizez(size);
		srm.setPosx(x);
		srm.setPosy(y);
		srm.setPosz(0d);
		srm.setNumber(number);
		srm.setOrientation("y");
		srm.setPlacesx(places);
		srm.setPlacesy(1);
		srm.setPlacesz(1);
		srm.setInvertx(false);
		srm.setInverty(false);
		srm.setInvertz(false);
		entities.add(srm);

		PalletRack2 rack1 = new PalletRack2();
		rack1.setLayer(layer);
		// Each rack is lastD cells deep across x, lastX cells long along y and lastY cells high
		// along z.
		rack1.setSizex(lastD * size);
		rack1.setSizey( lastX * size);
		rack1.setSizez(lastY * size);
		// rack1 sits flush against the left face of the SRM. With lastD=2 its centre is x - 0.65 -
		// 1.3 = x - 1.95.
		rack1.setPosx(x - srm.getSizex() / 2 - rack1.getSizex() / 2);
		// lastX / 2d keeps the half cell, so lastX=50 gives 25 * 1.3 + 0.65 = 33.15 below y and
		// lastX=51 gives 25.5 * 1.3 + 0.65 = 33.8.
		rack1.setPosy(y - (((lastX / 2d) * size) + size/2d));
		rack1.setPosz(0d);
		rack1.setOrientation("y");
		rack1.getCoordinates().clear();
		// rack1 and rack2 coordinates differ only in the third argument (1 here, 2 for rack2) and
		// in the last flag.
		rack1.getCoordinates().add(new AbstractRack2Coordinates("default", aisle,1, 1, lastX, 1, lastY, 1, lastD, false, true, false));
		entities.add(rack1);

		PalletRack2 rack2 = new PalletRack2();
		rack2.setLayer(layer);
		rack2.setSizex(rack1.getSizex());
		rack2.setSizey(rack1.getSizey());
		rack2.setSizez(rack1.getSizez());
		// Mirror of rack1 on the right face of the SRM, with the same size and y position.
		rack2.setPosx(x + srm.getSizex() / 2 + rack2.getSizex() / 2);
		rack2.setPosy(y - (((lastX / 2d) * size) + size/2d));
		rack2.setPosz(0d);
		rack2.setOrientation("y");
		rack2.getCoordinates().clear();
		rack2.getCoordinates().add(new AbstractRack2Coordinates("default", aisle,2, 1, lastX, 1, lastY, 1, lastD, false, true, true));
		entities.add(rack2);

		SdxpPalletSRMTransferPoint tps = new SdxpPalletSRMTransferPoint();
		tps.setLayer(layer);
		tps.setSizex(size);
		tps.setSizey(size);
		tps.setSizez(size);
		// The TPS goes one cell left of the SRM, or one cell right when tprLeft is set. The TPR
		// always takes the opposite side.
		tps.setPosx(tprLeft ? x + size : x - size);
		tps.setPosy(y);
		tps.setPosz(0d);
		tps.setConveyorSystem(system);
		tps.setFunctionPoint(String.valueOf(tpsUnit));
		// With a double fork, this TPS at y gets position 2 and tps2 at y + size gets position 1.
		// The TPR pair is numbered the other way round.
		tps.setFunctionPointPos(String.valueOf(places));
		tps.setId(tps.getAliasId());
		tps.setDefaultOutputPort(-1);
		tps.getSegParam().setOccupiedRepeatTime(25000);
		tps.getSegParam().setSegmentDepth(1200);
		tps.getTpPlugin().setPairBuildingTimeout(30000);
		tps.getTpPlugin().setAisle(aisle);
		tps.getTpPlugin().setX(places);
		tps.getTpPlugin().setY(1);
		// The plugin side follows the placement: 1 for left, 2 for right. The TPR uses the inverse
		// expression.
		tps.getTpPlugin().setSide(tprLeft ? 2 : 1);
		tps.getTpPlugin().setDepth(1);
		entities.add(tps);

		SdxpPalletSRMTransferPoint tps2 = null;
		// The second storage point exists only for a double fork and sits one cell further along
		// y.
		if (places > 1) {
			tps2 = new SdxpPalletSRMTransferPoint();
			tps2.setLayer(layer);
			tps2.setSizex(size);
			tps2.setSizey(size);
			tps2.setSizez(size);
			tps2.setPosx(tprLeft ? x + size : x - size);
			tps2.setPosy(y + size);
			tps2.setPosz(0d);
			tps2.setConveyorSystem(system);
			tps2.setFunctionPoint(String.valueOf(tpsUnit));
			tps2.setFunctionPointPos("1");
			tps2.setId(tps2.getAliasId());
			tps2.setDefaultOutputPort(-1);
			// Only tps2 names a segment point, and it points at the first TPS alias id, tying the
			// pair together.
			tps2.getSegParam().setSegmentPointName(tps.getAliasId());
			tps2.getSegParam().setOccupiedRepeatTime(25000);
			tps2.getSegParam().setSegmentDepth(1200);
			tps2.getTpPlugin().setPairBuildingTimeout(30000);
			tps2.getTpPlugin().setAisle(aisle);
			tps2.getTpPlugin().setX(1);
			tps2.getTpPlugin().setY(1);
			tps2.getTpPlugin().setSide(tprLeft ? 2 : 1);
			tps2.getTpPlugin().setDepth(1);
			entities.add(tps2);
			// tps2 can pass on either to the first TPS or directly to the SRM.
			tps2.addOutput(tps);
			tps2.addOutput(srm);
		}

		SdxpPalletConveyor conv1 = new SdxpPalletConveyor();
		conv1.setLayer(layer);
		conv1.setSizex(size);
		conv1.setSizey(size);
		conv1.setSizez(size);
		conv1.setPosx(tprLeft ? x + size : x - size);
		// The feeding conveyor sits just past the transfer points: y + 1.3 for one fork, y + 2.6
		// for two. Its function point is one below the TPS, so tpsUnit 3 gives "2".
		conv1.setPosy(y + size * places);
		conv1.setPosz(0d);
		conv1.setConveyorSystem(system);
		conv1.setFunctionPoint(String.valueOf(tpsUnit - 1));
		conv1.setFunctionPointPos("1");
		conv1.setId(conv1.getAliasId());
		entities.add(conv1);

		// This conv2 is scoped to the block and is separate from the retrieval conv2 below. It
		// only appears with a fill level and a double fork, one cell further out at tpsUnit - 2,
		// and feeds conv1.
		if (tprFillLevel && places > 1) {
			SdxpPalletConveyor conv2 = new SdxpPalletConveyor();
			conv2.setLayer(layer);
			conv2.setSizex(size);
			conv2.setSizey(size);
			conv2.setSizez(size);
			conv2.setPosx(conv1.getPosx());
			conv2.setPosy(conv1.getPosy() + size);
			conv2.setPosz(0d);
			conv2.setConveyorSystem(system);
			conv2.setFunctionPoint(String.valueOf(tpsUnit - 2));
			conv2.setFunctionPointPos("1");
			conv2.setId(conv2.getAliasId());
			entities.add(conv2);
			conv2.addOutput(conv1);
		}

		// The group name is "RL-" plus the SRM id, for example "RL-SRM01". The TPR-side entities
		// join it by this name.
		EntityGroup fillLevel = null;
		if (tprFillLevel) {
			fillLevel = new EntityGroup(null, "RL-" + srm.getId());
			fillLevel.setSdxpCsArea(new SdxpCsArea(fillLevel.getName()));
			fillLevel.getSdxpCsArea().getFillLevelParam().setProvideFreeCapacity(true);
			fillLevel.getSdxpCsArea().getFillLevelParam().setSendOnDecrease(true);
			fillLevel.getSdxpCsArea().getFillLevelParam().setSendOnAvailabilityChange(true);
			fillLevel.getSdxpCsArea().getFillLevelParam().setSendCyclic(true);
			fillLevel.getSdxpCsArea().getFillLevelParam().setCycleInterval(180000);
			groups.add(fillLevel);
		}

		SdxpPalletSRMTransferPoint tpr = new SdxpPalletSRMTransferPoint();
		tpr.setLayer(layer);
		tpr.setSizex(size);
		tpr.setSizey(size);
		tpr.setSizez(size);
		tpr.setPosx(tprLeft ? x - size : x + size);
		tpr.setPosy(y);
		tpr.setPosz(0d);
		tpr.setConveyorSystem(system);
		tpr.setFunctionPoint(String.valueOf(tprUnit));
		tpr.setFunctionPointPos("1");
		tpr.setId(tpr.getAliasId());
		tpr.setDefaultOutputPort(-1);
		tpr.getTpPlugin().setAisle(aisle);
		// The plugin X mirrors the function point position scheme: the TPR at y gets places and
		// tpr2 gets 1.
		tpr.getTpPlugin().setX(places);
		tpr.getTpPlugin().setY(1);
		tpr.getTpPlugin().setSide(tprLeft ? 1 : 2);
		tpr.getTpPlugin().setDepth(1);
		if (fillLevel != null) {
			tpr.addGroup(fillLevel.getName());
		}
		entities.add(tpr);

		SdxpPalletSRMTransferPoint tpr2 = null;
		if (places > 1) {
			tpr2 = new SdxpPalletSRMTransferPoint();
			tpr2.setLayer(layer);
			tpr2.setSizex(size);
			tpr2.setSizey(size);
			tpr2.setSizez(size);
			tpr2.setPosx(tprLeft ? x - size : x + size);
			tpr2.setPosy(y + size);
			tpr2.setPosz(0d);
			tpr2.setConveyorSystem(system);
			tpr2.setFunctionPoint(String.valueOf(tprUnit));
			tpr2.setFunctionPointPos(String.valueOf(places));
			tpr2.setId(tpr2.getAliasId());
			tpr2.setDefaultOutputPort(-1);
			tpr2.getTpPlugin().setAisle(aisle);
			tpr2.getTpPlugin().setX(1);
			tpr2.getTpPlugin().setY(1);
			tpr2.getTpPlugin().setSide(tprLeft ? 1 : 2);
			tpr2.getTpPlugin().setDepth(1);
			if (fillLevel != null) {
				tpr2.addGroup(fillLevel.getName());
			}
			entities.add(tpr2);
			// The SRM gets tpr2 as an output before tpr, rack1 and rack2 are added further down.
			srm.addOutput(tpr2);
		}

		// The discharge conveyor sits at tprUnit + 1, so tprUnit 4 gives "5". It joins the
		// fill-level group when one exists and is otherwise marked as a point of interest instead.
		SdxpPalletConveyor conv2 = new SdxpPalletConveyor();
		conv2.setLayer(layer);
		conv2.setSizex(size);
		conv2.setSizey(size);
		conv2.setSizez(size);
		conv2.setPosx(tprLeft ? x - size : x + size);
		conv2.setPosy(y + size * places);
		conv2.setPosz(0d);
		conv2.setConveyorSystem(system);
		conv2.setFunctionPoint(String.valueOf(tprUnit + 1));
		conv2.setFunctionPointPos("1");
		conv2.setId(conv2.getAliasId());
		if (fillLevel != null) {
			conv2.addGroup(fillLevel.getName());
		} else {
			conv2.setPointOfInterest(true);
		}
		entities.add(conv2);

		// An extra discharge cell appears only with a fill level and a double fork, at tprUnit +
		// 2. Both tpr2 and conv2 feed it.
		if (fillLevel != null && tpr2 != null) {
			SdxpPalletConveyor conv3 = new SdxpPalletConveyor();
			conv3.setLayer(layer);
			conv3.setSizex(size);
			conv3.setSizey(size);
			conv3.setSizez(size);
			conv3.setPosx(tprLeft ? x - size : x + size);
			conv3.setPosy(y + size * places + size);
			conv3.setPosz(0d);
			conv3.setConveyorSystem(system);
			conv3.setFunctionPoint(String.valueOf(tprUnit + 2));
			conv3.setFunctionPointPos("1");
			conv3.setId(conv3.getAliasId());
			conv3.addGroup(fillLevel.getName());
			entities.add(conv3);
			tpr2.addOutput(conv3);
			conv2.addOutput(conv3);
		}

		// Incoming pallets enter the storage pair at tps2 when it exists, and otherwise at the
		// single TPS.
		conv1.addOutput(tps2 == null ? tps : tps2);
		// Retrieval runs tpr then conv2, or tpr then tpr2 then conv2 with a double fork.
		if (tpr2 == null) {
			tpr.addOutput(conv2);
		} else {
			tpr.addOutput(tpr2);
			tpr2.addOutput(conv2);
		}
		// The SRM and both racks link in both directions so that loads can be put away and taken
		// out.
		tps.addOutput(srm);
		srm.addOutput(tpr);
		srm.addOutput(rack1);
		srm.addOutput(rack2);
		rack1.addOutput(srm);
		rack2.addOutput(srm);

		// Entities are in creation order. groups stays empty unless a fill level was requested.
		return Result.of(entities, groups);
	}



}
