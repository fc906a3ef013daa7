/*
 * Models the conveyor where a bin waits while pemat piles are dropped into it, and reports the
 * result as PCX response telegrams. When a bin is here, onTrigger looks up this station's pile
 * order for it. An order with pile number 0 gets an empty response and the bin moves on; any other
 * order makes the linked dropping points deliver piles. Each dropped pile comes back through
 * receivePileOrder, and the last one sets pileDropped, sends the full response with dispenser
 * counts and errors, removes the order and re-triggers so the bin leaves. An optional waiting
 * timeout gives the bin a move order to a configured default target instead.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.PCXAFrameResponseConveyorTimeOutEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePemat;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematUnknown;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePile;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.obtedor.simulation.entities.steuerexport.jaxb.ISteuerStation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The station name from the parent is the key for orders and responses, and for finding the
 * matching PCXAFrame in handleResponse.
 */
public class PCXAFrameResponseConveyor extends PCXBinConveyor implements ISteuerStation {
    private static final long serialVersionUID = 1L;

    /**
     * Entity id of the PCXAFrame checked in onWaitingTimeOut; if it does not resolve to a
     * PCXAFrame, the timeout does nothing.
     */
    protected String pematMachineLinked;

    /**
     * Target for timed-out bins. The first five characters become the move order's station and the
     * rest its node, so "ABCDE17" gives station "ABCDE" and node "17". Five characters or fewer
     * fall back to "def" for both, and null means the bin is only triggered on.
     */
    protected String defaultTimeOutTarget;

    /**
     * Delay added to the core's current time for the timeout event. Only values above zero
     * schedule one, and a new event is scheduled on each onTrigger pass that finds an order with
     * piles.
     */
    protected long waitingTimeOut;

    /**
     * Set when the last pile of the bin's order has been handled and cleared when the next item
     * enters in onInput. It suppresses the unknown response and lets onTrigger release the bin. It
     * is transient, so it is not serialized with the entity.
     */
    @RuntimeState
    protected transient boolean pileDropped;

    /**
     * Publishes the three pemat settings as editable properties in the "PCX Pemat" group, after
     * the inherited ones.
     */
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setStringProperty("pematMachineLinked", pematMachineLinked, "PCX Pemat");
        setStringProperty("defaultTimeOutTarget", defaultTimeOutTarget, "PCX Pemat");
        setLongProperty("waitingTimeOut", waitingTimeOut, "PCX Pemat");
    }

    /**
     * Copies the edited values back into the fields; the property names must match those
     * registered in onAttributesChanged.
     */
    public void onPropertiesChanged() {
        pematMachineLinked = getStringProperty("pematMachineLinked");
        defaultTimeOutTarget = getStringProperty("defaultTimeOutTarget");
        waitingTimeOut = getLongProperty("waitingTimeOut");
        super.onPropertiesChanged();
    }


    /**
     * Acts only when the trigger comes from a response conveyor, this one included, and this
     * conveyor holds a bin that is not in transfer; other triggers are ignored. The bin is read
     * from the sender, which for the self-triggers in receivePileOrder is this conveyor. For a
     * three-pile order, piles one and two each re-trigger, find the order and ask the dropping
     * points again. Pile three sets pileDropped and removes the order, so its re-trigger takes the
     * no-order branch, skips the unknown response and moves the bin on.
     */
    @Override
    public void onTrigger(Entity from) {
        if ((from instanceof PCXAFrameResponseConveyor) && hasItem() && !inTransfer()) {
            Bin bin = (Bin) from.getFirstItem();
            // Orders are keyed by station name and bin id; null means no order exists or it was
            // already removed.
            PCXAFramePileOrder aframeOrder = this.controller.getAframeOrderByStation(this.stationName, bin.getId());
            if (aframeOrder != null) {
                core.logDebug(this, "order found for box " + bin.getId());
                // Pile number 0 marks an announce with nothing to drop. The empty response is
                // sent, and the order is removed so a later trigger does not find it again. The
                // bin is then passed on at once.
                if (aframeOrder.getPileNumber() == 0) {
                    core.logDebug(this, "empty announce found.");
                    sendEmptyResponse(aframeOrder.getOrder(), bin.getId());
                    this.getController().removeAframeOrder(this.getStationName(), bin.getId());
                    super.onTrigger(from);
                } else {

                    // Runs before the pile check, so a bin whose piles are slow still gets a
                    // timeout event.
                    if (this.waitingTimeOut > 0) {
                        doWaitingTimeOut(bin);
                    }

                    // True here only if an order is still found after the last pile; the bin is
                    // then passed on instead of asking for more piles.
                    if (this.pileDropped) {
                        if(!inTransfer()) {
                            core.logDebug(this, "pile dropped.");
                            super.onTrigger(from);
                        }
                    } else {
                        core.logDebug(this, " trigger the dropping point");
                        // Asks every input that is a dropping point to deliver the next pile; the
                        // drop comes back through receivePileOrder.
                        for (Entity input : this.getInputs()) {
                            if (input instanceof PCXAFramePileDroppingPoint) {
                                ((PCXAFramePileDroppingPoint) input).onTrigger(this);
                            }
                        }
                    }
                }
            } else {
                // only send an unknown response if no pile response has been sent yet
                if(!pileDropped) {
                    core.logDebug(this, bin.getId() + " has no order for box at station " + this.getStationName());
                    sendUnknownResponse(bin.getId());
                }

                // A bin without an order is passed on in either case, so it does not hold up the
                // conveyor.
                super.onTrigger(from);
            }
        }
    }

    /**
     * Builds a pemat response whose flags carry only the unknown marker, naming this station and
     * the bin. It is sent as a COMMAND telegram over the controller's PCX id.
     */
    private void sendUnknownResponse(String box) {
        ResponsePemat pemat = new ResponsePemat();
        ResponsePematFlags pematFlags = new ResponsePematFlags();
        pematFlags.setUnknown(new ResponsePematUnknown());
        pemat.setFrom(this.getStationName());
        pemat.setBox(box);
        pemat.setOrder("");
        pemat.setFlags(pematFlags);

        Response response = new Response();
        response.setPemat(pemat);
        PCXTelegram pcxTelegram = new PCXTelegram(this.controller.getPcxId(), PCXConnectionType.COMMAND, response);
        this.controller.sendTelegram(this, pcxTelegram);
    }

    /**
     * Answers an empty announce: the response names the station, bin and order but carries no
     * piles and no flags.
     */
    private void sendEmptyResponse(String order, String bin) {
        // Create response telegram.
        ResponsePemat pemat = new ResponsePemat();
        pemat.setFrom(this.getStationName());
        pemat.setBox(bin);
        pemat.setOrder(order);

        Response response = new Response();
        response.setPemat(pemat);

        PCXTelegram pcxTelegram = new PCXTelegram(this.controller.getPcxId(), PCXConnectionType.COMMAND, response);
        this.controller.sendTelegram(this, pcxTelegram);
    }

    /**
     * Clearing pileDropped for each new item stops the previous bin's state from suppressing this
     * bin's unknown response. It also stops the new bin from being released before its piles are
     * dropped.
     */
    @Override
    public void onInput(Entity source, Item item) {
        // Reset pile state.
        this.pileDropped = false;

        super.onInput(source, item);
    }

    /**
     * Schedules the timeout event waitingTimeOut after the current core time, carrying the bin and
     * this conveyor; with now 1000 and a timeout of 500 the event is due at 1500.
     */
    private void doWaitingTimeOut(Bin bin) {
        PCXAFrameResponseConveyorTimeOutEvent event = new PCXAFrameResponseConveyorTimeOutEvent();
        event.setTime(this.core.now() + this.waitingTimeOut);
        event.setBin(bin);
        event.setConveyor(this);

        this.core.addEvent(event);
    }

    /**
     * Gives up when the linked pemat machine is not a PCXAFrame, when the bin's order is gone, or
     * when the bin is no longer first here or is moving. Otherwise it tags the bin "unknown",
     * gives it a move order to the default target, marks it announced and triggers the inherited
     * handler. The time argument is not read, and the order itself stays with the controller.
     */
    public void onWaitingTimeOut(long time, Bin bin) {

        Entity pematEntity = this.core.getEntityById(this.pematMachineLinked); //implementatin via model editor is a String -> Id
        if (!(pematEntity instanceof PCXAFrame)) {
            core.logInfo(this, "onWaitingTimeOut - could not find a pematMachine entity linked to this point" );
            return;
        }
        // A missing order means the bin was already answered, by an empty announce or its last
        // pile, so there is nothing left to do.
        PCXAFramePileOrder aframeOrder = this.getController().getAframeOrderByStation(this.getStationName(), bin.getId());
        if (aframeOrder == null) {
            core.logInfo( this, "onWaitingTimeOut - order arrived for current box " +bin.getId());
            return;
        }
        // The identity check keeps the timeout to the very bin it was scheduled for, still
        // standing still here.
        if(hasItem() && getFirstItem() == bin && !bin.isMoving()) {
            if(defaultTimeOutTarget != null) {
                //check if order is existing - PCX may already have sent one in the time window
                if(bin.getPcxMoveOrder() == null) {
                    //add to bin a new order with default direction and do onTrigger
                    PCXBinMoveOrder moveOrder = new PCXBinMoveOrder();
                    moveOrder.setBox(bin.getId());

                    // The length must exceed five so the node part is not empty; exactly five
                    // characters also falls back to "def".
                    if(defaultTimeOutTarget.length() > 5) {
                        String stationErr = defaultTimeOutTarget.substring(0, 5);
                        String nodeErr = defaultTimeOutTarget.substring(5, defaultTimeOutTarget.length());
                        core.logDebug(this, "onWaitingTimeout: trying to send to: " + stationErr + "/" + nodeErr);
                        moveOrder.setStation(stationErr);
                        moveOrder.setNode(nodeErr);
                    } else {
                        core.logWarn(this, "check your configuration - configured string should be bigger than 5 chars.");
                        moveOrder.setStation("def");
                        moveOrder.setNode("def");
                    }

                    bin.setBooleanTag("unknown", true);

                    bin.setPcxMoveOrder(moveOrder);
                    //force announce to true here
                    bin.setAnnounced(true);
                    // Goes straight to the inherited handler. This class's onTrigger would still
                    // find the order and ask the dropping points again.
                    super.onTrigger(this);
                } else {
                    // The existing order is replaced, with station and node split as in the branch
                    // above.
                    core.logInfo(this, "onWaitingTimeOut already has an order. Delete current and create new one with default direction. Current Order: " + bin.getPcxMoveOrder());
                    bin.setPcxMoveOrder(null);

                    PCXBinMoveOrder moveOrder = new PCXBinMoveOrder();
                    moveOrder.setBox(bin.getId());
                    // Unlike the first branch, a target of five characters or fewer is not logged
                    // as a warning here.
                    moveOrder.setStation(defaultTimeOutTarget.length() > 5 ? defaultTimeOutTarget.substring(0, 5) : "def");
                    moveOrder.setNode(defaultTimeOutTarget.length() > 5 ? defaultTimeOutTarget.substring(5) : "def");

                    bin.setBooleanTag("unknown", true);

                    bin.setPcxMoveOrder(moveOrder);
                    //force announce to true here
                    bin.setAnnounced(true);
                    super.onTrigger(this);
                }
            } else {
                core.logInfo( this,"onWaitingTimeOut - no defaultTimeOutTarget configured - moving on." );
                //nothing is configured - only try to move to next one
                super.onTrigger(this);
            }

        } else {
            core.logInfo( this, "onWaitingTimeOut the bin trying to be moved (" + bin.getId() + ") is not there anymore. Nothing to do");
        }
    }

    /**
     * Builds the final pemat response from the original order's total piles. Flags and channel
     * error ranges come from the PCXAFrame with this conveyor's station name; with several matches
     * the last one wins. With no match the flags stay empty and no errors apply. It needs a bin
     * present, since the box id is read from the first item.
     */
    private void handleResponse(PileItem pile) {
        core.logInfo(this, "all piles has been dropped, send response.");

        if(controller == null) {
            core.logError(this, "unable to send telegram, no bin controller found for pcx id '" + pcxId + "'.");
            return;
        }

        Response response = new Response();

        ResponsePemat pemat = new ResponsePemat();
        pemat.setFrom(this.getStationName());
        pemat.setBox(this.getFirstItem().getId());
        pemat.setOrder(pile.getOrder());

        List<ResponsePile> piles = new ArrayList<>();

        ResponsePematFlags flags = new ResponsePematFlags();
        Map<Integer, PCXAFrameRangeErr> errMap = new HashMap<>();

        for (PCXAFrame pematMachine : this.core.getEntitiesByClass(PCXAFrame.class)) {
            // Check pemat reference.
            if (pematMachine.getStationName().equals(this.getStationName())) {
                flags = pematMachine.getFlags(); // Needed to check for a flag fault or timeout.
                errMap = pematMachine.getErrMap();
            }
        }

        // Add dispenser piles.
        Map<Integer, Map<String, BigInteger>> totalPiles = pile.getOriginalOrder().getTotalPiles();
        // Builds one ResponsePile per pile number in the totals; a pile number whose dispenser map
        // is null is left out of the response.
        for (int pileNum : totalPiles.keySet()) {
            ResponsePile responsePile = new ResponsePile();
            List<ResponseDispenser> responseDispensers = new ArrayList<>();
            if (pile.getOriginalOrder().getTotalPiles().get(pileNum) != null) {
                Map<String, BigInteger> dispensers = pile.getOriginalOrder().getTotalPiles().get(pileNum);

                for (String dispenser : dispensers.keySet()) {
                    // define Dispensers (#1.., amounts, err messages, etc.)
                    ResponseDispenser newDispenser = new ResponseDispenser();
                    newDispenser.setNumber(dispenser);
                    newDispenser.setPieces(dispensers.get(dispenser));

                    // Check for dispenser empty error message
                    String msg = PCXAFrameChannelErrorMessages.OK.getError();
                    // The first range, in the map's key iteration order, that contains the
                    // dispenser number sets the message. A dispenser name that is not a number
                    // keeps OK, and an empty map leaves every dispenser OK.
                    for (int rangeKey : errMap.keySet()) {
                        PCXAFrameRangeErr r;
                        try {
                            r = errMap.get(rangeKey);
                            if (r.isInRange(Integer.parseInt(dispenser))) {
                                msg = r.getErrorMessage().getError();
                                break;
                            }
                        } catch (NumberFormatException ex) {
                            // wrong channel numbers passed.
                            continue;
                        }
                    }
                    newDispenser.setError(msg);

                    // An empty dispenser delivered nothing, so its pieces are zeroed: channel 12
                    // ordered with 4 pieces but inside an EMPTY range is reported with 0.
                    if (newDispenser.getError().equals(PCXAFrameChannelErrorMessages.EMPTY.getError())) {
                        newDispenser.setPieces(BigInteger.ZERO);
                    }

                    responseDispensers.add(newDispenser);

                }
                for (ResponseDispenser responseDispenser : responseDispensers) {
                    responsePile.getDispensers().add(responseDispenser);
                }
                piles.add(responsePile);
            }
        }

        for (ResponsePile newPile : piles) {
            pemat.getPiles().add(newPile);
        }

        // add flags if timeout / fail.
        if (flags != null) {

            pemat.setFlags(flags);
        }

        response.setPemat(pemat);

        PCXTelegram pcxTelegram = new PCXTelegram(this.controller.getPcxId(), PCXConnectionType.COMMAND, response);
        this.controller.sendTelegram(this, pcxTelegram);
    }

    /**
     * Refuses an item when input is blocked or the inherited check fails. Without parallel
     * transfer, the conveyor must be empty, error-free and not in transfer, and the item must be
     * standing still. With parallel transfer, an item may enter while the current one is leaving,
     * but not while another is already entering.
     */
    @Override
    public boolean readyForInput(Entity input, Item item) {
        if (blockInput(item))
            return false;

        if (!checkInput())
            return false;

        if (!parallelTransfer && (hasItem() || isError() || item.isMoving() || inTransfer()))
            return false;

        if (parallelTransfer && ((hasItem() && !inOutputTransfer()) || isError() || item.isMoving() || inInputTransfer()))
            return false;

        return true;
    }

    /**
     * Every dropped pile re-triggers the conveyor, but only the one whose sequence equals the
     * total, such as 3 of 3, finishes the order. pileDropped is set before the self-trigger, so
     * that trigger skips the unknown response.
     */
    public void receivePileOrder(PileItem pile) {
        if (hasItem()) {
            // If the sequence is equal to the total this means the order is finished.
            if (pile.getSequence() == pile.getTotal()) {
                // Set piles to dropped when last pile has been processed.
                this.pileDropped = true;
                handleResponse(pile);

                this.core.logDebug(this, "removing the pile item for targetbox: " + pile.getTargetbox());
                // The order is removed with its last pile, before the self-trigger, so onTrigger
                // takes its no-order branch and moves the bin on. Earlier piles keep the order, so
                // onTrigger asks the dropping points for the next pile.
                this.getController().removeAframeOrder(this.getStationName(), pile.getTargetbox());
            }

            // continue moving bin to next station
            // Do a trigger on itself to begin processing the box again.
            this.onTrigger(this);
        } else {
            this.core.logError(this, "pile has been dropped, but no tote found");
        }

    }

    /**
     * Passes the bin on through the inherited trigger without any order or pile check; it does
     * nothing when empty.
     */
    public void releaseBin() {
        if (hasItem()) {
            super.onTrigger(this);
        }
    }

    public boolean isPileDropped() {
        return pileDropped;
    }

    public void setPileDropped(boolean pileDropped) {
        this.pileDropped = pileDropped;
    }

    public long getWaitingTimeOut() {
        return waitingTimeOut;
    }

    public void setWaitingTimeOut(long waitingTimeOut) {
        this.waitingTimeOut = waitingTimeOut;
    }
}
