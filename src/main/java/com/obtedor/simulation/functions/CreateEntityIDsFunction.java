/*
 * Assigns IDs to the selected editor entities. action checks each entity's type and builds an ID
 * from its numbering attributes when all of them are nonzero, or else takes a counter-based
 * default pattern. SetId applies a proposed ID only if it is unique and otherwise falls back to
 * SetNewId with the duplicate pattern. SetNewId searches for the first free counter value. Both
 * notify the entity of the change and also copy the ID into a conveyor's mechanical name.
 */
package com.obtedor.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.IEMSTransferpointPreSdxp;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.PalletDestroyer;
import com.dalmelix.simulation.entities.PalletEMSWaypoint;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.functions.UserFunction;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.List;

public class CreateEntityIDsFunction implements UserFunction {

	/**
	 * The widths are minimums: system 3, unit 12 and place 5 give F03-012-05, but a unit of 1234
	 * keeps all four digits.
	 */
	public static String formatStringStd		= "F%02d-%03d-%02d";  // format for pallet conveyors
	public static String formatStringStd_Bin	= "C%02d-%03d-%02d";  // format for bin conveyors
	public static String formatStringConv		= "Conveyor_%04d";    // format for conveyors
	public static String formatStringEBB		= "EBBWaypoint_%04d"; // format for EBB-waypoints
	public static String formatStringDupl		= "A_DUPLICATE_%04d"; // format for duplicates
	public static String formatStringDestr		= "Destroyer_%04d";   // format for destroyers


	@Override
	public String getTitle() {
		return "Create Entity IDs";
	}

	/**
	 * Returns the ID actually set, either the proposed one or an A_DUPLICATE_ one chosen by
	 * SetNewId.
	 */
	public String SetId (Core core, Entity entity, String id) {
		if (CoreUtils.isUniqueId(core, id, entity)) {
			entity.setId(id);
			entity.onAttributesChanged();
			// Conveyors also take the ID as their mechanical name, followed by a second change
			// notification.
			if (entity instanceof AbstractConveyor) {
				((AbstractConveyor) entity).setMechanicalName(id);
				((AbstractConveyor) entity).onAttributesChanged();
			}
			return id;
		}
		else return SetNewId (core, entity, formatStringDupl); // if ID was not unique take new one
	}
	
	public String SetNewId (Core core, Entity entity, String formatstr) {

		String id;
		// The counter tries 1, 2, 3 and so on until the core reports the ID as unique. If
		// Conveyor_0001 and Conveyor_0002 are taken, Conveyor_0003 is used. The loop ends only
		// once a free value turns up.
		long counter = 1;
		id = String.format(formatstr, counter++);
		while (!CoreUtils.isUniqueId(core, id, entity)) {
			id = String.format(formatstr, counter++);
		}
		entity.setId(id);
		entity.onAttributesChanged();
		if (entity instanceof AbstractConveyor) {
			((AbstractConveyor) entity).setMechanicalName(id);
			((AbstractConveyor) entity).onAttributesChanged();
		}
		return id;
	}



	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {

		for (Entity entity : selectedEntites) {
			// A match with complete numbering moves on to the next entity. The default branches
			// have no continue, so the later type checks are still evaluated for this entity.
			if (entity instanceof BinConveyor) {
				BinConveyor conv = (BinConveyor)entity;
				// A zero in any of the three numbers counts as unset. For example, bin system 2,
				// function point 15 and direction 1 give C02-015-01.
				if (conv.getBinSystem() != 0 && conv.getFunctionPointNumber() != 0 && conv.getDirectionNumber() != 0) {
					SetId(core, entity, String.format(formatStringStd_Bin, conv.getBinSystem(), conv.getFunctionPointNumber(), conv.getDirectionNumber()));
					continue;
				}
				else SetNewId(core, entity, formatStringConv); // use default
			}
			
			if (entity instanceof PalletConveyor) {
				PalletConveyor conv = (PalletConveyor)entity;
				if (conv.getConveyorSystem() != 0 && conv.getConveyorUnit() != 0 && conv.getConveyorPlace() != 0) {
					SetId(core, entity, String.format(formatStringStd, conv.getConveyorSystem(), conv.getConveyorUnit(), conv.getConveyorPlace()));
					continue;
				}
				else SetNewId(core, entity, formatStringConv); // use default
			}
			// Destroyers always get a counter-based ID, because no attribute is read.
			if (entity instanceof PalletDestroyer) {
				SetNewId(core, entity, formatStringDestr);
				continue;
			}
			// This type and the transfer points below use the pallet pattern with position as the
			// third number, so they share the F namespace with pallet conveyors. A clash there
			// ends in SetId's duplicate pattern.
			if (entity instanceof TT08xxPalletConveyor) {
				TT08xxPalletConveyor conv = (TT08xxPalletConveyor)entity;
				if (conv.getConveyorSystem() != 0 && conv.getConveyorUnit() != 0 && conv.getConveyorPosition() != 0) {
					SetId(core, entity, String.format(formatStringStd, conv.getConveyorSystem(), conv.getConveyorUnit(), conv.getConveyorPosition()));
					continue;
				}
				else SetNewId(core, entity, formatStringConv); // use default
			}
			if (entity instanceof IEMSTransferpointPreSdxp) {
				IEMSTransferpointPreSdxp conv = (IEMSTransferpointPreSdxp)entity;
				if (conv.getConveyorSystem() != 0 && conv.getConveyorUnit() != 0 && conv.getConveyorPosition() != 0) {
					SetId(core, entity, String.format(formatStringStd, conv.getConveyorSystem(), conv.getConveyorUnit(), conv.getConveyorPosition()));
					continue;
				}
				else SetNewId(core, entity, formatStringConv); // use default
			}
			// Both cases use the EBB pattern: location 7 gives EBBWaypoint_0007, while location 0
			// takes the first free counter value.
			if (entity instanceof PalletEMSWaypoint) {
				PalletEMSWaypoint conv = (PalletEMSWaypoint)entity;
				if (conv.getLocation() != 0) {
					SetId(core, entity, String.format(formatStringEBB, conv.getLocation()));
					continue;
				}
				else SetNewId(core, entity, formatStringEBB); // use default
			}
		}
		// Reports success in every case. Entities of other types keep their IDs.
		return true;
	}

	@Override
	public boolean enableInEditor() {
		return true;
	}

	@Override
	public boolean enableInAnimation() {
		return false;
	}
}
