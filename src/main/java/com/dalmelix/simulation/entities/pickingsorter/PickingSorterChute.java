/*
 * Simulates a sorter chute that takes items from trays whose order targets its function point.
 * When such a tray passes, the chute checks its malfunction and error state, the sorter's speed
 * status and its drop-off group's overfilled flag. If all allow it, items move onto the chute and
 * the order is acknowledged with code 2. Otherwise it is refused with code 1 and info flags naming
 * the causes.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;

public class PickingSorterChute extends PickingSorterAdjacentPlace {
	private final static Color BROWN = new Color(139, 69, 19);
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Must match a key in the sorter's drop-off group map, because handleTray looks the group up
	 * by this number.
	 */
	@IntegerProperty(category="PickingSorter", key="groupNumber", min=1, max=99)
	private int groupnumber;

	@RuntimeState()
	transient private boolean malfunctionDetected;

	/**
	 * Ids of items to remove; each time any item arrives, every listed id still present here is
	 * deleted.
	 */
	@RuntimeState
	transient private Set<String> itemsToDelete;
	
	public PickingSorterChute() {
		super();
		sizex = 2.452;
		sizey = 1.78;
	}
	

	public Color getBackgroundColor() {
		if (malfunctionDetected) return Color.RED;
		return BROWN;
	}
	
	public Color getForegroundColor() {
		return Color.WHITE;
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		for (String si: itemsToDelete){
			Item itemToDelete = getItemById(si, true);
			if (itemToDelete!=null) {
				delItem(input, itemToDelete);
				core.logInfo(this, "Deleted item "+itemToDelete);
			}
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		malfunctionDetected = false;
		// The set is created here, so onInput relies on onReset having run first.
		itemsToDelete = new HashSet<String>();
	}
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame myParent) {
		return new PickingSorterChuteRuntimeDialog(myParent);
	}

	@Override
	public void handleTray(PickingSorterTray tray) {
		TT13Stripe currentOrder = tray.getCurrentOrder();
		
		if (currentOrder==null) {
			// only trays with an order are handled
			return;
		}
		int targetFP = tray.getTargetFunctionPoint();
		if (targetFP==getFunctionPointNumber()) {
			// This is our current order
			boolean droppable = true;
			if (isMalfunctionDetected()) {
				droppable = false;
				// infoFlags2[0] is set both for a malfunction and for an overfilled group, [1]
				// when the sorter is not at nominal speed, and [3] when the chute is in error.
				currentOrder.getInfoFlags2()[0] = true;
			}
			if (parent.getStatus()!=PickingSorterStatus.RUNNING_NOMINALSPEED) {
				droppable = false;
				currentOrder.getInfoFlags2()[1] = true;
			}
			if (isError()) {
				droppable = false;
				currentOrder.getInfoFlags2()[3] = true;
			}
			
			int gn = getGroupnumber();
			PickingSorterDropOffGroup group = parent.getDropOffGroups().get(gn);
			if (group.isOverfilled()) {
				droppable = false;
				currentOrder.getInfoFlags2()[0] = true;
			}
			
			if (droppable) {
				// Only orders 2 and 4 unload the tray; with any other order a droppable chute
				// sends no answer and the tray keeps its order.
				switch (currentOrder.getOrder()) {
				case 2:
				case 4:
					for (Item item: tray.getItems()) {
						tray.moveItem(this, item, parent.getDropTime());	// Move Items from carrier to chute						
					}
					
					// Reset Carrier

					tray.resetRecirculationCounter();						
					tray.setItemAnnounced(false);						
					tray.setGapError(false);
					tray.increaseOccupancyChangeCounter();
					tray.setOccupancyStatusInvalid(false);
					
					// The answer goes out before the order is cleared because sendAnswer reads the
					// order from the tray.
					sendAnswer(tray, 2);

					tray.setCurrentOrder(null);
					break;															
				}
			} else {
				sendAnswer(tray, 1);
			}
		}
	}

	
	private void sendAnswer(PickingSorterTray tray, int acknowledgeCode) {
		// Send the Acknowledge
		tray.getCurrentOrder().setAcknowledge(acknowledgeCode);
		sendStripe(tray, tray.getCurrentOrder());		
	}

	
	public int getGroupnumber() {
		return groupnumber;
	}

	public void setGroupnumber(int groupnumber) {
		this.groupnumber = groupnumber;
	}

	public boolean isMalfunctionDetected() {
		return malfunctionDetected;
	}

	public Set<String> getItemsToDelete() {
		return itemsToDelete;
	}

	public void setItemsToDelete(Set<String> itemsToDelete) {
		this.itemsToDelete = itemsToDelete;
	}

	public void setMalfunctionDetected(boolean malfunctionDetected) {
		this.malfunctionDetected = malfunctionDetected;
	}	
}
