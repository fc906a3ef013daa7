/*
 * Simulates one automated guided vehicle that takes command telegrams from a remote fleet
 * controller over a client connection and reports its state back as status telegrams. Received
 * JSON is parsed into a queue in onReceived and drained in onNotify, where accepted commands are
 * appended to internalCommands and the head command is started by startNextCommand. Each notify
 * step then ramps the speed and moves toward the target waypoint, passes a reached waypoint, or
 * runs pick and drop transfers with neighbouring entities. Finishing any command pops it from the
 * head of the list and starts the next. The runtime state lives in transient fields rebuilt by
 * onReset, so the runtime and start hooks need onReset to have run first, since they use the
 * queue, fleet and start waypoint it sets up.
 */
package com.dalmelix.simulation.entities.motum;

import com.raltaro.hive.myra.MyraConnector;
import com.raltaro.hive.myra.MyraConnectorClient;
import com.raltaro.hive.myra.MyraConnectorHandler;
import com.raltaro.hive.myra.MyraSingleCommand;
import com.raltaro.hive.myra.MyraTelegram;
import com.raltaro.hive.myra.MyraTelegramCommand;
import com.raltaro.hive.myra.MyraTelegramStatus;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AntSimSocConfig;
import com.dalmelix.simulation.events.MotumAGVChargedEvent;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.mina.core.session.IoSession;

public class MotumAGV extends Entity implements MyraConnectorHandler {

  private static final long serialVersionUID = 1L;

  /**
   * Interval between unsolicited status reports, compared against differences of core.now(), so it
   * is in whatever unit core.now() uses.
   */
  public static final int STATUS_RATE = 60000;
  
  /**
   * Vehicle id sent as agvId in every outgoing telegram and used as the key in the fleet map;
   * onValidate reports 0 as missing.
   */
  protected int number;
  
  /**
   * Host and port that the client connector created in startConnection connects to.
   */
  @AntSimSocConfig
  protected String controllerHost;
  
  @AntSimSocConfig
  protected int controllerPort;

  /**
   * Number of the waypoint the vehicle starts on; onReset looks it up among the waypoint entities
   * to set from.
   */
  protected int startWaypoint;
  
  /**
   * Top speed reached by the ramp in moveToWaypoint; one step covers speed times reaction delay
   * times 0.001.
   */
  protected double travelSpeed;
  
  protected double travelAcceleration;
  
  protected double travelDeceleration;
  
  /**
   * Durations passed to moveItem for pick and drop, and added to core.now() for the charge end
   * event.
   */
  protected int pickingTime;
  
  protected int droppingTime;
  
  protected int chargingTime;
  
  /**
   * Minimum allowed distance to any other AGV in the fleet; a value of 0 or less turns the check
   * in onNotify off.
   */
  protected double safetyField;
  
  /**
   * Inbound telegrams parsed in onReceived and waiting for onNotify; LinkedBlockingQueue allows
   * adding and polling without extra locking.
   */
  protected transient LinkedBlockingQueue<MyraTelegram> telegrams;
  
  protected transient MyraConnectorClient connector;
  
  /**
   * All AGVs in the model keyed by number, this one included, rebuilt in onReset.
   */
  protected transient Map<Integer,MotumAGV> fleet;
  
  /**
   * All waypoint entities keyed by number, rebuilt in onReset and used to resolve route endpoints.
   */
  protected transient Map<Integer,MotumAGVWaypoint> map;
  
  protected transient long lastStatusTime;

  /**
   * Sequence number of the last accepted command telegram; a new telegram must carry a larger one,
   * and 0 acts as a reset.
   */
  protected transient int tsn;
  
  /**
   * Operating mode string; only "AUTO" lets the vehicle accept commands and move, and the safety
   * check switches it to "MANUAL".
   */
  protected transient String mode;
  
  protected transient int battery;

  /**
   * Set by startNextCommand when a pick, drop or charge command starts and cleared by the matching
   * completion callback; while any of them is true, no further command may start.
   */
  protected transient boolean picking; 
  
  protected transient boolean dropping;
  
  protected transient boolean charging;
  
  /**
   * Record whether the last pick or drop attempt found the neighbour not ready; the attempt itself
   * repeats each notify for as long as picking or dropping stays true.
   */
  protected transient boolean pickingBlocked;
  
  protected transient boolean droppingBlocked;
  
  protected transient boolean chargingBlocked;
  
  /**
   * Speed ramped up or down by moveToWaypoint on each step; accelerating and decelerating record
   * which way the last step changed it, for drawing.
   */
  protected transient double currentSpeed;
  
  protected transient boolean accelerating;
  
  protected transient boolean decelerating;
  
  protected transient int orderId;

  /**
   * Waypoint last reached (from) and waypoint being approached (to); to is null while the vehicle
   * stands on from, and startNextCommand requires that before it starts a command.
   */
  protected transient MotumAGVWaypoint from;
  
  protected transient MotumAGVWaypoint to;
  
  /**
   * Commands to execute, head first; the head is the active command and is removed only when it
   * finishes.
   */
  protected transient List<MyraSingleCommand> internalCommands;
  
  /**
   * Commands from the last accepted telegram that are only stored and echoed in status reports;
   * each accepted telegram replaces them.
   */
  protected transient List<MyraSingleCommand> externalCommands;
  
  /**
   * Cleared when startNextCommand rejects a command; while false, the vehicle neither moves nor
   * passes waypoints and reports COMMAND_INVALID, until onReset or setValid sets it again.
   */
  protected transient boolean valid;
  
  /**
   * Design-time defaults; edited properties replace them through onPropertiesChanged.
   */
  public MotumAGV() {
    sizex = 1.5;
    sizey = 1.5;
    sizez = 1.5;
    startWaypoint = 0;
    travelSpeed = 1.0;
    travelAcceleration = 0.3;
    travelDeceleration = 0.1;
    pickingTime = 5000;
    droppingTime = 5000;
    chargingTime = 60000;
    number = 0;
    controllerHost = "127.0.0.1";
    controllerPort = 7000;
    safetyField = 1.5;
  }
  
  @Override
  public Object clone() {
    try {
      return (MotumAGV)super.clone();
    }
    catch(Exception e) {
      core.logError(this, "unable to clone entity: "+e.toString(),e);
      return null;
    }
  }
  
  @Override
  public String getCategory() {
    return "Motum";
  }

  @Override
  public void onAttributesChanged() {
    super.onAttributesChanged();
    setIntegerProperty(  "number", number, 0, "AGV");
    setStringProperty(   "controllerHost", controllerHost, "AGV");
    setIntegerProperty(  "controllerPort", controllerPort , 0, "AGV");
    setIntegerProperty(  "startWaypoint",  startWaypoint, 0, "AGV");
    setDoubleProperty(   "travelSpeed",  travelSpeed, 0.001, "AGV");
    setDoubleProperty(   "travelAcceleration",  travelAcceleration, 0.001, "AGV");
    setDoubleProperty(   "travelDeceleration",  travelDeceleration, 0.001, "AGV");
    setIntegerProperty(  "pickingTime",  pickingTime, 0, "AGV");
    setIntegerProperty(  "droppingTime",  droppingTime, 0, "AGV");
    setIntegerProperty(  "chargingTime",  chargingTime, 0, "AGV");
    setDoubleProperty(   "safetyField", safetyField, 0.0, "AGV");
  }

  @Override
  public void onPropertiesChanged() {
    super.onPropertiesChanged();
    number = getIntegerProperty(  "number");
    controllerHost = getStringProperty(   "controllerHost");
    controllerPort = getIntegerProperty(  "controllerPort");
    startWaypoint = getIntegerProperty(  "startWaypoint");
    travelSpeed = getDoubleProperty(   "travelSpeed");
    travelAcceleration = getDoubleProperty(   "travelAcceleration");
    travelDeceleration = getDoubleProperty(   "travelDeceleration");
    pickingTime = getIntegerProperty(  "pickingTime");
    droppingTime = getIntegerProperty(  "droppingTime");
    chargingTime = getIntegerProperty(  "chargingTime");
    safetyField = getDoubleProperty(   "safetyField");
  }
 
  @Override
  public void onReset() {
    super.onReset();
    
    telegrams = new LinkedBlockingQueue<MyraTelegram>();
    
    fleet = new HashMap<Integer,MotumAGV>();
    
    map = new HashMap<Integer,MotumAGVWaypoint>();
    
    from = null;
    to = null;
    
    // Scans every entity once. AGVs that share a number overwrite one another in fleet, and from
    // stays null if no waypoint has the start number, which onValidate then reports.
    for(Entity entity : core.getEntities()) {
      if(entity instanceof MotumAGV) {
        MotumAGV agv = (MotumAGV)entity; 
        fleet.put(agv.getNumber(),agv);
      }
      if(entity instanceof MotumAGVWaypoint) {
        MotumAGVWaypoint waypoint = (MotumAGVWaypoint)entity; 
        map.put(waypoint.getNumber(),waypoint);
        if(waypoint.getNumber() == startWaypoint) {
          from = waypoint;
        }
      }
    }

    lastStatusTime = 0;
    
    tsn = 0;
    
    mode = "AUTO";
    
    battery = 100;
    
    picking = false;
    
    dropping = false;
    
    charging = false;
    
    pickingBlocked = false;
    
    droppingBlocked = false;
    
    chargingBlocked = false;
    
    currentSpeed = 0.0;
    
    accelerating = false;
    
    decelerating = false;
    
    orderId = 0; 
    
    internalCommands = new ArrayList<MyraSingleCommand>();
    
    externalCommands = new ArrayList<MyraSingleCommand>();
    
    valid = true;
  }

  @Override
  public void onEnterRuntimeMode() {
    super.onEnterRuntimeMode();
    
    telegrams.clear();
    
    startConnection();
  }
  
  @Override
  public void onExitRuntimeMode() {
    // Drops unhandled telegrams and stops the connector if one was created.
    telegrams.clear();
    
    stopConnection();
  }
  
  @Override
  public void onStarted() {
    super.onStarted();
    
    core.addNotifier(this);
    
    if(from != null) {
      setPosx(from.getPosx());
      setPosy(from.getPosy());
      setPosz(from.getPosz());
      setMoveStopx(posx);
      setMoveStopy(posy);
      setMoveStopz(posz);
    }
  }
  
  @Override
  public void onInput(Entity input,Item item) {
    super.onInput(input,item);
    
    core.logInfo(this,"pick command finished");
    picking = false;
    pickingBlocked = false;
    removeActiveCommand();
    startNextCommand();
    reportStatus();
  }
  
  @Override
  public void onOutput(Entity output,Item item) {
    super.onOutput(output,item);
    
    core.logInfo(this,"drop command finished");
    dropping = false;
    droppingBlocked = false;
    removeActiveCommand();
    startNextCommand();
    reportStatus();
  }

  /**
   * Ends a charge the same way onInput and onOutput end a transfer; startNextCommand schedules the
   * timed event that carries this vehicle and the finish time.
   */
  public void onCharged() {
    core.logInfo(this,"charge command finished");
    charging = false;
    chargingBlocked = false;
    removeActiveCommand();
    startNextCommand();
    reportStatus();
  }
  
  @Override
  public void onNotify() {
    super.onNotify();
    
    // there may be multiple pending telegrams, handle all of them !
    while(!telegrams.isEmpty()) {
      // Only command telegrams are handled; any other telegram type is dropped silently.
      MyraTelegram telegram = telegrams.poll();
      if(telegram instanceof MyraTelegramCommand) {
        handleCommandTelegram((MyraTelegramCommand)telegram);
      }
    }
    
    // set actual position
    posx = getMoveStopx();
    posy = getMoveStopy();
    posz = getMoveStopz();

    // set moving to false if there is no target waypoint
    if(to == null) {
      moving = false;
    }
    
    // check agv safety field, set error if violated and switch to manual mode
    if(safetyField > 0) {
      // Each other AGV inside the field sets error and MANUAL mode and sends a status report.
      // Every movement block below requires no error and AUTO mode, and within this class only
      // switchMode clears error.
      for(MotumAGV other : fleet.values()) {
        if(other != this) {
          double distance = distanceTo(other);
          if(distance < safetyField) {
            error = true;
            mode = "MANUAL";
            core.logError(this,"detected "+other+" within safetfy field "+distance+" < "+safetyField);
            reportStatus();
          }
        }
      }
    }
    
    // pass waypoint if target reached
    if(   (!isError()) 
       && (isValid()) 
       && (!inTransfer()) 
       && (isAutomatic()) 
       && (!isPicking()) 
       && (!isDropping()) 
       && (!isCharging()) 
       && (from != null) 
       && (to != null) 
       && (isAt(to))) {
      // Passing sets to from the next move command, so the move block below can take the first
      // step of the next segment in the same notify.
      passWaypoint();
    }
    
    // move if from waypoint reached but not to waypoint
    if(   (!isError()) 
       && (isValid()) 
       && (!inTransfer()) 
       && (isAutomatic())
       && (!isPicking()) 
       && (!isDropping())
       && (!isCharging())
       && (from != null) 
       && (to != null)
       && (!isAt(to))) {
      // Each call advances by one reaction-delay step toward to.
      moveToWaypoint();
    }
     
    // pick/drop if from waypoint reached
    if(   (!isError()) 
       && (isValid()) 
       && (!inTransfer()) 
       && (isAutomatic()) 
       && (!isCharging())) {
      // Runs on every notify while the flag is set, so a transfer whose neighbour was not ready is
      // retried until it starts.
      if(isPicking()) pick(); 
      if(isDropping()) drop();
    }

    // report status periodically
    if(lastStatusTime == 0 || core.now()-lastStatusTime >= STATUS_RATE) {
      lastStatusTime = core.now();
      reportStatus();
    }
  }
  
  public void pick() {
    // Takes the item from the first non-waypoint input of the current waypoint. If that entity is
    // not ready, only pickingBlocked is set and picking stays true for a retry; if there is no
    // such input, nothing happens.
    MyraSingleCommand command = getActiveCommand();
    if(command != null) {
      Entity entity = getPickEntity(from,command.getAt());
      if(entity != null) {
        Item item = getItemAt(entity,command.getAt());
        if(entity.readyForExternalOutput(item)) {
          entity.moveItem(this,item,pickingTime);
          pickingBlocked = false;
        }
        else {
          pickingBlocked = true;
        }
      }
    }
  }
  
  public void drop() {
    // Mirrors pick: offers the vehicle's first item to the first non-waypoint output of the
    // current waypoint over droppingTime.
    MyraSingleCommand command = getActiveCommand();
    if(command != null) {
      Entity entity = getDropEntity(from,command.getAt());
      if(entity != null) {
        Item item = getFirstItem();
        if(entity.readyForExternalInput(item)) {
          moveItem(entity,item,droppingTime);
          droppingBlocked = false;
        }
        else {
          droppingBlocked = true;
        }
      }
    }
  }

  public void passWaypoint() {
    // The finished move command is popped before from advances, so startNextCommand sees the
    // following command with to already cleared; the vehicle also takes the layer of the reached
    // waypoint.
    core.logDebug(this,"move command finished");
    removeActiveCommand();
    layer = to.getLayer();
    from = to;
    to = null;
    startNextCommand();
    reportStatus();
  }
    
  public void moveToWaypoint() {
    if(to != null) {
      
      accelerating = false;
      decelerating = false;
      // Speed ramp: with travelAcceleration 0.3 and a reaction delay of 100, each step adds
      // 0.3*100*0.001 = 0.03, capped at travelSpeed; braking subtracts the deceleration the same
      // way, floored at 0.
      if(mustBrake()) {
        if(currentSpeed > 0) {
          currentSpeed = Math.max(0.0,currentSpeed - (travelDeceleration*core.getReactionDelay()*0.001));
          decelerating = true;
        }
      }
      else {
        if(currentSpeed < travelSpeed) {
          currentSpeed = Math.min(travelSpeed,currentSpeed + (travelAcceleration*core.getReactionDelay()*0.001));
          accelerating = true;
        }
      }
      
      // Step length is speed times delay times 0.001; at speed 1.0 and a delay of 100, that is
      // 0.1.
      double distanceToWaypoint = distanceTo(to);
      double maxDistance = currentSpeed*core.getReactionDelay()*0.001;
 
      double startx = getInterpolatedPosx();
      double starty = getInterpolatedPosy();
      double startz = getInterpolatedPosz();
      
      double stopx = to.getInterpolatedPosx();
      double stopy = to.getInterpolatedPosy();
      double stopz = to.getInterpolatedPosz();
      
      // When the waypoint lies beyond one step, the stop point is interpolated by step/distance: a
      // step of 0.5, a distance of 2 and x running from 0 to 4 give a ratio of 0.25 and a stop x
      // of 1. Otherwise the step ends on the waypoint's interpolated coordinates.
      if(maxDistance < distanceToWaypoint) {
        double ratio = maxDistance/distanceToWaypoint;
        
        setMoving(true);
        setMoveStartx(startx);
        setMoveStarty(starty);
        setMoveStartz(startz);
        setMoveStopx(startx - ratio*(startx-stopx));
        setMoveStopy(starty - ratio*(starty-stopy));
        setMoveStopz(startz - ratio*(startz-stopz));
        setMoveStartTime(core.now());
        // Each move spans exactly one reaction delay from the current time.
        setMoveStopTime(core.now()+core.getReactionDelay());
      }
      else {
        setMoving(true);
        setMoveStartx(startx);
        setMoveStarty(starty);
        setMoveStartz(startz);
        setMoveStopx(stopx);
        setMoveStopy(stopy);
        setMoveStopz(stopz);
        setMoveStartTime(core.now());
        setMoveStopTime(core.now()+core.getReactionDelay());
      }
    }
    else {
      setMoving(false);
    }
  }
 
  /**
   * Sums the path length over all queued move commands, starting at the current position and
   * chaining segments from from. Other command types are skipped without ending the sum, and a
   * segment with no next waypoint ends it. Example: segments of 0.5 and 0.6 against a brake
   * distance of 1.2 give 1.1 <= 1.2, so the vehicle brakes.
   */
  public boolean mustBrake() {
    if(to != null) {
      double brakeDistance = MathUtils.brakeDistance(currentSpeed,travelDeceleration);
      double totalDistance = 0;
      Entity pos = this;
      MotumAGVWaypoint _from = from;
      MotumAGVWaypoint _to = to;
      for(MyraSingleCommand command : internalCommands) {
        if(!command.isMove()) continue;       
        _to = _from.getNextWaypoint(command.getAt());
        if(_to == null) break;
        totalDistance += pos.distanceTo(_to);
        pos = _to;
        _from = _to;
      }
      if(totalDistance <= brakeDistance) {
        return true;
      }
      return false;
    }
    else {
      return false;
    }
  }
  
  /**
   * A telegram with tsn 0 resets the sequence and clears both lists in any mode, without queuing
   * its own commands. A larger tsn is accepted only in AUTO mode, and an equal or smaller one is
   * ignored; for example, with tsn at 5, a telegram with 5 is ignored and one with 6 is queued.
   */
  public void handleCommandTelegram(MyraTelegramCommand telegram) {
    if(telegram.getTsn() == 0) {
      core.logInfo(this,"handle reset command telegram: "+telegram);
      tsn = telegram.getTsn();
      orderId = telegram.getOrderId();
      internalCommands.clear();
      externalCommands.clear();
    }
    else if(telegram.getTsn() > tsn) {      
      if(isAutomatic()) {
        core.logInfo(this,"handle command telegram: "+telegram);
        tsn = telegram.getTsn();
        orderId = telegram.getOrderId();   
        // The next command is started only if the queue was empty; otherwise, completing the
        // running command starts the queued ones in turn.
        boolean wasEmpty = internalCommands.isEmpty();
        internalCommands.addAll(telegram.getInternalCommands());
        externalCommands.clear();
        externalCommands.addAll(telegram.getExternalCommands());
        if(wasEmpty) {
          startNextCommand();
        }
      }
      else {
        core.logWarn(this,"ignore telegram, agv is not in automatic: "+telegram);
      }
    }
    else {
      core.logWarn(this,"ignore telegram, telegram sequence number "+telegram.getTsn()+" is less than current telegram sequence number "+tsn+": "+telegram);
    }
  }
  
  /**
   * Clears error and both command lists, so the new mode starts with no pending work; from, to and
   * the activity flags are not changed.
   */
  public void switchMode(String _mode) {
    error = false;
    mode = _mode;
    internalCommands.clear();
    externalCommands.clear();
    reportStatus();
  }
  
  public boolean hasActiveCommand() {
    return !internalCommands.isEmpty();
  }

  public MyraSingleCommand removeActiveCommand() {
    if(hasActiveCommand()) {
      return internalCommands.remove(0);
    }
    else {
      return null;
    }
  }
  
  public MyraSingleCommand getActiveCommand() {
    if(hasActiveCommand()) {
      return internalCommands.get(0);
    }
    else {
      return null;
    }
  }
  
  /**
   * Starts the head command without removing it; it is removed only when its move, transfer or
   * charge completes. Any conflicting state or unusable command marks the vehicle invalid and
   * reports status, and the command stays queued.
   */
  public void startNextCommand() {
    MyraSingleCommand command = getActiveCommand();
    if(command != null) {
      
      if(to != null) {
        logError("unable to start command, agv is currently not at waypoint: "+command);
        valid = false;
        reportStatus();
        return;
      }
      
      if(picking) {
        logError("unable to start command, agv is currently picking: "+command);
        valid = false;
        reportStatus();
        return;
      }
      if(dropping) {
        logError("unable to start command, agv is currently dropping: "+command);
        valid = false;
        reportStatus();
        return;
      }
      if(charging) {
        logError("unable to start command, agv is currently charging: "+command);
        valid = false;
        reportStatus();
        return;
      }

      // A move resolves its segment name to the next waypoint from the current one and sets to;
      // onNotify then performs the actual motion.
      if(command.isMove()) {
        MotumAGVWaypoint next = getNextWaypoint(from,command);
        if(next == null) {
          logError("unable to start move command at "+from+", no routing for segment "+command.getAt()+": "+command);
          valid = false;
          reportStatus();
          return;
        }            
        core.logDebug(this,"move command started: "+command);    
        to = next;
      }
      
      else if(command.isPick()) {
        // A pick needs an empty vehicle and a drop a loaded one; only the flag is set here, and
        // onNotify attempts the transfer.
        if(hasItem()) {
          logError("unable to start pick command at "+from+", agv occupied: "+command);
          valid = false;
          reportStatus();
          return;
        }
        core.logInfo(this,"pick command started: "+command);
        picking = true;
      }
      
      else if(command.isDrop()) {
        if(!hasItem()) {
          logError("unable to drop at waypoint "+from+", agv empty: "+command);
          valid = false;
          reportStatus();
          return;
        }
        core.logInfo(this,"drop command started: "+command);
        dropping = true;
      }
      
      else if(command.isCharge()) {
        core.logInfo(this,"charge command started: "+command);
        charging = true;
        // Charging has no transfer step; a timed event at now plus chargingTime carries this
        // vehicle, and onCharged ends the charge.
        MotumAGVChargedEvent event = new MotumAGVChargedEvent();
        event.setTime(core.now()+chargingTime);
        event.setAgv(this);
        core.addEvent(event);
      }
    }
  }
  
  /**
   * Builds a status telegram from the current state and sends it to the controller if connected.
   * Position is scaled by 1000 and y is negated, so x 2.5 and y 1.2 are sent as 2500 and -1200;
   * travelled, heading and fork height are fixed values, and an error adds a single issue entry.
   */
  public void reportStatus() {
    MyraTelegramStatus telegram = new MyraTelegramStatus();
    telegram.setTsn(tsn);
    telegram.setAgvId(number);
    telegram.setMode(mode);
    telegram.setLastWaypoint(from!=null?from.getNumber():0);
    telegram.setTravelled(1.0);
    telegram.setPosx(getInterpolatedPosx()*1000.0);
    telegram.setPosy(getInterpolatedPosy()*-1000.0);
    telegram.setHeading(0.0);
    telegram.setBattery(battery);
    telegram.setMoving(isMoving());
    telegram.setLoaded(hasItem());
    telegram.setPicking(picking);
    telegram.setDropping(dropping);
    telegram.setOrderId(orderId);
    telegram.setForkHeight(0.25);
    telegram.setChargingState(charging?"CHARGING_NOT_INTERRUPTIBLE":"NOT_CHARGING");
    telegram.setCommandState(valid?"VALID":"COMMAND_INVALID");
    // Both command lists are echoed in full, so the controller sees the remaining queue with the
    // active command first.
    for(MyraSingleCommand command : internalCommands) {
      telegram.addInternalCommand(command);
    }
    for(MyraSingleCommand command : externalCommands) {
      telegram.addExternalCommand(command);
    }
    if(isError()) {
      telegram.addIssue(1,System.currentTimeMillis(),"Test",false);
    }
    sendMessage(telegram);    
  }

  /**
   * Returns null for a null waypoint, a null command or a non-move command; otherwise asks the
   * waypoint for its neighbour on the command's segment.
   */
  public MotumAGVWaypoint getNextWaypoint(MotumAGVWaypoint waypoint,MyraSingleCommand command) {
    if(waypoint != null && command != null && command.isMove()) {
      return waypoint.getNextWaypoint(command.getAt());
    }
    else {
      return null;
    }
  }
  
  public boolean isAutomatic() {
    // Mode comparisons ignore case, so "auto" also counts as automatic.
    return mode.equalsIgnoreCase("AUTO");
  }
  
  public boolean isManual() {
    return mode.equalsIgnoreCase("MANUAL");
  }
  
  public boolean isService() {
    return mode.equalsIgnoreCase("SERVICE");
  }
  
  /**
   * True only for the current target, and only on exact double equality with the waypoint's
   * position, which holds once a step has ended on the waypoint and onNotify has copied that end
   * point into the position.
   */
  public boolean isAt(MotumAGVWaypoint waypoint) {
    if(   waypoint != null
       && waypoint == to
       && posx == waypoint.getPosx()
       && posy == waypoint.getPosy()
       && posz == waypoint.getPosz()) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Returns the first input of the waypoint that is not itself a waypoint, or null if there is
   * none.
   */
  public Entity getPickEntity(MotumAGVWaypoint waypoint,String location) {
    for(Entity input : waypoint.getInputs()) {
      if(!(input instanceof MotumAGVWaypoint)) {
        return input;
      }
    }
    return null;
  }
  
  /**
   * Same rule as getPickEntity, applied to the waypoint's outputs.
   */
  public Entity getDropEntity(MotumAGVWaypoint waypoint,String location) {
    for(Entity output : waypoint.getOutputs()) {
      if(!(output instanceof MotumAGVWaypoint)) {
        return output;
      }
    }
    return null;
  }

  public Item getItemAt(Entity entity,String location) {
    return entity.getFirstItem();
  }
  
  /**
   * Creates a new client on each call with this entity's id and the configured host and port,
   * registering this object for onConnect, onDisconnect and onReceived.
   */
  public void startConnection() {
    connector = new MyraConnectorClient(id,controllerHost,controllerPort,1000,300000);
    connector.setHandler(this);
    connector.start();
  }
  
  public void stopConnection() {
    if(connector != null) {
      connector.stop();
    }
  }
  
  /**
   * False before the first startConnection.
   */
  public boolean isConnected() {
    if(connector != null) {
      return connector.isConnected();
    }
    else {
      return false;
    }
  }
  
  @Override
  public void onConnect(MyraConnector con,IoSession session) {
    core.logInfo(this,"connection to fleet controller "+session.getRemoteAddress()+" established");
  }
 
  @Override
  public void onDisconnect(MyraConnector con,IoSession session) {
    core.logInfo(this,"connection to fleet controller"+session.getRemoteAddress()+" terminated");
  }
  
  @Override
  public void onReceived(MyraConnector con,IoSession session, String json) {
    core.logInfo(this,"json message received from fleet controller"+session.getRemoteAddress()+": "+json);
    try {
      MyraTelegram telegram;
      synchronized(core.getMutex()) {
        telegram = MyraTelegram.fromJson(json,MyraTelegramCommand.class);
      }
      core.logInfo(this,"received telegram: "+telegram);
      core.logReceive(json);
      telegrams.add(telegram);
    }
    catch(Exception e) {
      core.logError(this,"unable to handle json message, unable to parse: "+json,e);
    }
  }
  
  @Override
  public void onSent(MyraConnector con,IoSession session,String data) {
    // not used
  }
  
  public void sendMessage(MyraTelegram telegram) {
    // Serialises under the core mutex; when not connected, or when the send fails, the telegram is
    // only logged and not retried.
    try {
      core.logInfo(this,"sending telegram: "+telegram);
      String json;
      synchronized(core.getMutex()) {
        json = MyraTelegram.toJson(telegram);
      }
      if(isConnected()) {
        if(connector.sendMessage(json)) {
          core.logSend(json);
          core.logInfo(this,"json message sent to server: "+json);
        }
        else {
          core.logWarn(this,"unable to send message, connection lost: "+json);
        }
      }
      else {
        core.logWarn(this,"unable to send message, connection lost: "+json);
      }
    }
    catch(Exception e) {
      core.logError(this,"unable to send message, "+e.toString()+": "+telegram,e);
    }
  }
  
  /**
   * Uses the current waypoint as the source; with no current waypoint, the list is empty.
   */
  public List<String> computeSegmentsTo(int destination) {
    if(from != null) {
      return computeSegmentsTo(from.getNumber(),destination);
    }
    else {
      return new ArrayList<String>();
    }
  }

  /**
   * Turns a waypoint route into segment names. The route starts with the source, which is dropped,
   * and each consecutive pair then gives one segment, so route 3, 5, 8 yields the segments from 3
   * to 5 and from 5 to 8. If a pair has no segment, the names found so far are returned; an
   * unknown waypoint number gives an empty list.
   */
  public List<String> computeSegmentsTo(int source,int destination) {
    List<String> result = new LinkedList<String>();
    MotumAGVWaypoint start = map.get(source); 
    MotumAGVWaypoint stop = map.get(destination);
    if(start != null && stop != null) {
      List<Entity> route = CoreUtils.computeRoute(core, start, stop, MotumAGVWaypoint.class);
      if(!route.isEmpty()) route.remove(0);
      MotumAGVWaypoint prev = start;
      for(Entity entity : route) {
        MotumAGVWaypoint next = (MotumAGVWaypoint)entity;
        String segment = prev.getSegmentTo(next);
        if(segment != null) {
          result.add(segment);
          prev = next;
        }
        else {
          return result;
        }        
      }
    }
    return result;
  }
  
  public void addMoveCommands(int destination) {
    // Plans a route from the current waypoint and queues one move per segment.
    List<String> segments = computeSegmentsTo(destination);
    addMoveCommands(segments.toArray(new String[0]));
  }
  
  public void addMoveCommands(int source,int destination) {
    List<String> segments = computeSegmentsTo(source,destination);
    addMoveCommands(segments.toArray(new String[0]));
  }
  
  public void addMoveCommands(String... segments) {
    addCommands(null,null,null,segments);
  }
  
  public void addPickCommand(String loc) {
    addCommands(loc,null,null);
  }
  
  public void addDropCommand(String loc) {
    addCommands(null,loc,null);
  }
  
  public void addChargeCommand(String loc) {
    addCommands(null,null,loc);
  }
  
  public void addCommands(String pickloc, String droploc, String chargeloc, String... segments) {
    // Builds a command telegram locally with tsn+1, so it passes the sequence check and goes
    // through handleCommandTelegram like a remote one; it is therefore queued only in AUTO mode.
    // Moves come first, then pick, drop and charge, each added only when its location is non-null.
    MyraTelegramCommand telegram = new MyraTelegramCommand();
    telegram.setTsn(tsn+1);
    telegram.setAgvId(number);
    telegram.setOrderId(0);
    if(segments != null) {
      for(String segment : segments) {
        telegram.addInternalCommand("move",segment);
      }
    }
    if(pickloc != null) {
      telegram.addInternalCommand("pick",pickloc);
    }
    if(droploc != null) {
      telegram.addInternalCommand("drop",droploc);
    }
    if(chargeloc != null) {
      telegram.addInternalCommand("charge",chargeloc);
    }
    
    handleCommandTelegram(telegram);
  }

  @Override
  public Color getBackgroundColor() {    
    // Checks run in priority order: error or any non-AUTO mode shows the error colour, then a lost
    // connection, then a running transfer or charge, then queued commands, then load, then idle.
    if(isError()) {
      return core.entityErrorColor;
    }
    if(!isAutomatic()) {
      return core.entityErrorColor;
    }
    if(!isConnected()) {
      return core.entityInterruptColor;
    }
    if(inTransfer() || isPicking() || isDropping() || isCharging()) {
      return core.entityBusyColor;
    }
    if(hasActiveCommand()) {
      return core.entityOccupiedColor2;
    }
    if(hasItem()) {
      return core.entityOccupiedColor1;
    }    
    else {
      return core.entityIdleColor;
    }       
  }
  
  @Override
  public void onDraw(Graphics g,Viewport viewport) {
    // Adds a speed marker, a sixth of the outline's width and height, near one corner: red while
    // braking or standing, green while accelerating or at exactly travelSpeed, and none otherwise.
    // With details on, the queue size and the active command are written near another corner.
    super.onDraw(g, viewport);
    int w = (xpointsi[1]-xpointsi[0])/6;
    int h = (ypointsi[2]-ypointsi[1])/6;
    if(decelerating || !moving) {
      g.setColor(Color.RED);
      g.fillRect(xpointsi[2]-w-3,ypointsi[2]-h-3,w,h);
      g.setColor(getForegroundColor());
      g.drawRect(xpointsi[2]-w-3,ypointsi[2]-h-3,w,h); 
    }
    else {
      if(accelerating || currentSpeed == travelSpeed) {        
        g.setColor(Color.GREEN);
        g.fillRect(xpointsi[2]-w-3,ypointsi[2]-h-3,w,h);
        g.setColor(getForegroundColor());
        g.drawRect(xpointsi[2]-w-3,ypointsi[2]-h-3,w,h); 
      }
    }
    if(viewport.showDetails(core)) {
      String info = "["+internalCommands.size()+"]";
      MyraSingleCommand command = getActiveCommand();
      if(command != null) {
        info += " / "+command.toString();
      }
      g.drawString(info,xpointsi[3]+4,ypointsi[3]-4);
    }
  }
  
  @Override
  public String getToolTip() {
    return super.getToolTip()
         + "<br>mode="+getMode()
         + "<br>connected="+isConnected()
         + "<br>from="+getFrom()
         + "<br>to="+getTo()
         + "<br>telegrams="+getTelegrams().size()
         + "<br>fleet="+getFleet().size()
         + "<br>accelerating="+isAccelerating()
         + "<br>decelerating="+isDecelerating()
         + "<br>picking="+isPicking()
         + "<br>dropping="+isDropping()
         + "<br>charging="+isCharging()
         + "<br>commands="+getInternalCommands();
  }
  
  @Override
  public void onValidate(List<ValidationMessage> results) {
    super.onValidate(results);
    if(number == 0) {
      results.add(new ValidationMessage(this,"agv","agv number is missing"));
    }    
    if(controllerHost.isEmpty()) {
      results.add(new ValidationMessage(this,"agv","controller host is missing"));
    }   
    if(controllerPort == 0) {
      results.add(new ValidationMessage(this,"agv","controller port is missing"));
    }    
    if(from == null) {
      results.add(new ValidationMessage(this,"agv","start waypoint not found"));
    }
    for(MotumAGV agv : fleet.values()) {
      if(agv != this) {
        if(agv.getNumber() == number) {
          results.add(new ValidationMessage(this,"agv","agv number "+number+" is already in use for agv "+agv.getId()));
        }
        if(agv.getStartWaypoint() == startWaypoint) {
          results.add(new ValidationMessage(this,"agv","agv start waypoint  "+startWaypoint+" is already in use for agv "+agv.getId()));
        }
      }
    }
  }

  public int getNumber() {
    return number;
  }

  public void setNumber(int number) {
    this.number = number;
  }

  public String getControllerHost() {
    return controllerHost;
  }

  public void setControllerHost(String controllerHost) {
    this.controllerHost = controllerHost;
  }

  public int getControllerPort() {
    return controllerPort;
  }

  public void setControllerPort(int controllerPort) {
    this.controllerPort = controllerPort;
  }

  public int getStartWaypoint() {
    return startWaypoint;
  }

  public void setStartWaypoint(int startWaypoint) {
    this.startWaypoint = startWaypoint;
  }

  public double getTravelSpeed() {
    return travelSpeed;
  }

  public void setTravelSpeed(double travelSpeed) {
    this.travelSpeed = travelSpeed;
  }

  public double getTravelAcceleration() {
    return travelAcceleration;
  }

  public void setTravelAcceleration(double travelAcceleration) {
    this.travelAcceleration = travelAcceleration;
  }

  public double getTravelDeceleration() {
    return travelDeceleration;
  }

  public void setTravelDeceleration(double travelDeceleration) {
    this.travelDeceleration = travelDeceleration;
  }

  public int getPickingTime() {
    return pickingTime;
  }

  public void setPickingTime(int pickingTime) {
    this.pickingTime = pickingTime;
  }

  public int getDroppingTime() {
    return droppingTime;
  }

  public void setDroppingTime(int droppingTime) {
    this.droppingTime = droppingTime;
  }

  public int getChargingTime() {
    return chargingTime;
  }

  public void setChargingTime(int chargingTime) {
    this.chargingTime = chargingTime;
  }

  public double getSafetyField() {
    return safetyField;
  }

  public void setSafetyField(double safetyField) {
    this.safetyField = safetyField;
  }

  public LinkedBlockingQueue<MyraTelegram> getTelegrams() {
    return telegrams;
  }

  public void setTelegrams(LinkedBlockingQueue<MyraTelegram> telegrams) {
    this.telegrams = telegrams;
  }

  public MyraConnectorClient getConnector() {
    return connector;
  }

  public void setConnector(MyraConnectorClient connector) {
    this.connector = connector;
  }

  public Map<Integer,MotumAGV> getFleet() {
    return fleet;
  }

  public void setFleet(Map<Integer,MotumAGV> fleet) {
    this.fleet = fleet;
  }

  public Map<Integer,MotumAGVWaypoint> getMap() {
    return map;
  }

  public void setMap(Map<Integer,MotumAGVWaypoint> map) {
    this.map = map;
  }

  public long getLastStatusTime() {
    return lastStatusTime;
  }

  public void setLastStatusTime(long lastStatusTime) {
    this.lastStatusTime = lastStatusTime;
  }

  public int getTsn() {
    return tsn;
  }

  public void setTsn(int tsn) {
    this.tsn = tsn;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public int getBattery() {
    return battery;
  }

  public void setBattery(int battery) {
    this.battery = battery;
  }

  public boolean isPicking() {
    return picking;
  }

  public void setPicking(boolean picking) {
    this.picking = picking;
  }

  public boolean isDropping() {
    return dropping;
  }

  public void setDropping(boolean dropping) {
    this.dropping = dropping;
  }

  public boolean isCharging() {
    return charging;
  }

  public void setCharging(boolean charging) {
    this.charging = charging;
  }

  public boolean isPickingBlocked() {
    return pickingBlocked;
  }

  public void setPickingBlocked(boolean pickingBlocked) {
    this.pickingBlocked = pickingBlocked;
  }

  public boolean isDroppingBlocked() {
    return droppingBlocked;
  }

  public void setDroppingBlocked(boolean droppingBlocked) {
    this.droppingBlocked = droppingBlocked;
  }

  public boolean isChargingBlocked() {
    return chargingBlocked;
  }

  public void setChargingBlocked(boolean chargingBlocked) {
    this.chargingBlocked = chargingBlocked;
  }

  public double getCurrentSpeed() {
    return currentSpeed;
  }

  public void setCurrentSpeed(double currentSpeed) {
    this.currentSpeed = currentSpeed;
  }

  public boolean isAccelerating() {
    return accelerating;
  }

  public void setAccelerating(boolean accelerating) {
    this.accelerating = accelerating;
  }

  public boolean isDecelerating() {
    return decelerating;
  }

  public void setDecelerating(boolean decelerating) {
    this.decelerating = decelerating;
  }

  public int getOrderId() {
    return orderId;
  }

  public void setOrderId(int orderId) {
    this.orderId = orderId;
  }

  public MotumAGVWaypoint getFrom() {
    return from;
  }

  public void setFrom(MotumAGVWaypoint from) {
    this.from = from;
  }

  public MotumAGVWaypoint getTo() {
    return to;
  }

  public void setTo(MotumAGVWaypoint to) {
    this.to = to;
  }

  /**
   * Returns the live list, not a copy, so changing it changes the command queue itself.
   */
  public List<MyraSingleCommand> getInternalCommands() {
    return internalCommands;
  }

  public void setInternalCommands(List<MyraSingleCommand> internalCommands) {
    this.internalCommands = internalCommands;
  }

  public List<MyraSingleCommand> getExternalCommands() {
    return externalCommands;
  }

  public void setExternalCommands(List<MyraSingleCommand> externalCommands) {
    this.externalCommands = externalCommands;
  }

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

}
