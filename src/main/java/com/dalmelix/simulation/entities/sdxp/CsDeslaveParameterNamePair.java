/*
 * Pairs the name of a deslave action parameter that holds an LU identifier with an optional LU
 * Further Id key, as one editable row.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsDeslaveParameterNamePair implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Lists the two field names in declaration order; each call builds a new array.
     */
    public static String[] getFieldNames() {
        return new String[] { "actionParamName", "luFurtherIdKey" };
    }

    /**
     * Must not be empty in the editor, unlike luFurtherIdKey.
     */
    @StringProperty(allowEmpty = false, tooltip = "name of deslave action parameter containing LU identifier")
    private String actionParamName;
    @StringProperty(tooltip = "name of LU Further Id for tracking the LU id from the parameter,<br>if empty, then the parameter specifies the item LU id")
    private String luFurtherIdKey;

    public CsDeslaveParameterNamePair() {
    }

    public CsDeslaveParameterNamePair(String actionParam, String luFuIdKey) {
        this.actionParamName = actionParam;
        this.luFurtherIdKey = luFuIdKey;
    }

    /**
     * Both fields are Strings, so this shallow copy can be changed without affecting the original.
     */
    @Override
    public CsDeslaveParameterNamePair clone() {
        try {
            return (CsDeslaveParameterNamePair) super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen
            return null;
        }
    }

    public String getActionParamName() {
        return actionParamName;
    }

    public void setActionParamName(String actionParamName) {
        this.actionParamName = actionParamName;
    }

    public String getLuFurtherIdKey() {
        return luFurtherIdKey;
    }

    public void setLuFurtherIdKey(String luFurtherIdKey) {
        this.luFurtherIdKey = luFurtherIdKey;
    }
}
