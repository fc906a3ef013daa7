/*
 * Models a buffer with no physical slots: every item sits at the buffer's own position, and items
 * leave in groups of bulkSize, where item i goes to output port i. A capacity of 0 means
 * unlimited; otherwise the items held and the items still arriving both count against it.
 * onTrigger first checks readyForBulkOutput, which requires every pair of item and output in the
 * group to be ready on both sides, and only then moves each item with a time derived from distance
 * and transferSpeed. onLoad replaces a loaded transferSpeed or bulkSize of zero before these
 * values are used.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

/**
 * Virtual buffer that can transfer items from each point.
 */
public class VirtualBuffer extends Entity implements IVirtualLocation {
    private static final long serialVersionUID = 1L;

    /**
     * transferTime divides distance * 1000 by this speed: at a distance of 2 and a speed of 0.5 it
     * gives 4000.
     */
    protected double transferSpeed;
    protected int capacity;
    protected int bulkSize;

    public VirtualBuffer() {
        sizex = 1.0;
        sizey = 1.0;
        sizez = 1.0;
        transferSpeed = 0.5;
        capacity = 0;
        bulkSize = 1;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // A zero speed would make transferTime divide by zero, so it falls back to 0.3.
        if (transferSpeed == 0) {
            transferSpeed = 0.3;
        }
        if (bulkSize == 0) {
            bulkSize = 1;
        }
    }

    @Override
    public Object clone() {
        try {
            // If cloning fails, the error is logged and null is returned.
            return (VirtualBuffer) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        return null;
    }

    @Override
    public String getCategory() {
        return "Virtual";
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setDoubleProperty("transferSpeed", transferSpeed, 0.01, "Buffer");
        setIntegerProperty("capacity", capacity, 0, "Buffer");
        setIntegerProperty("bulkSize", bulkSize, 1, "Buffer");
    }

    @Override
    public void onPropertiesChanged() {
        transferSpeed = getDoubleProperty("transferSpeed");
        capacity = getIntegerProperty("capacity");
        bulkSize = getIntegerProperty("bulkSize");
        super.onPropertiesChanged();
    }

    public long transferTime(Entity output, Item item) {
        long time = (long) (distanceTo(item, output) * 1000 / transferSpeed);
        // The time is raised to the output's minimum input transfer time: at a distance of 0.1 and
        // a speed of 0.5 it gives 200, and with a minimum of 500 it gives 500.
        return Math.max(time, output.getMinimumInputTransferTime());
    }

    @Override
    public int nextOutputPort() {
        // Port 0 is offered whenever anything is held, and -1 means there is nothing to send.
        if (hasItem()) {
            return 0;
        }
        return -1;
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        return readyForExternalInput(item);
    }

    @Override
    public boolean readyForExternalInput(Item item) {
        // With a capacity of 5, 3 held items and 1 arriving item, 5 > 4 accepts the item; with 2
        // arriving items it is refused.
        return capacity == 0 || capacity > currentInputs.size() + items.size();
    }

    @Override
    public boolean readyForOutput(Entity output, Item item) {
        // Moving items are refused because they are already on their way out.
        if (items.size() < bulkSize || outputs.size() < bulkSize || item.isMoving()) {
            return false;
        }
        int index = items.indexOf(item);
        // The item's index must equal the output's port number, which pairs item i with output i.
        // A null output skips the port check.
        return index != -1 && (output == null || getOutputPort(output) == index);
    }

    public boolean readyForBulkOutput() {
        if (items.size() < bulkSize) {
            return false;
        }
        if (outputs.size() < bulkSize) {
            return false;
        }
        // Every pair is checked before any item moves, so either the whole group of bulkSize items
        // moves or none of it.
        for (int i = 0; i < bulkSize; i++) {
            Entity output = getOutputEntity(i);
            Item item = getItems().get(i);
            if (!readyForOutput(output, item)) {
                return false;
            }
            if (!output.readyForInput(this, item)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTrigger(Entity from) {
        if (readyForBulkOutput()) {
            for (int i = 0; i < bulkSize; i++) {
                Entity output = getOutputEntity(i);
                Item item = getItems().get(i);
                long time = transferTime(output, item);
                // Each item gets its own transfer time, and the inputs are triggered after each
                // move so that upstream entities learn of the freed room.
                moveItem(output, item, time);
                triggerInputs();
            }
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // readyForOutput and readyForBulkOutput refuse all output while there are fewer outputs
        // than bulkSize, which this check reports in the editor.
        if (getOutputs().size() < bulkSize) {
            results.add(new ValidationMessage(this, "bulkSize", "bulk size and number of output ports does not match"));
        }
    }

    @Override
    public Item getItemAtLocation(int x, int y, int z) {
        // The coordinates are ignored because the buffer has a single location.
        return getFirstItem();
    }

    @Override
    public double getLocationPosx(int x, int y, int z) {
        return posx;
    }

    @Override
    public double getLocationPosy(int x, int y, int z) {
        return posy;
    }

    @Override
    public double getLocationPosz(int x, int y, int z) {
        return posz;
    }

    @Override
    public int getDefaultLocationX() {
        return 0;
    }

    @Override
    public int getDefaultLocationY() {
        return 0;
    }

    @Override
    public int getDefaultLocationZ() {
        return 0;
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);
        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        if (viewport.showDetails(core)) {
            int x = viewport.transformXToViewport(getInterpolatedPosx());
            int y = viewport.transformYToViewport(getInterpolatedPosy());
            String s = "[" + items.size() + "]";
            g.setColor(getForegroundColor());
            FontMetrics metrics = g.getFontMetrics();
            x -= metrics.stringWidth(s) / 2;
            // These shifts center the "[count]" text on the buffer's position, both across and up
            // and down.
            y -= metrics.getHeight() / 2 - metrics.getAscent();
            g.drawString(s, x, y);
            g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
        }
    }

    @Override
    public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy) {
        // Only moving items are drawn; resting items are shown only by the count.
        for (Item item : items) {
            if (item.isMoving() && item.visible(minx, miny, maxx, maxy)) {
                item.onDraw(g, viewport, randomColors);
            }
        }
    }

    @Override
    public Item selectItem(double x, double y) {
        // The loop searches from the last item to the first, so that the item drawn last, on top,
        // is picked when items overlap. Only moving items can be selected.
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = getItems().get(i);
            if (item.isMoving() && item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return the transferSpeed
     */
    public double getTransferSpeed() {
        return transferSpeed;
    }

    /**
     * @param transferSpeed the transferSpeed to set
     */
    public void setTransferSpeed(double transferSpeed) {
        this.transferSpeed = transferSpeed;
    }

    /**
     * @return the capacity
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * @param capacity the capacity to set
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /**
     * @return the bulkSize
     */
    public int getBulkSize() {
        return bulkSize;
    }

    /**
     * @param bulkSize the bulkSize to set
     */
    public void setBulkSize(int bulkSize) {
        this.bulkSize = bulkSize;
    }
}
