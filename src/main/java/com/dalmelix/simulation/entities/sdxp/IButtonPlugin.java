package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;

/**
 * connection between button base (push button on the ground) and plugin
 * @param <T> specific button entity that has a plugin
 */
public interface IButtonPlugin<T extends Entity> {

	/**
	 * Links a button entity to this plugin; presses arrive via onButtonPressed.
	 */
	void registerButton(T button);

	void onButtonPressed(T button);

}
