package com.dalmelix.simulation.entities.sdxp;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.sdxp.cs.SdxpCsReportingPointInstructionReplyAdapter;
import com.dalmelix.simulation.utils.JsonUtils;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstruction;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointLeave;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointLeaveAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentPointInfo;
import com.obtedor.socif.sdxp.cs.SdxpTelWithLastMfsReactionTime;
import com.obtedor.socif.sdxp.cs.SdxpTelWithSequenceForAcknowledgment;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties( {"luIdChangePossible"})
public abstract class AbstractSdxpConveyor extends AbstractConveyor
      implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer
{
   @JsonInclude(JsonInclude.Include.NON_EMPTY)
   @EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "merge", serializeIf = "hasFlowMerge")
   protected CsFlowMerge                            flowMerge;

   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @BooleanProperty(category = "SDXP ReportingPoint", tooltip = "is this conveyor a ReportingPoint?")
   protected boolean                                reportingPoint;

   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @BooleanProperty(category = "SDXP PointOfInterest", tooltip = "is this conveyor a PointOfInterest?")
   protected boolean                                pointOfInterest;

   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @BooleanProperty(category = "SDXP DirectionMark")
   @PropertyTooltip("is this conveyor a DirectionMark (possible direction/target at a ReportingPoint)?")
   protected boolean                                directionMark;

   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   @EmbeddedProperties(key = "_", category = "SDXP Conveyor Sensors")
   protected CsSensors                              sensors;

   protected transient SdxpConveyorController       controller;
   protected transient Map<String, AbstractCsPlugin>          plugins;
   protected transient Map<String, AbstractSdxpConveyor> reachableDirections; // key is direction mark

   protected transient List<AbstractSdxpConveyor>   conveyorsOfReportingPoint;

   @RuntimeState
   protected transient SdxpCsActionPointInstruction actionInstruction;
   @RuntimeState
   protected transient SdxpCsActionPointInstructionReply lastActionReply;

   protected transient String                       locationMark;          // called rpMark if reportingPoint    
   
   // reporting point entered via this conveyor if it is not a reporting point itself
   protected transient AbstractSdxpConveyor         virtualReportingPoint;

   public void onReportingPointLeaveAck(SdxpCsReportingPointLeaveAcknowledgment telegram)
   {
      if (isDebugLog())
         logDebug("onReportingPointLeaveAck: " + JsonUtils.toJsonString(telegram));
      String dirMark = telegram.getDirectionMark();
      CsTelegramQueue queue = getTelegramQueue(dirMark, SdxpCsFunction.RPLEAV);
      // Captured before the acknowledgment is confirmed, because confirming frees a slot in the
      // queue and isFull() would then no longer show that senders were blocked.
      boolean queueWasFull = queue.isFull();
      if (checkConfirmPendingAcknowledgment(SdxpCsFunction.RPLEAV, telegram.getLuIdentifier(), telegram))
      {
         // the queue was full: trigger the waiting conveyors of this reporting point
         if (queueWasFull)
            conveyorsOfReportingPoint.stream().filter(c -> c.hasItem() && !c.inTransfer())
                  .forEach(c -> triggerEntity(c, 0L));
      }
      else if (isRepeatedLastAcknowledgment(SdxpCsFunction.RPLEAV, telegram.getLuIdentifier(), telegram))
         logInfo(telegram.getLuIdentifier() + ": detected repeated RPLEAV_ACK: ignore it");
      else
      {
         // Only a wrong sequence for the pending ack is logged; with no pending ack, or a sequence
         // that matches but still was not confirmed, a TELERR is sent.
         CsTelegramAck pendingAck = queue.getPendingAck();
         if (pendingAck != null && pendingAck.getSequence() != telegram.getAcknowledgmentSequence().intValue())
            logWarn(telegram.getLuIdentifier() + ": RPLEAV_ACK has incorrect seq " + telegram.getAcknowledgmentSequence() + " instead of "
                  + pendingAck.getSequence());
         else
            sendTelegramError("incorrect acknowledgment", telegram);
      }
      // Triggered in every case, including ignored or rejected acks.
      triggerEntity();
   }

   // Only the pending ack is compared; buffered telegrams do not count.
   public boolean isWaitingFor(SdxpCsReportingPointLeaveAcknowledgment telegram)
   {
      CsTelegramQueue queue = getTelegramQueue(telegram.getDirectionMark(), SdxpCsFunction.RPLEAV);
      CsTelegramAck pending = queue.getPendingAck();
      return pending != null && pending.matches(telegram.getLuIdentifier(), telegram);
   }

   public void onActionPointInstruction(SdxpCsActionPointInstruction telegram)
   {
      if (isDebugLog())
         logDebug("onReportingPointActionSet: " + JsonUtils.toJsonString(telegram));
      // Only one APINST is handled at a time; an equal sequence for acknowledgment counts as a
      // repeat, anything else is rejected.
      if (actionInstruction != null)
      {
         // has and is handling an actionInstruction: maybe it's a repeat
         if (Objects.equals(actionInstruction.getSequenceForAcknowledgment(), telegram.getSequenceForAcknowledgment()))
            // seems to be a repeat of the last APINST: ignore it
            logInfo("ignore duplicate telegram: original: " + JsonUtils.toJsonString(actionInstruction));
         else
            sendTelegramError("already handling APINST " + actionInstruction.getSequenceForAcknowledgment()
                  + ": not able to accept another until finished", telegram);
         return;
      }
      // Checked only when no instruction is active, so a duplicate arriving while one is still
      // handled is ignored, not answered.
      if (lastActionReply != null
            && Objects.equals(lastActionReply.getAcknowledgmentSequence(), telegram.getSequenceForAcknowledgment()))
      {
         // last APIREP assumed not received by host: resend 
         logWarn("resend APIREP for assumed duplicate APINST");
         sendTelegram(lastActionReply, tcpConnection);
         return;
      }
      // Set so an instruction is current while the reply is made; the called method replies and
      // clears it again.
      if (telegram.getActions().isEmpty())
      {
         // no actions: reply at once
         actionInstruction = telegram;
         
         onActionPointInstructionWithoutActions(telegram);
         return;
      }
      // All actions are checked before any is accepted, so one unknown action rejects the whole
      // telegram and actionInstruction stays null.
      for (SdxpCsActionStructure action : telegram.getActions())
      {
         AbstractCsAction plugin = getActionPlugin(action.getAction());
         if (plugin == null)
         {
            sendTelegramError("unknown action " + action.getAction(), telegram);
            return;
         }
      }
      // The actions are carried out later by the triggered entity, not here.
      actionInstruction = telegram;
      triggerEntity();
   }

   public void onActionPointInstructionWithoutActions(SdxpCsActionPointInstruction telegram)
   {
      lastActionReply = createActionPointInstructionReply();
      sendTelegram(lastActionReply, tcpConnection);
      actionInstruction = null;
   }

   /**
    * applies the instructions of an RPIREP to the LU in the scope of this reporting point
    * or reports the instruction as failed
    */
   public void onReportingPointInstructionReply(SdxpCsReportingPointInstructionReply telegram)
   {
      if (isDebugLog())
         logDebug("onReportingPointInstructionReply: " + JsonUtils.toJsonString(telegram));
      
      String rpMark = locationMark;
      SdxpCsRpInstructionStructure instr = telegram.getReportingPointInstruction();
      // Only a reporting point whose mark matches can take the reply; anything else fails as
      // cpUnknown.
      if (!reportingPoint || !telegram.getReportingPointMark().equals(rpMark))
      {
         controller.sendInstructionFailed("cpUnknown", telegram, this);
         return;
      }
      if (!checkConfirmPendingAcknowledgment(SdxpCsFunction.RPINFO, telegram.getLuIdentifier(), telegram))
      {
         CsTelegramQueue queue = getTelegramQueue(rpMark, SdxpCsFunction.RPINFO);
         CsTelegramAck pendingAck = queue.getPendingAck();
         CsTelegramAck lastAck = queue.getLastAck();
         // Order matters: a repeat of the last confirmed reply is only logged; with no pending
         // ack, or a matching sequence but another LU, it fails as luIdMismatch; the pending LU
         // with a wrong sequence is only logged; if neither id nor sequence matches, a later LU is
         // already pending, so the reply is too late.
         if (lastAck != null && lastAck.matches(telegram.getLuIdentifier(), telegram))
            logInfo(telegram.getLuIdentifier() + ": detected repeated RPIREP: ignore it");
         else if (pendingAck == null)
         {
            logWarn(telegram.getLuIdentifier() + ": RPIREP received but no pending RPINFO ack. found!");
            controller.sendInstructionFailed("luIdMismatch", telegram, this);
         }
         else if (StringUtils.equals(telegram.getLuIdentifier(), pendingAck.getId()))
            logWarn(telegram.getLuIdentifier() + ": RPIREP has incorrect seq " + telegram.getAcknowledgmentSequence() + " instead of "
                  + pendingAck.getSequence());
         else if (pendingAck.getSequence() == telegram.getAcknowledgmentSequence().intValue())
         {
            logWarn(telegram.getLuIdentifier() + ": RPIREP has mismatching LU id " + telegram.getLuIdentifier() + " instead of "
                  + pendingAck.getId());
            controller.sendInstructionFailed("luIdMismatch", telegram, this);
         }
         else
         {
            logWarn(telegram.getLuIdentifier() + ": RPIREP arrives too late: next LU " + pendingAck.getId() + " already arrived");
            controller.sendInstructionFailed("tooLateForQueryNextLuArrived", telegram, this);
         }
         return;
      }
      // Every requested direction must be reachable from this reporting point; an empty list
      // passes.
      Set<String> unknownDirs = instr.getDirectionMarks().stream().filter(d -> !reachableDirections.containsKey(d)).collect(Collectors.toSet());
      if (!unknownDirs.isEmpty())
      {
         logWarn(telegram.getLuIdentifier() + ": unknown direction(s) " + unknownDirs);
         controller.sendInstructionFailed("directionUnknown", telegram, this);
         return;
      }
      Item item = findItemInScopeOfReportingPoint(telegram.getLuIdentifier(), this);
      if (item == null)
      {
         logWarn(telegram.getLuIdentifier() + ": not found in scope of this RP ");
         controller.sendInstructionFailed("luIdMismatch", telegram, this);
         return;
      }

      // note: item could already be in transfer to next conveyor
      // then the decision must be checked against that conveyor
      AbstractSdxpConveyor conveyor;
      // An item already moving to another SDXP conveyor is checked against that conveyor, because
      // its current one may be behind the decision point.
      if (item.isMoving() && item.getMoveOutput() instanceof AbstractSdxpConveyor)
         conveyor = (AbstractSdxpConveyor) item.getMoveOutput();
      else
         conveyor = (AbstractSdxpConveyor) item.getEntity();
      if (!instr.getDirectionMarks().isEmpty())
      {
         Map<String, AbstractSdxpConveyor> reachable = conveyor.getReachableDirections();
         // One still reachable direction out of the requested ones is enough; only when none is
         // left is the reply too late.
         if (reachable == null || Collections.disjoint(reachable.keySet(), instr.getDirectionMarks()))
         {
            // check that the decision is still valid (possibly moved over decision point in the meantime) 
            logWarn(item.getId() + ": RPIREP arrives too late: direction(s) " + instr.getDirectionMarks()
                  + " not reachable any more from " + conveyor);
            controller.sendInstructionFailed("tooLateForQueryDecisionPointPassed", telegram, this);
            return;
         }
      }

      logInfo(item.getId() + "@" + conveyor.getLocationMark() + ": set instructions");
      setInstructions(item, instr);
      // An item still moving onto this conveyor gets dirReasonNext, which onInput turns into
      // dirReason on arrival.
      if (!instr.getDirectionMarks().isEmpty())
         if (item.getMoveOutput() != null && item.getMoveOutput().getId().equals(getId()))
            // currently moving to me: applied when reached
            item.setStringTag("dirReasonNext", "jit");
         else
            item.setStringTag("dirReason", "jit");
      
      // Pre-instructions sent along replace the tracked ones; otherwise the first one for this
      // reporting point is used up.
      if (telegram.containsPreInstructions())
         controller.trackPreInstructions(item.getId(), telegram.getPreInstructions(), telegram.getEventTimeStamp());
      else
         removeFirstPreInstruction(item, rpMark);
      controller.trackLuInformation(item.getId(), telegram.getLuInformation(), telegram.getEventTimeStamp());
      if (telegram.getLuInformation() != null && telegram.getLuInformation().getLuStyle() != null)
         item.setStringTag("style", telegram.getLuInformation().getLuStyle());
 
      SdxpCsReportingPointInstructionReplyAdapter adapter = new SdxpCsReportingPointInstructionReplyAdapter(telegram);
      if (adapter.getLuOrientation() != null)
         item.setStringTag("orientation", adapter.getLuOrientation());
      // A standing item is re-triggered so its conveyor acts on the new instructions at once.
      if (!item.isMoving())
      {
         Entity entity = item.getEntity();
         entity.triggerEntities(true, entity.getOutputs(), entity.getObservers());
      }
      
      // Error tags from earlier reporting points are dropped once valid instructions arrive.
      item.delTag("missedRps");
      item.delTag("invalidPreInst");
      item.delTag("actRes");
   }

   public void sendOrBufferTelegramWithSequenceForAck(SdxpTelegram telegram, Item item, int tcpConn, boolean repeated, int repeatInterval)
   {
      CsTelegramAck thisAck = sendOrBufferTelegramWithSequenceForAck(telegram, item.getId(), tcpConn, repeated);
      // No ack (unqueued telegram or rejected repeat) or an interval of zero or less means no
      // repeat timeout.
      if (thisAck != null && repeatInterval > 0)
      {
         thisAck.setItem(item);
         thisAck.setRepeatInterval(repeatInterval);
         // A send time above zero means the telegram went out now; a buffered one only keeps its
         // item and interval on the ack.
         if (thisAck.getSendTime() > 0)
            // not buffered
            startRealtimeTimeout(repeatInterval, telegram.getFunction(), item, thisAck.getQueue());

      }
   }

   // RPLEAV telegrams belong to their direction mark, all others to the location mark
   public String getRelevantLocationMark(Object telegram)
   {
      // RPLEAV telegrams and their acks are queued per direction mark, so one reporting point has
      // a separate queue for each direction.
      if (telegram instanceof SdxpCsReportingPointLeave)
         return ((SdxpCsReportingPointLeave) telegram).getDirectionMark();
      if (telegram instanceof SdxpCsReportingPointLeaveAcknowledgment)
         return ((SdxpCsReportingPointLeaveAcknowledgment) telegram).getDirectionMark();
      return locationMark;
   }

   /**
    * if no pending ack: set instr as new pending and send telegram 
    * else add telegram to buffer list depending on the queue's capacity
    * 
    * @return the corresponding ack for the sent/buffered telegram
    */
   public CsTelegramAck sendOrBufferTelegramWithSequenceForAck(SdxpTelegram telegram, String ackId, int tcpConn, boolean repeated)
   {
      CsTelegramAck thisAck = null;
      // Only these telegrams go through the ack queue; all others are sent directly and null is
      // returned.
      if (telegram instanceof SdxpTelWithSequenceForAcknowledgment || telegram instanceof SdxpCsSegmentPointInfo)
      {
         String locMark = getRelevantLocationMark(telegram);
         String func = telegram.getFunction();
         CsTelegramQueue queue = getTelegramQueue(locMark, func);
         CsTelegramAck pendingAck = queue.getPendingAck();
         // this ack is used to be added to the telegram queue's pendingAcks if needed
         thisAck = new CsTelegramAck(ackId, telegram);
         thisAck.setTcpConnection(tcpConn);
         if (pendingAck != null)
         {
            if (repeated)
            {
               // A repeat must be for the LU of the pending ack; it reuses that sequence so the
               // host can recognise it as the same telegram.
               if (!pendingAck.getId().equals(ackId))
               {
                  logError("attempt to repeat " + func + " for " + ackId + " but pending ack is " + pendingAck);
                  return null;
               }
               thisAck.setSequence(pendingAck.getSequence());
            }
            else if (queue.getCapacity() > 1)
            {
               // Buffered telegrams are not sent here; the returned ack has no send time yet,
               // which callers use to tell buffered from sent.
               queue.addBufferedTelegram(thisAck);
               // Stamped now so the event time reflects when the event happened, not when the
               // buffered telegram is finally sent.
               if (telegram.getEventTimeStamp() == null && controller != null) // use current mfs time stamp
                  telegram.setEventTimeStamp(SdxpUtils.getNowAsTimeStampString(controller.getMfsSystemMillisOffset()));
               logInfo(ackId + ": buffer " + func + " telegram for the moment");
               if (queue.isFull())
                  logInfo("queue for " + func + " telegrams is now full!");
               return thisAck;
            }
         }
         // Reached with a pending ack only for a repeat or a queue of capacity 1 or less; the old
         // pending ack is then replaced instead of buffered.
         if (pendingAck != null)
            logDebug("overwrite current pending ack " + pendingAck);

         // no pending, or repeat, or no buffering
         queue.addPendingAck(thisAck);
      }
      sendTelegram(telegram, tcpConn);
      return thisAck;
   }

   
   public void setLastMfsReactionTime(SdxpTelWithLastMfsReactionTime telegram)
   {
      // A telegram whose sequence for acknowledgment is null gets no reaction time.
      if (telegram instanceof SdxpTelWithSequenceForAcknowledgment
            && ((SdxpTelWithSequenceForAcknowledgment) telegram).getSequenceForAcknowledgment() == null)
         return;
      String locMark = getRelevantLocationMark(telegram);
      int reactionTime = getTelegramQueue(locMark, telegram.getFunction()).getLastMfsReactionTime();
      telegram.setLastMfsReactionTime(reactionTime);
   }

   public void sendTelegram(SdxpTelegram telegram, int tcpConn)
   {
      // The reaction time is filled in right before sending so it is current.
      if (telegram instanceof SdxpTelWithLastMfsReactionTime)
         setLastMfsReactionTime((SdxpTelWithLastMfsReactionTime) telegram);
      if (controller != null)
         controller.sendTelegramIfConnectionInitialized(telegram, tcpConn);
      else
         core.logWarn(this, "no controller: could not send telegram: " + JsonUtils.toJsonString(telegram));
   }

   public void sendTelegramWithoutInitializationCheck(SdxpTelegram telegram, int tcpConn) {
      if (controller != null)
         controller.sendTelegramWithoutInitializationCheck(telegram, tcpConn);
      else
         core.logWarn(this, "no controller: could not send telegram: " + JsonUtils.toJsonString(telegram));
   }

   public void sendTelegramError(String errorReason, SdxpTelegram erroneousTelegram)
   {
      if (controller != null)
         controller.sendTelegramError(errorReason, erroneousTelegram);
      else
         core.logWarn(this,
               "no controller: could not send TELERR response: " + errorReason + ": erroneousTelegram: "
                     + JsonUtils.toJsonString(erroneousTelegram));
   }

   @Override
   public void onStartInput(Entity input, Item item)
   {
      if (reportingPoint || pointOfInterest)
      {
         String func = (reportingPoint ? (pointOfInterest ? "RP|POI" : "RP") : "POI");
         logDebug(func + ": start input of " + item.getId() + " from " + input.getId());
      }
      super.onStartInput(input, item);

      // RPLEAV "run" is sent as soon as the transfer onto the direction mark starts; "done"
      // follows in onInput.
      if (directionMark)
      {
         logDebug("DIR: start input of " + item.getId() + " from " + input.getId());
         checkSendReportingPointLeave(input, item, "run");
      }
      else if (virtualReportingPoint != null && virtualReportingPoint.isDirectionMark() && isReportingPoint(input))
      {
         logDebug("virtual DIR/RP: start input of " + item.getId() + " from " + input.getId() + " to " + virtualReportingPoint.getId());
         virtualReportingPoint.checkSendReportingPointLeave(input, item, "run");
      }
      detectLuIdentifiers(input, item);
      if (pointOfInterest)
         checkSendPointOfInterestInfo(input, item, "feedIn");
      if (reportingPoint)
      {
         item.delTag("dirReasonNext");
         checkSendReportingPointInfo(input, item, "feedIn");
      }

      trackEnterArea(item, input);
      flowMerge.trackNextInput(input, item);
   }

   @Override
   public void onInput(Entity input, Item item)
   {
      if (reportingPoint || pointOfInterest)
      {
         String func = (reportingPoint ? (pointOfInterest ? "RP|POI" : "RP") : "POI");
         logDebug(func + ": input of " + item.getId() + " from " + (input == null ? "null" : input.getId()));
      }
      super.onInput(input, item);

      // A null input means the item was created on this conveyor; ids are read only if the sensors
      // detect them, else an identification error is reported.
      if (input == null)
      {
         if (isDataTracking())
         {
            if (isInReportingPointScope() && reportingPoint)
               logInfo("item input inside scope of reporting point");
            if (sensors.isIdDetection())
               detectLuIdentifiers(input, item);
            else
               onLuIdentifierDetectionError(item, "manual creation", false);
         }
      }
      applyForcedLuDimensions(item);
      detectLuInformation(item);
      detectOrResetDimensionAndContourErrors(item);
      applyForcedErrors(item);

      // The item leaves the reporting point here: RPLEAV "done" is sent and the reporting point
      // tags are cleared so the next one starts fresh.
      if (directionMark)
      {
         logDebug("DIR: input of " + item.getId());
         checkSendReportingPointLeave(input, item, "done");
         onReportingPointOutput(input, item);
         item.delTag("reportingPoint");
         item.delTag("direction");
         item.delTag("dirReason");
         item.delTag("actRes");
         item.delTag("detectedOrientation");
         item.delTag("occupiedDirections");
      }
      else if (virtualReportingPoint != null && virtualReportingPoint.isDirectionMark() && isReportingPoint(input))
      {
         logDebug("virtual DIR/RP: input of " + item.getId() + " from " + input.getId() + " to " + virtualReportingPoint.getId());
         virtualReportingPoint.checkSendReportingPointLeave(input, item, "done");
         onReportingPointOutput(input, item);
         item.delTag("reportingPoint");
         item.delTag("direction");
         item.delTag("dirReason");
         item.delTag("actRes");
         item.delTag("detectedOrientation");
         item.delTag("occupiedDirections");
      }
      if (pointOfInterest)
      {
         item.setStringTag("lastCommunicationPoint", locationMark);
         checkSendPointOfInterestInfo(input, item, "reached");
      }
      // for !reportingPoint, check a possibly entered virtual reporting point
      AbstractSdxpConveyor enterReportingPoint = reportingPoint ? this : null;
      // A conveyor that is not a reporting point enters its virtual one unless
      // isSameVirtualRoutingPoint(input) holds.
      if (!reportingPoint && virtualReportingPoint != null && !isSameVirtualRoutingPoint(input))
      {
         enterReportingPoint = virtualReportingPoint;
         logDebug("virtual RP " + virtualReportingPoint.getId() + ": input of " + item.getId() + " from " + (input == null ? "null" : input.getId()));
      }
      if (enterReportingPoint != null)
      {
         item.setStringTag("reportingPoint", enterReportingPoint.getLocationMark());
         item.delTag("direction");
         item.delTag("dirReason");
         item.delTag("reportingPointStop");
         item.delTag("occupiedDirections");
         item.setStringTag("lastReportingPoint", enterReportingPoint.getLocationMark());
         item.setStringTag("lastCommunicationPoint", enterReportingPoint.getLocationMark());
         if (reportingPoint)
         {
            checkSendReportingPointInfo(input, item, "reached");

            // Takes over the reason stored while the item was moving here; instructions without
            // one count as "jit".
            if (getInstructions(item) != null)
               if (item.hasTag("dirReasonNext"))
                  item.setStringTag("dirReason", item.getStringTag("dirReasonNext"));
               else
                  item.setStringTag("dirReason", "jit");
         }
         // Cleared on every entry, so a reason for another conveyor is never carried on.
         item.delTag("dirReasonNext");
      }
      item.delTag("obstructedTimeout");
      item.delTag("overflowTimeout");
      item.delTag("overflowTimeoutNextLu");
      item.delTag("occupiedOutputs");
      plugins.values().forEach(a -> a.onInput(input, item));

      trackFillLevelChanged();
      trackEnterArea(item, input);
      // When the LU crosses to a conveyor of another controller, the previous conveyor drops its
      // LU data.
      SdxpConveyorController otherController = getSdxpController(input);
      if (input != null && otherController != null && controller != otherController)
         ((AbstractSdxpConveyor) input).removeLuDataOnOutput(this, item);

      if (controller != null)
         controller.getLighthouseHelper().sendConveyorOccupation(mechanicalName, getItemCount(true), item.getId());
   }

   /**
    * synchronize trigger for parallel transfers from a conveyor with several outputs
    */
   @Override
   public boolean isSynchTriggerOnInput(Entity input, Item item)
   {
      // Both conveyors must use parallel transfer and the input must have more than one output.
      if (parallelTransfer && input instanceof AbstractConveyor && input.getOutputs().size() > 1
            && ((AbstractConveyor) input).isParallelTransfer())
         return true;
      return super.isSynchTriggerOnInput(input, item);
   }

   public boolean isControllerConnectedAndInitFinished() {
     // Without a controller this is always false.
     if (controller != null)
        return controller.isConnectedAndInitFinished(tcpConnection);
     else
        return false;
   }
}
