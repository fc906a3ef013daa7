/*
 * Holds the dimensions, depth-support layout and load limits of one named kind of rack compartment
 * or lift section. Fields are public, and most also have a getter and setter. Jackson can bind
 * them, also accepting the JSON name distanceToNextDepthSupportCouple for
 * distanceToNextDepthSupportGroup. Each of the four argument constructors after the full one takes
 * fewer arguments and supplies defaults: 2 supports per group, then -1 for the three limits, then
 * the support interval reused as the group distance. A no-arg instance instead has every number at
 * 0 and type null, so its limits are 0 rather than -1.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.io.Serializable;

public class CompartmentType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * type is the same string the builders' division lists use, for example "L", "M", "S" or a
     * LiftSegmentType name in the three-lift builder.
     */
    public String type;
    public int width;
    public int depth;
    public int height;
    public int depthSupportOffset;
    public int depthSupportInterval;
    /**
     * With this alias, Jackson fills the field from either distanceToNextDepthSupportGroup or
     * distanceToNextDepthSupportCouple in the input.
     */
    @JsonAlias("distanceToNextDepthSupportCouple")
    public int distanceToNextDepthSupportGroup;
    /**
     * The three limits are longs; every constructor that does not take them stores -1 in each.
     */
    public long maxTuFieldWeight;
    public long maxLoad;
    public long maxFieldLoad;
    /**
     * Neither this field nor distanceToNextDepthSupportGroup has a getter or setter, so code reads
     * and writes them through the public fields.
     */
    public int amountOfDepthSupportsInGroup;

    public CompartmentType() {

    }

    /**
     * Full form: every field comes from an argument. The distance argument is stored in
     * distanceToNextDepthSupportGroup even though its parameter name says couple.
     */
    public CompartmentType(int compartmentWidth,
                           int compartmentDepth,
                           int compartmentHeight,
                           int depthSupportOffset,
                           int depthSupportInterval,
                           int distanceToNextDepthSupportCouple,
                           long maxTuFieldWeight,
                           long maxLoad,
                           long maxFieldLoad,
                           int amountOfDepthSupportsInGroup,
                           String type) {
        this.width = compartmentWidth;
        this.depth = compartmentDepth;
        this.height = compartmentHeight;
        this.depthSupportOffset = depthSupportOffset;
        this.depthSupportInterval = depthSupportInterval;
        this.distanceToNextDepthSupportGroup = distanceToNextDepthSupportCouple;
        this.type = type;
        this.maxTuFieldWeight = maxTuFieldWeight;
        this.maxLoad = maxLoad;
        this.maxFieldLoad = maxFieldLoad;
        this.amountOfDepthSupportsInGroup = amountOfDepthSupportsInGroup;
    }

    /**
     * Same as the full form, but fixes amountOfDepthSupportsInGroup at 2.
     */
    public CompartmentType(int compartmentWidth,
                           int compartmentDepth,
                           int compartmentHeight,
                           int depthSupportOffset,
                           int depthSupportInterval,
                           int distanceToNextDepthSupportCouple,
                           long maxTuFieldWeight,
                           long maxLoad,
                           long maxFieldLoad,
                           String type) {
        this.width = compartmentWidth;
        this.depth = compartmentDepth;
        this.height = compartmentHeight;
        this.depthSupportOffset = depthSupportOffset;
        this.depthSupportInterval = depthSupportInterval;
        this.distanceToNextDepthSupportGroup = distanceToNextDepthSupportCouple;
        this.type = type;
        this.maxTuFieldWeight = maxTuFieldWeight;
        this.maxLoad = maxLoad;
        this.maxFieldLoad = maxFieldLoad;
        this.amountOfDepthSupportsInGroup = 2;
    }

    /**
     * Also omits the limits: maxTuFieldWeight, maxLoad and maxFieldLoad become -1, and each group
     * holds 2 supports.
     */
    public CompartmentType(int compartmentWidth,
                           int compartmentDepth,
                           int compartmentHeight,
                           int depthSupportOffset,
                           int depthSupportInterval,
                           int distanceToNextDepthSupportCouple,
                           String type) {
        this.width = compartmentWidth;
        this.depth = compartmentDepth;
        this.height = compartmentHeight;
        this.depthSupportOffset = depthSupportOffset;
        this.depthSupportInterval = depthSupportInterval;
        this.distanceToNextDepthSupportGroup = distanceToNextDepthSupportCouple;
        this.type = type;
        this.maxTuFieldWeight = -1;
        this.maxLoad = -1;
        this.maxFieldLoad = -1;
        this.amountOfDepthSupportsInGroup = 2;
    }

    /**
     * Shortest form: the group distance copies depthSupportInterval. Example: (1000, 1440, 500,
     * -1, -1, STORAGE name) yields a group distance of -1, all three limits at -1 and 2 supports
     * per group.
     */
    public CompartmentType(int compartmentWidth,
                           int compartmentDepth,
                           int compartmentHeight,
                           int depthSupportOffset,
                           int depthSupportInterval,
                           String type) {
        this.width = compartmentWidth;
        this.depth = compartmentDepth;
        this.height = compartmentHeight;
        this.depthSupportOffset = depthSupportOffset;
        this.depthSupportInterval = depthSupportInterval;
        this.distanceToNextDepthSupportGroup = depthSupportInterval;
        this.type = type;
        this.maxTuFieldWeight = -1;
        this.maxLoad = -1;
        this.maxFieldLoad = -1;
        this.amountOfDepthSupportsInGroup = 2;
    }

    /**
     * Eleven names with type first. toString prints type last and puts the fields in a different
     * order, so code that pairs these names with values must not follow toString's order.
     */
    public static String[] getFieldNames() {
        return new String[]{
                "type",
                "width",
                "depth",
                "height",
                "depthSupportOffset",
                "depthSupportInterval",
                "distanceToNextDepthSupportGroup",
                "amountOfDepthSupportsInGroup",
                "maxTuFieldWeight",
                "maxLoad",
                "maxFieldLoad"
        };
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDepthSupportOffset() {
        return depthSupportOffset;
    }

    public void setDepthSupportOffset(int depthSupportOffset) {
        this.depthSupportOffset = depthSupportOffset;
    }

    public int getDepthSupportInterval() {
        return depthSupportInterval;
    }

    public void setDepthSupportInterval(int depthSupportInterval) {
        this.depthSupportInterval = depthSupportInterval;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getMaxTuFieldWeight() {
        return maxTuFieldWeight;
    }

    public void setMaxTuFieldWeight(long maxTuFieldWeight) {
        this.maxTuFieldWeight = maxTuFieldWeight;
    }

    public long getMaxLoad() {
        return maxLoad;
    }

    public void setMaxLoad(long maxLoad) {
        this.maxLoad = maxLoad;
    }

    public long getMaxFieldLoad() {
        return maxFieldLoad;
    }

    public void setMaxFieldLoad(long maxFieldLoad) {
        this.maxFieldLoad = maxFieldLoad;
    }

    @Override
    public String toString() {
        return "CompartmentType{" +
                "width=" + width +
                ", depth=" + depth +
                ", height=" + height +
                ", depthSupportOffset=" + depthSupportOffset +
                ", depthSupportInterval=" + depthSupportInterval +
                ", distanceToNextDepthSupportGroup=" + distanceToNextDepthSupportGroup +
                ", amountOfDepthSupportsInGroup=" + amountOfDepthSupportsInGroup +
                ", maxTuFieldWeight=" + maxTuFieldWeight +
                ", maxLoad=" + maxLoad +
                ", maxFieldLoad=" + maxFieldLoad +
                ", type='" + type + '\'' +
                '}';
    }
}
