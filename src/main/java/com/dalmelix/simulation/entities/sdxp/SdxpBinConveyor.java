/*
 * Non-pallet SDXP conveyor for bins, sized 0.8 by 0.8 by 1.0 with transfer speed 0.6. Items
 * created from a telegram are always a new Bin, whatever the telegram holds.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;
import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpBinConveyor extends AbstractSdxpConveyor {

	private static final long serialVersionUID = 1L;

	public SdxpBinConveyor() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 1.0;
		transferSpeed = 0.6;
	}

	@Override
	public boolean isPallet() {
		return false;
	}

	@Override
	public String getCategory() {
		return super.getCategory() + "/SdxpBin";
	}

	@Override
	public CsItemDefaults getFallbackItemDefaults() {
		// Used when no other item defaults apply: LU id "Bin", 600 by 400 by 200, weight 5000.
		CsItemDefaults defaults = new CsItemDefaults();
		defaults.setLuId("Bin");
		defaults.setLuLength(600);
		defaults.setLuWidth(400);
		defaults.setLuHeight(200);
		defaults.setLuWeight(5000);
		return defaults;
	}

	@Override
	public Item createNewItem(SdxpTelegram telegram) {
		return new Bin();
	}
}
