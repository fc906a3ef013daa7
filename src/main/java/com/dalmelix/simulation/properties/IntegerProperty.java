/*
 * Field annotation kept at run time with order, key, category, tooltip, an allowed string array
 * that is empty by default, and an int range that spans every int unless set.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IntegerProperty {

    int order() default 0;

    String key() default "";

    String category() default "";

    String tooltip() default "";

    String[] allowed() default {};

    int min() default Integer.MIN_VALUE;

    int max() default Integer.MAX_VALUE;
}
