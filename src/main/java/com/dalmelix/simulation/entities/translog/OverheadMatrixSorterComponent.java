/*
 * An overhead component whose only behaviour is to report the fixed type identifier MatrixSorter
 * from getType.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadMatrixSorterComponent extends AbstractOverheadComponent
{
	private static final long serialVersionUID = 1L;

	public static final String TYPE = "MatrixSorter";

	@Override
	public String getType()
	{
		return TYPE;
	}
}
