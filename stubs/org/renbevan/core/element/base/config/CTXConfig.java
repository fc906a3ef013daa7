// Stand-in for the outside library org.renbevan (not served by any registry): marks a configurable field of a processing element.
package org.renbevan.core.element.base.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CTXConfig {

	CTXConfigType type() default CTXConfigType.BASIC;

	String group() default "";

	int position() default 0;
}
