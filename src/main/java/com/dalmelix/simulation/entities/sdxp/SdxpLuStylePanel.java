/*
 * Shows the LU style of the first item on an SDXP conveyor as a resizing text panel, and falls
 * back to the configured text when no style is available. The conveyor is resolved in onReset, and
 * the panel subscribes to it as an observer in onStarted. Each onTrigger reads the style, switches
 * both the text and the background between highlight and normal, and resizes through updateSize.
 * entityAlignment decides which edge, or the centre, stays fixed when the width changes.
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

public class SdxpLuStylePanel extends ShapeText {

    private static final long serialVersionUID = 1L;

    @EntityIdReference
    @StringProperty(category = "SDXP LU Style Panel", allowEmpty = false, tooltip = "The id of the conveyor which the panel is associated with")
    protected String conveyorId;

    @DoubleProperty(category = "SDXP LU Style Panel", tooltip = "Margin between text and borders")
    protected double textToBorderMargin;

    @PropertyTooltip("Defines how the position of the enity changes if the size of the text and therefore "
        + "the size of the entity changes")
    @StringProperty(category = "SDXP LU Style Panel", allowed = { "LEFT", "CENTER", "RIGHT" }, allowOther = false)
    protected String entityAlignment = EntityAlignment.CENTER.name();

    @ColorProperty(category = "SDXP LU Style Panel", tooltip = "Defines the color of the background of the panel")
    protected Color backgroundColor;

    @ColorProperty(category = "SDXP LU Style Panel", tooltip = "Defines the color of the background of the panel if an LU Style is currently set")
    protected Color highlightColor;

    /**
     * valueOf in getNewPosX ties these constant names to the strings allowed for entityAlignment.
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
     * Keeps the configured text; onTrigger writes the style into text and needs this to put the
     * original back.
     */
    protected transient String defaultText;
    protected transient Color backgroundColorToDraw;

    public SdxpLuStylePanel() {
        textToBorderMargin = 0.2;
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
        // Clears any highlight left from a previous run before the next one starts.
        backgroundColorToDraw = backgroundColor;
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        // Editing properties makes the edited text the fallback and resizes the panel right away.
        defaultText = text;
        initSize(defaultText);
    }

    @Override
    public void onStarted() {
        super.onStarted();
        if (targetConveyor != null) {
            // Without a resolved conveyor the panel is not registered as an observer, and
            // validation reports the missing entity.
            targetConveyor.addObserver(this);
        }
    }

    @Override
    public void onTrigger(Entity entity) {
        // Uses the target conveyor's first item regardless of which entity triggered.
        final String newText = getLuStyle(targetConveyor);
        // A non-null style, even an empty one, switches to the highlight colour; null restores the
        // default text and the normal background.
        if (newText != null ) {
            backgroundColorToDraw = highlightColor;
            text = newText;
        } else {
            backgroundColorToDraw = backgroundColor;
            text = defaultText;
        }
        updateSize(text);
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // Only the conveyor link is validated, because this panel needs no key.
        if (targetConveyor == null) {
            results.add(new ValidationMessage(this, "targetConveyor",
                    " SDXP conveyor entity " + conveyorId + " not found", ValidationMessage.Severity.MEDIUM));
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
        final double widthPlusMargin = size.getBounds().getWidth() / 100 + textToBorderMargin;
        final double heightPlusMargin = size.getBounds().getHeight() / 100 + textToBorderMargin;

        // The size is the text bounds divided by 100 plus the margin, with a minimum of 0.5 per
        // side. Text 90 wide with margin 0.2 gives 1.1.
        final double newSizex = Math.max(widthPlusMargin, 0.5);
        final double newSizey = Math.max(heightPlusMargin, 0.5);

        // The old sizex is still in place here, which getNewPosX needs to work out the shift.
        this.posx = getNewPosX(newSizex);

        this.sizex = newSizex;
        this.sizey = newSizey;
    }

    protected double getNewPosX(double newSizex) {
        switch (EntityAlignment.valueOf(entityAlignment)) {
            case LEFT:
                // With posx 2 and a width shrinking from 3 to 1, LEFT gives 1 and keeps the left
                // edge at 0.5; RIGHT gives 3 and keeps the right edge at 3.5.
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
     * Returns null when the conveyor, its first item or that item's LU information is missing;
     * otherwise returns the style itself, which may also be null.
     */
    public String getLuStyle(AbstractSdxpConveyor conveyor) {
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
        return luInfo.getLuStyle();
    }

    public String getConveyorId() {
        return conveyorId;
    }

    public void setConveyorId(String conveyorId) {
        this.conveyorId = conveyorId;
    }
}
