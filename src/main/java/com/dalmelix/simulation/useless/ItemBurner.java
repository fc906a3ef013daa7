/*
 * Holds one item at a time and disposes of it after a delay. Each onInput schedules a TimeOutEvent
 * for this entity 5000 time units after core.now(). When it fires, onTimeout passes the first held
 * item to onOutput with no target entity. readyForOutput always returns false, so items never move
 * on to a connected entity. The fire image is loaded in onReset and drawn over a held item.
 */
package com.dalmelix.simulation.useless;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.events.TimeOutEvent;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * Conveyor that takes items and removes them after a timeout.
 */
public class ItemBurner extends AbstractConveyor {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so it is not serialized and stays null until onReset runs, yet onItemsDraw
	 * dereferences it whenever an item is present.
	 */
	protected transient ImageIcon fire;
	
	public ItemBurner() {
		super();
		
		sizex = 1.5;
		sizey = 1.5;
	}

	@Override
	public Object clone() {
		try {
			return (ItemBurner) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		
		// add timeout event
		TimeOutEvent event = new TimeOutEvent();
		event.setEntity(this);
		// One event is queued per input, so the item leaves only after the full delay has passed.
		event.setTime(core.now() + 5000L);
		core.addEvent(event);
	}
	
	@Override
	public void onTimeout() {
		// get first item
		Item item = getFirstItem();
		// The timeout can find no item, for example when it was taken out externally before the
		// delay ran out.
		if (item != null) {
			// burn item
			onOutput(null, item);
		}
	}
	
	@Override
	public Color getBackgroundColor() {
		return getBackgroundColorIdle();
	}

	@Override
	public String getCategory() {
		return "Useless"; //$NON-NLS-1$
	}

	@Override
	public void onReset() {
		super.onReset();
		
		fire = new ImageIcon(ItemBurner.class.getResource("/com/dalmelix/simulation/useless/fire.gif"));
	}
	
	@Override
	public boolean readyForOutput(Entity input, Item item) {
		// never output item
		return false;
	}
	
	@Override
	public boolean readyForExternalInput(Item item) {
		// no items stored
		return !hasItem() && !inTransfer();
	}
	
	@Override
	public boolean readyForExternalOutput(Item item) {
		// item present
		return hasItem(item) && !inTransfer();
	}
	
	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy) {
		super.onItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);
		
		// draw fire over the item
		if (hasItem()) {
			getViewportPolygon(viewport, xpointsi, ypointsi);
			// Corners 0 and 1 give the width, 0 and 3 the height. For x points 10 and 40, w is 30
			// and the image is drawn at x 11 with width 29, inset by one pixel.
			int w = xpointsi[1] - xpointsi[0];
			int h = ypointsi[3] - ypointsi[0];
			int x = xpointsi[0] + w/2;
			int y = ypointsi[0] + h/2;
			g.drawImage(fire.getImage(), x - w/2+1, y - h/2+1, w-1, h-1, Animation.getCurrentInstance());
		}
	}

	public ImageIcon getFire() {
		return fire;
	}

	public void setFire(ImageIcon fire) {
		this.fire = fire;
	}

}
