/*
 * Field annotation kept at run time that carries order, key, category, spec and tooltip, all
 * optional with zero or empty defaults.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GroovyCodeProperty {

    int order() default 0;

    String key() default "";

    String category() default "";

    String spec() default "";

    String tooltip() default "";
}
