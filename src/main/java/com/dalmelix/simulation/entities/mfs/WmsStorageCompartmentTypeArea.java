/*
 * Pairs a rack entity group name with the name of a WMS storage compartment type, and compares
 * instances by value on both fields. Only getters are present, so the fields are set by whatever
 * populates them, not through this class's API. getFieldNames gives the two-column order.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.EntityGroupNameReference;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Id.NONE tells Jackson to write and read this type without any type identifier.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class WmsStorageCompartmentTypeArea implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The value is a rack group name, offered from the "groupNames" provider, but allowOther also
     * accepts names that are not in that list.
     */
    @EntityGroupNameReference
    @PropertyTooltip("The name of a group of rack entities to which a WMS storage compartment type is assigned.")
    @StringProperty(allowedProvider = "groupNames", allowOther = true)
    protected String group;

    @PropertyTooltip("The name of an existing WMS storage compartment type.")
    protected String storageCompartmentType;

    public static String[] getFieldNames() {
        return new String[] { "group", "storageCompartmentType" };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        WmsStorageCompartmentTypeArea that = (WmsStorageCompartmentTypeArea) o;
        // The comparison is null-safe on both fields. Because it checks getClass, a subclass
        // instance never equals a plain instance.
        return new EqualsBuilder().append(group, that.group)
                                  .append(storageCompartmentType, that.storageCompartmentType)
                                  .isEquals();
    }

    @Override
    public int hashCode() {
        // The hash is built from the same two fields as equals, so equal instances hash alike and
        // work as set or map keys.
        return new HashCodeBuilder(17, 37).append(group)
                                          .append(storageCompartmentType)
                                          .toHashCode();
    }

    public String getGroup() {
        return group;
    }

    public String getStorageCompartmentType() {
        return storageCompartmentType;
    }

}
