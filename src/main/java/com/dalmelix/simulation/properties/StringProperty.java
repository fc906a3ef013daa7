/*
 * Runtime field annotation that describes a string property: its order, key, category and tooltip,
 * ways to restrict values by a fixed list, an enum class or a named provider, flags for empty and
 * other entries, and an optional checker class.
 */
package com.dalmelix.simulation.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StringProperty {
    int order() default 0;

    String key() default "";

    String category() default "";

    String tooltip() default "";

    String[] allowed() default {};

    Class<?> allowedEnumNames() default Void.class;

    String allowedProvider() default "";

    boolean allowEmpty() default true;

    boolean allowOther() default false;

    boolean allowOtherEmpty() default false;

    /** must implement {@link IPropertyValueChecker} */
    Class<?> checker() default Void.class;
}
