/*
 * Holds the MFS settings of one group, keyed by group name: capacity-zone limits and routing
 * penalties, loop and location flags, and recirculation-area settings. Equality and hash code use
 * only the group name, so two instances with the same name but different settings are equal and
 * collapse into one entry in sets or maps. The constructor creates the list fields and both
 * direction objects, so the add methods and getters do not start from null, and it sets
 * WAITING_TIME as the entering policy. isRecircArea, which is derived from maxRecirculations,
 * feeds both isMfsGroup and getToolTip. getProperties creates the transient property list on first
 * use.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.entities.bin.RecircErrorExitDirection;
import com.dalmelix.simulation.entities.bin.RecircOverflowCfg;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * MFS-specific configuration of a group, identified by its group name.
 */
public class MfsGroup implements Serializable, IPropertyContainer {

    private static final long serialVersionUID = 1L;

    /**
     * The only field used by equals, hashCode and toString.
     */
    protected String groupName;

    /**
     * Jackson leaves fields marked NON_DEFAULT or NON_EMPTY out of the JSON it writes when they
     * hold a default or empty value, such as false, 0 or an empty list.
     */
    @JsonInclude(Include.NON_DEFAULT)
    @BooleanProperty(category = "MFS Capacity Zone", tooltip = "is this an MFS capacity zone group?")
    protected boolean capacityZone;

    /**
     * Created empty by the constructor; there is no setter here, so callers change the list
     * returned by getCheckPointNames directly.
     */
    @JsonInclude(Include.NON_EMPTY)
    @PropertyTooltip("optional list of specific check point names.<br>" +
            "If the list is empty, MFS determines check points automatically.")
    @EntityIdReference
    @ListProperty(category = "MFS Capacity Zone", clazz = String.class)
    protected List<String> checkPointNames;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("skip capacity check for this capacity zone?<br>" +
            "E.g. use the zone for load-balancing rather than capacity control zone.")
    @BooleanProperty(category = "MFS Capacity Zone")
    protected boolean skipCapacityCheck;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("the maximum load allowed for the capacity zone.<br>" +
            "0 means unlimited.")
    @LongProperty(category = "MFS Capacity Zone")
    protected long defaultMaxLoad;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("if the load exceeds this threshold then the default routing penalty and/or factor are applied")
    @LongProperty(category = "MFS Capacity Zone")
    protected long defaultRoutingPenaltyThreshold;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("routing penalty to apply if the load exceeds the default routing penalty threshold")
    @LongProperty(category = "MFS Capacity Zone")
    protected long defaultRoutingPenalty;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("load penalty factor to apply if the load exceeds the default routing penalty threshold")
    @LongProperty(category = "MFS Capacity Zone")
    protected long defaultRoutingLoadPenaltyFactor;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("should notifications from virtual scanners be tracked for this zone?<br>" +
            "default = false")
    @BooleanProperty(category = "MFS Capacity Zone")
    protected boolean trackVirtualScanners;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("should route be recalculated when waking up a TU which is waiting to enter the zone?<br>" +
            "default = false")
    @BooleanProperty(category = "MFS Capacity Zone")
    protected boolean replanRouteRequired;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("should new storage search be done when waking up a TU which is waiting to enter the zone?<br>" +
            "default = false")
    @BooleanProperty(category = "MFS Capacity Zone")
    protected boolean replanStorageRequired;

    /**
     * Because allowOther is set, the editor accepts any string besides the two listed, so code
     * reading this value cannot assume it names an MfsZoneEnteringPoliy constant.
     */
    @PropertyTooltip("name of the (java) capacity zone entering policy:<br>" +
            "WAITING_TIME - based on waiting times<br>" +
            "PRIORITY - based on transport priority")
    @StringProperty(category = "MFS Capacity Zone", allowed = {"PRIORITY", "WAITING_TIME"}, allowOther = true)
    protected String enteringPolicy;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("is this a movement counting group?")
    @BooleanProperty(category = "MFS Loop")
    protected boolean loopMovementCountingGroup;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("enable loop-obsoletion functionality for the movement counting group?")
    @BooleanProperty(category = "MFS Loop")
    protected boolean loopObsoletionEnabled;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("is this a location booking group?")
    @BooleanProperty(category = "MFS Location")
    protected boolean locationBookingGroup;

    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("is this a location tracking group?")
    @BooleanProperty(category = "MFS Location")
    protected boolean locationTrackingGroup;

    /**
     * Drives isRecircArea: only a value above 0 marks the group as a recirculation area. The
     * editor limits the value to 0 or more, but the setter accepts any int.
     */
    @JsonInclude(Include.NON_DEFAULT)
    @PropertyTooltip("PES: maximum recirculations an LU may take in this recirculation area.")
    @IntegerProperty(category = "Recirculation Area", min = 0)
    private int maxRecirculations = 0;

    @JsonInclude(Include.NON_EMPTY)
    @StringProperty(category = "Recirculation Area", tooltip = "SOC name of the recirculation counting location. (PCX: stationName)", allowedProvider = "recircReportingPointStationName", allowOther = true, allowOtherEmpty = true)
    private String countingLocation;

    /**
     * Both direction objects are created by the constructor, so they are non-null unless a setter
     * later replaces them with null.
     */
    @JsonInclude(Include.NON_DEFAULT)
    @EmbeddedProperties(key = "errorDirection", category = "Recirculation Area")
    private RecircErrorExitDirection errorDirection;

    @JsonInclude(Include.NON_DEFAULT)
    @EmbeddedProperties(key = "exitDirection", category = "Recirculation Area")
    private RecircErrorExitDirection exitDirection;

    /**
     * Grows through addPickingDirection or through the list returned by getPickingDirections;
     * there is no setter.
     */
    @JsonInclude(Include.NON_EMPTY)
    @PropertyTooltip("picking directions of the recirculation area (PCX: stationName:node)")
    @StringProperty(category = "Recirculation Area", allowedProvider = "recircDirectionMarkNodeName", allowOther = true)
    private List<String> pickingDirections;

    @JsonInclude(Include.NON_EMPTY)
    @PropertyTooltip("overflow modes of the recirculation area")
    @ListProperty(category = "Recirculation Area", clazz = RecircOverflowCfg.class)
    private List<RecircOverflowCfg> overflowConfigs;

    /**
     * The underlying property container.
     */
    protected transient List<Property> properties;

    /**
     * Sets the defaults and creates every list and direction object. The public constructor runs
     * this first through this(), so a named group starts with the same defaults.
     */
    protected MfsGroup() {
        checkPointNames = new ArrayList<String>();

        this.skipCapacityCheck = false;
        this.trackVirtualScanners = false;
        this.replanRouteRequired = false;
        this.replanStorageRequired = false;
        // Stored as the name of the enum constant, which is the same string form as the editor's
        // allowed values.
        this.enteringPolicy = MfsZoneEnteringPoliy.WAITING_TIME.name();

        this.errorDirection = new RecircErrorExitDirection();
        this.exitDirection = new RecircErrorExitDirection();
        this.pickingDirections = new ArrayList<>();
        this.overflowConfigs = new ArrayList<>();
    }

    public MfsGroup(final String groupName) {
        this();
        this.groupName = groupName;
    }

    /**
     * Checks if the group has a MFS-specific attribute set.
     *
     * @return {@code true} if the group has any of these, {@code false} otherwise.
     */
    public boolean isMfsGroup() {
        // Returns true as soon as any one role applies; for example, capacityZone false with
        // maxRecirculations 2 still returns true through isRecircArea. Routing penalties or
        // checkpoint names on their own do not make a group an MFS group.
        return capacityZone || loopMovementCountingGroup || locationBookingGroup || locationTrackingGroup || isRecircArea();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof MfsGroup) {
            final MfsGroup other = (MfsGroup) obj;
            // Only groupName is compared. EqualsBuilder treats two nulls as equal, so any two
            // groups without a name are equal to each other.
            return new EqualsBuilder().append(groupName, other.groupName).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from groupName alone so that it stays consistent with equals.
        return new HashCodeBuilder().append(groupName).hashCode();
    }

    @Override
    public List<Property> getProperties() {
        // The list is transient, so it is null after Java deserialization. Creating it here on
        // first use means callers always get a list, and later calls return that same list.
        if (properties == null) {
            properties = new ArrayList<Property>();
        }
        return properties;
    }

    /**
     * Returns the id, which in this case is the name of the group.
     *
     * @return The name of the group.
     * @deprecated use {@link #getGroupName()}
     */
    @Deprecated
    public String getId() {
        return getGroupName();
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isCapacityZone() {
        return capacityZone;
    }

    public void setCapacityZone(boolean capacityZone) {
        this.capacityZone = capacityZone;
    }

    public List<String> getCheckPointNames() {
        return checkPointNames;
    }

    public boolean isSkipCapacityCheck() {
        return skipCapacityCheck;
    }

    public void setSkipCapacityCheck(boolean skipCapacityCheck) {
        this.skipCapacityCheck = skipCapacityCheck;
    }

    public long getDefaultMaxLoad() {
        return defaultMaxLoad;
    }

    public void setDefaultMaxLoad(long defaultMaxLoad) {
        this.defaultMaxLoad = defaultMaxLoad;
    }

    public long getDefaultRoutingPenalty() {
        return defaultRoutingPenalty;
    }

    public void setDefaultRoutingPenalty(long defaultRoutingPenalty) {
        this.defaultRoutingPenalty = defaultRoutingPenalty;
    }

    public long getDefaultRoutingLoadPenaltyFactor() {
        return defaultRoutingLoadPenaltyFactor;
    }

    public void setDefaultRoutingLoadPenaltyFactor(long defaultRoutingLoadPenaltyFactor) {
        this.defaultRoutingLoadPenaltyFactor = defaultRoutingLoadPenaltyFactor;
    }

    public long getDefaultRoutingPenaltyThreshold() {
        return defaultRoutingPenaltyThreshold;
    }

    public void setDefaultRoutingPenaltyThreshold(long defaultRoutingPenaltyThreshold) {
        this.defaultRoutingPenaltyThreshold = defaultRoutingPenaltyThreshold;
    }

    public boolean isTrackVirtualScanners() {
        return trackVirtualScanners;
    }

    public void setTrackVirtualScanners(boolean trackVirtualScanners) {
        this.trackVirtualScanners = trackVirtualScanners;
    }

    public boolean isReplanRouteRequired() {
        return replanRouteRequired;
    }

    public void setReplanRouteRequired(boolean replanRouteRequired) {
        this.replanRouteRequired = replanRouteRequired;
    }

    public boolean isReplanStorageRequired() {
        return replanStorageRequired;
    }

    public void setReplanStorageRequired(boolean replanStorageRequired) {
        this.replanStorageRequired = replanStorageRequired;
    }

    public String getEnteringPolicy() {
        return enteringPolicy;
    }

    public void setEnteringPolicy(String enteringPolicy) {
        this.enteringPolicy = enteringPolicy;
    }

    public boolean isLoopMovementCountingGroup() {
        return loopMovementCountingGroup;
    }

    public boolean isLoopObsoletionEnabled() {
        return loopObsoletionEnabled;
    }

    public boolean isLocationBookingGroup() {
        return locationBookingGroup;
    }

    public boolean isLocationTrackingGroup() {
        return locationTrackingGroup;
    }

    public boolean isRecircArea() {
        // For example, maxRecirculations 3 gives true, while 0 (the default) or any negative value
        // set through the setter gives false.
        if (maxRecirculations > 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getMaxRecirculations() {
        return maxRecirculations;
    }

    public void setMaxRecirculations(int maxRecirculations) {
        this.maxRecirculations = maxRecirculations;
    }

    public String getCountingLocation() {
        return countingLocation;
    }

    public void setCountingLocation(String countingLocation) {
        this.countingLocation = countingLocation;
    }

    public RecircErrorExitDirection getErrorDirection() {
        return errorDirection;
    }

    public void setErrorDirection(RecircErrorExitDirection errorDirection) {
        this.errorDirection = errorDirection;
    }

    public RecircErrorExitDirection getExitDirection() {
        return exitDirection;
    }

    public void setExitDirection(RecircErrorExitDirection exitDirection) {
        this.exitDirection = exitDirection;
    }

    public List<String> getPickingDirections() {
        return pickingDirections;
    }

    public void addPickingDirection(String pickingDirection) {
        // Appends to the list created by the constructor; duplicates and nulls are kept.
        this.pickingDirections.add(pickingDirection);
    }

    public List<RecircOverflowCfg> getOverflowConfigs() {
        return overflowConfigs;
    }

    public void addOverflowConfig(RecircOverflowCfg overflowCfg) {
        // Appends without checking for duplicates or null.
        this.overflowConfigs.add(overflowCfg);
    }

    public String getToolTip() {
        // Builds the text from entries that each start with <br>, so it can follow other tooltip
        // text; for a group that is not a recirculation area the result stays empty. For example,
        // maxRecirculations 2 and countingLocation LOC1 produce text starting
        // "<br>RecircArea:recircArea=true<br>RecircArea:maxRecirculations=2<br>RecircArea:countingLocation=LOC1",
        // followed by the directions and lists in their toString form.
        String tooltip = "";

        if (isRecircArea()) {
            tooltip += "<br>RecircArea:recircArea=true";
            tooltip += "<br>RecircArea:maxRecirculations=" + maxRecirculations;
            tooltip += "<br>RecircArea:countingLocation=" + countingLocation;
            tooltip += "<br>RecircArea:errorDirection=" + errorDirection;
            tooltip += "<br>RecircArea:exitDirection=" + exitDirection;
            tooltip += "<br>RecircArea:pickingDirections=" + pickingDirections;
            tooltip += "<br>RecircArea:overflowConfigs=" + overflowConfigs;
        }
        return tooltip;
    }

    @Override
    public String toString() {
        // Prints only the name, for example MfsGroup[group=G1], and none of the settings.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("group", groupName).toString();
    }

}
