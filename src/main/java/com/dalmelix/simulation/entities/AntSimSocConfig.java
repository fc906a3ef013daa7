/*
 * A runtime-retained field annotation carrying four string settings, all defaulting to empty,
 * which code can read by reflection.
 */
package com.dalmelix.simulation.entities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AntSimSocConfig {
   public String propertyName() default "";

   public String isSocPartner() default "";

   public String exportDecider() default "";

   public String withClassEntry() default "";
}
