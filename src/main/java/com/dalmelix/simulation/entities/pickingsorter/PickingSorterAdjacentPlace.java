/*
 * Base for places beside a picking sorter, which the sorter hands each passing tray through
 * handleTray. On reset each place looks up its sorter by the configured name and registers itself,
 * and on dispose it unregisters. Validation flags a place whose sorter name resolved to nothing.
 * Outgoing stripes are stamped with this place's function point and the tray's counters, then sent
 * by the sorter on this place's sender port.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.List;

public abstract class PickingSorterAdjacentPlace extends Entity {
	private static final long serialVersionUID = 1L;

	@StringProperty(category="PickingSorter")
	private String sorterName;
	
	@IntegerProperty(category="PickingSorter", min=0)
	private int functionPointNumber;
	
	@IntegerProperty(category="PickingSorter", min=0)
	private int senderPort;
		
	@RuntimeState
	private transient int inputItemCounter=0;
			
	protected transient PickingSorter parent;
	
	@Override
	public void onReset() {
		super.onReset();
		// parent stays null when no sorter matches sorterName; validation reports that, and
		// sendStripe needs parent set.
		parent = CoreUtils.getPickingSorter(core, sorterName);
		if (parent!=null) {
			parent.registerAdjacentPlace(this);
		}
		inputItemCounter = 0;
	}

	@Override
	public String getCategory() {
		return "Sorter";
	}


	@Override
	public void onDispose() {
		super.onDispose();
		if (parent!=null) {
			parent.unregisterAdjacentPlace(this);
		}
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		if (parent==null) {
			results.add(new ValidationMessage(this, "Modeling", "No correct Picking Sorter defined"));
		}		
	}
	
	public String getFormattedFunctionPoint() {
		// Zero-pads to four digits, e.g. 7 becomes "0007".
		return String.format("%04d", functionPointNumber);
	}

	
	/*
	 * Only accept Items, if they are not moving.
	 */
	@Override
	public boolean readyForExternalInput(Item item) {
		return (!item.isMoving());
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return (!item.isMoving());
	}
	
	/*
	 * Define, where next item will be placed.
	 */
	@Override
	public double getInputOffsetx(Entity input, Item item) {
		double result = 0.0;
		// Items are laid out on an 8 by 3 grid that repeats every 24 inputs: x runs from -0.8 to
		// 0.6 and y from 0 to 0.4 in steps of 0.2. For example, counter 10 gives x = (2-4)*0.2 =
		// -0.4 and y = (1%3)*0.2 = 0.2.
		result = result + ((double) (inputItemCounter%8-4))*0.2;
		return result;
	}
	
	public double getInputOffsety(Entity input, Item item) {
		double result = 0.0;
		result = result + ((double) ((inputItemCounter/8)%3))*0.2;
		return result;
	}
	
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// Counting after the input means the next item gets the next grid slot.
		++inputItemCounter;
	}
	
	public void sendStripe(PickingSorterTray tray, TT13Stripe stripe) {
		stripe.setFunctionPoint(getFormattedFunctionPoint());
		stripe.setTrayNumber(tray.getTrayNumber());
		stripe.setRecirculationCounter(tray.getRecirculationCounter());
		stripe.setOccupancyChangeCounter(tray.getOccupancyChangeCounter());
		parent.sendStripe(stripe, getSenderPort());
	}
	
	public abstract void handleTray(PickingSorterTray tray);

	public String getSorterName() {
		return sorterName;
	}

	public void setSorterName(String sorterName) {
		this.sorterName = sorterName;
	}

	public int getFunctionPointNumber() {
		return functionPointNumber;
	}

	public void setFunctionPointNumber(int functionPointNumber) {
		this.functionPointNumber = functionPointNumber;
	}

	public PickingSorter getParent() {
		return parent;
	}
	
	public int getSenderPort() {
		return senderPort;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}
}
