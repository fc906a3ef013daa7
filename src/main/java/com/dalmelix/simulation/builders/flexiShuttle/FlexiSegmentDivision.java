/*
 * Says how segments on one aisle side are divided: the side number, the segment numbers as
 * strings, and the ordered names of the compartments or lift sections that fill each listed
 * segment.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import java.io.Serializable;
import java.util.List;

public class FlexiSegmentDivision implements Serializable {

    private static final long serialVersionUID = 1L;

    int side;
    List<String> segments;
    List<String> segmentDivision;

    public FlexiSegmentDivision() {

    }

    /**
     * The lists are stored as passed, not copied. Lists the builders share stay shared, for
     * example the one segment list used by divisions on both sides.
     */
    public FlexiSegmentDivision(int side, List<String> segments, List<String> segmentDivision) {
        this.side = side;
        this.segments = segments;
        this.segmentDivision = segmentDivision;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public List<String> getSegments() {
        return segments;
    }

    public void setSegments(List<String> segments) {
        this.segments = segments;
    }

    public List<String> getSegmentDivision() {
        return segmentDivision;
    }

    public void setSegmentDivision(List<String> segmentDivision) {
        this.segmentDivision = segmentDivision;
    }

    @Override
    public String toString() {
        return "RackSegmentDivision{" +
                "side=" + side +
                ", segments=" + segments +
                ", segmentDivision=" + segmentDivision +
                '}';
    }

    public static String[] getFieldNames() {
        return new String[]{"side", "segments", "segmentDivision"};
    }
}
