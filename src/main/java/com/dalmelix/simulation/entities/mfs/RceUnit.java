/*
 * Names one RCE unit by a name, a type abbreviation, an RCE number and a unit number. The class
 * has getters but no setters, so after the no-argument constructor the names stay null and the
 * numbers zero until the protected fields are set. The four-argument constructor fills all four at
 * once. equals and hashCode both cover all four values.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * JsonTypeInfo with Id.NONE means no type id is added when this is written to JSON.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class RceUnit implements Serializable { // Overhead Unit
    private static final long serialVersionUID = 1L;

    @PropertyTooltip("RCE unit name")
    @StringProperty
    protected String unitName;

    /**
     * allowEmpty = false makes the editor require a type, picked from the overheadUnitTypes
     * suggestions or, through allowOther, typed freely.
     */
    @PropertyTooltip("Name (abbreviation) of the RCE unit type")
    @StringProperty(allowedProvider = "overheadUnitTypes", allowEmpty = false, allowOther = true)
    protected String unitType;

    @PropertyTooltip("RCE number")
    @IntegerProperty
    protected int rceNumber;

    @PropertyTooltip("RCE unit number")
    @IntegerProperty
    protected int unitNumber;

    // =================================== HELPERS ===================================

    public RceUnit() {
    }

    public RceUnit(String unitName, String unitType, int rceNumber, int unitNumber) {
        this.unitName = unitName;
        this.unitType = unitType;
        this.rceNumber = rceNumber;
        this.unitNumber = unitNumber;
    }

    /**
     * Returns a new array on each call listing the four field names in declaration order.
     */
    public static String[] getFieldNames() {
        return new String[]{
                "unitName",
                "unitType",
                "rceNumber",
                "unitNumber"
        };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Exact class match, so a subclass instance never equals an RceUnit; after that, all four
        // values must match, with two null names counting as equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RceUnit that = (RceUnit) o;

        return new EqualsBuilder()
                .append(unitType, that.unitType)
                .append(unitName, that.unitName)
                .append(rceNumber, that.rceNumber)
                .append(unitNumber, that.unitNumber)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four values equals compares, so equal units hash alike.
        return new HashCodeBuilder(17, 37)
                .append(unitType)
                .append(unitName)
                .append(rceNumber)
                .append(unitNumber)
                .toHashCode();
    }

    public String getUnitType() {
        return unitType;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getRceNumber() {
        return rceNumber;
    }

    public int getUnitNumber() {
        return unitNumber;
    }
}
