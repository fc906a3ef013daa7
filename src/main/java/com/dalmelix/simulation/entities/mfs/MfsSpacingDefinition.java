/*
 * Holds one row of a rack spacing table: a group name, plus five minimum distances that apply to
 * every rack in that group. Three of them are margins from compartment borders, sideways, at the
 * front and at the rear, and two are gaps between neighbouring units. The editor annotations keep
 * the distances non-negative and suggest group names, and JsonTypeInfo with Id.NONE means no type
 * id is written for it in JSON. getFieldNames names the six fields in declaration order, and
 * equals and hashCode cover all six, so two rows match only when every value does.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.EntityGroupNameReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Configuration of spacing to be used between LUs put to the particular flexi racks.
 * <p>
 * Each spacing parameter set (= row in the table) will be used for any rack which name is listed in "group" row of the table.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class MfsSpacingDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Names come as suggestions from the groupNames provider, but allowOther accepts any text, so
     * the value need not be one of the suggested names.
     */
    @EntityGroupNameReference
    @PropertyTooltip("The name of a group of Flexi rack entities in which this spacing definition should be used")
    @StringProperty(allowedProvider = "groupNames", allowOther = true)
    protected String group;

    /**
     * min = 0 keeps each margin non-negative in the editor; values are whole millimetres.
     */
    @PropertyTooltip("minimal space [mm] between the left/right compartment border (x-direction) and the first/last TU")
    @IntegerProperty(min = 0)
    protected int marginX;

    @PropertyTooltip("minimal space [mm] between the front compartment border next to the aisle (z-direction) and the first TU")
    @IntegerProperty(min = 0)
    protected int marginZFront;

    @PropertyTooltip("minimal space [mm] between the rear compartment border (z-direction) and the deepest TU")
    @IntegerProperty(min = 0)
    protected int marginZRear;

    /**
     * Padding is the gap between adjacent units, while the margins above are gaps between a unit
     * and a compartment border.
     */
    @PropertyTooltip("minimal space [mm] between two neighbouring TUs in x-direction")
    @IntegerProperty(min = 0)
    protected int paddingX;

    @PropertyTooltip("minimal space [mm] between two neighbouring TUs in z-direction")
    @IntegerProperty(min = 0)
    protected int paddingZ;


    /**
     * Returns a new array on each call whose entries match the six field names exactly, in
     * declaration order; adding or renaming a field means updating this list too.
     */
    public static String[] getFieldNames() {
        return new String[]{
                "group",
                "marginX",
                "marginZFront",
                "marginZRear",
                "paddingX",
                "paddingZ"
        };
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses getClass rather than instanceof, so a subclass instance never equals a base
        // instance even when all values match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MfsSpacingDefinition that = (MfsSpacingDefinition) o;

        return new EqualsBuilder()
                .append(marginX, that.marginX)
                .append(marginZFront, that.marginZFront)
                .append(marginZRear, that.marginZRear)
                .append(paddingX, that.paddingX)
                .append(paddingZ, that.paddingZ)
                .append(group, that.group)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // 17 and 37 are the builder's seed and multiplier; the six fields hashed are the ones
        // equals compares, so equal rows get equal hash codes.
        return new HashCodeBuilder(17, 37)
                .append(group)
                .append(marginX)
                .append(marginZFront)
                .append(marginZRear)
                .append(paddingX)
                .append(paddingZ)
                .toHashCode();
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getMarginX() {
        return marginX;
    }

    public void setMarginX(int marginX) {
        this.marginX = marginX;
    }

    public int getMarginZFront() {
        return marginZFront;
    }

    public void setMarginZFront(int marginZFront) {
        this.marginZFront = marginZFront;
    }

    public int getMarginZRear() {
        return marginZRear;
    }

    public void setMarginZRear(int marginZRear) {
        this.marginZRear = marginZRear;
    }

    public int getPaddingX() {
        return paddingX;
    }

    public void setPaddingX(int paddingX) {
        this.paddingX = paddingX;
    }

    public int getPaddingZ() {
        return paddingZ;
    }

    public void setPaddingZ(int paddingZ) {
        this.paddingZ = paddingZ;
    }
}
