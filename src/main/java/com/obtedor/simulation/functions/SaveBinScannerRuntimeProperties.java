/*
 * Provides an animation-only function that ignores the selection and walks every entity in the
 * core. It calls onAttributesChanged on each bin scanner, PCX bin scanner and TT08xx pallet
 * conveyor, so values changed at runtime are recorded on the entities. It then shows a
 * confirmation dialog and reports true.
 */
package com.obtedor.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.functions.UserFunction;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Speichert gelesene MFS-Parameter von BinScannern wie zB tt0839 in die jeweiligen Entities zum Speichern in antSim
 */
public class SaveBinScannerRuntimeProperties implements UserFunction
{
	Class<? extends Entity> type;
	public SaveBinScannerRuntimeProperties(Class<? extends Entity> type)
	{
		this.type = type;
	}

	@Override
	public String getTitle()
	{
		return Obtedor5Consts.PREFIX + "Save Conveyor Runtime Properties";
	}
	
	@Override
	public String getToolTip()
	{
		return "TT39 and TT0839 parameters which were changed at runtime by MFS are saved to the entities for updating the antSim model";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems)
	{
		// Iterates core.getEntities() rather than selectedEntites, so the result is the same
		// whatever is selected.
		for(Entity entity : core.getEntities())
		{
			if (entity instanceof BinScanner || entity instanceof TT08xxPalletConveyor ||entity instanceof PCXBinScanner)
				entity.onAttributesChanged();
		}		
		// The message dialog is modal with no parent window, so the action does not return until
		// the user dismisses it.
		JOptionPane.showMessageDialog(null, "The properties are stored.", "Save Conveyor Runtime Properties", JOptionPane.INFORMATION_MESSAGE);
		
		return (true);
	}

	@Override
	public boolean enableInEditor()
	{
		return false;
	}

	@Override
	public boolean enableInAnimation()
	{
		return true;
	}

}
