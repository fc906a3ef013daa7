/*
 * Overhead component marking a middle stop, distinguished only by its fixed type string.
 */
package com.dalmelix.simulation.entities.translog;

public class MiddleStopComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;
	
	public static final String TYPE = "MiddleStop";

	@Override
	public String getType() {
		return TYPE;
	}
	
}
