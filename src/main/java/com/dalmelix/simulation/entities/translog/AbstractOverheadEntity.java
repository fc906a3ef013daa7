/*
 * Base for overhead conveyor entities that queue carriers per input and output port, while
 * subclasses decide accumulation, routing vetoes and extra drawing. onAttributesChanged publishes
 * the fields as editor properties, and onPropertiesChanged reads them back and rebuilds the
 * derived colors. onReset must run before carrier traffic starts: it builds the per-port carrier
 * queues, the output angles, the link to a matching circulation conveyor, the custom colors and
 * the approach direction for each input. addInputCarrier and removeInputCarrier keep a
 * front/behind chain between the carriers of an input queue in step with the list itself.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadLoadingUnitDisappearedGenerator;
import com.dalmelix.simulation.functions.OcsLayoutVisualization;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.DrawUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

public abstract class AbstractOverheadEntity extends Entity implements OverheadLoadingUnitDisappearedGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with circulationConveyorUnitNumber, this selects the circulation conveyor in
	 * onReset. The editor registers it with the range 1 to 999.
	 */
	@PropertyTooltip("This number identifies the conveyor system in the RCE telegrams.<br> Also is used to associate unit entities belonging to the conveyor system with the controller.")
	protected int rceNumber;
	
	/**
	 * Serves as the safe distance for accumulating inputs (0.15 is used when it is zero or
	 * negative), as the extra gap in readyForCarrierOutput, and as the default input stop
	 * distance.
	 */
	@PropertyTooltip("This determines the minimum distance between carries on input links to this entity. The value is in meters.")
	protected double inputCarrierDistance;

	@PropertyTooltip("speed in meters per second of carriers (on input)")
	protected double inputCarrierSpeed;
	
	@PropertyTooltip("maximum number of carriers on input link <br>(if > 0)<br>change to<br>(0 means unlimited)")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int inputCarrierLimit;
	
	@PropertyTooltip("maximum number of carriers on output link  <br>(if > 0)<br>change to<br>(0 means unlimited)")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int outputCarrierLimit;
	
	@PropertyTooltip("unit number of the associated circulation conveyor (if part of the conveyor)")
	protected int circulationConveyorUnitNumber;
	
	/**
	 * The editor limits this to the range 0 to 1. It is read through getDisappearProbability, but
	 * the actual decision to remove a carrier rests with the attached error robot.
	 */
	@PropertyTooltip("Probability that the loading unit will disappear when passing the entity")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected double loadingUnitDisappearProbability = 0d;

	/**
	 * All four components default to 255, and opaque white counts as "no custom color":
	 * isCustomColor is true as soon as any component differs.
	 */
	@PropertyTooltip(key = "color", value = "optional background color (RGB and alpha)")
	protected int colorR = 255;
	protected int colorG = 255, colorB = 255, colorT = 255;

	/**
	 * Opaque black (0, 0, 0, 255) counts as "no custom link color" for isCustomLinkColor.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip(key = "linkColor", value = "optional line color (RGB and alpha)")
	protected int linkColorR = 0;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int linkColorG = 0;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int linkColorB = 0;
	protected int linkColorT = 255;

	/**
	 * Output port indexes whose links use customLinkColor; initializeCustomColors maps them to the
	 * output entities.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	protected List<Integer> customLinkColorOutputs;
	
	/**
	 * One queue per input port, indexed by port number, with the oldest carrier first and new
	 * carriers appended at the end. onReset leaves it null when there are no inputs.
	 */
	@RuntimeState
	protected transient LinkedList<OverheadCarrier>[] inputCarriers;
	
	@RuntimeState
	protected transient LinkedList<OverheadCarrier>[] outputCarriers;
	
	/**
	 * Built from the integer color fields in initializeCustomColors, and only while the matching
	 * isCustom check holds.
	 */
	protected transient Color customBackgroundColor;
	protected transient Color customTextColor;
	protected transient Color customLinkColor;
	
	protected transient Set<Entity> customLinkColorOutputEntities;
	protected transient OverheadCirculationConveyor circulationConveyor;
	
	/**
	 * Parallel to outputs: entry i holds the angle from this entity to output i, as computed in
	 * onReset.
	 */
	protected transient List<Double> outputAngles;
	/**
	 * Keyed by input port. Only inputs that are overhead entities get an entry: a unit vector
	 * pointing from that input toward this entity.
	 */
	protected transient Map<Integer, Vector3D> inputPortToEdgeDirection;
	
	protected transient OverheadLoadingUnitDisappearedErrorRobot loadingUnitDisappearedErrorRobot;

	public AbstractOverheadEntity() {
		colorR = 255;
		colorG = 255;
		colorB = 255;
		colorT = 255;

		// Default carrier speed is 0.7 m/s and the default gap is 0.25 m.
		inputCarrierSpeed = 0.7;
		inputCarrierDistance = 0.25;
		customLinkColorOutputs = new ArrayList<>();
	}
	
	@Override 
	public String getCategory() {
		return "Overhead";
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		// Each field is written under a category so that onPropertiesChanged can read it back by
		// the same key.
		setDoubleProperty("inputCarrierDistance", inputCarrierDistance, "Overhead");
		setDoubleProperty("inputCarrierSpeed", inputCarrierSpeed, "Overhead");
		setIntegerProperty("inputCarrierLimit", inputCarrierLimit, "Overhead");
		setIntegerProperty("outputCarrierLimit", outputCarrierLimit, "Overhead");
		setIntegerProperty("circulationConveyorUnitNumber", circulationConveyorUnitNumber, "Overhead");
		setIntegerProperty("rceNumber", rceNumber, 1, 999, "Overhead");
		setColorProperty("color", colorR, colorG, colorB, colorT, "Color");
		setColorProperty("linkColor", linkColorR, linkColorG, linkColorB, linkColorT, "Color");
		setListProperty("customLinkColorOutputs", customLinkColorOutputs, "Color", new IntegerListProperty());
		
		setDoubleProperty("loadingUnitDisappearProbability", loadingUnitDisappearProbability, 0d, 1d, "Error Handling");
	}

	@Override
	public void onPropertiesChanged() {
		inputCarrierDistance = getDoubleProperty("inputCarrierDistance");
		inputCarrierSpeed = getDoubleProperty("inputCarrierSpeed");
		inputCarrierLimit = getIntegerProperty("inputCarrierLimit");
		outputCarrierLimit = getIntegerProperty("outputCarrierLimit");
		circulationConveyorUnitNumber = getIntegerProperty("circulationConveyorUnitNumber");
		rceNumber = getIntegerProperty("rceNumber");
		
		loadingUnitDisappearProbability = getDoubleProperty("loadingUnitDisappearProbability");

		ColorProperty colorProperty = getColorProperty("color");
		if (colorProperty != null) {
			colorR = colorProperty.getRed();
			colorG = colorProperty.getGreen();
			colorB = colorProperty.getBlue();
			colorT = colorProperty.getAlpha();
		}
		colorProperty = getColorProperty("linkColor");
		if (colorProperty != null) {
			linkColorR = colorProperty.getRed();
			linkColorG = colorProperty.getGreen();
			linkColorB = colorProperty.getBlue();
			linkColorT = colorProperty.getAlpha();
		}

		// The fields must be updated before initializeCustomColors, because that method reads
		// them.
		customLinkColorOutputs = getListProperty("customLinkColorOutputs", Integer.class);

		initializeCustomColors();
		
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (AbstractOverheadEntity) super.clone();
		} catch (Exception e) {
			// On failure the error is logged and null is returned instead of throwing.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onRotateLeft() {
		// A quarter turn in either direction swaps the footprint's width and depth, so both
		// rotation handlers do the same swap and then republish the attributes.
		double oldSizex = sizex;
		double oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;

		onAttributesChanged();
	}

	@Override
	public void onRotateRight() {
		double oldSizex = sizex;
		double oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;

		onAttributesChanged();
	}

	@Override
	public void onReset() {
		super.onReset();

		// These queues are recreated on every reset, which drops all carriers of the previous run.
		inputCarriers = initializeCarrierListArray(inputs);
		outputCarriers = initializeCarrierListArray(outputs);

		outputAngles = new ArrayList<>(outputs.size());		
		for(Entity output : outputs) {
			outputAngles.add(MathUtils.anglePointToOrigin(getPosx(), getPosy(), output.getPosx(), output.getPosy()));
		}
		
		// find associated circulation conveyor (if there is any)
		circulationConveyor = null;
		// The first conveyor with both a matching RCE number and a matching unit number wins. The
		// field is cleared just before this loop so a stale link from an earlier reset cannot
		// survive.
		for(OverheadCirculationConveyor entity : core.getEntitiesByClass(OverheadCirculationConveyor.class)) {
			if(entity.getRceNumber() == rceNumber && entity.getUnitNumber() == circulationConveyorUnitNumber) {
				// circulation conveyor found -> associate with us
				circulationConveyor = entity;
				break;
			}
		}

		initializeCustomColors();


		inputPortToEdgeDirection = new HashMap<Integer, Vector3D>();
		
		for (int i = 0; i < inputs.size(); i++) {
			Entity entity = inputs.get(i);
			if (entity instanceof AbstractOverheadEntity) {
				AbstractOverheadEntity inputEntity = (AbstractOverheadEntity) inputs.get(i);

				// For example, an input at (0,0,0) and this entity at (3,4,0) give (3,4,0), of
				// length 5, which normalizes to (0.6,0.8,0).
				double x = posx - inputEntity.getPosx();
				double y = posy - inputEntity.getPosy();
				double z = posz - inputEntity.getPosz();

				Vector3D ingoingDirection = new Vector3D(x, y, z);

				double length = ingoingDirection.getNorm();
				// Normalizing a zero-length vector throws in Commons Math, so entities at the same
				// position keep the zero vector.
				if (length > 0) {
					ingoingDirection = ingoingDirection.normalize();
				}
				inputPortToEdgeDirection.put(i, ingoingDirection);
			}
		}
		
		// Any attached error robot is dropped on reset, so carriers cannot disappear until a robot
		// is set again.
		loadingUnitDisappearedErrorRobot = null;
	}

	protected LinkedList<OverheadCarrier>[] initializeCarrierListArray(List links) {
		// Returns null rather than an empty array when there are no links. getInputCarriers treats
		// null as an empty queue.
		if(links.isEmpty()) {
			return null;
		}
		
		LinkedList<OverheadCarrier>[] value = new LinkedList[links.size()];
		// init lists to empty
		for(int i=0; i < links.size(); i++) {
			value[i] = new LinkedList<OverheadCarrier>();
		}
		return value;
	}

	@Override
	public boolean showLinks() {
		return true;
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		drawBasics(g, viewport);
		
		// The outline is drawn in whatever color drawBasics, or a drawDetails override, left set
		// on the Graphics.
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}
	
	public void drawBasics(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// The background is filled first, so the foreground color and details drawn afterwards
		// appear on top of it.
		if(!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		g.setColor(getForegroundColor());
		
		if(OcsLayoutVisualization.isColoredVisualization()) {
			OcsLayoutVisualization.overwriteEntityColor(g, this);
		}
		
		if(viewport.showDetails(core)) {
			drawDetails(g, viewport);
		}
	}
	
	public void drawDetails(Graphics g, Viewport viewport) {} // default implementation does nothing
		
	public boolean checkAllowPastNextWaypoint(OverheadCarrier carrier, AbstractOverheadEntity nextWaypoint) {
		return true;
	}

	public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
		// Returns null when the entity is in error, when checkAllowPastNextWaypoint vetoes the
		// carrier, or when the default output is not an overhead entity.
		if (isError()) {
			return null;
		}

		if (!checkAllowPastNextWaypoint(carrier, input)) {
			return null;
		}

		Entity entity = getOutputEntity(getDefaultOutputPort());
		if (entity instanceof AbstractOverheadEntity) {
			return (AbstractOverheadEntity) entity;
		}

		return null;
	}

	/**
	 * The current last carrier becomes the new carrier's front neighbour, and both links are set
	 * so that removeInputCarrier can splice the chain later. The safe distance depends on
	 * accumulation: accumulating inputs use the configured gap, while the others use the carrier's
	 * own minimum distance. The approach direction falls back to the zero vector for inputs
	 * without an entry in inputPortToEdgeDirection.
	 */
	public void addInputCarrier(OverheadCarrier carrier, int inputPort, boolean accumulation) {
		// add to waiting queue
		OverheadCarrier carrierInFront = inputCarriers[inputPort].isEmpty() ? null : inputCarriers[inputPort].getLast();

		inputCarriers[inputPort].add(carrier);
		carrier.setCarrierInFront(carrierInFront);
		if(carrierInFront != null) {
			carrierInFront.setCarrierBehind(carrier);
			carrier.setDistanceToCarrierInFront(carrier.distanceTo(carrierInFront));
		}

		if (accumulation) {
			carrier.setAccumulationInput(true);
			carrier.setSafeDistance(inputCarrierDistance <= 0 ? 0.15 : inputCarrierDistance);			
		} else {
			carrier.setAccumulationInput(false);
			carrier.setSafeDistance(carrier.getCarrierMinDistance());
		}
		
		Vector3D direction = inputPortToEdgeDirection.get(inputPort);
		if(direction == null) {
			direction = Vector3D.ZERO;
		}

		carrier.setToSpeed(carrier.determineSpeed(this), direction.getX(), direction.getY(), direction.getZ());

	}

	public void addOutputCarrier(OverheadCarrier carrier, int outputPort) {
		outputCarriers[outputPort].add(carrier);
	}

	public void removeInputCarrier(OverheadCarrier carrier) {
		// A negative port means the carrier is not heading into this entity, and nothing is
		// changed.
		int inputPort = carrier.getToInputPort(this);
		if (inputPort >= 0) {
			// The neighbours are spliced only if the carrier really was in the queue. For a chain
			// A, B, C, removing B makes A the front of C and C the carrier behind A. Setting the
			// distance to -1 marks "no carrier in front".
			if (inputCarriers[inputPort].remove(carrier)) {
				if (carrier.getCarrierBehind() != null) {
					carrier.getCarrierBehind().setCarrierInFront(carrier.getCarrierInFront());
				}
				if (carrier.getCarrierInFront() != null) {
					carrier.getCarrierInFront().setCarrierBehind(carrier.getCarrierBehind());
				}
				carrier.setCarrierInFront(null);
				carrier.setCarrierBehind(null);
				carrier.setDistanceToCarrierInFront(-1);
			}
		}
	}

	public void removeOutputCarrier(OverheadCarrier carrier) {
		int outputPort = carrier.getFromOutputPort(this);
		
		if(outputPort >= 0) {
			outputCarriers[outputPort].remove(carrier);
		}
	}

	public boolean readyForCarrierOutput(OverheadCarrier carrier, AbstractOverheadEntity output) {
		// The capacity check uses the requested output, but the gap check always looks at the last
		// carrier queued on output port 0.
		if(!hasOutputCapacity(output)) {
			return false;
		}

		OverheadCarrier lastOutputCarrier = getLastOutputCarrier(0);
		// For example, a last carrier at edge distance 1.0 with sizex 0.4 leaves a gap of 0.8. A
		// new carrier with sizex 0.4 needs more than 0.2 + 0.25 = 0.45 at the default gap, so this
		// returns true.
		if(lastOutputCarrier == null) {
			// no carrier on output of this entity
			return true;
		} else {
			// check carrier on output (distance)
			return lastOutputCarrier.getEdgeDistance() - (lastOutputCarrier.getSizex() * 0.5) > carrier.getSizex() * 0.5 + getInputCarrierDistance();
		}
	}

	public boolean readyForCarrierInput(OverheadCarrier carrier, AbstractOverheadEntity input) {
		if(!hasInputCapacity(input)) {
			return false;
		}
		return true;
	}


	public boolean hasInputCapacity(Entity input) {
		return hasInputCapacity(getInputPort(input));
	}

	public boolean hasInputCapacity(int inputPort) {
		// A limit of 0 means unlimited, and an entity that is not linked (port below zero) is
		// never blocked. With a limit of 3 and 3 queued carriers, the result is false.
		if (inputCarrierLimit == 0 || inputPort < 0) {
			return true;
		}
		
		return getInputCarriers(inputPort).size() < inputCarrierLimit;
	}

	public boolean hasOutputCapacity(Entity output) {
		return hasOutputCapacity(getOutputPort(output));
	}

	public boolean hasOutputCapacity(int outputPort) {
		if (outputCarrierLimit == 0 || outputPort < 0) {
			return true;
		}
		
		return getOutputCarriers(outputPort).size() < outputCarrierLimit;
	}

	public void onCarrierPassed(OverheadCarrier carrier, AbstractOverheadEntity next,	AbstractOverheadEntity from) {}

	public boolean hasOrder(OverheadCarrier carrier) {
		return false;
	}

	@Override
	public Color getBackgroundColor() {
		// override this method in subclasses of AbstractOverheadEntity 

		if(isError()) {
			return core.entityErrorColor;
		}
		if(hasItem()) {
			return core.entityOccupiedColor1;
		}
		return getBackgroundColorIdle();
	}

	public Color getBackgroundColorIdle() {
		// override this method in subclasses of AbstractOverheadEntity

		if(isCustomColor()) {
			return customBackgroundColor;
		}
		return core.entityIdleColor;
	}

	public Color getTextColor() {
		// override this method in subclasses of AbstractOverheadEntity
		if(isCustomColor()) {
			return customTextColor;
		}

		return core.entityLineColor;
	}
	
	@Override
	public Color getOutputLinkColor(Entity output) {
		if (isCustomLinkColor() && customLinkColorOutputEntities.contains(output)) {
			return customLinkColor;
		}

		return super.getOutputLinkColor(output);
	}
	
	public void initializeCustomColors() {
		
		// When the color is not custom, the old derived colors are not cleared. They stay unused,
		// because the getters check isCustomColor first.
		if (isCustomColor()) {
			customBackgroundColor = new Color(getColorR(), colorG, colorB, colorT);
			customTextColor = DrawUtils.calcTextColor(customBackgroundColor);
		}

		if (isCustomLinkColor()) {
			customLinkColor = new Color(linkColorR, linkColorG, linkColorB, linkColorT);
		}
		
		customLinkColorOutputEntities = new HashSet<>();
		// The entity set is rebuilt from the port list on every call, so editor changes to the
		// ports take effect at once.
		for (int port : customLinkColorOutputs) {
			customLinkColorOutputEntities.add(getOutputEntity(port));
		}
	}
	
	@Deprecated(since = "2.29.3")
	public int getAccumulationOutputPort() {
		return -1;
	}
	
	public int getDefaultOutputPort() {
		return 0;
	}
	
	public boolean hasNonDefaultOutputPort() {
		return outputs.size() > 1;
	}
	
	public int getNonDefaultOutputPort() {
		// With the default port 0 this gives 1, and with default port 1 it gives 0. It gives -1
		// when there is at most one output.
		return hasNonDefaultOutputPort() ? 1 - getDefaultOutputPort() : -1;
	}

	public double getInputCarrierSpeed() {
		return inputCarrierSpeed;
	}

	public void setInputCarrierSpeed(double speed) {
		this.inputCarrierSpeed = speed;
	}

	public int getInputCarrierLimit() {
		return inputCarrierLimit;
	}

	public void setInputCarrierLimit(int inputCarrierLimit) {
		this.inputCarrierLimit = inputCarrierLimit;
	}

	public int getOutputCarrierLimit() {
		return outputCarrierLimit;
	}

	public void setOutputCarrierLimit(int outputCarrierLimit) {
		this.outputCarrierLimit = outputCarrierLimit;
	}

	public double getInputCarrierDistance() {
		return inputCarrierDistance;
	}

	public void setInputCarrierDistance(double inputCarrierDistance) {
		this.inputCarrierDistance = inputCarrierDistance;
	}

	public int getCirculationConveyorUnitNumber() {
		return circulationConveyorUnitNumber;
	}
	
	public void setCirculationConveyorUnitNumber(int circulationConveyorUnitNumber) {
		this.circulationConveyorUnitNumber = circulationConveyorUnitNumber;
	}

	public void setRceNumber(int rceNumber) {
		this.rceNumber = rceNumber;
	}
	
	public int getRceNumber() {
		return rceNumber;
	}
	
	public double getInputStopDistance(OverheadCarrier carrier) {
		return inputCarrierDistance;
	}

	public boolean isWithinInputStopDistance(OverheadCarrier carrier) {
		return carrier.distanceTo(this) <= getInputStopDistance(carrier);
	}

	public int getColorR() {
		return colorR;
	}

	public void setColorR(int colorR) {
		this.colorR = colorR;
	}

	public int getColorG() {
		return colorG;
	}

	public void setColorG(int colorG) {
		this.colorG = colorG;
	}

	public int getColorB() {
		return colorB;
	}

	public void setColorB(int colorB) {
		this.colorB = colorB;
	}

	public int getColorT() {
		return colorT;
	}

	public void setColorT(int colorT) {
		this.colorT = colorT;
	}

	public Color getCustomBackgroundColor() {
		return customBackgroundColor;
	}

	public Color getCustomTextColor() {
		return customTextColor;
	}

	public boolean isCustomColor() {
		return colorR != 255 || colorG != 255 || colorB != 255 || colorT != 255;
	}

	public boolean isCustomLinkColor() {
		return linkColorR != 0 || linkColorG != 0 || linkColorB != 0 || linkColorT != 255;
	}

	public LinkedList<OverheadCarrier> getInputCarriers(int inputPort) {
		// If the queues are not built, this returns a new empty list each time, so anything added
		// to it is lost.
		return inputCarriers == null ? new LinkedList<OverheadCarrier>() : inputCarriers[inputPort];
	}

	public boolean isFirstInputCarrier(OverheadCarrier carrier, int inputPort) {
		return carrier == getFirstInputCarrier(inputPort);
	}

	public OverheadCarrier getFirstInputCarrier(int inputPort) {
		if(inputPort >= 0) {
			LinkedList<OverheadCarrier> carriers = getInputCarriers(inputPort);
			if(!carriers.isEmpty()) {
				return carriers.getFirst();
			}
		}
		return null;
	}

	/**
	 * Despite the parameter name, the index selects an output-port queue. A negative index or an
	 * empty queue gives null.
	 */
	public OverheadCarrier getLastOutputCarrier(int inputPort) {
		if(inputPort >= 0) {
			LinkedList<OverheadCarrier> carriers = getOutputCarriers(inputPort);
			if(!carriers.isEmpty()) {
				return carriers.getLast();
			}
		}
		return null;
	}

	public LinkedList<OverheadCarrier> getOutputCarriers(int outputPort) {
		return outputCarriers[outputPort];
	}

	public List<Double> getOutputAngles() {
		return outputAngles;
	}

	public boolean isAccumulationOutput(Entity entity) {
		int port = getOutputPort(entity);
		// An entity that is not linked as an output gives false without reaching the subclass
		// check.
		return port >= 0 && isAccumulationOutput(port);
	}
	
	protected abstract boolean isAccumulationOutput(int port);
	
	public OverheadCirculationConveyor getCirculationConveyor() {
		return circulationConveyor;
	}

	public long getLongValueOfOrZero(String value) {
		try {
			// Null, empty, non-numeric or out-of-range strings all raise NumberFormatException and
			// give 0.
			return Long.valueOf(value);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
	
	public abstract void onVisited(OverheadEntityVisitor visitor);

	public boolean shallCarrierDisappear(OverheadCarrier carrier) {
		// Always false while no error robot is attached, which is the case after each reset until
		// one is set.
		return loadingUnitDisappearedErrorRobot != null && loadingUnitDisappearedErrorRobot.needToGenerateError(this, carrier);
	}

	@Override
	public void setOverheadLoadingUnitDisappearedErrorRobot(OverheadLoadingUnitDisappearedErrorRobot robot) {
		loadingUnitDisappearedErrorRobot = robot;
	}

	@Override
	public double getDisappearProbability() {
		return loadingUnitDisappearProbability;
	}
}
