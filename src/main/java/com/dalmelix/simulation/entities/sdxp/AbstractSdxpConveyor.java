/*
 * Models a conveyor place in the simulation that exchanges SDXP telegrams with a conveyor system
 * controller. It reports items at reporting points, points of interest, direction marks and
 * fill-level locations, and it applies the instructions that come back. Persisted configuration
 * lives in the annotated fields, while runtime state is transient and rebuilt in onReset;
 * initializeConveyor and then initializeReportingPoint, run on a reporting point, fill the shared
 * scope maps (reportingPoints, reachableDirections, reachableDirectionsByInput,
 * conveyorsOfReportingPoint). Item events send RPINFO, RPLEAV, POIINF, LUDISA and FILINF through
 * per-location, per-function queues that hold one pending ack and may buffer more; incoming
 * telegrams arrive in onSdxpTelegram, and onTrigger turns instructions, defaults, overflow and
 * fallback settings into a "direction" item tag that nextOutputPort maps to an output port.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RealtimeTimeout;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.sdxp.SdxpConveyorEntityDialog;
import com.dalmelix.simulation.dialogs.sdxp.SdxpConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.ValidationMessage.Severity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.AbstractConveyorOutputCheck;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;
import com.dalmelix.simulation.entities.CubyTransferPoint;
import com.dalmelix.simulation.entities.IDestroyer;
import com.dalmelix.simulation.entities.ITT08xxSingleOrMultiPlaceConveyor;
import com.dalmelix.simulation.entities.PalletEMSVehicle;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.EntityGroupNameReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.sdxp.cs.SdxpCsReportingPointInstructionReplyAdapter;
import com.dalmelix.simulation.telegrams.sdxp.cs.SdxpCsRpInstructionStructureAdapter;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.JsonUtils;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstruction;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterSet;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterSet;
import com.obtedor.socif.sdxp.cs.SdxpCsLuDisappeared;
import com.obtedor.socif.sdxp.cs.SdxpCsLuDisappearedAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuLimitStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPointOfInterestInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsPointOfInterestInfoAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointLeave;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointLeaveAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentPointInfo;
import com.obtedor.socif.sdxp.cs.SdxpTelWithAcknowledgmentSequence;
import com.obtedor.socif.sdxp.cs.SdxpTelWithLastMfsReactionTime;
import com.obtedor.socif.sdxp.cs.SdxpTelWithSequenceForAcknowledgment;
import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * The luIdChangePossible property is skipped when reading JSON because isLuIdChangePossible
 * derives its value from reportingPoint and ableToStop, and its setter discards any value it is
 * given.
 */
@JsonIgnoreProperties("luIdChangePossible")
abstract public class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {

    private static final long serialVersionUID = 1L;

    /**
     * Suffix added to the alias id of a slave that is a direction mark, so it gets an id distinct
     * from its master, e.g. F01/22/1-DIR. isAutomaticEntityId treats any id ending with it as
     * automatically assigned, which means checkSetAliasIdAsEntityId may replace it.
     */
    public static final String DIR_SUFFIX = "-DIR";

    /**
     * First part of the alias id (location mark). onReset also uses it to look up the
     * SdxpConveyorController, except for a direction mark that names another conveyor system in
     * virtualDirectionForCS.
     */
    @StringProperty(category = "SDXP Conveyor", tooltip="conveyor system identifier, e.g. F01 or C02")
    protected String conveyorSystem;

    /**
     * Second part of the alias id. Old files that stored functionPointNumber are read through the
     * alias. hasFunctionPoint treats null, empty and "0" as not set, so isSameFunctionPoint is
     * false for such conveyors and they cannot take part in master/slave chains.
     */
    @StringProperty(category = "SDXP Conveyor", key = KEY_FUNCTIONPOINT, allowEmpty = false, tooltip="function point, e.g. conveyor number.<br>"
            + "typically a number but may be alphanumeric for project-specific purposes")
    @JsonAlias("functionPointNumber")
    protected String functionPoint;
    /**
     * Property key read from the table in onCheck and compared with the edited key in
     * onCheckChangeProperty; it has to equal the key given in the annotation above, or those
     * checks miss the edited value.
     */
    protected static final String KEY_FUNCTIONPOINT = "functionPoint";

    /**
     * Legacy integer value, written by setFunctionPointNumber; onLoad copies it into functionPoint
     * when the string is null or empty.
     */
    @Deprecated
    protected transient int functionPointNumber; // old name

    /**
     * Third part of the alias id. It is always serialized, so an empty position survives a save
     * and load. hasFunctionPointPos accepts an empty value only when functionPoint is not numeric,
     * and treats "0" as no position.
     */
    @StringProperty(category = "SDXP Conveyor", key = KEY_FUNCTIONPOINTPOS, tooltip="function point position.<br>"
            + "typically a number but may be alphanumeric (or empty) for project-specific purposes")
    @JsonAlias("functionPointPosition")
    @JsonInclude(Include.ALWAYS)
    protected String functionPointPos;
    /**
     * The key is functionPointPosition, not the field name; onCheck and onCheckChangeProperty
     * depend on it matching the annotation key.
     */
    protected static final String KEY_FUNCTIONPOINTPOS = "functionPointPosition";

    /**
     * Legacy integer position, written by setFunctionPointPosition. onLoad uses it only when
     * functionPointPos is null, so a missing position becomes "0", which hasFunctionPointPos reads
     * as no position.
     */
    @Deprecated
    protected transient int functionPointPosition; // old name

    // manual fault area index for LOCINF / PLASTA telegrams
    // 0 = use automatically created index
    @JsonInclude(Include.NON_DEFAULT)
    @IntegerProperty(category = "SDXP Conveyor", key = "faultAreaIndex", min = 0, tooltip="(optional) fault area index for LOCINF and PLASTA telegrams:<br>"
            + "- 0= (default) antSim will define a unique fault area index value at runtime<br>"
            + "- vaue greater than 0= manually defined value (for testing)")
    protected int manualFaultAreaIndex = 0;


    /**
     * When true, several gates apply: readyForInput, readyForAnyInput and readyForOutput refuse
     * while the controller connection is not initialized, an item without a direction stays put
     * (nextOutputPort returns -1), and checkWaitForInstruction may hold an item at the reporting
     * point. When false, checkTargetDirection drops an unavailable direction and
     * checkFallbackDirection always looks for a fallback.
     */
    @BooleanProperty(category = "SDXP Conveyor", tooltip="is the SOC able to stop this conveyor, i.e. is it possible to stop items here?")
    protected boolean ableToStop = true;

    /**
     * One of the three conditions of isDataTracking. A tracking conveyor without id detection
     * whose input has no tracking data generates an unknown LU id on hand-over in
     * detectLuIdentifiers.
     */
    @BooleanProperty(category = "SDXP Conveyor", tooltip="does the SOC track LU id (barcode) from the previous conveyor?<br>"
            + "Tracking is implicit within the scope of reporting points.")
    protected boolean luIdTracking;

    /**
     * Connection number used for the telegrams of this conveyor's communication point; the default
     * 1 is left out of the JSON. onValidate reports the reporting points behind a direction mark
     * when their values differ.
     */
    @JsonInclude(Include.NON_DEFAULT)
    @JsonProperty(defaultValue = "1")
    @PropertyTooltip("TCP connection number which is used by a communication point at this conveyor.<br>"
            + "In the case of overlapping reporting points, configure the same connection for each one.")
    @IntegerProperty(category = "SDXP Conveyor", min = 1, max = 99)
    private int tcpConnection = 1;
    
    /**
     * Chooses the output port outside decision points and may override it with project logic at
     * decision points (see nextOutputPort). It is written to JSON only when hasFlowDistributor is
     * true.
     */
    @JsonInclude(Include.NON_EMPTY)
    @EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "distributor", serializeIf = "hasFlowDistributor")
    protected CsFlowDistributor flowDistributor;

	/**
	 * Consulted by comparePriority when two waiting items are equally allowed to enter the areas,
	 * and told of each input start in onStartInput.
	 */
	@JsonInclude(Include.NON_EMPTY)
    @EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "merge", serializeIf = "hasFlowMerge")
    protected CsFlowMerge flowMerge;

	/**
	 * configurePlugins registers each entry as a plugin under its own name; addPlugin warns on a
	 * duplicate name and the later entry replaces the earlier one in the map.
	 */
	@JsonInclude(Include.NON_EMPTY)
	@ListProperty(category = "SDXP Conveyor", clazz = CsActionGenericProcess.class, tooltip="list of simple actions defined for this conveyor")
	protected List<CsActionGenericProcess> simpleActions;

    /**
     * Read by isSuppressLuDisappeared and isLuDisappearedExpected. An item tag expectDisa
     * overrides the expected/unexpected choice, but "ignore" is checked first in
     * checkSendLoadUnitDisappeared and suppresses LUDISA regardless of the tag.
     */
    @JsonInclude(Include.NON_DEFAULT)
    @StringProperty(category = "SDXP Conveyor", allowed = { "", "expected", "ignore" }, tooltip="SOC config: how an LU removed from this conveyor is reported with LUDISA:<br>"
            + "- <empty> (default) - an LU removed here is unexpected disappeared,<br>"
            + "- expected - an LU removed here is expected diappeared,<br>"
            + "- ignore - suppress sending of LUDISA for LU removed from this conveyor.")
    protected String luDisappearedExpected;

    /**
     * When set, detectLuInformation asks the controller for LU info on every arrival of an item,
     * provided a controller exists.
     */
    @JsonInclude(Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP Conveyor", tooltip="trigger request LU info (send LUIREQ telegram to MFS) here")
    protected boolean requestLuInfo;


    /**
     * Marks this conveyor as a reporting point. Its scope is built by initializeReportingPoint,
     * and onInput tags arriving items with this location mark and may send RPINFO.
     */
    @JsonInclude(Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP ReportingPoint", tooltip="is this conveyor a ReportingPoint?")
    protected boolean reportingPoint;
	/**
	 * Reporting point parameters; written to JSON only when isReportingPoint is true, and replaced
	 * at runtime by the reporting point part of a LOPSET telegram.
	 */
	@StashProperty
	@EmbeddedProperties(key = "RP", category = "SDXP ReportingPoint", serializeIf = "isReportingPoint")
	protected CsReportingPointParam rpParam;

	
    /**
     * Marks a point of interest: onStartInput and onInput may send POIINF depending on poiParam,
     * and a stoppable conveyor refuses items in readyForInput while the POIINF queue is full.
     */
    @JsonInclude(Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP PointOfInterest", tooltip="is this conveyor a PointOfInterest?")
    protected boolean pointOfInterest;
	/**
	 * POI parameters, written to JSON only when isPointOfInterest is true.
	 */
	@StashProperty
	@EmbeddedProperties(key = "POI", category = "SDXP PointOfInterest", serializeIf = "isPointOfInterest")
	protected CsPointOfInterestParam poiParam;

	
    /**
     * A direction mark ends the scope of the reporting points behind it: initializeReportingPoint
     * records it as a reachable direction and does not walk past it, and an item arriving here may
     * trigger RPLEAV.
     */
    @JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(category="SDXP DirectionMark")
	@PropertyTooltip("is this conveyor a DirectionMark (possible direction/target at a ReportingPoint)?")
	protected boolean directionMark;
	/**
	 * Must equal the property key of directionMark, because onCheck reads the edited value under
	 * this key.
	 */
	protected static final String KEY_DIRECTIONMARK = "directionMark";
	/**
	 * Direction parameters such as leave send times, fallback priority, the obstructed flag, LU
	 * data deletion and the virtual controller target; written to JSON only for direction marks.
	 */
	@StashProperty
	@EmbeddedProperties(key = "DIR", category = "SDXP DirectionMark", serializeIf = "isDirectionMark")
	protected CsDirectionParam dirParam;
	

	static final String KEYPREFIX_DIR = "DIR";

    public static final String COMMUNICATIONPOINT_CATEGORY = "SDXP CommunicationPoint";
	/**
	 * Communication point parameters shared by the reporting point and point-of-interest roles of
	 * this conveyor. onLocationParameterSet lets POI data update them only when this conveyor is
	 * not also a reporting point, so reporting point data wins.
	 */
	@StashProperty
	@EmbeddedProperties(key = "_", category = COMMUNICATIONPOINT_CATEGORY, serializeIf = "isCommunicationPointOrDirectionMark")
	protected CsCommunicationPointParam commPointParam;


    public static final String SEGMENT_CATEGORY = "SDXP Segment / TransferPoint";
	/**
	 * Segment parameters; the only embedded parameter that may be null, which is why clone,
	 * hasSegmentParameter, isSegmentPoint, onValidate and onLocationParameterSet check it for
	 * null.
	 */
	@StashProperty
	@EmbeddedProperties(key = "SP", category = SEGMENT_CATEGORY, nullable = true)
	protected CsSegmentParam segParam;

    /**
     * Fill level parameters; they only take effect when provideCount or provideFreeCapacity is set
     * (hasFillLevelParam). A FLPSET telegram replaces the whole object.
     */
    @JsonInclude(Include.NON_DEFAULT)
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Fill Level", serializeIf = "hasFillLevelParam")
    protected CsFillLevelParam fillLevelParam;
	
    /**
     * Sensor configuration that decides what detectLuIdentifiers, detectLuInformation and
     * detectOrResetDimensionAndContourErrors read from item tags, and what onDetailsDraw marks
     * with # or #o.
     */
    @JsonInclude(Include.NON_DEFAULT)
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Sensors")
	protected CsSensors sensors;

    /**
     * Item default settings; clone gives each copy its own object.
     */
    @JsonInclude(Include.NON_DEFAULT)
	@EmbeddedProperties(key = "_", category = "SDXP Item Defaults")
	protected CsItemDefaults itemDefaults;


	/**
	 * Names of areas this conveyor observes. registerAsObserver adds it as an observer of each
	 * area that core.getSdxpCsArea finds and skips names that resolve to nothing.
	 */
	@EntityGroupNameReference
	@JsonInclude(Include.NON_DEFAULT)
	@StringProperty(category = "SDXP Conveyor", allowedProvider = "groupNames", allowOther = true, tooltip="List of capacity control areas to observe.<br>Changes in one of the areas will trigger this entity.")
	protected List<String> observedAreas;
	
	/**
	 * Names of plant variables looked up through the controller in registerAsObserver; without a
	 * controller they are not registered.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@StringProperty(category = "SDXP Conveyor", allowedProvider = "plantVariabless", allowOther = true, tooltip="List of plant variables to observe.<br>Changes in the value of one of these variables will trigger this entity.")
	protected List<String> observedPlantVariables;
	

	/**
	 * Set from the conveyor system in onReset; initializeConveyor sets it only when it is still
	 * null, so a controller found in onReset is kept. Most send paths log a warning instead of
	 * sending while it is null.
	 */
	protected transient SdxpConveyorController controller;
	/**
	 * Areas this conveyor belongs to, built from its group names in initializeAreas; used for
	 * entry, leave, fill-level and permission tracking with the controller.
	 */
	protected transient List<SdxpCsArea> areas;
	/**
	 * Plugins keyed by name in insertion order. That order decides which plugin answers first in
	 * readyForInput, readyForOutput, blockInput and telegram delegation. configurePlugins rebuilds
	 * it on every reset.
	 */
	protected transient Map<String, AbstractCsPlugin> plugins;
	/**
	 * Bracketed detail lines drawn at the conveyor, or null when there are none, so onDetailsDraw
	 * can skip the loop.
	 */
	protected transient List<String> drawDetails;
	
	/**
	 * Direction marks reachable from here, keyed by location mark. On a reporting point this is
	 * the set of directions its instructions and parameters may name, as onValidate and RPIREP
	 * handling check.
	 */
	protected transient Map<String, AbstractSdxpConveyor> reachableDirections;
	/**
	 * For each input id, the direction marks that lie behind this conveyor for an item coming from
	 * that input. A predecessor looks itself up here through hasReachableDirection and
	 * isDirection.
	 */
	protected transient Map<String, Set<String>> reachableDirectionsByInput;
    /**
     * Reporting points whose scope includes this conveyor, keyed by location mark; an empty map
     * means this conveyor is outside every scope, which isInReportingPointScope tests.
     */
    protected transient Map<String, AbstractSdxpConveyor> reportingPoints;
	/**
	 * Filled only on a reporting point: every conveyor visited while building its scope, itself
	 * included. Used to find the LU of an RPIREP and to trigger waiting conveyors when the RPLEAV
	 * queue frees up.
	 */
	protected transient List<AbstractSdxpConveyor> conveyorsOfReportingPoint;
	@RuntimeState
	protected transient Map<String, CsTelegramQueue> telegramQueues;
	@RuntimeState
	protected transient Map<String, SdxpCsRpInstructionStructure> instructions;
	
	// action point
	protected transient boolean actionPoint;
	/**
	 * APINST being worked on; while set, another APINST with a different sequence is rejected with
	 * TELERR.
	 */
	@RuntimeState
	protected transient SdxpCsActionPointInstruction actionInstruction;
	/**
	 * Action results collected for the reply to the current APINST; cleared when all its actions
	 * are done.
	 */
	@RuntimeState
	protected transient Map<String, String> actionResults;
	/**
	 * Reply sent for the last finished APINST; resent when an APINST with the same sequence
	 * arrives again.
	 */
	@RuntimeState
	protected transient SdxpCsActionPointInstructionReply lastActionReply;

	/**
	 * Fault area index in use, either the manual one or one assigned by
	 * setManualOrGeneratedFaultAreaIndex.
	 */
	@RuntimeState
	protected transient int faultAreaIndex;

	/**
	 * Alias id captured before a property change, so checkSetAliasIdAsEntityId can tell whether
	 * the alias changed and an id equal to the old alias still counts as automatic.
	 */
	protected transient String oldAliasId;
	/**
	 * Alias id cached in onReset and onPropertiesChanged; used as the location in telegrams and as
	 * the queue location for all functions except RPLEAV.
	 */
	protected transient String locationMark;
	/**
	 * Fill level tracker, present only while hasFillLevelParam is true; checkSendFillLevelInfo
	 * uses it to decide whether a change is worth sending.
	 */
	@RuntimeState
	protected transient CsFillLevelInfo fillLevel;
	/**
	 * Set by trackFillLevelChanged when send-on-change is configured; onNotify sends if it is set
	 * and enough time passed, and checkSendFillLevelInfo clears it after every send check.
	 */
	@RuntimeState
	protected transient boolean fillLevelPossiblyChanged;

	/**
	 * Test settings that force errors, ids, action results and dimensions for items arriving here;
	 * all of them are cleared in onReset.
	 */
	protected transient SdxpCsLuErrorStructure forcedErrors;
	protected transient boolean forcedScannerError;
	protected transient boolean forcedFurtherIdsError;
	protected transient Map<String, String> forcedActionResult;
	protected transient Map<String, Integer> forcedLuDimension;

	/**
	 * Counter shared by the unknown and duplicate LU id generators; kept in the runtime state so
	 * ids stay unique after a restore.
	 */
	@RuntimeState
 	protected transient long generatedLuIdSeq;
	/**
	 * Short role flag string such as RP/DIR(fb), cached by initializeDrawDetailsFlags and drawn by
	 * onDetailsDraw.
	 */
	protected transient String drawDetailsFlags;
	
	/**
	 * Master conveyor when this one is a slave of the same function point, set by the master's
	 * initializeMasterSlave; null otherwise.
	 */
	protected transient AbstractSdxpConveyor master;
	/**
	 * Slaves collected upstream by initializeMasterSlave; null unless this is a master position.
	 * They add to item and millimeter capacity and to the fault state.
	 */
	protected transient LinkedList<AbstractSdxpConveyor> slaves;
	/**
	 * Output tried first by nextOutputPort when it can reach the item's direction.
	 */
	protected transient AbstractSdxpConveyor moverOutput;
	/**
	 * Outputs registered by registerMoverOutput; they are triggered after a trigger in
	 * checkTriggerMoverOutputs and on obstruction or overflow timeouts, and observe obstructed
	 * check conveyors.
	 */
	protected transient Set<AbstractSdxpConveyor> moverOutputs;

	// virtual reporting point
	protected transient AbstractSdxpConveyor virtualReportingPoint;
	/**
	 * Area of a virtual reporting point, taken in initializeReportingPoint when this conveyor
	 * belongs to it. Its presence changes default discharge reasons in setDefaultDischargeReason
	 * and location outputs in getConveyorLocationOutputs.
	 */
	protected transient SdxpCsArea virtualReportingPointArea;
	/**
	 * One reachable direction, picked when setVirtualReportingPointArea is called and returned as
	 * location output of the virtual reporting point.
	 */
	protected transient AbstractSdxpConveyor virtualReportingPointLoopDirection;

	/**
	 * Areas whose waiting lists hold this conveyor's first item; trackLeaveArea removes the item
	 * from them and clears this list.
	 */
	@RuntimeState
	protected transient List<SdxpCsArea> areaWaitingList;
	/**
	 * Areas that refused the first item during the current onTrigger; filled by
	 * trackNotAllowedToEnterArea and reset at the start of each trigger.
	 */
	protected transient Set<SdxpCsArea> notAllowedAreas;

	/**
	 * Slot index returned by the notification calls in onErrorOn and onErrorOff and passed back to
	 * them on the next call.
	 */
	protected transient Integer lhErrorSlotIdx;
	

	/**
	 * Creates every embedded parameter object except segParam, so later code can use them without
	 * null checks.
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


	/**
	 * Copies the embedded parameter objects so the copy can be edited without changing this
	 * conveyor; on any failure it logs the error and returns null.
	 */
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
			// A new list, but holding the same action objects as this conveyor's list.
			entity.simpleActions = new ArrayList<>(simpleActions);
			if (segParam != null)
				entity.segParam = segParam.clone();

			return entity;
		} catch (Exception e) {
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
	 * The deprecated integer forms convert to strings and delegate to the string overload.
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
	 * Builds conveyor system / function point / position. A null system becomes empty and an empty
	 * or null position is left out, e.g. ("F01","22","1") gives F01/22/1 and ("F01","22","") gives
	 * F01/22.
	 */
	public String getAliasId(String cs, String fn, String fp) {
		if (fp == null || fp.isEmpty()) {
			return (cs == null ? "" : cs) + "/" + fn;
		}

		return (cs == null ? "" : cs) + "/" + fn + "/" + fp;
	}

	
	/**
	 * True for ids starting with one of the listed prefixes; checkSetAliasIdAsEntityId and
	 * onValidate use it to treat the conveyor as not yet named.
	 */
	public boolean isGeneratedEntityId() {
		if (id.startsWith("Sdxp") || id.startsWith("BinConveyor") || id.startsWith("PalletConveyor") || id.startsWith("TT08xxPalletConveyor"))
			return true;
		
		return false;
	}


	/**
	 * An id counts as automatic when it is generated, equals the old or current alias id, or ends
	 * with -DIR. Only such ids are replaced by checkSetAliasIdAsEntityId, so an id typed by hand
	 * is kept.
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

	
	/**
	 * Needs a non-empty system, a set function point and a valid position. Example:
	 * ("F01","22","") is incomplete, while ("F01","A7","") is complete because an alphanumeric
	 * function point needs no position.
	 */
	public boolean hasCompleteAliasId(String cs, String fn, String fp) {

		return cs != null && !cs.isEmpty() && hasFunctionPoint(fn) && hasFunctionPointPos(fn, fp);
	}


	/**
	 * check if this conveyor can be a slave
	 * i.e. same valid function point but no function point position configured yet (or same function point position)
	 * and has only one output (with same function point / same function point position)
	 */
	public boolean isSlavePosition() {
		// A possible master exists only when the single output has the same function point; see
		// getPossibleMaster for how chains are followed.
		return getPossibleMaster() != null;
	}


	/**
	 * True when this conveyor has a position and exactly one input of the same function point
	 * could be its slave; two such inputs give a count of 2 and no master.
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


	/**
	 * Compares virtual reporting point references, so two conveyors without one (both null) also
	 * count as the same.
	 */
	public boolean isSameVirtualRoutingPoint(Entity entity) {

		if (entity instanceof AbstractSdxpConveyor)
			return ((AbstractSdxpConveyor)entity).getVirtualReportingPoint() == virtualReportingPoint;
		else
			return false;
	}
	
	
	/**
	 * Requires a set conveyor system and function point on this side; the other conveyor's values
	 * are compared with equals.
	 */
	public boolean isSameFunctionPoint(Entity entity) {

		if (entity instanceof AbstractSdxpConveyor)
			return conveyorSystem != null && hasFunctionPoint() && conveyorSystem.equals(((AbstractSdxpConveyor)entity).getConveyorSystem()) && functionPoint.equals(((AbstractSdxpConveyor)entity).getFunctionPoint());
		else
			return false;
	}


	/**
	 * Same function point plus the same position string; functionPointPos must not be null here.
	 */
	public boolean isSameFunctionPointPosition(Entity entity) {

		if (isSameFunctionPoint(entity))
			return functionPointPos.equals(((AbstractSdxpConveyor)entity).getFunctionPointPos());
		else
			return false;
	}


	/**
	 * Migrates files written with the old integer fields: an empty function point takes
	 * functionPointNumber (0 becomes "0", i.e. unset) and a null position takes
	 * functionPointPosition.
	 */
	@Override
	public void onLoad() {
		super.onLoad();

		if (functionPoint == null || functionPoint.isEmpty())
			functionPoint = String.valueOf(functionPointNumber);
		if (functionPointPos == null)
			functionPointPos = String.valueOf(functionPointPosition);

		if (sensors != null) {
			sensors.onLoad();
		}
	}


	/**
	 * Fills defaults before the superclass runs: function point "0" (unset) and position "1".
	 */
	@Override
	public void onAttributesChanged() {
		if (functionPoint == null)
			functionPoint = "0";
        if (functionPointPos == null)
            functionPointPos = "1";

		super.onAttributesChanged();
	}


    /**
     * oldAliasId is taken before the superclass call and locationMark after it, so
     * checkSetAliasIdAsEntityId can compare the alias before and after the change.
     */
    @Override
    public void onPropertiesChanged() {
    	oldAliasId = getAliasId();

    	super.onPropertiesChanged();
		locationMark = getAliasId();
    }


	/**
	 * Extends the inherited id tooltip and marks defaultOutputPort as unused for these conveyors.
	 */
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
	 * Follows the chain of single outputs with the same function point to the conveyor that owns a
	 * position. Example: A and B without position, C with position 1, A→B→C: A asks B, B returns
	 * C, so C is A's master. More than one output or a different function point gives null.
	 */
	private AbstractSdxpConveyor getPossibleMaster() {
		
		if (outputs.size() == 1 && isSameFunctionPoint(outputs.get(0))) {
			AbstractSdxpConveyor output = (AbstractSdxpConveyor)outputs.get(0);

			// The output has no position, so it cannot be a master; the search goes on from it.
			if (!output.hasFunctionPointPos()) {
				// check if the following ones have a FunctionPointPosition (for possible chaining)
				return output.getPossibleMaster();
			}
			
			// This conveyor has no position but the output has one: the output is the master.
			if (!hasFunctionPointPos()) {
				return output;
			}
			
			// own and output both have functionPointPosition
			if (isSameFunctionPointPosition(output)) {
				// Both have the same position: the master is the farthest conveyor of the chain,
				// or the output when the chain ends there.
				AbstractSdxpConveyor possible = output.getPossibleMaster();
				return possible == null ? output : possible;
			}
		}

		return null;
	}


	/**
	 * Sets the entity id from the alias id once the alias is complete and the current id is
	 * automatic, then rebuilds master/slave links when the alias changed.
	 */
	protected void checkSetAliasIdAsEntityId() {
		String newId = null;
		
		// otherwise keep old auto generated id alias until all fields are set
		if (hasCompleteAliasId() && isAutomaticEntityId()) {
			// A slave shares its master's alias, so it needs a distinct id: the alias plus -DIR
			// for a direction mark, otherwise a generated unique id unless it already has an Sdxp
			// one.
			boolean slave = isSlavePosition();

			if (slave) {
				if (isDirectionMark()) {
					newId = getAliasId() + DIR_SUFFIX;
				} else if (!id.startsWith("Sdxp")) {
					newId = CoreUtils.createUniqueId(core, layer, getClass());
				}
			} else {
				// A direction mark serving another conveyor system gets that system as prefix,
				// e.g. C02-F01/22/1, which keeps it apart from the alias of a conveyor in that
				// system.
				if (isVirtualDirectionMarkForController()) {
					newId = dirParam.getVirtualDirectionForCS() + "-" + getAliasId();
				} else {
					newId = getAliasId();
				}
			}

		} else if (!hasCompleteAliasId() && isAutomaticEntityId() && !id.startsWith("Sdxp")) {
			newId = CoreUtils.createUniqueId(core, layer, getClass());
		}

		if (newId != null && !newId.equals(id)) {
			logDebug("changing entity id from " + id + " to " + newId);
			id = newId;
			// Keeps the editor's id property in step with the new id.
			getProperty("id").parse(id);
		}

		// The alias changed, so master relations may differ: the former master, this conveyor (if
		// master position or holding slaves) and the new possible master rebuild their slave
		// lists.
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


	/**
	 * Id and draw caches are refreshed before the superclass handles the id change.
	 */
	@Override
	public void checkEntityIdChanged(String oldId) {
		checkSetAliasIdAsEntityId();
		initializeDrawDetails();
		initializeDrawDetailsFlags();

		super.checkEntityIdChanged(oldId);
	}


	/**
	 * Returns an error text when another entity already uses the alias, leaving direction marks
	 * for other controllers out of the search. A duplicate is accepted when it is this conveyor's
	 * possible master or when this conveyor is a master position.
	 */
	public String checkAliasId(String cs, String fn, String fp) {
		if (hasCompleteAliasId(cs, fn, fp)) {
			String aliasId = getAliasId(cs, fn, fp);
			
			if (CoreUtils.checkUniqueAliasId(core, aliasId, e -> isVirtualDirectionMarkForController(e), this) != null) {
				// allow duplicate alias Id only for master/slave
				AbstractSdxpConveyor possible = getPossibleMaster();
				if ((possible == null || !aliasId.equals(possible.getAliasId())) && !isMasterPosition()) {
					return "location " + aliasId + " must be unique but there is already another entity with this location";
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Validates the edited table as a whole; a direction mark for another controller skips the
	 * alias check. A NumberFormatException falls back to the superclass result.
	 */
	@Override
	public String onCheck(PropertyTable table) {
		String msg = super.onCheck(table);
		if (msg == null) {
			try {
				String cs = table.getPropertyValueForKey("conveyorSystem");
				String fn = table.getPropertyValueForKey(KEY_FUNCTIONPOINT);
				String fp = table.getPropertyValueForKey(KEY_FUNCTIONPOINTPOS);

				// These keys must match the property keys.
				boolean dir = Boolean.parseBoolean(table.getPropertyValueForKey(KEY_DIRECTIONMARK));
				String virtDirCs = table.getPropertyValueForKey(CsDirectionParam.KEY_VIRTUALDIRECTIONFORCS);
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
				// Uses the new value for the changed key and the current field values for all
				// others, so the check sees the alias as it would be after the edit.
				String cs = key.equals("conveyorSystem") ? value : conveyorSystem;
				String fn = key.equals(KEY_FUNCTIONPOINT) ? value : functionPoint;
				String fp = key.equals(KEY_FUNCTIONPOINTPOS) ? value : functionPointPos;

				boolean dir = key.equals(KEY_DIRECTIONMARK) ? Boolean.parseBoolean(value) : directionMark ;
				String virtDirCs = key.equals(CsDirectionParam.KEY_VIRTUALDIRECTIONFORCS) ? value : dirParam.getVirtualDirectionForCS();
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
	

	/**
	 * Clears the scope results before a new scope build; the given controller is used only when
	 * none is set yet.
	 */
	public void initializeConveyor(SdxpConveyorController ctrl) {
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
	 * Run on a reporting point: resets its member list and walks the scope from itself, with no
	 * input and an empty visited set.
	 */
	public void initializeReportingPoint() {
		conveyorsOfReportingPoint = new ArrayList<>();

		initializeReportingPoint(this, null, new HashSet<>());
		
		// Direction flags depend on this reporting point's parameters (error, default, overflow),
		// so they are recomputed for every reachable direction.
		reachableDirections.values().stream().forEach(dir -> dir.initializeDrawDetailsFlags());

		// get conveyors for CheckObstructedDir check
		for (CsObstructedDirectionCheck check : rpParam.getCheckObstructedDirs()) {
			// get it by alias id or entity id
			AbstractSdxpConveyor conveyor = controller.getConveyorByAliasOrId(check.getConveyorToCheck());
			// Falls back to a reachable direction with that location mark; a null result is
			// reported by onValidate.
			if (conveyor == null)
				conveyor = reachableDirections.get(check.getConveyorToCheck());
			
			check.setCheckConveyor(conveyor);				
		}

	}

    /**
     * Adds this conveyor to the scope of rp and walks its outputs, skipping the one the walk came
     * from. A direction mark ends the walk and is recorded; outputs of the same conveyor system
     * are walked first and their reachable directions merged back here. The result per input lets
     * predecessors ask which directions lie behind this conveyor.
     */
    public void initializeReportingPoint(final AbstractSdxpConveyor rp, final Entity input, final Set<String> checked) {
        reportingPoints.put(rp.getAliasId(), rp);
        rp.getConveyorsOfReportingPoint().add(this);
        // Inside a virtual reporting point every member points at it; the area is taken only when
        // this conveyor itself is in that area.
        if (rp.getVirtualReportingPointArea() != null) {
            virtualReportingPoint = rp;
            if (areas.contains(rp.getVirtualReportingPointArea()))
                virtualReportingPointArea = rp.getVirtualReportingPointArea();
        }
        for (final Entity o : outputs) {
            if (o != input) {
                // The visited set stops endless walks in loops; an output visited before is not
                // walked again, but its current reachable directions are still merged.
                final boolean wasNotChecked = checked.add(o.getId());
                if (o instanceof AbstractSdxpConveyor) {
                    final AbstractSdxpConveyor output = (AbstractSdxpConveyor) o;
                    Set<String> reachableByInput = null;
                    if (output.isDirectionMark()) {
                        reachableDirections.put(output.getAliasId(), output);
                        reachableByInput = Collections.singleton(output.getAliasId());
                    } else if (StringUtils.equals(conveyorSystem, output.getConveyorSystem()) && !(output.isReportingPoint() && inputs.contains(output) && flowDistributor.hasProjectLogic())) {
                        if (wasNotChecked) output.initializeReportingPoint(rp, this, checked);
                        reachableDirections.putAll(output.getReachableDirections());
                        reachableByInput = output.getReachableDirectionsByInput().get(id);
                    }
                    // Records, for the input the walk came from, which directions lie behind this
                    // output.
                    if (input != null && reachableByInput != null) {
                        Set<String> directions = reachableDirectionsByInput.get(input.getId());
                        if (directions == null) {
                            directions = new HashSet<>();
                            reachableDirectionsByInput.put(input.getId(), directions);
                        }
                        directions.addAll(reachableByInput);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds all runtime state. The controller is looked up first (a direction mark for another
     * system uses that system's controller); actionPoint is derived after configurePlugins because
     * it reads the plugin actions, and the draw caches come last because they read actions and
     * role flags.
     */
    @Override public void onReset() {
        super.onReset();
        if (isVirtualDirectionMarkForController())
            controller = CoreUtils.getSdxpConveyorController(core, dirParam.getVirtualDirectionForCS());
        else
            controller = CoreUtils.getSdxpConveyorController(core, conveyorSystem);
        // Refreshed here because telegrams, queue keys and draw flags use it.
        locationMark = getAliasId();
        instructions = new HashMap<>();
        actionInstruction = null;
        actionResults = null;
        lastActionReply = null;
        telegramQueues = new HashMap<>();
        forcedErrors = null;
        forcedScannerError = false;
        forcedFurtherIdsError = false;
        forcedActionResult = null;
        forcedLuDimension = null;
        moverOutput = null;
        moverOutputs = new HashSet<>();
        initializeFillLevel();
        configurePlugins();
        plugins.values().forEach(a -> a.onReset(this));
        flowDistributor.onReset(this);
        flowMerge.onReset(this);
        actionPoint = !getActionsForActionPointHere().isEmpty();
        initializeDrawDetails();
        initializeDrawDetailsFlags();
    }

    /**
     * After the start, plugins are started, observers registered and, with a controller, the
     * current conveyor status and jam setting passed to its helper.
     */
    @Override public void onStarted() {
        super.onStarted();
        plugins.values().forEach(a -> a.onStarted());
        registerAsObserver();
        if (controller != null) {
            controller.getLighthouseHelper().sendConveyorStatus(mechanicalName, appendFaultAreaState('_'));
            controller.getLighthouseHelper().simulateJam(mechanicalName, this);
        }
    }

    /**
     * Registers this conveyor with each observed area and plant variable that can be found; names
     * that resolve to nothing are skipped.
     */
    public void registerAsObserver() {
        for (final String areaName : observedAreas) {
            final SdxpCsArea area = core.getSdxpCsArea(areaName);
            if (area != null) area.addObserver(this);
        }
        if (controller != null) {
            for (final String name : observedPlantVariables) {
                final CsPlantVariable plantVariable = controller.getPlantVariable(name);
                if (plantVariable != null) plantVariable.addObserver(this);
            }
        }
    }

    /**
     * Restores plugin and distributor state and registers observers again, as onStarted does on a
     * normal start.
     */
    @Override public void onRestoreState(final RuntimeStateMap<Entity> state) {
        super.onRestoreState(state);
        plugins.values().forEach(a -> a.onRestoreState(state));
        flowDistributor.onRestoreState(state);
        registerAsObserver();
    }

    @Override public void onSaveState(final RuntimeStateMap<Entity> state) {
        super.onSaveState(state);
        plugins.values().forEach(a -> a.onSaveState(state));
    }

    /**
     * Plugin order: LU id change action (only on a stoppable reporting point), then the simple
     * actions, then the mover plugin; the plugin added is the object returned by the second
     * getMoverPlugin call.
     */
    public void configurePlugins() {
        plugins = new LinkedHashMap<>();
        if (isLuIdChangePossible()) addPlugin(new CsActionLuIdChange());
        if (!simpleActions.isEmpty()) simpleActions.forEach(a -> addPlugin(a));
        if (getMoverPlugin() != null) addPlugin(getMoverPlugin());
    }

    /**
     * A slave keeps its master; any other conveyor drops its master and, when it is a master
     * position, collects its slaves upstream.
     */
    public void initializeMasterSlave() {
        slaves = null;
        if (!isSlavePosition()) {
            master = null;
            if (isMasterPosition()) {
                slaves = new LinkedList<>();
                inputs.forEach(this::initializeMasterSlave);
                if (isDebugLog()) logDebug("master for slaves: " + slaves.stream().map(Entity::getId).collect(Collectors.joining(",")));
            }
        }
    }

    /**
     * Walks upstream: each input of the same function point that can be a slave is added and its
     * own inputs examined, so a chain A→B→master lists B before A.
     */
    public void initializeMasterSlave(final Entity input) {
        if (isSameFunctionPoint(input)) {
            final AbstractSdxpConveyor inputConveyor = (AbstractSdxpConveyor) input;
            if (inputConveyor.isSlavePosition()) {
                slaves.add(inputConveyor);
                inputConveyor.setMaster(this);
                input.getInputs().forEach(this::initializeMasterSlave);
            }
        }
    }

    /**
     * Creates the tracker only when count or free capacity is provided. Cyclic mode sends the
     * first FILINF after 1000 ms, otherwise a change is marked at once; send-on-change also
     * registers this entity for core notifications, handled in onNotify.
     */
    public void initializeFillLevel() {
        fillLevelPossiblyChanged = false;
        fillLevel = null;
        if (hasFillLevelParam()) {
            fillLevel = new CsFillLevelInfo(this);
            if (fillLevelParam.isSendCyclic()) startRealtimeTimeout(1000L, SdxpCsFunction.FILINF.name(), null);
            else trackFillLevelChanged();
            if (fillLevelParam.isSendOnAnyChange()) core.addNotifier(this);
        }
    }

    /**
     * Keeps only group names that core resolves to an SDXP area.
     */
    public void initializeAreas() {
        areas = new ArrayList<>();
        for (final String group : getGroups()) {
            final SdxpCsArea area = core.getSdxpCsArea(group);
            if (area != null) areas.add(area);
        }
    }

    /**
     * Returns UNKNOWN + location mark + P + counter, e.g. UNKNOWNF01/22/1P1. The counter is
     * pre-incremented and then post-incremented, so from 0 the ids use 1, 3, 5 and so on; above
     * 9999999999 it restarts at 1.
     */
    public String generateUnknownLuIdentifier() {
        if (++generatedLuIdSeq > 9999999999L) generatedLuIdSeq = 1;
        return String.format("%s%sP%d", "UNKNOWN", locationMark, generatedLuIdSeq++);
    }

    /**
     * Same counter and format as generateUnknownLuIdentifier, with the prefix DUPLICATE.
     */
    public String generateDuplicateLuIdentifier(final String luId) {
        if (++generatedLuIdSeq > 9999999999L) generatedLuIdSeq = 1;
        return String.format("%s%sP%d", "DUPLICATE", locationMark, generatedLuIdSeq++);
    }

    /**
     * Without a controller connection number 1 is used.
     */
    public int getDefaultTcpConnectionNumber(final SdxpTelegram telegram) {
        if (controller != null) return controller.getDefaultTcpConnectionNumber(telegram);
        else return 1;
    }

    public CsTelegramQueue getTelegramQueue(final String telLocMark, final SdxpCsFunction function) {
        return getTelegramQueue(telLocMark, function.name());
    }

    /**
     * Creates the queue on first use with the size from getTelegramQueueSize; later calls for the
     * same location and function return that same queue.
     */
    public CsTelegramQueue getTelegramQueue(final String telLocMark, final String function) {
        final String key = CsTelegramQueue.getKey(telLocMark, function);
        CsTelegramQueue queue = telegramQueues.get(key);
        if (queue == null) {
            queue = new CsTelegramQueue(telLocMark, function, getTelegramQueueSize(function));
            telegramQueues.put(key, queue);
        }
        return queue;
    }

    public Map<String, CsTelegramQueue> getTelegramQueues() {
        return telegramQueues;
    }

    @Override public EntityDialog getDialog(final JFrame parent) {
        return new SdxpConveyorEntityDialog(parent);
    }

    @Override public EntityRuntimeDialog getRuntimeDialog(final JFrame parent) {
        return new SdxpConveyorRuntimeDialog(parent);
    }

    /**
     * The first item has an order when its direction reason is one of the expected discharge
     * reasons; getBackgroundColor shows it with its own color.
     */
    public boolean hasOrder() {
        return isExpectedDischarge(getFirstItem());
    }

    @Override public Item getItemById(final String itemId, final boolean trim) {
        final Item item = super.getItemById(itemId, trim);
        // "SFX"-prefixed ids fall back to matching the trailing part of an item id
        if (item == null && itemId.startsWith("SFX")) {
            // Example: SFX123 matches an item with id AB00123, since only the part after SFX is
            // compared with the end of each id; the first such item wins.
            String lastDigits = itemId.substring("SFX".length());
            if (trim) lastDigits = lastDigits.trim();
            for (final Item other : items) {
                final String otherId = trim ? other.getId().trim() : other.getId();
                if (otherId.endsWith(lastDigits)) return other;
            }
        }
        return item;
    }

    /**
     * MFS relevant when flagged so or when any communication role, fill level or segment parameter
     * is set; drawing and validation depend on it.
     */
    @Override public boolean isMfsRelevant() {
        return mfsRelevant || reportingPoint || pointOfInterest || directionMark || actionPoint || hasFillLevelParam() || hasSegmentParameter();
    }

    /**
     * Extra hints used by onValidate: a conveyor at a start or end, with expected LU
     * disappearance, or linked to anything other than SDXP conveyors or robots.
     */
    public boolean isAdditionallyMfsRelevant() {
        if (inputs.isEmpty() || outputs.isEmpty()) return true;
        if ("expected".equals(luDisappearedExpected)) return true;
        for (final Entity linked : getLinked()) {
            if (!(linked instanceof AbstractSdxpConveyor) && !(linked instanceof Robot)) return true;
        }
        return false;
    }

    public boolean isLocationParameterRelevant() {
        return reportingPoint || pointOfInterest || directionMark || isSegmentPoint();
    }

    /**
     * Queue sizes: RPLEAV, LUDISA and POIINF use their configured buffer size, or 5 when that is 0
     * or less; every other function gets 1.
     */
    public int getTelegramQueueSize(final String key) {
        if (SdxpCsFunction.RPLEAV.name().equals(key)) return rpParam.getLeaveAckBufferSize() <= 0 ? 5 : rpParam.getLeaveAckBufferSize();
        else if (SdxpCsFunction.LUDISA.name().equals(key)) return commPointParam.getLudisaAckBufferSize() <= 0 ? 5 : commPointParam.getLudisaAckBufferSize();
        else if (SdxpCsFunction.POIINF.name().equals(key)) return poiParam.getPoiinfAckBufferSize() <= 0 ? 5 : poiParam.getPoiinfAckBufferSize();
        else return 1;
    }

    /**
     * Busy while any plugin reports busy; getBackgroundColor then draws the busy color.
     */
    public boolean isBusy() {
        for (final AbstractCsPlugin plugin : plugins.values()) {
            if (plugin.isBusy()) return true;
        }
        return false;
    }

    /**
     * Colors by priority: error, busy plugin, ordered item, any item, custom color, then role
     * colors, scope colors and finally idle.
     */
    @Override public Color getBackgroundColor() {
        if (isError()) return core.entityErrorColor;
        if (isBusy()) return core.entityBusyColor;
        if (hasOrder()) return core.entityOccupiedColor2;
        if (hasItem()) return core.entityOccupiedColor1;
        if (isCustomColor()) return customBackgroundColor;
        if (reportingPoint) return core.sdxpReportingPointColor;
        if (pointOfInterest) return core.sdxpPointOfInterestColor;
        if (directionMark) return core.sdxpDirectionMarkColor;
        if (isSegmentPoint()) return core.sdxpSegmentPointColor;
        if (actionPoint) return core.sdxpActionPointColor;
        if (reportingPoints != null && !reportingPoints.isEmpty()) return core.sdxpReportingPointScopeColor;
        if (hasSegmentParameter()) return core.sdxpSegmentPointScopeColor;
        return getBackgroundColorIdle();
    }

    @Override public void onDraw(final Graphics g, final Viewport viewport) {
        drawPolygon(g, viewport);
        if (isMfsRelevant()) drawInnerPolygon(g, 2);
        if (viewport.showDetails(core)) onDetailsDraw(g, viewport);
    }

    @Override public void onMoved(final double x, final double y, final double z) {
        super.onMoved(x, y, z);
        final AbstractCsMoverPlugin plugin = getMoverPlugin();
        if (plugin != null) plugin.onMoved(x, y, z);
    }

    /**
     * A direction mark that also has a reporting point, POI or segment role is split into two
     * colors, but only when it has inputs or is a virtual reporting point and the background is
     * still a role color, i.e. no error, busy or item color.
     */
    @Override public void fillPolygon(final Graphics g) {
        if (!transparent) {
            Color backgroundColor = getBackgroundColor();
            if (directionMark && (!inputs.isEmpty() || isVirtualReportingPoint())) {
                if (reportingPoint && backgroundColor == core.sdxpReportingPointColor) {
                    fillPolygonWithSplitColor(g, core.sdxpDirectionMarkColor, backgroundColor);
                    return;
                } else if (pointOfInterest && backgroundColor == core.sdxpPointOfInterestColor) {
                    fillPolygonWithSplitColor(g, core.sdxpDirectionMarkColor, backgroundColor);
                    return;
                } else if (hasSegmentParameter() && backgroundColor == core.sdxpDirectionMarkColor) {
                    backgroundColor = isSegmentPoint() ? core.sdxpSegmentPointColor : core.sdxpSegmentPointScopeColor;
                    fillPolygonWithSplitColor(g, core.sdxpDirectionMarkColor, backgroundColor);
                    return;
                }
            }
            g.setColor(backgroundColor);
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
    }

    // fills the polygon as two triangles whose colors are swapped depending on the side of the first input
    public void fillPolygonWithSplitColor(final Graphics g, final Color prevColor, final Color nextColor) {
        // With no inputs side value 1 is assumed. Side values 0 and 2 put the next color on the
        // first triangle and the previous color on the second; the triangles use the first four
        // polygon points.
        final int linkIn = inputs.isEmpty() ? 1 : CoreUtils.relativePosition(inputs.get(0), this);
        g.setColor(linkIn == 0 || linkIn == 2 ? nextColor : prevColor);
        g.fillPolygon(new int[]{xpointsi[0], xpointsi[1], xpointsi[3]}, new int[]{ypointsi[0], ypointsi[1], ypointsi[3]}, 3);
        g.setColor(linkIn == 0 || linkIn == 2 ? prevColor : nextColor);
        g.fillPolygon(new int[]{xpointsi[1], xpointsi[2], xpointsi[3]}, new int[]{ypointsi[1], ypointsi[2], ypointsi[3]}, 3);
    }

    /**
     * Collects sensor names, action names (without the LU id change action) and a project-logic
     * marker as bracketed lines; action names are listed only once plugins exist.
     */
    public void initializeDrawDetails() {
        drawDetails = new ArrayList<>();
        final String sensorsDetails = sensors.toDetailsDrawString();
        if (!sensorsDetails.isEmpty()) drawDetails.add("[" + sensorsDetails + "]");
        if (plugins != null) {
            final String actionNames = getActions().stream().map(a -> a.getName()).filter(n -> !StringUtils.isEmpty(n) && !CsActionLuIdChange.NAME.equals(n)).collect(Collectors.joining("|"));
            if (!actionNames.isEmpty()) drawDetails.add("[" + actionNames + "]");
        }
        if (flowDistributor.hasProjectLogic()) drawDetails.add("[projectLogic]");
        if (drawDetails.isEmpty()) drawDetails = null;
    }

	// initialize and cache drawDetails string
	public void initializeDrawDetailsFlags() {
		// Example: a reporting point that is also a direction mark with fallback priority gives
		// RP/DIR(fb); the trailing slash is removed at the end.
		drawDetailsFlags = "";
		if (actionPoint) drawDetailsFlags += "AP/";
		if (reportingPoint) drawDetailsFlags += "RP/";
		if (pointOfInterest) drawDetailsFlags += "POI/";
		if (directionMark) {
			String special = "";
			// The parameters of all reporting points behind the inputs decide the err, md and ov
			// markers.
			Set<CsReportingPointParam> rpps = getReportingPointsWithDirection().stream().map(AbstractSdxpConveyor::getRpParam).collect(Collectors.toSet());
	        if (rpps.stream().anyMatch(rpp -> locationMark.equals(rpp.getErrorDirectionMark())))
	        	special += "err";
	        if (dirParam.getFallbackPriority() > 0) special += (special.isEmpty() ? "" : "|") + "fb";
	        if (rpps.stream().anyMatch(rpp -> rpp.getMfsDefaultDirectionMarks().contains(locationMark))) special += (special.isEmpty() ? "" : "|") + "md";
	        if (rpps.stream().anyMatch(rpp -> rpp.getOverflowDirections().stream().anyMatch(od -> locationMark.equals(od.getDirectionMark())))) special += (special.isEmpty() ? "" : "|") + "ov";
			drawDetailsFlags += "DIR" + (special.isEmpty() ? "/" : "(" + special + ")/");
		}
		if (hasSegmentParameter()) {
			if (isSegmentPoint()) {
				drawDetailsFlags += "SEG/";
			} else {
				drawDetailsFlags += "seg/";
			}
		}
		if (drawDetailsFlags.endsWith("/"))
			drawDetailsFlags = drawDetailsFlags.substring(0, drawDetailsFlags.length() - 1);
	}

	/**
	 * Hook for subclasses to draw more lines; returns the next free line offset.
	 */
	public int onAdditionalDetailsDraw(Graphics g, int yoff) {
		return yoff;
	}
	
	/**
	 * Slaves share their master's alias, so only conveyors without a master draw it.
	 */
	public boolean isDrawAliasId() {
		return master == null;
	}

	public void onDetailsDraw(Graphics g, Viewport viewport) {
		g.setColor(getTextColor());
		// Any forced test setting shows an [errors] hint so a tester sees that arrivals here are
		// altered.
		boolean errors = forcedErrors != null || forcedScannerError || forcedFurtherIdsError || forcedActionResult != null || forcedLuDimension != null;
		int yoffTop = 1, yoffBottom = 0;
		if (isMfsRelevant()) {
			if (master == null || isDirectionMark()) {
				drawRotatedString(g, id, 0, 4, yoffTop++ * 14);
				if (!id.equals(locationMark)) {
					drawRotatedString(g, locationMark, 0, 4, yoffTop++ * 14);
				}
			}		
			drawRotatedString(g, drawDetailsFlags, 3, 4, -5);
			yoffBottom++;
		} else if (isDrawAliasId()) {
			if (!id.equals(locationMark) && !"0".equals(functionPoint)) {
				drawRotatedString(g, id, 0, 4, yoffTop++ * 14);
			}
			drawRotatedString(g, locationMark, 0, 4, yoffTop++ * 14);
		}
		yoffTop = onAdditionalDetailsDraw(g, yoffTop);
		// hint that forced errors are configured
		if (errors)
			drawRotatedString(g, "[errors]", 0, 4, yoffTop++ * 14);
		if (drawDetails != null) {
			for (String details : drawDetails) {
				drawRotatedString(g, details, 3, 4, -5 - yoffBottom++ * 14);
			}			
		}
		// mark conveyors with ID (and orientation) detection
		if (sensors.isIdDetection()) {
			if (sensors.isOrientationDetection()) {
				drawRotatedString(g, "#o", 2, -16, -5);
			} else {
				drawRotatedString(g, "#", 2, -11, -5);
			}
		}
	}
	
	/**
	 * Default for subclasses; in this class it only lowers the severity of the missing-direction
	 * message in onValidate to INFO.
	 */
	public boolean isPallet() {
		return true;
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		if (controller == null) {
			results.add(new ValidationMessage(this, "SDXP conveyor", "no conveyor system controller found for conveyorSystem " + conveyorSystem));
		}

		// An MFS relevant conveyor whose id still equals its incomplete alias needs all three
		// alias parts; slaves are exempt.
		if (isMfsRelevant() && !hasCompleteAliasId() && id.equals(getAliasId()) && master == null) {
			results.add(new ValidationMessage(this, "SDXP conveyor", "conveyor is MFS relevant and must therefore have complete function point name but is currently " + locationMark, Severity.MEDIUM));
		}

		// A function point without a position is valid only on a slave.
		if (!hasFunctionPointPos() && hasFunctionPoint() && !isSlavePosition()) {
			results.add(new ValidationMessage(this, "SDXP conveyor", "conveyor has function point number != 0 and position = 0 but is not slaved to one of its inputs", Severity.MEDIUM));
		}
		
		flowDistributor.onValidate(this).forEach(err -> results.add(err));
		flowMerge.onValidate(this).forEach(err -> results.add(err));
		
		if (controller != null && reportingPoint) {
			// Slaves cannot be reporting points; all further reporting point checks run only for
			// masters or single conveyors.
			if (master != null) {
				results.add(new ValidationMessage(this, "SDXP Reporting Point", "slave conveyor not allowed to be a reporting point", Severity.HIGH));
			} else {
				// Every configured direction name must be a key of reachableDirections, which
				// initializeReportingPoint builds, so these checks assume the scope build has run.
				for (String dir : rpParam.getMfsDefaultDirectionMarks()) {
					if (!reachableDirections.containsKey(dir)) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "mfsDefaultDirectionMark " + dir + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
				}
				for (String dir : rpParam.getMfsDirectionsForUnknownLu()) {
					if (!reachableDirections.containsKey(dir)) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "mfsDirectionsForUnknownLu " + dir + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
				}
				if (rpParam.getErrorDirectionMark() != null && !rpParam.getErrorDirectionMark().isEmpty() && !reachableDirections.containsKey(rpParam.getErrorDirectionMark())) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "errorDirectionMark " + rpParam.getErrorDirectionMark() + " does not refer to a valid direction for this reporting point", Severity.HIGH));
				}
				for (CsOverflowDirection dir : rpParam.getOverflowDirections()) {
					if (!reachableDirections.containsKey(dir.getDirectionMark())) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "overflowDirection " + dir.getDirectionMark() + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
				}
				for (String dir : rpParam.getUnknownDirectionMarks()) {
					if (!reachableDirections.containsKey(dir)) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "unknownDirectionMark " + dir + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
				}
				for (CsObstructedDirectionCheck dir : rpParam.getCheckObstructedDirs()) {
					if (!reachableDirections.containsKey(dir.getDirectionMark())) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "checkObstructedDir " + dir.getDirectionMark() + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
					if (dir.getCheckConveyor() == null) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "checkObstructedDir " + dir.getDirectionMark() + " conveyorToCheck " + dir.getConveyorToCheck() + " does not refer to a valid conveyor/function point", Severity.HIGH));
					}
				}
				// Repeating RPINFO on obstruction needs at least one reachable direction with
				// sendObstructed.
				if (rpParam.getReportingPointInfoRepeatTimeIfObstructed() > 0 && reachableDirections.values().stream().noneMatch(d -> d.getDirParam().isSendObstructed())) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "reportingPointInfoRepeatTimeIfObstructed is enabled but there are no directions with sendObstructed flag", Severity.LOW));
				}
				// More than one reporting point in scope means nesting, which is accepted only
				// when this conveyor is also a direction mark.
				if (reportingPoints != null && reportingPoints.size() > 1 && !directionMark) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "nested reporting points are not allowed", Severity.HIGH));
				}
				// Without noread, default, unknown or fallback directions an LU gets no direction
				// unless MFS sends one.
				if (rpParam.getMfsDirectionsForNoreadLu().isEmpty() && rpParam.getMfsDefaultDirectionMarks().isEmpty()
						&& rpParam.getUnknownDirectionMarks().isEmpty() && reachableDirections.values().stream().noneMatch(c -> c.getDirParam().getFallbackPriority() > 0)) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "configure either mfsDirectionForNoreadLu or MFS default or fallback direction(s) for reporting point",
							isPallet() ? Severity.INFO : Severity.LOW));
				}
				if (reachableDirections.isEmpty()) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "reporting point has no direction(s)", Severity.HIGH));
				}
				// A conveyor that is both reporting point and direction mark would send both
				// RPINFO and RPLEAV for the same LU.
				if (directionMark && !"off".equals(rpParam.getSendInfo()) && !"off".equals(dirParam.getExpectedLeave())) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "RP/DR: you may want to deactivate either RPINFO or RPLEAV to reduce telegrams and bookings"));
				}
				// With feedIn, onStartInput sends RPINFO before type and contour values are set by
				// onInput.
				if ("feedIn".equals(rpParam.getSendInfo())) {
					if (sensors.hasAnyContourSensors() || sensors.hasAnyTypeSensors()) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "type and contour/weight detection information will not be reported in RPINFO at feedIn time"));
					}
					// if send on event is used and any directionMark input will send on event, warn...
					for (Entity i : inputs) {
						if (i instanceof AbstractSdxpConveyor) {
							AbstractSdxpConveyor input = (AbstractSdxpConveyor) i;
							if (input.isDirectionMark() && ("done".equals(input.getDirParam().getExpectedLeave()) || "done".equals(input.getDirParam().getUnexpectedLeave()) || "done".equals(input.getDirParam().getUnknownLeave()))) {
								results.add(new ValidationMessage(this, "SDXP Reporting Point", "RPLEAV and RPINFO may be sent simultaneously: consider configuring different send times", Severity.LOW));
								break;
							}
						}
					}
				}
				if ("reached".equals(rpParam.getSendInfo()) && directionMark && ("done".equals(dirParam.getExpectedLeave()) || "done".equals(dirParam.getUnexpectedLeave()) || "done".equals(dirParam.getUnknownLeave()))) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "RPLEAV and RPINFO may be sent simultaneously: consider configuring different send times", Severity.LOW));
				}
				// Skipping bookings needs a reporting point that stops and repeats RPINFO; sending
				// off, MFS defaults, moveOn or no repeat time prevent that.
				if (rpParam.isMfsSkipBookingForTuWithActiveSocOrder()
						&& (rpParam.getSendInfo().equals("off") || !rpParam.getMfsDefaultDirectionMarks().isEmpty() || rpParam.isMoveOn() || rpParam.getReportingPointInfoRepeatTime() <= 0)) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "LU must be able to stop with telegram repetition to skip bookings for LUs with active SOC order", Severity.HIGH));
				}
				// moveOn needs a fallback direction, since checkFallbackDirection handles items
				// whose direction is moveOn.
				if (rpParam.isMoveOn() && reachableDirections.values().stream().noneMatch(c -> c.getDirParam().getFallbackPriority() > 0)) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point","configure fallback direction(s) for reporting point since moveOn is enabled", Severity.HIGH));
				}
			}
		}

		// Inside a scope (not the reporting point itself) at least one fallback direction must be
		// reachable, since checkFallbackDirection chooses only from those.
		if (!reportingPoint && reportingPoints != null && !reportingPoints.isEmpty() && reachableDirections.values().stream().noneMatch(c -> c.getDirParam().getFallbackPriority() > 0)) {
			results.add(new ValidationMessage(this, "SDXP Reporting Point","within scope of complex reporting point: at least one fallback direction much be reachable from here", Severity.HIGH));
		}

		// A direction mark must lie behind at least one reporting point; overlapping reporting
		// points must share a TCP connection and should share a work queue name.
		if (controller != null && directionMark && !isVirtualReportingPoint()) {
			Set<AbstractSdxpConveyor> rps = getReportingPointsWithDirection();
			if (rps.isEmpty()) {
				results.add(new ValidationMessage(this, "SDXP Direction", "is direction mark but does not belong to a reporting point", Severity.HIGH));				
			} else {
				if (dirParam.isSendObstructed() && rps.stream().noneMatch(r -> r.getRpParam().getReportingPointInfoRepeatTimeIfObstructed() > 0)) {
					results.add(new ValidationMessage(this, "SDXP Direction", "sendObstructed is enabled but there are no reportingPoints with reportingPointInfoRepeatTimeIfObstructed enabled", Severity.LOW));
				}
				if (rps.stream().map(r -> r.getTcpConnection()).collect(Collectors.toSet()).size() > 1) {
					rps.forEach(rp -> results.add(new ValidationMessage(rp, "SDXP Reporting Point", "overlapping reporting points must have same tcpConnection number configured", Severity.MEDIUM)));
				}
				if (rps.stream().map(r -> StringUtils.isEmpty(r.getCommPointParam().getMfsWorkQueueName()) ? r.getLocationMark() : r.getCommPointParam().getMfsWorkQueueName()).collect(Collectors.toSet()).size() > 1) {
					rps.forEach(rp -> results.add(new ValidationMessage(rp, "SDXP Reporting Point", "overlapping reporting points: it is recommended to configure a common mfsWorkQueueName")));
				}
			}
		}

		if (controller != null && pointOfInterest) {
			if (master != null) {
				results.add(new ValidationMessage(this, "SDXP Point-of-Interest", "slave conveyor not allowed to be a point-of-interest", Severity.HIGH));
			} else if (!StringUtils.isEmpty(poiParam.getMfsTriggerPrisetAtRP())) {
				Entity rp = core.getEntityById(poiParam.getMfsTriggerPrisetAtRP());
				if (rp == null || !(rp instanceof AbstractSdxpConveyor) || !((AbstractSdxpConveyor)rp).isReportingPoint()) {
					results.add(new ValidationMessage(this, "SDXP Point-of-Interest", "POI mfsTriggerPrisetAtRP does not refer to a valid reportingPoint", Severity.HIGH));	
				}
			}
			if ("feedIn".equals(poiParam.getSendInfo())) {
				if (sensors.hasAnyContourSensors() || sensors.hasAnyTypeSensors()) {
					results.add(new ValidationMessage(this, "SDXP Point-of-Interest", "type and contour/weight detection information will not be reported in POIINF at feedIn time"));
				}
			}
		}

		// Send settings without count or free capacity do nothing, because hasFillLevelParam is
		// false and no tracker is created.
		if (!hasFillLevelParam()) {
			if (fillLevelParam.isSendCyclic() || fillLevelParam.isSendOnAnyChange()) {
				results.add(new ValidationMessage(this, "SDXP Fill Level", "fill level parameter sendCyclic and/or sendOnIncrease/-Decrease enabled but neither provideCount not provideFreeCapacity are enabled", Severity.LOW));				
			}
		} else if (master != null) {
			results.add(new ValidationMessage(this, "SDXP Fill Level", "configure fill level param for the master conveyor, not the slave", Severity.MEDIUM));				
		}

		if (controller != null && segParam != null && !segParam.getSegmentPointName().isEmpty() && (controller == null || controller.getConveyor(segParam.getSegmentPointName()) == null)) {
			results.add(new ValidationMessage(this, "SDXP Segment Point", "segmentPointName " + segParam.getSegmentPointName() + " does not refer to a valid conveyor", Severity.HIGH));				
		}

		// Compares each rich link's auto and manual lock rule names against the output rich links
		// of all entities.
		if (!richLinks.isEmpty()) {
			Set<MfsRichLink> allRichLinks = core.getEntities().stream().flatMap(e -> e.getOutputRichLinks().stream()).collect(Collectors.toSet());
			richLinks.forEach(rl1 -> {
				Optional<MfsRichLink> other = allRichLinks.stream().filter(rl2 -> !rl2.equals(rl1) && rl2.hasSameLockRuleName(rl1.getLockRuleNameAuto())).findAny();
				if (other.isPresent()) {
					results.add(new ValidationMessage(this, "Rich Link", "lockRuleNameAuto >" + rl1.getLockRuleNameAuto() + "< is not unique - see also "
							+ other.get().toShortString(), Severity.MEDIUM));
				}
				other = allRichLinks.stream().filter(rl2 -> !rl2.equals(rl1) && rl2.hasSameLockRuleName(rl1.getLockRuleNameManual())).findAny();
				if (other.isPresent()) {
					results.add(new ValidationMessage(this, "Rich Link", "lockRuleNameManual >" + rl1.getLockRuleNameManual() + "< is not unique - see also "
							+ other.get().toShortString(), Severity.MEDIUM));
				}
			});
		}
		
		plugins.values().forEach(a -> a.onValidate(results));

		// Generated ids on MFS relevant conveyors are reported as anonymous; slaves are exempt
		// because they share their master's alias.
		if (isGeneratedEntityId() && !isSlavePosition() && (isMfsRelevant() || isAdditionallyMfsRelevant())) {
			results.add(new ValidationMessage(this, "SDXP conveyor",  "this anonymous SDXP conveyor may be considered MFS relevant: it is recommended to name it properly for MFS"));
		}
	}

	/**
	 * Drops the current pending ack and, when no other pending ack remains, sends the first
	 * buffered telegram.
	 */
	public void removePendingAcknowledgement(CsTelegramQueue queue) {
		if (queue.getPendingAck() != null) {
			queue.removePendingAck(queue.getPendingAck());
			if (queue.getPendingAck() == null)
				checkSendFirstBufferedTelegram(queue);
		}
	}

	/**
	 * Tells whether an ack repeats the last one confirmed on its queue, so callers can ignore it
	 * rather than answer with TELERR.
	 */
	public boolean isRepeatedLastAcknowledgment(SdxpCsFunction function, String identifier, SdxpTelWithAcknowledgmentSequence telegram) {
		final String telLocMark = getRelevantLocationMark(telegram);
		final CsTelegramQueue queue = getTelegramQueue(telLocMark, function);
		final CsTelegramAck lastAck = queue.getLastAck();
		if (lastAck != null && lastAck.matches(identifier, telegram))
			return true;
		return false;
	}

	/**
	 * Confirms the pending ack when identifier and telegram match: the queue records the
	 * confirmation, the repeat timeout under the queue key is removed and the next buffered
	 * telegram goes out. On any mismatch it logs and returns false without touching the queue.
	 */
	public boolean checkConfirmPendingAcknowledgment(SdxpCsFunction function, String identifier, SdxpTelWithAcknowledgmentSequence telegram) {
		final String telLocMark = getRelevantLocationMark(telegram);
		final int ackSeq = telegram.getAcknowledgmentSequence();

		final CsTelegramQueue queue = getTelegramQueue(telLocMark, function.name());

		CsTelegramAck pending = queue.getPendingAck();
		if (pending != null) {
			if (pending.matches(identifier, telegram)) {
				// Fullness is read before confirming, because confirming frees a slot.
				final boolean wasFull = queue.isFull();
				logDebug("received ack for: " + pending);
				queue.trackConfirmPendingAck(pending);

				this.removeRealtimeTimeout(queue.getKey());
				checkSendFirstBufferedTelegram(queue);
				if (wasFull) {
					logInfo("queue for " + queue.getKey() + " telegrams is not full any more");
				}
				return true;
			} else
				logWarn("received " + queue.getKey() + " ackSeq=" + ackSeq + " for id=" + identifier + " but pending ack is " + pending);
		} else
			logWarn("received " + queue.getKey() + " ackSeq=" + ackSeq + " for id=" + identifier + " but currently no such pending ack");
		return false;
	}

	/**
	 * Sends the first buffered telegram on the connection stored with it and starts its repeat
	 * timer when a repeat interval was set.
	 */
	public void checkSendFirstBufferedTelegram(CsTelegramQueue queue) {
		CsTelegramAck buffered = queue.peekFirstBufferedTelegram();
		if (buffered != null) {
			logInfo(buffered.getId() + ": send buffered telegram " + buffered);
			queue.trackSendBufferedTelegram(buffered);
			this.sendTelegram(buffered.getTelegram(), buffered.getTcpConnection());
			if (buffered.getRepeatInterval() > 0) {
				// start a timeout for the repeat interval of the buffered telegram
				this.startRealtimeTimeout(buffered.getRepeatInterval(), buffered.getTelegram().getFunction(), buffered.getItem());
			}
		}
	}

	@Override
	public void onSdxpTelegram(SdxpTelegram telegram) {
		// Dispatches by function name. Other functions go to plugins that implement the delegate
		// interface, the first one that accepts wins, and anything still unhandled is answered
		// with TELERR.
		if (SdxpCsFunction.RPIREP.name().equals(telegram.getFunction())) {
			onReportingPointInstructionReply((SdxpCsReportingPointInstructionReply) (Object) telegram);
		} else if (SdxpCsFunction.APINST.name().equals(telegram.getFunction())) {
			onActionPointInstruction((SdxpCsActionPointInstruction) telegram);
		} else if (SdxpCsFunction.POIINF_ACK.name().equals(telegram.getFunction())) {
			onPointOfInterestInfoAck((SdxpCsPointOfInterestInfoAcknowledgment) telegram);
		} else if (SdxpCsFunction.RPLEAV_ACK.name().equals(telegram.getFunction())) {
			onReportingPointLeaveAck((SdxpCsReportingPointLeaveAcknowledgment) telegram);
		} else if (SdxpCsFunction.FILREQ.name().equals(telegram.getFunction())) {
			onFillLevelRequest((SdxpCsFillLevelRequest) telegram);
		} else if (SdxpCsFunction.LOPREQ.name().equals(telegram.getFunction())) {
			// LOPREQ and FLPREQ received here are answered as a single complete part (0).
			onLocationParameterRequest((SdxpCsLocationParameterRequest) telegram, 0);
		} else if (SdxpCsFunction.LOPSET.name().equals(telegram.getFunction())) {
			onLocationParameterSet((SdxpCsLocationParameterSet) telegram, this.controller);
		} else if (SdxpCsFunction.FLPREQ.name().equals(telegram.getFunction())) {
			onFillLevelParameterRequest((SdxpCsFillLevelParameterRequest) telegram, 0);
		} else if (SdxpCsFunction.FLPSET.name().equals(telegram.getFunction())) {
			onFillLevelParameterSet((SdxpCsFillLevelParameterSet) telegram);
		} else if (SdxpCsFunction.LUDISA_ACK.name().equals(telegram.getFunction())) {
			onLoadUnitDisappearedAck((SdxpCsLuDisappearedAcknowledgment) telegram);
		} else {
			boolean handled = false;
			for (AbstractCsPlugin plugin : this.plugins.values()) {
				if (plugin instanceof ISdxpTelegramHandlerDelegate) {
					if (((ISdxpTelegramHandlerDelegate) plugin).onSdxpTelegram(telegram)) {
						handled = true;
						break;
					}
				}
			}
			if (!handled) {
				logWarn("received telegram but no handling implemented: " + JsonUtils.toJsonString(telegram));
				sendTelegramError("not able to handle telegram type " + telegram.getFunction(), telegram);
			}
		}
	}

	/**
	 * Capacity counts one item per conveyor: 1 for this one plus one per slave, e.g. 3 for a
	 * master with two slaves.
	 */
	public int getMaxItemCapacity(boolean withSlaves) {
		int result = 1;
		if (withSlaves && this.slaves != null)
			result += slaves.size();
		return result;
	}

	/**
	 * Counts items here and, if asked, on the slaves, capped at the capacity so the count never
	 * exceeds what getItemFreeCapacity subtracts from.
	 */
	public int getItemCount(boolean withSlaves) {
		int result = this.items.size();
		if (withSlaves && this.slaves != null)
			result += slaves.stream().collect(Collectors.summingInt(s -> s.getItemCount(false)));
		return Math.min(getMaxItemCapacity(withSlaves), result);
	}

	/**
	 * Never below 0.
	 */
	public int getItemFreeCapacity(boolean withSlaves) {
		return Math.max(0, getMaxItemCapacity(withSlaves) - getItemCount(withSlaves));
	}

	/**
	 * Treats any item as filling its whole conveyor; slaves add their own occupation.
	 */
	public int getMillimeterOccupied(boolean withSlaves) {
		int result = 0;
		if (!this.items.isEmpty()) {
			// TODO our (initial) assumption: 1 item always occupies total full length / width of conveyor
			result += getMaxMillimeterCapacity();
		}
		if (withSlaves && this.slaves != null) {
			result += slaves.stream().collect(Collectors.summingInt(s -> s.getMillimeterOccupied(false)));
		}
		return result;
	}

	/**
	 * Capacity of this conveyor plus the slaves' capacities minus occupation, never below 0.
	 */
	public int getMillimeterFree(boolean withSlaves) {
		int max = getMaxMillimeterCapacity();
		if (withSlaves && this.slaves != null)
			max += slaves.stream().collect(Collectors.summingInt(s -> s.getMaxMillimeterCapacity()));
		return Math.max(0, max - getMillimeterOccupied(withSlaves));
	}

	/**
	 * Longer side times 1000, truncated to int, e.g. sizex 1.25 and sizey 0.8 give 1250.
	 */
	public int getMaxMillimeterCapacity() {
		return (int) (Math.max(sizex, sizey) * 1000);
	}

	/**
	 * Fills availability, unit and the requested values and returns the count used for change
	 * detection. pcs counts items, percent scales to capacity (2 of 3 gives 66 and free 33 by
	 * integer division), mm uses millimeters; any other unit leaves both at 0.
	 */
	public int getFillLevelInfo(SdxpCsFillLevelInfo info) {
		if (core.isDebugLog()) {
			Set<String> itemsHere = new HashSet<>();
			getItems().forEach(item -> itemsHere.add(item.getId()));
			logDebug("fill level: " + itemsHere.size() + " item(s): " + itemsHere);
		}
		info.setAvailable(!isError());
		info.setUnit(fillLevelParam.getUnit());
		int count = 0, free = 0;
		if ("pcs".equals(fillLevelParam.getUnit())) {
			count = getItemCount(true);
			free = getItemFreeCapacity(true);
		} else if ("percent".equals(fillLevelParam.getUnit())) {
			count = getItemCount(true) * 100 / getMaxItemCapacity(true);
			free = getItemFreeCapacity(true) * 100 / getMaxItemCapacity(true);
		} else if ("mm".equals(fillLevelParam.getUnit())) {
			count = getMillimeterOccupied(true);
			free = getMillimeterFree(true);
		} else
			logWarn("unit " + fillLevelParam.getUnit() + " not supported !");
		if (fillLevelParam.isProvideCount())
			info.setCount(count);
		if (fillLevelParam.isProvideFreeCapacity())
			info.setFreeCapacity(free);
		return count;
	}

	/**
	 * Sends FILINF when requested (request non-null) or when the tracker sees a relevant change,
	 * then lets the tracker record the count. Without a tracker only requests send, with count and
	 * free values unset; a FILREQ also gets its time stamp echoed.
	 */
	public void checkSendFillLevelInfo(Object request /* may be null */) {
		boolean send = request != null;
		int count = 0;
		SdxpCsFillLevelInfo info = new SdxpCsFillLevelInfo();
		info.setFillLevelLocation(locationMark);
		if (fillLevel != null) {
			count = getFillLevelInfo(info);
			send = send || fillLevel.isSendOnChange(count, info);
		}
		if (send) {
			if (request instanceof SdxpCsFillLevelRequest)
				info.setRequestEventTimeStamp(((SdxpCsFillLevelRequest) request).getEventTimeStamp());
			sendTelegram(info, this.tcpConnection);
		}
		if (fillLevel != null)
			fillLevel.track(count, info, send);
		fillLevelPossiblyChanged = false;
	}

	/**
	 * {@link SdxpCsFunction#FILREQ}: replies with the current fill level info.
	 */
	public void onFillLevelRequest(SdxpCsFillLevelRequest telegram) {
		if (isDebugLog()) logDebug("onFillLevelRequest: " + JsonUtils.toJsonString(telegram));
		checkSendFillLevelInfo(telegram);
	}

	/**
	 * A LUDISA_ACK that matches neither the pending nor the last confirmed ack is answered with
	 * TELERR.
	 */
	public void onLoadUnitDisappearedAck(SdxpCsLuDisappearedAcknowledgment telegram) {
		if (isDebugLog()) logDebug("onLoadUnitDisappearedAck: " + JsonUtils.toJsonString(telegram));

		if (!checkConfirmPendingAcknowledgment(SdxpCsFunction.LUDISA, telegram.getLuIdentifier(), telegram)) {
			if (isRepeatedLastAcknowledgment(SdxpCsFunction.LUDISA, telegram.getLuIdentifier(), telegram))
				logInfo(telegram.getLuIdentifier() + ": detected repeated LUDISA_ACK: ignore it");
			else
				sendTelegramError("incorrect acknowledgment", telegram);
		}
	}

	/**
	 * {@link SdxpCsFunction#FLPREQ}: replies with the fill level parameters of this conveyor.
	 */
	public void onFillLevelParameterRequest(SdxpCsFillLevelParameterRequest telegram, int telePart) {
		if (isDebugLog()) logDebug("onFillLevelParameterRequest: " + JsonUtils.toJsonString(telegram));
		SdxpCsFillLevelParameterInfo reply = createFillLevelParameterInfo(telePart);
		SdxpUtils.setAnswerSourceDestination(telegram, reply);
		sendTelegramWithoutInitializationCheck(reply, this.getDefaultTcpConnectionNumber(reply));
	}

	/**
	 * A part number of 0 means one complete telegram: part 1 with the complete flag; other part
	 * numbers pass through as given. Parameter data and connection are added only when
	 * hasFillLevelParam is true.
	 */
	public SdxpCsFillLevelParameterInfo createFillLevelParameterInfo(int telePart) {
		SdxpCsFillLevelParameterInfo reply = new SdxpCsFillLevelParameterInfo();
		reply.setFillLevelLocation(locationMark);
		if (this.hasFillLevelParam()) {
			this.fillLevelParam.toStruct(reply, this.controller);
			reply.setTcpConnectionNumber(tcpConnection);
		}
		if (telePart > 0) {
			reply.setTelegramPart(telePart);
		} else {
			reply.setTelegramPart(1);
			reply.setTelegramComplete(true);
		}
		return reply;
	}

	/**
	 * {@link SdxpCsFunction#FLPSET}: sets the fill level parameters of this conveyor.
	 */
	public void onFillLevelParameterSet(SdxpCsFillLevelParameterSet telegram) {
		if (isDebugLog()) logDebug("onFillLevelParameterSet: " + JsonUtils.toJsonString(telegram));
		this.fillLevelParam = CsFillLevelParam.buildFromStruc(telegram);
		onAttributesChanged(); // hasFillLevelParam() may have changed
		initializeFillLevel(); // initialize fillLevel from new fillLevelParam
		if (this.controller != null)
			this.controller.sendFillLevelParameterSetAck(null, telegram, this);
	}

	/**
	 * {@link SdxpCsFunction#LOPREQ}: replies with the location parameters of this conveyor.
	 */
	public void onLocationParameterRequest(SdxpCsLocationParameterRequest telegram, int telePart) {
		if (isDebugLog()) logDebug("onLocationParameterRequest: " + JsonUtils.toJsonString(telegram));
		SdxpCsLocationParameterInfo reply = createLocationParameterInfo(telePart, controller);
		SdxpUtils.setAnswerSourceDestination(telegram, reply);
		sendTelegramWithoutInitializationCheck(reply, this.getDefaultTcpConnectionNumber(reply));
	}

	/**
	 * ctrl may be another controller: it only gets direction parameters, and only when this
	 * conveyor (or its direction mark slave) is a direction of one of its reporting points. Part
	 * handling matches createFillLevelParameterInfo.
	 */
	public SdxpCsLocationParameterInfo createLocationParameterInfo(int telePart, SdxpConveyorController ctrl) {
		boolean forOurController = ctrl == this.controller;
		SdxpCsLocationParameterInfo reply = new SdxpCsLocationParameterInfo();
		reply.setLocation(this.locationMark);
		if (reportingPoint && forOurController) {
			reply.setReportingPointParameter(commPointParam.addToStruct(rpParam.toStruct()));
			reply.setTcpConnectionNumber(tcpConnection);
		}
		if (directionMark) {
			if (isDirectionMarkForController(ctrl)) {
				reply.setDirectionParameter(dirParam.toStruct(this.controller));
			}
		} else if (slaves != null && forOurController) {
			AbstractSdxpConveyor s = this.getDirectionMarkSlave();
			if (s != null && isDirectionMarkForController(ctrl)) {
				// we were asked for DIR parameters, and we are linked to a direction mark
				reply.setDirectionParameter(s.getDirParam().toStruct(this.controller));
			}
		}
		if (pointOfInterest && forOurController) {
			reply.setPointOfInterestParameter(commPointParam.addToStruct(poiParam.toStruct()));
			reply.setTcpConnectionNumber(tcpConnection);
		}
		if (isSegmentPoint() && forOurController) {
			reply.setSegmentPointParameter(this.segParam.toStruct());
			reply.setTcpConnectionNumber(tcpConnection);
		}
		if (telePart > 0) {
			reply.setTelegramPart(telePart);
		} else {
			reply.setTelegramPart(1);
			reply.setTelegramComplete(true);
		}
		return reply;
	}

	/**
	 * {@link SdxpCsFunction#LOPSET}: sets the location parameters of this conveyor and acknowledges them.
	 */
	public void onLocationParameterSet(SdxpCsLocationParameterSet telegram, SdxpConveyorController ctrl) {
		// Checks every part before applying any, so the telegram is applied entirely or not at
		// all; with several failures only the last reason goes into the negative ack.
		logInfo("onLocationParameterSet: " + JsonUtils.toJsonString(telegram));
		String failReason = null;

		if (telegram.getReportingPointParameter() != null) {
			// TODO distinguish between Identifier, Location and errors
			if (!reportingPoint) {
				logWarn("MFS tried to set reporting point parameter although we are not a reporting point!");
				failReason = "cannot set reporting point parameter: location is not a reporting point";
			}
		}
		AbstractSdxpConveyor dirMark = null;
		if (telegram.getDirectionParameter() != null) {
			// TODO distinguish between Identifier, Location and errors
			dirMark = directionMark ? this : getDirectionMarkSlave();
			if (dirMark == null) {
				logWarn("MFS tried to set direction parameter although we are not a direction mark!");
				failReason = "cannot set direction parameter: location is not a direction mark";
			}
		}
		if (telegram.getPointOfInterestParameter() != null) {
			// TODO distinguish between Identifier, Location and errors
			if (!pointOfInterest) {
				logWarn("MFS tried to set POI parameter although we are not a point of interest!");
				failReason = "cannot set point-of-interest parameter: location is not a point-of-interest";
			}
		}
		if (telegram.getSegmentPointParameter() != null) {
			// TODO distinguish between Identifier, Location and errors
			if (segParam == null) {
				logWarn("MFS tried to set SEG parameter although we do not belong to a segment point!");
				failReason = "cannot set segment point parameter: location does not belong to a segment point";
			}
		}

		if (failReason != null) {
			if (ctrl != null)
				ctrl.sendLocationParameterSetAck(failReason, telegram, this);
			return;
		}

		// Reporting point data also updates the shared communication point parameters.
		if (telegram.getReportingPointParameter() != null) {
			rpParam.fromStruct(telegram.getReportingPointParameter());
			commPointParam.fromStruct(telegram.getReportingPointParameter());
		}
		if (telegram.getDirectionParameter() != null && dirMark != null) {
			// update our slave (or ourselves if we are the direction mark)
			dirMark.getDirParam().fromStruct(telegram.getDirectionParameter(), this.controller);
		}
		if (telegram.getPointOfInterestParameter() != null) {
			if (pointOfInterest) {
				poiParam.fromStruct(telegram.getPointOfInterestParameter());
				if (!reportingPoint)
					commPointParam.fromStruct(telegram.getPointOfInterestParameter());
			} else
				logWarn("MFS tried to set POI parameter although we are not a point of interest!");
		}
		if (telegram.getSegmentPointParameter() != null) {
			if (segParam != null)
				segParam.fromStruct(telegram.getSegmentPointParameter());
			else
				logWarn("MFS tried to set SEG parameter although we do not belong to a segment point!");
		}
		// After applying, attributes and flags are refreshed, the positive ack sent and the entity
		// triggered so the new settings take effect.
		onAttributesChanged();
		initializeDrawDetailsFlags();
		if (reportingPoint) {
			// refresh the draw flags of all reachable directions
			reachableDirections.values().forEach(dir -> dir.initializeDrawDetailsFlags());
		}
		if (ctrl != null)
			ctrl.sendLocationParameterSetAck(null, telegram, this);
		triggerEntity();
	}

	/**
	 * Searches every conveyor of the reporting point's scope; at a reporting point that is
	 * receiving, an item on a feeding input counts only if it is moving to that reporting point.
	 */
	public Item findItemInScopeOfReportingPoint(String luId, AbstractSdxpConveyor rpConveyor) {
		for (AbstractSdxpConveyor conveyor : rpConveyor.getConveyorsOfReportingPoint()) {
			for (Item item : conveyor.getItems())
				if (item.getId().equals(luId))
					return item;
			if (conveyor.isReportingPoint() && conveyor.inInputTransfer()) {
				for (Entity input : conveyor.getCurrentInputs()) {
					for (Item item : input.getItems())
						if (item.getId().equals(luId) && item.getMoveOutput() != null && item.getMoveOutput().getId().equals(conveyor.getId()))
							return item;
				}
			}
		}
		return null;
	}

	/**
	 * {@link SdxpCsFunction#POIINF_ACK}: acknowledgment of a "POIINF" telegram ("Point of Interest Info").
	 */
	public void onPointOfInterestInfoAck(SdxpCsPointOfInterestInfoAcknowledgment telegram) {
		if (isDebugLog()) logDebug("onPointOfInterestInfoAck: " + JsonUtils.toJsonString(telegram));
		
		// Read before the ack frees a slot: a full POIINF queue made readyForInput refuse, so the
		// inputs are triggered to retry.
		boolean telBufferWasFull = this.getTelegramQueue(this.locationMark, SdxpCsFunction.POIINF).isFull();

		if (!checkConfirmPendingAcknowledgment(SdxpCsFunction.POIINF, telegram.getLuIdentifier(), telegram)) {

			if (isRepeatedLastAcknowledgment(SdxpCsFunction.POIINF, telegram.getLuIdentifier(), telegram))
				logInfo(telegram.getLuIdentifier() + ": detected repeated POIINF_ACK: ignore it");
			else
				sendTelegramError("incorrect acknowledgment", telegram);
		}
		if (telBufferWasFull) {
			triggerEntities(true, inputs);
		} else
			triggerEntity();
	}

   public void onReportingPointLeaveAck(SdxpCsReportingPointLeaveAcknowledgment telegram)
   {
      if (isDebugLog())
         logDebug("onReportingPointLeaveAck: " + JsonUtils.toJsonString(telegram));
      // RPLEAV queues belong to direction marks, so the ack's direction mark selects the queue.
      String dirMark = telegram.getDirectionMark();
      CsTelegramQueue queue = getTelegramQueue(dirMark, SdxpCsFunction.RPLEAV);
      boolean queueWasFull = queue.isFull();
      if (checkConfirmPendingAcknowledgment(SdxpCsFunction.RPLEAV, telegram.getLuIdentifier(), telegram))
      {
         // the queue was full: trigger the waiting conveyors of this reporting point
         if (queueWasFull)
            conveyorsOfReportingPoint.stream().filter(c -> c.hasItem() && !c.inTransfer())
                  .forEach(c -> triggerEntity(c, 0L));
      }
      else if (isRepeatedLastAcknowledgment(SdxpCsFunction.RPLEAV, telegram.getLuIdentifier(), telegram))
         logInfo(telegram.getLuIdentifier() + ": detected repeated RPLEAV_ACK: ignore it");
      else
      {
         // With a pending ack of a different sequence only a warning is logged; otherwise TELERR
         // is sent.
         CsTelegramAck pendingAck = queue.getPendingAck();
         if (pendingAck != null && pendingAck.getSequence() != telegram.getAcknowledgmentSequence().intValue())
            logWarn(telegram.getLuIdentifier() + ": RPLEAV_ACK has incorrect seq " + telegram.getAcknowledgmentSequence() + " instead of "
                  + pendingAck.getSequence());
         else
            sendTelegramError("incorrect acknowledgment", telegram);
      }
      triggerEntity();
   }

   public boolean isWaitingFor(SdxpCsReportingPointLeaveAcknowledgment telegram)
   {
      CsTelegramQueue queue = getTelegramQueue(telegram.getDirectionMark(), SdxpCsFunction.RPLEAV);
      CsTelegramAck pending = queue.getPendingAck();
      return pending != null && pending.matches(telegram.getLuIdentifier(), telegram);
   }

   /**
    * Accepts one APINST at a time. A repeat of the running or last finished one is ignored or
    * answered with the stored APIREP; one without actions is answered at once; otherwise every
    * action must name a known action plugin before the instruction is stored and the conveyor
    * triggered.
    */
   public void onActionPointInstruction(SdxpCsActionPointInstruction telegram)
   {
      if (isDebugLog())
         logDebug("onReportingPointActionSet: " + JsonUtils.toJsonString(telegram));
      if (actionInstruction != null)
      {
         // has and is handling an actionInstruction: maybe it's a repeat
         if (Objects.equals(actionInstruction.getSequenceForAcknowledgment(), telegram.getSequenceForAcknowledgment()))
            // seems to be a repeat of the last APINST: ignore it
            logInfo("ignore duplicate telegram: original: " + JsonUtils.toJsonString(actionInstruction));
         else
            sendTelegramError("already handling APINST " + actionInstruction.getSequenceForAcknowledgment()
                  + ": not able to accept another until finished", telegram);
         return;
      }
      // The last reply carries the same sequence as the new APINST, so the stored reply is resent
      // instead of running the actions again.
      if (lastActionReply != null
            && Objects.equals(lastActionReply.getAcknowledgmentSequence(), telegram.getSequenceForAcknowledgment()))
      {
         // last APIREP assumed not received by host: resend 
         logWarn("resend APIREP for assumed duplicate APINST");
         sendTelegram(lastActionReply, tcpConnection);
         return;
      }
      if (telegram.getActions().isEmpty())
      {
         // no actions: reply at once
         actionInstruction = telegram;
         
         // actionInstruction must be set first because createActionPointInstructionReply reads it.
         onActionPointInstructionWithoutActions(telegram);
         return;
      }
      for (SdxpCsActionStructure action : telegram.getActions())
      {
         AbstractCsAction plugin = getActionPlugin(action.getAction());
         if (plugin == null)
         {
            sendTelegramError("unknown action " + action.getAction(), telegram);
            return;
         }
      }
      actionInstruction = telegram;
      triggerEntity();
   }

   public void onActionPointInstructionWithoutActions(SdxpCsActionPointInstruction telegram)
   {
      lastActionReply = createActionPointInstructionReply();
      sendTelegram(lastActionReply, tcpConnection);
      actionInstruction = null;
   }

   /**
    * applies the instructions of an RPIREP to the LU in the scope of this reporting point
    * or reports the instruction as failed
    */
   public void onReportingPointInstructionReply(SdxpCsReportingPointInstructionReply telegram)
   {
      if (isDebugLog())
         logDebug("onReportingPointInstructionReply: " + JsonUtils.toJsonString(telegram));
      
      // Order of checks: addressed reporting point, matching ack, known directions, LU in scope,
      // directions still reachable from where the LU is; only then are instructions, reasons and
      // LU data stored.
      String rpMark = locationMark;
      SdxpCsRpInstructionStructure instr = telegram.getReportingPointInstruction();
      if (!reportingPoint || !telegram.getReportingPointMark().equals(rpMark))
      {
         controller.sendInstructionFailed("cpUnknown", telegram, this);
         return;
      }
      // Mismatch cases: a repeat of the last confirmed reply (ignored), no pending RPINFO, same LU
      // with a wrong sequence (logged only), same sequence for another LU, or a reply for an older
      // LU after a newer one was reported.
      if (!checkConfirmPendingAcknowledgment(SdxpCsFunction.RPINFO, telegram.getLuIdentifier(), telegram))
      {
         CsTelegramQueue queue = getTelegramQueue(rpMark, SdxpCsFunction.RPINFO);
         CsTelegramAck pendingAck = queue.getPendingAck();
         CsTelegramAck lastAck = queue.getLastAck();
         if (lastAck != null && lastAck.matches(telegram.getLuIdentifier(), telegram))
            logInfo(telegram.getLuIdentifier() + ": detected repeated RPIREP: ignore it");
         else if (pendingAck == null)
         {
            logWarn(telegram.getLuIdentifier() + ": RPIREP received but no pending RPINFO ack. found!");
            controller.sendInstructionFailed("luIdMismatch", telegram, this);
         }
         else if (StringUtils.equals(telegram.getLuIdentifier(), pendingAck.getId()))
            logWarn(telegram.getLuIdentifier() + ": RPIREP has incorrect seq " + telegram.getAcknowledgmentSequence() + " instead of "
                  + pendingAck.getSequence());
         else if (pendingAck.getSequence() == telegram.getAcknowledgmentSequence().intValue())
         {
            logWarn(telegram.getLuIdentifier() + ": RPIREP has mismatching LU id " + telegram.getLuIdentifier() + " instead of "
                  + pendingAck.getId());
            controller.sendInstructionFailed("luIdMismatch", telegram, this);
         }
         else
         {
            logWarn(telegram.getLuIdentifier() + ": RPIREP arrives too late: next LU " + pendingAck.getId() + " already arrived");
            controller.sendInstructionFailed("tooLateForQueryNextLuArrived", telegram, this);
         }
         return;
      }
      // Every named direction must be reachable from this reporting point.
      Set<String> unknownDirs = instr.getDirectionMarks().stream().filter(d -> !reachableDirections.containsKey(d)).collect(Collectors.toSet());
      if (!unknownDirs.isEmpty())
      {
         logWarn(telegram.getLuIdentifier() + ": unknown direction(s) " + unknownDirs);
         controller.sendInstructionFailed("directionUnknown", telegram, this);
         return;
      }
      Item item = findItemInScopeOfReportingPoint(telegram.getLuIdentifier(), this);
      if (item == null)
      {
         logWarn(telegram.getLuIdentifier() + ": not found in scope of this RP ");
         controller.sendInstructionFailed("luIdMismatch", telegram, this);
         return;
      }

      // note: item could already be in transfer to next conveyor
      // then the decision must be checked against that conveyor
      AbstractSdxpConveyor conveyor;
      // For an item already moving, reachability is judged from its target conveyor.
      if (item.isMoving() && item.getMoveOutput() instanceof AbstractSdxpConveyor)
         conveyor = (AbstractSdxpConveyor) item.getMoveOutput();
      else
         conveyor = (AbstractSdxpConveyor) item.getEntity();
      if (!instr.getDirectionMarks().isEmpty())
      {
         Map<String, AbstractSdxpConveyor> reachable = conveyor.getReachableDirections();
         // A null map or no common direction means the item has passed the last place where any
         // named direction could be chosen.
         if (reachable == null || Collections.disjoint(reachable.keySet(), instr.getDirectionMarks()))
         {
            // check that the decision is still valid (possibly moved over decision point in the meantime) 
            logWarn(item.getId() + ": RPIREP arrives too late: direction(s) " + instr.getDirectionMarks()
                  + " not reachable any more from " + conveyor);
            controller.sendInstructionFailed("tooLateForQueryDecisionPointPassed", telegram, this);
            return;
         }
      }

      logInfo(item.getId() + "@" + conveyor.getLocationMark() + ": set instructions");
      setInstructions(item, instr);
      // While the item is still moving onto this reporting point, the reason is parked in
      // dirReasonNext and moved to dirReason by onInput.
      if (!instr.getDirectionMarks().isEmpty())
         if (item.getMoveOutput() != null && item.getMoveOutput().getId().equals(getId()))
            // currently moving to me: applied when reached
            item.setStringTag("dirReasonNext", "jit");
         else
            item.setStringTag("dirReason", "jit");
      
      // Pre-instructions in the reply are stored; without them, any stored pre-instruction for
      // this reporting point is dropped because the real instruction replaces it.
      if (telegram.containsPreInstructions())
         controller.trackPreInstructions(item.getId(), telegram.getPreInstructions(), telegram.getEventTimeStamp());
      else
         removeFirstPreInstruction(item, rpMark);
      controller.trackLuInformation(item.getId(), telegram.getLuInformation(), telegram.getEventTimeStamp());
      if (telegram.getLuInformation() != null && telegram.getLuInformation().getLuStyle() != null)
         item.setStringTag("style", telegram.getLuInformation().getLuStyle());
 
      SdxpCsReportingPointInstructionReplyAdapter adapter = new SdxpCsReportingPointInstructionReplyAdapter(telegram);
      if (adapter.getLuOrientation() != null)
         item.setStringTag("orientation", adapter.getLuOrientation());
      // A standing item gets its conveyor's outputs and observers triggered so the new direction
      // is used at once.
      if (!item.isMoving())
      {
         Entity entity = item.getEntity();
         entity.triggerEntities(true, entity.getOutputs(), entity.getObservers());
      }
      
      // Clears tags that belonged to earlier routing, missed pre-instructions and action results.
      item.delTag("missedRps");
      item.delTag("invalidPreInst");
      item.delTag("actRes");
   }

   /**
    * Stores item and repeat interval in the ack and starts the repeat timer only when the telegram
    * went out now; a buffered telegram gets its timer later in checkSendFirstBufferedTelegram.
    */
   public void sendOrBufferTelegramWithSequenceForAck(SdxpTelegram telegram, Item item, int tcpConn, boolean repeated, int repeatInterval)
   {
      CsTelegramAck thisAck = sendOrBufferTelegramWithSequenceForAck(telegram, item.getId(), tcpConn, repeated);
      if (thisAck != null && repeatInterval > 0)
      {
         thisAck.setItem(item);
         thisAck.setRepeatInterval(repeatInterval);
         if (thisAck.getSendTime() > 0)
            // not buffered
            startRealtimeTimeout(repeatInterval, telegram.getFunction(), item, thisAck.getQueue());

      }
   }

   // RPLEAV telegrams belong to their direction mark, all others to the location mark
   public String getRelevantLocationMark(Object telegram)
   {
      if (telegram instanceof SdxpCsReportingPointLeave)
         return ((SdxpCsReportingPointLeave) telegram).getDirectionMark();
      if (telegram instanceof SdxpCsReportingPointLeaveAcknowledgment)
         return ((SdxpCsReportingPointLeaveAcknowledgment) telegram).getDirectionMark();
      return locationMark;
   }

   /**
    * if no pending ack: set instr as new pending and send telegram 
    * else add telegram to buffer list depending on the queue's capacity
    * 
    * @return the corresponding ack for the sent/buffered telegram
    */
   public CsTelegramAck sendOrBufferTelegramWithSequenceForAck(SdxpTelegram telegram, String ackId, int tcpConn, boolean repeated)
   {
      // Example with a POIINF queue of size 5 and LU1 pending: LU2 (not a repeat) is buffered and
      // nothing sent. With a queue of size 1, LU2's ack replaces LU1's and LU2 is sent. Telegrams
      // without an ack field are just sent and null returned.
      CsTelegramAck thisAck = null;
      if (telegram instanceof SdxpTelWithSequenceForAcknowledgment || telegram instanceof SdxpCsSegmentPointInfo)
      {
         String locMark = getRelevantLocationMark(telegram);
         String func = telegram.getFunction();
         CsTelegramQueue queue = getTelegramQueue(locMark, func);
         CsTelegramAck pendingAck = queue.getPendingAck();
         // this ack is used to be added to the telegram queue's pendingAcks if needed
         thisAck = new CsTelegramAck(ackId, telegram);
         thisAck.setTcpConnection(tcpConn);
         if (pendingAck != null)
         {
            if (repeated)
            {
               if (!pendingAck.getId().equals(ackId))
               {
                  logError("attempt to repeat " + func + " for " + ackId + " but pending ack is " + pendingAck);
                  // A repeat for another LU than the pending one: nothing is sent and null
                  // returned.
                  return null;
               }
               thisAck.setSequence(pendingAck.getSequence());
            }
            else if (queue.getCapacity() > 1)
            {
               queue.addBufferedTelegram(thisAck);
               // A buffered telegram keeps the time of the event, not of its later sending.
               if (telegram.getEventTimeStamp() == null && controller != null) // use current mfs time stamp
                  telegram.setEventTimeStamp(SdxpUtils.getNowAsTimeStampString(controller.getMfsSystemMillisOffset()));
               logInfo(ackId + ": buffer " + func + " telegram for the moment");
               if (queue.isFull())
                  logInfo("queue for " + func + " telegrams is now full!");
               return thisAck;
            }
         }
         if (pendingAck != null)
            logDebug("overwrite current pending ack " + pendingAck);

         // no pending, or repeat, or no buffering
         queue.addPendingAck(thisAck);
      }
      sendTelegram(telegram, tcpConn);
      return thisAck;
   }

   
   /**
    * A telegram that has a sequence field but no sequence set gets no reaction time; others get
    * the last MFS reaction time measured on their queue.
    */
   public void setLastMfsReactionTime(SdxpTelWithLastMfsReactionTime telegram)
   {
      if (telegram instanceof SdxpTelWithSequenceForAcknowledgment
            && ((SdxpTelWithSequenceForAcknowledgment) telegram).getSequenceForAcknowledgment() == null)
         return;
      String locMark = getRelevantLocationMark(telegram);
      int reactionTime = getTelegramQueue(locMark, telegram.getFunction()).getLastMfsReactionTime();
      telegram.setLastMfsReactionTime(reactionTime);
   }

   /**
    * Sends through the controller's initialized-connection path; without a controller it only
    * logs.
    */
   public void sendTelegram(SdxpTelegram telegram, int tcpConn)
   {
      if (telegram instanceof SdxpTelWithLastMfsReactionTime)
         setLastMfsReactionTime((SdxpTelWithLastMfsReactionTime) telegram);
      if (controller != null)
         controller.sendTelegramIfConnectionInitialized(telegram, tcpConn);
      else
         core.logWarn(this, "no controller: could not send telegram: " + JsonUtils.toJsonString(telegram));
   }

   /**
    * Used for LOPREQ and FLPREQ replies, which skip the controller's initialization check.
    */
   public void sendTelegramWithoutInitializationCheck(SdxpTelegram telegram, int tcpConn) {
      if (controller != null)
         controller.sendTelegramWithoutInitializationCheck(telegram, tcpConn);
      else
         core.logWarn(this, "no controller: could not send telegram: " + JsonUtils.toJsonString(telegram));
   }

   public void sendTelegramError(String errorReason, SdxpTelegram erroneousTelegram)
   {
      if (controller != null)
         controller.sendTelegramError(errorReason, erroneousTelegram);
      else
         core.logWarn(this,
               "no controller: could not send TELERR response: " + errorReason + ": erroneousTelegram: "
                     + JsonUtils.toJsonString(erroneousTelegram));
   }

   /**
    * Feed start: a direction mark (or a member whose virtual reporting point is a direction mark,
    * when coming from a reporting point) may send RPLEAV with run; ids are detected; POIINF and
    * RPINFO may go out with feedIn; area and merge tracking record the entry.
    */
   @Override
   public void onStartInput(Entity input, Item item)
   {
      if (reportingPoint || pointOfInterest)
      {
         String func = (reportingPoint ? (pointOfInterest ? "RP|POI" : "RP") : "POI");
         logDebug(func + ": start input of " + item.getId() + " from " + input.getId());
      }
      super.onStartInput(input, item);

      if (directionMark)
      {
         logDebug("DIR: start input of " + item.getId() + " from " + input.getId());
         checkSendReportingPointLeave(input, item, "run");
      }
      else if (virtualReportingPoint != null && virtualReportingPoint.isDirectionMark() && isReportingPoint(input))
      {
         logDebug("virtual DIR/RP: start input of " + item.getId() + " from " + input.getId() + " to " + virtualReportingPoint.getId());
         virtualReportingPoint.checkSendReportingPointLeave(input, item, "run");
      }
      detectLuIdentifiers(input, item);
      if (pointOfInterest)
         checkSendPointOfInterestInfo(input, item, "feedIn");
      if (reportingPoint)
      {
         // Clears a parked reason before RPINFO is sent, so only a reply received from now on can
         // park a new one.
         item.delTag("dirReasonNext");
         checkSendReportingPointInfo(input, item, "feedIn");
      }

      trackEnterArea(item, input);
      flowMerge.trackNextInput(input, item);
   }

   /**
    * Arrival: handles items created here, applies forced values, detects LU info and errors, ends
    * a scope at direction marks, sends POIINF and RPINFO, tags the item with its reporting point,
    * lets plugins act and updates fill level, areas and controller data.
    */
   @Override
   public void onInput(Entity input, Item item)
   {
      if (reportingPoint || pointOfInterest)
      {
         String func = (reportingPoint ? (pointOfInterest ? "RP|POI" : "RP") : "POI");
         logDebug(func + ": input of " + item.getId() + " from " + (input == null ? "null" : input.getId()));
      }
      super.onInput(input, item);

      // A null input means the item was created here; inside a tracked area it needs an id:
      // scanned when ids are detected, otherwise a generated unknown id.
      if (input == null)
      {
         if (isDataTracking())
         {
            if (isInReportingPointScope() && reportingPoint)
               logInfo("item input inside scope of reporting point");
            if (sensors.isIdDetection())
               detectLuIdentifiers(input, item);
            else
               onLuIdentifierDetectionError(item, "manual creation", false);
         }
      }
      // Forced dimensions come first so info detection and error checks see them; forced errors
      // come last so they override detected ones.
      applyForcedLuDimensions(item);
      detectLuInformation(item);
      detectOrResetDimensionAndContourErrors(item);
      applyForcedErrors(item);

      // Reaching a direction mark ends the reporting point scope: RPLEAV with done, the
      // instruction is removed and the scope tags are cleared.
      if (directionMark)
      {
         logDebug("DIR: input of " + item.getId());
         checkSendReportingPointLeave(input, item, "done");
         onReportingPointOutput(input, item);
         item.delTag("reportingPoint");
         item.delTag("direction");
         item.delTag("dirReason");
         item.delTag("actRes");
         item.delTag("detectedOrientation");
         item.delTag("occupiedDirections");
      }
      else if (virtualReportingPoint != null && virtualReportingPoint.isDirectionMark() && isReportingPoint(input))
      {
         logDebug("virtual DIR/RP: input of " + item.getId() + " from " + input.getId() + " to " + virtualReportingPoint.getId());
         virtualReportingPoint.checkSendReportingPointLeave(input, item, "done");
         onReportingPointOutput(input, item);
         item.delTag("reportingPoint");
         item.delTag("direction");
         item.delTag("dirReason");
         item.delTag("actRes");
         item.delTag("detectedOrientation");
         item.delTag("occupiedDirections");
      }
      if (pointOfInterest)
      {
         item.setStringTag("lastCommunicationPoint", locationMark);
         checkSendPointOfInterestInfo(input, item, "reached");
      }
      // for !reportingPoint, check a possibly entered virtual reporting point
      AbstractSdxpConveyor enterReportingPoint = reportingPoint ? this : null;
      if (!reportingPoint && virtualReportingPoint != null && !isSameVirtualRoutingPoint(input))
      {
         enterReportingPoint = virtualReportingPoint;
         logDebug("virtual RP " + virtualReportingPoint.getId() + ": input of " + item.getId() + " from " + (input == null ? "null" : input.getId()));
      }
      // Entering a scope resets direction state and records the reporting point; at the reporting
      // point itself RPINFO may be sent and an existing instruction gets its reason (the parked
      // one, or jit).
      if (enterReportingPoint != null)
      {
         item.setStringTag("reportingPoint", enterReportingPoint.getLocationMark());
         item.delTag("direction");
         item.delTag("dirReason");
         item.delTag("reportingPointStop");
         item.delTag("occupiedDirections");
         item.setStringTag("lastReportingPoint", enterReportingPoint.getLocationMark());
         item.setStringTag("lastCommunicationPoint", enterReportingPoint.getLocationMark());
         if (reportingPoint)
         {
            checkSendReportingPointInfo(input, item, "reached");

            if (getInstructions(item) != null)
               if (item.hasTag("dirReasonNext"))
                  item.setStringTag("dirReason", item.getStringTag("dirReasonNext"));
               else
                  item.setStringTag("dirReason", "jit");
         }
         item.delTag("dirReasonNext");
      }
      // Timeout and occupation tags start fresh on each conveyor.
      item.delTag("obstructedTimeout");
      item.delTag("overflowTimeout");
      item.delTag("overflowTimeoutNextLu");
      item.delTag("occupiedOutputs");
      plugins.values().forEach(a -> a.onInput(input, item));

      trackFillLevelChanged();
      trackEnterArea(item, input);
      // Crossing into another controller's system: the previous conveyor removes this LU's data
      // from its own controller.
      SdxpConveyorController otherController = getSdxpController(input);
      if (input != null && otherController != null && controller != otherController)
         ((AbstractSdxpConveyor) input).removeLuDataOnOutput(this, item);

      if (controller != null)
         controller.getLighthouseHelper().sendConveyorOccupation(mechanicalName, getItemCount(true), item.getId());
   }

   /**
    * synchronize trigger for parallel transfers from a conveyor with several outputs
    */
   @Override
   public boolean isSynchTriggerOnInput(Entity input, Item item)
   {
      // True when both this conveyor and the input do parallel transfer and the input has more
      // than one output.
      if (parallelTransfer && input instanceof AbstractConveyor && input.getOutputs().size() > 1
            && ((AbstractConveyor) input).isParallelTransfer())
         return true;
      return super.isSynchTriggerOnInput(input, item);
   }

   public boolean isControllerConnectedAndInitFinished() {
     if (controller != null)
        return controller.isConnectedAndInitFinished(tcpConnection);
     else
        return false;
   }


	/**
	 * A stoppable conveyor refuses until its connection is initialized, when an area refuses the
	 * item, or while its POIINF queue is full. Then the first plugin with an answer decides,
	 * otherwise the superclass; area, plugin and superclass refusals record a possibly waiting
	 * next item.
	 */
	@Override
	public boolean readyForInput(Entity input, Item inputItem) {
		if (isAbleToStop()) {
			if (!isControllerConnectedAndInitFinished()) return false;
			if (!checkAllowedToEnterArea(inputItem, input)) {
				checkTrackNextItemArriving(input, inputItem, this);
				return false;
			}
			if (pointOfInterest) {
				if (getTelegramQueue(locationMark, SdxpCsFunction.POIINF).isFull()) return false;
			}
		}
		for (AbstractCsPlugin plugin : plugins.values()) {
			Boolean ready = plugin.readyForInput(input, inputItem);
			if (ready != null) {
				if (!ready) checkTrackNextItemArriving(input, inputItem, this);
				return ready;
			}
		}
		if (super.readyForInput(input, inputItem)) return true;
		checkTrackNextItemArriving(input, inputItem, this);
		return false;
	}

	/**
	 * Like readyForInput without a specific item: no area or superclass check, and true when no
	 * plugin decides.
	 */
	public boolean readyForAnyInput(Entity input) {
		if (isAbleToStop()) {
			if (!isControllerConnectedAndInitFinished()) return false;
			if (pointOfInterest) {
				if (getTelegramQueue(locationMark, SdxpCsFunction.POIINF).isFull()) return false;
			}
		}
		for (AbstractCsPlugin plugin : plugins.values()) {
			Boolean ready = plugin.readyForAnyInput(input);
			if (ready != null) return ready;
		}
		return true;
	}

	/**
	 * Inside a scope, records once per item the time a next item starts waiting behind it
	 * (overflowTimeoutNextLu), which starts the next-LU overflow timeouts.
	 */
	public void checkTrackNextItemArriving(Entity input, Item inputItem, Entity itemOutput) {
		if (hasItem() && (!parallelTransfer || !inOutputTransfer())) {
			if (isInReportingPointScope()) {
				Item ourItem = getFirstItem();
				if (!ourItem.hasTag("overflowTimeoutNextLu")) {
					// Waiting counts if the input could hand over, the next item's occupied
					// outputs include this conveyor, our item's direction is among its occupied
					// outputs, or our item is stopped while waiting for area capacity.
					boolean blocking = input.readyForOutput(itemOutput, inputItem);
					blocking = blocking || inputItem.getStringTag("occupiedOutputs").contains("\"" + locationMark + "\"");
					blocking = blocking || inputItem.hasTag("occupiedOutputs") && ourItem.getStringTag("occupiedOutputs").contains("\"" + ourItem.getStringTag("direction") + "\"");
					blocking = blocking || ourItem.hasTag("reportingPointStop") && areaWaitingList != null;
					if (blocking) {
						logInfo(ourItem + ": detect next item " + inputItem + " waiting at " + input);
						ourItem.setLongTag("overflowTimeoutNextLu", core.now());
						// to make sure timeout is tracked
						triggerEntity();
					}
				}
			}
		}
	}

	/**
	 * The first plugin that answers decides; otherwise the superclass.
	 */
	@Override
	public boolean blockInput(Item item) {
		Entity entity = item == null ? null : item.getEntity();
		for (AbstractCsPlugin plugin : plugins.values()) {
			Boolean block = plugin.blockInput(entity, item);
			if (block != null) return block;
		}
		return super.blockInput(item);
	}

	/**
	 * After the plugin and superclass checks, a stoppable conveyor holds an item back from a
	 * direction mark while the RPLEAV queue of that direction at the item's reporting point is
	 * full.
	 */
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (isAbleToStop() && !isControllerConnectedAndInitFinished()) return false;
		for (AbstractCsPlugin plugin : plugins.values()) {
			Boolean ready = plugin.readyForOutput(output, item);
			if (ready != null) return ready;
		}
		if (!super.readyForOutput(output, item)) {
			return false;
		}
		if (isAbleToStop() && output instanceof AbstractSdxpConveyor) {
			AbstractSdxpConveyor sdxpOutput = (AbstractSdxpConveyor)output;
			if (sdxpOutput.isDirectionMark()) {
				AbstractSdxpConveyor rp = getReportingPoint(item.getStringTag("reportingPoint"));
				if (rp != null && rp.getTelegramQueue(sdxpOutput.getLocationMark(), SdxpCsFunction.RPLEAV).isFull()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * An on-route check applies only when its entity is a reachable direction and equals the
	 * item's direction.
	 */
	@Override
	public boolean isOutputCheckApplicable(Item item, AbstractConveyorOutputCheck outputCheck) {
		if (super.isOutputCheckApplicable(item, outputCheck)) {
			// check for future direction if it is an "onRoute" outCheck
			if (!outputCheck.isOnRoute()) return true;

			if (reachableDirections.containsKey(outputCheck.getEntityId())) {
				String direction = item.getStringTag("direction");
				if (direction.equals(outputCheck.getEntityId()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Order: area leave, distributor, data shift to another conveyor system, then observers.
	 */
	@Override
	public void onStartOutput(Entity output, Item item) {
		super.onStartOutput(output, item);
		trackLeaveArea(item, output);
		flowDistributor.trackNextOutput(output, item);
		checkShiftDataToNextConveyorSystem(output, item);
		triggerObservers();
	}

	public void checkShiftDataToNextConveyorSystem(Entity output, Item item) {
		if (controller != null) {
			controller.checkShiftDataToNextConveyorSystem(output, item);
		}
	}

	/**
	 * When an item leaves the scope through a direction mark, the reporting point removes its
	 * instruction and, if this direction mark asks for it, the LU data is removed.
	 */
	public void onReportingPointOutput(Entity input, Item item) {
		if (input instanceof AbstractSdxpConveyor) {
			AbstractSdxpConveyor rp = ((AbstractSdxpConveyor)input).getReportingPoint(item.getStringTag("reportingPoint"));
			if (rp != null) {
				logDebug(item.getId() + " leaves scope of RP " + rp.getLocationMark());
				rp.removeInstructions(item);
				// delete the LU data only if the direction mark asks for it
				if (controller != null && dirParam.isDeleteLuData()) {
					logInfo("deleting LU data for " + item.getId());
					controller.removeLuData(item.getId());
				}
			}
		}
	}

	/**
	 * Deleted items and items handed to a destroyer may trigger LUDISA; a deleted item also leaves
	 * its reporting point scope here.
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		if (output == null) {
			logDebug("deletion of " + item.getId());
			checkSendLoadUnitDisappeared(item);
			onReportingPointOutput(this, item);
		}
		if (output instanceof IDestroyer) {
			checkSendLoadUnitDisappeared(item);
		}
		plugins.values().forEach(a -> a.onOutput(output, item));
		trackFillLevelChanged();
		trackLeaveArea(item, output);
		// delete the LU data in the conveyor system controller
		if (isDeleteConveyorSystemLuDataOnOutput(output)) {
			removeLuDataOnOutput(output, item);
		}
		if (controller != null && !mechanicalName.isEmpty()) {
			controller.getLighthouseHelper().sendConveyorOccupation(mechanicalName, getItemCount(true), "");
		}
	}

	public void removeLuDataOnOutput(Entity output, Item item) {
		if (controller != null) {
			logInfo("delete LU data for LU " + item.getId() + " in conveyor system " + controller.getAliasId() + " after move to " + output);
			controller.removeLuData(item.getId());
		}
	}

	public SdxpConveyorController getSdxpController(Entity other) {
		if (other instanceof AbstractSdxpConveyor) {
			return ((AbstractSdxpConveyor)other).getController();
		}
		return null;
	}

	public boolean isDeleteConveyorSystemLuDataOnOutput(Entity output) {
		// output is a not controlled output
		if (output == null || output instanceof AbstractSRM2 || output instanceof PalletEMSVehicle ||
				output instanceof BinConveyor || output instanceof ITT08xxSingleOrMultiPlaceConveyor ||
				output instanceof CubyTransferPoint || output instanceof BinFlexiShuttleTransferConveyor ||
				output instanceof IDestroyer) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param item to check
	 * @return true, if a direction change is allowed, if the item is not already moving to an output
	 */
	public boolean canChangeDirection(Item item) {
		if (item == null || item.isMoving()) return false;
		return true;
	}

	/**
	 * Per trigger: clear area refusals, decide the first item's direction inside a scope while it
	 * may still change, run item and APINST actions, let plugins stop the trigger, then the
	 * superclass moves items. A standing item then gets a stop time and joins the area waiting
	 * lists.
	 */
	@Override
	public void onTrigger(Entity from) {
		Item item = null;
		notAllowedAreas = null;
		if (!isError()) {
			item = getFirstItem();
			if (item != null && isInReportingPointScope()) {
				if (canChangeDirection(item)) {
					AbstractSdxpConveyor rp = getReportingPoint(item.getStringTag("reportingPoint"));
					if (rp != null) {
						// Directions are chosen only at the reporting point or at decision points;
						// elsewhere the item keeps its direction.
						if (reportingPoint || isDecisionPoint(item)) {
							if (checkErrorDirectionCase(item, rp)) {
								// error direction handled: nothing more to do
							} else if (checkWaitForInstruction(item, rp)) {
								// nothing to do, waiting for new instructions
							} else {
								// occupiedOutputs is rebuilt by this round of direction checks.
								item.delTag("occupiedOutputs");
								checkTargetDirection(item, rp);
								checkFallbackDirection(item, rp);

								if (isDebugLog() && item.hasTag("occupiedOutputs")) {
									logDebug(item.getId() + ": occupied/error outputs: " + item.getStringTag("occupiedOutputs"));
								}
							}
						} else {
							logDebug(item.getId() + ": continue on to direction " + item.getStringTag("direction"));
						}
					} else {
						// No reporting point known for the item: only a fallback direction can
						// apply.
						checkFallbackDirection(item, rp);
					}
				}
				onTriggerActionsForItem(item);
			}
			onTriggerActionWithoutItem();
		}
		if (!onTriggerPlugins(from)) return;
		super.onTrigger(from);
		if (item != null && !item.isMoving()) {
			checkTriggerMoverOutputs(from);
			// The stop time measures how long an item with a direction has waited; overflow
			// timeouts read it.
			if (isInReportingPointScope() && !item.hasTag("reportingPointStop")) {
				String direction = item.getStringTag("direction");
				if (!direction.isEmpty() && ! "moveOn".equals(direction)) {
					// mark the time the item stopped
					item.setLongTag("reportingPointStop", core.now());
					if (isDebugLog()) {
						logDebug(item + ": set stop mark " + core.now());
					}
				}
			}
			// add the item to the waiting list of the areas, that currently
			// do not allow more capacity
			if (notAllowedAreas != null) {
				// The list is replaced on each trigger; the item is added to each refusing area's
				// waiting list only once.
				areaWaitingList = new ArrayList<SdxpCsArea>(notAllowedAreas);
				for (final SdxpCsArea area : notAllowedAreas) {
					if (!area.getWaitingList().containsKey(item)) {
						area.getWaitingList().put(item, this);
						logDebug("item " + item.getId() + " must wait for capacity in area " + area.getAreaName());
					}
				}
			}
		}
	}

	/**
	 * Triggers every mover output except the one that triggered this conveyor and, for a
	 * multi-place mover, its partner conveyor.
	 */
	public void checkTriggerMoverOutputs(Entity from) {
		if (!moverOutputs.isEmpty()) {
			final Set<AbstractSdxpConveyor> toTrigger = new HashSet<>(moverOutputs);
			if (toTrigger.remove(from)) {
				final AbstractCsMoverPlugin moverPlugin = ((AbstractSdxpConveyor)from).getMoverPlugin();
				if (moverPlugin instanceof AbstractCsMultiPlaceMoverPlugin) {
					// the other conveyor of the multi place mover is not triggered either
					final AbstractSdxpConveyor other = ((AbstractCsMultiPlaceMoverPlugin)moverPlugin).getOtherConveyor();
					if (other != null) {
						toTrigger.remove(other);
					}
				}
			}
			if (!toTrigger.isEmpty()) {
				// not just current or forced output, but ALL if not triggered yet
				triggerEntities(false, toTrigger);
			}
		}
	}

	public boolean onTriggerPlugins(Entity from) {
		for (final AbstractCsPlugin plugin : plugins.values()) {
			if (!plugin.onTrigger(from)) {
				// do not continue - conveyor might be moving now
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs the instruction's actions in order; an action that is not finished ends the loop, which
	 * resumes on the next trigger. A failed action at the reporting point clears the directions,
	 * and a reporting point left with no directions drops the instruction and sends a new RPINFO.
	 */
	public void onTriggerActionsForItem(Item item) {
		// item action (e.g. tagging)
		AbstractSdxpConveyor rp = getReportingPoint(item.getStringTag("reportingPoint"));
		if (rp != null) {
			final SdxpCsRpInstructionStructure instr = rp.getInstructions(item);
			if (instr != null) {
				// Iterates over a copy because finished actions are removed from the instruction.
				for (final SdxpCsActionStructure action : new ArrayList<>(instr.getActions())) {
					AbstractCsAction plugin = getActionPlugin(action.getAction());
					if (plugin != null) {
						if (!plugin.onTriggerForItem(item, action, instr)) return;
						instr.removeAction(action);

						if (reportingPoint && !instr.getDirectionMarks().isEmpty()
								&& "fail".equals(getActionResult(action.getAction(), item))) {
							// remove directions at RP to search a new route
							logInfo(item.getId() + ": action " + action.getAction() + " at RP failed: will need new RPINFO: reset instruction directions");
							instr.setDirectionsMarks(null);
							item.delTag("direction");
						}
					}
				}
				if (reportingPoint && instr.getDirectionMarks().isEmpty()) {
					// at a reporting point with no directions left -> search a new route
					removeInstructions(item);
					logInfo("send new RPINFO for " + item.getId() + ": current instructions have no directions and no actions left");
					sendReportingPointInfo(item, null, false);

					// remove route finding reason
					item.delTag("dirReason");
				}
			}
		}
	}

	/**
	 * Same loop for APINST actions; once all are done, APIREP is sent and both instruction and
	 * results are cleared.
	 */
	public void onTriggerActionWithoutItem() {
		if (actionInstruction != null) {
			for (final SdxpCsActionStructure action : new ArrayList<>(actionInstruction.getActions())) {
				AbstractCsAction plugin = getActionPlugin(action.getAction());
				if (plugin != null) {
					if (!plugin.onTriggerWithoutItem(action, actionInstruction)) return;
					actionInstruction.removeAction(action);
				}
			}
			if (actionInstruction.getActions().isEmpty()) {
				logInfo("all actions finished: send APIREP reply for " + JsonUtils.toJsonString(actionInstruction));
				lastActionReply = createActionPointInstructionReply();
				sendTelegram(lastActionReply, tcpConnection);
				actionInstruction = null;
				actionResults = null;
			}
		}
	}

	/**
	 * @param item to check
	 * @return true if the item follows the error or the unknown direction
	 */
	public boolean isFollowingErrorOrUnknownDirection(Item item) {
		String directionReason = item.getStringTag("dirReason");
		return "errDir".equals(directionReason) || "unknownDir".equals(directionReason);
	}

	public boolean isFollowingErrorDirection(Item item) {
		String directionReason = item.getStringTag("dirReason");
		return "errDir".equals(directionReason);
	}

	/**
	 * get the error direction if the item has an error which should allow taking it
	 * @return error direction, if an error occured
	 */
	public String getApplicableErrorDirection(Item item) {
		// Only when an error direction is configured, the LU has an error that is not ignored, and
		// some output can reach that direction.
		String errorDir = rpParam.getErrorDirectionMark();
		if (errorDir != null && !errorDir.isEmpty()) {
			SdxpCsLuInfoStructure luInfo = getLuInformation(item.getId());
			if (hasErrorExcludingIgnored(luInfo)) {
				for (Entity output : outputs) {
					if (hasReachableDirection(output, errorDir)) {
						return errorDir;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns true when the item follows an error direction, set earlier or now; then the caller
	 * runs no other direction logic.
	 */
	public boolean checkErrorDirectionCase(Item item, AbstractSdxpConveyor rp) {
		String directionReason = item.getStringTag("dirReason");
		if ("errDir".equals(directionReason)) {
			// there is already an error direction: continue with it
		} else {
			String errorDir = null;
			if ((errorDir = rp.getApplicableErrorDirection(item)) != null) {
				// There is an error, do not use default/mfs2/ctrl2 direction
				logDebug(item.getId() + ": error detected: use error direction: " + errorDir);
				item.setStringTag("direction", errorDir);
				item.setStringTag("dirReason", "errDir");
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Standard errors count unless listed in ignoreErrors; project errors are then checked by key
	 * the same way.
	 */
	public boolean hasErrorExcludingIgnored(SdxpCsLuInfoStructure info) {
		if (info != null && info.getLuErrors() != null) {
			for (final CsItemError luError : CsItemError.values()) {
				if (Boolean.TRUE.equals(luError.getter.apply(info.getLuErrors()))) {
					if (rpParam.getIgnoreErrors().isEmpty()
							|| !rpParam.getIgnoreErrors().contains(luError.getName())) {
						return true;
					} else {
						logDebug("ignore error: " + luError.getName());
					}
				}
			}
			// check for project specific errors
			final Map<String, Boolean> projectErrors = info.getLuErrors().getProjectErrors();
			if (projectErrors != null) {
				for (final String prjErrorKey : projectErrors.keySet()) {
					if (Boolean.TRUE.equals(projectErrors.get(prjErrorKey))) {
						if (!rpParam.getIgnoreErrors().isEmpty()
								&& rpParam.getIgnoreErrors().contains(prjErrorKey)) {
							logDebug("ignore project error: " + prjErrorKey);
						} else {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Uses the first pre-instruction for this reporting point when no instruction exists (and
	 * always for the virtual reporting point). A stop is wanted with no instruction and no default
	 * for the LU's kind, or an instruction without directions; it happens only at a stoppable
	 * reporting point without moveOn.
	 */
	public boolean checkWaitForInstruction(Item item, AbstractSdxpConveyor rp) {
		SdxpCsRpInstructionStructure instr = rp.getInstructions(item);
		// use first pre-instruction, if there is no real instruction
		if (instr == null || rp == virtualReportingPoint) {
			SdxpCsPreInstructionStructure preInstr = rp.getFirstPreInstruction(item);
			if (preInstr != null && rp.getLocationMark().equals(preInstr.getReportingPointMark())) {
				logDebug(item.getId() + ": use pre-intructions: " + JsonUtils.toJsonString(preInstr));
				rp.setInstructions(item, preInstr);
				instr = preInstr;
				item.setStringTag("dirReason", "pre");
				removeFirstPreInstruction(item, rp.getLocationMark());
			}
		}

		boolean waitIfPossible = false;
		if (instr == null) {
			if (SdxpUtils.isUnknown(item)) {
				if (rp.getRpParam().getUnknownDirectionMarks().isEmpty()) {
					waitIfPossible = true;
				}
			} else {
				if (rp.getRpParam().getMfsDefaultDirectionMarks().isEmpty()) {
					waitIfPossible = true;
				}
			}
		} else if (instr.getDirectionMarks().isEmpty()) {
			// no directions -> wait for instructions
			waitIfPossible = true;
		}
		if (waitIfPossible && isAbleToStop() && reportingPoint
				&& !rp.getRpParam().isMoveOn()) { // stop if not going on!
			return true;
		}
		return false;
	}

	/**
	 * check LU limits or negative LU length/width/height
	 * @param item to detect error for
	 * @param errorName of the error
	 * @param luErrors to put the errors into
	 * @param limits to check
	 * @param luInfo with the dimensions
	 * @return if an error was detected
	 */
	public boolean detectLuDimensionError(Item item, String errorName, SdxpCsLuErrorStructure luErrors, SdxpCsLuLimitStructure limits, SdxpCsLuInfoStructure luInfo) {
		CsItemError csError = CsItemError.get(errorName);
		if (csError == null) {
			logError("unknown error to check for: " + errorName);
			return false;
		}
		// Order of checks: negative, below minimum, above maximum; the first hit sets the error.
		// Example: length 1300 with maximum 1200 sets the length error.
		Integer dimension = csError.dimensionGetter.apply(luInfo);
		if (dimension != null) {
			if (dimension < 0) {
				logInfo(item.getId() + ": detected error: " + errorName + ": " + dimension + " < 0");
				csError.setter.accept(luErrors, true);
				return true;
			}
			if (limits != null) {
				Integer min = csError.getMinLimitGetter().apply(limits);
				if (min != null && dimension < min) {
					logInfo(item.getId() + ": detected error: " + errorName + ": " + dimension + " < minimum " + min);
					csError.setter.accept(luErrors, true);
					return true;
				}
				Integer max = csError.getMaxLimitGetter().apply(limits);
				if (max != null && dimension > max) {
					logInfo(item.getId() + ": detected error: " + errorName + ": " + dimension + " > maximum " + max);
					csError.setter.accept(luErrors, true);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * reset error for LU, if it is set
	 * @return if the error had to be reset
	 */
	public boolean resetLuError(Item item, String errorName, SdxpCsLuErrorStructure luErrors) {
		CsItemError csError = CsItemError.get(errorName);
		if (csError == null) {
			logError("unknown error to reset: " + errorName);
		} else if (Boolean.TRUE.equals(csError.getter.apply(luErrors))) {
			logDebug(item.getId() + ": reset error: " + errorName);
			csError.setter.accept(luErrors, false);
			return true;
		}
		return false;
	}

    /**
     * Resets and detects the LU errors for length, width, height and weight, depending on the configured sensors.
     * Returns true, if the LU errors have been changed.
     */
    public boolean detectOrResetDimensionAndContourErrors(Item item) {
        if (!sensors.hasDimensionDetection() && !sensors.isWeightMeasurement() && !sensors.isWeightErrorDetection()
                && !sensors.isContourErrorDetection() && !sensors.isFootErrorDetection()) {
            return false;
        }
        boolean result = false;
        // Limits come from the instruction of the item's reporting point; without one, only
        // negative values are errors.
        AbstractSdxpConveyor rp = reportingPoint ? this : getReportingPoint(item.getStringTag("reportingPoint"));
        SdxpCsRpInstructionStructure instr = rp == null ? null : rp.getInstructions(item);
        SdxpCsLuLimitStructure limits = instr == null ? null : instr.getLuLimits();
        SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());
        // get LU errors from LUINFO, if they are not present, use a new structure
        SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors())
                .orElse(new SdxpCsLuErrorStructure());
        // Each dimension with measurement and error detection is reset and then detected again;
        // with error detection but no measurement it is only reset.
        if (sensors.isLengthMeasurement() && sensors.isLengthErrorDetection()) {
            result = resetLuError(item, "length", luErrors) || result;
            result = detectLuDimensionError(item, "length", luErrors, limits, luInfo) || result;
        } else if (sensors.isLengthErrorDetection()) {
            result = resetLuError(item, "length", luErrors) || result;
        }
        if (sensors.isWidthMeasurement() && sensors.isWidthErrorDetection()) {
            result = resetLuError(item, "width", luErrors) || result;
            result = detectLuDimensionError(item, "width", luErrors, limits, luInfo) || result;
        } else if (sensors.isWidthErrorDetection()) {
            result = resetLuError(item, "width", luErrors) || result;
        }
        if (sensors.isHeightMeasurement() && sensors.isHeightErrorDetection()) {
            result = resetLuError(item, "height", luErrors) || result;
            result = detectLuDimensionError(item, "height", luErrors, limits, luInfo) || result;
        } else if (sensors.isHeightErrorDetection()) {
            result = resetLuError(item, "height", luErrors) || result;
        }
        if (sensors.isWeightMeasurement() && sensors.isWeightErrorDetection()) {
            result = resetLuError(item, "weight",luErrors) || result;
            result = detectLuDimensionError(item, "weight", luErrors, limits, luInfo) || result;
        } else if (sensors.isWeightErrorDetection()) {
            result = resetLuError(item, "weight", luErrors) || result;
        }

        // The LU info is stored only when some error changed.
        if (result) {
            luInfo.setLuErrors(luErrors);
            trackLuInformation(item.getId(), luInfo, null);
        }
        return result;
    }

    /**
     * Checks all four dimensions against the instruction's limits; setInstructions calls it
     * whenever limits are present.
     */
    public boolean detectDimensionErrorsFromInstructionsLuLimits(Item item, SdxpCsRpInstructionStructure instr) {
        SdxpCsLuLimitStructure limits = instr == null ? null : instr.getLuLimits();
        SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());
        // get LU errors from LUINFO, if they are not present, use a new structure
        SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors())
                .orElse(new SdxpCsLuErrorStructure());
        boolean result = false;
        result = detectLuDimensionError(item, "length", luErrors, limits, luInfo) || result;
        result = detectLuDimensionError(item, "width", luErrors, limits, luInfo) || result;
        result = detectLuDimensionError(item, "height", luErrors, limits, luInfo) || result;
        result = detectLuDimensionError(item, "weight", luErrors, limits, luInfo) || result;
        if (result) {
            luInfo.setLuErrors(luErrors);
            trackLuInformation(item.getId(), luInfo, null);
        }
        return result;
    }

    /**
     * Overflow directions come from the instruction when it has any, else from the reporting
     * point. A direction becomes usable once the item waited its obstruction timeout (since the
     * stop or the first check here, whichever is longer), or once a next LU waited its next-LU
     * timeout. Example: timeout 5000, stopped 3000 ms ago, first check now: a 2000 ms timer
     * starts. A negative timeout disables it.
     */
    public List<String> getApplicableOverflowDirections(Item item, SdxpCsRpInstructionStructure instr, AbstractSdxpConveyor rp) {
        List<String> result = new ArrayList<>();
        boolean fromInstructions = false;
        List<CsOverflowDirection> overflowDirs;
        if (instr != null && new SdxpCsRpInstructionStructureAdapter(instr).containsOverflowDirections()) {
            fromInstructions = true;
            overflowDirs = instr.getOverflowDirections().stream()
                    .map(od -> CsOverflowDirection.buildFromStruc(od))
                    .collect(Collectors.toList());
        } else {
            overflowDirs = rp.getRpParam().getOverflowDirections();
        }

        // First call for this item: start the overflow clock and restart the next-LU clock too.
        if (!item.hasTag("overflowTimeout")) {
            item.setLongTag("overflowTimeout", core.now());
            if (item.hasTag("overflowTimeoutNextLu")) {
                logDebug(item.getId() + ": next LU is already there: restart overflowTimeoutNextLu");
                item.setLongTag("overflowTimeoutNextLu", core.now());
            }
        }
        long waitingTotal = item.hasTag("reportingPointStop") ? core.now() - item.getLongTag("reportingPointStop") : 0;
        long waitingHere = core.now() - item.getLongTag("overflowTimeout");
        for (CsOverflowDirection potential : overflowDirs) {
            int timeout = potential.getObstructionTimeout();
            if (timeout >= 0) {
                long waiting = Math.max(waitingTotal, waitingHere);
                if (waiting >= timeout) {
                    result.add(potential.getDirectionMark());
                } else if (waitingHere == 0) {
                    startTopicTimeOut(timeout - waiting, "overflowTimeout:" + potential.getDirectionMark(), item);
                }
            }
        }
        if (item.hasTag("overflowTimeoutNextLu")) {
            long waitingHere1 = core.now() - item.getLongTag("overflowTimeoutNextLu");
            for (CsOverflowDirection potential : overflowDirs) {
                if (result.contains(potential.getDirectionMark())) continue;
                int timeout = potential.getObstructionTimeoutNextLu();
                if (timeout >= 0) {
                    if (waitingHere1 >= timeout) {
                        result.add(potential.getDirectionMark());
                    } else if (waitingHere1 == 0) {
                        startTopicTimeOut(timeout, "overflowTimeoutNextLu:" + potential.getDirectionMark(), item);
                    }
                }
            }
        }
        if (isDebugLog() && !result.isEmpty()) {
            logDebug("applicableOverflowDirections (" + (fromInstructions ? "instructions" : "rpParam") + "): " + result);
        }
        return result;
    }

    /**
     * Chooses from instructions, unknown directions or MFS defaults, minus obstructed ones at the
     * reporting point and minus ones found occupied earlier; overflow directions are added unless
     * the reporting point repeats RPINFO on obstruction. dirReason records which source supplied
     * the chosen direction.
     */
    public void checkTargetDirection(Item item, AbstractSdxpConveyor rp) {
        String oldDirection = item.getStringTag("direction");
        int repeatTimeIfObstructed = rp.getRpParam().getReportingPointInfoRepeatTimeIfObstructed();
        List<String> instructionDirections = null;
        List<String> paramDirections = null;
        boolean unknownDirections = false;
        Set<String> directionsToCheck = new LinkedHashSet<>();
        SdxpCsRpInstructionStructure instr = rp.getInstructions(item);
        if (instr != null) { // instruction available
            instructionDirections = instr.getDirectionMarks();
            directionsToCheck.addAll(instructionDirections);
            if (instr.getRepeatTimeIfObstructed() != null) {
                repeatTimeIfObstructed = instr.getRepeatTimeIfObstructed();
            }
        } else if (SdxpUtils.isUnknown(item)) {
            paramDirections = rp.getRpParam().getUnknownDirectionMarks();
            directionsToCheck.addAll(paramDirections);
            unknownDirections = true;
        } else {
            paramDirections = rp.getRpParam().getMfsDefaultDirectionMarks();
            directionsToCheck.addAll(paramDirections);
        }
        // At the reporting point obstructed directions are removed; if none remain and the repeat
        // time has passed since the first check, RPINFO is repeated and the instruction dropped
        // instead of choosing.
        if (reportingPoint) {
            long timeoutStart = getOrStartTopicTimeout(item, "obstructedTimeout", repeatTimeIfObstructed);
            Set<String> obstructed = collectObstructedDirections(item, true, rp.getRpParam().getCheckObstructedDirs());
            if (obstructed != null) {
                directionsToCheck.removeAll(obstructed);
            }
            if (directionsToCheck.isEmpty() && repeatTimeIfObstructed > 0) {
                long waitingTime = core.now() - timeoutStart;
                if (waitingTime >= repeatTimeIfObstructed) {
                    // obstructed too long
                    onReportingPointInfoRepeatIfObstructedTimeout(item);
                    return;
                }
            }
        }
        // Overflow directions apply except at a reporting point that repeats RPINFO on
        // obstruction.
        if (!reportingPoint || repeatTimeIfObstructed <= 0) {
            directionsToCheck.addAll(getApplicableOverflowDirections(item, instr, rp));
        }
        removeReportingPointOccupiedDirections(item, directionsToCheck);
        String direction = chooseAvailableDirection(item, directionsToCheck);
        if (direction != null && !direction.equals(oldDirection)) {
            item.setStringTag("direction", direction);
            if (instructionDirections != null && instructionDirections.contains(direction)) {
                logInfo(item.getId() + ": choose direction " + direction + " according to instructions");
            } else if (paramDirections != null && paramDirections.contains(direction)) {
                if (unknownDirections) {
                    logInfo(item.getId() + ": choose direction " + direction + " according to unknown direction(s)");
                    item.setStringTag("dirReason", "unknownDir");
                } else {
                    logInfo(item.getId() + ": choose direction " + direction + " according to MFS defaults");
                    item.setStringTag("dirReason", "mfsDefault");
                }
            } else {
                logInfo(item.getId() + ": choose overflow direction " + direction);
                item.setStringTag("dirReason", "overflow");
            }
        }
        // Unable to stop: a designated direction that is now unavailable is dropped so a fallback
        // can be chosen.
        if (direction == null && !ableToStop && directionsToCheck.contains(oldDirection)) {
            logInfo(item.getId() + ": unable to stop and designated direction " + oldDirection + " is not available!");
            item.delTag("direction");
        }
        // moveOn is set only when nothing was found and the item had no direction before.
        if (reportingPoint && rp.getRpParam().isMoveOn() && direction == null && oldDirection.isEmpty()) {
            item.setStringTag("direction", "moveOn");
            logInfo(item.getId() + ": move on");
        }
    }

    /**
     * Skips directions found occupied earlier; when that would skip every candidate, the list is
     * cleared so all are tried again.
     */
    public void removeReportingPointOccupiedDirections(Item item, Collection<String> directionsToCheck) {
        List<String> occupied = item.getJsonListTag("occupiedDirections");
        if (occupied != null) {
            List<String> result = new ArrayList<>(directionsToCheck);
            result.removeAll(occupied);
            if (result.isEmpty()) {
                logDebug(item.getId() + ": reset occupied RP DIRs list: " + occupied);
                item.delTag("occupiedDirections");
            } else {
                logDebug(item.getId() + ": do not re-check occupied RP DIRs: " + occupied);
                directionsToCheck.removeAll(occupied);
            }
        }
    }

    /**
     * Returns when the topic started for this item, starting it now (with a timer when the timeout
     * is positive) if it has not started yet.
     */
    public long getOrStartTopicTimeout(Item item, String tagName, int timeoutMillis) {
        if (item.hasTag(tagName)) {
            return item.getLongTag(tagName);
        }
        item.setLongTag(tagName, core.now());
        if (timeoutMillis > 0) {
            startTopicTimeOut(timeoutMillis, tagName, item);
        }
        return core.now();
    }

    /**
     * Returns the first direction, in the given order, reachable through a free output; each
     * direction without one is added to the item's occupiedOutputs and occupiedDirections.
     */
    public String chooseAvailableDirection(Item item, Collection<String> directionsToCheck) {
        for (String direction : directionsToCheck) {
            for (Entity output : outputs) {
                if (hasReachableDirection(output, direction) && !isOccupied(output)) {
                    return direction;
                }
            }
            item.addToJsonListTagWithDuplicateCheck("occupiedOutputs", direction);
            item.addToJsonListTagWithDuplicateCheck("occupiedDirections", direction);
        }
        return null;
    }

    /**
     * Fallback applies when unable to stop, at inner decision points, or in the scope without a
     * direction. A fallback direction at an inner decision point is dropped when no longer
     * available. Candidates are reachable directions with priority above 0, lowest first.
     */
    public void checkFallbackDirection(Item item, AbstractSdxpConveyor rp) {
        boolean innerDecisionPoint = !isReportingPoint() && isDecisionPoint(item);
        if (innerDecisionPoint && item.getStringTag("dirReason").startsWith("fallback")) {
            String oldDirection = item.getStringTag("direction");
            if (!oldDirection.isEmpty() && chooseAvailableDirection(item, Collections.singletonList(oldDirection)) == null) {
                logInfo(item.getId() + ": fallback direction " + oldDirection + " is not available");
                item.delTag("direction");
            }
        }
        if (!ableToStop || innerDecisionPoint || (!isReportingPoint() && !item.hasTag("direction"))) {
            String oldDirection = item.getStringTag("direction");
            if (oldDirection.isEmpty() || "moveOn".equals(oldDirection)) {
                // The TreeSet compares only the priority, so of several directions with equal
                // priority only the first one added is kept.
                Set<AbstractSdxpConveyor> directionsToCheck = new TreeSet<>(new Comparator<AbstractSdxpConveyor>() {
                    @Override
                    public int compare(AbstractSdxpConveyor o1, AbstractSdxpConveyor o2) {
                        return o1.getDirParam().getFallbackPriority() - o2.getDirParam().getFallbackPriority();
                    }
                });
                for (AbstractSdxpConveyor direction : reachableDirections.values()) {
                    if (direction.getDirParam().getFallbackPriority() > 0) {
                        directionsToCheck.add(direction);
                    }
                }
                List<String> directionNames = directionsToCheck.stream().map(o -> o.getLocationMark()).collect(Collectors.toList());
                String direction = chooseAvailableDirection(item, directionNames);
                if (direction != null) {
                    item.setStringTag("direction", direction);
                    StringBuilder reason = new StringBuilder("fallback");
                    // The reason becomes fallback:<reason>, which sendReportingPointLeave splits
                    // again.
                    String fallbackReason = getFallbackReason(item, rp);
                    if (fallbackReason != null) {
                        reason.append(":").append(fallbackReason);
                    }
                    item.setStringTag("dirReason", reason.toString());
                    logInfo(item.getId() + ": choose fallback direction " + direction + " (" + reason.toString() + ")");
                }
            }
        }
    }

    /**
     * No reporting point gives unexpectedLuAppeared, no instruction gives noMfsDirection; with
     * occupied outputs recorded, occupied if any output is not in error, faulty if all are;
     * otherwise null.
     */
    public String getFallbackReason(Item item, AbstractSdxpConveyor rp) {
        if (rp == null) {
            return "unexpectedLuAppeared";
        } else if (rp.getInstructions(item) == null) {
            return "noMfsDirection";
        } else {
            List<String> occupied = item.getJsonListTag("occupiedOutputs");
            if (occupied != null) {
                boolean outputError = false;
                for (Entity output : outputs) {
                    if (output.isError()) {
                        outputError = true;
                    } else {
                        return "occupied";
                    }
                }
                if (outputError) {
                    return "faulty";
                }
            }
        }
        return null;
    }

    @Override
    public boolean readyForExternalInput(Item item) {
        // External hand-over needs an empty conveyor not in transfer; external output needs the
        // item here and no transfer.
        return !hasItem() && !inTransfer();
    }

    @Override
    public boolean readyForExternalOutput(Item item) {
        return hasItem(item) && !inTransfer();
    }

    /**
     * Inside a scope: no direction waits (-1) when stoppable; outside decision points the
     * distributor decides; project logic may pick a port; moveOn waits when stoppable; then the
     * mover output, an output whose only direction is the target, any output reaching it, and for
     * a non-stoppable member of a virtual reporting point an output inside it.
     */
    @Override
    public int nextOutputPort(Item item) {
        if (item != null && isInReportingPointScope()) {
            String direction = item.getStringTag("direction");
            if (ableToStop && direction.isEmpty()) {
                return -1;
            }
            if (!isDecisionPoint(item)) {
                return flowDistributor.nextOutputPort(item);
            }
            if (flowDistributor.hasProjectLogic()) {
                Integer port = flowDistributor.executeProjectLogic(item);
                if (port != null) {
                    return port;
                }
            }
            if (ableToStop && "moveOn".equals(direction)) {
                return -1;
            }
            if (moverOutput != null && hasReachableDirection(moverOutput, direction)) {
                int port = this.getOutputPort(moverOutput);
                if (port >= 0) return port;
            }
            for (int port = 0; port < outputs.size(); port++) {
                if (isDirection(outputs.get(port), direction)) return port; // direction identical with output
            }
            for (int port = 0; port < outputs.size(); port++) {
                if (hasReachableDirection(outputs.get(port), direction)) return port;
            }
            if (!ableToStop && virtualReportingPoint != null) {
                for (int port = 0; port < outputs.size(); port++) {
                    if (isSameVirtualRoutingPoint(getOutputEntity(port))) return port;
                }
            }
            // Logged only when the item is on this conveyor.
            if (item.getEntity() == this) {
                core.logError(this, "unable to find an output port for " + item + " with direction " + direction);
            }
            return -1;
        }
        return flowDistributor.nextOutputPort(item);
    }

    /* ================================= T E L E G R A M   T I M E O U T s =================================
    repeat handling for pending telegram acks
     */

    public void onLoadUnitDisappearedRepeatTimeout(Item item) {
        // Repeats LUDISA only when the pending ack is still for this item; otherwise it was
        // confirmed meanwhile.
        CsTelegramQueue queue = getTelegramQueue(locationMark, SdxpCsFunction.LUDISA);
        CsTelegramAck pending = queue.getPendingAck();
        if (pending != null && pending.getId().equals(item.getId())) {
            logInfo("repeat LUDISA telegram: " + item.getId() + "@" + locationMark);
            sendRepeatLoadUnitDisappeared(item, pending);
        } else {
            logDebug("repeat of LUDISA for " + item.getId() + " no longer necessary: no such pending ack any more");
        }
    }

    /**
     * Same rule for POIINF.
     */
    public void onPointOfInterestInfoRepeatTimeout(Item item) {
        CsTelegramQueue queue = getTelegramQueue(locationMark, SdxpCsFunction.POIINF);
        CsTelegramAck pending = queue.getPendingAck();
        if (pending != null && pending.getId().equals(item.getId())) {
            logInfo("repeat POIINF telegram: " + item.getId() + "@" + locationMark);
            sendPointOfInterestInfo(item, pending);
        } else {
            logDebug("repeat of POIINF for " + item.getId() + " no longer necessary: no such pending ack any more");
        }
    }

    /**
     * The queue key comes from the timeout info because RPLEAV queues belong to direction marks.
     */
    public void onReportingPointLeaveRepeatTimeout(Item item, String queueKey) {
        CsTelegramQueue queue = telegramQueues.get(queueKey);
        CsTelegramAck pending = queue != null ? queue.getPendingAck() : null;
        if (pending != null && pending.getId().equals(item.getId())) {
            logInfo("repeat RPLEAV telegram: " + item.getId() + "@" + locationMark);
            sendRepeatReportingPointLeave(item, pending);
        } else {
            logDebug("repeat of RPLEAV for " + item.getId() + " no longer necessary: no such pending ack any more");
        }
    }

    /**
     * RPINFO is repeated only while the item is still here or still feeding in; otherwise the
     * pending ack is dropped without sending.
     */
    public void onReportingPointInfoRepeatTimeout(Item item) {
        CsTelegramQueue queue = getTelegramQueue(locationMark, SdxpCsFunction.RPINFO);
        CsTelegramAck pending = queue.getPendingAck();
        if (pending != null && pending.getId().equals(item.getId())) {
            boolean stillFeedingIn = isCurrentInput(item);
            if (stillFeedingIn || hasItem(item)) {
                logInfo("repeat RPINFO telegram: " + item.getId() + "@" + locationMark);
                sendReportingPointInfo(item, pending, false);
            } else {
                logInfo("repeat of RPINFO for " + item.getId() + " no longer possible: item no longer on RP " + locationMark + " conveyor (at " + item.getEntity() + ")");
                queue.removePendingAck(pending);
            }
        } else {
            logDebug("repeat of RPINFO for " + item.getId() + " no longer necessary: no such pending ack any more");
        }
    }

    /**
     * Reasons jit, pre, mfsDefault and action count as expected; any other reason, including
     * empty, does not.
     */
    public boolean isExpectedDischarge(Item item) {
        if (item != null) {
            switch (item.getStringTag("dirReason")) {
                case "jit":
                case "pre":
                case "mfsDefault":
                case "action":
                    return true;
            }
        }
        return false;
    }




	/**
	 * Sends RPLEAV from this direction mark when the input lay in a scope. The setting is chosen
	 * by the LU's kind: unknown (version 3 and up), expected or unexpected, and it must equal the
	 * event (run or done). An off setting is overridden at done by action results, or by an error
	 * or unknown direction (error only from version 3).
	 */
	public void checkSendReportingPointLeave(Entity input, Item item, String sendLeave) {
		if (!isInReportingPointScope(input)) {
			logInfo("input " + (input == null?"null":input.getId()) + " was not in reporting point scope: suppress RPLEAV for " + item.getId());
			return;
		}

		AbstractSdxpConveyor inputConveyor = (AbstractSdxpConveyor)input;
		// use the item's reporting point, otherwise the first reporting point in scope of the input
		AbstractSdxpConveyor rpConveyor = inputConveyor.getReportingPoint(item.getStringTag("reportingPoint"));
		// Without a reporting point tag, the first reporting point in the input's scope is used.
		if (rpConveyor == null)
			rpConveyor = inputConveyor.getReportingPointsInScope().iterator().next();

		boolean expected = isExpectedDischarge(item);
		String leaveFlag, flagType;
		if (controller.getCsMajorVersion() >= 3 && SdxpUtils.isUnknown(item)) {
			leaveFlag = dirParam.getUnknownLeave();
			flagType = "unknown";
		} else if (expected) {
			leaveFlag = dirParam.getExpectedLeave();
			flagType = "expected";
		} else {
			leaveFlag = dirParam.getUnexpectedLeave();
			flagType = "unexpected";
		}
		boolean send = sendLeave.equals(leaveFlag);
		if (!send && "done".equals(sendLeave) && "off".equals(leaveFlag)) {				// force RPLEAV in case of action results
			Map<String, String> results = item.getJsonMapTag("actRes");
			if (results != null && !results.isEmpty()) {
				logInfo(item.getId() + ": action results force sending of RPLEAV despite off config");
				send = true;
			} else {
				send = send ||													// force sending also for unknown / following error if off
					controller.getCsMajorVersion() < 3 && isFollowingErrorOrUnknownDirection(item);
				send = send ||
					controller.getCsMajorVersion() >= 3 && isFollowingErrorDirection(item);
				if (send)
					logInfo(item.getId() + ": " + item.getStringTag("dirReason") + " forces sending of RPLEAV despite off config");
			}
		}
		if (send) {
			logInfo("send RPLEAV telegram: " + item.getId() + "@" + id + " (" + flagType + " / " + sendLeave + ")");
			// The reporting point sends the telegram, so its queues and connection are used.
			rpConveyor.sendReportingPointLeave(item, this, sendLeave);
		} else
			logInfo("no RPLEAV telegram: " + item.getId() + "@" + id + " (" + flagType + " / " + sendLeave + " != " + leaveFlag + ")");
	}

	
	public boolean isSuppressLuDisappeared(Item item) {
		return "ignore".equals(luDisappearedExpected);
	}
	
	public boolean isLuDisappearedExpected(Item item) {
		if (item.hasTag("expectDisa")) {
			return item.getBooleanTag("expectDisa");
		}
		return "expected".equals(luDisappearedExpected);
	}

	/**
	 * An explicit disaReason tag wins; otherwise expected or unexpected.
	 */
	public String getDisappearReason(Item item, boolean expected) {
		String reason = item.getStringTag("disaReason");
		if (!reason.isEmpty())
			return reason;
		return expected?"expected":"unexpected";
	}
	
	/**
	 * Finds the responsible communication point: this reporting point, the item's reporting point
	 * in scope, this POI, or the last communication point; it sends LUDISA only if configured for
	 * the expected or unexpected case.
	 */
	public void checkSendLoadUnitDisappeared(Item item) {		
		if (!isDataTracking()) {
			logDebug(item.getId() + ": no LUDISA since we are not in data-tracked area");
			return;
		}

		if (isSuppressLuDisappeared(item)) {
			logDebug(item.getId() + ": LUDISA suppressed from this conveyor");
			return;
		}
		
		// determine the corresponding communication-point for that load-unit:
		String commPointMark = null;
		if (reportingPoint) 
			commPointMark = locationMark;
		else if (isInReportingPointScope() && !item.getStringTag("reportingPoint").isEmpty())
			commPointMark = item.getStringTag("reportingPoint");
		else if (pointOfInterest)
			commPointMark = locationMark;
		else if (!item.getStringTag("lastCommunicationPoint").isEmpty())
			commPointMark = item.getStringTag("lastCommunicationPoint");
		
		AbstractSdxpConveyor commPointConveyor = getCommunicationPoint(commPointMark);
		if (commPointConveyor != null) {
			boolean expected = isLuDisappearedExpected(item);
			String reason = getDisappearReason(item, expected);
			
			if (expected && commPointConveyor.getCommPointParam().isExpectedDisappeared())
				commPointConveyor.sendLoadUnitDisappeared(item, reason, this);
			else if (!expected && commPointConveyor.getCommPointParam().isUnexpectedDisappeared())
				commPointConveyor.sendLoadUnitDisappeared(item, reason, this);
			else
				logInfo(item.getId() + ": no LUDISA for case " + (expected?"expected":"unexpected") + " (" + commPointMark + ")");
		}
		else {
			logInfo(item.getId() + ": could not determine reporting point for LUDISA check (" + commPointMark + ")");
		}
	}


	/**
	 * Sends when the configured time matches, and always for items created here (null input).
	 */
	public void checkSendPointOfInterestInfo(Entity input, Item item, String sendInfo) {
		boolean send = input == null || sendInfo.equals(poiParam.getSendInfo());

		if (send) {
			logInfo("send POIINF telegram: " + item.getId() + "@" + locationMark + " (" + sendInfo + ")");
			sendPointOfInterestInfo(item, null);
		}
	}

	/**
	 * Off never sends; otherwise a created item, the configured time, or reached from a conveyor
	 * that is not an input sends. Suppressed by an applicable error direction, a pre-instruction
	 * for this reporting point (unless configured to send anyway), unknown directions for unknown
	 * LUs, or MFS defaults for known LUs.
	 */
	public void checkSendReportingPointInfo(Entity input, Item item, String sendInfo) {
		String sendInfoParam = getEffectiveReportingPointParamSendInfo();
		boolean send = false;

		if (!"off".equals(sendInfoParam)) {
			send = send || input == null;
			send = send || sendInfo.equals(sendInfoParam);
			send = send || "reached".equals(sendInfo) && !inputs.contains(input);
		}
		if (getApplicableErrorDirection(item) != null) {				// no RPINFO for error directions
			logInfo("suppress RPINFO for " + item.getId() + ": error direction is applicable");
			send = false;
		}
		
		SdxpCsPreInstructionStructure preInst = getFirstPreInstruction(item);
		boolean hasPreInst = false;
		if (send && preInst != null) {
			if (locationMark.equals(preInst.getReportingPointMark())) {	// pre-instruction for this RP replaces RPINFO unless configured otherwise
				hasPreInst = true;
				if (!rpParam.isSendDespitePreInstruction()) {
					logInfo("suppress RPINFO for " + item.getId() + ": use pre-instruction: " + JsonUtils.toJsonString(preInst));
					setInstructions(item, preInst);
					item.setStringTag("dirReasonNext", "pre");
					removeFirstPreInstruction(item, locationMark);
					send = false;
				}
			} else {	// first pre-instruction belongs to another reporting point
				// A first pre-instruction for another reporting point means some were passed by;
				// without MFS defaults all are discarded and the passed reporting points reported
				// in missedRps.
				if (rpParam.getMfsDefaultDirectionMarks().isEmpty()) {
					logWarn("first pre-instructions for " + preInst.getReportingPointMark() + " instead of for " + locationMark + ": pre-instructions invalidated!");
					item.setStringTag("invalidPreInst", id);
					item.setJsonListTag("missedRps", getMissedReportingPoints(item));
					controller.setPreInstructions(item.getId(), null, null);
				}
			}
		}
		if (send && !hasPreInst && !rpParam.getUnknownDirectionMarks().isEmpty() && SdxpUtils.isUnknown(item)) {
			logInfo("suppress RPINFO for " + item.getId() + ": unknown directions are configured");
			send = false;
		}
		if (send && !rpParam.isSendDespiteMfsDefaultDir() && !rpParam.getMfsDefaultDirectionMarks().isEmpty() && !SdxpUtils.isUnknown(item) && !item.hasTag("invalidPreInst")) {
			logInfo("suppress RPINFO for " + item.getId() + ": use MFS default direction");
			send = false;
		}

		if (send) {
			logInfo("send RPINFO telegram: " + item.getId() + "@" + locationMark + " (" + sendInfo + ")");
			sendReportingPointInfo(item, null, false, sendInfo);
		}
	}	
	
	/**
	 * Lists the reporting points of pre-instructions ahead of the one for this reporting point; if
	 * none is for this one, all are listed.
	 */
	public List<String> getMissedReportingPoints(Item item) {
		List<String> missedRps = new ArrayList<>();

		// collect the reporting points of the pre-instructions that come before this one
		if (controller != null) {
			List<SdxpCsPreInstructionStructure> preInstructions = controller.getPreInstructions(item.getId());
			if (preInstructions != null) {
				for (SdxpCsPreInstructionStructure otherPreInst : preInstructions) {
					if (locationMark.equals(otherPreInst.getReportingPointMark()))
						return missedRps;
					missedRps.add(otherPreInst.getReportingPointMark());
				}
			}
		}

		return missedRps;
	}
	
	
	
	/**
	 * Builds APIREP from the current APINST and its results; null when none is running.
	 */
	public SdxpCsActionPointInstructionReply createActionPointInstructionReply() {
		if (actionInstruction == null)
			return null;

		SdxpCsActionPointInstructionReply tel = new SdxpCsActionPointInstructionReply(); 
		tel.setActionPointMark(actionInstruction.getActionPointMark());
		if (actionResults != null)
			actionResults.forEach((action, result) -> tel.addActionResult(action, result));

		tel.setAcknowledgmentSequence(actionInstruction.getSequenceForAcknowledgment());
			
		tel.setActionPointProjectValues(getActionPointProjectValues(tel));
		
		return tel;
	}

	/**
	 * Sent by the communication point; a conveyor without a communication role or fill level uses
	 * the default connection.
	 */
	public void sendLoadUnitDisappeared(Item item, String disappearReason, AbstractSdxpConveyor disappearLocation) {
		SdxpCsLuDisappeared tel = new SdxpCsLuDisappeared();
		tel.setCommunicationPointMark(locationMark);
		tel.setLuIdentifier(item.getId());
		tel.setDisappearReason(disappearReason);
		
		tel.setDisappearLocation(disappearLocation.getLocationMark());
		
		int tcpConn = !isCommunicationPoint() && !hasFillLevelParam()?
						getDefaultTcpConnectionNumber(tel):
						tcpConnection;

		if (commPointParam.isLuDisappearedNeedAck())
			sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConn, false, commPointParam.getLuDisappearedRepeatTime());
		else
			sendTelegram(tel, tcpConn);
	}
	
	/**
	 * Rebuilds the telegram from the pending one, keeping its time stamp and connection, and
	 * resends it as a repeat.
	 */
	public void sendRepeatLoadUnitDisappeared(Item item, CsTelegramAck ackToRepeat) {
		SdxpCsLuDisappeared telToRepeat = (SdxpCsLuDisappeared)ackToRepeat.getTelegram();
		
		SdxpCsLuDisappeared tel = new SdxpCsLuDisappeared();
		tel.setCommunicationPointMark(telToRepeat.getCommunicationPointMark());
		tel.setLuIdentifier(telToRepeat.getLuIdentifier());
		tel.setDisappearReason(telToRepeat.getDisappearReason());
		tel.setDisappearLocation(telToRepeat.getDisappearLocation());
		
		tel.setEventTimeStamp(telToRepeat.getEventTimeStamp());
		
		int tcpConn = ackToRepeat.getTcpConnection();
		
		if (commPointParam.isLuDisappearedNeedAck())
			sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConn, true, commPointParam.getLuDisappearedRepeatTime());
		else
			sendTelegram(tel, tcpConn);
	}


	/**
	 * With ackToRepeat the earlier telegram is copied so the repeat carries the same data;
	 * otherwise it is built from the item's reporting point tags, current direction and LU info.
	 */
	public void sendPointOfInterestInfo(Item item, CsTelegramAck ackToRepeat) {
		SdxpCsPointOfInterestInfo tel = new SdxpCsPointOfInterestInfo();
		tel.setPointOfInterestMark(locationMark);
		
		if (ackToRepeat != null) {
			SdxpCsPointOfInterestInfo telToRepeat = (SdxpCsPointOfInterestInfo)ackToRepeat.getTelegram();
			tel.setReportingPointMark(telToRepeat.getReportingPointMark());
			tel.setLuIdentifier(telToRepeat.getLuIdentifier());
			tel.setLuIdentifierInfo(telToRepeat.getLuIdentifierInfo());
			tel.setCurrentDirection(telToRepeat.getCurrentDirection());
			tel.setLuInformation(telToRepeat.getLuInformation());
			tel.setPointOfInterestProjectValues(new HashMap<>(telToRepeat.getPointOfInterestProjectValues()));

			tel.setEventTimeStamp(telToRepeat.getEventTimeStamp());
		} else {
			if (reportingPoint)
				tel.setReportingPointMark(locationMark);	
			else if (isInReportingPointScope() && !item.getStringTag("reportingPoint").isEmpty())
				tel.setReportingPointMark(item.getStringTag("reportingPoint"));
			else if (!item.getStringTag("lastReportingPoint").isEmpty())
				tel.setReportingPointMark(item.getStringTag("lastReportingPoint"));

			tel.setLuIdentifier(item.getId());
			tel.setLuIdentifierInfo(getLuIdentifierInfo(item));
			
			if (isInReportingPointScope()) {
				String direction = item.getStringTag("direction");
				if (!direction.isEmpty() && !direction.equals("moveOn"))
					tel.setCurrentDirection(direction);
			}

			tel.setLuInformation(getLuInformation(item.getId()));

			tel.setPointOfInterestProjectValues(getPointOfInterestProjectValues(item));
		}

		if (poiParam.isPointOfInterestNeedAck())
			sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConnection, ackToRepeat != null, poiParam.getPointOfInterestInfoRepeatTime());
		else
			sendTelegram(tel, tcpConnection);
	}
		
	/**
	 * Copies the pending RPLEAV with fresh maps; the repeat time comes from the direction mark
	 * when it is reachable from here, else from this conveyor's direction parameters.
	 */
	public void sendRepeatReportingPointLeave(Item item, CsTelegramAck ackToRepeat) {
		SdxpCsReportingPointLeave tel = new SdxpCsReportingPointLeave();
		
		SdxpCsReportingPointLeave telToRepeat = (SdxpCsReportingPointLeave)ackToRepeat.getTelegram();
		tel.setReportingPointMark(telToRepeat.getReportingPointMark());
		tel.setLuIdentifier(telToRepeat.getLuIdentifier());
		tel.setLuIdentifierInfo(telToRepeat.getLuIdentifierInfo());
		tel.setDirectionMark(telToRepeat.getDirectionMark());
		tel.setTransportExecution(telToRepeat.getTransportExecution());
		tel.setDischargeReason(telToRepeat.getDischargeReason());
		tel.setReasonForFallback(telToRepeat.getReasonForFallback());
		
		tel.setLuInformation(telToRepeat.getLuInformation());
		tel.setFurtherIdentifiersOnReportingPoint(new HashMap<>(telToRepeat.getFurtherIdentifiersOnReportingPoint()));

		tel.setReportingPointProjectValues(new HashMap<>(telToRepeat.getReportingPointProjectValues()));
		tel.setActionResults(new HashMap<>(telToRepeat.getActionResults()));
		tel.setEventTimeStamp(telToRepeat.getEventTimeStamp());

		// repeat time of the direction mark, or of this conveyor if the direction is not reachable
		AbstractSdxpConveyor dirMark = getReachableDirections().get(tel.getDirectionMark());
		int repeatTime = (dirMark == null?dirParam:dirMark.getDirParam()).getReportingPointLeaveRepeatTime();

		sendOrBufferTelegramWithSequenceForAck(tel, item, ackToRepeat.getTcpConnection(), true, repeatTime);
	}

	/**
	 * Built by the reporting point for direction mark dirMark; it needs an ack when the mark asks
	 * for one or action results are present.
	 */
	public void sendReportingPointLeave(Item item, AbstractSdxpConveyor dirMark, String sendLeave) {
		SdxpCsReportingPointLeave tel = new SdxpCsReportingPointLeave();
		String rpMark = item.getStringTag("reportingPoint");
		tel.setReportingPointMark(rpMark.isEmpty()?null:rpMark);
		tel.setLuIdentifier(item.getId());
		tel.setLuIdentifierInfo(getLuIdentifierInfo(item));
	
		tel.setDirectionMark(dirMark.getLocationMark());
		tel.setTransportExecution(sendLeave);
		tel.setDischargeReason(item.getStringTag("dirReason"));
		
		
		// "fallback:<reason>" is split into discharge reason and reason for fallback
		if (tel.getDischargeReason().startsWith("fallback") && tel.getDischargeReason().contains(":")) {
			// Example: fallback:occupied becomes discharge reason fallback and reason for fallback
			// occupied.
			tel.setReasonForFallback(tel.getDischargeReason().split(":")[1]);
			tel.setDischargeReason("fallback");
		}

		// No reason at all: setDefaultDischargeReason fills one in.
		if (StringUtils.isEmpty(tel.getDischargeReason())) {
			setDefaultDischargeReason(tel, item, dirMark);
		}
		
		tel.setLuInformation(getLuInformation(item.getId()));
		tel.setFurtherIdentifiersOnReportingPoint(getFurtherIdentifiersOnReportingPoint(item));

		tel.setReportingPointProjectValues(getReportingPointProjectValues(item));
		Map<String, String> results = item.getJsonMapTag("actRes");
		tel.setActionResults(results);
		
		if (!dirMark.getDirParam().isLeaveNeedAck() && results == null) {
			sendTelegram(tel, tcpConnection);		
		} else
			sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConnection, false, dirMark.getDirParam().getReportingPointLeaveRepeatTime());
	}

	/**
	 * Default plc. Outside a virtual area a fallback direction gives fallback with
	 * unexpectedLuAppeared. Inside one the defaults (unknown or MFS) decide: a default direction
	 * gives mfsDefault, a fallback direction gives fallback with unexpectedLuAppeared when
	 * defaults exist, else noMfsDirection.
	 */
	public void setDefaultDischargeReason(SdxpCsReportingPointLeave tel, Item item, AbstractSdxpConveyor dirMark) {
		tel.setDischargeReason("plc");
		if (virtualReportingPointArea == null && dirMark.getDirParam().getFallbackPriority() > 0) {
			tel.setDischargeReason("fallback");
			tel.setReasonForFallback("unexpectedLuAppeared");
		} else if (virtualReportingPointArea != null) {
			boolean isMfsDefault = false;
			boolean hasDefaults = false;
			if (SdxpUtils.isUnknown(item) && !rpParam.getUnknownDirectionMarks().isEmpty()) {
				isMfsDefault = rpParam.getUnknownDirectionMarks().contains(dirMark.getLocationMark());
				hasDefaults = true;
			} else {
				isMfsDefault = rpParam.getMfsDefaultDirectionMarks().contains(dirMark.getLocationMark());
				hasDefaults = !rpParam.getMfsDefaultDirectionMarks().isEmpty();
			}
			if (isMfsDefault) {
				tel.setDischargeReason("mfsDefault");
			} else {
				if (dirMark.getDirParam().getFallbackPriority() > 0) {	
					tel.setDischargeReason("fallback");					
					tel.setReasonForFallback(hasDefaults?"unexpectedLuAppeared":"noMfsDirection");
				}
			}
		}
	}
	
	public void sendReportingPointInfo(Item item, CsTelegramAck ackToRepeat, boolean obstructionTimeout) {
		sendReportingPointInfo(item, ackToRepeat, obstructionTimeout, null);
	}
	
	/**
	 * Collects all RPINFO fields; action results are left out at feedIn.
	 */
	private void sendReportingPointInfo(Item item, CsTelegramAck ackToRepeat, boolean obstructionTimeout, String sendInfo) {
		SdxpCsReportingPointInfo tel = new SdxpCsReportingPointInfo();
		tel.setReportingPointMark(locationMark);
		tel.setLuIdentifier(item.getId());

		if (item.hasTag("detectedOrientation")) {
			String orientation = item.getStringTag("detectedOrientation");
			if (StringUtils.isNotEmpty(orientation))
				tel.setLuOrientation(orientation);
		}
		tel.setLuIdentifierInfo(getLuIdentifierInfo(item));
		
		tel.setObstructedDirections(collectObstructedDirections(item, obstructionTimeout, rpParam.getCheckObstructedDirs()));	
		tel.setTailbackInfo(getTailbackInfo(item, ackToRepeat != null, obstructionTimeout));
		
		tel.setLuInformation(getLuInformation(item.getId()));

		tel.setLuInstructionAvailableOrNotNeeded(getLuInstructionAvailableOrNotNeeded(item));
		tel.setFurtherIdentifiersOnReportingPoint(getFurtherIdentifiersOnReportingPoint(item));
				
		tel.setReportingPointProjectValues(getReportingPointProjectValues(item));
		if (!"feedIn".equals(sendInfo)) {			// no action results on feed-in
			tel.setActionResults(item.getJsonMapTag("actRes"));
		}

		if (item.hasTag("missedRps"))
			tel.setMissedReportingPoints(item.getJsonListTag("missedRps"));
		
		sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConnection, ackToRepeat != null, rpParam.getReportingPointInfoRepeatTime());
	}

	/**
	 * noread wins over any saved LU id info.
	 */
	public String getLuIdentifierInfo(Item item) {
		if (item.getBooleanTag("noread"))
			return "noRead";
		if (item.hasTag("luIdInfo"))
			return item.getStringTag("luIdInfo");
		
		return null;
	}

	public boolean isOrientationDetectionForNoread() {
		return false;
	}

	/**
	 * get orientation - implement here or override for individual cases
	 * @param input item to detect orientation of
	 */
	public String detectLuOrientation(Item input) {
		// Items without a saved barcode (no detection error) pick the strategy with the lowest
		// evaluation; an empty string is returned when none applies.
		if (!input.hasTag("barcode") || isOrientationDetectionForNoread()) {
			ItemOrientationStrategy best = null;
	
			for (ItemOrientationStrategy o : sensors.getOrientationDetection()) {
				int evaluation = o.evaluate(input);
				if (best == null || evaluation < best.evaluate(input)) {
					best = o;
				}
			}
			if (best != null) {
				return best.getLuOrientationValue();
			}
		}
		return "";
	}

	/**
	 * Get tailback value for given item and timeout type. Override this method, if needed.
	 * @param input item
	 * @param repeated true = triggered from repeater timeout
	 * @param obstructionTimeout true = triggered from obstruction timeout
	 * @return tailback value or null
	 */
	public Integer getTailbackInfo(Item input, boolean repeated, boolean obstructionTimeout) {
		return null;
	}

	// determines if an instruction is available (pre-instruction) or not needed (MFS default direction marks)
	public String getLuInstructionAvailableOrNotNeeded(Item input) {
		// pre when a pre-instruction for this reporting point exists, mdd when a known LU will use
		// MFS defaults, else null.
		SdxpCsPreInstructionStructure preInst = getFirstPreInstruction(input);
		if (preInst != null && locationMark.equals(preInst.getReportingPointMark()) ) {
			return "pre";
		} else if (!SdxpUtils.isUnknown(input) && !rpParam.getMfsDefaultDirectionMarks().isEmpty()) {
			return "mdd";
		} else {
			return null;
		}
	}

	public Map<String, String> getFurtherIdentifiersOnReportingPoint(Item item) {
		// implement in concrete subclass if needed
		return null;
	}

	/**
	 * Get SDXP project values for the reporting point.
	 * @param input item
	 * @return map or null if none
	 */
	public Map<String, String> getReportingPointProjectValues(Item input) {
		// implement in concrete subclass if needed
		return null;
	}

	public Map<String, String> getActionPointProjectValues(SdxpCsActionPointInstructionReply tel) {
		// implement in concrete subclass if needed
		return null;
	}

	public Map<String, String> getPointOfInterestProjectValues(Item input) {
		// implement in concrete subclass if needed
		return null;
	}

	public boolean isObstructed(Entity check) {
		// overriding methods can add further checks
		return isOccupied(check);
	}

	/**
	 * Checks if the given target conveyor is occupied.
	 * @param itemDestination target conveyor
	 * @return true = occupied, else available
	 */
	public boolean isOccupied(Entity itemDestination) {
		// Occupied if in error, receiving, holding an item that is not leaving, or, for SDXP
		// conveyors, refusing any input or this conveyor's first item by area rules.
		if (itemDestination != null) {
			// target is in error
			if (itemDestination.isError()) {
				return true;
			}
			// some item just started transfer from previous conveyor
			if (itemDestination.inInputTransfer()) {
				return true;
			}
			// has item but not just now put on the conveyor
			if (itemDestination.hasItem() && !itemDestination.inOutputTransfer()) {
				return true;
			}

			if (itemDestination instanceof AbstractSdxpConveyor) {
				AbstractSdxpConveyor asp = AbstractSdxpConveyor.class.cast(itemDestination);

				// check if SDXP System would not accept new LUs right now
				if (!asp.readyForAnyInput(this)) {
					return true;
				}

				// check if SDXP System would not accept the current item of the sending conveyor
				Item item = getFirstItem();
				if (item != null && !asp.checkAllowedToEnterArea(item, this, true)) {
					return true;
				}
			}
		}
		return false;
	}

	public SdxpCsLuInfoStructure getLuInformation(String luId) {
		// called if this entity is not in controller (erroneous sdxp cfg): just don't collect lu info instead of NPE here...
		return controller == null ? null : controller.getLuInformation(luId);
	}

	/**
	 * Returns a new empty structure when none is stored; it is stored only once passed to
	 * trackLuInformation.
	 */
	public SdxpCsLuInfoStructure getOrCreateLuInformation(String luId) {
		return Optional.ofNullable(getLuInformation(luId)).orElse(new SdxpCsLuInfoStructure());
	}

	public void trackLuInformation(String luId, SdxpCsLuInfoStructure luInfo, String timestamp) {
		if (controller != null) {
			controller.trackLuInformation(luId, luInfo, timestamp);
		}
	}

	/**
	 * Saves the original id in barcode (once), replaces the id with a generated unknown id and
	 * marks noread for scanner errors.
	 */
	public void onLuIdentifierDetectionError(Item input, String reason, boolean scannerError) {
		if (!input.hasTag("barcode")) {
			input.setStringTag("barcode", input.getId());
			input.setDetailText("(" + input.getId() + ")");
		}
		String luId = generateUnknownLuIdentifier();
		logInfo(input.getId() + ": " + reason + ": generated LU Id: " + luId);
		input.setId(luId);
		if (scannerError) {
			// barcode could not be read
			input.setBooleanTag("noread", true);
		}
	}

	/**
	 * Reverses onLuIdentifierDetectionError at a scanner that reads the LU: LU info under the
	 * generated id is removed and the saved barcode becomes the id again.
	 */
	public void restoreSavedBarcode(Item input) {
		if (input.hasTag("barcode")) {
			String luId = input.getStringTag("barcode");
			logInfo(input.getId() + ": restore proper LU Id at this scanner: " + luId);

			SdxpCsLuInfoStructure defunct = getLuInformation(input.getId());
			if (defunct != null) {
				logInfo(input.getId() + ": remove defunct LU info");
				controller.removeLuData(input.getId());
			}

			input.setId(luId);
			input.delTag("barcode");
			input.delTag("noread");
			if (input.hasTag("duplicate")) {
				input.delTag("duplicate");
				input.delTag("luIdInfo");
			}
			input.setDetailText(null);
		}
	}

	/*
	 * @return original (barcode) identifier
	 */
	public String setDuplicateBarcodeIdentifier(Item input) {
		// Replaces the id once; returns the id before replacement, which on a second call is
		// already the duplicate id.
		String originalBarcode = input.getId();
		String luId = generateDuplicateLuIdentifier(input.getId());
		if (!input.hasTag("duplicate")) {
			if (!input.hasTag("barcode")) {
				input.setStringTag("barcode", input.getId());
				input.setDetailText("(" + input.getId() + ")");
			}
			input.setStringTag("duplicate", input.getId());
			input.setStringTag("luIdInfo", input.getId());

			logInfo(input.getId() + ": duplicate barcode detection: replace LU Id with " + luId);
			input.setId(luId);
		}
		return originalBarcode;
	}

	public void trackDuplicateBarcodeError(Item item, Timestamped<SdxpCsLuInfoStructure> luInfo, String originalBarcode) {
		SdxpCsLuInfoStructure struct;
		if (luInfo == null || luInfo.getValue() == null) {
			struct = new SdxpCsLuInfoStructure();
		} else {
			struct = luInfo.getValue();
		}
		trackDuplicateBarcodeError(item, struct, originalBarcode);
	}

	/**
	 * Marks the duplicate error on the new id's info and on the original barcode's info.
	 */
	public void trackDuplicateBarcodeError(Item item, SdxpCsLuInfoStructure luInfo, String originalBarcode) {
		// duplicate barcode? also tag original barcode!
		if (luInfo != null) {
			SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors()).orElse(new SdxpCsLuErrorStructure());
			luErrors.setDuplicateLuIdentifierError(true);
			luInfo.setLuErrors(luErrors);
			trackLuInformation(item.getId(), luInfo, null);
		}
		if (originalBarcode != null) {
			// also tag and notify original barcode
			luInfo = getOrCreateLuInformation(originalBarcode);
			SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors()).orElse(new SdxpCsLuErrorStructure());
			luErrors.setDuplicateLuIdentifierError(true);
			luInfo.setLuErrors(luErrors);
			trackLuInformation(originalBarcode, luInfo, null);
		}
	}

	/**
	 * Restores first, so the duplicate check uses the real barcode.
	 */
	public void onSuccessfulLuIdentifierDetection(Item input) {
		restoreSavedBarcode(input);

		// duplicate barcode detection?
		if (isForcedDuplicateBarcodeError() || isDetectDuplicateBarcode(input.getId(), input)) {
			String originalBarcode = setDuplicateBarcodeIdentifier(input);
			trackDuplicateBarcodeError(input, getOrCreateLuInformation(input.getId()), originalBarcode);
		}
	}

	public void onFurtherIdentifiersOnLuDetection(Item input) {
		Map<String, String> furtherIds = input.getJsonMapTag("luFuIds");
		if (furtherIds != null && !furtherIds.isEmpty()) {
			logInfo(input.getId() + ": detected Further Identifiers on LU: " + furtherIds);
			SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(input.getId());
			luInfo.setFurtherIdentifiersOnLu(furtherIds);
			trackLuInformation(input.getId(), luInfo, null);
		}
	}

	/**
	 * Looks for another data-tracking conveyor of the controller holding an item with the same id;
	 * generated ids are not checked.
	 */
	public boolean isDetectDuplicateBarcode(String luId, Item input) {
		// be reasonable and do not detect dups of barcode detection errors or duplicate barcodes (this would be endless...)
		if (luId != null && !luId.startsWith("UNKNOWN") && !luId.startsWith("DUPLICATE") && controller != null) {
			Optional<AbstractSdxpConveyor> other = controller.getIndexedConveyors().values().stream()
				.filter(AbstractSdxpConveyor::isDataTracking)
				.filter(c -> !c.equals(input.getEntity()) && c.hasItem(luId))
				.findAny();
			
			if (other.isPresent()) {
				Item otherItem = other.get().getItemById(luId, true);
				logInfo(luId + ": duplicate LU id: detected other item with same LU id: " + otherItem + " at " + other);
				return true;
			}
		}
		return false;
	}

	/**
	 * Orientation first; ids are detected when the item carries a saved barcode or tracking is
	 * missing here or at the input. Forced or random scanner errors and forced mismatches yield
	 * generated ids; a tracking conveyor without id detection after an input without tracking data
	 * generates a hand-over id.
	 */
	public void detectLuIdentifiers(Entity input, Item item) {
		// detect orientation
		if (sensors.isOrientationDetection()) {
			item.setStringTag("detectedOrientation", detectLuOrientation(item));
		}

		// detect LU identifiers
		boolean dataTracking = isDataTracking();
		boolean inputHasDataForTracking = hasDataForTracking(input);
		boolean itemHasData = !item.hasTag("barcode");
		if (!itemHasData || !dataTracking || !inputHasDataForTracking) {
			if (sensors.isIdDetection()) {
				if (forcedScannerError || isRandomScannerError()) {
					onLuIdentifierDetectionError(item, "scanner error", true);
				} else if (isForcedBarcodeMismatchError()) {
					String barcode = item.getId();
					onLuIdentifierDetectionError(item, "barcode mismatch", false);

					// report original barcode as further id
					SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());
					luInfo.addFurtherIdentifierOnLu("barcode", barcode);
					trackLuInformation(item.getId(), luInfo, null);
				} else {
					onSuccessfulLuIdentifierDetection(item);
				}
			} else if (!inputHasDataForTracking && dataTracking) {
				// ID is not detected here, so generate one
				onLuIdentifierDetectionError(item, "hand-over", false);
			}
		}

		if (sensors.isFurtherIdDetection() && !forcedFurtherIdsError) {
			onFurtherIdentifiersOnLuDetection(item);
		}
	}

	/**
	 * Copies detected values from item tags into LU info; project values missing on the item are
	 * reported as empty strings. Stored only when something was detected.
	 */
	public void detectLuInformation(Item item) {
		boolean result = false;
		SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());

		if (sensors.isTypeDetection()) {
			String tag = item.getStringTag("type");
			if (StringUtils.isNotEmpty(tag)) {
				luInfo.setLuType(tag);
				logInfo(item.getId() + ": detected LU Type >" + luInfo.getLuType() + "<");
				result = true;
			} else {
				logWarn(item.getId() + ": could not detect LU Type (tag not set or empty)");
			}
		}

		if (sensors.isStyleDetection()) {
			String tag = item.getStringTag("style");
			if (StringUtils.isNotEmpty(tag)) {
				luInfo.setLuStyle(tag);
				logInfo(item.getId() + ": detected LU Style >" + luInfo.getLuStyle() + "<");
				result = true;
			} else {
				logWarn(item.getId() + ": could not detect LU Style (tag not set or empty)");
			}
		}

		if (sensors.isLengthMeasurement()) {
			luInfo.setLuLength(item.getIntegerTag("length"));
			logInfo(item.getId() + ": detected LU Length >" + luInfo.getLuLength() + "<");
			result = true;
		}

		if (sensors.isWidthMeasurement()) {
			luInfo.setLuWidth(item.getIntegerTag("width"));
			logInfo(item.getId() + ": detected LU Width >" + luInfo.getLuWidth() + "<");
			result = true;
		}

		if (sensors.isHeightMeasurement()) {
			luInfo.setLuHeight(item.getIntegerTag("height"));
			logInfo(item.getId() + ": detected LU Height >" + luInfo.getLuHeight() + "<");
			result = true;
		}

		if (sensors.isWeightMeasurement()) {
			luInfo.setLuWeight(item.getIntegerTag("weight"));
			logInfo(item.getId() + ": detected LU Weight >" + luInfo.getLuWeight() + "<");
			result = true;
		}

		if (sensors.isLuProjectValuesDetection()) {
			Map<String, String> detected = new HashMap<>();
			Map<String, String> allValues = item.getJsonMapTag("luPrjVals");
			for(String name: sensors.getLuProjectValuesDetection()) {
				String value = allValues == null ? null : allValues.get(name);
				if (value == null) {
					// use an empty value if the item has no such tag
					value = "";
				}
				detected.put(name, value);
				luInfo.addLuProjectValue(name, value);
			}
			if (luInfo.getLuProjectValues() != null) {
				logInfo(item.getId() + ": detected LU Project Values: " + detected);
				result = true;
			}
		}

		if (result) {
			trackLuInformation(item.getId(), luInfo, null);
		}
		if (requestLuInfo && controller != null) {
			logInfo("request LU info for " + item.getId());
			controller.sendLuInfoRequest(item.getId(), this);
		}
	}

	/**
	 * Copies each forced value into the item's integer tag of the same name.
	 */
	public boolean applyForcedLuDimensions(Item item) {
		if (forcedLuDimension == null) {
			return false;
		}
		for(String tagName: forcedLuDimension.keySet()) {
			Integer value = forcedLuDimension.get(tagName);
			logInfo(item.getId() + ": forced LU " + tagName + ": " + value);
			item.setIntegerTag(tagName, value);
		}
		return true;
	}

	// Check if item has to be reported as error
	public boolean applyForcedErrors(Item item) {
		// Forceable errors: TRUE sets, FALSE resets, null leaves as is; project errors work the
		// same way.
		boolean result = false;

		if (forcedErrors == null) {
			return false;
		}

		// append new forced errors
		SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());
		SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors()).orElse(new SdxpCsLuErrorStructure());


		// set or reset forceable boolean errors
		for (CsItemError e : CsItemError.values()) {
			if (e.isForceable()) {
				Boolean forced = e.getter.apply(forcedErrors);
				if (Boolean.TRUE.equals(forced)) {
					logInfo(item.getId() + ": forced set error: " + e.name);
					e.setter.accept(luErrors, true);
					result = true;
				} else if (Boolean.FALSE.equals(forced)) {
					logInfo(item.getId() + ": forced reset error: " + e.name);
					e.setter.accept(luErrors, false);
					result = true;
				}
			}
		}
		// set or reset forced project errors
		for(String key: new HashSet<>(forcedErrors.getProjectErrors().keySet())) {
			Boolean value = forcedErrors.getProjectError(key);
			if (Boolean.TRUE.equals(value)) {
				logInfo(item.getId() + ": forced set project error: " + key + "=" + value);
				luErrors.addProjectError(key, value);
				result = true;
			} else if (Boolean.FALSE.equals(value)) {
				logInfo(item.getId() + ": forced reset project error: " + key);
				luErrors.addProjectError(key, value);
				result = true;
			}
		}
		if (result) {
			luInfo.setLuErrors(luErrors);
			trackLuInformation(item.getId(), luInfo, null);
		}
		return result;
	}

	/**
	 * With one output, that output's outputs are checked; fewer than two candidates give null.
	 * Registers this conveyor as observer of each obstructed direction.
	 */
	public Set<String> collectObstructedDirectionsDefaultStrategy() {
		List<Entity> outputsToCheck = outputs.size() == 1 ? outputs.get(0).getOutputs() : outputs;
		if (outputsToCheck.size() <= 1) {
			// no choice of directions
			return null;
		}

		Set<String> result = new HashSet<>(outputsToCheck.size());

		for(Entity entity: outputsToCheck) {
			if (entity instanceof AbstractSdxpConveyor) {
				AbstractSdxpConveyor conveyor = AbstractSdxpConveyor.class.cast(entity);

				// only directions configured to send the obstructed state
				if (conveyor.isDirectionMark() && conveyor.getDirParam().isSendObstructed() && isObstructed(conveyor)) {
					logDebug("detect direction " + conveyor + " is obstructed");
					result.add(conveyor.getLocationMark());
					conveyor.addObserver(this);
				}
			}
		}
		return result.isEmpty() ? null : result;
	}

	/**
	 * Without checks only an obstruction timeout uses the default strategy. A check applies when
	 * its direction is reachable, has sendObstructed and is immediate or timed out; an obstructed
	 * check conveyor gets this conveyor and the mover outputs as observers.
	 */
	public Set<String> collectObstructedDirections(Item input, boolean obstructionTimeout, List<CsObstructedDirectionCheck> checks) {
		if (checks == null || checks.isEmpty()) {
			if (obstructionTimeout) {
				return collectObstructedDirectionsDefaultStrategy();
			}
			return null;
		}

		Set<String> result = new HashSet<>(checks.size());
		for (CsObstructedDirectionCheck strategy : checks) {
			AbstractSdxpConveyor dir = reachableDirections.get(strategy.getDirectionMark());
			if (dir != null &&
				dir.getDirParam().isSendObstructed() &&
				(strategy.isImmediateCheck() || obstructionTimeout)) {

				AbstractSdxpConveyor conveyor = strategy.getCheckConveyor();
				if (isObstructed(strategy.getCheckConveyor())) {
					if (result.add(dir.getLocationMark())) {
						logDebug("detect direction " + dir + " is obstructed (check on " + conveyor.getLocationMark() + ")");
					}
					strategy.getCheckConveyor().addObserver(this);
					strategy.getCheckConveyor().addObservers(moverOutputs);
				}
			}
		}
		return result.isEmpty() ? null : result;
	}

	/**
	 * Sends on change no faster than minChangeInterval, measured with System.currentTimeMillis.
	 */
	@Override
	public void onNotify() {
		super.onNotify();
		if (fillLevelPossiblyChanged) {
			long millis = System.currentTimeMillis() - fillLevel.getLastInfoTime();
			if (millis >= fillLevelParam.getMinChangeInterval()) {
				checkSendFillLevelInfo(null);
			}
		}
	}

	// Note: the cyclic fill level info is restarted here on each timeout
	@Override
	public void onRealtimeTimeout(String name, RealtimeTimeout topic) {
		// Dispatch by timeout name; unknown names just trigger the conveyor.
		super.onRealtimeTimeout(name, topic);
		if (SdxpCsFunction.RPINFO.name().equals(name)) {
			onReportingPointInfoRepeatTimeout(topic.getItem());
		} else if (SdxpCsFunction.POIINF.name().equals(name)) {
			onPointOfInterestInfoRepeatTimeout(topic.getItem());
		} else if (SdxpCsFunction.RPLEAV.name().equals(name)) {
			CsTelegramQueuePatchLocationFunction.repairOldRPLEAVRealtimeTimeout(this, topic);
			onReportingPointLeaveRepeatTimeout(topic.getItem(), topic.getInfo());
		} else if (SdxpCsFunction.LUDISA.name().equals(name)) {
			onLoadUnitDisappearedRepeatTimeout(topic.getItem());
		} else if (SdxpCsFunction.FILINF.name().equals(name)) {
			checkSendFillLevelInfo(SdxpCsFunction.FILINF);
			if (fillLevelParam.isSendCyclic() && fillLevelParam.getCycleInterval() > 0) {
				startRealtimeTimeout(fillLevelParam.getCycleInterval(), SdxpCsFunction.FILINF.name(), null);
			}
		} else {
			onTrigger(this);
		}
	}

	/**
	 * Obstruction and overflow timeouts trigger the mover outputs when the item still stands here.
	 */
	@Override
	public void onTopicTimeout(String topic, Item item) {
		if ("obstructedTimeout".equals(topic) || topic.startsWith("overflowTimeout")) {
			if (!item.isMoving() && hasItem(item)) {
				logDebug(item.getId() + ": timeout: " + topic);

				// force retry on all outputs (including mover outputs)
				triggerEntities(true, moverOutputs);
			}
		} else {
			logWarn("timeout for topic " + topic + " for item " + item.getId() + " fired but no handling!");
		}
	}

	/**
	 * Repeats RPINFO as obstructed and forgets the instruction and reason so the reply decides
	 * afresh.
	 */
	public void onReportingPointInfoRepeatIfObstructedTimeout(Item item) {
		logInfo(item.getId() + ": onReportingPointInfoRepeatIfObstructedTimeout");
		sendReportingPointInfo(item, null, true);
		removeInstructions(item);
		item.delTag("obstructedTimeout");
		item.delTag("dirReason");
	}

	@Override
	public void onErrorOff(Object... input) {
		super.onErrorOff(input);
		if (controller != null) {
			controller.trackPlantStatusChanged();
			// inform lighthouse about the status
			controller.getLighthouseHelper().sendConveyorStatus(mechanicalName, appendFaultAreaState('_'));
			lhErrorSlotIdx = controller.getLighthouseHelper().closeDefaultSmartcontrolNotification(conveyorSystem, lhErrorSlotIdx);
		}

		trackFillLevelChanged();
	}

	@Override
	public void onErrorOn(Object... input) {
		super.onErrorOn(input);
		if (controller != null) {
			controller.trackPlantStatusChanged();
			// inform lighthouse about the status
			controller.getLighthouseHelper().sendConveyorStatus(mechanicalName, appendFaultAreaState('_'));
			lhErrorSlotIdx = controller.getLighthouseHelper().openDefaultSmartcontrolNotification(conveyorSystem, mechanicalName, lhErrorSlotIdx);
		}

		trackFillLevelChanged();
	}

	public SdxpCsPreInstructionStructure getFirstPreInstruction(Item item) {
		if (controller != null) {
			return controller.getFirstPreInstruction(item.getId());
		}
		return null;
	}

	public void removeFirstPreInstruction(Item item, String rpMark) {
		if (controller != null) {
			controller.removeFirstPreInstruction(item.getId(), rpMark);
		}
	}

	/**
	 * Keyed by current item id; trackLuIdentifierChanged moves entries when an id changes.
	 */
	public SdxpCsRpInstructionStructure getInstructions(Item item) {
		return instructions.get(item.getId());
	}

	/**
	 * Limits in a stored instruction are checked right away.
	 */
	public SdxpCsRpInstructionStructure setInstructions(Item item, SdxpCsRpInstructionStructure instr) {
		if (instr != null && instr.getLuLimits() != null) {
			detectDimensionErrorsFromInstructionsLuLimits(item, instr);
		}
		return instructions.put(item.getId(), instr);
	}

	public void removeInstructions(Item item) {
		instructions.remove(item.getId());
	}

	/**
	 * @return true if the entity tracks the LU id (LU id tracking, PointOfInterest or ReportingPoint scope)
	 */
	public boolean isDataTracking() {
		return luIdTracking || pointOfInterest || isInReportingPointScope();
	}

	/**
	 * @return true if the entity detects the LU id by its sensors or tracks it
	 */
	public boolean hasDataForTracking() {
		return sensors.isIdDetection() || isDataTracking();
	}

	public boolean hasDataForTracking(Entity input) {
		if (input instanceof AbstractSdxpConveyor) {
			return ((AbstractSdxpConveyor) input).hasDataForTracking();
		}
		// ITT08xx and shuttle transfer inputs always count as providing tracking data
		return input instanceof ITT08xxSingleOrMultiPlaceConveyor || input instanceof BinFlexiShuttleTransferConveyor;
	}

	@Override
	public boolean isDashedLink(Entity input) {
		// if conveyor can read ID, link solid
		if (sensors.isIdDetection()) {
			return false;
		}
		// if id is tracked and input provides data, link solid
		if (isDataTracking() && hasDataForTracking(input)) {
			return false;
		}
		return true;
	}

	/**
	 * @return true if this conveyor is within reporting point scope
	 */
	public boolean isInReportingPointScope() {
		return reportingPoints != null && !reportingPoints.isEmpty();
	}

	public boolean isInReportingPointScope(String rpMark) {
		return reportingPoints != null && reportingPoints.containsKey(rpMark);
	}

	/**
	 * Inside a scope only the own scope map is searched; outside, the controller is asked and must
	 * return a reporting point.
	 */
	public AbstractSdxpConveyor getReportingPoint(String rpMark) {
		if (rpMark == null || rpMark.isEmpty()) {
			return null;
		}
		if (reportingPoints != null) {
			return reportingPoints.get(rpMark);
		}
		if (controller != null) {
			AbstractSdxpConveyor conveyor = controller.getConveyor(rpMark);
			// check if name matches, but entity is no RP (e.g. used as POI) - in this case return null
			if (conveyor != null && conveyor.isReportingPoint()) {
				return conveyor;
			}
		}
		return null;
	}

	/**
	 * Reporting points whose scopes contain any input of this direction mark.
	 */
	public Set<AbstractSdxpConveyor> getReportingPointsWithDirection() {
		if (!directionMark) {
			return Collections.emptySet();
		}
		return inputs.stream().filter(AbstractSdxpConveyor.class::isInstance).map(AbstractSdxpConveyor.class::cast)
				.flatMap(c -> c.getReportingPointsInScope().stream()).collect(Collectors.toSet());
	}

	public Collection<AbstractSdxpConveyor> getReportingPointsInScope() {
		return reportingPoints == null ? Collections.emptySet() : reportingPoints.values();
	}

	/**
	 * Only conveyors with a communication role qualify.
	 */
	public AbstractSdxpConveyor getCommunicationPoint(String commPointMark) {
		if (commPointMark == null || commPointMark.isEmpty() || controller == null) {
			return null;
		}
		var conveyor = controller.getConveyor(commPointMark);
		if (conveyor != null && conveyor.isCommunicationPoint()) {
			return conveyor;
		}
		return null;
	}

	public boolean isInReportingPointScope(Entity otherEntity, String rpMark) {
		if (otherEntity instanceof AbstractSdxpConveyor) {
			return ((AbstractSdxpConveyor) otherEntity).isInReportingPointScope(rpMark);
		} else {
			return false;
		}
	}

	public boolean isInReportingPointScope(Entity otherEntity) {
		if (otherEntity instanceof AbstractSdxpConveyor) {
			return ((AbstractSdxpConveyor) otherEntity).isInReportingPointScope();
		} else {
			return false;
		}
	}

	/**
	 * More than one output makes a decision point whatever the item.
	 */
	public boolean isDecisionPoint(Item item) {
		return outputs.size() > 1;
	}

	/**
	 * check conditions and return RP for Direction marker
	 *
	 * @return the ReportingPoints in scope of the inputs if conveyor is a direction mark, otherwise an empty set
	 */
	public Set<AbstractSdxpConveyor> getDirectionReportingPoints() {
		// Same result as getReportingPointsWithDirection.
		if (!directionMark) {
			return Collections.emptySet();
		}
		return inputs.stream().filter(AbstractSdxpConveyor.class::isInstance).map(AbstractSdxpConveyor.class::cast)
				.flatMap(c -> c.getReportingPointsInScope().stream()).collect(Collectors.toSet());
	}

	public Map<String, AbstractSdxpConveyor> getReachableDirections() {
		return reachableDirections;
	}

	public Map<String, Set<String>> getReachableDirectionsByInput() {
		return reachableDirectionsByInput;
	}

	public String[] getDirectionMarkAllowedValues() {
		// return keys of reachable directions map
		if (reachableDirections != null && !reachableDirections.isEmpty()) {
			return reachableDirections.keySet().toArray(new String[0]);
		}
		return null;
	}

	public String[] getSegmentPointNameAllowedValues() {
		// return names of segment areas from controller
		if (controller != null) {
			var names = controller.getSegmentPointNames();
			names.remove(locationMark); // remove name of self if assigned
			return names.toArray(new String[0]);
		}
		return null;
	}

	/**
	 * Direct match with the direction mark, or the direction lies behind entity for items coming
	 * from this conveyor.
	 */
	public boolean hasReachableDirection(Entity entity, String dirMark) {
		if (entity instanceof AbstractSdxpConveyor) {
			var conveyor = (AbstractSdxpConveyor) entity;
			if (conveyor.isDirectionMark() && conveyor.getLocationMark().equals(dirMark)) {
				return true; // direct match, input is the DirMark coming from (loop) - accept
			}
			if (conveyor.getReachableDirectionsByInput() != null) {
				var reachable = conveyor.getReachableDirectionsByInput().get(id);
				// direction is reachable via this input
				return reachable != null && reachable.contains(dirMark);
			}
		}
		return false;
	}

	/**
	 * Like hasReachableDirection, but true only when it is the only direction behind the entity.
	 */
	public boolean isDirection(Entity entity, String dirMark) {
		if (entity instanceof AbstractSdxpConveyor) {
			var conveyor = (AbstractSdxpConveyor) entity;
			if (conveyor.isDirectionMark() && conveyor.getLocationMark().equals(dirMark)) {
				return true; // direct match, input is the DirMark coming from (loop) - accept
			}
			if (conveyor.getReachableDirectionsByInput() != null) {
				var reachable = conveyor.getReachableDirectionsByInput().get(id);
				// direction is the only one reachable via this input
				return reachable != null && reachable.contains(dirMark) && reachable.size() == 1;
			}
		}
		return false;
	}

	public boolean isReportingPoint(Entity entity) {
		if (entity instanceof AbstractSdxpConveyor) {
			var conveyor = (AbstractSdxpConveyor) entity;
			if (conveyor.isReportingPoint()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * appends fault state index
	 *
	 * @param currentValue current status
	 * @return F if in fault state, A if unused ('_'), don't change otherwise
	 */
	public char appendFaultAreaState(char currentValue) {
		if (isError()) {
			return 'F';
		}
		// A slave in error also marks this conveyor as faulty.
		if (slaves != null && slaves.stream().anyMatch(Entity::isError)) {
			return 'F';
		}
		if (currentValue == '_') { // unused: mark as alive
			return 'A';
		}
		return currentValue;
	}

	public String getConveyorSystem() {
		return conveyorSystem;
	}

	public void setConveyorSystem(String conveyorSystem) {
		this.conveyorSystem = conveyorSystem;
	}

	/**
	 * A non-numeric function point gives 0.
	 */
	@Deprecated
	public int getFunctionPointNumber() {
		try {
			return Integer.parseInt(functionPoint);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getFunctionPoint() {
		return functionPoint;
	}

	public boolean hasFunctionPoint() {
		return hasFunctionPoint(functionPoint);
	}

	public boolean hasFunctionPoint(String fn) {
		return fn != null && !fn.isEmpty() && !"0".equals(fn);
	}

	@Deprecated
	public void setFunctionPointNumber(int functionPointNumber) {
		this.functionPointNumber = functionPointNumber;
		this.functionPoint = String.valueOf(functionPointNumber);
	}

	public void setFunctionPoint(String functionPoint) {
		this.functionPoint = functionPoint;
	}

	@Deprecated
	public int getFunctionPointPosition() {
		return getFunctionPointPosAsInt();
	}

	public int getFunctionPointPosAsInt() {
		try {
			return Integer.parseInt(functionPointPos);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getFunctionPointPos() {
		return functionPointPos;
	}

	public boolean hasFunctionPointPos() {
		return hasFunctionPointPos(functionPoint, functionPointPos);
	}

	/**
	 * Examples: ("22","") false, ("A7","") true, ("22","0") false, ("22","2") true.
	 */
	protected boolean hasFunctionPointPos(String fn, String fp) {
		if (fp == null) {
			return false;
		}
		// empty position only valid if function point is alphanumeric (not in 0..9)
		if (fp.isEmpty()) {
			return !StringUtils.isNumeric(fn);
		}
		// positive position (integer != 0 or alphanumeric value)
		return !"0".equals(fp);
	}

	@Deprecated
	public void setFunctionPointPosition(int functionPointPosition) {
		this.functionPointPosition = functionPointPosition;
		this.functionPointPos = String.valueOf(functionPointPosition);
	}

	public void setFunctionPointPos(String functionPointPos) {
		this.functionPointPos = functionPointPos;
	}

	public boolean hasSegmentParameter() {
		return segParam != null && segParam.isConfigured();
	}

	/**
	 * A segment point is configured and either unnamed or named after this location.
	 */
	public boolean isSegmentPoint() {
		return segParam != null && segParam.isConfigured() && (segParam.getSegmentPointName().isEmpty() || locationMark.equals(segParam.getSegmentPointName()));
	}

	public boolean isReportingPoint() {
		return reportingPoint;
	}

	/**
	 * A virtual reporting point is a reporting point whose id is the one its area names.
	 */
	public boolean isVirtualReportingPoint() {
		return reportingPoint && virtualReportingPointArea != null && StringUtils.equals(id, virtualReportingPointArea.getVirtualReportingPoint());
	}

	public void setReportingPoint(boolean reportingPoint) {
		this.reportingPoint = reportingPoint;
	}

	public AbstractSdxpConveyor getVirtualReportingPoint() {
		return virtualReportingPoint;
	}

	public SdxpCsArea getVirtualReportingPointArea() {
		return virtualReportingPointArea;
	}

	/**
	 * Picks any reachable direction as loop direction; call after the scope is built.
	 */
	public void setVirtualReportingPointArea(SdxpCsArea area) {
		this.virtualReportingPointArea = area;
		this.virtualReportingPointLoopDirection = reachableDirections.values().stream().findAny().orElse(null);
	}

	public AbstractSdxpConveyor getVirtualReportingPointLoopDirection() {
		return virtualReportingPointLoopDirection;
	}

	public boolean isPointOfInterest() {
		return pointOfInterest;
	}

	public void setPointOfInterest(boolean pointOfInterest) {
		this.pointOfInterest = pointOfInterest;
	}

	public boolean isCommunicationPoint() {
		return reportingPoint || pointOfInterest || isSegmentPoint() || isActionPoint();
	}

	public boolean isCommunicationPointOrDirectionMark() {
		return directionMark || isCommunicationPoint();
	}

	/**
	 * True when any reporting point of cs reaches this location mark.
	 */
	public boolean isDirectionMarkForController(SdxpConveyorController cs) {
		return cs != null &&
				cs.getIndexedConveyors().values().stream()
						.anyMatch(conveyor -> conveyor.isReportingPoint() &&
								conveyor.getReachableDirections().containsKey(locationMark));
	}

	public boolean isVirtualDirectionMarkForController() {
		return directionMark && StringUtils.isNotEmpty(dirParam.getVirtualDirectionForCS());
	}

	public boolean isVirtualDirectionMarkForController(SdxpConveyorController cs) {
		return cs != null && directionMark && cs.getConveyorSystem().equals(dirParam.getVirtualDirectionForCS());
	}

	public boolean isVirtualDirectionMarkForController(Entity entity) {
		return entity instanceof AbstractSdxpConveyor && ((AbstractSdxpConveyor) entity).isVirtualDirectionMarkForController();
	}

	public boolean isDirectionMark() {
		return directionMark;
	}

	public void setDirectionMark(boolean directionMark) {
		this.directionMark = directionMark;
	}

	public CsReportingPointParam getRpParam() {
		return rpParam;
	}

	public CsSegmentParam getSegParam() {
		return segParam;
	}

	public CsDirectionParam getDirParam() {
		return dirParam;
	}

	public CsPointOfInterestParam getPoiParam() {
		return poiParam;
	}

	@Deprecated
	public int getMfsTelegramRepeatTime() {
		return commPointParam.mfsTelegramRepeatTime;
	}

	@Deprecated
	public CsCommunicationPointParam getLuDisaParam() {
		return commPointParam;
	}

	public CsCommunicationPointParam getCommPointParam() {
		return commPointParam;
	}

	@Override
	public CsFillLevelParam getFillLevelParam() {
		return fillLevelParam;
	}

	public boolean hasFillLevelParam() {
		return fillLevelParam != null && (fillLevelParam.isProvideCount() || fillLevelParam.isProvideFreeCapacity());
	}

	public CsFlowDistributor getFlowDistributor() {
		return flowDistributor;
	}

	public boolean hasFlowDistributor() {
		return flowDistributor != null && (flowDistributor.hasMode() || StringUtils.isNotEmpty(flowDistributor.getProjectLogic()));
	}

	public CsFlowMerge getFlowMerge() {
		return flowMerge;
	}

	public boolean hasFlowMerge() {
		return flowMerge != null && flowMerge.hasMode();
	}

	public CsSensors getSensors() {
		return sensors;
	}

	/**
	 * Merges sensors of upstream conveyors up to the previous reporting point, POI or direction
	 * mark; a direction mark is merged but not walked past, reporting points and POIs are neither.
	 */
	public CsSensors getConsolidatedSensors() {
		CsSensors result = sensors;

		// iterate through other inputs to merge them, abort if input is another RP or POI
		Set<String> visited = new HashSet<>();
		List<Entity> toVisit = new LinkedList<>(inputs);
		while (!toVisit.isEmpty()) {
			var i = toVisit.remove(0);
			if (visited.contains(i.getId())) {
				continue;
			}
			visited.add(i.getId());
			if (i instanceof AbstractSdxpConveyor) {
				var input = (AbstractSdxpConveyor) i;
				if (input.isReportingPoint() || input.isPointOfInterest()) {
					continue;
				}
				result = result.consolidate(input.getSensors());
				if (!input.isDirectionMark()) {
					toVisit.addAll(input.getInputs()); // do not traverse beyond direction marks
				}
			}
		}
		return result;
	}

	public boolean hasAnyFeedInSensors() {
		return sensors.hasAnyContourSensors() || sensors.hasAnyTypeSensors() || sensors.isLuProjectValuesDetection();
	}

	public String getEffectiveReportingPointParamSendInfo() {
		// return the effective send info - returns 'reached' if 'feedIn' behavior is configured and
		// the RP has any feed in sensors
		if ("feedIn".equals(rpParam.getSendInfo()) && hasAnyFeedInSensors()) {
			return "reached";
		}
		return rpParam.getSendInfo();
	}

	public boolean isAbleToStop() {
		return ableToStop;
	}

	public void setAbleToStop(boolean stopPossible) {
		this.ableToStop = stopPossible;
	}

	public boolean isLuIdTracking() {
		return luIdTracking;
	}

	public void setLuIdTracking(boolean luIdTracking) {
		this.luIdTracking = luIdTracking;
	}

	public int getTcpConnection() {
		return tcpConnection;
	}

	public void setTcpConnection(int tcpConnection) {
		this.tcpConnection = tcpConnection;
	}

	/**
	 * @return true if this conveyor is a ReportingPoint and able to stop
	 * */
	public boolean isLuIdChangePossible() {
		return reportingPoint && ableToStop;
	}

	/**
	 * setter for the legacy property, the given value is ignored
	 * @deprecated use isLuIdChangePossible
	 */
	@Deprecated
	public void setLuIdChangePossible(boolean luIdChangePossible) {
		// nop
	}

	public List<CsActionGenericProcess> getSimpleActions() {
		return simpleActions;
	}

	public String getLuDisappearedExpected() {
		return luDisappearedExpected;
	}

	public void setLuDisappearedExpected(String luDisappearedExpected) {
		this.luDisappearedExpected = luDisappearedExpected;
	}

	public boolean isRequestLuInfo() {
		return requestLuInfo;
	}

	public void setRequestLuInfo(boolean requestLuInfo) {
		this.requestLuInfo = requestLuInfo;
	}

	public int getManualFaultAreaIndex() {
		return manualFaultAreaIndex;
	}

	public void setManualFaultAreaIndex(int manualFaultAreaIndex) {
		this.manualFaultAreaIndex = manualFaultAreaIndex;
	}

	public CsItemDefaults getItemDefaults() {
		return itemDefaults;
	}

	public abstract CsItemDefaults getFallbackItemDefaults();

	public abstract Item createNewItem(SdxpTelegram telegram);

	public SdxpConveyorController getController() {
		return controller;
	}

	public List<SdxpCsArea> getAreas() {
		return areas;
	}

	public List<AbstractSdxpConveyor> getConveyorsOfReportingPoint() {
		return conveyorsOfReportingPoint;
	}

	/**
	 * Example: manual areas {3,4} and seed 3: the loop reaches 5, assigns 5 and returns 6; a
	 * manual index is used as is and the seed returned unchanged.
	 */
	public int setManualOrGeneratedFaultAreaIndex(Set<Integer> manualFaultAreas, int indexSeed) {
		if (manualFaultAreaIndex > 0) {
			// explicitly given area takes precedence
			setFaultAreaIndex(manualFaultAreaIndex);
		} else {
			// find free area and raise index afterward if used
			while (manualFaultAreas.contains(indexSeed)) {
				indexSeed++;
			}
			setFaultAreaIndex(indexSeed);
			indexSeed++;
		}
		return indexSeed;
	}

	public void setFaultAreaIndex(int faultAreaIndex) {
		this.faultAreaIndex = faultAreaIndex;
	}

	public int getFaultAreaIndex() {
		return faultAreaIndex;
	}

	public AbstractCsMoverPlugin getMoverPlugin() {
		return null;
	}

	public AbstractCsAction getActionPlugin(String name) {
		AbstractCsPlugin plugin = plugins.get(name);
		if (plugin instanceof AbstractCsAction) {
			return (AbstractCsAction) plugin;
		}
		return null;
	}
	
	public Set<AbstractCsAction> getActions() {
		return plugins.values().stream()
			.filter(AbstractCsAction.class::isInstance)
			.map(AbstractCsAction.class::cast)
			.collect(Collectors.toSet());
	}
	
	protected Set<String> getActionsForReportingPointHere() {
		return getActions().stream().filter(AbstractCsAction::isRpInfoReply).map(AbstractCsPlugin::getName).collect(Collectors.toSet());
	}
	
	protected Set<String> getActionsForActionPointHere() {
		return getActions().stream().filter(AbstractCsAction::isApInstruction).map(AbstractCsPlugin::getName).collect(Collectors.toSet());
	}
	
	public boolean isActionPoint() {
		return actionPoint;
	}
	
	public String getActionResult(String actionName, Item item) {
		if (item != null) {
			Map<String, String> results = item.getJsonMapTag("actRes");
			if (results != null) {
				return results.get(actionName);
			}
		}
		return null;
	}
	
	public Map<String, String> getOrCreateActionResults() {
		if (actionResults == null) {
			actionResults = new HashMap<>();
		}
		return actionResults;
	}
	
	public Map<String, AbstractCsPlugin> getPlugins() {
		return plugins;
	}
	
	public void addPlugin(AbstractCsPlugin plugin) {
		if (plugins.containsKey(plugin.getName())) {
			logWarn("duplicate plugin added: " + JsonUtils.toJsonString(plugin));
		}
		plugins.put(plugin.getName(), plugin);
	}

	public SdxpCsLuErrorStructure getForcedErrors() {
		return forcedErrors;
	}
	
	public void setForcedErrors(SdxpCsLuErrorStructure forcedErrors) {
		this.forcedErrors = forcedErrors;
	}
	
	public boolean isForcedScannerError() {
		return forcedScannerError;
	}
	
	public void setForcedScannerError(boolean forcedScannerError) {
		this.forcedScannerError = forcedScannerError;
	}
	
	public boolean isForcedFurtherIdsError() {
		return forcedFurtherIdsError;
	}
	
	public void setForcedFurtherIdsError(boolean forcedFurtherIdsError) {
		this.forcedFurtherIdsError = forcedFurtherIdsError;
	}
	
	public boolean isForcedDuplicateBarcodeError() {
		return forcedErrors != null && Boolean.TRUE.equals(forcedErrors.getDuplicateLuIdentifierError());
	}
	
	public boolean isForcedBarcodeMismatchError() {
		return forcedErrors != null && Boolean.TRUE.equals(forcedErrors.getBarcodeMismatch());
	}
	
	public Map<String, String> getForcedActionResult() {
		return forcedActionResult;
	}

	public void setForcedActionResult(Map<String, String> forcedActionResult) {
		this.forcedActionResult = forcedActionResult;
	}

	public Map<String, Integer> getForcedLuDimension() {
		return forcedLuDimension;
	}

	public void setForcedLuDimension(Map<String, Integer> forcedLuDimension) {
		this.forcedLuDimension = forcedLuDimension;
	}

	public AbstractSdxpConveyor getMaster() {
		return master;
	}
	
	public void setMaster(AbstractSdxpConveyor master) {
		this.master = master;
	}
	
	public LinkedList<AbstractSdxpConveyor> getSlaves() {
		return slaves;
	}
	
	
	/**
	 * First slave that is a direction mark, used by LOPREQ and LOPSET through a master.
	 */
	public AbstractSdxpConveyor getDirectionMarkSlave() {
		if(slaves != null) {
			for(AbstractSdxpConveyor slave : slaves) {
				if(slave.isDirectionMark()) {
					return slave;
				}
			}			
		}
		return null;
	}
	
	
	public Collection<Entity> getConveyorLocationOutputs() {
		return getConveyorLocationOutputs(false);
	}
	
	public Collection<Entity> getConveyorLocationOutputs(boolean withAnonymous) {
		return getConveyorLocationOutputs(new HashSet<>(), withAnonymous);
	}
	
	/**
	 * Finds the next located places after this conveyor: slaves and anonymous conveyors are walked
	 * through, located conveyors and non-SDXP entities returned. In a virtual area the reporting
	 * point returns its loop direction and the exits of the area; other members return the virtual
	 * reporting point.
	 */
	protected Collection<Entity> getConveyorLocationOutputs(Set<String> checked, boolean withAnonymous) {
		Set<Entity> result = new HashSet<>();
		Set<Entity> outputsToCheck = new HashSet<>();
		if(virtualReportingPointArea != null) {
			if (reportingPoint) {
				if(virtualReportingPointLoopDirection != null) {
					result.add(virtualReportingPointLoopDirection);
				} 
				// collect the outputs that lead out of the virtual rp area
				List<Entity> entities = core.getEntityGroup(virtualReportingPointArea.getAreaName()).getEntitiesRecursively();
				for(Entity entity : entities) {
					entity.getOutputs().forEach(o -> {
						if(!entities.contains(o)) {
							outputsToCheck.add(o);
						}
					});
				}
			} else if(!pointOfInterest) {
				// neither rp nor poi: the virtual reporting point is the location output
				result.add(virtualReportingPoint);
			}
		} else {
			outputsToCheck.addAll(outputs);
		}
		outputsToCheck.forEach(o -> {
			if(!checked.contains(o.getId())) {
				checked.add(o.getId());
				if(o instanceof AbstractSdxpConveyor) {
					AbstractSdxpConveyor output = (AbstractSdxpConveyor) o;
					if(output.getMaster() != null) {
						// slave, check its location outputs recursively
						result.addAll(output.getConveyorLocationOutputs(checked, withAnonymous));
					} else if(output.hasCompleteAliasId() || withAnonymous) {
						// location outputs found
						result.add(output);
					} else {
						// check recursively for location outputs
						result.addAll(output.getConveyorLocationOutputs(checked, withAnonymous));
					}
				} else {
					result.add(o);
				}
			}
		});
		return result;
	}
	
	public void setMoverOutput(AbstractSdxpConveyor moverOutput) {
		this.moverOutput = moverOutput;
	}

	public AbstractSdxpConveyor getMoverOutput() {
		return moverOutput;
	}
	
	public void registerMoverOutput(AbstractSdxpConveyor output) {
		moverOutputs.add(output);
	}
	
	/**
	 * Marks a change for send-on-change and tells the controller for each area.
	 */
	public void trackFillLevelChanged() {
		if(fillLevel != null && fillLevelParam.isSendOnAnyChange()) {
			fillLevelPossiblyChanged = true;
		}
		if(controller != null && areas != null && !areas.isEmpty()) {
			for(SdxpCsArea area : areas) {
				controller.trackFillLevelChanged(area);
			}			
		}
	}
	
	public void trackEnterArea(Item item, Entity input) {
		if(controller != null && areas != null && !areas.isEmpty()) {
			for(SdxpCsArea area : areas) {
				controller.trackEnterArea(area, item, this, input);
			}			
		}
	}

	/**
	 * Leaving also removes the item from the area waiting lists.
	 */
	public void trackLeaveArea(Item item, Entity output) {
		if(controller != null && areas != null && !areas.isEmpty()) {
			for(SdxpCsArea area : areas) {
				controller.trackLeaveArea(area, item, output);
			}			
		}
		if(areaWaitingList != null) {
			for(SdxpCsArea area : areaWaitingList) {
				area.getWaitingList().remove(item);
			}						
			areaWaitingList = null;
		}
	}
	
	/**
	 * Moves instructions, LU info and pre-instructions from the old id to the new one; data under
	 * the new id is cleared first.
	 */
	public void trackLuIdentifierChanged(Item item, String oldLuId, String newLuId) {
		SdxpCsRpInstructionStructure instr = instructions.remove(oldLuId);
		if (instr != null) {
			instructions.put(newLuId, instr);
		}
		if(controller != null) {
			controller.removeLuData(newLuId);
			controller.trackLuInformation(newLuId, controller.getLuInformation(oldLuId), null);
			controller.trackPreInstructions(newLuId, controller.getPreInstructions(oldLuId), null);
			controller.removeLuData(oldLuId);
		}

	}

	public boolean checkAllowedToEnterArea(Item item, Entity input) {
		return checkAllowedToEnterArea(item, input, false);
	}
	
	/**
	 * Every area must allow entry; occupiedCheck is passed on when called from isOccupied.
	 */
	protected boolean checkAllowedToEnterArea(Item item, Entity input, boolean occupiedCheck) {
		if(controller != null && areas != null && !areas.isEmpty()) {
			for(SdxpCsArea area : areas) {
				if(!controller.checkAllowedToEnterArea(area, item, this, input, occupiedCheck)) {
					return false;
				}
			}			
		}
		return true;
	}

	/**
	 * Recorded only for items standing on this conveyor; read at the end of onTrigger.
	 */
	public void trackNotAllowedToEnterArea(SdxpCsArea area, Item item) {
		if(this == item.getEntity()) {
			if(notAllowedAreas == null) {
				notAllowedAreas = new HashSet<>();
			}
			notAllowedAreas.add(area);
		}
	}
	
	
	/**
	 * Items allowed by the areas go first; ties use the merge priority.
	 */
	@Override
	public int comparePriority(Item item1, Item item2) {
		boolean allowed1 = checkAllowedToEnterArea(item1, item1.getEntity());
		boolean allowed2 = checkAllowedToEnterArea(item2, item2.getEntity());
		if(allowed1 && !allowed2) {
			return -1;
		} else if(allowed2 && !allowed1) {
			return 1;
		} else {
			return flowMerge.compareInputPriority(item1, item2);
		}
	}

	
	@Override
	public String toString() {
		return id + " (" + locationMark + ")";
	}

}
