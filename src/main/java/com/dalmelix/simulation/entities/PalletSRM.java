/*
 * Deprecated SRM entity for pallets. The constructor sets default size and motion values, and
 * createItem turns a telegram TU block into a Pallet. Validation always adds a deprecation message
 * after the inherited checks.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTUBlock;

import java.util.List;

/** 
 * Represents a simple SRM for pallet unit loads.
 *
 * @deprecated 
 * use {@link PalletSRM2} instead.
 */
@Deprecated
public class PalletSRM extends AbstractSRM {

	private static final long serialVersionUID = 1L;

	public PalletSRM() {
		// default SRM dimensions
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;

		// move speed moving a load
		travelSpeed = 5.0;
		travelAcceleration = 0.6;
		liftSpeed = 4;
		liftAcceleration = 0.6;
		positioningTime = 0;
		forkSpeed = 1.5;
	}

	@Override
	public String getCategory() {
		return "Pallet";
	}

	@Override
	public Item createItem(TT141xTUBlock tu) {
		Pallet pallet = new Pallet(core);
		pallet.setId(tu.getTuId());
		pallet.setType(tu.getTuType());
		// Flag arrays are read by fixed index: flags1 slots 0 to 2 give empty, stack and cage, and
		// flags2 slots 0 and 1 give oneway and underlayed. A shorter array throws
		// ArrayIndexOutOfBoundsException.
		pallet.setEmpty(tu.getTuTypeFlags1()[0]);
		pallet.setStack(tu.getTuTypeFlags1()[1]);
		pallet.setCage(tu.getTuTypeFlags1()[2]);
		pallet.setOneway(tu.getTuTypeFlags2()[0]);
		pallet.setUnderlayed(tu.getTuTypeFlags2()[1]);
		pallet.setLength(tu.getLength());
		pallet.setWidth(tu.getWidth());
		pallet.setHeight(tu.getHeight());
		pallet.setWeight(tu.getWeight());
		return pallet;
	}
	
	@Override
	public double detailsScale() {
		return 50.0;
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// Added on every validation run, so each PalletSRM in a model gets this message as well as
		// whatever the parent reports.
		results.add(new ValidationMessage(this, "deprecated", "PalletSRM entities are deprecated, use PalletSRM2 instead"));
	}
}
