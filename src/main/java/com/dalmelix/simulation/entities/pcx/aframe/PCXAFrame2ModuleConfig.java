/*
 * Serializable configuration of one A-Frame module: its type, its module range and its M-Pemat
 * side, any of which may be null after the no-arg constructor. The enums' toString values give
 * display labels. The static lookup maps each type to its channel count per module: S-Pemat 80,
 * C-Pemat 120 and M-Pemat 160.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

import java.io.Serializable;

public class PCXAFrame2ModuleConfig implements Serializable {

  private static final long serialVersionUID = 1L;

  public enum AframeType {
    S_PEMAT, C_PEMAT, M_PEMAT;

    @Override
    public String toString() {
      // The default branch cannot be reached for the declared constants, but it gives the method a
      // path that ends in a throw instead of a missing return.
      switch (this) {
        case S_PEMAT:
          return "S-Pemat";
        case C_PEMAT:
          return "C-Pemat";
        case M_PEMAT:
          return "M-Pemat";
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  public enum MPematSide {
    LEFT, RIGHT;

    @Override
    public String toString() {
      switch (this) {
        case LEFT:
          return "M-Pemat left";
        case RIGHT:
          return "M-Pemat right";
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  private static final int S_PEMAT_CHANNELS = 80;

  private static final int C_PEMAT_CHANNELS = 120;

  private static final int M_PEMAT_CHANNELS = 160;

  private AframeType aframeType;
  private PCXAFrame2ModuleRange moduleRange;
  private MPematSide mPematSide;

  public PCXAFrame2ModuleConfig() {
  }

  public PCXAFrame2ModuleConfig(AframeType aframeType, PCXAFrame2ModuleRange moduleRange, MPematSide mPematSide) {
    this.aframeType = aframeType;
    this.moduleRange = moduleRange;
    this.mPematSide = mPematSide;
  }

  public AframeType getAframeType() {
    return aframeType;
  }

  public void setAframeType(AframeType aframeType) {
    this.aframeType = aframeType;
  }

  public PCXAFrame2ModuleRange getModuleRange() {
    return moduleRange;
  }

  public void setModuleRange(PCXAFrame2ModuleRange moduleRange) {
    this.moduleRange = moduleRange;
  }

  public MPematSide getMPematSide() {
    return mPematSide;
  }

  public void setMPematSide(MPematSide mPematSide) {
    this.mPematSide = mPematSide;
  }

  /**
   * Returns the total number of channels for one module of the given type of A-Frame.
   */
  public static int getNumberOfChannelsPerModule(AframeType type) {
    switch (type) {
      case S_PEMAT:
        return S_PEMAT_CHANNELS;
      case C_PEMAT:
        return C_PEMAT_CHANNELS;
      case M_PEMAT:
        return M_PEMAT_CHANNELS;
      default:
        throw new IllegalArgumentException();
    }
  }

}
