/*
 * Field annotation kept at run time with order, key, category, tooltip and a long range that
 * admits every long when left at its defaults.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LongProperty {

    int order() default 0;

    String key() default "";

    String category() default "";

    String tooltip() default "";

    long min() default Long.MIN_VALUE;

    long max() default Long.MAX_VALUE;
}
