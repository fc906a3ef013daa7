/*
 * A text panel that shows a configurable list of LU error names as labelled squares. A square is
 * filled with the error colour when that error is active for the first item on the watched
 * conveyor. onReset resolves targetEntity to an AbstractSdxpConveyor, onStarted registers the
 * panel as an observer of it, and each onTrigger recomputes currentErrors through getLuErrors.
 * onDraw renders a heading formatted with the target name, then one row per entry of errors, with
 * rows spaced by font ascent plus descent.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.ShapeText;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class SdxpNokPanel extends ShapeText {
	private static final long serialVersionUID = 1L;
	/**
	 * The order of this list is the drawing order; each name is matched as a CsItemError, as the
	 * special "noread" entry, or as a project error of that name.
	 */
	@StringProperty(category = "SDXP NOK Panel", allowedProvider = "sdxpLuErrorNames", allowOther = true, tooltip = "list of LU errors to be shown in this NOK panel")
	protected List<String> errors;
	@StringProperty(category = "SDXP NOK Panel", tooltip = "name of the SDXP conveyor to check")
	protected String targetEntity;

	/**
	 * Set in onReset; it stays null when targetEntity names no entity or one that is not an
	 * AbstractSdxpConveyor.
	 */
	protected transient AbstractSdxpConveyor target;

	/**
	 * Null until the first onTrigger; onDrawPanel treats null as no active errors.
	 */
	@RuntimeState 
	protected transient List<String> currentErrors;

	public SdxpNokPanel() {
		super();
		this.sizex = this.sizey = this.sizez = 1;
		// The %s is filled with targetEntity each time onDraw runs.
		text = "NOK Panel (%s)";
		fontStyle = Font.PLAIN;
		autoScaleFont = true;
		targetEntity = "";
		errors = new ArrayList<String>();
		errors.add("front");
		errors.add("back");
		errors.add("left");
		errors.add("right");
		errors.add("height");
		errors.add("weight");
		errors.add("footBoard");
		errors.add("footFreeSpace");
		errors.add("footBlock");
		errors.add("noread");
	}
	
	@Override
	public Object clone() {
		try {
			var entity = (SdxpNokPanel) super.clone();
			// Copies the list so the clone's error selection can be edited apart from the
			// original, since super.clone leaves both sharing one list.
			entity.errors = new ArrayList<>(errors);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			// Logs the failure and returns null rather than throwing.
			return null;
		}
	}

	@Override
	public String getCategory() {
		return "SDXP";
	}

	@Override
	public void onReset() {
		super.onReset();
		target = null;
		// The target is looked up again on each reset, so a changed targetEntity takes effect
		// without recreating the panel.
		var e = core.getEntityById(targetEntity);
		if (e instanceof AbstractSdxpConveyor) {
			target = (AbstractSdxpConveyor) e;
		}
	}
	
	@Override
	public void initSize(String textForSizing) {
		super.initSize(textForSizing);
		// Integer division, e.g. 10 errors multiply the height by 10/2+1 = 6, and 1 error by 0+1 =
		// 1.
		sizey *= (errors.size() / 2 + 1);
		// override size based on error list
		if ((textForSizing == null || textForSizing.isEmpty()) && !errors.isEmpty()) {
			// Without sizing text the size is recomputed from the first error name, which discards
			// the scaling above. With 10 errors the height is multiplied by 5; with 1 error 1/2 is
			// 0, so Math.max keeps the factor at 1.
			super.initSize(errors.get(0));
			sizey *= Math.max(1, errors.size() / 2);
		}
	}

	@Override
	public void onStarted() {
		super.onStarted();
		// Without a target the panel is not registered as an observer, so all rows stay idle.
		if (target != null) {
			target.addObserver(this);
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		var temp = g.getFont();
		g.setColor(fontColor);
		if (autoScaleFont) {
			// check if zoom level has changed since last onDraw() (thread safety!) since
			// derivedFont has been changed
			if (lastScale != viewport.getScale() || derivedFont == null) {
				// The font is rebuilt only when the zoom changes, e.g. fontSize 12 at scale 200
				// gives factor 2.0 and a 24-point font.
				var factor = viewport.getScale() / 100d;
				var size = (float) (fontSize * factor);
				derivedFont = font.deriveFont(size);
				lastScale = viewport.getScale();
			}
			g.setFont(derivedFont); // use derivedFont for this onDraw() (thread safety!)
		} else {
			g.setFont(font);
		}
		// Ascent and descent come from whichever font was just set, so row spacing follows the
		// zoom.
		int a = g.getFontMetrics().getAscent();
		int d = g.getFontMetrics().getDescent();
		int x = xpointsi[0];
		int y = ypointsi[0] + a;
		// The baseline is y - a - 2d = top corner - 2d, which places the heading just above the
		// panel's first corner.
		g.drawString(String.format(text, targetEntity), x, y - (a + d + d));
		onDrawPanel(g, x, y, a, d);
		// Restores the caller's font so later drawing is unaffected.
		g.setFont(temp);
	}
	
	public void onDrawPanel(Graphics g, int x, int y, int a, int d) {
		for (String errorName : errors) {
			onDrawError(g, x, y, a, d, errorName, currentErrors != null && currentErrors.contains(errorName));
			// Each row moves down one line height of ascent plus descent.
			y += a + d;
		}
	}
	
	public void onDrawError(Graphics g, int x, int y, int a, int d, String label, boolean active) {
		if (active) {
			g.setColor(core.entityErrorColor);
		} else {
			g.setColor(core.entityIdleColor);
		}
		// A square with side equal to the ascent and top at y - a, so its bottom rests on the
		// baseline; the label starts d pixels to its right.
		g.fillRect(x, y - a, a, a);
		g.setColor(fontColor);
		g.drawRect(x, y - a, a, a);
		g.drawString(label, x + a + d, y - d / 2);
	}

	@Override
	public void onTrigger(Entity entity) {
		// target may be null, in which case getLuErrors yields an empty list and every row shows
		// as idle.
		currentErrors = getLuErrors(target);
	}

	/**
	 * Returns, in configured order, the names from errors that are active for the conveyor's first
	 * item. The list is empty when the conveyor, its first item or that item's LU information is
	 * missing.
	 */
	public List<String> getLuErrors(AbstractSdxpConveyor conveyor) {
		var result = new ArrayList<String>();
		if (conveyor != null) {
			var item = conveyor.getFirstItem();
			if (item != null) {
				var luInfo = conveyor.getLuInformation(item.getId());
				if (luInfo != null) {
					var luErrors = luInfo.getLuErrors();
					for (String errorName : errors) {
						// A known CsItemError getter is checked first, then the "noread" name,
						// then a project error with that name.
						CsItemError itemError = CsItemError.get(errorName);
						if (itemError != null) {
							// Boolean.TRUE.equals counts a null getter result as not set.
							if (luErrors != null && Boolean.TRUE.equals(itemError.getter.apply(luErrors))) {
								result.add(errorName);
							}
						} else if ("noread".equalsIgnoreCase(errorName)) {
							// noread is active when the item's boolean noread tag is set or its
							// luIdInfo string tag equals "noread" ignoring case.
							if (item.getBooleanTag("noread") || item.getStringTag("luIdInfo").equalsIgnoreCase("noread")) {
								result.add(errorName);
							}
						} else if (luErrors != null && luErrors.getProjectError(errorName) != null) {
							result.add(errorName);
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		if (target == null) {
			results.add(new ValidationMessage(this, "target", "target SDXP conveyor entity " + targetEntity + " not found", ValidationMessage.Severity.MEDIUM));
		}
	}

	public List<String> getErrors() {
		return errors;
	}
	public String getTargetEntity() {
		return targetEntity;
	}
	public void setTargetEntity(String targetEntity) {
		this.targetEntity = targetEntity;
	}
}
