/*
 * Coordinates one conveyor system's SDXP conveyors and the SDXP-CS telegram exchange with MFS.
 * onReset builds the conveyor index, the reporting-point directions, the change marks and the fill
 * level, capacity and sequence control area sets, and onRestoreState and onStarted rebuild the
 * RPLEAV send queues. Incoming telegrams enter onSdxpTelegram, which either forwards them by
 * location mark to an indexed conveyor or answers them here; long replies are split into numbered
 * telegram parts that end with a complete part. Spontaneous sends (plant status, FILINF, cyclic
 * PLVINF) are paced by onNotify and by realtime-timeout callbacks, and PLVINF and LUINFO sends are
 * tracked in CsTelegramQueue instances until a matching acknowledgment sequence arrives. LU
 * information and pre-instructions are stored per LU identifier with timestamps and handed to the
 * next controller or REST client when an item moves on.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RealtimeTimeout;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.sdxp.SdxpConveyorControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AntSimSocConfig;
import com.dalmelix.simulation.entities.helper.lighthouse.SdxpLighthouseHelper;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.entities.mfs.MfsGroup;
import com.dalmelix.simulation.entities.rest.client.RestClientEntity;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.sdxp.cs.SdxpCsInstructionFailedBuilder;
import com.dalmelix.simulation.telegrams.sdxp.cs.SdxpCsLocationInfoStructureBuilder;
import com.dalmelix.simulation.telegrams.sdxp.cs.SdxpCsLuInfoStructureHelper;
import com.dalmelix.simulation.utils.ConnectorUtils;
import com.dalmelix.simulation.utils.JsonUtils;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.base.SdxpConnectionInitializationFinished;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstruction;
import com.obtedor.socif.sdxp.cs.SdxpCsControllerAreaStatus;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterSet;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterSetAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsInstructionFailed;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterSet;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterSetAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsLuDelete;
import com.obtedor.socif.sdxp.cs.SdxpCsLuDisappearedAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoSet;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsParameterChangeMarkInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsParameterChangeMarkRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsParameterChangeMarkSet;
import com.obtedor.socif.sdxp.cs.SdxpCsParameterChangeMarkSetAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableAckStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableInfoAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableParameterRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableSet;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableSetAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPointOfInterestInfoAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionSet;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionSetAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointLeaveAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentPointReply;

import java.awt.Graphics;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Controller of an SDXP conveyor system: owns the SDXP conveyors of the conveyor system
 * and handles the SDXP-CS telegrams exchanged with MFS.
 */
public class SdxpConveyorController extends AbstractSdxpController implements IMfsDeviceController {

    private static final long serialVersionUID = 1L;
    /** PLVINF_ACK timeout in milliseconds. */
    public static final long PLANT_VARIABLE_INFO_ACK_TIMEOUT = 10_000;

    /** conveyor system identifier, e.g. F01 or C02. */
    @StringProperty(category = "SDXP Conveyor")
    @PropertyTooltip("conveyor system identifier, e.g. F01 or C02")
    protected String conveyorSystem;

    /** optional MFS configuration: device controller name. */
    @StringProperty(category = "SDXP Conveyor")
    @PropertyTooltip("optional MFS configuration: device controller name")
    protected String mfsDeviceControllerName;

    /** optional MFS configuration: custom MFS service name. */
    @StringProperty(category = "SDXP Conveyor", allowedProvider = "mfsServiceName", allowOther = true, allowOtherEmpty = true)
    @PropertyTooltip("optional MFS configuration: custom MFS service name.<br>"
            + "if not configured, MFS will use default rules to determine MFS service name")
    protected String mfsServiceName;

    /** port number of the first telegram connection to MFS (for TCP connection number 1). */
    @AntSimSocConfig
    @IntegerProperty(category = "SDXP Conveyor", min = 0)
    @PropertyTooltip("port number for telegram connection to MFS (for TCP connection number 1)")
    protected int portNumber;

    /** TCP connection numbers for main telegram connections to MFS systems. */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @ListProperty(category = "SDXP Conveyor", clazz = Integer.class)
    @PropertyTooltip("TCP connection numbers for main telegram connections to MFS systems (for respective main/lowest TCP connections),<br>"
            + "default (if left empty) is TCP connection number 1, otherwise configure main connection numbers for all MFS systems")
    protected List<Integer> mainMfsConnections = new ArrayList<>();

    /** Indicates that this controller should not connect to MFS.<br> (Only allowed if no communication points or fill level or plant variables are used.) */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP Conveyor")
    @PropertyTooltip("Indicates that this controller should not connect to MFS.<br> (Only allowed if no communication points, fill level or plant variables are used)")
    protected boolean noMfsConnections;

    /** conveyor system plant variables (for MFS telegrams but without emulation function). */
    @ListProperty(category = "SDXP Conveyor", clazz = CsPlantVariable.class)
    @PropertyTooltip("conveyor system plant variables (for MFS telegrams but without emulation function)")
    @StashProperty
    @RuntimeState
    protected List<CsPlantVariable> plantVariables = new ArrayList<>();

    /** Map of conveyors who should be reported to MFS (they must have a TUP1/aliasId). */
    protected transient TreeMap<String, AbstractSdxpConveyor> indexedConveyors;
    /** List of all AbstractSdxpConveyor. */
    protected transient List<AbstractSdxpConveyor> allConveyors;
    /** Map of reachable directions which belong to another conveyor system. */
    protected transient Map<String, AbstractSdxpConveyor> externalDirections;

    /** custom LU information per LU identifier. */
    @RuntimeState
    protected transient TreeMap<String, Timestamped<SdxpCsLuInfoStructure>> luInformation;

    /** custom pre-instructions (route) per LU identifier. */
    @RuntimeState
    protected transient TreeMap<String, Timestamped<List<SdxpCsPreInstructionStructure>>> preInstructions;

    /** change marks per SDXP-CS function name. */
    @RuntimeState
    protected transient Map<String, String> changeMarks;

    /** per plant variable send queues for PLVINF/PLVINF_ACK. */
    @RuntimeState
    private transient Map<String, CsTelegramQueue> queuesPlvInf;

    /**
     * Single LUINFO send queue, created in onReset with this entity's id as key and buffer size 1.
     * sendLuInfo adds one pending ack per LUINFO, and onLoadUnitInfoAck confirms the pending entry
     * only when the acknowledgment sequence matches it.
     */
    @RuntimeState
    private transient CsTelegramQueue queueLuInfo;

    /** per direction send queues for RPLEAV/RPLEAV_ACK. */
    @RuntimeState
    private transient Map<String, CsTelegramQueue> queuesRpLeav;

    /** fire alarm is active for whole conveyor system. */
    @RuntimeState
    protected transient boolean fireAlarm;

    /** earthquake is active for whole conveyor system. */
    @RuntimeState
    protected transient boolean earthquake;

    /** Hurricane is active for whole conveyor system. */
    @RuntimeState
    protected transient boolean hurricane;

    /** timestamp of last plant status (SdxpCsControllerAreaStatus) send time. */
    @RuntimeState
    transient long lastPlantStatusSendTime;

    /** track if plant status (SdxpCsControllerAreaStatus) has changed. */
    @RuntimeState
    transient boolean plantStatusChanged;

    /** list of configured fill level areas, initialized in onReset(). */
    protected transient Set<SdxpCsArea> fillLevelAreas;

    /** list of configured fill level areas with possibly changed fill level, see trackFillLevelChanged(). */
    @RuntimeState
    protected transient Set<SdxpCsArea> fillLevelAreasPossiblyChanged;

    /** list of configured capacity control areas, initialized in onReset(). */
    protected transient Set<SdxpCsArea> capacityAreas;

    /** list of configured sequence control areas, initialized in onReset(). */
    protected transient Set<SdxpCsArea> sequenceControlAreas;

    /** used SDXP-CS protocol major version as number. */
    protected transient int csMajorVersion;

    /**
     * Created anew in every onReset; onStarted and sendControllerAreaStatus pass the controller
     * area status to it, so it must exist before either runs.
     */
    protected transient SdxpLighthouseHelper lhHelper;

    @Override
    public Object clone() {
        try {
            SdxpConveyorController cloned = (SdxpConveyorController) super.clone();
            // The two configured lists are copied so that adding to or removing from the clone's
            // lists leaves this entity's lists unchanged; the CsPlantVariable elements themselves
            // are the same objects in both lists.
            cloned.mainMfsConnections = new ArrayList<>(this.mainMfsConnections);
            cloned.plantVariables = new ArrayList<>(this.plantVariables);
            return cloned;
        }
        catch (Exception e) {
            // Any failure in the superclass clone is logged and null is returned, so a caller of
            // clone must expect a null result.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Loaded data may leave either list null; replacing them with empty lists lets
        // getMainConnectionNumbers, onReset, onValidate and the notify loop iterate over them
        // without null checks.
        if (mainMfsConnections == null)
            mainMfsConnections = new ArrayList<>();
        if (plantVariables == null)
            plantVariables = new ArrayList<>();
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new SdxpConveyorControllerRuntimeDialog(parent);
    }

    @Override
    public void onDetailsDraw(Graphics g, Viewport viewport) {
        // Draws the alias (conveyor system, or "-" when unset) 4 px right of and 5 px above the
        // fourth drawn point, appending the device controller name in parentheses only when one is
        // configured.
        if (mfsDeviceControllerName == null || mfsDeviceControllerName.isEmpty())
            g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
        else
            g.drawString(getAliasId() + " (" + mfsDeviceControllerName + ")", xpointsi[3] + 4, ypointsi[3] - 5);
        onConnectionDetailsDraw(g, viewport);
    }

    @Override
    public void onRestoreState(RuntimeStateMap<Entity> state) {
        super.onRestoreState(state);
        // Recreates the RPLEAV queue map and registers one queue per acknowledged direction on
        // each reporting point before repairOldTelegramQueues works on this controller, so the
        // repair sees the rebuilt queues.
        initializeDirectionTelegramQueues();
        CsTelegramQueuePatchLocationFunction.repairOldTelegramQueues(this);
        // trigger the observers of all plant variables:
        plantVariables.forEach(plv -> {
            // Observers of each plant variable are triggered so that entities depending on a
            // variable re-evaluate against the restored value; variables without observers are
            // skipped.
            if (plv.getObservers() != null && !plv.getObservers().isEmpty()) {
                triggerEntities(false, plv.getObservers());
            }
        });
    }

    @Override
    public void onReset() {
        super.onReset();
        // All runtime indexes are recreated before the initialize calls below, which fill them.
        // The order of those calls matters: conveyors are indexed first, reporting points then
        // read indexedConveyors and fill externalDirections, and areas resolve virtual reporting
        // points through indexedConveyors.
        indexedConveyors = new TreeMap<>();
        allConveyors = new ArrayList<>();
        externalDirections = new TreeMap<>();
        luInformation = new TreeMap<>();
        preInstructions = new TreeMap<>();
        changeMarks = new HashMap<>();
        // The configured plant variable list is kept; each variable only resets its own runtime
        // data.
        plantVariables.forEach(CsPlantVariable::onReset);
        queuesPlvInf = new HashMap<>();
        // The LUINFO queue is keyed by this entity's id and holds one pending acknowledgment.
        queueLuInfo = new CsTelegramQueue(id, SdxpCsFunction.LUINFO, 1);
        fireAlarm = false;
        earthquake = false;
        hurricane = false;
        lhHelper = new SdxpLighthouseHelper(core);

        // Marking the status changed with a last send time of 0 makes the first onNotify send a
        // controller area status immediately, because the elapsed time is then far above 60000 ms.
        plantStatusChanged = true;
        lastPlantStatusSendTime = 0;

        // The SDXP-CS major version is determined before conveyors are initialized, so anything
        // during initialization that calls getCsMajorVersion sees the value for the current
        // configuration.
        initializeCsProtocol();
        initializeConveyors();
        initializeReportingPoints();
        // LOCINF and PVPINF get freshly generated change marks on every reset, while LOPINF and
        // FLPINF have no mark until a PCMSET sets one or a LOPSET or FLPSET sets it to an empty
        // string.
        setGeneratedChangeMark(SdxpCsFunction.LOCINF.name());
        setGeneratedChangeMark(SdxpCsFunction.PVPINF.name());
        initializeAreas();

        // Registers this controller with core as a notifier; the periodic sending work is done in
        // onNotify below.
        core.addNotifier(this);
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);

        // Each plant variable validates itself against this controller before the alias check.
        plantVariables.forEach(plv -> plv.onValidate(this, results));

        // check unique aliasId:
        Set<String> nonUniqueAlias = new HashSet<>();
        // Relies on indexedConveyors from the last onReset, where a later conveyor with the same
        // location mark overwrites an earlier one. A standalone conveyor with a complete alias
        // that is not the conveyor stored under its mark therefore marks a duplicate; e.g.
        // conveyors A and B both with one mark leave B in the index, so A's check fails and the
        // mark is recorded.
        for (Entity entity : getEntities()) {
            if (entity instanceof AbstractSdxpConveyor) {
                AbstractSdxpConveyor conveyor = (AbstractSdxpConveyor) entity;
                if (conveyor.hasCompleteAliasId() && conveyor.getMaster() == null) {
                    if (!Objects.equals(indexedConveyors.get(conveyor.getLocationMark()), conveyor)) {
                        nonUniqueAlias.add(conveyor.getLocationMark());
                    }
                }
            }
        }
        if (!nonUniqueAlias.isEmpty()) {
            // The second pass reports every conveyor carrying a recorded mark, including the one
            // that won the index entry and slave conveyors that share the mark.
            for (Entity entity : getEntities()) {
                if (entity instanceof AbstractSdxpConveyor) {
                    AbstractSdxpConveyor conveyor = (AbstractSdxpConveyor) entity;
                    if (nonUniqueAlias.contains(conveyor.getLocationMark())) {
                        results.add(new ValidationMessage(
                                conveyor, "SDXP conveyor", "non-unique SDXP location " + conveyor.getLocationMark() + " detected!", ValidationMessage.Severity.HIGH));
                    }
                }
            }
        }
    }


    public void initializeCsProtocol() {
        // Uses the first version entry whose domain is SDXP-CS; the part of its standard version
        // before the first dot is the major number, e.g. "3.1" gives 3. A parse failure is logged
        // and leaves 0, and the loop stops after that entry in either case.
        csMajorVersion = 0;
        for (VersionInfos info : versionInfos) {
            if (!"SDXP-CS".equals(info.getDomain()))
                continue;
            try {
                csMajorVersion = Integer.parseInt(info.getStandardVersion().split("[.]")[0]);
            }
            catch (Exception e) {
                logError("could not parse SDXP-CS version number: " + info.getStandardVersion());
            }
            break;
        }
        // A value of 0 means no SDXP-CS entry or an unparsable one; the default version is then
        // parsed the same way but outside any catch, so it has to start with a number.
        if (csMajorVersion == 0) {
            logWarn("could not determine SDXP-CS protocol version: assume it is " + getDefaultCsVersion());
            csMajorVersion = Integer.parseInt(getDefaultCsVersion().split("[.]")[0]);
        }
    }

    /**
     * Set by initializeCsProtocol on each reset; onLocationRequest adds extra external
     * destinations when this is 3 or higher.
     */
    public int getCsMajorVersion() {
        return csMajorVersion;
    }

    /**
     * onReset: collect the fill level, capacity control, sequence control and virtual reporting point
     * areas of all conveyors and initialize them.
     */
    public void initializeAreas() {
        // The area sets are rebuilt on each reset after each conveyor rebuilds its own areas; an
        // area shared by several conveyors is collected once because these are sets.
        fillLevelAreas = new HashSet<>();
        fillLevelAreasPossiblyChanged = new HashSet<>();
        capacityAreas = new HashSet<>();
        sequenceControlAreas = new HashSet<>();

        Set<SdxpCsArea> virtualReportingPoints = new HashSet<>();
        for (AbstractSdxpConveyor conveyor : allConveyors) {
            conveyor.initializeAreas();
            for (SdxpCsArea area : conveyor.getAreas()) {
                if (area.hasFillLevelParam()) {
                    fillLevelAreas.add(area);
                }
                if (area.isCapacityControl()) {
                    capacityAreas.add(area);
                }
                if (area.isSequenceControl()) {
                    sequenceControlAreas.add(area);
                }
                // Areas that name a virtual reporting point are only collected here and wired to
                // that reporting point after all conveyors have been scanned.
                if (StringUtils.isNotEmpty(area.virtualReportingPoint)) {
                    virtualReportingPoints.add(area);
                }
            }
        }

        // Every fill level area gets fresh tracking state. Cyclic areas start a one-second
        // realtime timeout with topic "FILINF:<areaName>", whose handler sends and re-arms with
        // the cycle interval; other areas go to trackFillLevelChanged, which queues only those
        // configured to send on any change, so onNotify sends their first FILINF.
        for (SdxpCsArea area : fillLevelAreas) {
            area.setFillLevel(new CsFillLevelInfo(area));
            if (area.getFillLevelParam().isSendCyclic()) {
                startRealtimeTimeout(1000, SdxpCsFunction.FILINF.name() + ":" + area.getAreaName(), null);
            }
            else
                trackFillLevelChanged(area);
        }
        // Capacity areas start with no counted items, an insertion-ordered waiting list mapping
        // item to the entity it waits on, and no observers; checkAllowedToEnterArea relies on that
        // insertion order.
        for (SdxpCsArea area : capacityAreas) {
            area.setItems(new HashSet<>());
            area.setWaitingList(new LinkedHashMap<>());
            area.setObservers(new HashSet<>());
        }
        // Sequence control areas start with an empty map from entity to its ordered list of
        // expected items.
        for (SdxpCsArea area : sequenceControlAreas) {
            area.setSequenceLists(new HashMap<>());
        }

        for (SdxpCsArea area : virtualReportingPoints) {
            // The named virtual reporting point must be an indexed conveyor of this controller;
            // otherwise the area is skipped without a message.
            AbstractSdxpConveyor rp = indexedConveyors.get(area.getVirtualReportingPoint());
            if (rp == null)
                continue;
            rp.setVirtualReportingPointArea(area);

            // virtualDir may be null, in which case the narrowing of directions below is skipped
            // for every conveyor of the area.
            AbstractSdxpConveyor virtualDir = rp.getVirtualReportingPointLoopDirection();
            // The area name is also used as a group name: all SDXP conveyors in that group,
            // recursively, make up the area's conveyors here.
            List<AbstractSdxpConveyor> conveyors = core.getEntitiesInGroupRecursively(area.getAreaName(), AbstractSdxpConveyor.class);
            // initialize rp/dir for area:
            for (AbstractSdxpConveyor conveyor : conveyors) {
                // For each area conveyor, the first input lying outside the area is treated as the
                // entrance: the conveyor is initialized as seen from the virtual reporting point
                // coming from that input, and its reachable directions are merged into the
                // reporting point's map. Further outside inputs of the same conveyor are not used.
                for (Entity input : conveyor.getInputs()) {
                    if (!conveyors.contains(input)) {
                        // area entrance: initialize the virtual rp from the first input outside of the area
                        conveyor.initializeReportingPoint(rp, input, new HashSet<>());
                        rp.getReachableDirections().putAll(conveyor.getReachableDirections());
                        break;
                    }
                }
            }

            // restrict all directions inside of the area to virtualDir:
            for (AbstractSdxpConveyor conveyor : conveyors) {
                // Conveyors reaching more than one direction get the virtual direction added to
                // their reachable map, and every per-input set is emptied and then holds only the
                // virtual direction's mark. Conveyors with zero or one reachable direction keep
                // their directions.
                if (virtualDir != null && conveyor.getReachableDirections().size() > 1) {
                    conveyor.getReachableDirectionsByInput().values().forEach(r -> r.clear());
                    conveyor.getReachableDirections().put(virtualDir.getLocationMark(), virtualDir);
                    conveyor.getReachableDirectionsByInput().values().forEach(r -> r.add(virtualDir.getLocationMark()));
                }
            }

            // When the virtual reporting point is itself a direction mark, each outside entrance
            // that is a reporting point may reach only the virtual reporting point, and the area
            // conveyor maps that entrance's alias to a Set.of holding only the virtual point's
            // alias; that set cannot be modified, so later code has to replace such entries rather
            // than add to them.
            if (rp.isDirectionMark()) {
                // entrance: only allow virtual rp->direction
                for (AbstractSdxpConveyor conveyor : conveyors) {
                    for (Entity input : conveyor.getInputs()) {
                        if (!conveyors.contains(input) && input instanceof AbstractSdxpConveyor) {
                            AbstractSdxpConveyor entrance = (AbstractSdxpConveyor) input;
                            if (entrance.isReportingPoint()) {
                                entrance.getReachableDirections().clear();
                                entrance.getReachableDirections().put(rp.getAliasId(), rp);
                                conveyor.getReachableDirectionsByInput().put(entrance.getAliasId(), Set.of(rp.getAliasId()));
                            }
                        }
                    }
                }
            }
        }
    }

    /** onReset: initialize all RPs. */
    public void initializeReportingPoints() {
        // Runs after initializeConveyors. Each indexed reporting point computes its reachable
        // directions, and a direction belonging to another conveyor system is recorded by location
        // mark in externalDirections, which LOCINF, LOPREQ and LOPSET handle as external
        // locations. conveyorSystem has to be set here, since equals is called on it.
        for (AbstractSdxpConveyor conveyor : indexedConveyors.values()) {
            if (conveyor.isReportingPoint()) {
                conveyor.initializeReportingPoint();
                conveyor.getReachableDirections().values().forEach(dir -> {
                    if (!conveyorSystem.equals(dir.getConveyorSystem()))
                        externalDirections.put(dir.getLocationMark(), dir);
                });
            }
        }
    }

    /**
     * onReset: collect all conveyors, index the conveyors with complete aliasId
     * and assign the fault area indices.
     */
    public void initializeConveyors() {
        Set<Integer> manualFaultAreas = new HashSet<>();
        // First pass: each SDXP conveyor of getEntities resolves its master/slave link and joins
        // allConveyors; it is indexed by location mark only if it has no master and a complete
        // alias. Manual fault area indices above 0 are gathered and passed to every index
        // assignment below.
        for (Entity entity : getEntities()) {
            if (entity instanceof AbstractSdxpConveyor) {
                AbstractSdxpConveyor conveyor = (AbstractSdxpConveyor) entity;
                conveyor.initializeMasterSlave();
                allConveyors.add(conveyor);
                if (conveyor.hasCompleteAliasId() && conveyor.getMaster() == null) {
                    indexedConveyors.put(conveyor.getLocationMark(), conveyor);
                }
                if (conveyor.getManualFaultAreaIndex() > 0) {
                    manualFaultAreas.add(conveyor.getManualFaultAreaIndex());
                }
            }
        }

        // Each conveyor is initialized only after the full list and index exist, so that during
        // its initialization it can look other conveyors up through this controller.
        allConveyors.forEach(conveyor -> conveyor.initializeConveyor(this));

        // Generated fault area indices come from a running seed that each assignment call returns
        // for the next: first for indexed conveyors in location mark order, then, if LOCINF
        // includes anonymous conveyors, for standalone conveyors without a complete alias in list
        // order.
        int indexSeed = 0;
        for (AbstractSdxpConveyor conveyor : indexedConveyors.values()) {
            indexSeed = conveyor.setManualOrGeneratedFaultAreaIndex(manualFaultAreas, indexSeed);
        }
        if (isLocinfWithAnonymousConveyor()) {
            for (AbstractSdxpConveyor conveyor : allConveyors) {
                if (conveyor.getMaster() == null && !conveyor.hasCompleteAliasId()) {
                    indexSeed = conveyor.setManualOrGeneratedFaultAreaIndex(manualFaultAreas, indexSeed);
                }
            }
        }
    }


    /**
     * set a generated changeMark for given key, built from the local host address
     * (or "localhost") and the current time in milliseconds.
     */
    public void setGeneratedChangeMark(String key) {
        // The mark has the form "<host address>:<current millis>", or "localhost:<current millis>"
        // when no local address is found; it replaces any earlier mark for the key.
        InetAddress localhost = ConnectorUtils.getLocalhost(this);
        String changeMark;
        if (localhost == null) {
            changeMark = "localhost:"
                    + System.currentTimeMillis();
        } else {
            changeMark = localhost.getHostAddress()
                + ":"
                + System.currentTimeMillis();
        }
        logInfo("set generated changeMark: " + key + "=" + changeMark);
        changeMarks.put(key, changeMark);
    }

    /** @return conveyorSystem. */
    @Override
    public String getAliasId() {
        // Returning "-" instead of null keeps drawing and log text free of null when no conveyor
        // system is configured.
        return conveyorSystem == null ? "-" : conveyorSystem;
    }

    @Override
    public String getPartnerName() {
        // Unlike getAliasId this returns the raw value, which is null while no conveyor system is
        // configured.
        return conveyorSystem;
    }


    /**
     * Linear search over the items of all conveyors, slaves and unindexed conveyors included;
     * returns the first item whose id equals luId, or null when the LU is on none of them.
     */
    public Item findItemInScopeOfConveyorSystem(String luId) {
        for (AbstractSdxpConveyor conveyor : allConveyors) {
            for (Item item : conveyor.getItems())
                if (item.getId().equals(luId))
                    return item;
        }
        return null;
    }


    public void initializeDirectionTelegramQueues() {
        // Builds a new RPLEAV queue map each time; only directions whose parameters require a
        // leave acknowledgment get a queue. It reads reporting points and their reachable
        // directions, so onReset has to have run before onRestoreState or onStarted calls it.
        queuesRpLeav = new HashMap<>();
        for (AbstractSdxpConveyor conveyor : indexedConveyors.values()) {
            if (conveyor.isReportingPoint()) {
                conveyor.getReachableDirections().values().forEach(dir -> {
                    if (dir.getDirParam().isLeaveNeedAck()) {
                        initializeDirectionTelegramQueue(conveyor, dir);
                    }
                });
            }
        }
    }

    /** init and add the RPLEAV send queue of given direction to given RP. */
    public void initializeDirectionTelegramQueue(AbstractSdxpConveyor rp, AbstractSdxpConveyor dir) {
        String dirMark = dir.getLocationMark();
        CsTelegramQueue queue = queuesRpLeav.get(dirMark);
        // Queues are keyed by direction mark and shared: if several reporting points reach the
        // same direction, the first one's leave-ack buffer size sets the size and the later ones
        // register the same queue object.
        if (queue == null) {
            int size = rp.getRpParam().getLeaveAckBufferSize();
            queue = new CsTelegramQueue(dirMark, SdxpCsFunction.RPLEAV, size);
            queuesRpLeav.put(dirMark, queue);
        }
        // Registering under the queue's own key lets each reporting point find the queue of every
        // acknowledged direction it reaches.
        rp.getTelegramQueues().put(queue.getKey(), queue);
    }


    @Override
    public void onStarted() {
        super.onStarted();
        // The RPLEAV queues are rebuilt again at start. The initial status here goes only to the
        // lighthouse helper, with the true flag; the MFS connections get their first status
        // through onNotify.
        initializeDirectionTelegramQueues();

        // send initial plant status immediately to lighthouse:
        getLighthouseHelper().sendAreaStatus(conveyorSystem, createControllerAreaStatus(), true);
    }

    @Override
    public void onNotify() {
        super.onNotify();

        long currentMillis = System.currentTimeMillis();
        // Example: with the last send 1500 ms ago, a flagged change is sent now; without a flagged
        // change, the next send waits until 60000 ms have passed. Each send resets both the time
        // and the flag.
        long millisSinceLastPlantStatus = currentMillis - lastPlantStatusSendTime;
        // send plant status if changed (at most every 1s), but at least every 60s:
        if ((millisSinceLastPlantStatus >= 1000 && plantStatusChanged) || millisSinceLastPlantStatus >= 60000) {
            sendControllerAreaStatus();
        }

        // FILINF send with min change interval:
        if (!fillLevelAreasPossiblyChanged.isEmpty()) {
            // Areas are collected before sending because checkSendFillLevelInfoForFillLevelArea
            // removes each area from fillLevelAreasPossiblyChanged, which would break iteration
            // over that same set. An area is due once its minimum change interval has passed since
            // its last FILINF; e.g. a 2000 ms interval with the last info 1200 ms ago keeps the
            // area waiting for a later notify.
            List<SdxpCsArea> timedOut = null;
            for (SdxpCsArea area : fillLevelAreasPossiblyChanged) {
                long millis = currentMillis - area.getFillLevel().getLastInfoTime();
                if (millis >= area.getFillLevelParam().getMinChangeInterval()) {
                    if (timedOut == null)
                        timedOut = new ArrayList<>();
                    timedOut.add(area);
                }
            }
            if (timedOut != null)
                timedOut.forEach(area -> checkSendFillLevelInfoForFillLevelArea(area, null));
        }

        // cyclic PLVINF:
        List<String> plvNames = plantVariables.stream().filter(plv -> !plv.isMfsManaged() && !plv.isOneShot() && plv.getCycleInterval() > 0)
                .filter(plv -> currentMillis >= plv.getLastReportTime() + plv.getCycleInterval()).map(CsPlantVariable::getName).collect(Collectors.toList());
        // A plant variable is cyclic when not managed by MFS, not one-shot and with a positive
        // cycle interval; it is due once the time reaches its last report time plus that interval,
        // e.g. last report at 10000 ms with interval 5000 ms is due from 15000 ms. All due
        // variables go into one spontaneous PLVINF, which also creates a pending ack for each.
        if (!plvNames.isEmpty()) {
            logInfo("cyclic send PLVINF for " + plvNames);
            sendPlantVariableInfo(plvNames, null, false);
        }
    }


    @Override
    public void onSdxpTelegram(SdxpTelegram telegram) {
        // Dispatches on the function name: point telegrams are forwarded to the indexed conveyor
        // whose mark the telegram carries, controller-wide requests are answered here, and any
        // other function goes to the superclass.
        if (SdxpCsFunction.RPIREP.name().equals(telegram.getFunction())) {
            forwardSdxpTelegramToConveyor(((SdxpCsReportingPointInstructionReply) (Object) telegram).getReportingPointMark(), telegram);
        } else if (SdxpCsFunction.APINST.name().equals(telegram.getFunction())) {
            forwardSdxpTelegramToConveyor(((SdxpCsActionPointInstruction) telegram).getActionPointMark(), telegram);
        } else if (SdxpCsFunction.POIINF_ACK.name().equals(telegram.getFunction())) {
            forwardSdxpTelegramToConveyor(((SdxpCsPointOfInterestInfoAcknowledgment) telegram).getPointOfInterestMark(), telegram);
        } else if (SdxpCsFunction.RPLEAV_ACK.name().equals(telegram.getFunction())) {
            // RPLEAV_ACK may carry only a direction mark; getResponsibleReportingPoint finds the
            // reporting point it belongs to and sends its own error telegrams, so a null result
            // just drops the ack.
            String rpMark = getResponsibleReportingPoint((SdxpCsReportingPointLeaveAcknowledgment) telegram);
            if (rpMark != null)
                forwardSdxpTelegramToConveyor(rpMark, telegram);
        } else if (SdxpCsFunction.PRISET.name().equals(telegram.getFunction())) {
            onPreInstructionSet((SdxpCsPreInstructionSet) (Object) telegram);
        } else if (SdxpCsFunction.LUISET.name().equals(telegram.getFunction())) {
            onLuInfoSet((SdxpCsLuInfoSet) (Object) telegram);
        } else if (SdxpCsFunction.LUDELE.name().equals(telegram.getFunction())) {
            onLuDelete((SdxpCsLuDelete) (Object) telegram);
        } else if (SdxpCsFunction.FILREQ.name().equals(telegram.getFunction())) {
            onFillLevelRequest((SdxpCsFillLevelRequest) telegram);
        } else if (SdxpCsFunction.SEGREP.name().equals(telegram.getFunction())) {
            forwardSdxpTelegramToConveyor(((SdxpCsSegmentPointReply) (Object) telegram).getSegmentPointMark(), telegram);
        } else if (SdxpCsFunction.LOPREQ.name().equals(telegram.getFunction())) {
            onLocationParameterRequest((SdxpCsLocationParameterRequest) telegram);
        } else if (SdxpCsFunction.LOPSET.name().equals(telegram.getFunction())) {
            // Any LOPSET sets the LOPINF change mark to an empty string. An external direction
            // handles the set itself with this controller passed in; otherwise the telegram is
            // forwarded like a point telegram, and an unknown location gets a failed LOPSET_ACK
            // from forwardSdxpTelegramToConveyor.
            changeMarks.put(SdxpCsFunction.LOPINF.name(), ""); // location parameters changed: reset change mark
            String position = ((SdxpCsLocationParameterSet) telegram).getLocation();
            if (externalDirections.containsKey(position)) {
                externalDirections.get(position).onLocationParameterSet((SdxpCsLocationParameterSet) telegram, this);
            } else
                forwardSdxpTelegramToConveyor(position, telegram);
        } else if (SdxpCsFunction.PCMREQ.name().equals(telegram.getFunction())) {
            onParameterChangeMarkRequest((SdxpCsParameterChangeMarkRequest) telegram);
        } else if (SdxpCsFunction.PCMSET.name().equals(telegram.getFunction())) {
            onParameterChangeMarkSet((SdxpCsParameterChangeMarkSet) telegram);
        } else if (SdxpCsFunction.LOCREQ.name().equals(telegram.getFunction())) {
            onLocationRequest((SdxpCsLocationRequest) telegram);
        } else if (SdxpCsFunction.PVPREQ.name().equals(telegram.getFunction())) {
            onPlantVariableParameterRequest((SdxpCsPlantVariableParameterRequest) telegram);
        } else if (SdxpCsFunction.PLVREQ.name().equals(telegram.getFunction())) {
            onPlantVariableRequest((SdxpCsPlantVariableRequest) telegram);
        } else if (SdxpCsFunction.PLVSET.name().equals(telegram.getFunction())) {
            onPlantVariableSet((SdxpCsPlantVariableSet) (Object) telegram);
        } else if (SdxpCsFunction.PLVINF_ACK.name().equals(telegram.getFunction())) {
            onPlantVariableInfoAck((SdxpCsPlantVariableInfoAcknowledgment) (Object) telegram);
        } else if (SdxpCsFunction.FLPREQ.name().equals(telegram.getFunction())) {
            onFillLevelParameterRequest((SdxpCsFillLevelParameterRequest) telegram);
        } else if (SdxpCsFunction.FLPSET.name().equals(telegram.getFunction())) {
            onFillLevelParameterSet((SdxpCsFillLevelParameterSet) telegram);
        } else if (SdxpCsFunction.LUDISA_ACK.name().equals(telegram.getFunction())) {
            forwardSdxpTelegramToConveyor(((SdxpCsLuDisappearedAcknowledgment) telegram).getCommunicationPointMark(), telegram);
        } else if (SdxpCsFunction.LUINFO_ACK.name().equals(telegram.getFunction())) {
            onLoadUnitInfoAck((SdxpCsLuInfoAcknowledgment) (Object) telegram);
        } else {
            super.onSdxpTelegram(telegram);
        }
    }


    /** handle FILREQ for fill level locations and/or fill level areas. */
    public void onFillLevelRequest(SdxpCsFillLevelRequest telegram) {
        if (isDebugLog())
            logDebug("onFillLevelRequest: " + JsonUtils.toJsonString(telegram));
        // A FILREQ may name locations, areas or both, and an empty list in either part means all
        // of them. Locations are answered by the conveyors themselves (all means indexed conveyors
        // with fill level parameters, in location mark order), while areas are answered here.
        if (telegram.containsFillLevelLocations()) {
            if (telegram.getFillLevelLocations().isEmpty()) {
                // send all fill level locations in order:
                for (AbstractSdxpConveyor conveyor : indexedConveyors.values()) {
                    if (conveyor.hasFillLevelParam()) {
                        forwardSdxpTelegramToConveyor(conveyor.getLocationMark(), telegram);
                    }
                }
            } else {
                for (String location : telegram.getFillLevelLocations()) {
                    forwardSdxpTelegramToConveyor(location, telegram);
                }
            }
        }
        if (telegram.containsFillLevelAreas()) {
            if (telegram.getFillLevelAreas().isEmpty()) {
                // send all fill level areas in order:
                for (SdxpCsArea area : fillLevelAreas) {
                    // With a request given, checkSendFillLevelInfoForFillLevelArea always sends,
                    // so every collected fill level area is answered.
                    checkSendFillLevelInfoForFillLevelArea(area, telegram);
                }
            } else {
                for (String areaName : telegram.getFillLevelAreas()) {
                    // Named areas are looked up in core, so an area unknown to core gets a
                    // telegram error while the remaining names are still answered; an area without
                    // fill level tracking is answered with just its name set.
                    SdxpCsArea area = core.getSdxpCsArea(areaName);
                    if (area == null) {
                        sendTelegramError("unknown fill level area " + areaName, telegram);
                        continue;
                    }
                    checkSendFillLevelInfoForFillLevelArea(area, telegram);
                }
            }
        }
    }

    /** fill given FILINF for given area. @return item count in the fill level area. */
    public int getFillLevelInfoForFillLevelArea(SdxpCsFillLevelInfo info, SdxpCsArea area) {
        // Sums over every conveyor, slaves included, whose areas contain this area, using each
        // conveyor's item count, free capacity and maximum capacity called with false. The info is
        // marked available only when none of these conveyors is in error.
        Set<String> itemsInArea = new HashSet<>();
        Set<String> conveyorsInArea = new HashSet<>();
        Set<String> conveyorsInError = new HashSet<>();
        int itemCount = 0;
        int freeCapacityCount = 0;
        int maxCapacityCount = 0;
        for (AbstractSdxpConveyor conveyor : allConveyors) {
            if (conveyor.getAreas().contains(area)) {
                conveyorsInArea.add(conveyor.getId());
                conveyor.getItems().forEach(item -> itemsInArea.add(item.getId()));
                if (conveyor.isError()) {
                    conveyorsInError.add(conveyor.getId());
                }
                itemCount += conveyor.getItemCount(false);
                freeCapacityCount += conveyor.getItemFreeCapacity(false);
                maxCapacityCount += conveyor.getMaxItemCapacity(false);
            }
        }
        if (core.isDebugLog()) {
            logDebug("fill level for area " + area.getAreaName() + ": item(s): " + itemsInArea + ", conveyor(s):" + conveyorsInArea);
        }
        info.setAvailable(conveyorsInError.isEmpty());
        info.setUnit(area.getFillLevelParam().getUnit());

        // "pcs" reports the raw sums. "percent" scales by the summed maximum capacity with integer
        // division, e.g. 7 items of 20 places give 100*7/20 = 35 and 3 of 7 give 42; with a
        // maximum of 0 only the unit and availability are set. "mm" and any other unit log a
        // warning and set neither count nor free capacity.
        if ("pcs".equals(area.getFillLevelParam().getUnit())) {
            if (area.getFillLevelParam().isProvideCount()) {
                info.setCount(itemCount);
            }
            if (area.getFillLevelParam().isProvideFreeCapacity()) {
                info.setFreeCapacity(freeCapacityCount);
            }
        }
        else if ("percent".equals(area.getFillLevelParam().getUnit())) {
            if (maxCapacityCount == 0) {
                logInfo("unable to report percent for area " + area.getAreaName() + ": maxCapacityCount==0 ! Area contains no conveyors ?");
            }
            else {
                if (area.getFillLevelParam().isProvideCount()) {
                    info.setCount(100 * itemCount / maxCapacityCount);
                }
                if (area.getFillLevelParam().isProvideFreeCapacity()) {
                    info.setFreeCapacity(100 * freeCapacityCount / maxCapacityCount);
                }
            }
        }
        else if ("mm".equals(area.getFillLevelParam().getUnit())) {
            logWarn("unit " + area.getFillLevelParam().getUnit() + " not supported yet !");
        }
        else {
            logWarn("unit " + area.getFillLevelParam().getUnit() + " not supported !");
        }
        // The raw item count is returned for every unit, and the caller passes it together with
        // the filled info to the change check and the tracking.
        return itemCount;
    }

    public void checkSendFillLevelInfoForFillLevelArea(SdxpCsArea area, Object request) {
        // request is a FILREQ, a timeout topic string or null from onNotify; any non-null request
        // forces a send, while null leaves the decision to CsFillLevelInfo.isSendOnChange.
        CsFillLevelInfo fillLevel = area.getFillLevel();
        boolean send = request != null;
        int count = 0;
        SdxpCsFillLevelInfo info = new SdxpCsFillLevelInfo();
        if (request instanceof SdxpTelegram)
            SdxpUtils.setAnswerSourceDestination(((SdxpTelegram) request), info);
        info.setFillLevelArea(area.getAreaName());
        int tcpConn = getTcpConnectionNumber(info, null);
        if (fillLevel != null) {
            count = getFillLevelInfoForFillLevelArea(info, area);
            send = send || fillLevel.isSendOnChange(count, info);
            // An info without telegram source answers no request telegram, so it is sent on the
            // area's own TCP connection rather than the telegram's default one.
            if (StringUtils.isEmpty(info.getTelegramSource())) {
                // not an answer to a request telegram: use TCP connection of area
                tcpConn = area.getTcpConnection();
            }
        }
        if (send) {
            if (request instanceof SdxpCsFillLevelRequest)
                info.setRequestEventTimeStamp(((SdxpCsFillLevelRequest) request).getEventTimeStamp());
            sendTelegramIfConnectionInitialized(info, tcpConn);
        }
        // Tracking receives the count and whether the info was sent, also when nothing went out;
        // the area then leaves the possibly-changed set in every case, so onNotify does not
        // consider it again until trackFillLevelChanged adds it back.
        if (fillLevel != null)
            fillLevel.track(count, info, send);
        fillLevelAreasPossiblyChanged.remove(area);
    }

    /** handle FLPREQ for fill level locations and/or fill level areas. */
    public void onFillLevelParameterRequest(SdxpCsFillLevelParameterRequest telegram) {
        if (isDebugLog())
            logDebug("onFillLevelParameterRequest: " + JsonUtils.toJsonString(telegram));
        // telePart numbers the reply parts from 1 and is shared by locations and areas, so the
        // closing complete part gets the number after the last data part; e.g. two locations and
        // one area give parts 1 to 3 and a complete part 4. When nothing matches, only complete
        // part 1 is sent.
        int telePart = 1;
        if (telegram.containsFillLevelLocationRequests()) {
            if (telegram.getFillLevelLocations().isEmpty()) {
                // send all fill level locations in order:
                for (AbstractSdxpConveyor conveyor : indexedConveyors.values()) {
                    if (conveyor.hasFillLevelParam()) {
                        conveyor.onFillLevelParameterRequest(telegram, telePart++);
                    }
                }
            } else {
                for (String location : telegram.getFillLevelLocations()) {
                    // Unlike FILREQ, named locations are looked up here, so an unknown location
                    // gets an error without using up a part number.
                    AbstractSdxpConveyor conveyor = indexedConveyors.get(location);
                    if (conveyor != null) {
                        conveyor.onFillLevelParameterRequest(telegram, telePart++);
                    }
                    else
                        sendTelegramError("unknown conveyor/location " + location, telegram);
                }
            }
        }
        if (telegram.containsFillLevelAreaRequests()) {
            if (telegram.getFillLevelAreas().isEmpty()) {
                // send all fill level areas in order:
                for (SdxpCsArea area : fillLevelAreas) {
                    if (area.hasFillLevelParam())
                        sendFillLevelParameterInfoForFillLevelArea(area, telePart++, telegram);
                }
            } else {
                for (String areaName : telegram.getFillLevelAreas()) {
                    // As with FILREQ, areas come from core; an unknown name gets an error and does
                    // not use up a part number.
                    SdxpCsArea area = core.getSdxpCsArea(areaName);
                    if (area == null) {
                        sendTelegramError("unknown fill level area " + areaName, telegram);
                        continue;
                    }
                    sendFillLevelParameterInfoForFillLevelArea(area, telePart++, telegram);
                }
            }
        }
        sendFillLevelParameterInfoComplete(telePart, telegram);
    }

    /** send FLPINF part for given fill level area as answer to given request. */
    public void sendFillLevelParameterInfoForFillLevelArea(SdxpCsArea area, int telePart, SdxpCsFillLevelParameterRequest telegram) {
        // Each area part is addressed as a reply to the request and sent without the
        // initialization check on the reply's default connection.
        SdxpCsFillLevelParameterInfo reply = createFillLevelParameterInfo(area, telePart);
        SdxpUtils.setAnswerSourceDestination(telegram, reply);
        sendTelegramWithoutInitializationCheck(reply, getTcpConnectionNumber(reply, null));
    }

    /**
     * An area without fill level parameters yields a part carrying only its name and part number;
     * otherwise the parameters and the area's TCP connection number are added.
     */
    public SdxpCsFillLevelParameterInfo createFillLevelParameterInfo(SdxpCsArea area, int telePart) {
        SdxpCsFillLevelParameterInfo reply = new SdxpCsFillLevelParameterInfo();
        reply.setFillLevelArea(area.getAreaName());
        if (area.hasFillLevelParam()) {
            area.getFillLevelParam().toStruct(reply, this);
            reply.setTcpConnectionNumber(area.getTcpConnection());
        }
        reply.setTelegramPart(telePart);
        return reply;
    }

    /** send out FLPINF_COMPLETE as last member of a telegram sequence. */
    public void sendFillLevelParameterInfoComplete(int telePart, SdxpCsFillLevelParameterRequest telegram) {
        // the last member of the telegram sequence:
        SdxpCsFillLevelParameterInfo reply = new SdxpCsFillLevelParameterInfo();
        SdxpUtils.setAnswerSourceDestination(telegram, reply);
        reply.setTelegramPart(telePart);
        reply.setTelegramComplete(true);
        sendTelegramWithoutInitializationCheck(reply, getTcpConnectionNumber(reply, null));
    }

    /** handle FLPSET for a fill level location or a fill level area. */
    public void onFillLevelParameterSet(SdxpCsFillLevelParameterSet telegram) {
        if (isDebugLog())
            logDebug("onFillLevelParameterSet: " + JsonUtils.toJsonString(telegram));
        // Every FLPSET sets the FLPINF change mark to an empty string, also one that ends up
        // failing.
        changeMarks.put(SdxpCsFunction.FLPINF.name(), ""); // fill level parameters changed: reset change mark
        if (telegram.containsFillLevelLocation()) {
            // conveyor call:
            if (!forwardSdxpTelegramToConveyor(telegram.getFillLevelLocation(), telegram)) {
                // A location-addressed FLPSET is handled by the conveyor; an unknown location has
                // already received a failed FLPSET_ACK from forwardSdxpTelegramToConveyor, hence
                // the return.
                return;
            }
        } else {
            // area call:
            String failReason = null;
            if (telegram.containsFillLevelArea()) {
                SdxpCsArea area = core.getSdxpCsArea(telegram.getFillLevelArea());
                if (area != null) {
                    // The area is looked up in core and its fill level parameters are replaced
                    // entirely by those built from the telegram; if they are cyclic, a one-second
                    // timeout starts the cyclic FILINF for the area.
                    area.setFillLevelParam(CsFillLevelParam.buildFromStruc(telegram));
                    if (area.getFillLevelParam().isSendCyclic()) {
                        startRealtimeTimeout(1000, SdxpCsFunction.FILINF.name() + ":" + area.getAreaName(), null);
                    }
                } else
                    failReason = "Unknown fill level area " + telegram.getFillLevelArea();
            } else
                failReason = "Neither conveyor location nor fill level area specified";

            // The area-path acknowledgment echoes both location and area fields and the request's
            // sequence, with a fail reason only when the area was unknown or neither field was
            // given.
            SdxpCsFillLevelParameterSetAcknowledgment ack = new SdxpCsFillLevelParameterSetAcknowledgment();
            SdxpUtils.setAnswerSourceDestination(telegram, ack);
            ack.setFillLevelLocation(telegram.getFillLevelLocation());
            ack.setFillLevelArea(telegram.getFillLevelArea());
            ack.setFailReason(failReason);
            ack.setAcknowledgmentSequence(telegram.getSequenceForAcknowledgment());
            sendTelegramWithoutInitializationCheck(ack, getTcpConnectionNumber(ack, null));
        }
    }

    /** handle LUINFO_ACK. */
    public void onLoadUnitInfoAck(SdxpCsLuInfoAcknowledgment telegram) {
        if (isDebugLog())
            logDebug("onLoadUnitInfoAck: " + JsonUtils.toJsonString(telegram));
        // Only the single pending LUINFO can be confirmed, and only when its sequence equals the
        // acknowledgment sequence; any other LUINFO_ACK leaves the queue unchanged.
        CsTelegramAck pending = queueLuInfo.getPendingAck();
        if (pending != null && pending.getSequence() == telegram.getAcknowledgmentSequence().intValue()) {
            logDebug("received ack for: " + pending);
            queueLuInfo.trackConfirmPendingAck(pending);
        }
    }

    /** handle PLVINF_ACK. */
    public void onPlantVariableInfoAck(SdxpCsPlantVariableInfoAcknowledgment telegram) {
        if (isDebugLog())
            logDebug("onPlantVariableInfoAck: " + JsonUtils.toJsonString(telegram));
        // Each acknowledged variable is checked against its own queue: acks without a sequence,
        // for variables without a queue or without a pending entry, or with a different sequence
        // are logged and ignored, and a match confirms the pending entry so the PLVINF timeout no
        // longer lists that variable.
        telegram.getPlantVariableAcknowledgments().forEach(ack -> {
            if (ack.getAcknowledgmentSequence() == null) {
                logInfo("ignore invalid PLVINF_ACK without ackSeq: " + JsonUtils.toJsonString(ack));
                return;
            }
            CsTelegramQueue queue = queuesPlvInf.get(ack.getVariableName());
            CsTelegramAck pending = queue == null ? null : queue.getPendingAck();
            if (queue == null || pending == null) {
                logInfo("ignore unwanted ack: " + JsonUtils.toJsonString(ack));
            } else if (pending.getSequence() != ack.getAcknowledgmentSequence().intValue()) {
                logInfo("ignore wrong ack: expected: " + pending.getSequence() + ": " + JsonUtils.toJsonString(ack));
            } else {
                queue.trackConfirmPendingAck(pending);
            }
        });
    }

    /** handle PVPREQ. */
    public void onPlantVariableParameterRequest(SdxpCsPlantVariableParameterRequest telegram) {
        if (isDebugLog())
            logDebug("onPlantVariableParameterRequest: " + JsonUtils.toJsonString(telegram));
        // An absent or empty name list answers with all plant variables, MFS-managed ones
        // included; named variables that do not exist are left out without an error. The reply is
        // always a single complete part 1 carrying the PVPINF change mark.
        SdxpCsPlantVariableParameterInfo info = new SdxpCsPlantVariableParameterInfo();
        SdxpUtils.setAnswerSourceDestination(telegram, info);
        if (telegram == null || telegram.getPlantVariables() == null || telegram.getPlantVariables().isEmpty()) {
            plantVariables.forEach(v -> info.addPlantVariableParameterInfo(v.toParamInfoStruct()));
        } else {
            telegram.getPlantVariables().forEach(name -> {
                CsPlantVariable variable = getPlantVariable(name);
                if (variable != null)
                    info.addPlantVariableParameterInfo(variable.toParamInfoStruct());
            });
        }
        info.setTelegramPart(1);
        info.setTelegramComplete(true);
        info.setChangeMark(changeMarks.get(SdxpCsFunction.PVPINF.name()));
        // The connection is chosen from the request telegram, not from the reply.
        sendTelegramWithoutInitializationCheck(info, getTcpConnectionNumber(telegram, null));
    }

    /** handle PLVREQ. */
    public void onPlantVariableRequest(SdxpCsPlantVariableRequest telegram) {
        if (isDebugLog())
            logDebug("onPlantVariableRequest: " + JsonUtils.toJsonString(telegram));
        // An all-variables request leaves out MFS-managed variables, while explicit names are
        // passed on as given; unknown names are dropped in sendPlantVariableInfo.
        if (telegram == null || telegram.getPlantVariables() == null || telegram.getPlantVariables().isEmpty()) {
            List<String> allNames = plantVariables.stream().filter(pv -> !pv.isMfsManaged()).map(pv -> pv.getName()).collect(Collectors.toList());
            sendPlantVariableInfo(allNames, telegram, false);
        } else {
            sendPlantVariableInfo(telegram.getPlantVariables(), telegram, false);
        }
    }

    /**
     * @param request requesting telegram, null for spontaneous PLVINF with ackSeq
     * @param repeated true to repeat the pending PLVINF of the plant variables
     */
    public void sendPlantVariableInfo(Collection<String> names, SdxpCsPlantVariableRequest request, boolean repeated) {
        SdxpCsPlantVariableInfo info = new SdxpCsPlantVariableInfo();
        SdxpUtils.setAnswerSourceDestination(request, info);
        // tcpConn tracks the variables' connections: 0 before any, the shared number while all
        // agree, and -1 once two differ. E.g. connections 2 and 2 give 2, 2 and 3 give -1; any
        // result of 0 or below falls back to the info's default connection.
        int tcpConn = 0;
        for (String name : names) {
            CsPlantVariable variable = getPlantVariable(name);
            if (variable == null)
                continue;
            // Unknown names are skipped before this point; each structure is built with the
            // request and the repeat flag.
            SdxpCsPlantVariableStructure varInfo = variable.toStruct(request, repeated);
            if (tcpConn == 0)
                tcpConn = variable.getTcpConnection();
            else if (tcpConn != variable.getTcpConnection())
                tcpConn = -1;
            info.addPlantVariable(varInfo);

            // Only spontaneous PLVINF (no request) carry a sequence for acknowledgment; each
            // variable has its own queue of size 1, created on first use, so acks and repeats are
            // handled per variable.
            if (request == null) {
                // spontaneous sending of PLVINF:
                CsTelegramQueue queue = queuesPlvInf.get(name);
                if (queue == null) {
                    // per plant variable queues to handle ackSeq/repeat only per plant variable:
                    queue = new CsTelegramQueue(name, SdxpCsFunction.PLVINF, 1);
                    queuesPlvInf.put(name, queue);
                }
                CsTelegramAck pending = queue.getPendingAck();
                // A repeat reuses the pending entry and its sequence, so the same sequence goes
                // out again; a fresh send, or a repeat with nothing pending, gets the queue's next
                // sequence and a new pending entry.
                if (!repeated || pending == null) {
                    // new pending ack unless an existing one is repeated:
                    pending = new CsTelegramAck(name, null);
                    pending.setSequence(queue.getNextSequenceForAck());
                    queue.addPendingAck(pending);
                }
                varInfo.setSequenceForAcknowledgment(pending.getSequence());
            }
        }
        if (tcpConn <= 0)
            tcpConn = getTcpConnectionNumber(info, null);
        sendTelegramIfConnectionInitialized(info, tcpConn);

        // While any variable still has a pending ack, a PLVINF realtime timeout of
        // PLANT_VARIABLE_INFO_ACK_TIMEOUT (10000 ms) is started, after which onRealtimeTimeout
        // repeats all pending variables. This also runs after request replies when acks from
        // earlier spontaneous sends are still pending.
        if (queuesPlvInf.values().stream().anyMatch(q -> q.getPendingAck() != null)) {
            startRealtimeTimeout(PLANT_VARIABLE_INFO_ACK_TIMEOUT, SdxpCsFunction.PLVINF.name(), null);
        }
    }

    @Override
    public void onRealtimeTimeout(String topic, RealtimeTimeout timeout) {
        super.onRealtimeTimeout(topic, timeout);
        // Repeats PLVINF for every variable whose queue still has a pending ack; that call starts
        // the timeout again while acks stay pending, so repeats continue every 10000 ms until
        // acknowledged.
        if (SdxpCsFunction.PLVINF.name().equals(topic)) {
            List<String> pendingAcks = queuesPlvInf.entrySet().stream().filter(e -> e.getValue().getPendingAck() != null).map(e -> e.getKey()).collect(Collectors.toList());
            if (!pendingAcks.isEmpty()) {
                logInfo("still have " + pendingAcks.size() + " pending PLVINF_ACK: repeat PLVINF");
                sendPlantVariableInfo(pendingAcks, null, true);
            }
        }
        else if (topic.startsWith(SdxpCsFunction.FILINF.name())) {
            // Topics have the form "FILINF:<areaName>", and substring(7) skips the six letters of
            // FILINF plus the colon. The area is looked up again in core and sent with the topic
            // as a non-null request, so a FILINF always goes out; the timeout is re-armed only
            // while the area is still cyclic with a positive interval.
            SdxpCsArea area = core.getSdxpCsArea(topic.substring(7));
            if (area != null) {
                checkSendFillLevelInfoForFillLevelArea(area, topic);
                if (area.getFillLevelParam().isSendCyclic() && area.getFillLevelParam().getCycleInterval() > 0)
                    startRealtimeTimeout(area.getFillLevelParam().getCycleInterval(), SdxpCsFunction.FILINF.name() + ":" + area.getAreaName(), null);
            }
        }
        else {
            // Topics other than PLVINF and FILINF are logged here after the superclass has already
            // been called with them.
            logWarn("unhandled realtime timeout: " + timeout);
        }
    }

    @Override
    public void onTopicTimeout(String topic) {
        // Same FILINF handling as the realtime timeout, except that the timeout is re-armed with
        // the area's current cycle interval without checking the cyclic setting; all other topics
        // go to the superclass.
        if (topic.startsWith(SdxpCsFunction.FILINF.name())) {
            // cyclic FILINF: send and restart
            SdxpCsArea area = core.getSdxpCsArea(topic.substring(7));
            if (area != null) {
                checkSendFillLevelInfoForFillLevelArea(area, topic);
                startRealtimeTimeout(area.getFillLevelParam().getCycleInterval(), SdxpCsFunction.FILINF.name() + ":" + area.getAreaName(), null);
            }
        }
        else
            super.onTopicTimeout(topic);
    }

    /** handle PLVSET. */
    public void onPlantVariableSet(SdxpCsPlantVariableSet telegram) {
        if (isDebugLog())
            logDebug("onPlantVariableSet: " + JsonUtils.toJsonString(telegram));
        SdxpCsPlantVariableSetAcknowledgment ack = new SdxpCsPlantVariableSetAcknowledgment();

        // Per variable: an unknown name gets a fail reason; a sequence equal to the last accepted
        // one is a repeat, ignored but still acknowledged; otherwise the value is set, the
        // sequence remembered and observers triggered. E.g. PLVSET with sequence 5 received twice
        // sets the value once and acknowledges it twice; without a sequence the value is always
        // set.
        telegram.getPlantVariables().forEach(v -> {
            Integer seqForAck = v.getSequenceForAcknowledgment();
            String failReason = null;
            CsPlantVariable variable = getPlantVariable(v.getVariableName());
            if (variable == null)
                failReason = "plant variable " + v.getVariableName() + " does not exist";
            else if (seqForAck != null && seqForAck.equals(variable.getLastSequenceForAck()))
                logDebug("ignore repeated PLVSET for " + v.getVariableName() + " (seqForAck:" + seqForAck + ")");
            else {
                variable.setValue(v.getVariableValue());
                variable.setLastSequenceForAck(seqForAck);
                if (variable.getObservers() != null && !variable.getObservers().isEmpty()) {
                    triggerEntities(false, variable.getObservers());
                }
            }
            if (seqForAck != null) {
                // only acknowledge variables with sequenceForAcknowledgment set:
                SdxpCsPlantVariableAckStructure varAck = new SdxpCsPlantVariableAckStructure();
                varAck.setVariableName(v.getVariableName());
                varAck.setFailReason(failReason);
                varAck.setAcknowledgmentSequence(seqForAck);
                ack.addPlantVariableAcknowledgment(varAck);
            }
        });
        onAttributesChanged(); // update all GUIs

        // The acknowledgment is sent only if at least one variable carried a sequence; its source
        // is the PLVSET's destination.
        if (!ack.getPlantVariableAcknowledgments().isEmpty()) {
            ack.setTelegramSource(telegram.getTelegramDestination());
            sendTelegramWithoutInitializationCheck(ack, getTcpConnectionNumber(ack, null));
        }
    }

    /**
     * Alias used in LOCINF: the location mark for a conveyor with a complete alias, otherwise
     * "<conveyor system>/<entity id>", e.g. "F01/<id>"; a non-SDXP entity gives null and is left
     * out of destination lists.
     */
    public String getDestinationLocationAlias(Entity output) {
        if (output instanceof AbstractSdxpConveyor) {
            AbstractSdxpConveyor conveyor = (AbstractSdxpConveyor) output;
            if (conveyor.hasCompleteAliasId())
                return conveyor.getLocationMark();
            else
                // conveyor without aliasId: use conveyor system and entity id:
                return conveyor.getConveyorSystem() + "/" + output.getId();
        }
        return null;
    }

    /** handle LOCREQ location info request: send out the conveyor locations of this controller in LOCINF parts. */
    public void onLocationRequest(SdxpCsLocationRequest telegram) {
        if (isDebugLog())
            logDebug("onLocationRequest: " + JsonUtils.toJsonString(telegram));
        // destinations gathers every listed output so that from SDXP-CS 3 outputs outside this
        // controller can be reported as external locations; faultAreaIndex tracks the highest
        // index seen so external entries are numbered after it.
        Set<Entity> destinations = new HashSet<>();
        SdxpCsLocationInfo info = null;
        int faultAreaIndex = 0;

        // Skipped here: slaves, conveyors without a complete alias unless LOCINF includes
        // anonymous conveyors, and conveyors that are virtual direction marks for this controller.
        for (AbstractSdxpConveyor conveyor : allConveyors) {
            if (conveyor.getMaster() != null) {
                continue; // part of master -> not a standalone location
            }
            if (!conveyor.hasCompleteAliasId() && !isLocinfWithAnonymousConveyor())
                continue; // location without TUP identifier/aliasId
            if (conveyor.isVirtualDirectionMarkForController(this))
                continue;

            // checkSendNextPart sends a full part of 20 locations and starts the next before this
            // location is added, so each part holds at most 20 locations.
            info = checkSendNextPart(info, telegram);
            SdxpCsLocationInfoStructure posInfo = new SdxpCsLocationInfoStructure();
            posInfo.setSourceLocation(getDestinationLocationAlias(conveyor));
            for (Entity output : conveyor.getConveyorLocationOutputs(isLocinfWithAnonymousConveyor())) {
                String alias = getDestinationLocationAlias(output);
                if (alias != null) {
                    posInfo.addDestinationLocation(alias);
                    destinations.add(output); // collect destinations for external locations
                }
            }
            Set<String> actions = conveyor.getActionsForReportingPointHere();
            // Empty action sets and false flags are set as null, so only present actions and true
            // flags are filled in.
            posInfo.setActionsForReportingPoint(actions.isEmpty() ? null : actions);

            actions = conveyor.getActionsForActionPointHere();
            posInfo.setActionsForActionPoint(actions.isEmpty() ? null : actions);
            posInfo.setReportingPoint(conveyor.isReportingPoint() ? true : null);
            posInfo.setActionPoint(conveyor.isActionPoint() ? true : null);

            // A conveyor where the LU id may change adds that action to its reporting point
            // actions.
            if (conveyor.isLuIdChangePossible()) {
                posInfo.addActionForReportingPoint(CsActionLuIdChange.NAME);
            }
            // The direction flag is set for a direction mark, or a master with a direction mark
            // slave, that is a direction mark for this controller.
            if ((conveyor.isDirectionMark() || conveyor.getDirectionMarkSlave() != null) && conveyor.isDirectionMarkForController(this))
                posInfo.setReportingPointDirection(true);
            // Segment info is flagged when an empty or occupied repeat time is positive, and
            // segment request when the request repeat time is positive.
            if (conveyor.isSegmentPoint()) {
                CsSegmentParam segParam = conveyor.getSegParam();
                posInfo.setSegmentInfo((segParam.getEmptyRepeatTime() > 0 || segParam.getOccupiedRepeatTime() > 0) ? true : null);
                posInfo.setSegmentRequest(segParam.getRequestRepeatTime() > 0 ? true : null);
            }
            posInfo.setPointOfInterest(conveyor.isPointOfInterest() ? true : null);
            posInfo.setFaultAreaIndex(conveyor.getFaultAreaIndex());
            posInfo.setAbleToStop(conveyor.isAbleToStop());
            info.addLocation(posInfo);
            faultAreaIndex = Math.max(faultAreaIndex, conveyor.getFaultAreaIndex());
        }
        // External directions follow in location mark order; each gets the next index after the
        // highest so far, e.g. a highest internal index of 12 gives 13, 14 and so on, and they are
        // never able to stop.
        for (AbstractSdxpConveyor conveyor : externalDirections.values()) {
            info = checkSendNextPart(info, telegram);
            SdxpCsLocationInfoStructure posInfo = new SdxpCsLocationInfoStructureBuilder(this).setExternalLocation(true).build();
            posInfo.setSourceLocation(conveyor.getLocationMark());
            if (conveyor.isDirectionMark())
                posInfo.setReportingPointDirection(true);
            faultAreaIndex++;
            posInfo.setFaultAreaIndex(faultAreaIndex);
            posInfo.setAbleToStop(false);
            info.addLocation(posInfo);
        }

        // SDXP-CS 3 and later: also report the other destinations as external locations:
        if (getCsMajorVersion() >= 3) {
            // From major version 3, remaining destinations that are neither external directions
            // nor conveyors of this controller are added as external locations with further
            // indices, in the set's iteration order.
            destinations.removeAll(externalDirections.values());
            destinations.removeAll(allConveyors);
            for (Entity destination : destinations) {
                info = checkSendNextPart(info, telegram);
                SdxpCsLocationInfoStructure posInfo = new SdxpCsLocationInfoStructureBuilder(this).setExternalLocation(true).build();
                posInfo.setSourceLocation(getDestinationLocationAlias(destination));
                faultAreaIndex++;
                posInfo.setFaultAreaIndex(faultAreaIndex);
                posInfo.setAbleToStop(false);
                info.addLocation(posInfo);
            }
        }

        // With no locations at all, an empty part 1 is created so the requester still receives a
        // complete LOCINF.
        if (info == null) {
            // send an empty LOCINF:
            info = checkSendNextPart(info, telegram);
        }

        // send last LOCINF part with locations:
        info.setTelegramComplete(true);
        // The last part, full or not, goes out marked complete.
        sendTelegramWithoutInitializationCheck(info, getTcpConnectionNumber(info, null));
    }

    /**
     * Sends the current part once it holds 20 locations and returns a new part with the next
     * number; with no current part it returns part 1. E.g. adding the 21st location sends part 1
     * with 20 entries and returns an empty part 2. Every new part carries reply addressing and the
     * LOCINF change mark.
     */
    public SdxpCsLocationInfo checkSendNextPart(SdxpCsLocationInfo info, SdxpCsLocationRequest request) {
        int telegramPart = 0;
        if (info != null && info.getLocations().size() >= 20) {
            sendTelegramWithoutInitializationCheck(info, getTcpConnectionNumber(info, null));
            telegramPart = info.getTelegramPart();
            info = null;
        }
        if (info == null) {
            info = new SdxpCsLocationInfo();
            SdxpUtils.setAnswerSourceDestination(request, info);
            telegramPart++;
            info.setTelegramPart(telegramPart);
            info.setChangeMark(changeMarks.get(SdxpCsFunction.LOCINF.name()));
        }
        return info;
    }

    @Override
    public void onConnectionInitializationFinished(SdxpConnectionInitializationFinished telegram) {
        // After a connection finishes initialization, all conveyors, their inputs and their
        // observers are triggered so that work waiting for the connection resumes, and the plant
        // status is flagged for sending on the next notify.
        super.onConnectionInitializationFinished(telegram);
        logDebug("trigger all conveyors");
        Collection<AbstractSdxpConveyor> entities = allConveyors;
        List<Entity> entityInputs = entities.stream().flatMap(c -> c.getInputs().stream()).collect(Collectors.toList());
        List<Entity> entityObservers = entities.stream().flatMap(c -> c.getObservers().stream()).collect(Collectors.toList());
        triggerEntities(false, entities, entityInputs, entityObservers);
        trackPlantStatusChanged();
    }

    /** handle PCMREQ. */
    public void onParameterChangeMarkRequest(SdxpCsParameterChangeMarkRequest telegram) {
        if (isDebugLog())
            logDebug("onParameterChangeMarkRequest: " + JsonUtils.toJsonString(telegram));
        // All four change marks are reported, missing ones as empty strings; LOPINF and FLPINF
        // stay missing after a reset until a PCMSET, LOPSET or FLPSET sets them.
        SdxpCsParameterChangeMarkInfo info = new SdxpCsParameterChangeMarkInfo();
        SdxpUtils.setAnswerSourceDestination(telegram, info);
        String changeMark = changeMarks.get(SdxpCsFunction.LOPINF.name());
        info.setLocationParameterChangeMark(changeMark == null ? "" : changeMark);
        changeMark = changeMarks.get(SdxpCsFunction.FLPINF.name());
        info.setFillLevelParameterChangeMark(changeMark == null ? "" : changeMark);
        changeMark = changeMarks.get(SdxpCsFunction.PVPINF.name());
        info.setPlantVariableInfoChangeMark(changeMark == null ? "" : changeMark);
        changeMark = changeMarks.get(SdxpCsFunction.LOCINF.name());
        info.setLocationInfoChangeMark(changeMark == null ? "" : changeMark);
        sendTelegramWithoutInitializationCheck(info, getTcpConnectionNumber(info, null));
    }

    /** handle PCMSET. */
    public void onParameterChangeMarkSet(SdxpCsParameterChangeMarkSet telegram) {
        // Only the location parameter and fill level parameter marks can be set, and a null field
        // leaves the stored mark as it is; the acknowledgment echoes the values as received.
        logInfo("onParameterChangeMarkSet: " + JsonUtils.toJsonString(telegram));
        if (telegram.getLocationParameterChangeMark() != null)
            changeMarks.put(SdxpCsFunction.LOPINF.name(), telegram.getLocationParameterChangeMark());

        if (telegram.getFillLevelParameterChangeMark() != null)
            changeMarks.put(SdxpCsFunction.FLPINF.name(), telegram.getFillLevelParameterChangeMark());

        SdxpCsParameterChangeMarkSetAcknowledgment ack = new SdxpCsParameterChangeMarkSetAcknowledgment();
        SdxpUtils.setAnswerSourceDestination(telegram, ack);
        ack.setLocationParameterChangeMark(telegram.getLocationParameterChangeMark());
        ack.setFillLevelParameterChangeMark(telegram.getFillLevelParameterChangeMark());
        sendTelegramWithoutInitializationCheck(ack, getTcpConnectionNumber(ack, null));
    }

    /** handle LUDELE. */
    public void onLuDelete(SdxpCsLuDelete telegram) {
        logInfo("onLuDelete for LU " + telegram.getLuIdentifier() + ": " + JsonUtils.toJsonString(telegram));
        // If the LU is on no conveyor of this system, its LU info and pre-instructions are
        // removed. If it still is, only the pre-instructions are replaced by a null list without
        // timestamp and the item is tagged "invalidPreInst" with the id of its current entity,
        // keeping its LU info.
        Item item = findItemInScopeOfConveyorSystem(telegram.getLuIdentifier());
        if (item == null) {
            removeLuData(telegram.getLuIdentifier());
        }
        else {
            logWarn("LU " + telegram.getLuIdentifier() + " is still on " + item.getEntity() + ": do not completely delete LU Info");
            setPreInstructions(telegram.getLuIdentifier(), null, null);
            item.setStringTag("invalidPreInst", item.getEntity().getId());
        }
    }

    /** handle LUISET. */
    public void onLuInfoSet(SdxpCsLuInfoSet telegram) {
        logInfo("onLuInfoSet: LU " + telegram.getLuIdentifier() + ": " + JsonUtils.toJsonString(telegram));
        // A report that the LU is unknown is only logged. Otherwise the info is stored through
        // trackLuInformation and, if the LU is on this system, copied onto the item.
        if (Boolean.TRUE.equals(telegram.getLuUnknown())) {
            logWarn("MFS reports LU " + telegram.getLuIdentifier() + " is unknown!");
        }
        else {
            SdxpCsLuInfoStructure luInfo = telegram.getLuInformation();
            trackLuInformation(telegram.getLuIdentifier(), luInfo, telegram.getEventTimeStamp());
            Item item = findItemInScopeOfConveyorSystem(telegram.getLuIdentifier());
            if (item != null) {
                if (luInfo != null) {
                    setLuDimension(item, "length", luInfo.getLuLength());
                    setLuDimension(item, "width", luInfo.getLuWidth());
                    setLuDimension(item, "height", luInfo.getLuHeight());
                    setLuDimension(item, "weight", luInfo.getLuWeight());
                    // Type, further identifiers and project values are taken only when the item
                    // has no String type tag yet, so an existing type is kept; the style is
                    // overwritten whenever the telegram gives one.
                    if (luInfo.getLuType() != null && !(item.getTag("type") instanceof String)) {
                        logDebug(item.getId() + ": update type from " + item.getTag("type") + " to " + luInfo.getLuType());
                        item.setStringTag("type", luInfo.getLuType());
                        setLuInfoMap(item, "luFuIds", luInfo.getFurtherIdentifiersOnLu());
                        setLuInfoMap(item, "luPrjVals", luInfo.getLuProjectValues());
                    }
                    if (luInfo.getLuStyle() != null) {
                        item.setStringTag("style", luInfo.getLuStyle());
                    }
                }
                if (!item.isMoving())
                    // trigger conveyor if LU is stuck
                    item.getEntity().triggerEntity();
            }
        }
    }

    /** override dimension only if it is smaller than 50. */
    protected void setLuDimension(Item item, String tagName, Integer luInfoValue) {
        // E.g. a length tag of 0 or 40 is replaced by the telegram's value, while a tag of 50 or
        // more is kept; a null telegram value leaves the tag as it is.
        if (luInfoValue != null && item.getIntegerTag(tagName) < 50) {
            logDebug(item.getId() + ": update " + tagName + " from " + item.getIntegerTag(tagName) + " to " + luInfoValue);
            item.setIntegerTag(tagName, luInfoValue);
        }
    }

    /**
     * Null or empty maps leave the tag as it is rather than clearing it.
     */
    protected void setLuInfoMap(Item item, String tagName, Map<String, String> luInfoMap) {
        if (luInfoMap != null && !luInfoMap.isEmpty())
            item.setJsonMapTag(tagName, luInfoMap);
    }

    /** Track pre-instruction route update, an empty list resets the pre-instructions. */
    public void trackPreInstructions(String luId, List<SdxpCsPreInstructionStructure> list, String timestamp) {
        // An empty list is stored as a null list with the given timestamp, so getPreInstructions
        // then returns an empty list for the LU.
        if (list.isEmpty()) {
            logInfo(luId + ": track reset of pre-instructions");
            setPreInstructions(luId, null, timestamp);
        }
        else {
            logInfo(luId + ": track new pre-instructions: " + JsonUtils.toJsonString(list));
            setPreInstructions(luId, list, timestamp);
        }
    }

    /** Track LU information. */
    public void trackLuInformation(String luId, SdxpCsLuInfoStructure info, String timestamp) {
        // A null info leaves stored data unchanged. With a timestamp, the non-null fields of the
        // new info are applied to a copy of the stored info (which may be absent), so a partial
        // update keeps earlier fields; e.g. a stored length plus an update with only a weight
        // keeps the length. Without a timestamp the new info replaces the stored one.
        if (info != null) {
            SdxpCsLuInfoStructure updated = info;
            if (timestamp != null) {
                // cloned old value and update set values:
                updated = new SdxpCsLuInfoStructureHelper(luInformation.get(luId)).updateNotNullFields(info);
            }
            // else: without timestamp the given LU info replaces the old one
            logInfo(luId + ": track new LU info: " + JsonUtils.toJsonString(updated));
            luInformation.put(luId, new Timestamped<>(timestamp, updated));
        }
    }

    /** handle PRISET. */
    public void onPreInstructionSet(SdxpCsPreInstructionSet telegram) {
        logInfo("onPreInstructionSet: LU " + telegram.getLuIdentifier() + ": " + JsonUtils.toJsonString(telegram));
        // Route and LU info are stored before any conveyor is triggered below, so the triggered
        // conveyor already sees them.
        trackPreInstructions(telegram.getLuIdentifier(), telegram.getPreInstructions(), telegram.getEventTimeStamp());
        trackLuInformation(telegram.getLuIdentifier(), telegram.getLuInformation(), telegram.getEventTimeStamp());

        // If the first pre-instruction's reporting point belongs to this controller and the LU is
        // standing within that reporting point's scope, the entity holding it is triggered to act
        // on the new route.
        if (!telegram.getPreInstructions().isEmpty()) {
            String firstRpMark = telegram.getPreInstructions().get(0).getReportingPointMark();
            AbstractSdxpConveyor conveyor = getConveyor(firstRpMark);
            if (conveyor != null) {
                Item item = conveyor.findItemInScopeOfReportingPoint(telegram.getLuIdentifier(), conveyor);
                if (item != null && !item.isMoving()) {
                    item.getEntity().triggerEntity();
                }
            }
        }

        // An acknowledgment is sent only when the PRISET carried a sequence, on the reply's
        // default connection through sendTelegramIfConnectionInitialized.
        if (telegram.getSequenceForAcknowledgment() != null) {
            SdxpCsPreInstructionSetAcknowledgment reply = new SdxpCsPreInstructionSetAcknowledgment();
            reply.setLuIdentifier(telegram.getLuIdentifier());
            reply.setAcknowledgmentSequence(telegram.getSequenceForAcknowledgment());
            reply.setTelegramSource(telegram.getTelegramDestination());
            sendTelegramIfConnectionInitialized(reply, getDefaultTcpConnectionNumber(reply));
        }
    }

    /** handle LOPREQ. */
    public void onLocationParameterRequest(SdxpCsLocationParameterRequest telegram) {
        if (isDebugLog())
            logDebug("onLocationParameterRequest: " + JsonUtils.toJsonString(telegram));
        // Part numbering works as for FLPREQ. For all locations, indexed conveyors in location
        // mark order answer their own parts if location parameters are relevant and they are no
        // virtual direction for this controller, followed by parts built by external directions.
        // Named locations are looked up among indexed conveyors, then among external directions,
        // and unknown ones get an error without using a part number.
        int telePart = 1;
        if (telegram.getLocations().isEmpty()) {
            // send all conveyor locations in order:
            for (AbstractSdxpConveyor conveyor : indexedConveyors.values()) {
                if (conveyor.isLocationParameterRelevant() && !conveyor.isVirtualDirectionMarkForController(this)) {
                    conveyor.onLocationParameterRequest(telegram, telePart++);
                }
            }
            for (AbstractSdxpConveyor conveyor : externalDirections.values()) {
                SdxpCsLocationParameterInfo reply = conveyor.createLocationParameterInfo(telePart++, this);
                SdxpUtils.setAnswerSourceDestination(telegram, reply);
                sendTelegramWithoutInitializationCheck(reply, getDefaultTcpConnectionNumber(reply));
            }
        } else {
            for (String location : telegram.getLocations()) {
                AbstractSdxpConveyor conveyor = indexedConveyors.get(location);
                if (conveyor != null) {
                    conveyor.onLocationParameterRequest(telegram, telePart++);
                } else {
                    conveyor = externalDirections.get(location);
                    if (conveyor != null) {
                        SdxpCsLocationParameterInfo reply = conveyor.createLocationParameterInfo(telePart++, this);
                        SdxpUtils.setAnswerSourceDestination(telegram, reply);
                        sendTelegramWithoutInitializationCheck(reply, getDefaultTcpConnectionNumber(reply));
                    } else {
                        sendTelegramError("unknown conveyor/location " + location, telegram);
                    }
                }
            }
        }
        sendLocationParameterInfoComplete(telePart, telegram);
    }

    /** send out LOPINF_COMPLETE as last member of a telegram sequence. */
    public void sendLocationParameterInfoComplete(int telePart, SdxpCsLocationParameterRequest telegram) {
        // the last member of the telegram sequence:
        SdxpCsLocationParameterInfo reply = new SdxpCsLocationParameterInfo();
        // The closing part carries only reply addressing, the part number and the complete flag.
        SdxpUtils.setAnswerSourceDestination(telegram, reply);
        reply.setTelegramPart(telePart);
        reply.setTelegramComplete(true);
        sendTelegramWithoutInitializationCheck(reply, getTcpConnectionNumber(reply, null));
    }

    /**
     * Resolution order: an explicit reporting point mark wins; otherwise a direction mark is
     * required. Among indexed reporting points reaching that direction, a single one is used; with
     * several, the first one waiting for this ack, then the first for which it repeats the last
     * RPLEAV acknowledgment. Every failure sends a telegram error and returns null.
     */
    public String getResponsibleReportingPoint(SdxpCsReportingPointLeaveAcknowledgment telegram) {
        if (StringUtils.isNotEmpty(telegram.getReportingPointMark())) {
            return telegram.getReportingPointMark();
        }
        if (StringUtils.isEmpty(telegram.getDirectionMark())) {
            sendTelegramError("unknown direction " + telegram.getDirectionMark(), telegram);
            return null;
        }
        List<AbstractSdxpConveyor> rps = indexedConveyors.values().stream().filter(AbstractSdxpConveyor::isReportingPoint)
                .filter(rp -> rp.getReachableDirections().containsKey(telegram.getDirectionMark())).collect(Collectors.toList());
        if (rps.isEmpty()) {
            sendTelegramError("unknown RP & direction " + telegram.getDirectionMark(), telegram);
            return null;
        }
        if (rps.size() == 1)
            return rps.get(0).getLocationMark();

        for (AbstractSdxpConveyor rp : rps) {
            if (rp.isWaitingFor(telegram))
                return rp.getLocationMark();
        }
        for (AbstractSdxpConveyor rp : rps) {
            if (rp.isRepeatedLastAcknowledgment(SdxpCsFunction.RPLEAV, telegram.getLuIdentifier(), telegram))
                return rp.getLocationMark();
        }
        sendTelegramError("unexpected acknowledgment", telegram);
        return null;
    }

    /** @return true if forward was successful, false on error. */
    public boolean forwardSdxpTelegramToConveyor(String aliasId, SdxpTelegram telegram) {
        // Only indexed conveyors (standalone with a complete alias) can receive forwarded
        // telegrams, and a null alias counts as unknown. Failures are answered per function:
        // RPIREP with an INFAIL of reason "cpUnknown", LOPSET and FLPSET with a failed set
        // acknowledgment, and everything else with a telegram error.
        AbstractSdxpConveyor conveyor = aliasId == null ? null : indexedConveyors.get(aliasId);
        if (conveyor != null) {
            conveyor.onSdxpTelegram(telegram);
            return true;
        } else {
            logWarn("could not find conveyor with function point id (alias) " + aliasId + " for forward telegram to! " + JsonUtils.toJsonString(telegram));
            if (SdxpCsFunction.RPIREP.name().equals(telegram.getFunction())) {
                sendInstructionFailed("cpUnknown", (SdxpCsReportingPointInstructionReply) (Object) telegram, null);
            } else if (SdxpCsFunction.LOPSET.name().equals(telegram.getFunction())) {
                sendLocationParameterSetAck("location does not exist", (SdxpCsLocationParameterSet) telegram, null);
            } else if (SdxpCsFunction.FLPSET.name().equals(telegram.getFunction())) {
                sendFillLevelParameterSetAck("location does not exist", (SdxpCsFillLevelParameterSet) telegram, null);
            } else {
                sendTelegramError("unknown conveyor/position " + aliasId, telegram);
            }
            return false;
        }
    }

    /** send LUINFR for given LU. */
    public void sendLuInfoRequest(String luId, AbstractSdxpConveyor sender) {
        // Uses the sender conveyor's connection when a sender is given, else the request's default
        // connection.
        SdxpCsLuInfoRequest request = new SdxpCsLuInfoRequest();
        request.setLuIdentifier(luId);
        int tcpConnection = getTcpConnectionNumber(request, sender);
        sendTelegramIfConnectionInitialized(request, tcpConnection);
    }

    /** send LUINFO for given LU and track it in the LUINFO queue. */
    public void sendLuInfo(String luId) {
        // Each LUINFO carries the stored LU info (null if none), the queue's last MFS reaction
        // time and a new acknowledgment sequence; the pending entry with its send time is added
        // after the send call whether or not the telegram went out, and onLoadUnitInfoAck confirms
        // it by sequence.
        SdxpCsLuInfo info = new SdxpCsLuInfo();
        info.setLuIdentifier(luId);
        info.setLuInformation(getLuInformation(luId));
        info.setLastMfsReactionTime(queueLuInfo.getLastMfsReactionTime());
        info.setSequenceForAcknowledgment(queueLuInfo.getNextSequenceForAck());
        int tcpConnection = getTcpConnectionNumber(info, null);
        sendTelegramIfConnectionInitialized(info, tcpConnection);
        // track:
        CsTelegramAck pending = new CsTelegramAck(luId, info);
        pending.setSendTime(System.currentTimeMillis());
        pending.setSequence(info.getSequenceForAcknowledgment());
        queueLuInfo.addPendingAck(pending);
    }

    public void sendControllerAreaStatus() {
        // One status object is built and sent on every main connection, each send resetting the
        // change flag and the send time, and then handed to the lighthouse helper with false.
        SdxpCsControllerAreaStatus castat = createControllerAreaStatus();
        getMainConnectionNumbers().forEach(n -> sendControllerAreaStatus(castat, n));
        getLighthouseHelper().sendAreaStatus(conveyorSystem, castat, false);
    }
    /** create current SdxpCsControllerAreaStatus. */
    protected SdxpCsControllerAreaStatus createControllerAreaStatus() {
        SdxpCsControllerAreaStatus status = new SdxpCsControllerAreaStatus();
        // Alarm flags are set only when active and left null otherwise.
        status.setFireAlarm(fireAlarm ? true : null);
        status.setEarthquake(earthquake ? true : null);
        status.setHurricane(hurricane ? true : null);

        // faultAreaState: one char per fault area index, ordered by index:
        List<AbstractSdxpConveyor> sortedConveyors = new ArrayList<>(indexedConveyors.values());
        // Conveyors are ordered by fault area index by subtracting the indices.
        Collections.sort(sortedConveyors, new Comparator<AbstractSdxpConveyor>() {
            @Override
            public int compare(AbstractSdxpConveyor o1, AbstractSdxpConveyor o2) {
                return o1.getFaultAreaIndex() - o2.getFaultAreaIndex();
            }
        });

        // Builds one character per index from 0 to the highest index: a state is appended when the
        // next conveyor's index is larger, gaps are padded with '_', and conveyors sharing an
        // index combine their state through appendFaultAreaState. E.g. indices 1 and 3 with states
        // F and M give "_F_M".
        boolean reportFaultAreaStates = false;
        StringBuilder faultAreaStates = new StringBuilder();
        int index = 0;
        char faultAreaState = '_';
        for (AbstractSdxpConveyor conveyor : sortedConveyors) {
            while (index < conveyor.getFaultAreaIndex()) {
                faultAreaStates.append(faultAreaState);
                faultAreaState = '_';
                index++;
            }
            faultAreaState = conveyor.appendFaultAreaState(faultAreaState);
            reportFaultAreaStates = reportFaultAreaStates || isFaultAreaStateToBeReported(faultAreaState);
        }
        faultAreaStates.append(faultAreaState);
        // The string is set only if some character is neither '_' nor 'A'; otherwise the field
        // stays null and the controller area state falls back to "on".
        if (reportFaultAreaStates)
            status.setFaultAreaState(faultAreaStates.toString());

        status.setControllerAreaState(getControllerAreaState(status.getFaultAreaState()));
        return status;
    }
    /** send out prepared SdxpCsControllerAreaStatus. */
    public void sendControllerAreaStatus(SdxpCsControllerAreaStatus status, int tcpConn) {
        // The send time and change flag are updated after every send attempt, so onNotify's pacing
        // counts from here.
        sendTelegramIfConnectionInitialized(status, tcpConn);
        lastPlantStatusSendTime = System.currentTimeMillis();
        plantStatusChanged = false;
    }
    /**
     * Check if fault area state char is relevant for reporting in SdxpCsControllerAreaStatus.faultAreaStates.
     * @return true for every state except '_' and 'A'.
     */
    public boolean isFaultAreaStateToBeReported(char faultAreaState) {
        if ('_' == faultAreaState || 'A' == faultAreaState)
            return false;
        else
            return true;
    }
    /** derive controller area state from the fault area states. */
    public String getControllerAreaState(String faultAreaStates) {
        // Checked in priority order: any 'E' gives emergencyStop, then 'F' or 'U' give faulty,
        // then 'M' gives manual, else on. E.g. "_M_F" gives faulty because F is checked before M.
        if (faultAreaStates != null) {
            // emergency stop:
            if (faultAreaStates.indexOf('E') >= 0)
                return "emergencyStop";
            // faulty:
            if (faultAreaStates.indexOf('F') >= 0)
                return "faulty";
            // unknown:
            if (faultAreaStates.indexOf('U') >= 0)
                return "faulty";
            // manual:
            if (faultAreaStates.indexOf('M') >= 0)
                return "manual";
        }
        return "on";
    }


    /** send out LOPSET_ACK. */
    public void sendLocationParameterSetAck(String failReason, SdxpCsLocationParameterSet popset, AbstractSdxpConveyor sender) {
        // send out LOPSET_ACK:
        SdxpCsLocationParameterSetAcknowledgment reply = new SdxpCsLocationParameterSetAcknowledgment();
        // Echoes location and acknowledgment sequence with the given fail reason and is sent
        // without the initialization check on the reply's default connection.
        SdxpUtils.setAnswerSourceDestination(popset, reply);
        reply.setLocation(popset.getLocation());

        reply.setAcknowledgmentSequence(popset.getSequenceForAcknowledgment());
        reply.setFailReason(failReason);

        int tcpConnection = getDefaultTcpConnectionNumber(reply);
        sendTelegramWithoutInitializationCheck(reply, tcpConnection);
    }

    /** send out FLPSET_ACK. */
    public void sendFillLevelParameterSetAck(String failReason, SdxpCsFillLevelParameterSet flpset, AbstractSdxpConveyor sender) {
        // Echoes location, area and acknowledgment sequence with the given fail reason and is sent
        // without the initialization check on the reply's default connection.
        SdxpCsFillLevelParameterSetAcknowledgment reply = new SdxpCsFillLevelParameterSetAcknowledgment();
        SdxpUtils.setAnswerSourceDestination(flpset, reply);

        reply.setFillLevelLocation(flpset.getFillLevelLocation());
        reply.setFillLevelArea(flpset.getFillLevelArea());
        reply.setAcknowledgmentSequence(flpset.getSequenceForAcknowledgment());
        reply.setFailReason(failReason);

        int tcpConnection = getDefaultTcpConnectionNumber(reply);
        sendTelegramWithoutInitializationCheck(reply, tcpConnection);
    }

    /** send out INFAIL. */
    public void sendInstructionFailed(String reason, SdxpCsReportingPointInstructionReply rpirep, AbstractSdxpConveyor sender) {
        // The INFAIL refers to the failed RPIREP by LU, reporting point mark and telegram number;
        // its source is the RPIREP's destination, and it uses the sender's connection when a
        // sender is given.
        SdxpCsInstructionFailedBuilder infail = new SdxpCsInstructionFailedBuilder(this);
        infail.setLuIdentifier(rpirep.getLuIdentifier());
        infail.setCommunicationPointMark(rpirep.getReportingPointMark());
        infail.setFailedTelegramNo(rpirep.getTelegramNo());
        infail.setFailReason(reason);
        SdxpCsInstructionFailed tel = infail.build();

        tel.setTelegramSource(rpirep.getTelegramDestination());
        int tcpConnection = getTcpConnectionNumber(tel, sender);
        sendTelegramIfConnectionInitialized(tel, tcpConnection);
    }


    /**
     * determine connectionNumber for given telegram:
     * @param sender if != null, sender.getTcpConnection() is used, else the default TCP connection number of the telegram.
     * @return TCP connection number to be used for sending.
     */
    public int getTcpConnectionNumber(SdxpTelegram telegram, AbstractSdxpConveyor sender) {
        if (sender != null)
            return sender.getTcpConnection();
        else
            return getDefaultTcpConnectionNumber(telegram);
    }


    /**
     * @return list of all entities assigned to this controller,
     * or else all SDXP conveyors of this conveyor system.
     */
    @Override
    public List<Entity> getEntities() {
        // Entities explicitly assigned to this controller take precedence; only when none are
        // assigned and a conveyor system is set are all SDXP conveyors of core collected. A
        // direction mark configured as virtual direction for a conveyor system is counted for that
        // system instead of its own.
        List<Entity> entities = core.getEntitiesByController(this);

        if (entities.isEmpty() && conveyorSystem != null) {
            // no entities assigned to controller: collect SDXP conveyors by conveyor system:
            for (Entity entity : core.getEntities()) {
                if (entity instanceof AbstractSdxpConveyor) {
                    AbstractSdxpConveyor conveyor = (AbstractSdxpConveyor) entity;
                    if (conveyor.isDirectionMark() && StringUtils.isNotEmpty(conveyor.getDirParam().getVirtualDirectionForCS())) {
                        if (conveyorSystem.equals(conveyor.getDirParam().getVirtualDirectionForCS()))
                            entities.add(entity);
                    }
                    else {
                        if (conveyorSystem.equals(conveyor.getConveyorSystem()))
                            entities.add(entity);
                    }
                }
            }
        }
        return entities;
    }

    /**
     * check if the output belongs to another conveyor system or is a REST client -> forward pre-instructions and LU infos.
     */
    public void checkShiftDataToNextConveyorSystem(Entity output, Item item) {
        // Nothing happens when the output belongs to this controller. The next controller or a
        // REST client receives this controller's timestamped LU info and pre-instructions for the
        // item, either possibly null, and this controller keeps its own entries.
        if (output instanceof AbstractSdxpConveyor) {
            AbstractSdxpConveyor conveyor = (AbstractSdxpConveyor) output;
            SdxpConveyorController nextController = conveyor.getController();
            if (nextController != null && this != nextController) {
                logInfo("shift data for LU " + item.getId() + " to next conveyor system " + nextController.getAliasId() + " (" + output + ")");
                nextController.receiveDataFromPreviousConveyorSystem(item, conveyor,
                        luInformation.get(item.getId()), preInstructions.get(item.getId()));
            }
        }
        else if (output instanceof RestClientEntity) {
            RestClientEntity restClient = (RestClientEntity) output;
            logInfo("shift data for LU " + item.getId() + " to remote (via REST) " + restClient);
            restClient.receiveDataFromPreviousConveyorSystem(item, luInformation.get(item.getId()), preInstructions.get(item.getId()));
        }
    }

    public void receiveDataFromPreviousConveyorSystem(Item item, AbstractSdxpConveyor conveyor,
            Timestamped<SdxpCsLuInfoStructure> luInfo, Timestamped<List<SdxpCsPreInstructionStructure>> preInstr) {

        // If the receiving conveyor detects a duplicate barcode for the item, the item gets a
        // duplicate identifier and the error is tracked with the incoming LU info; neither
        // incoming value is stored in that case.
        if (conveyor.hasDataForTracking(item.getEntity()) && conveyor.isDataTracking() && conveyor.isDetectDuplicateBarcode(item.getId(), item)) {

            String originalBarcode = conveyor.setDuplicateBarcodeIdentifier(item);
            conveyor.trackDuplicateBarcodeError(item, luInfo, originalBarcode);
        }
        else {
            // Incoming LU info is stored unless a local value exists whose timestamp compares
            // equal or newer; ties keep the local data.
            if (luInfo != null && luInfo.getValue() != null) {
                // must use receiveDataFromPreviousConveyorSystem instead of trackLuInfo, reason: compare timestamps
                Timestamped<SdxpCsLuInfoStructure> mine = luInformation.get(item.getId());
                if (mine != null && mine.getValue() != null && mine.compareTimeTo(luInfo) >= 0) {
                    // my data is newer as current input data, keep them
                    logInfo(item.getId() + ": keep my LU info since it is newer: " + JsonUtils.toJsonString(mine.getValue()));
                }
                else {
                    // set info from input
                    luInformation.put(item.getId(), luInfo);
                }
            }
            // Pre-instructions follow the same timestamp rule, but a local entry counts even when
            // its list is null, and an incoming entry with a null list is stored.
            if (preInstr != null) {
                // must use receiveDataFromPreviousConveyorSystem instead of trackPreInstructions, reason: compare timestamps
                Timestamped<List<SdxpCsPreInstructionStructure>> mine = preInstructions.get(item.getId());
                if (mine != null && mine.compareTimeTo(preInstr) >= 0) {
                    // my data is newer as current input data, keep them
                    logInfo(item.getId() + ": keep my pre-instructions since they are newer: " + JsonUtils.toJsonString(mine.getValue()));
                }
                else {
                    // set info from input
                    preInstructions.put(item.getId(), preInstr);
                }
            }
        }
    }




    /**
     * Returns the live map, so changes made by callers act on this controller's data.
     */
    public Map<String, Timestamped<List<SdxpCsPreInstructionStructure>>> getPreInstructions() {
        return preInstructions;
    }

    public Map<String, Timestamped<SdxpCsLuInfoStructure>> getLuInformation() {
        return luInformation;
    }

    public SdxpCsLuInfoStructure getLuInformation(String luIdentifier) {
        Timestamped<SdxpCsLuInfoStructure> luInfo = luInformation.get(luIdentifier);
        if (luInfo == null) {
            return null;
        }
        return luInfo.getValue();
    }

    /** get existing SdxpCsLuInfoStructure luInfo - or create new luInfo without timestamp. */
    public SdxpCsLuInfoStructure getOrCreateLuInformation(String luIdentifier) {
        // An unknown LU gets an empty Timestamped entry without timestamp stored before its value
        // is returned, so later lookups find an entry for it.
        Timestamped<SdxpCsLuInfoStructure> data = luInformation.get(luIdentifier);
        if (data == null) {
            data = new Timestamped<>();
            luInformation.put(luIdentifier, data);
        }
        return data.getValue();
    }

    /**
     * Drops both the LU info and the pre-instructions of the LU.
     */
    public void removeLuData(String luIdentifier) {
        luInformation.remove(luIdentifier);
        preInstructions.remove(luIdentifier);
    }

    /** @return the current known/stored pre-instructions structures for luid (never null). */
    public List<SdxpCsPreInstructionStructure> getPreInstructions(String luIdentifier) {
        // A missing entry and a stored null list both give Collections.emptyList, which cannot be
        // modified, so callers copy before changing the list, as removeFirstPreInstruction does.
        Timestamped<List<SdxpCsPreInstructionStructure>> data = preInstructions.get(luIdentifier);
        return data == null || data.getValue() == null ? Collections.emptyList() : data.getValue();
    }


    public SdxpCsPreInstructionStructure getFirstPreInstruction(String luIdentifier) {
        List<SdxpCsPreInstructionStructure> preInstr = getPreInstructions(luIdentifier);
        return preInstr == null || preInstr.isEmpty() ? null : preInstr.get(0);
    }

    /** remove pre instruction for LU in case LU arrives at the corresponding RP. */
    public void removeFirstPreInstruction(String luIdentifier, String rpMark) {
        SdxpCsPreInstructionStructure preInstr = getFirstPreInstruction(luIdentifier);
        // Only when the LU's next pre-instruction names the reporting point it reached is that
        // entry dropped; e.g. route [RP1, RP2] arriving at RP1 becomes [RP2], while arriving at
        // RP2 first leaves the route unchanged.
        if (preInstr != null && preInstr.getReportingPointMark().equals(rpMark)) {
            logInfo("remove first pre-instruction for LU " + luIdentifier + " (at " + rpMark + ")");
            // copy list before removing the first entry, keep the timestamp
            ArrayList<SdxpCsPreInstructionStructure> preInstrs = new ArrayList<>(getPreInstructions(luIdentifier));
            preInstrs.remove(0);
            setPreInstructions(luIdentifier, preInstrs, preInstructions.get(luIdentifier).getTimestamp());
        }
    }

    public void setPreInstructions(String luIdentifier, List<SdxpCsPreInstructionStructure> preInstr, String timestamp) {
        // Always stores a new entry, also for a null list, and such an entry counts as local data
        // in receiveDataFromPreviousConveyorSystem's timestamp comparison.
        preInstructions.put(luIdentifier, new Timestamped<>(timestamp, preInstr));
    }


    @Override
    public SortedSet<Integer> getConnectionNumbers() {
        // With noMfsConnections there are no connections; otherwise the main connections plus the
        // connection of every indexed communication point or fill level location, sorted and
        // without duplicates.
        if (noMfsConnections) return Collections.emptySortedSet();

        TreeSet<Integer> numbers = new TreeSet<>();
        numbers.addAll(getMainConnectionNumbers());
        for (AbstractSdxpConveyor conveyor : indexedConveyors.values()) {
            if (conveyor.isCommunicationPoint() || conveyor.hasFillLevelParam()) {
                numbers.add(conveyor.getTcpConnection());
            }
        }
        return numbers;
    }

    /** @return list of main tcp connections. */
    @Override
    public SortedSet<Integer> getMainConnectionNumbers() {
        // A null or empty configuration means connection 1 is the only main connection.
        if (noMfsConnections) return Collections.emptySortedSet();

        SortedSet<Integer> result = new TreeSet<>();
        if (mainMfsConnections == null || mainMfsConnections.isEmpty())
            result.add(1);
        else
            result.addAll(mainMfsConnections);
        return result;
    }


    @Override
    public boolean isInitFinished(int tcpConn) {
        if (super.isInitFinished(tcpConn))
            // TCP connection is initialized:
            return true;

        if (noMfsConnections) return false;

        // With no configured main connections, connection 1 is the default main connection and
        // only its own check above counts; any other connection later looks up the default set
        // {1}, so e.g. connection 3 defers to connection 1.
        if ((mainMfsConnections == null || mainMfsConnections.isEmpty()) && tcpConn == 1)
            // first TCP main connection is not initialized:
            return false;

        // With one configured main connection it stands for all: the main itself already failed
        // above, and any other connection defers to it. With several, a main connection stays
        // false, and any other defers to the highest main connection below it; e.g. mains 1 and 5
        // make 3 use 1 and 7 use 5, while 0 has no lower main, so headSet(...).last() throws and
        // the result is false.
        if (mainMfsConnections.size() == 1) {
            if (tcpConn == mainMfsConnections.get(0))
                return false;
            else if (mainMfsConnections.size() == 1)
                // first main connection used for all (only configured) TCP conns: forward init to it:
                return super.isInitFinished(mainMfsConnections.get(0));
        }

        // main TCP connection?
        if (mainMfsConnections.contains(tcpConn))
            // all main TCP connections not initialized:
            return false;

        // determine main TCP connection of given tcpconn and check init:
        try {
            // lower than given tcpconn -> previous main TCP connection (use getMainConnectionNumbers() because default may be used):
            return super.isInitFinished(getMainConnectionNumbers().headSet(tcpConn).last());
        }
        catch (NoSuchElementException e) {
            logError("could not determine main TCP connection for connection " + tcpConn, e);
            return false;
        }
    }


    public Set<String> getSegmentPointNames() {
        // Indexed conveyors with segment parameters give their configured segment point name, or
        // their location mark when that name is empty; equal names appear once in the set.
        return indexedConveyors.values().stream().filter(c -> c.hasSegmentParameter())
                .map(c -> c.getSegParam().getSegmentPointName().isEmpty() ? c.getLocationMark() : c.getSegParam().getSegmentPointName())
                .collect(Collectors.toSet());
    }


    // getter/setter:

    /** @return changeMarks. */
    public Map<String, String> getChangeMarks() {
        return changeMarks;
    }

    /** @return indexedConveyors. */
    public Map<String, AbstractSdxpConveyor> getIndexedConveyors() {
        // Live map keyed by location mark, rebuilt on each reset; only standalone conveyors with a
        // complete alias are in it.
        return indexedConveyors;
    }

    /** @return conveyor by it's aliasId/TUP1. */
    public AbstractSdxpConveyor getConveyor(String aliasId) {
        return indexedConveyors.get(aliasId);
    }


    /** @return conveyor by it's aliasId/TUP1 or id. */
    public AbstractSdxpConveyor getConveyorByAliasOrId(String aliasOrId) {
        // Looks the alias up first; only if that fails is a linear search by entity id done over
        // all conveyors, slaves and unindexed conveyors included.
        AbstractSdxpConveyor conveyor = indexedConveyors.get(aliasOrId);
        if (conveyor == null) {
            for (AbstractSdxpConveyor other : allConveyors) {
                if (StringUtils.equals(other.getId(), aliasOrId)) {
                    return other;
                }
            }
        }
        return conveyor;
    }

    /** @return externalDirections. */
    public Map<String, AbstractSdxpConveyor> getExternalDirections() {
        return externalDirections;
    }

    /** @return conveyorSystem. */
    public String getConveyorSystem() {
        return conveyorSystem;
    }

    /** @param conveyorSystem new conveyorSystem. */
    public void setConveyorSystem(String conveyorSystem) {
        this.conveyorSystem = conveyorSystem;
    }

    @Override
    public String getMfsDeviceControllerName() {
        return mfsDeviceControllerName;
    }

    /** @param mfsDeviceControllerName new mfsDeviceControllerName. */
    public void setMfsDeviceControllerName(String mfsDeviceControllerName) {
        this.mfsDeviceControllerName = mfsDeviceControllerName;
    }

    @Override
    public String getMfsServiceName() {
        return mfsServiceName;
    }
    /** @param mfsServiceName new custom mfsServiceName to be used by MFS. */
    public void setMfsServiceName(String mfsServiceName) {
        this.mfsServiceName = mfsServiceName;
    }

    /** @return portNumber. */
    @Override
    public int getPortNumber() {
        return portNumber;
    }

    /** @param portNumber new portNumber. */
    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    /** @return mainMfsConnections. */
    public List<Integer> getMainMfsConnections() {
        return mainMfsConnections;
    }

    /** @return noMfsConnections. */
    public boolean isNoMfsConnections() {
        return noMfsConnections;
    }
    /** @param noMfsConnections new noMfsConnections. */
    public void setNoMfsConnections(boolean noMfsConnections) {
        this.noMfsConnections = noMfsConnections;
    }


    public List<CsPlantVariable> getPlantVariables() {
        return plantVariables;
    }

    public CsPlantVariable getPlantVariable(String name) {
        // Linear search by exact name; returns null when no variable matches.
        return plantVariables.stream().filter(v -> v.getName().equals(name)).findAny().orElse(null);
    }

    /** add given plant variable (ignored if plant variable name does exist or name/value == null). */
    public void addPlantVariable(CsPlantVariable pv) {
        if (pv != null && pv.getName() != null && pv.getValue() != null && !plantVariables.stream().anyMatch(plv -> plv.getName().equals(pv.getName()))) {
            plantVariables.add(pv);
        }
    }

    /** change value of given plant variable and send PLVINF for it. */
    public void setPlantVariable(String name, String value) {
        // Unknown names are ignored. The value is set, GUIs are refreshed, a spontaneous PLVINF
        // with a new acknowledgment sequence is sent and observers are triggered, in that order,
        // also when the value did not change.
        CsPlantVariable plv = getPlantVariable(name);
        if (plv != null) {
            logInfo("change plant variable " + name + " from " + plv.getValue() + " to " + value);
            plv.setValue(value);
            onAttributesChanged();
            sendPlantVariableInfo(Collections.singletonList(name), null, false);
            if (plv.getObservers() != null && !plv.getObservers().isEmpty()) {
                triggerEntities(false, plv.getObservers());
            }
        }
    }

    /** @return true fire alarm is active for whole conveyor system. */
    public boolean isFireAlarm() {
        return fireAlarm;
    }

    /** @param fireAlarm new fireAlarm active for whole controller. */
    public void setFireAlarm(boolean fireAlarm) {
        // Only stores the flag; the status reaches MFS with the next controller area status send,
        // within a second only if trackPlantStatusChanged is called too, otherwise with the
        // 60-second send.
        this.fireAlarm = fireAlarm;
    }

    /** @return true earthquake is active for whole conveyor system. */
    public boolean isEarthquake() {
        return earthquake;
    }

    /** @param earthquake new earthquake active for whole controller. */
    public void setEarthquake(boolean earthquake) {
        this.earthquake = earthquake;
    }

    /** @return true hurricane is active for whole conveyor system. */
    public boolean isHurricane() {
        return hurricane;
    }

    /** @param hurricane hurricane is now active for whole conveyor system. */
    public void setHurricane(boolean hurricane) {
        this.hurricane = hurricane;
    }

    public void trackPlantStatusChanged() {
        // onNotify sends a controller area status once at least one second has passed since the
        // last send while this flag is set.
        plantStatusChanged = true;
    }

    public void trackFillLevelChanged(SdxpCsArea area) {
        // only track areas configured to send on any change:
        if (area.getFillLevel() != null && area.getFillLevelParam().isSendOnAnyChange()) {
            // onNotify sends FILINF for areas in this set once their minimum change interval has
            // passed.
            fillLevelAreasPossiblyChanged.add(area);
        }
    }

    public void trackEnterArea(SdxpCsArea area, Item item, Entity entity, Entity input) {
        // capacity control:
        if (area.isCapacityControl()) {
            // An item counts into a capacity area only when it enters from an input outside the
            // area and is not counted yet; waiting entities may then be woken. Its waiting-list
            // reservation is dropped in every case.
            if (!area.contains(input) && !area.getItems().contains(item)) {
                area.getItems().add(item);
                logDebug("item " + item.getId() + " enters capacity area " + area.getAreaName() + ": total items " + area.getItems().size());
                triggerCapacityAreaWaitingList(area);
            }
            area.getWaitingList().remove(item); // unreserve in capacity control space
        }
        // sequence control: remove item from sequence list of entered entity
        if (area.isSequenceControl()) {
            if (!area.contains(input))
                logDebug("item " + item.getId() + " enters sequence control area " + area.getAreaName());
            // The item leaves the sequence list of the entity it entered, which lets the next item
            // in that list be first there.
            LinkedList<Item> sequenceList = area.getSequenceList(entity);
            if (sequenceList != null) {
                sequenceList.remove(item);
            }
        }
    }

    public void trackLeaveArea(SdxpCsArea area, Item item, Entity output) {
        if (area.isCapacityControl()) {
            // Leaving to an output outside the area removes the item from the count and wakes
            // waiting entities; moving within the area only drops the reservation.
            if (!area.contains(output) && area.getItems().contains(item)) {
                area.getItems().remove(item);
                logDebug("item " + item.getId() + " leaves capacity area " + area.getAreaName() + ": total items " + area.getItems().size());
                triggerCapacityAreaWaitingList(area);
            }
            area.getWaitingList().remove(item); // unreserve in capacity control space
        }
        if (area.isSequenceControl()) {
            if (!area.contains(output)) {
                // removed accumulates over all lists, and calling remove before the || means every
                // list is cleaned, not just the first that held the item.
                boolean removed = false;
                logDebug("item " + item.getId() + " leaves sequence control area " + area.getAreaName());
                for (LinkedList<Item> sequenceList : area.getSequenceLists().values()) {
                    removed = sequenceList.remove(item) || removed;
                }
                if (removed) {
                    // there was a new first place in a sequence-list, wakeup next item(s):
                    Set<Entity> toTrigger = new HashSet<>(area.getSequenceLists().keySet());
                    area.getSequenceLists().keySet().forEach(entity -> toTrigger.addAll(entity.getInputs()));
                    triggerEntities(false, toTrigger);
                }
            }
        }
    }

    public void triggerCapacityAreaWaitingList(SdxpCsArea area) {
        if (area.isCapacityControl()) {
            // Observers are always woken; when the area has free space and entities are waiting,
            // each waiting entity is woken too, but only if its reserved item is still on it.
            Set<Entity> wakeupList = new HashSet<>(area.getObservers());
            if (!area.getWaitingList().isEmpty() && area.getItems().size() < area.getMaxCapacity()) {
                logDebug("wakeup waiting list for capacity area " + area.getAreaName());
                area.getWaitingList().forEach((item, entity) -> {
                    if (entity.equals(item.getEntity())) {
                        wakeupList.add(entity);
                    }
                });
            }
            if (!wakeupList.isEmpty()) {
                triggerEntities(false, wakeupList);
            }
        }
    }

    public void trackNotAllowedToEnterArea(SdxpCsArea area, Item item, AbstractSdxpConveyor entity, Entity input) {
        // check if input is source of blocking (next) conveyor and add it to not allowed list of blocking conveyor:
        if ((input.getOutputs().size() == 1 || input.getOutputPort(entity) == input.nextOutputPort()) && input instanceof AbstractSdxpConveyor) {
            AbstractSdxpConveyor conveyor = (AbstractSdxpConveyor) input;
            conveyor.trackNotAllowedToEnterArea(area, item);
        }
    }

    @Deprecated // use version with occupiedCheck
    public boolean checkAllowedToEnterArea(SdxpCsArea area, Item item, AbstractSdxpConveyor entity, Entity input) {
        // Delegates with occupiedCheck false, so sequence control is checked as well.
        return checkAllowedToEnterArea(area, item, entity, input, false);
    }

    public boolean checkAllowedToEnterArea(SdxpCsArea area, Item item, AbstractSdxpConveyor entity, Entity input, boolean occupiedCheck) {
        // Capacity is checked only for items entering from outside and not yet counted. Free
        // capacity is the input-specific maximum minus the items inside; with none left, entry is
        // refused and the input is informed. When free places do not exceed the reservations, the
        // waiting list is walked in insertion order and each reservation ahead of this item uses
        // up one place.
        if (area.isCapacityControl()) {
            if (!area.contains(input) && !area.getItems().contains(item)) {
                int freeCapacity = area.getMaxCapacity(input) - area.getItems().size();
                // E.g. a maximum of 5 with 3 items inside gives 2 free places; with two other
                // reservations ahead of this item it is refused, while with its own reservation
                // first it may enter.
                if (freeCapacity <= 0) {
                    trackNotAllowedToEnterArea(area, item, entity, input);
                    return false;
                } else if (freeCapacity <= area.getWaitingList().size()) {
                    // check waiting list to see if entity only reserved itself:
                    for (Iterator<Map.Entry<Item, Entity>> it = area.getWaitingList().entrySet().iterator(); it.hasNext();) {
                        Map.Entry<Item, Entity> entry = it.next();
                        Item otherItem = entry.getKey();
                        // check for obsolete/removed items:
                        if (!entry.getValue().hasItem(otherItem)) {
                            logDebug(area.getAreaName() + ": cleanup obsolete waiting list item: "
                                    + otherItem.toString() + " not waiting at " + entry.getValue() + " any more");
                            // Reservations whose entity no longer holds the item are removed while
                            // walking and use up no place.
                            it.remove();
                            continue;
                        }
                        else if (item == otherItem) {
                            break;
                        }
                        else {
                            // check for entities/areas which would block the reserved item:
                            freeCapacity--;
                            // A reservation ahead uses up no place when this item is counted in
                            // another capacity area of the entity in which that other item holds a
                            // reservation, since making this item wait would leave both waiting on
                            // each other.
                            if (entity.getAreas().stream().anyMatch(other ->
                                    other.isCapacityControl() && other.getItems().contains(item) && other.getWaitingList().containsKey(otherItem))) {
                                if (isDebugLog()) {
                                    logDebug("potential deadlock: " + item + " wants to enter " + area.getAreaName() + " at " + entity.getId() + ": would be blocked by " + otherItem);
                                }
                                freeCapacity++;
                            }
                            if (freeCapacity <= 0) {
                                trackNotAllowedToEnterArea(area, item, entity, input);
                                return false;
                            }
                        }
                    }
                }
                else {
                    // cleanup waiting list (e.g. when item is removed):
                    logDebug(area.getAreaName() + ": cleanup obsolete waiting list");
                    // When reservations are fewer than free places, the whole waiting list is
                    // cleared and entry is allowed.
                    area.getWaitingList().clear();
                }
            }
        }
        // Sequence control is skipped for occupied checks. An item entering from outside is
        // appended once to the sequence list of every conveyor on its route through the area, and
        // an unknown route refuses entry; afterwards the item may move only when it is first in
        // this entity's list.
        if (!occupiedCheck && area.isSequenceControl()) {
            if (!area.contains(input)) {
                List<AbstractSdxpConveyor> route = getSequenceControlAreaRoute(area, item, entity);
                if (route == null) {
                    logInfo("item " + item.getId() + " not allowed into sequence control area " + area.getAreaName() + " at "
                            + entity.getId() + ": could not determine route");
                    return false;
                }
                boolean newRoute = false;
                for (Entity other : route) {
                    LinkedList<Item> sequenceList = area.getSequenceList(other);
                    if (!sequenceList.contains(item)) {
                        sequenceList.add(item);
                        newRoute = true;
                    }
                }
                if (newRoute && isDebugLog())
                    logDebug("put item " + item.getId() + " into sequence lists for route: " + route);
            }

            LinkedList<Item> sequenceList = area.getSequenceList(entity);
            if (sequenceList.isEmpty() || sequenceList.getFirst() != item) {
                // not allowed to enter in sequence control area, since earlier item is in front of entity:
                return false;
            }
        }
        return true;
    }

    /** @return ordered list of next sequence control area entities (including entity and last conveyor inside of area on route), null on error/unknown route. */
    public List<AbstractSdxpConveyor> getSequenceControlAreaRoute(SdxpCsArea area, Item item, AbstractSdxpConveyor entity) {
        // Follows the item's next output port from the entity while it stays inside the area; the
        // first conveyor outside ends the route without being added. Returns null for a non-SDXP
        // output, a revisited conveyor, or a conveyor with outputs but no port for the item, while
        // a conveyor without outputs ends the route. E.g. A to B to C with C outside gives [A, B].
        List<AbstractSdxpConveyor> route = new ArrayList<>();
        while (area.contains(entity)) {
            route.add(entity);
            int port = entity.nextOutputPort(item);
            if (port >= 0) {
                if (!(entity.getOutputEntity(port) instanceof AbstractSdxpConveyor)) {
                    // non-SDXP entity on route: no route
                    logWarn("getSequenceControlAreaRoute: detected non-SDXP entity " + entity.getOutputEntity(port) + " on route!");
                    return null;
                }
                entity = (AbstractSdxpConveyor) entity.getOutputEntity(port);
                // check for loop:
                if (route.contains(entity)) {
                    // loop in area graph: no route
                    logWarn("getSequenceControlAreaRoute: detected loop!");
                    return null;
                }
            }
            else if (entity.getOutputs().isEmpty()) {
                break;
            }
            else {
                return null;
            }
        }
        return route;
    }


    public Set<SdxpCsArea> getFillLevelAreas() {
        return fillLevelAreas;
    }


    public Set<SdxpCsArea> getCapacityAreas() {
        return capacityAreas;
    }

    public Set<SdxpCsArea> getSequenceControlAreas() {
        return sequenceControlAreas;
    }

    /**
     * Collects the MFS groups marked as recirculation areas from the entity groups of all
     * conveyors; a group shared by several conveyors appears once.
     */
    public Set<MfsGroup> getRecirculationAreas() {
    	return allConveyors.stream().flatMap(conveyor -> conveyor.getEntityGroups().stream())
    	.filter(group -> group.getMfsGroup() != null && group.getMfsGroup().isRecircArea())
    	.map(EntityGroup::getMfsGroup)
    	.collect(Collectors.toSet());
    }

    public boolean isLocinfWithAnonymousConveyor() {
        // Without a connector, anonymous conveyors are never included in LOCINF or in fault area
        // index generation.
        return connector == null ? false : connector.isLocinfWithAnonymousConveyor();
    }


    /** @return SDXP Lighthouse helper for sending area status (null before onReset). */
    public SdxpLighthouseHelper getLighthouseHelper() {
        return lhHelper;
    }

}
