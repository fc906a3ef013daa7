/*
 * Models one place in a linear chain of transfer conveyors next to a lift, and reports its state
 * to that lift by its y and side. On reset each place walks back through its conveyor inputs to
 * the chain's first place, then follows outputs to collect the whole chain, its own 1-based
 * position in it, and the lift. A chain is a retrieval chain when the lift feeds its first place;
 * otherwise it is a storage chain that delivers toward a lift found on some place's outputs. In
 * storage mode the last place builds a train: it waits until every place is full, or until a
 * timeout passes after the newest arrival, and then tells the lift. In retrieval mode the last
 * place runs a jam timeout and reports occupancy and emptiness to the lift.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinFlexiShuttleTransferConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

public class BinFlexiShuttleTransferConveyor extends AbstractConveyor implements IRackLocation2, ISRMTransferPoint {
    private static final long serialVersionUID = 1L;

    @PropertyTooltip("Y coordinate from the point of view of the lift")
    protected int y;

    @PropertyTooltip("side coordinate (1 or 2) from the point of view of the lift")
    protected int side;

    @PropertyTooltip("storage transfer: train building timeout (milliseconds)")
    protected int trainBuildingTimeout;

    @PropertyTooltip("retrieval transfer: jam timeout (milliseconds)")
    protected int jamTimeout;

    @PropertyTooltip("retrieval transfer: enable TT1434 topic 24 occupancy (project-specific)")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean tprOccupancyTelegram;

    protected transient BinFlexiShuttleLift lift;

    /**
     * 1-based position of this conveyor within points, set by onReset; compared with points.size()
     * to find the last place.
     */
    transient int place;

    /**
     * Whole chain in output order, first to last. Every member builds its own copy of this list on
     * reset.
     */
    transient List<BinFlexiShuttleTransferConveyor> points;

    /**
     * True when the first place of the chain has no lift among its inputs, so items flow toward
     * the lift rather than away from it.
     */
    transient boolean storage;

    @RuntimeState
    transient boolean jammed;

    /**
     * Occupancy last reported to the lift, keyed by 1-based chain position. handleJamTimeout
     * compares against it so the lift hears only about changes.
     */
    @RuntimeState(keyAs = Integer.class)
    transient HashMap<Integer, BinFlexiShuttleTransferConveyor> occupiedPlaces;

    /**
     * Simulation time at which the current train-building timeout was armed. It is -1 after reset,
     * so the first arrival always arms a timer.
     */
    @RuntimeState
    transient long lastTimeoutStarted;

    /**
     * The jam timeout defaults to 5000 ms, while the train-building timeout stays 0 until it is
     * configured.
     */
    public BinFlexiShuttleTransferConveyor() {
        this.sizex = 0.8;
        this.sizey = 0.8;
        this.sizez = 0.8;
        this.transferSpeed = 0.6;
        this.jamTimeout = 5000;
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setIntegerProperty("y", y, 0, "Transfer Point");
        setIntegerProperty("side", side, 0, "Transfer Point");
        setIntegerProperty("trainBuildingTimeout", trainBuildingTimeout, "Transfer Point");
        setIntegerProperty("jamTimeout", jamTimeout, "Transfer Point");
        setBooleanProperty("tprOccupancyTelegram", tprOccupancyTelegram, "Transfer Point");
    }

    @Override
    public void onPropertiesChanged() {
        y = getIntegerProperty("y");
        side = getIntegerProperty("side");
        trainBuildingTimeout = getIntegerProperty("trainBuildingTimeout");
        jamTimeout = getIntegerProperty("jamTimeout");
        tprOccupancyTelegram = getBooleanProperty("tprOccupancyTelegram");

        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            return (BinFlexiShuttleTransferConveyor) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new BinFlexiShuttleTransferConveyorRuntimeDialog(parent);
    }

    @Override
    public void onReset() {
        super.onReset();

        lift = null;
        points = new ArrayList<>();
        occupiedPlaces = new HashMap<>();
        place = 0;

        int index = 0;
        // The chain is walked from its head, so every member ends up with the same points list
        // whichever place resets first.
        BinFlexiShuttleTransferConveyor point = getFirstPoint(this);

        // A lift among the first place's inputs means the lift feeds the chain, which makes it a
        // retrieval chain.
        lift = getLift(point.getInputs());
        storage = (lift == null);

        do {
            index++;
            points.add(point);

            // Records the position of this place. For a chain A→B→C, B gets place 2 and C gets
            // place 3, the last place.
            if (point.equals(this)) {
                place = index;
            }

            if (lift == null) {
                // Storage chains search each place's outputs for the lift, and the first lift
                // found is kept.
                lift = getLift(point.getOutputs());
            }

            // The walk ends at the first place with no conveyor among its outputs.
            point = getPoint(point.getOutputs());
        }
        while (point != null);

        // Storage chains start in train-building mode and retrieval chains clear the flag on the
        // lift. Every member of the chain repeats this call for the same y and side.
        setTrainBuilding(storage);
        jammed = false;
        lastTimeoutStarted = -1;
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);

        if (inputs.isEmpty()) {
            results.add(new ValidationMessage(this, "inputs", "should have at least one input entity", ValidationMessage.Severity.MEDIUM));
        }

        if (outputs.isEmpty()) {
            results.add(new ValidationMessage(this, "outputs", "should have at least one output entity", ValidationMessage.Severity.MEDIUM));
        }
    }

    @Override
    public void onInput(Entity input, Item item) {
        super.onInput(input, item);

        // Stamps the item with this place's rack location. Depth differs per place, so the tags
        // change as the item moves along the chain.
        item.setIntegerTag("aisle", getAisle());
        item.setIntegerTag("x", getX());
        item.setIntegerTag("y", y);
        item.setIntegerTag("side", side);
        item.setIntegerTag("depth", getDepth());

        if (storage) {
            // Every storage arrival wakes the last place at once, so it re-evaluates whether the
            // train is complete or whether to arm the timeout.
            triggerEntity(getLastPlace(), 0);
        } else {
            if (isLastPlace()) {
                core.logInfo(this, "start jam timeout for item " + item);
                // The last retrieval place arms a jam check jamTimeout ms after the item arrives;
                // onTrigger decides whether it actually jammed.
                triggerEntity(this, jamTimeout);
            }

            // The lift is told the put finished only when it was the sender and no other input
            // into this place is still in progress.
            if (lift != null && tprOccupancyTelegram && input instanceof BinFlexiShuttleLift && currentInputs.isEmpty()) {
                logDebug("lift finished putting to TPR");
                lift.handleStatusReplyTransferConveyor(0, y, side);
            }
        }
    }

    @Override
    public void onTrigger(Entity from) {
        // Only the last storage place decides on train completion, and only while train building
        // is active.
        if (storage && isTrainBuilding() && isLastPlace()) {
            if (isTrainComplete()) {
                handleTrainCompletion();
            } else if (hasItem() && isTrainStationary()) {
                // Finds the most recently arrived item anywhere in the chain, falling back to this
                // place's own item.
                Item latest = points.stream().filter(Entity::hasItem).map(Entity::getFirstItem).sorted(Comparator.comparingLong(Item::getLastInputTime).reversed()).findFirst().orElse(getFirstItem());

                // check for last item - start or continue timeout
                if (latest.getLastInputTime() > lastTimeoutStarted) {
                    // Example: with a 3000 ms timeout, an item arriving at 10000 arms a trigger
                    // for 13000 and records 10000. At 13000 the latest input is not newer, and
                    // 3000 ms have elapsed, so the timeout fires. A newer arrival in between
                    // re-arms the timer instead.
                    core.logInfo(this, "start train-building timeout for item " + latest);
                    triggerEntity(this, trainBuildingTimeout);
                    lastTimeoutStarted = core.now();
                } else if (core.now() - latest.getLastInputTime() >= trainBuildingTimeout) {
                    handleTrainBuildingTimeout();
                }
            }
        }

        // Example: an item that entered at 2000 with a 5000 ms jam timeout counts as jammed at any
        // trigger from 7000 on.
        if (!storage && isLastPlace() && hasItem()) {
            if ((core.now() - getFirstItem().getLastInputTime()) >= jamTimeout) {
                jammed = true;
                handleJamTimeout();
            }
        }

        super.onTrigger(from);
    }

    /**
     * Builds two maps keyed by 1-based position: every place, and only the occupied places. In a
     * retrieval chain that position equals the depth. The lift receives the full location map
     * whenever the occupied set differs from the last report.
     */
    private void handleJamTimeout() {
        // new occupancy: relative to bay position
        HashMap<Integer, BinFlexiShuttleTransferConveyor> newOccupation = new HashMap<>();
        HashMap<Integer, BinFlexiShuttleTransferConveyor> tpLocationsWithDepth = new HashMap<>();
        int idx = 0;
        for (BinFlexiShuttleTransferConveyor point : points) {
            idx++;
            tpLocationsWithDepth.put(idx, point);
            if (point.hasItem()) {
                newOccupation.put(idx, point);
            }
        }

        // changed occupancy: notify lift
        if (!occupiedPlaces.equals(newOccupation)) {
            core.logDebug(this, "Output jam detected " + newOccupation);
            lift.handleRetrievalTransferConveyorOccupation(0, tpLocationsWithDepth);
        }

        occupiedPlaces = newOccupation;
    }

    @Override
    public void onOutput(Entity output, Item item) {
        super.onOutput(output, item);

        // In storage, train building restarts after an output when the chain has fully emptied or
        // the departing item carries the trainBuilding tag.
        if (storage) {
            if (!isTrainBuilding()) {
                boolean startTrainBuilding = false;
                if (isTrainEmpty()) {
                    core.logInfo(this, "train empty - start train building again");
                    startTrainBuilding = true;
                } else if (item.getBooleanTag("trainBuilding")) {
                    core.logInfo(this, "OE2.3 not set - start train building again");
                    startTrainBuilding = true;
                }
                if (startTrainBuilding) {
                    setTrainBuilding(true);

                    var firstPlace = getFirstPlace();
                    if (firstPlace != null) {
                        // Re-triggers the feeders of the first place, because readyForInput
                        // refused them while train building was off.
                        firstPlace.triggerInputs();
                    }

                    lift.handleStatusReplyTransferConveyor(0, y, side);
                }
            }
        } else if (isLastPlace()) {
            // trigger to avoid from depending on remaining items triggering us
            triggerEntity(this, jamTimeout);

            // The empty report is sent only after a jam was flagged or when the occupancy telegram
            // is enabled, and the flag is cleared so it is sent once.
            if (lift != null && (jammed || tprOccupancyTelegram) && points.stream().noneMatch(Entity::hasItem)) {
                logDebug("TPR now completely empty");
                jammed = false;
                lift.handleStatusReplyTransferConveyor(0, y, side);
            }
        }
    }

    /**
     * Completion and timeout send the same message to the lift and differ only in what they log.
     */
    public void handleTrainCompletion() {
        core.logInfo(this, "handle train completion");

        if (lift != null) {
            lift.handleConveyorTransferTrainBuildingFinished(y, side);
        }
    }

    public void handleTrainBuildingTimeout() {
        core.logInfo(this, "handle train-building timeout");

        if (lift != null) {
            lift.handleConveyorTransferTrainBuildingFinished(y, side);
        }
    }

    public boolean isFirstPlace() {
        return place == 1;
    }

    public boolean isLastPlace() {
        // False for every place until onReset fills points, except a place whose place and list
        // size are both 0.
        return place == points.size();
    }

    public BinFlexiShuttleTransferConveyor getFirstPlace() {
        if (!points.isEmpty()) {
            return points.get(0);
        } else {
            return null;
        }
    }

    public BinFlexiShuttleTransferConveyor getLastPlace() {
        if (!points.isEmpty()) {
            return points.get(points.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Complete means every place holds an item and none is moving. An empty list counts as
     * complete.
     */
    public boolean isTrainComplete() {
        for (BinFlexiShuttleTransferConveyor point : points) {
            if (!point.hasItem() || point.inTransfer()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Empty means no place holds an item or is in mid-transfer.
     */
    public boolean isTrainEmpty() {
        for (BinFlexiShuttleTransferConveyor point : points) {
            if (point.hasItem() || point.inTransfer()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stationary means no place in the chain is mid-transfer, whether or not it holds items.
     */
    public boolean isTrainStationary() {
        for (BinFlexiShuttleTransferConveyor point : points) {
            if (point.inTransfer()) {
                return false;
            }
        }

        return true;
    }

    public boolean isTrainError() {
        for (BinFlexiShuttleTransferConveyor point : points) {
            if (point.isError()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Follows the first conveyor found among inputs, step by step, back to a place that has none.
     */
    public BinFlexiShuttleTransferConveyor getFirstPoint(BinFlexiShuttleTransferConveyor p) {
        BinFlexiShuttleTransferConveyor point = getPoint(p.getInputs());

        if (point == null) {
            return p;
        } else {
            return getFirstPoint(point);
        }
    }

    /**
     * Returns the first lift in list order, or null if the list has none.
     */
    public BinFlexiShuttleLift getLift(List<Entity> links) {
        for (Entity link : links) {
            if (link instanceof BinFlexiShuttleLift) {
                return (BinFlexiShuttleLift) link;
            }
        }

        return null;
    }

    /**
     * Returns the first transfer conveyor in list order, or null if the list has none.
     */
    public BinFlexiShuttleTransferConveyor getPoint(List<Entity> links) {
        for (Entity link : links) {
            if (link instanceof BinFlexiShuttleTransferConveyor) {
                return (BinFlexiShuttleTransferConveyor) link;
            }
        }

        return null;
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        drawPolygon(g, viewport);

        if (viewport.showDetails(core)) {
            g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
            String loc = getAisle() + "/" + getX() + "/" + y + "/" + side + "/" + getDepth();
            g.drawString(loc, xpointsi[0] + 4, ypointsi[0] + 28);
        }
    }

    @Override
    public Color getBackgroundColor() {
        // The error colour wins; after it, a storage chain shows busy while building a non-empty
        // train and occupied otherwise.
        if (isError()) {
            return core.entityErrorColor;
        } else if (storage && !isTrainEmpty()) {
            if (storage && isTrainBuilding()) {
                return core.entityBusyColor;
            }

            return core.entityOccupiedColor1;
        } else if (!storage && hasItem()) {
            return core.entityOccupiedColor1;
        } else {
            return getBackgroundColorIdle();
        }
    }

    @Override
    public Set<String> getDefaultRackLocations(String space) {
        Set<String> result = new HashSet<>();

        // No location is reported until a lift has been found, since aisle and x come from the
        // lift.
        if (lift != null) {
            result.add(getAisle() + "/" + getX() + "/" + y + "/" + side + "/" + getDepth());
        }

        return result;
    }

    /**
     * Depth 1 is the place next to the lift. With 3 places, storage depth 1 gives points.get(2)
     * and retrieval depth 1 gives points.get(0). Depths outside 1..size throw.
     */
    public BinFlexiShuttleTransferConveyor getPointAtDepth(int depth) {
        if (storage) {
            return points.get(points.size() - depth);
        } else {
            return points.get(depth - 1);
        }
    }

    @Override
    public Item getItemAtRackLocation(String space, int aisle, int x, int y, int side, int depth) {
        // Ignores the requested location and returns this place's own first item.
        return getFirstItem();
    }

    @Override
    public double getRackLocationPosx(String space, int aisle, int x, int y, int side, int depth) {
        return getPosx();
    }

    @Override
    public double getRackLocationPosy(String space, int aisle, int x, int y, int side, int depth) {
        return getPosy();
    }

    @Override
    public double getRackLocationPosz(String space, int aisle, int x, int y, int side, int depth) {
        return getPosz();
    }

    @Override
    public boolean hasItem(int type) {
        return false;
    }

    /**
     * The flag is held by the lift per y and side, so every place in a chain shares it. Without a
     * lift it reads false.
     */
    public boolean isTrainBuilding() {
        return lift != null && lift.isTrainBuilding(y, side);
    }

    public void setTrainBuilding(boolean value) {
        core.logInfo(this, "set train building=" + value);

        if (lift != null) {
            lift.setTrainBuilding(y, side, value);
        }
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        // The head of a storage chain refuses new items once train building has stopped, which
        // freezes the train for pickup.
        if (storage && isFirstPlace()) {
            if (!isTrainBuilding()) {
                return false;
            }
        }

        return super.readyForInput(input, item);
    }

    @Override
    public boolean readyForExternalInput(Item item) {
        // External input accepts only a Bin, and only while this place is empty and not
        // transferring.
        return !hasItem() && !inTransfer() && item instanceof Bin;
    }

    @Override
    public boolean readyForExternalOutput(Item item) {
        return hasItem(item) && !inTransfer();
    }

    @Override
    public boolean readyForGet() {
        // Pickup from a storage place is allowed only after train building has ended.
        return storage && hasItem() && !inTransfer() && !isError() && !isTrainBuilding();
    }

    @Override
    public boolean readyForPut() {
        // Puts are accepted only by retrieval places that are empty, idle and not in error.
        return !storage && !hasItem() && !inTransfer() && !isError();
    }

    @Override
    public boolean readyForClearanceGet(AbstractSRM2 output) {
        return !inTransfer() && !isError() && !isTrainBuilding(); // no hasItem() check here, unlike readyForGet()
    }

    @Override
    public void onErrorOn(Object... argument) {
        // Both error transitions send a status reply, so the lift sees the new error state.
        super.onErrorOn(argument);

        if (lift != null) {
            lift.handleStatusReplyTransferConveyor(0, y, side);
        }
    }

    @Override
    public void onErrorOff(Object... argument) {
        super.onErrorOff(argument);

        if (lift != null) {
            lift.handleStatusReplyTransferConveyor(0, y, side);
        }
    }

    @Override
    public boolean isRack() {
        return false;
    }

    @Override
    public boolean isStateless() {
        return false;
    }

    @Override
    public boolean containsRackLocation(String space, int aisle, int x, int y, int side, int depth, AbstractErrorCode errorCode) {
        return containsRackLocation(space, aisle, x, y, side, depth);
    }

    @Override
    public boolean containsRackLocation(String space, int aisle, int x, int y, int side, int depth) {
        // Space, aisle and x are not checked. Depth 0 matches any place at this y and side;
        // otherwise the depth must equal this place's depth.
        if (y == this.y && side == this.side) {
            return depth == 0 || depth == getDepth();
        } else {
            return false;
        }
    }

    public int getAisle() {
        // Both aisle and x read 0 until a lift is known.
        return (lift == null ? 0 : lift.getRackingAisle());
    }

    public int getX() {
        return (lift == null ? 0 : lift.getConstantx());
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public int getDepth() {
        // Counts depth from the lift end. In a 3-place storage chain, place 3 has depth 1; in a
        // retrieval chain, place 1 has depth 1.
        return (storage ? points.size() - place + 1 : place);
    }

    public List<BinFlexiShuttleTransferConveyor> getPoints() {
        // Returns the live list that onReset rebuilds, not a copy.
        return points;
    }

    public int getTrainBuildingTimeout() {
        return trainBuildingTimeout;
    }

    public void setTrainBuildingTimeout(int trainBuildingTimeout) {
        this.trainBuildingTimeout = trainBuildingTimeout;
    }

    public boolean isStorage() {
        return storage;
    }

    public boolean isTprOccupancyTelegram() {
        return tprOccupancyTelegram;
    }

    public void setTprOccupancyTelegram(boolean tprOccupancyTelegram) {
        this.tprOccupancyTelegram = tprOccupancyTelegram;
    }
}
