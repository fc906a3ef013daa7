/*
 * Two transfer rack directions, input and output, each giving a one-letter short name.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

public enum TransferRackType {
  INPUT("I"),
  OUTPUT("O");

  private final String shortName;

  TransferRackType(final String shortName) {
    this.shortName = shortName;
  }

  public String getShortName() {
    return shortName;
  }
}
