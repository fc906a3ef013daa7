/*
 * Models a pile item: a bin with a smaller footprint, a green background, and plain order data
 * such as quantity, target box, sequence, total and a map of dispensers. Its drawing replaces
 * Bin's and prints the quantity when the viewport shows details.
 */
package com.dalmelix.simulation.items;

import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.PCXAFramePileOrder;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class PileItem extends Bin {

	private static final long serialVersionUID = 1L;

	protected Integer qty;

	protected String targetbox;

	protected String order;

	protected int sequence;

	protected int total;

	protected String targetType;

	protected PCXAFramePileOrder originalOrder;

	protected Map<String, BigInteger> dispensers;

	/**
	 * Bin's constructor runs first and sets all tag defaults; this one then narrows sizex and
	 * sizey to 0.4, leaves sizez at Bin's 0.2, and starts with an empty dispenser map.
	 */
	public PileItem() {
		sizex = 0.4;
		sizey= 0.4;
		qty=0;

		targetbox="";
		order=null;
		sequence=0;
		total=0;
		targetType = "";
		originalOrder = null;
		dispensers = new HashMap<String,BigInteger>();
		this.backGroundColor=Color.GREEN;
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>targetBox=" + getTargetbox() + "<br>targetType=" + getTargetType()
				+ "<br>class=" + getClass().getSimpleName() + "<br>entity=" + getEntity() + "<br>moving=" + isMoving()
				+ "<br>lastInputTime=" + getLastInputTime() + "<br>lastOutputTime=" + getLastOutputTime();
	}

	public void onDraw(Graphics g, Viewport viewport, boolean useRandomFrontDomainColor) {

		// The base drawing is not called, so Bin's stack cross never appears; the polygon is
		// recomputed here before it is filled and outlined.
		getViewportPolygon(viewport, xpointsi, ypointsi);

		g.setColor(getBackGroundColor());
		g.fillPolygon(xpointsi, ypointsi, 4);
		g.setColor(getForeGroundColor());
		g.drawPolygon(xpointsi, ypointsi, 4);
		g.setColor(Color.black);


		if (viewport.showDetails(core)) {
			int x=MathUtils.center(xpointsi);
			int y=MathUtils.center(ypointsi);
			// String.valueOf on the Integer prints "null" if qty was set to null.
			drawCenteredString(g,String.valueOf(qty),x,y);
		}

	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public String getTargetbox() {
		return targetbox;
	}

	public void setTargetbox(String targetbox) {
		this.targetbox = targetbox;
	}


	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public PCXAFramePileOrder getOriginalOrder() {
		return originalOrder;
	}

	public void setOriginalOrder(PCXAFramePileOrder originalOrder) {
		this.originalOrder = originalOrder;
	}

	/**
	 * Returns the live map, so changes made by callers alter this item; setDispensers replaces the
	 * reference.
	 */
	public Map<String, BigInteger> getDispensers() {
		return dispensers;
	}

	public void setDispensers(Map<String, BigInteger> dispensers) {
		this.dispensers = dispensers;
	}


}
