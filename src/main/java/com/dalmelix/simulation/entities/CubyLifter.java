/*
 * Simulates a multi-fork vertical lifter that carries out lifter order telegrams from an aisle
 * controller and answers each one with acknowledgement telegrams. An accepted order goes from
 * onTelegram through validateTelegram and setOrder to onTrigger, which moves the lifter to the
 * order level. onMoved then turns each fork's TU orders into per-side READY_TO_GET or READY_TO_PUT
 * states, and the next onTrigger starts the item transfers with the transfer points. onInput and
 * onOutput put each side back to IDLE as items arrive or leave, and acks build up in ackBuilder
 * until every side is idle; then one response is sent and the order is cleared. The same shared
 * state feeds the status telegrams, the transfer point error flags and the OPCUA status writes.
 */
package com.dalmelix.simulation.entities;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.UnmodifiableIterator;
import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.messages.IMessage;
import com.raltaro.cuby.communication.messages.aisle.AckType;
import com.raltaro.cuby.communication.messages.aisle.LifterOrder;
import com.raltaro.cuby.communication.messages.aisle.LifterOrderMessage;
import com.raltaro.cuby.communication.messages.aisle.LifterOrderType;
import com.raltaro.cuby.communication.messages.aisle.LifterStatusMessage;
import com.raltaro.cuby.communication.messages.aisle.LifterStatusMessage.TransferPointStatus;
import com.raltaro.cuby.communication.messages.aisle.LifterStatusType;
import com.raltaro.cuby.communication.messages.aisle.TTHeader;
import com.raltaro.cuby.communication.messages.aisle.TuAckOrder;
import com.raltaro.cuby.communication.messages.aisle.TuOrder;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.CubyLifterRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.events.CubyLifterGetAckEvent;
import com.dalmelix.simulation.events.CubyLifterPutToConveyorEvent;
import com.dalmelix.simulation.events.CubyLifterRetrievalConveyorOccupiedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.cuby.CubyTelegram;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * Lifter entity holding at most one order at a time. Every transient field except orderLocation is
 * rebuilt in onReset, so the runtime methods expect onReset to have run first.
 */
public class CubyLifter extends CubyEntity implements IOpcuaHandler
{
    private static final long serialVersionUID = 1L;

    /**
     * Time added to core.now() before another try at an occupied output conveyor; the retry log
     * message reports it in milliseconds.
     */
    private static final long DELAY_ON_OCCUPIED_CONVEYOR = 2000;
    
    //number of retries for putting on the conveyor
    private static final long RETRIES = 5;

    
    /**
     * Stored under the property key lifterId. getTelegramHandlerId joins it to the aisle, and it
     * is copied into status telegrams.
     */
    @PropertyTooltip(key="lifterId", value="the unique lifter id")
    protected int lifter;
    
    /**
     * Highest place (fork) number, not a count. getPlaces builds the range firstPlaceY..placesY,
     * so firstPlaceY 1 with placesY 2 gives places 1 and 2. It is also passed to every LifterOrder
     * builder for responses.
     */
    @PropertyTooltip("the number of available forks (LHDs)")
    protected int placesY;
    /**
     * Lowest place number. onTrigger also uses it as an offset when it works out the travel level
     * (level = y - lhd + firstPlaceY).
     */
    @PropertyTooltip("the number Y number of the (lower) fork 1")
    protected int firstPlaceY;
    /**
     * A value of 0 makes getEffectiveLhd1MaxY use the transfer locations' lasty minus one instead;
     * validateTelegram rejects fork-1 orders above the effective value.
     */
    @PropertyTooltip("the highest Y level accessible by the (lower) fork 1.<br>"
            + "default = 0 = the highest Y transfer level is not accessible by fork 1")
    protected int lhd1MaxY;
    /**
     * A value of 0 makes getEffectiveLhd2MinY use firsty plus one instead; validateTelegram
     * rejects orders for fork 2 or higher below the effective value.
     */
    @PropertyTooltip("the lowest Y level accessible by the (higher) fork 2.<br>"
            + "default = 0 = the lowest Y transfer level is not accessible by fork 2")
    protected int lhd2MinY;
    
    /**
     * In this class it is only edited as an integer list property and handed out by its getter.
     */
    @PropertyTooltip("Additional levels at which double-cycle execution (both forks simultaneously) is not possible.<br>\" +\r\n"
            + "\"Configure a list of (upper) levels for the upper fork.")
    protected List<Integer> additionalDoubleCycleExcludes;
    
    /**
     * moveLifter uses this speed, with travelAcceleration for both speeding up and braking, to
     * time the vertical move over the z distance only.
     */
    @PropertyTooltip("vertical speed of the lifter in meters per second.<br>Used for computing total movement time")
    protected double travelSpeed;
    @PropertyTooltip("vertical acceleration and deceleration of the lifter in meters per second per second.<br>Used for computing"
            + " total movement time")
    protected double travelAcceleration;
    /**
     * Fork speed and acceleration set the time of both transfer directions, measured over the
     * straight-line distance from the lifter to the rack location.
     */
    @PropertyTooltip("speed of the fork in and out of the rack in meters per second.<br>Used for computing total item "
            + "transfer time")
    protected double forkSpeed;
    @PropertyTooltip("acceleration and deceleration of the fork in and out of the rack in meters per second.<br>Used for"
            + " computing total item transfer time")
    protected double forkAcceleration;
    /**
     * Applied to the bins made by createItemOnTransferPoint and createItem.
     */
    @PropertyTooltip("the rotation of items created on the lifter or transfer point")
    protected double itemRotation;
    
    /**
     * onReset passes it, together with the aisle, to CoreUtils.getCubyAisleController to pick this
     * lifter's aisle controller.
     */
    @PropertyTooltip("for matrix scenario with more than one PLC (aisle controller) per aisle:<br>The name of "
            + "the cuby PLC system, e.g. L01")
    protected String plcName;
    /**
     * OPCUA names join the aisle controller's PLC name to this value; null or empty turns OPCUA
     * updates off through canHandleOpcuaUpdates.
     */
    @PropertyTooltip("for lighthouse connection configuration:<br>the OPCUA name of the lift without the PLC name "
            + "prefix, e.g. P11, P12, P21 or P22")
    protected String liftName;
    /**
     * Only handed out through getSchematicId here.
     */
    @PropertyTooltip("for lighthouse notification and status updates")
    protected String schematicId;
    
    /**
     * Only read in onReset. There a non-empty list is copied into the aisle controller if the
     * controller's own list is empty, and the field is then set to null, so later resets do not
     * copy it again.
     */
    @Deprecated
    protected List<Integer> levelsPerAccessLevel;
    
    /**
     * Place numbers from getPlaces. sendStatusTelegram reads its first two entries.
     */
    protected transient List<Integer> places;
    /**
     * AUTOMATIC after reset. Any other value makes onTrigger drop the current order, paints the
     * entity in the error color and changes the OPCUA status.
     */
    protected transient LifterStatusType lifterStatusType;
    /**
     * IDLE or POSITIONED lets onTrigger start a move. MOVING blocks any new move until onMoved
     * sets POSITIONED.
     */
    protected transient LifterState lifterState;
    /**
     * Output y levels reported as jammed. The field is null before the first onReset, and the
     * null-safe checks treat that as no jam.
     */
    protected transient Set<Integer> outputJammed;
    /**
     * Looked up in onReset. Response and status telegrams go out through it; when it is null,
     * sendTelegram only logs an error.
     */
    protected transient CubyAisleController aisleController;
    /**
     * Linked CubyTransferPoint entities, gathered in onReset in getLinked order. The first entry
     * supplies the default coordinates in getTransferLocations().
     */
    protected transient List<CubyTransferPoint> transferPoints;
    
    /**
     * For each place, the state of its two sides. The keys are exactly the places built in
     * onReset.
     */
    @RuntimeState(keyAs = Integer.class)
    protected transient Map<Integer, LifterPlaceState> lifterPlacesState;
    
    /**
     * The active order, or null when there is none. While it is non-null, onTelegram answers every
     * new order with BUSY.
     */
    @RuntimeState
    protected transient CubyLifterOrder order;
    //output in aggregated form
    @RuntimeState(keyAs = Integer.class)
    protected transient Map<Integer, List<TuAckOrder.Builder>> ackBuilder;
    /**
     * The last computed target. onTrigger sets it just before calling startPutOperation or
     * startGetOperation, which read this field instead of taking a parameter; onReset does not
     * clear it.
     */
    @RuntimeState
    protected transient Location orderLocation;
    /**
     * The fork and y of the last completed move. After reset it is place 1, y 1.
     */
    @RuntimeState
    protected transient CurrentLevel currentLevel;
    
    /**
     * Holds only levels where at least one side has an error; setTransferPointError removes a
     * level once both sides are clear.
     */
    protected transient Map<Integer, TransferPointStatus> errorTpByLevel;
    
    /**
     * A single counter for the whole lifter, counting retries of a PUT onto an occupied output
     * conveyor. It goes back to 0 on a free transfer point or after the LOCATION_OCCUPIED failure
     * is reported.
     */
    @RuntimeState
    private transient int escalationCounterOccupation;

    /**
     * onTrigger sets MOVING and onMoved sets POSITIONED, which stays after the order ends. IDLE
     * only appears after reset.
     */
    public enum LifterState {
        IDLE, MOVING, POSITIONED 
    };
    
    /**
     * Cycle of one side: IDLE, then READY_TO_GET or READY_TO_PUT from onMoved, then GET or PUT
     * while the item moves, then IDLE again on arrival, departure or failure.
     */
    public enum PlaceState
    {
        IDLE, READY_TO_GET, READY_TO_PUT, GET, PUT
    }
    
    /**
     * side holds the order's side code (1 or 2) while the side has work, and 0 after a reset.
     */
    public static class LifterSideState
    {
        Integer side;
        PlaceState state;
    }
    
    /**
     * onReset creates both entries; the code indexes them as side[code - 1] when it sets states.
     */
    public static class LifterPlaceState
    {
        LifterSideState[] side; //index 0 = side 1; index 1 = side 2
    }
    
    /**
     * place is the fork number the last order tied to y, not a list index; y is that order's
     * target level.
     */
    public static class CurrentLevel
    {
        Integer place;
        Integer y;
        
        protected CurrentLevel()
        {
            
        }

        public Integer getPlace()
        {
            return place;
        }

        public Integer getY()
        {
            return y;
        }
    }
    
    /**
     * Copy of a lifter order message with each fork's entries reduced to plain TuOrder sets. It is
     * used both for the active order and for immediate replies to messages that were never
     * accepted.
     */
    public static class CubyLifterOrder
    {
        private TTHeader header;
        private int aisleId;
        private int lifterId;
        private int orderId;
        private int lhd;
        private int y;
        
        private Map<Integer, Set<TuOrder>> lhdTuOrders;   
        
        /**
         * Leaves every field unset, including a null lhdTuOrders map.
         */
        protected CubyLifterOrder()        
        {
            
        }
        
        /**
         * The keys of lhdTuOrders are the fork numbers from the message. TuAckOrder values are
         * unwrapped to their TuOrder, and values of any other type are dropped.
         */
        protected CubyLifterOrder(LifterOrderMessage order)
        {
            this.header = order.getHeader();
            this.aisleId = order.getAisleId();
            this.lifterId = order.getLifterId();
            this.orderId = order.getOrderId();
            this.lhd = order.getLifterOrder().getLhdAssociatedWithY();
            this.y = order.getLifterOrder().getY();
            
            this.lhdTuOrders = new HashMap<>();
            
            for (int key : order.getLifterOrder().getOrders().keySet())
            {
                // Entries that are equal by TuOrder's equals end up as one entry in this set.
                Set<TuOrder> tuOrders = new HashSet<>();
                for(Object value : order.getLifterOrder().getOrders().get(key))
                {
                    if(value instanceof TuOrder)
                    {
                        tuOrders.add((TuOrder)value);
                    } else if (value instanceof TuAckOrder) {
                        tuOrders.add(((TuAckOrder)value).getTuOrder());
                    }
                }
                this.lhdTuOrders.put(key, tuOrders);
            }
        }

        public TTHeader getHeader()
        {
            return header;
        }

        public int getAisleId()
        {
            return aisleId;
        }

        public int getLifterId()
        {
            return lifterId;
        }

        public int getOrderId()
        {
            return orderId;
        }

        public int getLhd()
        {
            return lhd;
        }

        public int getY()
        {
            return y;
        }

        public Map<Integer, Set<TuOrder>> getLhdTuOrders()
        {
            return lhdTuOrders;
        }
    }

    /**
     * Editor defaults: two places starting at 1, with lhd1MaxY and lhd2MinY left at 0 so that the
     * effective limits are derived from the transfer locations.
     */
    public CubyLifter()
    {
        sizex = 0.8;
        sizey = 0.8;
        sizez = 1;
        
        lifter = 0;
        placesY = 2;
        firstPlaceY = 1;
        forkSpeed = 1.0;
        forkAcceleration = 1.0;
        travelSpeed = 5.0;
        travelAcceleration = 7.0;
        
        additionalDoubleCycleExcludes = new ArrayList<>();
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
    }

    /**
     * Publishes the fields as editor properties. The keys must match the ones onPropertiesChanged
     * reads back, and the lifter field uses the key lifterId.
     */
    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();
        setIntegerProperty("lifterId", lifter, 0, "Lifter");
        setIntegerProperty("placesY", placesY, 1, "Lifter");
        setIntegerProperty("firstPlaceY", firstPlaceY, 0, "Lifter");
        setIntegerProperty("lhd1MaxY", lhd1MaxY, 0, "Lifter");
        setIntegerProperty("lhd2MinY", lhd2MinY, 0, "Lifter");
        setDoubleProperty("forkSpeed", forkSpeed, 0, "Lifter");
        setDoubleProperty("forkAcceleration", forkAcceleration, 0, "Lifter");
        setDoubleProperty("travelSpeed", travelSpeed, 0, "Lifter");
        setDoubleProperty("travelAcceleration", travelAcceleration, 0, "Lifter");
        setDoubleProperty("itemRotation", itemRotation, -360.0, 360.0, "Lifter");
        setStringProperty("plcName", plcName, "Lifter");
        setStringProperty("liftName", liftName, "Lifter");
        setStringProperty("schematicId", schematicId, "Lifter");
        setListProperty("additionalDoubleCycleExcludes", additionalDoubleCycleExcludes, "Lifter", new IntegerListProperty());
    }

    /**
     * Reads back the editor values. lifterPlacesState keys are rebuilt only by onReset, so a
     * changed place range takes full effect at the next reset.
     */
    @Override
    public void onPropertiesChanged()
    {
        super.onPropertiesChanged();
        lifter = getIntegerProperty("lifterId");
        placesY = getIntegerProperty("placesY");
        firstPlaceY = getIntegerProperty("firstPlaceY");
        lhd1MaxY = getIntegerProperty("lhd1MaxY");
        lhd2MinY = getIntegerProperty("lhd2MinY");
        forkSpeed = getDoubleProperty("forkSpeed");
        forkAcceleration = getDoubleProperty("forkAcceleration");
        travelSpeed = getDoubleProperty("travelSpeed");
        travelAcceleration = getDoubleProperty("travelAcceleration");
        itemRotation = getDoubleProperty("itemRotation");
        plcName = getStringProperty("plcName");
        liftName = getStringProperty("liftName");
        schematicId = getStringProperty("schematicId");
        additionalDoubleCycleExcludes = getListProperty("additionalDoubleCycleExcludes", Integer.class);
    }

    /**
     * Rebuilds all runtime state and ends by calling the superclass reset. Any pending order and
     * its collected acks are dropped without a response.
     */
    @Override
    public void onReset()
    {
        // Every later telegram and OPCUA call goes through the controller found here.
        aisleController = CoreUtils.getCubyAisleController(core, getAisle(), getPlcName());
        
        if (aisleController != null)
        {
            // Copies the deprecated per-lifter list into the controller only if the controller has
            // none of its own, then refreshes the controller's attributes.
            if (levelsPerAccessLevel != null && !levelsPerAccessLevel.isEmpty() && aisleController.getLevelsPerAccessLevel().isEmpty())
            {
                aisleController.getLevelsPerAccessLevel().addAll(levelsPerAccessLevel);
                aisleController.onAttributesChanged();
            }
            levelsPerAccessLevel = null;
        }
        
        removeOrder();
        
        error = false;
        
        lifterState = LifterState.IDLE;
        lifterStatusType = LifterStatusType.AUTOMATIC;
        lifterPlacesState = new HashMap<>();
        // places and the keys of lifterPlacesState come from the same range. Every place number
        // used later must lie within firstPlaceY..placesY.
        places = getPlaces();
        for (Integer place : places)
        {
            LifterPlaceState placeState = new LifterPlaceState();
            placeState.side = new LifterSideState[2];
            placeState.side[0] = new LifterSideState();
            placeState.side[1] = new LifterSideState();
            placeState.side[0].state = PlaceState.IDLE;
            placeState.side[0].side = 0;
            placeState.side[1].state = PlaceState.IDLE;
            placeState.side[1].side = 0;
            lifterPlacesState.put(place, placeState);
        }
        
        // Placeholder position until the first move completes; status telegrams report it.
        currentLevel = new CurrentLevel();
        currentLevel.place = 1;
        currentLevel.y = 1;
        
        outputJammed = new HashSet<>();
        errorTpByLevel = new HashMap<>();
        
        //init transferPoints
        this.transferPoints = new ArrayList<>();
        // Only linked entities of type CubyTransferPoint are kept. The list order decides which
        // transfer point wins in the first-match lookups below.
        for(Entity entity : getLinked())
        {
            if(entity instanceof CubyTransferPoint)
            {
                this.transferPoints.add((CubyTransferPoint)entity);
            }
        }
        
        escalationCounterOccupation = 0;
        
        super.onReset();
    }

    /**
     * Rebuilds and returns the places field. firstPlaceY 2 with placesY 3 gives [2, 3], and the
     * list is empty when firstPlaceY is greater than placesY.
     */
    private List<Integer> getPlaces()
    {
        places = new ArrayList<>();
        for (int i = getFirstPlaceY(); i <= getPlacesY(); i++)
        {
            places.add(i);
        }
        return places;
    }
    
    /**
     * Runs when an item lands on a fork, which ends a GET. The place comes from the forkY tag set
     * in transferItemFromTransferPoint. Each side of that place that is in GET goes back to IDLE,
     * and the side code of the last such side is used for the ack.
     */
    @Override
    public void onInput(Entity input, Item item)
    {
        core.logInfo(this, "onInput: " + input + " item: " + item);
        
        Integer place = (Integer) item.getIntegerTag("forkY");
        
        if (core.isDebugLog())
        {
            core.logDebug(this, "placeState is: " + lifterPlacesState.get(place).side[0].state);
            core.logDebug(this, "placeState is: " + lifterPlacesState.get(place).side[1].state);
        }
        
        int side = 0;
        // Sides are set IDLE before the ack is collected, because
        // collectAndSendResponseTelegramWhenFinished sends only once areLHDsIdle holds.
        if (lifterPlacesState.get(place).side[0].state == PlaceState.GET)
        {
            setSideToReady(place, 0);
            side = lifterPlacesState.get(place).side[0].side;
        }
        
        if (lifterPlacesState.get(place).side[1].state == PlaceState.GET)
        {
            setSideToReady(place, 1);
            side = lifterPlacesState.get(place).side[1].side;
        }
        
        // With no active order, no ack is collected. A scanned barcode replaces the ordered TU id
        // in the ack; an empty barcode tag falls back to the ordered id.
        if(order != null) {
            String tuId = item.getStringTag("barcode");
            collectAndSendResponseTelegramWhenFinished(place, side, AckType.SUCCESS, tuId.isEmpty() ? null : tuId);
            
            if (input instanceof CubyTransferPoint)
            {
                // The get-ack event is only queued for items taken from a transfer point, at
                // core.now() + 100.
                core.addEvent(new CubyLifterGetAckEvent(core.now() + 100, (CubyTransferPoint)input, item));                
            }
        }
        item.delTag("barcode");
        
        super.onInput(input, item);
    }
    
    /**
     * Runs when an item leaves a fork, which ends a PUT. Sides of that place in PUT go back to
     * IDLE, and a SUCCESS ack carrying the ordered TU id is collected.
     */
    @Override
    public void onOutput(Entity output, Item item)
    {
        core.logInfo(this, "onOutput: " + output + " item: " + item);
        
        Integer place = (Integer) item.getIntegerTag("forkY");
        
        if (core.isDebugLog())
        {
            core.logDebug(this, "placeState is: " + lifterPlacesState.get(place).side[0].state);
            core.logDebug(this, "placeState is: " + lifterPlacesState.get(place).side[1].state);
        }
        
        int side = 0;
        if (lifterPlacesState.get(place).side[0].state == PlaceState.PUT)
        {
            lifterPlacesState.get(place).side[0].state = PlaceState.IDLE;
            side = lifterPlacesState.get(place).side[0].side;
        }
        
        if (lifterPlacesState.get(place).side[1].state == PlaceState.PUT)
        {
            lifterPlacesState.get(place).side[1].state = PlaceState.IDLE;
            side = lifterPlacesState.get(place).side[1].side;
        }
        
        if(order != null) {
            collectAndSendResponseTelegramWhenFinished(place, side, AckType.SUCCESS, null);
        }
        
        super.onOutput(output, item);
    }
    
    /**
     * True only when both sides of the place are IDLE; onTrigger skips such places.
     */
    private boolean placeReady(Integer place)
    {
        if (lifterPlacesState.get(place).side[0].state == PlaceState.IDLE && lifterPlacesState.get(place).side[1].state == PlaceState.IDLE)
        {
            return true;
        }
        return false;
    }
    
    /**
     * True when every side of every place is IDLE, and also for an empty state map. It decides
     * both when a move may start and when the collected response is sent.
     */
    private boolean areLHDsIdle()
    {
        for (Integer place : lifterPlacesState.keySet())
        {
            if(lifterPlacesState.get(place).side[0].state != PlaceState.IDLE)
            {
                return false;
            }
            if(lifterPlacesState.get(place).side[1].state != PlaceState.IDLE)
            {
                return false;
            }            
        }
        return true;
    }

    /**
     * Returns false only when the given side is PUT or READY_TO_PUT, meaning the fork's item is
     * about to leave on that side. startGetOperation asks this about the opposite side of the same
     * place.
     */
    private boolean forkBlocking(Integer place, Integer side)
    {
        if(lifterPlacesState.get(place).side[side].state != PlaceState.PUT && lifterPlacesState.get(place).side[side].state != PlaceState.READY_TO_PUT)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Marks a side as finished by setting it to IDLE; it never sets a READY state.
     */
    private void setSideToReady(Integer place, Integer side)
    {
        lifterPlacesState.get(place).side[side].state = PlaceState.IDLE;
    }
    
    /**
     * POSITIONED counts as ready, so a new order can start a move right after the previous one
     * ends.
     */
    private boolean lifterReady()
    {
        return lifterState == LifterState.IDLE || lifterState == LifterState.POSITIONED;
    }
        
    /**
     * Drives the order's state machine and is called again for each step;
     * onRetrievalConveyorLocationOccupied calls it directly. With all sides idle it starts the
     * move to the order level. Otherwise it starts every side still in READY_TO_GET or
     * READY_TO_PUT and leaves sides in GET or PUT alone. While MOVING nothing is started. Outside
     * AUTOMATIC, any order is dropped without a response.
     */
    @Override
    public void onTrigger(Entity entity) 
    {
        core.logInfo(this, "onTrigger: " + entity.getId());
        
        if (getLifterStatusType() == LifterStatusType.AUTOMATIC)
        {
            if (this.hasOrder())
            {   
                if(lifterReady())
                {
                    if (areLHDsIdle())
                    {
                        int y = order.getY();
                        int lhdAssociatedWithY = order.getLhd();
                        // Example: y 5 with lhd 2 and firstPlaceY 1 gives level 4, the level the
                        // lowest fork faces when fork 2 is at y 5. This matches how
                        // getCurrentLevelForPlace derives the levels of the other forks.
                        int level = y - lhdAssociatedWithY + firstPlaceY;
                        
                        if (core.isDebugLog())
                        {
                            core.logDebug(this, "Moving lift to y: " + y + " with fork: " + lhdAssociatedWithY);
                        }
                        
                        // x, side and depth come from the first transfer point. Only the level
                        // affects the travel, because moveLifter uses just the z of this location.
                        String location = getAisle() + "/" + getTransferLocations().firstx + "/" + level + "/" + getTransferLocations().side + "/" + getTransferLocations().firstDepth;
                        orderLocation = getOrderLocation(location);
                        // MOVING is set before moveLifter so that any trigger before onMoved
                        // starts nothing.
                        lifterState = LifterState.MOVING;
                        
                        moveLifter(orderLocation);
                    }
                    else
                    {
                        core.logDebug(this, "LifterPlaces are not in idle state");    
                        // getPlaces also rebuilds the places field as a side effect.
                        for (Integer lhd : getPlaces())
                        {
                            if(!placeReady(lhd))
                            {
                                for (int side = 0; side <= 1; side++)
                                {   
                                    // Looked up by the side code kept in the state. A side reset
                                    // in onMoved has code 0 and is skipped unless some transfer
                                    // point reports lifter side 0.
                                    AbstractRack2Coordinates tpForSide = getTransferLocations(lifterPlacesState.get(lhd).side[side].side);
                                    if (tpForSide != null)
                                    {
                                        if (core.isDebugLog())
                                        {
                                            core.logDebug(this, "Place: " + lhd + " is : " + lifterPlacesState.get(lhd).side[side].state + " for side: " + lifterPlacesState.get(lhd).side[side].side);
                                        }
                                        
                                        int targetXPos = tpForSide.firstx;
                                        int targetSide = tpForSide.side;
                                        int targetDepth = tpForSide.firstDepth;
                                        // Level of this fork, derived from the current level. For
                                        // example, fork 1 with currentLevel place 2, y 5 gives 4.
                                        int targetYPos = getCurrentLevelForPlace(lhd);
                                        
                                        String location = getAisle() + "/" + targetXPos + "/" + targetYPos + "/" + targetSide + "/" + targetDepth;
                                        // orderLocation is overwritten for each side just before
                                        // the start call that reads it, so a step uses its own
                                        // side's transfer point.
                                        orderLocation = getOrderLocation(location);
                                        
                                        if (core.isDebugLog())
                                        {
                                            core.logDebug(this, "orderLocation is: " + orderLocation);
                                        }
                                        
                                        // Sides already in GET or PUT fall through to default, so
                                        // repeated triggers do not start them twice.
                                        switch (lifterPlacesState.get(lhd).side[side].state)
                                        {
                                            case READY_TO_PUT:
                                                startPutOperation(lhd, side);
                                                break;
                                        
                                            case READY_TO_GET:
                                                startGetOperation(lhd, side);
                                                break;
                                                
                                            default:
                                                break;
                                        }
                                    }
                                }    
                            }
                        }
                    }
                }
                // Reached whenever an order exists, whether or not a step was started.
                super.onTrigger(this);
            }
        } else 
        {
            core.logError(this, "Lifter is not in automatic mode, but in : " + lifterStatusType);
            removeOrder();
        }
    }

    /**
     * Starts moving the fork's item onto the transfer point at orderLocation, or finishes the side
     * with a failure ack. An occupied output conveyor is retried through a delayed event instead
     * of failing at once.
     */
    private void startPutOperation(int lhd, int side)
    {
        Item itemOnTransferPoint = getItemOnTransferPoint(orderLocation, lhd);
        Item itemOnFork = getItemOnFork(lhd);
        LifterSideState lifterSideState = lifterPlacesState.get(lhd).side[side];
        
        if (itemOnTransferPoint == null)
        {
            //reset counter
            escalationCounterOccupation = 0;
            //transfer rack retrieval point
            if (itemOnFork != null)
            {
                // The side stays PUT until onOutput sees the item leave.
                transferItemToTransferPoint(orderLocation, itemOnFork);
                lifterSideState.state = PlaceState.PUT;
                core.logInfo(this, "transfering " + itemOnFork + " to transferPoint: " + orderLocation);
                
                // For output-conveyor locations, a put-to-conveyor event is also queued at
                // core.now() + 500 for the first transfer point on lifter side 1. If there is no
                // such transfer point, no event is queued.
                if(isConvOutput(orderLocation))
                {
                    //schedule the put-to-conveyor event for the transfer point on lifter side 1
                    Optional<CubyTransferPoint> tpOpt = transferPoints
                            .stream()
                            .filter(tp -> tp.getLifterSide() == 1)
                            .findFirst();
                    if(tpOpt.isPresent())
                    {
                        core.addEvent(new CubyLifterPutToConveyorEvent(core.now() + 500, tpOpt.get(), itemOnFork));
                    }
                }
            }
            else
            {
                // LHD_EMPTY ends this side without moving anything; the response may still wait
                // for other sides.
                core.logInfo(this, "PUT Order failed: No item on fork");
                setSideToReady(lhd, side);
                collectAndSendResponseTelegramWhenFinished(lhd, lifterSideState.side, AckType.LHD_EMPTY, null);
            }
        }
        else
        {
            
            // Only output-conveyor locations are retried. The side stays READY_TO_PUT, so the order
            // is kept while other sides finish, and the delayed event re-enters onTrigger, which
            // restarts the PUT.
            if(isConvOutput(orderLocation) && escalationCounterOccupation < RETRIES)
            {
                // The queued event carries the place, the state index and the side code. The
                // counter is only raised when the event comes back through
                // onRetrievalConveyorLocationOccupied.
                core.logInfo(this, "Trying to PUT item on occupied conveyor for the next " + DELAY_ON_OCCUPIED_CONVEYOR + "ms");
                core.addEvent(new CubyLifterRetrievalConveyorOccupiedEvent(core.now() + DELAY_ON_OCCUPIED_CONVEYOR, this, lhd, side, lifterSideState.side));
            }
            else
            {
                // Locations that are not output conveyors report LOCATION_OCCUPIED at once; output
                // conveyors report it once the retry count reaches RETRIES.
                core.logDebug(this, "Item on TransferPoint: " + itemOnTransferPoint.getId());
                core.logInfo(this, "PUT Order failed: transfer point not empty");
                setSideToReady(lhd, side);
                
                collectAndSendResponseTelegramWhenFinished(lhd, lifterSideState.side, AckType.LOCATION_OCCUPIED, null);
                
                //reset counter
                escalationCounterOccupation = 0;
            }
        }
    }
            
    /**
     * Counts one retry and runs onTrigger again. Over five calls the counter goes from 0 to 5; the
     * PUT after the fifth call finds it equal to RETRIES and fails with LOCATION_OCCUPIED, so an
     * occupied output conveyor is tried six times in total. At RETRIES the counter only logs and
     * stays.
     */
    public void onRetrievalConveyorLocationOccupied(int lhd, int side, int lifterSide)
    {    
        if(escalationCounterOccupation == RETRIES)
        {
            core.logInfo(this, "Reports " + AckType.LOCATION_OCCUPIED + "for failed PUT item on output conveyor.");
        }
        else if(escalationCounterOccupation < RETRIES)
        {
            core.logInfo(this, "Retryed PUT " + escalationCounterOccupation + " times, reason:" + AckType.LOCATION_OCCUPIED);
            escalationCounterOccupation++;
        }
        onTrigger(this);
    }
    
    /**
     * Starts moving the transfer point's item onto the fork, or finishes the side with
     * LHD_OCCUPIED or LOCATION_EMPTY.
     */
    private void startGetOperation(int lhd, int side)
    {
        // This call may create a bin on a stateless transfer point; see getItemOnTransferPoint.
        Item itemOnTransferPoint = getItemOnTransferPoint(orderLocation, lhd);
        Item itemOnFork = getItemOnFork(lhd);
        LifterSideState lifterSideState = lifterPlacesState.get(lhd).side[side];
        
        if (itemOnTransferPoint != null)
        {
            // Example: a side-1 GET onto a fork that already holds an item goes ahead only if side
            // 2 of the same place is READY_TO_PUT or PUT, so that item leaves on the other side.
            if (itemOnFork == null || !forkBlocking(lhd, side == 0 ? 1 : 0))
            {
                //transfer from rack retrieval point                        
                transferItemFromTransferPoint(orderLocation, itemOnTransferPoint, lhd);
                // The side stays GET until onInput sees the item arrive.
                lifterSideState.state = PlaceState.GET;
                core.logInfo(this, "transfering " + itemOnTransferPoint + " to fork: " + lhd);
            }
            else
            {
                core.logInfo(this, "GET Order failed: fork not empty");
                setSideToReady(lhd, side);
                collectAndSendResponseTelegramWhenFinished(lhd, lifterSideState.side, AckType.LHD_OCCUPIED, null);
            }
        }
        else
        {
            core.logInfo(this, "GET Order failed: transfer point empty");
            setSideToReady(lhd, side);
            collectAndSendResponseTelegramWhenFinished(lhd, lifterSideState.side, AckType.LOCATION_EMPTY, null);
        }
    }
    
    /**
     * Ends a move. It stores the order's fork and y as the current level and sets the side states
     * from the order. An order without TU orders leaves every side idle and is answered SUCCESS
     * right here.
     */
    @Override
    public void onMoved(double x, double y, double z)
    {
        core.logInfo(this, "finished positioning");
        
        if (hasOrder()) 
        {       
            setCurrentLevel(order);
            setPlaceStates(order);
            if (areLHDsIdle())
            {
                core.logDebug(this, "places have no order, so send back the response");
                sendResponseTelegramImmediately(order, AckType.SUCCESS);
                removeOrder();
            }
            
            // Set even when the order was just removed, so the next order can start its move from
            // this position.
            lifterState = LifterState.POSITIONED;
        }
        
        // This trigger lets onTrigger start the GET and PUT steps that are now pending.
        triggerEntity();
        super.onMoved(x, y, z);
    }

    /**
     * Only places named in the order are reset and filled; other places keep their state.
     */
    private void setPlaceStates(CubyLifterOrder orderMsg)
    {
        for (int lhd : orderMsg.getLhdTuOrders().keySet())
        {   
            resetPlaceStates(lhd);
            Set<TuOrder> forkOrders = orderMsg.getLhdTuOrders().get(lhd);
            if (forkOrders != null)
            {
                for (TuOrder forkOrder : forkOrders)
                {
                    setPlaceState(lhd, forkOrder);
                }
            }
        }
    }

    /**
     * Expects place to be one of the keys created in onReset.
     */
    private void resetPlaceStates(int place)
    {
        LifterPlaceState placeStates = lifterPlacesState.get(place);
        placeStates.side[0].state = PlaceState.IDLE;
        placeStates.side[0].side = 0;
        placeStates.side[1].state = PlaceState.IDLE;
        placeStates.side[1].side = 0;
    }
    
    /**
     * Side codes 1 and 2 map to array entries 0 and 1. The entry keeps the code for the transfer
     * point lookup in onTrigger. Order types other than GET and PUT leave the entry as it was
     * reset.
     */
    private void setPlaceState(int place, TuOrder forkOrder)
    {
        LifterPlaceState placeStates = lifterPlacesState.get(place);
        int side = forkOrder.getSide().getCode();
        if (forkOrder.getOrderType() == LifterOrderType.GET)
        {
            placeStates.side[side - 1].state = PlaceState.READY_TO_GET;
            placeStates.side[side - 1].side = side;
        }
        
        if (forkOrder.getOrderType() == LifterOrderType.PUT)
        {
            placeStates.side[side - 1].state = PlaceState.READY_TO_PUT;
            placeStates.side[side - 1].side = side;
        }
        core.logInfo(this, "setting place: " + place + " to state: "+ placeStates.side[side -1].state + " for side: " + side);
    }

    /**
     * place is the fork the order tied to y, so getCurrentLevelForPlace can place the other forks
     * relative to it.
     */
    public void setCurrentLevel(CubyLifterOrder msg)
    {
        currentLevel.place = msg.getLhd();
        currentLevel.y = msg.getY();
    }
    
    /**
     * The checks run in a fixed order, and the first one that fails decides the reply. Example
     * with lhd1MaxY and lhd2MinY at 0 and transfer levels 1 to 10: fork 1 may serve y 1..9 and
     * fork 2 may serve y 2 or higher, so y 10 for fork 1 is answered Y_COORDINATE_WRONG.
     */
    private boolean validateTelegram(LifterOrderMessage message)
    {
        if (core.isDebugLog())
        {
            core.logDebug(this, "validating received lifterTransportMessage: " + message);
        }
        LifterOrder<TuAckOrder> lifterOrder = message.getLifterOrder();
        ImmutableSetMultimap<Integer, TuAckOrder> forkOrders = lifterOrder.getOrders();
        if (lifterOrder.getY() == 0)
        {
            core.logError(this, "No y-coordinate in telegram");
            sendResponseTelegramImmediately(message, AckType.Y_COORDINATE_WRONG);
            return false;
        }
        if (lifterOrder.getLhdAssociatedWithY() == 1 && lifterOrder.getY() > this.getEffectiveLhd1MaxY())
        {
            core.logError(this, "Y-coordinate exceeds maximum for LHD 1");
            sendResponseTelegramImmediately(message, AckType.Y_COORDINATE_WRONG);
            return false;
        }
        if (lifterOrder.getLhdAssociatedWithY() > 1 && lifterOrder.getY() < this.getEffectiveLhd2MinY())
        {
            core.logError(this, "Y-coordinate less than minimum for LHD 2");
            sendResponseTelegramImmediately(message, AckType.Y_COORDINATE_WRONG);
            return false;
        }
        // An lhd of 0 skips both range checks above and is caught here.
        if (lifterOrder.getLhdAssociatedWithY() == 0)
        {
            core.logError(this, "No lhd in telegram");
            sendResponseTelegramImmediately(message, AckType.LHD_ASSOCIATED_WITH_Y_WRONG);
            return false;
        }
        // The upper bound on lhd is only checked when places start at 1.
        if (lifterOrder.getLhdAssociatedWithY() > this.placesY && this.firstPlaceY == 1)
        {
            core.logError(this, "No valid lhd in telegram");
            sendResponseTelegramImmediately(message, AckType.LHD_ASSOCIATED_WITH_Y_WRONG);
            return false;
        }
        
        
        ImmutableSet<TuAckOrder> forkOrders1 = forkOrders.get(1);
        ImmutableSet<TuAckOrder> forkOrders2 = forkOrders.get(2);

        // From here on, failures are only logged; no response telegram is sent for them.
        if (forkOrders1 == null && forkOrders2 == null)
        {
            core.logError(this, "No fork orders are in telegram");
            return false;
        }
        
        if (forkOrders1 != null)
        {
            if (!validateForkOrder(forkOrders1))
            {
                core.logError(this, "No valid side orders for fork1 in telegram");
                return false;
            }
        }

        if (forkOrders2 != null)
        {
            if (!validateForkOrder(forkOrders2))
            {
                core.logError(this, "No valid side orders for fork2 in telegram");
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Rejects a fork whose TU orders repeat an order type, which leaves at most one GET and one
     * PUT per fork. Example: a GET on side 1 and a GET on side 2 give a type set of size 1 against
     * 2 orders, so the fork fails. A null or empty set passes.
     */
    private boolean validateForkOrder(ImmutableSet<TuAckOrder> forkOrders)
    {
        if(forkOrders != null && !forkOrders.isEmpty())
        {
            Set<LifterOrderType> orderTypes = new HashSet<>();
            for (TuAckOrder forkOrder : forkOrders)
            {
                orderTypes.add(forkOrder.getOrderType());
            }
            if (orderTypes.size() < forkOrders.size())
            {
                core.logError(this, "Both sides have same operations: " + orderTypes + " on Fork");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Only CubyTelegram messages of type LifterOrderMessage are handled. A new order is accepted
     * only while none is active, and a valid one is stored and triggered at once.
     */
    @Override
    public void onTelegram(Telegram telegram)
    {
        core.logInfo(this, "received Telegram: " + telegram);
        
        if (!(telegram instanceof CubyTelegram))
            return;
        
        CubyTelegram cubyTelegram = (CubyTelegram) telegram;
        
        if(cubyTelegram.getMessage() instanceof LifterOrderMessage)
        {
            LifterOrderMessage message = (LifterOrderMessage) cubyTelegram.getMessage();
            
            if(!hasOrder())
            {
                // A rejected order is not stored, so the lifter stays free for the next telegram.
                if(validateTelegram(message))
                {
                    setOrder(message);
    
                    triggerEntity();
                }
            }
            else
            {
                core.logInfo(this, "busy with processing an order");
                sendResponseTelegramImmediately(message, AckType.BUSY);
            }
        }else
        {
            core.logError(this, "unable to handle telegram type: " + telegram);
        }
    }
         
    /**
     * Adds acks for those TU orders of the place whose side code equals side; a side of 0 matches
     * no TU order with code 1 or 2. The map is created on first use, with lists for forks 1 and 2
     * only. It is a TreeMap, so the response lists fork 1 before fork 2.
     */
    protected Map<Integer, List<TuAckOrder.Builder>> collectResponsePart(int place, int side, AckType acknowledge, String tuId, CubyLifterOrder msg, Map<Integer, List<TuAckOrder.Builder>> builder)
    {
        core.logInfo(this, "collect ack " + acknowledge + " for order " + msg.getOrderId() + " for place/side : " + place+"/"+side);
        
        if (builder == null)
        {
            builder = new TreeMap<>();
            builder.put(1, new ArrayList<TuAckOrder.Builder>());
            builder.put(2, new ArrayList<TuAckOrder.Builder>());
        }
        
        for(TuOrder forkOrder : msg.getLhdTuOrders().get(place))
        {
            if(side == forkOrder.getSide().getCode())
            {
                collectResponseTuOrder(place, forkOrder, acknowledge, tuId, builder);
            }
        }
        return builder;
    }
    
    /**
     * Builds one ack from the TU order's type and side. A non-null tuId replaces the ordered TU
     * id. The map must already hold a list for lhd.
     */
    protected void collectResponseTuOrder(int lhd, TuOrder forkOrder, AckType acknowledge, String tuId,Map<Integer, List<TuAckOrder.Builder>> builder)
    {
        TuAckOrder.Builder ackPart = new TuAckOrder.Builder()
                .orderType(forkOrder.getOrderType())
                .ackType(acknowledge)
                .side(forkOrder.getSide())
                .tuId(tuId != null ? tuId : forkOrder.getTuId());
        
        builder.get(lhd).add(ackPart);
    }

    /**
     * Turns the collected builders into a single LifterOrderMessage that answers msg. The fork, y,
     * aisle, order and lifter ids and the header ids are taken from the order.
     */
    protected void sendResponseTelegram(CubyLifterOrder msg, Map<Integer, List<TuAckOrder.Builder>> acks)
    {
        if(msg == null)
        {
            core.logError(this, "sendResponseTelegram: msg is null!");
            return;
        }
        
        if (acks == null)
        {
            core.logError(this, "sendResponseTelegram: builder is null!");
            return;
        }
        LifterOrder.Builder<TuAckOrder> builder = new LifterOrder.Builder<>(placesY);
        builder.lhdAssociatedWithY(msg.getLhd(), msg.getY());
        // Keys are read in map order, which for the TreeMaps used here is ascending fork number.
        acks.keySet().forEach(key -> acks.get(key).forEach(b -> builder.addTuOrder(key, b)));
        
        LifterOrderMessage response = LifterOrderMessage.getBuilder()
                .telegramReceiverId(msg.getHeader().getTelegramReceiverId())
                .telegramSenderId(msg.getHeader().getTelegramSenderId())
                .aisleId(msg.getAisleId()) 
                .orderId(msg.getOrderId())
                .lifterId(msg.getLifterId())
                .lifterOrder(builder.build())
                .build();
        core.logInfo(this, "Send response telegram: " + response);
        sendTelegram(response);
    }
 
    /**
     * Callers must set the finished side to IDLE first. The response goes out only when the last
     * busy side is done, and removeOrder then clears both the order and ackBuilder. Example: a GET
     * on fork 1 and a PUT on fork 2 lead to two calls; the first only collects, the second sends
     * both acks.
     */
    public void collectAndSendResponseTelegramWhenFinished(int place, int side, AckType acknowledge, String tuId)
    {
        ackBuilder = collectResponsePart(place, side, acknowledge, tuId, order, ackBuilder);
        if(areLHDsIdle())
        {
            sendResponseTelegram(order, ackBuilder);
            removeOrder();
        } else
        {
            core.logDebug(this, "not all operations finished yet - defer send of response telegram");
        }
    }
      
    /**
     * Wraps the raw message so that replies can go out for telegrams that were never accepted,
     * such as validation failures and BUSY.
     */
    public void sendResponseTelegramImmediately(LifterOrderMessage msg, AckType acknowledge)
    {
        sendResponseTelegramImmediately(new CubyLifterOrder(msg), acknowledge);
    }
    
    /**
     * Answers every TU order of msg with the same ack type and the ordered TU ids. The lifter's
     * own order and ackBuilder are not touched.
     */
    public void sendResponseTelegramImmediately(CubyLifterOrder msg, AckType acknowledge)
    {
        core.logInfo(this, "set response ack " + acknowledge + " for order " + msg.getOrderId());
        
        Map<Integer, List<TuAckOrder.Builder>> builder = new TreeMap<>();
        builder.put(1, new ArrayList<TuAckOrder.Builder>());
        builder.put(2, new ArrayList<TuAckOrder.Builder>());
        
        for(int lhd : msg.getLhdTuOrders().keySet())
        {
            for(TuOrder forkOrder : msg.getLhdTuOrders().get(lhd))
            {
                collectResponseTuOrder(lhd, forkOrder, acknowledge, null, builder);
            }
        }
        sendResponseTelegram(msg, builder);
    }
    
    /**
     * Reports the lift status, the current fork and level, fork occupancy, per-level occupation
     * and error flags, and the active order id (0 when there is no order). It then pushes the
     * OPCUA status.
     */
    public void sendStatusTelegram()
    {   
        // initialize occupations and mark jammed output levels as occupied
        ArrayList<TransferPointStatus> occupations = getTransferPointOccupations();
        for (CubyTransferPoint tp : transferPoints)
        {
            for (CubyTransferPointLink link : tp.getConveyorAttachmentLevelsOut())
            {
                int outLevel = link.getYlevel();
                if(isOutputJammed(outLevel))
                {
                    // Index outLevel - 1 holds the entry for outLevel when the occupation list
                    // starts at level 1.
                    TransferPointStatus status = occupations.get(outLevel-1);
                    
                    // The jammed level is marked occupied on the side of the transfer point that
                    // owns the output link. Lifter side 1 sets side one and any other value sets
                    // side two; an occupation already set stays set.
                    boolean side1 = status.isSet(Side.ONE) || tp.getLifterSide() == 1;
                    boolean side2 = status.isSet(Side.TWO) || tp.getLifterSide() != 1;
                    
                    occupations.set(outLevel - 1, new TransferPointStatus(outLevel, side1, side2));
                }
            }
        }
        
        // Fork occupancy is reported for the first two places using forks 1 and 2, so at least two
        // places are expected.
        LifterStatusMessage.Builder<?> builder = LifterStatusMessage.getBuilder()
                .lifterStatus(lifterStatusType)
                .lifterId(lifter)
                .lhdAssociatedWithY(currentLevel.place)
                .y(currentLevel.y)
                .aisleId(getAisle())
                .setLhdOccupied(places.get(0), hasItemOnFork(1))
                .setLhdOccupied(places.get(1), hasItemOnFork(2)) 
                .activeOrderRequest(0)
                .addTransferPointOccupation(occupations)
                .addTransferPointError(getTransferPointErrors());
        
        if(order != null)
        {
            builder.activeOrderRequest(order.getOrderId());
        }
        
        sendTelegram(builder.build());
        
        handleOpcuaStatusUpdate();
    }
    
    /**
     * Creates the map on demand, so a status telegram sent before onReset still gets an empty
     * error list.
     */
    private Collection<TransferPointStatus> getTransferPointErrors()
    {
        if(errorTpByLevel == null)
        {
            errorTpByLevel = new HashMap<>();
        }
        return errorTpByLevel.values();
    }
    
    /**
     * Returns false for levels that have no entry.
     */
    public boolean hasTransferPointError(int level, Side side)
    {
        if(errorTpByLevel != null && errorTpByLevel.containsKey(level))
        {
            return errorTpByLevel.get(level).isSet(side);
        }
        return false;
    }
    
    /**
     * Only the first transfer point on that lifter side whose storage levels include level gets
     * the flag; if none matches, nothing happens.
     */
    public void setNoReadError(int level, Side side, boolean error)
    {
        for(CubyTransferPoint tp : transferPoints)
        {
            if(tp.getLifterSide() == side.getCode() && tp.getTransferStorageLevels().contains(level))
            {
                tp.setNoReadError(level, error);
                break;
            }
        }
    }
    
    /**
     * Looks at every transfer point that stores at level, on either side.
     */
    public boolean hasNoReadError(int level)
    {
        for(CubyTransferPoint tp : transferPoints)
        {
            if(tp.getTransferStorageLevels().contains(level) && tp.hasNoReadError(level))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same lookup as setNoReadError, for the no-scan flag.
     */
    public void setNoScanError(int level, Side side, boolean error)
    {
        for(CubyTransferPoint tp : transferPoints)
        {
            if(tp.getLifterSide() == side.getCode() && tp.getTransferStorageLevels().contains(level))
            {
                tp.setNoScanError(level, error);
                break;
            }
        }
    }
    
    /**
     * Like hasNoReadError, true if any transfer point storing at level has the no-scan flag.
     */
    public boolean hasNoScanError(int level)
    {
        for(CubyTransferPoint tp : transferPoints)
        {
            if(tp.getTransferStorageLevels().contains(level) && tp.hasNoScanError(level))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Example: setting level 3 side ONE true gives (true, false); side TWO true then gives (true,
     * true); clearing ONE gives (false, true); clearing TWO removes level 3.
     */
    public void setTransferPointError(int level, Side side, boolean error)
    {
        if(errorTpByLevel == null)
        {
            errorTpByLevel = new HashMap<>();
        }
        if(!errorTpByLevel.containsKey(level))
        {
            // Clearing a level that has no entry adds nothing.
            if(!error)
                return;
            errorTpByLevel.put(level, new TransferPointStatus(level, false, false));
        }
        TransferPointStatus oldStatus = errorTpByLevel.get(level);
        TransferPointStatus newStatus;
        if(side == Side.ONE)
        {
            newStatus = new TransferPointStatus(level, error, oldStatus.isSet(Side.TWO));
        }
        else
        {
            newStatus = new TransferPointStatus(level, oldStatus.isSet(Side.ONE), error);
        }
        
        // An entry with both sides clear is removed, so the error list holds only active errors.
        if(newStatus.isSet(Side.ONE) || newStatus.isSet(Side.TWO))
        {
            errorTpByLevel.put(level, newStatus);
        } else
        {
            errorTpByLevel.remove(level);
        }
    }
    
    /**
     * One status per level, from firsty to lasty of the first transfer point's coordinates. A side
     * counts as occupied if any transfer point on it holds an item at that level, and every lifter
     * side other than 1 counts as side two. With no transfer points the list is empty.
     */
    private ArrayList<TransferPointStatus> getTransferPointOccupations()
    {
        ArrayList<TransferPointStatus> rvList = new ArrayList<>();
        AbstractRack2Coordinates coords = this.getTransferLocations();
        if(coords != null)
        {
            for(int level = coords.firsty; level <= coords.lasty; level++)
            {
                boolean side1Occupied = false;
                boolean side2Occupied = false;
                for(CubyTransferPoint tp : transferPoints)
                {
                    Item item = tp.getItemAtLevel(level);
                    if(tp.getLifterSide() == 1)
                    {
                        side1Occupied = side1Occupied || item != null;
                    }
                    else
                    {
                        side2Occupied = side2Occupied || item != null;
                    }
                }
                rvList.add(new TransferPointStatus(level, side1Occupied, side2Occupied));
            }
        }
        return rvList;
    }
    
    /**
     * Publishes the full OPCUA status again.
     */
    @Override
    public void onServerReconnect()
    {
        handleOpcuaStatusUpdate();
    }
        
    /**
     * Writes the lift status, then one status per level for each transfer point. The levels come
     * from the aisle controller's levels-per-access-level list: with [3, 2], y runs from 1 to 5
     * while accessLevel/level run 1/1 to 1/3 and then 2/1 to 2/2. Levels with an attached conveyor
     * get a status per conveyor; the others get a fixed handover place status.
     */
    public void handleOpcuaStatusUpdate()
    {
        if (canHandleOpcuaUpdates()) {
            
            // map CUBY lift status to the OPCUA lift status
            
            int statusValue;
            // The first matching case wins, so a jammed output only shows when the lift status is
            // none of the four types checked before it.
            if (this.lifterStatusType == LifterStatusType.DISABLED) {
                statusValue = 0;
            }

            // OPCUA status 7 ("ERROR") -> CUBY LifterStatusType.EMERGENCY_STOP
            else if (this.lifterStatusType == LifterStatusType.EMERGENCY_STOP) {
                statusValue = 7;
            }

            else if (this.lifterStatusType == LifterStatusType.MANUAL) {
                statusValue = 2;
            }

            // OPCUA status 6 ("EXT_ERROR") -> CUBY LifterStatusType.ERROR
            else if (this.lifterStatusType == LifterStatusType.ERROR) {
                statusValue = 6;
            }

            else if (this.isAnyOutputJammed()) {
                // OPCUA status 5 ("LOAD_DROP") is used for a jammed outgoing load
                statusValue = 5;
            }

            else {
                statusValue = 4;
            }
            
            ConnectorOPCUA opcua = aisleController.getOpcua();
            
            // prepare line status namespace and instance name parts
            String opcuaSystemPrefix = aisleController.getOpcuaSystemPrefix();
            // Names use the aisle controller's PLC name, not this lifter's plcName field. For
            // example, PLC name L01 and liftName P11 give L01P11.
            String fullLiftName = aisleController.getPlcName() + liftName;
            String opcuaLiftPrefix = opcuaSystemPrefix + "." + fullLiftName;
            
            // write main lift status
            opcua.writeUnsignedInt16(opcuaLiftPrefix + ".Status", statusValue);
            
            // write transfer conveyor / handover place status
            for (CubyTransferPoint tp : transferPoints) {
                // y counts physical levels across all access levels and starts again at 1 for each
                // transfer point.
                int y = 1;
                int accessLevel = 1;
                
                // get "tower" (1 or 2) this transfer point belongs to
                int tower = tp.isConveyorAttached() ? 1 : 2;
                
                
                // loop over all (virtual) levels (per "access level")
                for (int levels : getLevelsPerAccessLevel()) {
                    for (int level = 1; level <= levels; level++) {
                        
                        // if it's a physical transfer point
                        if (tp.isConveyorAttachedLevel(y))
                        {
                            // get the first cuby conveyor of this transfer point
                            // (storage conveyor if attached, otherwise retrieval conveyor)
                            boolean tps = true;
                            // A level with a storage conveyor is named TPS and walked upstream;
                            // otherwise the retrieval conveyor is named TPR and walked downstream.
                            AbstractConveyor conveyor = tp.getAttachedConveyorIn(y);
                            if (conveyor == null) {
                                tps = false;
                                conveyor = tp.getAttachedConveyorOut(y);
                            }
                            String tpName = getOpcuaTransferPointName(accessLevel, level, tps);
                            String tpPrefix = opcuaLiftPrefix + "." + tpName;
                            
                            // write status for all these cuby conveyors, up to 8 conveyors
                            for (int index = 1; isCubyControlled(conveyor) && index <= 8; ++index, conveyor = getNextCubyConveyor(conveyor, tps))
                            {
                                // Example: transfer point name L0111TPS101 with index 2 gives
                                // L0111TPS101SMR12.
                                String conveyorName = getOpcuaTransferConveyorName(tpName, index);
                                
                                // write status for this conveyor to the opcua status field
                                int status = getOpcuaCubyConveyorStatus(conveyor);
                                opcua.writeUnsignedInt16(tpPrefix + "." + conveyorName + ".Status", status);
                            }
                        }
                        
                        // no physical transfer point, but handover place
                        else
                        {
                            // write status for this handover place
                            String name = getOpcuaHandoverPlaceName(fullLiftName, accessLevel, tower, level);
                            // Handover places always report 4, the same value as a conveyor
                            // without error.
                            int status = 4;
                            opcua.writeUnsignedInt16(opcuaLiftPrefix + "." + name + ".Status", status);
                        }
                        
                        ++y;
                    }
                    
                    ++accessLevel;
                }
            }
        }
    }
    
    /**
     * Returns false for any other type and for null, which ends the conveyor walk in
     * handleOpcuaStatusUpdate.
     */
    public boolean isCubyControlled(AbstractConveyor conveyor) {
        
        // bin conveyor: bin system = 0
        if (conveyor instanceof BinConveyor) {
            return ((BinConveyor)conveyor).getBinSystem() == 0;
        }
        
        // SDXP conveyor: conveyor system = ""
        if (conveyor instanceof AbstractSdxpConveyor) {
            return ((AbstractSdxpConveyor)conveyor).getConveyorSystem().isEmpty();
        }
        
        return false;
    }
    
    /**
     * Only the conveyor's error flag is looked at; every other condition reports 4.
     */
    public int getOpcuaCubyConveyorStatus(AbstractConveyor conveyor) {
        
        // "FAIL" (6) when the conveyor has errors, "NORMAL" (4) otherwise
        if (conveyor.isError()) return 6;
        
        return 4;
    }
    
    /**
     * Follows a single upstream input when tps is true, otherwise a single downstream output. A
     * branch, a merge or a neighbour that is not a conveyor returns null and ends the walk.
     */
    public AbstractConveyor getNextCubyConveyor(AbstractConveyor conveyor, boolean tps) {
        
        if (tps) {
            if (conveyor.getInputs().size() == 1) {
                Entity entity = conveyor.getInputs().get(0);
                if (entity instanceof AbstractConveyor)
                    return (AbstractConveyor)entity;
            }
        } else {
            if (conveyor.getOutputs().size() == 1) {
                Entity entity = conveyor.getOutputs().get(0);
                if (entity instanceof AbstractConveyor)
                    return (AbstractConveyor)entity;
            }
        }
        
            
        return null;
    }
    
    /**
     * Example: L01P11, access level 1, tower 2 and level 3 give L01P11+123.
     */
    public String getOpcuaHandoverPlaceName(String fullLiftName, int accessLevel, int tower, int level) {
        return String.format("%s+%d%d%d", fullLiftName, accessLevel, tower, level);
    }
    
    /**
     * A leading P is removed from liftName. For example, PLC name L01 with liftName P11 gives
     * L0111TPS101 for storage and L0111TPR103 for retrieval.
     */
    public String getOpcuaTransferPointName(int accessLevel, int level, boolean tps) {
        String liftNumber = liftName.startsWith("P") ? liftName.substring(1) : liftName;
        return String.format("%s%s%s", aisleController.getPlcName(), liftNumber, (tps ? "TPS101" : "TPR103"));
    }
    
    public String getOpcuaTransferConveyorName(String transferPointName, int conveyor) {
        return String.format("%sSMR1%d", transferPointName, conveyor);
    }
    
    /**
     * OPCUA updates need an aisle controller that accepts them and a non-empty liftName.
     */
    public boolean canHandleOpcuaUpdates() {
        
        if ((aisleController == null) || !getAisleController().canHandleOpcuaUpdates())
            return false;
        
        if ((liftName == null) || liftName.isEmpty())
            return false;
        
        return true;
    }
    
    /**
     * Highest transfer level of the first transfer point.
     */
    public int getLevels() {
        return getTransferLocations().lasty;
    }
    
    /**
     * Every outgoing telegram goes through the aisle controller; without one, the telegram is
     * dropped after an error log.
     */
    public void sendTelegram(IMessage telegram)
    {
        if (aisleController != null)
        {
            aisleController.sendTelegram(telegram);
        } else
        {
            core.logError(this, "no aisle controller found.");
        }
    }
       
    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
    {
        return new CubyLifterRuntimeDialog(parent);
    }

    /**
     * Only z changes; x and y stay at the current interpolated position. The travel time comes
     * from the z distance, travelSpeed and travelAcceleration, scaled by 1000 and cut to an int. A
     * missing target or rack location drops the order.
     */
    private void moveLifter(Location location)
    {
        if(location == null)
        {
            core.logError(this, "cannot move lifter without a given target location");
            removeOrder();
            return;
        }
        
        if(location.rackLocation == null)
        {
            core.logError(this, "cannot move lifter without a given target rackLocation");
            removeOrder();
            return;
        }
        
        double startPosX = getInterpolatedPosx();
        double startPosY = getInterpolatedPosy();
        double startPosZ = getInterpolatedPosz();
        
        double stopPosZ = location.rackLocation.getRackLocationPosz(space, location.aisle, location.x, location.y, location.side, location.depth);
        
        int timeZ = (int) (MathUtils.motionTime(Math.abs(stopPosZ - startPosZ), travelSpeed, travelAcceleration, travelAcceleration) * 1000);
        
        if (core.isDebugLog())
        {
            core.logDebug(this, "Moving lift to from startZ: " + startPosZ + " to stopZ: " + stopPosZ);
        }
        
        moveEntity(startPosX, startPosY, stopPosZ, timeZ);
    }
    
    /**
     * Priority: error flag, then non-automatic status (both in the error color), then downward
     * travel in blue, other travel in the busy color, and a held order in the occupied color.
     */
    @Override
    public Color getBackgroundColor()
    {
        if (error)
        {
            return core.entityErrorColor;
        }
        
        if (!isAutomaticMode())
        {
            return core.entityErrorColor;
        }
        
        if (moving)
        {
            // Downward travel is when the start z is above the stop z.
            if(moveStartz > moveStopz)
                return new Color(0,0,255);
            
            return core.entityBusyColor;
        }

        if (order != null)
        {
            return core.entityOccupiedColor2;
        }
        
        return super.getBackgroundColor();
    }
    
    /**
     * With details on, it also shows the current fork and level under the id.
     */
    @Override
    public void onDraw(Graphics g, Viewport viewport)
    {
        getViewportPolygon(viewport, xpointsi, ypointsi);
        
        if (!this.transparent)
        {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        
        if (viewport.showDetails(core))
        {
            g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
            String yFork = "Fork: " + getCurrentLevel().place;
            String yLevel = "Level: " + getCurrentLevel().y;
            g.drawString(yLevel, xpointsi[3] + 4, ypointsi[3] - 5);
            g.drawString(yFork, xpointsi[3] + 4, ypointsi[3] - 19);
        }        
    }
    
    /**
     * Tags the item with the target coordinates, then hands it to the rack location entity over a
     * time derived from the straight-line distance and the fork motion values. onOutput follows
     * when the item leaves.
     */
    private void transferItemToTransferPoint(Location loc, Item item)
    {
        core.logInfo(this, "transfering item from fork to transfer point");
        
        double transferX = loc.rackLocation.getRackLocationPosx(space, aisle, loc.x, loc.y, loc.side, loc.depth);
        double transferY = loc.rackLocation.getRackLocationPosy(space, aisle, loc.x, loc.y, loc.side, loc.depth);
        double transferZ = loc.rackLocation.getRackLocationPosz(space, aisle, loc.x, loc.y, loc.side, loc.depth);
        
        double distance = MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), transferX, transferY, transferZ);
        
        int motionTime = (int) (MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration) * 1000);
        
        item.setStringTag("space", getSpace());
        item.setIntegerTag("aisle", loc.aisle);
        item.setIntegerTag("x", loc.x);
        item.setIntegerTag("y", loc.y);
        item.setIntegerTag("side", loc.side);
        item.setIntegerTag("depth", loc.depth);
        
        moveItem((Entity)loc.rackLocation, item, motionTime);
    }
    
    /**
     * Same timing as transferItemToTransferPoint, but the rack location moves the item to this
     * lifter. The forkY tag tells onInput which place gets it.
     */
    private void transferItemFromTransferPoint(Location loc, Item item, int fork)
    {
        core.logInfo(this, "transfering item from transfer point to fork");
        
        double transferX = loc.rackLocation.getRackLocationPosx(space, aisle, loc.x, loc.y, loc.side, loc.depth);
        double transferY = loc.rackLocation.getRackLocationPosy(space, aisle, loc.x, loc.y, loc.side, loc.depth);
        double transferZ = loc.rackLocation.getRackLocationPosz(space, aisle, loc.x, loc.y, loc.side, loc.depth);
        
        double distance = MathUtils.distance(getInterpolatedPosx(), getInterpolatedPosy(), getInterpolatedPosz(), transferX, transferY, transferZ);
        
        int motionTime = (int) (MathUtils.motionTime(distance, forkSpeed, forkAcceleration, forkAcceleration) * 1000);
        
        Entity from = (Entity)loc.rackLocation;
             
        item.setIntegerTag("forkY", fork);
        from.moveItem(this, item, motionTime);
    }
    
    public CurrentLevel getCurrentLevel()
    {
        return currentLevel;
    }
    
    /**
     * A place above the current fork is one level higher and a place below is one level lower. For
     * example, currentLevel place 2, y 5 gives 4 for place 1 and 6 for place 3. A place of 0 or
     * less gives 0.
     */
    private int getCurrentLevelForPlace(int place)
    {
        if (place > 0)
        {
            if (place == currentLevel.place)
            {
                return currentLevel.y; 
            } else if (place > currentLevel.place)
            {
                return currentLevel.y+1;                
            } else if (place < currentLevel.place)
            {
                return currentLevel.y-1;
            }
        }
        return 0;
    }
    
    /**
     * Parses aisle/x/y/side/depth; for example, 3/1/4/2/1 gives aisle 3, x 1, y 4, side 2, depth
     * 1. A non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    public Location getOrderLocation(String location)
    {
        Location loc = new Location(location);
        String[] s = location.split("/");
        loc.aisle = Integer.parseInt(s[0]);
        loc.x = Integer.parseInt(s[1]);
        loc.y = Integer.parseInt(s[2]);
        loc.side = Integer.parseInt(s[3]);
        loc.depth = Integer.parseInt(s[4]);
        loc.rackLocation = getRackLocation(loc.aisle, loc.x, loc.y, loc.side, loc.depth);
        
        // loc.y keeps its original value; only the rack location lookup uses 1.
        if(loc.rackLocation == null && loc.y <= 0) {
        	// we have a transfer point at ground level, look for the rack location at position y=1
        	loc.rackLocation = getRackLocation(loc.aisle, loc.x, 1, loc.side, loc.depth);
        }

        return loc;
    }
    
    /**
     * Two passes give rack entities priority over other rack locations that cover the same
     * coordinates. Within a pass the first match in getLinked's iteration order wins, and null
     * means nothing matched.
     */
    public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth)
    {
        Set<Entity> entities = getLinked();
        
        for(Entity entity : entities)
        {
            if(entity instanceof IRackLocation)
            {
                IRackLocation location = (IRackLocation)entity;
                
                if(location.isRack() && location.containsRackLocation(space, aisle, x, y, side, depth))
                {
                    return location;
                }
            }
        }
        
        for(Entity entity : entities)
        {
            if(entity instanceof IRackLocation)
            {
                IRackLocation location = (IRackLocation)entity;
                
                if(!location.isRack() && location.containsRackLocation(space, aisle, x, y, side, depth))
                {
                    return location;
                }
            }
        }   
        
        return null;
    }
    
    /**
     * Uses only the first coordinate block of the first transfer point; returns null when there
     * are no transfer points.
     */
    public AbstractRack2Coordinates getTransferLocations()
    {
        for(CubyTransferPoint transferPoint : transferPoints)
        {
            return transferPoint.getCoordinates().get(0); 
        }
        return null;
    }
    
    /**
     * Matches the transfer point's lifter side code and returns its first coordinate block, or
     * null.
     */
    public AbstractRack2Coordinates getTransferLocations(int side)
    {
        for(CubyTransferPoint transferPoint : transferPoints)
        {
            if(transferPoint.getLifterSide() == side)
            {
                return transferPoint.getCoordinates().get(0); 
            }
        }
        return null;
    }

    /**
     * With exactly two transfer points they are sorted by x, and lowerX picks the lower one. With
     * one, or more than two, the first transfer point's block is returned whatever lowerX is; with
     * none the result is null.
     */
    public AbstractRack2Coordinates getTransferLocationsForSide(boolean lowerX) {

        List<TransferPointWrapper> tpCoords = new ArrayList<>();

        for (CubyTransferPoint transferPoint : transferPoints) {
            TransferPointWrapper transferPointWrapper = new TransferPointWrapper(transferPoint.getCoordinates().get(0));
            tpCoords.add(transferPointWrapper);

        }

        if (tpCoords.size() == 2) {
            Collections.sort(tpCoords, new ComparatorX());
            if (lowerX) {
                return tpCoords.get(0).transferPoint;
            } else {
                return tpCoords.get(1).transferPoint;
            }
        } else {
            if (tpCoords.isEmpty()) {
                return null;
            } else {
                return tpCoords.get(0).transferPoint;
            }
        }
    }

    /**
     * Distinct y levels of all inbound links across transfer points, in the order first seen.
     */
    public List<Integer> getTransferStorageLevels() {
        return transferPoints.stream()
                .flatMap(tp -> tp.getConveyorAttachmentLevelsIn().stream())
                .map(CubyTransferPointLink::getYlevel)
                .distinct()
                .collect(Collectors.toList());
    }
    
    /**
     * Distinct y levels of all outbound links across transfer points, in the order first seen.
     */
    public List<Integer> getTransferRetrievalLevels() {
        return transferPoints.stream()
                .flatMap(tp -> tp.getConveyorAttachmentLevelsOut().stream())
                .map(CubyTransferPointLink::getYlevel)
                .distinct()
                .collect(Collectors.toList());
    }
    
    /**
     * Null-safe, so it reports no jam before onReset.
     */
    public boolean isOutputJammed(int yLevel)
    {
        return outputJammed != null && outputJammed.contains(yLevel);
    }
    
    public boolean isAnyOutputJammed()
    {
        return outputJammed != null && !outputJammed.isEmpty();
    }
    
    /**
     * Ignored before onReset and for levels of 0 or less. Only a real change updates the set and
     * sends a status telegram, so repeated calls with the same value send nothing.
     */
    public void setOutputJammed(int yLevel, boolean value)
    {
        if(outputJammed != null && yLevel > 0)
        {
            if(isOutputJammed(yLevel))
            {
                if(!value)
                {
                    core.logInfo(this, "setOutputJammed(y=" + yLevel + ") to false (was: true)");
                    outputJammed.remove(yLevel);
                    sendStatusTelegram();
                }
            }
            else
            {
                if(value)
                {
                    core.logInfo(this, "setOutputJammed(y=" + yLevel + ") to true (was: false)");
                    outputJammed.add(yLevel);
                    sendStatusTelegram();
                }
            }
        }
    }
    
    /**
     * Returns the first transfer point flagged as query point, or null.
     */
    @Deprecated
    public CubyTransferPoint getConveyorSideTransferPoint()
    {
        for(CubyTransferPoint transferPoint : transferPoints)
        {
            if(transferPoint.isQueryPoint())
                return transferPoint;
        }
        return null;
    }
    
    /**
     * Finds a transfer point by the x of its first coordinate block, then checks whether any of
     * its outbound links is at loc.y. Side and depth are not compared.
     */
    public boolean isConvOutput(Location loc)
    {
        for(CubyTransferPoint transferPoint : transferPoints)
        {            
            if(transferPoint.getCoordinates().get(0).getFirstx() == loc.x)
            {
                for (CubyTransferPointLink link : transferPoint.getConveyorAttachmentLevelsOut())
                {
                    if (link.getYlevel() == loc.y)
                    {
                        return true;
                    }
                }
            }
           
        }
        return false;
    }

    /**
     * Uses getTransferLocationsForSide, so lowerX only matters when there are exactly two transfer
     * points.
     */
    public int getXOfTransferPoint(boolean lowerX) {
        AbstractRack2Coordinates transferLocationsForSide = getTransferLocationsForSide(lowerX);
        return transferLocationsForSide.firstx;
    }
    
    public int getSideOfTransferPoint(boolean lowerX){

        AbstractRack2Coordinates transferLocationsForSide = getTransferLocationsForSide(lowerX);
        return transferLocationsForSide.side;
    }
    
    /**
     * Orders by ascending x; equal x values compare as 0.
     */
    public static class ComparatorX implements Comparator<TransferPointWrapper> {
        
        public int compare(TransferPointWrapper o1, TransferPointWrapper o2) {
            if(o1.x > o2.x) {
                return 1;
            } else if(o1.x < o2.x) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Keeps firstx next to the coordinates for sorting.
     */
    public static class TransferPointWrapper {
        
        int x;
        AbstractRack2Coordinates transferPoint;
        
        TransferPointWrapper(AbstractRack2Coordinates transferPoint) {
            this.transferPoint = transferPoint;
            this.x = transferPoint.getFirstx();
        }
    }
    
    /**
     * Aisle and lifter id are joined with no separator; for example, aisle 3 and lifter 1 give
     * CubyLifter31.
     */
    @Override
    public String getTelegramHandlerId()
    {
        return "CubyLifter" + getAisle() + String.valueOf(getLifterId());
    }
    
    /**
     * A plain conveyor counts as attached at every level; other rack locations count as never
     * attached.
     */
    public boolean isConveyorAttachedLevel(IRackLocation tp, int y)
    {
        if (tp instanceof CubyTransferPoint)
        {   
            return ((CubyTransferPoint)tp).isConveyorAttachedLevel(y);
        } else if (tp instanceof AbstractConveyor)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * On a stateless transfer point at a level with no attached conveyor, an empty spot is filled
     * on demand with a bin named after this fork's GET TU id. validateForkOrder allows at most one
     * GET per fork, so only one id can match. This branch needs an active order.
     */
    public Item getItemOnTransferPoint(Location loc, int lhd)
    {
        IRackLocation tp = loc.rackLocation;
        
        Item item = tp.getItemAtRackLocation(getSpace(), loc.aisle, loc.x, loc.y, loc.side, loc.depth);
        if (item == null && tp.isStateless() && !isConveyorAttachedLevel(tp, loc.y))
        {
            //search for the next barcode
            for (TuOrder forkOrder : order.getLhdTuOrders().get(lhd))
            {
                if (forkOrder.getOrderType() == LifterOrderType.GET)
                {
                    item = createItemOnTransferPoint(loc, forkOrder.getTuId());
                    break;
                }
            }
        }
        
        return item;
    }
    
    /**
     * Returns the item already at the spot, if any. Otherwise it builds a Bin tagged with the
     * location and rotation and gives it to the rack entity through its onInput.
     */
    public Item createItemOnTransferPoint(Location loc, String barcode)
    {
        IRackLocation rackLocation = loc.rackLocation;
        
        Item item = rackLocation.getItemAtRackLocation(getSpace(), loc.aisle, loc.x, loc.y, loc.side, loc.depth);
        if (item == null)
        {
            Entity rack =  (Entity) rackLocation;
            item = new Bin(core);
            item.setId(barcode);
            item.setStringTag("space", getSpace());
            item.setIntegerTag("aisle", loc.aisle);
            item.setIntegerTag("x", loc.x);
            item.setIntegerTag("y", loc.y);
            item.setIntegerTag("depth", loc.depth);
            item.setIntegerTag("side", loc.side);
            item.setRotation(itemRotation);
            rack.onInput(rack, item);
            
            if(core.isDebugLog()){
                core.logDebug(this, "created item at rackLocation: "+ loc.aisle + "/" + loc.y + "/"+ loc.x + "/" + loc.side + "/" + loc.depth); 
            }
        }
        
        return item;
    }
    
    /**
     * Takes the spot's item out through the rack entity's onOutput and then deletes it; an empty
     * spot is left alone.
     */
    public void deleteItemOnTransferPoint(Location loc)
    {
        IRackLocation rackLocation = loc.rackLocation;
        
        Item item = rackLocation.getItemAtRackLocation(getSpace(), loc.aisle, loc.x, loc.y, loc.side, loc.depth);
        if (item != null)
        {
            Entity rack =  (Entity) rackLocation;
            rack.onOutput(rack, item);
            delItem(this, item);
        }
    }
    
    /**
     * Returns the first item on the lifter whose forkY tag equals place, or null. The outer loop
     * runs the same search once per place, so it only matters in that nothing is returned when
     * firstPlaceY is greater than placesY.
     */
    public Item getItemOnFork(int place)
    {
        for (int i = getFirstPlaceY(); i <= getPlacesY(); i++)
        {
            for(Item item : items)
            {
                Integer forky = (Integer) item.getTag("forkY");
                if(forky == place)
                {
                    return item;
                }
            }
        }
        
        return null;
    }
    
    public boolean hasItemOnFork(int place)
    {
        Item itemOnFork = getItemOnFork(place);
        if(itemOnFork != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Does nothing when the fork is empty.
     */
    public void deleteItem(int place)
    {
        Item item = getItemOnFork(place);
        if (item != null)
        {
            super.delItem(this, item);
        }
    }
    
    /**
     * Returns null and adds nothing when the fork already holds an item; the forkY tag ties the
     * new bin to its place.
     */
    public Item createItem(String itemId, int place)
    {
        Bin item = new Bin();
        item.setId(itemId);
        item.setRotation(itemRotation);
        if (getItemOnFork(place) == null)
        {
            item.setTag("forkY", place);
            addItem(this, item);
            return item;
        }
        return null;
    }
    
    public CubyAisleController getAisleController()
    {
        return aisleController;
    }

    public boolean hasOrder()
    {
        return this.order != null;
    }

    public CubyLifterOrder getOrder()
    {
        return order;
    }

    /**
     * Any acks collected for the previous order are thrown away; a null message clears the order.
     */
    public void setOrder(LifterOrderMessage order)
    {
        this.order = (order == null) ? null : new CubyLifterOrder(order);
        ackBuilder = null;
    }
    
    public void removeOrder()
    {
        setOrder(null);
    }

    public int getLifterId()
    {
        return lifter;
    }

    public int getPlacesY()
    {
        return placesY;
    }

    public double getTravelSpeed()
    {
        return travelSpeed;
    }

    public double getTravelAcceleration()
    {
        return travelAcceleration;
    }

    public double getForkSpeed()
    {
        return forkSpeed;
    }

    public double getForkAcceleration()
    {
        return forkAcceleration;
    }

    public double getItemRotation()
    {
        return itemRotation;
    }

    public int getFirstPlaceY()
    {
        return firstPlaceY;
    }

    public int getLifter()
    {
        return lifter;
    }
    
    public void setLifter(int lifter)
    {
        this.lifter = lifter;
    }

    public void setPlacesY(int placesY)
    {
        this.placesY = placesY;
    }

    public void setFirstPlaceY(int firstPlaceY)
    {
        this.firstPlaceY = firstPlaceY;
    }
    

    public int getLhd1MaxY()
    {
        return lhd1MaxY;
    }
    
    /**
     * With lhd1MaxY 0 and transfer levels up to 10 the result is 9; this needs at least one
     * transfer point.
     */
    public int getEffectiveLhd1MaxY()
    {
        if(lhd1MaxY>0) return lhd1MaxY;
        return getTransferLocations().lasty-1;
    }

    public void setLhd1MaxY(int lhd1MaxY)
    {
        this.lhd1MaxY = lhd1MaxY;
    }


    public int getLhd2MinY()
    {
        return lhd2MinY;
    }

    /**
     * With lhd2MinY 0 and transfer levels from 1 the result is 2; this needs at least one transfer
     * point.
     */
    public int getEffectiveLhd2MinY()
    {
        if(lhd2MinY>0) return lhd2MinY;
        return getTransferLocations().firsty+1;
    }
    
    public void setLhd2MinY(int lhd2MinY)
    {
        this.lhd2MinY = lhd2MinY;
    }

    public LifterStatusType getLifterStatusType()
    {
        return lifterStatusType;
    }

    public void setLifterStatusType(LifterStatusType lifterStatusType)
    {
        this.lifterStatusType = lifterStatusType;
    }

    /**
     * Switches between AUTOMATIC and ERROR; any status other than AUTOMATIC, including MANUAL or
     * DISABLED, becomes AUTOMATIC. The new status is sent out at once.
     */
    @Override
    public void switchError()
    {
        if (isAutomaticMode())
        {
            this.setLifterStatusType(LifterStatusType.ERROR);
        } else
        {
            this.setLifterStatusType(LifterStatusType.AUTOMATIC);
        }
        
        sendStatusTelegram();
    }
    
    private boolean isAutomaticMode()
    {
        return lifterStatusType == LifterStatusType.AUTOMATIC;
    }

    public String getPlcName()
    {
        return plcName;
    }

    public void setPlcName(String plcName)
    {
        this.plcName = plcName;
    }    
    
    public List<CubyTransferPoint> getTransferPoints()
    {
        return transferPoints;
    }
    
    /**
     * The controller's list drives the level loop in handleOpcuaStatusUpdate; without a controller
     * the loop does not run.
     */
    public List<Integer> getLevelsPerAccessLevel() {
        if (aisleController != null)
            return aisleController.getLevelsPerAccessLevel();
        else
            return Collections.emptyList();
    }

    public String getSchematicId() {
        return schematicId;
    }

    @Override
    public boolean hasWmsProperties()
    {
        return true;
    }
    
    public List<Integer> getAdditionalDoubleCycleExcludes() {
        return additionalDoubleCycleExcludes;
    }
}
