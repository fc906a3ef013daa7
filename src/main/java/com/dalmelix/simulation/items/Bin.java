/*
 * Models a bin item with a fixed default footprint, named tags that hold its integer and boolean
 * properties, and plain references to telegram and order objects that other code attaches. The
 * constructors give every tag exposed by ITaggedItem, plus occInfo, a default value. The getters
 * and setters read and write those same tag keys. onDraw adds a diagonal cross over the base
 * drawing when the stack tag is true. PileItem extends this class.
 */
package com.dalmelix.simulation.items;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.LabelPosition;
import com.dalmelix.simulation.entities.PCXBinMoveOrder;
import com.dalmelix.simulation.entities.PCXBinPickOrder;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.telegrams.ngkp.TT11Block;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

import java.awt.Graphics;

public class Bin extends Item implements ITaggedItem {

	private static final long serialVersionUID = 1L;

	protected TT13Stripe tt13;

	protected TT1214Version1 tt1214;

	protected TT10 tt10;

	protected TT11Block tt11;

	protected PCXBinMoveOrder pcxMoveOrder;

	protected PCXBinPickOrder pcxPickOrder;

	/**
	 * Writes a default for every tag the getters read, so a new bin carries explicit values for
	 * type, the flags, dimensions, weight, occInfo and announced; the telegram and order
	 * references start as null.
	 */
	@SuppressWarnings(value = { "all" })
	public Bin() {

		super();
		sizex = 0.6;
		sizey = 0.4;
		sizez = 0.2;

		pcxMoveOrder=null;
		pcxPickOrder=null;

		tt13 = null;
		tt1214 = null;
		tt10 = null;
		tt11 = null;
		setType(0);
		setEmpty(false);
		setStack(false);
		setCage(false);
		setOneway(false);
		setUnderlayed(false);
		setWidth(0);
		setLength(0);
		setHeight(0);
		setWeight(0);
		setOccInfo(0);
		setAnnounced(false);
	}

	public Bin(Core _core) {
		// Runs the no-argument constructor first, so all defaults are in place before the core is
		// attached.
		this();
		core = _core;
	}

	public void onDraw(Graphics g, Viewport viewport, boolean useRandomFrontDomainColor) {

		super.onDraw(g, viewport, useRandomFrontDomainColor);

		// Draws the two diagonals of the polygon points held in xpointsi and ypointsi, corner 0 to
		// 2 and corner 1 to 3, after the base drawing so the cross lies on top of it.
		if (isStack() == true) {
			g.drawLine(xpointsi[0], ypointsi[0], xpointsi[2], ypointsi[2]);
			g.drawLine(xpointsi[1], ypointsi[1], xpointsi[3], ypointsi[3]);
		}

	}

	public int getType() {
		return getIntegerTag("type");
	}

	public void setType(int v) {
		setIntegerTag("type", v);
	}

	public boolean isEmpty() {
		return getBooleanTag("empty");
	}

	public void setEmpty(boolean v) {
		setBooleanTag("empty", v);
	}

	public boolean isStack() {
		return getBooleanTag("stack");
	}

	public void setStack(boolean v) {
		setBooleanTag("stack", v);
	}

	public boolean isCage() {
		return getBooleanTag("cage");
	}

	public void setCage(boolean v) {
		setBooleanTag("cage", v);
	}

	public boolean isOneway() {
		return getBooleanTag("oneway");
	}

	public void setOneway(boolean v) {
		setBooleanTag("oneway", v);
	}

	public boolean isUnderlayed() {
		return getBooleanTag("underlayed");
	}

	public void setUnderlayed(boolean v) {
		setBooleanTag("underlayed", v);
	}

	public int getWidth() {
		return getIntegerTag("width");
	}

	public void setWidth(int v) {
		setIntegerTag("width", v);
	}

	public int getLength() {
		return getIntegerTag("length");
	}

	public void setLength(int v) {
		setIntegerTag("length", v);
	}

	public int getHeight() {
		return getIntegerTag("height");
	}

	public void setHeight(int v) {
		setIntegerTag("height", v);
	}

	public int getWeight() {
		return getIntegerTag("weight");
	}

	public void setWeight(int v) {
		setIntegerTag("weight", v);
	}

	public int getOccInfo() {
		return getIntegerTag("occInfo");
	}

	public void setOccInfo(int v) {
		setIntegerTag("occInfo", v);
	}

	public boolean isAnnounced() {
		// The tag key is spelled "annouced", and Pallet uses the same key, so both classes read
		// and write one tag name.
		return getBooleanTag("annouced");
	}

	public void setAnnounced(boolean v) {
		setBooleanTag("annouced", v);
	}

	public boolean isSpecialHandlingFlag(int index) {
		// The index is appended to the key, so index 2 reads the tag "specialHandling2"; this
		// class has no setter for these tags.
		return getBooleanTag("specialHandling" + index);
	}

	public String getShippingLabel(LabelPosition pos) {
		// The key joins the prefix with the enum constant name, which gives one label for each
		// LabelPosition value.
		return getStringTag("shippingLabel" + pos.name());
	}

	public void setShippingLabel(String s, LabelPosition pos) {
		setStringTag("shippingLabel" + pos.name(), s);
	}

	public TT13Stripe getTT13() {
		return tt13;
	}

	public void setTT13(TT13Stripe v) {
		tt13 = v;
	}

	public TT1214Version1 getTT1214() {
		return tt1214;
	}

	public void setTT1214(TT1214Version1 v) {
		tt1214 = v;
	}

	public TT10 getTT10() {
		return tt10;
	}

	public void setTT10(TT10 v) {
		tt10 = v;
	}

	public TT11Block getTT11() {
		return tt11;
	}

	public void setTT11(TT11Block v) {
		tt11 = v;
	}

	public PCXBinMoveOrder getPcxMoveOrder() {
		return pcxMoveOrder;
	}

	public void setPcxMoveOrder(PCXBinMoveOrder pcxMoveOrder) {
		this.pcxMoveOrder = pcxMoveOrder;
	}

	public PCXBinPickOrder getPcxPickOrder() {
		return pcxPickOrder;
	}

	public void setPcxPickOrder(PCXBinPickOrder pcxPickOrder) {
		this.pcxPickOrder = pcxPickOrder;
	}

}
