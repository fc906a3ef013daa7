package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines conditions under which the annotated property is filtered from or included in serialization.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyJsonFilter {

    /**
     * Both conditions default to empty strings. EmbeddedProperties declares the same pair.
     */
    String filterIf() default "";

    String serializeIf() default "";
}
