package com.dalmelix.simulation.entities.sdxp;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.sdxp.SdxpConveyorEntityDialog;
import com.dalmelix.simulation.dialogs.sdxp.SdxpConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.EntityGroupNameReference;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.CoreUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstruction;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for SDXP conveyors: handles SDXP telegrams, holds the reporting point, direction mark, fill
 * level and flow control settings, and keeps the runtime state built from them.
 */
@JsonIgnoreProperties({"luIdChangePossible"}) public abstract class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {
    @StringProperty(category = "SDXP Conveyor", tooltip = "conveyor system identifier, e.g. F01 or C02") protected String conveyorSystem;
    @JsonInclude(JsonInclude.Include.NON_EMPTY) @EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "distributor", serializeIf = "hasFlowDistributor") protected CsFlowDistributor flowDistributor;
    @JsonInclude(JsonInclude.Include.NON_EMPTY) @EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "merge", serializeIf = "hasFlowMerge") protected CsFlowMerge flowMerge;
    @JsonInclude(JsonInclude.Include.NON_EMPTY) @ListProperty(category = "SDXP Conveyor", clazz = CsActionGenericProcess.class, tooltip = "list of simple actions defined for this conveyor") protected List<CsActionGenericProcess> simpleActions;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT) @BooleanProperty(category = "SDXP ReportingPoint", tooltip = "is this conveyor a ReportingPoint?") protected boolean reportingPoint;
    @StashProperty @EmbeddedProperties(key = "RP", category = "SDXP ReportingPoint", serializeIf = "isReportingPoint") protected CsReportingPointParam rpParam;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT) @BooleanProperty(category = "SDXP PointOfInterest", tooltip = "is this conveyor a PointOfInterest?") protected boolean pointOfInterest;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT) @BooleanProperty(category = "SDXP DirectionMark") @PropertyTooltip("is this conveyor a DirectionMark (possible direction/target at a ReportingPoint)?") protected boolean directionMark;
    @StashProperty @EmbeddedProperties(key = "DIR", category = "SDXP DirectionMark", serializeIf = "isDirectionMark") protected CsDirectionParam dirParam;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT) @StashProperty @EmbeddedProperties(key = "_", category = "SDXP Conveyor Fill Level", serializeIf = "hasFillLevelParam") protected CsFillLevelParam fillLevelParam;
    @EntityGroupNameReference @JsonInclude(JsonInclude.Include.NON_DEFAULT) @StringProperty(category = "SDXP Conveyor", allowedProvider = "groupNames", allowOther = true, tooltip = "List of capacity control areas to observe.<br>Changes in one of the areas will trigger this entity.") protected List<String> observedAreas;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT) @StringProperty(category = "SDXP Conveyor", allowedProvider = "plantVariabless", allowOther = true, tooltip = "List of plant variables to observe.<br>Changes in the value of one of these variables will trigger this entity.") protected List<String> observedPlantVariables;
    protected transient Map<String, AbstractCsPlugin> plugins;
    protected transient SdxpConveyorController controller;
    protected transient List<SdxpCsArea> areas;
    protected transient List<String> drawDetails;
    protected transient Map<String, AbstractSdxpConveyor> reportingPoints;
    protected transient Map<String, AbstractSdxpConveyor> reachableDirections;
    protected transient Map<String, Set<String>> reachableDirectionsByInput;
    @RuntimeState protected transient Map<String, CsTelegramQueue> telegramQueues;
    @RuntimeState protected transient Map<String, SdxpCsRpInstructionStructure> instructions;
    protected transient boolean actionPoint;
    @RuntimeState protected transient SdxpCsActionPointInstruction actionInstruction;
    @RuntimeState protected transient Map<String, String> actionResults;
    @RuntimeState protected transient SdxpCsActionPointInstructionReply lastActionReply;
    protected transient String locationMark;
    @RuntimeState protected transient CsFillLevelInfo fillLevel;
    @RuntimeState protected transient boolean fillLevelPossiblyChanged;
    protected transient SdxpCsLuErrorStructure forcedErrors;
    protected transient boolean forcedScannerError;
    protected transient boolean forcedFurtherIdsError;
    protected transient Map<String, String> forcedActionResult;
    protected transient Map<String, Integer> forcedLuDimension;
    @RuntimeState protected transient long generatedLuIdSeq;
    protected transient AbstractSdxpConveyor master;
    protected transient LinkedList<AbstractSdxpConveyor> slaves;
    protected transient AbstractSdxpConveyor moverOutput;
    protected transient Set<AbstractSdxpConveyor> moverOutputs;
    protected transient AbstractSdxpConveyor virtualReportingPoint;
    protected transient SdxpCsArea virtualReportingPointArea;

    // Walks downstream from this conveyor and adds it to the scope of reporting point rp. It
    // collects every direction mark reachable from here, both overall and per input. checked is
    // shared by the whole walk, so each conveyor recurses only once, even where the layout has
    // loops. input is the conveyor the walk came from, or null at the start.
    public void initializeReportingPoint(final AbstractSdxpConveyor rp, final Entity input, final Set<String> checked) {
        reportingPoints.put(rp.getAliasId(), rp);
        rp.getConveyorsOfReportingPoint().add(this);
        if (rp.getVirtualReportingPointArea() != null) {
            virtualReportingPoint = rp;
            // The virtual area is only kept when this conveyor itself belongs to that area.
            if (areas.contains(rp.getVirtualReportingPointArea()))
                virtualReportingPointArea = rp.getVirtualReportingPointArea();
        }
        for (final Entity o : outputs) {
            if (o != input) {
                // The id is marked as visited before the type check, so non-SDXP outputs count as
                // visited too.
                final boolean wasNotChecked = checked.add(o.getId());
                if (o instanceof AbstractSdxpConveyor) {
                    final AbstractSdxpConveyor output = (AbstractSdxpConveyor) o;
                    Set<String> reachableByInput = null;
                    // A direction mark ends the walk on this branch and is reachable only as
                    // itself.
                    if (output.isDirectionMark()) {
                        reachableDirections.put(output.getAliasId(), output);
                        reachableByInput = Collections.singleton(output.getAliasId());
                    } else if (StringUtils.equals(conveyorSystem, output.getConveyorSystem()) && !(output.isReportingPoint() && inputs.contains(output) && flowDistributor.hasProjectLogic())) {
                        // An output already visited is not walked again, but its reachable
                        // directions from the earlier walk are still merged below.
                        if (wasNotChecked) output.initializeReportingPoint(rp, this, checked);
                        reachableDirections.putAll(output.getReachableDirections());
                        // Only the directions the output can reach when entered from this
                        // conveyor.
                        reachableByInput = output.getReachableDirectionsByInput().get(id);
                    }
                    // At the start of the walk there is no input, so no per-input entry is
                    // recorded.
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

    // Order matters: plugins must exist before their onReset runs. The draw details read the
    // plugins and actions, so they are built last.
    @Override public void onReset() {
        super.onReset();
        // A virtual direction mark belongs to the controller of its virtual target system, not to
        // its own conveyor system.
        if (isVirtualDirectionMarkForController())
            controller = CoreUtils.getSdxpConveyorController(core, dirParam.getVirtualDirectionForCS());
        else
            controller = CoreUtils.getSdxpConveyorController(core, conveyorSystem);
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

    // Without a controller, no status or jam is sent.
    @Override public void onStarted() {
        super.onStarted();
        plugins.values().forEach(a -> a.onStarted());
        registerAsObserver();
        if (controller != null) {
            controller.getLighthouseHelper().sendConveyorStatus(mechanicalName, appendFaultAreaState('_'));
            controller.getLighthouseHelper().simulateJam(mechanicalName, this);
        }
    }

    // Area and plant variable names that do not resolve are skipped silently. Plant variables are
    // only observed when a controller exists.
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

    @Override public void onRestoreState(final RuntimeStateMap<Entity> state) {
        super.onRestoreState(state);
        plugins.values().forEach(a -> a.onRestoreState(state));
        flowDistributor.onRestoreState(state);
        // Observers are registered again after a state restore, just as in onStarted.
        registerAsObserver();
    }

    @Override public void onSaveState(final RuntimeStateMap<Entity> state) {
        super.onSaveState(state);
        plugins.values().forEach(a -> a.onSaveState(state));
    }

    // Rebuilds the plugin map on every call. Insertion order is LU id change, then simple actions,
    // then mover, and that order is kept when iterating.
    public void configurePlugins() {
        plugins = new LinkedHashMap<>();
        if (isLuIdChangePossible()) addPlugin(new CsActionLuIdChange());
        if (!simpleActions.isEmpty()) simpleActions.forEach(a -> addPlugin(a));
        if (getMoverPlugin() != null) addPlugin(getMoverPlugin());
    }

    // A slave keeps the master assigned to it. Any other position clears its master. A master then
    // collects the chain of slaves upstream of it.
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

    // Follows inputs upstream while they are slave positions of the same function point. The first
    // input that is not one ends that branch. isSameFunctionPoint must only be true for an
    // AbstractSdxpConveyor, because the input is cast to one.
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

    public void initializeFillLevel() {
        fillLevelPossiblyChanged = false;
        fillLevel = null;
        if (hasFillLevelParam()) {
            fillLevel = new CsFillLevelInfo(this);
            // Cyclic sending runs on a 1000 ms realtime timeout keyed by FILINF. Otherwise changes
            // are tracked.
            if (fillLevelParam.isSendCyclic()) startRealtimeTimeout(1000L, SdxpCsFunction.FILINF.name(), null);
            else trackFillLevelChanged();
            // Sending on any change also needs core notifications, in either mode.
            if (fillLevelParam.isSendOnAnyChange()) core.addNotifier(this);
        }
    }

    public void initializeAreas() {
        areas = new ArrayList<>();
        for (final String group : getGroups()) {
            final SdxpCsArea area = core.getSdxpCsArea(group);
            if (area != null) areas.add(area);
        }
    }

    // The sequence is advanced twice per call: once before the check and once after it is used.
    // Starting from 0, the first id uses 1 and leaves the sequence at 2, and the next uses 3. Past
    // 9999999999 it wraps to 1. With location mark A01, the first id is UNKNOWNA01P1.
    public String generateUnknownLuIdentifier() {
        if (++generatedLuIdSeq > 9999999999L) generatedLuIdSeq = 1;
        return String.format("%s%sP%d", "UNKNOWN", locationMark, generatedLuIdSeq++);
    }

    // Shares the sequence with generateUnknownLuIdentifier, so the numbers of both kinds never
    // repeat each other before the wrap.
    public String generateDuplicateLuIdentifier(final String luId) {
        if (++generatedLuIdSeq > 9999999999L) generatedLuIdSeq = 1;
        return String.format("%s%sP%d", "DUPLICATE", locationMark, generatedLuIdSeq++);
    }

    public int getDefaultTcpConnectionNumber(final SdxpTelegram telegram) {
        // Without a controller, connection 1 is used.
        if (controller != null) return controller.getDefaultTcpConnectionNumber(telegram);
        else return 1;
    }

    public CsTelegramQueue getTelegramQueue(final String telLocMark, final SdxpCsFunction function) {
        return getTelegramQueue(telLocMark, function.name());
    }

    // Queues are created when first needed, one per location mark and function. The size is fixed
    // when the queue is created, so later parameter changes only apply after a reset clears the
    // queues.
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

    public boolean hasOrder() {
        return isExpectedDischarge(getFirstItem());
    }

    @Override public Item getItemById(final String itemId, final boolean trim) {
        final Item item = super.getItemById(itemId, trim);
        // "SFX"-prefixed ids fall back to matching the trailing part of an item id
        if (item == null && itemId.startsWith("SFX")) {
            String lastDigits = itemId.substring("SFX".length());
            if (trim) lastDigits = lastDigits.trim();
            for (final Item other : items) {
                final String otherId = trim ? other.getId().trim() : other.getId();
                // The first item whose id ends with the remaining text wins.
                if (otherId.endsWith(lastDigits)) return other;
            }
        }
        return item;
    }

    @Override public boolean isMfsRelevant() {
        return mfsRelevant || reportingPoint || pointOfInterest || directionMark || actionPoint || hasFillLevelParam() || hasSegmentParameter();
    }

    public boolean isAdditionallyMfsRelevant() {
        // A conveyor at the start or end of a line is always relevant.
        if (inputs.isEmpty() || outputs.isEmpty()) return true;
        if ("expected".equals(luDisappearedExpected)) return true;
        // Being linked to anything other than an SDXP conveyor or a robot also makes it relevant.
        for (final Entity linked : getLinked()) {
            if (!(linked instanceof AbstractSdxpConveyor) && !(linked instanceof Robot)) return true;
        }
        return false;
    }

    public boolean isLocationParameterRelevant() {
        return reportingPoint || pointOfInterest || directionMark || isSegmentPoint();
    }

    public int getTelegramQueueSize(final String key) {
        // A configured acknowledge buffer size of zero or less falls back to 5. Functions not
        // listed here get a queue of size 1.
        if (SdxpCsFunction.RPLEAV.name().equals(key)) return rpParam.getLeaveAckBufferSize() <= 0 ? 5 : rpParam.getLeaveAckBufferSize();
        else if (SdxpCsFunction.LUDISA.name().equals(key)) return commPointParam.getLudisaAckBufferSize() <= 0 ? 5 : commPointParam.getLudisaAckBufferSize();
        else if (SdxpCsFunction.POIINF.name().equals(key)) return poiParam.getPoiinfAckBufferSize() <= 0 ? 5 : poiParam.getPoiinfAckBufferSize();
        else return 1;
    }

    public boolean isBusy() {
        for (final AbstractCsPlugin plugin : plugins.values()) {
            if (plugin.isBusy()) return true;
        }
        return false;
    }

    // The first matching state decides the colour, so error and busy hide every role colour.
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
        // reportingPoints is null until the reporting point scope has been initialized.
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

    @Override public void fillPolygon(final Graphics g) {
        if (!transparent) {
            Color backgroundColor = getBackgroundColor();
            // A direction mark that also has another role shows both colours, but only when it has
            // inputs or is a virtual reporting point.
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
        // With no input, the side is taken as 1. Sides 0 and 2 put nextColor on the triangle of
        // corners 0, 1 and 3. The polygon needs at least four corners.
        final int linkIn = inputs.isEmpty() ? 1 : CoreUtils.relativePosition(inputs.get(0), this);
        g.setColor(linkIn == 0 || linkIn == 2 ? nextColor : prevColor);
        g.fillPolygon(new int[]{xpointsi[0], xpointsi[1], xpointsi[3]}, new int[]{ypointsi[0], ypointsi[1], ypointsi[3]}, 3);
        g.setColor(linkIn == 0 || linkIn == 2 ? prevColor : nextColor);
        g.fillPolygon(new int[]{xpointsi[1], xpointsi[2], xpointsi[3]}, new int[]{ypointsi[1], ypointsi[2], ypointsi[3]}, 3);
    }

    public void initializeDrawDetails() {
        drawDetails = new ArrayList<>();
        final String sensorsDetails = sensors.toDetailsDrawString();
        if (!sensorsDetails.isEmpty()) drawDetails.add("[" + sensorsDetails + "]");
        // plugins is null when this runs before configurePlugins, and actions are then left out.
        if (plugins != null) {
            // Unnamed actions and the built-in LU id change action are not shown.
            final String actionNames = getActions().stream().map(a -> a.getName()).filter(n -> !StringUtils.isEmpty(n) && !CsActionLuIdChange.NAME.equals(n)).collect(Collectors.joining("|"));
            if (!actionNames.isEmpty()) drawDetails.add("[" + actionNames + "]");
        }
        if (flowDistributor.hasProjectLogic()) drawDetails.add("[projectLogic]");
        // Null, not empty, marks that there is nothing to draw.
        if (drawDetails.isEmpty()) drawDetails = null;
    }
}
