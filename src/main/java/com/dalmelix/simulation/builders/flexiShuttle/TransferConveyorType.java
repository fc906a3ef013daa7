/*
 * Two transfer conveyor directions, storage and retrieval, each giving a one-letter short name.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

public enum TransferConveyorType {
  STORAGE("S"),
  RETRIEVAL("R");

  private final String shortName;

  TransferConveyorType(final String shortName) {
    this.shortName = shortName;
  }

  public String getShortName() {
    return shortName;
  }
}
