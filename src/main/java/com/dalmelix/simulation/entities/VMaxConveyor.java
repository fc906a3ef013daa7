/*
 * Holds piles on their way toward the VMax slots and merges a pile into the slot ahead when both
 * are for the same target box. On each trigger it looks through the inputs of its first output for
 * VMaxSlot entities holding a pile. When the target boxes match, the slot's pile absorbs this
 * pile's quantity and order data, this pile is removed, and the slot is triggered. The "segment"
 * value is kept in sync with the editor properties through the attribute and property callbacks.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.PileItem;

import java.util.List;

public class VMaxConveyor extends PCXBinConveyor {
	private static final long serialVersionUID = 1L;

	protected int segment;

	public VMaxConveyor() {
		sizex = 0.6;
		sizey = 0.8;
		sizez = 1;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		// Publishes the segment under the "vMax" property group so the editor shows it next to the
		// inherited attributes.
		setIntegerProperty("segment", segment, "vMax");
	}

	@Override
	public void onPropertiesChanged() {
		// The segment is read before the superclass handles the remaining properties.
		segment = getIntegerProperty("segment");
		super.onPropertiesChanged();
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public void onTrigger(Entity from) {
		if (hasItem()) {
			core.logDebug(this, " onTrigger() - has item: " + getFirstItem().getId());

			// check the slots after the conveyor: if the slot holds a pile for the
			// same target box as this pile, merge both piles

			Entity output = getOutputs().get(0);

			// Only the first output is used, so at least one output must be linked. Its inputs are
			// the slots that feed the same downstream entity as this conveyor.
			List<Entity> nextInputs = output.getInputs();
			for (Entity nextInput : nextInputs) {
				if (nextInput instanceof VMaxSlot) {
					VMaxSlot nextSlot = (VMaxSlot) nextInput;

					if (nextSlot.hasItem()) {
						core.logDebug(this, " onTrigger() - next slot has item: " + nextSlot.getFirstItem().getId());

						if (getFirstItem() instanceof PileItem && nextSlot.getFirstItem() instanceof PileItem) {
							PileItem thisPile = (PileItem) getFirstItem();
							PileItem slotPile = (PileItem) nextSlot.getFirstItem();

							// Piles are merged only when the target box strings are equal. A slot
							// holding anything other than a PileItem is left alone.
							if (thisPile.getTargetbox().equals(slotPile.getTargetbox())) {
								core.logInfo(this, "next pile in slot is for same target box: " + thisPile.getTargetbox());
								mergePiles(thisPile, slotPile);
								triggerEntity(nextSlot, 0);
							} else {
								core.logInfo(this, "next pile in slot is not for same target box: " + thisPile.getTargetbox());
								super.onTrigger(from);
							}
						}
					}
				}
			}
		}

		super.onTrigger(from);
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (isError())
			return false;
		if (hasItem()) {
			// stacking
			if (getFirstItem().isMoving())
				return true;
			else
				return false;
		}

		return true;
	}

	/**
	 * Folds thisPile into nextPile, then drops thisPile from this conveyor. Quantities add up, for
	 * example 3 + 2 gives 5. The target box, target type, original order, order and "timeStamp"
	 * tag are all taken from thisPile.
	 */
	private void mergePiles(PileItem thisPile, PileItem nextPile) {
		core.logDebug(this, " merging piles:" + thisPile.getId() + " and " + nextPile.getId());

		nextPile.setTargetbox(thisPile.getTargetbox());
		nextPile.setQty(nextPile.getQty() + thisPile.getQty());
		nextPile.setTargetType(thisPile.getTargetType());
		nextPile.setOriginalOrder(thisPile.getOriginalOrder());
		nextPile.setOrder(thisPile.getOrder());
		nextPile.setTag("timeStamp", thisPile.getTag("timeStamp"));

		delItem(null, thisPile);
	}

	public int getSegment() {
		return segment;
	}

	public void setSegment(int segment) {
		this.segment = segment;
	}
}
