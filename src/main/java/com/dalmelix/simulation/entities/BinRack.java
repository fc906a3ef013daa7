/*
 * Deprecated bin rack that sets default dimensions of 0.8, reports the "Bin" category and answers
 * item queries by scanning every stored item.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Bin;

import java.util.List;

/**
 * Stateless storage for bins (not connected to a rack drive).
 * Models a pallet rack or simple rack.
 * 
 */
@Deprecated
public class BinRack extends AbstractRack {
	private static final long serialVersionUID = 1L;

	public BinRack() {
		// set size defaults
		sizex = 0.8;
		sizey = 0.8;
		sizez = 0.8;
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public boolean hasItem(String itemId) {
		// Each item is cast to Bin, so a non-bin item throws ClassCastException. The first match
		// returns true, and an empty rack returns false.
		for(Item item : items ) {
			Bin bin = (Bin)item;
			if ( bin.is(itemId) ) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean hasItem(int type) {
		for(Item item : items ) {
			Bin bin = (Bin)item;
			if ( bin.getType() == type ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// Added on every validation, on top of the superclass messages, so the editor keeps
		// pointing to BinRack2.
		results.add(new ValidationMessage(this,"deprecated","BinRack entities are deprecated, use BinRack2 instead"));
	}
	
}
