package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.utils.JsonUtils;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstruction;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsLuDisappeared;
import com.obtedor.socif.sdxp.cs.SdxpCsPointOfInterestInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointLeave;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties({ "luIdChangePossible" })
public abstract class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category="SDXP ReportingPoint", tooltip="is this conveyor a ReportingPoint?")
	protected boolean reportingPoint;

	@StashProperty
	@EmbeddedProperties(key="RP", category="SDXP ReportingPoint", serializeIf="isReportingPoint")
	protected CsReportingPointParam rpParam;

	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category="SDXP PointOfInterest", tooltip="is this conveyor a PointOfInterest?")
	protected boolean pointOfInterest;

	@StashProperty
	@EmbeddedProperties(key="POI", category="SDXP PointOfInterest", serializeIf="isPointOfInterest")
	protected CsPointOfInterestParam poiParam;

	@StashProperty
	@EmbeddedProperties(key="DIR", category="SDXP DirectionMark", serializeIf="isDirectionMark")
	protected CsDirectionParam dirParam;

	@StashProperty
	@EmbeddedProperties(key="_", category="SDXP CommunicationPoint", serializeIf="isCommunicationPointOrDirectionMark")
	protected CsCommunicationPointParam commPointParam;
	
	protected transient SdxpConveyorController controller;
	
	@RuntimeState
	protected transient SdxpCsActionPointInstruction actionInstruction;
	
	@RuntimeState
	protected transient Map<String,String> actionResults;
	
	protected transient String locationMark;

	// Whether this is null switches setDefaultDischargeReason between its two rule sets.
	protected transient SdxpCsArea virtualReportingPointArea;




	public void checkSendReportingPointLeave(Entity input, Item item, String sendLeave) {
		if (!isInReportingPointScope(input)) {
			logInfo("input " + (input == null?"null":input.getId()) + " was not in reporting point scope: suppress RPLEAV for " + item.getId());
			return;
		}

		AbstractSdxpConveyor inputConveyor = (AbstractSdxpConveyor)input;
		// use the item's reporting point, otherwise the first reporting point in scope of the input
		AbstractSdxpConveyor rpConveyor = inputConveyor.getReportingPoint(item.getStringTag("reportingPoint"));
		if (rpConveyor == null)
			rpConveyor = (AbstractSdxpConveyor)inputConveyor.getReportingPointsInScope().iterator().next();

		boolean expected = isExpectedDischarge(item);
		String leaveFlag, flagType;
		// From CS major version 3 on, unknown items have their own leave flag. Below version 3
		// they are handled as expected or unexpected.
		if (controller.getCsMajorVersion() >= 3 && SdxpUtils.isUnknown(item)) {
			leaveFlag = dirParam.getUnknownLeave();
			flagType = "unknown";
		} else if (expected) {
			leaveFlag = dirParam.getExpectedLeave();
			flagType = "expected";
		} else {
			leaveFlag = dirParam.getUnexpectedLeave();
			flagType = "unexpected";
		}
		boolean send = sendLeave.equals(leaveFlag);
		// With the flag "off", a "done" leave is still sent when action results are present.
		// Without results, it is sent for following-error directions, and below version 3 also for
		// unknown directions.
		if (!send && "done".equals(sendLeave) && "off".equals(leaveFlag)) {				// force RPLEAV in case of action results
			Map<String, String> results = item.getJsonMapTag("actRes");
			if (results != null && !results.isEmpty()) {
				logInfo(item.getId() + ": action results force sending of RPLEAV despite off config");
				send = true;
			} else {
				send = send ||													// force sending also for unknown / following error if off
					controller.getCsMajorVersion() < 3 && isFollowingErrorOrUnknownDirection(item);
				send = send ||
					controller.getCsMajorVersion() >= 3 && isFollowingErrorDirection(item);
				if (send)
					logInfo(item.getId() + ": " + item.getStringTag("dirReason") + " forces sending of RPLEAV despite off config");
			}
		}
		if (send) {
			logInfo("send RPLEAV telegram: " + item.getId() + "@" + id + " (" + flagType + " / " + sendLeave + ")");
			rpConveyor.sendReportingPointLeave(item, this, sendLeave);
		} else
			logInfo("no RPLEAV telegram: " + item.getId() + "@" + id + " (" + flagType + " / " + sendLeave + " != " + leaveFlag + ")");
	}

	
	// Only the conveyor setting decides this; the item is not consulted.
	public boolean isSuppressLuDisappeared(Item item) {
		return "ignore".equals(luDisappearedExpected);
	}
	
	// The item's expectDisa tag overrides this conveyor's luDisappearedExpected setting.
	public boolean isLuDisappearedExpected(Item item) {
		if (item.hasTag("expectDisa")) {
			return item.getBooleanTag("expectDisa");
		}
		return "expected".equals(luDisappearedExpected);
	}

	// The item's disaReason tag takes precedence over the expected or unexpected default.
	public String getDisappearReason(Item item, boolean expected) {
		String reason = item.getStringTag("disaReason");
		if (!reason.isEmpty())
			return reason;
		return expected?"expected":"unexpected";
	}
	
	public void checkSendLoadUnitDisappeared(Item item) {		
		if (!isDataTracking()) {
			logDebug(item.getId() + ": no LUDISA since we are not in data-tracked area");
			return;
		}

		if (isSuppressLuDisappeared(item)) {
			logDebug(item.getId() + ": LUDISA suppressed from this conveyor");
			return;
		}
		
		// determine the corresponding communication-point for that load-unit:
		String commPointMark = null;
		// The communication point is chosen in this order: this reporting point, the item's
		// reporting point while in scope, this point of interest, then the item's last
		// communication point. If none applies, the mark stays null.
		if (reportingPoint) 
			commPointMark = locationMark;
		else if (isInReportingPointScope() && !item.getStringTag("reportingPoint").isEmpty())
			commPointMark = item.getStringTag("reportingPoint");
		else if (pointOfInterest)
			commPointMark = locationMark;
		else if (!item.getStringTag("lastCommunicationPoint").isEmpty())
			commPointMark = item.getStringTag("lastCommunicationPoint");
		
		AbstractSdxpConveyor commPointConveyor = getCommunicationPoint(commPointMark);
		if (commPointConveyor != null) {
			boolean expected = isLuDisappearedExpected(item);
			String reason = getDisappearReason(item, expected);
			
			if (expected && commPointConveyor.getCommPointParam().isExpectedDisappeared())
				commPointConveyor.sendLoadUnitDisappeared(item, reason, this);
			else if (!expected && commPointConveyor.getCommPointParam().isUnexpectedDisappeared())
				commPointConveyor.sendLoadUnitDisappeared(item, reason, this);
			else
				logInfo(item.getId() + ": no LUDISA for case " + (expected?"expected":"unexpected") + " (" + commPointMark + ")");
		}
		else {
			logInfo(item.getId() + ": could not determine reporting point for LUDISA check (" + commPointMark + ")");
		}
	}


	public void checkSendPointOfInterestInfo(Entity input, Item item, String sendInfo) {
		// A null input always sends, whatever the configured trigger.
		boolean send = input == null || sendInfo.equals(poiParam.getSendInfo());

		if (send) {
			logInfo("send POIINF telegram: " + item.getId() + "@" + locationMark + " (" + sendInfo + ")");
			sendPointOfInterestInfo(item, null);
		}
	}

	public void checkSendReportingPointInfo(Entity input, Item item, String sendInfo) {
		String sendInfoParam = getEffectiveReportingPointParamSendInfo();
		boolean send = false;

		if (!"off".equals(sendInfoParam)) {
			send = send || input == null;
			send = send || sendInfo.equals(sendInfoParam);
			// A "reached" event from an entity that is not one of this conveyor's inputs also
			// triggers RPINFO.
			send = send || "reached".equals(sendInfo) && !inputs.contains(input);
		}
		// This check runs after all send triggers, so an applicable error direction suppresses
		// RPINFO even for a null input.
		if (getApplicableErrorDirection(item) != null) {				// no RPINFO for error directions
			logInfo("suppress RPINFO for " + item.getId() + ": error direction is applicable");
			send = false;
		}
		
		SdxpCsPreInstructionStructure preInst = getFirstPreInstruction(item);
		boolean hasPreInst = false;
		if (send && preInst != null) {
			// A pre-instruction for this reporting point is applied and consumed instead of
			// sending RPINFO. Marking dirReasonNext as "pre" records where the next direction came
			// from.
			if (locationMark.equals(preInst.getReportingPointMark())) {	// pre-instruction for this RP replaces RPINFO unless configured otherwise
				hasPreInst = true;
				if (!rpParam.isSendDespitePreInstruction()) {
					logInfo("suppress RPINFO for " + item.getId() + ": use pre-instruction: " + JsonUtils.toJsonString(preInst));
					setInstructions(item, preInst);
					item.setStringTag("dirReasonNext", "pre");
					removeFirstPreInstruction(item, locationMark);
					send = false;
				}
			} else {	// first pre-instruction belongs to another reporting point
				// Pre-instructions are dropped only when no MFS default directions are configured.
				// With defaults configured, the mismatched list is kept as it is.
				if (rpParam.getMfsDefaultDirectionMarks().isEmpty()) {
					logWarn("first pre-instructions for " + preInst.getReportingPointMark() + " instead of for " + locationMark + ": pre-instructions invalidated!");
					item.setStringTag("invalidPreInst", id);
					item.setJsonListTag("missedRps", getMissedReportingPoints(item));
					// getMissedReportingPoints reads the controller's pre-instructions, so it has
					// to run before they are cleared on the next line. Otherwise the missed list
					// would always be empty.
					controller.setPreInstructions(item.getId(), null, null);
				}
			}
		}
		// hasPreInst is set only when a matching pre-instruction was kept and RPINFO is still
		// sent. In that case the unknown-direction suppression is skipped.
		if (send && !hasPreInst && !rpParam.getUnknownDirectionMarks().isEmpty() && SdxpUtils.isUnknown(item)) {
			logInfo("suppress RPINFO for " + item.getId() + ": unknown directions are configured");
			send = false;
		}
		// An item tagged invalidPreInst still gets its RPINFO despite MFS defaults, so the missed
		// reporting points recorded above reach the host.
		if (send && !rpParam.isSendDespiteMfsDefaultDir() && !rpParam.getMfsDefaultDirectionMarks().isEmpty() && !SdxpUtils.isUnknown(item) && !item.hasTag("invalidPreInst")) {
			logInfo("suppress RPINFO for " + item.getId() + ": use MFS default direction");
			send = false;
		}

		if (send) {
			logInfo("send RPINFO telegram: " + item.getId() + "@" + locationMark + " (" + sendInfo + ")");
			sendReportingPointInfo(item, null, false, sendInfo);
		}
	}	
	
	// Returns the marks of the pre-instructions that come before the first one for this location.
	// For pre-instructions A, B, C seen at B this gives [A]. Seen at D, where no entry matches, it
	// gives [A, B, C]. With no controller or no list it returns an empty list.
	public List<String> getMissedReportingPoints(Item item) {
		List<String> missedRps = new ArrayList<>();

		// collect the reporting points of the pre-instructions that come before this one
		if (controller != null) {
			List<SdxpCsPreInstructionStructure> preInstructions = controller.getPreInstructions(item.getId());
			if (preInstructions != null) {
				for (SdxpCsPreInstructionStructure otherPreInst : preInstructions) {
					if (locationMark.equals(otherPreInst.getReportingPointMark()))
						return missedRps;
					missedRps.add(otherPreInst.getReportingPointMark());
				}
			}
		}

		return missedRps;
	}
	
	
	
	// Returns null when no action point instruction is pending.
	public SdxpCsActionPointInstructionReply createActionPointInstructionReply() {
		if (actionInstruction == null)
			return null;

		SdxpCsActionPointInstructionReply tel = new SdxpCsActionPointInstructionReply(); 
		tel.setActionPointMark(actionInstruction.getActionPointMark());
		if (actionResults != null)
			actionResults.forEach((action, result) -> tel.addActionResult(action, result));

		tel.setAcknowledgmentSequence(actionInstruction.getSequenceForAcknowledgment());
			
		// Project values are set last, so the telegram passed in already carries the mark, the
		// results and the sequence.
		tel.setActionPointProjectValues(getActionPointProjectValues(tel));
		
		return tel;
	}

	public void sendLoadUnitDisappeared(Item item, String disappearReason, AbstractSdxpConveyor disappearLocation) {
		SdxpCsLuDisappeared tel = new SdxpCsLuDisappeared();
		tel.setCommunicationPointMark(locationMark);
		tel.setLuIdentifier(item.getId());
		tel.setDisappearReason(disappearReason);
		
		tel.setDisappearLocation(disappearLocation.getLocationMark());
		
		// A conveyor that is neither a communication point nor has fill-level parameters uses the
		// default connection for the telegram. All others use their own tcpConnection.
		int tcpConn = !isCommunicationPoint() && !hasFillLevelParam()?
						getDefaultTcpConnectionNumber(tel):
						tcpConnection;

		if (commPointParam.isLuDisappearedNeedAck())
			sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConn, false, commPointParam.getLuDisappearedRepeatTime());
		else
			sendTelegram(tel, tcpConn);
	}
	
	// The repeat copies every field, including the original event timestamp, and reuses the
	// connection stored with the ack rather than recomputing it.
	public void sendRepeatLoadUnitDisappeared(Item item, CsTelegramAck ackToRepeat) {
		SdxpCsLuDisappeared telToRepeat = (SdxpCsLuDisappeared)ackToRepeat.getTelegram();
		
		SdxpCsLuDisappeared tel = new SdxpCsLuDisappeared();
		tel.setCommunicationPointMark(telToRepeat.getCommunicationPointMark());
		tel.setLuIdentifier(telToRepeat.getLuIdentifier());
		tel.setDisappearReason(telToRepeat.getDisappearReason());
		tel.setDisappearLocation(telToRepeat.getDisappearLocation());
		
		tel.setEventTimeStamp(telToRepeat.getEventTimeStamp());
		
		int tcpConn = ackToRepeat.getTcpConnection();
		
		if (commPointParam.isLuDisappearedNeedAck())
			sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConn, true, commPointParam.getLuDisappearedRepeatTime());
		else
			sendTelegram(tel, tcpConn);
	}


	public void sendPointOfInterestInfo(Item item, CsTelegramAck ackToRepeat) {
		SdxpCsPointOfInterestInfo tel = new SdxpCsPointOfInterestInfo();
		tel.setPointOfInterestMark(locationMark);
		
		if (ackToRepeat != null) {
			SdxpCsPointOfInterestInfo telToRepeat = (SdxpCsPointOfInterestInfo)ackToRepeat.getTelegram();
			tel.setReportingPointMark(telToRepeat.getReportingPointMark());
			tel.setLuIdentifier(telToRepeat.getLuIdentifier());
			tel.setLuIdentifierInfo(telToRepeat.getLuIdentifierInfo());
			tel.setCurrentDirection(telToRepeat.getCurrentDirection());
			tel.setLuInformation(telToRepeat.getLuInformation());
			// The maps are copied so the repeated telegram does not share them with the buffered
			// original.
			tel.setPointOfInterestProjectValues(new HashMap<>(telToRepeat.getPointOfInterestProjectValues()));

			tel.setEventTimeStamp(telToRepeat.getEventTimeStamp());
		} else {
			// The reporting point mark falls back from this conveyor, to the item's reporting
			// point while in scope, to the item's last reporting point. If none applies, it is
			// left unset.
			if (reportingPoint)
				tel.setReportingPointMark(locationMark);	
			else if (isInReportingPointScope() && !item.getStringTag("reportingPoint").isEmpty())
				tel.setReportingPointMark(item.getStringTag("reportingPoint"));
			else if (!item.getStringTag("lastReportingPoint").isEmpty())
				tel.setReportingPointMark(item.getStringTag("lastReportingPoint"));

			tel.setLuIdentifier(item.getId());
			tel.setLuIdentifierInfo(getLuIdentifierInfo(item));
			
			if (isInReportingPointScope()) {
				String direction = item.getStringTag("direction");
				// "moveOn" is not reported as a current direction.
				if (!direction.isEmpty() && !direction.equals("moveOn"))
					tel.setCurrentDirection(direction);
			}

			tel.setLuInformation(getLuInformation(item.getId()));

			tel.setPointOfInterestProjectValues(getPointOfInterestProjectValues(item));
		}

		if (poiParam.isPointOfInterestNeedAck())
			sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConnection, ackToRepeat != null, poiParam.getPointOfInterestInfoRepeatTime());
		else
			sendTelegram(tel, tcpConnection);
	}
		
	// A repeat always goes through the acknowledged path, because only acknowledged leaves are
	// buffered for repeating.
	public void sendRepeatReportingPointLeave(Item item, CsTelegramAck ackToRepeat) {
		SdxpCsReportingPointLeave tel = new SdxpCsReportingPointLeave();
		
		SdxpCsReportingPointLeave telToRepeat = (SdxpCsReportingPointLeave)ackToRepeat.getTelegram();
		tel.setReportingPointMark(telToRepeat.getReportingPointMark());
		tel.setLuIdentifier(telToRepeat.getLuIdentifier());
		tel.setLuIdentifierInfo(telToRepeat.getLuIdentifierInfo());
		tel.setDirectionMark(telToRepeat.getDirectionMark());
		tel.setTransportExecution(telToRepeat.getTransportExecution());
		tel.setDischargeReason(telToRepeat.getDischargeReason());
		tel.setReasonForFallback(telToRepeat.getReasonForFallback());
		
		tel.setLuInformation(telToRepeat.getLuInformation());
		tel.setFurtherIdentifiersOnReportingPoint(new HashMap<>(telToRepeat.getFurtherIdentifiersOnReportingPoint()));

		tel.setReportingPointProjectValues(new HashMap<>(telToRepeat.getReportingPointProjectValues()));
		tel.setActionResults(new HashMap<>(telToRepeat.getActionResults()));
		tel.setEventTimeStamp(telToRepeat.getEventTimeStamp());

		// repeat time of the direction mark, or of this conveyor if the direction is not reachable
		AbstractSdxpConveyor dirMark = (AbstractSdxpConveyor)getReachableDirections().get(tel.getDirectionMark());
		int repeatTime = (dirMark == null?dirParam:dirMark.getDirParam()).getReportingPointLeaveRepeatTime();

		sendOrBufferTelegramWithSequenceForAck(tel, item, ackToRepeat.getTcpConnection(), true, repeatTime);
	}

	public void sendReportingPointLeave(Item item, AbstractSdxpConveyor dirMark, String sendLeave) {
		SdxpCsReportingPointLeave tel = new SdxpCsReportingPointLeave();
		String rpMark = item.getStringTag("reportingPoint");
		// An empty reporting point tag is sent as a null mark.
		tel.setReportingPointMark(rpMark.isEmpty()?null:rpMark);
		tel.setLuIdentifier(item.getId());
		tel.setLuIdentifierInfo(getLuIdentifierInfo(item));
	
		tel.setDirectionMark(dirMark.getLocationMark());
		tel.setTransportExecution(sendLeave);
		tel.setDischargeReason(item.getStringTag("dirReason"));
		
		
		// "fallback:<reason>" is split into discharge reason and reason for fallback
		if (tel.getDischargeReason().startsWith("fallback") && tel.getDischargeReason().contains(":")) {
			tel.setReasonForFallback(tel.getDischargeReason().split(":")[1]);
			tel.setDischargeReason("fallback");
		}

		if (StringUtils.isEmpty(tel.getDischargeReason())) {
			setDefaultDischargeReason(tel, item, dirMark);
		}
		
		tel.setLuInformation(getLuInformation(item.getId()));
		tel.setFurtherIdentifiersOnReportingPoint(getFurtherIdentifiersOnReportingPoint(item));

		tel.setReportingPointProjectValues(getReportingPointProjectValues(item));
		Map<String, String> results = item.getJsonMapTag("actRes");
		tel.setActionResults(results);
		
		// Action results make the leave go through the acknowledged path even when the direction
		// mark does not require an ack.
		if (!dirMark.getDirParam().isLeaveNeedAck() && results == null) {
			sendTelegram(tel, tcpConnection);		
		} else
			sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConnection, false, dirMark.getDirParam().getReportingPointLeaveRepeatTime());
	}

	// Without a virtual reporting point area, the reason is "plc", or "fallback" when the
	// direction has a fallback priority above 0. With an area, unknown items are checked against
	// the unknown direction marks if any are configured, and all other items against the MFS
	// defaults.
	public void setDefaultDischargeReason(SdxpCsReportingPointLeave tel, Item item, AbstractSdxpConveyor dirMark) {
		tel.setDischargeReason("plc");
		if (virtualReportingPointArea == null && dirMark.getDirParam().getFallbackPriority() > 0) {
			tel.setDischargeReason("fallback");
			tel.setReasonForFallback("unexpectedLuAppeared");
		} else if (virtualReportingPointArea != null) {
			boolean isMfsDefault = false;
			boolean hasDefaults = false;
			if (SdxpUtils.isUnknown(item) && !rpParam.getUnknownDirectionMarks().isEmpty()) {
				isMfsDefault = rpParam.getUnknownDirectionMarks().contains(dirMark.getLocationMark());
				hasDefaults = true;
			} else {
				isMfsDefault = rpParam.getMfsDefaultDirectionMarks().contains(dirMark.getLocationMark());
				hasDefaults = !rpParam.getMfsDefaultDirectionMarks().isEmpty();
			}
			if (isMfsDefault) {
				tel.setDischargeReason("mfsDefault");
			} else {
				if (dirMark.getDirParam().getFallbackPriority() > 0) {	
					tel.setDischargeReason("fallback");					
					// "unexpectedLuAppeared" means defaults existed but did not include this
					// direction. "noMfsDirection" means none were configured.
					tel.setReasonForFallback(hasDefaults?"unexpectedLuAppeared":"noMfsDirection");
				}
			}
		}
	}
	
	public void sendReportingPointInfo(Item item, CsTelegramAck ackToRepeat, boolean obstructionTimeout) {
		sendReportingPointInfo(item, ackToRepeat, obstructionTimeout, null);
	}
	
	// The public overload passes a null sendInfo, so action results are always included there.
	// Only "feedIn" omits them.
	private void sendReportingPointInfo(Item item, CsTelegramAck ackToRepeat, boolean obstructionTimeout, String sendInfo) {
		SdxpCsReportingPointInfo tel = new SdxpCsReportingPointInfo();
		tel.setReportingPointMark(locationMark);
		tel.setLuIdentifier(item.getId());

		if (item.hasTag("detectedOrientation")) {
			String orientation = item.getStringTag("detectedOrientation");
			if (StringUtils.isNotEmpty(orientation))
				tel.setLuOrientation(orientation);
		}
		tel.setLuIdentifierInfo(getLuIdentifierInfo(item));
		
		tel.setObstructedDirections(collectObstructedDirections(item, obstructionTimeout, rpParam.getCheckObstructedDirs()));	
		tel.setTailbackInfo(getTailbackInfo(item, ackToRepeat != null, obstructionTimeout));
		
		tel.setLuInformation(getLuInformation(item.getId()));

		tel.setLuInstructionAvailableOrNotNeeded(getLuInstructionAvailableOrNotNeeded(item));
		tel.setFurtherIdentifiersOnReportingPoint(getFurtherIdentifiersOnReportingPoint(item));
				
		tel.setReportingPointProjectValues(getReportingPointProjectValues(item));
		if (!"feedIn".equals(sendInfo)) {			// no action results on feed-in
			tel.setActionResults(item.getJsonMapTag("actRes"));
		}

		if (item.hasTag("missedRps"))
			tel.setMissedReportingPoints(item.getJsonListTag("missedRps"));
		
		// RPINFO is always sent through the acknowledged, buffered path.
		sendOrBufferTelegramWithSequenceForAck(tel, item, tcpConnection, ackToRepeat != null, rpParam.getReportingPointInfoRepeatTime());
	}

	// A noread item reports "noRead" even if luIdInfo is set. The result is null when neither
	// applies.
	public String getLuIdentifierInfo(Item item) {
		if (item.getBooleanTag("noread"))
			return "noRead";
		if (item.hasTag("luIdInfo"))
			return item.getStringTag("luIdInfo");
		
		return null;
	}

	public boolean isOrientationDetectionForNoread() {
		return false;
	}
	
}
