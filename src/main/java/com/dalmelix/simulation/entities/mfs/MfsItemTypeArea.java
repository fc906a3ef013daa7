/*
 * Holds a pairing of a rack group name and an item type name, written to JSON without type
 * information and compared by value. Both are plain strings whose editor hints offer known group
 * and item type names but also accept other text, and getFieldNames reports the two property names
 * in the order they are declared.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.EntityGroupNameReference;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class MfsItemTypeArea implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * names of all fields of this class.
     * 
     * @return names of all fields
     */
    public static String[] getFieldNames() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        return new String[]{"group", "itemType"};
    }

    @EntityGroupNameReference
    @PropertyTooltip("The name of a group of rack entities in which the item type may be stored.")
    @StringProperty(allowedProvider = "groupNames", allowOther = true)
    protected String        group;

    @PropertyTooltip("The name of an item type (e.g. BIN_SMALL) as defined in the general item type list.")
    @StringProperty(allowedProvider = "itemTypeNames", allowOther = true)
    protected String        itemType;

    public MfsItemTypeArea() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // base instance even when both fields match, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;

        final MfsItemTypeArea that = (MfsItemTypeArea) o;
        return new EqualsBuilder().append(group, that.group)
                .append(itemType, that.itemType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The same two fields that equals compares are appended here, so equal objects always get
        // equal hash codes; both builders accept null fields.
        return new HashCodeBuilder(17, 37).append(group).append(itemType).toHashCode();
    }

    public String getGroup() {
        return group;
    }

    public String getItemType() {
        return itemType;
    }

}
