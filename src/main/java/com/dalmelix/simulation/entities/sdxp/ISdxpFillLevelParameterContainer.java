/*
 * Gives access to the fill level parameters of an implementing entity.
 */
package com.dalmelix.simulation.entities.sdxp;

public interface ISdxpFillLevelParameterContainer {

	CsFillLevelParam getFillLevelParam();
}
