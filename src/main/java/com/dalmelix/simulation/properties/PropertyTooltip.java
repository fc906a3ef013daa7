package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define a tooltip annotation holding a description for a field.
 * <p>
 * The {@link PropertyTooltip} is a java annotation, it only applies to java fields. It takes a String key and a
 * description string.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyTooltip {

    // This is usually for identify the tooltip.
    String key() default "";

    // Tooltip string description.
    String value();

    // If it's an embedded class
    boolean embedded() default false;

}
