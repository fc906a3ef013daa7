package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.EntityGroupNameReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.CoreUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstruction;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties("luIdChangePossible")
abstract public class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {

    private static final long serialVersionUID = 1L;

    public static final String DIR_SUFFIX = "-DIR";

    @StringProperty(category = "SDXP Conveyor", tooltip="conveyor system identifier, e.g. F01 or C02")
    protected String conveyorSystem;

    @StringProperty(category = "SDXP Conveyor", key = KEY_FUNCTIONPOINT, allowEmpty = false, tooltip="function point, e.g. conveyor number.<br>"
            + "typically a number but may be alphanumeric for project-specific purposes")
    @JsonAlias("functionPointNumber")
    protected String functionPoint;
    protected static final String KEY_FUNCTIONPOINT = "functionPoint";

    @Deprecated
    protected transient int functionPointNumber; // old name

    /**
     * Written even when empty, so an empty position survives saving and loading instead of coming
     * back null and being replaced with the old int value in onLoad.
     */
    @StringProperty(category = "SDXP Conveyor", key = KEY_FUNCTIONPOINTPOS, tooltip="function point position.<br>"
            + "typically a number but may be alphanumeric (or empty) for project-specific purposes")
    @JsonAlias("functionPointPosition")
    @JsonInclude(Include.ALWAYS)
    protected String functionPointPos;
    protected static final String KEY_FUNCTIONPOINTPOS = "functionPointPosition";

    @Deprecated
    protected transient int functionPointPosition; // old name

    // manual fault area index for LOCINF / PLASTA telegrams
    // 0 = use automatically created index
    @JsonInclude(Include.NON_DEFAULT)
    @IntegerProperty(category = "SDXP Conveyor", key = "faultAreaIndex", min = 0, tooltip="(optional) fault area index for LOCINF and PLASTA telegrams:<br>"
            + "- 0= (default) antSim will define a unique fault area index value at runtime<br>"
            + "- vaue greater than 0= manually defined value (for testing)")
    protected int manualFaultAreaIndex = 0;


    @BooleanProperty(category = "SDXP Conveyor", tooltip="is the SOC able to stop this conveyor, i.e. is it possible to stop items here?")
    protected boolean ableToStop = true;

    @BooleanProperty(category = "SDXP Conveyor", tooltip="does the SOC track LU id (barcode) from the previous conveyor?<br>"
            + "Tracking is implicit within the scope of reporting points.")
    protected boolean luIdTracking;

    @JsonInclude(Include.NON_DEFAULT)
    @JsonProperty(defaultValue = "1")
    @PropertyTooltip("TCP connection number which is used by a communication point at this conveyor.<br>"
            + "In the case of overlapping reporting points, configure the same connection for each one.")
    @IntegerProperty(category = "SDXP Conveyor", min = 1, max = 99)
    private int tcpConnection = 1;
    
    @JsonInclude(Include.NON_EMPTY)
    @EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "distributor", serializeIf = "hasFlowDistributor")
    protected CsFlowDistributor flowDistributor;

	@JsonInclude(Include.NON_EMPTY)
    @EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "merge", serializeIf = "hasFlowMerge")
    protected CsFlowMerge flowMerge;

	@JsonInclude(Include.NON_EMPTY)
	@ListProperty(category = "SDXP Conveyor", clazz = CsActionGenericProcess.class, tooltip="list of simple actions defined for this conveyor")
	protected List<CsActionGenericProcess> simpleActions;

    @JsonInclude(Include.NON_DEFAULT)
    @StringProperty(category = "SDXP Conveyor", allowed = { "", "expected", "ignore" }, tooltip="SOC config: how an LU removed from this conveyor is reported with LUDISA:<br>"
            + "- <empty> (default) - an LU removed here is unexpected disappeared,<br>"
            + "- expected - an LU removed here is expected diappeared,<br>"
            + "- ignore - suppress sending of LUDISA for LU removed from this conveyor.")
    protected String luDisappearedExpected;

    @JsonInclude(Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP Conveyor", tooltip="trigger request LU info (send LUIREQ telegram to MFS) here")
    protected boolean requestLuInfo;


    @JsonInclude(Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP ReportingPoint", tooltip="is this conveyor a ReportingPoint?")
    protected boolean reportingPoint;
	@StashProperty
	@EmbeddedProperties(key = "RP", category = "SDXP ReportingPoint", serializeIf = "isReportingPoint")
	protected CsReportingPointParam rpParam;

	
    @JsonInclude(Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP PointOfInterest", tooltip="is this conveyor a PointOfInterest?")
    protected boolean pointOfInterest;
	@StashProperty
	@EmbeddedProperties(key = "POI", category = "SDXP PointOfInterest", serializeIf = "isPointOfInterest")
	protected CsPointOfInterestParam poiParam;

	
    @JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(category="SDXP DirectionMark")
	@PropertyTooltip("is this conveyor a DirectionMark (possible direction/target at a ReportingPoint)?")
	protected boolean directionMark;
	protected static final String KEY_DIRECTIONMARK = "directionMark";
	@StashProperty
	@EmbeddedProperties(key = "DIR", category = "SDXP DirectionMark", serializeIf = "isDirectionMark")
	protected CsDirectionParam dirParam;
	

	static final String KEYPREFIX_DIR = "DIR";

    public static final String COMMUNICATIONPOINT_CATEGORY = "SDXP CommunicationPoint";
	@StashProperty
	@EmbeddedProperties(key = "_", category = COMMUNICATIONPOINT_CATEGORY, serializeIf = "isCommunicationPointOrDirectionMark")
	protected CsCommunicationPointParam commPointParam;


    public static final String SEGMENT_CATEGORY = "SDXP Segment / TransferPoint";
	@StashProperty
	@EmbeddedProperties(key = "SP", category = SEGMENT_CATEGORY, nullable = true)
	protected CsSegmentParam segParam;

    @JsonInclude(Include.NON_DEFAULT)
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Fill Level", serializeIf = "hasFillLevelParam")
    protected CsFillLevelParam fillLevelParam;
	
    @JsonInclude(Include.NON_DEFAULT)
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Sensors")
	protected CsSensors sensors;

    @JsonInclude(Include.NON_DEFAULT)
	@EmbeddedProperties(key = "_", category = "SDXP Item Defaults")
	protected CsItemDefaults itemDefaults;


	@EntityGroupNameReference
	@JsonInclude(Include.NON_DEFAULT)
	@StringProperty(category = "SDXP Conveyor", allowedProvider = "groupNames", allowOther = true, tooltip="List of capacity control areas to observe.<br>Changes in one of the areas will trigger this entity.")
	protected List<String> observedAreas;
	
	@JsonInclude(Include.NON_DEFAULT)
	@StringProperty(category = "SDXP Conveyor", allowedProvider = "plantVariabless", allowOther = true, tooltip="List of plant variables to observe.<br>Changes in the value of one of these variables will trigger this entity.")
	protected List<String> observedPlantVariables;
	

	protected transient SdxpConveyorController controller;
	protected transient List<SdxpCsArea> areas;
	protected transient Map<String, AbstractCsPlugin> plugins;
	protected transient List<String> drawDetails;
	
	protected transient Map<String, AbstractSdxpConveyor> reachableDirections;
	protected transient Map<String, Set<String>> reachableDirectionsByInput;
    protected transient Map<String, AbstractSdxpConveyor> reportingPoints;
	protected transient List<AbstractSdxpConveyor> conveyorsOfReportingPoint;
	@RuntimeState
	protected transient Map<String, CsTelegramQueue> telegramQueues;
	@RuntimeState
	protected transient Map<String, SdxpCsRpInstructionStructure> instructions;
	
	// action point
	protected transient boolean actionPoint;
	@RuntimeState
	protected transient SdxpCsActionPointInstruction actionInstruction;
	@RuntimeState
	protected transient Map<String, String> actionResults;
	@RuntimeState
	protected transient SdxpCsActionPointInstructionReply lastActionReply;

	@RuntimeState
	protected transient int faultAreaIndex;

	protected transient String oldAliasId;
	protected transient String locationMark;
	@RuntimeState
	protected transient CsFillLevelInfo fillLevel;
	@RuntimeState
	protected transient boolean fillLevelPossiblyChanged;

	protected transient SdxpCsLuErrorStructure forcedErrors;
	protected transient boolean forcedScannerError;
	protected transient boolean forcedFurtherIdsError;
	protected transient Map<String, String> forcedActionResult;
	protected transient Map<String, Integer> forcedLuDimension;

	@RuntimeState
 	protected transient long generatedLuIdSeq;
	protected transient String drawDetailsFlags;
	
	protected transient AbstractSdxpConveyor master;
	protected transient LinkedList<AbstractSdxpConveyor> slaves;
	protected transient AbstractSdxpConveyor moverOutput;
	protected transient Set<AbstractSdxpConveyor> moverOutputs;

	// virtual reporting point
	protected transient AbstractSdxpConveyor virtualReportingPoint;
	protected transient SdxpCsArea virtualReportingPointArea;
	protected transient AbstractSdxpConveyor virtualReportingPointLoopDirection;

	@RuntimeState
	protected transient List<SdxpCsArea> areaWaitingList;
	protected transient Set<SdxpCsArea> notAllowedAreas;

	protected transient Integer lhErrorSlotIdx;
	

	/**
	 * Every embedded parameter object except segParam is created here, which clone relies on when
	 * copying them without null checks.
	 */
	public AbstractSdxpConveyor() {
        manualFaultAreaIndex = 0;
        ableToStop     = true;
        flowDistributor = new CsFlowDistributor();
        flowMerge = new CsFlowMerge();
			rpParam = new CsReportingPointParam();
			poiParam = new CsPointOfInterestParam();
			commPointParam = new CsCommunicationPointParam();
			dirParam = new CsDirectionParam();
			fillLevelParam = new CsFillLevelParam();
        sensors        = new CsSensors();
        itemDefaults   = new CsItemDefaults();
		simpleActions = new ArrayList<>();
	}


	@Override
	public AbstractSdxpConveyor clone() {
		try {
			AbstractSdxpConveyor entity = (AbstractSdxpConveyor)super.clone();

			entity.flowDistributor = flowDistributor.clone();
			entity.flowMerge = flowMerge.clone();
			entity.rpParam = rpParam.clone();
			entity.poiParam = poiParam.clone();
			entity.commPointParam = commPointParam.clone();
			entity.dirParam = dirParam.clone();
			entity.fillLevelParam = fillLevelParam.clone();
	        entity.sensors = sensors.clone();
	        entity.itemDefaults = itemDefaults.clone();
			// Only the list is copied; the CsActionGenericProcess elements are shared with the
			// original.
			entity.simpleActions = new ArrayList<>(simpleActions);
			// segParam may be null, so it is only cloned when present.
			if (segParam != null)
				entity.segParam = segParam.clone();

			return entity;
		} catch (Exception e) {
			// On failure the error is logged and null is returned instead of throwing.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	
	@Override
	public String getCategory() {
		return "SDXP";
	}


	@Override
	public String getAliasId() {
		return getAliasId(conveyorSystem, functionPoint, functionPointPos);
	}
	
	public String getLocationMark() {
		return locationMark;
	}
	
	/**
	 * The int position is always turned into text, so position 0 gives "F01/22/0", never a
	 * two-part alias.
	 */
	@Deprecated
	public String getAliasId(String cs, int fn, int fp) {
		return getAliasId(cs, String.valueOf(fn), String.valueOf(fp));
	}
	

	@Deprecated
	public String getAliasId(String cs, String fn, int fp) {
		return getAliasId(cs, fn, String.valueOf(fp));
	}

	/**
	 * A null conveyor system gives an empty first segment; a null or empty position drops the
	 * third segment, e.g. ("F01","22","1") gives "F01/22/1" and ("F01","22","") gives "F01/22".
	 */
	public String getAliasId(String cs, String fn, String fp) {
		if (fp == null || fp.isEmpty()) {
			return (cs == null ? "" : cs) + "/" + fn;
		}

		return (cs == null ? "" : cs) + "/" + fn + "/" + fp;
	}

	
	/**
	 * Ids with these prefixes count as automatic and may be replaced by checkSetAliasIdAsEntityId.
	 */
	public boolean isGeneratedEntityId() {
		if (id.startsWith("Sdxp") || id.startsWith("BinConveyor") || id.startsWith("PalletConveyor") || id.startsWith("TT08xxPalletConveyor"))
			return true;
		
		return false;
	}


	/**
	 * Also automatic: an id equal to the current or previous alias, or ending in "-DIR" as given
	 * to direction-mark slaves.
	 */
	public boolean isAutomaticEntityId() {
		if (isGeneratedEntityId())
			return true;
		
		if (id.equals(oldAliasId) || id.equals(getAliasId()))
			return true;
		
		if (id.endsWith(DIR_SUFFIX))
			return true;
		
		return false;
	}


	// check if all three positions are set: conveyor system, function point and position
	public boolean hasCompleteAliasId() {
		return hasCompleteAliasId(conveyorSystem, functionPoint, functionPointPos);
	}
	
	@Deprecated
	public boolean hasCompleteAliasId(String cs, int fn, int fp) {
		return hasCompleteAliasId(cs, String.valueOf(fn), String.valueOf(fp));
	}


	@Deprecated
	public boolean hasCompleteAliasId(String cs, String fn, int fp) {
		return hasCompleteAliasId(cs, fn, String.valueOf(fp));
	}

	
	public boolean hasCompleteAliasId(String cs, String fn, String fp) {

		return cs != null && !cs.isEmpty() && hasFunctionPoint(fn) && hasFunctionPointPos(fn, fp);
	}


	/**
	 * check if this conveyor can be a slave
	 * i.e. same valid function point but no function point position configured yet (or same function point position)
	 * and has only one output (with same function point / same function point position)
	 */
	public boolean isSlavePosition() {
		return getPossibleMaster() != null;
	}


	/**
	 * Master only with a position of its own and exactly one slave candidate among its inputs of
	 * the same function point; zero or two such inputs give false. The cast holds because
	 * isSameFunctionPoint only matches AbstractSdxpConveyor.
	 */
	public boolean isMasterPosition() {
		return hasFunctionPointPos() &&
		inputs
		// get inputs of the same function point
		.stream()
		.filter(this::isSameFunctionPoint)
		.map(AbstractSdxpConveyor.class::cast)
		// count the ones that can be slaves
		.filter(AbstractSdxpConveyor::isSlavePosition)
		.count() == 1;
	}


	public boolean isSameVirtualRoutingPoint(Entity entity) {

		// Compares by reference, so two conveyors that both have no virtual reporting point count
		// as the same.
		if (entity instanceof AbstractSdxpConveyor)
			return ((AbstractSdxpConveyor)entity).getVirtualReportingPoint() == virtualReportingPoint;
		else
			return false;
	}
	
	
	public boolean isSameFunctionPoint(Entity entity) {

		// Exact string comparison, so "022" and "22" are different function points; a conveyor
		// without its own conveyor system or function point never matches.
		if (entity instanceof AbstractSdxpConveyor)
			return conveyorSystem != null && hasFunctionPoint() && conveyorSystem.equals(((AbstractSdxpConveyor)entity).getConveyorSystem()) && functionPoint.equals(((AbstractSdxpConveyor)entity).getFunctionPoint());
		else
			return false;
	}


	public boolean isSameFunctionPointPosition(Entity entity) {

		if (isSameFunctionPoint(entity))
			return functionPointPos.equals(((AbstractSdxpConveyor)entity).getFunctionPointPos());
		else
			return false;
	}


	@Override
	public void onLoad() {
		super.onLoad();

		// Migrates data saved with the old int fields: an empty function point becomes the old
		// number, "0" if none was stored; a null position becomes the old position, but an empty
		// position is kept as the allowed value for no position.
		if (functionPoint == null || functionPoint.isEmpty())
			functionPoint = String.valueOf(functionPointNumber);
		if (functionPointPos == null)
			functionPointPos = String.valueOf(functionPointPosition);

		if (sensors != null) {
			sensors.onLoad();
		}
	}


	@Override
	public void onAttributesChanged() {
		// Defaults are filled before super so it never sees a null function point or position; a
		// new conveyor starts as function point "0", position "1".
		if (functionPoint == null)
			functionPoint = "0";
        if (functionPointPos == null)
            functionPointPos = "1";

		super.onAttributesChanged();
	}


    @Override
    public void onPropertiesChanged() {
    	// oldAliasId is taken before super runs and locationMark after it, so code reached during
    	// super sees the alias from before the change, and isAutomaticEntityId still accepts an id
    	// equal to that old alias.
    	oldAliasId = getAliasId();

    	super.onPropertiesChanged();
		locationMark = getAliasId();
    }


	@Override
	public Map<String, String> getPropertyTooltips() {
		Map<String, String> tooltips = super.getPropertyTooltips();

		String tooltip = tooltips.get("id");
		tooltip += ".<br>Note that for SDXP conveyors the id is automatically set to the function point name<br>"
				+ "e.g. F01/22/1 (conveyor system / function point number / position)<br>"
				+ "as long as these three properties are all configured.<br>";
		
		tooltips.put("id" , tooltip);

		// legacy 
		tooltips.put("defaultOutputPort", "legacy property, not used for SDXP conveyors");
		
		return tooltips;
	}
	

	/**
	 * Follows the chain of single outputs with the same conveyor system and function point;
	 * returns null as soon as there is not exactly one output or the output belongs to another
	 * function point.
	 */
	private AbstractSdxpConveyor getPossibleMaster() {
		
		if (outputs.size() == 1 && isSameFunctionPoint(outputs.get(0))) {
			AbstractSdxpConveyor output = (AbstractSdxpConveyor)outputs.get(0);

			// An output without a position is skipped and the search goes on behind it, so
			// unpositioned conveyors can sit between a slave and its master.
			if (!output.hasFunctionPointPos()) {
				// check if the following ones have a FunctionPointPosition (for possible chaining)
				return output.getPossibleMaster();
			}
			
			// This conveyor has no position yet but the output has one, so the output is the
			// master.
			if (!hasFunctionPointPos()) {
				return output;
			}
			
			// own and output both have functionPointPosition
			if (isSameFunctionPointPosition(output)) {
				AbstractSdxpConveyor possible = output.getPossibleMaster();
				return possible == null ? output : possible;
			}
		}

		return null;
	}


	protected void checkSetAliasIdAsEntityId() {
		// The entity id follows the alias only while the id is still automatic, so a manually
		// chosen id is never overwritten here.
		String newId = null;
		
		// otherwise keep old auto generated id alias until all fields are set
		if (hasCompleteAliasId() && isAutomaticEntityId()) {
			boolean slave = isSlavePosition();

			// Slaves share the master's alias, so they must not take it as id: direction marks get
			// the alias plus "-DIR", the others a generated unique id unless their id already
			// starts with "Sdxp".
			if (slave) {
				if (isDirectionMark()) {
					newId = getAliasId() + DIR_SUFFIX;
				} else if (!id.startsWith("Sdxp")) {
					newId = CoreUtils.createUniqueId(core, layer, getClass());
				}
			} else {
				// A virtual direction mark for a controller is prefixed with its
				// virtualDirectionForCS, e.g. "V1" and F01/22/1 give "V1-F01/22/1".
				if (isVirtualDirectionMarkForController()) {
					newId = dirParam.getVirtualDirectionForCS() + "-" + getAliasId();
				} else {
					newId = getAliasId();
				}
			}

		} else if (!hasCompleteAliasId() && isAutomaticEntityId() && !id.startsWith("Sdxp")) {
			// Once the alias is incomplete again, an automatic id falls back to a generated unique
			// id; ids starting with "Sdxp" are kept as they are.
			newId = CoreUtils.createUniqueId(core, layer, getClass());
		}

		if (newId != null && !newId.equals(id)) {
			logDebug("changing entity id from " + id + " to " + newId);
			id = newId;
			// Keeps the id property in step with the changed field.
			getProperty("id").parse(id);
		}

		// When the alias has moved, the former master, this conveyor and the new possible master
		// each rebuild their master/slave links, since any of these groups may have changed.
		if (!getAliasId().equals(oldAliasId)) {
			// re-init master/slave
			if (master != null) {
				master.initializeMasterSlave();
			}

			if (isMasterPosition() || slaves != null)
				initializeMasterSlave();

			AbstractSdxpConveyor possible = getPossibleMaster();
			if (possible != null && possible != master)
				possible.initializeMasterSlave();
		}
	}


	@Override
	public void checkEntityIdChanged(String oldId) {
		// The id is updated before the draw details are rebuilt and before super runs, so both
		// work with the final id.
		checkSetAliasIdAsEntityId();
		initializeDrawDetails();
		initializeDrawDetailsFlags();

		super.checkEntityIdChanged(oldId);
	}


	public String checkAliasId(String cs, String fn, String fp) {
		if (hasCompleteAliasId(cs, fn, fp)) {
			String aliasId = getAliasId(cs, fn, fp);
			
			// A second entity with the same alias is an error unless this conveyor is a master
			// position or a slave whose master carries exactly that alias.
			if (CoreUtils.checkUniqueAliasId(core, aliasId, e -> isVirtualDirectionMarkForController((Entity)e), this) != null) {
				// allow duplicate alias Id only for master/slave
				AbstractSdxpConveyor possible = getPossibleMaster();
				if ((possible == null || !aliasId.equals(possible.getAliasId())) && !isMasterPosition()) {
					return "location " + aliasId + " must be unique but there is already another entity with this location";
				}
			}
		}
		
		return null;
	}
	
	@Override
	public String onCheck(PropertyTable table) {
		String msg = super.onCheck(table);
		if (msg == null) {
			// A NumberFormatException while reading the values is swallowed and the result of
			// super, null here, is returned.
			try {
				String cs = table.getPropertyValueForKey("conveyorSystem");
				String fn = table.getPropertyValueForKey("functionPoint");
				String fp = table.getPropertyValueForKey("functionPointPosition");

				// These keys must match the property keys; "functionPointPosition" is the value of
				// KEY_FUNCTIONPOINTPOS.
				boolean dir = Boolean.parseBoolean(table.getPropertyValueForKey("directionMark"));
				String virtDirCs = table.getPropertyValueForKey("DIR/virtualDirectionForCS");
				// if it is a direction mark for a controller, all we need to check is if the property virtualDirectionForCS is set
				// ignore setting the alias id in a case like this
				if (dir && StringUtils.isNotEmpty(virtDirCs)) {
					return null;
				}
				
				return checkAliasId(cs, fn, fp);
			} catch(NumberFormatException ignored) {}
		}
		return msg;
	}
	
	
	@Override
	public String onCheckChangeProperty(String key, String value, Property property) {
		String msg = super.onCheckChangeProperty(key, value, property);
		if (msg == null) {
			try {
				// Uses the pending value for the key being changed and the current field for the
				// others, so the check sees the state after the edit.
				String cs = key.equals("conveyorSystem") ? value : conveyorSystem;
				String fn = key.equals(KEY_FUNCTIONPOINT) ? value : functionPoint;
				String fp = key.equals(KEY_FUNCTIONPOINTPOS) ? value : functionPointPos;

				boolean dir = key.equals("directionMark") ? Boolean.parseBoolean(value) : directionMark ;
				String virtDirCs = key.equals("DIR/virtualDirectionForCS") ? value : dirParam.getVirtualDirectionForCS();
				// if it is a direction mark for a controller, all we need to check is if the property virtualDirectionForCS is set
				// ignore setting the alias id in a case like this
				if (dir && StringUtils.isNotEmpty(virtDirCs)) {
					return null;
				}
				
				return checkAliasId(cs, fn, fp);
			} catch(NumberFormatException ignored) {}
		}
		return msg;
	}
	

	public void initializeConveyor(SdxpConveyorController ctrl) {
		// The first controller is kept; later calls only reset the derived maps and the virtual
		// reporting point.
		if (controller == null)
			controller = ctrl;
		
		reportingPoints = new HashMap<>();
		reachableDirectionsByInput = new HashMap<>();
		reachableDirections = new HashMap<>();
		virtualReportingPoint = null;
		virtualReportingPointArea = null;
		virtualReportingPointLoopDirection = null;
	}
	
	
	/**
	 * Needs initializeConveyor first, since reachableDirections is read here; the list of
	 * conveyors of this reporting point is rebuilt on each call.
	 */
	public void initializeReportingPoint() {
		conveyorsOfReportingPoint = new ArrayList<>();

		initializeReportingPoint(this, null, new HashSet<>());
		
		reachableDirections.values().stream().forEach(dir -> dir.initializeDrawDetailsFlags());

		// get conveyors for CheckObstructedDir check
		for (CsObstructedDirectionCheck check : rpParam.getCheckObstructedDirs()) {
			// get it by alias id or entity id
			AbstractSdxpConveyor conveyor = controller.getConveyorByAliasOrId(check.getConveyorToCheck());
			// Falls back to the keys of reachableDirections; the check conveyor is set to null
			// when neither lookup finds it.
			if (conveyor == null)
				conveyor = reachableDirections.get(check.getConveyorToCheck());
			
			check.setCheckConveyor(conveyor);				
		}

	}

}
