package com.dalmelix.simulation.entities.translog;

/**
 * Catch failed reason.
 */
public enum OverheadCatchFailedReason {

  // Enums for catch failed reason
  EXIT_FULL(0),
  /**
   * Ids run from 0 to 4 and match declaration order, but the lookup below uses the id, not the
   * ordinal.
   */
  UNIT_DEACTIVATED(1),
  UNIT_NOT_RUNNING(2),
  UNIT_MANUAL_MODE(3),
  MOTOR_NOT_READY(4);

  private int reasonId;

  OverheadCatchFailedReason(int id) {
    this.reasonId = id;
  }

  /**
   * Returns reason Id.
   */
  public int getReasonId() {
    return this.reasonId;
  }

  /**
   * Returns coresponding enum for given reason Id.
   *
   * @param value reason value for enum object
   */
  public static OverheadCatchFailedReason getEnum(int value) {
    // The search is linear over the reason ids, so each id must be unique for the result to be
    // unambiguous.
    OverheadCatchFailedReason[] reasons = OverheadCatchFailedReason.values();
    for (OverheadCatchFailedReason reason : reasons) {
      if (reason.getReasonId() == value) {
        return reason;
      }
    }
    // return null if no enum has been found
    return null;
  }
}
