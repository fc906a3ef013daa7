/*
 * Holds a string-valued editor property and checks text against an optional list of allowed
 * values, an emptiness rule and an optional external checker. check asks the checker first and
 * keeps its message in lastErrorMessage for errorMessage. If the checker accepts, check falls back
 * to the static checkString rules. The allowed list can be set directly or filled once by a
 * provider, which onPrepareForEdit calls with the entity being edited. parse trims the input
 * before storing it as the value.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.properties.IPropertyValueChecker;

import java.util.Arrays;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class StringProperty extends Property {
    private static final long serialVersionUID = 1L;
    /**
     * Both constructors set this to true, so with no allowed list, empty or null text passes.
     */
    protected boolean allowEmpty;
    protected String[] allowed;
    /**
     * Only onPrepareForEdit uses this, and only while allowed is still null; once it has filled
     * allowed, later calls keep that list.
     */
    protected Function<IPropertyContainer, String[]> allowedProvider;
    /**
     * When set, text that is not in allowed still passes if it is non-empty.
     */
    protected boolean allowOther;
    /**
     * Only matters when allowOther is set; it also lets null or empty text pass.
     */
    protected boolean allowOtherEmpty;
    protected IPropertyValueChecker checker;
    /**
     * Each check that runs the checker writes this; null means the checker accepted the last text.
     */
    protected String lastErrorMessage;

    public StringProperty() {
        super();
        allowEmpty = true;
    }

    public StringProperty(String key, String value, String[] valid) {
        super(key, value);
        this.key = key;
        parse(value);
        this.allowed = valid;
        this.allowEmpty = true;
    }

    @Override
    public Object clone() {
        try {
            StringProperty n = (StringProperty) super.clone();
            // The array is copied, so changing an element in one instance does not show in the
            // clone.
            n.allowed = (allowed == null) ? null : allowed.clone();
            return n;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return (String) value;
    }

    @Override
    public boolean check(String str) {
        // The checker runs first; if it rejects the text, the allowed-list rules are skipped and
        // its message is what errorMessage reports.
        if (checker != null) {
            lastErrorMessage = checker.check(key, str);
            if (lastErrorMessage != null) return false;
        }
        return checkString(str, allowEmpty, getAllowed(), allowOther, allowOtherEmpty);
    }

    @Override
    public void parse(String str) {
        // Example: "  a " is stored as "a"; null stays null rather than becoming empty.
        value = (str == null) ? null : str.trim();
    }

    @Override
    public String errorMessage() {
        // A non-empty checker message wins; otherwise the text depends only on whether an allowed
        // list is set.
        return checker != null && StringUtils.isNotEmpty(lastErrorMessage) ?
                lastErrorMessage :
                allowed == null ?
                        "Property '" + key + "' is not allowed to be empty." :
                        "Property '" + key + "' must be one of " + Arrays.toString(getAllowed()) + ".";
    }

    public static boolean checkString(String str, String[] valid) {
        return checkString(str, true, valid, false, false);
    }

    /**
     * Example: with allowed {"a","b"}, "a" passes, "c" passes only with allowOther, and "" or null
     * passes only with both allowOther and allowOtherEmpty. allowEmpty is read only when allowed
     * is null.
     */
    public static boolean checkString(String str, boolean allowEmpty, String[] allowed, boolean allowOther, boolean allowOtherEmpty) {
        if (allowed == null) {
            return allowEmpty || (str != null && !str.isEmpty()) ? true : false;
        }
        for (String a : allowed) {
            // A null str never equals an entry, so it falls through to the allowOther rules.
            if (a.equals(str)) return true;
        }
        if (allowOther) {
            if (str != null && !str.isEmpty()) return true;
            if (allowOtherEmpty) return true;
        }
        return false;
    }

    public static String parseString(String str, String[] valid, String defaultvalue) {
        return parseString(str, true, valid, false, false, defaultvalue);
    }

    public static String parseString(String str, boolean allowEmpty, String[] allowed, boolean allowOther, boolean allowOtherEmpty, String defaultvalue) {
        // Returns str unchanged when it is accepted, otherwise defaultvalue; no trimming is done
        // here.
        return checkString(str, allowEmpty, allowed, allowOther, allowOtherEmpty) ? str : defaultvalue;
    }

    @Override
    public void onPrepareForEdit(IPropertyContainer entity) {
        super.onPrepareForEdit(entity);
        // A list that was set directly takes priority over the provider.
        if (allowedProvider != null && allowed == null) {
            allowed = allowedProvider.apply(entity);
        }
    }

    public boolean isAllowEmpty() {
        return allowEmpty;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public String[] getAllowed() {
        return allowed;
    }

    public void setAllowed(String[] allowed) {
        this.allowed = allowed;
    }

    public boolean isAllowOther() {
        return allowOther;
    }

    public void setAllowOther(boolean allowOther) {
        this.allowOther = allowOther;
    }

    public boolean isAllowOtherEmpty() {
        return allowOtherEmpty;
    }

    public void setAllowOtherEmpty(boolean allowOtherEmpty) {
        this.allowOtherEmpty = allowOtherEmpty;
    }

    public void setAllowedProvider(Function<IPropertyContainer, String[]> allowedProvider) {
        this.allowedProvider = allowedProvider;
    }

    public void setChecker(IPropertyValueChecker checker) {
        this.checker = checker;
    }
}
