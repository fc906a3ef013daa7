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
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.utils.JsonUtils;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstruction;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterSet;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterSet;
import com.obtedor.socif.sdxp.cs.SdxpCsLuDisappearedAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsPointOfInterestInfoAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsReportingPointLeaveAcknowledgment;
import com.obtedor.socif.sdxp.cs.SdxpTelWithAcknowledgmentSequence;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@JsonIgnoreProperties("luIdChangePossible")
public abstract class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {

	
    /**
     * is this conveyor a ReportingPoint?
     */
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP ReportingPoint", tooltip = "is this conveyor a ReportingPoint?")
	protected boolean reportingPoint = false;
	
	@StashProperty
	@EmbeddedProperties(key = "RP", category = "SDXP ReportingPoint", serializeIf = "isReportingPoint")
	protected CsReportingPointParam rpParam;
	
	/**
     * is this conveyor a PointOfInterest?
     */
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP PointOfInterest", tooltip = "is this conveyor a PointOfInterest?")
	protected boolean pointOfInterest = false;
	
	@StashProperty
	@EmbeddedProperties(key = "POI", category = "SDXP PointOfInterest", serializeIf = "isPointOfInterest")
	protected CsPointOfInterestParam poiParam;
	
	/**
     * is this conveyor a DirectionMark (possible direction/target at a ReportingPoint)?
     */
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP DirectionMark")
    @PropertyTooltip("is this conveyor a DirectionMark (possible direction/target at a ReportingPoint)?")
	protected boolean directionMark = false;
	
	@StashProperty
	@EmbeddedProperties(key = "DIR", category = "SDXP DirectionMark", serializeIf = "isDirectionMark")
	protected CsDirectionParam dirParam;
	
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP CommunicationPoint", serializeIf = "isCommunicationPointOrDirectionMark")
	protected CsCommunicationPointParam commPointParam;
	
	@StashProperty
	@EmbeddedProperties(key = "SP", category = "SDXP Segment / TransferPoint", nullable = true)
	protected CsSegmentParam segParam;
	
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Fill Level", serializeIf = "hasFillLevelParam")
	protected CsFillLevelParam fillLevelParam;
	
	protected transient SdxpConveyorController controller;
	protected transient Map<String, AbstractCsPlugin> plugins;
	protected transient Map<String, AbstractSdxpConveyor> reachableDirections;
	protected transient String locationMark;
	
	@RuntimeState
	protected transient CsFillLevelInfo fillLevel;
	@RuntimeState
	protected transient boolean fillLevelPossiblyChanged;

	protected transient LinkedList<AbstractSdxpConveyor> slaves;

	/**
	 * The next buffered telegram is sent only if removing the ack actually cleared the pending
	 * slot.
	 */
	public void removePendingAcknowledgement(CsTelegramQueue queue) {
		if (queue.getPendingAck() != null) {
			queue.removePendingAck(queue.getPendingAck());
			if (queue.getPendingAck() == null)
				checkSendFirstBufferedTelegram(queue);
		}
	}

	/**
	 * Recognises an ack that repeats the last confirmed one, so it can be ignored instead of being
	 * answered with an error.
	 */
	public boolean isRepeatedLastAcknowledgment(SdxpCsFunction function, String identifier, SdxpTelWithAcknowledgmentSequence telegram) {
		final String telLocMark = getRelevantLocationMark(telegram);
		final CsTelegramQueue queue = getTelegramQueue(telLocMark, function);
		final CsTelegramAck lastAck = queue.getLastAck();
		if (lastAck != null && lastAck.matches(identifier, telegram))
			return true;
		return false;
	}

	/**
	 * Only the single pending ack can be confirmed, and it must match the identifier and the
	 * telegram. The full state is read before confirming, so the "not full any more" message is
	 * logged only when a full queue gains a slot.
	 */
	public boolean checkConfirmPendingAcknowledgment(SdxpCsFunction function, String identifier, SdxpTelWithAcknowledgmentSequence telegram) {
		final String telLocMark = getRelevantLocationMark(telegram);
		final int ackSeq = telegram.getAcknowledgmentSequence();

		final CsTelegramQueue queue = getTelegramQueue(telLocMark, function.name());

		CsTelegramAck pending = queue.getPendingAck();
		if (pending != null) {
			if (pending.matches(identifier, telegram)) {
				final boolean wasFull = queue.isFull();
				logDebug("received ack for: " + pending);
				queue.trackConfirmPendingAck(pending);

				// The repeat timeout of the confirmed telegram is cancelled before the next
				// buffered telegram is sent, since that send may start a timeout of its own.
				this.removeRealtimeTimeout(queue.getKey());
				checkSendFirstBufferedTelegram(queue);
				if (wasFull) {
					logInfo("queue for " + queue.getKey() + " telegrams is not full any more");
				}
				return true;
			} else
				logWarn("received " + queue.getKey() + " ackSeq=" + ackSeq + " for id=" + identifier + " but pending ack is " + pending);
		} else
			logWarn("received " + queue.getKey() + " ackSeq=" + ackSeq + " for id=" + identifier + " but currently no such pending ack");
		return false;
	}

	/**
	 * Only the first buffered telegram is sent, and only when one is waiting. A repeat timeout
	 * starts only for a positive repeat interval; otherwise the telegram is sent once.
	 */
	public void checkSendFirstBufferedTelegram(CsTelegramQueue queue) {
		CsTelegramAck buffered = queue.peekFirstBufferedTelegram();
		if (buffered != null) {
			logInfo(buffered.getId() + ": send buffered telegram " + buffered);
			queue.trackSendBufferedTelegram(buffered);
			this.sendTelegram(buffered.getTelegram(), buffered.getTcpConnection());
			if (buffered.getRepeatInterval() > 0) {
				// start a timeout for the repeat interval of the buffered telegram
				this.startRealtimeTimeout(buffered.getRepeatInterval(), buffered.getTelegram().getFunction(), buffered.getItem());
			}
		}
	}

	/**
	 * Functions not listed here are offered to the plugins that implement
	 * ISdxpTelegramHandlerDelegate, and the first one that returns true handles the telegram. If
	 * none does, an error telegram is sent. plugins must be non-null when this branch is reached.
	 */
	@Override
	public void onSdxpTelegram(SdxpTelegram telegram) {
		if (SdxpCsFunction.RPIREP.name().equals(telegram.getFunction())) {
			onReportingPointInstructionReply((SdxpCsReportingPointInstructionReply) (Object) telegram);
		} else if (SdxpCsFunction.APINST.name().equals(telegram.getFunction())) {
			onActionPointInstruction((SdxpCsActionPointInstruction) telegram);
		} else if (SdxpCsFunction.POIINF_ACK.name().equals(telegram.getFunction())) {
			onPointOfInterestInfoAck((SdxpCsPointOfInterestInfoAcknowledgment) telegram);
		} else if (SdxpCsFunction.RPLEAV_ACK.name().equals(telegram.getFunction())) {
			onReportingPointLeaveAck((SdxpCsReportingPointLeaveAcknowledgment) telegram);
		} else if (SdxpCsFunction.FILREQ.name().equals(telegram.getFunction())) {
			onFillLevelRequest((SdxpCsFillLevelRequest) telegram);
		} else if (SdxpCsFunction.LOPREQ.name().equals(telegram.getFunction())) {
			// Part number 0 makes the reply a single complete telegram.
			onLocationParameterRequest((SdxpCsLocationParameterRequest) telegram, 0);
		} else if (SdxpCsFunction.LOPSET.name().equals(telegram.getFunction())) {
			onLocationParameterSet((SdxpCsLocationParameterSet) telegram, this.controller);
		} else if (SdxpCsFunction.FLPREQ.name().equals(telegram.getFunction())) {
			onFillLevelParameterRequest((SdxpCsFillLevelParameterRequest) telegram, 0);
		} else if (SdxpCsFunction.FLPSET.name().equals(telegram.getFunction())) {
			onFillLevelParameterSet((SdxpCsFillLevelParameterSet) telegram);
		} else if (SdxpCsFunction.LUDISA_ACK.name().equals(telegram.getFunction())) {
			onLoadUnitDisappearedAck((SdxpCsLuDisappearedAcknowledgment) telegram);
		} else {
			boolean handled = false;
			for (AbstractCsPlugin plugin : this.plugins.values()) {
				if (plugin instanceof ISdxpTelegramHandlerDelegate) {
					if (((ISdxpTelegramHandlerDelegate) plugin).onSdxpTelegram(telegram)) {
						handled = true;
						break;
					}
				}
			}
			if (!handled) {
				logWarn("received telegram but no handling implemented: " + JsonUtils.toJsonString(telegram));
				sendTelegramError("not able to handle telegram type " + telegram.getFunction(), telegram);
			}
		}
	}

	/**
	 * Each conveyor holds one item, and each slave adds one. For example, 3 slaves give a capacity
	 * of 4.
	 */
	public int getMaxItemCapacity(boolean withSlaves) {
		int result = 1;
		if (withSlaves && this.slaves != null)
			result += slaves.size();
		return result;
	}

	public int getItemCount(boolean withSlaves) {
		int result = this.items.size();
		if (withSlaves && this.slaves != null)
			result += slaves.stream().collect(Collectors.summingInt(s -> s.getItemCount(false)));
		// Capped at the capacity, so extra items on a conveyor are not counted. For example, 2
		// items and no slaves give 1.
		return Math.min(getMaxItemCapacity(withSlaves), result);
	}

	public int getItemFreeCapacity(boolean withSlaves) {
		// Never negative, because the count is already capped.
		return Math.max(0, getMaxItemCapacity(withSlaves) - getItemCount(withSlaves));
	}

	/**
	 * Any number of items counts as the full length. Slaves are counted without their own slaves.
	 */
	public int getMillimeterOccupied(boolean withSlaves) {
		int result = 0;
		if (!this.items.isEmpty()) {
			// TODO our (initial) assumption: 1 item always occupies total full length / width of conveyor
			result += getMaxMillimeterCapacity();
		}
		if (withSlaves && this.slaves != null) {
			result += slaves.stream().collect(Collectors.summingInt(s -> s.getMillimeterOccupied(false)));
		}
		return result;
	}

	public int getMillimeterFree(boolean withSlaves) {
		int max = getMaxMillimeterCapacity();
		if (withSlaves && this.slaves != null)
			max += slaves.stream().collect(Collectors.summingInt(s -> s.getMaxMillimeterCapacity()));
		return Math.max(0, max - getMillimeterOccupied(withSlaves));
	}

	/**
	 * The longer side is converted to millimetres and truncated. For example, sizes 1.2 and 0.8
	 * give 1200.
	 */
	public int getMaxMillimeterCapacity() {
		return (int) (Math.max(sizex, sizey) * 1000);
	}

	/**
	 * Requires fillLevelParam to be non-null. The returned count does not depend on the provide
	 * flags. For an unsupported unit, count and free stay 0 and are still set if their flags are
	 * on.
	 */
	public int getFillLevelInfo(SdxpCsFillLevelInfo info) {
		if (core.isDebugLog()) {
			Set<String> itemsHere = new HashSet<>();
			getItems().forEach(item -> itemsHere.add(item.getId()));
			logDebug("fill level: " + itemsHere.size() + " item(s): " + itemsHere);
		}
		info.setAvailable(!isError());
		info.setUnit(fillLevelParam.getUnit());
		int count = 0, free = 0;
		if ("pcs".equals(fillLevelParam.getUnit())) {
			count = getItemCount(true);
			free = getItemFreeCapacity(true);
		} else if ("percent".equals(fillLevelParam.getUnit())) {
			// Integer division truncates. For example, 1 item with capacity 3 gives count 33 and
			// free 66, which adds up to 99 rather than 100.
			count = getItemCount(true) * 100 / getMaxItemCapacity(true);
			free = getItemFreeCapacity(true) * 100 / getMaxItemCapacity(true);
		} else if ("mm".equals(fillLevelParam.getUnit())) {
			count = getMillimeterOccupied(true);
			free = getMillimeterFree(true);
		} else
			logWarn("unit " + fillLevelParam.getUnit() + " not supported !");
		if (fillLevelParam.isProvideCount())
			info.setCount(count);
		if (fillLevelParam.isProvideFreeCapacity())
			info.setFreeCapacity(free);
		return count;
	}

	/**
	 * A non-null request always causes a send. Without a request, a send happens only when
	 * fillLevel reports a change. Without fillLevel, count stays 0 and the info carries only the
	 * location.
	 */
	public void checkSendFillLevelInfo(Object request /* may be null */) {
		boolean send = request != null;
		int count = 0;
		SdxpCsFillLevelInfo info = new SdxpCsFillLevelInfo();
		info.setFillLevelLocation(locationMark);
		if (fillLevel != null) {
			count = getFillLevelInfo(info);
			send = send || fillLevel.isSendOnChange(count, info);
		}
		if (send) {
			if (request instanceof SdxpCsFillLevelRequest)
				info.setRequestEventTimeStamp(((SdxpCsFillLevelRequest) request).getEventTimeStamp());
			sendTelegram(info, this.tcpConnection);
		}
		// Tracking runs after the send decision, so fillLevel learns whether this count was
		// actually sent.
		if (fillLevel != null)
			fillLevel.track(count, info, send);
		fillLevelPossiblyChanged = false;
	}

	/**
	 * {@link SdxpCsFunction#FILREQ}: replies with the current fill level info.
	 */
	public void onFillLevelRequest(SdxpCsFillLevelRequest telegram) {
		if (isDebugLog()) logDebug("onFillLevelRequest: " + JsonUtils.toJsonString(telegram));
		checkSendFillLevelInfo(telegram);
	}

	public void onLoadUnitDisappearedAck(SdxpCsLuDisappearedAcknowledgment telegram) {
		if (isDebugLog()) logDebug("onLoadUnitDisappearedAck: " + JsonUtils.toJsonString(telegram));

		// An ack that neither confirms the pending LUDISA nor repeats the last ack is answered
		// with an error telegram.
		if (!checkConfirmPendingAcknowledgment(SdxpCsFunction.LUDISA, telegram.getLuIdentifier(), telegram)) {
			if (isRepeatedLastAcknowledgment(SdxpCsFunction.LUDISA, telegram.getLuIdentifier(), telegram))
				logInfo(telegram.getLuIdentifier() + ": detected repeated LUDISA_ACK: ignore it");
			else
				sendTelegramError("incorrect acknowledgment", telegram);
		}
	}

	/**
	 * {@link SdxpCsFunction#FLPREQ}: replies with the fill level parameters of this conveyor.
	 */
	public void onFillLevelParameterRequest(SdxpCsFillLevelParameterRequest telegram, int telePart) {
		if (isDebugLog()) logDebug("onFillLevelParameterRequest: " + JsonUtils.toJsonString(telegram));
		SdxpCsFillLevelParameterInfo reply = createFillLevelParameterInfo(telePart);
		SdxpUtils.setAnswerSourceDestination(telegram, reply);
		sendTelegramWithoutInitializationCheck(reply, this.getDefaultTcpConnectionNumber(reply));
	}

	/**
	 * A positive telePart marks the reply as that part of a multi-part answer and leaves it
	 * incomplete. Zero gives part 1, marked complete.
	 */
	public SdxpCsFillLevelParameterInfo createFillLevelParameterInfo(int telePart) {
		SdxpCsFillLevelParameterInfo reply = new SdxpCsFillLevelParameterInfo();
		reply.setFillLevelLocation(locationMark);
		// Without fill level parameters, the reply carries only the location.
		if (this.hasFillLevelParam()) {
			this.fillLevelParam.toStruct(reply, this.controller);
			reply.setTcpConnectionNumber(tcpConnection);
		}
		if (telePart > 0) {
			reply.setTelegramPart(telePart);
		} else {
			reply.setTelegramPart(1);
			reply.setTelegramComplete(true);
		}
		return reply;
	}

	/**
	 * {@link SdxpCsFunction#FLPSET}: sets the fill level parameters of this conveyor.
	 */
	public void onFillLevelParameterSet(SdxpCsFillLevelParameterSet telegram) {
		if (isDebugLog()) logDebug("onFillLevelParameterSet: " + JsonUtils.toJsonString(telegram));
		// The whole parameter object is replaced rather than merged.
		this.fillLevelParam = CsFillLevelParam.buildFromStruc(telegram);
		onAttributesChanged(); // hasFillLevelParam() may have changed
		initializeFillLevel(); // initialize fillLevel from new fillLevelParam
		// The ack is sent only when a controller is attached.
		if (this.controller != null)
			this.controller.sendFillLevelParameterSetAck(null, telegram, this);
	}

	/**
	 * {@link SdxpCsFunction#LOPREQ}: replies with the location parameters of this conveyor.
	 */
	public void onLocationParameterRequest(SdxpCsLocationParameterRequest telegram, int telePart) {
		if (isDebugLog()) logDebug("onLocationParameterRequest: " + JsonUtils.toJsonString(telegram));
		SdxpCsLocationParameterInfo reply = createLocationParameterInfo(telePart, controller);
		SdxpUtils.setAnswerSourceDestination(telegram, reply);
		sendTelegramWithoutInitializationCheck(reply, this.getDefaultTcpConnectionNumber(reply));
	}

	/**
	 * Other controllers only receive direction parameters, and only when
	 * isDirectionMarkForController(ctrl) holds. Direction parameters are always converted with
	 * this.controller, not with ctrl.
	 */
	public SdxpCsLocationParameterInfo createLocationParameterInfo(int telePart, SdxpConveyorController ctrl) {
		boolean forOurController = ctrl == this.controller;
		SdxpCsLocationParameterInfo reply = new SdxpCsLocationParameterInfo();
		reply.setLocation(this.locationMark);
		if (reportingPoint && forOurController) {
			reply.setReportingPointParameter(commPointParam.addToStruct(rpParam.toStruct()));
			reply.setTcpConnectionNumber(tcpConnection);
		}
		if (directionMark) {
			if (isDirectionMarkForController(ctrl)) {
				reply.setDirectionParameter(dirParam.toStruct(this.controller));
			}
		} else if (slaves != null && forOurController) {
			AbstractSdxpConveyor s = this.getDirectionMarkSlave();
			if (s != null && isDirectionMarkForController(ctrl)) {
				// we were asked for DIR parameters, and we are linked to a direction mark
				reply.setDirectionParameter(s.getDirParam().toStruct(this.controller));
			}
		}
		if (pointOfInterest && forOurController) {
			reply.setPointOfInterestParameter(commPointParam.addToStruct(poiParam.toStruct()));
			reply.setTcpConnectionNumber(tcpConnection);
		}
		if (isSegmentPoint() && forOurController) {
			reply.setSegmentPointParameter(this.segParam.toStruct());
			reply.setTcpConnectionNumber(tcpConnection);
		}
		if (telePart > 0) {
			reply.setTelegramPart(telePart);
		} else {
			reply.setTelegramPart(1);
			reply.setTelegramComplete(true);
		}
		return reply;
	}

	/**
	 * {@link SdxpCsFunction#LOPSET}: sets the location parameters of this conveyor and acknowledges them.
	 */
	public void onLocationParameterSet(SdxpCsLocationParameterSet telegram, SdxpConveyorController ctrl) {
		logInfo("onLocationParameterSet: " + JsonUtils.toJsonString(telegram));
		String failReason = null;

		if (telegram.getReportingPointParameter() != null) {
			// TODO distinguish between Identifier, Location and errors
			if (!reportingPoint) {
				logWarn("MFS tried to set reporting point parameter although we are not a reporting point!");
				failReason = "cannot set reporting point parameter: location is not a reporting point";
			}
		}
		AbstractSdxpConveyor dirMark = null;
		if (telegram.getDirectionParameter() != null) {
			// TODO distinguish between Identifier, Location and errors
			dirMark = directionMark ? this : getDirectionMarkSlave();
			if (dirMark == null) {
				logWarn("MFS tried to set direction parameter although we are not a direction mark!");
				failReason = "cannot set direction parameter: location is not a direction mark";
			}
		}
		if (telegram.getPointOfInterestParameter() != null) {
			// TODO distinguish between Identifier, Location and errors
			if (!pointOfInterest) {
				logWarn("MFS tried to set POI parameter although we are not a point of interest!");
				failReason = "cannot set point-of-interest parameter: location is not a point-of-interest";
			}
		}
		if (telegram.getSegmentPointParameter() != null) {
			// TODO distinguish between Identifier, Location and errors
			if (segParam == null) {
				logWarn("MFS tried to set SEG parameter although we do not belong to a segment point!");
				failReason = "cannot set segment point parameter: location does not belong to a segment point";
			}
		}

		// Rejection is reported only when a controller is given; either way, nothing is changed.
		if (failReason != null) {
			if (ctrl != null)
				ctrl.sendLocationParameterSetAck(failReason, telegram, this);
			return;
		}

		if (telegram.getReportingPointParameter() != null) {
			rpParam.fromStruct(telegram.getReportingPointParameter());
			commPointParam.fromStruct(telegram.getReportingPointParameter());
		}
		if (telegram.getDirectionParameter() != null && dirMark != null) {
			// update our slave (or ourselves if we are the direction mark)
			dirMark.getDirParam().fromStruct(telegram.getDirectionParameter(), this.controller);
		}
		if (telegram.getPointOfInterestParameter() != null) {
			if (pointOfInterest) {
				poiParam.fromStruct(telegram.getPointOfInterestParameter());
				// The reporting point's communication parameters take precedence, so POI data
				// overwrites them only when this conveyor is not a reporting point.
				if (!reportingPoint)
					commPointParam.fromStruct(telegram.getPointOfInterestParameter());
			} else
				logWarn("MFS tried to set POI parameter although we are not a point of interest!");
		}
		if (telegram.getSegmentPointParameter() != null) {
			if (segParam != null)
				segParam.fromStruct(telegram.getSegmentPointParameter());
			else
				logWarn("MFS tried to set SEG parameter although we do not belong to a segment point!");
		}
		onAttributesChanged();
		initializeDrawDetailsFlags();
		// reachableDirections must be non-null whenever reportingPoint is set.
		if (reportingPoint) {
			// refresh the draw flags of all reachable directions
			reachableDirections.values().forEach(dir -> dir.initializeDrawDetailsFlags());
		}
		// The ack is sent before the entity is triggered.
		if (ctrl != null)
			ctrl.sendLocationParameterSetAck(null, telegram, this);
		triggerEntity();
	}

	/**
	 * Returns the first item with the id on any conveyor of the reporting point, or null. A
	 * reporting point that is still receiving an item also matches items on its inputs, but only
	 * those whose move output is this reporting point.
	 */
	public Item findItemInScopeOfReportingPoint(String luId, AbstractSdxpConveyor rpConveyor) {
		for (AbstractSdxpConveyor conveyor : rpConveyor.getConveyorsOfReportingPoint()) {
			for (Item item : conveyor.getItems())
				if (item.getId().equals(luId))
					return item;
			if (conveyor.isReportingPoint() && conveyor.inInputTransfer()) {
				for (Entity input : conveyor.getCurrentInputs()) {
					for (Item item : input.getItems())
						if (item.getId().equals(luId) && item.getMoveOutput() != null && item.getMoveOutput().getId().equals(conveyor.getId()))
							return item;
				}
			}
		}
		return null;
	}

	/**
	 * {@link SdxpCsFunction#POIINF_ACK}: acknowledgment of a "POIINF" telegram ("Point of Interest Info").
	 */
	public void onPointOfInterestInfoAck(SdxpCsPointOfInterestInfoAcknowledgment telegram) {
		if (isDebugLog()) logDebug("onPointOfInterestInfoAck: " + JsonUtils.toJsonString(telegram));
		
		boolean telBufferWasFull = this.getTelegramQueue(this.locationMark, SdxpCsFunction.POIINF).isFull();

		if (!checkConfirmPendingAcknowledgment(SdxpCsFunction.POIINF, telegram.getLuIdentifier(), telegram)) {

			if (isRepeatedLastAcknowledgment(SdxpCsFunction.POIINF, telegram.getLuIdentifier(), telegram))
				logInfo(telegram.getLuIdentifier() + ": detected repeated POIINF_ACK: ignore it");
			else
				sendTelegramError("incorrect acknowledgment", telegram);
		}
		if (telBufferWasFull) {
			triggerEntities(true, inputs);
		} else
			triggerEntity();
	}
}
