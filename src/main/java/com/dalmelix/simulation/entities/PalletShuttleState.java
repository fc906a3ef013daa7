package com.dalmelix.simulation.entities;

/**
 * States of a pallet shuttle
 */
public enum PalletShuttleState {
  /** shuttle is idle */
  IDLE,
  /** shuttle is moving to input entity */
  MOVING_TO_INPUT,
  /** shuttle is ready to handle an item from its input, but has no item */
  READY_FOR_INPUT,
  /** shuttle has an item and is ready for next output entity */
  AFTER_INPUT,
  /** shuttle is moving to output entity */
  MOVING_TO_OUTPUT,
  /** shuttle is ready to move its item to its output */
  READY_FOR_OUTPUT,
  /** shuttle is moving back to initial input entity */
  MOVING_BACK
}
