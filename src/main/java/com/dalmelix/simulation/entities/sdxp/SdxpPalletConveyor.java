/*
 * An SDXP conveyor preset for pallets: a 1.3 cube with transfer speed 0.3 and LU id tracking on,
 * which creates Pallet items and offers fallback LU defaults of 1200 x 800 x 1000 with weight
 * 100000.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;
import com.obtedor.socif.sdxp.SdxpTelegram;

public class SdxpPalletConveyor extends AbstractSdxpConveyor {
	private static final long serialVersionUID = 1L;

	public SdxpPalletConveyor() {
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		transferSpeed = 0.3;
		luIdTracking = true;
	}

	@Override
	public String getCategory() {
		return super.getCategory() + "/SdxpPallet";
	}

	@Override
	public CsItemDefaults getFallbackItemDefaults() {
		// A new instance on each call, so callers may change it freely.
		var defaults = new CsItemDefaults();
		defaults.setLuId("Pallet");
		defaults.setLuLength(1200);
		defaults.setLuWidth(800);
		defaults.setLuHeight(1000);
		defaults.setLuWeight(100000);
		return defaults;
	}

	@Override
	public Item createNewItem(SdxpTelegram input) {
		// The telegram is not read; every new item is a plain Pallet.
		return new Pallet();
	}
}
