/*
 * Field annotation kept at run time with an order and a choice array that lists no characters by
 * default.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CharacterProperty {

    int order() default 0;

    char[] choice() default {};
}
