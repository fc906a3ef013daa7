/*
 * Holds one row of a table that links an optional context (MFS area, device controller, location)
 * and SOC LU criteria to a WMS loading aid name. The SOC LU criteria are a type, an ID prefix or
 * number range, and length, width and height ranges. Every column is a String whose StringProperty
 * annotation gives the editor a tooltip, an optional provider of allowed values and an optional
 * format checker. getFieldNames fixes the column order. The MfsItemType constructor builds a
 * default row from a TU type, and toString prints only the columns that are filled in. The static
 * helpers pass straight through to StringPropertyUtils for splitting prefix and range strings.
 */
package com.dalmelix.simulation.entities.mfs;

import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.StringPropertyUtils;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Row of the WMS loading unit assignment property table.
 */
public class WmsLoadingUnitAssignment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the names of the fields of this property table row.
     *
     * @return array of field names (supports predictable iteration order!)
     */
    public static String[] getFieldNames() {
        // The array lists the declared field names in column order, so a new column has to be
        // added both as a field and here. A fresh array is built on each call, so a caller that
        // changes it does not affect later callers.
        return new String[] { "mfsArea", "deviceController", "currentLocation", "wmsLoadingAid", "wmsLuCubature", "socLuType", "socLuId", "socLuLength", "socLuWidth", "socLuHeight" };
    }

    @StringProperty(tooltip = "(optional) MFS area (typically the MFS service name)", allowedProvider = "mfsServiceName", allowOther = true, allowOtherEmpty = true)
    protected String mfsArea;

    @StringProperty(tooltip = "(optional) device controller name, e.g. F01, C02, etc.", allowedProvider = "controllerIds", allowOther = true, allowOtherEmpty = true)
    protected String deviceController;

    @StringProperty(tooltip = "(optional) location name")
    protected String currentLocation;

    /**
     * Of the provider-backed columns, this is the only one with allowOtherEmpty set to false. It
     * is also the only column that toString prints unconditionally.
     */
    @StringProperty(tooltip = "name of the WMS Loading aid,<br>typically the name of the MFS TU type", allowedProvider = "itemTypeNames", allowOther = true, allowOtherEmpty = false)
    protected String wmsLoadingAid;

    @StringProperty(tooltip = "name of the WMS Loading unit cubature (optional)")
    protected String wmsLuCubature;

    @StringProperty(tooltip = "SOC LU type identifier or name, if appropriate,<br>e.g. 101, ISO1, etc.", allowedProvider = "itemTypeNamesAndSocIds", allowOther = true, allowOtherEmpty = true)
    protected String socLuType;

    /**
     * LuIdChecker validates the two accepted forms: a prefix ending in the * wildcard, such as
     * 012*, or a number range joined by a minus sign, such as 100000-199999.
     */
    @StringProperty(checker = StringPropertyUtils.LuIdChecker.class, tooltip = "SOC LU ID prefix or number range.<br>End a prefix with the * wildcard character, e.g. 012*.<br>Define a number range using the - (minus) character, e.g. 100000-199999.")
    protected String socLuId;

    /**
     * Length, width and height use the same DimensionChecker. Each holds a millimetre range such
     * as 0-800, or a single limit with <, <=, > or >=.
     */
    @StringProperty(checker = StringPropertyUtils.DimensionChecker.class, tooltip = "SOC LU length range (mm), if appropriate,<br>typically for classifying cartons.<br>Define a number range using the - (minus) character, e.g. 0-800,<br>or use <, <=, > or >= to define a limit")
    protected String socLuLength;

    @StringProperty(checker = StringPropertyUtils.DimensionChecker.class, tooltip = "SOC LU width range (mm), if appropriate,<br>typically for classifying cartons.<br>Define a number range using the - (minus) character, e.g. 0-800,<br>or use <, <=, > or >= to define a limit")
    protected String socLuWidth;

    @StringProperty(checker = StringPropertyUtils.DimensionChecker.class, tooltip = "SOC LU height range (mm), if appropriate<br>Define a number range using the - (minus) character, e.g. 0-800,<br>or use <, <=, > or >= to define a limit")
    protected String socLuHeight;

    /**
     * Every field stays null here, so toString on a fresh instance gives "{ loadingAid=null }".
     */
    public WmsLoadingUnitAssignment() {
    }

    /**
     * Constructor.
     *
     * @param itemType WMS-relevant MFS TU type definition, not null
     */
    public WmsLoadingUnitAssignment(MfsItemType itemType) {
        // itemType and its barcode prefix must not be null, because isEmpty is called on the
        // prefix. The constructor fills at most one of socLuId and socLuType, and a barcode prefix
        // takes precedence over a SOC id.
        this.wmsLoadingAid = itemType.getName();
        if (!itemType.getBarcodePrefix().isEmpty()) {
            // Adds the * wildcard only when it is missing. For example, prefix "012" becomes
            // "012*" and prefix "012*" is kept unchanged, which matches the prefix form that
            // LuIdChecker expects.
            socLuId = itemType.getBarcodePrefix().endsWith("*") ? itemType.getBarcodePrefix() : itemType.getBarcodePrefix() + "*";
        } else if (itemType.getSocId() > 0) {
            socLuType = String.valueOf(itemType.getSocId());
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Each optional column is printed only when it is non-null and non-empty. Some labels
        // differ from the field names: wmsLoadingAid is printed as loadingAid and wmsLuCubature as
        // luCubature. For example, a row built from a TU type named BOX with prefix 012 prints "{
        // loadingAid=BOX socLuId=012* }".
        if (StringUtils.isNotEmpty(mfsArea)) {
            sb.append(" mfsArea=").append(mfsArea);
        }
        if (StringUtils.isNotEmpty(deviceController)) {
            sb.append(" deviceController=").append(deviceController);
        }
        if (StringUtils.isNotEmpty(currentLocation)) {
            sb.append(" currentLocation=").append(currentLocation);
        }
        sb.append(" loadingAid=").append(wmsLoadingAid);
        if (StringUtils.isNotEmpty(wmsLuCubature)) {
            sb.append(" luCubature=").append(wmsLuCubature);
        }
        if (StringUtils.isNotEmpty(socLuType)) {
            sb.append(" socLuType=").append(socLuType);
        }
        if (StringUtils.isNotEmpty(socLuId)) {
            sb.append(" socLuId=").append(socLuId);
        }
        if (StringUtils.isNotEmpty(socLuLength)) {
            sb.append(" socLuLength=").append(socLuLength);
        }
        if (StringUtils.isNotEmpty(socLuWidth)) {
            sb.append(" socLuWidth=").append(socLuWidth);
        }
        if (StringUtils.isNotEmpty(socLuHeight)) {
            sb.append(" socLuHeight=").append(socLuHeight);
        }
        sb.append(" }");
        return sb.toString();
    }

    /**
     * Returns the prefix part of the specified value.
     *
     * @param value
     *            string to decompose
     * @return prefix part
     */
    public static String getPrefix(String value) {
        // This and the next two helpers contain no logic of their own and return exactly what the
        // same-named StringPropertyUtils method returns.
        return StringPropertyUtils.getPrefix(value);
    }

    /**
     * Returns the start (left) and end (right) part of the specified range.
     *
     * @param value
     *            string to decompose
     * @return pair of start (left) and end (right) string values
     */
    public static Pair<String, String> getRange(String value) {
        return StringPropertyUtils.getRange(value);
    }

    /**
     * Returns the start (left) and end (right) part of the specified numeric range.
     *
     * @param value
     *            string to decompose
     * @return pair of numeric start (left) and end (right) values
     */
    public static Pair<Long, Long> getNumberRange(String value) {
        return StringPropertyUtils.getNumberRange(value);
    }

    /**
     * The setters below store values as given and do not run the checkers named in the field
     * annotations.
     */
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

    public String getWmsLoadingAid() {
        return wmsLoadingAid;
    }

    public void setWmsLoadingAid(String wmsLoadingAid) {
        this.wmsLoadingAid = wmsLoadingAid;
    }

    public String getWmsLuCubature() {
        return wmsLuCubature;
    }

    public void setWmsLuCubature(String wmsLuCubature) {
        this.wmsLuCubature = wmsLuCubature;
    }

    public String getSocLuType() {
        return socLuType;
    }

    public void setSocLuType(String socLuType) {
        this.socLuType = socLuType;
    }

    public String getSocLuId() {
        return socLuId;
    }

    public void setSocLuId(String socLuId) {
        this.socLuId = socLuId;
    }

    public String getSocLuLength() {
        return socLuLength;
    }

    public void setSocLuLength(String socLuLength) {
        this.socLuLength = socLuLength;
    }

    public String getSocLuWidth() {
        return socLuWidth;
    }

    public void setSocLuWidth(String socLuWidth) {
        this.socLuWidth = socLuWidth;
    }

    public String getSocLuHeight() {
        return socLuHeight;
    }

    public void setSocLuHeight(String socLuHeight) {
        this.socLuHeight = socLuHeight;
    }

}
