/*
 * Marks a field with the text that PojoListProperty.initializeNewRow puts in that field's column
 * of a new row.
 */
package com.dalmelix.simulation.editor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PojoListPropertyDefault
{
	String value() default "";
}
