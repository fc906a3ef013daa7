/*
 * Runtime-visible field annotation that gives a short property a sort order and min and max
 * bounds, which default to the whole short range.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ShortProperty {
    int order() default 0;

    short min() default Short.MIN_VALUE;

    short max() default Short.MAX_VALUE;
}
