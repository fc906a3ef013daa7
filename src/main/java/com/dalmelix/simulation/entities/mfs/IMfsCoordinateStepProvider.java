package com.dalmelix.simulation.entities.mfs;

/**
 * Entities providing a coordinate step, a separate Tp coordinate step and a fork place dimension.
 */
public interface IMfsCoordinateStepProvider {

	public String getId();

	public MfsCube getCoordinateStep();

	public void setCoordinateStep(MfsCube size);

	public MfsCube getCoordinateStepTp();

	public void setCoordinateStepTp(MfsCube sizeTp);

	/**
	 * dimension of the fork place, including (if needed) safety zone
	 */
	public MfsCube getForkPlaceDimension();

	/**
	 * dimension of the fork place, including (if needed) safety zone
	 * 
	 * @param forkPlace
	 */
	public void setForkPlaceDimension(MfsCube forkPlace);
}
