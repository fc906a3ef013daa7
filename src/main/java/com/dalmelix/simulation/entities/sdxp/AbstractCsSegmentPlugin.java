/*
 * Coordinates a group of conveyors that share one segment point: the members are collected and
 * laid out as numbered segment places, storage groups gather items into a pair, and retrieval
 * groups hold items until a segment reply names them. Every member holds its own copy of the group
 * maps, but the pair-building, moving-up and abort state lives as boolean tags on the segment
 * point's conveyor, so all members read and write the same state. onReset must run before
 * initializeConveyors, because it creates the maps that the latter fills. Input, output and
 * trigger callbacks move the storage side through pair building, completion or timeout, moving up
 * and emptying; for each of these the segment point sends SEGINF telegrams, and for retrieval it
 * sends SEGREQ telegrams and handles SEGREP replies.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.entities.mfs.MfsConfiguration;
import com.dalmelix.simulation.entities.mfs.MfsItemType;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentLineInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentLineReqRepStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentPointInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentPointReply;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentPointRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentReqRepStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * A subclass supplies the device test, the line and depth descriptors, the pair-building timeout
 * and the auto move-up target, and may override how items are put into pairing groups.
 */
public abstract class AbstractCsSegmentPlugin extends AbstractCsPlugin
		implements ISdxpTelegramHandlerDelegate
{
	private static final long serialVersionUID = 1L;

	/**
	 * These tag names are set on the segment point's conveyor and on items, and they are the state
	 * shared across the group; changing a value changes which tags are read and written.
	 */
	public static String TAG_PAIRBUILDING = "PairBuilding";
	public static String TAG_PAIRBUILDINGABORT = "PairBuildingAbort";
	public static String TAG_MOVINGUP = "MovingUp";
	public static String TAG_WAITFOR_SEG_REPLY = "waitSegReply";
	/**
	 * Pairing-group wildcard: an item in this group may be paired with any other item.
	 */
	public static String PAIRING_ANY = "*";

	/**
	 * The plugin whose conveyor is the segment point; it is this instance when this conveyor is
	 * itself the segment point, and null when no segment is configured.
	 */
	protected transient AbstractCsSegmentPlugin segmentPoint;
	/**
	 * Keyed by location mark, in ascending line and then depth order; sendSegmentInfo and
	 * sendSegmentRequest rely on places of one line being next to each other.
	 */
	protected transient LinkedHashMap<String, CsSegmentPlace> segmentPlaces; // includes conveyors
	/**
	 * All group members, keyed by location mark, including this conveyor when it belongs to the
	 * group.
	 */
	protected transient Map<String, AbstractSdxpConveyor> conveyors;
	/**
	 * Conveyors that feed the group from outside it, keyed by alias id; they are triggered when
	 * the pair empties so that new items can enter.
	 */
	protected transient Map<String, AbstractSdxpConveyor> gates;

	/**
	 * True when items stay on this conveyor during pair building instead of being passed on to
	 * another group member.
	 */
	transient boolean lastPlace;
	protected transient boolean storage;
	protected transient boolean retrieval;

	protected transient MfsConfiguration mfsConfig;

	/**
	 * System.currentTimeMillis of the last SEGINF sent, or -1 when none has been sent since the
	 * last reset of this value.
	 */
	@RuntimeState
	protected transient long lastInfoTime;
	/**
	 * System.currentTimeMillis of the last SEGREQ sent, or -1, in which case the next request is
	 * sent as a first request rather than a repeat.
	 */
	@RuntimeState
	protected transient long lastRequestTime;
	/**
	 * Set only on the segment point, to the wall-clock time of the last input or output anywhere
	 * in the group; onTrigger compares it with lastInfoTime.
	 */
	@RuntimeState
	protected transient long lastInputOutputTime;

	@Override
	public String getName()
	{
		return getClass().getSimpleName();
	}

	/**
	 * @param entity
	 * @return true if given entity can be part of a segment (for determining whether segment point is a storage)
	 */
	abstract boolean isDevice(Entity entity);

	/**
	 * Clears all group state and tags. A conveyor counts as storage if any of its outputs is a
	 * device, and as retrieval if any of its inputs is one.
	 */
	@Override
	public void onReset(AbstractSdxpConveyor resetConveyor)
	{
		super.onReset(resetConveyor);
		segmentPoint = null;
		segmentPlaces = new LinkedHashMap<>();
		conveyors = new HashMap<>();
		gates = new HashMap<>();
		storage = conveyor.getOutputs().stream().anyMatch(c -> isDevice(c));
		retrieval = conveyor.getInputs().stream().anyMatch(c -> isDevice(c));
		mfsConfig = (MfsConfiguration)conveyor.getCore().getEntityByClass(MfsConfiguration.class);
		conveyor.delTag(TAG_MOVINGUP);
		conveyor.delTag(TAG_PAIRBUILDING);
		conveyor.delTag(TAG_PAIRBUILDINGABORT);
		conveyor.delTag(TAG_WAITFOR_SEG_REPLY);
	}

	/**
	 * Resolves the segment point, collects the group members and their feeding gates, numbers the
	 * segment places and decides lastPlace. It needs the maps from onReset and runs again after a
	 * state restore, because those maps are transient.
	 */
	public void initializeConveyors()
	{
		String effectiveSPName = conveyor.getSegParam().getSegmentPointName();
		// With no segment point name configured, the conveyor uses its own location mark, so the
		// group forms around itself.
		if (effectiveSPName.isEmpty())
			effectiveSPName = conveyor.getLocationMark();

		if (conveyor.hasSegmentParameter())
		{
			if (conveyor.isSegmentPoint())
			{
				segmentPoint = this;
			}
			else if (conveyor.getController() != null)
			{
				// getPlugin returns null when the controller has no conveyor of that name, and
				// then the warning below is logged.
				segmentPoint = getPlugin(conveyor.getController().getConveyor(effectiveSPName));
			}
		}
		if (segmentPoint == null)
			conveyor.logInfo("not configured as a segment");

		// partition conveyor into lines and segments
		TreeMap<Integer, TreeMap<Integer, AbstractCsSegmentPlugin>> lines = new TreeMap<>();
		if (conveyor.getController() != null)
		{
			for (AbstractSdxpConveyor other : conveyor.getController().getIndexedConveyors().values())
			{
				if (!other.hasSegmentParameter())
					continue;
				// A conveyor joins the group when it is the segment point itself or when it names
				// the segment point.
				if (!effectiveSPName.equals(other.getLocationMark()) &&
						!effectiveSPName.equals(other.getSegParam().getSegmentPointName()))
					continue;
				conveyors.put(other.getLocationMark(), other);
				AbstractCsSegmentPlugin otherPlugin = getPlugin(other);
				TreeMap<Integer, AbstractCsSegmentPlugin> line = lines.get(otherPlugin.getConveyorLineDescriptor());
				if (line == null)
				{
					line = new TreeMap<>();
					lines.put(otherPlugin.getConveyorLineDescriptor(), line);
				}
				// Within one line, depth descriptors order the places; two members with the same
				// depth leave only the last one put.
				line.put(otherPlugin.getConveyorDepthDescriptor(), otherPlugin);
			}
		}

		// collect gates (input conveyors of segment conveyors)
		for (AbstractSdxpConveyor other : conveyors.values())
		{
			for (Entity input : other.getInputs())
			{
				// Only conveyor inputs from outside the group count as gates, so group members
				// that feed each other are skipped.
				if (!(input instanceof AbstractSdxpConveyor) || conveyors.containsValue(input))
				{
					continue;
				}
				gates.put(input.getAliasId(), (AbstractSdxpConveyor)input);
			}
		}

		// now for each line, sort the segments by depth and place them into the final list of segments
		for (TreeMap<Integer, AbstractCsSegmentPlugin> line : lines.values())
		{
			String lineId = null;
			int start = 0;
			for (AbstractCsSegmentPlugin place : line.values())
			{
				if (lineId == null)
					lineId = place.getConveyor().getLocationMark();
				CsSegmentPlace segPlace = new CsSegmentPlace(lineId, start, place);
				start = segPlace.getEnd() + 1;
				segmentPlaces.put(place.getConveyor().getLocationMark(), segPlace);
			}
		}

		// determine if the conveyor is the last place of this pair
		lastPlace = (conveyors.size() == 1);
		if (!lastPlace)
		{
			// check whether all AbstractSdxpConveyor outputs of the current place are also its inputs
			List<Entity> conveyorOutputs = new ArrayList<Entity>();
			for (Entity output : conveyor.getOutputs())
			{
				if (output instanceof AbstractSdxpConveyor)
					conveyorOutputs.add(output);
			}
			if (conveyorOutputs.isEmpty())
			{
				// no other conveyors are connected
				lastPlace = true;
			}
			else if (conveyor.getInputs().containsAll(conveyorOutputs))
			{
				// other conveyors are connected: ensure that there are no other AbstractSdxpConveyor inputs
				lastPlace = !conveyor.getInputs().stream().anyMatch(c -> !conveyorOutputs.contains(c) && c instanceof AbstractSdxpConveyor);
			}
		}
	}

	/**
	 * The timers restart at -1. A storage segment point begins in pair-building mode and, if
	 * empty-repeat is configured, announces its empty segments at once.
	 */
	@Override
	public void onStarted()
	{
		initializeConveyors();
		lastInfoTime = -1L;
		lastRequestTime = -1L;
		lastInputOutputTime = -1L;
		if (storage && conveyor.isSegmentPoint())
		{
			setPairBuilding(true);
			setMovingUp(false);
			if (segmentPoint != null && segmentPoint.getConveyor().getSegParam().getEmptyRepeatTime() > 0)
				sendSegmentInfo(false, false);
		}
	}

	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state)
	{
		super.onRestoreState(state);
		initializeConveyors();
	}

	/**
	 * Because && binds tighter than ||, a storage conveyor is busy with a non-empty pair either
	 * while SOC pair building is on or while the segment point has sent no SEGINF yet. A retrieval
	 * conveyor is busy while its first item waits for a segment reply.
	 */
	@Override
	public boolean isBusy()
	{
		if (storage &&
				(isSocPairBuilding() && isPairBuilding() || segmentPoint != null && segmentPoint.getLastInfoTime() < 0) &&
				!isPairEmpty())
			return true;
		if (retrieval && segmentPoint != null && isWaitingForSegmentReply(conveyor.getFirstItem()))
			return true;
		return false;
	}

	/**
	 * Applies only to items arriving from outside the group on a storage conveyor in SOC mode. It
	 * returns true to block the item and null when none of the cases applies.
	 */
	@Override
	public Boolean blockInput(Entity input, Item item)
	{
		if (storage && item != null && isSocPairBuilding() && !conveyors.containsValue(input))
		{
			// Outside pair building, such as during moving up, gates stay closed until onOutput
			// finds the pair empty.
			if (!isPairBuilding())
			{
				return true;
			}
			else
			{
				// In this branch isPairBuilding was true, so segmentPoint is not null. The
				// incoming item is checked against the item of any occupied member.
				Optional<AbstractSdxpConveyor> current = conveyors.values().stream().filter(Entity::hasItem).findAny();
				if (current.isPresent())
				{
					Item currentItem = current.get().getFirstItem();
					if (!mayPairItems(currentItem, item))
					{
						conveyor.logInfo(item.getId() + " not allowed to be paired with " + currentItem);
						// Setting the abort tag makes the segment point's next onTrigger end pair
						// building at once. The segment point is triggered only when it is not
						// this plugin.
						segmentPoint.getConveyor().setBooleanTag(TAG_PAIRBUILDINGABORT, true);
						if (segmentPoint != this)
							conveyor.triggerEntity(segmentPoint.getConveyor(), 0);
						return true;
					}
				}
			}
		}
		return null;
	}

	@Override
	public Boolean readyForOutput(Entity output, Item item)
	{
		if (storage)
		{
			// Once SOC pair building has ended, an item may leave only toward the output whose
			// alias id equals its direction tag, which checkMoveUp sets.
			if (isSocPairBuilding() && !isPairBuilding())
			{
				String direction = item.getStringTag("direction");
				if (!direction.equals(output.getAliasId()))
					return false;
			}
			else
			{
				// While the pair is still being built, or in MFS mode, the last place holds its
				// item.
				if (lastPlace)
					return false;
			}
		}
		if (retrieval &&
				segmentPoint != null &&
				isWaitingForSegmentReply(item))
			return false;
		return super.readyForOutput(output, item);
	}

	/**
	 * Reports the movement to the segment point first, so that onTrigger can see that something
	 * changed since the last SEGINF.
	 */
	@Override
	public void onInput(Entity input, Item item)
	{
		trackInputOutput();
		if (storage && segmentPoint != null)
		{
			// At the last place during pair building, an unpairable item aborts at once. Otherwise
			// the segment point is triggered after the full timeout, so its onTrigger can find the
			// pair still incomplete and end it by timeout.
			if (lastPlace && isSocPairBuilding() && isPairBuilding()) // pair-building
			{
				if (segmentPoint.getPairingGroup(item) == null)
				{
					conveyor.logInfo("abort pair-building: item " + item.getId() + " is not pairable");
					segmentPoint.getConveyor().setBooleanTag(TAG_PAIRBUILDINGABORT, true);
					conveyor.triggerEntity(segmentPoint.getConveyor(), 0);
				}
				else
				{
					conveyor.logInfo("start pair-building timeout for item " + item);
					conveyor.triggerEntity(segmentPoint.getConveyor(), getPairBuildingTimeout());
				}
			}
			else
			{
				// After pair building, an item reaching a member gets its move-up direction set
				// before the segment point re-evaluates.
				if (isSocPairBuilding() && !isPairBuilding())
				{
					checkMoveUp();
				}
				conveyor.triggerEntity(segmentPoint.getConveyor(), 0);
			}
		}
		// Retrieval items arriving directly from a device are marked as waiting for a SEGREP. Once
		// the pair is stationary, the segment point is told to request a reply.
		if (retrieval &&
				!conveyors.containsValue(input) &&
				!(input instanceof AbstractSdxpConveyor))
		{
			if (segmentPoint != null)
			{
				item.setBooleanTag(TAG_WAITFOR_SEG_REPLY, true);
				if (isPairStationary())
				{
					conveyor.logInfo("put to transfer retrieval finished");
					segmentPoint.handleTransferRetrievalOccupancyChanged();
				}
			}
			else
			{
				// Without a segment, the LU info request goes to the controller and the item's
				// dimension and weight tags are removed.
				if (conveyor.hasDataForTracking(input) && conveyor.getController() != null)
				{
					conveyor.getController().sendLuInfoRequest(item.getId(), conveyor);
					item.delTag("length");
					item.delTag("width");
					item.delTag("height");
					item.delTag("weight");
				}
			}
		}
	}

	@Override
	public void onOutput(Entity output, Item item)
	{
		trackInputOutput();
		// Applies when storage output happens in MFS mode or after SOC pair building has ended.
		if (storage && (isMfsPairBuilding() || !isPairBuilding()))
		{
			// Once the pair is empty, pair building restarts and the gates are triggered, so
			// blockInput lets new items in.
			if (isPairEmpty())
			{
				conveyor.logInfo("transfer storage empty - start pair-building again");
				setPairBuilding(true);
				setMovingUp(false);
				lastInfoTime = -1L;
				if (segmentPoint != null && segmentPoint.getConveyor().getSegParam().getEmptyRepeatTime() > 0)
					sendSegmentInfo(false, false);
				// open gates
				conveyor.triggerEntities(false, gates.values());
			}
			else if (isPairStationary()) // some items are still in place
			{
				conveyor.logInfo("transfer storage still occupied after partial-get");
				finishPairBuilding();
			}
		}
		if (retrieval && segmentPoint != null && isPairEmpty())
		{
			// A new SEGREQ for the next load will be a first request, not a repeat.
			lastRequestTime = -1L;
		}
	}

	/**
	 * Only the segment point does anything here. repeatTime stays -1, meaning no repeat, unless a
	 * branch below sets it.
	 */
	@Override
	public boolean onTrigger(Entity from)
	{
		if (segmentPoint == this)
		{
			if (storage)
			{
				int repeatTime = -1;
				if (isSocPairBuilding() && isPairBuilding()) // pair-building
				{
					if (isPairComplete())
					{
						// full pair
						handlePairCompletion();
					}
					else if (isPairStationary())
					{
						Item item = getPairFirstItem();
						if (item != null)
						{
							// An item that entered the segment point in this very tick gets one
							// more tick so that the rest of the pair can arrive.
							if (item.getEntity().equals(conveyor) && item.getLastInputTime() >= getCore().now())
							{
								conveyor.triggerEntity(conveyor, 1); // give time to fill the pair
							}
							else if (conveyor.hasTag(TAG_PAIRBUILDINGABORT))
							{
								handlePairBuildingTimeout("abort"); // immediate pair-building abort
							}
							else if (getCore().now() - item.getLastInputTime() >= getPairBuildingTimeout())
							{
								handlePairBuildingTimeout("timeout");
							}
						}
						else
						{
							repeatTime = conveyor.getSegParam().getEmptyRepeatTime();
							if (lastInfoTime < 0 && repeatTime > 0)
								sendSegmentInfo(false, false);
						}
					}
				}
				else if (isMovingUp()) // empty after pair-building
				{
					lastInfoTime = -1L; // should send a new telegram
					setMovingUp(false);
					conveyor.triggerEntity(conveyor, 1); // handle moving up in next tick
				}
				else if (lastInfoTime >= 1 && lastInputOutputTime <= lastInfoTime)
				{
					// no segment reply yet: wait with repeating
					repeatTime = conveyor.getSegParam().getOccupiedRepeatTime();
				}
				else if (isPairStationary() && !isPairError() && !isPairEmpty()) // some items are still in place
				{
					conveyor.logInfo("finished moving up: send segment info telegram");
					sendSegmentInfo(false, false);
				}
				// The repeat is measured in wall-clock milliseconds, not simulation time. Example:
				// lastInfoTime 5000 and a repeat time of 2000 repeat the SEGINF at 7000 or later.
				if (repeatTime > 0 && lastInfoTime >= 0 && System.currentTimeMillis() >= lastInfoTime + repeatTime)
				{
					conveyor.logInfo("repeat segment info telegram");
					sendSegmentInfo(true, false);
				}
			} //storage
			if (retrieval)
			{
				// Requests go out only while some member's item waits for a reply, and only with a
				// positive request repeat time. With a repeat time of 0,
				// handleTransferRetrievalOccupancyChanged releases items without any request.
				int repeatTime = conveyor.getSegParam().getRequestRepeatTime();
				if (repeatTime > 0 &&
						(lastRequestTime < 0 || System.currentTimeMillis() >= lastRequestTime + repeatTime) &&
						isPairWaitingForSegmentReply())
				{
					if (lastRequestTime < 0)
					{
						conveyor.logInfo("send segment request telegram");
						sendSegmentRequest(false);
					}
					else
					{
						conveyor.logInfo("repeat segment request telegram");
						sendSegmentRequest(true);
					}
				}
			} //retrieval
		}
		return true;
	}

	public void handlePairCompletion()
	{
		conveyor.logInfo("handle pair completion");
		finishPairBuilding();
	}

	public void handlePairBuildingTimeout(String description)
	{
		conveyor.logInfo("handle pair-building " + description);
		finishPairBuilding();
	}

	/**
	 * Switches the group from pair building to moving up, and clears lastInfoTime so that a new
	 * SEGINF follows. Conveyors whose item got an auto move-up direction are triggered first, then
	 * every member, and the LinkedHashSet keeps that order without duplicates.
	 */
	public void finishPairBuilding()
	{
		setPairBuilding(false);
		lastInfoTime = -1L;
		setMovingUp(true);
		// collect previous conveyors for moving items up, and all current conveyors (regardless of their contents)
		Set<AbstractSdxpConveyor> toTrigger = new LinkedHashSet<>();
		segmentPlaces.values().forEach(c -> {
			if (c.getPlugin().checkMoveUp())
				toTrigger.add(c.getConveyor());
		});
		toTrigger.addAll(conveyors.values());
		conveyor.triggerEntities(false, toTrigger);
	}

	public boolean checkMoveUp()
	{
		return checkMoveUp(conveyor.getFirstItem());
	}

	/**
	 * With an auto move-up target, the method tags the item with it and forces output through the
	 * port of the output with that alias id, if one exists, and returns true. Otherwise it removes
	 * any old direction and returns false.
	 */
	public boolean checkMoveUp(Item item)
	{
		if (item != null)
		{
			if (!getAutoMoveUp().isEmpty())
			{
				item.setStringTag("direction", getAutoMoveUp());
				for (Entity output : conveyor.getOutputs())
				{
					if (output.getAliasId().equals(getAutoMoveUp()))
					{
						item.setIntegerTag("distributor-force-output", conveyor.getOutputPort(output));
						break;
					}
				}
				conveyor.logInfo("auto move-up " + item.getId() + " to " + getAutoMoveUp());
				return true;
			}
			else if (item.hasTag("direction"))
			{
				item.delTag("direction");
				item.delTag("distributor-force-output");
				conveyor.logInfo(item.getId() + ": delTag direction");
			}
		}
		return false;
	}

	/**
	 * called when the occupancy of the transfer retrieval changed
	 */
	public void handleTransferRetrievalOccupancyChanged()
	{
		CsTelegramQueue queue = conveyor.getTelegramQueue(conveyor.getLocationMark(), SdxpCsFunction.SEGREQ);
		CsTelegramAck ack = queue.getPendingAck();
		if (ack != null)
			queue.removePendingAck(ack);
		lastRequestTime = -1L;
		if (conveyor.getSegParam().getRequestRepeatTime() > 0)
			conveyor.triggerEntity(conveyor, 0);
		else
		{
			conveyors.values().forEach(c -> c.getItems().forEach(i -> i.delTag(TAG_WAITFOR_SEG_REPLY)));
			conveyor.triggerEntities(false, conveyors.values());
		}
	}

	/**
	 * Only the segment point consumes SEGREP telegrams; it returns false for other telegrams or on
	 * other members.
	 */
	@Override
	public boolean onSdxpTelegram(SdxpTelegram telegram)
	{
		if (segmentPoint == this && SdxpCsFunction.SEGREP.name().equals(telegram.getFunction()))
		{
			onSegmentPointReply((SdxpCsSegmentPointReply)(Object)telegram);
			return true;
		}
		return false;
	}

	/**
	 * Returns a reply segment on the place's line that lies inside the place's start and end, or
	 * null. Example: a place 2..3 matches a segment 2..3 but not 2..4.
	 */
	public SdxpCsSegmentReqRepStructure getSegment(CsSegmentPlace place, List<SdxpCsSegmentLineReqRepStructure> lines)
	{
		return lines.stream()
				.filter(l -> place.getLineId().equals(l.getSegmentLineIdentifier()))
				.flatMap(l -> l.getSegments().stream())
				.filter(s -> s.getSegmentStart() >= place.getStart() && s.getSegmentEnd() <= place.getEnd())
				.findAny()
				.orElse(null);
	}

	/**
	 * Replies that do not confirm the pending SEGREQ acknowledgement are ignored. Otherwise each
	 * waiting item takes the LU id from its matching segment.
	 */
	public void onSegmentPointReply(SdxpCsSegmentPointReply telegram)
	{
		AbstractSdxpConveyor segConveyor = segmentPoint.getConveyor();
		if (!segConveyor.checkConfirmPendingAcknowledgment(SdxpCsFunction.SEGREQ, segConveyor.getLocationMark(), telegram))
		{
			return;
		}
		for (CsSegmentPlace place : segmentPlaces.values())
		{
			Item item = place.getConveyor().getFirstItem();
			if (item == null)
				continue;
			SdxpCsSegmentReqRepStructure seg = getSegment(place, telegram.getLines());
			if (seg == null)
			{
				// not interested in this one
			}
			else if (item.hasTag(TAG_WAITFOR_SEG_REPLY))
			{
				item.delTag(TAG_WAITFOR_SEG_REPLY);
				conveyor.restoreSavedBarcode(item);
				if (!item.getId().equals(seg.getLuIdentifier()))
				{
					// On a mismatch, a known item keeps its old id in the barcode tag and the
					// detail text before it is renamed; an unknown item is renamed quietly.
					if (!SdxpUtils.isUnknown(item))
					{
						conveyor.logError("barcode mismatch detected for " + item.getId() +
								" at " + item.getEntity().getAliasId() +
								": segment reply: " + seg.getLuIdentifier());
						item.setStringTag("barcode", item.getId());
						item.setDetailText("(" + item.getId() + ")");
					}
					conveyor.logInfo(item.getId() + ": replace LU Id with " + seg.getLuIdentifier());
					item.setId(seg.getLuIdentifier());
				}
			}
			else
			{
				conveyor.logWarn("received unexpected segment reply " + seg.getLuIdentifier() + " for " +
						item.getId() + " at " + item.getEntity().getAliasId());
			}
		}
		// The triggers let members that held items for the reply, in isBusy and readyForOutput,
		// re-check them.
		segConveyor.triggerEntities(false, conveyors.values());
	}

	/**
	 * Returns the first AbstractCsSegmentPlugin found on the conveyor, or null if there is none or
	 * the conveyor is null.
	 */
	protected AbstractCsSegmentPlugin getPlugin(AbstractSdxpConveyor otherConveyor)
	{
		if (otherConveyor != null)
		{
			return (AbstractCsSegmentPlugin)otherConveyor.getPlugins().values().stream()
					.filter(p -> p instanceof AbstractCsSegmentPlugin)
					.findAny().orElse(null);
		}
		return null;
	}

	protected abstract int getConveyorLineDescriptor();

	protected abstract int getConveyorDepthDescriptor();

	protected abstract int getSegmentDepth();

	public abstract int getPairBuildingTimeout();

	public boolean isMfsPairBuildingConfigured()
	{
		return false;
	}

	/**
	 * isMfsPairBuilding and isSocPairBuilding are exact opposites, and without a segment point the
	 * group counts as SOC mode.
	 */
	public final boolean isMfsPairBuilding()
	{
		return segmentPoint != null && segmentPoint.isMfsPairBuildingConfigured();
	}

	public final boolean isSocPairBuilding()
	{
		return segmentPoint == null || !segmentPoint.isMfsPairBuildingConfigured();
	}

	public abstract String getAutoMoveUp();

	/**
	 * Default grouping: every item is a wildcard and only a null item is unpairable; onInput
	 * aborts pair building on a null group.
	 */
	public String getPairingGroup(Item item)
	{
		return item == null ? null : PAIRING_ANY;
	}

	/**
	 * Groups come from the segment point's plugin. A null next group refuses, a wildcard on either
	 * side allows, and otherwise the groups must be equal. Example: "A" with "A" pairs, "A" with
	 * "B" does not, and a null current group never equals a named next group.
	 */
	public boolean mayPairItems(Item currentItem, Item nextItem)
	{
		if (segmentPoint == null)
			return true;
		String nextGroup = segmentPoint.getPairingGroup(nextItem);
		if (nextGroup == null)
		{
			if (conveyor.isDebugLog())
				conveyor.logDebug("pairing: nextItem: " + nextItem + " is not allowed to be paired");
			return false;
		}
		if (nextGroup.equals(PAIRING_ANY))
		{
			if (conveyor.isDebugLog())
				conveyor.logDebug("pairing: nextItem: " + nextItem + " wildcard pairing");
			return true;
		}
		String currentGroup = segmentPoint.getPairingGroup(currentItem);
		if (PAIRING_ANY.equals(currentGroup))
		{
			if (conveyor.isDebugLog())
				conveyor.logDebug("pairing: currentItem: " + currentItem + " wildcard pairing");
			return true;
		}
		if (conveyor.isDebugLog())
			conveyor.logDebug("pairing: currentItem: " + currentItem + " has group " + currentGroup + ", nextItem: " + nextItem + " has group " + nextGroup);
		return nextGroup.equals(currentGroup);
	}

	/**
	 * Suppressing returns before anything is built, so lastInfoTime is left unchanged. Otherwise
	 * one line structure is started each time the line id changes between consecutive places, and
	 * each place reports its span, whether it is free of error, and its LU.
	 */
	public void sendSegmentInfo(boolean repeat, boolean suppressSendingTelegram)
	{
		if (suppressSendingTelegram)
			return;
		SdxpCsSegmentPointInfo tel = new SdxpCsSegmentPointInfo();
		AbstractSdxpConveyor segConveyor = segmentPoint.getConveyor();
		tel.setSegmentPointMark(segConveyor.getLocationMark());
		SdxpCsSegmentLineInfoStructure line = null;
		int items = 0;
		for (CsSegmentPlace place : segmentPlaces.values())
		{
			if (line == null || !line.getSegmentLineIdentifier().equals(place.getLineId()))
			{
				line = new SdxpCsSegmentLineInfoStructure();
				line.setSegmentLineIdentifier(place.getLineId());
				tel.addLine(line);
			}
			SdxpCsSegmentInfoStructure seg = new SdxpCsSegmentInfoStructure();
			seg.setSegmentStart(place.getStart());
			seg.setSegmentEnd(place.getEnd());
			seg.setAvailable(!place.getConveyor().isError());
			Item item = place.getConveyor().getFirstItem();
			if (item != null)
			{
				items++;
				seg.setLuIdentifier(item.getId());
				seg.setLuIdentifierInfo(conveyor.getLuIdentifierInfo(item));
				if (item.hasTag("detectedOrientation"))
					seg.setLuOrientation(item.getStringTag("detectedOrientation"));
			}
			line.addSegment(seg);
		}
		int tcpConn = segConveyor.getTcpConnection();
		segConveyor.sendOrBufferTelegramWithSequenceForAck(tel, segConveyor.getLocationMark(), tcpConn, repeat);
		lastInfoTime = System.currentTimeMillis();
		conveyor.logInfo("lastInfoTime=" + lastInfoTime);
		CsSegmentParam segParam = segConveyor.getSegParam();
		// Example: with two places and one occupied, items is 1, so the occupied repeat time is
		// used for the SEGINF timeout.
		int repeatTime = items > 0 ? segParam.getOccupiedRepeatTime() : segParam.getEmptyRepeatTime();
		if (repeatTime > 0)
		{
			segConveyor.startRealtimeTimeout(repeatTime, SdxpCsFunction.SEGINF.name(), null);
		}
	}

	/**
	 * Mirrors sendSegmentInfo for SEGREQ: an item still waiting for a reply is reported as "?", a
	 * known item by its id, and an empty place without any LU id.
	 */
	public void sendSegmentRequest(boolean repeat)
	{
		SdxpCsSegmentPointRequest tel = new SdxpCsSegmentPointRequest();
		AbstractSdxpConveyor segConveyor = segmentPoint.getConveyor();
		tel.setSegmentPointMark(segConveyor.getLocationMark());
		SdxpCsSegmentLineReqRepStructure line = null;
		for (CsSegmentPlace place : segmentPlaces.values())
		{
			if (line == null || !line.getSegmentLineIdentifier().equals(place.getLineId()))
			{
				line = new SdxpCsSegmentLineReqRepStructure();
				line.setSegmentLineIdentifier(place.getLineId());
				tel.addLine(line);
			}
			SdxpCsSegmentReqRepStructure seg = new SdxpCsSegmentReqRepStructure();
			seg.setSegmentStart(place.getStart());
			seg.setSegmentEnd(place.getEnd());
			Item item = place.getConveyor().getFirstItem();
			if (item != null)
			{
				if (item.hasTag(TAG_WAITFOR_SEG_REPLY))
					seg.setLuIdentifier("?");
				else
					seg.setLuIdentifier(item.getId());
			}
			line.addSegment(seg);
		}
		int tcpConn = segConveyor.getTcpConnection();
		segConveyor.sendOrBufferTelegramWithSequenceForAck(tel, segConveyor.getLocationMark(), tcpConn, repeat);
		lastRequestTime = System.currentTimeMillis();
		int repeatTime = segConveyor.getSegParam().getRequestRepeatTime();
		if (repeatTime > 0)
		{
			segConveyor.startRealtimeTimeout(repeatTime, SdxpCsFunction.SEGREQ.name(), null);
		}
	}

	/**
	 * True when every member holds an item and none is in transfer, and also when the group has no
	 * members.
	 */
	public boolean isPairComplete()
	{
		return !conveyors.values().stream().anyMatch(c -> !c.hasItem() || c.inTransfer());
	}

	/**
	 * True when no member holds an item or is in transfer, and also when the group has no members.
	 */
	public boolean isPairEmpty()
	{
		return !conveyors.values().stream().anyMatch(c -> c.hasItem() || c.inTransfer());
	}

	public boolean isPairStationary()
	{
		return !conveyors.values().stream().anyMatch(c -> c.inTransfer());
	}

	public boolean isPairError()
	{
		return conveyors.values().stream().anyMatch(c -> c.isError());
	}

	public boolean isPairWaitingForSegmentReply()
	{
		return conveyors.values().stream().anyMatch(c -> isWaitingForSegmentReply(c.getFirstItem()));
	}

	public boolean isWaitingForSegmentReply(Item item)
	{
		return item != null && item.hasTag(TAG_WAITFOR_SEG_REPLY);
	}

	/**
	 * Returns the first occupied member's item in LastInputTimeComparator order; onTrigger
	 * measures the pair-building timeout from this item.
	 */
	public Item getPairFirstItem()
	{
		return conveyors.values().stream()
				.filter(Entity::hasItem)
				.map(Entity::getFirstItem)
				.sorted(LastInputTimeComparator.items())
				.findFirst()
				.orElse(null);
	}

	protected AbstractCsSegmentPlugin getSegmentPoint()
	{
		return segmentPoint;
	}

	/**
	 * Both flags are read from the segment point's conveyor tags, so every member sees the same
	 * value. Without a segment point they are false.
	 */
	public boolean isPairBuilding()
	{
		return segmentPoint != null && segmentPoint.getConveyor().getBooleanTag(TAG_PAIRBUILDING);
	}

	public boolean isMovingUp()
	{
		return segmentPoint != null && segmentPoint.getConveyor().getBooleanTag(TAG_MOVINGUP);
	}

	/**
	 * Needs a segment point. Any change of the pair-building state also clears a pending abort.
	 */
	public void setPairBuilding(boolean value)
	{
		segmentPoint.getConveyor().logInfo("set pair-building=" + value);
		segmentPoint.getConveyor().setBooleanTag(TAG_PAIRBUILDING, value);
		segmentPoint.getConveyor().delTag(TAG_PAIRBUILDINGABORT);
	}

	public void setMovingUp(boolean value)
	{
		segmentPoint.getConveyor().logInfo("set movingUp=" + value);
		segmentPoint.getConveyor().setBooleanTag(TAG_MOVINGUP, value);
	}

	/**
	 * when the MfsItemTypes are not specified, can't handle it
	 *
	 * @return true if MFS item types are configured
	 */
	public boolean canHandleTuTypeErrors()
	{
		return mfsConfig != null && !mfsConfig.getItemTypes().isEmpty();
	}

	/**
	 * Looks up the LU type of the first item and compares the SOC id of the first item type whose
	 * name matches. No item, no LU info, an empty type or no matching name all give false.
	 */
	public boolean hasItemOfTTType(int type)
	{
		if (!canHandleTuTypeErrors())
			return true;

		Item item = conveyor.getFirstItem();
		if (item != null)
		{
			SdxpCsLuInfoStructure luInfo = conveyor.getLuInformation(item.getId());
			if (luInfo != null)
			{
				String luType = luInfo.getLuType();
				if (!StringUtils.isEmpty(luType))
				{
					for (MfsItemType itemType : mfsConfig.getItemTypes())
					{
						if (luType.equals(itemType.getName()))
						{
							return type == itemType.getSocId();
						}
					}
				}
			}
		}
		return false;
	}

	public boolean isStorage()
	{
		return storage;
	}

	public boolean isRetrieval()
	{
		return retrieval;
	}

	public LinkedHashMap<String, CsSegmentPlace> getSegmentPlaces()
	{
		return segmentPlaces;
	}

	public Map<String, AbstractSdxpConveyor> getConveyors()
	{
		return conveyors;
	}

	public Map<String, AbstractSdxpConveyor> getGates()
	{
		return gates;
	}

	public long getLastInfoTime()
	{
		return lastInfoTime;
	}

	public long getLastRequestTime()
	{
		return lastRequestTime;
	}

	// touch segment point plugin
	public void trackInputOutput()
	{
		if (this == segmentPoint)
			lastInputOutputTime = System.currentTimeMillis();
		else if (segmentPoint != null)
			segmentPoint.trackInputOutput();
	}
}
