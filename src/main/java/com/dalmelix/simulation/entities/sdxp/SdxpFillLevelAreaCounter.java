/*
 * Draws a text label followed by the latest count and free capacity of a fill level area. On reset
 * it looks up the area by name through the core. Each draw then builds the string from the area's
 * last calculated fill level info. If the area, its fill level or a calculated value is missing,
 * it shows a "???" placeholder instead.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.entities.ShapeText;
import com.dalmelix.simulation.properties.EntityGroupNameReference;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelInfo;

import java.awt.Font;
import java.util.Map;

/**
 * Entity that shows the last calculated count and free capacity of an SDXP fill level area.
 * A FillLevelAreaCounter can be placed anywhere on the layout.
 */
public class SdxpFillLevelAreaCounter extends ShapeText {
  private static final long serialVersionUID = 1L;

  @EntityGroupNameReference
  @StringProperty(category = "SDXP FillLevelArea Counter", allowedProvider = "groupNames", allowOther = true, tooltip = "name of the SDXP fill level area to be displayed")
  protected String areaName;

  /**
   * This is transient and stays null until onReset looks it up from areaName.
   */
  protected transient SdxpCsArea area;

  public SdxpFillLevelAreaCounter() {
    // The entity starts as a unit cube with a font that scales automatically.
    this.sizex = 1.0;
    this.sizey = 1.0;
    this.sizez = 1.0;

    text = "FillLevelarea:";

    fontStyle = Font.PLAIN;
    autoScaleFont = true;

    this.areaName = "";
  }

  @Override
  public String getCategory() {
    return "SDXP";
  }

  @Override
  public Map<String, String> getPropertyTooltips() {
    Map<String, String> tips = super.getPropertyTooltips();
    tips.put("text", "Text label to be displayed. The current count and/or free capacity will be appended to the text");
    return tips;
  }

  @Override
  public void onReset() {
    super.onReset();
    // The area is looked up again on every reset, so a renamed areaName takes effect at the next
    // reset. Until then the display shows the placeholder.
    area = core.getSdxpCsArea(areaName);
  }

  public String getTextPart(String name, Integer value) {
    // A null value drops that part entirely, so a missing free capacity leaves only the count.
    if (value == null)
      return "";
    // This reads area without a null check, so it depends on the caller having checked area, as
    // the no-argument getTextToDraw does. For example, with unit "percent", " free=" and 40 give "
    // free=40%".
    if ("percent".equals(area.getFillLevelParam().getUnit()))
      return name + value + "%";
    else
      return name + value;
  }

  public String getTextToDraw(SdxpCsFillLevelInfo info) {
    // For example, the text "FillLevelarea:" with count 12 and no free capacity gives
    // "FillLevelarea: count=12".
    return text + getTextPart(" count=", info.getCount()) + getTextPart(" free=", info.getFreeCapacity());
  }

  @Override
  public String getTextToDraw() {
    // Each link in the chain is checked in order. The first null yields the placeholder, so no
    // part of the chain is dereferenced while null.
    if (area == null || area.getFillLevel() == null || area.getFillLevel().getLastCalculated() == null)
      return text + " count=???";

    return getTextToDraw(area.getFillLevel().getLastCalculated());
  }
}
