/*
 * Shows one plant variable of a conveyor system as "name=value" in a box whose fill color depends
 * on the variable's current value, and supplies a runtime dialog for switching it. On reset and
 * state restore it finds the controller entity for its conveyor system and asks it for the named
 * variable, keeping both in transient fields that getters expose. The list of possible values
 * drives both sizing and coloring: the widest value sets the box width, and the first entry equal
 * to the current value picks the background. Property edits that change the name or the value
 * strings recompute the font and size.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.SdxpPlantVariableSwitchRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.ShapeText;
import com.dalmelix.simulation.properties.ColorProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * shows plant variables of a conveyor system and allows switching it in runtime mode
 */
public class SdxpPlantVariableSwitch extends ShapeText {

	private static final long serialVersionUID = 1L;

	/** conveyor system identifier, e.g. F01 or C02 */
	@StringProperty(category = "SDXP PlantVariable Switch")
	@PropertyTooltip("conveyor system identifier, e.g. F01 or C02")
	protected String conveyorSystem;
	
	/** plant variables name */
	@StringProperty(category = "SDXP PlantVariable Switch")
	@PropertyTooltip("name of the plant variable to show/switch")
	protected String plantVariableName;

	/** list of possible values */
	@ListProperty(category = "SDXP PlantVariable Switch", clazz = PlantVariableValue.class)
	@PropertyTooltip("list of possible values for the plant variable")
	protected List<PlantVariableValue> possibleValues;

	// Transient plant variables updated after reset and restoreState:
	
	transient CsPlantVariable plantVariable;
	/** SdxpConveyorController of the conveyor system */
	transient SdxpConveyorController controller;

	
	/**
	 * Possible values for plant variables
	 */
	@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
	public static class PlantVariableValue implements Cloneable {
		@StringProperty(tooltip = "allowed plant variable value")
		public String value;
		@ColorProperty(tooltip = "background color for displaying this value")
		public Color color;

		/**
		 * specification of field names for serialization and deserialization
		 */
		public static String[] getFieldNames() {
			return new String[] { "value", "color" };
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

	}

	
	/**
	 * constructor with default values
	 */
	public SdxpPlantVariableSwitch() {
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
		text = "Plant Variables:";
		fontStyle = Font.PLAIN;
		autoScaleFont = true;
		conveyorSystem = "";
		possibleValues = new ArrayList<>();
	}
	
	@Override
	public Object clone() {
		try {
			SdxpPlantVariableSwitch entity = (SdxpPlantVariableSwitch) super.clone();
			// Copying the list lets a clone add or remove values without touching this entity's
			// list; the PlantVariableValue elements themselves stay shared.
			entity.possibleValues = new ArrayList<>(this.possibleValues);
			return entity;
		} catch (Exception e) {
			// On failure the error is logged and null is returned, so callers must handle a null
			// clone.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public String getCategory() {
		return "SDXP";
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new SdxpPlantVariableSwitchRuntimeDialog(parent);
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// The inherited "text" property is removed because the drawn text is built from the
		// variable, not from the label.
		deleteProperty("text");
	}
	
	@Override
	public void onPropertiesChanged() {
		// if plantVariableName or possible values changed, recalculate font and sizex/sizey:
		String oldName = plantVariableName;
		// Values are compared by the string form of their value list, so edits to colors alone are
		// not detected as a change, but a reordering is.
		String oldValues = possibleValues.stream().map(p -> p.value).collect(Collectors.toList()).toString();
		
		super.onPropertiesChanged();
		
		String newValues = possibleValues.stream().map(p -> p.value).collect(Collectors.toList()).toString();
		// A null old name always triggers recalculation, as does any change in the name or the
		// value strings.
		if (oldName == null || !oldName.equals(plantVariableName) || !oldValues.equals(newValues)) {
			initFont(true);
			// Writes the recomputed sizex and sizey back as properties in the General category.
			setDoubleProperty("sizex", sizex, 0.01, "General");
			setDoubleProperty("sizey", sizey, 0.01, "General");
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		initializePlantVariable();
	}
	
	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		initializePlantVariable();
	}
	
	/**
	 * initialize plant variable by looking up it in the SdxpConveyorController
	 */
	public void initializePlantVariable() {
		// The field is cleared first, so a failed lookup leaves it null; the text then shows "???"
		// and the background falls back to the idle color.
		plantVariable = null;

		// get necessary SDXP or SDXP-CS objects: 
		controller = core.getEntitiesByClass(SdxpConveyorController.class).stream()
				.filter(c -> c.getConveyorSystem().equals(conveyorSystem)).findAny().orElse(null);
		if (controller == null) {
			logWarn("count not find SdxpConveyorController with conveyorSystem=" + conveyorSystem);
		}
				
		if (controller != null) {
			// The controller stays stored even when the variable is missing, so getController can
			// be non-null while getPlantVariable returns null.
			plantVariable = controller.getPlantVariable(plantVariableName);
			if (plantVariable == null) {
				logWarn("no such plant variable defined for " + conveyorSystem + ": " + plantVariableName);
			}
		}
	}

	@Override
	public void initSize(String textForSizing) {
		// get longest text value:
		String longestValue = null;
		// Starting at -1 ensures the first value is taken even if its width is 0.
		double longest = -1.0;
		for (PlantVariableValue possible : possibleValues) {
			Shape size = calculateSize(possible.value);
			// The strict comparison keeps the first of several equally wide values.
			if (longest < size.getBounds().getWidth()) {
				longest = size.getBounds().getWidth();
				longestValue = possible.value;
			}
		}
		// With an empty value list the given text is used unchanged. Otherwise, for example, name
		// "Mode" and widest value "AUTO" size the box for "Mode=AUTO--", and the dashes make it
		// wider than the real text.
		if (longestValue != null) {
			// use name and longest value for sizing:
			textForSizing = plantVariableName + "=" + longestValue + "--";
		}
		super.initSize(textForSizing);
	}

	@Override
	public Color getBackgroundColor() {
		// The first entry whose value equals the current value wins; a match with a null color, or
		// no match at all, falls back to the idle color.
		if (plantVariable != null) {
			// set background Color of possible value:
			for (PlantVariableValue possible : possibleValues) {
				if (possible.value != null && possible.value.equals(plantVariable.getValue())) {
					return possible.color == null ? core.getEntityIdleColor() : possible.color;
				}
			}
		}
		return core.getEntityIdleColor();
	}

	@Override
	public void onDrawBackground(Graphics g, Viewport viewport) {
		g.setColor(getBackgroundColor());
		// The shape's polygon is filled with the value-dependent color and then outlined in the
		// foreground color.
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}

	@Override
	public void drawString(Graphics2D g2, Viewport viewport, String s, int x, int y, int r, boolean center) {
		// The passed string s is ignored; the "name=value" text is always drawn.
		super.drawString(g2, viewport, getTextToDraw(), x, y, r, center);
	}

	@Override
	public String getTextToDraw() {
		// Until a lookup succeeds the configured name is shown with "???"; afterwards the name
		// comes from the variable itself.
		if (plantVariable == null) {
			return plantVariableName  + "=" + "???";
		} else {
			return plantVariable.getName()  + "=" + plantVariable.getValue();
		}
	}

	public String getConveyorSystem() {
		return conveyorSystem;
	}

	public void setConveyorSystem(String conveyorSystem) {
		this.conveyorSystem = conveyorSystem;
	}

	public String getPlantVariableName() {
		return plantVariableName;
	}

	public void setPlantVariableName(String plantVariableName) {
		this.plantVariableName = plantVariableName;
	}

	public List<PlantVariableValue> getPossibleValues() {
		return possibleValues;
	}

	/**
	 * Returns the controller found at the last reset or restore, or null if none matched.
	 */
	public SdxpConveyorController getController() {
		return controller;
	}

	public CsPlantVariable getPlantVariable() {
		return plantVariable;
	}

}
