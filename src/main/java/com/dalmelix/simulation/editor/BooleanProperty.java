/*
 * A Property holding a Boolean. Text is accepted only as "true" or "false", with case ignored and
 * whatever RegexUtil.space matches removed, so "TRUE" passes and "yes" fails.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.RegexUtil;

public class BooleanProperty extends Property {

    private static final long serialVersionUID = 1L;

    public BooleanProperty() {}

    public BooleanProperty(String key, boolean value) {
        super(key, Boolean.valueOf(value));
    }

    @Override
    public Object clone() {
        try {
            return (BooleanProperty) super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return Boolean.toString(((Boolean) value).booleanValue());
    }

    @Override
    public boolean check(String str) {
        return checkBoolean(str);
    }

    @Override
    public void parse(String str) {
        // Text that is neither word is read as false.
        value = parseBoolean(str, false);
    }

    @Override
    public String errorMessage() {
        return "Property '" + key + "' must be 'true' or 'false.";
    }

    /**
     * Any exception, such as one from null input, makes the check fail instead of throwing.
     */
    public static boolean checkBoolean(String str) {
        try {
            str = RegexUtil.space.matcher(str).replaceAll("").toLowerCase();
            return (str.equals("true") || str.equals("false")) ? true : false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike checkBoolean, this has no exception guard. Unrecognised text returns defaultvalue.
     */
    public static boolean parseBoolean(String str, boolean defaultvalue) {
        str = RegexUtil.space.matcher(str).replaceAll("").toLowerCase();
        if (str.equals("true")) {
            return true;
        } else if (str.equals("false")) {
            return false;
        } else
            return defaultvalue;
    }

    @Override
    public boolean mayBeEmpty() {
        return false;
    }

}
