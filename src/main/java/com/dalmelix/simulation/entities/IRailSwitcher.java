/*
 * Callbacks after the input or output rail switched, receiving the new rail.
 */
package com.dalmelix.simulation.entities;

public interface IRailSwitcher {

	public void onInputRailSwitched(int newRail);

	public void onOutputRailSwitched(int newRail);

}
