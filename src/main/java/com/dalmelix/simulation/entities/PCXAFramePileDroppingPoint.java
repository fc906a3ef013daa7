/*
 * Conveyor point where pile items from an A-Frame are dropped onto bins waiting on a linked
 * response conveyor. onReset resolves both neighbours: the response conveyor on the default output
 * port, and the A-Frame machine, found either directly among the inputs or one step back through a
 * switch point. onTrigger requires the response conveyor. With no pile present, it releases a
 * waiting bin whose pile order is an empty announce. With a pile present, it drops the pile on the
 * bin if the box and type checks pass, and otherwise releases the bin. onValidate reports either
 * missing link.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;

import java.util.List;
import java.util.Map;

public class PCXAFramePileDroppingPoint extends PCXBinConveyor {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both links are transient and resolved in onReset, so they stay null until a reset has run.
	 */
	protected transient PCXAFrameResponseConveyor pematResponseConveyor;
	protected transient PCXAFrame pematMachine;
	
	
	@Override
	public void onReset() {
		super.onReset();
		pematResponseConveyor = null;
		pematMachine = null;
		Entity output = getOutputEntity(defaultOutputPort);
		if (output instanceof PCXAFrameResponseConveyor) {
			pematResponseConveyor = (PCXAFrameResponseConveyor) output;
		}
		
		// If several inputs lead to an A-Frame, the last one found is kept.
		for (Entity input : getInputs()) {
			if (input instanceof PCXAFrameSwitchPoint) {
				for (Entity input2 : input.getInputs()) {
					if (input2 instanceof PCXAFrame) {
						pematMachine = (PCXAFrame) input2;
					}
				}	
			}
			if (input instanceof PCXAFrame) {
				pematMachine = (PCXAFrame) input;
			}
		}
	}
	
	@Override
	public void onTrigger(Entity from) {
		// check if we have an output connection
		if (pematResponseConveyor == null) {
			core.logError(this, "unable to drop pile order because there is no pemat response conveyor linked to the dropping point");
			return;
		}
		// if there is no pile here, check the box on the response conveyor for an empty announce
		if (!hasItem()) {
			// This is the bin waiting on the response conveyor, which may be null.
			Bin bin = (Bin) pematResponseConveyor.getFirstItem();
			if (bin != null) {
				boolean hasAnnounce = emptyAnnounceForBox(bin);
				if (hasAnnounce) {
					core.logInfo(this, "releasing box: " + bin.getId());
					pematResponseConveyor.releaseBin();	
				}
			}
		}
		// check if there is item
		if (hasItem()) {
			PileItem pileItem = (PileItem) getFirstItem();
			// check if there is a box on the response conveyor and do checks
			Bin bin = (Bin) pematResponseConveyor.getFirstItem();
			if (bin != null) {
				// Both checks must pass; on failure the bin is released and this pile is not
				// output on this trigger.
				if (checkTargetBox(pileItem, bin) && checkTargetBoxType(pileItem, bin)) {
					// onOutput runs before the pile order is handed to the response conveyor.
					onOutput(this, pileItem);
					core.logInfo(this, "drop pile on box " + bin.getId());
					dropOrderOnBin(pileItem);
					
				} else {
					core.logInfo(this, "releasing box: " + bin.getId());
					pematResponseConveyor.releaseBin();	
				}
				
			}
			
		}
	}
	
	public boolean emptyAnnounceForBox(Bin bin) {
		// Returns false when no machine is linked or when the machine has no pile order for the
		// bin.
		boolean empty = false;
		if (pematMachine != null) {
			boolean emptyAnnounce = pematMachine.hasPileOrderForBin(bin);
			
			if (emptyAnnounce) {
				Map<String, PCXAFramePileOrder> pileOrdersMap = pematMachine.getPileOrdersMap();
				PCXAFramePileOrder pcxaFramePileOrder = pileOrdersMap.get(bin.getId());
				// pileNumber counts the piles added through setPile, so 0 means the announce
				// listed no piles.
				if(pcxaFramePileOrder.getPileNumber() == 0 ) { //if it is an empty announce there is no pile
					core.logInfo(this, "found empty announce for bin: " + bin.getId());
					empty = true;
				} else {
					empty = false;
				}
			} else {
				empty = false;
			}
		}
		return empty;
	}
	
	public boolean checkTargetBox(PileItem pileItem, Bin bin) {
		boolean check = true;
		// A bin id of "0" skips only the target box check; checkTargetBoxType still applies.
		if (bin.getId().equals("0")) {//if the box is 0 return so that it is ignored
			return check;
		}
		if (pematMachine != null && pematMachine.isDoTargetBoxCheck()) {
			if (!bin.getId().equals(pileItem.getTargetbox())) {
				core.logWarn(this, "pile for box " + pileItem.getTargetbox() + " does not match the target box " + bin.getId() );
				check = false;
			}
		}
		
		return check;
	}
	
	public boolean checkTargetBoxType(PileItem pileItem, Bin bin) {
		boolean check = true;
		if (pematMachine != null && pematMachine.isDoTargetBoxTypeCheck()) {
			// The bin type is converted with String.valueOf before it is compared with the pile's
			// target type string.
			if (!String.valueOf(bin.getType()).equals(pileItem.getTargetType())) {
				core.logWarn(this, "pile for box type " + pileItem.getTargetType() + " does not match the target box type " + bin.getType() );
				check = false;
			}
		}
		return check;
	}
	
	public void dropOrderOnBin(PileItem pileItem) {
		if (pematResponseConveyor != null) {
			pematResponseConveyor.receivePileOrder(pileItem);
		} else {
			core.logError(this, "unable to drop pile order because there is no pemat response conveyor linked to the dropping point");
		}
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// Both checks depend on the links set by onReset.
		if (pematResponseConveyor == null) {
			results.add(new ValidationMessage(this, "pemat", "no output pemat response conveyor found"));
		}
		
		if (pematMachine == null) {
			results.add(new ValidationMessage(this, "pemat", "no input pemat machine found"));
		}
	}
}
