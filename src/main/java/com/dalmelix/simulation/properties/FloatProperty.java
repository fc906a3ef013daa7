/*
 * Field annotation kept at run time; the min default is -Float.MAX_VALUE, the most negative finite
 * float, not Float.MIN_VALUE, which is positive.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FloatProperty {

    int order() default 0;

    float min() default -Float.MAX_VALUE;

    float max() default Float.MAX_VALUE;
}
