/*
 * Simulates a looping tray sorter. onReset lays waypoints around a rounded-rectangle outline
 * derived from the entity's size and position, and onEnterRuntimeMode builds numbered trays. Each
 * rotation event then moves every tray one waypoint, hands it to the adjacent places mapped to
 * that waypoint and tells empty-tray listeners. Incoming TT13 stripes become tray orders, and TT30
 * requests are answered with TT31 status telegrams. Outgoing stripes collect in two per-port
 * queues that a delayed event flushes in TT13 telegrams of at most eight stripes. onReset must run
 * before runtime, since it builds the waypoints, connector, listener map and step time that
 * runtime code reads.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AntSimSocConfig;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorNGKPConnection;
import com.dalmelix.simulation.entities.IConnectorNGKPPartner;
import com.dalmelix.simulation.events.EventContainer;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;
import com.dalmelix.simulation.telegrams.ngkp.TT30;
import com.dalmelix.simulation.telegrams.ngkp.TT31;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFrame;

import org.apache.commons.lang3.time.FastDateFormat;

public class PickingSorter extends Entity implements IConnectorNGKPPartner {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Colon-separated pattern that setTimeOfStripe splits into four numeric fields.
	 */
	protected final static FastDateFormat SIMPLEDATE = FastDateFormat.getInstance("HH:mm:ss:SSS");

	@IntegerProperty(category = "PickingSorter", min = 0, max = 255)
	private int sorterNumber;
	@IntegerProperty(category = "PickingSorter", min = 0)
	private int zeroPoint;
	/**
	 * Sets both the tray count and the waypoint count; each tray occupies one waypoint.
	 */
	@IntegerProperty(category = "PickingSorter", min = 1)
	private int numberOfCarrier = 488;
	@DoubleProperty(category = "PickingSorter", min = 0.0)
	private double carrierSizeX = 0.4;
	@DoubleProperty(category = "PickingSorter", min = 0.0)
	private double carrierSizeY = 0.3;
	/**
	 * Delay between the first stripe entering an empty send queue and the flush of that queue.
	 */
	@LongProperty(category = "PickingSorter", min = 200)
	private long waitingTimeForStriping = 200;
	@BooleanProperty(category = "PickingSorter")
	private boolean occupationCounterCheck;

	@IntegerProperty(category = "Virtual Locations", min = 1)
	private int outsideSorterId = 2100;

	@IntegerProperty(category = "Virtual Locations", min = 1)
	private int stayOnTray = 2101;
	
	@IntegerProperty(category = "Virtual Locations", min = 1)
	private int dischargedThroughBlocking = 2109;
	
	@LongProperty(category = "PickingSorter", min = 80)
	private long roundTripTime = 120_000;
	@BooleanProperty(category = "PickingSorter")
	private boolean showWaypointNumber;
	@IntegerProperty(category = "PickingSorter", min = 0, max = 255)
	private int area;
	@IntegerProperty(category = "PickingSorter", min = 0, max = 255)
	private int senderId;
	@IntegerProperty(category = "PickingSorter", min = 0, max = 255)
	private int receiverId;
	@IntegerProperty(category = "PickingSorter", min = 0)
	@AntSimSocConfig
	private int senderPort;
	@IntegerProperty(category = "PickingSorter", min = 0)
	@AntSimSocConfig
	private int senderPortTT30;

	@LongProperty(category = "PickingSorter", min = 0)
	private long accelerationTime = 10_000;
	@LongProperty(category = "PickingSorter", min = 0)
	private long dropTime = 2000;
	@LongProperty(category = "PickingSorter", min = 0)
	private long pickingSorterOrientationInfoDelay = 500;
	
	@BooleanProperty(category = "PickingSorter")
	private boolean autoStart = false;
	
	/**
	 * Position the cached waypoints were computed for; onDraw recomputes when posx/posy differ.
	 */
	private transient double coordinatesCalculatedForX;
	private transient double coordinatesCalculatedForY;
	
	@RuntimeState
	private transient PickingSorterTray carrierAtZeroPoint;
	
	@RuntimeState
	private transient Set<PickingSorterTray> trays;
	/**
	 * Simulation time for one waypoint step at nominal speed, from integer division in onReset.
	 */
	private transient long rotationVelocityForOneCarrier; 
	@RuntimeState
	private transient long startStopTime;
	/**
	 * One row per waypoint: x, y, tangent angle in radians, and the curve parameter the waypoint
	 * was found at.
	 */
	private transient double[][] coordinatesAndAngle;
	@RuntimeState
	private transient PickingSorterStatus status;
	@RuntimeState
	private transient PickingSorterStatus targetStatus;
	@RuntimeState
	private transient boolean sorterAvailableForMFSOperations;
	@RuntimeState
	private transient boolean groupMalfunction;
	@RuntimeState
	private transient boolean emergencyStop;

	private transient ConnectorNGKP connector;

	@RuntimeState(keyAs = Integer.class)
	private transient Map<Integer, PickingSorterScanner> announcementPoints;

	@RuntimeState(keyAs = Integer.class)
	private transient Map<Integer, Set<PickingSorterAdjacentPlace>> wayAdjacentPlacesMap;
	@RuntimeState
	private transient Set<PickingSorterAdjacentPlace> adjacentPlaces;
	@RuntimeState(keyAs = Integer.class)
	private transient Map<Integer, PickingSorterTray> trayNumberTrayMap;
	@RuntimeState
	private transient boolean simulationRunning;
	
	/**
	 * Stripes bound for senderPort; stripesToSendQueue2 holds those for any other port.
	 */
	@RuntimeState
	private transient List<TT13Stripe> stripesToSendQueue1;
	@RuntimeState
	private transient List<TT13Stripe> stripesToSendQueue2;
	
	@RuntimeState
	private transient long lastTT13Sent;
	
	@RuntimeState(keyAs = Integer.class)
	private transient HashMap<Integer, PickingSorterDropOffGroup> dropOffGroups;
	@RuntimeState(keyAs = Integer.class)
	private transient Map<Integer, Set<PickingSorterEmptyTrayListener>> waypointListenerMap; 

	@Override
	public String getCategory() {
		return "Sorter";
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		// Property changes rebuild geometry, connector and runtime flags by running the full
		// reset.
		onReset();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Outside runtime the outline is drawn from the waypoints; at runtime only drop-off groups
		// are drawn here.
		if (!simulationRunning) {
			getViewportPolygon(viewport, xpointsi, ypointsi);
			g.setColor(getForegroundColor());
			
			if (posx != coordinatesCalculatedForX || posy != coordinatesCalculatedForY)
				prepareWayPoints();

			// Draws a polyline through the waypoints in index order, starting and ending at
			// waypoint 0.
			double[] predecessor = coordinatesAndAngle[0];
			double[] first = predecessor;
			for (double[] current : coordinatesAndAngle) {
				drawLine(g, viewport, predecessor[0], predecessor[1], current[0], current[1]);
				predecessor = current;
			}
			
			// close the loop from the last waypoint back to the first
			drawLine(g, viewport, predecessor[0], predecessor[1], first[0], first[1]);
			
			if (viewport.showDetails(core)) {
				if (showWaypointNumber) {
					// Show waypoint numbers
					for (int i = 0; i < numberOfCarrier; i++) {
						double[] cc = coordinatesAndAngle[i];
						drawText(g, viewport, cc[0], cc[1], String.format("%d", i));
					}
				}
			}
		} else {
			for (PickingSorterDropOffGroup group : dropOffGroups.values()) {
				group.onDraw(g, viewport);
			}
		}
	}

	/**
	 * Maps curve parameter a_ (0 to 2π) to an x offset on the outline. Up to gamma the point lies
	 * on the straight side at x = half_sizex; up to π/2 it lies on the end arc; the other
	 * quadrants reuse the first by mirror symmetry.
	 */
	private double baseFunctionX(double a_, double gamma, double half_sizex, double half_sizey) {
		if (a_ <= gamma) {
			return half_sizex;
		} else if (a_ <= Math.PI / 2) {
			// first step inverse
			// and
			// second step inverse
			double a_c = Math.PI / 2 - a_;
			// Angle b on the end arc, found by the law of sines on the triangle formed by the
			// centre, the arc centre and the ray at a_; at a_ = π/2, a_c = 0 and b = π/2, so x
			// becomes 0.
			double b = Math.PI / 2 - a_c - Math.asin(half_sizey * Math.sin(a_c) / half_sizex);
			return Math.cos(b) * half_sizex;
		} else if (a_ <= Math.PI) {
			return -baseFunctionX(Math.PI - a_, gamma, half_sizex, half_sizey);
		} else if (a_ <= 1.5 * Math.PI) {
			return -baseFunctionX(a_ - Math.PI, gamma, half_sizex, half_sizey);
		} else {
			return baseFunctionX(2 * Math.PI - a_, gamma, half_sizex, half_sizey);
		}
	}

	/**
	 * y counterpart of baseFunctionX. On the straight side y = -tan(a_)·half_sizex, which reaches
	 * -half_sizey exactly at a_ = gamma. The arc then adds sin(b)·half_sizex beyond half_sizey, up
	 * to -(half_sizey + half_sizex) at π/2.
	 */
	private double baseFunctionY(double a_, double gamma, double half_sizex, double half_sizey) {
		if (a_ <= gamma) {
			return -Math.tan(a_) * half_sizex;
		} else if (a_ <= Math.PI / 2) {
			// first step inverse
			// and
			// second step inverse
			double a_c = Math.PI / 2 - a_;
			double b = Math.PI / 2 - a_c - Math.asin(half_sizey * Math.sin(a_c) / half_sizex);
			return -(half_sizey + Math.sin(b) * half_sizex);
		} else if (a_ <= Math.PI) {
			return baseFunctionY(Math.PI - a_, gamma, half_sizex, half_sizey);
		} else if (a_ <= 1.5 * Math.PI) {
			return -baseFunctionY(a_ - Math.PI, gamma, half_sizex, half_sizey);
		} else {
			return -baseFunctionY(2 * Math.PI - a_, gamma, half_sizex, half_sizey);
		}
	}

	/**
	 * Tangent direction of the outline at parameter a_: 0 along the straight side and b along the
	 * arc, shifted by π or mirrored for the other quadrants.
	 */
	private double baseFunctionAngle(double a_, double gamma, double halfShortSide, double halfLongSide) {
		if (a_ <= gamma) {
			return 0;
		} else if (a_ <= Math.PI / 2) {
			// first step inverse
			// and
			// second step inverse
			double a_c = Math.PI / 2 - a_;
			return Math.PI / 2 - a_c - Math.asin(halfLongSide * Math.sin(a_c) / halfShortSide);
		} else if (a_ <= Math.PI) {
			return Math.PI - baseFunctionAngle(Math.PI - a_, gamma, halfShortSide, halfLongSide);
		} else if (a_ <= 1.5 * Math.PI) {
			return Math.PI + baseFunctionAngle(a_ - Math.PI, gamma, halfShortSide, halfLongSide);
		} else {
			return Math.PI + baseFunctionAngle(a_ - Math.PI, gamma, halfShortSide, halfLongSide);
		}
	}

	/**
	 * Fills tuple[0..2] with absolute x, y and angle. In X orientation the axes are swapped, and
	 * negated half sizes mirror the y result so the loop lies along the x axis.
	 */
	private void baseFunction(double a_, double[] tuple, double gamma, double halfShortSide, double halfLongSide) {
		if (isYOrientation()) {
			tuple[0] = posx + baseFunctionX(a_, gamma, halfShortSide, halfLongSide);
			tuple[1] = posy + baseFunctionY(a_, gamma, halfShortSide, halfLongSide);
			tuple[2] = baseFunctionAngle(a_, gamma, halfShortSide, halfLongSide);
		} else {
			tuple[0] = posx + baseFunctionY(a_, gamma, -halfShortSide, -halfLongSide);
			tuple[1] = posy + baseFunctionX(a_, gamma, halfShortSide, halfLongSide);
			tuple[2] = baseFunctionAngle(a_, gamma, halfShortSide, halfLongSide);
		}
	}

	private static void drawLine(Graphics g, Viewport vp, double x1, double y1, double x2, double y2) {
		g.drawLine(vp.transformXToViewport(x1), vp.transformYToViewport(y1), vp.transformXToViewport(x2), vp.transformYToViewport(y2));
	}

	private static void drawText(Graphics g, Viewport vp, double x1, double y1, String text) {
		g.drawString(text, vp.transformXToViewport(x1), vp.transformYToViewport(y1));
	}

	@Override
	public void onReset() {
		super.onReset();

		simulationRunning = false;
		status = PickingSorterStatus.STOPPED;
		sorterAvailableForMFSOperations = false;
		groupMalfunction = false;
		emergencyStop = false;
		
		connector = CoreUtils.getConnectorNGKP(core, senderId, this);
		waypointListenerMap = new HashMap<>();

		// Example: 120000 / 488 = 245 by integer division, so one loop takes 119560 instead of
		// 120000.
		rotationVelocityForOneCarrier = roundTripTime / numberOfCarrier;
		
		if (adjacentPlaces == null) {
			adjacentPlaces = new HashSet<>();
		}
		
		// Also sets trays to null, so tray state exists only after onEnterRuntimeMode.
		prepareWayPoints();
	}

	@Override
	public void onEnterRuntimeMode() {
		super.onEnterRuntimeMode();
		stripesToSendQueue1 = new ArrayList<>();
		stripesToSendQueue2 = new ArrayList<>();
		Set<PickingSorterTray> toDelete = new HashSet<>();
		// Tray entities of this sorter and parentless ones are scheduled for removal 1000 later;
		// the same delay is used for inserting the new trays.
		for (Entity e : core.getEntities()) {
			if (e instanceof PickingSorterTray) {
				PickingSorterTray tray = (PickingSorterTray) e;
				if (this == tray.getParent() || tray.getParent() == null)
					toDelete.add((PickingSorterTray) e);
			}
		}
		core.addEvent(new PickingSorterTrayRemoveEvent(toDelete, core.now() + 1000));
		simulationRunning = true;
		status = PickingSorterStatus.STOPPED;
		initTrays();
		initFunctionPoints();
		initPickingSorterDropOffGroups();
		// A zero-duration step places every tray on its first waypoint and triggers adjacent
		// places and listeners there.
		rotate(0);

		if (autoStart) {
			// The start event fires 2000 after entering runtime.
			PickingSorterStartEvent startEvent = new PickingSorterStartEvent(this, core.now() + 2000);
			core.addEvent(startEvent);
		}
	}

	/**
	 * Trays are numbered 1 to numberOfCarrier; trayNumberTrayMap gives lookup by the number
	 * carried in stripes.
	 */
	private void initTrays() {
		trays = new HashSet<>();
		trayNumberTrayMap = new HashMap<>();
		for (int i = 1; i <= numberOfCarrier; i++) {
			PickingSorterTray pickingSorterCarrier = new PickingSorterTray(this, i);
			trays.add(pickingSorterCarrier);
			trayNumberTrayMap.put(i, pickingSorterCarrier);
		}
		core.addEvent(new PickingSorterInsertTraysEvent(this, core.now() + 1000));

	}

	/**
	 * Assigns each adjacent place to its nearest waypoint by linear scan; with strict < the lower
	 * index wins a tie. With no places both maps stay empty.
	 */
	private void initFunctionPoints() {
		announcementPoints = new HashMap<>();
		wayAdjacentPlacesMap = new HashMap<>();
		for (PickingSorterAdjacentPlace place : adjacentPlaces) {
			int nearestWaypoint = -1;
			double shortestDistance = Double.MAX_VALUE;
			for (int i = 0; i < numberOfCarrier; i++) {
				double[] k = coordinatesAndAngle[i];
				double d = distance(k[0], k[1], place.getPosx(), place.getPosy());
				if (d < shortestDistance) {
					shortestDistance = d;
					nearestWaypoint = i;
				}
			}
			if (place instanceof PickingSorterScanner) {
				announcementPoints.put(nearestWaypoint, (PickingSorterScanner) place);
			}
			if (!wayAdjacentPlacesMap.containsKey(nearestWaypoint)) {
				wayAdjacentPlacesMap.put(nearestWaypoint, new HashSet<>());
			}
			wayAdjacentPlacesMap.get(nearestWaypoint).add(place);
		}
	}
	
	/**
	 * Creates one drop-off group per distinct chute group number and starts each group only after
	 * all of its chutes are added.
	 */
	private void initPickingSorterDropOffGroups() {
		dropOffGroups = new HashMap<>();
		
		for (PickingSorterChute chute : getChutes()) {
			if (!dropOffGroups.containsKey(chute.getGroupnumber())) {
				dropOffGroups.put(chute.getGroupnumber(), new PickingSorterDropOffGroup(this, chute.getGroupnumber()));
			}
			dropOffGroups.get(chute.getGroupnumber()).addChute(chute);
		}
		for (PickingSorterDropOffGroup group : dropOffGroups.values()) {
			group.onStarted();
		}
	}

	/**
	 * Places waypoints along the outline so consecutive ones are between d and 1.006·d apart,
	 * where d = perimeter / (numberOfCarrier + 1). The search runs in curve-parameter space,
	 * because equal parameter steps give unequal distances on straight sides and arcs.
	 */
	private void prepareWayPoints() {
		double halfShortSide = getSizeShortSide() / 2.0;
		double halfLongSide = getLengthForRectangle() / 2.0;
		// Example: a 2 by 10 entity gives radius 1 and straight length 8, so perimeter = 2·(8 + π)
		// ≈ 22.28 and d ≈ 22.28 / 489 ≈ 0.0456 for 488 carriers.
		double distancebetweenWaypoints = getPerimeter() / (numberOfCarrier + 1.0);

		double h = Math.sqrt(halfShortSide * halfShortSide + halfLongSide * halfLongSide);
		// Parameter where the straight side meets the arc. Example: halfShortSide 1 and
		// halfLongSide 4 give h ≈ 4.123 and gamma ≈ 1.326 rad.
		double gamma = Math.asin(halfLongSide / h);

		double normStep = 2 * Math.PI / numberOfCarrier;

		double[] tuple;
		coordinatesAndAngle = new double[numberOfCarrier][4];
		tuple = new double[] { 0, 0, 0, 0 };
		coordinatesAndAngle[0] = tuple;

		// Waypoint 0 sits at parameter 0, the middle of one straight side, and keeps tuple[3] = 0.
		baseFunction(0, tuple, gamma, halfShortSide, halfLongSide);
		double currentPosition = 0;
		for (int i = 1; i < numberOfCarrier; i++) {
			double[] predecessor = coordinatesAndAngle[i - 1];
			tuple = new double[] { 0, 0, 0, 0 };
			coordinatesAndAngle[i] = tuple;
			double step;
			// step: length of the current sub section of the currently
			// processed side
			if (i > 1) {
				// The previous parameter increment is the first guess, since neighbouring steps on
				// the same section are similar.
				step = predecessor[3] - coordinatesAndAngle[i - 2][3];
			} else {
				step = normStep;
			}
			double preliminaryPosition = currentPosition + step;
			for (;;) {
				baseFunction(preliminaryPosition, tuple, gamma, halfShortSide, halfLongSide);
				double d = distance(tuple[0], tuple[1], predecessor[0], predecessor[1]);
				// step is too long
				if (d > 1.006 * distancebetweenWaypoints) {
					// Too far: moves halfway back toward the predecessor's parameter. Example:
					// current 0.10 and guess 0.12 become 0.11.
					preliminaryPosition = (preliminaryPosition + currentPosition) / 2.0;
				}
				// step is too short
				else if (d < distancebetweenWaypoints) {
					// Too close: extends the step by half. Example: current 0.10 and guess 0.12
					// become 0.13.
					preliminaryPosition += (preliminaryPosition - currentPosition) / 2.0;
				} else {
					// step is fine
					currentPosition = preliminaryPosition;
					tuple[3] = currentPosition;
					break;
				}
			}
		}
		
		coordinatesCalculatedForX = posx;
		coordinatesCalculatedForY = posy;
		trays = null;
	}

	/**
	 * Equal sizes count as X orientation.
	 */
	private boolean isYOrientation() {
		return getSizey() > getSizex();
	}

	private double getSizeShortSide() {
		if (isYOrientation())
			return getSizex();
		else
			return getSizey();
	}

	private double getSizeLongSide() {
		if (isYOrientation())
			return getSizey();
		else
			return getSizex();
	}

	/**
	 * Two straight sides plus two semicircle ends of radius shortSide/2.
	 */
	private double getPerimeter() {
		return 2.0 * (getLengthForRectangle() + (Math.PI * getRadius()));
	}

	private double getLengthForRectangle() {
		return getSizeLongSide() - (2 * getRadius());
	}

	private double getRadius() {
		return getSizeShortSide() / 2.0;
	}

	/**
	 * Advances every tray one waypoint, wrapping from numberOfCarrier-1 to 0. All moves share one
	 * EventContainer added to core once, and each move lasts time.
	 */
	private void rotate(long time) {
		EventContainer piggyBackEvent = new EventContainer();
		boolean yOrientation = isYOrientation();
		for (PickingSorterTray tray : trays) {
			int newWaypoint = (tray.getCurrentWaypoint() + 1) % numberOfCarrier;
			tray.setCurrentWaypoint(newWaypoint);
			
			if (newWaypoint == zeroPoint)
				carrierAtZeroPoint = tray;
			
			if (wayAdjacentPlacesMap.containsKey(newWaypoint)) {
				for (PickingSorterAdjacentPlace place : wayAdjacentPlacesMap.get(newWaypoint)) {
					place.handleTray(tray);
				}
			}

			double targetX = coordinatesAndAngle[newWaypoint][0];
			double targetY = coordinatesAndAngle[newWaypoint][1];
			// Converts the tangent angle from radians to degrees, for example π/2 becomes 90; the
			// tray's waypoint was already set to newWaypoint.
			double targetR = (coordinatesAndAngle[tray.getCurrentWaypoint()][2] / (2 * Math.PI)) * 360;
			
			tray.setRotation(yOrientation ? -targetR : 90 - targetR );
			tray.moveEntity(piggyBackEvent, targetX, targetY, posz, time);
			
			// Listeners fire only for trays that are empty on arrival at their registered
			// waypoint.
			if (tray.isEmpty()) {
				Set<PickingSorterEmptyTrayListener> listenerSet = waypointListenerMap.get(newWaypoint);
				if (listenerSet != null) {
					for (PickingSorterEmptyTrayListener l : listenerSet) {
						l.notifyAboutEmptyTray(tray);
					}
				}
			}
		}
		core.addEvent(piggyBackEvent);
	}

	/**
	 * Steps the loop and reschedules itself. A step takes rotationVelocityForOneCarrier at nominal
	 * speed and twice that while accelerating or braking, for example 245 versus 490.
	 */
	public void onRotate() {
		rotate(status == PickingSorterStatus.RUNNING_NOMINALSPEED ? rotationVelocityForOneCarrier : rotationVelocityForOneCarrier * 2);
		
		// Acceleration event
		if (status == PickingSorterStatus.RUNNING_NOTNOMINALSPEED) {
			long diff = core.now() - startStopTime;
			// Once more than accelerationTime has passed since start or stop, the sorter takes
			// targetStatus and broadcasts status with request id 0. If that status is STOPPED, no
			// further rotation event is scheduled.
			if (diff > accelerationTime) {
				status = targetStatus;
				handleStatusRequest(0);
			}
		}
		if (status != PickingSorterStatus.STOPPED) {
			long nextTime = core.now() + (status == PickingSorterStatus.RUNNING_NOMINALSPEED ? rotationVelocityForOneCarrier : rotationVelocityForOneCarrier * 2);
			PickingSorterRotationEvent cre = new PickingSorterRotationEvent(nextTime, this);
			core.addEvent(cre);
		}
	}

	/*
	 * Class Methods
	 */

	public static double distance(double x1, double y1, double x2, double y2) {
		double deltaX = x2 - x1;
		double deltaY = y2 - y1;
		return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	public double[] getCoordinates(int waypoint) {
		return coordinatesAndAngle[waypoint];
	}

	
	/**
	 * Handles the stripe and answers.
	 * 
	 * Order 1 => discharge a tray at a chute
	 * Order 2 => keep a tray on the sorter
	 * Order 4 => detect a tray from conveyor
	 * 
	 * @param stripe
	 */
	public void handleTransportOrder(TT13Stripe stripe) {
		// Only stripes with data field identifier 'V' are processed; any other stripe is ignored
		// without an answer. All answers here go to senderPort, so they land in
		// stripesToSendQueue1.
		if (stripe.getDataFieldIdentifier() == 'V') {
			int port = senderPort;
			PickingSorterTray tray = trayNumberTrayMap.get(stripe.getTrayNumber());
			
			// no tray with this number 
			if (tray == null) { // NOT FOUND E4: 222
				sendAnswer(stripe, 222, 4, port);
			} else {
				switch (stripe.getOrder()) {
					case 1: // Discharge a tray at a chute 
						// A discharge order is answered only when the tray is already dropping
						// (ack 1); otherwise the tray's order is cleared and no answer is sent.
						if (tray.isOccupancyStatusInvalid()) {
							// no occupancy status present for this carrier
							// RETIRED/MANUALLY LOADED
							// no further acknowledge next task possible
							tray.setCurrentOrder(null);
						} else {
						    // discharge already started 
							if (tray.isDropping()) { // Already on drop
								sendAnswer(stripe, 1, -1, port);
							} else {
								tray.setCurrentOrder(null);
							}
						}
						break;
					case 2: // keep a tray on the sorter
						// retired - but not discharged do not accept an order
						if (tray.isOccupancyStatusInvalid()) {
							sendAnswer(stripe, 222, -1, port);
						} else {
							// discharge already started
							if (tray.getCurrentOrder() != null && tray.isDropping()) {
								sendAnswer(stripe, 227, -1, port);
							// check the occupation counter for the tray, if enabled
							} else if (occupationCounterCheck && stripe.getOccupancyChangeCounter() != tray.getOccupancyChangeCounter()) {
								sendAnswer(stripe, 252, -1, port);
							} else {
								tray.setCurrentOrder(stripe);
							}
						}
						break;
					case 4: // detect a tray from conveyor
						// Stored without any occupancy or counter check.
						tray.setCurrentOrder(stripe);
						break;
					default: // ILLEGAL Function: E4 => 222
						sendAnswer(stripe, 222, 4, port);
						break;
				}
			}
		}
	}
	
	/**
	 * Keeps the stripe's own function point.
	 */
	public void sendAnswer(TT13Stripe stripe, int acknowledgeCode, int acknowledgeCodeExtension,
			int port) {
		sendAnswer(stripe, stripe.getFunctionPoint(), acknowledgeCode, acknowledgeCodeExtension, port);
	}
	
	public void sendAnswer(TT13Stripe stripe, String functionPoint, int acknowledgeCode,
			int acknowledgeCodeExtension, int port) {
		stripe.setAcknowledge(acknowledgeCode);
		stripe.setFunctionPoint(functionPoint);
		// An extension of -1 means none; otherwise that index in the acknowledge extension flags
		// is cleared before queuing.
		if (acknowledgeCodeExtension > -1) {
			stripe.getAcknowledgeExtensions()[acknowledgeCodeExtension] = false;
		}
		sendStripe(stripe, port);
	}
	
	/**
	 * Uses wall-clock time, not simulation time. Example: "14:05:09:437" gives 14, 5, 9 and 437/10
	 * = 43 centiseconds. It also needs a tray to have reached zeroPoint.
	 */
	private void setTimeOfStripe(TT13Stripe stripe) {
		// setting the actual wall-clock time on the stripe
		String[] timeStr = SIMPLEDATE.format(new Date()).split(":");
		int centis = Integer.parseInt(timeStr[3]) / 10;
		int seconds = Integer.parseInt(timeStr[2]);
		int minutes = Integer.parseInt(timeStr[1]);
		int hours = Integer.parseInt(timeStr[0]);
		
		stripe.setTimestampHours(hours);
		stripe.setTimestampMinutes(minutes);
		stripe.setTimestampSeconds(seconds);
		stripe.setTimestampCentiSeconds(centis);
		stripe.setTrayNumberAtSetupDevice(getCarrierNumberAtZeroPoint());
	}

	public void sendStripe(TT13Stripe stripe, int mySenderPort) {
		setTimeOfStripe(stripe);
		// Port selects the queue: senderPort uses queue 1, and any other port uses queue 2.
		if (mySenderPort == senderPort) {
			sendStripe(stripesToSendQueue1, stripe, mySenderPort);
		} else {
			sendStripe(stripesToSendQueue2, stripe, mySenderPort);
		}
	}

	/**
	 * Only the first stripe into an empty queue schedules the flush. Example: with 200, a stripe
	 * at 1000 schedules a flush at 1200, and stripes added at 1050 and 1100 join the same batch.
	 */
	private void sendStripe(final List<TT13Stripe> queue, TT13Stripe stripe, int port) {
		synchronized (queue) {
			if (queue.isEmpty()) {
				core.addEvent(new PickingSorterSendTT13Event(this, queue, port, core.now() + waitingTimeForStriping));
			}
			queue.add(stripe);
		}
	}

	public void handleStatusRequest(TT30 tt30) {
		// Area 0 with action flag 0 set is a plain status request. A matching area reads a control
		// setting from content byte 10, and any other area also gets the status answer.
		if (tt30.getArea() == 0 && tt30.getActions()[0]) {
			handleStatusRequest(tt30.getRequestID());
		} else if (tt30.getArea() == area) { // any other command
			int controlSetting = tt30.getContentByteAsInt(10);
			switch (controlSetting) {
				case 0: // Just a status request
					handleStatusRequest(tt30.getRequestID());
					break;
				case 1: // Start command
					core.logError(this, "Received from MFS an order to start the sorter. Ignored!");
					break;
				case 2: // Stop command
					stopSorter(tt30.getRequestID());
					break;
				default:
					core.logError(this, "Received from MFS a TT30 with 'control setting > 2'. Ignored!");
					break;
			}
		} else {
			handleStatusRequest(tt30.getRequestID());
		}
	}
	
	/**
	 * Answers with one main TT31 and then the drop-off group and chute TT31 telegrams, all on
	 * senderPortTT30. It iterates trays, so it needs runtime state.
	 */
	public void handleStatusRequest(int requestId) {
		core.logInfo(this, "Handle status request for request id " + requestId);
		int telegramArea = area;
		TT31 tt31 = new TT31();
		tt31.setRequestID(requestId);
		tt31.setArea(telegramArea);
		// Layout: status value at offset 8, the three flag bits at byte 10 bits 1 to 3, and the
		// count of trays not in error as two bytes at offset 12.
		tt31.setInt(status.getValue(), 8, 1);
		tt31.setBit(sorterAvailableForMFSOperations, 10, 1);
		tt31.setBit(groupMalfunction, 10, 2);
		tt31.setBit(emergencyStop, 10, 3);

		int numberOfAvailableTrays = 0;
		for (PickingSorterTray tray : trays) {
			if (!tray.isError()) {
				numberOfAvailableTrays++;
			}
		}
		tt31.setInt2Byte(numberOfAvailableTrays, 12);
		sendTelegram(tt31);
		
		/*
		 * Drop-off group status
		 */
		for (TT31 tt13 : PickingSorterTT31Helper.createTT31DropOffGroupStatusTelegrams(this, requestId)) {
			sendTelegram(tt13);
		}
		
		/*
		 * Chute status
		 */
		for (TT31 tt13 : PickingSorterTT31Helper.createTT31ChuteStatusTelegrams(this, requestId)) {
			sendTelegram(tt13);
		}

	}

	/**
	 * Overloads pick the port by static telegram type: TT13 goes to senderPort and TT31 to
	 * senderPortTT30.
	 */
	public void sendTelegram(TT13 telegram) {
		sendTelegram(telegram, senderPort);
	}

	public void sendTelegram(TT31 telegram) {
		sendTelegram(telegram, senderPortTT30);
	}
	
	public void sendTelegram(NGKPTelegram telegram, int port) {
		// senderId is used both as sender and as producer id.
		telegram.setSenderID(senderId);
		telegram.setReceiverID(receiverId);
		telegram.setPort(port);
		telegram.setProducerID(senderId);
		if (this.connector != null) {
			this.connector.sendTelegram(this, telegram);
		} else {
			this.core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}

	@Override
	public EntityDialog getDialog(JFrame parent) {
		return new PickingSorterDialog(parent);
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PickingSorterRuntimeDialog(parent);
	}

	public void registerAdjacentPlace(PickingSorterAdjacentPlace adjacentPlace) {
		if (adjacentPlaces == null)
			adjacentPlaces = new HashSet<>();
		adjacentPlaces.add(adjacentPlace);
	}
	
	public void unregisterAdjacentPlace(PickingSorterAdjacentPlace adjacentPlace) {
		if (adjacentPlaces == null)
			adjacentPlaces = new HashSet<>();
		adjacentPlaces.remove(adjacentPlace);
	}

	public void startSorter() {
		// Switches to the accelerating state aiming at nominal speed and schedules the first
		// rotation after two nominal step times. Calling it while not STOPPED only logs a warning.
		if (getStatus() == PickingSorterStatus.STOPPED) {
			core.logInfo(this, "Start Sorter!");
			setStatus(PickingSorterStatus.RUNNING_NOTNOMINALSPEED);
			setStartStopTime(core.now());
			setTargetStatus(PickingSorterStatus.RUNNING_NOMINALSPEED); // nominal speed
			core.addEvent(new PickingSorterRotationEvent(core.now() + getRotationVelocityForOneCarrier() * 2, this));
			handleStatusRequest(0);
			if (isSendPickingSorterOrientationInfo()) {
				core.addEvent(new PickingSorterOrientationInfoEvent(this, core.now() + pickingSorterOrientationInfoDelay));
			}
		} else {
			core.logWarn(this, "Sorter is already started. PickingSorterStartEvent ignored!");
		}
	}

	public void stopSorter(int requestId) {
		if (getStatus() != PickingSorterStatus.STOPPED) {
			// Braking reuses RUNNING_NOTNOMINALSPEED; onRotate reaches STOPPED after
			// accelerationTime and then stops scheduling rotations.
			setStatus(PickingSorterStatus.RUNNING_NOTNOMINALSPEED);
			setStartStopTime(core.now());
			setTargetStatus(PickingSorterStatus.STOPPED);
			handleStatusRequest(requestId);
		}
	}
	
	@Override
	public void onTelegram(Telegram telegram) {
		if (telegram instanceof TT30) {
			TT30 tt30 = (TT30)telegram;
			handleStatusRequest(tt30);
		} else if (telegram instanceof TT13) {
			TT13 tt13 = ((TT13)telegram);
			// Each stripe of a TT13 is handled independently, in array order.
			for (TT13Stripe stripe : tt13.getStripes()) {
				handleTransportOrder(stripe);
			}
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
		
	}

	/**
	 * Drains toSend into one TT13; sendStripes requires the list to be empty afterwards. More than
	 * eight stripes throw, since a TT13 carries at most eight.
	 */
	private void sendMessage(List<TT13Stripe> toSend, int port) {
		if (toSend.size() > 8) {
			throw new RuntimeException("More than 8 stripes in " + Arrays.toString(toSend.toArray()));
		}
		TT13 tt13 = new TT13();
		int idx = 0;
		TT13Stripe[] stripes = tt13.getStripes();
		while (!toSend.isEmpty()) {
			stripes[idx] = toSend.remove(0);
			idx++;
		}
		sendTelegram(tt13, port);
		lastTT13Sent = core.now();
	}
	
	/**
	 * Groups queued stripes into chains ending with telegram detail '-', so a chain is never split
	 * across TT13 telegrams. Example: 6 stripes waiting plus a 3-stripe chain makes 9 > 8, so the
	 * 6 go out first and the chain starts the next telegram. A single chain longer than eight ends
	 * in the exception in sendMessage.
	 */
	public void sendStripes(List<TT13Stripe> queue, int port) {
		synchronized (queue) {
			List<TT13Stripe> chain = new ArrayList<>(8);
			List<TT13Stripe> toSend = new ArrayList<>(8);
			while (!queue.isEmpty()) {
				TT13Stripe stripe = queue.remove(0);
				chain.add(stripe);
				if (stripe.getTelegramDetail() == '-') {
					if (toSend.size() + chain.size() > 8) {
						sendMessage(toSend, port); 
						if (!toSend.isEmpty()) {
							throw new RuntimeException("list not empty after toSend");
						}
					}
					toSend.addAll(chain);
					chain.clear();
				}
			}
			// Trailing stripes without a '-' end have already been removed from the queue and are
			// dropped after logging.
			if (!chain.isEmpty()) {
				core.logError(this, "No end found for stripe chain " + Arrays.toString(chain.toArray()));
			}
			if (!toSend.isEmpty()) {
				sendMessage(toSend, port);
			}
		}
	}
	
	public void sendTT13SorterOrientation() {
		// Skipped if a TT13 batch went out within the delay. Example: delay 500, last batch at
		// 10000, a call at 10400 sends nothing. This send itself does not update lastTT13Sent.
		if (core.now() >= lastTT13Sent + pickingSorterOrientationInfoDelay) {
			core.logInfo(this, "Send Sorter orientation");
			TT13Stripe tt13Stripe = new TT13Stripe();
			tt13Stripe.setOrder(0);
			tt13Stripe.setAcknowledge(4);
			// Zero-padded to four digits, for example 2100 becomes "2100".
			tt13Stripe.setFunctionPoint(String.format("%04d", outsideSorterId));
			tt13Stripe.setDataFieldIdentifier('V');
	
			setTimeOfStripe(tt13Stripe);
			TT13 tt13 = new TT13();
			tt13.getStripes()[0] = tt13Stripe;
			// '-' marks this single stripe as a complete chain.
			tt13Stripe.setTelegramDetail('-');
			sendTelegram(tt13);
		}
	}

	/**
	 * Tray numbers wrap around. Example with 488 trays: 5 gives 6, and 488 gives (488 % 488) + 1 =
	 * 1.
	 */
	public PickingSorterTray getSuccessorForTrayNumber(int traynumber) {
		assert traynumber > 0;
		int successorNumber = (traynumber % numberOfCarrier) + 1;
		return trayNumberTrayMap.get(successorNumber);
	}

	public Set<PickingSorterBarcodeScanner> getBarcodeScanners() {
		Set<PickingSorterBarcodeScanner> result = new HashSet<>();
		for (PickingSorterAdjacentPlace psap : adjacentPlaces) {
			if (psap instanceof PickingSorterBarcodeScanner) {
				result.add((PickingSorterBarcodeScanner)psap);
			}
		}
		return result;
	}
	
	public boolean isSendPickingSorterOrientationInfo() {
		return pickingSorterOrientationInfoDelay > 0;
	}
	
	/**
	 * Listeners stay registered until the next onReset replaces the map; registering the same
	 * listener twice has no effect.
	 */
	public void registerEmptyTrayListener(int waypoint, PickingSorterEmptyTrayListener listener) {
		if (!waypointListenerMap.containsKey(waypoint)) {
			Set<PickingSorterEmptyTrayListener> listeners = new HashSet<>();
			listeners.add(listener);
			waypointListenerMap.put(waypoint, listeners);
		} else {
			waypointListenerMap.get(waypoint).add(listener);
		}
	}
	
	@Override
	public String getTelegramHandlerId() {
		return Integer.toString(this.senderId);
	}
	

	/*
	 * Getters and Setters
	 * ================================================
	 */

	public int getSorterNumber() {
		return sorterNumber;
	}

	public void setSorterNumber(int sorterNumber) {
		this.sorterNumber = sorterNumber;
	}

	public int getNumberOfCarrier() {
		return numberOfCarrier;
	}

	/**
	 * Geometry and step time follow this value only after onReset recomputes them.
	 */
	public void setNumberOfCarrier(int numberOfCarrier) {
		this.numberOfCarrier = numberOfCarrier;
	}


	public double getCarrierSizeX() {
		return carrierSizeX;
	}

	public void setCarrierSizeX(double carrierSizeX) {
		this.carrierSizeX = carrierSizeX;
	}

	public double getCarrierSizeY() {
		return carrierSizeY;
	}

	public void setCarrierSizeY(double carrierSizeY) {
		this.carrierSizeY = carrierSizeY;
	}

	public long getRoundTripTime() {
		return roundTripTime;
	}

	/**
	 * Like numberOfCarrier, this changes the step time only on the next onReset.
	 */
	public void setRoundTripTime(long roundTripTime) {
		this.roundTripTime = roundTripTime;
	}

	public boolean isShowWaypointNumber() {
		return showWaypointNumber;
	}

	public void setShowWaypointNumber(boolean showWaypointNumber) {
		this.showWaypointNumber = showWaypointNumber;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}
	
	@Override
	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	
	@Override
	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}
	
	public int getSenderPort() {
		return senderPort;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	public PickingSorterStatus getStatus() {
		return status;
	}

 	public void setStatus(PickingSorterStatus status) {
		this.status = status;
	}

	public boolean isSorterAvailableForMFSOperations() {
		return sorterAvailableForMFSOperations;
	}

	public void setSorterAvailableForMFSOperations(	boolean sorterAvailableForMFSOperations) {
		this.sorterAvailableForMFSOperations = sorterAvailableForMFSOperations;
	}

	public boolean isGroupMalFunction() {
		return groupMalfunction;
	}

	public void setGroupMalFunction(boolean groupMalFunction) {
		this.groupMalfunction = groupMalFunction;
	}

	public boolean isEmergencyStop() {
		return emergencyStop;
	}

	public void setEmergencyStop(boolean emergencyStop) {
		this.emergencyStop = emergencyStop;
	}

	public long getRotationVelocityForOneCarrier() {
		return rotationVelocityForOneCarrier;
	}

	public long getStartStopTime() {
		return startStopTime;
	}

	public void setStartStopTime(long startStopTime) {
		this.startStopTime = startStopTime;
	}

	public long getAccelerationTime() {
		return accelerationTime;
	}

	public void setAccelerationTime(long accelerationTime) {
		this.accelerationTime = accelerationTime;
	}

	public PickingSorterStatus getTargetStatus() {
		return targetStatus;
	}

	public void setTargetStatus(PickingSorterStatus targetStatus) {
		this.targetStatus = targetStatus;
	}
	
	/**
	 * Returns the live tray set, which is null until onEnterRuntimeMode rebuilds it.
	 */
	public Set<PickingSorterTray> getTays() {
		return trays;
	}

	public Map<Integer, PickingSorterScanner> getAnnouncementPoints() {
		return announcementPoints;
	}

	public void setAnnouncementPoints(Map<Integer, PickingSorterScanner> announcementPoints) {
		this.announcementPoints = announcementPoints;
	}
	
	/**
	 * Requires that rotate has already moved a tray onto zeroPoint.
	 */
	public int getCarrierNumberAtZeroPoint() {
		return carrierAtZeroPoint.getCarrierNumber();
	}

	/**
	 * Builds a new set on each call from the currently registered adjacent places.
	 */
	public Set<PickingSorterChute> getChutes() {
		return adjacentPlaces.stream().filter(ap ->  ap instanceof PickingSorterChute).map(ap -> (PickingSorterChute) ap).collect(Collectors.toSet());
	}

	public long getDropTime() {
		return dropTime;
	}

	public void setDropTime(long dropTime) {
		this.dropTime = dropTime;
	}

	public HashMap<Integer, PickingSorterDropOffGroup> getDropOffGroups() {
		return dropOffGroups;
	}

	
	public int getSenderPortTT30() {
		return senderPortTT30;
	}

	public void setSenderPortTT30(int senderPortTT30) {
		this.senderPortTT30 = senderPortTT30;
	}
	
	public boolean isOccupationCounterCheck() {
		return occupationCounterCheck;
	}

	public void setOccupationCounterCheck(boolean occupationCounterCheck) {
		this.occupationCounterCheck = occupationCounterCheck;
	}
	
	public long getPickingSorterOrientationInfoDelay() {
		return pickingSorterOrientationInfoDelay;
	}

	public void setPickingSorterOrientationInfoDelay(long pickingSorterOrientationInfoDelay) {
		this.pickingSorterOrientationInfoDelay = pickingSorterOrientationInfoDelay;
	}
	
	public int getStayOnTray() {
		return stayOnTray;
	}

	@Override
	public List<ConnectorNGKPConnection> getNGKPConnections() {
		// Two connections: one for TT13 on senderPort and one for TT3x telegrams on
		// senderPortTT30, each paired with the port one below it.
		return Arrays.asList(
				new ConnectorNGKPConnection(getId() + "TT13", null, senderPort, senderPort - 1, senderId, receiverId),
				new ConnectorNGKPConnection(getId() + "TT3x", null, senderPortTT30, senderPortTT30 - 1, senderId, receiverId));
	}

	

}
