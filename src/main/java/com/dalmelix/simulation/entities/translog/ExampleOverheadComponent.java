/*
 * Minimal overhead component with one editable string and one long property, identified by the
 * type string ExampleComponent.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.StringProperty;

public class ExampleOverheadComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "ExampleComponent";

	@StringProperty(tooltip = "example tooltip")
	protected String property1;

	@LongProperty(tooltip = "enter a long value here")
	protected long property2;

	@Override
	public String getType() {
		return TYPE;
	}
}
