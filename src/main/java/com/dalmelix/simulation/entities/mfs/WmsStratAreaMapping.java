/*
 * Maps a WMS space name to a strat area. Its static methods convert between a list of these rows
 * and a flat string in which each pair is encoded as "space,stratArea,;".
 * convertToStratAreaMappingString turns a bare strat area into such a string with one pair for
 * each space key. fromStratAreaMappingString and toStratAreaMappingString parse and build the same
 * format.
 */
package com.dalmelix.simulation.entities.mfs;

import com.dalmelix.simulation.entities.AbstractRack2Coordinates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Row of the WMS space to strat area mapping property table.
 */
public class WmsStratAreaMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String space;
    protected String stratArea;

    public WmsStratAreaMapping() {
    }

    public WmsStratAreaMapping(String space, String stratArea) {
        this.space = space;
        this.stratArea = stratArea;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getStratArea() {
        return stratArea;
    }

    public void setStratArea(String stratArea) {
        this.stratArea = stratArea;
    }

    @Override
    public String toString() {
        return "WmsStratAreaMapping [space=" + space + ", stratArea=" + stratArea + "]";
    }

    /**
     * Returns the names of the fields of this property table row.
     *
     * @return array of field names (supports predictable iteration order!)
     */
    public static String[] getFieldNames() {
        return new String[] { "space", "stratArea" };
    }

    /**
     * Any semicolon marks a string as already encoded. Passing null throws a NullPointerException.
     */
    public static boolean isStringAlreadyAMapping(String stringToCheck) {
        return stringToCheck.contains(";");
    }

    public static String convertToStratAreaMappingString(Map<String, AbstractRack2Coordinates> spaces, String stratArea) {
        // Null, empty and already encoded input is returned unchanged. With no spaces, a strat
        // area "A" becomes ",A,;" with an empty space name.
        if (StringUtils.isEmpty(stratArea) || isStringAlreadyAMapping(stratArea))
            return stratArea;
        else if (spaces == null || spaces.isEmpty())
            return getStratAreaMappingString("", stratArea);
        else {
            StringBuilder sb = new StringBuilder();
            // Produces one pair per space key, in the map's iteration order. For example, keys S1
            // and S2 with strat area "A" give "S1,A,;S2,A,;".
            for (Map.Entry<String, AbstractRack2Coordinates> entry : spaces.entrySet()) {
                sb.append(getStratAreaMappingString(entry.getKey(), stratArea));
            }
            return sb.toString();
        }
    }

    public static List<WmsStratAreaMapping> fromStratAreaMappingString(String stratAreasStr) {
        List<WmsStratAreaMapping> stratAreaMappings = new ArrayList<>();
        if (StringUtils.isEmpty(stratAreasStr))
            return stratAreaMappings;
        String[] separateStratAreas = stratAreasStr.split(";");
        for (String separateStratArea : separateStratAreas) {
            if (!StringUtils.isEmpty(separateStratArea)) {
                // String.split drops trailing empty strings, so "S1,A," gives two members: S1 and
                // A. ",A," gives an empty space and A. A piece such as "S1,A,B," yields three
                // members and is skipped without an error.
                String[] members = separateStratArea.split(",");
                if (members.length == 2) {
                    stratAreaMappings.add(new WmsStratAreaMapping(members[0], members[1]));
                }
            }
        }

        return stratAreaMappings;
    }

    public static String toStratAreaMappingString(List<WmsStratAreaMapping> mappings) {
        // The result is all or nothing. A null list, a null element or a null field makes the
        // whole result "", and an empty list also gives "".
        if (mappings == null)
            return ""; // NOSONAR
        StringBuilder sb = new StringBuilder();
        for (WmsStratAreaMapping wmsStratAreaMapping : mappings) {
            if (wmsStratAreaMapping == null)
                return ""; // NOSONAR
            String space = wmsStratAreaMapping.space;
            String stratArea = wmsStratAreaMapping.stratArea;
            if (space == null || stratArea == null)
                return ""; // NOSONAR
            sb.append(getStratAreaMappingString(space, stratArea));
        }
        return sb.toString();
    }

    private static String getStratAreaMappingString(String space, String stratArea) {
        // The trailing comma before the semicolon is why parsing sees exactly two members. A space
        // or strat area that contains a comma or semicolon would split differently when parsed
        // back.
        return String.format("%s%s%s%s%s", space, ",", stratArea, ",", ";");
    }

}
