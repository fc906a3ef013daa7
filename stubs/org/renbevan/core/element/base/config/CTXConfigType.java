// Stand-in for the outside library org.renbevan (not served by any registry): visibility of a configurable field.
package org.renbevan.core.element.base.config;

public enum CTXConfigType {
	BASIC, EXTENDED
}
