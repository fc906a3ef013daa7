/*
 * Keeps, for a stacker or destacker action, an ordered list of barcodes gathered into the current
 * stack, and builds items from it. createNewStackItem turns the whole list into one stack item
 * that carries the barcodes as a JSON list tag. createNewDestackedItem takes one barcode off the
 * front of the list for each new single item, and getStackedBarcodes rebuilds the list from an
 * incoming item. onReset must run first, since it creates the list and the colour tables that the
 * idle colour and the details label index by the current count.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.ITaggedItem;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.StackerUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * @ssn.group Destacker
 * @ssn.description Provides common functions for stacker / destacker.
 *     Remembers the barcodes that have been stacked.
 */
public abstract class AbstractCsActionStackerDestacker extends AbstractCsAction {
	private static final long serialVersionUID = 1L;
	
	@RuntimeState
	protected transient LinkedList<String> stackedBarcodes;
	
	protected transient Color[] backgroundColors;
	protected transient Color[] textColors;
	protected transient Color currentTextColor;

	@Override
	public void onReset(AbstractSdxpConveyor _conveyor) {
		super.onReset(_conveyor);
		
		// The colour tables are indexed by the number of stacked barcodes, so a count at or past
		// their length gives no idle colour.
		stackedBarcodes = new LinkedList<String>();
		backgroundColors = StackerUtils.initialiseBackgroundColors(getStackSize(), conveyor);
		textColors = StackerUtils.initialiseTextColors(backgroundColors, conveyor);
	}

	public void onDetailsDraw(Graphics g, Viewport viewport) {
		int x = viewport.transformXToViewport(conveyor.getInterpolatedPosx());
		int y = viewport.transformYToViewport(conveyor.getInterpolatedPosy());
		String s = "[" + stackedBarcodes.size() + "/" + getStackSize() + "]";
		g.setColor(getTextColor());
		FontMetrics metrics = g.getFontMetrics();
		x -= metrics.stringWidth(s) / 2;
		// Centres the label vertically on the conveyor: with a height of 16 and an ascent of 12,
		// the baseline lands 4 pixels below the centre.
		y = y - (metrics.getHeight() / 2) + metrics.getAscent();
		g.drawString(s, x, y);
	}
	
	public Color getBackgroundColorIdle() {
		if (backgroundColors != null && stackedBarcodes.size() < backgroundColors.length) {
			// As a side effect, the text colour used by onDetailsDraw follows the idle background
			// colour chosen here.
			currentTextColor = textColors[stackedBarcodes.size()];
			return backgroundColors[stackedBarcodes.size()];
		} else {
			return null;
		}
	}

	/**
	 * Clears the text colour, so getTextColor yields null until getBackgroundColorIdle sets it
	 * again.
	 */
	public void getBackgroundColor() {
		currentTextColor = null;
	}
	
	public Color getTextColor() {
		return currentTextColor;
	}

	public boolean isStack(Item item) {
		if (getLuStyleStack() != null && !getLuStyleStack().isEmpty() &&
			getLuStyleStack().equals(item.getStringTag("style"))) {
			
			return true;
			
		} else if (item instanceof ITaggedItem && ((ITaggedItem) item).isStack()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * When an empty style is configured, only items carrying exactly that style are stackable, and
	 * stacks never are.
	 */
	public boolean isStackable(Item item) {
		if (isStack(item)) {
			return false;
		} else if (getLuStyleEmpty() != null && !getLuStyleEmpty().isEmpty() &&
			!getLuStyleEmpty().equals(item.getStringTag("style"))) {
			
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return true if the item defaults (height and weight) of a stack shall be multiplied
	 *     by the number of stacked barcodes
	 */
	public boolean isItemDefaultForEmptySingle() {
		return true;
	}
	
	public Item createNewStackItem() {
		Item stack = conveyor.createNewItem(null);
		if (!stackedBarcodes.isEmpty()) {
			// The stack takes the first stacked barcode as its id; the list itself is not cleared
			// here.
			stack.setId(stackedBarcodes.getFirst());
			conveyor.logDebug(stack.getId() + ": remember barcodes in stack: " + stackedBarcodes);
			stack.setJsonListTag("stackedBarcodes", stackedBarcodes);
		}
		CsItemDefaults itemDefaults = new CsItemDefaults(conveyor);
		// Scales before initialise so the item gets the larger values: three barcodes and a
		// default height of 0.15 give 0.45.
		if (isItemDefaultForEmptySingle() && stackedBarcodes.size() > 1) {
			itemDefaults.setLuHeight(itemDefaults.getLuHeight() * stackedBarcodes.size());
			itemDefaults.setLuWeight(itemDefaults.getLuWeight() * stackedBarcodes.size());
		}
		itemDefaults.initialise(stack, conveyor);
		if (getLuStyleStack() != null && !getLuStyleStack().isEmpty()) {
			stack.setStringTag("style", getLuStyleStack());
		}
		if (stack instanceof ITaggedItem) {
			((ITaggedItem) stack).setStack(true);
		}
		return stack;
	}
	
	public Item createNewDestackedItem() {
		Item item = conveyor.createNewItem(null);
		if (!stackedBarcodes.isEmpty()) {
			// Copy the stacked barcode to the new single object
			String barcode = stackedBarcodes.removeFirst();
			// Barcodes come off the front in stacking order; a null entry, as padded by
			// getStackedBarcodes, leaves the id that createNewItem gave.
			if (barcode != null) {
				item.setId(barcode);
			}
		}
		new CsItemDefaults(conveyor).initialise(item, conveyor);
		if (getLuStyleEmpty() != null && !getLuStyleEmpty().isEmpty()) {
			item.setStringTag("style", getLuStyleEmpty());
		}
		return item;
	}

	public String getBarcode(Item item) {
		// Certain items already have a separate barcode tag that always shall be set
		if (item.hasTag("barcode")) {
			return item.getStringTag("barcode");
		} else {
			return item.getId();
		}
	}

	@SuppressWarnings("unchecked")
	public LinkedList<String> getStackedBarcodes(Item item) {
		if (item.hasTag("stackedBarcodes")) {
			List<String> list = item.getJsonListTag("stackedBarcodes");
			if (list != null && !list.isEmpty()) {
				conveyor.logDebug(item.getId() + ": barcodes in stack: " + list);
				// A new list is returned, so removals from it do not change the list obtained from
				// the tag.
				return new LinkedList<String>(list);
			}
		}
		LinkedList<String> list = new LinkedList<String>();
		list.add(getBarcode(item));
		// Without the tag, the item counts as holding its own barcode followed by unknown ones: a
		// stack size of 3 gives [barcode, null, null]. getStackSize must be at least 1, because
		// nCopies rejects a negative count.
		list.addAll(Collections.nCopies(getStackSize() - 1, null));
		return list;
	}

	abstract public String getLuStyleEmpty();
	
	abstract public String getLuStyleStack();
	
	abstract public int getStackSize();
}
