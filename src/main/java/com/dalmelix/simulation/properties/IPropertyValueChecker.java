package com.dalmelix.simulation.properties;

/**
 * Custom property value checkers can be used to establish more intricate checks of
 * property values as compared to IntegerProperty, LongProperty, etc.
 */
public interface IPropertyValueChecker {

    /**
     * Checks a property value
     *
     * @param value   The property value string to be checked
     * @param options Options to be passed to the property value checker
     * @return A string representing any problems with the value
     */
    String check(String value, String options);
}
