/*
 * Field annotation kept at run time; category has no default, so each use must set it, while the
 * other elements are optional.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a class reference that contains additional properties
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EmbeddedProperties {

    /**
     * Implicitly public static final, like every field in an annotation type.
     */
    String NONE = "_";

    String key() default "";

    String category();

    String filterIf() default "";

    String serializeIf() default "";

    boolean nullable() default false;

}
