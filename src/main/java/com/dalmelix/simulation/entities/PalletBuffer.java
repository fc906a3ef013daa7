/*
 * Holds pallets and passes each one on to an output after a timed transfer. onTrigger takes the
 * first held item and checks each output with readyForOutput and the output's readyForInput. For
 * each output that accepts, it moves the item with a time based on distance and transferSpeed,
 * then triggers the inputs so freed room can be refilled. Capacity counts held items plus
 * transfers still arriving in currentInputs, and zero means no limit. The three attributes go to
 * the property editor in onAttributesChanged and are read back in onPropertiesChanged.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.FontMetrics;
import java.awt.Graphics;

public class PalletBuffer extends Entity implements IItemBuffer {
    private static final long serialVersionUID = 1L;
    
    // attributes
	protected double transferSpeed;
	protected int defaultOutputPort;
	protected int capacity;
    
	public PalletBuffer() {
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		transferSpeed = 0.3;
		defaultOutputPort = 0;
		capacity = 0;
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
		
		// check
		if (transferSpeed == 0)	{
			transferSpeed = 0.3;
		}
	}

	@Override
	public Object clone() {
		try {
			return (PalletBuffer)super.clone();
		} catch (Exception e) {
			// On failure the error is logged and null is returned, so callers get no copy.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public String getCategory() {
		return "Pallet";
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setDoubleProperty("transferSpeed", transferSpeed, 0.01, "Buffer");
		setIntegerProperty("defaultOutputPort", defaultOutputPort, -1, "Buffer");
		setIntegerProperty("capacity", capacity, 0, "Buffer");
	}

	@Override
	public void onPropertiesChanged() {
		// attributes
		transferSpeed = getDoubleProperty("transferSpeed");
		defaultOutputPort = getIntegerProperty("defaultOutputPort");
		capacity = getIntegerProperty("capacity");
		
		super.onPropertiesChanged();
	}
	
	@Override
	public int nextOutputPort() {
		// Every held item leaves through the same port; -1 is returned while the buffer is empty.
		if (hasItem()) { 
			return defaultOutputPort;
		} else {
			return -1;
		}
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		return readyForExternalInput(item);
	}
	
	@Override
	public boolean readyForExternalInput(Item item) {
		// Incoming transfers count against capacity. For example, with capacity 3, one held item
		// and one arriving, 3 > 2 accepts; with two held and one arriving, 3 > 3 refuses.
		return capacity == 0 || capacity > currentInputs.size() + items.size();
	}
	
 	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// A null output skips the port check, so only the item's presence and whether it is still
		// moving decide.
		if (hasItem(item) && !item.isMoving() && (output == null || getOutputPort(output) == nextOutputPort())) {
			// output ready
			return true;
		}

		return false;
	}
	
	/**
	 * Distance is scaled by 1000 and divided by the speed: a distance of 1.2 at speed 0.3 gives
	 * 4000, raised to the output's minimum input transfer time if that is larger.
	 */
	public long transferTime(Entity output, Item item) {
		// calculate transfer time with given tranfer speed
		long time = (long)(distanceTo(item, output) * 1000 / transferSpeed);
		
		// check minimum input transfer time of output
		return Math.max(time, output.getMinimumInputTransferTime());
	}
	
	@Override
	public void onTrigger(Entity from) {
		// check input
		if (hasItem()) {
			Item item = getFirstItem();
			
			// check outputs
			for (Entity output : outputs) {
				// Each output is tried in turn with the same first item. After a transfer starts,
				// the inputs are triggered because the moved item no longer blocks capacity.
				if (readyForOutput(output, item) && output.readyForInput(this, item)) {
					// calculate tranfser time
					long time = transferTime(output, item);
					
					// start transfer
					moveItem(output, item, time);
					
					// trigger (because of capacity)
					triggerInputs();
				}
			}
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// paint entity as polygon (shape)
		getViewportPolygon(viewport, xpointsi, ypointsi);

		// Transparent entities draw only their outline.
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// paint text
		if (viewport.showDetails(core)) { 
			// paint item count
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			
			// The held item count is drawn centred on the entity's interpolated position.
			String s =  "[" + items.size() + "]";
	
			g.setColor(getForegroundColor());
			FontMetrics metrics = g.getFontMetrics();
			
			x = x - metrics.stringWidth(s) / 2;
			// Moves the baseline so the text's vertical centre sits on the position, not its
			// baseline.
			y = y - metrics.getHeight() / 2 + metrics.getAscent();
			
		    g.drawString(s, x, y);
		}
	}
	
	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy) {		
		// paint moving items
		for (Item item : items) {
			// Only items in transit are painted here, and only if they overlap the visible area.
			if (item.isMoving() && item.visible(minx, miny, maxx, maxy)) {
				item.onDraw(g, viewport, randomColors);
			}
		}
	}
	
	@Override
	public Item selectItem(double x, double y) {
    	// select moving items
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = getItems().get(i);
			
    		if (item.isMoving() && item.contains(x, y)) {
    			return item;
    		}
		}

		return null;
	}

	public double getTransferSpeed() {
		return transferSpeed;
	}

	public void setTransferSpeed(double transferSpeed) {
		this.transferSpeed = transferSpeed;
	}

	public int getDefaultOutputPort() {
		return defaultOutputPort;
	}

	public void setDefaultOutputPort(int defaultOutputPort) {
		this.defaultOutputPort = defaultOutputPort;
	}
	
	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
}
