/*
 * Models a pallet conveyor position that absorbs base pallets into a stack. On input, when
 * autoStack is set or the pallet's TT0810 current destination equals this entity's alias, a
 * StackedEvent is scheduled stackTime later. While stacking, both input and output are refused.
 * onStacked counts and removes each non-stack pallet. When the count reaches stackSize, it places
 * a new stack pallet built from the pallet attributes and restarts the count. The count also
 * indexes the colour arrays used for the idle background and text.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.helper.WaitingForDelete;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.utils.StackerUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TT08xxPalletStacker extends TT08xxPalletConveyor implements IStacker {

	private static final long serialVersionUID = 1L;

	protected int stackTime = 2500; // ms

	protected boolean autoStack = true;

	protected int stackSize = 10;

	@RuntimeState
	protected transient int currentSize;

	@RuntimeState
	protected transient boolean stacking;

	/**
	 * Built from stackSize in initiaseCustomColors and indexed by currentSize.
	 */
	protected transient Color[] backgroundColors;

	protected transient Color[] textColors;

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setIntegerProperty("stackTime", stackTime, 0, "Stacker");
		setBooleanProperty("autoStack", autoStack, "Stacker");
		setIntegerProperty("stackSize", stackSize, 1, "Stacker");
	}

	@Override
	public void onPropertiesChanged() {
		stackTime = getIntegerProperty("stackTime");
		autoStack = getBooleanProperty("autoStack");
		stackSize = getIntegerProperty("stackSize");

		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (TT08xxPalletStacker) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}

		return null;
	}

	@Override
	public void onReset() {
		super.onReset();

		currentSize = 0;
		stacking = false;
	}

	@Override
	public void initiaseCustomColors() {
		super.initiaseCustomColors();

		backgroundColors = StackerUtils.initialiseBackgroundColors(stackSize, this);
		textColors = StackerUtils.initialiseTextColors(backgroundColors, this);

	}

	@Override
	public void onInput(Entity input, Item item) {
		// The pallet is added before the stacking decision, so it occupies the conveyor during the
		// stack time.
		addItem(input, item);

		Pallet pallet = (Pallet) item;

		if (hasStackOrder(pallet)) {
			// start stacking
			stacking = true;

			StackedEvent event = new StackedEvent();
			event.setTime(core.now() + stackTime);
			event.setStacker(this);
			event.setItem(pallet);
			core.addEvent(event);
		}

		applyLocations(pallet);

		handleTransportArrived(pallet);

		triggerEntity();
		triggerOutputs();
		triggerObservers(item, null);
	}

	@Override
	public void onStacked(Item item) {
		Pallet pallet = (Pallet) item;

		// Cleared first, so the triggers at the end of this method can move pallets again.
		stacking = false;

		// A pallet that is already a stack is not counted or removed; it stays here for output.
		if (!pallet.isStack()) {
			currentSize++;

			// pallet is base pallet, delete it
			TT0810 order = pallet.getTT0810();
			if (order != null) {
				// Only base pallets carrying an order are emptied and registered for deletion,
				// keyed by this conveyor.
				handleEmpty(pallet);

				// A base pallet with an order is registered as waiting for deletion under its
				// transport number.
				WaitingForDelete waitingForDelete = new WaitingForDelete(order.getTransportNumber(), (Pallet) item);
				getController().getConveyorsWaitingForDelete().put(this, waitingForDelete);
			}

			// Every counted base pallet is removed and absorbed into the stack.
			delItem(null, pallet);

			// With stackSize 10, the tenth base pallet raises currentSize to 10. A stack pallet is
			// created and the count returns to 0.
			if (currentSize >= stackSize) {
				// new pallet is stack
				pallet = new Pallet(core);
				pallet.setId(palletId);
				pallet.setType(palletType);
				pallet.setSizex(palletSizex);
				pallet.setSizey(palletSizey);
				pallet.setSizez(palletSizez);
				pallet.setRotation(palletRotation);
				pallet.setEmpty(false);
				pallet.setStack(true);
				pallet.setCage(false);
				pallet.setOneway(palletOneway);
				pallet.setEntity(this);

				// The stack pallet is added without an input entity, as if it were produced here.
				addItem(null, pallet);

				currentSize = 0;

				// Announces the new stack only when this conveyor is an announcement point.
				if (announcementPoint) {
					handleAnnouncement(pallet); // handle announcement after stacker
				}
			}
		}

		triggerEntity();
		triggerInputs();
		triggerOutputs();
		triggerObservers();
	}

	@Override
	public boolean isUtilized() {
		return super.isUtilized() || stacking;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (stacking) {
			return false;
		}

		return super.readyForInput(input, item);
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (stacking) {
			return false;
		}

		return super.readyForOutput(output, item);
	}

	public boolean hasStackOrder(Pallet pallet) {
		TT0810 tt0810 = pallet.getTT0810();

		// autoStack short-circuits the check. Otherwise the pallet needs a TT0810 whose current
		// destination in this conveyor system matches this entity's alias id.
		return autoStack || (tt0810 != null && tt0810.getCurrentDestination(conveyorSystem).equals(getAliasId()));
	}

	@Override
	public Color getBackgroundColor() {
		if (isError()) {
			return core.entityErrorColor;
		}

		if (stacking) {
			return core.entityBusyColor;
		}

		return super.getBackgroundColor();
	}

	@Override
	public Color getBackgroundColorIdle() {
		if (backgroundColors != null) {
			// The idle colour reflects the fill level, one entry per currentSize value.
			return backgroundColors[currentSize];
		}
		return super.getBackgroundColorIdle();
	}

	@Override
	public Color getTextColor() {
		// Custom text colours apply only while the stacker is idle and empty.
		if (isError() || stacking || hasOrder() || hasItem() || textColors == null) {
			return super.getTextColor(); // ignore custom colors for any activity
		}

		return textColors[currentSize];
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);

		if (viewport.showDetails(core)) {
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());

			// draw current/maximum
			String s = "[" + currentSize + "/" + stackSize + "]";

			g.setColor(getTextColor()); // use same text color as entity

			FontMetrics metrics = g.getFontMetrics();

			// Centres the label on the entity. Shifting up by half the font height and then down
			// by the ascent turns the centre into the baseline that drawString expects.
			x -= metrics.stringWidth(s) / 2;
			y -= metrics.getHeight() / 2;
			y += metrics.getAscent();

			g.drawString(s, x, y);
		}
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>currentSize=" + getCurrentSize();
	}

	public int getStackTime() {
		return stackTime;
	}

	public void setStackTime(int stackTime) {
		this.stackTime = stackTime;
	}

	public boolean isAutoStack() {
		return autoStack;
	}

	public void setAutoStack(boolean autoStack) {
		this.autoStack = autoStack;
	}

	public int getStackSize() {
		return stackSize;
	}

	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public boolean isStacking() {
		return stacking;
	}

	public void setStacking(boolean stacking) {
		this.stacking = stacking;
	}
}
