/*
 * Shows how many items an SDXP loop area holds, as a text label whose background can follow a
 * traffic-light scheme. onReset looks the loop up by loopName on the core. getTextToDraw and
 * getBackgroundColor then read the loop's items, capacity and waiting list each time they are
 * called, so the label follows the loop without being notified. If no loop was found or its item
 * list is null, the text ends in "???" and the inherited background colour is used.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.ShapeText;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EntityGroupNameReference;
import com.dalmelix.simulation.properties.StringProperty;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Map;

public class SdxpLoopCounter extends ShapeText {

    private static final long serialVersionUID = 1L;

    @EntityGroupNameReference
    @StringProperty(
            category = "SDXP Loop Counter",
            allowedProvider = "groupNames",
            allowOther = true,
            tooltip = "name of the SDXP loop to be displayed"
    )
    protected String loopName;

    @BooleanProperty(
            category = "SDXP Loop Counter",
            tooltip = "if enabled, this will give the text label a colored backround (green/yellow/red) depending on the capacity."
    )
    protected boolean trafficLightBackgroundColor;

    /**
     * Resolved from loopName in onReset; every reader checks it for null and falls back to "???"
     * or the inherited colour.
     */
    protected transient SdxpCsArea loop;

    /**
     * Unit size and auto-scaled font are starting values; initSize later sizes the shape around
     * the text.
     */
    public SdxpLoopCounter() {
        sizex = 1;
        sizey = 1;
        sizez = 1;

        text = "Counter:";
        fontStyle = Font.PLAIN;
        autoScaleFont = true;
        loopName = "";
    }

    @Override
    public String getCategory() {
        return "SDXP";
    }

    @Override
    public Map<String, String> getPropertyTooltips() {
        Map<String, String> tips = super.getPropertyTooltips();
        tips.put("text", "Text label to be displayed. The current number of items in the loop will be appended to the text");
        return tips;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Looked up again on every reset, so a changed loopName takes effect at the next reset.
        loop = core.getSdxpCsArea(loopName);
    }

    @Override
    public void initSize(String textForSizing) {
        // The passed text is ignored and the label is sized as if it held 999 items (for example
        // "Counter: 999"), so counts of up to three digits fit without resizing.
        super.initSize(getTextToDraw(999));
    }

    @Override
    public void onDrawBackground(Graphics g, Viewport viewport) {
        // Without the traffic-light option nothing is filled here, leaving the inherited drawing
        // of the text.
        if (trafficLightBackgroundColor) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
    }

    @Override
    public String getToolTip() {
        return "id=" + getId()
                + "<br>class=" + getClass().getSimpleName()
                + "<br>loopName=" + loopName
                + "<br>items=" + (loop == null || loop.getItems() == null ? "???" : loop.getItems().size())
                + "<br>waitingList=" + (loop == null || loop.getWaitingList() == null ? "???" : loop.getWaitingList().keySet());
    }

    /**
     * Appends the count after one space, so text "Counter:" with 12 items gives "Counter: 12".
     */
    public String getTextToDraw(int itemCount) {
        return String.format("%s %d", text, itemCount);
    }

    @Override
    public String getTextToDraw() {
        if (loop == null || loop.getItems() == null) {
            return text + " ???";
        }
        return getTextToDraw(loop.getItems().size());
    }

    @Override
    public Color getBackgroundColor() {
        // The traffic-light scheme needs both the option and a loop with a readable item list;
        // otherwise the inherited background is kept.
        if (!trafficLightBackgroundColor || loop == null || loop.getItems() == null) {
            return super.getBackgroundColor();
        }
        // Below capacity, the colour is green with nobody waiting and orange with waiters. At or
        // above capacity it is yellow without waiters and red with them. For example, maxCapacity
        // 10 with 7 items and 2 waiting entries gives orange; 10 items with none waiting gives
        // yellow. A null waiting list counts as empty.
        if (loop.getItems().size() < loop.getMaxCapacity()) {
            if (loop.getWaitingList() == null || loop.getWaitingList().isEmpty()) {
                return Color.GREEN;
            } else {
                return Color.ORANGE;
            }
        } else {
            if (loop.getWaitingList() == null || loop.getWaitingList().isEmpty()) {
                return Color.YELLOW;
            } else {
                return Color.RED;
            }
        }
    }

}
