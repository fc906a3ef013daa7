/*
 * Models a bin conveyor station where a box waits to be filled with piles from an A-Frame through
 * a pile dropping point, and reports each filling outcome to the controller as a PCX pemat
 * response telegram. On reset it finds its dropping point among its inputs, and the A-Frame as
 * that dropping point's first input. onTrigger looks up the controller's A-Frame order for the
 * first box: empty announces and boxes without an order are answered and passed on, while boxes
 * with an order are held and the dropping point is triggered. receivePileOrder runs for each
 * dropped pile; the last pile of a sequence sends the response, removes the order and sets
 * allPilesDropped. The box is then released either by a timeout event or by an immediate
 * re-trigger, and each new input clears allPilesDropped again.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.PCXAFrameChannelErrorMessages;
import com.dalmelix.simulation.entities.PCXAFramePileOrder;
import com.dalmelix.simulation.entities.PCXAFrameRangeErr;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePemat;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematDisperr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematLoadneg;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematLoadpos;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematUnknown;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePile;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.obtedor.simulation.entities.steuerexport.jaxb.ISteuerStation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class PCXAFrame2FillingPoint extends PCXBinConveyor implements ISteuerStation {

  private static final long serialVersionUID = 1L;

  /**
   * Delay scheduled after each dropped pile before onWaitingTimeOut may release the box; with zero
   * no event is scheduled and receivePileOrder re-triggers at once.
   */
  @LongProperty(min = 0, category = "PCX A-Frame")
  @PropertyTooltip("Time in milliseconds box waits if a pile is dropped in (default = 1000 ms)")
  private long waitingTimeOut = 1000;

  @EntityIdReference
  @StringProperty(category = "PCX A-Frame")
  @PropertyTooltip("The ID of the antSim entity which triggers the announcement of this filling point")
  private String announcementPoint = "";

  @LongProperty(min = 1, category = "PCX A-Frame")
  @PropertyTooltip("MFS: announcement limit (max. orders that MFS should announce to this filling point at any time)")
  private long announceLimit = 25;

  /**
   * Resolved in setAframe from the dropping point's first input; it stays unset if that input is
   * not a PCXAFrame2, yet onTrigger and handleResponse call methods on it.
   */
  private transient PCXAFrame2 aframe;

  private transient PCXAFrame2PileDroppingPoint droppingPoint;

  /**
   * Set true by the last pile of a sequence or by setAllPilesDropped, and cleared by onInput and
   * onReset; it gates release in onTrigger and onWaitingTimeOut and suppresses the unknown
   * response.
   */
  @RuntimeState
  private transient boolean allPilesDropped;

  /**
   * Id of the box in this station that received a pile meant for another box; an empty string
   * means no such box. Set only by handleNegativeLoadingError and cleared by
   * handlePositiveLoadingError and onReset.
   */
  @RuntimeState
  private transient String pileTargetIdToWaitFor;

  @Override
  public String getCategory() {
    return "Bin";
  }

  @Override
  public void onReset() {
    // Runtime state is cleared before connections are re-resolved, so a loading-error wait from
    // the previous run cannot carry over. The references are transient and must be rebuilt here.
    super.onReset();
    this.pileTargetIdToWaitFor = "";
    this.allPilesDropped = false;
    setAframe();
  }

  public PCXAFrame2 getAframe() {
    return this.aframe;
  }

  private void setAframe() {
    // findAny picks one dropping-point input; if both checks below fail, the existing references
    // are left unchanged.
    Optional<PCXAFrame2PileDroppingPoint> optDroppingPoint = getInputs().stream()
        .filter(PCXAFrame2PileDroppingPoint.class::isInstance).map(PCXAFrame2PileDroppingPoint.class::cast).findAny();
    if (!optDroppingPoint.isPresent()) {
      core.logError(this, "must be connected to an entity of type " + PCXAFrame2PileDroppingPoint.class.getSimpleName());
      return;
    }
    if (optDroppingPoint.get().getInputs().isEmpty()) {
      core.logError(this, "must be connected to an entity of type " + PCXAFrame2.class.getSimpleName());
      return;
    }
    this.droppingPoint = optDroppingPoint.get();

    core.logInfo(this, "is connected to " + this.aframe + " and " + this.droppingPoint);
    // Only the dropping point's first input is considered as the A-Frame.
    Entity droppingPointInput = optDroppingPoint.get().getInputs().get(0);
    if (PCXAFrame2.class.isInstance(droppingPointInput)) {
      this.aframe = PCXAFrame2.class.cast(droppingPointInput);
    }
    core.logInfo(this, "is connected to " + this.aframe + " and " + this.droppingPoint);
  }

  @Override
  public void onValidate(List<ValidationMessage> results) {
    // Reports a HIGH message whenever core.getEntity returns null for the configured id.
    Entity entity = core.getEntity(this.announcementPoint);
    if (entity == null) {
      results.add(new ValidationMessage(this, "announcementPoint",
          "no entity found for referenced announcement point '" + this.announcementPoint + "'",
          ValidationMessage.Severity.HIGH));
    }
    super.onValidate(results);
  }

  /**
   * A box without order gets an empty or unknown response and is passed on. A box with order is held until all of its
   * piles are dropped; nothing happens while a transfer is in progress.
   */
  @Override
  public void onTrigger(Entity from) {

    // A box that is already moving is not processed a second time.
    if (inTransfer()) {
      return;
    }

    Bin bin = (Bin) getFirstItem();
    if (bin == null) {
      return;
    }

    if (controller == null) {
      logWarn("could not find controller for pcx id '" + pcxId + "'");
      return;
    }
    // Orders are keyed by station name plus box id.
    PCXAFramePileOrder aframeOrder = controller.getAframeOrderByStation(stationName, bin.getId());

    if (aframeOrder != null) {
      core.logDebug(this, bin.getId() + ": found A-Frame order " + aframeOrder);

      // Pile number 0 means the box was announced with no piles: the empty response carries no
      // flags, the order is dropped and the box is passed on.
      if (aframeOrder.getPileNumber() == 0) {
        core.logDebug(this, bin.getId() + ": order is an empty announce for box - send empty response.");
        sendEmptyResponse(aframeOrder.getOrder(), bin.getId());
        getController().removeAframeOrder(getStationName(), bin.getId());
        super.onTrigger(from);
        return;
      }

      // The box is held until its pile arrives; a dropping point that holds an item is triggered
      // to drop, otherwise this station just waits.
      if (!droppingPoint.hasPileArrived(bin)) {
        if (!droppingPoint.hasItem()) {
          core.logInfo(this, bin.getId() + ": dropping point wait for pile to arrive for box.");
        } else {
          droppingPoint.onTrigger(this);
        }
        return;
      } else {
        // After the last pile, the box leaves through the base trigger. Until then every
        // dropping-point input is triggered to drop the next pile.
        if (allPilesDropped) {
          if (!inTransfer()) {
            core.logDebug(this, bin.getId() + ": all piles are dropped into box.");
            super.onTrigger(from);
          }
        } else {
          for (Entity inputEntity : getInputs()) {
            if (inputEntity instanceof PCXAFrame2PileDroppingPoint) {
              core.logDebug(this, bin.getId() + ": trigger dropping point " + inputEntity);
              ((PCXAFrame2PileDroppingPoint) inputEntity).onTrigger(this);
            }
          }
        }
      }
    } else {
      core.logInfo(this, bin.getId() + ": no order A-Frame order found.");
      // If the A-Frame has a pending read-error order, that order number is answered for this box.
      // Otherwise an unknown response is sent unless the piles were already dropped. The box is
      // passed on in every branch.
      PCXAFramePileOrder announcedReadErrorOrder = this.aframe.getNextReadErrorOrder();

      if (announcedReadErrorOrder != null) {
        sendEmptyResponse(announcedReadErrorOrder.getOrder(), bin.getId());
      } else if (!allPilesDropped) {
        sendUnknownResponse(bin.getId());
      }
      super.onTrigger(from);
      return;
    }
  }

  private void sendUnknownResponse(String boxId) {
    // The unknown response carries an empty order string and only the Unknown flag.
    ResponsePematFlags pematFlags = new ResponsePematFlags();
    pematFlags.setUnknown(new ResponsePematUnknown());
    sendResponse("", boxId, pematFlags);
  }

  private void sendEmptyResponse(String order, String boxId) {
    sendResponse(order, boxId, null);
  }

  /**
   * Expects a non-null controller, which onTrigger checks before any call here. The pemat is
   * wrapped in a Response and sent as a COMMAND telegram under the controller's pcx id.
   */
  private void sendResponse(String order, String boxId, ResponsePematFlags pematFlags) {
    ResponsePemat pemat = new ResponsePemat();
    pemat.setFrom(getStationName());
    pemat.setBox(boxId);
    pemat.setOrder(order);
    pemat.setFlags(pematFlags);
    Response response = new Response();
    response.setPemat(pemat);
    PCXTelegram pcxTelegram = new PCXTelegram(controller.getPcxId(), PCXConnectionType.COMMAND, response);
    controller.sendTelegram(this, pcxTelegram);
  }

  @Override
  public void onInput(Entity source, Item item) {
    // The flag is cleared before base handling, so state left by the previous box cannot release
    // the new one.
    core.logDebug(this, item.getId() + ": pileDropped is set to false.");
    this.allPilesDropped = false;
    super.onInput(source, item);
  }

  private void doWaitingTimeOut(Bin bin) {
    PCXAFrame2FillingPointTimeoutEvent event = new PCXAFrame2FillingPointTimeoutEvent();
    // The event later calls onWaitingTimeOut with this bin.
    event.setTime(core.now() + this.waitingTimeOut);
    event.setBin(bin);
    event.setConveyor(this);
    core.addEvent(event);
  }

  public void onWaitingTimeOut(long time, Bin bin) {
    // Releases only if the same bin is still first, not moving and fully filled; events left by
    // earlier piles or by departed bins do nothing.
    if (hasItem() && getFirstItem() == bin && !bin.isMoving() && allPilesDropped) {
      super.onTrigger(this);
    }
  }

  /* Generate Response Message for Mainframe. */
  private void handleResponse(PileItem pileItem, String box, ResponsePematFlags loadingErrorFlags) {

    // Builds one ResponsePile per pile number in the original order's totalPiles, with one
    // dispenser per channel carrying its piece count.
    if (controller == null) {
      core.logError(this, "unable to send telegram, no bin controller found for pcx id '" + pcxId + "'.");
      return;
    }

    Response response = new Response();
    ResponsePemat pemat = new ResponsePemat();
    pemat.setFrom(getStationName());
    pemat.setBox(box);
    pemat.setOrder(pileItem.getOrder());
    List<ResponsePile> piles = new ArrayList<>();

    ResponsePematFlags forcedFlagsByUser = new ResponsePematFlags();
    Map<Integer, PCXAFrameRangeErr> channelErrors = new HashMap<>();

    // The A-Frame's forced flags and registered channel error ranges replace the freshly created
    // defaults.
    forcedFlagsByUser = this.aframe.getAframeResponseFlags();
    channelErrors = this.aframe.getRegisteredChannelErrors();
    boolean hasChannelError = false;
    Map<Integer, Map<String, BigInteger>> totalPiles = pileItem.getOriginalOrder().getTotalPiles();

    for (Integer integer : totalPiles.keySet()) {
      int pileNum = integer.intValue();
      ResponsePile pile = new ResponsePile();
      List<ResponseDispenser> dispensers = new ArrayList<>();

      if (totalPiles.get(pileNum) != null) {
        Map<String, BigInteger> channels = totalPiles.get(pileNum);
        for (String channel : channels.keySet()) {
          ResponseDispenser dispenser = new ResponseDispenser();
          dispenser.setNumber(channel);
          dispenser.setPieces(channels.get(channel));

          String channelError = PCXAFrameChannelErrorMessages.OK.getError();
          // Each channel is parsed as an int and tested against the ranges; the first match in
          // HashMap key order sets the error. Non-numeric channel names skip every range and stay
          // OK. Example: for channel "12" inside a registered range, that range's message is used,
          // the pieces become 0 and disperr is added.
          for (Integer integer1 : channelErrors.keySet()) {
            int i = integer1.intValue();
            try {

              /* convert channel to int */
              PCXAFrameRangeErr rangeErr = channelErrors.get(i);
              if (rangeErr.isInRange(Integer.parseInt(channel))) {
                channelError = rangeErr.getErrorMessage().getError();
                break;
              }
            } catch (NumberFormatException e) {
              continue;
            }
          }

          dispenser.setError(channelError);
          if (!channelError.equals(PCXAFrameChannelErrorMessages.OK.getError())) {
            dispenser.setPieces(BigInteger.ZERO);
            hasChannelError = true;
          }
          dispensers.add(dispenser);

        }

        for (ResponseDispenser dispenser : dispensers) {
          pile.getDispensers().add(dispenser);
        }
        piles.add(pile);
      }
    }

    for (ResponsePile pile : piles) {
      pemat.getPiles().add(pile);
    }

    // Regular case: add flags, override if forced
    if (forcedFlagsByUser != null && loadingErrorFlags != null) {
      // forced flags plus loading error
      forcedFlagsByUser.setLoadneg(loadingErrorFlags.getLoadneg());
      forcedFlagsByUser.setLoadpos(loadingErrorFlags.getLoadpos());
      pemat.setFlags(forcedFlagsByUser);
    }
    // forced flags only
    else if (forcedFlagsByUser != null) {
      pemat.setFlags(forcedFlagsByUser);
    }
    // loading error only
    else if (loadingErrorFlags != null) {
      pemat.setFlags(loadingErrorFlags);
    }

    // Disperr is added after the flags are chosen, and a flags object is created when neither
    // source supplied one.
    if (hasChannelError) {
      ResponsePematFlags flags = pemat.getFlags();
      if (flags == null) {
        flags = new ResponsePematFlags();
        pemat.setFlags(flags);
      }
      flags.setDisperr(new ResponsePematDisperr());
    }

    response.setPemat(pemat);
    PCXTelegram pcxTelegram = new PCXTelegram(controller.getPcxId(), PCXConnectionType.COMMAND, response);
    controller.sendTelegram(this, pcxTelegram);
  }

  /* This is to block the input of bin, if any bin has arrived in the filling point */
  @Override
  public boolean readyForInput(Entity input, Item item) {

    // Refuses input when blocked, when checkInput fails, on error or when the item is moving.
    // Without parallelTransfer it also refuses while holding a box or during any transfer. With
    // parallelTransfer a held box is accepted only while it is leaving and no input transfer runs.
    if (blockInput(item)) {
      return false;
    }

    if (!checkInput()) {
      return false;
    }

    if (!parallelTransfer && (hasItem() || isError() || item.isMoving() || inTransfer())) {
      return false;
    }

    if (parallelTransfer
        && ((hasItem() && !inOutputTransfer()) || isError() || item.isMoving() || inInputTransfer())) {
      return false;
    }

    return true;
  }

  public void receivePileOrder(PileItem pileItem) {
    if (hasItem()) {
      Bin bin = (Bin) getFirstItem();
      core.logInfo(this, bin.getId() + ": pile " + pileItem + " dropped into box.");

      // Only the last pile of a sequence decides the response and removes the order. Earlier piles
      // keep the order and wait or re-trigger.
      if (pileItem.getSequence() == pileItem.getTotal()) {

        // The last pile landed in the wrong box: loadneg is reported for the target box, and this
        // box is remembered as waiting.
        if (!bin.getId().equals(pileItem.getTargetbox())) {
          core.logInfo(this, bin.getId() + ": drop pile for box " + pileItem.getTargetbox() + " (loadneg for " + pileItem.getTargetbox() + ")");
          handleNegativeLoadingError(bin, pileItem);
        }

        else if (this.pileTargetIdToWaitFor.equals(pileItem.getTargetbox())) {
          core.logInfo(this, bin.getId() + ": drop pile for box " + pileItem.getTargetbox() + "(loadpos for " + pileItem.getTargetbox() + ")");
          handlePositiveLoadingError(pileItem);
          this.allPilesDropped = true;
        }

        else {
          this.allPilesDropped = true;
          core.logInfo(this, bin.getId() + ": all piles dropped for box.");
          // Normal case: the response is sent without loading-error flags.
          handleResponse(pileItem, getFirstItem().getId(), null);

        }

        core.logDebug(this, bin.getId() + ": removing the pile " + pileItem + ".");
        // The order is removed under the pile's target box, which may differ from the box present.
        getController().removeAframeOrder(getStationName(), pileItem.getTargetbox());
      }

      // With a positive timeout, release is left to the event. Otherwise onTrigger runs at once
      // and either releases the box or triggers the next pile.
      if (this.waitingTimeOut > 0) {
        core.logInfo(this, bin.getId() + ": wait now for " + this.waitingTimeOut);
        doWaitingTimeOut(bin);
      }

      else {
        onTrigger(this);
      }
    }

    else {
      // With no box present the pile is only logged, and the order is not removed.
      core.logError(this, "pile has been dropped, but no tote found");
    }

  }

  private void handleNegativeLoadingError(Item bin, PileItem pileItem) {
    core.logDebug(this, pileItem.getId() + " pile out of sequence!");
    // Only the first mismatch records the waiting box; later ones keep it.
    if (this.pileTargetIdToWaitFor.equals("")) {
      this.pileTargetIdToWaitFor = bin.getId();
    }
    ResponsePematFlags pematFlags = new ResponsePematFlags();
    pematFlags.setLoadneg(new ResponsePematLoadneg());
    handleResponse(pileItem, pileItem.getTargetbox(), pematFlags);
  }

  private void handlePositiveLoadingError(PileItem pileItem) {
    ResponsePematFlags pematFlags = new ResponsePematFlags();
    pematFlags.setLoadpos(new ResponsePematLoadpos());
    // The response is addressed to the remembered box, and the wait ends afterwards.
    handleResponse(pileItem, this.pileTargetIdToWaitFor, pematFlags);
    this.pileTargetIdToWaitFor = "";
  }

  public void releaseBin() {
    if (hasItem()) {
      // Passes the held box on through the base trigger without checking its order state.
      super.onTrigger(this);
    }
  }

  public boolean areAllPilesDropped() {
    return this.allPilesDropped;
  }

  public void setAllPilesDropped(boolean pilesDropped) {
    this.allPilesDropped = pilesDropped;
  }

  public long getWaitingTimeOut() {
    return this.waitingTimeOut;
  }

  public String getAnnouncementPoint() {
    return this.announcementPoint;
  }

  public void setAnnouncementPoint(String announcementPoint) {
    this.announcementPoint = announcementPoint;
  }

  public void setWaitingTimeOut(long waitingTimeOut) {
    this.waitingTimeOut = waitingTimeOut;
  }

  public long getAnnounceLimit() {
    return this.announceLimit;
  }

}
