/*
 * Models one conveyor of a bin conveyor system inside a function point. It decides which bins may
 * enter, which output port each bin leaves by, and when a bin is redirected to an alternate,
 * original or overflow direction. On reset it collects the other conveyors of its function point
 * from the bin controller into the directions map, and the later occupancy, routing and overflow
 * checks read that map, so onReset must run before the simulation uses it. Bins carry their
 * routing state as tags: on input the conveyor counts them per scanner for the mix ratio, clears
 * their tags when they come from outside the function point, and sends a TT13 completion when a
 * bin reaches its target direction. TT13 and TT39 telegrams split the barcode into 20-character
 * stripes and go out through the controller, while each movement or error change rewrites the
 * function point status over OPC UA.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.OccupancyNotificationEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;
import com.dalmelix.simulation.telegrams.ngkp.TT39;
import com.dalmelix.simulation.telegrams.ngkp.TT39Stripe;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

public class BinConveyor extends AbstractConveyor implements IFillingStateGroupable, IOpcuaHandler, IDeleteTelegramSender {

    private static final long serialVersionUID = 1L;

    /**
     * Pads a function point number to at least three digits, so 7 becomes "007" while 1234 stays
     * "1234"; used by getFormattedFunctionPoint.
     */
    protected static final DecimalFormat formatter = new DecimalFormat("000"); //$NON-NLS-1$

    @RuntimeState
    @PropertyTooltip("(TT39) behaviour in case of traffic jams:<br>true to interpret the priority values as mix ratio values,<br>false for the priority values as way control priorities")
    protected boolean mixRatio;

    @RuntimeState
    @PropertyTooltip("(TT39) mix ratio: number of bins to allow in from scanner 1<br>way control: priority of bin at scanner 1")
    protected int priority1;

    @RuntimeState
    @PropertyTooltip("(TT39) mix ratio: number of bins to allow in from scanner 2<br>way control: priority of bin at scanner 2")
    protected int priority2;

    @RuntimeState
    @PropertyTooltip("(TT39) mix ratio: number of bins to allow in from scanner 3<br>way control: priority of bin at scanner 3")
    protected int priority3;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("true to ignore bin priority changed dynamically on receiving TT39")
    protected boolean skipPriorities;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("conveyor system number")
    protected int binSystem;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("function point number / station number")
    protected int functionPointNumber;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("direction number (e.g. 11, 21, 13, etc.)")
    protected int directionNumber;

    @PropertyTooltip("optional reference to filling state group defined in the BinController <b>fillingStates</b> list")
    protected String fillingStateGroup;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("does the conveyor reply to occupancy status requests if empty")
    protected boolean emptyReply;

    /**
     * binId through binSizez are edited in the Defaults property group and copied back by
     * onPropertiesChanged; onLoad replaces a size of exactly zero with 0.6, 0.4 or 0.2.
     */
    protected String binId;
    protected int binType;
    protected double binSizex;
    protected double binSizey;
    protected double binSizez;

    // for validation
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int binWidth;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int binLength;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int binHeight;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int binWeight;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected double binRotation;

    @PropertyTooltip("list of routing strategies used to decide on output port for a pallet")
    protected List<BinRoutingStrategy> routingStrategies;

    @JsonInclude(JsonInclude.Include.ALWAYS)
    @PropertyTooltip("list of strategies used to influence the decision when to activate overflow mode for a bin")
    protected List<BinOverflowStrategy> overflowStrategies;

    @PropertyTooltip("optional list of additional logical overlays (overlapping conveyors) for this physical conveyor")
    protected List<BinOverlay> overlays;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("MFS: force recomputation of route if TU deviates from its planned route if reported here")
    protected boolean mfsRecomputeRouteWhenDeviated;

    @PropertyTooltip("MFS: set to true if noreads and noscans should trigger a booking in MFS which means WMS will be informed")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean mfsForceNoReadBooking;

    //
    // required state
    //

    protected transient Map<Integer, BinConveyor> directions;

    /**
     * Maps a direction number to each conveyor reachable from this one by following outputs inside
     * the same function point, this conveyor included. It is rebuilt in onReset, and
     * checkDirection treats a target missing from it like an occupied one. A conveyor without a
     * direction in this function point is stored under key 0.
     */
    protected transient Map<Integer, BinConveyor> reachableDirections;

    /**
     * Conveyors of this function point whose outputs leave it, as decided by isFunctionPointExit;
     * collected in onReset from the controller's entities.
     */
    protected transient Set<BinConveyor> exits;

    /**
     * Bins admitted from scanners 1, 2 and 3 since the last mix-ratio reset; incremented and reset
     * in updatePriorityStrategies, compared with priority1 to priority3 in isCounterComplete, and
     * zeroed on reset.
     */
    protected transient int counter1;
    protected transient int counter2;
    protected transient int counter3;

    /**
     * Bin controller for binSystem, looked up in onReset. When it is null, telegrams are only
     * logged as errors, filling-state, occupancy and error notifications are skipped, and OPC UA
     * updates are off.
     */
    protected transient BinController controller;

    /**
     * Set through setDeleteNotification and cleared on reset; when true, a bin handed to a null
     * output in onOutput produces a TT13 deletion telegram.
     */
    protected transient boolean deleteNotification;

    /**
     * mechanicalName followed by a dot, built in onReset and appended to the system and panel
     * prefixes to form this function point's OPC UA node path.
     */
    protected transient String opcuaFunctionPointPrefix;

    /**
     * Set by readyForInput when it refuses a bin only because another input is about to finish
     * receiving; the next onTrigger clears it and calls triggerInputs so the inputs are asked
     * again.
     */
    @RuntimeState
    protected transient boolean delayedReadyForInput;

    /**
     * Defaults give one catch-all routing strategy to port 0, one catch-all overflow strategy,
     * mix-ratio mode with a 1:1:1 ratio and all numbers at 0, which keeps the conveyor out of any
     * function point until it is configured.
     */
    public BinConveyor() {
        super();
        sizex = 0.8;
        sizey = 0.8;
        sizez = 1.0;
        transferSpeed = 0.6;
        transferDelay0 = 0;
        transferDelay1 = 0;
        transferDelay2 = 0;

        defaultOutputPort = 0;
        routingStrategies = new ArrayList<>();
        routingStrategies.add(new BinRoutingStrategy("*", 0));
        overflowStrategies = new ArrayList<>();
        overflowStrategies.add(new BinOverflowStrategy("*", "*"));
        overlays = new ArrayList<>();

        mixRatio = true;
        priority1 = 1;
        priority2 = 1;
        priority3 = 1;
        skipPriorities = false;

        binSystem = 0;
        functionPointNumber = 0;
        directionNumber = 0;

        fillingStateGroup = ""; //$NON-NLS-1$
        emptyReply = false;

        binId = "Bin"; //$NON-NLS-1$
        binType = 1001;
        binSizex = 0.6;
        binSizey = 0.4;
        binSizez = 0.2;
        binWidth = 0;
        binLength = 0;
        binHeight = 0;
        binWeight = 0;
        binRotation = 0d;

        mfsForceNoReadBooking = false;
    }

    /**
     * After the base load, restores the constructor defaults for fields the loaded data leaves
     * null or at zero, so later code can iterate overlays and strategies and compare
     * fillingStateGroup without null checks.
     */
    @Override
    public void onLoad() {
        super.onLoad();

        if (overlays == null) {
            overlays = new ArrayList<>();
        }
        if (fillingStateGroup == null) {
            fillingStateGroup = ""; //$NON-NLS-1$
        }

        if (binSizex == 0d) {
            binSizex = 0.6;
        }
        if (binSizey == 0d) {
            binSizey = 0.4;
        }
        if (binSizez == 0d) {
            binSizez = 0.2;
        }

        if (overflowStrategies == null) {
            overflowStrategies = new ArrayList<>();
            overflowStrategies.add(new BinOverflowStrategy("*", "*"));
        }

        if (routingStrategies == null) {
            routingStrategies = new ArrayList<>();
            routingStrategies.add(new BinRoutingStrategy("*", 0));
        }
    }

    /**
     * Publishes each field to the editor property store under its group. onPropertiesChanged reads
     * the same keys back, so a new editable field needs an entry with the same key and type in
     * both methods.
     */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setBooleanProperty("mixRatio", mixRatio, "Conveyor"); //$NON-NLS-1$
        setIntegerProperty("priority1", priority1, 0, "Conveyor"); //$NON-NLS-1$
        setIntegerProperty("priority2", priority2, 0, "Conveyor"); //$NON-NLS-1$
        setIntegerProperty("priority3", priority3, 0, "Conveyor"); //$NON-NLS-1$
        setBooleanProperty("skipPriorities", skipPriorities, "Conveyor"); //$NON-NLS-1$

        setIntegerProperty("binSystem", binSystem, 0, "Material Flow Point"); //$NON-NLS-1$
        setIntegerProperty("functionPointNumber", functionPointNumber, 0, "Material Flow Point"); //$NON-NLS-1$
        setIntegerProperty("directionNumber", directionNumber, 0, "Material Flow Point"); //$NON-NLS-1$
        setStringProperty("fillingStateGroup", fillingStateGroup, "Material Flow Point"); //$NON-NLS-1$
        setBooleanProperty("emptyReply", emptyReply, "Material Flow Point"); //$NON-NLS-1$

        setStringProperty("binId", binId, "Defaults"); //$NON-NLS-1$
        setIntegerProperty("binType", binType, "Defaults"); //$NON-NLS-1$
        setDoubleProperty("binSizex", binSizex, 0.1, "Defaults"); //$NON-NLS-1$
        setDoubleProperty("binSizey", binSizey, 0.1, "Defaults"); //$NON-NLS-1$
        setDoubleProperty("binSizez", binSizez, 0.1, "Defaults"); //$NON-NLS-1$

        setIntegerProperty("binWidth", binWidth, "Defaults"); //$NON-NLS-1$
        setIntegerProperty("binLength", binLength, "Defaults"); //$NON-NLS-1$
        setIntegerProperty("binHeight", binHeight, "Defaults"); //$NON-NLS-1$
        setIntegerProperty("binWeight", binWeight, "Defaults"); //$NON-NLS-1$
        setDoubleProperty("binRotation", binRotation, "Defaults"); //$NON-NLS-1$

        setListProperty("routingStrategies", routingStrategies, "Material Flow Point", createPojoListProperty(BinRoutingStrategy.class)); //$NON-NLS-1$
        setListProperty("overflowStrategies", overflowStrategies, "Material Flow Point", createPojoListProperty(BinOverflowStrategy.class)); //$NON-NLS-1$
        setListProperty("overlays", overlays, "Material Flow Point", createPojoListProperty(BinOverlay.class)); //$NON-NLS-1$

        setBooleanProperty("mfsRecomputeRouteWhenDeviated", mfsRecomputeRouteWhenDeviated, "Material Flow Point"); //$NON-NLS-1$
        setBooleanProperty("mfsForceNoReadBooking", mfsForceNoReadBooking, "Material Flow Point"); //$NON-NLS-1$
    }

    /**
     * Copies the edited properties back into the fields before the base class handler runs. The
     * list properties replace the strategy and overlay lists as a whole.
     */
    @Override
    public void onPropertiesChanged() {
        mixRatio = getBooleanProperty("mixRatio"); //$NON-NLS-1$
        priority1 = getIntegerProperty("priority1"); //$NON-NLS-1$
        priority2 = getIntegerProperty("priority2"); //$NON-NLS-1$
        priority3 = getIntegerProperty("priority3"); //$NON-NLS-1$
        skipPriorities = getBooleanProperty("skipPriorities"); //$NON-NLS-1$

        binSystem = getIntegerProperty("binSystem"); //$NON-NLS-1$
        functionPointNumber = getIntegerProperty("functionPointNumber"); //$NON-NLS-1$
        directionNumber = getIntegerProperty("directionNumber"); //$NON-NLS-1$
        fillingStateGroup = getStringProperty("fillingStateGroup"); //$NON-NLS-1$
        emptyReply = getBooleanProperty("emptyReply"); //$NON-NLS-1$

        binId = getStringProperty("binId"); //$NON-NLS-1$
        binType = getIntegerProperty("binType"); //$NON-NLS-1$
        binSizex = getDoubleProperty("binSizex"); //$NON-NLS-1$
        binSizey = getDoubleProperty("binSizey"); //$NON-NLS-1$
        binSizez = getDoubleProperty("binSizez"); //$NON-NLS-1$

        binWidth = getIntegerProperty("binWidth"); //$NON-NLS-1$
        binLength = getIntegerProperty("binLength"); //$NON-NLS-1$
        binHeight = getIntegerProperty("binHeight"); //$NON-NLS-1$
        binWeight = getIntegerProperty("binWeight"); //$NON-NLS-1$
        binRotation = getDoubleProperty("binRotation"); //$NON-NLS-1$

        routingStrategies = getListProperty("routingStrategies", BinRoutingStrategy.class); //$NON-NLS-1$
        overflowStrategies = getListProperty("overflowStrategies", BinOverflowStrategy.class); //$NON-NLS-1$
        overlays = getListProperty("overlays", BinOverlay.class); //$NON-NLS-1$

        mfsRecomputeRouteWhenDeviated = getBooleanProperty("mfsRecomputeRouteWhenDeviated"); //$NON-NLS-1$
        mfsForceNoReadBooking = getBooleanProperty("mfsForceNoReadBooking"); //$NON-NLS-1$

        super.onPropertiesChanged();
    }

    /**
     * Gives the copy its own routing and overflow strategy lists, so adding or removing entries on
     * one entity leaves the other's list unchanged; the strategy objects themselves are shared. On
     * failure the error is logged and null is returned.
     */
    @Override
    public Object clone() {
        try {
            BinConveyor entity = (BinConveyor)super.clone();
            entity.routingStrategies = new ArrayList<>(routingStrategies);
            entity.overflowStrategies = new ArrayList<>(overflowStrategies);
            return entity;
        } catch(Exception e) {
            core.logError(this, "unable to clone entity: " + e, e); //$NON-NLS-1$
            return null;
        }
    }

    @Override
    public String getCategory() {
        return "Bin"; //$NON-NLS-1$
    }

    /**
     * Depth-first walk along outputs, adding each BinConveyor that start considers part of its
     * function point. result doubles as the visited set, so cycles end, and currentNode is added
     * before its outputs are examined.
     */
    protected Set<BinConveyor> reachableConveyorsInFunctionPoint(BinConveyor start, BinConveyor currentNode, Set<BinConveyor> result) {
        result.add(currentNode);
        for (Entity e : currentNode.getOutputs()) {
            if (e instanceof BinConveyor && !result.contains(e) && start.sameFunctionPoint(e)) {
                reachableConveyorsInFunctionPoint(start, (BinConveyor)e, result);
            }
        }
        return result;
    }

    /**
     * Rebuilds all runtime state before the base reset. With a controller and any of binSystem,
     * functionPointNumber or directionNumber set, each controller BinConveyor with a non-zero
     * function point and direction that belongs to this function point, directly or through an
     * overlay, is stored under its direction for this function point. Two conveyors with the same
     * direction leave only the one iterated later.
     */
    @Override
    public void onReset() {
        directions = new HashMap<>();
        exits = new HashSet<>();
        counter1 = 0;
        counter2 = 0;
        counter3 = 0;

        controller = CoreUtils.getBinController(core, binSystem);
        deleteNotification = false;

        if (controller != null && (binSystem != 0 || functionPointNumber != 0 || directionNumber != 0)) {
            for (Entity entity : controller.getEntities()) {
                if (entity instanceof BinConveyor) {
                    BinConveyor conveyor = (BinConveyor)entity;
                    if (conveyor.getFunctionPointNumber() != 0 && conveyor.getDirectionNumber() != 0 && conveyor.isFunctionPoint(functionPointNumber)) {
                        directions.put(conveyor.getDirection(functionPointNumber), conveyor);
                        if (conveyor.isFunctionPointExit(functionPointNumber)) {
                            exits.add(conveyor);
                        }
                    }
                }
            }
        }

        delayedReadyForInput = false;

        // reachableDirections is built after directions. For example, conveyor 11 feeding 12,
        // which feeds 13 in the same function point, yields keys 11, 12 and 13 when started at 11.
        reachableDirections = new HashMap<>();
        reachableConveyorsInFunctionPoint(this, this, new HashSet<>()).forEach(bc -> reachableDirections.put(bc.getDirection(functionPointNumber), bc));

        opcuaFunctionPointPrefix = mechanicalName + "."; //$NON-NLS-1$

        super.onReset();
    }

    /**
     * Registers this conveyor as an observer of every other direction conveyor it is not wired to
     * directly, so that their state changes are reported to it. The loop reads directions, so
     * onReset must have filled it before start.
     */
    @Override
    public void onStarted() {
        super.onStarted();

        for (BinConveyor conveyor : directions.values()) {
            if (conveyor != this && !inputs.contains(conveyor) && !outputs.contains(conveyor)) {
                conveyor.addObserver(this);
            }
        }
    }

    /**
     * Removes the scan, routing, overflow and measurement tags read elsewhere in this class, so a
     * bin entering another function point is routed only by tags set there.
     */
    public void clearScanTags(Bin bin) {
        bin.delTag("functionPoint"); //$NON-NLS-1$
        bin.delTag("functionPointNo"); //$NON-NLS-1$
        bin.delTag("scanner"); //$NON-NLS-1$
        bin.delTag("barcode"); //$NON-NLS-1$
        bin.delTag("nodata"); //$NON-NLS-1$
        bin.delTag("noread"); //$NON-NLS-1$
        bin.delTag("wrongread"); //$NON-NLS-1$
        bin.delTag("noscan"); //$NON-NLS-1$
        bin.delTag("nopair"); //$NON-NLS-1$
        bin.delTag("moveup"); //$NON-NLS-1$
        bin.delTag("conturError"); //$NON-NLS-1$
        bin.delTag("weightError"); //$NON-NLS-1$
        bin.delTag("forceMode"); //$NON-NLS-1$
        bin.delTag("direction"); //$NON-NLS-1$
        bin.delTag("overflow"); //$NON-NLS-1$
        bin.delTag("originalDirection"); //$NON-NLS-1$
        bin.delTag("alternateDirection"); //$NON-NLS-1$
        bin.delTag("overflowDirection"); //$NON-NLS-1$
        bin.delTag("defaultOverflowDirection"); //$NON-NLS-1$
        bin.delTag("allowOverflow"); //$NON-NLS-1$
        bin.delTag("detectedLength"); //$NON-NLS-1$
        bin.delTag("detectedWidth"); //$NON-NLS-1$
        bin.delTag("detectedHeight"); //$NON-NLS-1$
        bin.delTag("detectedWeight"); //$NON-NLS-1$
        bin.delTag("sendCompletion"); //$NON-NLS-1$
        bin.delTag("overflowTimeout"); //$NON-NLS-1$
        bin.delTag("pairTimeout"); //$NON-NLS-1$
        bin.delTag("sendContour"); //$NON-NLS-1$
        bin.delTag("sendTuType"); //$NON-NLS-1$
        bin.delTag("specialHandling1"); //$NON-NLS-1$
        bin.delTag("specialHandling2"); //$NON-NLS-1$
        bin.delTag("specialHandling3"); //$NON-NLS-1$
        bin.delTag("notificationTimeout"); //$NON-NLS-1$
    }

    /**
     * Order matters here. The ratio counters are updated first. Then a bin coming from outside
     * this function point loses its TT13 order and scan tags. Only after that are the remaining
     * tags evaluated for completion and overflow.
     */
    @Override
    public void onInput(Entity input, Item item) {
        super.onInput(input, item);
        Bin bin = (Bin)item;

        updatePriorityStrategies(input, item);

        if (!sameFunctionPoint(input)) {
            core.logInfo(this, "bin " + bin + " has left function point, clear all data");
            bin.setTT13(null);
            clearScanTags(bin);
        }

        int scanner = bin.getIntegerTag("scanner"); //$NON-NLS-1$
        // A TT13 completion is sent only for a scanned bin marked sendCompletion and not marked
        // moveup, and only when this conveyor is its target direction in the function point where
        // it was scanned.
        if (scanner != 0) {

            boolean sendCompletion = bin.getBooleanTag("sendCompletion"); //$NON-NLS-1$
            if (sendCompletion) {
                boolean moveup = bin.getBooleanTag("moveup"); //$NON-NLS-1$
                if (!moveup) {

                    int fpNo = bin.getIntegerTag("functionPointNo"); //$NON-NLS-1$
                    int direction = bin.getIntegerTag("direction"); //$NON-NLS-1$
                    if (direction != 0 && isDirection(fpNo, direction)) {

                        handleCompletion(bin);

                        // A bin whose target matched through an overlay function point rather than
                        // this conveyor's main one has its scan tags dropped after completion; for
                        // the main function point they stay on the bin.
                        if (fpNo != functionPointNumber) { // clear scan tags
                            clearScanTags(bin);
                        }
                    }
                }
            }
        }

        // A positive overflowTimeout asks for a trigger of this conveyor with that timeout, so
        // onTrigger runs again once overflowTimeoutElapsed can become true for the bin.
        int overflowTimeout = bin.getIntegerTag("overflowTimeout"); //$NON-NLS-1$
        if (overflowTimeout > 0) {
            triggerEntity(this, overflowTimeout);
        }

        // check filling state
        if (controller != null && !fillingStateGroup.isEmpty()) {
            // The filling state is recalculated only when the bin crosses a group boundary; a move
            // between two conveyors of the same group leaves it unchanged.
            if (!sameFillingStateGroup(input)) {
                controller.handleFillingState(fillingStateGroup);
            }
        }

        // Every input, start of input, start of output and output rewrites the OPC UA status,
        // since each of them can change the transfer, error or waiting state reported there.
        handleOpcuaStatusUpdate();
    }

    /**
     * A null output is treated as the bin leaving; only then, and only with deleteNotification set
     * and a controller present, is a deletion telegram sent.
     */
    @Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);

        if (controller != null) {
            Bin bin = (Bin)item;

            // send deletion notification if configured
            if (deleteNotification && output == null) {
                handleDeletion(bin);
            }

            // check filling state
            if (!fillingStateGroup.isEmpty()) {
                if (!sameFillingStateGroup(output)) {
                    controller.handleFillingState(fillingStateGroup);
                }
            }

            // reply to empty status update request
            if (emptyReply) {
                controller.handleOccupancyReply(0);
            }
        }

        handleOpcuaStatusUpdate();
    }

    @Override
    public void onStartInput(Entity input, Item item) {
        super.onStartInput(input, item);
        handleOpcuaStatusUpdate();
    }

    @Override
    public void onStartOutput(Entity output, Item item) {
        super.onStartOutput(output, item);
        handleOpcuaStatusUpdate();
    }

    /**
     * Selects an alternate direction for the bin if its direction is occupied or not reachable.
     */
    private boolean checkDirection(int direction, Bin bin) {
        // check alternate direction
        if (isOccupied(direction) || !reachableDirections.containsKey(direction)) {
            // Only a direction that is occupied or not reachable from here is replaced. The result
            // is true only when an alternate was found and written to the direction tag, which the
            // caller then reads again.
            int alternateDirection = computeAlternateDirection(bin);
            if (alternateDirection != -1) {
                core.logInfo(this, "direction " + direction + " for bin " + bin + " is occupied, select alternate direction " + alternateDirection);
                direction = alternateDirection;
                bin.setIntegerTag("direction", direction); //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    /**
     * Each trigger first releases a delayed input request. For a resting, scanned bin that can
     * still be redirected, it then tries the alternate, original, overflow and default overflow
     * directions in turn, each only while the current choice is blocked, before the base class
     * handling runs.
     */
    @Override
    public void onTrigger(Entity from) {
        if (delayedReadyForInput) {
            delayedReadyForInput = false;
            triggerInputs();
        }
        if (!isError() && hasItem()) {
            Bin bin = (Bin)getFirstItem();

            if (canChangeDirection(bin)) {

                int direction = bin.getIntegerTag("direction"); //$NON-NLS-1$
                // Alternates are tried only for a bin that actually carries a direction tag.
                if (bin.hasTag("direction") && checkDirection(direction, bin)) { //$NON-NLS-1$
                    direction = bin.getIntegerTag("direction"); //$NON-NLS-1$
                }

                // check original direction
                if (isOccupied(direction) && bin.hasTag("originalDirection")) {
                    // The original direction is restored only when the current one is occupied,
                    // and it is set even if it is occupied too; the overflow checks below then
                    // test it again.
                    int oDirection = bin.getIntegerTag("originalDirection"); //$NON-NLS-1$
                    if (oDirection != direction) {
                        core.logInfo(this, "direction " + direction + " for bin " + bin + " is occupied, try original direction " + oDirection);
                        direction = oDirection;
                        bin.setIntegerTag("direction", direction); //$NON-NLS-1$
                    }
                }

                // check overflow direction
                if (isOccupied(direction)) {
                    // An overflow redirection also sets the overflow tag. For example, with target
                    // 12 occupied, overflowDirection 19, overflow allowed and the timeout elapsed,
                    // the direction tag becomes 19.
                    int overflowDirection = computeOverflowDirection(bin);
                    if (overflowDirection != -1) {
                        core.logInfo(this, "direction " + direction + " for bin " + bin + " is occupied, select overflow direction " + overflowDirection);
                        direction = overflowDirection;
                        bin.setIntegerTag("direction", direction); //$NON-NLS-1$
                        bin.setBooleanTag("overflow", true); //$NON-NLS-1$
                    }
                }

                // check default overflow direction
                if (isOccupied(direction)) {
                    // The default overflow direction is the last resort and additionally needs
                    // allowDefaultOverflow on the bin.
                    int overflowDirection = computeDefaultOverflowDirection(bin);
                    if (overflowDirection != -1) {
                        core.logInfo(this, "direction " + direction + " for bin " + bin + " is occupied, select default overflow direction " + overflowDirection);
                        direction = overflowDirection;
                        bin.setIntegerTag("direction", direction); //$NON-NLS-1$
                        bin.setBooleanTag("overflow", true); //$NON-NLS-1$
                    }
                }
            }
        }

        super.onTrigger(from);
    }

    /**
     * Checks whether it is possible to change the destination direction of the bin: the bin is not moving, has been scanned,
     * has not reached its direction yet and is neither marked as NOPAIR nor MOVEUP.
     */
    public boolean canChangeDirection(Bin bin) {
        if (bin.isMoving()) {
            return false;
        }
        // Example: a scanned bin with direction 13 sitting on the conveyor whose direction is 13
        // is already at its target, so the result is false; on conveyor 11 the same bin gives true
        // unless nopair or moveup is set.
        int fpNo = bin.getIntegerTag("functionPointNo"); //$NON-NLS-1$
        int direction = bin.getIntegerTag("direction"); //$NON-NLS-1$
        if (!isDirection(fpNo, direction) && bin.getIntegerTag("scanner") != 0) { //$NON-NLS-1$
            if (!bin.getBooleanTag("nopair") && !bin.getBooleanTag("moveup")) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first valid alternate direction for a bin
     */
    public int computeAlternateDirection(Bin bin) {
        // The alternateDirection tag is an int array tried in order. For example, with [0, 14,
        // 15], 0 is skipped and 14 is returned unless it is unknown, a scanner of this function
        // point or occupied; in that case 15 is checked. -1 means none qualifies, including when
        // the tag is absent.
        int[] alternateDirections = (int[])bin.getTag("alternateDirection"); //$NON-NLS-1$
        if (alternateDirections != null) {
            for (int alternateDirection : alternateDirections) {
                if (alternateDirection > 0 && directionExists(alternateDirection) && !isScannerInFunctionPoint(alternateDirection) && !isOccupied(alternateDirection)) {
                    return alternateDirection;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the overflow direction for a bin if it is valid
     */
    public int computeOverflowDirection(Bin bin) {
        int overflowDirection = bin.getIntegerTag("overflowDirection"); //$NON-NLS-1$
        // All four conditions must hold: overflow is allowed on the bin, its overflow timeout has
        // elapsed, the direction is known to this conveyor, and the direction is not a scanner of
        // this function point.
        return (allowOverflow(bin) && overflowTimeoutElapsed(bin) && directionExists(overflowDirection) && !isScannerInFunctionPoint(overflowDirection)) ? overflowDirection : -1;
    }

    /**
     * Returns the default overflow direction for a bin if it is valid
     */
    public int computeDefaultOverflowDirection(Bin bin) {
        int defaultOverflowDirection = bin.getIntegerTag("defaultOverflowDirection"); //$NON-NLS-1$
        // Same test as computeOverflowDirection, with allowDefaultOverflow added and the
        // defaultOverflowDirection tag as the target.
        return (allowOverflow(bin) && overflowTimeoutElapsed(bin) && allowDefaultOverflow(bin) && directionExists(defaultOverflowDirection) && !isScannerInFunctionPoint(defaultOverflowDirection)) ? defaultOverflowDirection : -1;
    }

    /**
     * Sends the occupancy notification and schedules the next one
     */
    public void onOccupancyNotification(Bin bin, int timeout) {

        // check for outdated timeouts
        if (!hasItem(bin) || bin.isMoving()) {
            // An event from an earlier visit is recognised by the bin no longer being here or
            // already moving. Returning without rescheduling ends that notification chain.
            core.logInfo(this, "ignore outdated occupancy notification for bin " + bin); //$NON-NLS-1$
            return;
        }
        core.logInfo(this, "handle occupancy notification for bin " + bin); //$NON-NLS-1$

        String barcode = bin.getStringTag("barcode"); //$NON-NLS-1$

        boolean waitingForOrder = isWaitingForOrder(bin);
        TT39 tt39 = new TT39();
        TT39Stripe stripe = null;
        int index = 0;
        // Builds one stripe per 20 barcode characters. Each chunk with more to follow gets 's' and
        // '+'; the final chunk is padded to 20 and gets 'S' and '-'. For example, a 45-character
        // barcode fills three stripes holding 20, 20 and 5 padded characters, while exactly 20
        // characters fit one stripe.
        do {
            stripe = tt39.getStripes()[index++]; // index after
            stripe.setFunctionPoint(getFormattedFunctionPoint());
            stripe.setAcknowledge(231); // error free

            stripe.getAcknowledgeExtensions()[0] = !waitingForOrder; // bit 0xf1 -- bin is available for processing
            stripe.getAcknowledgeExtensions()[1] = waitingForOrder; // bit 0xf2 -- bin is waiting for an order

            if (barcode.length() > 20) {
                stripe.setBarcode(barcode.substring(0, 20));
                stripe.setDataFieldIdentifier('s');
                stripe.setTelegramDetail('+');
                barcode = barcode.substring(20);
            } else {
                stripe.setBarcode(getFormattedBarcode(barcode));
                stripe.setDataFieldIdentifier('S');
                stripe.setTelegramDetail('-');
                break;
            }
        } while(true);

        sendTT39(tt39);

        // reschedule event timeouter
        OccupancyNotificationEvent event = new OccupancyNotificationEvent();
        // The next notification is queued timeout times 100 after now, so timeout 50 gives
        // core.now() + 5000. The same timeout is carried forward, so the cycle repeats while the
        // bin stays and rests here.
        event.setTime(core.now() + (timeout * 100L));
        event.setConveyor(this);
        event.setBin(bin);
        event.setTimeout(timeout);
        core.addEvent(event);
    }

    /**
     * Check whether this conveyor is waiting for an order
     */
    public boolean isWaitingForOrder(Bin bin) {
        // A bin counts as waiting only without a TT13 order, only when its direction tag equals
        // this conveyor's main direction (overlays are not considered), and only on conveyors
        // other than the three transfer point types below.
        if (bin.getTT13() != null) {
            return false;
        }
        if (bin.getIntegerTag("direction") != directionNumber) { //$NON-NLS-1$
            return false;
        }
        if (this instanceof BinSRMTransferPoint) {
            return false;
        }
        if (this instanceof BinNavetteTransferpoint) {
            return false;
        }
        if (this instanceof BinSCSTransferPoint) {
            return false;
        }
        return true;
    }

    /**
     * Sends a TT39 status response for a status request
     */
    public void handleStatusRequest(TT39Stripe request) {
        core.logInfo(this, "handle status request"); //$NON-NLS-1$

        // When there is no bin, or no barcode tag, the loop stops after one stripe that carries
        // only the function point, the request's order and the acknowledge.
        Bin bin = (Bin)getFirstItem();
        String barcode = bin == null ? null : bin.getStringTag("barcode"); //$NON-NLS-1$

        TT39 tt39 = new TT39();
        TT39Stripe stripe = null;
        int index = 0;
        do {
            stripe = tt39.getStripes()[index++]; // index after
            stripe.setFunctionPoint(getFormattedFunctionPoint());
            stripe.setOrder(request.getOrder());
            stripe.setAcknowledge(231); // error free
            if (bin == null || barcode == null) {
                break;
            }

            boolean waitingForOrder = isWaitingForOrder(bin);
            stripe.getAcknowledgeExtensions()[0] = !waitingForOrder; // bit 0xf1 -- bin is available for processing
            stripe.getAcknowledgeExtensions()[1] = waitingForOrder; // bit 0xf2 -- bin is waiting for an order

            // Barcode splitting matches onOccupancyNotification, except that the request's order
            // is copied into every stripe.
            if (barcode.length() > 20) {
                stripe.setBarcode(barcode.substring(0, 20));
                stripe.setDataFieldIdentifier('s');
                stripe.setTelegramDetail('+');
                barcode = barcode.substring(20);
            } else {
                stripe.setBarcode(getFormattedBarcode(barcode));
                stripe.setDataFieldIdentifier('S');
                stripe.setTelegramDetail('-');
                break;
            }
        } while(true);

        sendTT39(tt39);
    }

    /**
     * Sends the TT13 completion telegram for a bin.
     */
    public void handleCompletion(Bin bin) {
        int direction = bin.getIntegerTag("direction"); //$NON-NLS-1$
        core.logInfo(this, "handle completion for " + bin + " (" + direction + ")"); //$NON-NLS-1$

        // originalDirection is the preferred direction. The third acknowledge extension is set
        // when this conveyor, for the scan function point, is not that direction, for example
        // after an alternate or overflow redirection.
        int preferredDirection = bin.getIntegerTag("originalDirection"); //$NON-NLS-1$
        int fpNo = bin.getIntegerTag("functionPointNo"); //$NON-NLS-1$
        String functionPoint = bin.getStringTag("functionPoint"); //$NON-NLS-1$
        boolean nopair = bin.getBooleanTag("nopair"); //$NON-NLS-1$
        // A bin flagged nopair is reported with the fixed 20-character text NoPair padded with
        // spaces instead of its own barcode.
        String barcode = nopair ? "NoPair              " : bin.getStringTag("barcode"); //$NON-NLS-1$ //$NON-NLS-2$
        boolean contourStripe = bin.getBooleanTag("sendContour");
        int detectedLength = bin.getIntegerTag("detectedLength"); //$NON-NLS-1$
        int detectedWidth = bin.getIntegerTag("detectedWidth"); //$NON-NLS-1$
        int detectedHeight = bin.getIntegerTag("detectedHeight"); //$NON-NLS-1$
        int detectedWeight = bin.getIntegerTag("detectedWeight"); //$NON-NLS-1$
        String detectedOrientation = bin.getStringTag("detectedOrientation"); //$NON-NLS-1$
        int occInfo = bin.getIntegerTag("occInfo"); //$NON-NLS-1$
        boolean sendTuType = bin.getBooleanTag("sendTuType"); //$NON-NLS-1$

        // Barcode stripes use 'b' for continued chunks and 'B' for the last one. Each stripe
        // repeats the function point, the TT13 order if the bin still has one, the reached
        // direction as acknowledge, and the seven error and mode flags.
        TT13 tt13 = new TT13();
        TT13Stripe stripe = null;
        int index = 0;
        do {
            stripe = tt13.getStripes()[index++]; // index after
            stripe.setFunctionPoint(functionPoint);
            if (bin.getTT13() != null) {
                stripe.setOrder(bin.getTT13().getOrder());
                stripe.setOrderExtensions(bin.getTT13().getOrderExtensions());
            }
            stripe.setAcknowledge(direction);
            stripe.getAcknowledgeExtensions()[0] = bin.getBooleanTag("conturError"); //$NON-NLS-1$
            stripe.getAcknowledgeExtensions()[1] = bin.getBooleanTag("weightError"); //$NON-NLS-1$
            stripe.getAcknowledgeExtensions()[2] = !isDirection(fpNo, preferredDirection); // not the preferred direction
            stripe.getAcknowledgeExtensions()[3] = bin.getBooleanTag("forceMode"); //$NON-NLS-1$
            stripe.getAcknowledgeExtensions()[4] = bin.getBooleanTag("nodata"); //$NON-NLS-1$
            stripe.getAcknowledgeExtensions()[5] = bin.getBooleanTag("noread"); //$NON-NLS-1$
            stripe.getAcknowledgeExtensions()[6] = bin.getBooleanTag("noscan"); //$NON-NLS-1$

            if (barcode.length() > 20) {
                stripe.setBarcode(barcode.substring(0, 20));
                stripe.setDataFieldIdentifier('b');
                stripe.setTelegramDetail('+');
                barcode = barcode.substring(20);
            } else {
                stripe.setBarcode(getFormattedBarcode(barcode));
                stripe.setDataFieldIdentifier('B');
                stripe.setTelegramDetail('-');
                break;
            }
        } while(true);

        // A contour stripe follows the last barcode stripe when contour, nopair, TU type or
        // occupancy info must be reported. The previous last stripe's detail is switched to '+' so
        // that it no longer ends the telegram.
        if (contourStripe || nopair || sendTuType || occInfo > 0) {
            stripe = tt13.getStripes()[index - 1];
            stripe.setTelegramDetail('+');

            stripe = tt13.getStripes()[index];
            stripe.setAcknowledge(255); // used to submit dimension data
            stripe.setFunctionPoint(functionPoint);

            stripe.setDataFieldIdentifier('C');
            stripe.setTelegramDetail('-');

            stripe.setLength(detectedLength);
            stripe.setWidth(detectedWidth);
            stripe.setHeight(detectedHeight);
            stripe.setWeight(detectedWeight);
            stripe.setBarcodeCheckResult(getBarcodeCheckResult(bin));
            stripe.setTuOrientation(detectedOrientation);

            stripe.getSpecialInfoFlags2()[0] = nopair; // no complete unit-number / no pair

            // occInfo is split into two bytes: for example, 0x0A03 gives 0x0A for reserve13 and
            // 0x03 for reserve14. Bits above the lower sixteen are dropped.
            stripe.setReserve13((occInfo & 0xff00) >> 8); // occupancy info 1
            stripe.setReserve14(occInfo & 0xff); // occupancy info 2
            if (sendTuType) {
                stripe.setTuTypeID(bin.getType());
            }
        }

        sendTT13(tt13);

        // The order is cleared after sending, so a later completion or deletion telegram for this
        // bin carries no order.
        bin.setTT13(null);
        handleOpcuaStatusUpdate();
    }

    /**
     * Default implementation to retrieve barcode check result flags during completion handling.
     */
    public boolean[] getBarcodeCheckResult(Bin bin) {
        // Returns eight false flags; a subclass can override this to supply the check results
        // written into the contour stripe.
        return new boolean[8];
    }

    /**
     * Generates the TT13 telegram for a deletion event
     */
    public void handleDeletion(Bin bin) {

        // The functionPoint tag names the function point the telegram is reported for. Without it
        // no telegram is built and only a warning is logged, but the OPC UA status is still
        // refreshed.
        String functionPoint = bin.getStringTag("functionPoint"); //$NON-NLS-1$
        if (functionPoint != null) {
            core.logInfo(this, "handle deletion for " + bin); //$NON-NLS-1$

            boolean nopair = bin.getBooleanTag("nopair"); //$NON-NLS-1$
            String barcode = nopair ? "NoPair              " : bin.getStringTag("barcode"); //$NON-NLS-1$ //$NON-NLS-2$

            TT13 tt13 = new TT13();
            TT13Stripe stripe = null;
            int index = 0;
            do {
                stripe = tt13.getStripes()[index++]; // index after
                stripe.setFunctionPoint(functionPoint);
                if (bin.getTT13() != null) {
                    stripe.setOrder(bin.getTT13().getOrder());
                    stripe.setOrderExtensions(bin.getTT13().getOrderExtensions());
                }
                // Unlike handleCompletion, the acknowledge is the fixed 211 rather than the bin's
                // direction, no error flags are set, and no contour stripe follows.
                stripe.setAcknowledge(211);
                if (barcode.length() > 20) {
                    stripe.setBarcode(barcode.substring(0, 20));
                    stripe.setDataFieldIdentifier('b');
                    stripe.setTelegramDetail('+');
                    barcode = barcode.substring(20);
                } else {
                    stripe.setBarcode(getFormattedBarcode(barcode));
                    stripe.setDataFieldIdentifier('B');
                    stripe.setTelegramDetail('-');
                    break;
                }
            } while(true);

            sendTT13(tt13);

            bin.setTT13(null);
        } else {
            core.logWarn(this, "handle deletion for " + bin + ": no deletion telegram possible since not in function point");
        }
        handleOpcuaStatusUpdate();
    }

    /**
     * Updates scanner priority attributes to change the way control logic
     */
    public void handlePriorityUpdate(BinScanner scanner, boolean _mixRatio, int _priority1, int _priority2, int _priority3) {
        // With skipPriorities set, priority updates are ignored entirely. Otherwise a zero
        // priority restores the configured editor value. For example, (true, 3, 0, 0) sets ratio 3
        // for scanner 1 and returns scanners 2 and 3 to their configured values.
        if (!isSkipPriorities()) {
            core.logInfo(this, "handle priority update from " + scanner); //$NON-NLS-1$

            setMixRatio(_mixRatio);

            if (_priority1 != 0) {
                setPriority1(_priority1);
            } else {
                setPriority1(getIntegerProperty("priority1")); //$NON-NLS-1$
            }
            if (_priority2 != 0) {
                setPriority2(_priority2);
            } else {
                setPriority2(getIntegerProperty("priority2")); //$NON-NLS-1$
            }
            if (_priority3 != 0) {
                setPriority3(_priority3);
            } else {
                setPriority3(getIntegerProperty("priority3")); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void onServerReconnect() {
        // Rewrites the full function point status so the values after a new connection match the
        // current simulation state.
        handleOpcuaStatusUpdate();
    }

    /**
     * Updates the values for the function point status word.<br>
     * <br>
     * The values are written directly through the connector API.<br>
     */
    public void handleOpcuaStatusUpdate() {
        // Does nothing unless canHandleOpcuaUpdates passes, which also guarantees the non-null
        // controller and connector used below.
        if (canHandleOpcuaUpdates()) {

            ConnectorOPCUA opcua = controller.getOpcua();

            // cache node information
            String systemNode = controller.getOpcuaSystemPrefix();
            // Node names are built by concatenation: the system prefix, then the panel prefix,
            // then mechanicalName plus a dot, then a leaf name such as Status or ExtendedStatus.
            String panelNode = systemNode + getOpcuaPanelPrefix();
            String functionPointNode = panelNode + opcuaFunctionPointPrefix;

            //
            // write panel information
            //

            opcua.writeSignedByte(panelNode + "Panel.Out", 1); //$NON-NLS-1$
            opcua.writeUnsignedByte(panelNode + "Panel.Status", 1); //$NON-NLS-1$

            opcua.writeUnsignedInt16(functionPointNode + "FpDesk", panel); //$NON-NLS-1$

            // generate function point access status
            boolean _error = false;
            boolean _transfer = false;
            boolean[] extendedStatus = new boolean[16];

            // The status covers the controller's whole group for this function point, not just
            // this conveyor. Any conveyor in error or in transfer affects it, and each scanner
            // fills its own error and waiting bits.
            Set<AbstractConveyor> set = controller.getFunctionPointGroup(functionPointNumber);
            for (AbstractConveyor conveyor : set) {

                if (conveyor.isError()) {
                    _error = true;
                }
                if (conveyor.inTransfer()) {
                    _transfer = true;
                }

                if (conveyor instanceof BinScanner) {
                    BinScanner scanner = (BinScanner)conveyor;

                    // write scanner error status
                    if (scanner.getScannerNumber() == 1) {
                        extendedStatus[0] = scanner.isError(); // BIT1
                        extendedStatus[4] = scanner.isWaitingForOrder(); // BIT5: -- waiting for order
                    } else if (scanner.getScannerNumber() == 2) {
                        extendedStatus[1] = scanner.isError(); // BIT2
                        extendedStatus[5] = scanner.isWaitingForOrder(); // BIT6: -- waiting for order
                    } else if (scanner.getScannerNumber() == 3) {
                        extendedStatus[2] = scanner.isError(); // BIT3
                        extendedStatus[6] = scanner.isWaitingForOrder(); // BIT7: -- waiting for order
                    } else {
                        // Scanners numbered other than 1 to 3 share the fourth error bit and the
                        // eighth waiting bit, and the value from the last one iterated is kept.
                        extendedStatus[3] = scanner.isError(); // BIT4
                        extendedStatus[7] = scanner.isWaitingForOrder(); // BIT8: -- waiting for order
                    }
                }
            }

            // write status
            int status = 3; // ready / automatic
            // Error outranks transfer: a group with one conveyor in error and another in transfer
            // reports 7.
            if (_error) {
                status = 7; // stopped / error
            } else if (_transfer) {
                status = 4; // active
            }

            opcua.writeUnsignedByte(functionPointNode + "Status", status); //$NON-NLS-1$

            // The same status byte also goes into the system-wide ConveyorStatus byte string at
            // the function point's position, but only for numbers 0 to 511; function point 600,
            // for example, is skipped there.
            int index = functionPointNumber;
            if (index >= 0 && index < 512) {
                opcua.writeByteStringAt(systemNode + "ConveyorStatus", (byte)status, index); //$NON-NLS-1$
            }

            // write extended status
            opcua.writeUnsignedInt16FromBits(functionPointNode + "ExtendedStatus", extendedStatus); //$NON-NLS-1$
        }
    }

    /**
     * Checks whether the configuration is valid and enabled to receive opcua updates
     */
    public boolean canHandleOpcuaUpdates() {
        // Requires binSystem, functionPointNumber and a non-empty mechanicalName, then a
        // controller with OPC UA support that supplies a connector.
        if (binSystem == 0 || functionPointNumber == 0 || mechanicalName.isEmpty()) {
            return false;
        }
        if (controller == null || !controller.isOpcuaSupport()) {
            return false;
        }
        ConnectorOPCUA opcua = controller.getOpcua();
        if (opcua == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        // Checks run from hardest to softest: a closed rack location, a blocked item, capacity and
        // transfer state, and then the priority rule of the current mode against other inputs
        // whose front items are ready to be delivered here.
        if (isClosed(input, item)) {
            return false;
        }
        if (blockInput(item)) {
            return false;
        }
        // Without parallelTransfer the conveyor takes a bin only when fully idle. With it, a bin
        // may start entering while the current one is being output.
        if (!parallelTransfer) {
            if (hasItem() || isError() || item.isMoving() || inTransfer()) {
                return false;
            }
        }
        if (parallelTransfer) {
            if ((hasItem() && !inOutputTransfer()) || isError() || item.isMoving() || inInputTransfer()) {
                return false;
            }
        }
        // Way control refuses the bin when another ready input holds an item with a lower priority
        // value, so lower numbers go first. For example, a scanner 1 bin with priority 2 waits for
        // a scanner 2 bin with priority 1. Equal values do not block.
        if (!mixRatio) {
            for (Entity otherInput : getInputs()) {
                if (otherInput == input) {
                    continue;
                }
                Item otherItem = otherInput.getFirstItem();
                if (otherItem != null && otherInput.readyForOutput(this, otherItem)) {

                    if (blockInput(otherItem)) {
                        continue;
                    }

                    if (getPriority(otherItem) < getPriority(item)) {
                        return false;
                    }
                }
            }
        }

        if (mixRatio) {
            for (Entity otherInput : getInputs()) {
                if (otherInput == input) {
                    continue;
                }

                Item otherItem = otherInput.getFirstItem();

                // When the other input is empty but receiving, its incoming item is examined. If
                // that item stops moving within 100 time units, this bin is refused and
                // delayedReadyForInput makes the next trigger ask again.
                if (otherItem == null && otherInput.inInputTransfer()) {
                    otherItem = otherInput.getCurrentInputs().get(0).getFirstItem();

                    // wait for the time when the other conveyor becomes ready for input
                    if (otherItem.isMoving() && otherItem.getMoveStopTime() <= core.now() + 100L) {
                        delayedReadyForInput = true;
                        return false;
                    }
                }

                if (otherItem != null && otherInput.readyForOutput(this, otherItem)) {

                    if (blockInput(otherItem)) {
                        continue;
                    }

                    // A scanner that has used up its share gives way to one that has not. Among
                    // scanners in the same state, the higher priority value wins. For example,
                    // with priorities 2 and 1 and counters 2 and 0, scanner 1 is complete and
                    // scanner 2 is not, so scanner 1's bin is refused.
                    if (isCounterComplete(item) && !isCounterComplete(otherItem)) {
                        return false;
                    } else if (isCounterComplete(item) && isCounterComplete(otherItem) && getPriority(otherItem) > getPriority(item)) {
                        return false;
                    } else if (!isCounterComplete(item) && !isCounterComplete(otherItem) && getPriority(otherItem) > getPriority(item)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the priority setting of an item based on the scanner tag
     */
    public int getPriority(Item item) {
        // An item without scanner 1, 2 or 3 gets priority 0; with its counter also 0,
        // isCounterComplete is true for it.
        int tag = item.getIntegerTag("scanner"); //$NON-NLS-1$
        if (tag == 1) {
            return priority1 == 0 ? 0 : priority1;
        } else if (tag == 2) {
            return priority2 == 0 ? 0 : priority2;
        } else if (tag == 3) {
            return priority3 == 0 ? 0 : priority3;
        }
        return 0;
    }

    /**
     * Returns the ratio counter of the item's scanner, or 0 for items from any other scanner or
     * none.
     */
    public int getCounter(Item item) {
        int tag = item.getIntegerTag("scanner"); //$NON-NLS-1$
        if (tag == 1) {
            return counter1;
        } else if (tag == 2) {
            return counter2;
        } else if (tag == 3) {
            return counter3;
        }
        return 0;
    }

    /**
     * True once the item's scanner has admitted at least its ratio since the last reset; for
     * example, counter1 3 with priority1 3 is complete.
     */
    public boolean isCounterComplete(Item item) {
        return getCounter(item) >= getPriority(item);
    }

    @Override
    public boolean readyForOutput(Entity output, Item item) {
        // A bin not yet at its target is held while that target is occupied and overflow is
        // allowed, leaving onTrigger the chance to redirect it; otherwise the base class decides.
        if (hasItem(item)) {
            Bin bin = (Bin)item;

            int fpNo = item.getIntegerTag("functionPointNo"); //$NON-NLS-1$
            int direction = bin.getIntegerTag("direction"); //$NON-NLS-1$
            if (!isDirection(fpNo, direction)) {
                if (isOccupied(direction) && allowOverflow(bin)) { // check if filled
                    return false;
                }
            }
        }
        return super.readyForOutput(output, item);
    }

    /**
     * Selects the output port for a bin by comparing the direction tag of the bin with the routing strategies.
     */
    @Override
    public int nextOutputPort(Item item) {
        // The first routing strategy whose pattern matches the direction decides. For example,
        // strategies ("11", 1) then ("*", 0) send direction 11 to port 1 and direction 12 to port
        // 0. A matching strategy with a port outside the outputs yields -1 without trying later
        // entries.
        Bin bin = (Bin)item;
        if (bin != null) {
            int direction = bin.getIntegerTag("direction"); //$NON-NLS-1$
            // Direction 0, or this conveyor's own main direction, uses defaultOutputPort instead
            // of the strategies.
            if (direction != 0 && direction != directionNumber) { // use routing strategies
                for (BinRoutingStrategy strategy : routingStrategies) {
                    if (strategy.match(Integer.toString(direction))) {
                        if (strategy.getPort() >= 0 && strategy.getPort() < outputs.size()) {
                            return strategy.getPort();
                        } else {
                            core.logError(this, "invalid output (" + strategy.getPort() + ") port for bin " + bin);
                        }
                        return -1;
                    }
                }
                core.logError(this, "unable to find a valid output port for bin " + bin + " wit direction " + direction);
                return -1;
            } else { // use default output port
                return defaultOutputPort;
            }
        }
        return -1;
    }

    public void sendTT13(TT13 tt13) {
        // Telegrams go out through the bin controller; without one they are only logged as errors,
        // and sendTT39 below behaves the same way.
        if (controller != null) {
            controller.sendTelegram(tt13, this);
        } else {
            core.logError(this, "unable to send telegram, no bin controller found for binSystem " + binSystem + ": " + tt13);
        }
    }

    public void sendTT39(TT39 tt39) {
        if (controller != null) {
            controller.sendTelegram(tt39, this);
        } else {
            core.logError(this, "unable to send telegram, no bin controller found for binSystem " + binSystem + ": " + tt39);
        }
    }

    /**
     * Updates the strategy counter and priority calculation
     */
    public void updatePriorityStrategies(Entity input, Item item) {

        // update ratio counter
        int scanner = item.getIntegerTag("scanner"); //$NON-NLS-1$
        // Called from onInput for every bin, so each arrival from scanners 1 to 3 adds one to that
        // scanner's counter in both modes.
        if (scanner == 1) {
            counter1++;
        } else if (scanner == 2) {
            counter2++;
        } else if (scanner == 3) {
            counter3++;
        }

        // All counters are reset together only when the arriving bin's scanner has reached its
        // ratio and no other waiting input has a front item below its ratio. For example, with
        // priorities 2:1 and counters 2 and 0 after a scanner 1 arrival, a waiting scanner 2 bin
        // prevents the reset. Once that bin enters and counter2 becomes 1, all counters return to
        // 0.
        if (mixRatio) {
            // ratio = (counter >= priority)

            boolean reset = getCounter(item) >= getPriority(item);
            if (reset) {
                for (Entity otherInput : getInputs()) {
                    if (otherInput == input) {
                        continue;
                    }
                    if (!otherInput.hasItem()) {
                        continue;
                    }
                    Item otherItem = otherInput.getFirstItem();
                    int priority = getPriority(otherItem);
                    int counter = getCounter(otherItem);

                    if (counter >= priority) {
                        continue;
                    }

                    // another waiting input has not reached its ratio yet
                    reset = false;
                    break;
                }
            }
            if (reset) {
                counter1 = 0;
                counter2 = 0;
                counter3 = 0;
            }
        }
    }

    @Override
    public String getAliasId() {
        // Alias in the form system/functionPoint/0; for example, binSystem 2 with function point
        // 14 gives "2/14/0", which onDraw shows on the conveyor.
        return binSystem + "/" + functionPointNumber + "/0"; //$NON-NLS-1$
    }

    /**
     * Formats a three digits number with leading 0
     */
    public String getFormattedFunctionPoint() { return getFormattedFunctionPoint(functionPointNumber, 0); }
    /**
     * Three-digit function point followed by the scanner number: (7, 0) gives "0070" and (123, 2)
     * gives "1232".
     */
    public String getFormattedFunctionPoint(int _functionPointNumber, int _scannerNumber) { return formatter.format(_functionPointNumber) + _scannerNumber; }

    public String getFormattedDirection() { return Integer.toString(directionNumber); }

    /**
     * Pads with spaces to the next multiple of 20, so 25 characters give (24 / 20 + 1) * 20 = 40
     * and exactly 20 stay at 20; an empty id becomes 20 spaces. The callers here pass at most 20
     * characters, so they get one 20-character chunk.
     */
    public static String getFormattedBarcode(String id) {
        if (id.isEmpty()) {
            return StringUtils.rightPad("", 20, ' ');
        }
        int paddedLength = ((id.length() -1) / 20 + 1) * 20;
        return StringUtils.rightPad(id, paddedLength, ' ');
    }

    /**
     * A conveyor of function point number leaves it when it has no outputs or any output is not a
     * BinConveyor of that function point. A scanner whose outputs all stay inside also counts as
     * an exit when one of its inputs has number as its main function point.
     */
    public boolean isFunctionPointExit(int number) {
        if (!isFunctionPoint(number)) {
            return false;
        }
        if (getOutputs().isEmpty()) {
            return true;
        }
        for (Entity output : getOutputs()) {
            if (!(output instanceof BinConveyor)) {
                return true;
            }
            BinConveyor other = (BinConveyor)output;
            if (!other.isFunctionPoint(number)) {
                return true;
            }
        }
        // dual purpose scanner possible
        if (this instanceof BinScanner) {
            for (Entity input : getInputs()) {
                if (input instanceof BinConveyor) {
                    BinConveyor other = (BinConveyor)input;
                    if (other.getFunctionPointNumber() == number) { // check for same function point
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves a routing-strategy direction text to the conveyor with that direction in this
     * function point. Wildcards and other non-numeric text fail parsing and give null, as does an
     * unknown number.
     */
    public BinConveyor getDirection(String s) {
        try {
            int direction = Integer.parseInt(s);
            for (BinConveyor conveyor : directions.values()) {
                if (conveyor.isDirection(functionPointNumber, direction)) {
                    return conveyor;
                }
            }
        } catch(Exception e) {
            // not a direction number
        }
        return null;
    }

    /**
     * Matches the main function point and direction first, then each overlay, so one physical
     * conveyor can answer for several function points.
     */
    public boolean isDirection(int functionPoint, int direction) {
        if (getFunctionPointNumber() == functionPoint && getDirectionNumber() == direction) {
            return true;
        }
        for (BinOverlay overlay : overlays) {
            if (overlay.getFunctionPoint() == functionPoint && overlay.getDirection() == direction) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first match wins: the main function point, then overlays in list order. The result is 0
     * when the conveyor is not part of functionPoint.
     */
    public int getDirection(int functionPoint) {
        if (functionPointNumber == functionPoint) { // check main direction first
            return directionNumber;
        }
        for (BinOverlay overlay : overlays) {
            if (overlay.getFunctionPoint() == functionPoint) {
                return overlay.getDirection();
            }
        }
        return 0;
    }

    /**
     * Membership by main number or by any overlay; direction numbers are ignored here.
     */
    public boolean isFunctionPoint(int functionPoint) {
        if (getFunctionPointNumber() == functionPoint) {
            return true;
        }
        for (BinOverlay overlay : overlays) {
            if (overlay.getFunctionPoint() == functionPoint) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both must be BinConveyors of the same bin system. Then it is enough that the main numbers
     * match, that one of this conveyor's overlays has the other's main number, or that one of the
     * other's overlays has this main number; the first and last cases count only when this
     * conveyor has a positive direction.
     */
    public boolean sameFunctionPoint(Entity entity) {
        if (entity instanceof BinConveyor) {
            BinConveyor conveyor = (BinConveyor)entity;
            if (conveyor.getBinSystem() == binSystem) {
                if (conveyor.getFunctionPointNumber() == functionPointNumber) { // check main first
                    if (directionNumber > 0) {
                        return true;
                    }
                }
                if (sameFunctionPoint(getOverlays(), conveyor.getFunctionPointNumber())) {
                    return true;
                }
                // mirror check
                if (sameFunctionPoint(conveyor.getOverlays(), getFunctionPointNumber())) {
                    if (directionNumber > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any overlay in the list belongs to function point number.
     */
    public boolean sameFunctionPoint(List<BinOverlay> _overlays, int number) {
        for (BinOverlay overlay : _overlays) {
            if (overlay.getFunctionPoint() == number) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean sameFillingStateGroup(Entity entity) {
        // Compares group names exactly. An entity that is not groupable, null included, is never
        // in the same group, so transfers to or from it are handled as group changes.
        if (entity instanceof IFillingStateGroupable) {
            IFillingStateGroupable groupable = (IFillingStateGroupable)entity;
            return groupable.getFillingStateGroup().equals(fillingStateGroup);
        }
        return false;
    }

    /**
     * Checks whether the given direction is the direction of this conveyor or one of its overlays
     */
    @Deprecated
    public boolean isDirection(int _direction) {
        // Unlike isDirection(int, int), this ignores function point numbers, so an overlay
        // direction of a different function point also matches.
        if (_direction == directionNumber) {
            return true;
        }
        for (BinOverlay overlay : getOverlays()) {
            if (_direction == overlay.getDirection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the conveyor configured by an overflow strategy for the direction is in error, receiving an item,
     * or holding an item that is not being transferred to the output
     */
    public boolean isOccupied(int direction) {
        // Each overflow strategy whose pattern matches the direction names a conveyor to check.
        // With the default occupation-check entry that is the conveyor of the direction itself;
        // otherwise it is the conveyor of the direction number written there, with unparseable
        // text looked up as -1. For example, a strategy (12, 11) makes 12 occupied while conveyor
        // 11 holds a bin.
        for (BinOverflowStrategy strategy : getOverflowStrategies()) {
            if (strategy.match(Integer.toString(direction))) {
                BinConveyor conveyor;
                if (BinOverflowStrategy.isDefaultEntry(strategy.getOccupationCheck())) {
                    conveyor = getDirections().get(direction);
                } else {
                    conveyor = getDirections().get(IntegerProperty.parseInteger(strategy.getOccupationCheck(), -1));
                }
                // A strategy whose named conveyor is not in directions contributes nothing, and
                // any single busy conveyor is enough to report the direction occupied.
                if (conveyor != null) {
                    if (conveyor.isError()) {
                        return true;
                    }
                    if (conveyor.inInputTransfer()) {
                        return true;
                    }
                    if (conveyor.hasItem() && !conveyor.inOutputTransfer()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks whether overflow is allowed for the bin
     */
    public boolean allowOverflow(Bin bin) {
        return bin.getBooleanTag("allowOverflow"); //$NON-NLS-1$
    }

    /**
     * Checks whether default overflow is allowed for the bin
     */
    public boolean allowDefaultOverflow(Bin bin) {
        return bin.getBooleanTag("allowDefaultOverflow"); //$NON-NLS-1$
    }

    /**
     * Checks whether the bin exceeds the overflow timeout interval
     */
    public boolean overflowTimeoutElapsed(Bin bin) {
        int overflowTimeout = bin.getIntegerTag("overflowTimeout");
        // Compares the simulation time since the bin's last input with its overflowTimeout tag; a
        // timeout of 0 counts as elapsed at once.
        return (core.now() - bin.getLastInputTime()) >= overflowTimeout;
    }

    /**
     * Returns the number of additional virtual conveyors to enter before this conveyor itself.
     */
    public int getDepth() {
        return 0;
    }

    /**
     * Checks whether the mapped direction exists either in the internal map or in the configured routingStrategies
     */
    public boolean directionExists(int direction) {
        // A direction exists if it is a key of directions, appears literally as a routing strategy
        // direction (wildcard patterns do not count), or belongs to any direction conveyor of this
        // function point through an overlay.
        if (directions.containsKey(direction)) {
            return true;
        }
        String str = Integer.toString(direction);
        for (BinRoutingStrategy strategy : routingStrategies) {
            if (str.equals(strategy.getDirection())) {
                return true;
            }
        }
        for (BinConveyor conveyor : directions.values()) {
            if (conveyor.isDirection(functionPointNumber, direction)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the entity mapped to the given direction is a scanner
     */
    public boolean isScanner(int direction) {
        BinConveyor conveyor = directions.get(direction);
        return (conveyor instanceof BinScanner);
    }

    /**
     * Checks whether the entity mapped to the given direction is a scanner inside the configured function point
     */
    public boolean isScannerInFunctionPoint(int direction) {
        // Scanners reached only through an overlay of another function point are still allowed as
        // targets; only a scanner whose main function point is this one is excluded.
        BinConveyor conveyor = directions.get(direction);
        if (conveyor instanceof BinScanner) {
            return conveyor.getFunctionPointNumber() == functionPointNumber;
        }
        return false;
    }

    /**
     * Checks whether the bin on this conveyor has a TT13 order
     */
    public boolean hasOrder() {
        // Drives the second occupied colour in getBackgroundColor.
        Bin bin = (Bin)getFirstItem();
        return bin != null && bin.getTT13() != null;
    }

    public boolean isRelevantRackLocation() {
        // False here, so the rack-location pairing in isClosed, isPairComplete and
        // getRelevantRackLocations takes effect only for conveyors that return true.
        return false;
    }

    /**
     * Counts how many conveyors in the function point are relevant rack location
     */
    public int getRelevantRackLocations() {
        // Counts among the direction conveyors collected in onReset, which can include this
        // conveyor itself.
        int count = 0;
        Collection<BinConveyor> values = directions.values();
        for (BinConveyor conveyor : values) {
            if (conveyor.isRelevantRackLocation()) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when every relevant rack location in the function point holds an item or is receiving
     * one; with no rack locations it is true.
     */
    public boolean isPairComplete() {
        Collection<BinConveyor> values = directions.values();
        for (BinConveyor conveyor : values) {
            if (conveyor.isRelevantRackLocation() && !conveyor.hasItem() && !conveyor.inInputTransfer()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether input is closed because another rack location conveyor holds an item in MOVEUP or NOPAIR condition (missing partner).
     */
    public boolean isClosed(Entity input, Item item) {
        // Applies only to rack-location conveyors. Input from another rack location is always
        // open, and any other input is closed while some rack location of the function point holds
        // an item marked moveup or nopair.
        if (isRelevantRackLocation()) {
            if (input instanceof BinConveyor) {
                BinConveyor conveyor = (BinConveyor)input;
                if (conveyor.isRelevantRackLocation()) {
                    return false;
                }
            }
            Collection<BinConveyor> values = directions.values();
            for (BinConveyor conveyor : values) {
                if (conveyor.isRelevantRackLocation()) {
                    Item _item = conveyor.getFirstItem();
                    if (_item != null) {
                        boolean moveup = _item.getBooleanTag("moveup"); //$NON-NLS-1$
                        boolean nopair = _item.getBooleanTag("nopair"); //$NON-NLS-1$
                        if (moveup || nopair) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean readyForExternalInput(Item item) {
        // External input is accepted only for a Bin onto an empty conveyor that is not in
        // transfer; the routing and priority checks of readyForInput are not applied.
        return !hasItem() && !inTransfer() && item instanceof Bin;
    }

    @Override
    public boolean readyForExternalOutput(Item item) {
        return hasItem(item) && !inTransfer();
    }

    /**
     * Retrieve all conveyors in the same function point
     */
    public Set<AbstractConveyor> getFunctionPointGroup() {
        // Empty without a controller; otherwise it returns the controller's group for this
        // conveyor's main function point number.
        if (controller != null) {
            return controller.getFunctionPointGroup(functionPointNumber);
        }
        return Collections.emptySet();
    }

    /**
     * Map entity to direction with the given function point (main function point and overlays)
     */
    public int getDirectionNumber(int functionPoint) {
        // Same lookup as getDirection(int); used by the Auto table generators and calculatePaths.
        if (functionPoint == functionPointNumber) {
            return directionNumber;
        }
        for (BinOverlay overlay : overlays) {
            if (overlay.getFunctionPoint() == functionPoint) {
                return overlay.getDirection();
            }
        }
        return 0;
    }

    /**
     * Notifies the bin controller about the changed error state
     */
    @Override
    public void onErrorOn(Object... argument) {
        // Both error transitions notify the controller and refresh the OPC UA status; without a
        // controller only the base handling runs.
        super.onErrorOn(argument);

        if (controller != null) {
            controller.handleStatusRequest(0);
            controller.handleStationErrorOnOff();
            handleOpcuaStatusUpdate();
        }
    }

    @Override
    public void onErrorOff(Object... argument) {
        super.onErrorOff(argument);

        if (controller != null) {
            controller.handleStatusRequest(0);
            controller.handleStationErrorOnOff();
            handleOpcuaStatusUpdate();
        }
    }

    /**
     * Default behaviour is to delegate the alerts to the bin controller
     */
    public void handleOpcuaAlertUpdate(List<OpcuaUtils.OpcuaAlert> alerts) {
        if (controller != null) {
            controller.handleOpcuaAlertUpdate(alerts);
        }
    }

    /**
     * Load the opcua alert defintions used in the controller.
     */
    public List<OpcuaUtils.OpcuaAlert> loadOpcuaAlerts() {
        if (controller != null) {
            // The controller's alert setting is a format string filled with the bin system number.
            // Alerts are loaded for this conveyor's mechanicalName node and enabled according to
            // the controller. A missing controller, empty file name or node, or any loading
            // failure returns an empty list.
            String filename = String.format(controller.getOpcuaAlertDefintions(), getBinSystem());
            if (!filename.isEmpty()) {
                String node = getMechanicalName();
                if (!node.isEmpty()) {
                    try {
                        List<OpcuaUtils.OpcuaAlert> result = OpcuaUtils.loadOpcuaAlerts(filename, node);
                        for (OpcuaUtils.OpcuaAlert alert : result) {
                            alert.setEnabled(controller.isOpcuaAlert(alert.getIndex()));
                        }
                        core.logInfo(this, "load " + result.size() + " opcua alert definitions from file " + filename); //$NON-NLS-1$
                        return result;
                    } catch(Exception e) {
                        core.logError(this, "unable to load opcua alert definitions from file " + filename, e); //$NON-NLS-1$
                    }
                }
            }
        }
        return Collections.emptyList();
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new BinConveyorRuntimeDialog(parent);
    }

    @Override
    public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list) {
        // The Auto action for routing strategies rebuilds the table. With at most one output,
        // every direction goes to port 0; otherwise each output port inside this function point
        // gets a row for every direction reachable through it.
        if (key.equals("routingStrategies")) { //$NON-NLS-1$
            list.add(new ListPropertyEditFunction() {
                @Override
                public String getTitle() {
                    return "Auto"; //$NON-NLS-1$
                }

                @Override
                public void action(BasicTable table) {
                    table.clear();
                    if (getOutputs().size() <= 1) {
                        table.addRow("*", "0"); //$NON-NLS-1$
                    } else {

                        // visited is shared across all ports, so a direction reachable through two
                        // outputs is listed only for the lower port index. It starts with this
                        // conveyor so that the search never passes back through it.
                        Set<Entity> visited = new TreeSet<>();
                        visited.add(BinConveyor.this);

                        for (int i = 0; i < getOutputs().size(); i++) {
                            Entity output = getOutputEntity(i);
                            if (sameFunctionPoint(output)) {
                                // The cast holds because sameFunctionPoint returns true only for
                                // BinConveyors.
                                Set<BinConveyor> _list = BinConveyor.calculateNextDirections(BinConveyor.this, (BinConveyor)output, visited);
                                for (BinConveyor next : _list) {
                                    table.addRow(Integer.toString(next.getDirectionNumber(getFunctionPointNumber())), Integer.toString(i));
                                }
                            }
                        }
                    }
                }
            });
        } else if (key.equals("overflowStrategies")) { //$NON-NLS-1$
            list.add(new ListPropertyEditFunction() {
                @Override
                public String getTitle() {
                    return "Auto"; //$NON-NLS-1$
                }

                @Override
                public void action(BasicTable table) {
                    table.clear();
                    // The Auto action for overflow strategies writes, for each reachable
                    // direction, one row per conveyor on the path to it, so the direction counts
                    // as occupied while any conveyor on that path is busy. For example, a path 11
                    // then 12 gives rows (11, 11), (12, 11) and (12, 12).
                    Map<Integer, LinkedList<BinConveyor>> result = calculatePaths(BinConveyor.this);
                    for (Map.Entry<Integer, LinkedList<BinConveyor>> entry : result.entrySet()) {
                        for (BinConveyor pathConveyor : entry.getValue()) {
                            table.addRow(Integer.toString(entry.getKey()), Integer.toString(pathConveyor.getDirectionNumber(functionPointNumber)));
                        }
                    }
                }
            });
        }
    }

    @Override
    public Color getBackgroundColor() {
        // Error outranks an order, which outranks a plain item; an empty conveyor without error
        // uses the idle colour.
        if (isError()) {
            return core.entityErrorColor;
        } else if (hasOrder()) {
            return core.entityOccupiedColor2;
        } else if (hasItem()) {
            return core.entityOccupiedColor1;
        }
        return getBackgroundColorIdle();
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        drawPolygon(g, viewport);

        if (viewport.showDetails(core)) {
            g.setColor(getTextColor());
            // Conveyors with a direction show their id, their alias and the direction, starred
            // when overlays exist; the others show the id only when they are MFS relevant.
            if (getDirectionNumber() > 0) {
                String dirInfo = getFormattedDirection();
                if (!overlays.isEmpty()) {
                    dirInfo += "*";
                }
                drawRotatedString(g, getId(), 0, 4, 14);
                drawRotatedString(g, getAliasId(), 0, 4, 28);
                drawRotatedString(g, dirInfo, 3, 4, -5);
            } else {
                if (isMfsRelevant()) {
                    drawRotatedString(g, getId(), 0, 4, 14);
                    drawRotatedString(g, getAliasId(), 0, 4, 28);
                } else {
                    drawRotatedString(g, getAliasId(), 0, 4, 14);
                }
            }
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        // Collects configuration problems: ports, routing coverage and validity, uniqueness of
        // directions, consistency with the other conveyors of the same function point, and the
        // mechanical naming scheme. Checks that read directions or controller reflect the state of
        // the last onReset.
        super.onValidate(results);

        if (getInputs().isEmpty() && getOutputs().isEmpty()) {
            results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports", ValidationMessage.Severity.MEDIUM));
        }

        // Priorities and ratios exist only for scanners 1 to 3, through priority1 to priority3.
        if (inputs.size() > 3) {
            results.add(new ValidationMessage(this, "priorities", "entity has more input ports than priority/ratio settings.", ValidationMessage.Severity.LOW));
        }

        // check if all outputs are covered by strategies
        for (int i=0; i<outputs.size(); i++) {
            // Every output port leading to a conveyor needs at least one routing strategy naming
            // it; otherwise nextOutputPort can reach it only as defaultOutputPort.
            if (getOutputEntity(i) instanceof AbstractConveyor) {
                boolean found = false;
                for (BinRoutingStrategy strategy : getRoutingStrategies()) {
                    if (strategy.getPort() == i) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    results.add(new ValidationMessage(this, "routing", "missing routing strategy for output conveyor at port " + i, ValidationMessage.Severity.MEDIUM));
                }
            }
        }

        // check if routes are valid
        Set<String> set = new HashSet<>();
        // A non-wildcard direction must resolve to a conveyor of this function point, and a
        // positive port must exist. A direction text used twice is ambiguous because
        // nextOutputPort stops at the first match.
        for (BinRoutingStrategy strategy : getRoutingStrategies()) {
            String direction = strategy.getDirection();
            BinConveyor other = getDirection(direction);
            if (!RoutingUtils.containsWildcard(direction)) {
                if (other == null) {
                    results.add(new ValidationMessage(this, "routing", "routing strategy does not match to a bin conveyor in function point (" + direction + ")", ValidationMessage.Severity.HIGH));
                }
            }
            if (strategy.getPort() > 0 && !outputPortExists(strategy.getPort())) {
                results.add(new ValidationMessage(this, "routing", "output port invalid (" + strategy.getPort() + ")", ValidationMessage.Severity.HIGH));
            }
            if (set.contains(strategy.getDirection())) {
                results.add(new ValidationMessage(this, "routing", "routing strategy is ambiguous (" + direction + ")", ValidationMessage.Severity.MEDIUM));
            }
            set.add(strategy.getDirection());
        }

        // check for missing transfer directions at scanners
        for (BinConveyor conveyor : directions.values()) {
            if (conveyor != this && conveyor instanceof BinScanner) {
                if (getDirectionNumber() <= 0) {
                    results.add(new ValidationMessage(this, "directionNumber", "direction number " + getDirectionNumber() + " invalid for function point " + getFunctionPointNumber(), ValidationMessage.Severity.MEDIUM));
                }
            }
        }

        // check uniqueness
        if (getFunctionPointNumber() > 0 && getDirectionNumber() > 0) {
            // Scans all entities of the model, not only the controller's, and reports at most one
            // duplicate with the same system, function point and direction.
            for (Entity entity : core.getEntities()) {
                if (entity instanceof BinConveyor && entity != this) {
                    BinConveyor conveyor = (BinConveyor)entity;
                    if (getBinSystem() == conveyor.getBinSystem()) {
                        if (getFunctionPointNumber() == conveyor.getFunctionPointNumber() && getDirectionNumber() == conveyor.getDirectionNumber()) {
                            results.add(new ValidationMessage(this, "directionNumber", "direction number " + getDirectionNumber() + " is not unique in function point", ValidationMessage.Severity.HIGH));
                            break;
                        }
                    }
                }
            }
        }

        // test other direction conveyors
        for (BinConveyor conveyor : directions.values()) {
            // Conveyors sharing this main function point should agree on emptyReply,
            // mechanicalName and panel, because the OPC UA node path and status are built from
            // these per function point.
            if (conveyor != this && conveyor.getFunctionPointNumber() == functionPointNumber) {
                if (isEmptyReply() && !conveyor.isEmptyReply()) {
                    results.add(new ValidationMessage(this, "emptyReply", "different empty reply configuration found for another conveyor in the same function point: " + conveyor, ValidationMessage.Severity.LOW));
                }
                if (!(getMechanicalName().equals(conveyor.getMechanicalName()))) {
                    results.add(new ValidationMessage(this, "mechanicalName", "different mechanical name found for another conveyor in the same function point: " + conveyor));
                }
                if (getPanel() != conveyor.getPanel()) {
                    results.add(new ValidationMessage(this, "panel", "different panel configuration found for another conveyor in the same function point: " + conveyor));
                }
            }
        }

        if (controller == null && binSystem > 0) {
            results.add(new ValidationMessage(this, "controller", "no bin controller found for bin system " + binSystem, ValidationMessage.Severity.MEDIUM));
        }

        if (!mechanicalName.isEmpty()) {
            if (panel == 0) {
                results.add(new ValidationMessage(this, "panel", "mechanical name is configured, but panel number is undefined"));
            }
            if (binSystem == 0) {
                results.add(new ValidationMessage(this, "binSystem", "mechanical name is configured, but system number is undefined"));
            }
            if (functionPointNumber == 0) {
                results.add(new ValidationMessage(this, "functionPointNumber", "mechanical name is configured, but function point number is undefined"));
            }
            // For example, system 3 and panel 5 require the mechanical name to start with C0305.
            if (!mechanicalName.startsWith(String.format("C%02d%02d", binSystem, panel))) {
                results.add(new ValidationMessage(this, "mechanicalName", "mechanical name does not follow the pattern Csspp with ss = system number and pp = panel number"));
            }
        }
    }

    /**
     * Breadth-first search from start following outputs. It collects every entity that origin
     * considers part of its function point and expands only those. visited is updated in place so
     * the caller can share it between calls.
     */
    public static Set<BinConveyor> calculateNextDirections(BinConveyor origin, BinConveyor start, Set<Entity> visited) {
        Set<BinConveyor> results = new TreeSet<>();
        Queue<Entity> toVisit = new LinkedList<>();
        toVisit.add(start);
        while (!toVisit.isEmpty()) {
            Entity next = toVisit.poll();
            visited.add(next);

            if (origin.sameFunctionPoint(next)) {
                results.add((BinConveyor)next);
                for (Entity output : next.getOutputs()) {
                    if (!visited.contains(output)) {
                        toVisit.add(output);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Starts at the conveyor's main function point with an empty set of visited directions.
     */
    public static Map<Integer, LinkedList<BinConveyor>> calculatePaths(BinConveyor start) {
        return calculatePaths(start, start.getFunctionPointNumber(), new HashSet<>());
    }

    /**
     * Recursive walk that maps each direction reachable from start through its outputs to the list
     * of conveyors on the way, nearest first. Only BinConveyors of the same bin system, inside the
     * function point, with a positive and not yet visited direction are followed. visited holds
     * direction numbers and is shared across the whole recursion, so each direction keeps the
     * first path found.
     */
    public static Map<Integer, LinkedList<BinConveyor>> calculatePaths(BinConveyor start, int functionPoint, Set<Integer> visited) {
        Map<Integer, LinkedList<BinConveyor>> result = new HashMap<>();
        List<BinConveyor> toVisit = new ArrayList<>();
        for (Entity entity : start.getOutputs()) {
            visited.add(start.getDirectionNumber(functionPoint));
            if (entity instanceof BinConveyor) {
                BinConveyor conveyor = (BinConveyor)entity;
                if (conveyor.getBinSystem() == start.getBinSystem() && conveyor.isFunctionPoint(functionPoint) && !visited.contains(conveyor.getDirectionNumber(functionPoint))) {
                    if (conveyor.getDirectionNumber(functionPoint) > 0) { // only conveyors with a direction in the function point
                        toVisit.add(conveyor);
                    }
                }
            }
        }
        for (BinConveyor conveyor : toVisit) {
            LinkedList<BinConveyor> selfList = new LinkedList<>();
            // push adds at the front, so prefixing conveyor to each deeper path keeps the order
            // from start outward; for example, start to A(11) to B(12) gives 11:[A] and 12:[A, B].
            selfList.push(conveyor);
            result.put(conveyor.getDirectionNumber(functionPoint), selfList);
            for (Map.Entry<Integer, LinkedList<BinConveyor>> entry : calculatePaths(conveyor, functionPoint, visited).entrySet()) {
                LinkedList<BinConveyor> path = entry.getValue();
                path.push(conveyor);
                result.put(entry.getKey(), path);
            }
        }
        return result;
    }

    public Map<Integer, BinConveyor> getDirections() {
        // Returns the field itself, so changes made through it affect every occupancy and routing
        // check.
        return directions;
    }

    public void setDirections(Map<Integer, BinConveyor> directions) {
        this.directions = directions;
    }

    public Set<BinConveyor> getExits() {
        return exits;
    }

    public void setExits(Set<BinConveyor> exits) {
        this.exits = exits;
    }

    public List<BinRoutingStrategy> getRoutingStrategies() {
        return routingStrategies;
    }

    public void setRoutingStrategies(List<BinRoutingStrategy> routingStrategies) {
        this.routingStrategies = routingStrategies;
    }

    public List<BinOverflowStrategy> getOverflowStrategies() {
        return overflowStrategies;
    }

    public void setOverflowStrategies(List<BinOverflowStrategy> overflowStrategies) {
        this.overflowStrategies = overflowStrategies;
    }

    public List<BinOverlay> getOverlays() {
        return overlays;
    }

    public void setOverlays(List<BinOverlay> overlays) {
        this.overlays = overlays;
    }

    public boolean isMixRatio() {
        return mixRatio;
    }

    /**
     * Called by handlePriorityUpdate; switching modes here leaves the ratio counters as they are.
     */
    public void setMixRatio(boolean mixRatio) {
        this.mixRatio = mixRatio;
    }

    public int getPriority1() {
        return priority1;
    }

    public void setPriority1(int priority1) {
        this.priority1 = priority1;
    }

    public int getPriority2() {
        return priority2;
    }

    public void setPriority2(int priority2) {
        this.priority2 = priority2;
    }

    public int getPriority3() {
        return priority3;
    }

    public void setPriority3(int priority3) {
        this.priority3 = priority3;
    }

    public boolean isSkipPriorities() {
        return skipPriorities;
    }

    public void setSkipPriorities(boolean skipPriorities) {
        this.skipPriorities = skipPriorities;
    }

    @Override
    public int getBinSystem() {
        return binSystem;
    }

    public void setBinSystem(int binSystem) {
        this.binSystem = binSystem;
    }

    public int getFunctionPointNumber() {
        return functionPointNumber;
    }

    public void setFunctionPointNumber(int functionPointNumber) {
        this.functionPointNumber = functionPointNumber;
    }

    public int getDirectionNumber() {
        return directionNumber;
    }

    public void setDirectionNumber(int directionNumber) {
        this.directionNumber = directionNumber;
    }

    @Override
    public String getFillingStateGroup() {
        return fillingStateGroup;
    }

    public void setFillingStateGroup(String fillingStateGroup) {
        this.fillingStateGroup = fillingStateGroup;
    }

    public boolean isEmptyReply() {
        return emptyReply;
    }

    public void setEmptyReply(boolean emptyReply) {
        this.emptyReply = emptyReply;
    }

    public String getBinId() {
        return binId;
    }

    public void setBinId(String binId) {
        this.binId = binId;
    }

    public int getBinType() {
        return binType;
    }

    public void setBinType(int binType) {
        this.binType = binType;
    }

    public double getBinSizex() {
        return binSizex;
    }

    public void setBinSizex(double binSizex) {
        this.binSizex = binSizex;
    }

    public double getBinSizey() {
        return binSizey;
    }

    public void setBinSizey(double binSizey) {
        this.binSizey = binSizey;
    }

    public double getBinSizez() {
        return binSizez;
    }

    public void setBinSizez(double binSizez) {
        this.binSizez = binSizez;
    }

    public int getBinWidth() {
        return binWidth;
    }

    public void setBinWidth(int binWidth) {
        this.binWidth = binWidth;
    }

    public int getBinLength() {
        return binLength;
    }

    public void setBinLength(int binLength) {
        this.binLength = binLength;
    }

    public int getBinHeight() {
        return binHeight;
    }

    public void setBinHeight(int binHeight) {
        this.binHeight = binHeight;
    }

    public int getBinWeight() {
        return binWeight;
    }

    public void setBinWeight(int binWeight) {
        this.binWeight = binWeight;
    }

    public double getBinRotation() {
        return binRotation;
    }

    public void setBinRotation(double binRotation) {
        this.binRotation = binRotation;
    }

    public int getCounter1() {
        return counter1;
    }

    public void setCounter1(int counter1) {
        this.counter1 = counter1;
    }

    public int getCounter2() {
        return counter2;
    }

    public void setCounter2(int counter2) {
        this.counter2 = counter2;
    }

    public int getCounter3() {
        return counter3;
    }

    public void setCounter3(int counter3) {
        this.counter3 = counter3;
    }

    public BinController getController() {
        return controller;
    }

    public void setController(BinController controller) {
        this.controller = controller;
    }

    public boolean isDeleteNotification() {
        return deleteNotification;
    }

    /**
     * Enables the deletion telegram in onOutput until the next onReset clears the flag.
     */
    @Override
    public void setDeleteNotification(boolean notify) {
        this.deleteNotification = notify;
    }

    /**
     * Needs a controller, since its connector is passed on; handleOpcuaStatusUpdate calls this
     * only after canHandleOpcuaUpdates has confirmed one.
     */
    public String getOpcuaPanelPrefix() {
        return OpcuaUtils.getBinPanelPrefix(binSystem, panel, controller.getOpcua());
    }

    public boolean isMfsRecomputeRouteWhenDeviated() {
        return mfsRecomputeRouteWhenDeviated;
    }

    public void setMfsRecomputeRouteWhenDeviated(boolean mfsRecomputeRouteWhenDeviated) {
        this.mfsRecomputeRouteWhenDeviated = mfsRecomputeRouteWhenDeviated;
    }

    public void setMfsForceNoReadBooking(boolean forceNoReadBooking) {
        this.mfsForceNoReadBooking = forceNoReadBooking;
    }

    public boolean isMfsForceNoReadBooking() {
        return mfsForceNoReadBooking;
    }

}
