package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to mark an entity's field is referencing another entity by its id.
 * <p>
 * For Collection type fields, "commaList = true" marks that the collection elements are serialized
 * into a comma separated string.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityIdReference {
    // If the reference is a pojo object in stead of entity.
    boolean pojo() default false;

    // If the collection elements should be serialized into a comma separated string.
    boolean commaList() default false;
}
