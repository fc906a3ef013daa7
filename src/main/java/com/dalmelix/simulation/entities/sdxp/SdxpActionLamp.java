/*
 * Draws a lamp that shows its configured color while a named action plugin of a linked conveyor is
 * executing, and white otherwise. onReset resolves the conveyor from conveyorId. The action is
 * looked up by name among that conveyor's plugins on start and after a state restore, so it
 * depends on the conveyor found at reset. The lamp is an oval inset in the entity's polygon, with
 * an optional label below it when the viewport shows details.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.ColorProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.StringProperty;

import java.awt.Color;
import java.awt.Graphics;

public class SdxpActionLamp extends Entity {

	private static final long serialVersionUID = 1L;

	@StringProperty(category = "SDXP Lamp", tooltip = "Optional label to show below the lamp")
	protected String label;

	@ColorProperty(category = "SDXP Lamp", tooltip = "Configure the lamp color here")
	protected Color color;

	@EntityIdReference
	@StringProperty(category = "SDXP Lamp", tooltip = "The id of the conveyor which the lamp is associated with")
	protected String conveyorId;

	@StringProperty(category = "SDXP Lamp", allowEmpty = false, tooltip = "Name of the action associated with the lamp.<br>The lamp lights up while the action is being executed.")
	protected String actionName;

	transient AbstractSdxpConveyor conveyor;
	transient AbstractCsAction action;

	public SdxpActionLamp() {
		sizex = 0.4;
		sizey = 0.4;
		color = Color.GREEN;
	}

	@Override
	public String getCategory() {
		return "SDXP";
	}

	@Override
	public void onReset() {
		super.onReset();

		// Cleared so an action from a previous run cannot light the lamp. If the lookup fails, the
		// conveyor is cleared as well.
		action = null;

		// Anything that is not an AbstractSdxpConveyor, including a missing entity, leaves the
		// lamp without a conveyor and logs a warning.
		Entity entity = core.getEntityById(conveyorId);
		if (entity instanceof AbstractSdxpConveyor) {
			conveyor = (AbstractSdxpConveyor) entity;
		} else {
			conveyor = null;
			logWarn("could not find conveyor entity " + conveyorId);
		}
	}

	@Override
	public void onStarted() {
		super.onStarted();

		if (conveyor != null) {
			// Takes the first AbstractCsAction plugin whose name equals actionName; with none
			// found, action stays null and the lamp stays white.
			action = conveyor.getPlugins().values().stream()
				.filter(AbstractCsAction.class::isInstance)
				.map(AbstractCsAction.class::cast)
				.filter(a -> a.getName().equals(actionName))
				.findFirst().orElse(null);
		}
	}

	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);

		if (conveyor != null) {
			// Same lookup as on start, because action is transient and so is not part of the saved
			// state.
			action = conveyor.getPlugins().values().stream()
				.filter(AbstractCsAction.class::isInstance)
				.map(AbstractCsAction.class::cast)
				.filter(a -> a.getName().equals(actionName))
				.findFirst().orElse(null);
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		g.setColor(Color.LIGHT_GRAY);
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// draw the lamp
		int gapx = (int) (0.2 * (xpointsi[1] - xpointsi[0]));
		int gapy = (int) (0.2 * (ypointsi[2] - ypointsi[1]));
		int x = xpointsi[0] + gapx;
		int y = ypointsi[0] + gapy;
		int w = xpointsi[1] - xpointsi[0] - gapx - gapx;
		int h = ypointsi[2] - ypointsi[1] - gapy - gapy;

		g.setColor(getLampColor());
		g.fillOval(x, y, w, h);
		g.setColor(getForegroundColor());
		g.drawOval(x, y, w, h);

		// draw lamp label
		if (viewport.showDetails(core)) {
			// A null label is replaced by an empty string and stored back in the field.
			label = (label == null) ? "" : label;
			if (!label.isEmpty()) {
				g.setColor(getForegroundColor());
				// Drawn at the polygon's left edge, 14 pixels below its third point.
				g.drawString(label, xpointsi[0], ypointsi[2] + 14);
			}
		}
	}

	/**
	 * Shows the configured color only while the resolved action reports executing; otherwise the
	 * lamp is white.
	 */
	public Color getLampColor() {
		if (action != null && action.isExecuting()) {
			return color;
		}
		return Color.WHITE;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getConveyorId() {
		return conveyorId;
	}

	public void setConveyorId(String conveyorId) {
		this.conveyorId = conveyorId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
}
