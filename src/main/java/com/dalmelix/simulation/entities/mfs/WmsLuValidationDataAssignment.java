/*
 * Holds one row of a table of height and weight validation settings, keyed by an optional MFS
 * area, device controller and location. Three flags switch on height, weight and picked weight
 * validation. Percentage tolerances are bounded to 0 to 100, and gram limits to at least 0, by
 * editor annotations that also give new rows a default of "0". The weight and picked weight flags
 * are left out of Jackson output while false. There is no explicit constructor, so a new row
 * starts with null strings, false flags and zero numbers.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Row of the WMS loading unit validation data property table.
 */
public class WmsLuValidationDataAssignment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the names of all fields.
     * 
     * @return array of field names (supports predictable iteration order!)
     */
    public static String[] getFieldNames() {
        // The thirteen names follow the declared field order and set the column order, so each new
        // field must be added here too.
        return new String[] { "mfsArea", "deviceController", "currentLocation", "heightValidation", "heightTolerance", "weightValidation", "pickedWeightValidation", "lowerWeightTolerance", "upperWeightTolerance", "lowerWeightTolMin", "lowerWeightTolMax", "upperWeightTolMin", "upperWeightTolMax" };
    }

    @StringProperty(tooltip = "(optional) MFS area (typically the MFS service name)", allowedProvider = "mfsServiceName", allowOther = true, allowOtherEmpty = true)
    protected String mfsArea;

    @StringProperty(tooltip = "(optional) device controller name, e.g. F01, C02, etc.", allowedProvider = "controllerIds", allowOther = true, allowOtherEmpty = true)
    protected String deviceController;

    @StringProperty(tooltip = "(optional) location name")
    protected String currentLocation;

    /**
     * Unlike the two weight flags below, this flag has no JsonInclude setting, so Jackson writes
     * it even when it is false.
     */
    @BooleanProperty(tooltip = "enable height validation")
    protected boolean heightValidation;

    /**
     * A single percentage applied in both directions. The 0 to 100 bounds live only in the
     * annotation, and the setter stores any double it is given.
     */
    @DoubleProperty(min = 0, max = 100, tooltip = "height tolerance (+/-) %")
    @PojoListPropertyDefault("0")
    protected double heightTolerance;

    /**
     * NON_DEFAULT makes Jackson omit this flag while it holds the boolean default, false.
     */
    @BooleanProperty(tooltip = "enable weight validation")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean weightValidation;

    @BooleanProperty(tooltip = "enable picked weight validation")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean pickedWeightValidation;

    /**
     * The lower and upper weight tolerances are separate percentages, unlike the single symmetric
     * height tolerance.
     */
    @DoubleProperty(min = 0, max = 100, tooltip = "lower weight tolerance (-) %")
    @PojoListPropertyDefault("0")
    protected double lowerWeightTolerance;

    @DoubleProperty(min = 0, max = 100, tooltip = "upper weight tolerance (+) %")
    @PojoListPropertyDefault("0")
    protected double upperWeightTolerance;

    /**
     * The four gram limits are independent longs. The annotations only require each to be at least
     * 0, and nothing in this class relates a Min value to its Max.
     */
    @LongProperty(min = 0, tooltip = "limit for lower weight tolerance (min.) (g)")
    @PojoListPropertyDefault("0")
    protected long lowerWeightTolMin;

    @LongProperty(min = 0, tooltip = "limit for lower weight tolerance (max.) (g)")
    @PojoListPropertyDefault("0")
    protected long lowerWeightTolMax;

    @LongProperty(min = 0, tooltip = "limit for upper weight tolerance (min.) (g)")
    @PojoListPropertyDefault("0")
    protected long upperWeightTolMin;

    @LongProperty(min = 0, tooltip = "limit for upper weight tolerance (max.) (g)")
    @PojoListPropertyDefault("0")
    protected long upperWeightTolMax;


    @Override
    public String toString() {
        // Only the context columns and the three flags are printed. Tolerances and gram limits
        // never appear, so two rows that differ only in limits print the same text, for example "{
        // mfsArea=A heightValidation=true weightValidation=false pickedWeightValidation=false }".
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (StringUtils.isNotEmpty(mfsArea)) {
            sb.append(" mfsArea=").append(mfsArea);
        }
        if (StringUtils.isNotEmpty(deviceController)) {
            sb.append(" deviceController=").append(deviceController);
        }
        if (StringUtils.isNotEmpty(currentLocation)) {
            sb.append(" currentLocation=").append(currentLocation);
        }
        sb.append(" heightValidation=").append(heightValidation);
        sb.append(" weightValidation=").append(weightValidation);
        sb.append(" pickedWeightValidation=").append(pickedWeightValidation);
        sb.append(" }");
        return sb.toString();
    }

    public String getMfsArea() {
        return mfsArea;
    }

    public void setMfsArea(String mfsArea) {
        this.mfsArea = mfsArea;
    }

    public String getDeviceController() {
        return deviceController;
    }

    public void setDeviceController(String deviceController) {
        this.deviceController = deviceController;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * These are plain bean accessors with no range checks. Values set through them bypass the
     * annotation bounds.
     */
    public boolean isHeightValidation() {
        return heightValidation;
    }

    public void setHeightValidation(boolean heightValidation) {
        this.heightValidation = heightValidation;
    }

    public double getHeightTolerance() {
        return heightTolerance;
    }

    public void setHeightTolerance(double heightTolerance) {
        this.heightTolerance = heightTolerance;
    }

    public boolean isWeightValidation() {
        return weightValidation;
    }

    public void setWeightValidation(boolean weightValidation) {
        this.weightValidation = weightValidation;
    }

    public boolean isPickedWeightValidation() {
        return pickedWeightValidation;
    }

    public void setPickedWeightValidation(boolean pickedWeightValidation) {
        this.pickedWeightValidation = pickedWeightValidation;
    }

    public double getLowerWeightTolerance() {
        return lowerWeightTolerance;
    }

    public void setLowerWeightTolerance(double lowerWeightTolerance) {
        this.lowerWeightTolerance = lowerWeightTolerance;
    }

    public double getUpperWeightTolerance() {
        return upperWeightTolerance;
    }

    public void setUpperWeightTolerance(double upperWeightTolerance) {
        this.upperWeightTolerance = upperWeightTolerance;
    }

    public long getLowerWeightTolMin() {
        return lowerWeightTolMin;
    }

    public long getLowerWeightTolMax() {
        return lowerWeightTolMax;
    }

    public void setLowerWeightTolMax(long lowerWeightTolMax) {
        this.lowerWeightTolMax = lowerWeightTolMax;
    }

    public long getUpperWeightTolMin() {
        return upperWeightTolMin;
    }

    public void setUpperWeightTolMin(long upperWeightTolMin) {
        this.upperWeightTolMin = upperWeightTolMin;
    }

    public long getUpperWeightTolMax() {
        return upperWeightTolMax;
    }

    public void setUpperWeightTolMax(long upperWeightTolMax) {
        this.upperWeightTolMax = upperWeightTolMax;
    }

    /**
     * This setter sits apart from its getter. Bean introspection matches accessors by name, not by
     * position, so the pairing still works.
     */
    public void setLowerWeightTolMin(long lowerWeightTolMin) {
        this.lowerWeightTolMin = lowerWeightTolMin;
    }

}
