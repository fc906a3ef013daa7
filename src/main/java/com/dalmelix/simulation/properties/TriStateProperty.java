/*
 * Runtime-retained field annotation that gives a tri-state property its sort order and an optional
 * key, category and tooltip, each empty by default.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TriStateProperty {
    int order() default 0;

    String key() default "";

    String category() default "";

    String tooltip() default "";
}
