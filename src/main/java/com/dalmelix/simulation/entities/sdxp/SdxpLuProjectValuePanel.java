/*
 * Shows, as a resizing text panel, the LU Project Value stored under luProjectKey for the first
 * item on an SDXP conveyor. onReset resolves the conveyor by id and restores the normal
 * background. onStarted registers the panel as an observer of that conveyor. onTrigger then reads
 * the value, switches between the value with the highlight colour and the configured text with the
 * normal colour, and resizes through updateSize. When the width changes, posx is shifted so that
 * the edge or centre chosen by entityAlignment stays in place.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.ShapeText;
import com.dalmelix.simulation.properties.ColorProperty;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SdxpLuProjectValuePanel extends ShapeText {

    private static final long serialVersionUID = 1L;

    @EntityIdReference
    @StringProperty(category = "SDXP Project Value Panel", allowEmpty = false, tooltip = "The id of the conveyor which the panel is associated with")
    protected String conveyorId;

    @StringProperty(category = "SDXP Project Value Panel", allowEmpty = false, tooltip = "LU Project Value key associated with the panel")
    protected String luProjectKey;

    @DoubleProperty(category = "SDXP Project Value Panel", tooltip = "Margin between text and borders")
    protected double textToBorderMargin;

    @PropertyTooltip("Defines how the position of the enity changes if the size of the text and therefore "
        + "the size of the entity changes")
    @StringProperty(category = "SDXP Project Value Panel", allowed = { "LEFT", "CENTER", "RIGHT" }, allowOther = false)
    protected String entityAlignment = EntityAlignment.CENTER.name();

    @ColorProperty(category = "SDXP Project Value Panel", tooltip = "Defines the color of the background of the panel")
    protected Color backgroundColor;

    @ColorProperty(category = "SDXP Project Value Panel", tooltip = "Defines the color of the background of the panel if a project value is currently set")
    protected Color highlightColor;

    /**
     * The names LEFT, CENTER and RIGHT must match the strings allowed for entityAlignment, because
     * getNewPosX converts the property with valueOf.
     */
    public enum EntityAlignment {
        LEFT, // keeps the left edge in place
        CENTER, // keeps the center in place
        RIGHT; // keeps the right edge in place

        public static final String LEFT_STR = "LEFT";
        public static final String CENTER_STR = "CENTER";
        public static final String RIGHT_STR = "RIGHT";
    }

    protected transient AbstractSdxpConveyor targetConveyor;
    /**
     * Holds the configured text so it can be restored after onTrigger has replaced text with a
     * project value.
     */
    protected transient String defaultText;
    protected transient Color backgroundColorToDraw;

    public SdxpLuProjectValuePanel() {
        textToBorderMargin = 0.2;
        // Captures whatever text the ShapeText constructor set; onPropertiesChanged replaces it
        // with the edited text.
        this.defaultText = text;
        this.backgroundColor = Color.WHITE;
        this.highlightColor = Color.GREEN;
    }

    @Override
    public String getCategory() {
        return "SDXP";
    }

    @Override
    public void onReset() {
        super.onReset();
        targetConveyor = null;
        Entity e = core.getEntityById(conveyorId);
        if (e instanceof AbstractSdxpConveyor) {
            targetConveyor = (AbstractSdxpConveyor) e;
        }
        // Restores the normal background, so a highlight from an earlier run does not carry over.
        backgroundColorToDraw = backgroundColor;
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        // The newly edited text becomes the fallback, and the panel is resized to fit it.
        defaultText = text;
        initSize(defaultText);
    }

    @Override
    public void onStarted() {
        super.onStarted();
        if (targetConveyor != null) {
            // Observation is set up only when onReset found the conveyor; a missing conveyor is
            // reported by onValidate.
            targetConveyor.addObserver(this);
        }
    }

    @Override
    public void onTrigger(Entity entity) {
        // The triggering entity is ignored; the value is always read from the target conveyor's
        // first item.
        final String newText = getProjectValue(targetConveyor, luProjectKey);
        // Null covers a missing conveyor, item, LU information or value. An empty string still
        // counts as a value and is highlighted.
        if (newText != null ) {
        	backgroundColorToDraw = highlightColor;
        	text = newText;
        } else {
        	backgroundColorToDraw = backgroundColor;
        	text = defaultText;
        }
        // Resizes after every trigger, so the panel grows or shrinks with the shown text.
        updateSize(text);
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // Checks the conveyor resolved in onReset, so the result depends on a reset having run
        // after conveyorId was set.
        if (targetConveyor == null) {
            results.add(new ValidationMessage(this, "targetConveyor",
                    " SDXP conveyor entity " + conveyorId + " not found", ValidationMessage.Severity.MEDIUM));
        }
        if (StringUtils.isBlank(luProjectKey)) {
            results.add(new ValidationMessage(this, "luProjectKey",
                    " luProjectKey is not allowed to be empty", ValidationMessage.Severity.MEDIUM));
        }
    }

    @Override
    public void onDrawBackground(Graphics g, Viewport viewport) {
        g.setColor(backgroundColorToDraw);
        g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
    }

    @Override
    public void initSize(String textForSizing) {
        updateSize(textForSizing);
        setDoubleProperty("posx", posx, Double.NEGATIVE_INFINITY, "General");
    }

    protected void updateSize(String textForSizing) {
        Shape size = calculateSize(textForSizing);
        // The text bounds are divided by 100 and the margin is added; each side is at least 0.5.
        // Text bounds of 180 by 20 with margin 0.2 give 2.0 by 0.4, and the height is raised to
        // 0.5.
        final double widthPlusMargin = size.getBounds().getWidth() / 100 + textToBorderMargin;
        final double heightPlusMargin = size.getBounds().getHeight() / 100 + textToBorderMargin;

        final double newSizex = Math.max(widthPlusMargin, 0.5);
        final double newSizey = Math.max(heightPlusMargin, 0.5);

        // posx must be computed before sizex changes, because getNewPosX compares the old sizex
        // with the new one.
        this.posx = getNewPosX(newSizex);

        this.sizex = newSizex;
        this.sizey = newSizey;
    }

    protected double getNewPosX(double newSizex) {
        switch (EntityAlignment.valueOf(entityAlignment)) {
            case LEFT:
                // posx is the centre. With posx 5 and a width changing from 2 to 3, LEFT gives
                // 5.5, which keeps the left edge at 4; RIGHT gives 4.5, which keeps the right edge
                // at 6.
                return posx - (sizex - newSizex) / 2;
            case CENTER:
                return posx;
            case RIGHT:
                return posx + (sizex - newSizex) / 2;

        }
        core.logError(this, "entityAlignment contains a non valid value: " + entityAlignment);
        return posx;
    }

    /**
     * Walks conveyor, first item, then its LU information, and returns null as soon as any step is
     * missing.
     */
    public String getProjectValue(AbstractSdxpConveyor conveyor, String projectKey) {
        if (conveyor == null) {
            return null;
        }
        Item item = conveyor.getFirstItem();
        if (item == null) {
            return null;
        }
        SdxpCsLuInfoStructure luInfo = conveyor.getLuInformation(item.getId());
        if (luInfo == null) {
            return null;
        }
        return luInfo.getLuProjectValue(projectKey);
    }

    public String getConveyorId() {
        return conveyorId;
    }

    public void setConveyorId(String conveyorId) {
        this.conveyorId = conveyorId;
    }

    public String getLuProjectKey() {
        return luProjectKey;
    }

    public void setLuProjectKey(String luProjectKey) {
        this.luProjectKey = luProjectKey;
    }
}
