/*
 * Fills the system, unit and position attributes of selected pallet conveyor entities with numbers
 * parsed from each one's mechanical name. Three parsers apply the same guard: a name starting with
 * "F" and at least 11 characters long, and any other name yields 0. action runs them on five
 * entity types and calls onAttributesChanged after all three setters. Other entities are skipped.
 */
package com.obtedor.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletLift;
import com.dalmelix.simulation.entities.TT08xxPalletShuttle;
import com.dalmelix.simulation.entities.TT08xxPalletTurnTable;
import com.dalmelix.simulation.functions.UserFunction;

import java.util.List;

public class ParseFromMechanicalNameFunction implements UserFunction
{
	@Override
	public String getTitle()
	{
		return "Parse PalletConveyor system/unit/pos from mechanical name";
	}

	/**
	 * System is the two characters after "F". Example: "F01XXX01203" gives 1.
	 */
	int GetSystemFromId(final String id)
	{
		if (id.startsWith("F") && id.length() >= 11)
		{
			return Integer.parseInt(id.substring(1, 3));
		}
		return 0;
	}

	/**
	 * Scans from index 5 to the first digit. If at least six characters remain, the unit is four
	 * digits, otherwise three. Example: "F01XXX01203" has "01203" left (five characters) and gives
	 * unit 12. A tail shorter than three characters or containing non-digits throws.
	 */
	int GetUnitFromId(final String id)
	{
		if (id.startsWith("F") && id.length() >= 11)
		{
			int i = 5;
			while (i < id.length() && !Character.isDigit(id.charAt(i)))
			{
				i++;
			}
			if (id.substring(i).length() >= 6)
			{
				return Integer.parseInt(id.substring(i, i + 4));
			}

			return Integer.parseInt(id.substring(i, i + 3));
		}
		return 0;
	}

	/**
	 * Uses the same split as GetUnitFromId and parses everything after the unit. Example:
	 * "F01XXX01203" gives "03", which is 3, and "F01XX-0120034" gives unit 120 and position 34.
	 */
	int GetPosFromId(final String id)
	{
		if (id.startsWith("F") && id.length() >= 11)
		{
			int i = 5;
			while (i < id.length() && !Character.isDigit(id.charAt(i)))
			{
				i++;
			}
			if (id.substring(i).length() >= 6)
			{
				return Integer.parseInt(id.substring(i + 4));
			}

			return Integer.parseInt(id.substring(i + 3));
		}
		return 0;
	}

	@Override
	public boolean action(final Core core, final List<Entity> selectedEntites, final List<Item> selectedItems)
	{
		for (Entity entity : selectedEntites)
		{
			if (entity instanceof PalletConveyor)
			{
				PalletConveyor conv = (PalletConveyor) entity;

				// Each name is parsed three times, once per field. PalletConveyor uses
				// setConveyorPlace, while the TT08xx types use setConveyorPosition.
				conv.setConveyorSystem(GetSystemFromId(conv.getMechanicalName()));
				conv.setConveyorUnit(GetUnitFromId(conv.getMechanicalName()));
				conv.setConveyorPlace(GetPosFromId(conv.getMechanicalName()));

				conv.onAttributesChanged();
			}
			else if (entity instanceof TT08xxPalletConveyor)
			{
				TT08xxPalletConveyor conv = (TT08xxPalletConveyor) entity;

				conv.setConveyorSystem(GetSystemFromId(conv.getMechanicalName()));
				conv.setConveyorUnit(GetUnitFromId(conv.getMechanicalName()));
				conv.setConveyorPosition(GetPosFromId(conv.getMechanicalName()));

				conv.onAttributesChanged();
			}
			else if (entity instanceof TT08xxPalletShuttle)
			{
				TT08xxPalletShuttle conv = (TT08xxPalletShuttle) entity;

				conv.setConveyorSystem(GetSystemFromId(conv.getMechanicalName()));
				conv.setConveyorUnit(GetUnitFromId(conv.getMechanicalName()));
				conv.setConveyorPosition(GetPosFromId(conv.getMechanicalName()));

				conv.onAttributesChanged();
			}
			else if (entity instanceof TT08xxPalletLift)
			{
				TT08xxPalletLift conv = (TT08xxPalletLift) entity;

				conv.setConveyorSystem(GetSystemFromId(conv.getMechanicalName()));
				conv.setConveyorUnit(GetUnitFromId(conv.getMechanicalName()));
				conv.setConveyorPosition(GetPosFromId(conv.getMechanicalName()));

				conv.onAttributesChanged();
			}
			else if (entity instanceof TT08xxPalletTurnTable)
			{
				TT08xxPalletTurnTable conv = (TT08xxPalletTurnTable) entity;

				conv.setConveyorSystem(GetSystemFromId(conv.getMechanicalName()));
				conv.setConveyorUnit(GetUnitFromId(conv.getMechanicalName()));
				conv.setConveyorPosition(GetPosFromId(conv.getMechanicalName()));

				conv.onAttributesChanged();
			}
		}

		// Returns true even when no selected entity matched any of the five types.
		return true;
	}

	@Override
	public boolean enableInEditor()
	{
		return true;
	}

	@Override
	public boolean enableInAnimation()
	{
		return false;
	}
}
