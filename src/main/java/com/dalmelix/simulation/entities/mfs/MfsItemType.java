/*
 * Describes an item type known to MFS: the SOC type id it maps to, its outer dimensions in
 * millimetres (with separate top and bottom values for conical shapes), and its empty and maximum
 * weights in grams. Identity is the name alone, because equals and hashCode ignore every other
 * field, so two types with the same name are equal even when their SOC ids or sizes differ.
 * getFieldNames lists the configurable fields in a fixed order, and isStorable answers true for
 * every instance without reading any field.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An item type known to MFS, identified by its name and mapped to a type id
 * used in the SOC communication.
 * <p>
 * Note: property 'storable' is ignored during JSON processing; every item type
 *       is storable.
 */
@JsonIgnoreProperties(value = {"storable"})
public class MfsItemType implements Serializable {

    private static final long serialVersionUID = 1L;

    @PropertyTooltip("name of the type for MFS")
    protected String name;

    // Not part of equality, so changing it does not change how the type matches in sets or maps.
    @PropertyTooltip("type id for communication with the SOC")
    protected int socId;

    // Returns a new array on each call, so a caller may change or reorder it without affecting
    // other callers. It holds the twelve settable fields in this order and leaves out storable,
    // whose value isStorable fixes.
    public static String[] getFieldNames() {
        return new String[]{ "name", "socId", "defaultForSocId", "length", "lengthBottom", "width", "widthBottom",
                "height", "heightBottom", "emptyWeight", "maxWeight", "barcodePrefix" };
    }

    // Starts as true, so a new type is marked as the default for its socId until this is set
    // otherwise.
    @PropertyTooltip("is this the default item type for this SOC id?")
    protected boolean defaultForSocId = true;

    // The editor rejects negative sizes and weights through min = 0, but the setters themselves
    // accept any long.
    @PropertyTooltip("length [mm] of an item (typically empty) of this type.<br>" +
            "For a conical type this is the top measurement.")
    @LongProperty(min = 0)
    protected long length;

    @PropertyTooltip("width [mm] of an item (typically empty) of this type.<br>" +
            "For a conical type this is the top measurement.")
    @LongProperty(min = 0)
    protected long width;

    @PropertyTooltip("height [mm] of an item (typically empty) of this type.<br>" +
            "For a conical type this is the top measurement.")
    @LongProperty(min = 0)
    protected long height;

    @PropertyTooltip("for a conical type: the bottom length [mm] of an item of this type.<br>" +
            "Not relevant for non-conical types.")
    @LongProperty(min = 0)
    protected long lengthBottom;

    @PropertyTooltip("for a conical type: the bottom width [mm] of an item of this type.<br>" +
            "Not relevant for non-conical types.")
    @LongProperty(min = 0)
    protected long widthBottom;

    // For example, lengthBottom 300, widthBottom 200 and heightBottom 50 together with length 400
    // and width 300 describe a 300 by 200 mm base that stays constant up to 50 mm, under a 400 by
    // 300 mm top.
    @PropertyTooltip("for a conical type: the height [mm] of the the base of an item if this type.<br>" +
            "The base is defined by lengthBottom and widthBottom which are constant up to heightBottom.<br>" +
            "Not relevant for non-conical types.")
    @LongProperty(min = 0)
    protected long heightBottom;

    @PropertyTooltip("empty weight [g] of an item of this type")
    @LongProperty(min = 0)
    protected long emptyWeight;

    @PropertyTooltip("maximum weight [g] of an item of this type")
    @LongProperty(min = 0)
    protected long maxWeight;

    // Still stored and settable; the deprecation mark is on the field and the getter only, not on
    // the setter.
    @Deprecated(since = "OBTEDOR 5.16")
    @PropertyTooltip("optional barcode prefix to be used by MFS for identifying this type.<br>" +
                     "Deprecated! This feature is no longer used by MFS from version 5.16.<br>" +
                     "Use WMS Loading Unit Assignments instead.")
    protected String barcodePrefix;

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof MfsItemType) {
            final MfsItemType other = (MfsItemType) obj;
            // Compares names only; EqualsBuilder treats two null names as equal.
            return new EqualsBuilder().append(name, other.name).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the name alone so that it agrees with equals.
        return new HashCodeBuilder().append(name).toHashCode();
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getSocId() {
        return socId;
    }

    public void setSocId(final int socId) {
        this.socId = socId;
    }

    public boolean isDefaultForSocId() {
        return defaultForSocId;
    }

    public void setDefaultForSocId(boolean defaultForSocId) {
        this.defaultForSocId = defaultForSocId;
    }

    public long getLength() {
        return length;
    }

    public void setLength(final long length) {
        this.length = length;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(final long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(final long height) {
        this.height = height;
    }

    public long getLengthBottom() {
        return this.lengthBottom;
    }

    public long getWidthBottom() {
        return this.widthBottom;
    }

    public long getHeightBottom() {
        return this.heightBottom;
    }

    public void setLengthBottom(final long lengthBottom) {
        this.lengthBottom = lengthBottom;
    }

    public void setWidthBottom(final long widthBottom) {
        this.widthBottom = widthBottom;
    }

    public void setHeightBottom(final long heightBottom) {
        this.heightBottom = heightBottom;
    }

    public long getEmptyWeight() {
        return emptyWeight;
    }

    public void setEmptyWeight(final long emptyWeight) {
        this.emptyWeight = emptyWeight;
    }

    public long getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(final long maxWeight) {
        this.maxWeight = maxWeight;
    }

    @Deprecated(since = "OBTEDOR 5.16")
    public String getBarcodePrefix() {
        return barcodePrefix;
    }

    public void setBarcodePrefix(final String barcodePrefix) {
        this.barcodePrefix = barcodePrefix;
    }

    // Constant, with no field behind it, so no setting or loaded value can change it.
    public boolean isStorable() {
        return true;
    }

}
