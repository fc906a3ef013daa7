/*
 * Pairs a transport number with the pallet it belongs to, and bases equality on both values.
 * Instances can then be matched in collections and used to clear the pallet's TT0810 order.
 */
package com.dalmelix.simulation.entities.helper;

import com.dalmelix.simulation.items.Pallet;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class WaitingForDelete implements Serializable {
	private static final long serialVersionUID = 1L;
	
	int toNr;
	Pallet pallet;

	public WaitingForDelete() {
	}

	public WaitingForDelete(int transportNumber, Pallet item) {
		toNr = transportNumber;
		pallet = item;
	}
	
	public void setToNr(int toNr) {
		this.toNr = toNr;
	}
	
	public int getToNr() {
		return toNr;
	}
	
	public void setPallet(Pallet pallet) {
		this.pallet = pallet;
	}
	
	public Pallet getPallet() {
		return pallet;
	}
	
	@Override
	public int hashCode() {
		// Multiplies the two hashes, so a transport number of 0 or a null pallet gives 0. Equal
		// objects still share a hash because equals compares the same two values.
		return toNr * (pallet == null ? 0 : pallet.hashCode());
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof WaitingForDelete) {
			return new EqualsBuilder().append(toNr, ((WaitingForDelete)obj).toNr).append(pallet, ((WaitingForDelete)obj).pallet).isEquals();
		}
		return false;
	}

	/**
	 * Does nothing when no pallet is set.
	 */
	public void resetOrder() {
		if(pallet == null) 
			return;
		pallet.setTT0810(null);
	}
}
