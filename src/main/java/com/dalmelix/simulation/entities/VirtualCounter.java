/*
 * Displays throughput of the entities linked to it: Input Total sums the inputs received by its
 * output-linked entities, and Output Total sums the outputs sent by its input-linked entities.
 * onDraw recomputes both totals and their rates on every draw, and each rate is scaled to
 * performanceInterval.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;

public class VirtualCounter extends Entity {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The time span that each performance figure is scaled to.
	 */
	protected long performanceInterval = 3600000L;

	@Override
	public String getCategory() {
		return "Virtual";
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Passes 1 along with the value to the property setter.
		setLongProperty("performanceInterval", performanceInterval, 1L, "Counter");
	}
	
	@Override
	public void onPropertiesChanged() {
		performanceInterval = getLongProperty("performanceInterval");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (VirtualCounter) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);

		int inputTotal = 0;
		int outputTotal = 0;
		double inputPerformance = 0;
		double outputPerformance = 0;
		for (Entity output : outputs) {
			inputTotal += output.getTotalInputs();
			// Rate is total times interval divided by time since warm-up, with the divisor at
			// least 1 to avoid division by zero. Example: 120 inputs, interval 3600000, elapsed
			// 7200000 gives 60.
			inputPerformance += (double) output.getTotalInputs() * performanceInterval / Math.max(1L, core.now() - output.getWarmUpPeriod());
		}
		for (Entity input : inputs) {
			outputTotal += input.getTotalOutputs();
			outputPerformance += (double) input.getTotalOutputs() * performanceInterval / Math.max(1L, core.now() - input.getWarmUpPeriod());
		}

		g.drawString("Input Total: " + Integer.toString(inputTotal), xpointsi[0] + 4, ypointsi[3] + 14);
		g.drawString("Output Total: " + Integer.toString(outputTotal), xpointsi[0] + 4, ypointsi[3] + 28);
		g.drawString("Input Performance: " + Double.toString(MathUtils.round(inputPerformance, 2)), xpointsi[0] + 4, ypointsi[3] + 42);
		g.drawString("Output Performance: " + Double.toString(MathUtils.round(outputPerformance, 2)), xpointsi[0] + 4, ypointsi[3] + 56);
	}

	@Override
	public Color getInputLinkColor(Entity input) {
		// Both link directions are drawn light grey so that counter links stand apart from item
		// flow links.
		return ALTERNATE_LINK_COLOR;
	}

	@Override
	public Color getOutputLinkColor(Entity input) {
		return ALTERNATE_LINK_COLOR;
	}

	@Override
	public String getToolTip() {
		// Reads the interval through the getter, which is spelled differently from the field.
		return super.getToolTip() + "<br>performenceInterval=" + getPerformenceInterval();
	}

	public long getPerformenceInterval() {
		return performanceInterval;
	}

	public void setPerformenceInterval(long performenceInterval) {
		this.performanceInterval = performenceInterval;
	}

	public static final Color ALTERNATE_LINK_COLOR = new Color(224, 224, 224);
}
