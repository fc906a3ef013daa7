/*
 * Sets the default output port of each selected TT10PalletConveyor, TT10PalletMultiPlaceConveyor
 * and TT10BinConveyor, adding one summary line per entity. The port becomes -1 when the conveyor
 * has more than one output. For the pallet and bin conveyor it also becomes -1 when the conveyor
 * is a source point. Any other case gets 0. The else-if chain handles each entity only in the
 * first branch whose instanceof check matches.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.TT10BinConveyor;
import com.dalmelix.simulation.entities.TT10PalletConveyor;
import com.dalmelix.simulation.entities.TT10PalletMultiPlaceConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.List;

/**
 * Updates the defaultOutputPort parameter for the TT10xx conveyor entities.
 * Applies to TT10PalletConveyor, TT10PalletMultiPlaceConveyor and TT10BinConveyor.
 * 
 * For a sourcePoint or a conveyor with several output ports this value will be set to -1.
 * If the conveyor only has one output port it will be set to zero.
 */
public class AutoTT10ConveyorOutputPortFunction implements UserFunctionExtended {

	@Override
	public String getTitle() {
		return "Auto TT10 Conveyor Output Port Configuration";
	}

	@Override
	public String getToolTip() {
		return "Update Default Output Port for selected (TT10) Conveyor entities";
	}

	@Override
	public String getSubMenuName() {
		return "TT10 Pallet/Bin";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		StringBuilder sb = new StringBuilder();
		for (Entity entity : selectedEntites) {
			if (entity instanceof TT10PalletConveyor) {
				TT10PalletConveyor palletConveyor = (TT10PalletConveyor) entity;
				// Outcomes: a non-source with 2 outputs gets -1, a source with 1 output gets -1,
				// and a non-source with 0 or 1 outputs gets 0.
				int defaultOutputPort = 0;
				if(palletConveyor.isSourcePoint()) {
					defaultOutputPort = -1;
				}
				// The two checks only ever lower the value to -1, so their order does not matter.
				if(palletConveyor.getOutputs().size() > 1) {
					defaultOutputPort = -1;
				}
				palletConveyor.setDefaultOutputPort(defaultOutputPort);
				sb.append(palletConveyor + ": defaultOutputPort " + defaultOutputPort + "\n");
				palletConveyor.onAttributesChanged();
			} else 
			if (entity instanceof TT10PalletMultiPlaceConveyor) {
				TT10PalletMultiPlaceConveyor palletMultiPlaceConveyor = (TT10PalletMultiPlaceConveyor) entity;
				// This branch has no source point check, so only the output count decides the
				// value.
				int defaultOutputPort = 0;
				if(palletMultiPlaceConveyor.getOutputs().size() > 1) {
					defaultOutputPort = -1;
				}
				palletMultiPlaceConveyor.setDefaultOutputPort(defaultOutputPort);
				sb.append(palletMultiPlaceConveyor + ": defaultOutputPort " + defaultOutputPort + "\n");
				palletMultiPlaceConveyor.onAttributesChanged();
			} else 
			if (entity instanceof TT10BinConveyor) {
				// Same rule as the pallet conveyor branch: source point or several outputs gives
				// -1, otherwise 0.
				TT10BinConveyor binConveyor = (TT10BinConveyor) entity;
				int defaultOutputPort = 0;
				if(binConveyor.isSourcePoint()) {
					defaultOutputPort = -1;
				}
				if(binConveyor.getOutputs().size() > 1) {
					defaultOutputPort = -1;
				}
				// The value is written even when it is unchanged, and onAttributesChanged is still
				// called.
				binConveyor.setDefaultOutputPort(defaultOutputPort);
				sb.append(binConveyor + ": defaultOutputPort " + defaultOutputPort + "\n");
				binConveyor.onAttributesChanged();
			} 
		}
		// One dialog lists every handled entity with the port it received.
		DialogUtils.showExtendedInformationMessage(null, "Summary", sb.toString());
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
