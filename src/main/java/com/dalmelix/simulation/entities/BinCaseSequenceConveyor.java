/*
 * Models a conveyor with several places that merges bins from several input lanes into one output
 * stream, in the order set by incoming TT1214 sequence orders. handleSequenceOrder checks the lane
 * and the sequence number and queues accepted orders. onTrigger turns queued orders into per-place
 * reservations through makeReservation. Unless an error, a transfer, a pending replacement, a
 * blocked output or a lane still waiting for its bin stops it, onTrigger then moves every bin one
 * place on, pulls reserved bins from their lane conveyors and pushes out the bin on the last
 * place. The places form a ring: executeReplacing schedules an ItemsReplacedEvent, and
 * onItemsReplaced moves the bins' place tags and rotates the reservations array by one before
 * triggering again. Completions, waits and refusals go back as telegrams through the
 * BinCaseController found in onReset.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinCaseSequenceConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.ItemsReplacedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1243Version1;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Bins on this entity carry an integer "place" tag from 0 to places-1; place places-1 is the
 * output place, and a bin entering from a lane is tagged with that lane's place.
 */
public class BinCaseSequenceConveyor extends AbstractConveyor implements IItemReplacer {
    
    private static final long serialVersionUID = 1L;
    /**
     * Picks, in onReset, the BinCaseController with the same controller number; every telegram
     * goes through it.
     */
    protected int controllerNumber;
    /**
     * Written into the wait notice built by sendWait and into the unexpected-bin notice sent by
     * makeReservation.
     */
    protected int areaNumber;
    /**
     * Number of places in the ring; it sizes the offset and reservation arrays, so initPlaces must
     * run after it changes.
     */
    protected int places;
    protected String orientation;
    /**
     * Each lane ties a lane number, a place and a delay to the alias id of the BinCaseConveyor
     * that feeds it.
     */
    protected List<BinCaseSequenceLane> lanes;
    /**
     * Offsets of each place from the entity position, rebuilt by initPlaces from places,
     * orientation and size.
     */
    protected transient double[] placeOffsetx;
    protected transient double[] placeOffsety;
    protected transient double[] placeOffsetz;
    
    @RuntimeState
    protected transient List<TT1214Version1> orders;
    @RuntimeState
    protected transient BinCaseSequenceReservation[] reservations;
    @RuntimeState
    protected transient boolean replacing;
    @RuntimeState
    protected transient int sequenceNumber;
    @RuntimeState
    protected transient boolean sequenceError;
    
    /**
     * Lane conveyors keyed by alias id, filled in onReset; a lane whose alias does not name a
     * BinCaseConveyor has no entry here.
     */
    protected transient Map<String, BinCaseConveyor> conveyors;
    protected transient BinCaseController controller;
    
    public BinCaseSequenceConveyor() {
        super();
        sizex = 0.8;
        sizey = 0.8;
        sizez = 0.8;
        controllerNumber = 0;
        areaNumber = 0;
        places = 3;
        lanes = new LinkedList<BinCaseSequenceLane>();
        orientation = "east";
        replacing = false;
        // Defaults to three places of 0.8 laid out eastward; places and orientation must be set
        // before initPlaces runs.
        initPlaces();
    }
    
    @Override
    public void onAttributesChanged() {
        // Publishes the fields as editable properties in the "Sequence Conveyor" group, then
        // rebuilds the place geometry, which also swaps in an empty reservation array.
        super.onAttributesChanged();
        setIntegerProperty("controllerNumber", controllerNumber, "Sequence Conveyor");
        setIntegerProperty("areaNumber", areaNumber, "Sequence Conveyor");
        setIntegerProperty("places", places, 3, "Sequence Conveyor");
        setStringProperty("orientation", orientation, new String[] { "north", "east", "south", "west" }, "Sequence Conveyor");
        setListProperty("lanes", lanes, "Sequence Conveyor", createPojoListProperty(BinCaseSequenceLane.class));
        initPlaces();
    }
    
    @Override
    public void onPropertiesChanged() {
        // Reads the edited properties back into the fields, using the same names
        // onAttributesChanged published.
        super.onPropertiesChanged();
        controllerNumber = getIntegerProperty("controllerNumber");
        areaNumber = getIntegerProperty("areaNumber");
        places = getIntegerProperty("places");
        orientation = getStringProperty("orientation");
        lanes = getListProperty("lanes", BinCaseSequenceLane.class);
        initPlaces();
    }
    
    @Override
    public Object clone() {
        try {
            BinCaseSequenceConveyor entity = (BinCaseSequenceConveyor)super.clone();
            // Copies the lane list so that adding or removing lanes on the clone leaves this list
            // alone; the lane objects themselves are shared references.
            entity.lanes = new LinkedList<BinCaseSequenceLane>(lanes);
            // Gives the clone its own offset and reservation arrays instead of the ones
            // super.clone copied.
            entity.initPlaces();
            return entity;
        } catch (Exception e) {
            // Returns null on failure, so a failed clone shows up as a missing entity.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }
    
    @Override
    public String getCategory() {
        return "Bin";
    }
    
    /**
     * Centres the row of places on the entity position and lays them out, from place 0 on, in the
     * direction of orientation. Example, east with places 3 and sizex 0.8: the count is odd, so x
     * = -(0*0.8) - 0.8 = -0.8, the step is 0.8, and the offsets are -0.8, 0 and 0.8. With places
     * 4, x = -(1*0.8) - 0.4 = -1.2, giving -1.2, -0.4, 0.4 and 1.2. An unknown orientation leaves
     * every offset at 0.
     */
    public void initPlaces() {
        placeOffsetx = new double[places];
        placeOffsety = new double[places];
        placeOffsetz = new double[places];
        // Empties all reservations, because the array length must match places.
        reservations = new BinCaseSequenceReservation[places];
        double x = 0.;
        double y = 0.;
        double sx = 0.;
        double sy = 0.;
        boolean even = places % 2 == 0;
        if (orientation.equals("north")) {
            // North starts at positive y and steps by -sizey; south and west mirror north and east
            // with the opposite sign.
            y = (places / 2 - 1) * sizey + (even ? sizey * 0.5 : sizey);
            sy = -sizey;
        } else if (orientation.equals("east")) {
            x = -((places / 2 - 1) * sizex) - (even ? sizex * 0.5 : sizex);
            sx = sizex;
        } else if (orientation.equals("south")) {
            y = -((places / 2 - 1) * sizey) - (even ? sizey * 0.5 : sizey);
            sy = sizey;
        } else if (orientation.equals("west")) {
            x = (places / 2 - 1) * sizex + (even ? sizex * 0.5 : sizex);
            sx = -sizex;
        }
        for (int i = 0; i < places; i++) {
            placeOffsetx[i] = x + i * sx;
            placeOffsety[i] = y + i * sy;
            placeOffsetz[i] = 0.;
        }
    }
    
    @Override
    public void onFlipHorizontal() {
        if (orientation.equals("north")) {
            // north => south
            orientation = "south";
            onAttributesChanged();
        } else if (orientation.equals("south")) {
            // south => north
            orientation = "north";
            onAttributesChanged();
        }
    }
    
    @Override
    public void onFlipVertical() {
        if (orientation.equals("east")) {
            // east => west
            orientation = "west";
            onAttributesChanged();
        } else if (orientation.equals("west")) {
            // west => east
            orientation = "east";
            onAttributesChanged();
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        orders = new LinkedList<TT1214Version1>();
        reservations = new BinCaseSequenceReservation[places];
        replacing = false;
        sequenceNumber = 0;
        sequenceError = false;
        conveyors = new HashMap<String, BinCaseConveyor>();
        controller = null;
        for (int i=0; i<reservations.length; i++) {
            reservations[i] = null;
        }
        // If several controllers share the number, the last one in the entity list is kept.
        for (Entity entity : core.getEntities()) {
            if (entity instanceof BinCaseController) {
                BinCaseController _controller = (BinCaseController)entity;
                if (_controller.getControllerNumber() == controllerNumber) {
                    controller = _controller;
                }
            }
        }
        conveyors = new HashMap<String, BinCaseConveyor>();
        for (BinCaseSequenceLane lane : lanes) {
            // Lanes whose alias is not a BinCaseConveyor are skipped, and makeReservation then
            // passes over those lanes.
            Entity _entity = core.getEntityByAliasId(lane.getConveyor());
            if (_entity instanceof BinCaseConveyor) {
                conveyors.put(lane.getConveyor(), (BinCaseConveyor)_entity);
            }
        }
    }
    
    @Override
    public void onStarted() {
        super.onStarted();
        // Runs one trigger cycle when the simulation starts.
        triggerEntity();
    }
    
    @Override
    public void onInput(Entity input, Item item) {
        // Called when a bin pulled in by executeInputs arrives. Its place tag is the lane's place,
        // one place past where executeInputs found the reservation, so the lookup here relies on
        // onItemsReplaced having rotated that reservation onto the bin's place. A null entry at
        // that place throws a NullPointerException. The order goes back with acknowledge 12001, is
        // detached from the bin, and the place is freed.
        super.onInput(input, item);
        Bin bin = (Bin)item;
        int place = bin.getIntegerTag("place");
        TT1214Version1 tt1214 = reservations[place].getOrder();
        tt1214.setAcknowledge(12001);
        core.logInfo(this, "send completion for bin " + bin + ": " + tt1214);
        sendTelegram(tt1214);
        bin.setTT1214(null);
        reservations[place] = null;
    }
    
    @Override
    public void onOutput(Entity output, Item item) {
        // Removes the local place and replacing tags so the bin leaves without them.
        super.onOutput(output, item);
        item.delTag("replacing");
        item.delTag("place");
    }
    
    @Override
    public void onItemsReplaced() {
        replacing = false;
        for (Item item : items) {
            int place = item.getIntegerTag("place");
            // Only bins flagged by executeReplacing move, and it flags only places below places-1,
            // so place + 1 stays inside the arrays.
            if (place < places && item.getBooleanTag("replacing")) {
                item.setTag("replacing", false);
                item.setIntegerTag("place", place + 1);
                item.setPosx(placeOffsetx[place + 1]);
                item.setPosy(placeOffsety[place + 1]);
                item.setPosz(placeOffsetz[place + 1]);
                item.setMoving(false);
            }
        }
        BinCaseSequenceReservation tmp = reservations[places - 1];
        for (int i = places - 1; i > 0; i--) {
            reservations[i] = reservations[i - 1];
        }
        reservations[0] = tmp;
        // Starts the next reservation and movement cycle.
        triggerEntity();
    }

    @Override
    public void onBidirectionalMovementFinsihed(int offset) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Checks an incoming order and either queues it or refuses it by telegram. The checks run in
     * order: an unknown input lane gets 12121, and a wrong sequence number gets 12403 the first
     * time and 12401 while sequenceError is still set; every refusal reports sequenceNumber + 1 as
     * the expected number. Example: after order 5 is accepted, order 7 is refused with 12403 and
     * expected 6, a following 8 gets 12401, and then 6 is accepted.
     */
    public void handleSequenceOrder(TT1214Version1 tt1214) {
        core.logInfo(this, "handle sequence order: " + tt1214);
        if (!laneFoundByLaneNumber(tt1214.getInputLane1())) {
            core.logError(this, "unable to handle sequence order, input lane " + tt1214.getInputLane1() + " not found: " + tt1214);
            tt1214.setAcknowledge(12121);
            tt1214.setExpectedSequenceNumber(sequenceNumber + 1);
            sendTelegram(tt1214);
        } else if (tt1214.getSequenceNumber() != sequenceNumber + 1 && !isSequenceError()) {
            core.logError(this, "unable to handle sequence order, expected sequence number is " + (sequenceNumber + 1) + ": " + tt1214);
            sequenceError = true;
            tt1214.setAcknowledge(12403);
            tt1214.setExpectedSequenceNumber(sequenceNumber + 1);
            sendTelegram(tt1214);
        } else if (tt1214.getSequenceNumber() != sequenceNumber + 1 && isSequenceError()) {
            core.logError(this, "unable to handle sequence order, sequence number succession error: " + tt1214);
            sequenceError = true;
            tt1214.setAcknowledge(12401);
            tt1214.setExpectedSequenceNumber(sequenceNumber + 1);
            sendTelegram(tt1214);
        } else {
            // An accepted number ends the error state.
            sequenceError = false;
            sequenceNumber = tt1214.getSequenceNumber();
            // Wraps after 32767, so the next expected number is 1 again.
            if (sequenceNumber + 1 > 32767) {
                core.logInfo(this, "max sequence number reached, restart with sequence number 1");                
                sequenceNumber = 0;
            }
            orders.add(tt1214);
            core.logInfo(this, "sequence order received: " + tt1214);
            triggerEntity();
        }
    }

    @Override
    public void onTrigger(Entity from) {
        // check for orders to reserve
        if (!isError() && !inTransfer() && !isReplacing()) {
            while (!orders.isEmpty()) {
                if (!makeReservation(orders.get(0))) {
                    break;
                }
                orders.remove(0);
            }
        }
        // execute movements
        if (!isError() && !inTransfer() && !isReplacing() && !waitForOutput() && !waitForInput()) {
            executeReplacing();
            executeInputs();
            executeOutputs();            
        }
    }
    
    /**
     * Pulls the first bin of a lane conveyor when the reservation on the place before the lane's
     * place names that lane and the bin's sequence id, and the conveyor agrees to release the bin.
     * The bin is tagged with the lane's place, which the getInputOffset methods use to position
     * it.
     */
    public void executeInputs() {
        long replaceTime = replacingTime();
        for (Entity input : inputs) {
            Bin bin = (Bin)input.getFirstItem();
            if (bin != null) {
                String itemIdentifier = bin.getStringTag("sequenceId");
                BinCaseSequenceLane lane = getLane(input);
                if (lane != null) {
                    int place = lane.getPlace() - 1;
                    // A lane at place 0 is checked against the reservation on the last place,
                    // because the next rotation moves that entry to place 0.
                    if (place < 0) {
                        place = places - 1;
                    }
                    BinCaseSequenceReservation reservation = reservations[place];
                    if (reservation != null && reservation.getLane() == lane.getLane() && reservation.getItemIdentifier().equals(itemIdentifier) && input.readyForOutput(this, bin)) {
                        bin.setIntegerTag("place", lane.getPlace());
                        input.moveItem(this, bin, replaceTime);
                    }
                }
            }
        }
    }

    public void executeOutputs() {
        long replaceTime = replacingTime();
        // Only the bin on the last place leaves; waitForOutput has already found its output ready
        // in this trigger.
        Item item = getItem(places - 1);
        if (item != null) {
            Entity output = getOutputEntity(nextOutputPort(item));            
            moveItem(output, item, replaceTime);
        }
    }

    public void executeReplacing() {
        // Starts moving every bin below the last place toward the next place's offset over
        // replaceTime, and schedules an ItemsReplacedEvent for the same end time; onItemsReplaced
        // then commits the move. The event and the replacing flag are set even when no bin moves,
        // so every movement cycle waits for that event.
        long replaceTime = replacingTime();
        for (Item item : items) {
            int place = item.getIntegerTag("place");
            if (place < places - 1) {
                item.setTag("replacing", true);
                item.setMoving(true);
                item.setMoveStartx(item.getPosx());
                item.setMoveStarty(item.getPosy());
                item.setMoveStartz(item.getPosz());
                item.setMoveStopx(placeOffsetx[place + 1]);
                item.setMoveStopy(placeOffsety[place + 1]);
                item.setMoveStopz(placeOffsetz[place + 1]);
                item.setMoveStartTime(core.now());
                item.setMoveStopTime(core.now() + replaceTime);
            }
        }
        ItemsReplacedEvent event = new ItemsReplacedEvent();
        event.setTime(core.now() + replaceTime);
        event.setReplacer(this);
        core.addEvent(event);
        replacing = true;
    }

    /**
     * Looks for the lane whose conveyor has a first bin carrying the order's item identifier, and
     * books a free place for it. If the first bin has a different identifier and is not already
     * reserved on that lane, it counts as unexpected: the order is refused with 12402, a 12015
     * notice for the lane is sent, and abortSequence refuses the whole queue, this order included.
     * If no lane shows the bin, 12003 is sent and false is returned, so onTrigger keeps the order
     * at the head and tries again on a later trigger.
     */
    public boolean makeReservation(TT1214Version1 tt1214) {
        String itemIdentifier = tt1214.getItemIdentifier1();
        int laneNumber = tt1214.getInputLane1();
        int currentPlace = -1;
        int targetPace = -1;
        int delay = 0;
        boolean found = false;
        for (BinCaseSequenceLane lane : lanes) {
            if (lane.getLane() != laneNumber) {
                continue;
            }
            BinCaseConveyor conveyor = conveyors.get(lane.getConveyor());
            if (conveyor == null) {
                continue;
            }
            Item item = conveyor.getFirstItem();
            if (item == null) {
                continue;
            }
            String itemItemIdentifier = item.getStringTag("sequenceId");
            if (itemItemIdentifier.equals(itemIdentifier)) {
                delay = lane.getDelay();
                targetPace = lane.getPlace();
                found = true;
                break;
            } else if (getReservation(laneNumber, itemItemIdentifier) == null) {
                // unexpected bin found at input
                core.logError(this, "unable to make reservation, unexpected item at input lane " + laneNumber + ": " + tt1214);
                sequenceError = true;
                tt1214.setAcknowledge(12402);
                tt1214.setExpectedSequenceNumber(sequenceNumber + 1);
                sendTelegram(tt1214);
                TT1214Version1 _tt1214 = new TT1214Version1();
                _tt1214.setAreaNumber(getAreaNumber());
                _tt1214.setInputLane1(laneNumber);
                _tt1214.setDestinationNumber1(0);
                _tt1214.setItemNumber1(0);
                _tt1214.setAcknowledge(12015);
                _tt1214.setExpectedSequenceNumber(sequenceNumber + 1);
                sendTelegram(_tt1214);
                abortSequence();
                return false;
            }
        }
        if (!found) {
            core.logError(this, "unable to make reservation, item with sequence id " + itemIdentifier + " not found at input lane " + laneNumber + ": " + tt1214);
            tt1214.setAcknowledge(12003);
            tt1214.setExpectedSequenceNumber(sequenceNumber + 1);
            sendTelegram(tt1214);
            return false;
        }
        // limit is the place where the search stops. A positive delay adds the number of whole
        // delays that fit into one replacing time (1600 with a delay of 500 adds 3), and the
        // lane's place caps it.
        int limit = places - 1;
        if (delay > 0) {
            limit += (int)(replacingTime() / delay);
        }
        if (targetPace < limit) {
            limit = targetPace;
        }
        // Walks the ring from the output place, then 0, 1 and so on, and keeps the last place of
        // an unbroken run with no reservation and no bin; the output place may hold a bin because
        // that bin leaves in the same cycle. Example with places 3 and a lane at place 1, no
        // delay: limit is 1, so places 2 and 0 are checked, and if both are free the reservation
        // goes to 0, where executeInputs looks for it straight away.
        for (int i = places - 1; i != limit; i = i == places - 1 ? 0 : i + 1) {
            if (reservations[i] == null && (getItem(i) == null || i == places - 1)) {
                currentPlace = i;
            } else {
                break;
            }
        }
        // No free place before the limit means the bin is still too far away; returning false
        // keeps the order queued.
        if (currentPlace != -1) {
            core.logInfo(this, "make reservation for item with sequence id " + itemIdentifier + " at place " + currentPlace + ": " + tt1214);
            reservations[currentPlace] = new BinCaseSequenceReservation();
            reservations[currentPlace].setLane(laneNumber);
            reservations[currentPlace].setItemIdentifier(itemIdentifier);
            reservations[currentPlace].setOrder(tt1214);
            return true;
        } else {
            core.logInfo(this, "make reservation aborted, item with sequence id " + itemIdentifier + " is too far: " + tt1214);
            return false;
        }
    }
    
    public void abortSequence() {
        // Empties the order queue, refusing each order with 12403 and the current expected
        // sequence number.
        while(!orders.isEmpty()) {
            TT1214Version1 tt1214 = orders.remove(0);
            tt1214.setAcknowledge(12403);
            tt1214.setExpectedSequenceNumber(sequenceNumber + 1);
            sendTelegram(tt1214);
        }
    }
    
    public boolean canInject(Entity input, Item item) {
        // Runs the same reservation test as executeInputs without asking the lane conveyor: true
        // only when the reservation on the place before the lane's place names this input's lane
        // and the item's sequence id.
        String itemIdentifier = item.getStringTag("sequenceId");
        BinCaseSequenceLane lane = getLane(input);
        if (lane != null) {
            int place = lane.getPlace() - 1;
            if (place < 0) {
                place = places - 1;
            }
            BinCaseSequenceReservation reservation = reservations[place];
            if (reservation != null && reservation.getLane() == lane.getLane() && itemIdentifier.equals(reservation.getItemIdentifier())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Blocks movement while a reservation is in position to receive from a lane whose conveyor is
     * still empty. The wait telegram for that reservation goes out only once, guarded by its
     * waitSent flag, but the method keeps returning true until the bin arrives.
     */
    public boolean waitForInput() {
        for (Entity input : inputs) {
            BinCaseSequenceLane lane = getLane(input);
            if (lane != null) {
                int place = lane.getPlace() - 1;
                if (place < 0) {
                    place = places - 1;
                }
                BinCaseSequenceReservation resrevation = reservations[place];
                if (resrevation != null && resrevation.getLane() == lane.getLane()) {
                    Item item = input.getFirstItem();
                    if (item == null) {
                        if (!resrevation.isWaitSent()) {
                            TT1214Version1 tt1214 = resrevation.getOrder();
                            core.logInfo(this, "send wait notification: " + tt1214);
                            sendWait(tt1214);
                            resrevation.setWaitSent(true);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public boolean waitForOutput() {
        // Blocks movement when the last place holds a bin and its output is missing or not ready;
        // an empty last place never blocks.
        Item item = getItem(places - 1);
        if (item != null) {
            Entity output = getOutputEntity(nextOutputPort(item));
            if (output != null) {
                return !output.readyForInput(this, item);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    
    public boolean laneFoundByLaneNumber(int lane) {
        for (BinCaseSequenceLane _lane : lanes) {
            if (_lane.getLane() == lane) {
                return true;
            }
        }
        return false;
    }

    public boolean laneFoundByPlaceNumber(int place) {
        for (BinCaseSequenceLane _lane : lanes) {
            if (_lane.getPlace() == place) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Maps an input entity to its lane by alias id; the first match wins, and null means the input
     * is not set up as a lane.
     */
    public BinCaseSequenceLane getLane(Entity entity) {
        for (BinCaseSequenceLane lane : lanes) {
            if (entity.getAliasId().equals(lane.getConveyor())) {
                return lane;
            }
        }
        return null;
    }
    
    /**
     * Lets makeReservation tell a bin that is already booked apart from an unexpected one.
     */
    public BinCaseSequenceReservation getReservation(int lane, String sequenceId) {
        for (BinCaseSequenceReservation reservation : reservations) {
            if (reservation != null && reservation.getLane() == lane && reservation.getItemIdentifier().equals(sequenceId)){
                return reservation;
            }
        }
        return null;
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        return false;
    }
    
    @Override
    public boolean readyForOutput(Entity output, Item item) {
        return false;
    }
    
    @Override
    public int nextOutputPort() {
        return nextOutputPort(getItem(places - 1));
    }
    
    /**
     * Time for one place step: the place length along the orientation, times 1000, divided by
     * transferSpeed and truncated. Example: sizex 0.8 with transferSpeed 0.5 gives 1600; an
     * unknown orientation gives 0.
     */
    public long replacingTime() {
        double distance = 0.;
        if (orientation.equals("north")){
            distance = sizey;
        } else if (orientation.equals("east")){
            distance = sizex;
        } else if (orientation.equals("south")){
            distance = sizey;
        } else if (orientation.equals("west")){
            distance = sizex;
        }
        return (long)(distance * 1000. / transferSpeed);
    }
    
    @Override
    public double getInputOffsetx(Entity input, Item item) {
        int place = item.getIntegerTag("place");
        if (place >= 0 && place < placeOffsetx.length) {
            return placeOffsetx[place];
        } else {
            return 0.;
        }
    }
    
    @Override
    public double getInputOffsety(Entity input, Item item) {
        int place = item.getIntegerTag("place");
        if (place >= 0 && place < placeOffsety.length) {
            return placeOffsety[place];
        } else {
            return 0.;
        }
    }
    
    @Override
    public double getInputOffsetz(Entity input, Item item) {
        int place = item.getIntegerTag("place");
        if (place >= 0 && place < placeOffsetz.length) {
            return placeOffsetz[place];
        } else {
            return 0.;
        }
    }

    public void sendWait(TT1214Version1 tt1214) {        
        // Builds a TT1243 wait notice from an item identifier of the form lane/pallet/item, three
        // integers separated by slashes. Any other number of parts sends nothing, and a
        // non-numeric part makes Integer.parseInt throw NumberFormatException.
        String [] ident = tt1214.getItemIdentifier1().split("/");
        if (ident != null && ident.length == 3) {
            int  inputlane = Integer.parseInt(ident[0]);
            int palletNumber = Integer.parseInt(ident[1]);
            int ItemNumber = Integer.parseInt(ident[2]);
            int waitForSequenceNumber = tt1214.getSequenceNumber();
            TT1243Version1 tt1243 = new TT1243Version1();
            tt1243.setTopic(2);
            tt1243.setBit(true, 18, 0);
            tt1243.setBit(true, 18, 1);
            tt1243.setBit(true, 20, 1);
            tt1243.setInt2Byte(areaNumber, 16); // Area number
            tt1243.setInt2Byte(inputlane, 22); // Input lane
            tt1243.setInt4Byte(palletNumber, 24); // Pallet number
            tt1243.setInt2Byte(ItemNumber, 28); // Item number
            tt1243.setInt2Byte(waitForSequenceNumber, 30); // Wait for sequence number
            sendTelegram(tt1243);
        }
    }
    
    /**
     * Sends through the controller found in onReset; without one the telegram is only logged as an
     * error and never sent.
     */
    public void sendTelegram(TT1214Version1 tt1214) {
        if (controller != null) {
            controller.sendTelegram(tt1214, this);
        } else {
            core.logError(this, "unable to send telegram, no controller found: " + tt1214);
        }
    }
    
    public void sendTelegram(TT1243Version1 tt1243) {
        if (controller != null) {
            controller.sendTelegram(tt1243, this);
        } else {
            core.logError(this, "unable to send telegram, no controller found: " + tt1243);
        }
    }
    
    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new BinCaseSequenceConveyorRuntimeDialog(parent);
    }
    
    @Override
    public String getToolTip() {
        // Shows the controller that was found and how many lane conveyors onReset resolved.
        return super.getToolTip() +
            "<br>controller=" + getController() +
            "<br>conveyors=" + getConveyors().size();
    }

    @Override
    public void onReshape(int handle, double dx, double dy, int sepx, int sepy) {
        if (orientation.equals("east") || orientation.equals("west")){
            super.onReshape(handle, dx, dy, places, 1);
        }
        if (orientation.equals("north") || orientation.equals("south")){
            super.onReshape(handle, dx, dy, 1, places);
        }
    }
    
    /**
     * Writes the corners of one place's rectangle, relative to the entity position, into
     * four-element arrays: min x/min y, max x/min y, max x/max y, then min x/max y.
     */
    public void getPolygon(int place, double[] x, double[] y) {
        double ox = placeOffsetx[place];
        double oy = placeOffsety[place];
        double sx = sizex / 2.;
        double sy = sizey / 2.;
        x[0] = ox - sx;
        y[0] = oy - sy;
        x[1] = ox + sx;
        y[1] = oy - sy;
        x[2] = ox + sx;
        y[2] = oy + sy;
        x[3] = ox - sx;
        y[3] = oy + sy;
    }

    /**
     * Moves the place rectangle to the interpolated entity position and rotates each corner about
     * that position by getRotation.
     */
    public void getLocalPolygon(int place, double[] x, double[] y) {
        getPolygon(place, x, y);
        double ox = getInterpolatedPosx();
        double oy = getInterpolatedPosy();
        double or = getRotation();
        double x0 = ox + x[0];
        double y0 = oy + y[0];
        double x1 = ox + x[1];
        double y1 = oy + y[1];
        double x2 = ox + x[2];
        double y2 = oy + y[2];
        double x3 = ox + x[3];
        double y3 = oy + y[3];
        x[0] = MathUtils.rotateX(x0, y0, ox, oy, or);
        y[0] = MathUtils.rotateY(x0, y0, ox, oy, or);
        x[1] = MathUtils.rotateX(x1, y1, ox, oy, or);
        y[1] = MathUtils.rotateY(x1, y1, ox, oy, or);
        x[2] = MathUtils.rotateX(x2, y2, ox, oy, or);
        y[2] = MathUtils.rotateY(x2, y2, ox, oy, or);
        x[3] = MathUtils.rotateX(x3, y3, ox, oy, or);
        y[3] = MathUtils.rotateY(x3, y3, ox, oy, or);
    }
    
    public void getViewportPolygon(int place, Viewport viewport, int[] x, int[] y) {
        // Uses the xpointsd and ypointsd buffers as scratch space before converting to viewport
        // pixels.
        getLocalPolygon(place, xpointsd, ypointsd);
        x[0] = viewport.transformXToViewport(xpointsd[0]);
        y[0] = viewport.transformYToViewport(ypointsd[0]);
        x[1] = viewport.transformXToViewport(xpointsd[1]);
        y[1] = viewport.transformYToViewport(ypointsd[1]);
        x[2] = viewport.transformXToViewport(xpointsd[2]);
        y[2] = viewport.transformYToViewport(ypointsd[2]);
        x[3] = viewport.transformXToViewport(xpointsd[3]);
        y[3] = viewport.transformYToViewport(ypointsd[3]);
    }
    
    @Override
    public void getPolygon(double[] x, double[] y) {
        double minx = Double.POSITIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < places; i++) {
            getPolygon(i, x, y);
            for (double px : x) {
                if (px < minx) {
                    minx = px;
                }
                if (px > maxx) {
                    maxx = px;
                }
            }
            for (double py : y) {
                if (py < miny) {
                    miny = py;
                }
                if (py > maxy) {
                    maxy = py;
                }
            }
        }
        x[0] = minx;
        y[0] = miny;
        x[1] = maxx;
        y[1] = miny;
        x[2] = maxx;
        y[2] = maxy;
        x[3] = minx;
        y[3] = maxy;
    }
    
    /**
     * Returns the first queued order with that sequence number, or null; orders that already have
     * a reservation have left the queue and are not found.
     */
    public TT1214Version1 getOrder(int sequence) {
        for (TT1214Version1 tt1214 : orders) {
            if (tt1214.getSequenceNumber() == sequence) {
                return tt1214;
            }
        }
        return null;
    }
    
    /**
     * Linear scan by place tag; if several bins share a place the first one wins, and null means
     * the place is empty.
     */
    public Item getItem(int place) {
        for (Item item : items) {
            int _place = item.getIntegerTag("place");
            if (_place == place) {
                return item;
            }
        }
        return null;
    }
    
    public Color getBackgroundColor(int place) {
        Bin bin = (Bin)getItem(place);
        // Colour priority: error, then a bin on the place, then a reservation, then idle.
        if (isError()) {
            return core.entityErrorColor;
        } else if (bin != null) {
            return core.entityOccupiedColor1;
        } else if (reservations[place] != null) {
            return core.entityBusyColor;
        } else {
            return core.entityIdleColor;
        }
    }
        
    public Color getForegroundColor(int place) {
        return super.getForegroundColor();
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        for (int i=0; i<places; i++) {
            getViewportPolygon(i, viewport, xpointsi, ypointsi);
            if (!transparent) {
                g.setColor(getBackgroundColor(i));
                g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
            }
            g.setColor(getForegroundColor(i));
            g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
            for (BinCaseSequenceLane lane : lanes) {
                if (lane.getPlace() != i) {
                    continue;
                }
                xpointsi[0] += 2;
                ypointsi[0] += 2;
                xpointsi[1] -= 2;
                ypointsi[1] += 2;
                xpointsi[2] -= 2;
                ypointsi[2] -= 2;
                xpointsi[3] += 2;
                ypointsi[3] -= 2;
                g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
                break;
            } 
            if (viewport.showDetails(core)) {
                g.setColor(getTextColor());
                // In the detail view, a reserved place shows the reservation's item identifier
                // centred on the place.
                if (reservations[i] != null) {
                    int x = viewport.transformXToViewport(posx + placeOffsetx[i]);
                    int y = viewport.transformYToViewport(posy + placeOffsety[i]);
                    String s = "[" + reservations[i].getItemIdentifier() + "]";
                    g.setColor(getForegroundColor());
                    FontMetrics metrics = g.getFontMetrics();
                    x -= metrics.stringWidth(s) / 2;
                    y = y - metrics.getHeight() / 2 + metrics.getAscent();
                    g.drawString(s, x, y);
                }
                // The place index is drawn next to corner 3, and the alias only on place 0.
                g.drawString(Integer.toString(i), xpointsi[3] + 4, ypointsi[3] - 5);
                if (i == 0) {
                    g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 14);
                }
            }
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // controller is only set by onReset, so before a reset this always reports a missing
        // controller.
        if (controller == null) {
            results.add(new ValidationMessage(this, "controller", "no bin case controller found for controller number " + controllerNumber, ValidationMessage.Severity.HIGH));
        }
        if (getInputs().isEmpty() && getOutputs().isEmpty()) {
            results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports", ValidationMessage.Severity.MEDIUM));
        } else if (getOutputs().isEmpty()) {
            results.add(new ValidationMessage(this, "ports", "entity has no output ports", ValidationMessage.Severity.MEDIUM));
        } else if (getInputs().isEmpty()) {
            results.add(new ValidationMessage(this, "ports", "entity has no input ports", ValidationMessage.Severity.MEDIUM));
        }
        if (lanes.isEmpty()) {
            results.add(new ValidationMessage(this, "lanes", "no input lane defined", ValidationMessage.Severity.MEDIUM));
        }
        for (BinCaseSequenceLane lane : lanes) {
            // Looks each lane's alias up in the entity list directly, so this check works without
            // onReset.
            Entity _conveyor = core.getEntityByAliasId(lane.getConveyor());
            if (!(_conveyor instanceof BinCaseConveyor)) {
                results.add(new ValidationMessage(this, "lanes", "bin case conveyor " + lane.getConveyor() + " for lane " + lane.getLane() + " not found", ValidationMessage.Severity.MEDIUM));
            }
        }
    }
    
    public int getControllerNumber() {
        return controllerNumber;
    }

    public void setControllerNumber(int controllerNumber) {
        this.controllerNumber = controllerNumber;
    }
    
    public int getAreaNumber() {
        return areaNumber;
    }

    public void setAreaNumber(int areaNumber) {
        this.areaNumber = areaNumber;
    }

    public int getPlaces() {
        return places;
    }

    /**
     * Does not rebuild the place arrays; initPlaces or a property change must follow before the
     * new count is used.
     */
    public void setPlaces(int places) {
        this.places = places;
    }
    
    public String getOrientation() {
        return orientation;
    }

    /**
     * Like setPlaces, leaves the offsets as they are until initPlaces runs.
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
    
    public List<BinCaseSequenceLane> getLanes() {
        return lanes;
    }

    public void setLanes(List<BinCaseSequenceLane> lanes) {
        this.lanes = lanes;
    }

    public double[] getPlaceOffsetx() {
        return placeOffsetx;
    }

    public void setPlaceOffsetx(double[] placeOffsetx) {
        this.placeOffsetx = placeOffsetx;
    }

    public double[] getPlaceOffsety() {
        return placeOffsety;
    }

    public void setPlaceOffsety(double[] placeOffsety) {
        this.placeOffsety = placeOffsety;
    }

    public double[] getPlaceOffsetz() {
        return placeOffsetz;
    }

    public void setPlaceOffsetz(double[] placeOffsetz) {
        this.placeOffsetz = placeOffsetz;
    }    
    
    public List<TT1214Version1> getOrders() {
        return orders;
    }

    public void setOrders(List<TT1214Version1> orders) {
        this.orders = orders;
    }

    /**
     * Returns the live array, so changes made by the caller act on this conveyor directly.
     */
    public BinCaseSequenceReservation[] getReservations() {
        return reservations;
    }

    public void setReservations(BinCaseSequenceReservation[] reservations) {
        this.reservations = reservations;
    }

    public Map<String, BinCaseConveyor> getConveyors() {
        return conveyors;
    }

    public void setConveyors(Map<String, BinCaseConveyor> conveyors) {
        this.conveyors = conveyors;
    }

    public boolean isReplacing() {
        return replacing;
    }

    public void setReplacing(boolean replacing) {
        this.replacing = replacing;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public boolean isSequenceError() {
        return sequenceError;
    }

    public void setSequenceError(boolean sequenceError) {
        this.sequenceError = sequenceError;
    }

    public BinCaseController getController() {
        return controller;
    }

    public void setController(BinCaseController controller) {
        this.controller = controller;
    }
    
}
