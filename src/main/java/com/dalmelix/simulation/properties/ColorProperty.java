/*
 * Field annotation kept at run time that holds key, category and tooltip, each empty by default,
 * and has no order element.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ColorProperty {

    String key() default "";

    String category() default "";

    String tooltip() default "";
}
