/*
 * Holds one project value as a key/value pair, edited as a row whose columns getFieldNames names.
 * The no-argument constructor is used for reading JSON, and the two-argument one builds pairs in
 * code. Clone yields an independent copy, because both fields are immutable Strings.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsProjectValueParam implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static String[] getFieldNames() {
        return new String[]{"key", "value"};
    }

    @StringProperty(allowEmpty = false, tooltip = "project value key")
    private String key;

    @StringProperty(tooltip = "project value value")
    private String value;

    public CsProjectValueParam() {
        // needed for JSON
    }

    /**
     * Neither argument is checked here, although the editor does not allow an empty key.
     */
    public CsProjectValueParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public CsProjectValueParam clone() {
        try {
            return (CsProjectValueParam)super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;   // not reachable
        }
    }

    // ===========================================================
    // getters/setters
    
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
