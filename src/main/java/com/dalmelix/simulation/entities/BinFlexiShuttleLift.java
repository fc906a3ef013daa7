/*
 * Simulates a shuttle lift on top of the BinSRM2 rack-machine logic. The lift moves only along z
 * and has a fixed x of 1. onReset indexes the linked transfer conveyors by (y, side) and depth,
 * and collects the linked transfer racks; the status-reply, transfer-rack and drive-track methods
 * all read these lookups, so onReset must run before any of them. The transport-order overrides
 * add an optional TU id check before puts. They also run a simultaneous PUT+GET using the first
 * buffered order: the optimisedPutAndGet flag is cleared in startTransportOrder, set in
 * startItemTransfers and read in handleTransportCompletion. Status is reported per (y, side) as
 * TT1434 topic 24 telegrams.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeSerialization;
import com.dalmelix.simulation.dialogs.BinFlexiShuttleLiftRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTUBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version2Topic24;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.swing.JFrame;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Shuttle-Lift.
 */
public class BinFlexiShuttleLift extends BinSRM2 {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("the aisle number for the TT14xx telegrams")
	protected int rackingAisle;

	@PropertyTooltip("Additional levels at which double-cycle execution (both forks simultaneously) is not possible.<br>" +
			"Configure a list of (upper) levels for the upper fork.")
	protected List<Integer> additionalDoubleCycleExcludes;

	@PropertyTooltip("when enabled, the lift will check the TU ids in a put order against the TU ids on the fork")
	protected boolean checkTuBeforePut;

	@PropertyTooltip("MFS configuration: defines where the lift is positioned:<br>" +
			"false - at the head of the aisle<br>" +
			"true - inside the aisle, e.g. in a matrix-scenario")
	protected boolean integratedLift;

	@PropertyTooltip("MFS configuration: lifts with same equivalence class are used by shuttle vehicles as alternative destinations, e.g. in a matrix-scenario")
	protected String equivalenceClass;

    /**
     * Train-building flag per (y, side) MultiKey, kept as runtime state with an int-int key. A
     * missing entry reads as false.
     */
    @RuntimeState(keyAs = RuntimeSerialization.MultiKeyIntInt.class )
    protected transient Map<MultiKey, Boolean> trainBuilding;

    /**
     * Built in onReset. The outer key is (y, side); the inner TreeMap is keyed by depth, so
     * iterating it always runs in ascending depth.
     */
    protected transient Map<MultiKey, Map<Integer, BinFlexiShuttleTransferConveyor>> transferConveyors;

    protected transient Set<BinFlexiShuttleTransferRack> transferRacks;

    /**
     * Availability errors per (y, side) for transfer racks. A missing entry means no error, and
     * onReset replaces the map, which clears all errors.
     */
    protected transient Map<MultiKey, Boolean> transferRackError;

    /**
     * True while the first buffered GET order runs alongside the current PUT;
     * handleTransportCompletion uses it to complete that order too.
     */
    @RuntimeState
    transient boolean optimisedPutAndGet;


    public BinFlexiShuttleLift() {

        //-- Rack
        sizex = 1.6;
        sizey = 0.8;
        sizez = 0.8;

        // One place in x, two in y and four in z. placesz is the depth range that the TU check
        // counts back from on side 2.
        placesx = 1;
        placesy = 2;
        placesz = 4;

        orientation = "y";
        space = BinFlexiShuttleTransferRack.LIFT_SPACE;

        //-- Transport
        trainBuilding = new HashMap<>();

        //-- NGKP
        telegramVersion = 2;

        //-- MFS
        equivalenceClass = "";

		// Fork timing defaults; the exclusion list starts empty, so no extra double-cycle levels
		// are excluded unless configured.
		doubleForkMovementTime = true;
		forkAdditionalTime = 1200;
		additionalDoubleCycleExcludes = new ArrayList<>();
    }

    /**
     * trainBuilding is transient, so a loaded instance may come back with it null; it is recreated
     * here so isTrainBuilding and setTrainBuilding do not fail.
     */
    @Override
    public void onLoad() {
        super.onLoad();

        if(trainBuilding == null){
            trainBuilding = new HashMap<>();
        }
    }

    /**
     * Publishes the lift-specific fields as editable properties in the FlexiShuttle group;
     * onPropertiesChanged reads back the same keys.
     */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

		setIntegerProperty("rackingAisle", rackingAisle, 0, "FlexiShuttle");
        setBooleanProperty("checkTuBeforePut", checkTuBeforePut, "FlexiShuttle");
        setBooleanProperty("integratedLift", integratedLift, "FlexiShuttle");
        setStringProperty("equivalenceClass", equivalenceClass, "FlexiShuttle");
		setListProperty("additionalDoubleCycleExcludes", additionalDoubleCycleExcludes, "FlexiShuttle", new IntegerListProperty());
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();

		rackingAisle = getIntegerProperty("rackingAisle");
        checkTuBeforePut = getBooleanProperty("checkTuBeforePut");
        integratedLift = getBooleanProperty("integratedLift");
        equivalenceClass = getStringProperty("equivalenceClass");
		additionalDoubleCycleExcludes = getListProperty("additionalDoubleCycleExcludes", Integer.class);
    }

    /**
     * Rebuilds every transient lookup from the current links. Both inputs and outputs are scanned,
     * so a point counts whatever direction it is linked in.
     */
    @Override
    public void onReset() {
        super.onReset();

        //-- Transferpoints
        transferConveyors = new HashMap<>();
        findTransferConveyors(inputs);
        findTransferConveyors(outputs);

        //-- Transfer-Racks
        transferRacks = new HashSet<>();
        findTransferRacks(inputs);
        findTransferRacks(outputs);

        transferRackError = new HashMap<>();

        optimisedPutAndGet = false;
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new BinFlexiShuttleLiftRuntimeDialog(parent);
    }

    //-----------------------------
    //-- transfers
    //-----------------------------

    protected Map<Integer, BinFlexiShuttleTransferConveyor> getTransferConveyors(int y, int side){
        // Returns null when no conveyor is linked at (y, side). A fresh MultiKey works as a lookup
        // key because MultiKey compares its parts by value.
        return transferConveyors.get(new MultiKey(y, side));
    }

    /**
     * Groups conveyors by (y, side), then by depth. For example, conveyors at y=3, side=1 with
     * depths 1 and 2 end up in one TreeMap {1, 2}; a second conveyor with the same depth replaces
     * the first.
     */
    protected void findTransferConveyors(List<Entity> links){
        for(Entity input : links) {
            if(input instanceof BinFlexiShuttleTransferConveyor) {
                BinFlexiShuttleTransferConveyor tp = (BinFlexiShuttleTransferConveyor) input;
                Map<Integer, BinFlexiShuttleTransferConveyor> map = getTransferConveyors(tp.getY(), tp.getSide());
                if(map == null){
                    map = new TreeMap<>();
                    transferConveyors.put(new MultiKey(tp.getY(), tp.getSide()), map);
                }
                map.put(tp.getDepth(), tp);
            }
        }
    }

    protected void findTransferRacks(List<Entity> links){
        for(Entity input : links) {
            if(input instanceof BinFlexiShuttleTransferRack){
                BinFlexiShuttleTransferRack tp = (BinFlexiShuttleTransferRack) input;
                transferRacks.add(tp);
            }
        }
    }

    /**
     * The lift travels only vertically in z; the x and y moves are disabled, and computeX pins
     * every x to 1.
     */
    @Override
    public boolean moveAlongX() {
        return false;
    }

    @Override
    public boolean moveAlongY() {
        return false;
    }

    @Override
    public boolean moveAlongZ() {
        return true;
    }

    @Override
    public int computeX(int x) {
        return 1;
    }

    public int getConstantx() {
        return 1;
    }

    /**
     * A missing entry reads as false, so levels that were never set are not building a train.
     */
    public boolean isTrainBuilding(int y, int side){
        Boolean value = trainBuilding.get(new MultiKey(y, side));
        return Boolean.TRUE.equals(value);
    }

    public void setTrainBuilding(int y, int side, boolean value){
        trainBuilding.put(new MultiKey(y, side), value);
    }

    /**
     * Clears the flag first so the status telegram sent next, unrequested with request id 0,
     * reports group building for this (y, side) from the current conveyor state.
     */
    public void handleConveyorTransferTrainBuildingFinished(int y, int side) {
        core.logInfo(this, "stop train building for y=" + y + " side="+side);

        setTrainBuilding(y, side, false);
        handleStatusReplyTransferConveyor(0, y, side);
    }

    /**
     * Clears the flag so a new order never inherits the simultaneous mode of the previous one.
     */
    @Override
    public void startTransportOrder(TT141x order) {
        optimisedPutAndGet = false;

        super.startTransportOrder(order);
    }

    @Override
    public Pair<Integer, String> doTransferHandshakeCheckAfterMoving(TT141xTOBlock block, boolean active) {
        Pair<Integer, String> result = super.doTransferHandshakeCheckAfterMoving(block, active);

        if(result == null && checkTuBeforePut){
            // TU-Check
            int side = block.getSide();
            int depth = block.getDepth();
            int fork = block.getLsd();
            int amount = block.getTuAmount();

            int placex = getPlacexForFork(fork);
            int placey = getPlaceyForFork(fork);

            if(block.isPutOrder()){
                // Pushes the fork's items toward the transfer side first, so the positions read
                // below hold the TUs in order.
                compactToSide(placex, placey, side == 1);
                for(int i = 0; i < amount && i < depth; i++){
                    // Side 1 counts z up from 1, and any other side counts down from placesz. With
                    // placesz=4, side 2 reads z=4 for i=0 and z=3 for i=1. The loop is capped by
                    // both the TU amount and the block depth.
                    int placez = side == 1 ? i+1 : placesz - i;

                    Item item = getItemAt(placex, placey, placez);

                    TT141xTUBlock tuBlock = block.getTuBlocks()[i];
                    if(item == null || !item.is(tuBlock.getTuId())){
                        String message = "TU id mismatch fork " + fork + " placez " + placez + ": "
                                + "item " + (item == null ? "null" : item.getId()) + " but order is for " + tuBlock.getTuId();
                        // Order extension bit (1,1) downgrades a mismatch to a logged warning, and
                        // the check goes on with the next TU.
                        if(block.getOrderExtensionBit(1,1)){
                            logWarn(message);
                        }
                        else{
                            return Pair.of(14274, message);
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void startItemTransfers(TT141x order) {
        super.startItemTransfers(order);

        // optimization for putAndGet:
        // when another order is buffered and this is a simultaneous PUT+GET,
        // then handshake the buffered order and continue with it (simultaneous operation with other fork)
        if(!this.orders.isEmpty()){
            // Only the head of the buffer is considered; later buffered orders are never started
            // here.
            final TT141x buffered = this.orders.get(0);

            boolean optimisationCase = false;
            // The case needs a PUT block in the current order and a GET block in the buffered
            // order that use the same lsd and y but opposite sides. For an integrated lift, blocks
            // at transfer-rack locations are skipped on either side; the continue below skips only
            // that one buffered block.
            for(final TT141xTOBlock block : order.getToBlocks()){
                if(block.isPutOrder()){
                    if(integratedLift && isTransferRack(block.getY(), block.getSide()))
                        continue;

                    for(final TT141xTOBlock otherBlock : buffered.getToBlocks()) {
                        if (otherBlock.isGetOrder()) {
                            if (otherBlock.getLsd() == block.getLsd()
                                    && otherBlock.getY() == block.getY()
                                    && otherBlock.getSide() != block.getSide()) {
                                if (integratedLift && isTransferRack(otherBlock.getY(), otherBlock.getSide()))
                                    continue;

                                optimisationCase = true;
                            }
                        }
                    }
                }
            }

            if(optimisationCase){
                logInfo("check simultaneous execution of buffered GET: " + buffered);
                // Runs the same three checks as a normal start, in order; the first non-null
                // result stops the chain and leaves the buffered order waiting.
                Pair<Integer, String> result = doCheckBeforeMoving(buffered, false);

                if(result == null){
                    result = doCheckForcedError(buffered, false, false);
                }

                if(result == null){
                    result = doCheckAfterMoving(buffered, false);
                }

                if(result == null){
                    // Set before the buffered transfer starts, so handleTransportCompletion knows
                    // it must also finish this buffered order.
                    optimisedPutAndGet = true;
                    super.startItemTransfers(buffered);
                }
                else if(result.getRight() != null){
                    logInfo("check simultaneous execution failed: " + result.getRight());
                }
            }
        }
    }

    @Override
    public void handleTransportCompletion(TT141x order) {
        super.handleTransportCompletion(order);

        // optimization for putAndGet:
        // when a simultaneous GET has been buffered and is active, then complete it as well
        // (with simultaneous operation on other fork)
        if(optimisedPutAndGet && !this.orders.isEmpty()){
            final TT141x buffered = this.orders.get(0);
            this.orders.remove(0);

            logInfo("confirm simultaneous execution of buffered GET: " + buffered);
            for(final TT141xTOBlock block : buffered.getToBlocks()) {
                if(block.hasOrder()) {
                    block.setAcknowledge(14001);
                }
            }
            super.handleTransportCompletion(buffered);
        }
    }

    @Override
    protected void trackStartItemTransfer(Item item, IRackLocation location, TT141xTOBlock block, TT141x order) {
        super.trackStartItemTransfer(item, location, block, order);

        // Only GETs from a transfer conveyor tag the item: trainBuilding is true unless order
        // extension bit (2,3) is set.
        if(block.isGetOrder() && location instanceof BinFlexiShuttleTransferConveyor){
            //-- Pakettrainbuilding
            item.setBooleanTag("trainBuilding", !block.getOrderExtensionBit(2, 3));
        }
    }

    //-----------------------------
    //-- status reply transfer points
    //-----------------------------

    @Override
    public void handleStatusRequest(int requestId) {
        super.handleStatusRequest(requestId);

        handleStatusReplyTransferConveyors(requestId);
        handleStatusReplyTransferRack(requestId);
    }

    /**
     * Sends one report per y in each rack's lift-space coordinate range; racks without a
     * lift-space coordinate are skipped.
     */
    public void handleStatusReplyTransferRack(int requestId) {
        for(BinFlexiShuttleTransferRack tp : this.transferRacks) {
            AbstractRack2Coordinates coords = tp.getCoordinate(BinFlexiShuttleTransferRack.LIFT_SPACE);
            if (coords != null) {
                for (int y = coords.getFirsty(); y <= coords.getLasty(); y++) {
                    handleStatusReplyTransferRack(requestId, y, tp, coords);

                    try {
                        // Waits 1 ms between telegrams to space them out; an interruption is
                        // ignored and the loop goes on.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
        }
    }

    public void handleStatusReplyTransferRack(int requestId, int y, int side) {
        executeForTransferRack(y, side, (tp, coords) -> handleStatusReplyTransferRack(requestId, y, tp, coords));
    }

    /**
     * Runs the action for the first rack whose lift-space coordinate has this side and covers y,
     * and returns whether one matched. The action runs at most once, and set iteration order
     * decides between overlapping racks.
     */
    public boolean executeForTransferRack(int y, int side, BiConsumer<BinFlexiShuttleTransferRack, AbstractRack2Coordinates> action) {
        for (BinFlexiShuttleTransferRack tp: transferRacks) {
            AbstractRack2Coordinates coords = tp.getCoordinate(BinFlexiShuttleTransferRack.LIFT_SPACE);
            if (coords != null && coords.getSide() == side && coords.getFirsty() <= y && coords.getLasty() >= y) {
                action.accept(tp, coords);
                return true;
            }
        }
        return false;
    }

    public void handleStatusReplyTransferRack(int requestId, int y, BinFlexiShuttleTransferRack tp, AbstractRack2Coordinates coords) {

        // The early returns skip levels already reported by handleStatusReplyTransferConveyor, and
        // unrequested (id 0) reports for racks without occupancy sensors.
        if (getTransferConveyors(y, coords.getSide()) != null) return; // reported as transfer conveyor
        if (requestId == 0 && !tp.isOccupancySensors()) return;  // unrequested status only for racks with occupancy sensors


        TT1434Version2Topic24 tt1434 = new TT1434Version2Topic24();
        tt1434.setStatusRequestID(requestId);
        tt1434.setLiftNumber(getNumber());
        tt1434.setRackingAisle(rackingAisle);

        tt1434.setY(y);
        tt1434.setSide(coords.getSide());
        tt1434.setTransferBlockTypeConveyorSystem(false);

        // A level is both transfer-in and transfer-out when any rack lists this y as bidirectional
        // and holds these coordinates; otherwise the direction comes from whether the rack is
        // linked as an input or an output.
        if (transferRacks.stream().filter(transferRack -> transferRack.bidirectionalTransferpoints.contains(y) && transferRack.coordinates.contains(coords)).findAny().isPresent()) {
            tt1434.setTransferBlockTypeTransferIn(true);
            tt1434.setTransferBlockTypeTransferOut(true);
        } else {
            tt1434.setTransferBlockTypeTransferIn(inputs.contains(tp));
            tt1434.setTransferBlockTypeTransferOut(outputs.contains(tp));
        }
        tt1434.setTransferBlockTypeSenors(tp.isOccupancySensors());

        // The block depth is the coordinate's last depth, so a last depth of 2 reports locations 1
        // and 2. Occupancy is filled in only when the rack has sensors.
        int amountOfLocations = coords.getLastDepth();
        tt1434.setTransferBlockDepth(amountOfLocations);
        tt1434.setTransferBlockStatusAvailable(!isTransferRackError(y, coords.getSide()));
        if(tp.isOccupancySensors()) {
            for (int depth = 1; depth <= amountOfLocations; depth++) {
                Item item = tp.getItemAtRackLocation(coords.getSpace(), coords.getAisle(), 0, y, coords.getSide(), depth);
                tt1434.setTransferLocationStatusEmpty(depth, item == null);
                tt1434.setTransferLocationStatusOccupied(depth, item != null);
            }
        }

        sendTelegram(tt1434);

    }

    /**
     * Picks the yIteration-th inner map (1 or 2) in mapmap's iteration order, then its conveyor at
     * depth. Any other yIteration, too few maps, or an empty mapmap gives null.
     */
    public BinFlexiShuttleTransferConveyor getTransferPoint(int yIteration, int depth, Map<Integer, Map<Integer, BinFlexiShuttleTransferConveyor>> mapmap) {
        Iterator<Map<Integer, BinFlexiShuttleTransferConveyor>> it = mapmap.values().iterator();
        if (it.hasNext()) {
            Map<Integer, BinFlexiShuttleTransferConveyor> map = it.next();
            if (yIteration == 1) return map.get(depth);
            else {
                if (it.hasNext()) {
                    map = it.next();
                    if (yIteration == 2) return map.get(depth);
                }
            }
        }
        return null;
    }



    public void handleStatusReplyTransferConveyors(int requestId){
        for(MultiKey key : transferConveyors.keySet()){
            int y = (Integer) key.getKey(0);
            int side = (Integer) key.getKey(1);

            handleStatusReplyTransferConveyor(requestId, y, side);
        }
    }

    /**
     * Sends nothing when no conveyors exist at (y, side). The lowest-depth conveyor decides
     * direction (storage means transfer in), availability and group building; each depth then
     * reports empty or occupied.
     */
    public void handleStatusReplyTransferConveyor(int requestId, int y, int side){
        Map<Integer, BinFlexiShuttleTransferConveyor> conveyors = getTransferConveyors(y, side);

        if(conveyors != null && !conveyors.isEmpty()) {
            TT1434Version2Topic24 tt1434 = new TT1434Version2Topic24();
            tt1434.setStatusRequestID(requestId);
            tt1434.setLiftNumber(getNumber());
            tt1434.setRackingAisle(rackingAisle);

            tt1434.setY(y);
            tt1434.setSide(side);

            BinFlexiShuttleTransferConveyor conveyor = conveyors.values().iterator().next();

            tt1434.setTransferBlockTypeTransferIn(conveyor.isStorage());
            tt1434.setTransferBlockTypeTransferOut(!conveyor.isStorage());
            tt1434.setTransferBlockTypeConveyorSystem(true);
            tt1434.setTransferBlockTypeSenors(true);

            // The block depth is the number of conveyors at this level, while locations are
            // reported under their own depth keys.
            int amountOfLocations = conveyors.size();
            tt1434.setTransferBlockDepth(amountOfLocations);
            tt1434.setTransferBlockStatusAvailable(!conveyor.isTrainError());
            tt1434.setTransferBlockStatusGroupBuilding(conveyor.isTrainBuilding());

            for (Map.Entry<Integer, BinFlexiShuttleTransferConveyor> entry : conveyors.entrySet()) {
                int depth = entry.getKey();
                conveyor = entry.getValue();

                Item item = conveyor.getFirstItem();
                if (item == null) {
                    tt1434.setTransferLocationStatusEmpty(depth, true);
                    tt1434.setTransferLocationStatusOccupied(depth, false);
                } else {
                    tt1434.setTransferLocationStatusEmpty(depth, false);
                    tt1434.setTransferLocationStatusOccupied(depth, true);

                    if (conveyor.isStorage()) {
                        TT141xTUBlock tuBlock = tt1434.getTuOnTransfer(depth);
                        // Only storage conveyors carry the TU id, right-padded with spaces to 20
                        // characters.
                        tuBlock.setTuId(NGKPTelegram.rightPad(item.getId(), ' ', 20));
                    }
                }
            }

            sendTelegram(tt1434);
        }
    }

    //-----------------------------
    //-- transfer racks
    //-----------------------------

    public void createItemInTransferRack(int y, int side, String barcode){
        executeForTransferRack(y, side, (tp, coords) -> {
            int aisle = coords.getAisle();
            int x = coords.getFirstx();
            int depth = coords.getFirstDepth();

            Item item = tp.getItemAtRackLocation(this.getSpace(), aisle, x, y, side, depth);

            if(item == null){
                item = new Bin(core);
                item.setId(barcode);
                item.setStringTag("space", this.getSpace());
                item.setIntegerTag("aisle", aisle);
                item.setIntegerTag("x", x);
                item.setIntegerTag("y", y);
                item.setIntegerTag("depth", depth);
                item.setIntegerTag("side", side);
                item.setBooleanTag("hide", false);
                tp.addItem(tp, item);

                core.logDebug(this, "created item at rackLocation: " + aisle + "/" + y + "/" + x + "/" + side + "/" + depth);

                handleStatusReplyTransferRack(0, y, tp, coords);
            }
        });
    }

    /**
     * Deletes the item at the first x and first depth of the matching rack and reports the new
     * status; an empty location or a missing rack leaves everything unchanged.
     */
    public void deleteItemInTransferRack(int y, int side){
        executeForTransferRack(y, side, (tp, coords) -> {
            int aisle = coords.getAisle();
            int x = coords.getFirstx();
            int depth = coords.getFirstDepth();

            Item item = tp.getItemAtRackLocation(this.getSpace(), aisle, x, y, side, depth);

            if(item != null){
                tp.delItem(tp, item);

                handleStatusReplyTransferRack(0, y, tp, coords);
            }
        });
    }

    //-----------------------------
    //-- getters/setters
    //-----------------------------

    public int getRackingAisle() {
        return rackingAisle;
    }

    public void setRackingAisle(int rackingAisle) {
        this.rackingAisle = rackingAisle;
    }

    public Set<BinFlexiShuttleTransferRack> getTransferRacks() {
        return transferRacks;
    }

    /**
     * Tests whether any linked rack has a coordinate in this lift's space at (y, side).
     */
    public boolean isTransferRack(int y, int side){
        return this.transferRacks.stream().anyMatch(tr -> tr.hasCoordinate(space, y, side));
    }

    public void setTransferRackError(int y, int side, boolean error){
        transferRackError.put(new MultiKey(y, side), error);
    }

    public boolean isTransferRackError(int y, int side){
        Boolean value = transferRackError.get(new MultiKey(y, side));
        return Boolean.TRUE.equals(value);
    }

    public boolean isIntegratedLift() {
        return integratedLift;
    }

    public void setIntegratedLift(boolean integratedLift) {
        this.integratedLift = integratedLift;
    }

    public boolean isCheckTuBeforePut(){
        return checkTuBeforePut;
    }

    public void setCheckTuBeforePut(boolean checkTuBeforePut){
        this.checkTuBeforePut = checkTuBeforePut;
    }

    /**
     * Returns the Equivalence Class of a Lift used for alternative destinations.
     *
     * @return the Equivalence Class of a Lift
     */
    public String getEquivalenceClass() {
        return equivalenceClass;
    }

    /**
     * Sets the Equivalence Class used for alternative destinations of a Lift.
     *
     * @param equivalenceClass the new Equivalence Class
     */
    public void setEquivalenceClass(String equivalenceClass) {
        this.equivalenceClass = equivalenceClass;
    }

    /**
     * Returns if the Lift has an Equivalence Class set.
     *
     * @return {@code true} if the Equivalence Class of a Lift is not blank
     */
    public boolean hasEquivalenceClass() {
        return !getEquivalenceClass().trim().isEmpty();
    }

    /**
     * Collects drive tracks from every BinFlexiShuttleAAC entity that share this lift's racking
     * aisle and lie within the y span the forks can reach. With no reachable coordinates, the span
     * is left unbounded.
     */
    public List<DriveTrack> getDriveTracks() {
        int minReachableY = getForkReachableCoordinates().stream()
                .mapToInt(reachable -> reachable.getFirsty())
                .min()
                .orElse(Integer.MIN_VALUE);

        int maxReachableY = getForkReachableCoordinates().stream()
                .mapToInt(reachable -> reachable.getLasty())
                .max()
                .orElse(Integer.MAX_VALUE);

        // Counts, per y level, how many transfer racks list it among their transfer conveyors. For
        // example, if two racks both list y=5, the count is 2 and tracks at y=5 are dropped by the
        // filter below.
        final Map<Integer, Integer> yLevel2ConveyorConnectedCount = new HashMap<>();
        for (final BinFlexiShuttleTransferRack transferRack : getTransferRacks()) {
            for (final Integer transferConveyor : transferRack.getTransferConveyors()) {
                yLevel2ConveyorConnectedCount.putIfAbsent(transferConveyor, 0);
                yLevel2ConveyorConnectedCount.put(transferConveyor, yLevel2ConveyorConnectedCount.get(transferConveyor) + 1);
            }
        }

        return core.getEntitiesByClass(BinFlexiShuttleAAC.class).stream()
                .flatMap(aac -> aac.getDriveTracks().stream())
                .filter(driveTrack -> {
                    return driveTrack.getRackingAisle() == rackingAisle;
                })
                .filter(driveTrack -> minReachableY <= driveTrack.getRackYCoord() && driveTrack.getRackYCoord() <= maxReachableY)
                .filter(driveTrack -> yLevel2ConveyorConnectedCount.getOrDefault(driveTrack.getRackYCoord(), 0) <= 1)
                .collect(Collectors.toList());
    }

    public List<Integer> getAdditionalDoubleCycleExcludes() {
		return additionalDoubleCycleExcludes;
	}

	/**
	 * Reports a caller-supplied set of conveyors by depth. Nothing is sent for a null or empty
	 * map. y, side and the block type come from the first value in HashMap iteration order.
	 */
	public void handleRetrievalTransferConveyorOccupation(int requestId, HashMap<Integer, BinFlexiShuttleTransferConveyor> tpLocationsWithDepth) {
        if (tpLocationsWithDepth == null || tpLocationsWithDepth.isEmpty()) return;

        TT1434Version2Topic24 tt1434 = new TT1434Version2Topic24();
        tt1434.setStatusRequestID(requestId);
        tt1434.setLiftNumber(getNumber());
        tt1434.setRackingAisle(rackingAisle);

        tt1434.setY(tpLocationsWithDepth.values().iterator().next().y);
        tt1434.setSide(tpLocationsWithDepth.values().iterator().next().side);

        BinFlexiShuttleTransferConveyor conveyor = tpLocationsWithDepth.values().iterator().next();

        tt1434.setTransferBlockTypeTransferIn(conveyor.isStorage());
        tt1434.setTransferBlockTypeTransferOut(!conveyor.isStorage());
        tt1434.setTransferBlockTypeConveyorSystem(true);
        tt1434.setTransferBlockTypeSenors(true);

        // The block depth here is the size of the conveyor's points, not the number of entries
        // passed in.
        int amountOfLocations = conveyor.points.size();
        tt1434.setTransferBlockDepth(amountOfLocations);
        tt1434.setTransferBlockStatusAvailable(!conveyor.isTrainError());
        tt1434.setTransferBlockStatusGroupBuilding(conveyor.isTrainBuilding());

        for (Map.Entry<Integer, BinFlexiShuttleTransferConveyor> entry : tpLocationsWithDepth.entrySet()) {
            int depth = entry.getKey();
            conveyor = entry.getValue();

            Item item = conveyor.getFirstItem();
            if (item == null) {
                tt1434.setTransferLocationStatusEmpty(depth, true);
                tt1434.setTransferLocationStatusOccupied(depth, false);
            } else {
                tt1434.setTransferLocationStatusEmpty(depth, false);
                tt1434.setTransferLocationStatusOccupied(depth, true);

                if (conveyor.isStorage()) {
                    TT141xTUBlock tuBlock = tt1434.getTuOnTransfer(depth);
                    tuBlock.setTuId(NGKPTelegram.rightPad(item.getId(), ' ', 20));
                }
            }
        }

        sendTelegram(tt1434);
    }

    @Override
    public int computeDepth(TT141xTOBlock block, int depth, int index, int amount){
        if(block.isGetOrder()){
            return Math.max(0, depth - (amount - index - 1));
        }
        else{
            IRackLocation location = getRackLocation(block.getAisle(), block.getX(), block.getY(), block.getSide(), depth);
            if(location instanceof BinFlexiShuttleTransferConveyor){
                if(depth > amount){
                    depth = amount;
                }
            }

            return Math.max(0, depth - index);
        }
    }

    /**
     * Uses the shuttle-space side of the first rack in set iteration order; with no transfer
     * racks, the iterator throws NoSuchElementException.
     */
    public int getAisleSide() {
        BinFlexiShuttleTransferRack transferRack = getTransferRacks().iterator().next();
        AbstractRack2Coordinates coor = transferRack.getCoordinate(BinFlexiShuttleTransferRack.SHUTTLE_SPACE);

        return coor.getSide();
    }

    /**
     * Returns the largest shuttle-space first x over all transfer racks; Collections.max throws
     * NoSuchElementException when there are none.
     */
    public int getTransferRacksHighestFirstX() {
        return Collections.max(getTransferRacks(), Comparator.comparing(tp -> tp.getCoordinate(BinFlexiShuttleTransferRack.SHUTTLE_SPACE).getFirstx())).getCoordinate(BinFlexiShuttleTransferRack.SHUTTLE_SPACE).getFirstx();
    }

    public int getLiftNumber() {
        // Joins the aisle side with the two-digit x-ascending lift index; side 2 with index 3
        // gives "203", which parses to 203.
        return Integer.parseInt(String.format("%d%02d", getAisleSide(), CoreUtils.computeLiftNumberInXAcendingOrder(this)));
    }

    public int getLiftNumberInXAcendingOrder() {
        return CoreUtils.computeLiftNumberInXAcendingOrder(this);
    }

	public void setAdditionalDoubleCycleExcludes(List<Integer> additionalDoubleCycleExcludes) {
		this.additionalDoubleCycleExcludes = additionalDoubleCycleExcludes;
	}

}
