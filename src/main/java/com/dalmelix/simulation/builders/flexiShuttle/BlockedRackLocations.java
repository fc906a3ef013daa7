/*
 * Describes one blocked range of rack locations as a serializable bean: an aisle and side, a space
 * label, first and last bounds on x, y and depth, and a blockade type. Callers fill it through a
 * constructor or the setters. getRack2Blocked then turns it into an AbstractRack2Blocked that
 * carries every field except aisle and side, so the holder of this object must pick the right
 * aisle and side. getFieldNames and toString both list the ten fields in declaration order.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import com.dalmelix.simulation.entities.AbstractRack2Blocked;

import java.io.Serializable;

public class BlockedRackLocations implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * aisle and side are protected, unlike the other fields, so subclasses can read and write them
     * directly without the getters.
     */
    protected int aisle;
    protected int side;
    private String space;
    /**
     * The bounds come in first and last pairs for x, y and depth. Neither constructor nor setter
     * checks that first is at most last, so a reversed pair is stored as given.
     */
    private int firstx;
    private int lastx;
    private int firsty;
    private int lasty;
    private int firstDepth;
    private int lastDepth;
    private String blockadeType;

    /**
     * Leaves every int at 0 and space and blockadeType null; setters must fill them before
     * getRack2Blocked gives a meaningful result.
     */
    public BlockedRackLocations() {

    }

    public BlockedRackLocations(int aisle,
                                int side,
                                String space,
                                int firstx,
                                int lastx,
                                int firsty,
                                int lasty,
                                int firstDepth,
                                int lastDepth) {
        // Delegates to the full constructor with an empty blockade type, so blockadeType is not
        // null for objects built this way.
        this(aisle, side, space, firstx, lastx, firsty, lasty, firstDepth, lastDepth, "");
    }

    public BlockedRackLocations(int aisle,
                                int side,
                                String space,
                                int firstx,
                                int lastx,
                                int firsty,
                                int lasty,
                                int firstDepth,
                                int lastDepth,
                                String blockadeType) {
        this.aisle = aisle;
        this.side = side;
        this.space = space;
        this.firstx = firstx;
        this.lastx = lastx;
        this.firsty = firsty;
        this.lasty = lasty;
        this.firstDepth = firstDepth;
        this.lastDepth = lastDepth;
        this.blockadeType = blockadeType;
    }

    public int getAisle() {
        return aisle;
    }

    public void setAisle(int aisle) {
        this.aisle = aisle;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public int getFirstx() {
        return firstx;
    }

    public void setFirstx(int firstx) {
        this.firstx = firstx;
    }

    public int getLastx() {
        return lastx;
    }

    public void setLastx(int lastx) {
        this.lastx = lastx;
    }

    public int getFirsty() {
        return firsty;
    }

    public void setFirsty(int firsty) {
        this.firsty = firsty;
    }

    public int getLasty() {
        return lasty;
    }

    public void setLasty(int lasty) {
        this.lasty = lasty;
    }

    public int getFirstDepth() {
        return firstDepth;
    }

    public void setFirstDepth(int firstDepth) {
        this.firstDepth = firstDepth;
    }

    public int getLastDepth() {
        return lastDepth;
    }

    public void setLastDepth(int lastDepth) {
        this.lastDepth = lastDepth;
    }

    public String getBlockadeType() {
        return blockadeType;
    }

    public void setBlockadeType(String blockadeType) {
        this.blockadeType = blockadeType;
    }

    /**
     * Builds a new object from the current field values on each call. aisle and side are not
     * passed, so two instances that differ only in those produce results built from the same
     * arguments.
     */
    public AbstractRack2Blocked getRack2Blocked() {
        return new AbstractRack2Blocked(this.space, this.firstx, this.lastx, this.firsty, this.lasty, this.firstDepth, this.lastDepth, this.blockadeType);
    }

    @Override
    public String toString() {
        return "BlockedRackLocations [" +
                "aisle=" + aisle +
                ", side=" + side +
                ", space=" + space +
                ", firstx=" + firstx +
                ", lastx=" + lastx +
                ", firsty=" + firsty +
                ", lasty=" + lasty +
                ", firstDepth=" + firstDepth +
                ", lastDepth=" + lastDepth +
                ", blockadeType=" + blockadeType +
                "]";
    }

    /**
     * Ten names in field declaration order, the same order toString prints them in.
     */
    public static String[] getFieldNames() {
        return new String[]{"aisle", "side", "space", "firstx", "lastx", "firsty", "lasty", "firstDepth", "lastDepth", "blockadeType"};
    }
}
