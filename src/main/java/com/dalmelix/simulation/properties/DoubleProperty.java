/*
 * Field annotation kept at run time with order, key, category, tooltip and a double range; its
 * infinite defaults exclude no finite value.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DoubleProperty {

    int order() default 0;

    String key() default "";

    String category() default "";

    String tooltip() default "";

    double min() default Double.NEGATIVE_INFINITY;

    double max() default Double.POSITIVE_INFINITY;
}
