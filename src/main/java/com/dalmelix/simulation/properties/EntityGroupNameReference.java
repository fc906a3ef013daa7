package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to mark an entity's field is referencing an entity group name.
 * <p>
 * For Collection type fields, "commaList = true" marks that the collection elements are serialized
 * into a comma separated string.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityGroupNameReference {

    /**
     * If the reference is a pojo object in stead of entity.
     *
     * @return if the reference is a pojo object
     */
    boolean pojo() default false;

    /**
     * This declares the same two elements with the same false defaults as EntityIdReference.
     * Collections are not joined into a comma separated string unless this is set.
     */
    boolean commaList() default false;

}
