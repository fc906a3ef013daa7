package com.dalmelix.simulation.entities.translog;

/**
 * getValue is the TU type number written into the measurement telegram.
 */
public enum OverheadCarrierType {

  UNDEFINED(0, false),
  CARRIER(1, false),
  MOVER(2, false),
  SINGLE(3, false),
  POUCH_FILLING_POINT(4, false),
  CARRIER_NOREAD(5, true);

  private final int value;
  private final boolean isNoReadType;

  OverheadCarrierType(final int value, final boolean isNoReadType) {
    this.value = value;
    this.isNoReadType = isNoReadType;
  }

  public int getValue() {
    return this.value;
  }

  public boolean isNoReadType() {
    return this.isNoReadType;
  }

  /**
   * Converts given TU Type to corresponding NO READ TU type.
   *
   * @param type Non NO READ type which needs to be converted.
   */
  public static OverheadCarrierType noReadTypeOf(OverheadCarrierType type) {
    // Only CARRIER has a no-read counterpart. Every other type, CARRIER_NOREAD included, is
    // returned unchanged.
    switch (type) {
      case CARRIER:
        return CARRIER_NOREAD;

      default:
        return type;
    }
  }

  /**
   * Returns OverheadCarrierType enum for given int value.
   *
   * @param value integer value of TU Type.
   */
  public static OverheadCarrierType of(int value) {
    // Unknown numbers, including 0, map to UNDEFINED, never to null.
    switch (value) {
      case 1:
        return CARRIER;

      case 2:
        return MOVER;

      case 3:
        return SINGLE;

      case 4:
        return POUCH_FILLING_POINT;

      case 5:
        return CARRIER_NOREAD;

      default:
        return UNDEFINED;
    }
  }
}
