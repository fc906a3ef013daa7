/*
 * Holds a TriState as an editor property value. check accepts only the three constant names,
 * ignoring surrounding spaces and case. parse turns text into a constant through valueOfStr,
 * giving UNSET for anything it does not recognise, and toString writes the constant's name.
 */
package com.dalmelix.simulation.editor;

public class TriStateProperty extends Property {
    private static final long serialVersionUID = 1L;

    public TriStateProperty() {
        super();
    }

    public TriStateProperty(String key, TriState value) {
        super(key, value);
    }

    @Override
    public Object clone() {
        try {
            return (TriStateProperty) super.clone();
        }
        catch(Exception e) {
            throw e;
        }
    }

    @Override
    public boolean check(String str) {
        // Example: " yes " becomes "YES" and passes.
        str = str.trim().toUpperCase();
        if (!TriState.UNSET.name().equals(str) &&
            !TriState.YES.name().equals(str) &&
                !TriState.NO.name().equals(str)) return false;
        return true;
    }

    @Override
    public void parse(String str) {
        this.value = TriState.valueOfStr(str);
    }

    @Override
    public String errorMessage() {
        return "Property '"+key+"' must be of type "+TriState.class.getName();
    }

    @Override
    public boolean mayBeEmpty() {
        // Unlike StringProperty, this property never reports that an empty value is allowed.
        return false;
    }

    @Override
    public String toString() {
        return ((TriState)value).name();
    }
}
