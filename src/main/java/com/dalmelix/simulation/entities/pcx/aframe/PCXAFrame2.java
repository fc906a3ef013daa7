/*
 * Simulates an A-Frame picking belt. Pile orders become pile items that ride the belt and collect
 * pieces from dispenser-module entities attached as inputs. Finished piles leave at a pile
 * dropping point attached as the first output. handlePileOrder stores each order, then creates a
 * "virtual window" pile on the belt for each pile at once, or queues it. onNotify calls
 * dispenseNewPiles, which retries the queue and sends per-channel piles into the dispenser
 * modules; these arrive back through onInput, where mergePiles folds them into their window.
 * Movement runs on PME topic timeouts, and onReset must run first because it creates the runtime
 * maps and queues, caches the belt bounds and direction, and builds the dispenser modules.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PCXAFrame2Dialog;
import com.dalmelix.simulation.dialogs.PCXAFrame2RuntimeDialog;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.PCXAFrameChannelErrorMessages;
import com.dalmelix.simulation.entities.PCXAFramePileOrder;
import com.dalmelix.simulation.entities.PCXAFrameRangeErr;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePile;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematAdditional;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematProduct;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematReaderr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematUnknown;

import java.awt.Color;
import java.awt.Graphics;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.swing.JFrame;

/**
 * Entity whose items are piles placed at offsets from its own center. The belt runs along x or y
 * depending on xAxisAlignment, and invertedDirection selects which end piles start from and which
 * end they leave from.
 */
public class PCXAFrame2 extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Topic of the timeout started by moveItemToEnd. onTopicTimeout treats it as "pile reached the
     * belt end", and its wait branch removes pending timeouts of this topic for this entity.
     */
    private static final String PILE_MOVED_END_TOPIC = "PME";

    /**
     * Edge length of a window pile in both x and y. Half of it, 0.35, reappears as the clamp
     * margin in getInputOffsetx/y and as the dispense alignment threshold. Adding 0.1 to it gives
     * the spacing a new window needs before it may start.
     */
    private static final double PILE_ITEM_SIZE = 0.7;

    /**
     * Holds the module count, the first channel address and the per-module channel configs.
     * setConfig replaces it and deletes the current dispenser modules so they can be rebuilt from
     * it.
     */
    private PCXAFrame2ChannelConfig config;

    @BooleanProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "If true the A-Frame is drawn along the x axis, otherwise along the y axis")
    private boolean xAxisAlignment;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "If set, numbering of A-Frame channel addresses starts on the side the conveyor comes from"
            + ".<br>The side is as seen when standing in front of the A-Frame.<br>If not set, numbering starts on the "
            + "right side at the front.")
    private boolean startAddressOnLeftFront;

    /**
     * Every travel time in this class is distance divided by this value, times 1000; for example 3
     * m at 1.5 m/s gives 2000.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @DoubleProperty(category = "PCX A-Frame", min = 0.1)
    @PropertyTooltip(value = "Speed of the A-Frame belt in m/s")
    private double transferSpeed;

    /**
     * Exposed through isTargetBoxBarcodeCheckEnabled.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "If true sequence of the announced boxes will be checked")
    private boolean targetBoxCheckEnabled;

    @StringProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The WMS Picking Area")
    private String pickingArea;

    @StringProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The WMS Strategic Warehouse Area for the channels situated on the left side of the A-Frame")
    private String stratAreaLeftChannel;

    @StringProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The WMS Strategic Warehouse Area for the channels situated on the right side of the A-Frame")
    private String stratAreaRightChannel;

    @StringProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The WMS Physical Warehouse Area")
    private String physicalArea;

    @StringProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The WMS Inventory Area")
    private String inventoryArea;

    @StringProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The MFS area (for OBTEDOR WMS)")
    private String mfsArea;

    @StringProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The WMS System User")
    private String systemUser;

    @StringProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The WMS name of the A-Frame Device Controller")
    private String mfsDeviceControllerName;

    @StringProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The WMS ConveyorStation")
    private String conveyorStation;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @IntegerProperty(category = "PCX A-Frame")
    @PropertyTooltip(value = "The WMS A-Frame status polling interval in seconds")
    private int statusPollingInterval;

    /**
     * These four runtime flags are read only by getAframeResponseFlags, which adds one response
     * element for each flag that is set.
     */
    @RuntimeState
    private transient boolean readerr;

    @RuntimeState
    private transient boolean product;

    @RuntimeState
    private transient boolean additional;

    @RuntimeState
    private transient boolean unknown;

    /**
     * True while a pile sits at the exit and could not leave. While set, onNotify skips
     * dispensing, and newly entered windows are placed but not started.
     */
    @RuntimeState
    private transient boolean waitForExit;

    /**
     * Pile parked at the exit for onTrigger to hand over. It stays null in the wait state when the
     * pile still has pieces to dispense, because a retry timeout handles that case instead.
     */
    @RuntimeState
    private transient Item nextOutputItem;

    /**
     * Keyed by the index passed to registerChannelErrors; a second registration under the same
     * index replaces the range.
     */
    @RuntimeState(keyAs = Integer.class)
    private transient Map<Integer, PCXAFrameRangeErr> registeredChannelErrorMap;

    /**
     * Mirror of the status ranges pushed into the dispenser modules; clearChannelStatus empties
     * both together.
     */
    @RuntimeState(keyAs = Integer.class)
    private transient Map<Integer, PCXAFrameRangeStatus> registeredChannelStatusMap;

    /**
     * Orders keyed by box number; a newer order for the same box replaces the older one.
     */
    @RuntimeState
    private transient Map<String, PCXAFramePileOrder> pileOrdersMap;

    /**
     * FIFO of orders that arrived with box "0" (an empty box is also set to "0"), handed out one
     * at a time by getNextReadErrorOrder.
     */
    @RuntimeState
    private transient Queue<PCXAFramePileOrder> announcedReadErrorOrderQueue;

    /**
     * Piles that could not get a window yet, kept in arrival order. dispenseNewPiles retries only
     * the head, so at most one leaves per notify.
     */
    @RuntimeState
    private transient Queue<PileItem> pileItemQueue;

    /**
     * Maps each station to a color, assigned first-come from fillingPointColors; onReset does not
     * clear it.
     */
    private transient Map<String, Color> mapFillingPointToPileColor = new HashMap<>();

    /**
     * The length of this list caps how many stations can get a color; past that,
     * getNextFillingPointColor logs an error.
     */
    private transient List<Color> fillingPointColors = Arrays.asList(Color.BLUE, Color.GREEN);

    /**
     * True when the exit is at the positive x end for x alignment, or at the negative y end for y
     * alignment, as computed by isInvertedDirectionWithRespectToOutput.
     */
    private transient boolean invertedDirection;

    /**
     * Bounds cached by onReset and used by moveItemToEnd as the stop positions at the belt ends.
     */
    private transient double globalMinX;

    private transient double globalMinY;

    private transient double globalMaxX;

    private transient double globalMaxY;

    /**
     * Defaults for a new belt. The initial length is three units per configured module, so four
     * modules give sizex 12. The runtime maps and queues stay null until onReset.
     */
    public PCXAFrame2() {
        this.config = new PCXAFrame2ChannelConfig();
        this.sizex = this.config.getNumberOfModules() * 3;
        this.xAxisAlignment = true;
        this.transferSpeed = 1.5;
        this.pickingArea = "";
        this.stratAreaLeftChannel = "";
        this.stratAreaRightChannel = "";
        this.physicalArea = "";
        this.inventoryArea = "";
        this.systemUser = "";
        this.statusPollingInterval = 30;
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public void onTrigger(Entity from) {
        // Reacts only when the pile dropping point triggers; any other caller, or having no such
        // output, returns at once.
        Entity output = getPileDroppingPoint();
        if (output == null || !from.equals(output)) {
            return;
        }

        // Hands the parked pile over if the output now accepts it, with travel time from distance
        // and speed; for example 1.2 m at 1.5 m/s gives 800. Clearing the wait state and
        // restarting every stopped item resumes the belt that onTopicTimeout froze.
        if (this.nextOutputItem != null && from.readyForInput(this, this.nextOutputItem)) {
            moveItem(output, this.nextOutputItem, (long) ((distanceTo(this.nextOutputItem, output) / this.transferSpeed) * 1000));
            this.nextOutputItem = null;
            this.waitForExit = false;

            for (Item item : getItems()) {
                if (!item.isMoving()) {
                    moveItemToEnd(item);
                }
            }
        }
    }

    @Override
    public void onStarted() {
        // Registers for the core's notify callback, which drives onNotify and so the dispensing
        // loop.
        core.addNotifier(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // patch for speed value from file
        if (transferSpeed < 0.1) {
            transferSpeed = 1.5;
        }
    }

    @Override
    public void onReset() {
        // Fresh runtime state for a new run. The maps and queues are created only here, so the
        // order-handling methods need onReset to have run first.
        this.registeredChannelErrorMap = new HashMap<>();
        this.registeredChannelStatusMap = new HashMap<>();
        this.pileOrdersMap = new HashMap<>();
        this.announcedReadErrorOrderQueue = new LinkedList<>();
        this.pileItemQueue = new LinkedList<>();
        this.waitForExit = false;
        this.nextOutputItem = null;
        // Caches the belt bounds so moveItemToEnd does not recompute them for every move.
        this.globalMinX = getGlobalMinx();
        this.globalMinY = getGlobalMiny();
        this.globalMaxX = getGlobalMaxx();
        this.globalMaxY = getGlobalMaxy();

        this.invertedDirection = false;
        // The direction is known only when the first output is a pile dropping point. Otherwise it
        // stays false, which means x-aligned piles travel toward negative x.
        if (!this.outputs.isEmpty() && this.outputs.get(0) instanceof PCXAFrame2PileDroppingPoint) {
            this.invertedDirection = isInvertedDirectionWithRespectToOutput(this.outputs.get(0));
        }

        // Builds one dispenser pair per module, one level per side, only when none exist and an
        // output is connected. The direction must already be set, because updateDispensers
        // positions the modules by it.
        if (this.inputs.isEmpty() && !this.outputs.isEmpty()) {
            List<Entity> dispensers = createDispenserModules(1);
            for (Entity e : dispensers) {
                this.core.addEntity(e);
            }
        }

        // super.onReset runs last, after the state above has been rebuilt.
        super.onReset();
    }

    @Override
    public void onInput(Entity input, Item item) {
        // Non-pile items are ignored. Piles from a dispenser module are merged into their window.
        // A window from createVirtualWindow arrives with this entity as input, is registered
        // through super.onInput, placed at the start end, and started unless the exit is blocked.
        if (!(item instanceof PileItem)) {
            return;
        }
        if (input instanceof PCXAFrame2DispenserModule) {
            mergePiles(item);
        } else if (input.equals(this)) {
            super.onInput(input, item);
            double[] endPos = getEndPositionForItem(item);
            item.setPosx(endPos[0]);
            item.setPosy(endPos[1]);
            if (!this.waitForExit) { // start moving towards output if no other item is waiting there
                moveItemToEnd(item);
            }
        }
    }

    /**
     * Despite its name, returns the start offset of a pile relative to the belt center, with the
     * pile flush against the end opposite the exit. Example: x alignment, inverted, sizex 12 and
     * item 0.7 give dx = -6 + 0.35 = -5.65 and dy 0.
     */
    private double[] getEndPositionForItem(Item item) {
        double dx = 0, dy = 0;
        if (this.xAxisAlignment && this.invertedDirection) {
            // start at the negative x end if alignment on x axis and moving in positive direction
            dx = -this.sizex / 2 + item.getSizex() / 2;
        } else if (this.xAxisAlignment && !this.invertedDirection) {
            // start at the positive x end if alignment on x axis and moving in negative direction
            dx = this.sizex / 2 - item.getSizex() / 2;
        } else if (!this.xAxisAlignment && !this.invertedDirection) {
            // start at the negative y end if alignment on y axis and moving in positive direction
            dy = -this.sizey / 2 + item.getSizey() / 2;
        } else if (!this.xAxisAlignment && this.invertedDirection) {
            // start at the positive y end if alignment on y axis and moving in negative direction
            dy = this.sizey / 2 - item.getSizey() / 2;
        }
        return new double[]{dx, dy};
    }

    /**
     * Finds a pile on the belt with the same target box, target type, sequence and order as the
     * incoming dispensed pile. It folds the dispensed pile into that pile if that pile still lists
     * the source channel.
     */
    private void mergePiles(Item item) {
        PileItem pile = (PileItem) item;
        for (Item currItem : this.items) {
            if (currItem instanceof PileItem && !currItem.equals(item)) {
                PileItem currPile = (PileItem) currItem;
                if (pile.getTargetbox().equals(currPile.getTargetbox()) && pile.getTargetType()
                        .equals(currPile.getTargetType()) && pile.getSequence() == currPile.getSequence()
                        && pile.getOrder().equals(currPile.getOrder())) {
                    int sourceDispId = PCXAFrame2DispenserModule.getDispIdFromItem(item);
                    // A getDispIdFromItem result of -1 means no channel, so nothing is merged.
                    // After merging, the channel entry is set to 0, which marks the channel done:
                    // dispenseNewPiles skips it and onTopicTimeout no longer counts it as pending.
                    if (sourceDispId != -1 && currPile.getDispensers().containsKey(String.valueOf(sourceDispId))) {
                        // Only the window pile, whose id equals its order, gets the station color.
                        // For example, the first station gets blue and the second green; a third
                        // stays white and an error is logged.
                        if (currPile.getId().equals(currPile.getOrder())) {
                            Color pileColor = getPileColor(currPile.getOriginalOrder().getStation());
                            if (pileColor != null) {
                                currPile.setBackGroundColor(pileColor);
                            }
                        }
                        // Adds the pieces; for example window qty 3 plus dispensed 2 gives 5.
                        currPile.setQty(currPile.getQty() + pile.getQty());
                        currPile.getDispensers().put(String.valueOf(sourceDispId), BigInteger.valueOf(0));
                        // Removes the dispensed pile from this entity so only the window remains
                        // on the belt.
                        onOutput(null, item); // deregister from original simulation core entity
                        this.core.logInfo(this, "merged pile: <" + pile.getId() + "> with pile: <" + currPile.getId()
                                + ">");
                    }
                }
            }
        }
    }

    /**
     * Starts a move of the pile toward the exit end and schedules a PME timeout for its arrival.
     * Stop positions are the cached bounds converted to offsets from this center. Example: posx
     * 10, globalMaxX 16 and item 0.7 give stop 5.65; from 0 that is 5.65 m, which takes 3766 at
     * 1.5 m/s.
     */
    private void moveItemToEnd(Item item) {
        item.setMoveStartx(item.getPosx());
        item.setMoveStarty(item.getPosy());
        item.setMoveStartz(0);
        // Fallback distance, used only if none of the branches below matches.
        double dist = 1;
        if (this.xAxisAlignment && this.invertedDirection) {
            // move to the positive x end if alignment on x axis and moving positive direction
            item.setMoveStopx(this.globalMaxX - this.posx - item.getSizex() / 2);
            item.setMoveStopy(0);
            dist = Math.abs((this.globalMaxX - this.posx - item.getSizex() / 2) - item.getPosx());
        } else if (this.xAxisAlignment && !this.invertedDirection) {
            // move to the negative x end if alignment on x axis and moving negative direction
            item.setMoveStopx(this.globalMinX - this.posx + item.getSizex() / 2);
            item.setMoveStopy(0);
            dist = Math.abs((this.globalMinX - this.posx + item.getSizex() / 2) - item.getPosx());
        } else if (!this.xAxisAlignment && !this.invertedDirection) {
            // move to the positive y end if alignment on y axis and moving positive direction
            item.setMoveStopy(this.globalMaxY - this.posy - item.getSizey() / 2);
            item.setMoveStopx(0);
            dist = Math.abs((this.globalMaxY - this.posy - item.getSizey() / 2) - item.getPosy());
        } else if (!this.xAxisAlignment && this.invertedDirection) {
            // move to the negative y end if alignment on y axis and moving negative direction
            item.setMoveStopy(this.globalMinY - this.posy + item.getSizey() / 2);
            item.setMoveStopx(0);
            dist = Math.abs((this.globalMinY - this.posy + item.getSizey() / 2) - item.getPosy());
        }
        item.setMoveStopz(0);
        item.setMoveStartTime(this.core.now());
        item.setMoveStopTime(this.core.now() + (long) ((dist / this.transferSpeed) * 1000));
        item.setMoving(true);
        // The timeout duration equals the move time, so onTopicTimeout fires when the interpolated
        // position has reached the stop.
        startTopicTimeOut((long) ((dist / this.transferSpeed) * 1000), PILE_MOVED_END_TOPIC, item);
    }

    /**
     * Compares the output's distance to two reference points along the belt: the center of the
     * first module, and that point shifted by the full belt length. Example: x alignment, 4
     * modules, sizex 12 and posx 0 give window 3, first center -4.5 and other point 7.5. An output
     * at x 10 is 14.5 from the first and 2.5 from the second, so the result is true.
     */
    private boolean isInvertedDirectionWithRespectToOutput(Entity output) {
        int numberOfModules = this.config.getNumberOfModules();
        double windowSizeX = this.xAxisAlignment ? this.sizex / numberOfModules : this.sizex;
        double windowSizeY = this.xAxisAlignment ? this.sizey : this.sizey / numberOfModules;
        double diffToStartMultiplier = numberOfModules / 2.0 - 0.5;
        double windowPosX = this.xAxisAlignment ? this.posx - diffToStartMultiplier * windowSizeX : this.posx;
        double windowPosY = this.xAxisAlignment ? this.posy : this.posy - diffToStartMultiplier * windowSizeY;
        // For x alignment, true means the output is nearer the shifted point. For y alignment the
        // comparison is reversed (<=), so true means the output is nearer the first point or
        // equally far.
        if (this.xAxisAlignment) {
            if (getDistance(windowPosX, output.getPosx()) > getDistance(
                    windowPosX + windowSizeX * numberOfModules,
                    output.getPosx())) {
                return true;
            }
        } else {
            if (getDistance(windowPosY, output.getPosy()) <= getDistance(
                    windowPosY + windowSizeY * numberOfModules,
                    output.getPosy())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public EntityDialog getDialog(JFrame parent) {
        return new PCXAFrame2Dialog(parent);
    }

    /**
     * Looks up by bin id, so it matches only when bin ids equal the box numbers that addOrder uses
     * as keys.
     */
    public boolean hasPileOrderForBin(Bin bin) {
        return this.pileOrdersMap.containsKey(bin.getId());
    }

    public PCXAFramePileOrder getPileOrder(String pileId) {
        return this.pileOrdersMap.get(pileId);
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new PCXAFrame2RuntimeDialog(parent);
    }

    /**
     * Stores the order, then creates one pile per entry of getTotalPiles, numbering them 1, 2, ...
     * in map iteration order. Each pile gets its own copy of the channel-to-pieces map.
     */
    public void handlePileOrder(PCXAFramePileOrder pileOrder) {
        int seq = 0;
        if (pileOrder == null || pileOrder.getBox() == null) {
            this.core.logError(this, "unable to create piles, no pile order received");
            return;
        }

        // An empty box number becomes "0", which addOrder routes to the read-error queue instead
        // of the box map.
        if (pileOrder.getBox().isEmpty()) {
            this.core.logInfo(this, "received no boxnumber, dealing boxnumber 0");
            pileOrder.setBox("0");
        }

        this.core.logInfo(this, pileOrder.getBox() + ": store pile order " + pileOrder);
        addOrder(pileOrder);

        Map<Integer, Map<String, BigInteger>> piles = pileOrder.getTotalPiles(); // all pieces to be dispensed by A-Frame
        for (int pile : piles.keySet()) {
            Map<String, BigInteger> dispensers = new HashMap<>();
            dispensers.putAll(piles.get(pile));

            seq++;
            PileItem pileItem = new PileItem();
            pileItem.setDispensers(dispensers);
            pileItem.setSequence(seq);
            pileItem.setOriginalOrder(pileOrder);

            // Queues the pile in three cases: the entity is in error, earlier piles are still
            // waiting (so arrival order is kept), or handlePileItem finds the start blocked.
            // handlePileItem is not tried at all while the queue is non-empty.
            if (isError() || !this.pileItemQueue.isEmpty() || !handlePileItem(pileItem)) {
                this.pileItemQueue.add(pileItem);
                this.core.logInfo(this, "postponed creation of virtual window for order: " + pileOrder);
            }
        }
    }

    /**
     * Builds an order for this station with an empty type, where each map is one pile of channel
     * number to piece count. Example: box "7", order "A" and one map {"12"=3} give one pile with
     * one dispenser entry of 3 pieces.
     */
    public void handlePileOrder(String box, String order, Map<String, Integer>... piles) {
        // prepare pile order for handleOrder-loop
        PCXAFramePileOrder pileOrder = new PCXAFramePileOrder();
        pileOrder.setBox(box);
        pileOrder.setStation(this.getId());
        pileOrder.setOrder(order);
        pileOrder.setType("");
        List<AnnouncePile> aps = new ArrayList<>();
        for (Map<String, Integer> pile : piles) {
            AnnouncePile ap = new AnnouncePile();
            pile.forEach((num, pcs) -> {
                AnnounceDispenser ad = new AnnounceDispenser();
                ad.setNumber(num);
                ad.setPieces(BigInteger.valueOf(pcs));
                ap.getDispensers().add(ad);
            });
            aps.add(ap);
        }
        pileOrder.setPile(aps);
        handlePileOrder(pileOrder);
    }

    /**
     * Creates the empty window pile that collects the dispensed pieces: its id equals the order,
     * quantity is 0 and sequence is 1. It shares the given channel map, so the piles dispensed for
     * it update the same map. onInput places and starts it.
     */
    private void createVirtualWindow(PCXAFramePileOrder pileOrder, Map<String, BigInteger> dispensers) {
        PileItem pileItem = new PileItem();
        pileItem.setBackGroundColor(Color.WHITE);
        pileItem.setForeGroundColor(Color.BLACK);
        pileItem.setId(String.format("%s", pileOrder.getOrder()));
        pileItem.setDispensers(dispensers);
        pileItem.setQty(0);
        pileItem.setTargetType(pileOrder.getType());
        pileItem.setTargetbox(pileOrder.getBox());
        pileItem.setOrder(pileOrder.getOrder());
        pileItem.setTotal(pileOrder.getPileNumber());
        pileItem.setSequence(1);
        pileItem.setOriginalOrder(pileOrder);
        pileItem.setSizex(PILE_ITEM_SIZE);
        pileItem.setSizey(PILE_ITEM_SIZE);
        onInput(this, pileItem);
    }

    /**
     * Returns the station's color, assigning the next free one on first use. Once all colors are
     * taken it returns null without storing anything.
     */
    private Color getPileColor(String station) {
        Color color = this.mapFillingPointToPileColor.get(station);
        if (color == null) {
            color = getNextFillingPointColor();
            if (color != null) {
                this.mapFillingPointToPileColor.put(station, color);
            }
        }
        return color;
    }

    private Color getNextFillingPointColor() {
        // With two colors, the first and second stations get blue and green by index; a third
        // finds the map full and gets null.
        if (this.mapFillingPointToPileColor.size() >= this.fillingPointColors.size()) {
            this.core.logError(this,
                    "More than " + this.fillingPointColors.size() + " filling points detected for A-Frame " + this.getId()
                            + " which is not allowed!");
            return null;
        }
        return this.fillingPointColors.get(this.mapFillingPointToPileColor.size());
    }

    /**
     * Box "0" orders can repeat, so they are queued; other orders are keyed by box, so the latest
     * per box wins.
     */
    public void addOrder(PCXAFramePileOrder pileOrder) {
        if (pileOrder.getBox().equals("0")) {
            announcedReadErrorOrderQueue.add(pileOrder);
        } else {
            pileOrdersMap.put(pileOrder.getBox(), pileOrder);
        }
    }

    /**
     * Removes only from the box map; read-error orders leave through getNextReadErrorOrder.
     */
    public void removeOrder(PCXAFramePileOrder pileOrder) {
        pileOrdersMap.remove(pileOrder.getBox());
    }

    private double getDistance(double position1, double position2) {
        return Math.abs(position1 - position2);
    }

    /**
     * Creates the window for a pile if the start is free and returns true; false means the caller
     * keeps the pile queued.
     */
    private boolean handlePileItem(PileItem pileItem) {
        // check if the virtual window position is not blocked by a pile on the belt
        for (Item i : getItems()) {
            // An item still within 0.8 of the start end along the travel direction, or behind it,
            // blocks the start. Example: start -5.65 and item at -5.0 give dx 0.65, which is below
            // 0.8, so the start is blocked.
            double[] delta = getDeltaOfItemToEnd(i);
            if (isDeltaWithinThreshold(delta[0], delta[1], PILE_ITEM_SIZE + 0.1)) {
                return false;
            }
        }

        // blocked by the dispenser
        for (Entity e : getInputs()) {
            // A pile waiting in a dispenser module blocks only when it is on the same channel and
            // belongs to a different order or sequence.
            if (e instanceof PCXAFrame2DispenserModule) {
                for (Item i : e.getItems()) {
                    if (i instanceof PileItem) {
                        PileItem checkPile = (PileItem) i;
                        // piles of the same order and sequence or on another channel do not block
                        if (checkPile.getOriginalOrder().equals(pileItem.getOriginalOrder())
                                && checkPile.getSequence() == pileItem.getSequence()
                                || PCXAFrame2DispenserModule.getDispIdFromItem(checkPile) != PCXAFrame2DispenserModule.getDispIdFromItem(
                                pileItem)) {
                            continue;
                        }
                        return false;
                    }
                }
            }
        }
        createVirtualWindow(pileItem.getOriginalOrder(), pileItem.getDispensers());
        this.core.logInfo(this, "Created virtual window for order <" + pileItem.getOriginalOrder() + ">.");
        return true;
    }

    /**
     * Offset, per axis, of the item's current interpolated position from its start position.
     */
    private double[] getDeltaOfItemToEnd(Item item) {
        double[] endPos = getEndPositionForItem(item);
        double dx = item.getInterpolatedPosx() - endPos[0];
        double dy = item.getInterpolatedPosy() - endPos[1];
        return new double[]{dx, dy};
    }

    /**
     * One-sided test along the travel direction: true when the item has not moved more than the
     * threshold away from the reference toward the exit, including any position behind it. In the
     * non-inverted x case the travel is toward negative x, hence dx > -threshold.
     */
    private boolean isDeltaWithinThreshold(double dx, double dy, double threshold) {
        if (this.xAxisAlignment && this.invertedDirection) {
            return dx < threshold;
        } else if (this.xAxisAlignment && !this.invertedDirection) {
            return dx > -threshold;
        } else if (!this.xAxisAlignment && !this.invertedDirection) {
            return dy < threshold;
        } else if (!this.xAxisAlignment && this.invertedDirection) {
            return dy > -threshold;
        }
        return false;
    }

    /**
     * Finds the dispenser module whose address block holds hwAdr, with the start inclusive and the
     * end exclusive; start 1 with 8 channels covers 1 to 8. Returns null when no module matches.
     */
    protected PCXAFrame2DispenserModule getModuleFromHWAdr(final int hwAdr) {
        for (Entity e : getInputs()) {
            if (e instanceof PCXAFrame2DispenserModule) {
                PCXAFrame2DispenserModule dispModule = (PCXAFrame2DispenserModule) e;
                if (hwAdr >= dispModule.getDispStartHwAdr()
                        && hwAdr < dispModule.getDispStartHwAdr() + dispModule.getChannelsPerModule()) {
                    return dispModule;
                }
            }
        }
        return null;
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        // Accepts only piles from dispenser modules, and only while not in error. Windows enter
        // through onInput directly, not through this check.
        return item instanceof PileItem && input instanceof PCXAFrame2DispenserModule && !isError();
    }

    @Override
    public double getInputOffsetx(Entity input, Item item) {
        // The double negation is true only for a pile coming from a dispenser module, which is
        // placed across from its channel along x.
        if (!(!(input instanceof PCXAFrame2DispenserModule) || !(item instanceof PileItem))) {
            // On a y-aligned belt, piles stay on the x center line.
            if (!this.xAxisAlignment) {
                return 0;
            }
            int dispId = PCXAFrame2DispenserModule.getDispIdFromItem(item);
            if (dispId == -1) {
                return 0;
            }
            // Channel origin relative to the belt center, clamped so a 0.7 pile stays on the belt.
            // Example: sizex 12 allows at most 5.65, so an offset of 6.1 becomes 5.65 and -6.1
            // becomes -5.65.
            double offset = ((PCXAFrame2DispenserModule) input).getDispenserOriginX(dispId) - this.posx;
            if (Math.abs(offset) > this.sizex / 2 - 0.35) {
                offset = (this.sizex / 2 - 0.35) * Math.signum(offset);
            }
            return offset;
        } else {
            return super.getInputOffsetx(input, item);
        }
    }

    @Override
    public double getInputOffsety(Entity input, Item item) {
        // Same as getInputOffsetx for the y axis, with 0 on x-aligned belts.
        if (!(item instanceof PileItem) || !(input instanceof PCXAFrame2DispenserModule)) {
            return super.getInputOffsety(input, item);
        }

        if (this.xAxisAlignment) {
            return 0;
        }
        int dispId = PCXAFrame2DispenserModule.getDispIdFromItem(item);
        if (dispId == -1) {
            return 0;
        }
        double offset = ((PCXAFrame2DispenserModule) input).getDispenserOriginY(dispId) - this.posy;
        if (Math.abs(offset) > this.sizey / 2 - 0.35) {
            offset = (this.sizey / 2 - 0.35) * Math.signum(offset);
        }
        return offset;
    }

    @Override
    public void onTopicTimeout(String topic, Item item) {
        // Handles a pile reaching the exit end. The pile is fixed at its interpolated position and
        // stopped, then it either leaves or the belt waits.
        if (topic.equals(PILE_MOVED_END_TOPIC)) {
            Entity output = getPileDroppingPoint();
            if (output == null) {
                return;
            }

            item.setPosx(item.getInterpolatedPosx());
            item.setPosy(item.getInterpolatedPosy());
            item.setMoving(false);

            // check if all dispensers of pile item are empty (pile fully dispensed)
            boolean notReady = false;
            // A pile counts as not ready while any channel still has pieces above 0; mergePiles
            // sets each channel to 0 when its pieces arrive.
            if (item instanceof PileItem) {
                PileItem pile = (PileItem) item;
                for (Map.Entry<String, BigInteger> entry : pile.getDispensers().entrySet()) {
                    if (entry.getValue().intValue() > 0) {
                        notReady = true;
                        break;
                    }
                }
            }

            // try to move pile to output
            if (output.readyForInput(this, item) && !notReady) {
                moveItem(output, item, (long) ((distanceTo(item, output) / this.transferSpeed) * 1000));

                // Leaving frees the exit, so items stopped by an earlier wait are started again.
                if (this.waitForExit) { // start moving items to end if they were waiting
                    for (Item i : getItems()) {
                        if (!i.isMoving()) {
                            moveItemToEnd(i);
                        }
                    }
                    this.waitForExit = false;
                }
            } else { // output not ready or pile not fully dispensed -> go in wait mode and stop all items from moving further
                this.nextOutputItem = item;
                this.waitForExit = true;

                // stop all other items and remove all move ended timeouts
                for (Item i : getItems()) {
                    if (!i.equals(item)) {
                        i.setPosx(i.getInterpolatedPosx());
                        i.setPosy(i.getInterpolatedPosy());
                        i.setMoving(false);
                    }
                }
                // Removes all pending PME timeouts of this entity; otherwise frozen items would
                // still get arrival callbacks and try to leave. The events are collected first and
                // removed afterwards, so the event collection is not changed while being iterated.
                List<Event> toRemove = new ArrayList<>();
                for (Event e : this.core.getEvents()) {
                    if (e instanceof TimeOutEvent && ((TimeOutEvent) e).getTopic() != null && ((TimeOutEvent) e).getTopic()
                            .equals(PILE_MOVED_END_TOPIC) && ((TimeOutEvent) e).getEntity().equals(this)) {
                        toRemove.add(e);
                    }
                }
                this.core.getEvents().removeAll(toRemove);
                // pile not fully dispensed -> retry after dispense time
                if (notReady) {
                    this.nextOutputItem = null;
                    startTopicTimeOut(((PCXAFrame2DispenserModule) getInputEntity(0)).getDispenseTime() + 1, PILE_MOVED_END_TOPIC,
                            item);
                }
            }
        }
    }

    @Override
    public void onNotify() {
        super.onNotify();
        // Dispensing pauses entirely while the belt waits at the exit.
        if (!this.waitForExit) {
            dispenseNewPiles();
        }
    }

    /**
     * Tries to give the head of the pile queue a window. Then, for each pile on the belt, it sends
     * one dispensed pile into each channel that still has pieces, is free and lies under the pile.
     */
    public void dispenseNewPiles() {
        if (!this.pileItemQueue.isEmpty() && handlePileItem(this.pileItemQueue.peek())) {
            this.pileItemQueue.poll();
        }

        for (Item i : getItems()) {
            if (i instanceof PileItem) {
                PileItem pile = (PileItem) i;

                for (Map.Entry<String, BigInteger> entry : pile.getDispensers().entrySet()) {
                    if (entry.getValue().intValue() > 0) {
                        try {
                            // Channel keys are hardware addresses as text. A non-numeric key, or
                            // an address with no module so that getModuleFromHWAdr returns null,
                            // throws and ends in the catch below with an error log.
                            int hwAdr = Integer.parseInt(entry.getKey());
                            PCXAFrame2DispenserModule dispModule = getModuleFromHWAdr(hwAdr);

                            // A channel that already holds a pile is skipped until that pile has
                            // gone.
                            if (dispModule.getItems().stream()
                                    .anyMatch(item -> PCXAFrame2DispenserModule.getDispIdFromItem(item) == hwAdr)) {
                                continue; // dispenser occupied
                            }

                            PileItem newPile = createNewPileToMerge(pile, hwAdr, dispModule.getSingleDispenserSize());

                            // Distance from the pile to the channel's input position; the channel
                            // is dispensed only when this passes the 0.35 test along the travel
                            // direction. Example: channel at -3.0 and pile at -2.8 on a
                            // non-inverted x belt give dx -0.2 > -0.35, so it dispenses.
                            double dx = getInputOffsetx(dispModule, newPile) - pile.getInterpolatedPosx();
                            double dy = getInputOffsety(dispModule, newPile) - pile.getInterpolatedPosy();
                            if (!isDeltaWithinThreshold(dx, dy, 0.35)) {
                                continue;
                            }
                            this.core.logInfo(this, "Dispensed pile <" + newPile + "> of order <"
                                    + pile.getOriginalOrder() + ">.");
                            // Hands the pile to the module with no source entity; it returns later
                            // through onInput and mergePiles.
                            dispModule.onInput(null, newPile);
                        } catch (Exception e) {
                            this.core.logError(this, "dispenser with hardware address: <" + entry.getKey()
                                    + "> does not exist.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-channel pile sized to 90 percent of the channel, with id "<window id>_<address>", for
     * example "A_12". It carries all pending pieces of that channel plus the window's target,
     * order, total and sequence so mergePiles can match it, and it shares the window's channel
     * map.
     */
    private PileItem createNewPileToMerge(PileItem pile, int hwAdr, double singleDispenserSize) {
        PileItem newPile = new PileItem();
        newPile.setSizex(singleDispenserSize * 0.9);
        newPile.setSizey(singleDispenserSize * 0.9);
        newPile.setId(String.format("%s_%d", pile.getId(), hwAdr));
        newPile.setQty(pile.getDispensers().get(String.valueOf(hwAdr)).intValue());
        newPile.setTargetType(pile.getTargetType());
        newPile.setTargetbox(pile.getTargetbox());
        newPile.setOrder(pile.getOrder());
        newPile.setDispensers(pile.getDispensers());
        newPile.setTotal(pile.getTotal());
        newPile.setSequence(pile.getSequence());
        newPile.setOriginalOrder(pile.getOriginalOrder());
        return newPile;
    }

    /**
     * Creates all dispenser modules of the entity, a left and a right one per A-Frame module.
     *
     * @param levelsPerSide number of levels for each dispenser module
     */
    public List<Entity> createDispenserModules(int levelsPerSide) {
        // Left-side addresses continue from module to module; the right side uses the same numbers
        // plus 10000. Example: start 1 and 8 channels per module give module 0 left 1 to 8 and
        // right 10001 to 10008, then module 1 left 9 to 16.
        int hwAddressStartVal = this.config.getChannelStartAddressFirstSide();
        List<Entity> entityList = new ArrayList<>();
        // add two dispensers (one on each side) per module
        for (int i = 0; i < this.config.getNumberOfModules(); i++) {
            int dispenserPerModule = getNumberOfChannelsInModule(i);
            // A module with no matching config ends the loop, so later modules are not created
            // either.
            if (dispenserPerModule == 0) {
                break;
            }

            PCXAFrame2DispenserModule leftDispenser = new PCXAFrame2DispenserModule();
            entityList.add(leftDispenser);
            leftDispenser.setLayer(layer);
            leftDispenser.setDispStartHwAdr(hwAddressStartVal);
            leftDispenser.setaFrame(this);
            leftDispenser.setNumberOfLevels(levelsPerSide);
            leftDispenser.setChannelsPerModule(dispenserPerModule);
            leftDispenser.setId(String.format("%sDispenserLeft%d", getId(), i));

            PCXAFrame2DispenserModule rightDispenser = new PCXAFrame2DispenserModule();
            entityList.add(rightDispenser);
            rightDispenser.setLayer(layer);
            rightDispenser.setDispStartHwAdr(hwAddressStartVal + 10000);
            rightDispenser.setaFrame(this);
            rightDispenser.setNumberOfLevels(levelsPerSide);
            rightDispenser.setChannelsPerModule(dispenserPerModule);
            rightDispenser.setId(String.format("%sDispenserRight%d", getId(), i));

            // Left is added before right for every module, which is the pairing updateDispensers
            // relies on by index.
            addInput(leftDispenser);
            addInput(rightDispenser);
            hwAddressStartVal += dispenserPerModule;
        }
        updateDispensers();
        return entityList;
    }

    /**
     * Sizes and places the dispenser modules beside the belt, treating inputs 2k and 2k+1 as the
     * left and right module of belt module k. It stops with an error if any input is not a
     * dispenser module.
     */
    private void updateDispensers() {
        if (!this.inputs.stream().allMatch(i -> i instanceof PCXAFrame2DispenserModule)) {
            this.core.logError(this, "Input other than PCXAFrame2DispenserModule found for Aframe: " + this.getId()
                    + ", which is not allowed!");
            return;
        }
        // update modules
        for (int i = 0; i < this.inputs.size(); i += 2) {
            PCXAFrame2DispenserModule leftDispenser = (PCXAFrame2DispenserModule) this.inputs.get(i);
            PCXAFrame2DispenserModule rightDispenser = (PCXAFrame2DispenserModule) this.inputs.get(i + 1);
            int dispenserAframeIndex = i / 2;

            if (isXAxisAlignment()) {
                // Each module spans one share of the belt length, and its center is half a share
                // in from the start end. Example: posx 0, sizex 12 and 4 modules give share 3 and
                // centers -4.5, -1.5, 1.5, 4.5 when not inverted; inverted counts from the
                // positive end, so 4.5 comes first.
                double moduleLengthVal = getSizex() / this.config.getNumberOfModules();
                // update dimensions
                leftDispenser.setSize(moduleLengthVal, -1, 1);
                leftDispenser.recalculateSize();
                rightDispenser.setSize(moduleLengthVal, -1, 1);
                rightDispenser.recalculateSize();

                // update position
                if (getInvertedDirection()) {
                    // left side is the bottom side in case X axis orientation and top is y axis orientation (inverted)
                    leftDispenser.setPos(getPosx() + getSizex() / 2 - moduleLengthVal * (dispenserAframeIndex + 0.5),
                            getPosy() + getSizey() / 2 + leftDispenser.getSizey() / 2, 0);
                    rightDispenser.setPos(getPosx() + getSizex() / 2 - moduleLengthVal * (dispenserAframeIndex + 0.5),
                            getPosy() - getSizey() / 2 - rightDispenser.getSizey() / 2, 0);
                } else {
                    // left side is the top side in case of X-axis orientation and top is y-axis orientation
                    leftDispenser.setPos(getPosx() - getSizex() / 2 + moduleLengthVal * (dispenserAframeIndex + 0.5),
                            getPosy() - getSizey() / 2 - leftDispenser.getSizey() / 2, 0);
                    rightDispenser.setPos(getPosx() - getSizex() / 2 + moduleLengthVal * (dispenserAframeIndex + 0.5),
                            getPosy() + getSizey() / 2 + rightDispenser.getSizey() / 2, 0);
                }
            } else {
                // Same layout along y. The left and right modules sit on the -x and +x sides,
                // swapped when inverted. Module centers count down from the positive y edge, or up
                // from the negative edge when inverted.
                double moduleLengthVal = getSizey() / this.config.getNumberOfModules();
                // update dimensions
                leftDispenser.setSize(-1, moduleLengthVal, 1);
                leftDispenser.recalculateSize();
                rightDispenser.setSize(-1, moduleLengthVal, 1);
                rightDispenser.recalculateSize();
                if (getInvertedDirection()) {
                    rightDispenser.setPos(getPosx() - getSizex() / 2 - rightDispenser.getSizex() / 2,
                            getPosy() - getSizey() / 2 + moduleLengthVal * (dispenserAframeIndex + 0.5), 0);
                    leftDispenser.setPos(getPosx() + getSizex() / 2 + leftDispenser.getSizex() / 2,
                            getPosy() - getSizey() / 2 + moduleLengthVal * (dispenserAframeIndex + 0.5), 0);
                } else {
                    rightDispenser.setPos(getPosx() + getSizex() / 2 + rightDispenser.getSizex() / 2,
                            getPosy() + getSizey() / 2 - moduleLengthVal * (dispenserAframeIndex + 0.5), 0);
                    leftDispenser.setPos(getPosx() - getSizex() / 2 - leftDispenser.getSizex() / 2,
                            getPosy() + getSizey() / 2 - moduleLengthVal * (dispenserAframeIndex + 0.5), 0);
                }
            }
            // Side and attributes are refreshed only after the new size and position are set.
            rightDispenser.recalculateSide();
            leftDispenser.recalculateSide();
            rightDispenser.onAttributesChanged();
            leftDispenser.onAttributesChanged();
        }
    }

    /**
     * Module indexes are 0-based but config ranges use 1-based numbers. The first config whose
     * range is all modules, or contains the number, decides the channel count; 0 means no config
     * matches.
     */
    public int getNumberOfChannelsInModule(int moduleIndex) {
        List<PCXAFrame2ModuleConfig> moduleConfigs = getConfig().getModuleConfigList();
        int moduleNumber = moduleIndex + 1;
        for (PCXAFrame2ModuleConfig moduleConfig : moduleConfigs) {
            PCXAFrame2ModuleRange moduleRange = moduleConfig.getModuleRange();
            if (moduleRange.isAllModules() || moduleRange.getFrom() <= moduleNumber && moduleNumber <= moduleRange.getTo()) {
                return PCXAFrame2ModuleConfig.getNumberOfChannelsPerModule(moduleConfig.getAframeType());
            }
        }
        return 0;
    }

    /**
     * Same address-block lookup as getModuleFromHWAdr: start inclusive, start plus channel count
     * exclusive.
     */
    public PCXAFrame2DispenserModule getDispenserWithHwAdr(int hwAdr) {
        for (Entity input : getInputs()) {
            if (input instanceof PCXAFrame2DispenserModule) {
                PCXAFrame2DispenserModule dispenser = (PCXAFrame2DispenserModule) input;
                int startHwAdr = dispenser.getDispStartHwAdr();
                int channels = dispenser.getChannelsPerModule();
                if (hwAdr >= startHwAdr && hwAdr < startHwAdr + channels) {
                    return dispenser;
                }
            }
        }
        return null;
    }

    private PCXAFrame2PileDroppingPoint getPileDroppingPoint() {
        if (!this.outputs.isEmpty() && this.outputs.get(0) instanceof PCXAFrame2PileDroppingPoint) {
            return (PCXAFrame2PileDroppingPoint) this.outputs.get(0);
        }
        return null;
    }

    /**
     * Returns null when no read-error order is queued.
     */
    public PCXAFramePileOrder getNextReadErrorOrder() {
        return announcedReadErrorOrderQueue.poll();
    }

    public boolean isXAxisAlignment() {
        return xAxisAlignment;
    }

    public boolean isStartAddressOnLeftFront() {
        return startAddressOnLeftFront;
    }

    public boolean isTargetBoxBarcodeCheckEnabled() {
        return targetBoxCheckEnabled;
    }

    public String getPickingArea() {
        return pickingArea;
    }

    public String getStratAreaLeftChannel() {
        return stratAreaLeftChannel;
    }

    public String getStratAreaRightChannel() {
        return stratAreaRightChannel;
    }

    public String getPhysicalArea() {
        return physicalArea;
    }

    public String getMfsDeviceControllerName() {
        return mfsDeviceControllerName;
    }

    public String getConveyorStation() {
        return conveyorStation;
    }

    public String getInventoryArea() {
        return inventoryArea;
    }

    public String getMfsArea() {
        return mfsArea;
    }

    public String getSystemUser() {
        return systemUser;
    }

    public void setSystemUser(String systemUser) {
        this.systemUser = systemUser;
    }

    public int getStatusPollingInterval() {
        return statusPollingInterval;
    }

    /**
     * Returns null when none of the four flags is set; otherwise it returns one response element
     * per flag that is set.
     */
    public ResponsePematFlags getAframeResponseFlags() {
        ResponsePematFlags flags = null;
        if (isReaderr() || isAdditional() || isUnknown() || isProduct()) {
            flags = new ResponsePematFlags();
            if (this.readerr) {
                flags.setReaderr(new ResponsePematReaderr());
            }
            if (this.unknown) {
                flags.setUnknown(new ResponsePematUnknown());
            }
            if (this.product) {
                flags.setProduct(new ResponsePematProduct());
            }
            if (this.additional) {
                flags.setAdditional(new ResponsePematAdditional());
            }
        }
        return flags;
    }

    /**
     * Unlike isInvertedDirection, this recomputes and stores the direction on each call, so
     * dispenser placement follows a moved output.
     */
    public boolean getInvertedDirection() {
        // recompute the direction from the current pile dropping point
        if (!this.outputs.isEmpty() && this.outputs.get(0) instanceof PCXAFrame2PileDroppingPoint) {
            this.invertedDirection = isInvertedDirectionWithRespectToOutput(this.outputs.get(0));
        }
        return this.invertedDirection;
    }

    public PCXAFrame2ChannelConfig getConfig() {
        return config;
    }

    /**
     * Deletes all current inputs through the core, iterating a copy so the loop is unaffected if
     * deletion changes the input list. With no inputs left, the next onReset builds new dispenser
     * modules from this config when an output exists.
     */
    public void setConfig(PCXAFrame2ChannelConfig config) {
        this.config = config;

        List<Entity> oldInputs = new ArrayList<>(this.inputs);
        for (Entity input : oldInputs) {
            this.core.delEntity(input);
        }
    }

    public boolean isReaderr() {
        return readerr;
    }

    public void setReaderr(boolean readerr) {
        this.readerr = readerr;
    }

    public boolean isProduct() {
        return product;
    }

    public void setProduct(boolean product) {
        this.product = product;
    }

    public boolean isAdditional() {
        return additional;
    }

    public void setAdditional(boolean additional) {
        this.additional = additional;
    }

    public boolean isUnknown() {
        return unknown;
    }

    public void setUnknown(boolean unknown) {
        this.unknown = unknown;
    }

    public Map<Integer, PCXAFrameRangeErr> getRegisteredChannelErrors() {
        return registeredChannelErrorMap;
    }

    public void setRegisteredChannelErrors(Map<Integer, PCXAFrameRangeErr> registeredChannelErrorMap) {
        this.registeredChannelErrorMap = registeredChannelErrorMap;
    }

    public void clearChannelErrors() {
        this.registeredChannelErrorMap.clear();
    }

    /**
     * Stores the error range under index i, replacing any range already there; unlike status
     * ranges, it is not pushed to the dispenser modules.
     */
    public void registerChannelErrors(int i, int min, int max, PCXAFrameChannelErrorMessages err) {
        PCXAFrameRangeErr range = new PCXAFrameRangeErr(min, max, err);
        this.registeredChannelErrorMap.put(i, range);
    }

    public Map<Integer, PCXAFrameRangeStatus> getRegisteredChannelStatusMap() {
        return registeredChannelStatusMap;
    }

    /**
     * Does not keep the given map. It clears the current ranges in this entity and its dispensers,
     * then registers each entry again so every dispenser gets the ranges that touch it.
     */
    public void setRegisteredChannelStatusMap(Map<Integer, PCXAFrameRangeStatus> registeredChannelStatusMap) {
        clearChannelStatus();
        registeredChannelStatusMap.forEach((k, v) -> registerChannelStatus(k, v));
    }

    public void clearChannelStatus() {
        this.registeredChannelStatusMap.clear();
        for (Entity input : getInputs()) {
            if (input instanceof PCXAFrame2DispenserModule) {
                ((PCXAFrame2DispenserModule) input).clearStatusRangeList();
            }
        }
    }

    public double getTransferSpeed() {
        return transferSpeed;
    }

    public void setTransferSpeed(double transferSpeed) {
        this.transferSpeed = transferSpeed;
    }

    /**
     * Builds the range and registers it, which also forwards it to each dispenser module whose
     * addresses it touches.
     */
    public void registerChannelStatus(int i, int min, int max, PCXAFrame2ChannelStatusMessages status) {
        PCXAFrameRangeStatus range = new PCXAFrameRangeStatus(min, max, status);
        registerChannelStatus(i, range);
    }

    private void registerChannelStatus(int i, PCXAFrameRangeStatus range) {
        this.registeredChannelStatusMap.put(i, range);
        addRangeStatusToDispensers(range);
    }

    /**
     * Overlap test between the range and a module's inclusive address block: it matches when the
     * range contains either end of the block, or the block covers the whole range. Example: block
     * 9 to 16 with range 12 to 14 matches by the last test; range 1 to 10 matches because it
     * contains 9.
     */
    private void addRangeStatusToDispensers(PCXAFrameRangeStatus range) {
        for (Entity input : getInputs()) {
            if (input instanceof PCXAFrame2DispenserModule) {
                PCXAFrame2DispenserModule dispenser = (PCXAFrame2DispenserModule) input;
                int minHwDispenser = dispenser.getDispStartHwAdr();
                int maxHwDispenser = minHwDispenser + dispenser.getChannelsPerModule() - 1;
                if (range.isInRange(minHwDispenser) || range.isInRange(maxHwDispenser) || (
                        minHwDispenser <= range.getMin() && maxHwDispenser >= range.getMax())) {
                    dispenser.addStatusRange(range);
                }
            }
        }
    }

    /**
     * Piles currently on this belt whose target box equals binId, in item order.
     */
    public List<PileItem> getPilesOnCollectingBelt(String binId) {
        return getItems().stream().filter(PileItem.class::isInstance).map(PileItem.class::cast)
                .filter(pile -> pile.getTargetbox().equals(binId)).collect(Collectors.toList());
    }

    /**
     * Filling points anywhere in the core that refer to an A-Frame with this entity's id; an empty
     * list when none do.
     */
    @Nonnull
    public List<PCXAFrame2FillingPoint> getFillingPoints() {
        return this.core.getEntitiesByClass(PCXAFrame2FillingPoint.class).stream()
                .filter(fp -> fp.getAframe().getId().equals(this.getId())).collect(Collectors.toList());
    }

    public boolean isInvertedDirection() {
        return invertedDirection;
    }

    @Override
    public void onRotateLeft() {
        // Swaps the belt dimensions, flips the axis alignment, and re-places the dispensers for
        // the new orientation.
        double oldSizex = this.sizex;
        double oldSizey = this.sizey;
        this.sizex = oldSizey;
        this.sizey = oldSizex;
        if (!this.xAxisAlignment) {
            this.xAxisAlignment = true;
        } else {
            this.xAxisAlignment = false;
        }
        updateDispensers();
        onAttributesChanged();
    }

    @Override
    public void onRotateRight() {
        // Same quarter turn as onRotateLeft; the result does not depend on the turn direction.
        double oldSizex = this.sizex;
        double oldSizey = this.sizey;
        this.sizex = oldSizey;
        this.sizey = oldSizex;
        if (!this.xAxisAlignment) {
            this.xAxisAlignment = true;
        } else {
            this.xAxisAlignment = false;
        }
        updateDispensers();
        onAttributesChanged();
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        // Draws the belt outline, two edge lines inset 4 pixels from the long sides, and one
        // separator for each boundary between modules.
        int numberOfModules = this.config.getNumberOfModules();
        getViewportPolygon(viewport, xpointsi, ypointsi);
        g.setColor(getBackgroundColor());
        g.fillPolygon(xpointsi, ypointsi, 4);
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, 4);
        if (this.xAxisAlignment) {
            g.drawLine(xpointsi[0], ypointsi[0] + 4, xpointsi[1], ypointsi[1] + 4);
            g.drawLine(xpointsi[3], ypointsi[3] - 4, xpointsi[2], ypointsi[2] - 4);
            // Separators are spaced by total width over module count. The compound assignment
            // narrows each sum to int, so 400 pixels and 3 modules give two lines at +133 and
            // +266.
            double totalWidth = xpointsi[1] - xpointsi[0];
            int initX = xpointsi[0];
            int y0 = ypointsi[0];
            int y3 = ypointsi[3];
            for (int i = 1; i < numberOfModules; i++) {
                initX += totalWidth / numberOfModules;
                g.drawLine(initX, y0, initX, y3);
            }
        } else {
            g.drawLine(xpointsi[0] + 4, ypointsi[0], xpointsi[3] + 4, ypointsi[3]);
            g.drawLine(xpointsi[1] - 4, ypointsi[1], xpointsi[2] - 4, ypointsi[2]);
            // Same separators along y for a y-aligned belt.
            double totalHeight = ypointsi[3] - ypointsi[0];
            int initY = ypointsi[0];
            int x0 = xpointsi[0];
            int x1 = xpointsi[1];
            for (int i = 1; i < numberOfModules; i++) {
                initY += totalHeight / numberOfModules;
                g.drawLine(x0, initY, x1, initY);
            }
        }
    }
}
