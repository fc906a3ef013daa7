/*
 * Rack whose hasItem lookups treat every stored item as a Pallet, matching either by id or by
 * type; validation always adds a deprecation message.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Pallet;

import java.util.List;

/**
 * <h3>PalletRack entity (<b>deprecated</b>)</h3>
 * <p>This entity is deprecated, use {@link PalletRack2} instead.
 */
@Deprecated
public class PalletRack extends AbstractRack {
	
	private static final long serialVersionUID = 1L;
	
	public PalletRack() {
		sizex = 1.3d;
		sizey = 1.3d;
		sizez = 1.3d;
	}
	
	@Override
	public String getCategory() {
		return "Pallet";
	}
	
	@Override
	public boolean hasItem(String itemId) {
		for (Item item : items) {
			Pallet pallet = (Pallet) item;
			// A non-Pallet item in the rack causes a ClassCastException.
			if (pallet.is(itemId))
				return true;
		}
		return false;
	}
	
	@Override
	public boolean hasItem(int type) {
		for (Item item : items) {
			Pallet pallet = (Pallet) item;
			if (pallet.getType() == type)
				return true;
		}
		return false;
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		results.add(new ValidationMessage(this, "deprecated",
				"PalletRack entities are deprecated, use PalletRack2 instead"));
	}
	
}
