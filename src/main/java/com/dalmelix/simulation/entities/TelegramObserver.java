/*
 * Entity whose trigger(Telegram) hook does nothing here; subclasses can override it to react to
 * telegrams.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.telegrams.Telegram;

public class TelegramObserver extends Entity {

	private static final long serialVersionUID = 1L;

	/* Implementation methods */

	public void trigger(Telegram t) {
	}

}
