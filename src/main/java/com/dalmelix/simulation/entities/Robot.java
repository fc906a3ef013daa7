/*
 * Simulates a robot that drives along a network of RobotWaypoint entities in steps of one core
 * reaction delay, runs timed rules and work actions, and moves items to and from other entities.
 * onReset rebuilds all transient state and finds the start waypoint, and onStarted places the
 * robot there and registers it for onNotify calls. Each onNotify commits the last planned step,
 * handles arrival and the waypoint pass gate, and then plans the next step through
 * continueTravelling and mustBrake. Synch works and timers are queued as core events, while asynch
 * ones run on the default thread pool. startRobot and stopRobot change the running flag under the
 * core mutex.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.RobotControllerRuntimeDialog;
import com.dalmelix.simulation.dialogs.RobotRuntimeDialog;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.RobotTimerEvent;
import com.dalmelix.simulation.events.RobotWorkedEvent;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Waypoint state is shared with RobotWaypoint: the robot adds itself to the robots list of the
 * waypoint it last arrived at, and mustBrake reads those lists to keep a gap to other robots.
 */
public class Robot extends Entity {
	private static final long serialVersionUID = 1L;
	protected boolean autoStart;
	protected boolean synchRobotStart;
	protected boolean synchRobotStop;
	protected boolean asynchRobotStart;
	protected boolean asynchRobotStop;
	/**
	 * Id of a RobotWaypoint entity; onReset matches it against all entity ids to set the start
	 * waypoint.
	 */
	protected String initialWaypoint;
	/**
	 * Target speed in distance units per second of simulated time, because each step covers
	 * currentSpeed times reaction delay times 0.001.
	 */
	protected double travelSpeed;
	/**
	 * Speed change per second; 0.0 makes the robot jump straight to travelSpeed or to zero instead
	 * of ramping.
	 */
	protected double travelAcceleration;
	protected boolean robotDetection;
	/**
	 * Minimum gap kept to other robots, and added to the brake distance to get the look-ahead
	 * range in mustBrake.
	 */
	protected double robotDistance;
	/**
	 * Passed as the move duration to moveItem when items are taken from or given to another
	 * entity.
	 */
	protected int transferTime;
	protected List<RobotTimerRule> timers;
	/**
	 * Created in onReset, so it is null before the first reset; isWorking and getWorkCount guard
	 * against that.
	 */
	protected transient List<RobotWork> works;
	/**
	 * Volatile because isRunning is also read by work and timer runnables executed on the default
	 * thread pool.
	 */
	protected transient volatile boolean running;
	protected transient RobotWaypoint currentWaypoint;
	protected transient List<RobotWaypoint> currentRoute;
	protected transient double currentSpeed;
	protected transient boolean accelerating;
	protected transient boolean deaccelerating;
	/**
	 * Waypoint the robot last left or arrived at during a route; the robot is listed in its robots
	 * list, and mustBrake uses it to decide which robots are ahead.
	 */
	protected transient RobotWaypoint from;
	/**
	 * Next waypoint to reach, always the head of currentRoute while a route is active; onNotify
	 * moves the robot only while this is set.
	 */
	protected transient RobotWaypoint to;
	/**
	 * Set on arriving at an intermediate waypoint so that onNotify asks from.canPassWaypoint
	 * before the robot continues.
	 */
	protected transient boolean waytingToPass;

	/**
	 * Defaults: a unit cube, no automatic start or start and stop hooks, speed 0.5 with instant
	 * acceleration, detection off and a 5000 transfer time.
	 */
	public Robot() {
		this.sizex = 1.0;
		this.sizey = 1.0;
		this.sizez = 1.0;
		this.autoStart = false;
		this.synchRobotStart = false;
		this.synchRobotStop = false;
		this.asynchRobotStart = false;
		this.asynchRobotStop = false;
		this.initialWaypoint = "";
		this.travelSpeed = 0.5;
		this.travelAcceleration = 0.0;
		this.robotDetection = false;
		this.robotDistance = 1.0;
		this.transferTime = 5000;
		this.timers = new ArrayList<RobotTimerRule>();
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onAttributesChanged()
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		// Publishes each field into the property table under the "Robot" category, and
		// onPropertiesChanged reads the same keys back, so key names must match in both methods.
		setBooleanProperty("autoStart", this.autoStart, "Robot");
		setBooleanProperty("synchRobotStart", this.synchRobotStart, "Robot");
		setBooleanProperty("synchRobotStop", this.synchRobotStop, "Robot");
		setBooleanProperty("asynchRobotStart", this.asynchRobotStart, "Robot");
		setBooleanProperty("asynchRobotStop", this.asynchRobotStop, "Robot");
		setStringProperty("initialWaypoint", this.initialWaypoint, "Robot");
		setDoubleProperty("travelSpeed", this.travelSpeed, 0.0, "Robot");
		setDoubleProperty("travelAcceleration", this.travelAcceleration, 0.0, "Robot");
		setBooleanProperty("robotDetection", this.robotDetection, "Robot");
		setDoubleProperty("robotDistance", this.robotDistance, 0.1, "Robot");
		setIntegerProperty("transferTime", this.transferTime, 0, "Robot");
		setListProperty("timers", this.timers, "Robot", createPojoListProperty(RobotTimerRule.class));
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onPropertiesChanged()
	 */
	@Override
	public void onPropertiesChanged() {
		// Copies the edited property values back into the fields.
		this.autoStart = getBooleanProperty("autoStart");
		this.synchRobotStart = getBooleanProperty("synchRobotStart");
		this.synchRobotStop = getBooleanProperty("synchRobotStop");
		this.asynchRobotStart = getBooleanProperty("asynchRobotStart");
		this.asynchRobotStop = getBooleanProperty("asynchRobotStop");
		this.initialWaypoint = getStringProperty("initialWaypoint");
		this.travelSpeed = getDoubleProperty("travelSpeed");
		this.travelAcceleration = getDoubleProperty("travelAcceleration");
		this.robotDetection = getBooleanProperty("robotDetection");
		this.robotDistance = getDoubleProperty("robotDistance");
		this.transferTime = getIntegerProperty("transferTime");
		this.timers = getListProperty("timers", RobotTimerRule.class);
		
		super.onPropertiesChanged();
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onLoad()
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		// A loaded robot without a timer list gets an empty one, so the loops in onReset and the
		// timer start methods never see null.
		if (this.timers == null) {
			this.timers = new ArrayList<RobotTimerRule>();
		}
		// A stored gap of zero is replaced by the constructor default 1.0.
		if (this.robotDistance == 0.0) {
			this.robotDistance = 1.0;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#clone()
	 */
	@Override
	public Object clone() {
		try {
			Robot entity = (Robot)super.clone();
			// Copies the list so that adding or removing rules on the clone leaves the original
			// untouched; the RobotTimerRule objects themselves are still shared.
			entity.timers = new ArrayList<RobotTimerRule>(this.timers);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getCategory()
	 */
	@Override
	public String getCategory() {
		return "Robot";
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onReset()
	 */
	@Override
	public void onReset() {
		// All transient runtime state is created here, so methods that dereference currentRoute,
		// such as getToolTip and startTravelling, need a reset to have run first.
		super.onReset();
		this.running = false;
		this.works = new ArrayList<RobotWork>();
		this.currentWaypoint = null;
		this.currentRoute = new LinkedList<RobotWaypoint>();
		this.from = null;
		this.to = null;
		this.currentSpeed = 0.0;
		this.accelerating = false;
		this.deaccelerating = false;
		this.waytingToPass = false;
		// If no entity matches initialWaypoint, currentWaypoint stays null and startTravelling
		// then heads straight for its destination; if several match, the last one in iteration
		// order wins.
		for (Entity entity : this.core.getEntities()) { 
			if (entity instanceof RobotWaypoint && entity.getId().equals(this.initialWaypoint)) {
				RobotWaypoint waypoint = (RobotWaypoint)entity;
				setCurrentWaypoint(waypoint);
			}
		}
		for (RobotTimerRule timer : this.timers) {
			timer.reset();
		}
		// Runs the onRobotReset hook and clears the works list that was just created.
		resetRobot();
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onStarted()
	 */
	@Override
	public void onStarted() {
		super.onStarted();
		// Snaps the robot to its start waypoint before the first step, so that the first distance
		// computations start from the waypoint.
		if (this.currentWaypoint != null) {
			this.setPosx(this.currentWaypoint.getInterpolatedPosx());
			this.setPosy(this.currentWaypoint.getInterpolatedPosy());
			this.setPosz(this.currentWaypoint.getInterpolatedPosz());
		}
		// Does the same as startRobot, but without taking the mutex and without refreshing
		// observers or dialogs.
		if (this.autoStart) {
			this.running = true;
			startSynchTimers();
			startAsynchTimers();
			if (this.synchRobotStart) {
				onSynchRobotStart();
			} 
			if (this.asynchRobotStart) {
				CoreUtils.getDefaultThreadPool().execute(new RobotAsynchStartRunnable(this));
			} 
		}
		// Registers this robot with the core so that onNotify is called; all movement is driven
		// from there.
		this.core.addNotifier(this);
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onNotify()
	 */
	@Override
	public void onNotify() {
		// Commits the end point of the step planned by the previous continueTravelling call as the
		// real position.
		this.posx = getMoveStopx();
		this.posy = getMoveStopy();
		this.posz = getMoveStopz();
		// An arrival can set waytingToPass, so the pass check below runs in the same notification,
		// and the robot can depart at once if from allows it.
		if (!isError() && !inTransfer() && this.to != null && !isWaytingToPass() && isAt(this.to)) {
			onWaypointArrived(this.to);
		}	
		// While from refuses the pass, the flag stays set and the third block is skipped, so the
		// robot holds still at the waypoint.
		if (!isError() && !inTransfer() && this.to != null && isWaytingToPass()) {
			if (!this.from.canPassWaypoint(this)) {
				this.waytingToPass = true;				
			} else {
				this.waytingToPass = false;
				this.from.onPassWaypoint(this);
			}
		}	
		// In error or during an item transfer none of the three blocks run, and the robot stays at
		// its committed position.
		if (!isError() && !inTransfer() && this.to != null && !isWaytingToPass()) {
			continueTravelling(this.to);
		}
	}
	
	/**
	 * Returns true if robot is at waypoint
	 * @param waypoint
	 */
	public boolean isAt(RobotWaypoint waypoint) {
		// Each axis must be within 0.01, so 3.995 against 4.0 counts as arrived, and only the
		// current target "to" can match even if another waypoint shares its position.
		double tolerance = 0.01;
		if (waypoint != null && waypoint == to && Math.abs(this.posx - waypoint.getInterpolatedPosx()) < tolerance && Math.abs(this.posy - waypoint.getInterpolatedPosy()) < tolerance && Math.abs(this.posz - waypoint.getInterpolatedPosz()) < tolerance) {
			return true;
		} else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onExitRuntimeMode()
	 */
	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		// The stop hooks run whenever they are configured, whether or not the robot is running,
		// and the running flag is left unchanged.
		if (this.synchRobotStop) {
			onSynchRobotStop();
		}
		if (this.asynchRobotStop) {
			CoreUtils.getDefaultThreadPool().execute(new RobotAsynchStopRunnable(this));
		}
	}
	
	/**
	 * Starts robot
	 */
	public void startRobot() {
		// Idempotent under the core mutex: a second call while running does nothing, so timers are
		// not started twice from here.
		synchronized (this.core.getMutex()) {
			if (!this.running) {
				this.running = true;
				startSynchTimers();
				startAsynchTimers();
				if (this.synchRobotStart) {
					onSynchRobotStart();
				} 
				if (this.asynchRobotStart) {
					CoreUtils.getDefaultThreadPool().execute(new RobotAsynchStartRunnable(this));
				} 
				triggerEntity();
				triggerObservers();
				refreshRuntimeDialogs();
			}
		}
	}

	/**
	 * Stops robot
	 */
	public void stopRobot() {
		synchronized (this.core.getMutex()) {
			// Timers are not cancelled; the next synch or asynch timer execution sees running
			// false and does nothing, and a synch timer does not reschedule itself.
			if (this.running) {
				this.running = false;
				if (this.synchRobotStop) {
					onSynchRobotStop();
				}
				if (this.asynchRobotStop) {
					CoreUtils.getDefaultThreadPool().execute(new RobotAsynchStopRunnable(this));
				}
				triggerEntity();
				triggerObservers();
				refreshRuntimeDialogs();
			}
		}
	}

	/**
	 * Resets robot
	 */
	public void resetRobot() {
		// The hook runs before the list is cleared, so an override still sees the pending works.
		onRobotReset();
		this.works.clear();
		Animation animation = Animation.getCurrentInstance();
		// Observers and dialogs are refreshed only while an animation window is visible.
		if (animation != null && animation.isVisible()) {
			triggerEntity();
			triggerObservers();
			refreshRuntimeDialogs();
		}
	}

	/**
	 * Starts synch work action 
	 * @param name
	 * @param action
	 */
	public void startSynchWork(final String name, final Runnable action) {
		// Runs the action with zero delay.
		startSynchWork(name, 0, action);
	}
	
	/**
	 * Starts asynch work action 
	 * @param name
	 * @param action
	 */
	public void startAsynchWork(final String name, final Runnable action) {
		// Runs the action on the pool with zero delay.
		startAsynchWork(name, 0, action);
	}

	/**
	 * Starts synch work action
	 * @param name
	 * @param delay
	 * @param action
	 */
	public void startSynchWork(final String name, final int delay, final Runnable action) {
		// The work is recorded and its start time taken now, so the measured total includes the
		// delay; it stays in works, showing the robot as busy, until executeSynchWork removes it.
		logInfo("start synch work on " + name + " (delay " + delay + ")");
		RobotWork work = new RobotWork();
		work.setRobot(this);
		work.setName(name);
		work.setSynch(true);
		work.setDelay(delay);
		work.setRunnable(action);
		work.setStartnano(System.nanoTime());
		work.setStopnano(0);
		this.works.add(work);
		RobotWorkedEvent event = new RobotWorkedEvent();
		event.setTime(delay);
		event.setRobot(this);
		event.setWork(work);
		// The action itself is not run here; the queued RobotWorkedEvent carries the work and the
		// robot.
		this.core.addPendingEvent(event, delay);
		triggerEntity();
		triggerObservers();
		refreshRuntimeDialogs();
	}

	/**
	 * Starts asynch work action
	 * @param name
	 * @param delay
	 * @param action
	 */
	public void startAsynchWork(final String name, final int delay, final Runnable action) {
		// Like startSynchWork, but the work is handed to a RobotAsynchWorkRunnable on the default
		// thread pool instead of the core event queue.
		logInfo("start asynch work on " + name + " (delay " + delay + ")");
		RobotWork work = new RobotWork();
		work.setRobot(this);
		work.setName(name);
		work.setSynch(false);
		work.setDelay(delay);
		work.setRunnable(action);
		work.setStartnano(System.nanoTime());
		work.setStopnano(0);
		this.works.add(work);
		CoreUtils.getDefaultThreadPool().execute(new RobotAsynchWorkRunnable(this, work));
		triggerEntity();
		triggerObservers();
		refreshRuntimeDialogs();
	}

	/**
	 * Executes synch work action
	 * @param work
	 */
	public void executeSynchWork(RobotWork work) {
		// Runs the action on the calling thread; if it throws, the stop time is not set and the
		// work stays in works, so the robot keeps showing as working.
		work.getRunnable().run();
		work.setStopnano(System.nanoTime());
		// Elapsed nanoseconds from startSynchWork to the end of the action, then logged as
		// milliseconds.
		work.setTotalnano(work.getStopnano() - work.getStartnano());
		logInfo("finished work on " + work.getName() + " in " + work.getTotalmillis() + " ms");
		this.works.remove(work);
		triggerEntity();
		triggerObservers();
		refreshRuntimeDialogs();
	}
	
	/**
	 * Executes asynch work action
	 * @param work
	 */
	public void executeAsynchWork(RobotWork work) {
		// Same steps as executeSynchWork, for works started through startAsynchWork.
		work.getRunnable().run();
		work.setStopnano(System.nanoTime());
		work.setTotalnano(work.getStopnano() - work.getStartnano());
		logInfo("finished work on " + work.getName() + " in " + work.getTotalmillis() + " ms");
		this.works.remove(work);
		triggerEntity();
		triggerObservers();
		refreshRuntimeDialogs();
	}
	
	/**
	 * Starts all synch timers
	 */
	public void startSynchTimers() {
		// Each synch timer gets an event at the current time, so it fires at once;
		// executeSynchTimer then chains the later firings.
		for (RobotTimerRule timer : this.timers) {
			if (timer.isSynch()) {
				logInfo("restart synch timer: " + timer.getName());
				RobotTimerEvent event = new RobotTimerEvent();
				event.setTime(this.core.now());
				event.setHide(true);
				event.setRobot(this);
				event.setTimer(timer);
				this.core.addEvent(event);
			}
		}
	}
	
	/**
	 * Starts all asynch timers
	 */
	public void startAsynchTimers() {
		// Each non-synch timer gets its own runnable on the default thread pool.
		for (RobotTimerRule timer : this.timers) {
			if (!timer.isSynch()) {
				logInfo("restart asnych timer: " + timer.getName());
				CoreUtils.getDefaultThreadPool().execute(new RobotAsynchTimerRunnable(this, timer));							
			}
		}
	}
	
	/**
	 * Executes synch timer action
	 * @param timer
	 */
	public void executeSynchTimer(RobotTimerRule timer) {
		// When the robot is stopped, the timer neither runs nor reschedules, which ends its event
		// chain until startSynchTimers is called again.
		if (isRunning()) {
			timer.execute();
			onSynchTimerExecute(timer);
			// The next firing is relative to the current time, for example a delay of 2000 fired
			// at 10000 is queued for 12000.
			long nextTime = this.core.now() + timer.getDelay();
			RobotTimerEvent event = new RobotTimerEvent();
			event.setTime(nextTime);
			event.setHide(true);
			event.setRobot(this);
			event.setTimer(timer);
			this.core.addEvent(event);
			refreshRuntimeDialogs();
		}
	}
	
	/**
	 * Executes asynch timer action
	 * @param timer
	 */
	public void executeAsynchTimer(RobotTimerRule timer) {
		// No rescheduling happens here; the running check only skips execution while the robot is
		// stopped.
		if (isRunning()) {
			timer.execute();
			onAsynchTimerExecute(timer);
		}
	}
	
	/**
	 * Callback on robot reset action
	 */
	public void onRobotReset() {
		// Hook called from resetRobot; the base version only logs, as do the other hooks below.
		logInfo("handle robot reset");
	}
	
	/**
	 * Callback on synch starting action
	 */
	public void onSynchRobotStart() {
		// Hook called from onStarted with autoStart and from startRobot when synchRobotStart is
		// set.
		logInfo("handle synch robot activation");
	}
	
	/**
	 * Callback on asynch starting action
	 */
	public void onAsynchRobotStart() {
		logInfo("handle asynch robot activation");
	}
	
	/**
	 * Callback on synch stopping action
	 */
	public void onSynchRobotStop() {
		// Hook called from stopRobot and onExitRuntimeMode when synchRobotStop is set.
		logInfo("handle synch robot deactivation");
	}
	
	/**
	 * Callback on asynch stopping action
	 */
	public void onAsynchRobotStop() {
		logInfo("handle asynch robot deactivation");
	}	
	
	/**
	 * Callback on travel finished action
	 * @param waypoint
	 */
	public void onTravelFinished(RobotWaypoint waypoint) {
		// Hook called from onWaypointArrived when the last waypoint of the route has been reached.
		logInfo("handle traveling finished to " + waypoint);
	}
	
	/**
	 * Callback on synch timer execution action
	 * @param timer
	 */
	public void onSynchTimerExecute(RobotTimerRule timer) {
		// Hook called from executeSynchTimer right after the rule executes and before the next
		// firing is queued.
		logInfo("handle synch timer execution of " + timer.getName());
	}
	
	/**
	 * Callback on asynch timer execution action
	 * @param timer
	 */
	public void onAsynchTimerExecute(RobotTimerRule timer) {
		logInfo("handle asynch timer execution of " + timer.getName());
	}
	
	/**
	 * Starts travelling 
	 * @param destination
	 */
	public void startTravelling(RobotWaypoint destination) {
		// Only plans the route and sets from and to; the robot begins moving at the next onNotify,
		// because "to" is now set.
		logInfo("start traveling to " + destination);
		List<RobotWaypoint> result = new LinkedList<RobotWaypoint>();
		// Off the network the route is the destination alone, and the robot drives straight toward
		// it.
		if (this.currentWaypoint == null) {
			result.add(destination);
			logInfo("computed route is: " + result + " (robot not at network)");
		} else {
			List<Entity> route = CoreUtils.computeRoute(this.core, this.currentWaypoint, destination, RobotWaypoint.class);
			for (Entity entity : route) {
				result.add((RobotWaypoint)entity);
			}
			if (!result.isEmpty()) {
				logInfo("computed route is: " + result);
			} else {
				result.add(destination);
				logInfo("computed route is: " + result + " (no route in network)");
			}
		}
		// The existing list is refilled instead of replaced, so a reference returned by
		// getCurrentRoute stays valid.
		this.currentRoute.clear();
		this.currentRoute.addAll(result);
		if (!this.currentRoute.isEmpty()) {
			// "from" may be null here when the robot is not on the network. mustBrake then
			// measures other robots at the first waypoint straight from this robot.
			this.from = this.currentWaypoint;
			this.to = this.currentRoute.get(0);
		}
		refreshRuntimeDialogs();
	}
	
	/**
	 * Stops travelling
	 */
	public void stopTravelling() {
		// Only the route is cleared; "to" stays set, so onNotify keeps approaching it, and
		// mustBrake, finding no later route waypoint, treats it as a stop to brake for.
		this.currentRoute.clear();
		refreshRuntimeDialogs();
	}
	
	/**
	 * Continues travelling
	 * @param waypoint
	 */
	public void continueTravelling(RobotWaypoint waypoint) {
		// Plans one step that lasts one reaction delay; onNotify commits its end point on the next
		// call.
		if (waypoint != null) {
			this.accelerating = false;
			this.deaccelerating = false;
			// mustBrake may already have set currentSpeed to 0 for a hard stop, in which case the
			// check below fails and deaccelerating stays false.
			if (mustBrake(waypoint)) {
				if (this.currentSpeed > 0.0) {
					if (this.travelAcceleration == 0.0) {
						this.currentSpeed = 0.0;
					} else {
						this.currentSpeed = Math.max(0.0, this.currentSpeed - this.travelAcceleration * this.core.getReactionDelay() * 0.001);
					}
					this.deaccelerating = true;
				}
			} else {
				if (this.currentSpeed < this.travelSpeed) {
					if (this.travelAcceleration == 0.0) {
						this.currentSpeed = this.travelSpeed;
					} else {
						// For example, acceleration 0.25 and reaction delay 100 add 0.025 per
						// step, so reaching speed 0.5 from rest takes 20 steps.
						this.currentSpeed = Math.min(this.travelSpeed, this.currentSpeed + this.travelAcceleration * this.core.getReactionDelay() * 0.001);
					}
					this.accelerating = true;
				}
			}
			double distanceToWaypoint = distanceTo(waypoint);
			// The distance this step may cover, for example speed 0.5 with delay 100 gives 0.05.
			double maxDistance = this.currentSpeed * this.core.getReactionDelay() * 0.001;
			double startx = getInterpolatedPosx();
			double starty = getInterpolatedPosy();
			double startz = getInterpolatedPosz();
			double stopx = waypoint.getInterpolatedPosx();
			double stopy = waypoint.getInterpolatedPosy();
			double stopz = waypoint.getInterpolatedPosz();
			// A waypoint 2.0 away with a step of 0.05 gives ratio 0.025, so the end point lies 2.5
			// percent of the way along the straight line; at speed 0 the ratio is 0 and the robot
			// stays put.
			if (maxDistance < distanceToWaypoint) {
				double ratio = maxDistance / distanceToWaypoint;
				setMoving(true);
				setMoveStartx(startx);
				setMoveStarty(starty);
				setMoveStartz(startz);
				setMoveStopx(startx - ratio * (startx - stopx));
				setMoveStopy(starty - ratio * (starty - stopy));
				setMoveStopz(startz - ratio * (startz - stopz));
				setMoveStartTime(this.core.now());
				setMoveStopTime(this.core.now() + this.core.getReactionDelay());
			} else {
				setMoving(true);
				setMoveStartx(startx);
				setMoveStarty(starty);
				setMoveStartz(startz);
				setMoveStopx(stopx);
				setMoveStopy(stopy);
				setMoveStopz(stopz);
				setMoveStartTime(this.core.now());
				setMoveStopTime(this.core.now() + this.core.getReactionDelay());
			}
		}
	}
	
	/**
	 * Returns true if must brake at waypoint
	 * @param waypoint
	 */
	public boolean mustBrake(RobotWaypoint waypoint) {
		// Walks the route from "waypoint", taken as route index 0, summing leg lengths, and
		// decides whether to slow down (true with speed kept) or stop at once (true with speed set
		// to 0).
		double brakeDistance = MathUtils.brakeDistance(this.currentSpeed, this.travelAcceleration);
		// Look-ahead range: stopping distance at the current speed plus the required gap to other
		// robots.
		double safeDistance = brakeDistance + this.robotDistance;
		double totalDistance = 0.0;
		Entity last = this;
		RobotWaypoint curr = waypoint;
		RobotWaypoint next = null;
		double distanceToNextRobot = Double.POSITIVE_INFINITY;
		double distanceToNextStop = Double.POSITIVE_INFINITY;
		double distanceToNextRev = Double.POSITIVE_INFINITY;
		int routeIndex = 0;
		// Stops once the summed distance exceeds the look-ahead range or the route ends; next is
		// read from route index 1 onward because index 0 is the waypoint passed in.
		while (curr != null && totalDistance <= safeDistance) {
			// Only the first waypoint with a robot inside the range is used; later waypoints are
			// not searched for robots once one is found.
			if (this.robotDetection && distanceToNextRobot == Double.POSITIVE_INFINITY) {
				for (Robot robot : curr.getRobots()) {
					if (robot != this) {
						// On the first segment, a robot registered at that waypoint counts only if
						// it is farther from the "from" waypoint than this robot, meaning it is
						// ahead on the same segment rather than behind. Without "from" (robot not
						// on the network) it counts as on later waypoints.
						if (curr == waypoint && this.from != null) {
							double distance1 = this.from.distanceTo(this);
							double distance2 = this.from.distanceTo(robot);
							if (distance1 < distance2) {
								double distanceToRobot = distanceTo(robot);
								if (distanceToRobot < safeDistance && distanceToRobot < distanceToNextRobot) {
									distanceToNextRobot = distanceToRobot;
								}
							}
						} else {
							// A robot at a later waypoint is measured along the route: the summed
							// legs, plus the straight distance from the previous route point to
							// that robot.
							double distanceToRobot = totalDistance + last.distanceTo(robot);
							if (distanceToRobot < safeDistance && distanceToRobot < distanceToNextRobot) {
								distanceToNextRobot = distanceToRobot;
							}
						}
					}
				}
			}
			routeIndex++;
			next = getWaypointInRoute(routeIndex);
			if (distanceToNextStop == Double.POSITIVE_INFINITY) {
				double distanceToCurrent = totalDistance + last.distanceTo(curr);
				// The final route waypoint is marked as a stop only when it already lies within
				// brake distance; if the brake distance is 0.5, the stop is marked at 0.4 but not
				// at 1.0.
				if (next == null && distanceToCurrent <= brakeDistance) {
					distanceToNextStop = distanceToCurrent;
				}
			}
			// Added after the checks, so totalDistance at a waypoint always holds the distance up
			// to the point before it.
			totalDistance += last.distanceTo(curr);
			last = curr;
			curr = next;
			if (distanceToNextRobot != Double.POSITIVE_INFINITY && distanceToNextStop != Double.POSITIVE_INFINITY && distanceToNextRev != Double.POSITIVE_INFINITY) {
				break;
			}
		}
		// Robots registered at "from" that lie farther from it than this robot are on the current
		// leg ahead, and are measured in a straight line.
		if (this.robotDetection && this.from != null) {
			for (Robot robot : this.from.getRobots()) {
				if (robot != this) {
					double distance1 = this.from.distanceTo(this);
					double distance2 = this.from.distanceTo(robot);
					if (distance1 < distance2) {
						double distanceToRobot = distanceTo(robot);
						if (distanceToRobot < safeDistance && distanceToRobot < distanceToNextRobot) {
							distanceToNextRobot = distanceToRobot;
						}
					}
				}
			}
		}
		// After the loop, "last" is the final waypoint visited, and robots registered there are
		// measured beyond the summed distance.
		if (this.robotDetection && last instanceof RobotWaypoint) {
			RobotWaypoint stop = (RobotWaypoint)last;
			for (Robot robot : stop.getRobots()) {
				if (robot != this) {
					double distanceToRobot = totalDistance + stop.distanceTo(robot);
					if (distanceToRobot < safeDistance && distanceToRobot < distanceToNextRobot) {
						distanceToNextRobot = distanceToRobot;
					}
				}
			}
		}
		// The first three cases are hard stops: a robot within robotDistance, or standing on the
		// final stop (distance 0), makes currentSpeed 0 at once.
		if (distanceToNextRobot <= this.robotDistance) {
			this.currentSpeed = 0.0;
			return true;
		} else if (distanceToNextStop <= 0.0) {
			this.currentSpeed = 0.0;
			return true;
		} else if (distanceToNextRev <= this.robotDistance) {
			this.currentSpeed = 0.0;
			return true;
		} else if (distanceToNextRobot <= safeDistance) {
			return true;
		} else if (distanceToNextStop <= brakeDistance) {
			return true;
		} else if (distanceToNextRev <= safeDistance) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns 1st, 2nd, 3th. etc waypoint in route
	 * @param index
	 */
	public RobotWaypoint getWaypointInRoute(int index) {
		// Returns null outside the route, which ends the walk in mustBrake.
		if (index >= 0 && index < this.currentRoute.size()) {
			return this.currentRoute.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Returns true if is reversible link
	 * @param waypoint1
	 * @param waypoint2
	 */
	public boolean isReversibleLink(RobotWaypoint waypoint1, RobotWaypoint waypoint2) {
		// True only when each waypoint lists the other among its outputs, and the first also lists
		// the second among its inputs.
		if (waypoint1 != null && waypoint2 != null) {
			return waypoint1.getOutputs().contains(waypoint2) && waypoint1.getInputs().contains(waypoint2);
		} else {
			return false;
		}
	}
	
	/**
	 * Callback on waypoint arriving action
	 * @param waypoint
	 */
	public void onWaypointArrived(RobotWaypoint waypoint) {
		// Snaps exactly onto the waypoint to drop any leftover offset and makes it the start point
		// for the next startTravelling.
		setMoving(false);
		setPosx(waypoint.getInterpolatedPosx());
		setPosy(waypoint.getInterpolatedPosy());
		setPosz(waypoint.getInterpolatedPosz());
		setCurrentWaypoint(waypoint);
		// With an empty route, for example after stopTravelling, only the position and current
		// waypoint change; from, to and the registrations stay as they were.
		if (!this.currentRoute.isEmpty()) {
			if (this.from != null) {
				// Moves the robot's registration from the previous waypoint to this one, so other
				// robots' mustBrake sees it on the legs after this waypoint.
				this.from.getRobots().remove(this);
			}
			this.from = waypoint;
			this.from.getRobots().add(this);
			// Drops the route head, which is the waypoint just reached, since "to" always equals
			// the head.
			this.currentRoute.remove(0);
			if (this.currentRoute.isEmpty()) {
				this.to = null;
				onTravelFinished(waypoint);
				this.waytingToPass = false;
			} else {
				this.to = this.currentRoute.get(0);
				// A further leg exists, so onNotify must get from.canPassWaypoint before the robot
				// continues.
				this.waytingToPass = true;
			}
		}
	}
	
	/**
	 * Moves the first item of the entity onto the robot
	 * @param entity
	 */
	public boolean getItemFrom(Entity entity) {
		// Tries, in order: an item exists on the entity, the robot can accept it, and the entity
		// can release it; the first failure is logged and returns false.
		Item item = entity.getFirstItem();
		if (item == null) {
			logInfo("unable to get item from entity " + entity + ", no item available");
			return false;
		} else if (!readyForInput(entity, item)) {
			logInfo("unable to get item from entity " + entity + ", robot is not ready for input");
			return false;
		} else if (!entity.readyForExternalOutput(item)) {
			logInfo("unable to get item from entity " + entity + ", entity is not ready for output");
			return false;
		} else {
			// The transfer lasts transferTime; while inTransfer holds, onNotify does not move the
			// robot.
			entity.moveItem(this, item, this.transferTime);
			return true;
		}
	}
	
	/**
	 * Moves the first item of the robot onto the entity
	 * @param entity
	 */
	public boolean putItemTo(Entity entity) {
		// Mirror of getItemFrom, taking the robot's first item and checking the robot's output and
		// the target's input.
		Item item = getFirstItem();
		if (item == null) {
			logInfo("unable to put item to entity " + entity + ", no item available");
			return false;
		} else if (!readyForOutput(entity, item)) {
			logInfo("unable to put item to entity " + entity + ", robot is not ready for output");
			return false;
		} else if (!entity.readyForExternalInput(item)) {
			logInfo("unable to put item to entity " + entity + ", entity is not ready for input");
			return false;
		} else {
			moveItem(entity, item, this.transferTime);
			return true;
		}
	}
	
	/**
	 * Creates item on entity
	 * @param entity
	 * @param item
	 */
	public void createItemOn(Entity entity, Item item) {
		// The item appears on the entity through onInput with no source entity; a refusal is only
		// logged, and nothing is returned.
		if (!entity.readyForExternalInput(item)) {
			logError("unable to create item on entity " + entity + ", entity is not ready for input");
		} else {
			entity.onInput(null, item);
		}
	}
	
	/**
	 * Destroys item of entity
	 * @param entity
	 * @param item
	 */
	public void destroyItemOf(Entity entity, Item item) {
		// Removes the item through onOutput with no target entity when the entity allows it.
		if (!entity.readyForExternalOutput(item)) {
			logError("unable to destroy item of entity " + entity + ", entity is not ready for output");
		} else {
			entity.onOutput(null, item);
		}
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#readyForInput(com.dalmelix.simulation.core.Entity, com.dalmelix.simulation.core.Item)
	 */
	@Override
	public boolean readyForInput(Entity input, Item item) {
		// Refuses while in error or in a transfer, when the item is already held or when the item
		// is still moving; the source entity is not checked.
		if (isError() || hasItem(item) || item.isMoving() || inTransfer()) {
			return false;
		} else {
			return true;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#readyForOutput(com.dalmelix.simulation.core.Entity, com.dalmelix.simulation.core.Item)
	 */
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// Allows output only of an item the robot holds, that is not moving, outside error and
		// transfer.
		if (isError() || !hasItem(item) || item.isMoving() || inTransfer()) {
			return false;
		} else {
			return true;
		}
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getBackgroundColor()
	 */
	@Override
	public Color getBackgroundColor() {
		// Priority order: error first, then busy with works, then stopped, and idle only when
		// running with no works.
		if (isError()) {
			return this.core.entityErrorColor;
		} else if (isWorking()) {
			return this.core.entityBusyColor;
		} else if (!isRunning()) {
			return this.core.entityInterruptColor;
		} else {
			return this.core.entityIdleColor;
		}
	}

	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onDraw(java.awt.Graphics, com.dalmelix.simulation.editor.Viewport)
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		// Adds lines joining projected points 0 and 2, and 1 and 3, of the drawn shape.
		g.drawLine(this.xpointsi[0], this.ypointsi[0], this.xpointsi[2], this.ypointsi[2]);
		g.drawLine(this.xpointsi[1], this.ypointsi[1], this.xpointsi[3], this.ypointsi[3]);
		if (viewport.showDetails(this.core)) {
			// The id is drawn 4 pixels right and 14 pixels below point 0 when the viewport shows
			// details.
			g.drawString(getId(), this.xpointsi[0] + 4, this.ypointsi[0] + 14);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getToolTip()
	 */
	@Override
	public String getToolTip() {
		// Joined with HTML line breaks; it reads currentRoute.size() directly, so it needs onReset
		// to have created the route.
		return super.getToolTip() + "<br>running=" + isRunning() + "<br>working=" + isWorking() + "<br>works=" + getWorkCount() + "<br>currentWaypoint=" + this.currentWaypoint + "<br>currentRoute=" + this.currentRoute.size() + "<br>from=" + getFrom() + "<br>to=" + getTo() + "<br>item=" + getFirstItem() + "<br>currentSpeed=" + getCurrentSpeed() + "<br>accelerating=" + isAccelerating() + "<br>deaccelerating=" + isDeaccelerating();
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getRuntimeDialog(javax.swing.JFrame)
	 */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new RobotRuntimeDialog(parent);
	}
	
	/**
	 * Trigger runtime dialogs refreshing
	 */
	public void refreshRuntimeDialogs() {
		// Posted to the Swing event thread, so it may be called from pool threads or while holding
		// the core mutex; it updates every open controller and robot dialog, not only this
		// robot's.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Animation animation = Animation.getCurrentInstance();
				if (animation != null) {
					List<EntityRuntimeDialog> controllerDialogs = Animation.getActiveRuntimeDialogsFor(RobotControllerRuntimeDialog.class);
					for (EntityRuntimeDialog dialog : controllerDialogs) {
						RobotControllerRuntimeDialog controllerDialog = (RobotControllerRuntimeDialog)dialog;
						controllerDialog.onUpdate();
					}
					List<EntityRuntimeDialog> robotDialogs = Animation.getActiveRuntimeDialogsFor(RobotRuntimeDialog.class);
					for (EntityRuntimeDialog dialog : robotDialogs) {
						RobotRuntimeDialog robotDialog = (RobotRuntimeDialog)dialog;
						robotDialog.onUpdate();
					}
				}
			}
		});
	}

	/**
	 * Returns true if robot is processing works
	 */
	public boolean isWorking() {
		// False before the first onReset, while works is still null.
		if (this.works != null) {
			return !this.works.isEmpty();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns work count
	 */
	public int getWorkCount() {
		if (this.works != null) {
			return this.works.size();
		} else {
			return 0;
		}
	}

	/**
	 * Returns true if robot is traveling
	 */
	public boolean isTravelling() {
		// True while waypoints remain in the route, even if the robot is waiting to pass or
		// braking.
		return !this.currentRoute.isEmpty();
	}

	/**
	 * Returns auto start flag
	 */
	public boolean isAutoStart() {
		return this.autoStart;
	}

	/**
	 * Sets auto start flag. If true, robot will start automatically when simulation runs. Default: false.
	 */
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	/**
	 * Returns synch start flag
	 */
	public boolean isSynchRobotStart() {
		return this.synchRobotStart;
	}

	/**
	 * Sets synch start flag. Default: false.
	 */
	public void setSynchRobotStart(boolean synchRobotStart) {
		this.synchRobotStart = synchRobotStart;
	}

	/**
	 * Returns synch stop flag
	 */
	public boolean isSynchRobotStop() {
		return this.synchRobotStop;
	}

	/**
	 * Sets synch stop flag. Default: false.
	 */
	public void setSynchRobotStop(boolean synchRobotStop) {
		this.synchRobotStop = synchRobotStop;
	}

	/**
	 * Returns asynch start flag
	 */
	public boolean isAsynchRobotStart() {
		return this.asynchRobotStart;
	}

	/**
	 * Sets asynch start flag. Default: false.
	 */
	public void setAsynchRobotStart(boolean asynchRobotStart) {
		this.asynchRobotStart = asynchRobotStart;
	}

	/**
	 * Returns asynch stop flag
	 */
	public boolean isAsynchRobotStop() {
		return this.asynchRobotStop;
	}


	/**
	 * Sets asynch stop flag. Default: false.
	 */
	public void setAsynchRobotStop(boolean asynchRobotStop) {
		this.asynchRobotStop = asynchRobotStop;
	}

	/**
	 * Returns initial network waypoint id
	 */
	public String getInitialWaypoint() {
		return this.initialWaypoint;
	}

	/**
	 * Sets initial network waypoint id
	 */
	public void setInitialWaypoint(String initialWaypoint) {
		this.initialWaypoint = initialWaypoint;
	}

	/**
	 * Returns travel speed
	 */
	public double getTravelSpeed() {
		return this.travelSpeed;
	}

	/**
	 * Sets travel speed. Default: 0.5
	 */
	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	/**
	 * Returns travelAcceleration
	 */
	public double getTravelAcceleration() {
		return this.travelAcceleration;
	}

	/**
	 * Sets travel acceleration. Default: 0.0
	 */
	public void setTravelAcceleration(double travelAcceleration) {
		this.travelAcceleration = travelAcceleration;
	}

	/**
	 * Returns transfer time
	 */
	public int getTransferTime() {
		return this.transferTime;
	}

	/**
	 * Sets transfer time. Default: 5000
	 */
	public void setTransferTime(int transferTime) {
		this.transferTime = transferTime;
	}

	/**
	 * Returns timer rules
	 */
	public List<RobotTimerRule> getTimers() {
		return this.timers;
	}

	/**
	 * Sets timer rules
	 */
	public void setTimers(List<RobotTimerRule> timers) {
		// Replaces the persisted rules; running timers started from the old list are not stopped.
		this.timers = timers;
	}

	/**
	 * Returns processing works
	 */
	public List<RobotWork> getWorks() {
		return this.works;
	}

	/**
	 * Sets processing works
	 */
	public void setWorks(List<RobotWork> works) {
		this.works = works;
	}

	/**
	 * Returns true if robot is running
	 */
	public boolean isRunning() {
		return this.running;
	}

	/**
	 * Sets running status
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Returns current waypoint
	 */
	public RobotWaypoint getCurrentWaypoint() {
		return this.currentWaypoint;
	}

	/**
	 * Sets current waypoint
	 */
	public void setCurrentWaypoint(RobotWaypoint currentWaypoint) {
		this.currentWaypoint = currentWaypoint;
	}

	/**
	 * Returns current route
	 */
	public List<RobotWaypoint> getCurrentRoute() {
		return this.currentRoute;
	}

	/**
	 * Sets current route
	 */
	public void setCurrentRoute(List<RobotWaypoint> currentRoute) {
		// Replaces the list object; startTravelling later refills whichever list is set here.
		this.currentRoute = currentRoute;
	}

	/**
	 * Returns current speed
	 */
	public double getCurrentSpeed() {
		return this.currentSpeed;
	}

	/**
	 * Sets current speed
	 */
	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	/**
	 * Returns true if robot is accelerating
	 */
	public boolean isAccelerating() {
		return this.accelerating;
	}

	/**
	 * Sets accelerating status
	 */
	public void setAccelerating(boolean accelerating) {
		this.accelerating = accelerating;
	}

	/**
	 * Returns true if robot is deaccelerating
	 */
	public boolean isDeaccelerating() {
		return this.deaccelerating;
	}

	/**
	 * Sets deaccelerating status
	 */
	public void setDeaccelerating(boolean deaccelerating) {
		this.deaccelerating = deaccelerating;
	}

	/**
	 * Returns robot source waypoint
	 */
	public RobotWaypoint getFrom() {
		return this.from;
	}

	/**
	 * Sets robot from waypoint
	 */
	public void setFrom(RobotWaypoint from) {
		this.from = from;
	}

	/**
	 * Returns robot target waypoint
	 */
	public RobotWaypoint getTo() {
		return this.to;
	}

	/**
	 * Sets robot target waypoint
	 */
	public void setTo(RobotWaypoint to) {
		this.to = to;
	}

	/**
	 * Returns true if robot is waiting to pass
	 */
	public boolean isWaytingToPass() {
		return this.waytingToPass;
	}

	/**
	 * Sets waiting to pass status
	 */
	public void setWaytingToPass(boolean waytingToPass) {
		this.waytingToPass = waytingToPass;
	}

}
