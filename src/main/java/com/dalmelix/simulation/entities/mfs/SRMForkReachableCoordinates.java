package com.dalmelix.simulation.entities.mfs;

import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

/**
 * Coordinates range which can be reached by non-colliding Forks/LHDs
 */
public class SRMForkReachableCoordinates implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fork/LHD (= part of the SRM) number
     */
    @PropertyTooltip("LDS/fork number")
    protected int lhdNumber;

    /**
     * First (=lowest) X coordinate accessible by the fork
     */
    @PropertyTooltip("first X coordinate accessible by the fork")
    protected int firstx;

    /**
     * Last (=highest) X coordinate accessible by the fork
     */
    @PropertyTooltip("last X coordinate accessible by the fork")
    protected int lastx;

    /**
     * First (=lowest) Y coordinate accessible by the fork
     */
    @PropertyTooltip("first Y coordinate accessible by the fork")
    protected int firsty;

    /**
     * Last (=highest) Y coordinate accessible by the fork
     */
    @PropertyTooltip("last Y coordinate accessible by the fork")
    protected int lasty;

    /**
     * Last (=highest) depth coordinate accessible by the fork
     */
    @PropertyTooltip("highest depth coordinate accessible by the fork")
    protected int lastDepth;

    /**
     * equals() and hashCode() are not overridden, so instances compare by identity in collections.
     */
    public SRMForkReachableCoordinates() {
    }

    /**
     * Argument order is the x pair, then the y pair, then depth. All are ints, so swapping two of
     * them still compiles. No check enforces first <= last. Depth has only an upper bound.
     */
    public SRMForkReachableCoordinates(int lhdNumber, int firstx, int lastx, int firsty, int lasty, int lastDepth) {
        this.lhdNumber = lhdNumber;
        this.firstx = firstx;
        this.lastx = lastx;
        this.firsty = firsty;
        this.lasty = lasty;
        this.lastDepth = lastDepth;
    }

    // ########################### GETTERS / SETTERS ###########################

    public int getLhdNumber() {
        return lhdNumber;
    }

    public void setLhdNumber(int lhdNumber) {
        this.lhdNumber = lhdNumber;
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

    public int getLastDepth() {
        return lastDepth;
    }

    public void setLastDepth(int lastDepth) {
        this.lastDepth = lastDepth;
    }

    @Override
    public String toString() {
        return "SRMForkReachableCoordinates [lhdNumber=" + lhdNumber + ", firstx=" + firstx + ", lastx=" + lastx
                + ", firsty=" + firsty + ", lasty=" + lasty + ", lastDepth=" + lastDepth + "]";
    }

    /**
     * Entries must match the field names exactly and follow the constructor's argument order.
     */
    public static String[] getFieldNames() {
        return new String[]{
                "lhdNumber",
                "firstx",
                "lastx",
                "firsty",
                "lasty",
                "lastDepth"
        };
    }

}
