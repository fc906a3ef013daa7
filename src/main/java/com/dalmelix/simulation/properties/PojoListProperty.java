/*
 * Field annotation kept at run time that requires a type class and offers six flags (add,
 * duplicate, up, down, remove and clear), each true unless set, plus order and tooltip.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PojoListProperty {
    int order() default 0;

    Class<?> type();

    String tooltip() default "";

    boolean allowAdd() default true;

    boolean allowDuplicate() default true;

    boolean allowUp() default true;

    boolean allowDown() default true;

    boolean allowRemove() default true;

    boolean allowClear() default true;
}
