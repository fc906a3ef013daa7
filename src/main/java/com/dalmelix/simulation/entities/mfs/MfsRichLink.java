/*
 * Describes one directed connection between two entities, identified by their id strings, plus its
 * MFS routing settings: a base cost, an item height limit, allowed and forbidden item types and
 * tags, a teleport mode with a distance, two lock rule names and a TCM ignore flag. Identity is
 * the ordered pair of endpoint names; equals, hashCode, toString and the isInputTo/isOutputFrom
 * checks look only at that pair. isRich reports whether any setting differs from its default.
 * getProperties exports each setting as a keyed, categorised editor property, and applyProperties
 * reads those same keys back into the fields.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.editor.BooleanProperty;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.ListProperty;
import com.dalmelix.simulation.editor.LongProperty;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.StringListProperty;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * MFS _Rich_ Link.
 * <p>
 * Holds the MFS link configuration of a connection going from the 'outputFrom' entity
 * to the 'inputTo' entity (routing cost, item restrictions, tags, teleport, lock rules).
 */
public class MfsRichLink implements Serializable, Cloneable, IPropertyContainer {

    private static final long serialVersionUID = 1L;

    /**
     * Marker value for the lock rule names meaning default naming; getProperties offers it as a
     * fixed choice, and hasSameLockRuleName never counts it as a match.
     */
    public static final String RULENAME_DEFAULT = "default";

    // ==================================== SIMULATION CONFIG ====================================

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @EntityIdReference
    protected String outputFromName;

    @EntityIdReference
    protected String inputToName;

    /**
     * Starts at 1, the value isRich treats as the default; the editor accepts 0 up to
     * Long.MAX_VALUE.
     */
    @PropertyTooltip("base MFS routing cost for this link (default=1)")
    protected long baseRoutingCost = 1;

    /**
     * 0 is both the field default and the no-restriction value, and NON_DEFAULT leaves it out of
     * JSON then; isRich counts only values above 0, so a negative height is not seen as custom.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("MFS routing: maximum item height (mm) allowed for this link.<br>" +
            "Default value 0 means there is no restriction.")
    protected long maxItemHeight;

    /**
     * All four lists start empty rather than null, because isRich calls isEmpty on them and clone
     * copies them without null checks.
     */
    @PropertyTooltip("(optional) MFS routing: allowed item types.<br>" +
            "if only certain item (LU) types are allowed here, specify the list of allowed types.")
    protected List<String> allowedItemTypes = new ArrayList<>();

    @PropertyTooltip("(optional) MFS routing: forbidden item types.<bt>" +
            "specify a list of item (LU) types which are not allowed here.")
    protected List<String> forbiddenItemTypes = new ArrayList<>();

    @PropertyTooltip("(optional) MFS routing tags concept: required tags")
    protected List<String> requiredTags = new ArrayList<>();

    @PropertyTooltip("(optional) MFS routing tags concept: forbidden tags")
    protected List<String> forbiddenTags = new ArrayList<>();

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("activates the teleport mode for this link")
    protected boolean teleport;

    /**
     * isRich does not look at this value, so a non-zero distance with teleport off still leaves
     * the link counted as default.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("teleport mode: emulated distance between entities which determines how long the teleport takes")
    protected double distance;

    /**
     * Starts as an empty string, not null, because isRich calls isEmpty on it; NON_EMPTY then
     * keeps it out of JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @PropertyTooltip("SDXP: MFS: connection routing lock rule to be activated automatically in the case of errors reported along this part of the route.<br>" +
            "- leave empty to disable lock rule creation,<br>" +
            "- select \"" + RULENAME_DEFAULT + "\" to enable default lock rule naming,<br>" +
            "- or set a custom name for the lock rule")
    protected String lockRuleNameAuto = "";

    /**
     * Same empty-string default and value rules as lockRuleNameAuto; hasSameLockRuleName checks
     * both names.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @PropertyTooltip("SDXP: MFS: connection routing lock rule to be provided for manual activation by the operator in case of long-term problem.<br>" +
            "- leave empty to disable lock rule creation,<br>" +
            "- select \"" + RULENAME_DEFAULT + "\" to enable default lock rule naming,<br>" +
            "- or set a custom name for the lock rule")
    protected String lockRuleNameManual = "";

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("WMS: (optional) if set TCM will ignore this link/edge for route calculation")
    protected boolean tcmIgnore;

    /**
     * Leaves both endpoint names null and every setting at its field initializer; the name-based
     * constructor chains through it.
     */
    protected MfsRichLink() {
    }

    /**
     * Returns a copy whose four lists are new ArrayList instances holding the same strings, so
     * adding or removing items on the clone leaves the original's lists unchanged. The class
     * implements Cloneable, so super.clone succeeds; the catch branch would instead build a link
     * from the endpoint names alone.
     */
    @Override
    public MfsRichLink clone() {
        MfsRichLink clone;
        try {
            clone = (MfsRichLink) super.clone();
        } catch (CloneNotSupportedException e) {
            clone = new MfsRichLink(outputFromName, inputToName);
        }
        // primitive and string fields are copied by super.clone(); only the lists need a deep copy
        clone.allowedItemTypes = new ArrayList<>(allowedItemTypes);
        clone.forbiddenItemTypes = new ArrayList<>(forbiddenItemTypes);
        clone.requiredTags = new ArrayList<>(requiredTags);
        clone.forbiddenTags = new ArrayList<>(forbiddenTags);
        return clone;
    }

    /**
     * Create a rich link which goes from 'outputFrom' node to 'inputTo' node.
     */
    public MfsRichLink(String outputFromName, String inputToName) {
        this();
        this.outputFromName = outputFromName;
        this.inputToName = inputToName;
    }

    public MfsRichLink(Entity outputFrom, Entity inputTo) {
        // Keeps only the entities' ids, not the entities, so later checks through isInputTo and
        // isOutputFrom compare ids.
        this(outputFrom.getId(), inputTo.getId());
    }

    /**
     * Indicates, if this link has (has at least one) custom (different from default) setting.
     */
    public boolean isRich() {
        // baseRoutingCost != 1 => rich
        if (baseRoutingCost != 1) return true;

        // maxItemHeight > 0 => rich
        if (maxItemHeight > 0) return true;

        // teleport => rich
        if (teleport) return true;

        // Any non-empty restriction list makes the link rich: a link with cost 1, height 0 and no
        // teleport but one forbidden tag still returns true at the next check.
        if (!allowedItemTypes.isEmpty() || !forbiddenItemTypes.isEmpty()) return true;
        if (!requiredTags.isEmpty() || !forbiddenTags.isEmpty()) return true;
        // An empty string means no lock rule, so only a set name, RULENAME_DEFAULT included,
        // counts as custom.
        if (!lockRuleNameAuto.isEmpty() || !lockRuleNameManual.isEmpty()) return true;
        if (tcmIgnore) return true;

        // no custom setting
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the ordered endpoint pair: two A->B links with different costs are
        // equal, while A->B and B->A are not. The instanceof test and reads through the other
        // side's getters let a subclass instance equal a base instance with the same names.
        if (obj instanceof MfsRichLink) {
            MfsRichLink other = (MfsRichLink) obj;
            return new EqualsBuilder()
                    .append(outputFromName, other.getOutputFromName())
                    .append(inputToName, other.getInputToName())
                    .isEquals();
        } else return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two names equals compares, so equal links share a hash code; renaming an
        // endpoint while the link is a key in a hash set or map leaves it under its old hash.
        return new HashCodeBuilder()
                .append(outputFromName)
                .append(inputToName)
                .hashCode();
    }

    public boolean isInputTo(Entity entity) {
        // A null entity gives false; otherwise the entity id must equal inputToName exactly, so a
        // link whose inputToName is null matches no entity.
        return entity != null && entity.getId().equals(inputToName);
    }

    public boolean isOutputFrom(Entity entity) {
        return entity != null && entity.getId().equals(outputFromName);
    }

    public boolean isLink(Entity entity) {
        // True when the entity sits at either end, regardless of direction.
        return isInputTo(entity) || isOutputFrom(entity);
    }

    // ================================================================= PROPERTIES

    @Override
    public List<Property> getProperties() {
        // Builds a new list on each call with one property per setting, under the keys
        // applyProperties reads back; the endpoint names are not exported, so the editor cannot
        // change them.
        List<Property> properties = new ArrayList<>();
        addProperty("MFS", new LongProperty("baseRoutingCost", baseRoutingCost, 0L, Long.MAX_VALUE), properties);
        addProperty("MFS", new LongProperty("maxItemHeight", maxItemHeight, 0L, Long.MAX_VALUE), properties);
        StringListProperty p = new StringListProperty("allowedItemTypes", allowedItemTypes);
        // Both item type lists share one provider of suggested names looked up under
        // itemTypeNames, and setAllowOther lets users enter types outside those suggestions.
        Function<IPropertyContainer, String[]> itemNamesProvider = PropertyEvaluator.getStringAllowedValuesProvider("itemTypeNames");
        p.setAllowedProvider(itemNamesProvider);
        p.setAllowOther(true);
        addProperty("MFS", p, properties);
        p = new StringListProperty("forbiddenItemTypes", forbiddenItemTypes);
        p.setAllowedProvider(itemNamesProvider);
        p.setAllowOther(true);
        addProperty("MFS", p, properties);
        addProperty("MFS", new StringListProperty("requiredTags", requiredTags), properties);
        addProperty("MFS", new StringListProperty("forbiddenTags", forbiddenTags), properties);
        addProperty("Teleport", new BooleanProperty("teleport", teleport), properties);
        addProperty("Teleport", new DoubleProperty("distance", distance, 0.0), properties);
        // Lock rule choices are the empty string (no rule) and RULENAME_DEFAULT; setAllowOther
        // also permits a custom name.
        String[] allowedRuleNames = new String[]{"", RULENAME_DEFAULT};
        StringProperty property = new StringProperty("lockRuleNameAuto", lockRuleNameAuto, allowedRuleNames);
        property.setAllowOther(true);
        addProperty("SDXP", property, properties);
        property = new StringProperty("lockRuleNameManual", lockRuleNameManual, allowedRuleNames);
        property.setAllowOther(true);
        addProperty("SDXP", property, properties);
        addProperty("WMS", new BooleanProperty("tcmIgnore", tcmIgnore), properties);
        return properties;
    }

    /**
     * Overwrites every exported setting by key and leaves the endpoint names untouched. Each key
     * from getProperties must be present: for the long, boolean and double fields a missing key
     * yields null, and unboxing it throws NullPointerException. Each value must also have the
     * expected runtime type, for example a Long for baseRoutingCost, or the assignment throws
     * ClassCastException.
     */
    public void applyProperties(List<Property> properties) {
        baseRoutingCost = getProperty("baseRoutingCost", Long.class, properties);
        maxItemHeight = getProperty("maxItemHeight", Long.class, properties);
        allowedItemTypes = getListProperty("allowedItemTypes", String.class, properties);
        forbiddenItemTypes = getListProperty("forbiddenItemTypes", String.class, properties);
        requiredTags = getListProperty("requiredTags", String.class, properties);
        forbiddenTags = getListProperty("forbiddenTags", String.class, properties);
        teleport = getProperty("teleport", Boolean.class, properties);
        distance = getProperty("distance", Double.class, properties);
        lockRuleNameAuto = getProperty("lockRuleNameAuto", String.class, properties);
        lockRuleNameManual = getProperty("lockRuleNameManual", String.class, properties);
        tcmIgnore = getProperty("tcmIgnore", Boolean.class, properties);
    }

    /**
     * Sets the category before appending, so the list order follows the order of calls in
     * getProperties.
     */
    protected void addProperty(String category, Property property, List<Property> properties) {
        property.setCategory(category);
        properties.add(property);
    }

    /**
     * Linear scan that returns the value of the first property whose key matches, or null when
     * none does. The Class argument is not consulted and the cast is unchecked, so a wrong value
     * type fails only where the caller uses the result.
     */
    protected <T> T getProperty(String key, Class T, List<Property> properties) {
        for (Property property : properties) {
            if (property.getKey().equals(key)) return (T) property.getValue();
        }
        return null;
    }

    /**
     * Same scan as getProperty, except that the matched property must be a ListProperty or the
     * cast throws ClassCastException; the list it returns is the one the property holds.
     */
    protected <T> List<T> getListProperty(String key, Class T, List<Property> properties) {
        for (Property property : properties) {
            if (property.getKey().equals(key)) return ((ListProperty) property).getList();
        }
        return null;
    }

    // ================================ GETTERS / SETTERS ================================

    public String getOutputFromName() {
        return outputFromName;
    }

    public void setOutputFromName(String outputFromName) {
        this.outputFromName = outputFromName;
    }

    public String getInputToName() {
        return inputToName;
    }

    public void setInputToName(String inputToName) {
        this.inputToName = inputToName;
    }

    public long getBaseRoutingCost() {
        return baseRoutingCost;
    }

    public void setBaseRoutingCost(long baseRoutingCost) {
        this.baseRoutingCost = baseRoutingCost;
    }

    public long getMaxItemHeight() {
        return maxItemHeight;
    }

    public void setMaxItemHeight(long maxItemHeight) {
        this.maxItemHeight = maxItemHeight;
    }

    /**
     * Returns the live field, not a copy, so callers that modify the list change this link.
     */
    public List<String> getAllowedItemTypes() {
        return allowedItemTypes;
    }

    /**
     * Stores the given list itself; isRich and clone expect it to be non-null.
     */
    public void setAllowedItemTypes(List<String> allowedItemTypes) {
        this.allowedItemTypes = allowedItemTypes;
    }

    public List<String> getForbiddenItemTypes() {
        return forbiddenItemTypes;
    }

    public void setForbiddenItemTypes(List<String> forbiddenItemTypes) {
        this.forbiddenItemTypes = forbiddenItemTypes;
    }

    public List<String> getRequiredTags() {
        return requiredTags;
    }

    public void setRequiredTags(List<String> requiredTags) {
        this.requiredTags = requiredTags;
    }

    public List<String> getForbiddenTags() {
        return forbiddenTags;
    }

    public void setForbiddenTags(List<String> forbiddenTags) {
        this.forbiddenTags = forbiddenTags;
    }

    public String getLockRuleNameAuto() {
        return lockRuleNameAuto;
    }

    public void setLockRuleNameAuto(String lockRuleNameAuto) {
        this.lockRuleNameAuto = lockRuleNameAuto;
    }

    public String getLockRuleNameManual() {
        return lockRuleNameManual;
    }

    public void setLockRuleNameManual(String lockRuleNameManual) {
        this.lockRuleNameManual = lockRuleNameManual;
    }

    /**
     * True when otherName equals either lock rule name; for example, "R1" matches a link whose
     * manual name is "R1". Null, empty and RULENAME_DEFAULT return false before any comparison, so
     * two links that both use default naming are not reported as sharing a name.
     */
    public boolean hasSameLockRuleName(String otherName) {
        if (StringUtils.isEmpty(otherName)) return false;
        if (RULENAME_DEFAULT.equals(otherName)) return false;
        return otherName.equals(lockRuleNameAuto) || otherName.equals(lockRuleNameManual);
    }

    public boolean isTeleport() {
        return teleport;
    }

    public void setTeleport(boolean teleport) {
        this.teleport = teleport;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isTcmIgnore() {
        return tcmIgnore;
    }

    public void setTcmIgnore(boolean tcmIgnore) {
        this.tcmIgnore = tcmIgnore;
    }

    @Override
    public String toString() {
        // Shows only the endpoint names, which is what equals compares.
        return new ToStringBuilder(this)
                .append("outputFrom", outputFromName)
                .append("inputTo", inputToName)
                .toString();
    }

    /**
     * Compact from->to form such as "A->B"; a null name prints as null.
     */
    public String toShortString() {
        return outputFromName + "->" + inputToName;
    }
}
