/*
 * Serializable holder for one transfer conveyor's segment, level, lift side, aisle side, type and
 * number of places, with getters and setters for some of these.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import java.io.Serializable;

public class TransferConveyor implements Serializable {

  private static final long serialVersionUID = 1L;

  protected int segment;
  protected int level;
  protected int liftSide;
  protected int aisleSide;
  protected String type;
  protected int places;

  public TransferConveyor() {
    super();
  }

  /**
   * The side parameter is stored in liftSide, and setSide writes the same field.
   */
  public TransferConveyor(int segment, int level, int side, int aisleSide, String type, int places) {
    this.segment = segment;
    this.level = level;

    this.liftSide = side;
    this.aisleSide = aisleSide;

    this.type = type;
    this.places = places;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getLiftSide() {
    return liftSide;
  }

  public void setSide(int side) {
    this.liftSide = side;
  }

  public int getAisleSide() {
    return this.aisleSide;
  }

  public void setAisleSide(int aisleSide) {
    this.aisleSide = aisleSide;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return "TransferConveyor [segment=" + segment + ", level=" + level + ", side=" + liftSide + ", aisleSide=" + aisleSide + ", type=" + type + ", places=" + places + "]";
  }

  /**
   * The names follow the constructor's parameter order; side stands for liftSide.
   */
  public static String[] getFieldNames() {
    return new String[] { "segment", "level", "side", "aisleSide", "type", "places" };
  }
}
