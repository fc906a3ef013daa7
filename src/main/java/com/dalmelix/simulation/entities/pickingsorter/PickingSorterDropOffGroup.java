/*
 * Groups several chutes into one drawable entity whose outline is the bounding box around those
 * chutes. Chutes are registered through addChute, and onStarted then computes the group's position
 * and size from them, so chutes must be added before the group is started. The overfilled flag is
 * set from outside and switches the outline colour between red and blue. The chute set and the
 * flag are transient runtime state, so Java serialization skips them.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashSet;
import java.util.Set;

class PickingSorterDropOffGroup extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Number given at construction; it is also encoded into the id.
     */
    private int groupNumber;

    /**
     * Filled by addChute; being a set, adding the same chute twice keeps one entry.
     */
    @RuntimeState
    private final transient Set<PickingSorterChute> chutes = new HashSet<>();

    @RuntimeState
    private transient boolean overfilled;

    protected PickingSorterDropOffGroup() {

    }

    public PickingSorterDropOffGroup(PickingSorter parent, int groupNumber) {
        // The id is the parent's id followed by DGRP and the group number padded to four digits,
        // e.g. group 7 of a parent with id S1 becomes S1DGRP0007.
        setId(String.format("%sDGRP%04d", parent.getId(), groupNumber));
        this.groupNumber = groupNumber;
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        // xpointsi and ypointsi are inherited buffers that are filled with the viewport corners
        // before the polygon is drawn from them.
        this.getViewportPolygon(viewport, xpointsi, ypointsi);
        g.setColor(this.getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
    }

    @Override
    public void onStarted() {

        double xPosMin = 0;
        double yPosMin = 0;
        double xPosMax = 0;
        double yPosMax = 0;
        // first makes the first chute seed the bounds, since starting from zero would wrongly
        // stretch the box toward the origin.
        boolean first = true;

        for (PickingSorterChute chute : chutes) {
            if (first) {
                xPosMin = chute.getPosx() - chute.getSizex() / 2;
                yPosMin = chute.getPosy() - chute.getSizey() / 2;
                xPosMax = chute.getPosx() + chute.getSizex() / 2;
                yPosMax = chute.getPosy() + chute.getSizey() / 2;
                first = false;
                continue;
            }
            xPosMin = Math.min(xPosMin, chute.getPosx() - chute.getSizex() / 2);
            yPosMin = Math.min(yPosMin, chute.getPosy() - chute.getSizey() / 2);
            xPosMax = Math.max(xPosMax, chute.getPosx() + chute.getSizex() / 2);
            yPosMax = Math.max(yPosMax, chute.getPosy() + chute.getSizey() / 2);
        }

        // With no chutes the group keeps whatever position and size it had. Example: chutes
        // centred at x=1 and x=3, each 1 wide, give bounds 0.5 to 3.5, so posx is 2 and sizex is
        // 3.05; the extra 0.05 keeps the outline just outside the chute edges.
        if (!first) {
            posx = (xPosMin + xPosMax) / 2;
            posy = (yPosMin + yPosMax) / 2;
            sizex = (xPosMax - xPosMin) + 0.05;
            sizey = (yPosMax - yPosMin) + 0.05;
        }
    }

    public void addChute(PickingSorterChute chute) {
        chutes.add(chute);
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public Set<PickingSorterChute> getChutes() {
        // Returns the live set, so a caller that modifies it changes the group's membership.
        return chutes;
    }

    public boolean isOverfilled() {
        return overfilled;
    }

    public void setOverfilled(boolean overfilled) {
        this.overfilled = overfilled;
    }

    @Override
    public Color getForegroundColor() {
        return overfilled ? Color.RED : Color.BLUE;
    }

}
