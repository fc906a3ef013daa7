/*
 * Describes one rack field as an x range plus load and depth-support hints. Each end of the range
 * is a string that is either the exact wildcard "*", which leaves that end open, or an integer.
 * matches tests a coordinate against the range, hasXRange reports whether both ends are concrete,
 * and onValidate appends problems to a list the caller passes in. Every constructor chains down to
 * the full one, which first runs the no-argument constructor to set defaults. Equality and hashing
 * look only at startx and stopx, so two fields with the same range but different loads are equal,
 * for example as set or map keys.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class MfsRackField implements Serializable {
    private static final long   serialVersionUID = 1L;

    /** case sensitive wildcard character used as open range for x */
    protected static final String WILDCARD           = "*";

    /**
     * names of all fields of this class.
     * 
     * @return names of all fields
     */
    public static String[] getFieldNames() {
        // Fourteen names, one for each declared property. The order here differs from the
        // declaration order.
        return new String[]{"startx", "stopx", "maxTuWeight", "maxLoad", "maxFieldLoad", "rackFieldNumber",
                "rackSection",
                "offsetToFirstDepthSupport", "intervalOfDepthSupport", "distanceToNextDepthSupportGroup",
                "amountOfDepthSupportsInGroup", "loadBearingTower", "minReachableX", "maxReachableX"};
    }

    /**
     * Kept as a string so it can hold the wildcard; numeric readers go through getStartxAsInt.
     */
    @PojoListPropertyDefault(WILDCARD)
    @PropertyTooltip("start X coordinate of the rack field")
    protected String                                 startx;

    @PojoListPropertyDefault(WILDCARD)
    @PropertyTooltip("stop X coordinate of the rack field")
    protected String                                stopx;

    /**
     * The editor default, the constructor default and the IntegerProperty minimum are all zero, so
     * an unset load hint stays at zero.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PojoListPropertyDefault("0")
    @PropertyTooltip("optional maximum field load restriction hint for MFS (block load for Orbiter)")
    @IntegerProperty(min = 0)
    protected long                                   maxFieldLoad;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PojoListPropertyDefault("0")
    @PropertyTooltip("optional maximum compartment load restriction hint for MFS (channel load for Orbiter)")
    @IntegerProperty(min = 0)
    protected long                                   maxLoad;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PojoListPropertyDefault("0")
    @PropertyTooltip("optional maximum TU weight restriction hint for MFS")
    @IntegerProperty(min = 0)
    protected long                                   maxTuWeight;

    @PojoListPropertyDefault("0")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("number of the rack field in ascending X direction")
    @IntegerProperty(min = 0)
    protected int                                   rackFieldNumber;

    /**
     * The JsonAlias lets input that uses the key trunkName fill this field, and getTrunkName reads
     * it back. It defaults to an empty string rather than null.
     */
    @PojoListPropertyDefault("")
    @JsonInclude(JsonInclude.Include.USE_DEFAULTS)
    @JsonAlias("trunkName")
    @PropertyTooltip("Flexi-Shuttle-Matrix: name of rack section this field belongs to")
    protected String                                rackSection;

    @PojoListPropertyDefault("150")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Flexi-Shuttle: offset from compartment start to first depth support [mm] (hint for MFS)")
    @IntegerProperty(min = 0)
    protected long                                   offsetToFirstDepthSupport = 150;

    @PojoListPropertyDefault("150")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Flexi-Shuttle: distance between depth support [mm] (hint for MFS)")
    @IntegerProperty(min = 0)
    protected long                                   intervalOfDepthSupport    = 150;

    @PojoListPropertyDefault("false")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Flexi-Shuttle: indication if tower of rack fields is load bearing (hint for MFS)")
    protected boolean                              loadBearingTower = false;

    /**
     * No constructor parameter sets this or maxReachableX. They keep -1 until the setter or
     * deserialize changes them.
     */
    @PojoListPropertyDefault("-1")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Flexi-Shuttle: minimum reachable X of field [mm] (absolute x measurements, hint for MFS)")
    protected long                                    minReachableX    = -1;

    @PojoListPropertyDefault("-1")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Flexi-Shuttle: maximum reachable X of field [mm] (absolute x measurements, hint for MFS)")
    protected long                                    maxReachableX    = -1;
    
    /**
     * Input may use either listed key and still fills this field;
     * getDistanceToNextDepthSupportCouple returns the same value.
     */
    @JsonAlias({"distanceToNextDepthSupportCouple", "distanceToNextDepthSupportGroup"})
    @PojoListPropertyDefault("0")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Flexi-Shuttle: distance between depth support group [mm] (hint for MFS)")
    @IntegerProperty(min = 0)
    private long                                    distanceToNextDepthSupportGroup;
    
    /**
     * Include.ALWAYS writes this property even when it holds a default, unlike the NON_DEFAULT
     * properties around it.
     */
    @PojoListPropertyDefault("2")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    @PropertyTooltip("Flexi-Shuttle: amount of depth supports in a group (hint for MFS)")
    @IntegerProperty(min = 0)
    private long                                    amountOfDepthSupportsInGroup;

    /**
     * Sets every default to the same value as its PojoListPropertyDefault annotation, so an object
     * built in code starts out like a new row in the editor.
     */
    public MfsRackField() {
        startx = WILDCARD;
        stopx = WILDCARD;
        maxFieldLoad = 0;
        maxLoad = 0;
        maxTuWeight = 0;
        rackFieldNumber = 0;
        rackSection = "";
        offsetToFirstDepthSupport = 150;
        intervalOfDepthSupport = 150;
        distanceToNextDepthSupportGroup = 0;
        amountOfDepthSupportsInGroup = 2;
        loadBearingTower = false;
        minReachableX = -1;
        maxReachableX = -1;
    }

    public MfsRackField(String startx, String stopx) {
        // The chain passes 0 for offsetToFirstDepthSupport and intervalOfDepthSupport. A field
        // built from just a range therefore ends with those two at 0, not the 150 that the
        // no-argument constructor sets.
        this(startx, stopx, 0, 0, 0, "", 0, 0, false);
    }

    @Deprecated
    public MfsRackField(String startx, String stopx, long maxLoad, long maxTuWeight, int rackFieldNumber,
                        long offsetToFirstDepthSupport, long intervalOfDepthSupport,
                        boolean loadBearingTower) {
        // Same as the nine-argument form, with an empty rackSection.
        this(startx, stopx, maxLoad, maxTuWeight, rackFieldNumber, "", offsetToFirstDepthSupport,
                intervalOfDepthSupport, loadBearingTower);
    }

    @Deprecated
    public MfsRackField(String startx, String stopx, long maxLoad, long maxTuWeight, int rackFieldNumber,
                        String rackSection, long offsetToFirstDepthSupport, long intervalOfDepthSupport,
                        boolean loadBearingTower) {
        // Fills maxFieldLoad and the depth-support group distance with 0. In the longer forms
        // maxFieldLoad comes before maxLoad, so the first numeric argument here lands in maxLoad.
        this(startx, stopx, 0, maxLoad, maxTuWeight, rackFieldNumber, rackSection, offsetToFirstDepthSupport,
                intervalOfDepthSupport, 0, loadBearingTower);
    }
    
    @Deprecated
    public MfsRackField(String startx, String stopx, long maxFieldLoad, long maxLoad, long maxTuWeight, int rackFieldNumber,
            String rackSection, long offsetToFirstDepthSupport, long intervalOfDepthSupport,
            long distanceToNextDepthSupportCouple, boolean loadBearingTower) {
        // Adds amountOfDepthSupportsInGroup as 2, the same default the no-argument constructor
        // uses.
        this(startx, stopx, maxFieldLoad, maxLoad, maxTuWeight, rackFieldNumber, rackSection, offsetToFirstDepthSupport, intervalOfDepthSupport,
                distanceToNextDepthSupportCouple, loadBearingTower, 2);
        }

    public MfsRackField(String startx, String stopx, long maxFieldLoad, long maxLoad, long maxTuWeight, int rackFieldNumber,
                        String rackSection, long offsetToFirstDepthSupport, long intervalOfDepthSupport,
                        long distanceToNextDepthSupportGroup, boolean loadBearingTower, int amountOfDepthSupportsInGroup) {
        // Running the no-argument constructor first gives minReachableX and maxReachableX their -1
        // default, since no parameter here covers them.
        this();
        this.startx = startx;
        this.stopx = stopx;
        this.maxFieldLoad = maxFieldLoad;
        this.maxLoad = maxLoad;
        this.maxTuWeight = maxTuWeight;
        this.rackFieldNumber = rackFieldNumber;
        this.rackSection = rackSection;
        this.offsetToFirstDepthSupport = offsetToFirstDepthSupport;
        this.intervalOfDepthSupport = intervalOfDepthSupport;
        this.loadBearingTower = loadBearingTower;
        this.distanceToNextDepthSupportGroup = distanceToNextDepthSupportGroup;
        this.amountOfDepthSupportsInGroup = amountOfDepthSupportsInGroup;
    }

    @JsonProperty("com.dalmelix.simulation.entities.mfs.MfsRackField")
    public void deserialize(MfsRackField r) {
        this.startx = r.getStartx();
        this.stopx = r.getStopx();
        this.maxFieldLoad = r.getMaxFieldLoad();
        this.maxLoad = r.getMaxLoad();
        this.maxTuWeight = r.getMaxTuWeight();
        this.rackFieldNumber = r.getRackFieldNumber();
        this.rackSection = r.getRackSection();
        this.offsetToFirstDepthSupport = r.getOffsetToFirstDepthSupport();
        this.intervalOfDepthSupport = r.getIntervalOfDepthSupport();
        this.loadBearingTower = r.isLoadBearingTower();
        this.distanceToNextDepthSupportGroup = r.getDistanceToNextDepthSupportGroup();
        this.amountOfDepthSupportsInGroup = r.getAmountOfDepthSupportsInGroup();
        this.minReachableX = r.getMinReachableX();
        this.maxReachableX = r.getMaxReachableX();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof admits subclasses, and only the two range strings are compared; null strings
        // compare equal to each other.
        if (obj instanceof MfsRackField) {
            MfsRackField other = (MfsRackField) obj;
            return new EqualsBuilder().append(this.startx, other.getStartx()).append(this.stopx, other.getStopx())
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so the two stay consistent.
        return new HashCodeBuilder().append(this.startx).append(this.stopx).toHashCode();
    }

    /**
     * Never throws on bad text, because both parse helpers turn parse failures into -1. Trace
     * startx "10", stopx "*": the mixed-wildcard MEDIUM message is added, then 10 > -1 adds a HIGH
     * range message as well. With both ends "*", -1 > -1 is false and nothing is added. With
     * startx "*" and stopx "10", no message is added.
     */
    public void onValidate(Entity entity, String fieldName, List<ValidationMessage> results) {
        if (!WILDCARD.equals(startx)) {
            if (WILDCARD.equals(stopx)) {
                results.add(new ValidationMessage(entity, fieldName,
                        "either use wildcards for startx and stopx or use integer values for both: " + startx + ", "
                                + stopx,
                        ValidationMessage.Severity.MEDIUM));
            }
            // Non-numeric text parses to -1, so it is reported here in the same way as a negative
            // number.
            if (getStartxAsInt() < 0) {
                results.add(new ValidationMessage(entity, fieldName,
                        "illegal value for startx: use either wildcard or integer value >= 0: " + startx,
                        ValidationMessage.Severity.MEDIUM));
            }
        }
        // startx is not involved here: a concrete stopx with a wildcard startx is accepted unless
        // stopx is negative or not a number.
        if (!WILDCARD.equals(stopx) && getStopxAsInt() < 0) {
            results.add(new ValidationMessage(entity, fieldName,
                    "illegal value for stopx: use either wildcard or integer value >= 0: " + stopx,
                    ValidationMessage.Severity.MEDIUM));
        }
        // Runs for every combination of wildcard and number, and a wildcard reads as -1. So a
        // concrete startx of 0 or more with a wildcard stopx always trips this check.
        if (getStartxAsInt() > getStopxAsInt()) {
            results.add(new ValidationMessage(entity, fieldName,
                    "illegal x range for field in coordinate space: " + startx + " > " + stopx,
                    ValidationMessage.Severity.HIGH));
        }
    }

    /**
     * Checks only for the wildcard. Non-numeric text such as "abc" still counts as a concrete end.
     */
    public boolean hasXRange() {

        if (!WILDCARD.equals(startx)) {
            if (!WILDCARD.equals(stopx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An open end accepts any x. Trace startx "10", stopx "*": x = 5 fails the lower bound, and x
     * = 100 passes because the upper check is skipped. A non-numeric startx reads as -1, so it
     * accepts every x of -1 or more.
     */
    public boolean matches(int x) {
        if (!WILDCARD.equals(startx)) {
            if (x < getStartxAsInt()) {
                return false;
            }
        }
        if (!WILDCARD.equals(stopx)) {
            if (x > getStopxAsInt()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The wildcard itself also yields -1 because it is not a number, so callers test for it before
     * comparing. A null startx also ends up at -1, since Integer.parseInt throws
     * NumberFormatException for null.
     */
    public int getStartxAsInt() {
        try {
            return Integer.parseInt(startx);
        } catch (NumberFormatException e) {
            return -1; // invalid value, caught by validation
        }
    }

    /**
     * Same mapping as getStartxAsInt: a wildcard, null or non-numeric stopx gives -1.
     */
    public int getStopxAsInt() {
        try {
            return Integer.parseInt(stopx);
        } catch (NumberFormatException e) {
            return -1; // invalid value, caught by validation
        }
    }

    public String getStartx() {
        return startx;
    }

    public void setStartx(String startx) {
        this.startx = startx;
    }

    public String getStopx() {
        return stopx;
    }

    public void setStopx(String stopx) {
        this.stopx = stopx;
    }

    public long getMaxFieldLoad() {
        return maxFieldLoad;
    }

    public void setMaxFieldLoad(long maxFieldLoad) {
        this.maxFieldLoad = maxFieldLoad;
    }

    public long getMaxLoad() {
        return maxLoad;
    }

    public void setMaxLoad(long maxLoad) {
        this.maxLoad = maxLoad;
    }

    public long getMaxTuWeight() {
        return maxTuWeight;
    }

    public void setMaxTuWeight(long maxTuWeight) {
        this.maxTuWeight = maxTuWeight;
    }

    public int getRackFieldNumber() {
        return rackFieldNumber;
    }

    public void setRackFieldNumber(int rackFieldNumber) {
        this.rackFieldNumber = rackFieldNumber;
    }

    /**
     * Returns the same rackSection value that the trunkName alias fills on input.
     */
    @Deprecated
    public String getTrunkName() {
        return rackSection;
    }

    public String getRackSection() {
        return rackSection;
    }

    public void setRackSection(String rackSection) {
        this.rackSection = rackSection;
    }

    public long getOffsetToFirstDepthSupport() {
        return offsetToFirstDepthSupport;
    }

    public void setOffsetToFirstDepthSupport(long offsetToFirstDepthSupport) {
        this.offsetToFirstDepthSupport = offsetToFirstDepthSupport;
    }

    public long getIntervalOfDepthSupport() {
        return intervalOfDepthSupport;
    }

    public void setIntervalOfDepthSupport(long intervalOfDepthSupport) {
        this.intervalOfDepthSupport = intervalOfDepthSupport;
    }

    public boolean isLoadBearingTower() {
        return loadBearingTower;
    }

    public long getMaxReachableX() {
        return maxReachableX;
    }

    /**
     * The parameter name differs from the field, but the value goes into maxReachableX.
     */
    public void setMaxReachableX(long reachFrontBound) {
        this.maxReachableX = reachFrontBound;
    }

    public long getMinReachableX() {
        return minReachableX;
    }

    /**
     * Stores the value in minReachableX.
     */
    public void setMinReachableX(long reachRearBound) {
        this.minReachableX = reachRearBound;
    }
    
    public long getDistanceToNextDepthSupportGroup(){
    	return distanceToNextDepthSupportGroup;
    }
    
    /**
     * Reads the same field as getDistanceToNextDepthSupportGroup.
     */
    public long getDistanceToNextDepthSupportCouple(){
        return getDistanceToNextDepthSupportGroup();
    }

    public void setDistanceToNextDepthSupportGroup(long distanceToNextSupportGroup){
    	this.distanceToNextDepthSupportGroup = distanceToNextSupportGroup;
    }
    
    public long getAmountOfDepthSupportsInGroup(){
        return amountOfDepthSupportsInGroup;
    }

    /**
     * Accepts a long, while the full constructor takes an int for the same property.
     */
    public void setAmountOfDepthSupportsInGroup(long amountOfDepthSupportsInGroup){
        this.amountOfDepthSupportsInGroup = amountOfDepthSupportsInGroup;
    }

    @Override
    public String toString() {
        // Lists twelve of the fourteen properties; minReachableX and maxReachableX do not appear
        // in the output.
        return new ToStringBuilder(this).append("startx", startx)
                .append("stopx", stopx)
                .append("maxFieldLoad", maxFieldLoad)
                .append("maxLoad", maxLoad)
                .append("maxTuWeight", maxTuWeight)
                .append("rackFieldNumber", rackFieldNumber)
                .append("rackSection", rackSection)
                .append("offsetToFirstDepthSupport", offsetToFirstDepthSupport)
                .append("intervalOfDepthSupport", intervalOfDepthSupport)
                .append("distanceToNextDepthSupportGroup", distanceToNextDepthSupportGroup)
                .append("loadBearingTower", loadBearingTower)
                .append("amountOfDepthSupportsInGroup", amountOfDepthSupportsInGroup)
                .toString();
    }

}
