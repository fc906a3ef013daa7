/*
 * Describes one dimension class by its number and an upper limit maxValue. Equality, hash code and
 * ordering use number and the deprecated defaults flag but never maxValue, so two classes with the
 * same number but different limits are equal, and a hash set keeps only one.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class MfsDimensionClass implements Serializable, Comparable<MfsDimensionClass> {
    private static final long serialVersionUID = 1L;

    @PropertyTooltip("class number")
    protected int number;
    @PropertyTooltip(value = "maximum measurement (e.g. in gram or millimetre)")
    protected long maxValue;
    /**
     * Left out of JSON while false; it is not copied by deserialize and not shown in toString.
     */
    @Deprecated
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private boolean defaults;

    public MfsDimensionClass() {
        super();
    }

    public MfsDimensionClass(int number, long maxValue) {
        this();
        this.number = number;
        this.maxValue = maxValue;
    }

    /**
     * Copies only number and maxValue from the nested object; defaults is left unchanged.
     */
    @JsonProperty("com.dalmelix.simulation.entities.mfs.MfsDimensionClass")
    public void deserialize(MfsDimensionClass r) {
        number = r.getNumber();
        maxValue = r.getMaxValue();
    }

    public static String[] getFieldNames() {
        return new String[] { "number", "maxValue" };
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MfsDimensionClass) {
            MfsDimensionClass other = (MfsDimensionClass) obj;
            return new EqualsBuilder()
                    .append(number, other.getNumber()).append(defaults, other.defaults)
                    .isEquals();
        } else
            return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(number).append(defaults).toHashCode();
    }

    @Override
    public int compareTo(MfsDimensionClass o) {
        return new CompareToBuilder()
                .append(defaults, o.defaults).append(number, o.getNumber()).toComparison();
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(long value) {
        this.maxValue = value;
    }

    @Deprecated
    protected boolean isDefaults() {
        return defaults;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("number", number)
                .append("maxValue", maxValue)
                .toString();
    }
}
