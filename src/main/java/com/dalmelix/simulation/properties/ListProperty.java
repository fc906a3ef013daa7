/*
 * Field annotation kept at run time; clazz has no default and must be given, while order, key,
 * category and tooltip are optional.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ListProperty {
    int order() default 0;

    String key() default "";

    String category() default "";

    String tooltip() default "";

    Class<?> clazz();
}
