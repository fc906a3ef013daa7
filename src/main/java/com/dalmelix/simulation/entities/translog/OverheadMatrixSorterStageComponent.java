/*
 * An overhead component of type MatrixSorterStage that also carries an editable integer stage
 * number, exposed through a plain getter and setter.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.IntegerProperty;

public class OverheadMatrixSorterStageComponent extends AbstractOverheadComponent
{
	private static final long serialVersionUID = 1L;

	public static final String TYPE = "MatrixSorterStage";

	/**
	 * Stored as given with no range check; the tooltip counts stages from 1.
	 */
	@IntegerProperty(tooltip = "Number of the Stage. For example for the first Stage the value is 1")
	protected int stage;

	@Override
	public String getType()
	{
		return TYPE;
	}

	public int getStage()
	{
		return stage;
	}

	public void setStage(int stage)
	{
		this.stage = stage;
	}
}
