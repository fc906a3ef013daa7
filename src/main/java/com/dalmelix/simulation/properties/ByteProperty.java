/*
 * Field annotation kept at run time with an order and a byte range whose defaults, -128 to 127,
 * exclude no byte.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ByteProperty {
    int order() default 0;

    byte min() default Byte.MIN_VALUE;

    byte max() default Byte.MAX_VALUE;
}
