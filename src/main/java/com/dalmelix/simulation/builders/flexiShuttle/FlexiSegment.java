package com.dalmelix.simulation.builders.flexiShuttle;

import java.io.Serializable;

/**
 * A segment of one side of a flexi aisle (a rack or a lift section, see FlexiSegmentType) from
 * xStart to xEnd in mm.
 */
public class FlexiSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    int segment;

    int side;

    int xStart;

    int xEnd;

    String type;

    public FlexiSegment() {
    }

    public FlexiSegment(int segment, int side, int xStart, int xEnd, String type) {
        this.segment = segment;
        this.side = side;
        this.xStart = xStart;
        this.xEnd = xEnd;
        this.type = type;
    }

    public int getSegment() {
        return segment;
    }

    public int getSide() {
        return side;
    }

    public int getxStart() {
        return xStart;
    }

    public int getxEnd() {
        return xEnd;
    }

    public String getType() {
        return type;
    }

    /**
     * The width in m, the unit of the entity positions the builder adds it to.
     */
    public double getWidth() {
        return (xEnd - xStart) / 1000.0;
    }

    @Override
    public String toString() {
        return "FlexiSegment [segment=" + segment + ", side=" + side + ", xStart=" + xStart + ", xEnd=" + xEnd + ", type=" + type + "]";
    }
}
