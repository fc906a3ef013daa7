/*
 * Displays a text label followed by one "name=value" line for each configured plant variable of a
 * conveyor system. On reset and on state restore it finds the controller entity whose conveyor
 * system matches and fetches each named variable from it. When the controller or a variable is
 * missing, it substitutes a placeholder whose value is "???", so the list always has one entry per
 * name. Drawing writes the label and the variables on successive lines, and sizing scales the
 * height by the number of lines.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.ShapeText;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * shows plant variables of a conveyor system
 */
public class SdxpPlantVariablePanel extends ShapeText {

	private static final long serialVersionUID = 1L;

	/** conveyor system identifier, e.g. F01 or C02 */
	@StringProperty(category = "SDXP PlantVariable Panel")
	@PropertyTooltip("conveyor system identifier, e.g. F01 or C02")
	protected String conveyorSystem;
	
	/** list of plant variables names */
	@StringProperty(category = "SDXP PlantVariable Panel")
	@PropertyTooltip("list of names of plant variables to show")
	protected List<String> plantVariableNames;

	// Transient plant variables updated after reset and restoreState:
	
	/** list of plant variables */
	protected transient List<CsPlantVariable> plantVariables;

	
	/**
	 * constructor with default values
	 */
	public SdxpPlantVariablePanel() {
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
		text = "Plant Variables:";
		fontStyle = Font.PLAIN;
		autoScaleFont = true;
		conveyorSystem = "";
		plantVariableNames = new ArrayList<>();
	}
	
	@Override
	public String getCategory() {
		return "SDXP";
	}

	@Override
	public Map<String, String> getPropertyTooltips() {
		Map<String, String> tips = super.getPropertyTooltips();

		// change some tooltips:
		tips.put("text", "Text label to be displayed.\nPlant variables will be added to the text (one line per variable).");
		
		return tips;
	}

	@Override
	public void onReset() {
		super.onReset();
		initializePlantVariables();
	}
	
	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		initializePlantVariables();
	}
	
	/**
	 * initialize plant variables by looking up them in the SdxpConveyorController
	 */
	public void initializePlantVariables() {
		// A fresh list is built on every call, so it holds exactly one entry per configured name,
		// in the same order, with duplicates kept.
		plantVariables = new ArrayList<>();

		// get necessary SDXP or SDXP-CS objects: 
		SdxpConveyorController controller = core.getEntitiesByClass(SdxpConveyorController.class).stream()
				.filter(c -> c.getConveyorSystem().equals(conveyorSystem)).findAny().orElse(null);
		// A missing controller only logs a warning; the loop below still runs and fills every slot
		// with a placeholder.
		if (controller == null) {
			logWarn("count not find SdxpConveyorController with conveyorSystem=" + conveyorSystem);
		}
				
		for (String name : plantVariableNames) {
			CsPlantVariable variable = null;
			if (controller != null) {
				variable = controller.getPlantVariable(name);
				if (variable == null) {
					logWarn("no such plant variable defined for " + conveyorSystem + ": " + name);
				}
			}
			// The placeholder keeps the drawn line count equal to the number of names: with names
			// [A, B] and B undefined, the lines are "A=<value>" and "B=???".
			if (variable == null) {
				variable = new CsPlantVariable();
				variable.setName(name);
				variable.setValue("???");
			}
			plantVariables.add(variable);
		}
	}

	@Override
	public void initSize(String textForSizing) {
		super.initSize(textForSizing);
		// One line per variable plus one for the label, so with 3 names the single-line height is
		// multiplied by 4.
		sizey *= (plantVariableNames.size() + 1);
		// With no sizing text, sizing restarts from the first variable name, and the height
		// becomes that line's height times the number of names (times 3 for 3 names).
		if ((textForSizing == null || textForSizing.isEmpty()) && !plantVariableNames.isEmpty()) {
			super.initSize(plantVariableNames.get(0));
			sizey *= plantVariableNames.size();
		}
	}

	@Override
	public void drawString(Graphics2D g2, Viewport viewport, String s, int x, int y, int r, boolean center) {
		// Each drawn line advances y by the current font height, so the label and the variables
		// stack downward from the given y.
		int fontHeight = g2.getFontMetrics().getHeight();
		if (text != null && !text.isEmpty()) {
			// The passed string s is ignored; the label always comes from the text field.
			super.drawString(g2, viewport, text, x, y, r, center);
			y += fontHeight;
		}
		// This relies on plantVariables having been filled by initializePlantVariables, which runs
		// from onReset or onRestoreState.
		for (CsPlantVariable variable : plantVariables) {
			super.drawString(g2, viewport, variable.getName() + "=" + variable.getValue(), x, y, r, center);
			y += fontHeight;
		}
	}

	/**
	 * A null or empty label yields an empty string; otherwise the label gets a trailing newline.
	 */
	@Override
	public String getTextToDraw() {
		// variable texts will be added in drawString():
		return StringUtils.isEmpty(text) ? "" : text + "\n";
	}

	public String getConveyorSystem() {
		return conveyorSystem;
	}

	public void setConveyorSystem(String conveyorSystem) {
		this.conveyorSystem = conveyorSystem;
	}

	/**
	 * Returns the live list, so edits to it change which variables the next
	 * initializePlantVariables call resolves.
	 */
	public List<String> getPlantVariableNames() {
		return plantVariableNames;
	}

}
