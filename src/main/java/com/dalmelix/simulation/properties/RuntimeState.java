/*
 * Field annotation kept at run time with three boolean flags, false by default, and keyAs, which
 * defaults to Void.class because an annotation element default cannot be null.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeState {

    boolean ifMoving() default false;

    boolean ifHasMoved() default false;

    boolean embedded() default false;

    Class<?> keyAs() default Void.class;
}
