/*
 * A two-place pallet shuttle that fills its own step plan from candidate items and draws itself
 * with place separators and place numbers. updateSteps loads every candidate before unloading any,
 * and getInputEntity picks the entity each load step takes from. The xpointsi/ypointsi arrays are
 * shared by the draw methods: onDraw fills them, onPlacesDraw clips against the unshrunk outline,
 * and onDetailsDraw places text from the inset corner, so onDraw must run first.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

public class TT08xxPalletMultiShuttle extends AbstractTT08xxPalletMultiPlaceShuttle {

	private static final long serialVersionUID = 1L;

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (TT08xxPalletMultiShuttle) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void updateSteps(List<AbstractPalletMultiPlaceShuttleStep> steps, List<Item> candidates) {
		// Only an empty plan is filled, so a plan already in progress is left alone; a candidate
		// count other than one or two adds no steps.
		if (steps.isEmpty()) {
			// Trace for candidates [A, B]: B is loaded into place 0, then A into place 1, then A
			// leaves place 1, then B leaves place 0.
			if (candidates.size() == 2) {
				steps.add(createInputStep(getInputEntity(candidates.get(1)), candidates.get(1), 0, false));
				steps.add(createInputStep(getInputEntity(candidates.get(0)), candidates.get(0), 1, false));
				steps.add(createOutputStep(candidates.get(0), 1, false));
				steps.add(createOutputStep(candidates.get(1), 0, false));
			} else if (candidates.size() == 1) {
				steps.add(createInputStep(getInputEntity(candidates.get(0)), candidates.get(0), 0, false));
				steps.add(createOutputStep(candidates.get(0), 0, false));
			}
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		onPlacesDraw(g, viewport);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// Moves each of the four corners 2 pixels inward in x and y to draw a second, inner
		// outline; onDetailsDraw then positions its text from this moved corner 0.
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		if (viewport.showDetails(core)) {
			onDetailsDraw(g, viewport);
		}
	}

	/**
	 * The first mapping whose conveyor id equals the id of the item's current entity wins, and its
	 * input conveyor is returned. With no match, the item's own entity is looked up again by id.
	 */
	public Entity getInputEntity(Item item) {
		for (MultiShuttleInputMapping mapping : inputMapping) {
			if (mapping.getConveyor().equals(item.getEntity().getId())) {
				return core.getEntity(mapping.getInputConveyor());
			}
		}
		return core.getEntity(item.getEntity().getId());
	}

	@Override
	public void onPlacesDraw(Graphics g, Viewport viewport) {
		g.setColor(core.linkColor);
		double offx = 0.9;
		// offy is half of one place's share of sizey, while offx is a fixed 0.9.
		double offy = sizey / (double) places / 2;
		// Runs from -1 to places so that a line on each side of every place is tried. Only lines
		// whose pixel position lies within the outline's x range (or y range in the other
		// orientation) are drawn.
		for (int i = -1; i <= places; i++) {
			if (orientation.equals("x")) {
				double x1 = getInterpolatedPosx() + getPlaceOffsetx(i);
				int px1 = viewport.transformXToViewport(x1 + offx);
				if (px1 >= xpointsi[0] && px1 <= xpointsi[1]) {
					g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
				}
			} else {
				double y1 = getInterpolatedPosy() + getPlaceOffsety(i);
				int py1 = viewport.transformYToViewport(y1 + offy);
				if (py1 >= ypointsi[1] && py1 <= ypointsi[2]) {
					g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
				}
			}
		}
	}

	@Override
	public void onDetailsDraw(Graphics g, Viewport viewport) {
		FontMetrics metrics = g.getFontMetrics();
		g.setColor(getTextColor());
		g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
		g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);
		g.setColor(core.linkColor);
		for (int i = 0; i < places; i++) {
			double x = getInterpolatedPosx() + getPlaceOffsetx(i);
			double y = getInterpolatedPosy() + getPlaceOffsety(i);
			int px = viewport.transformXToViewport(x);
			int py = viewport.transformYToViewport(y);
			String details = Integer.toString(i);
			// Shifts left by half the text width and down by ascent minus half the line height, so
			// each place number is centred on its place position.
			px -= (metrics.stringWidth(details)) / 2;
			py = py - metrics.getHeight() / 2 + metrics.getAscent();
			g.drawString(details, px, py);
		}
	}

	@Override
	public double getPlaceOffsetx(int place) {
		// In x orientation, place 0 sits 1.8 before and place 1 sits 1.8 after the shuttle
		// position. Any other place or orientation gets 0.
		if (orientation.equals("x")) {
			switch (place) {
				case 0:
					return -1.8;
				case 1:
					return 1.8;
			}
		}
		return 0;
	}

}
