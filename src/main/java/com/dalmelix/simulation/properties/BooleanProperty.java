/*
 * Field annotation kept at run time for reflection, holding order, key, category and tooltip, plus
 * a primitive flag that defaults to true.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BooleanProperty {
    int order() default 0;

    String key() default "";

    String category() default "";

    String tooltip() default "";

    boolean primitive() default true;
}
