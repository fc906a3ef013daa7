/*
 * An overhead component whose only behaviour is to report the fixed type identifier MiddleStopLane
 * from getType.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadMiddleStopLaneComponent extends AbstractOverheadComponent
{
	private static final long serialVersionUID = 1L;

	public static final String TYPE = "MiddleStopLane";

	@Override
	public String getType()
	{
		return TYPE;
	}
}
