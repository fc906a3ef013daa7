/*
 * Enumerates five named states, from IDLE through TRANSFERRING.
 */
package com.dalmelix.simulation.entities;

public enum AbstractSRM2State {
   IDLE,
   MOVING,
   POSITIONING,
   WAITING,
   TRANSFERRING,
}
