package com.dalmelix.simulation.entities;

/**
 * This marker interface has no methods; implementing it is the whole signal.
 */
public interface IMovingItemRebookable {

	// default : Item ist "busy/keep moving" von dem Zeitpunkt wo onMove in
	// Entities wird bis der naechste Entity auf onEntered reagiert hat
	// Problem: Wenn der Downstream-Entity z.B. verbunden wird und busy=false
	// eingerichtet wird, so wird dieser Item nie wieder in den
	// Downstream-Entity rebooked

}
