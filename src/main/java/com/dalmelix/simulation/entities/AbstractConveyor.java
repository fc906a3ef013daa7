/*
 * Models a conveyor segment in the simulation. It holds items, decides when they may enter and
 * leave, computes how long a transfer takes and draws itself in the editor viewport.
 * onAttributesChanged copies the editable fields into the property sheet and onPropertiesChanged
 * reads them back, while onLoad and onSave normalise stored values such as nulls, old color data,
 * legacy station fields and the capacity override. At run time onReset resolves the entity ids in
 * the check lists and onStarted registers this conveyor as observer of those entities. onTrigger
 * then moves the first item to outputs whose readiness checks pass, using transferTime for the
 * duration.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyJsonFilter;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.DrawUtils;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Abstract conveyor entity.
 * 
 * Concrete conveyor implementations extend this class.
 * 
 */
@JsonFilter("EntityFilter")
public class AbstractConveyor extends Entity {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * onLoad turns a null value into an empty string, and onValidate reports an empty one.
	 */
	@PropertyTooltip("optional mechanical name for this entity")
	protected String mechanicalName = "";
	
	/**
	 * NON_DEFAULT leaves the value 0 out of the JSON output.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("optional conveyor panel number")
	protected int panel = 0;
	
	/**
	 * Has no initialiser, so it stays null on a fresh object until onLoad replaces null with an
	 * empty string.
	 */
	@PropertyTooltip("optional host name for this entity")
	protected String hostName;
	
	/**
	 * Divisor in transferTime: at 0.3 m/s a 1.5 m distance gives 1.5 * 1000 / 0.3 = 5000 ms.
	 * onLoad replaces 0 with 0.3, and the property sheet's lower bound is 0.01.
	 */
	@PropertyTooltip("speed for item transfer from this entity in meters per second")
	protected double transferSpeed = 0.3;

	/**
	 * When greater than 0, distanceTo rescales the source-to-target vector to this length instead
	 * of using the real entity distance.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("make it as if the distance to the outbound entity were this (0 means override not set)")
	protected double transferDistanceOverride = 0;
	
	/**
	 * When greater than 0, transferTime uses this value in place of the distance-based time and
	 * the port delays, but still raises it to the target's minimum input transfer time.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("override the calculated transfer time in milliseconds to this (0 means override not set)")
	protected int transferTimeOverride = 0;
	
	/**
	 * Added by transferTime only when the target entity sits on output port 0; ports 1 and 2 have
	 * their own delays, and other ports get none.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("transfer delay (milliseconds) for item transfer to output port 0")
	protected int transferDelay0 = 0;

	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("transfer delay (milliseconds) for item transfer to output port 1")
	protected int transferDelay1 = 0;

	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("transfer delay (milliseconds) for item transfer to output port 2")
	protected int transferDelay2 = 0;
	
	/**
	 * moveItem adds this to the item's rotation whenever the target is a different entity.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("optional relative rotation (in degrees) to apply to items transferred from this entity")
	protected double transferRotation = 0;

	/**
	 * Selects which branch of onTrigger, readyForInputTransfer and readyForOutput applies: serial
	 * mode waits for any transfer, parallel mode only for the matching direction.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("can the conveyor handler item input and output transfer in parallel?<br>If false, item input transfer must wait until the conveyor is empty.")
	protected boolean parallelTransfer = false;

	/**
	 * Makes blockInput refuse items whose next output entity is busy, and makes onTrigger pull
	 * items from inputs while this conveyor is empty.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("true if the conveyor should not allow input of an item if corresponding output entity is in error, occupied on in transfer")
	protected boolean lazyInput = false;

	/**
	 * Returned by nextOutputPort(Item) for any non-null item; the property sheet allows -1 as its
	 * lowest value.
	 */
	@PropertyTooltip("default output port for items when no routing strategy matches or applies.<br>Set to -1 to allow movement only if routing strategies apply.")
	protected int defaultOutputPort = 0;
	
	/**
	 * Each check names another entity by id; onReset resolves the ids, and checkInput consults
	 * only the checks whose entity was resolved.
	 */
	@PropertyTooltip("optional list of additional checks to disallow item input to this conveyor depending on state of other conveyors")
	@EntityIdReference(pojo = true)
	protected List<AbstractConveyorInputCheck> inputChecks = new ArrayList<>();
	
	/**
	 * Resolved like inputChecks in onReset and evaluated per item by checkOutput.
	 */
	@PropertyTooltip("optional list of additional checks to disallow item output from this conveyor depending on state of other conveyors")
	@EntityIdReference(pojo = true)
	protected List<AbstractConveyorOutputCheck> outputChecks = new ArrayList<>();

	/**
	 * The four channels at 255 together mean that no custom color is set; isCustomColor then
	 * returns false and the channels are left out of the JSON.
	 */
	@PropertyJsonFilter(serializeIf = "isCustomColor")
	protected int colorR = 255;
	@PropertyJsonFilter(serializeIf = "isCustomColor")
	protected int colorG = 255;
	@PropertyJsonFilter(serializeIf = "isCustomColor")
	protected int colorB = 255;
	/**
	 * An Integer so that a missing value loads as null, which onLoad takes as the marker for data
	 * saved without an alpha channel and migrates.
	 */
	@PropertyJsonFilter(serializeIf = "isCustomColor")
	@PropertyTooltip(value = "optional background color (RGB and alpha)", key = "color")
	protected Integer colorT = 255;
	
	/**
	 * Derived from the color channels by initiaseCustomColors and not persisted, so it must be
	 * rebuilt after loading or editing.
	 */
	protected transient Color customBackgroundColor;
	/**
	 * Same RGB as the custom background with one tenth of its alpha, used by onDrawGhost.
	 */
	protected transient Color customGhostBackgroundColor;
	protected transient Color customTextColor;

	/**
	 * Only stored, exposed and shown in the property sheet here.
	 */
	@PropertyTooltip("set to true as a hint to MFS to create location and routing point for this entity, even when it would otherwise be be ignored by MFS")
	protected boolean mfsRelevant;
	
	/**
	 * In memory -1 means not set; onSave turns a negative value into null so NON_NULL omits it,
	 * and onLoad restores -1.
	 */
	@JsonInclude(Include.NON_NULL)
	@PropertyTooltip("MFS hint: override capacity of conveyor. Currently only used in sequencing.<br>Set to -1 (default) to let MFS automatically calculate the conveyor capacity.")
	protected Integer capacityOverride;
	
	/**
	 * Legacy single value; onLoad moves it into conveyorStationConfigurations and then nulls it.
	 */
	@Deprecated
	protected String conveyorStation = "";

	@Deprecated
	protected String transferLocationKind = "";
	
	/**
	 * getConveyorStation and getTransferLocationKind read entry 0 once this list is non-empty.
	 */
	@ListProperty(category = "WMS Properties", clazz = ConveyorStationConfiguration.class)
	@PropertyTooltip("WMS: (optional) conveyor station configurations")
	protected List<ConveyorStationConfiguration> conveyorStationConfigurations = new ArrayList<>();
	
	@BooleanProperty(category = "WMS Properties")
	@JsonInclude(Include.NON_DEFAULT)
	@PropertyTooltip("WMS: (optional) if set TCM will ignore this vertex for route calculation")
	protected boolean tcmIgnoreVertex;

	/**
	 * Runtime-only helper: onReset clears it, and isRandomScannerError reports false while it is
	 * null.
	 */
	@RuntimeState
	protected transient ErrorRobotScanner errorRobotScanner;
	
	
	public AbstractConveyor() {
		super();
		// Starts a new conveyor in the not-set state of the capacity override, matching what
		// onLoad restores.
		capacityOverride = -1;
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
		// A zero speed would make the distance-based transfer time infinite, so the stored default
		// is restored instead.
		if (transferSpeed == 0) {
			transferSpeed = 0.3;
		}
		if (mechanicalName == null) {
			mechanicalName = "";
		}
		if (hostName == null) {
			hostName = "";
		}
		if (inputChecks == null) {
			inputChecks = new ArrayList<AbstractConveyorInputCheck>();
		}
		if (outputChecks == null) {
			outputChecks = new ArrayList<AbstractConveyorOutputCheck>();
		}
		// A null alpha marks older color data. An RGB of 0,0,0 there is reset to 255,255,255, the
		// no-custom-color value, before the cached colors are rebuilt.
		if (colorT == null) {
			// migrate old colors
			colorT = 255;
			if (colorR == 0 && colorB == 0 && colorG == 0) {
				colorR = 255;
				colorG = 255;
				colorB = 255;
			}
			initiaseCustomColors();
		}
		if (conveyorStation == null) {
			conveyorStation = "";
		}
		if (transferLocationKind == null) {
			transferLocationKind = "";
		}

		// write old value to first index of conveyer station configurations
		if (StringUtils.isNotEmpty(transferLocationKind) && conveyorStationConfigurations.isEmpty()) {
			conveyorStationConfigurations.add(new ConveyorStationConfiguration(conveyorStation, transferLocationKind));
			conveyorStation = null;
			transferLocationKind = null;
		}
		
		// Undoes the null that onSave writes for a negative override.
		if (capacityOverride == null) {
			capacityOverride = -1;
		}
	}
	
	@Override
	public void onSave() {
		super.onSave();
		// negative capacity override means "not set" and is stored as null
		if (capacityOverride != null && capacityOverride < 0) {
			capacityOverride = null;
		}
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Pushes every editable field into the property sheet under the category "Conveyor", with
		// lower bounds such as 0.01 for transferSpeed, -1 for defaultOutputPort and -360 to 360
		// for transferRotation. The property names must match those read in onPropertiesChanged.
		setStringProperty("mechanicalName", mechanicalName, "Conveyor");
		setIntegerProperty("panel", panel, 0, "Conveyor");
		setStringProperty("hostName", hostName, "Conveyor");
		setDoubleProperty("transferSpeed", transferSpeed, 0.01, "Conveyor");
		setDoubleProperty("transferDistanceOverride", transferDistanceOverride, 0, "Conveyor");
		setIntegerProperty("transferTimeOverride", transferTimeOverride, 0, "Conveyor");
		setIntegerProperty("transferDelay0", transferDelay0, 0, "Conveyor");
		setIntegerProperty("transferDelay1", transferDelay1, 0, "Conveyor");
		setIntegerProperty("transferDelay2", transferDelay2, 0, "Conveyor");
		setDoubleProperty("transferRotation", transferRotation, -360, 360, "Conveyor");
		setBooleanProperty("parallelTransfer", parallelTransfer, "Conveyor");
		setBooleanProperty("lazyInput", lazyInput, "Conveyor");
		setIntegerProperty("defaultOutputPort", defaultOutputPort, -1, "Conveyor");
		setListProperty("inputChecks", inputChecks, "Conveyor", createPojoListProperty(AbstractConveyorInputCheck.class));
		setListProperty("outputChecks", outputChecks, "Conveyor", createPojoListProperty(AbstractConveyorOutputCheck.class));
		// The four channels are exposed as one "color" property.
		setColorProperty("color", colorR, colorG, colorB, colorT, "Conveyor");
		setBooleanProperty("mfsRelevant", mfsRelevant, "Conveyor");
		// The capacity property exists only while the field is non-null, and onPropertiesChanged
		// reads it back under the same condition.
		if (capacityOverride != null) {
			setIntegerProperty("capacityOverride", capacityOverride, "Conveyor");
		}
	}
	
	@Override
	public void onPropertiesChanged() {
		// Reads each property back by the same names used in onAttributesChanged; a renamed
		// property has to change in both places.
		mechanicalName = getStringProperty("mechanicalName");
		panel = getIntegerProperty("panel");
		hostName = getStringProperty("hostName");
		transferSpeed = getDoubleProperty("transferSpeed");
		transferDistanceOverride = getDoubleProperty("transferDistanceOverride");
		transferTimeOverride = getIntegerProperty("transferTimeOverride");
		transferDelay0 = getIntegerProperty("transferDelay0");
		transferDelay1 = getIntegerProperty("transferDelay1");
		transferDelay2 = getIntegerProperty("transferDelay2");
		transferRotation = getDoubleProperty("transferRotation");
		parallelTransfer = getBooleanProperty("parallelTransfer");
		lazyInput = getBooleanProperty("lazyInput");
		defaultOutputPort = getIntegerProperty("defaultOutputPort");
		inputChecks = getListProperty("inputChecks", AbstractConveyorInputCheck.class);
		outputChecks = getListProperty("outputChecks", AbstractConveyorOutputCheck.class);
		ColorProperty colorProperty = getColorProperty("color");
		// A missing color property leaves the current channels untouched.
		if (colorProperty != null) {
			colorR = colorProperty.getRed();
			colorG = colorProperty.getGreen();
			colorB = colorProperty.getBlue();
			colorT = colorProperty.getAlpha();
		}
		mfsRelevant = getBooleanProperty("mfsRelevant");
		if (capacityOverride != null) {
			capacityOverride = getIntegerProperty("capacityOverride");
		}
		// The cached Color objects are rebuilt because the channels may have just changed.
		initiaseCustomColors();
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
	    try {
			// If cloning fails, the error is logged and null is returned, so callers must handle a
			// null result.
			return (AbstractConveyor) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}
	
	@Override
	public void onRotateLeft() {
		// A quarter turn swaps width and height; onRotateRight does the same swap, and both
		// refresh the property sheet afterwards.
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
		// Turns each check's entity id into an entity object. A check whose entity stays null is
		// reported by onValidate and skipped by checkInput and checkOutput.
		super.onReset();
		for (AbstractConveyorInputCheck e : inputChecks) {
			Entity entity = core.getEntityById(e.getEntityId());
			e.setEntity(entity);
		}
		for (AbstractConveyorOutputCheck e : outputChecks) {
			Entity entity = core.getEntityById(e.getEntityId());
			e.setEntity(entity);
		}
		// Any scanner from an earlier run is dropped; setErrorRobotScanner installs a new one.
		errorRobotScanner = null;
	}
	
	@Override
	public void onStarted() {
		// Registers this conveyor as observer of every resolved check entity, so changes on those
		// entities reach it; this relies on onReset having resolved the checks first.
		super.onStarted();
		for (AbstractConveyorInputCheck e : inputChecks) {
			if (e.getEntity() != null) {
				e.getEntity().addObserver(this);
			}
		}
		for (AbstractConveyorOutputCheck e : outputChecks) {
			if (e.getEntity() != null) {
				e.getEntity().addObserver(this);
			}
		}
	}
	
	@Override
	public void onTrigger(Entity from) {
		// Serial mode moves the first item only when no transfer of any kind is running. Every
		// output is tried in list order, and after each move the inputs are triggered so upstream
		// entities can offer their next item.
		if (!parallelTransfer && !isError() && hasItem() && !inTransfer()) {
			// general priority based conveyor behavior:
			Item item = getFirstItem();
			for (Entity output: outputs) {
				if (output.readyForInput(this, item)) {
					if (readyForOutput(output, item)) {
						long time = transferTime(output, item);
						moveItem(output, item, time);
						triggerInputs();
					}
				}
			}
		}
		// Parallel mode only needs the outgoing transfer to be idle, so an item may still be
		// arriving while the first one leaves.
		if (parallelTransfer && !isError() && hasItem() && !inOutputTransfer()) {
			// general priority based conveyor behavior:
			Item item = getFirstItem();
			for (Entity output: outputs) {
				if (output.readyForInput(this, item)) {
					if (readyForOutput(output, item)) {
						long time = transferTime(output, item);
						moveItem(output, item, time);
						triggerInputs();
					}
				}
			}
		}
		// With lazy input, an empty and idle conveyor actively triggers each input that holds an
		// item, because blockInput may have refused those items earlier.
		if (lazyInput && !isError() && !hasItem() && !inTransfer()) {
			// trigger input when conveyor is empty
			for (Entity input: inputs) {
				if (input.hasItem()) {
					triggerEntity(input, 0);
				}
			}
		}
	}
	
	@Override
	public void onDrawGhost(Graphics g, Viewport viewport) {
		// The fill with the faint custom ghost color is drawn only for an opaque conveyor with a
		// custom color; the outline is always drawn in the core ghost color.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent && isCustomColor()) {
			g.setColor(customGhostBackgroundColor);
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(core.entityGhostColor);
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}

	@Override
	public void moveItem(Entity output, Item item, long time) {
		// An item moving within this same entity keeps its rotation; for example, 30 degrees plus
		// a transferRotation of 90 gives 120 on the next entity.
		if (output != this) {
			item.setRotation(item.getRotation() + transferRotation);
		}
		super.moveItem(output, item, time);
	}
	
	// -- ready ----------
	
	@Override
	public int nextOutputPort() {
        // by default use the default output port for the first item
        // Note: overwrite this method in concrete implementations depending on the state (item) of the entity
		return nextOutputPort(getFirstItem());
	}
	
	public int nextOutputPort(Item item) {
        // by default use the default output port if there is an item
        // Note: overwrite this method in concrete implementations depending on the state (item) of the entity
		if (item != null) {
			return defaultOutputPort;
		}
		else {
			return -1;
		}
	}

	/**
	 * Checks run from cheapest veto to mode-specific state. In serial mode any held item, error or
	 * transfer blocks input. In parallel mode a held item is acceptable only while it is already
	 * leaving, and any running input transfer blocks.
	 */
	public boolean readyForInputTransfer(Item item) {
		if (blockInput(item)) {
			return false;
		}
		if (!checkInput()) {
			return false;
		}
		if (item != null && item.isMoving()) {
			// item is already in transfer
			return false;
		}
		if (!parallelTransfer && (hasItem() || isError() || inTransfer())) {
			return false;
		}
		if (parallelTransfer && ((hasItem() && !inOutputTransfer()) || isError() || inInputTransfer())) {
			return false;
		}
		return true; 
	}
	
	/**
	 * Besides this conveyor's own state, an input must also give way when another input offers a
	 * waiting, not yet moving item of higher priority that could leave right now.
	 */
	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (!readyForInputTransfer(item)) {
			return false;
		}
		for (Entity otherInput : getInputs()) {
			if (otherInput != input) {
				Item otherItem = otherInput.getFirstItem();
				// comparePriority(otherItem, item) < 0 means that otherItem wins, so the current
				// input is refused for now.
				if (otherItem != null && !otherItem.isMoving()
						&& comparePriority(otherItem, item) < 0 
						&& otherInput.readyForOutput(this, otherItem)) {
					// other item has higher priority than this item
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// check output conveyor:
		if (output instanceof AbstractConveyor) {
			AbstractConveyor other = (AbstractConveyor) output;
			if (other.blockInput(item)) {
				return false;
			}
		}
		// output checks:
		if (!checkOutput(item)) {
			return false;
		}
		// The item must be on this conveyor and at rest, and the target must be on the port chosen
		// by nextOutputPort. A null output skips the port test; the two conditions differ only in
		// whether any transfer or only an output transfer blocks.
		if (!parallelTransfer && hasItem(item) && !isError() && !item.isMoving() && !inTransfer() && (output== null || getOutputPort(output) == nextOutputPort())) {
			return true;
		}
		if (parallelTransfer && hasItem(item) && !isError() && !item.isMoving() && !inOutputTransfer() && (output== null || getOutputPort(output) == nextOutputPort())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compare input and output priority between two items.
	 * 
	 * @param o1 item 1
	 * @param o2 item 2
	 * @return negative value if o1 has higher priority than o2,
	 *         zero value if o1 and o2 have same priority, 
	 *         and a positive value if o1 has lower priority than o2.
	 * 
	 */
	public int comparePriority(Item o1, Item o2) {
		// Can be overridden to change which competing item readyForInput lets through first.
		return LastInputTimeComparator.items().compare(o1, o2);
	}

	/**
	 * Block item input to this entity depending on the item and
	 * next output location.
	 * 
	 * @param item item
	 * @return true if the input is blocked for the item
	 */
	public boolean blockInput(Item item) {
		// Example: with lazy input, if the item's next port is 0 and the entity on port 0 holds an
		// item, input is blocked. When no output entity is found for the port, input is not
		// blocked.
		if (lazyInput) {
			int outputPort = nextOutputPort(item);
			Entity outputEntity = getOutputEntity(outputPort);
			if (outputEntity != null && (outputEntity.isError() || outputEntity.hasItem() || outputEntity.inTransfer())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Method is called to check whether the entity is ready for input.
	 * Concrete implementations can overwrite this method to add additional criteria, e.g. the state
	 * of machines, buffers, or conveyors.
	 * 
	 * For convenience sake input checks can be handled in the input check list of
	 * the conveyor instead.
	 * 
	 * @return true if for input is allow
	 */
	public boolean checkInput() {
		// Each flag of a check is tested on its own, and the first condition that holds refuses
		// input; checks with an unresolved entity are ignored.
		if (!inputChecks.isEmpty()) {
			for (AbstractConveyorInputCheck check : inputChecks) {
				Entity e = check.getEntity();
				if (e != null) {
					if (check.isOccupation() && e.hasItem()) {
						return false;
					}
					if (check.isTransfer() && e.inInputTransfer()) {
						return false;
					}
					if (check.isError() && e.isError()) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Also guards checkOutput, whose getEntity() calls are reached only when this returns true.
	 */
	public boolean isOutputCheckApplicable(Item item, AbstractConveyorOutputCheck check) {
		// by default the output check applies to all items on for this conveyor
		// concrete implementations can implement functionality to return false for 
		// output checks that do not apply to some items. 
		return check.getEntity() != null;
	}
	
	/**
	 * Method is called to check whether the entity is ready for output.
	 * Concrete implementations can overwrite this method to add additional criteria, e.g. the state
	 * of machines, buffers, or conveyors.
	 *
	 * For convenience sake output checks can be handled in the output check list of 
	 * the conveyor instead.
	 *
	 * @return true if output output is allow
	 */
	@Deprecated
	public boolean checkOutput() {
		// Evaluates the output checks for the first item held.
		if (!outputChecks.isEmpty()) {
			return checkOutput(getFirstItem());
		}
		return true;
	}
	
	/**
	 * Method is called to check whether the entity is ready for output.
	 * Concrete implementations can overwrite this method to add additional criteria, e.g. the state
	 * of machines, buffers, or conveyors.
	 *
	 * For convenience sake output checks can be handled in the output check list of 
	 * the conveyor instead.
	 * 
	 * @param item item
	 *
	 * @return true if output output is allow
	 */

	public boolean checkOutput(Item item) {
		// An occupation check refuses output whenever the entity holds an item. The optimistic
		// variant refuses it only if that entity's first item is not moving, so an item already
		// leaving there does not block.
		if (!outputChecks.isEmpty()) {
			for (AbstractConveyorOutputCheck check : outputChecks) {
				if (isOutputCheckApplicable(item, check)) {
					if (check.isOccupation() && check.getEntity().hasItem()) {
						return false;
					}
					if (check.isOccOptimistic() && check.getEntity().hasItem() && !check.getEntity().getFirstItem().isMoving()) {
						return false;
					}
					if (check.isTransfer() && check.getEntity().inInputTransfer()) {
						return false;
					}
					if (check.isError() && check.getEntity().isError()) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	// -- transfer ----------
	
	public long transferTime(Entity output, Item item) {
		// Example: 1.2 m at 0.3 m/s gives 4000 ms; on port 1 with transferDelay1 = 500 this
		// becomes 4500. The result is finally raised to the target's minimum input transfer time.
		long time;
		if (transferTimeOverride > 0) {
			time = transferTimeOverride;
		}
		else {
			time = (long) (distanceTo(item, output) * 1000 / transferSpeed);
			if (getOutputPort(output) == 0) {
				time += transferDelay0;
			}
			if (getOutputPort(output) == 1) {
				time += transferDelay1;
			}
			if (getOutputPort(output) == 2) {
				time += transferDelay2;
			}
		}
		time = Math.max(time, output.getMinimumInputTransferTime());
		return time;
	}
	
	@Override
	public double distanceTo(Item item, Entity tgt) {
		// A non-positive override falls back to the base distance. Over a teleport link the
		// override itself is the distance.
		if (transferDistanceOverride <= 0) {
			return super.distanceTo(item, tgt);
		}
		MfsRichLink richLink = getRichLink(tgt);
		if (richLink != null && richLink.isTeleport()) {
			return transferDistanceOverride;
		}
		/*
		 * Calculate coordinates for override.
		 */
		double srcX = item.getEntity().getInterpolatedPosx();
		// Example: target 4 m from the source along x with an override of 1 gives rescale 0.25,
		// placing the virtual target 1 m from the source in the same direction.
		double srcY = item.getEntity().getInterpolatedPosy();
		double srcZ = item.getEntity().getInterpolatedPosz();
		double dX = tgt.getInterpolatedPosx() - srcX;
		double dY = tgt.getInterpolatedPosy() - srcY;
		double dZ = tgt.getInterpolatedPosz() - srcZ;
		double rescale = transferDistanceOverride / Math.sqrt(dX * dX + dY * dY + dZ * dZ);
		double tgtX = srcX + dX * rescale;
		double tgtY = srcY + dY * rescale;
		double tgtZ = srcZ + dZ * rescale; 
		
		/*
		 * Calculate distance between src and tgt, taking into account item offset,
		 * items offset on both ends, and z difference.
		 */
		double x1 = srcX + item.getInterpolatedPosx();
		double y1 = srcY + item.getInterpolatedPosy();
		double z1 = srcZ + item.getInterpolatedPosz();
		double x2 = tgtX + tgt.getInputOffsetx(this, item);
		double y2 = tgtY + tgt.getInputOffsety(this, item);
		double z2 = tgtZ + tgt.getInputOffsetz(this, item);
		return MathUtils.distance(x1, y1, z1, x2, y2, z2);
	}
	
	@Override
	public long getMinimumInputTransferTime() {
		// if the conveyor has an item on it, then prevent 
		// input until the last item is transferred
		long result = 0;
		// Returns the largest remaining move time among items still moving, or 0 if none are
		// moving. For example, items stopping 300 and 1500 time units from now give 1500, which
		// transferTime uses as a lower bound for inputs to this conveyor.
		for (Item item : items) {
			if (item != null && item.isMoving()) {
				long time = item.getMoveStopTime() - core.now();
				if (time > result) {
					result = time;
				}
			}
		}
		return result;
	}
	
	// -- colors ----------
	
	@Override
	public Color getBackgroundColor() {
		// Error takes precedence over occupancy, and occupancy over the idle color.
		if (isError()) {
			return core.entityErrorColor;
		}
		if (hasItem()) {
			return core.entityOccupiedColor1;
		}
		return getBackgroundColorIdle();
	}
	
	/**
	 * Returns the cached custom background when set, otherwise the core idle color.
	 */
	public Color getBackgroundColorIdle() {
		if (isCustomColor()) {
			return customBackgroundColor;
		}
		return core.entityIdleColor;
	}

	public Color getTextColor() {
		if (isCustomColor()) {
			return customTextColor;
		}
		return core.entityLineColor;
	}
	
	// -- tool tip ----------
	
	@Override
	public String getToolTip() {
		return super.getToolTip()
				+ "<br>error=" + isError()
				+ "<br>item=" + getFirstItem();
	}
	
	// -- validation ----------

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// An empty mechanical name gets the default severity, while an unresolved check entity is
		// reported as HIGH; the latter relies on onReset having resolved the checks.
		if (mechanicalName.isEmpty()) {
			results.add(new ValidationMessage(this, "mechanicalName", "mechanical name is empty"));
		}
		for (AbstractConveyorInputCheck e : inputChecks) {
			if (e.getEntity() == null) {
				results.add(new ValidationMessage(this, "inputChecks", "no entity found for entity id " + e.getEntityId(), ValidationMessage.Severity.HIGH));
			}
		}
		for (AbstractConveyorOutputCheck e : outputChecks) {
			if (e.getEntity() == null) {
				results.add(new ValidationMessage(this, "outputChecks", "no entity found for entity id " + e.getEntityId(), ValidationMessage.Severity.HIGH));
			}
		}
	}
	
	// -- draw ----------

	public void fillPolygon(Graphics g) {
		// Uses the polygon arrays filled by the last getViewportPolygon call, so drawPolygon
		// computes them first.
		if (!isTransparent()) {
			// background:
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
	}
	
	public void drawPolygon(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		fillPolygon(g);
		Color foregroundColor = getForegroundColor();
		g.setColor(foregroundColor);
		// Outside visualisation mode only the plain outline is drawn.
		if (!core.isVisuMode()) {
			g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
			return;
		}
		// Alpha 0x10 makes edges that face a neighbour nearly invisible.
		int alpha = 0x10;
		Line2D neighborEdge = null;
		for (int i = 0; i < xpointsi.length; i++) {
			// The modulo closes the polygon by joining the last vertex back to the first.
			Line2D edge = new Line2D.Double(xpointsi[i], ypointsi[i], xpointsi[(i + 1) % xpointsi.length], ypointsi[(i + 1) % xpointsi.length]);
			neighborEdge = getNeighborEdge(viewport, outputs, edge, false);
			// Toward an output neighbour, the gap between the facing edges is filled
			// half-transparently and then bounded by full-color lines, so the two conveyors appear
			// joined.
			if (neighborEdge != null) {
				// Keeps the background RGB and replaces its alpha with 0x80.
				g.setColor(new Color((getBackgroundColor().getRGB() & 0xffffff) + 0x80000000, true));
				Polygon connectingArea = new Polygon();
				connectingArea.addPoint((int) edge.getX1(), (int) edge.getY1());
				connectingArea.addPoint((int) edge.getX2(), (int) edge.getY2());
				connectingArea.addPoint((int) neighborEdge.getX1(), (int) neighborEdge.getY1());
				connectingArea.addPoint((int) neighborEdge.getX2(), (int) neighborEdge.getY2());
				g.fillPolygon(connectingArea);
				g.setColor(new Color((foregroundColor.getRGB() & 0xffffff) + (alpha << 24), true));
				g.drawLine((int) edge.getX1(), (int) edge.getY1(), (int) edge.getX2(), (int) edge.getY2());
				g.drawLine((int) neighborEdge.getX1(), (int) neighborEdge.getY1(), (int) neighborEdge.getX2(), (int) neighborEdge.getY2());
				g.setColor(foregroundColor);
				// These lines join the ends of the two facing edges and form the outer sides of
				// the filled gap.
				g.drawLine((int) edge.getX2(), (int) edge.getY2(), (int) neighborEdge.getX1(), (int) neighborEdge.getY1());
				g.drawLine((int) edge.getX1(), (int) edge.getY1(), (int) neighborEdge.getX2(), (int) neighborEdge.getY2());
			} else {
				// Toward an input neighbour only the facing edges are faded; no gap fill is drawn
				// here.
				neighborEdge = getNeighborEdge(viewport, inputs, edge, true);
				if (neighborEdge != null) {
					g.setColor(new Color((foregroundColor.getRGB() & 0xffffff) + (alpha << 24), true));
					g.drawLine((int) edge.getX1(), (int) edge.getY1(), (int) edge.getX2(), (int) edge.getY2());
					g.drawLine((int) neighborEdge.getX1(), (int) neighborEdge.getY1(), (int) neighborEdge.getX2(), (int) neighborEdge.getY2());
					g.setColor(foregroundColor);
				} else {
					g.drawLine(xpointsi[i], ypointsi[i], xpointsi[(i + 1) % xpointsi.length], ypointsi[(i + 1) % xpointsi.length]);
				}
			}
		}
	}
	
	public Point getConnectionPoint (Viewport viewport, boolean input) {
		// The base connection point is the entity's centre in viewport coordinates; the input flag
		// is not used here.
		double px1 = getInterpolatedPosx();
		double py1 = getInterpolatedPosy();
		int x1 = viewport.transformXToViewport(px1); 
		int y1 = viewport.transformYToViewport(py1);
		return new Point (x1, y1);
	}
	
	public boolean isFullyAttachedNeighbour() {
		// Returning false in a subclass turns off neighbour edge detection for that conveyor.
		return true;
	}
	
	public Line2D getNeighborEdge(Viewport viewport, List<Entity> linked, Line2D edge, boolean input) {
		// Draws a line from this centre to each conveyor neighbour's centre. If it crosses the
		// given edge, the neighbour's edge crossed by the same line is returned; the first match
		// ends the search.
		if (!isFullyAttachedNeighbour()) {
			return null;
		}
		Point2D source = getConnectionPoint(viewport, input);
		for (int i = 0; i < linked.size(); i++) {
			Entity link = linked.get(i);
			if (link instanceof AbstractConveyor) {
				AbstractConveyor neighbor = (AbstractConveyor) link;
				if (!neighbor.isFullyAttachedNeighbour()) {
					// A neighbour that is not fully attached, or a teleport link, ends the whole
					// search with null rather than moving on to the next neighbour.
					return null;
				}
				MfsRichLink richLink = getRichLink(link);
				if (richLink != null && richLink.isTeleport()) {
					return null;
				}
				Point2D dest = neighbor.getConnectionPoint(viewport, !input);
				Line2D connection = new Line2D.Double(source, dest);
				if (connection.intersectsLine(edge)) {
					// The neighbour polygon is read into arrays of four corners.
					int[] xpointsiN = new int[4];
					int[] ypointsiN = new int[4];
					neighbor.getViewportPolygon(viewport, xpointsiN, ypointsiN);
					for (int j = 0; j < xpointsi.length; j++) {
						Line2D edgeN = new Line2D.Double(xpointsiN[j], ypointsiN[j], xpointsiN[(j + 1) % xpointsiN.length], ypointsiN[(j + 1) % xpointsiN.length]);
						if (connection.intersectsLine(edgeN)) {
							return edgeN;
						}
					}
				}
			}
		}
		return null;
	}
	
	// -- getter/setter ----------
	
	public boolean isRandomScannerError() {
		// Without an installed scanner no random scanner error is reported.
		if (errorRobotScanner == null) {
			return false;
		}
		return errorRobotScanner.isRandomScannerError(this);
	}
	
	public ErrorRobotScanner getErrorRobotScanner() {
		return errorRobotScanner;
	}

	public void setErrorRobotScanner(ErrorRobotScanner errorRobotScanner) {
		this.errorRobotScanner = errorRobotScanner;
	}
	
	public String getMechanicalName() {
		return mechanicalName;
	}

	public void setMechanicalName(String mechanicalName) {
		this.mechanicalName = mechanicalName;
	}

	public int getPanel() {
		return panel;
	}

	public void setPanel(int panel) {
		this.panel = panel;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public double getTransferSpeed() {
		return transferSpeed;
	}

	public void setTransferSpeed(double transferSpeed) {
		this.transferSpeed = transferSpeed;
	}

	public double getTransferDistanceOverride() {
		return transferDistanceOverride;
	}

	public void setTransferDistanceOverride(double transferDistanceOverride) {
		this.transferDistanceOverride = transferDistanceOverride;
	}

	public int getTransferTimeOverride() {
		return transferTimeOverride;
	}

	public void setTransferTimeOverride(int transferTimeOverride) {
		this.transferTimeOverride = transferTimeOverride;
	}

	public int getTransferDelay0() {
		return transferDelay0;
	}

	public void setTransferDelay0(int transferDelay0) {
		this.transferDelay0 = transferDelay0;
	}

	public int getTransferDelay1() {
		return transferDelay1;
	}

	public void setTransferDelay1(int transferDelay1) {
		this.transferDelay1 = transferDelay1;
	}

	public int getTransferDelay2() {
		return transferDelay2;
	}

	public void setTransferDelay2(int transferDelay2) {
		this.transferDelay2 = transferDelay2;
	}

	public double getTransferRotation() {
		return transferRotation;
	}

	public void setTransferRotation(double transferRotation) {
		this.transferRotation = transferRotation;
	}

	public boolean isParallelTransfer() {
		return parallelTransfer;
	}

	public void setParallelTransfer(boolean parallelTransfer) {
		this.parallelTransfer = parallelTransfer;
	}

	public boolean isLazyInput() {
		return lazyInput;
	}

	public void setLazyInput(boolean lazyInput) {
		this.lazyInput = lazyInput;
	}

	public int getDefaultOutputPort() {
		return defaultOutputPort;
	}

	public void setDefaultOutputPort(int defaultOutputPort) {
		this.defaultOutputPort = defaultOutputPort;
	}

	public List<AbstractConveyorInputCheck> getInputChecks() {
		return inputChecks;
	}

	public void setInputChecks(List<AbstractConveyorInputCheck> inputChecks) {
		this.inputChecks = inputChecks;
	}

	public List<AbstractConveyorOutputCheck> getOutputChecks() {
		return outputChecks;
	}

	public void setOutputChecks(List<AbstractConveyorOutputCheck> outputChecks) {
		this.outputChecks = outputChecks;
	}
	
	public void initiaseCustomColors() {
		// Runs only when a custom color is set; otherwise the cached colors are not used, because
		// every getter checks isCustomColor first. The ghost alpha uses integer division, so 200
		// becomes 20.
		if (isCustomColor()) {
			customBackgroundColor = new Color(getColorR(), colorG, colorB, colorT);
			customGhostBackgroundColor = new Color(getColorR(), colorG, colorB, colorT / 10);
			customTextColor = DrawUtils.calcTextColor(customBackgroundColor);
		}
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
		// Any channel other than 255 makes the color custom; for example, white with alpha 128
		// counts as custom.
		return colorR != 255 || colorG != 255 || colorB != 255 || colorT != 255;
	}

	public boolean isMfsRelevant() {
		return mfsRelevant;
	}

	public void setMfsRelevant(boolean mfsRelevant) {
		this.mfsRelevant = mfsRelevant;
	}

	// -- WMS properties getter/setter ----------

	@Deprecated
	public String getConveyorStation() {
		// The legacy field is returned only while no configuration exists; after migration
		// configuration 0 answers.
		if (conveyorStationConfigurations.isEmpty()) {
			return conveyorStation;
		}

		return conveyorStationConfigurations.get(0).getConveyorStation();
	}

	@Deprecated
	public String getTransferLocationKind() {
		// Same fallback as getConveyorStation, for the transfer location kind.
		if (conveyorStationConfigurations.isEmpty()) {
			return transferLocationKind;
		}

		return conveyorStationConfigurations.get(0).getTransferLocationKind();
	}

	public List<ConveyorStationConfiguration> getConveyorStationConfigurations() {
		return conveyorStationConfigurations;
	}

	public void setConveyorStationConfigurations(List<ConveyorStationConfiguration> configuration) {
		conveyorStationConfigurations = configuration;
	}
	
	public boolean getTcmIgnoreVertex() {
		return tcmIgnoreVertex;
	}
	
	public void setTcmIgnoreVertex(boolean ignoreVertex) {
		tcmIgnoreVertex = ignoreVertex;
	}

	public int getCapacityOverride() {
		// A null field, as left by onSave, is reported as -1, the not-set value.
		return capacityOverride == null ? -1 : capacityOverride;
	}

	public void setCapacityOverride(int capacity) {
		capacityOverride = capacity;
	}
	
	public String[] getOutputConveyorIdAllowedValues() {
		// Keeps, in output order, only the outputs that are conveyors and returns their ids.
		return outputs.stream()
				.filter(AbstractConveyor.class::isInstance)
				.map(Entity::getId)
				.collect(Collectors.toList()).toArray(new String[0]);
	}
	
	public String[] getOutputConveyorAliasesAllowedValues() {
		// Same filter as above, returning alias ids instead.
		return outputs.stream()
				.filter(AbstractConveyor.class::isInstance)
				.map(Entity::getAliasId)
				.collect(Collectors.toList()).toArray(new String[0]);
	}

	@Override
	public boolean hasWmsProperties() {
		// Always true for conveyors.
		return true;
	}
}
