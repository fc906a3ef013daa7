/*
 * Provides an editor-only user function that fills in the addressing attributes of the selected
 * pallet conveyors, shuttles, lifts and turn tables from their ids. For each selected entity, the
 * first matching type branch copies the id into the mechanical name. It then sets system, unit and
 * position from three parsers that share one id layout and calls onAttributesChanged. Entities of
 * any other type are skipped.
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

/**
 * Parst PalletIDs und speichert System, Units und Pos. im Conveyor
 */
public class ParsePalletIdentifiersFunction implements UserFunction
{	
	@Override
	public String getTitle()
	{
		return "Parse PalletConveyor system/unit/pos from Id";
	}
	
	/**
	 * Only ids that start with "F" and have at least 11 characters are parsed, and any other id
	 * gives 0. The system is the two characters after the F. For "F01FS-L00310" this gives 1.
	 * Non-digits there make parseInt throw.
	 */
	int GetSystemFromId(String id)
	{
		if(id.startsWith("F") && id.length()>=11)
		{
			return Integer.parseInt(id.substring(1, 3));
		}
		return 0;
	}
	
	/**
	 * Scanning starts at index 5 and skips non-digits, then takes the next three characters as the
	 * unit. For "F01FS-L00310", '-' and 'L' are skipped, and "003" gives 3. Fewer than three
	 * characters after the first digit make substring throw.
	 */
	int GetUnitFromId(String id)
	{
		if(id.startsWith("F") && id.length()>=11)
		{
			int i = 5;
			while (i<id.length() && !Character.isDigit(id.charAt(i)))
				i++;
			return Integer.parseInt(id.substring(i, i+3));
		}
		return 0;
	}
	
	/**
	 * Uses the same scan as the unit parser but takes everything after the three unit digits. For
	 * "F01FS-L00310" the position is "10", which gives 10.
	 */
	int GetPosFromId(String id)
	{
		if(id.startsWith("F") && id.length()>=11)
		{
			int i = 5;
			while(i<id.length() && !Character.isDigit(id.charAt(i)))
				i++;
			return Integer.parseInt(id.substring(i+3));
		}
		return 0;
	}	
	
	/**
	 * PalletConveyor stores the position through setConveyorPlace, while the TT08xx types use
	 * setConveyorPosition. The return value is always true, even when nothing matched.
	 */
	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems)
	{
		for (Entity entity : selectedEntites)
		{
			if (entity instanceof PalletConveyor)
			{
				PalletConveyor conv = (PalletConveyor) entity;
				conv.setMechanicalName(conv.getId());
				conv.setConveyorSystem(GetSystemFromId(conv.getId()));
				conv.setConveyorUnit(GetUnitFromId(conv.getId()));
				conv.setConveyorPlace(GetPosFromId(conv.getId()));
				conv.onAttributesChanged();
			}
			else if(entity instanceof TT08xxPalletConveyor)
			{
				TT08xxPalletConveyor conv = (TT08xxPalletConveyor) entity;
				conv.setMechanicalName(conv.getId());
				conv.setConveyorSystem(GetSystemFromId(conv.getId()));
				conv.setConveyorUnit(GetUnitFromId(conv.getId()));
				conv.setConveyorPosition(GetPosFromId(conv.getId()));
				conv.onAttributesChanged();
			}
			else if (entity instanceof TT08xxPalletShuttle)
			{
				TT08xxPalletShuttle conv = (TT08xxPalletShuttle) entity;
				conv.setMechanicalName(conv.getId());
				conv.setConveyorSystem(GetSystemFromId(conv.getId()));
				conv.setConveyorUnit(GetUnitFromId(conv.getId()));
				conv.setConveyorPosition(GetPosFromId(conv.getId()));
				conv.onAttributesChanged();
			}
			else if (entity instanceof TT08xxPalletLift)
			{
				TT08xxPalletLift conv = (TT08xxPalletLift) entity;
				conv.setMechanicalName(conv.getId());
				conv.setConveyorSystem(GetSystemFromId(conv.getId()));
				conv.setConveyorUnit(GetUnitFromId(conv.getId()));
				conv.setConveyorPosition(GetPosFromId(conv.getId()));
				conv.onAttributesChanged();
			}
			else if (entity instanceof TT08xxPalletTurnTable)
			{
				TT08xxPalletTurnTable conv = (TT08xxPalletTurnTable) entity;
				conv.setMechanicalName(conv.getId());
				conv.setConveyorSystem(GetSystemFromId(conv.getId()));
				conv.setConveyorUnit(GetUnitFromId(conv.getId()));
				conv.setConveyorPosition(GetPosFromId(conv.getId()));
				conv.onAttributesChanged();
			}
		}		
		return (true);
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
