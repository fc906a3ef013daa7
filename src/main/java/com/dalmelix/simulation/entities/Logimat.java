/*
 * Simulates a vertical tray store: trays sit on numbered supports on a front (side 1) and a rear
 * (side 2) rack column, and an elevator in the middle column moves them between rack supports and
 * openings. Telegrams arrive through a ConnectorNGKP at onTelegram and are routed by type. Order
 * telegrams become a LogimatOrder that waits in bufferOrder until activateOrder promotes it to
 * activeOrder. A running order then advances through four scheduled events, each calling back into
 * onPositionToSource, onRackToElevator, onPositionToDestination or onElevatorToRack, which plan
 * the next move and schedule the next event. onDraw interpolates positions from the same shared
 * motion fields (moveStartTime, moveStopTime, the cMove values), and auto-off pauses motion by
 * freezing its remaining time and parking the next event.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.dialogs.LogimatDialog;
import com.dalmelix.simulation.dialogs.LogimatRuntimeDialog;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.LogimatElevatorPositionToDestinationEvent;
import com.dalmelix.simulation.events.LogimatElevatorPositionToSourceEvent;
import com.dalmelix.simulation.events.LogimatElevatorToRackEvent;
import com.dalmelix.simulation.events.LogimatRackToElevatorEvent;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT7010;
import com.dalmelix.simulation.telegrams.ngkp.TT7011;
import com.dalmelix.simulation.telegrams.ngkp.TT7030;
import com.dalmelix.simulation.telegrams.ngkp.TT7031;
import com.dalmelix.simulation.telegrams.ngkp.TT7032;
import com.dalmelix.simulation.telegrams.ngkp.TT7033;
import com.dalmelix.simulation.telegrams.ngkp.TT7034;
import com.dalmelix.simulation.telegrams.ngkp.TT7035;
import com.dalmelix.simulation.telegrams.ngkp.TT7036;
import com.dalmelix.simulation.telegrams.ngkp.TT7037;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.JFrame;

/**
 * Owns the supports list, the trays list and the fixed four-entry openings array. Every tray and
 * support query scans those collections linearly. Trays and supports are linked in both directions
 * through putTrayOnSupport and removeTrayFromSupport. A tray with a null support is treated as
 * riding on the elevator.
 */
public class Logimat extends Entity implements IConnectorNGKPPartner {

  private static final long serialVersionUID = 1L;

  /**
   * Drawn thickness in mm of each support strip; onDraw draws a support from its position minus
   * this value up to its position.
   */
  private static final long supportHeight = 30;
  /**
   * Converts millimetres to world units and metres for speed math, so 1250 mm becomes 1.25.
   */
  private static final double divisionFactor = 1000.0;

  /**
   * Fault that can be injected through setNextError; each constant carries the acknowledge code
   * sent when the fault triggers.
   */
  public static enum Error {
    NONE((byte) 0), SOURCE_EMPTY((byte) 55), GOODS_OVERHANG((byte) 104, false), MAXIMUM_HEIGHT_EXCEEDED(
            (byte) 102, false), MAXIMUM_WEIGHT_EXCEEDED((byte) 103, false), FULL_HEIGHT((byte) 51, false), FULL_WEIGHT(
                    (byte) 52, false), DESTINATON_OCCUPIED((byte) 53), DUPLICATE_ORDER((byte) 33), NOT_ENOUGH_SPACE_DESTINATION(
                            (byte) 54), ORDER_BUFFER_FULL((byte) 34);

    private byte ackCode;
    /**
     * True means handleTT7010 rejects the order at once with the code. False means the fault
     * surfaces only when a tray from an opening reaches the elevator in updateAcknowledgeCode and
     * is sent back.
     */
    private boolean detectedImmediately = true;

    private Error(byte ackCode) {
      this.ackCode = ackCode;
    }

    private Error(byte ackCode, boolean detectedImmediately) {
      this.ackCode = ackCode;
      this.detectedImmediately = detectedImmediately;
    }

    public boolean isDetectedImmediately() {
      return detectedImmediately;
    }

    public byte getAckCode() {
      return ackCode;
    }

  };

  private int senderId;
  private int receiverId;
  @AntSimSocConfig
  private int senderPort;
  @AntSimSocConfig
  private int receiverPort;
  /**
   * Obtained again in onReset through CoreUtils. While it is null, sendTelegram silently drops
   * every outgoing telegram.
   */
  private transient ConnectorNGKP connector;
  private int trayWidth;
  private int trayLength;
  private int numberOfOpenings;
  private int numberOfTrays;
  private int supportDistance; // in mm
  private int openingSupportDistance; // in mm
  private int openingSupports; // number of supports inside of each every
  // opening
  private int supportsFront; // number of supports on front of logimat
  private int supportsRear; // number of supports on the rear of logimat

  // measured tray parameter - may be dummy values depending if real hardware
  // can measure
  private int openingHeight; // real potential height of every opening in mm
  /**
   * When positive, overrides the tray height and weight recorded whenever a tray coming from an
   * opening is measured; generated trays also start with these values.
   */
  private int measuredHeight;
  private int measuredWeight;
  /**
   * Upper limits checked in updateAcknowledgeCode. A measured tray above either limit is returned
   * to its opening with code 102 or 103.
   */
  private int maximumHeight;
  private int maximumWeight;
  private int plcId;
  /**
   * Fallback measurements, used when neither the configured value nor the order telegram gives a
   * positive value.
   */
  private final int defaultMeasuredHeight;
  private final int defaultMeasuredWeight;

  // logimat technical data
  private double horizontalSpeed;
  private double verticalSpeed;
  private double horizontalAcceleration;
  private double verticalAcceleration;
  private double horizontalDeceleration;
  private double verticalDeceleration;
  /**
   * Percentage cap applied in getMaxSpeedPercent to telegram or tray speed limits. Command 26 of
   * TT7033 overwrites it.
   */
  private byte globalSpeedSetting;
  /**
   * Parameters of the move in progress, stored by updateTimeInformation and replayed by
   * getInterpolatedPos, so that drawing follows the same profile the event timing used.
   */
  private transient double cMoveDistance; // current move distance
  private transient double cMoveSpeed; // current move speed
  private transient double cMoveAcceleration; // current move acceleration
  private transient double cMoveDeceleration; // current move deceleration
  /**
   * Total rack height computed in generateSupports; it sizes the entity (sizey) and centres it
   * vertically in updateReferencePosition.
   */
  private long logimatHeightMM;

  // logimat current state
  private transient int trayHorizontalStartPostion; // relative position of
  // the tray on the
  // horizontal axis in mm
  private transient int trayHorizontalEndPosition;
  /**
   * Horizontal tray position in mm measured from refX, as last interpolated in onDraw; the
   * elevator-riding tray is drawn and hit-tested at this offset.
   */
  private transient int trayOffset; // calculated offset for the tray during
  // the movement
  private long startElevator;
  private long endElevator;
  /**
   * Current elevator height in mm. It is written at the end of each vertical move and during
   * drawing, and is the start point of the next vertical move.
   */
  private transient long elevatorPosition;
  /**
   * Next step of the order that was held back while paused or while waiting for a follow-up order;
   * resume or resumeAfterNextOrderReceived schedules it.
   */
  private transient Event delayedEvent = null;
  /**
   * Captured by pause so that resume can rebuild moveStartTime and moveStopTime around the new
   * current time.
   */
  private transient long moveElapsedTime;
  private transient long moveRemainingTime;

  private transient List<LogimatSupport> supports;
  /**
   * Trays are kept (not transient) while supports are rebuilt on reset; onReset re-links trays
   * that have no support.
   */
  private List<LogimatTray> trays;
  private final LogimatOpening openings[];

  /**
   * At most one order runs (activeOrder) and one waits (bufferOrder). A new order code 11 is
   * refused with code 34 while the buffer slot is taken.
   */
  private transient LogimatOrder activeOrder = null;
  private transient LogimatOrder bufferOrder = null;

  /**
   * Left x in mm of each column, indexed by side number: 0 is the elevator column, 1 front, 2
   * rear. With trayWidth 850 this gives 935, 0 and 1870.
   */
  private final int[] columnXmm = new int[3];

  private boolean autoOn = true;
  private boolean errorState = false;
  private transient boolean paused = false;
  /**
   * Set together with paused by pause. The first event that fires afterwards only re-schedules
   * itself at moveStopTime and clears this flag; the next firing sees paused and parks itself in
   * delayedEvent.
   */
  private transient boolean delayed = false;
  private transient boolean reorganization = false;

  /**
   * Collect the telegrams of a multi-telegram stock or rack image by index; they replace the live
   * lists only once every slot is filled.
   */
  private transient LogimatTray[] bufferTrays = null;
  private transient LogimatSupport[] bufferSupports = null;

  /**
   * World coordinates of the rack's reference corner. Every drawing and hit test adds column x
   * values and subtracts heights from these.
   */
  private transient double refX = 0;
  private transient double refY = 0;
  private transient Object selectedItem;
  /**
   * Set when a tray must wait at the elevator because its target opening is occupied; the next
   * TT7030 or rack order code 11 releases it.
   */
  private transient boolean waitingForNextOrder;
  private boolean hasLogiBar;
  /**
   * NONE means no injected fault; onReset turns a null value back into NONE.
   */
  private transient Error nextError = Error.NONE;

  /**
   * Defaults assume a 4000 mm tray length, so supportDistance is 125, openingSupportDistance 50
   * and 40 supports are made per rack side. Only openings 1 and 2 get explicit positions here.
   */
  public Logimat() {
    trayLength = 4000;
    trayWidth = 850;
    defaultMeasuredHeight = 175;
    defaultMeasuredWeight = 100;
    measuredHeight = 175;
    measuredWeight = 10;
    maximumHeight = 600;
    maximumWeight = 600;
    plcId = 1234561234;
    numberOfTrays = 30;
    // Vertical pitch of rack supports and also the height given to every support; 4000 / 32 = 125.
    supportDistance = trayLength / 32;
    openingSupportDistance = trayLength / 80;
    openingSupports = 4;
    numberOfOpenings = 2;
    openingHeight = 1100;
    supportsFront = trayLength / 100;
    supportsRear = trayLength / 100;
    sizex = 3.0;
    sizey = 1.0;
    horizontalSpeed = 3.0;
    verticalSpeed = 4.0;
    horizontalAcceleration = 3.0;
    verticalAcceleration = 5.0;
    horizontalDeceleration = 8.0;
    verticalDeceleration = 10.0;
    globalSpeedSetting = 100;
    hasLogiBar = false;
    openings = new LogimatOpening[] { new LogimatOpening(), new LogimatOpening(), new LogimatOpening(),
            new LogimatOpening() };
    openings[0].setAbsolutePosition(800);
    openings[0].setSide(1);
    openings[0].setStubStatus(true);
    openings[1].setAbsolutePosition(3000);
    openings[1].setSide(2);
    openings[1].setStubStatus(true);
    // Must run after trayWidth is set because the column x values derive from it.
    computeColumnsInMM();
    supports = new ArrayList<LogimatSupport>();
    trays = new ArrayList<LogimatTray>();
  }

  /**
   * Rebuilds supports first, because generateTrays places trays with findSupport, which needs the
   * new supports list.
   */
  protected void generateObjects() {
    generateSupports();
    generateTrays();
  }

  /**
   * Builds opening supports first so that getNextAvailablePosition steps rack supports around them
   * and around the opening spans. It then renumbers everything, parks the elevator and derives the
   * rack height.
   */
  private void generateSupports() {
    supports = new ArrayList<LogimatSupport>();
    // Placeholder compared against each rack support to track the highest one.
    LogimatSupport highestSupport = new LogimatSupport();
    // create the supports for openings
    for (int i = 0; i < numberOfOpenings; i++) {
      for (int j = 0; j < openingSupports; j++) {
        LogimatSupport support = new LogimatSupport();
        // Opening supports sit at fixed offsets above the opening base; with defaults, opening 1
        // at 800 gets supports at 800, 850, 900 and 950.
        support.setAbsolutePosition(openings[i].getAbsolutePosition() + j * openingSupportDistance);
        support.setHeight(supportDistance);
        support.setOpeningNo((byte) (i + 1));
        support.setSide((byte) openings[i].getSide());
        support.setSupportNo(j + 1);
        support.setConnectable(true);
        supports.add(support);
      }
    }

    // Rack supports are stacked upward from 100 mm in steps of supportDistance, jumping over
    // anything occupied on the same side.
    int position = 100;
    // add the supports rack front
    for (int i = 0; i < supportsFront; i++) {
      LogimatSupport support = new LogimatSupport();
      // Each placed support is added before the next call, so the next position starts past it.
      // With defaults the front side gets 100, 225, 350, 475, 600, then 725 collides with the
      // opening support at 800 and the search moves on to 1975.
      position = getNextAvailablePosition(1, position);
      support.setAbsolutePosition(position);
      support.setHeight(supportDistance);
      support.setOpeningNo((byte) 0);
      support.setSide((byte) 1);
      support.setSupportNo(i + 1);
      // Every rack support except the topmost one on its side is connectable; validateSupport
      // refuses trays that would cover the top of a non-connectable support.
      if (i + 1 < supportsFront) {
        support.setConnectable(true);
      }
      supports.add(support);
      if (highestSupport.getAbsolutePosition() < position) {
        highestSupport = support;
      }
    }

    // Rear side restarts from the bottom because getNextAvailablePosition only checks supports and
    // openings of the requested side.
    position = 100;
    // add the supports rack rear
    for (int i = 0; i < supportsRear; i++) {
      LogimatSupport support = new LogimatSupport();
      position = getNextAvailablePosition(2, position);
      support.setAbsolutePosition(position);
      support.setHeight(supportDistance);
      support.setOpeningNo((byte) 0);
      support.setSide((byte) 2);
      support.setSupportNo(i + 1);
      if (i + 1 < supportsRear) {
        support.setConnectable(true);
      }
      supports.add(support);
      if (highestSupport.getAbsolutePosition() < position) {
        highestSupport = support;
      }
    }
    // Sorts and renumbers the supports, so the support numbers assigned in the loops above are
    // provisional.
    alignSupports();

    // Elevator starts at the height of one support pitch.
    elevatorPosition = supportDistance;

    // find the highest opening
    LogimatOpening highestOpening = openings[0];
    // Only the array's first entry is the starting candidate; all four array entries are compared,
    // not just numberOfOpenings of them.
    for (final LogimatOpening opening : openings) {
      if (opening.getAbsolutePosition() > highestOpening.getAbsolutePosition()) {
        highestOpening = opening;
      }
    }
    // Height is whichever is higher: the top of the highest rack support, or the top of the
    // highest opening plus 100 mm. An opening at 3000 with height 1100 gives 4200.
    logimatHeightMM = Math.max(highestSupport.getAbsolutePosition() + highestSupport.getHeight(),
            highestOpening.getAbsolutePosition() + openingHeight + 100);
    // Entity height in world units; 4200 mm gives 5.2, one unit taller than the rack itself.
    sizey = (logimatHeightMM / divisionFactor) + 1.0;
  }

  /**
   * Discards all trays, unlinking them from their supports, and creates numberOfTrays new trays,
   * each on the first support that validateSupport accepts.
   */
  private void generateTrays() {
    if (trays != null) {
      for (final LogimatTray tray : trays) {
        removeTrayFromSupport(tray);
      }
      trays.clear();
    }

    trays = new ArrayList<LogimatTray>();
    // add the trays to rack supports
    for (int i = 0; i < numberOfTrays; i++) {
      LogimatTray tray = new LogimatTray();
      tray.setTrayNo(i + 1);
      // Tray id is "18888" followed by senderId and tray number, each zero-padded to three digits;
      // senderId 7 and tray 12 give 18888007012.
      String trayId = String.format("18888%03d%03d", senderId, tray.getTrayNo());
      tray.setTrayID(trayId);
      tray.setVelocityHorizontal((byte) 100);
      tray.setVelocityVertical((byte) 100);
      tray.setAccelerationHorizontal((byte) 100);
      tray.setAccelerationVertical((byte) 100);
      tray.setDecelerationHorizontal((byte) 100);
      tray.setDecelerationVertical((byte) 100);
      tray.setMaximumLoad(100);
      tray.setTrayHeight(measuredHeight);
      tray.setTrayWeight(measuredWeight);
      tray.setTrayName("");
      tray.setTrayInstalled(true);
      // Placement depends on trays already linked, because validateSupport checks overlap against
      // the trays list; the tray is linked before the next one is searched.
      LogimatSupport support = findSupport(tray);
      if (support == null) {
        // Stops creating trays once no valid support remains, so fewer than numberOfTrays trays
        // can exist.
        break;
      }
      putTrayOnSupport(tray, support);
      trays.add(tray);
    }
  }

  /**
   * Opening numbers are 1-based; 0 or a value above 4 throws an index exception, so callers
   * range-check first.
   */
  protected LogimatOpening getOpening(final int openingNo) {
    return openings[openingNo - 1];
  }

  /**
   * Returns the lowest position at or above start, in steps of supportDistance, where a support
   * strip of that height overlaps neither an existing support nor an opening on the same side.
   * Each pass rescans everything after a bump, since moving up can hit a different obstacle.
   */
  private int getNextAvailablePosition(final int side, int start) {
    boolean overlap = false;
    int position = start;
    do {
      overlap = false;
      // A collision means the candidate's bottom or its top (position + supportDistance) falls
      // inside an existing support's span on this side.
      for (final LogimatSupport support : supports) {
        // check binner support
        if (support.getSide() == side && (support.getAbsolutePosition() <= position
                && support.getAbsolutePosition() + supportDistance - 1 > position
                || support.getAbsolutePosition() <= position + supportDistance
                        && support.getAbsolutePosition() + supportDistance - 1 > position + supportDistance)) {
          overlap = true;
          break;
        }
      }
      // Same test against opening spans, which are openingHeight tall; only the first
      // numberOfOpenings openings count.
      for (int i = 0; i < numberOfOpenings; i++) {
        // check openings
        if (openings[i].getSide() == side && (openings[i].getAbsolutePosition() <= position
                && openings[i].getAbsolutePosition() + openingHeight - 1 > position
                || openings[i].getAbsolutePosition() <= position + supportDistance
                        && openings[i].getAbsolutePosition() + openingHeight - 1 > position + supportDistance)) {
          overlap = true;
          break;
        }
      }
      if (overlap) {
        // Loop never ends if supportDistance is 0 and a collision occurs, because the position
        // would not change.
        position += supportDistance;
      }
    } while (overlap);
    return position;
  }

  /**
   * Returns the lowest unused tray number from 1 to 999, or 0 when all are taken; trays 1, 2 and 4
   * give 3.
   */
  private int getNextAvailableTrayNumber() {
    final boolean[] trayNumbers = new boolean[1000];
    for (final LogimatTray tray : trays) {
      trayNumbers[tray.getTrayNo()] = true;
    }
    for (int i = 1; i < 1000; i++) {
      if (trayNumbers[i] == false) {
        return i;
      }
    }
    // 0 also serves as the "not set" number in handleTT7031.
    return 0;
  }

  /**
   * An opening holds two trays in LogiDual operation mode, otherwise one; an opening in dual mode
   * holding one tray is still free.
   */
  private boolean openingFree(final byte openingNo) {
    int capacity = getOpening(openingNo).isOperationModeLogiDual() ? 2 : 1;
    int occupancy = openingOccupancy(openingNo);
    return (capacity > occupancy);
  }

  /**
   * Counts trays whose support belongs to the given opening number; trays on the elevator or on
   * rack supports are ignored.
   */
  private int openingOccupancy(final byte openingNo) {
    int occupancy = 0;
    for (final LogimatTray tray : trays) {
      if ((tray.getSupport() != null) && (tray.getSupport().getOpeningNo() == openingNo)) {
        occupancy++;
      }
    }
    return occupancy;
  }

  @Override
  public String getCategory() {
    return "Logimat";
  }

  @Override
  public EntityDialog getDialog(final JFrame parent) {
    return new LogimatDialog(parent);
  }

  @Override
  public EntityRuntimeDialog getRuntimeDialog(final JFrame parent) {
    return new LogimatRuntimeDialog(parent);
  }

  /**
   * Calculate movement time <br />
   * and the end time
   * 
   * @param horizontal
   * @param travelDistance
   */
  private void updateTimeInformation(final boolean horizontal, final long travelDistance) {
    // Computes the duration of one straight move and stores its profile for interpolation. The
    // distance in mm is turned into metres, and each axis's base speed, acceleration and
    // deceleration are scaled by percentages from the active order. MathUtils.motionTime gives
    // seconds, which become the millisecond window moveStartTime..moveStopTime that the next event
    // is scheduled at.
    double distance = 0;
    double maxspeed = 0;
    double acceleration = 0;
    double deceleration = 0;
    double travelTime = 0;
    double allowedSpeed = 0;
    double allowedAcceleration = 0;
    double allowedDeceleration = 0;

    // select current distance
    distance = Math.abs(travelDistance) / divisionFactor;

    // check if there is any active order to set maximum allowed values
    if (activeOrder != null) {
      // Percentages come from the order telegram first and from the tray's stored limits second
      // (see getMaxSpeedPercent).
      if (horizontal) {
        allowedSpeed = getMaxSpeedPercent(activeOrder.getTelegram().getVelocityHorizontal(),
                activeOrder.getTray().getVelocityHorizontal());
        allowedAcceleration = getMaxSpeedPercent(activeOrder.getTelegram().getAccelerationHorizontal(),
                activeOrder.getTray().getAccelerationHorizontal());
        allowedDeceleration = getMaxSpeedPercent(activeOrder.getTelegram().getDecelerationHorizontal(),
                activeOrder.getTray().getDecelerationHorizontal());
      } else {
        allowedSpeed = getMaxSpeedPercent(activeOrder.getTelegram().getVelocityVertical(),
                activeOrder.getTray().getVelocityVertical());
        allowedAcceleration = getMaxSpeedPercent(activeOrder.getTelegram().getAccelerationVertical(),
                activeOrder.getTray().getAccelerationVertical());
        allowedDeceleration = getMaxSpeedPercent(activeOrder.getTelegram().getDecelerationVertical(),
                activeOrder.getTray().getDecelerationVertical());
      }
      // Limits apply only while the tray rides on the elevator; an empty elevator travelling while
      // the tray still sits on a support uses full rates.
      if (activeOrder.getTray().getSupport() != null) {
        allowedSpeed = 100;
        allowedAcceleration = 100;
        allowedDeceleration = 100;
      }
    }

    // calculate allowed values
    if (horizontal) {
      // A tray on the elevator whose telegram allows 50 with globalSpeedSetting 100 gets a
      // horizontal speed of 3.0 * 50 / 100 = 1.5.
      maxspeed = horizontalSpeed * allowedSpeed / 100.0;
      acceleration = horizontalAcceleration * allowedAcceleration / 100.0;
      deceleration = horizontalDeceleration * allowedDeceleration / 100.0;
    } else {
      maxspeed = verticalSpeed * allowedSpeed / 100.0;
      acceleration = verticalAcceleration * allowedAcceleration / 100.0;
      deceleration = verticalDeceleration * allowedDeceleration / 100.0;
    }

    // Both the event schedule and onDraw rely on this profile, so the elevator drawing reaches the
    // end point exactly when the event fires.
    travelTime = MathUtils.motionTime(distance, maxspeed, acceleration, deceleration);

    // initialize starting values for interpolation
    cMoveDistance = distance;
    cMoveSpeed = maxspeed;
    cMoveAcceleration = acceleration;
    cMoveDeceleration = deceleration;

    // initialize simulation time values
    moveStartTime = core.now();
    // Seconds become milliseconds on the core clock; a 2.4 s move started at 10000 ends at 12400.
    moveStopTime = moveStartTime + (long) (travelTime * 1000);
  }

  /**
   * get smallest value between telegram setting and tray scetting or 100 as maximum of both is 0
   * 
   * @param ttLimit
   * @param trayLimit
   * @return
   */
  private byte getMaxSpeedPercent(final byte ttLimit, final byte trayLimit) {
    // Uses the telegram percentage when positive, otherwise the tray's, and caps either at
    // globalSpeedSetting. When both are 0 it returns 100 without applying the cap. Telegram 0,
    // tray 80, global 100 gives 80.
    if (ttLimit > 0) {
      return (byte) Math.min(ttLimit, globalSpeedSetting);
    } else if (trayLimit > 0) {
      return (byte) Math.min(trayLimit, globalSpeedSetting);
    }
    return 100;
  }

  /**
   * Position interpolation from current time<br />
   * using values initialized with updateTimeInformation<br />
   * values are in absolute coordinate system (in MM)
   * 
   * @param start
   * @param end
   * @return
   */
  private long getInterpolatedPos(final long start, final long end) {
    // Returns the position along start..end for the current clock time, using the profile stored
    // by updateTimeInformation. When not moving, or when start equals end, it returns start.
    long result;
    if (!isMoving()) {
      return start;
    }
    if (start == end) {
      return start;
    }

    // Elapsed time in seconds since the move began; MathUtils.currentPosition returns metres
    // travelled.
    final double delta = (core.now() - moveStartTime) / 1000.0;
    final double position = MathUtils.currentPosition(cMoveDistance, cMoveSpeed, cMoveAcceleration, cMoveDeceleration,
            delta);

    // Distance is always positive, so direction comes from comparing the endpoints: start 2000,
    // end 500 and 0.4 m travelled give 1600.
    if (end >= start) {
      result = start + (long) (position * divisionFactor);
    } else {
      result = start - (long) (position * divisionFactor);
    }

    return result;
  }

  /**
   * Draws openings with status boxes, supports, trays, the elevator, the device frame and text, in
   * that order, so later shapes paint over earlier ones. Positions in mm are turned into world
   * units by divisionFactor; heights are subtracted from refY and column offsets added to refX.
   */
  @Override
  public void onDraw(final Graphics g, final Viewport viewport) {
    // Recomputed on every frame because the rack height and tray width may have changed since the
    // entity was placed.
    updateReferencePosition();

    // Updates the shared elevator and tray offsets that the tray loop and detectSelectedObject
    // use.
    if (isMoving()) {
      elevatorPosition = getInterpolatedPos(startElevator, endElevator);
      trayOffset = (int) getInterpolatedPos(trayHorizontalStartPostion, trayHorizontalEndPosition);
    }

    // calculate columns left x coordinate in pixels
    int[] sideX = new int[4];
    // Pixel left edges: entries 0..2 are the fixed columns, entry 3 is the tray that is moving
    // horizontally.
    sideX[0] = viewport.transformXToViewport((columnXmm[0] / divisionFactor) + refX);
    sideX[1] = viewport.transformXToViewport((columnXmm[1] / divisionFactor) + refX);
    sideX[2] = viewport.transformXToViewport((columnXmm[2] / divisionFactor) + refX);
    sideX[3] = viewport.transformXToViewport((trayOffset / divisionFactor) + refX);

    // calculate columns right x coordinate in pixels
    int[] sideXX = new int[4];
    // Right edges are the left edges plus trayWidth, so every column and tray is drawn trayWidth
    // wide.
    sideXX[0] = viewport.transformXToViewport(((columnXmm[0] + trayWidth) / divisionFactor) + refX);
    sideXX[1] = viewport.transformXToViewport(((columnXmm[1] + trayWidth) / divisionFactor) + refX);
    sideXX[2] = viewport.transformXToViewport(((columnXmm[2] + trayWidth) / divisionFactor) + refX);
    sideXX[3] = viewport.transformXToViewport(((trayOffset + trayWidth) / divisionFactor) + refX);

    // initialize the text position on x axis
    int[] textX = new int[3];
    // Support numbers go left of the front column and right of the rear column; index 0 is unused
    // because the elevator column has no numbered supports.
    textX[1] = sideX[1] - 25;
    textX[2] = sideXX[2] + 10;

    // temporary arrays to maintain coordinates of one shape
    final int[] x = new int[4];
    final int[] y = new int[4];

    // draw openings
    for (int i = 0; i < numberOfOpenings; i++) {
      // Side selects the column, so an opening is drawn at the front (1) or rear (2) column.
      final int side = openings[i].getSide();
      // set coordinates of first corner of rectangle
      x[0] = sideX[side];
      // First corner at the opening base; the third corner is openingHeight higher.
      y[0] = viewport.transformYToViewport(-(openings[i].getAbsolutePosition() / divisionFactor) + refY);
      // set coordinates of second corner of rectangle
      x[1] = sideXX[side];
      y[1] = y[0];
      // set coordinates of third corner of rectangle
      x[2] = x[1];
      y[2] = viewport.transformYToViewport(
              -((openings[i].getAbsolutePosition() + openingHeight) / divisionFactor) + refY);
      // set coordinates of fourth corner of rectangle
      x[3] = x[0];
      y[3] = y[2];

      // fill drawing component with opening status color code
      g.setColor(LogimatColors.getOpeningFillColor(openings[i], selectedItem));
      g.fillPolygon(x, y, x.length);
      // draw opening border
      g.setColor(LogimatColors.logimatDrawColor);
      g.drawPolygon(x, y, x.length);

      // Opening labels appear only when zoomed to a scale of at least 100.
      if (viewport.getScale() >= 100.0) {
        // set color for text to display under opening
        // draw a number/id of opening
        g.setColor(LogimatColors.textColor);
        g.drawString(Integer.toString(i + 1), x[2] - 8, y[2] + 22);
        g.drawString("X:" + openings[i].getPointerX(), x[3] + 2, y[3] + 22);
        g.drawString("Z:" + openings[i].getPointerZ(), x[3] + 2, y[3] + 22 + 12);
        g.drawString("H:" + openings[i].getPointerHeight(), x[3] + 2, y[3] + 22 + 2 * 12);
        g.drawString("Status:" + (openings[i].isPointer() ? "ON" : "OFF"), x[3] + 2, y[3] + 22 + 3 * 12);
      }
      // Five equal status boxes span the opening width: with 100 px the boxes are 20 px wide. The
      // fifth box's left edge is measured back from the right edge so truncation never leaves a
      // gap there.
      if (viewport.getScale() >= 50.0) {
        // draw opening status
        final int height = 10;
        final int statuses = 5;
        final int offset = 0;

        final double boxWidth = (((double) sideXX[side] - sideX[side]) / statuses);
        final int[] boxX = new int[statuses + 1];
        boxX[0] = sideX[side];
        boxX[1] = (int) (sideX[side] + boxWidth);
        boxX[2] = (int) (sideX[side] + boxWidth * 2);
        boxX[3] = (int) (sideX[side] + boxWidth * 3);
        boxX[4] = (int) (sideXX[side] - boxWidth);
        boxX[5] = sideXX[side];
        final Color[] statusColors = new Color[statuses];
        statusColors[0] = LogimatColors.getOpeningLightFillColor(openings[i]);
        statusColors[1] = LogimatColors.getOpeningTiltFillColor(openings[i]);
        statusColors[2] = LogimatColors.getOpeningStubFillColor(openings[i]);
        statusColors[3] = LogimatColors.getOpeningPointerFillColor(openings[i]);
        statusColors[4] = LogimatColors.getOpeningSafeFillColor(openings[i]);

        // draw status box under every opening
        for (int j = 0; j < statuses; j++) {
          g.setColor(statusColors[j]);
          g.fillRect(boxX[j], y[2] + offset, boxX[j + 1] - boxX[j], height);
          g.setColor(LogimatColors.logimatDrawColor);
          g.drawRect(boxX[j], y[2] + offset, boxX[j + 1] - boxX[j], height);
        }
      }
    }

    // draw supports
    for (final LogimatSupport support : supports) {
      // Support side indexes columnXmm directly, so a side value outside 0..2 would throw.
      int side = support.getSide();
      // set coordinates of first point of polygon
      x[0] = viewport.transformXToViewport((columnXmm[side] / divisionFactor) + refX);
      // Strip runs from supportHeight below the support's position up to the position itself.
      y[0] = viewport
              .transformYToViewport(-((support.getAbsolutePosition() - supportHeight) / divisionFactor) + refY);
      // set coordinates of second point of polygon
      x[1] = viewport.transformXToViewport(((columnXmm[side] + trayWidth) / divisionFactor) + refX);
      y[1] = y[0];
      // set coordinates of third point of polygon
      x[2] = x[1];
      y[2] = viewport.transformYToViewport(-(support.getAbsolutePosition() / divisionFactor) + refY);
      // set coordinates of fourth point of polygon
      x[3] = x[0];
      y[3] = y[2];

      // fill drawing component with support status color code
      g.setColor(LogimatColors.getSupportColor(support, selectedItem));
      g.fillPolygon(x, y, x.length);
      // draw supports border
      g.setColor(LogimatColors.logimatDrawColor);
      g.drawPolygon(x, y, x.length);

      // Numbers are drawn only for rack supports (opening number 0) and only at a scale of at
      // least 100.
      if (viewport.getScale() >= 100.0) {
        if (support.getOpeningNo() == 0) {
          g.setColor(LogimatColors.textColor);
          // draw a number/id of support for blinder only
          g.drawString(Integer.toString(support.getSupportNo()), textX[side], y[3]);
        }
      }
    }

    // iterate all trays and highlight selected tray
    if (trays != null) {
      // Trays on supports are drawn in their support's column from the support height upward; a
      // tray without a support is drawn at the moving tray offset and elevator height.
      for (final LogimatTray tray : trays) {
        // tray has to be located on supports to be displayed
        if (tray.getSupport() != null) {
          final int side = tray.getSupport().getSide();
          long position = tray.getSupport().getAbsolutePosition();
          // set coordinates of first corner of rectangle
          x[0] = sideX[side];
          y[0] = viewport.transformYToViewport(-(position / divisionFactor) + refY);
          // set coordinates of second corner of rectangle
          x[1] = sideXX[side];
          y[1] = y[0];
          // set coordinates of third corner of rectangle
          x[2] = x[1];
          // Height is the tray's own height, so a 175 mm tray on a support at 1000 covers
          // 1000..1175.
          y[2] = viewport.transformYToViewport(-((position + tray.getTrayHeight()) / divisionFactor) + refY);
          // set coordinates of fourth corner of rectangle
          x[3] = x[0];
          y[3] = y[2];

          // fill drawing component with tray color code
          g.setColor(LogimatColors.getTrayColor(tray, selectedItem));
          g.fillPolygon(x, y, x.length);
          if (viewport.getScale() >= 75.0) {
            g.setColor(LogimatColors.trayNumberColor);
            g.drawString(Integer.toString(tray.getTrayNo()), x[0] + (x[1] - x[0]) / 2 - 3, y[0] - 2);
          }
        } else {
          // set coordinates of first corner of rectangle
          x[0] = sideX[3];
          // Elevator-riding tray follows elevatorPosition, which was interpolated at the top of
          // this method.
          y[0] = viewport.transformYToViewport(-(elevatorPosition / divisionFactor) + refY);
          // set coordinates of second corner of rectangle
          x[1] = sideXX[3];
          y[1] = y[0];
          // set coordinates of third corner of rectangle
          x[2] = x[1];
          y[2] = viewport
                  .transformYToViewport(-((elevatorPosition + tray.getTrayHeight()) / divisionFactor) + refY);
          // set coordinates of fourth corner of rectangle
          x[3] = x[0];
          y[3] = y[2];

          // fill drawing component with tray color code if support not set
          g.setColor(LogimatColors.getTrayColor(tray, selectedItem));
          g.fillPolygon(x, y, x.length);
          if (viewport.getScale() >= 75.0) {
            g.setColor(LogimatColors.trayNumberColor);
            g.drawString(Integer.toString(tray.getTrayNo()), x[0] + (x[1] - x[0]) / 2 - 3, y[0] - 2);
          }
        }
      }
    }

    // draw logimat elevator

    // set coordinates of first corner of rectangle
    x[0] = sideX[0];
    // Elevator itself is a 50 mm outline below elevatorPosition in the middle column.
    y[0] = viewport.transformYToViewport(-(elevatorPosition / divisionFactor) + refY);
    // set coordinates of second corner of rectangle
    x[1] = sideXX[0];
    y[1] = y[0];
    // set coordinates of third corner of rectangle
    x[2] = x[1];
    y[2] = viewport.transformYToViewport(-((elevatorPosition - 50) / divisionFactor) + refY);
    // set coordinates of fourth corner of rectangle
    x[3] = x[0];
    y[3] = y[2];

    // draw elevator border
    g.setColor(LogimatColors.logimatDrawColor);
    g.drawPolygon(x, y, x.length);

    // set coordinates of first corner of rectangle
    x[0] = viewport.transformXToViewport(Math.min(posx - 1.3, refX));
    // Device frame is a band one world unit tall just above refY.
    y[0] = viewport.transformYToViewport(refY + 1.0);
    // set coordinates of second corner of rectangle
    x[1] = viewport.transformXToViewport(Math.max(posx + 1.3, refX + 3.2 * trayWidth / divisionFactor));
    // Frame spans at least 1.3 units either side of posx and widens to cover the columns. With
    // trayWidth 850, refX is posx - 1.36 and the right edge refX + 2.72, so the frame runs from
    // posx - 1.36 to posx + 1.36.
    y[1] = y[0];
    // set coordinates of third corner of rectangle
    x[2] = x[1];
    y[2] = viewport.transformYToViewport(refY);
    // set coordinates of fourth corner of rectangle
    x[3] = x[0];
    y[3] = y[2];

    // fill logimat device with color code
    g.setColor(LogimatColors.getLogimatDeviceColor(this));
    g.fillPolygon(x, y, x.length);
    // draw logimat device border
    g.setColor(LogimatColors.logimatDrawColor);
    g.drawPolygon(x, y, x.length);

    // update coordinates of first corner of rectangle
    x[0] = x[0] + 5;
    // Inner frame is inset by 5 pixels on every side; each corner moves toward the centre.
    y[0] = y[0] - 5;
    // update coordinates of second corner of rectangle
    x[1] = x[1] - 5;
    y[1] = y[1] - 5;
    // update coordinates of third corner of rectangle
    x[2] = x[2] - 5;
    y[2] = y[2] + 5;
    // update coordinates of fourth corner of rectangle
    x[3] = x[3] + 5;
    y[3] = y[3] + 5;

    // draw inner logimat device rectangle
    g.drawPolygon(x, y, x.length);

    // draw text information of logimat device
    if (viewport.getScale() >= 100.0) {
      // set color for text
      g.setColor(LogimatColors.textColor);
      // draw logimat devices id
      g.drawString(getAliasId(), x[3] + 4, y[3] + 15);
      // draw logimat devices speed
      g.drawString("Speed: " + globalSpeedSetting, x[3] + 150, y[3] + 15);
      // draw active order in string format just in case
      String order = "Active order: ";
      // Order text uses LogimatOrder.toString; NA marks an empty slot.
      if (activeOrder != null) {
        order += activeOrder.toString();
      } else {
        order += "NA";
      }
      g.drawString(order, x[3] + 4, y[3] + 15 * 2);
      // draw buffer order in string format
      order = "Buffer order: ";
      if (bufferOrder != null) {
        order += bufferOrder.toString();
      } else {
        order += "NA";
      }
      g.drawString(order, x[3] + 4, y[3] + 15 * 3);

      // draw properties of selected object
      if (selectedItem != null) {
        // Detail lines depend on the type selected by detectSelectedObject; only one of the three
        // branches can match.
        if (selectedItem instanceof LogimatTray) {
          LogimatTray tray = (LogimatTray) selectedItem;
          g.drawString("Height: " + tray.getTrayHeight(), x[3] + 4, y[3] + 15 * 4 + 10);
          g.drawString("Load: " + tray.getTrayLoad(), x[3] + 94, y[3] + 15 * 4 + 10);
          g.drawString("Weight: " + tray.getTrayWeight(), x[3] + 4, y[3] + 15 * 5 + 10);
          g.drawString("ID: " + tray.getTrayID(), x[3] + 94, y[3] + 15 * 5 + 10);
        }
        if (selectedItem instanceof LogimatSupport) {
          LogimatSupport support = (LogimatSupport) selectedItem;
          g.drawString("Height: " + support.getHeight(), x[3] + 4, y[3] + 15 * 4 + 10);
          g.drawString("Connectable: " + support.isConnectable(), x[3] + 94, y[3] + 15 * 4 + 10);
          g.drawString("Position: " + support.getAbsolutePosition(), x[3] + 4, y[3] + 15 * 5 + 10);
          g.drawString("Broken: " + support.isBroken(), x[3] + 94, y[3] + 15 * 5 + 10);
        }
        if (selectedItem instanceof LogimatOpening) {
          LogimatOpening opening = (LogimatOpening) selectedItem;
          g.drawString("Lift: " + opening.getLiftPosition(), x[3] + 4, y[3] + 15 * 4 + 10);
          g.drawString("Light mode: " + opening.lightModeString(), x[3] + 4, y[3] + 15 * 5 + 10);
          g.drawString("Timeout: " + opening.getLightTimeout(), x[3] + 150, y[3] + 15 * 5 + 10);
          g.drawString("Opening priority: " + opening.operationModeString(), x[3] + 4, y[3] + 15 * 6 + 10);
        }
      }
    }
  }

  /**
   * Re-acquires the connector, rebuilds all supports from the configuration and places trays that
   * lack a support. It also clears the follow-up wait and puts every opening into operation mode
   * 1.
   */
  @Override
  public void onReset() {
    super.onReset();

    // Connector is looked up by senderId, so senderId must be set before a reset for telegrams to
    // flow.
    connector = CoreUtils.getConnectorNGKP(core, senderId, this);

    // Must run before generateSupports because the reference position uses the rack height only as
    // of the last generation.
    updateReferencePosition();
    // re-generate of secondary objects
    generateSupports();

    // fix any trays not having supports
    if (trays != null) {
      // Trays that still hold a support keep that link; only trays with no support are placed, on
      // the first support validateSupport accepts.
      for (final LogimatTray tray : trays) {
        if (tray.getSupport() == null) {
          putTrayOnSupport(tray, findSupport(tray));
        }
      }
    }
    // nextError is transient, so it may be null after deserialization.
    if (nextError == null) {
      nextError = Error.NONE;
    }
    waitingForNextOrder = false;
    // Each of the four array entries is set, not only the configured openings.
    if (openings != null) {
      for (LogimatOpening opening : openings) {
        opening.setOpeningOperationMode(1);
      }
    }
  }

  /**
   * Publishes the fields as editable properties grouped into Communication, Hardware, Initialize
   * and Openings. onPropertiesChanged reads them back under the same names, so a name must change
   * in both places.
   */
  @Override
  public void onAttributesChanged() {
    super.onAttributesChanged();
    setIntegerProperty("senderId", senderId, 0, "Communication");
    setIntegerProperty("receiverId", receiverId, 0, "Communication");
    setIntegerProperty("senderPort", senderPort, 0, "Communication");
    setIntegerProperty("receiverPort", receiverPort, 0, "Communication");

    setIntegerProperty("trayWidth", trayWidth, 0, "Hardware");
    setIntegerProperty("trayLength", trayLength, 0, "Hardware");
    setIntegerProperty("measuredTrayHeight", measuredHeight, 0, "Hardware");

    setIntegerProperty("measuredTrayWeight", measuredWeight, 0, "Hardware");
    setIntegerProperty("maximumTrayHeight", maximumHeight, 0, "Hardware");
    setIntegerProperty("maximumTrayWeight", maximumWeight, 0, "Hardware");

    setIntegerProperty("plcId", plcId, 0, "Hardware");

    setDoubleProperty("horizontalSpeed", horizontalSpeed, 0.1, "Hardware");
    setDoubleProperty("verticalSpeed", verticalSpeed, 0.1, "Hardware");

    setDoubleProperty("horizontalAcceleration", horizontalAcceleration, 0.1, "Hardware");
    setDoubleProperty("verticalAcceleration", verticalAcceleration, 0.1, "Hardware");
    setDoubleProperty("horizontalDeceleration", horizontalDeceleration, 0.1, "Hardware");
    setDoubleProperty("verticalDeceleration", verticalDeceleration, 0.1, "Hardware");

    // Changing these values alone does nothing to existing supports and trays; the GenerateObjects
    // flag triggers the rebuild.
    setIntegerProperty("numberOfTrays", numberOfTrays, 1, "Initialize");
    setIntegerProperty("supportDistance", supportDistance, 100, "Initialize");
    setIntegerProperty("openingSupportDistance", openingSupportDistance, 50, "Initialize");
    setIntegerProperty("supportsFront", supportsFront, 1, "Initialize");
    setIntegerProperty("supportsRear", supportsRear, 1, "Initialize");
    // Always published as false; onPropertiesChanged calls generateObjects only when it reads
    // true.
    setBooleanProperty("GenerateObjects", false, "Initialize");

    setIntegerProperty("numberOfOpenings", numberOfOpenings, 1, "Openings");
    setIntegerProperty("openingHeight", openingHeight, 100, "Openings");
    setIntegerProperty("openingSupports", openingSupports, 1, "Openings");
    setIntegerProperty("opening 1 side", openings[0].getSide(), 0, "Openings");
    setIntegerProperty("opening 1 absolute position", openings[0].getAbsolutePosition(), 0, "Openings");
    setIntegerProperty("opening 2 side", openings[1].getSide(), 0, "Openings");
    setIntegerProperty("opening 2 absolute position", openings[1].getAbsolutePosition(), 0, "Openings");
    setIntegerProperty("opening 3 side", openings[2].getSide(), 0, "Openings");
    setIntegerProperty("opening 3 absolute position", openings[2].getAbsolutePosition(), 0, "Openings");
    setIntegerProperty("opening 4 side", openings[3].getSide(), 0, "Openings");
    setIntegerProperty("opening 4 absolute position", openings[3].getAbsolutePosition(), 0, "Openings");

    setBooleanProperty("LogiBar", hasLogiBar, "Hardware");
  }

  /**
   * Copies every property back into its field, recomputes the column layout and lets the base
   * class apply its own properties. Supports and trays are rebuilt only if GenerateObjects was
   * set.
   */
  @Override
  public void onPropertiesChanged() {
    senderId = getIntegerProperty("senderId");
    receiverId = getIntegerProperty("receiverId");
    senderPort = getIntegerProperty("senderPort");
    receiverPort = getIntegerProperty("receiverPort");

    trayWidth = getIntegerProperty("trayWidth");
    trayLength = getIntegerProperty("trayLength");
    measuredHeight = getIntegerProperty("measuredTrayHeight");
    measuredWeight = getIntegerProperty("measuredTrayWeight");
    maximumHeight = getIntegerProperty("maximumTrayHeight");
    maximumWeight = getIntegerProperty("maximumTrayWeight");

    plcId = getIntegerProperty("plcId");

    numberOfTrays = getIntegerProperty("numberOfTrays");
    numberOfOpenings = getIntegerProperty("numberOfOpenings");
    supportDistance = getIntegerProperty("supportDistance");
    openingSupportDistance = getIntegerProperty("openingSupportDistance");
    supportsFront = getIntegerProperty("supportsFront");
    supportsRear = getIntegerProperty("supportsRear");

    horizontalSpeed = getDoubleProperty("horizontalSpeed");
    verticalSpeed = getDoubleProperty("verticalSpeed");
    horizontalAcceleration = getDoubleProperty("horizontalAcceleration");
    verticalAcceleration = getDoubleProperty("verticalAcceleration");
    horizontalDeceleration = getDoubleProperty("horizontalDeceleration");
    verticalDeceleration = getDoubleProperty("verticalDeceleration");

    openingHeight = getIntegerProperty("openingHeight");
    openingSupports = getIntegerProperty("openingSupports");

    // All four openings are written from their properties even when numberOfOpenings is smaller.
    openings[0].setSide(getIntegerProperty("opening 1 side"));
    openings[0].setAbsolutePosition(getIntegerProperty("opening 1 absolute position"));
    openings[1].setSide(getIntegerProperty("opening 2 side"));
    openings[1].setAbsolutePosition(getIntegerProperty("opening 2 absolute position"));
    openings[2].setSide(getIntegerProperty("opening 3 side"));
    openings[2].setAbsolutePosition(getIntegerProperty("opening 3 absolute position"));
    openings[3].setSide(getIntegerProperty("opening 4 side"));
    openings[3].setAbsolutePosition(getIntegerProperty("opening 4 absolute position"));

    hasLogiBar = getBooleanProperty("LogiBar");

    // Must follow the trayWidth update, since column positions derive from it.
    computeColumnsInMM();
    super.onPropertiesChanged();
    // Runs after super.onPropertiesChanged so that generation uses the final property values.
    if (getBooleanProperty("GenerateObjects")) {
      generateObjects();
    }
  }

  /**
   * Front column at 0, elevator one tray width plus 10% to the right, rear column twice that.
   * trayWidth 850 gives 0, 935 and 1870.
   */
  private void computeColumnsInMM() {
    columnXmm[0] = trayWidth + trayWidth / 10;
    columnXmm[1] = 0;
    columnXmm[2] = 2 * (trayWidth + trayWidth / 10);
  }

  /**
   * Telegrams are routed to this entity by its senderId as a string.
   */
  @Override
  public String getTelegramHandlerId() {
    return Integer.toString(senderId);
  }

  /**
   * Dispatches on the runtime class; the order of the instanceof checks does not matter because
   * the types are distinct. Any other type, including the response types this entity only sends,
   * is logged as an error.
   */
  @Override
  public void onTelegram(final Telegram telegram) {
    if (telegram instanceof TT7010) {
      handleTT7010((TT7010) telegram);
    } else if (telegram instanceof TT7030) {
      handleTT7030((TT7030) telegram);
    } else if (telegram instanceof TT7031) {
      handleTT7031((TT7031) telegram);
    } else if (telegram instanceof TT7032) {
      handleTT7032((TT7032) telegram);
    } else if (telegram instanceof TT7033) {
      handleTT7033((TT7033) telegram);
    } else if (telegram instanceof TT7035) {
      handleTT7035((TT7035) telegram);
    } else if (telegram instanceof TT7036) {
      handleTT7036((TT7036) telegram);
    } else {
      // Unknown telegrams are logged and otherwise ignored; no reply is sent.
      core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
    }
  }

  /**
   * Request type 1 answers with status, 2 with the stock image (trays), 3 with the rack image
   * (supports), 4 with the error telegram. Other values send nothing.
   */
  private void handleTT7030(final TT7030 tt) {
    // Any request releases a tray waiting for a follow-up order before the answer is built, so the
    // status reflects the resumed state.
    resumeAfterNextOrderReceived();
    if (tt.getRequestType() == 1) {
      sendStatus(tt.getRequestID());
    } else if (tt.getRequestType() == 2) {
      sendStockImage(tt);
    } else if (tt.getRequestType() == 3) {
      sendRackImage(tt);
    } else if (tt.getRequestType() == 4) {
      sendErrorsTelegram(tt);
    }
  }

  /**
   * Sends one TT7035 per tray, numbered 1..n with total n, so the receiver can reassemble the
   * image as handleTT7035 does. An empty tray list sends nothing.
   */
  private void sendStockImage(final TT7030 tt) {
    int counter = 0;
    for (final LogimatTray tray : trays) {
      counter++;
      TT7035 response = new TT7035();
      // Sender and receiver are swapped from the request so the reply goes back to whoever asked.
      response.setSenderID(tt.getReceiverID());
      response.setReceiverID(tt.getSenderID());
      response.setPort(senderPort);
      response.setRequestID(tt.getRequestID());
      response.setTotalTrays(trays.size());
      response.setCurrentTray(counter);
      copyTrayToTelegram(tray, response);
      sendTelegram(response);
    }
  }

  /**
   * Location is encoded in three cases: an uninstalled tray reports 0/0/0, a tray on a support
   * reports that support's opening, side and number, and a tray on the elevator reports side 3.
   */
  private void copyTrayToTelegram(final LogimatTray tray, final TT7035 tt) {
    tt.setTrayNo(tray.getTrayNo());
    tt.setBlocked(tray.isBlocked());
    tt.setBroken(tray.isBroken());
    tt.setTrayLoad(tray.getTrayLoad());
    tt.setMaximumLoad(tray.getMaximumLoad());
    tt.setTrayWeight(tray.getTrayWeight());
    tt.setTrayHeight(tray.getTrayHeight());
    tt.setTrayID(tray.getTrayID());
    tt.setTilt(tray.getTilt());
    tt.setSecurity(tray.getSecurity());
    tt.setVelocityHorizontal(tray.getVelocityHorizontal());
    tt.setVelocityVertical(tray.getVelocityVertical());
    tt.setAccelerationHorizontal(tray.getAccelerationHorizontal());
    tt.setAccelerationVertical(tray.getAccelerationVertical());
    tt.setDecelerationHorizontal(tray.getDecelerationHorizontal());
    tt.setDecelerationVertical(tray.getDecelerationVertical());
    tt.setClassABC(tray.getClassABC());
    // Checked first, so a deleted tray reports no position even if it still referenced a support.
    if (tray.isTrayInstalled() == false) {
      tt.setCurrentOpeningNo((byte) 0);
      tt.setCurrentSide((byte) 0);
      tt.setCurrentSupportNo(0);
    } else if (tray.getSupport() != null) {
      tt.setCurrentOpeningNo(tray.getSupport().getOpeningNo());
      tt.setCurrentSide(tray.getSupport().getSide());
      tt.setCurrentSupportNo(tray.getSupport().getSupportNo());
    } else if (tray.getSupport() == null) {
      // tray is on the elevator
      tt.setCurrentOpeningNo((byte) 0);
      tt.setCurrentSide((byte) 3);
      tt.setCurrentSupportNo(0);
    }
    // Original location fields are copied as stored; this class sets them only from incoming
    // TT7035 telegrams.
    tt.setOriginalOpeningNo(tray.getOriginalOpeningNo());
    tt.setOriginalSide(tray.getOriginalRackSide());
    tt.setOriginalSupportNo(tray.getOriginalSupportNo());
    tt.setTrayCycles(tray.getTrayCycles());
    tt.setTrayName(tray.getTrayName());
    tt.setFloorHeight(tray.getFloorHeight());
    tt.setFloorType(tray.getFloorType());
  }

  /**
   * Sends one TT7036 per support, counters 1..n with total n, in the current list order.
   */
  private void sendRackImage(final TT7030 tt) {
    int counter = 0;
    for (final LogimatSupport support : supports) {
      counter++;
      TT7036 response = new TT7036();
      response.setSenderID(tt.getReceiverID());
      response.setReceiverID(tt.getSenderID());
      response.setPort(senderPort);
      response.setRequestID(tt.getRequestID());
      response.setTotalSupports(supports.size());
      response.setCurrentSupport(counter);
      copySupportToTelegram(support, response);
      sendTelegram(response);
    }
  }

  /**
   * Field-for-field copy; handleTT7036 performs the reverse mapping.
   */
  private void copySupportToTelegram(final LogimatSupport support, final TT7036 tt) {
    tt.setOpeningNo(support.getOpeningNo());
    tt.setRackSide(support.getSide());
    tt.setSupportNo(support.getSupportNo());
    tt.setAbsolutePosition(support.getAbsolutePosition());
    tt.setHeight(support.getHeight());
    tt.setDeep(support.getDeep());
    tt.setBroken(support.isBroken());
    tt.setBlocked(support.isBlocked());
    tt.setConnectable(support.isConnectable());
    tt.setTurboUse(support.isTurbo());
    tt.setTrayOnSupport(support.isTrayOnSupport());
    tt.setOccupied(support.isOccupied());
    tt.setTeachOK(support.isTeachOK());
    tt.setInstalled(support.isInstalled());
  }

  /**
   * Reply carries only addressing and the request id; no error entries are filled.
   */
  private void sendErrorsTelegram(final TT7030 tt) {
    TT7037 response = new TT7037();
    response.setSenderID(tt.getReceiverID());
    response.setReceiverID(tt.getSenderID());
    response.setPort(senderPort);
    response.setRequestID(tt.getRequestID());
    sendTelegram(response);
  }

  /**
   * Builds a full status snapshot: active and buffered order ids, auto and error flags, the tray
   * at each opening, the elevator tray, per-side rack load and every opening's flags. Addressing
   * uses the configured ids, not those of the request.
   */
  private void sendStatus(final int requestID) {
    TT7034 response = new TT7034();
    response.setSenderID(getSenderId());
    response.setReceiverID(getReceiverId());
    response.setPort(senderPort);
    response.setRequestID(requestID);
    // Order ids stay unset when a slot is empty.
    if (activeOrder != null) {
      response.setActiveOrderID(activeOrder.getTelegram().getRequestID());
    }
    if (bufferOrder != null) {
      response.setBufferedOrderID(bufferOrder.getTelegram().getRequestID());
    }
    response.setAutoON(autoOn);
    response.setError(errorState);
    // Index 0 sums the front side (1), index 1 the rear (2).
    int[] load = new int[2];
    for (final LogimatTray tray : trays) {
      // Rack trays add weight plus load to their side; opening trays fill the per-opening slot;
      // the tray with no support is the elevator tray.
      if (tray.getSupport() == null) {
        response.setElevatorTrayNo(tray.getTrayNo());
      } else if (tray.getSupport().getOpeningNo() == 0) {
        // Two front trays each weighing 50 with load 20 give a front total of 140.
        load[tray.getSupport().getSide() - 1] += tray.getTrayWeight() + tray.getTrayLoad();
      } else {
        // In a dual-mode opening holding two trays, the later tray in the list overwrites the
        // first.
        if (tray.getSupport().getOpeningNo() == 1) {
          response.setOpening1Tray1(tray.getTrayNo());
        }
        if (tray.getSupport().getOpeningNo() == 2) {
          response.setOpening2Tray1(tray.getTrayNo());
        }
        if (tray.getSupport().getOpeningNo() == 3) {
          response.setOpening3Tray1(tray.getTrayNo());
        }
        if (tray.getSupport().getOpeningNo() == 4) {
          response.setOpening4Tray1(tray.getTrayNo());
        }
      }
    }
    response.setTotalLoadFront(load[0]);
    response.setTotalLoadRear(load[1]);

    // Opening flags are copied for all four array entries regardless of numberOfOpenings.
    response.setPlcId(plcId);
    response.setOpening1Block(openings[0].getBlockStatus());
    response.setOpening1Light(openings[0].getLightStatus());
    response.setOpening1Safe(openings[0].getSafeStatus());
    response.setOpening1Stub(openings[0].getStubStatus());
    response.setOpening1Tilt(openings[0].getTiltStatus());
    response.setOpening2Block(openings[1].getBlockStatus());
    response.setOpening2Light(openings[1].getLightStatus());
    response.setOpening2Safe(openings[1].getSafeStatus());
    response.setOpening2Stub(openings[1].getStubStatus());
    response.setOpening2Tilt(openings[1].getTiltStatus());
    response.setOpening3Block(openings[2].getBlockStatus());
    response.setOpening3Light(openings[2].getLightStatus());
    response.setOpening3Safe(openings[2].getSafeStatus());
    response.setOpening3Stub(openings[2].getStubStatus());
    response.setOpening3Tilt(openings[2].getTiltStatus());
    response.setOpening4Block(openings[3].getBlockStatus());
    response.setOpening4Light(openings[3].getLightStatus());
    response.setOpening4Safe(openings[3].getSafeStatus());
    response.setOpening4Stub(openings[3].getStubStatus());
    response.setOpening4Tilt(openings[3].getTiltStatus());

    sendTelegram(response);
  }

  /**
   * Pushes an unsolicited single-tray update; request id 0 with counters 0 marks it as single,
   * which handleTT7035 treats as an update rather than part of an image.
   */
  public void sendTrayUpdate(final LogimatTray tray) {
    // Nothing is sent until the connector has started its connections, so updates made before then
    // are not delivered.
    if (connector != null && connector.isConnectionsStarted()) {
      TT7035 response = new TT7035();
      response.setSenderID(getSenderId());
      response.setReceiverID(getReceiverId());
      response.setPort(senderPort);
      response.setRequestID(0);
      response.setTotalTrays(0);
      response.setCurrentTray(0);
      copyTrayToTelegram(tray, response);
      sendTelegram(response);
    }
  }

  /**
   * Unsolicited single-support update; zero counters mark it as single for handleTT7036.
   */
  public void sendSupportUpdate(final LogimatSupport support) {
    if (connector != null && connector.isConnectionsStarted()) {
      TT7036 response = new TT7036();
      response.setSenderID(getSenderId());
      response.setReceiverID(getReceiverId());
      response.setPort(senderPort);
      response.setRequestID(0);
      response.setTotalSupports(0);
      response.setCurrentSupport(0);
      copySupportToTelegram(support, response);
      sendTelegram(response);
    }
  }

  /**
   * Reports an opening's operation mode under command 151, as handleTT7033 does after command 50.
   */
  public void sendOpeningPriorityResponse(LogimatOpening opening) {
    if (connector != null && connector.isConnectionsStarted()) {
      TT7033 response = new TT7033();
      response.setSenderID(getSenderId());
      response.setReceiverID(getReceiverId());
      response.setPort(senderPort);
      response.setRequestID(0);
      response.setCommand(151);
      response.setValue(opening.getOpeningOperationMode());
      sendTelegram(response);
    }
  }

  /**
   * Every outgoing telegram passes here; a null connector makes sends silent no-ops.
   */
  private void sendTelegram(NGKPTelegram telegram) {
    if (connector != null) {
      connector.sendTelegram(this, telegram);
    }
  }

  /**
   * Registers a tray inserted at an opening. A tray number of 0 takes the next free number, and
   * checks run in order: number too large (3), number in use (2), opening out of range (4),
   * opening full (5), opening targeted by the active order (6). Otherwise the tray is created (1).
   * The acknowledge is always sent last.
   */
  private void handleTT7031(final TT7031 tt) {
    TT7031 response = new TT7031();
    response.setSenderID(tt.getReceiverID());
    response.setReceiverID(tt.getSenderID());
    response.setRequestID(tt.getRequestID());

    // An unset number picks the lowest free one, for example 3 when trays 1, 2 and 4 exist.
    int telegramTrayNumber = tt.getTrayNo();
    if (telegramTrayNumber == 0) {
      // back off to default if tray number is not set
      telegramTrayNumber = getNextAvailableTrayNumber();
    }

    response.setTrayNo(telegramTrayNumber);
    response.setTrayBarcode(tt.getTrayBarcode());
    response.setOpeningNo(tt.getOpeningNo());
    response.setPort(senderPort);

    // Also covers the 0 returned by getNextAvailableTrayNumber when every number is used? No: 0 is
    // not above 999, so that case reaches findTray with 0.
    if (telegramTrayNumber > 999) {
      response.setAcknowledge(3);
    } else {
      // Range check on the opening comes before openingFree because getOpening would index outside
      // the array for an invalid number.
      LogimatTray tray = findTray(telegramTrayNumber);
      if (tray != null) {
        response.setAcknowledge(2);
      } else if (tt.getOpeningNo() < 1 || tt.getOpeningNo() > numberOfOpenings) {
        // ack 4 openning does not exist
        response.setAcknowledge(4);
      } else if (!openingFree(tt.getOpeningNo())) {
        // ack 5 openning full
        response.setAcknowledge(5);
      } else if (activeOrder != null && activeOrder.getDestSupport().getOpeningNo() == tt.getOpeningNo()) {
        // openning is target of the active order
        response.setAcknowledge(6);
      } else {
        // Barcode layout: characters 0-2 maximum load, 3-5 tray weight, 17-18 floor height, 19
        // floor type, 20 onward tray id. A barcode shorter than 20 characters, or non-numeric
        // digits in those fields, throws during parsing.
        tray = new LogimatTray();
        tray.setTrayNo(telegramTrayNumber);
        String trayBarcode = tt.getTrayBarcode();
        // "100050..." gives maximum load 100 and tray weight 50.
        tray.setMaximumLoad(Integer.parseInt(trayBarcode.substring(0, 3)));
        tray.setTrayWeight(Integer.parseInt(trayBarcode.substring(3, 6)));
        tray.setFloorHeight(Integer.parseInt(trayBarcode.substring(17, 19)));
        tray.setFloorType(Byte.parseByte(trayBarcode.substring(19, 20)));
        tray.setTrayID(trayBarcode.substring(20));
        // the telegram carries no support number, first opening support is used
        tray.setSupport(findOpeningSupport(tt.getOpeningNo(), 1));
        // set measured values
        tray.setTrayHeight(measuredHeight);
        // Height comes from the configured measuredHeight, not from the barcode.
        tray.setTrayInstalled(true);
        trays.add(tray);
        response.setAcknowledge(1);
        // send stock image with single tray
        sendStockImage(senderPort, tt.getReceiverID(), tt.getSenderID(), 0, 1, 1, tray);
      }
    }
    // Positive creation sends the single-tray stock image before this acknowledge; all other
    // outcomes send only the acknowledge.
    sendTelegram(response);
  }

  /**
   * Single TT7035 with caller-chosen addressing and counters; handleTT7031 uses total 1 and
   * current 1 for a newly created tray.
   */
  private void sendStockImage(final int sendPort, final int senderId, final int receiverId, final int requestId,
          final int totalTrayCounter, final int currentTrayCounter, final LogimatTray tray) {
    TT7035 response;
    response = new TT7035();
    response.setSenderID(senderId);
    response.setReceiverID(receiverId);
    response.setPort(sendPort);
    response.setRequestID(requestId);
    response.setTotalTrays(totalTrayCounter);
    response.setCurrentTray(currentTrayCounter);
    copyTrayToTelegram(tray, response);
    sendTelegram(response);
  }

  /**
   * Stores the pointer coordinates of a valid opening and switches its pointer on; an opening
   * number out of range is ignored.
   */
  private void handleTT7032(final TT7032 tt) {
    if (tt.getOpeningNo() >= 1 && tt.getOpeningNo() <= numberOfOpenings) {
      openings[tt.getOpeningNo() - 1].setPointerX(tt.getX());
      openings[tt.getOpeningNo() - 1].setPointerZ(tt.getZ());
      openings[tt.getOpeningNo() - 1].setPointerHeight(tt.getHeight());
      // turn the pointer on
      openings[tt.getOpeningNo() - 1].setPointer(true);
    }
  }

  /**
   * Applies an opening command or a device command. Opening commands (light, stub and its
   * neighbours, light mode and timeout, lift position, pointer, priority) act only for a valid
   * opening number. Device commands (auto, reorganization, reset, delete, history, speed) act
   * regardless of it. For on/off commands only the values 0 and 1 have an effect.
   */
  private void handleTT7033(final TT7033 tt) {
    // Has event valid Opening Number
    final int openingNo = tt.getOpeningNo();

    // If Opening Number is valid
    if (openingNo >= 1 && openingNo <= numberOfOpenings) {
      // Light
      if (tt.getCommand() == 11) {
        // Command 11 switches the light on with value 1 and off with value 0; other values leave
        // it unchanged.
        if (tt.getValue() == 1) {
          openings[openingNo - 1].setLightStatus(true);
        }
        if (tt.getValue() == 0) {
          openings[openingNo - 1].setLightStatus(false);
        }
      }
      // Safe
      if (tt.getCommand() == 13) {
        if (tt.getValue() == 1) {
          openings[openingNo - 1].setSafeStatus(true);
        }
        if (tt.getValue() == 0) {
          openings[openingNo - 1].setSafeStatus(false);
        }
        // Commands 13 and 12 also push an unsolicited status with request id 0 so the peer sees
        // the new flags.
        sendStatus(0);
      }
      // Stub
      if (tt.getCommand() == 12) {
        if (tt.getValue() == 1) {
          openings[openingNo - 1].setStubStatus(true);
        }
        if (tt.getValue() == 0) {
          openings[openingNo - 1].setStubStatus(false);
        }
        sendStatus(0);
      }
      if (tt.getCommand() == 20) {
        // setLightModeState() in opening
        openings[openingNo - 1].setLightMode(tt.getValue());
      }
      if (tt.getCommand() == 21) {
        // setLightTimeoutState() in opening
        openings[openingNo - 1].setLightTimeout(tt.getValue());
      }
      if (tt.getCommand() == 23) {
        // setLiftPosition() in opening
        openings[openingNo - 1].setLiftPosition(tt.getValue());
      }
      if (tt.getCommand() == 24) {
        // set the pointer state
        if (tt.getValue() == 1) {
          openings[openingNo - 1].setPointer(true);
        }
        if (tt.getValue() == 0) {
          openings[openingNo - 1].setPointer(false);
        }
      }
    }
    // Other commands
    // Auto ON
    if (tt.getCommand() == 19) {
      // Command 19 with value 1 resumes motion and may start a buffered order; value 0 pauses.
      // setAutoON sends status in both cases.
      if (tt.getValue() == 1) {
        setAutoON(true);
      }
      if (tt.getValue() == 0) {
        setAutoON(false);
      }
    }
    // Reorganise on/off
    if (tt.getCommand() == 18) {
      if (tt.getValue() == 1) {
        setReorganization(true);
      }
      if (tt.getValue() == 0) {
        setReorganization(false);
      }
    }

    // Reset all
    if (tt.getCommand() == 14) {
      // Command 14 answers the active order with 32 and the buffered order with 31; only the
      // buffered order is cleared here.
      if (activeOrder != null) {
        sendResponseTT7011(activeOrder.getTelegram(), (byte) 32);
      }
      if (bufferOrder != null) {
        sendResponseTT7011(bufferOrder.getTelegram(), (byte) 31);
        bufferOrder = null;
      }
    }

    // Delete stock
    if (tt.getCommand() == 16 || tt.getCommand() == 17) {
      // Commands 16 and 17 both delete the tray whose number is the value, which also sends a tray
      // update.
      deleteTray(tt.getValue());
    }

    // Reset tray history
    if (tt.getCommand() == 25) {
      LogimatTray tray = findTray(tt.getValue());
      if (tray != null) {
        tray.setTrayCycles(0);
      }
    }

    // Set Speed value
    if (tt.getCommand() == 26) {
      // Cast keeps only the low 8 bits, so the value should be 0..127 to remain a positive
      // percentage.
      globalSpeedSetting = (byte) tt.getValue();
    }

    // Opening priority
    if (tt.getCommand() == 50 && openingNo >= 1 && openingNo <= numberOfOpenings) {
      // Command 50 sets the opening's operation mode, which changes its capacity in openingFree,
      // and confirms it with command 151.
      getOpening(openingNo).setOpeningOperationMode(tt.getValue());
      sendOpeningPriorityResponse(getOpening(openingNo));
    }

  }

  /**
   * Handles both kinds of TT7035. A total of 0 is a single update that modifies or adds the tray
   * at once. A positive total is one part of a stock image, buffered until every part has arrived.
   */
  private void handleTT7035(final TT7035 tt) {
    LogimatTray tray;
    // A single update looks up the tray by number and appends a new one if none exists.
    if (tt.getTotalTrays() == 0) {
      tray = findTray(tt.getTrayNo());
      if (tray == null) {
        tray = new LogimatTray();
        trays.add(tray);
      }
    } else {
      // Image parts always build fresh trays; the live list is replaced only in
      // checkReceivedTraysComplete.
      tray = new LogimatTray();
    }
    tray.setTrayNo(tt.getTrayNo());
    tray.setBroken(tt.getBroken());
    tray.setBlocked(tt.getBlocked());
    tray.setMaximumLoad(tt.getMaximumLoad());
    tray.setTrayWeight(tt.getTrayWeight());
    tray.setTrayHeight(tt.getTrayHeight());
    tray.setTrayID(tt.getTrayID());
    tray.setTilt(tt.getTilt());
    tray.setSecurity(tt.getSecurity());
    tray.setVelocityHorizontal(tt.getVelocityHorizontal());
    tray.setVelocityVertical(tt.getVelocityVertical());
    tray.setAccelerationHorizontal(tt.getAccelerationHorizontal());
    tray.setAccelerationVertical(tt.getAccelerationVertical());
    tray.setDecelerationHorizontal(tt.getDecelerationHorizontal());
    tray.setDecelerationVertical(tt.getDecelerationVertical());
    tray.setClassABC(tt.getClassABC());
    tray.setOriginalOpeningNo(tt.getOriginalOpeningNo());
    tray.setOriginalRackSide(tt.getOriginalSide());
    tray.setOriginalSupportNo(tt.getOriginalSupportNo());
    tray.setTrayName(tt.getTrayName());
    tray.setFloorHeight(tt.getFloorHeight());
    tray.setFloorType(tt.getFloorType());

    // Single update re-links the tray at once; when the named support is not found the tray ends
    // up with no support and counts as being on the elevator.
    if (tt.getTotalTrays() == 0) {
      // this is single tray update use support-tray relation
      LogimatSupport support = findSupport(tt.getCurrentOpeningNo(), tt.getCurrentSide(), tt.getCurrentSupportNo());
      // Unlinking first clears the old support's back reference before the tray moves.
      removeTrayFromSupport(tray);
      if (support != null) {
        putTrayOnSupport(tray, support);
      }
    } else {
      // Placeholder support that carries only opening, side and number; checkReceivedTraysComplete
      // resolves it to a real support.
      LogimatSupport support = new LogimatSupport();
      support.setOpeningNo(tt.getCurrentOpeningNo());
      support.setSide(tt.getCurrentSide());
      support.setSupportNo(tt.getCurrentSupportNo());
      tray.setSupport(support);
      // Index must be within 1..total; invalid parts are logged and dropped without touching the
      // buffer.
      if (tt.getCurrentTray() < 1 || tt.getCurrentTray() > tt.getTotalTrays()) {
        core.logError(this, "invalid tray index in stock image: " + tt.getCurrentTray() + "/" + tt.getTotalTrays());
        return;
      }
      // Buffer size is fixed by the first part received; later parts with a larger index than that
      // size are rejected below.
      if (bufferTrays == null) {
        bufferTrays = new LogimatTray[tt.getTotalTrays()];
      }
      if (tt.getCurrentTray() > bufferTrays.length) {
        core.logError(this, "invalid tray index in stock image: " + tt.getCurrentTray() + "/" + bufferTrays.length);
        return;
      }
      // A repeated index overwrites the earlier tray in that slot.
      bufferTrays[tt.getCurrentTray() - 1] = tray;
      checkReceivedTraysComplete();
    }
  }

  /**
   * Once every slot of the stock image is filled, replaces all trays. Old trays are unlinked first
   * so no support keeps a stale tray reference, and then each buffered tray is linked to the real
   * support matching its placeholder.
   */
  private void checkReceivedTraysComplete() {
    if (bufferTrays != null) {
      // Any empty slot means parts are still missing, so nothing changes yet.
      for (int i = 0; i < bufferTrays.length; i++) {
        if (bufferTrays[i] == null) {
          return;
        }
      }
      // all trays collected
      for (final LogimatTray tray : trays) {
        removeTrayFromSupport(tray);
      }
      trays.clear();
      for (int i = 0; i < bufferTrays.length; i++) {
        final LogimatSupport tempSupport = bufferTrays[i].getSupport();
        // Opening trays resolve by opening number and support number, rack trays by side and
        // support number.
        if (tempSupport.getOpeningNo() > 0) {
          putTrayOnSupport(bufferTrays[i],
                  findOpeningSupport(tempSupport.getOpeningNo(), tempSupport.getSupportNo()));
        } else {
          putTrayOnSupport(bufferTrays[i], findSupport(tempSupport.getSide(), tempSupport.getSupportNo()));
        }
        trays.add(bufferTrays[i]);
      }
      // Clearing the buffer lets the next image start with a fresh size.
      bufferTrays = null;
    }
  }

  /**
   * Mirrors handleTT7035 for supports: a total of 0 updates or adds one support at once; a
   * positive total fills bufferSupports until the rack image is complete.
   */
  private void handleTT7036(final TT7036 tt) {
    LogimatSupport support;
    // Single update matches on opening, side and number all together.
    if (tt.getTotalSupports() == 0) {
      support = findSupport(tt.getOpeningNo(), tt.getRackSide(), tt.getSupportNo());
      if (support == null) {
        support = new LogimatSupport();
        supports.add(support);
      }
    } else {
      // Image parts create fresh supports, kept out of the live list until complete.
      support = new LogimatSupport();
    }

    support.setOpeningNo(tt.getOpeningNo());
    support.setSide(tt.getRackSide());
    support.setSupportNo(tt.getSupportNo());
    support.setAbsolutePosition(tt.getAbsolutePosition());
    support.setHeight(tt.getHeight());
    support.setDeep(tt.getDeep());
    support.setConnectable(tt.getConnectable());
    support.setBroken(tt.getBroken());
    support.setBlocked(tt.getBlocked());
    support.setTurbo(tt.getTurboUse());
    support.setTrayOnSupport(tt.getTrayOnSupport());
    support.setOccupied(tt.getOccupied());
    support.setTeachOK(tt.getTeachOK());
    support.setInstalled(tt.getInstalled());
    // Index validation happens after the fields are filled, so an invalid part costs only a
    // discarded object.
    if (tt.getTotalSupports() > 0) {
      if (tt.getCurrentSupport() < 1 || tt.getCurrentSupport() > tt.getTotalSupports()) {
        core.logError(this,
                "invalid support index in rack image: " + tt.getCurrentSupport() + "/" + tt.getTotalSupports());
        return;
      }
      if (bufferSupports == null) {
        bufferSupports = new LogimatSupport[tt.getTotalSupports()];
      }
      if (tt.getCurrentSupport() > bufferSupports.length) {
        core.logError(this,
                "invalid support index in rack image: " + tt.getCurrentSupport() + "/" + bufferSupports.length);
        return;
      }
      // Slot index is current minus 1; a repeated index overwrites.
      bufferSupports[tt.getCurrentSupport() - 1] = support;
      checkReceivedSupportsComplete();
    }
  }

  /**
   * Replaces the whole support list once every slot is filled, keeping the image's order;
   * alignSupports is not called, so support numbers stay as sent.
   */
  private void checkReceivedSupportsComplete() {
    if (bufferSupports != null) {
      for (int i = 0; i < bufferSupports.length; i++) {
        if (bufferSupports[i] == null) {
          return;
        }
      }
      // all supports collected
      supports.clear();
      // Trays are not re-linked here; a tray keeps pointing at its previous support object.
      supports.addAll(Arrays.asList(bufferSupports));
      bufferSupports = null;
    }
  }

  /**
   * Handles order telegrams. Code 11 creates a transport order, code 12 continues the active order
   * for the same tray, and code 101 answers for an order of that tray. An injected fault that is
   * detected immediately rejects every order telegram before any code is looked at.
   */
  private void handleTT7010(final TT7010 tt) {
    // Fault reply uses the fault's code, for example 55 for SOURCE_EMPTY.
    if (nextError != Error.NONE && nextError.isDetectedImmediately()) {
      sendResponseTT7011(tt, nextError.getAckCode());
      return;
    }
    // TT7010 command 0x0B
    if (tt.getOrderCode() == 11) {
      // Only one order can wait; a second one is refused with 34 (ORDER_BUFFER_FULL's code)
      // whatever it asks for.
      if (bufferOrder != null) {
        sendResponseTT7011(tt, (byte) 34);
        return;
      } else if (activeOrder != null && activeOrder.getTelegram().getRequestID() == tt.getRequestID()) {
        // Same request id as the active order is refused with 33 (DUPLICATE_ORDER's code).
        sendResponseTT7011(tt, (byte) 33);
        return;
      }
      // Destination support stays null when the rack side is 0; activateOrder then picks the first
      // valid rack support.
      LogimatSupport support;
      final LogimatTray tray = findTray(tt.getTrayNo());
      // ACK 0x0B no tray found
      if (tray == null) {
        // Code 11 when the tray number is unknown.
        sendResponseTT7011(tt, (byte) 11);
      }
      // openning set
      else if (tt.getOpeningNo() > 0) {
        // ACK 0x0D opening does not exist
        if (tt.getOpeningNo() > numberOfOpenings) {
          // Opening above the configured count gets 13; the opening number is already known to be
          // positive here.
          sendResponseTT7011(tt, (byte) 13);
        }
        // ACK 0x0C invalid opening support number
        else if (tt.getSupportNo() > openingSupports) {
          // Support numbers above openingSupports get 12.
          sendResponseTT7011(tt, (byte) 12);
        } else {
          // find free openning support
          support = findFreeOpeningSupport(tray, tt.getOpeningNo(), tt.getSupportNo());
          // When findFreeOpeningSupport finds no unblocked support it returns null, and
          // activateOrder then falls back to the first valid rack support.
          createOrder(tray, support, tt);
        }
      } else {
        // Rack-bound orders also release a tray waiting for a follow-up order before the new order
        // is queued.
        resumeAfterNextOrderReceived();
        // get any free support
        if (tt.getRackSide() == 0) {
          support = null;
          createOrder(tray, support, tt);
        } else {
          // Only rack supports (opening number 0) are matched; an unknown side or number gives 12.
          support = findSupport(tt.getRackSide(), tt.getSupportNo());
          // ACK 0x0C invalid support number
          if (support == null) {
            sendResponseTT7011(tt, (byte) 12);
          } else {
            // support free
            createOrder(tray, support, tt);
          }
        }
      }
    }
    // TT7010 command 0x0C
    if (tt.getOrderCode() == 12) {
      // Follow-up for the tray already on the active order, which can be waiting after
      // onPositionToDestination or onRackToElevator; any other tray gets a status reply instead.
      LogimatSupport support;
      if (activeOrder != null && activeOrder.getTray().getTrayNo() == tt.getTrayNo()) {
        if (tt.getOpeningNo() > 0) {
          // ACK 0x0D opening does not exist
          if (tt.getOpeningNo() > numberOfOpenings) {
            sendResponseTT7011(tt, (byte) 13);
          } else
          // ACK 0x0C invalid opening support number
          if (tt.getSupportNo() > openingSupports) {
            sendResponseTT7011(tt, (byte) 12);
          } else {
            // find openning support
            support = findOpeningSupport(tt.getOpeningNo(), tt.getSupportNo());
            // Opening supports are found by opening and number only, unlike order code 11, which
            // searches for a free one.
            reactivateOrder(support, tt);
          }
        } else
        // get any free support
        if (tt.getRackSide() == 0) {
          // Null destination makes reactivateOrder choose the first valid rack support.
          support = null;
          reactivateOrder(support, tt);
        } else {
          // Unknown rack support gets 12 and the active order stays untouched.
          support = findSupport(tt.getRackSide(), tt.getSupportNo());
          // ACK 0x0C invalid support number
          if (support == null) {
            sendResponseTT7011(tt, (byte) 12);
          } else {
            // support free
            reactivateOrder(support, tt);
          }
        }
      } else {
        // no active order for this tray, answer with status
        sendStatus(tt.getRequestID());
      }
    }
    // TT7010 command 0x65
    if (tt.getOrderCode() == 101) {
      // Active order on this tray is answered with 32 and keeps running.
      if (activeOrder != null && activeOrder.getTray().getTrayNo() == tt.getTrayNo()) {
        sendResponseTT7011(tt, (byte) 32);
        return;
      }
      // Buffered order on this tray is dropped; the reply reuses the buffered order's telegram so
      // it carries that order's request id.
      if (bufferOrder != null && bufferOrder.getTray().getTrayNo() == tt.getTrayNo()) {
        sendResponseTT7011(bufferOrder.getTelegram(), (byte) 31);
        bufferOrder = null;
        return;
      }
      // No order involves this tray, so a status snapshot is the answer.
      sendStatus(tt.getRequestID());
    }
  }

  /**
   * First event callback of an order, fired when the elevator reaches the source height. It plans
   * the horizontal pull of the tray from its support column into the elevator column and schedules
   * onRackToElevator.
   */
  public void onPositionToSource() {
    // After pause, the event fires once with delayed set and re-schedules itself at moveStopTime.
    // Example: paused at 10 s during a move ending at 14 s, it fires at 14 s, re-schedules for 14
    // s, then parks because paused is still set.
    if (isDelayed()) {
      core.addEvent(new LogimatElevatorPositionToSourceEvent(moveStopTime, this));
      delayed = false;
    } else if (isPaused()) {
      // Parked with time 0; resume gives it the rebuilt moveStopTime.
      delayedEvent = new LogimatElevatorPositionToSourceEvent(0, this);
    } else {
      // position to source request and success
      elevatorPosition = endElevator;
      // Vertical move is finished, so its end becomes the start of any later interpolation.
      startElevator = elevatorPosition;
      // Tray slides from its support's column (0 or 1870 by default) to the elevator column at
      // 935.
      trayHorizontalStartPostion = columnXmm[activeOrder.getSrcSupport().getSide()];
      trayHorizontalEndPosition = columnXmm[0];
      // A difference of 935 mm gives the horizontal travel time; the sign is dropped inside
      // updateTimeInformation.
      updateTimeInformation(true, trayHorizontalStartPostion - trayHorizontalEndPosition);

      // Unlinking now marks the tray as on the elevator, which switches updateTimeInformation to
      // the order's speed limits for later moves.
      removeTrayFromSupport(activeOrder.getTray());

      // Scheduled at the end of the horizontal pull just computed.
      LogimatRackToElevatorEvent event = new LogimatRackToElevatorEvent(moveStopTime, this);
      core.addEvent(event);
    }
  }

  /**
   * Fires when the elevator reaches the destination height. A full target opening gets code 53 and
   * the order waits for a follow-up. An occupied opening whose tray has no buffered transport
   * parks the final push until another order arrives. Otherwise the tray is pushed into its
   * support column and onElevatorToRack is scheduled.
   */
  public void onPositionToDestination() {
    if (isDelayed()) {
      core.addEvent(new LogimatElevatorPositionToDestinationEvent(moveStopTime, this));
      delayed = false;
    } else if (isPaused()) {
      // Paused handling matches onPositionToSource: the event is kept and rescheduled by resume.
      delayedEvent = new LogimatElevatorPositionToDestinationEvent(0, this);
    } else if (activeOrder.getDestSupport().getOpeningNo() != 0
            && !openingFree(activeOrder.getDestSupport().getOpeningNo())) {
      core.logInfo(this, "Opening " + activeOrder.getDestSupport().getOpeningNo() + " is free");
      // ACK 0x35 openning full
      final TT7011 response = new TT7011();
      // Reply is built from the active order's telegram, swapping sender and receiver so it
      // answers the original requester.
      response.setReceiverID(activeOrder.getTelegram().getSenderID());
      response.setSenderID(activeOrder.getTelegram().getReceiverID());
      response.setPort(senderPort);
      response.setRequestID(activeOrder.getTelegram().getRequestID());
      response.setTrayNo(activeOrder.getTray().getTrayNo());
      // 53 is the code of DESTINATON_OCCUPIED in Error.
      response.setAcknowledgeCode((byte) 53);

      sendTelegram(response);
      // set order to wait
      activeOrder.setWaitForFollowUp(true);
    } else if (activeOrder.getDestSupport().getOpeningNo() != 0
            && openingOccupancy(activeOrder.getDestSupport().getOpeningNo()) != 0
            && !openingTrayHasTransport(activeOrder.getDestSupport().getOpeningNo())) {
      // Event is parked with time 0, and resumeAfterNextOrderReceived recomputes the push and
      // schedules it.
      LogimatElevatorToRackEvent event = new LogimatElevatorToRackEvent(0, this);
      delayedEvent = event;
      // Next TT7030 or rack-bound order code 11 clears this flag and resumes.
      waitingForNextOrder = true;
    } else {
      // Vertical move is complete; the elevator stays here while the tray moves sideways.
      elevatorPosition = endElevator;
      startElevator = elevatorPosition;
      trayHorizontalStartPostion = columnXmm[0];
      // Push runs from the elevator column to the destination support's column.
      trayHorizontalEndPosition = columnXmm[activeOrder.getDestSupport().getSide()];
      updateTimeInformation(true, trayHorizontalStartPostion - trayHorizontalEndPosition);

      // Placing the tray happens in onElevatorToRack at the end of the push.
      LogimatElevatorToRackEvent event = new LogimatElevatorToRackEvent(moveStopTime, this);
      core.addEvent(event);
    }
  }

  /**
   * True only when the buffered order's tray currently sits in the given opening, so the opening
   * is about to be emptied by that order.
   */
  private boolean openingTrayHasTransport(byte openingNo) {
    // Reads the buffered tray's support, which is expected to be set for a tray waiting in a rack
    // or opening.
    if (bufferOrder == null || bufferOrder.getTray().getSupport().getOpeningNo() != openingNo) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Fires when the tray has been pulled onto the elevator and counts one cycle. Trays taken from
   * an opening are measured and checked, then either sent back, held for a follow-up, or moved on.
   * Trays taken from the rack go straight to their destination.
   */
  public void onRackToElevator() {
    if (isDelayed()) {
      core.addEvent(new LogimatRackToElevatorEvent(moveStopTime, this));
      delayed = false;
    } else if (isPaused()) {
      delayedEvent = new LogimatRackToElevatorEvent(0, this);
    } else {
      // Each pull and each placement counts a cycle, so a complete transport adds 2.
      activeOrder.getTray().setTrayCycles(activeOrder.getTray().getTrayCycles() + 1);
      // Only opening sources are measured, so measuredHeight, maximum limits and deferred faults
      // apply only to stored-in trays.
      if (activeOrder.getSrcSupport().getOpeningNo() > 0) {
        // update tray measurements preparing required structures
        updateTrayMeasurements();
        // check for faults
        updateAcknowledgeCode();
        // check if errors true
        if (activeOrder.getReturnToOpening()) {
          // return back to opening
          moveToOpening();
        } else {
          // proceed with order
          if (activeOrder.isWaitForFollowUp()) {
            // send only TT7011 command and do not move the logimat as order
            // needs to finish
            // with another TT7010 command
            sendTransportAcknowledge();
          } else {
            // Checks passed and no follow-up is needed, so the vertical move to the destination
            // starts.
            moveToDestination();
          }
        }
      } else {
        // Rack-to-opening or rack-to-rack orders skip measurement entirely.
        moveToDestination();
      }
    }
  }

  /**
   * Sends a rejected tray back to where it came from by making the source the destination and
   * pushing horizontally at the current height. onElevatorToRack then places it and reports the
   * failure code set by updateAcknowledgeCode.
   */
  private void moveToOpening() {
    // move tray back to opening
    activeOrder.setDestSupport(activeOrder.getSrcSupport());
    // Tray goes from the elevator column to the source support's column.
    trayHorizontalStartPostion = columnXmm[0];
    trayHorizontalEndPosition = columnXmm[activeOrder.getDestSupport().getSide()];
    startElevator = elevatorPosition;
    // No vertical travel; the elevator is already at the source height.
    endElevator = elevatorPosition;
    updateTimeInformation(true, trayHorizontalStartPostion - trayHorizontalEndPosition);

    LogimatElevatorToRackEvent event = new LogimatElevatorToRackEvent(moveStopTime, this);
    core.addEvent(event);
  }

  /**
   * Plans the vertical move to the destination height with the tray on the elevator, reports the
   * pick-up, and schedules onPositionToDestination.
   */
  private void moveToDestination() {
    // move tray to destination
    trayHorizontalStartPostion = columnXmm[0];
    // Horizontal start and end are equal, so the tray is drawn steady in the elevator column
    // during the lift.
    trayHorizontalEndPosition = columnXmm[0];
    startElevator = elevatorPosition;
    // The destination support must be set; activateOrder and reactivateOrder guarantee this for
    // orders that got this far.
    endElevator = activeOrder.getDestSupport().getAbsolutePosition();
    updateTimeInformation(false, startElevator - endElevator);
    // Sent while the tray has no support, so the acknowledge reports side 3 (elevator) and code 2
    // or 101.
    sendTransportAcknowledge();
    LogimatElevatorPositionToDestinationEvent event = new LogimatElevatorPositionToDestinationEvent(moveStopTime,
            this);
    core.addEvent(event);
  }

  /**
   * Final step: places the tray on its destination, counts a cycle, reports completion, then frees
   * the active slot and starts the buffered order if any.
   */
  public void onElevatorToRack() {
    if (isDelayed()) {
      core.addEvent(new LogimatElevatorToRackEvent(moveStopTime, this));
      delayed = false;
    } else if (isPaused()) {
      delayedEvent = new LogimatElevatorToRackEvent(0, this);
    } else {
      // Second cycle of the transport; onRackToElevator counted the first.
      activeOrder.getTray().setTrayCycles(activeOrder.getTray().getTrayCycles() + 1);
      // Linked before the acknowledge so the reply reports the destination support and the order's
      // own code.
      putTrayOnSupport(activeOrder.getTray(), activeOrder.getDestSupport());
      sendTransportAcknowledge();
      // Cleared before activateOrder, because activateOrder only promotes when no order is active.
      activeOrder = null;
      moving = false;
      // Chains straight into the next buffered order, so consecutive orders run without idle time.
      activateOrder();
    }
  }

  /**
   * Checks a freshly measured opening tray in order: missing destination (51), too tall (102), too
   * heavy (103), heavier than the order expects when weight checking is on, then any deferred
   * fault. The first failure sets the code and the return flag and stops; passing every check
   * leaves the code set by activateOrder.
   */
  private void updateAcknowledgeCode() {
    // support null return to opening
    if (activeOrder.getDestSupport() == null) {
      // 51 is FULL_HEIGHT's code in Error.
      activeOrder.setAcknowledgeCode((byte) 51);
      activeOrder.setReturnToOpening(true);
      return;
    }
    // trays too high
    if (activeOrder.getTray().getTrayHeight() > maximumHeight) {
      // With maximumHeight 600, a tray measured at 650 gets 102 and goes back to its opening.
      activeOrder.setAcknowledgeCode((byte) 102);
      activeOrder.setReturnToOpening(true);
      return;
    }
    // trays too heavy
    if (activeOrder.getTray().getTrayWeight() > maximumWeight) {
      activeOrder.setAcknowledgeCode((byte) 103);
      activeOrder.setReturnToOpening(true);
      return;
    }
    // trays too overloaded
    if (activeOrder.getTray().getTrayWeight() > activeOrder.getTelegram().getExpectedWeight()
            && activeOrder.getTelegram().getCheckWeight()) {
      // Applies only when the order asked for a weight check.
      activeOrder.setAcknowledgeCode((byte) 1);
      activeOrder.setReturnToOpening(true);
      return;
    }
    // Deferred faults (detectedImmediately false) trigger here, after the real limits pass.
    if (nextError != Error.NONE && nextError.isDetectedImmediately() == false) {
      activeOrder.setAcknowledgeCode(nextError.getAckCode());
      activeOrder.setReturnToOpening(true);
      return;
    } else if (activeOrder.getAcknowledgeCode() == 0x65) {
      // Orders with neither an opening nor a rack side get their destination recomputed from
      // current occupancy; others revalidate the chosen support.
      if (activeOrder.getTelegram().getOpeningNo() == 0 && activeOrder.getTelegram().getRackSide() == 0) {
        activeOrder.setDestSupport(findSupport(activeOrder.getTray()));
        if (activeOrder.getDestSupport() == null) {
          activeOrder.setAcknowledgeCode((byte) 51);
          activeOrder.setReturnToOpening(true);
          return;
        }
      } else {
        byte validationResult = validateSupport(activeOrder.getDestSupport(), activeOrder.getTray());
        if (validationResult != 1) {
          activeOrder.setAcknowledgeCode(validationResult);
          activeOrder.setReturnToOpening(true);
          return;
        }
      }
    }

  }

  /**
   * Sets the tray's height and weight from the first positive source: configured measurement, then
   * the order telegram, then the defaults of 175 and 100. A height above the telegram's limit
   * holds the order for a follow-up instead of failing it.
   */
  private void updateTrayMeasurements() {
    // update tray's measurements
    if (measuredHeight > 0) {
      // Configured measurement wins even over the telegram value; a positive measuredHeight means
      // every measured tray gets exactly that height.
      activeOrder.getTray().setTrayHeight(measuredHeight);
    } else if (activeOrder.getTelegram().getMaximumHeight() > 0) {
      activeOrder.getTray().setTrayHeight(activeOrder.getTelegram().getMaximumHeight());
    } else {
      activeOrder.getTray().setTrayHeight(defaultMeasuredHeight);
    }
    // here we are comparing measured vs maximum allowed
    if (activeOrder.getTelegram().getMaximumHeight() > 0
            && activeOrder.getTray().getTrayHeight() > activeOrder.getTelegram().getMaximumHeight()) {
      // measuredHeight 175 with a telegram limit of 150 sets the wait, and onRackToElevator then
      // sends only the acknowledge until order code 12 arrives.
      activeOrder.setWaitForFollowUp(true);
    }
    // Weight follows the same priority and is not compared to the expected weight here;
    // updateAcknowledgeCode does that.
    if (measuredWeight > 0) {
      activeOrder.getTray().setTrayWeight(measuredWeight);
    } else if (activeOrder.getTelegram().getExpectedWeight() > 0) {
      activeOrder.getTray().setTrayWeight(activeOrder.getTelegram().getExpectedWeight());
    } else {
      activeOrder.getTray().setTrayWeight(defaultMeasuredWeight);
    }
  }

  /**
   * Reports the active order's progress. Position fields come from the tray's current support, or
   * side 3 when it is on the elevator. The code sent depends on whether the tray is in transit.
   */
  private void sendTransportAcknowledge() {
    // Respond with old Telegram
    TT7011 response = new TT7011();
    // Sender and receiver are swapped from the stored order telegram so the reply goes to the
    // requester.
    response.setReceiverID(activeOrder.getTelegram().getSenderID());
    response.setSenderID(activeOrder.getTelegram().getReceiverID());
    response.setPort(senderPort);
    response.setRequestID(activeOrder.getTelegram().getRequestID());
    response.setTrayNo(activeOrder.getTray().getTrayNo());
    // Opening and support fields stay unset while the tray rides the elevator.
    if (activeOrder.getTray().getSupport() != null) {
      response.setOpeningNo(activeOrder.getTray().getSupport().getOpeningNo());
      response.setRackSide(activeOrder.getTray().getSupport().getSide());
      response.setSupportNo(activeOrder.getTray().getSupport().getSupportNo());
    } else {
      // tray is on the elevator
      response.setRackSide((byte) 3);
    }
    response.setActualHeight(activeOrder.getTray().getTrayHeight());
    response.setActualWeight(activeOrder.getTray().getTrayWeight());
    // In transit the order's own code is replaced by 2, or by 101 when the order's code is 0x65
    // (101); on a support the stored code is sent unchanged.
    if (activeOrder.getTray().getSupport() == null) {
      if (activeOrder.getAcknowledgeCode() == 0x65) {
        response.setAcknowledgeCode((byte) 101);
      } else {
        response.setAcknowledgeCode((byte) 2);
      }
    } else {
      response.setAcknowledgeCode(activeOrder.getAcknowledgeCode());
    }
    sendTelegram(response);
  }

  /**
   * Generic order reply: addressing and request id come from the given telegram, and the tray's
   * current support fills the position fields when the tray exists and is linked.
   */
  private void sendResponseTT7011(final TT7010 tt, final byte ackCode) {
    TT7011 response = new TT7011();
    response.setReceiverID(tt.getSenderID());
    response.setSenderID(tt.getReceiverID());
    response.setPort(senderPort);
    response.setRequestID(tt.getRequestID());
    response.setTrayNo(tt.getTrayNo());
    // find directly connected support, if one
    LogimatTray tray = findTray(tt.getTrayNo());
    // An unknown tray or a tray on the elevator leaves the position fields unset.
    if (tray != null) {
      LogimatSupport support = tray.getSupport();
      if (support != null) {
        response.setOpeningNo(support.getOpeningNo());
        response.setSupportNo(support.getSupportNo());
        response.setRackSide(support.getSide());
      }
    }
    response.setAcknowledgeCode(ackCode);
    sendTelegram(response);
  }

  /**
   * Copies the telegram's motion limits onto the tray, but only the positive ones, so 0 keeps the
   * tray's previous value. The order goes into the buffer slot and activateOrder tries to start
   * it. Callers check that the buffer slot is empty beforehand.
   */
  private void createOrder(final LogimatTray tray, final LogimatSupport support, final TT7010 tt) {
    LogimatOrder order = new LogimatOrder();
    order.setTray(tray);
    order.setDestSupport(support);
    order.setTelegram(tt);
    // update the tray parameters
    if (tt.getVelocityHorizontal() > 0) {
      tray.setVelocityHorizontal(tt.getVelocityHorizontal());
    }
    if (tt.getVelocityVertical() > 0) {
      tray.setVelocityVertical(tt.getVelocityVertical());
    }
    if (tt.getAccelerationHorizontal() > 0) {
      tray.setAccelerationHorizontal(tt.getAccelerationHorizontal());
    }
    if (tt.getAccelerationVertical() > 0) {
      tray.setAccelerationVertical(tt.getAccelerationVertical());
    }
    if (tt.getDecelerationHorizontal() > 0) {
      tray.setDecelerationHorizontal(tt.getDecelerationHorizontal());
    }
    if (tt.getDecelerationVertical() > 0) {
      tray.setDecelerationVertical(tt.getDecelerationVertical());
    }

    // Tilt, security, class and empty flag are always overwritten, even with zero values.
    tray.setTilt(tt.getTilt());
    tray.setSecurity(tt.getSecurity());
    tray.setClassABC(tt.getClassABC());
    tray.setTrayEmpty(tt.isTrayEmpty());
    // Order always passes through the buffer slot so that activateOrder has one promotion path.
    bufferOrder = order;
    activateOrder();
  }

  /**
   * Promotes the buffered order when nothing is active and auto is on; otherwise it leaves the
   * order buffered. The destination is validated or chosen, and the first vertical move to the
   * source height is scheduled. Each failure answers with a code and discards the order.
   */
  private void activateOrder() {
    if (activeOrder == null) {
      if (bufferOrder != null) {
        // With auto off the order stays buffered; resume calls this method again when auto comes
        // back on.
        if (autoOn) {
          activeOrder = bufferOrder;
          bufferOrder = null;
          // Source is the tray's current support; for a tray already on the elevator this is null.
          activeOrder.setSrcSupport(activeOrder.getTray().getSupport());
          activeOrder.setAcknowledgeCode((byte) 1);
          // An injected SOURCE_EMPTY fault rejects with 55 at promotion time rather than at order
          // receipt.
          if (nextError == Error.SOURCE_EMPTY) {
            sendResponseTT7011(activeOrder.getTelegram(), (byte) 55);
            activeOrder = null;
            return;
          }
          // Missing destination means "any rack support": the first support in list order that
          // validateSupport accepts, or 51 when none fits.
          if (activeOrder.getDestSupport() == null) {
            // if the destination support is not set try to decide set it to
            // lowest free
            // support on rack
            activeOrder.setDestSupport(findSupport(activeOrder.getTray()));
            if (activeOrder.getDestSupport() == null) {
              // if there is no support suitable that means
              // rack is full
              sendResponseTT7011(activeOrder.getTelegram(), (byte) 51);
              activeOrder = null;
              return;
            }
          } else {
            // Explicit destinations must pass validateSupport; 53 (other tray there) or 54
            // (overlap) is forwarded as the reply.
            byte ackCode = validateSupport(activeOrder.getDestSupport(), activeOrder.getTray());
            if (ackCode != 1) {
              sendResponseTT7011(activeOrder.getTelegram(), ackCode);
              activeOrder = null;
              return;
            }
          }
          // moving tells isMoving, pause and onDraw that a move is under way.
          moving = true;
          trayHorizontalStartPostion = columnXmm[0];
          trayHorizontalEndPosition = columnXmm[0];
          startElevator = elevatorPosition;
          // Elevator first travels to the source support's height to pick the tray up.
          endElevator = activeOrder.getSrcSupport().getAbsolutePosition();

          updateTimeInformation(false, startElevator - endElevator);

          // Scheduled at the computed arrival time; onPositionToSource continues from there.
          LogimatElevatorPositionToSourceEvent event = new LogimatElevatorPositionToSourceEvent(moveStopTime, this);
          core.addEvent(event);
        }
      }
    }
  }

  /**
   * Continues the active order for a tray already on the elevator with a new destination. The
   * destination is validated like activateOrder does, and the elevator moves straight there,
   * skipping the pick-up.
   */
  private void reactivateOrder(final LogimatSupport support, final TT7010 tt) {
    activeOrder.setDestSupport(support);
    activeOrder.setTelegram(tt);
    // Tray is on the elevator, so this stores a null source.
    activeOrder.setSrcSupport(activeOrder.getTray().getSupport());
    activeOrder.setAcknowledgeCode((byte) 1);
    // Failure here drops the active order and answers with 51 or the validation code.
    if (activeOrder.getDestSupport() == null) {
      // if the destination support is not set try to decide set it to lowest
      // free
      // support on rack
      activeOrder.setDestSupport(findSupport(activeOrder.getTray()));
      if (activeOrder.getDestSupport() == null) {
        // if there is no support suitable that means
        // rack is full
        sendResponseTT7011(activeOrder.getTelegram(), (byte) 51);
        activeOrder = null;
        return;
      }
    } else {
      byte ackCode = validateSupport(activeOrder.getDestSupport(), activeOrder.getTray());
      if (ackCode != 1) {
        sendResponseTT7011(activeOrder.getTelegram(), ackCode);
        activeOrder = null;
        return;
      }
    }
    moving = true;
    trayHorizontalStartPostion = columnXmm[0];
    trayHorizontalEndPosition = columnXmm[0];
    startElevator = elevatorPosition;
    // One vertical move from the current height to the new destination, followed by the normal
    // destination handling.
    endElevator = activeOrder.getDestSupport().getAbsolutePosition();
    updateTimeInformation(false, startElevator - endElevator);

    LogimatElevatorPositionToDestinationEvent event = new LogimatElevatorPositionToDestinationEvent(moveStopTime,
            this);
    core.addEvent(event);
  }

  /**
   * First acceptable rack support in list order, or null when the rack has no room for this tray.
   */
  private LogimatSupport findSupport(final LogimatTray tray) {
    List<LogimatSupport> available = getAvailableSupports(tray);
    if (available.size() > 0) {
      return available.get(0);
    }
    return null;
  }

  /**
   * Rack supports only (opening number 0) on which validateSupport accepts the tray, in list
   * order; the result is a new list.
   */
  public List<LogimatSupport> getAvailableSupports(final LogimatTray tray) {
    List<LogimatSupport> result = new ArrayList<LogimatSupport>();
    for (final LogimatSupport support : supports) {
      // Opening supports are never offered as automatic destinations.
      if (support.getOpeningNo() == 0) {
        if (validateSupport(support, tray) == 1) {
          result.add(support);
        }
      }
    }
    return result;
  }

  /**
   * Validate support for tray
   * 
   * @param support
   * @param tray
   * @return 1 if support is ok 54 if any conflict found 53 if other tray on support
   */
  private byte validateSupport(final LogimatSupport support, final LogimatTray tray) {
    // Returns 53 if a different tray is linked to the support, 54 if the tray's span from the
    // support upward (support position + tray height) touches another tray, a non-connectable
    // support top or an opening on the same side, and 1 when the support is usable. The tray's own
    // number is excluded, so revalidating its current support passes.
    if (support.getTray() != null) {
      if (support.getTray().getTrayNo() != tray.getTrayNo()) {
        // another tray on support
        return 53;
      }
    }

    // Overlap checks only compare trays on the same side and ignore the tray being placed.
    for (final LogimatTray cTray : trays) {
      if (cTray.getSupport() != null && support.getSide() == cTray.getSupport().getSide()) {
        // other tray on support check for overlap
        if (tray.getTrayNo() != cTray.getTrayNo()) {// do not compare self tray
          // Four inclusive tests detect any touching or overlap of the two spans. A tray of height
          // 175 on a support at 1000 spans 1000..1175, so another tray starting at 1175 already
          // conflicts.
          if ((support.getAbsolutePosition() <= cTray.getSupport().getAbsolutePosition() + cTray.getTrayHeight()
                  && support.getAbsolutePosition() >= cTray.getSupport().getAbsolutePosition())
                  || (support.getAbsolutePosition() + tray.getTrayHeight() <= cTray.getSupport().getAbsolutePosition()
                          + cTray.getTrayHeight()
                          && support.getAbsolutePosition() + tray.getTrayHeight() >= cTray.getSupport()
                                  .getAbsolutePosition())
                  || (cTray.getSupport().getAbsolutePosition() <= support.getAbsolutePosition() + tray.getTrayHeight()
                          && cTray.getSupport().getAbsolutePosition() >= support.getAbsolutePosition())
                  || (cTray.getSupport().getAbsolutePosition() + cTray.getTrayHeight() <= support.getAbsolutePosition()
                          + tray.getTrayHeight()
                          && cTray.getSupport().getAbsolutePosition()
                                  + cTray.getTrayHeight() >= support.getAbsolutePosition())) {
            return 54;
          }
        }
      }
    }
    // Top of a non-connectable support (position + height) may not fall strictly inside the tray's
    // span; with defaults this blocks the topmost rack support on each side.
    for (final LogimatSupport cSupport : supports) {
      if (!cSupport.isConnectable()) {
        if (cSupport.getAbsolutePosition() + cSupport.getHeight() < support.getAbsolutePosition()
                + tray.getTrayHeight()
                && cSupport.getAbsolutePosition() + cSupport.getHeight() > support.getAbsolutePosition()) {
          return 54;
        }
      }
    }
    // Tray may not reach into an opening above it on the same side: a support at 600 with a 250 mm
    // tray reaches 850, which is at or past an opening at 800.
    for (int i = 0; i < numberOfOpenings; i++) {
      if (support.getSide() == openings[i].getSide()) {
        if (support.getAbsolutePosition() + tray.getTrayHeight() >= openings[i].getAbsolutePosition()
                && support.getAbsolutePosition() < openings[i].getAbsolutePosition()) {
          return 54;
        }
      }
    }
    // Every check passed.
    return 1;
  }

  /**
   * Status of support does not check if it is broken at setup,<br />
   * condition 54 will occur upon attempt to drop tray on supporet<br />
   * 
   * @param rackSide
   * @param supportNo
   * @return
   */
  public LogimatSupport findSupport(final int rackSide, final int supportNo) {
    // Matches rack supports only; opening supports with the same side and number are skipped.
    for (final LogimatSupport support : supports) {
      if (support.getOpeningNo() == 0 && support.getSide() == rackSide && support.getSupportNo() == supportNo) {
        return support;
      }
    }
    return null;
  }

  /**
   * helper for core initialization to verify the current state of supports
   * 
   * @param openingNo
   * @param rackSide
   * @param supportNo
   * @return
   */
  public LogimatSupport findSupport(final int openingNo, final int rackSide, final int supportNo) {
    // Exact match on opening, side and number; opening 0 addresses rack supports.
    for (final LogimatSupport support : supports) {
      if (support.getOpeningNo() == openingNo && support.getSide() == rackSide && support.getSupportNo() == supportNo) {
        return support;
      }
    }
    return null;
  }

  /**
   * Side is not compared, so the first support in list order with this opening and number is
   * returned.
   */
  private LogimatSupport findOpeningSupport(final int openingNo, final int supportNo) {
    for (final LogimatSupport support : supports) {
      if (support.getOpeningNo() == openingNo && support.getSupportNo() == supportNo) {
        return support;
      }
    }
    return null;
  }

  /**
   * Returns the first support of the opening, in list order, that no tray and no order destination
   * covers, or null. Blocked supports are collected in a set: supports holding a tray, supports
   * within any tray's vertical span on its side, and supports within the span of the active and
   * buffered orders' destinations.
   */
  private LogimatSupport findFreeOpeningSupport(final LogimatTray tray, final int openingNo, final int supportNo) {
    LogimatSupport result = null;

    // reserved supports by trays
    Set<LogimatSupport> blockedSupports = new HashSet<>();
    // supports holding a tray are blocked
    trays.stream().forEach(k -> blockedSupports.add(k.getSupport()));
    // check all trays for overlapping supports
    for (final LogimatTray cTray : trays) {
      // Every support whose position falls within c..c + tray height on the same side is blocked;
      // a 175 mm tray at 800 blocks the opening supports at 800, 850, 900 and 950.
      if (cTray.getSupport() != null) {
        blockedSupports.add(cTray.getSupport());
        supports.stream()
                .filter(k -> k.getSide() == cTray.getSupport().getSide()
                        && k.getAbsolutePosition() <= cTray.getSupport().getAbsolutePosition() + cTray.getTrayHeight()
                        && k.getAbsolutePosition() >= cTray.getSupport().getAbsolutePosition())
                .forEach(k -> blockedSupports.add(k));
      }
    }
    // check active order
    if (activeOrder != null) {
      // Orders in flight reserve their destination span too, so two orders cannot target the same
      // space.
      supports.stream().filter(k -> isOrderTargetOverlappingSupport(activeOrder, k))
              .forEach(k -> blockedSupports.add(k));
    }
    // check buffer order
    if (bufferOrder != null) {
      supports.stream().filter(k -> isOrderTargetOverlappingSupport(bufferOrder, k))
              .forEach(k -> blockedSupports.add(k));
    }
    // get first free support
    Optional<LogimatSupport> firstFreeSupport = supports.stream().filter(k -> k.getOpeningNo() == openingNo)
            .filter(k -> !blockedSupports.contains(k)).findFirst();
    // Empty Optional means the opening has no free support, and the caller receives null.
    if (firstFreeSupport.isPresent()) {
      result = firstFreeSupport.get();
    }

    return result;
  }

  /**
   * True when the support has the same opening and side as the order's destination and lies from
   * that destination's position up to the destination position plus the tray height.
   */
  private boolean isOrderTargetOverlappingSupport(LogimatOrder order, LogimatSupport support) {
    LogimatSupport target = order.getDestSupport();
    if (support.getOpeningNo() == target.getOpeningNo() && support.getSide() == target.getSide()
            && support.getAbsolutePosition() >= target.getAbsolutePosition()
            && support.getAbsolutePosition() <= target.getAbsolutePosition() + order.getTray().getTrayHeight()) {
      return true;
    }
    return false;
  }

  /**
   * Linear search by tray number; the first match wins if numbers repeat.
   */
  private LogimatTray findTray(final int trayNo) {
    for (final LogimatTray tray : trays) {
      if (tray.getTrayNo() == trayNo) {
        return tray;
      }
    }
    return null;
  }

  /**
   * Sorts supports by their natural order and renumbers them from 1. Rack supports are counted per
   * side, opening supports per opening. A counter restarts whenever the side or the opening
   * differs from the previous entry, so the numbering runs contiguously only if the sort groups
   * supports that way.
   */
  public void alignSupports() {
    // Sorting changes the list order, which findSupport(tray) relies on to pick the first
    // acceptable support.
    Collections.sort(supports);
    int lastSide = 0;
    int lastOpening = 0;
    int currentSupportCounter = 1;
    int currentOpeningSupportCounter = 1;
    for (final LogimatSupport support : supports) {
      // Side and opening are tracked separately, so moving from an opening support to a rack
      // support on the same side restarts only the opening counter.
      if (support.getSide() != lastSide) {
        lastSide = support.getSide();
        currentSupportCounter = 1;
      }
      if (support.getOpeningNo() != lastOpening) {
        lastOpening = support.getOpeningNo();
        currentOpeningSupportCounter = 1;
      }
      // Opening supports keep their own numbering, which findOpeningSupport and the order
      // telegrams address.
      if (support.getOpeningNo() != 0) {
        support.setSupportNo(currentOpeningSupportCounter);
        currentOpeningSupportCounter++;
      } else {
        support.setSupportNo(currentSupportCounter);
        currentSupportCounter++;
      }
    }
  }

  /**
   * set support for tray and tray for support
   * 
   * @param tray
   * @param support
   */
  public void putTrayOnSupport(final LogimatTray tray, final LogimatSupport support) {
    // Both directions are set; the tray's previous support is not cleared, so callers unlink the
    // tray first when it moves.
    tray.setSupport(support);
    support.setTray(tray);
  }

  /**
   * only removes support and resets tray reference<br />
   * note that tray status is still set to installed<br />
   * 
   * @param tray
   */
  public void removeTrayFromSupport(final LogimatTray tray) {
    // Clears the support's back reference before dropping the tray's, which leaves the tray on the
    // elevator in this model.
    if (tray.getSupport() != null) {
      tray.getSupport().setTray(null);
    }
    tray.setSupport(null);
  }

  /**
   * Freezes the move in progress: remembers elapsed and remaining time and sets paused and
   * delayed. Clearing moving stops interpolation in onDraw. Does nothing when idle.
   */
  private void pause() {
    if (isMoving()) {
      paused = true;
      delayed = true;
      moving = false;
      final long now = core.now();
      // Paused at 10 s in a move from 6 s to 14 s gives elapsed 4 s and remaining 4 s.
      moveElapsedTime = now - moveStartTime;
      moveRemainingTime = moveStopTime - now;
    }
  }

  /**
   * Rebuilds the move window around the current time and schedules any parked event, then tries to
   * start a buffered order even if nothing was paused.
   */
  private void resume() {
    if (isPaused()) {
      paused = false;
      moving = true;
      final long now = core.now();
      // Resuming at 30 s with elapsed 4 s and remaining 4 s gives a window of 26 s to 34 s, and
      // the parked event fires at 34 s.
      moveStartTime = now - moveElapsedTime;
      moveStopTime = now + moveRemainingTime;
      // No parked event means the paused event has not fired yet; its delayed re-scheduling at
      // moveStopTime then happens instead.
      if (delayedEvent != null) {
        delayedEvent.setTime(moveStopTime);
        core.addEvent(delayedEvent);
        delayedEvent = null;
        delayed = false;
      }
    }
    // Also starts an order that was buffered while auto was off.
    activateOrder();
  }

  /**
   * Releases a tray held at the elevator by onPositionToDestination. The horizontal push into the
   * destination column is planned again and the parked event scheduled at its new end. Any
   * buffered order is then given a chance to start.
   */
  private void resumeAfterNextOrderReceived() {
    if (isWaitingForNextOrder()) {
      waitingForNextOrder = false;
      moving = true;
      final long now = core.now();
      // These times are overwritten by updateTimeInformation below whenever a parked event exists.
      moveStartTime = now - moveElapsedTime;
      moveStopTime = now + moveRemainingTime;
      // Push starts now from the elevator column toward the destination support's side.
      if (delayedEvent != null) {
        elevatorPosition = endElevator;
        startElevator = elevatorPosition;
        trayHorizontalStartPostion = columnXmm[0];
        trayHorizontalEndPosition = columnXmm[activeOrder.getDestSupport().getSide()];
        updateTimeInformation(true, trayHorizontalStartPostion - trayHorizontalEndPosition);
        delayedEvent.setTime(moveStopTime);
        core.addEvent(delayedEvent);
        delayedEvent = null;
        delayed = false;
      }
      // Does not start a buffered order while the active one is still finishing, because
      // activateOrder requires no active order.
      activateOrder();
    }
  }

  public boolean isAutoON() {
    return autoOn;
  }

  /**
   * Acts only on a real change. Switching on clears the error state, resumes motion and may start
   * a buffered order; switching off pauses. A status telegram follows either way.
   */
  public void setAutoON(final boolean status) {
    if (status != autoOn) {
      if (status) {
        // Turning auto back on is the only path that clears the error flag besides
        // setErrorState(false).
        errorState = false; // reset any error status on auto on
        autoOn = true;
        resume();
        sendStatus(0);
      } else {
        autoOn = false;
        pause();
        sendStatus(0);
      }
    }
  }

  /**
   * Returns the global error state of Logimat <br />
   * use to check for internal simulation faults
   * 
   * @return
   */
  public boolean isErrorState() {
    return errorState;
  }

  /**
   * Setter for global error state of Logimat <br />
   * use to create simulation faults by user
   * 
   * @param state
   */
  public void setErrorState(final boolean state) {
    // Raising the error also switches auto off, which pauses motion and sends status; clearing it
    // sends status but leaves auto off.
    if (state) {
      errorState = true;
      setAutoON(false);
    } else {
      errorState = false;
      sendStatus(0);
    }
  }

  /**
   * Set by pause and cleared when an event re-schedules itself or when resume schedules the parked
   * event.
   */
  public boolean isDelayed() {
    return delayed;
  }

  public boolean isPaused() {
    return paused;
  }

  public boolean isWaitingForNextOrder() {
    return waitingForNextOrder;
  }

  public void setWaitingForNextOrder(boolean waitingForNextOrder) {
    this.waitingForNextOrder = waitingForNextOrder;
  }

  public boolean isReorganization() {
    return reorganization;
  }

  private void setReorganization(final boolean reorganization) {
    this.reorganization = reorganization;
  }

  @Override
  public int getSenderId() {
    return senderId;
  }

  public void setSenderId(final int senderId) {
    this.senderId = senderId;
  }

  @Override
  public int getReceiverId() {
    return receiverId;
  }

  public void setReceiverId(final int receiverId) {
    this.receiverId = receiverId;
  }

  public ConnectorNGKP getConnector() {
    return connector;
  }

  public void setConnector(final ConnectorNGKP connector) {
    this.connector = connector;
  }

  public int getSenderPort() {
    return senderPort;
  }

  public void setSenderPort(final int senderPort) {
    this.senderPort = senderPort;
  }

  public int getReceiverPort() {
    return receiverPort;
  }

  public void setReceiverPort(final int receiverPort) {
    this.receiverPort = receiverPort;
  }

  public int getMeasuredHeight() {
    return measuredHeight;
  }

  public void setMeasuredHeight(final int measuredHeight) {
    this.measuredHeight = measuredHeight;
  }

  public int getMeasuredWeight() {
    return measuredWeight;
  }

  public void setMeasuredWeight(final int measuredWeight) {
    this.measuredWeight = measuredWeight;
  }

  public int getMaximumHeight() {
    return maximumHeight;
  }

  public void setMaximumHeight(final int maximumHeight) {
    this.maximumHeight = maximumHeight;
  }

  public int getMaximumWeight() {
    return maximumWeight;
  }

  public void setMaximumWeight(final int maximumWeight) {
    this.maximumWeight = maximumWeight;
  }

  public int getPlcId() {
    return plcId;
  }

  public void setPlcId(final int plcId) {
    this.plcId = plcId;
  }

  public boolean isLogiBarEnabled() {
    return hasLogiBar;
  }

  /**
   * Returns the 1-based position of the opening in the array by equals, or -1 when it is not one
   * of the four.
   */
  public int getOpeningNo(final LogimatOpening opening) {
    int openingNo = -1;
    for (int i = 0; i < openings.length; i++) {
      LogimatOpening open = openings[i];
      // Matching depends on LogimatOpening.equals; with identity equality only these exact objects
      // match.
      if (open.equals(opening)) {
        openingNo = i + 1;
        break;
      }
    }
    return openingNo;
  }

  public boolean isTrayInOpening(final LogimatOpening opening)
  {
    final LogimatTray tray = getTrayInOpening(opening);

    return (tray != null) ? true : false;
  }

  /**
   * Returns the first tray in list order whose support belongs to the opening, or null for an
   * unknown opening or an empty one.
   */
  public LogimatTray getTrayInOpening(final LogimatOpening opening)
  {
    final int openingNo = this.getOpeningNo(opening);

    if (openingNo == -1)
    {
      return null;
    }

    // In a dual-mode opening with two trays, only the one earlier in the list is returned.
    for (final LogimatTray tray : trays)
    {
      if ((tray.getSupport() != null) && (tray.getSupport().getOpeningNo() == openingNo))
      {
        return tray;
      }
    }

    return null;
  }

  /**
   * Sends command 101 with value 1 for the given opening, only when the connector has started.
   */
  public void sendLogiBarConfirmation(final LogimatOpening opening) {
    if (connector != null && connector.isConnectionsStarted()) {
      TT7033 response = new TT7033();

      response.setSenderID(getSenderId());
      response.setReceiverID(getReceiverId());
      response.setPort(senderPort);
      response.setRequestID(0);

      // An opening not in the array is sent as number -1.
      final int openingNo = getOpeningNo(opening);
      response.setOpeningNo(openingNo);

      // LogiBar confirmation
      response.setCommand(101);
      response.setValue(1);

      sendTelegram(response);
    }
  }

  public int getNumberOfOpenings() {
    return numberOfOpenings;
  }

  public Error getNextError() {
    return nextError;
  }

  public void setNextError(final Error nextError) {
    this.nextError = nextError;
  }

  public Object getSelectedItem() {
    return selectedItem;
  }

  /**
   * New array each call holding the same support objects, so changes to elements affect the live
   * supports.
   */
  public LogimatSupport[] getSupports() {
    return supports.toArray(new LogimatSupport[supports.size()]);
  }

  public LogimatTray[] getTrays() {
    return trays.toArray(new LogimatTray[trays.size()]);
  }

  /**
   * Places a tray on a rack support by side and number, replacing any tray with the same number.
   * Nothing happens when the support does not exist. Occupancy and overlap are not checked.
   */
  public void addTray(final LogimatTray tray, final int side, final int supportNo) {
    LogimatTray oldTray = findTray(tray.getTrayNo());
    LogimatSupport support = findSupport(side, supportNo);
    // Unknown support leaves both the tray list and any existing tray untouched.
    if (support != null) {
      if (oldTray == null) {
        trays.add(tray);
        putTrayOnSupport(tray, support);
      } else {
        // Old tray with this number is unlinked and removed before the new one is added, so
        // numbers stay unique.
        removeTrayFromSupport(oldTray);
        trays.remove(oldTray);
        trays.add(tray);
        putTrayOnSupport(tray, support);
      }
    }
  }

  public void addSupport(final LogimatSupport support) {
    supports.add(support);
  }

  /**
   * Marks the tray uninstalled, unlinks and removes it, then sends an update. Because the tray is
   * no longer installed, copyTrayToTelegram reports opening, side and support as 0. An unknown
   * number does nothing.
   */
  public void deleteTray(final int trayNo) {
    LogimatTray tray = findTray(trayNo);
    if (tray == null) {
      return;
    }
    // Installed flag must be cleared before sendTrayUpdate so the update carries no position.
    tray.setTrayInstalled(false);
    removeTrayFromSupport(tray);
    trays.remove(tray);
    sendTrayUpdate(tray);
  }

  /**
   * Looks up a rack support by side or an opening support by opening, and removes it together with
   * any tray it holds. No telegram is sent for either removal.
   */
  public void deleteSupport(final int openingNo, final int side, final int supportNo) {
    LogimatSupport support = null;
    if (openingNo == 0) {
      support = findSupport(side, supportNo);
    } else {
      support = findOpeningSupport(openingNo, supportNo);
    }
    if (support != null) {
      // Tray is unlinked before removal so no reference to it remains on the support.
      if (support.getTray() != null) {
        LogimatTray tray = support.getTray();
        removeTrayFromSupport(tray);
        trays.remove(tray);
      }
      supports.remove(support);
    }
  }

  /**
   * Places the rack relative to posx and posy. refX is posx minus one and a half tray widths plus
   * 10%: trayWidth 850 gives posx - 1.36. refY is raised by half the rack height and lowered by
   * 0.5 to centre the rack vertically.
   */
  public void updateReferencePosition() {
    refX = posx - ((trayWidth + trayWidth / 2 + trayWidth / 10) / divisionFactor);
    // centrify Logimat in Y direction, parameter 0.5 -> how much extends top
    // and bottom
    refY = posy + (logimatHeightMM / 2 / divisionFactor) - 0.5;
  }

  /**
   * Hit-tests trays first, then supports, then openings, and keeps the first hit; a click on a
   * tray over a support therefore selects the tray. The point is in world units; onDraw shows the
   * details of the selected item.
   */
  public void detectSelectedObject(final double x, final double y) {
    selectedItem = null;
    // check for trays
    double ox, oy;
    double height;
    double width = trayWidth / divisionFactor;
    for (final LogimatTray tray : trays) {
      // Tray boxes use the same geometry as onDraw: support column and height, or the moving tray
      // offset and elevator height when on the elevator.
      if (tray.getSupport() != null) {
        ox = refX + (columnXmm[tray.getSupport().getSide()] / divisionFactor);
        oy = refY - (tray.getSupport().getAbsolutePosition() / divisionFactor);
      } else {
        // Uses the offsets from the last frame drawn, so hits on a moving tray follow what is on
        // screen.
        ox = refX + (trayOffset / divisionFactor);
        oy = refY - (elevatorPosition / divisionFactor);
      }
      height = tray.getTrayHeight() / divisionFactor;

      // check if x and y are in range of tray boundaries
      if (x > ox && x < ox + width && y < oy && y > oy - height) {
        selectedItem = tray;
        break;
      }
    }

    if (selectedItem == null) {
      // 0.03 world units equals the 30 mm support strip drawn above oy, matching supportHeight.
      double zof = 0.03;
      // check for supports
      for (final LogimatSupport support : supports) {
        ox = refX + (columnXmm[support.getSide()] / divisionFactor);
        oy = refY - (support.getAbsolutePosition() / divisionFactor);
        height = zof;

        // check if x and y are in range of support boundaries
        if (x > ox && x < ox + width && y > oy && y < oy + height) {
          selectedItem = support;
          break;
        }
      }
    }

    // Only configured openings are hit-tested, matching what onDraw draws.
    if (selectedItem == null) {
      // check for openings
      for (int i = 0; i < numberOfOpenings; i++) {
        final LogimatOpening opening = openings[i];
        ox = refX + (columnXmm[opening.getSide()] / divisionFactor);
        oy = refY - (opening.getAbsolutePosition() / divisionFactor);
        height = openingHeight / divisionFactor;

        // check if x and y are in range of opening boundaries
        if (x > ox && x < ox + width && y < oy && y > oy - height) {
          selectedItem = opening;
          break;
        }
      }
    }
  }

  @Override
  public void onClick(final double x, final double y) {
    detectSelectedObject(x, y);
  }

  /**
   * Both position setters recompute the reference so drawing and hit tests follow the moved
   * entity.
   */
  @Override
  public void setPosx(double posx) {
    super.setPosx(posx);
    updateReferencePosition();
  }

  @Override
  public void setPosy(double posy) {
    super.setPosy(posy);
    updateReferencePosition();
  }

  /**
   * Single connection built from the configured ports and ids.
   */
  @Override
  public List<ConnectorNGKPConnection> getNGKPConnections() {
    return Arrays.asList(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId, receiverId));
  }

}
