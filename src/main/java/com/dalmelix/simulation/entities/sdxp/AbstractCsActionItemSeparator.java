/*
 * Extends the timed action so that a successful run produces a buffer of new items that a subclass
 * creates. After the original item is finished, each output of the conveyor feeds the next
 * buffered item back into it, one per output. New input is refused until the buffer is drained.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCsActionItemSeparator extends AbstractCsAction {

	private static final long serialVersionUID = 1L;

	@RuntimeState
	protected transient List<Item> buffer;

	@Override
	public void onReset( AbstractSdxpConveyor _conveyor ) {
		super.onReset(_conveyor);
		// A reset drops buffered items that were never fed in.
		buffer = null;
	}
	
	@Override
	public Boolean readyForInput(Entity output, Item item) {
		// no new input while buffered items are still pending
		if (buffer != null && !buffer.isEmpty()) {
			return false;
		}
		
		return super.readyForInput(output, item);
	}
	
	public abstract void onCreateBufferItems(Item item, SdxpCsActionStructure action);
	public abstract void onFinishOriginalItem(Item item, SdxpCsActionStructure action);
	public abstract void onFinishBufferItem(Item bufferedItem, Item item, SdxpCsActionStructure action);
	
	@Override
	public void onFinishExecution(Item item, SdxpCsActionStructure actionInstr, String result) {
		super.onFinishExecution(item, actionInstr, result);
		// Items are split only on an "ok" result. The subclass creates the buffer first, then
		// finishes the original item, then finishes each buffered item in buffer order.
		if ("ok".equals(result)) {
			onCreateBufferItems(item,actionInstr);
			onFinishOriginalItem(item,actionInstr);
			if (buffer != null) {
				for (Item bufferedItem : buffer) {
					onFinishBufferItem(bufferedItem,item,actionInstr);
				}
			}
		}
	}
	

	/**
	 * Draws only the buffered items that are visible within the given bounds.
	 */
	public void onBufferItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy) {
		if(buffer != null) {
			for ( Item item : buffer ) {
				if ( item.visible( minx, miny, maxx, maxy ) ) {
					item.onDraw( g, viewport, randomColors );
				}
			}
		}
	}

	/**
	 * Creates an item through the conveyor with its core, entity and defaults set, and appends it
	 * to the buffer. Its id is luId, or a generated id when luId is null.
	 */
	public Item addBufferItem(String luId) {
		if (buffer == null) {
			buffer = new ArrayList<>();
		}
		Item item = conveyor.createNewItem(null);
		item.setCore(getCore());
		item.setEntity(conveyor);
		new CsItemDefaults(conveyor).initialise(item, conveyor);
		if (luId != null) {
			item.setId(luId);
		} else {
			item.setId( conveyor.generateUnknownLuIdentifier());
		}
		buffer.add(item);
		return item;
	}
	
	/**
	 * Feeds the head of the buffer into the conveyor: items tagged "direction" go through addItem,
	 * and others go through onInput. An empty list already lets readyForInput accept input, and it
	 * is set to null on the next call.
	 */
	public void onInputNextBufferItem() {
		if (buffer != null) {
			if (buffer.isEmpty()) {
				buffer = null;
			} else {
				Item bufferedItem = buffer.get(0);
				if(bufferedItem.hasTag("direction")) {
					conveyor.addItem(null, bufferedItem);
				} else {
					conveyor.onInput(conveyor, bufferedItem);	
				}
				buffer.remove(0);
			}
		}
	}
	
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		// Each output frees the conveyor, so the next buffered item is fed in after the base class
		// clears its execution state.
		onInputNextBufferItem();
	}

}
