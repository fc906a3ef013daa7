package com.dalmelix.simulation.entities.sdxp;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.AbstractConveyorOutputCheck;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;
import com.dalmelix.simulation.entities.CubyTransferPoint;
import com.dalmelix.simulation.entities.IDestroyer;
import com.dalmelix.simulation.entities.ITT08xxSingleOrMultiPlaceConveyor;
import com.dalmelix.simulation.entities.PalletEMSVehicle;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.utils.JsonUtils;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstruction;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuLimitStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Conveyor that is driven by an SDXP conveyor system controller. It combines the basic conveyor
 * logic with plugins, reporting point and direction mark handling, action instructions and area
 * capacity waiting lists.
 */
@JsonIgnoreProperties("luIdChangePossible")
public abstract class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {

	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	@EmbeddedProperties(category = "SDXP Conveyor Flow Control", key="distributor", serializeIf="hasFlowDistributor")
	protected CsFlowDistributor flowDistributor;

	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category="SDXP ReportingPoint", tooltip="is this conveyor a ReportingPoint?")
	protected boolean reportingPoint;

	@StashProperty
	@EmbeddedProperties(key="RP", category="SDXP ReportingPoint", serializeIf="isReportingPoint")
	protected CsReportingPointParam rpParam;

	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category="SDXP PointOfInterest", tooltip="is this conveyor a PointOfInterest?")
	protected boolean pointOfInterest;

	@StashProperty
	@EmbeddedProperties(key="DIR", category="SDXP DirectionMark", serializeIf="isDirectionMark")
	protected CsDirectionParam dirParam;

	protected transient SdxpConveyorController controller;
	protected transient Map<String, AbstractCsPlugin> plugins;

	protected transient Map<String, AbstractSdxpConveyor> reachableDirections;

	/** special instruction with only actions, no directions (!) */
	@RuntimeState
	protected transient SdxpCsActionPointInstruction actionInstruction;
	@RuntimeState
	protected transient Map<String, String> actionResults;
	@RuntimeState
	protected transient SdxpCsActionPointInstructionReply lastActionReply;
	/** cached location mark */
	protected transient String locationMark;
	protected transient Set<AbstractSdxpConveyor> moverOutputs;

	protected transient AbstractSdxpConveyor virtualReportingPoint;

	@RuntimeState
	protected transient List<SdxpCsArea> areaWaitingList;
	protected transient Set<SdxpCsArea> notAllowedAreas;


	@Override
	public boolean readyForInput(Entity input, Item inputItem) {
		// The controller, area and POIINF queue checks only apply to conveyors that can stop;
		// other conveyors go straight to the plugins.
		if (isAbleToStop()) {
			if (!isControllerConnectedAndInitFinished()) return false;
			if (!checkAllowedToEnterArea(inputItem, input)) {
				checkTrackNextItemArriving(input, inputItem, this);
				return false;
			}
			if (pointOfInterest) {
				if (getTelegramQueue(locationMark, SdxpCsFunction.POIINF).isFull()) return false;
			}
		}
		// The first plugin that answers non-null decides, so later plugins and the base class are
		// not asked. The order therefore follows the iteration order of the plugin map.
		for (AbstractCsPlugin plugin : plugins.values()) {
			Boolean ready = plugin.readyForInput(input, inputItem);
			if (ready != null) {
				if (!ready) checkTrackNextItemArriving(input, inputItem, this);
				return ready;
			}
		}
		if (super.readyForInput(input, inputItem)) return true;
		checkTrackNextItemArriving(input, inputItem, this);
		return false;
	}

	public boolean readyForAnyInput(Entity input) {
		if (isAbleToStop()) {
			if (!isControllerConnectedAndInitFinished()) return false;
			if (pointOfInterest) {
				if (getTelegramQueue(locationMark, SdxpCsFunction.POIINF).isFull()) return false;
			}
		}
		for (AbstractCsPlugin plugin : plugins.values()) {
			Boolean ready = plugin.readyForAnyInput(input);
			if (ready != null) return ready;
		}
		return true;
	}

	public void checkTrackNextItemArriving(Entity input, Item inputItem, Entity itemOutput) {
		// Only tracks while this conveyor holds an item that is not leaving in a parallel
		// transfer.
		if (hasItem() && (!parallelTransfer || !inOutputTransfer())) {
			if (isInReportingPointScope()) {
				Item ourItem = getFirstItem();
				// The tag is set only once per item, so it keeps the time the waiting next item
				// was first detected.
				if (!ourItem.hasTag("overflowTimeoutNextLu")) {
					boolean blocking = input.readyForOutput(itemOutput, inputItem);
					// Marks are matched with their quotes so a mark does not match inside a longer
					// one. For example, "A1" does not match inside "A12".
					blocking = blocking || inputItem.getStringTag("occupiedOutputs").contains("\"" + locationMark + "\"");
					// The && binds tighter than ||, so this adds (hasTag && contains) as one more
					// alternative.
					blocking = blocking || inputItem.hasTag("occupiedOutputs") && ourItem.getStringTag("occupiedOutputs").contains("\"" + ourItem.getStringTag("direction") + "\"");
					blocking = blocking || ourItem.hasTag("reportingPointStop") && areaWaitingList != null;
					if (blocking) {
						logInfo(ourItem + ": detect next item " + inputItem + " waiting at " + input);
						ourItem.setLongTag("overflowTimeoutNextLu", core.now());
						// to make sure timeout is tracked
						triggerEntity();
					}
				}
			}
		}
	}

	@Override
	public boolean blockInput(Item item) {
		// A null item passes a null entity to the plugins.
		Entity entity = item == null ? null : item.getEntity();
		for (AbstractCsPlugin plugin : plugins.values()) {
			Boolean block = plugin.blockInput(entity, item);
			if (block != null) return block;
		}
		return super.blockInput(item);
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (isAbleToStop() && !isControllerConnectedAndInitFinished()) return false;
		for (AbstractCsPlugin plugin : plugins.values()) {
			Boolean ready = plugin.readyForOutput(output, item);
			if (ready != null) return ready;
		}
		if (!super.readyForOutput(output, item)) {
			return false;
		}
		// Do not move onto a direction mark while the reporting point's RPLEAV queue for that mark
		// is full.
		if (isAbleToStop() && output instanceof AbstractSdxpConveyor) {
			AbstractSdxpConveyor sdxpOutput = (AbstractSdxpConveyor)output;
			if (sdxpOutput.isDirectionMark()) {
				AbstractSdxpConveyor rp = getReportingPoint(item.getStringTag("reportingPoint"));
				if (rp != null && rp.getTelegramQueue(sdxpOutput.getLocationMark(), SdxpCsFunction.RPLEAV).isFull()) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isOutputCheckApplicable(Item item, AbstractConveyorOutputCheck outputCheck) {
		if (super.isOutputCheckApplicable(item, outputCheck)) {
			// check for future direction if it is an "onRoute" outCheck
			if (!outputCheck.isOnRoute()) return true;

			// An on-route check only applies when its entity is a reachable direction and the item
			// is currently heading to exactly that direction.
			if (reachableDirections.containsKey(outputCheck.getEntityId())) {
				String direction = item.getStringTag("direction");
				if (direction.equals(outputCheck.getEntityId()))
					return true;
			}
		}
		return false;
	}

	@Override
	public void onStartOutput(Entity output, Item item) {
		super.onStartOutput(output, item);
		trackLeaveArea(item, output);
		flowDistributor.trackNextOutput(output, item);
		checkShiftDataToNextConveyorSystem(output, item);
		triggerObservers();
	}

	public void checkShiftDataToNextConveyorSystem(Entity output, Item item) {
		if (controller != null) {
			controller.checkShiftDataToNextConveyorSystem(output, item);
		}
	}

	public void onReportingPointOutput(Entity input, Item item) {
		if (input instanceof AbstractSdxpConveyor) {
			AbstractSdxpConveyor rp = ((AbstractSdxpConveyor)input).getReportingPoint(item.getStringTag("reportingPoint"));
			if (rp != null) {
				logDebug(item.getId() + " leaves scope of RP " + rp.getLocationMark());
				rp.removeInstructions(item);
				// delete the LU data only if the direction mark asks for it
				if (controller != null && dirParam.isDeleteLuData()) {
					logInfo("deleting LU data for " + item.getId());
					controller.removeLuData(item.getId());
				}
			}
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		// A null output means the item is deleted: report it as disappeared and close its
		// reporting point scope here.
		if (output == null) {
			logDebug("deletion of " + item.getId());
			checkSendLoadUnitDisappeared(item);
			onReportingPointOutput(this, item);
		}
		// A null output is never an IDestroyer, so the disappeared message is not sent twice.
		if (output instanceof IDestroyer) {
			checkSendLoadUnitDisappeared(item);
		}
		plugins.values().forEach(a -> a.onOutput(output, item));
		trackFillLevelChanged();
		trackLeaveArea(item, output);
		// delete the LU data in the conveyor system controller
		if (isDeleteConveyorSystemLuDataOnOutput(output)) {
			removeLuDataOnOutput(output, item);
		}
		// An empty mechanical name suppresses the lighthouse occupation message.
		if (controller != null && !mechanicalName.isEmpty()) {
			controller.getLighthouseHelper().sendConveyorOccupation(mechanicalName, getItemCount(true), "");
		}
	}

	public void removeLuDataOnOutput(Entity output, Item item) {
		if (controller != null) {
			logInfo("delete LU data for LU " + item.getId() + " in conveyor system " + controller.getAliasId() + " after move to " + output);
			controller.removeLuData(item.getId());
		}
	}

	public SdxpConveyorController getSdxpController(Entity other) {
		if (other instanceof AbstractSdxpConveyor) {
			return ((AbstractSdxpConveyor)other).getController();
		}
		return null;
	}

	public boolean isDeleteConveyorSystemLuDataOnOutput(Entity output) {
		// output is a not controlled output
		if (output == null || output instanceof AbstractSRM2 || output instanceof PalletEMSVehicle ||
				output instanceof BinConveyor || output instanceof ITT08xxSingleOrMultiPlaceConveyor ||
				output instanceof CubyTransferPoint || output instanceof BinFlexiShuttleTransferConveyor ||
				output instanceof IDestroyer) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param item to check
	 * @return true, if a direction change is allowed, if the item is not already moving to an output
	 */
	public boolean canChangeDirection(Item item) {
		// A moving item is already committed to an output, and with no item there is nothing to
		// redirect.
		if (item == null || item.isMoving()) return false;
		return true;
	}

	@Override
	public void onTrigger(Entity from) {
		Item item = null;
		// This is reset on every trigger. If it is still null at the end, no area waiting list is
		// touched.
		notAllowedAreas = null;
		if (!isError()) {
			item = getFirstItem();
			if (item != null && isInReportingPointScope()) {
				if (canChangeDirection(item)) {
					AbstractSdxpConveyor rp = getReportingPoint(item.getStringTag("reportingPoint"));
					if (rp != null) {
						// Directions are only decided at a reporting point or a decision point;
						// elsewhere the item keeps its current direction.
						if (reportingPoint || isDecisionPoint(item)) {
							if (checkErrorDirectionCase(item, rp)) {
								// error direction handled: nothing more to do
							} else if (checkWaitForInstruction(item, rp)) {
								// nothing to do, waiting for new instructions
							} else {
								// Cleared before the direction checks so occupied outputs from an
								// earlier trigger do not carry over.
								item.delTag("occupiedOutputs");
								checkTargetDirection(item, rp);
								checkFallbackDirection(item, rp);

								if (isDebugLog() && item.hasTag("occupiedOutputs")) {
									logDebug(item.getId() + ": occupied/error outputs: " + item.getStringTag("occupiedOutputs"));
								}
							}
						} else {
							logDebug(item.getId() + ": continue on to direction " + item.getStringTag("direction"));
						}
					} else {
						checkFallbackDirection(item, rp);
					}
				}
				onTriggerActionsForItem(item);
			}
			onTriggerActionWithoutItem();
		}
		// A plugin returning false stops the base trigger and all later steps, since the conveyor
		// might be moving now.
		if (!onTriggerPlugins(from)) return;
		super.onTrigger(from);
		if (item != null && !item.isMoving()) {
			checkTriggerMoverOutputs(from);
			if (isInReportingPointScope() && !item.hasTag("reportingPointStop")) {
				String direction = item.getStringTag("direction");
				// The stop mark is set once per item and not for an empty or "moveOn" direction.
				if (!direction.isEmpty() && ! "moveOn".equals(direction)) {
					// mark the time the item stopped
					item.setLongTag("reportingPointStop", core.now());
					if (isDebugLog()) {
						logDebug(item + ": set stop mark " + core.now());
					}
				}
			}
			// add the item to the waiting list of the areas, that currently
			// do not allow more capacity
			if (notAllowedAreas != null) {
				// An item already listed in an area is not added again; the area maps it to the
				// conveyor that holds it.
				areaWaitingList = new ArrayList<SdxpCsArea>(notAllowedAreas);
				for (final SdxpCsArea area : notAllowedAreas) {
					if (!area.getWaitingList().containsKey(item)) {
						area.getWaitingList().put(item, this);
						logDebug("item " + item.getId() + " must wait for capacity in area " + area.getAreaName());
					}
				}
			}
		}
	}

	public void checkTriggerMoverOutputs(Entity from) {
		if (!moverOutputs.isEmpty()) {
			// A copy is used so moverOutputs stays unchanged. The triggering conveyor and its
			// multi-place partner are skipped so they are not triggered back.
			final Set<AbstractSdxpConveyor> toTrigger = new HashSet<>(moverOutputs);
			if (toTrigger.remove(from)) {
				// The cast holds because remove only succeeds if from is an element of the set.
				final AbstractCsMoverPlugin moverPlugin = ((AbstractSdxpConveyor)from).getMoverPlugin();
				if (moverPlugin instanceof AbstractCsMultiPlaceMoverPlugin) {
					// the other conveyor of the multi place mover is not triggered either
					final AbstractSdxpConveyor other = ((AbstractCsMultiPlaceMoverPlugin)moverPlugin).getOtherConveyor();
					if (other != null) {
						toTrigger.remove(other);
					}
				}
			}
			if (!toTrigger.isEmpty()) {
				// not just current or forced output, but ALL if not triggered yet
				triggerEntities(false, toTrigger);
			}
		}
	}

	public boolean onTriggerPlugins(Entity from) {
		for (final AbstractCsPlugin plugin : plugins.values()) {
			if (!plugin.onTrigger(from)) {
				// do not continue - conveyor might be moving now
				return false;
			}
		}
		return true;
	}

	public void onTriggerActionsForItem(Item item) {
		// item action (e.g. tagging)
		AbstractSdxpConveyor rp = getReportingPoint(item.getStringTag("reportingPoint"));
		if (rp != null) {
			final SdxpCsRpInstructionStructure instr = rp.getInstructions(item);
			if (instr != null) {
				// Iterates over a copy because removeAction changes the list. If a plugin returns
				// false, that action and all later ones stay for the next trigger.
				for (final SdxpCsActionStructure action : new ArrayList<>(instr.getActions())) {
					AbstractCsAction plugin = getActionPlugin(action.getAction());
					if (plugin != null) {
						if (!plugin.onTriggerForItem(item, action, instr)) return;
						instr.removeAction(action);

						// A failed action at a reporting point drops the remaining directions, so
						// the check below requests a new route.
						if (reportingPoint && !instr.getDirectionMarks().isEmpty()
								&& "fail".equals(getActionResult(action.getAction(), item))) {
							// remove directions at RP to search a new route
							logInfo(item.getId() + ": action " + action.getAction() + " at RP failed: will need new RPINFO: reset instruction directions");
							instr.setDirectionsMarks(null);
							item.delTag("direction");
						}
					}
				}
				// No directions are left, so the instructions are dropped and a fresh RPINFO is
				// sent.
				if (reportingPoint && instr.getDirectionMarks().isEmpty()) {
					// at a reporting point with no directions left -> search a new route
					removeInstructions(item);
					logInfo("send new RPINFO for " + item.getId() + ": current instructions have no directions and no actions left");
					sendReportingPointInfo(item, null, false);

					// remove route finding reason
					item.delTag("dirReason");
				}
			}
		}
	}

	public void onTriggerActionWithoutItem() {
		if (actionInstruction != null) {
			for (final SdxpCsActionStructure action : new ArrayList<>(actionInstruction.getActions())) {
				AbstractCsAction plugin = getActionPlugin(action.getAction());
				if (plugin != null) {
					if (!plugin.onTriggerWithoutItem(action, actionInstruction)) return;
					actionInstruction.removeAction(action);
				}
			}
			// The APIREP reply is only sent once every action has finished. Clearing the
			// instruction afterwards makes sure it is sent once.
			if (actionInstruction.getActions().isEmpty()) {
				logInfo("all actions finished: send APIREP reply for " + JsonUtils.toJsonString(actionInstruction));
				lastActionReply = createActionPointInstructionReply();
				sendTelegram(lastActionReply, tcpConnection);
				actionInstruction = null;
				actionResults = null;
			}
		}
	}

	/**
	 * @param item to check
	 * @return true if the item follows the error or the unknown direction
	 */
	public boolean isFollowingErrorOrUnknownDirection(Item item) {
		String directionReason = item.getStringTag("dirReason");
		return "errDir".equals(directionReason) || "unknownDir".equals(directionReason);
	}

	public boolean isFollowingErrorDirection(Item item) {
		String directionReason = item.getStringTag("dirReason");
		return "errDir".equals(directionReason);
	}

	/**
	 * get the error direction if the item has an error which should allow taking it
	 * @return error direction, if an error occured
	 */
	public String getApplicableErrorDirection(Item item) {
		// An error direction needs three things: a configured mark, an LU error that is not
		// ignored, and an output that can reach the mark.
		String errorDir = rpParam.getErrorDirectionMark();
		if (errorDir != null && !errorDir.isEmpty()) {
			SdxpCsLuInfoStructure luInfo = getLuInformation(item.getId());
			if (hasErrorExcludingIgnored(luInfo)) {
				for (Entity output : outputs) {
					if (hasReachableDirection(output, errorDir)) {
						return errorDir;
					}
				}
			}
		}
		return null;
	}

	public boolean checkErrorDirectionCase(Item item, AbstractSdxpConveyor rp) {
		String directionReason = item.getStringTag("dirReason");
		// Once an item follows the error direction, it is not evaluated again.
		if ("errDir".equals(directionReason)) {
			// there is already an error direction: continue with it
		} else {
			String errorDir = null;
			if ((errorDir = rp.getApplicableErrorDirection(item)) != null) {
				// There is an error, do not use default/mfs2/ctrl2 direction
				logDebug(item.getId() + ": error detected: use error direction: " + errorDir);
				item.setStringTag("direction", errorDir);
				item.setStringTag("dirReason", "errDir");
			} else {
				return false;
			}
		}
		return true;
	}

	public boolean hasErrorExcludingIgnored(SdxpCsLuInfoStructure info) {
		if (info != null && info.getLuErrors() != null) {
			for (final CsItemError luError : CsItemError.values()) {
				if (Boolean.TRUE.equals(luError.getter.apply(info.getLuErrors()))) {
					// An empty ignore list means every set error counts.
					if (rpParam.getIgnoreErrors().isEmpty()
							|| !rpParam.getIgnoreErrors().contains(luError.getName())) {
						return true;
					} else {
						logDebug("ignore error: " + luError.getName());
					}
				}
			}
			// check for project specific errors
			final Map<String, Boolean> projectErrors = info.getLuErrors().getProjectErrors();
			if (projectErrors != null) {
				for (final String prjErrorKey : projectErrors.keySet()) {
					if (Boolean.TRUE.equals(projectErrors.get(prjErrorKey))) {
						if (!rpParam.getIgnoreErrors().isEmpty()
								&& rpParam.getIgnoreErrors().contains(prjErrorKey)) {
							logDebug("ignore project error: " + prjErrorKey);
						} else {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public boolean checkWaitForInstruction(Item item, AbstractSdxpConveyor rp) {
		SdxpCsRpInstructionStructure instr = rp.getInstructions(item);
		// use first pre-instruction, if there is no real instruction
		if (instr == null || rp == virtualReportingPoint) {
			SdxpCsPreInstructionStructure preInstr = rp.getFirstPreInstruction(item);
			if (preInstr != null && rp.getLocationMark().equals(preInstr.getReportingPointMark())) {
				logDebug(item.getId() + ": use pre-intructions: " + JsonUtils.toJsonString(preInstr));
				rp.setInstructions(item, preInstr);
				instr = preInstr;
				item.setStringTag("dirReason", "pre");
				removeFirstPreInstruction(item, rp.getLocationMark());
			}
		}

		// The conveyor waits only in two cases: there is no instruction and no fallback marks for
		// the item's kind (unknown or MFS default), or there is an instruction without directions.
		boolean waitIfPossible = false;
		if (instr == null) {
			if (SdxpUtils.isUnknown(item)) {
				if (rp.getRpParam().getUnknownDirectionMarks().isEmpty()) {
					waitIfPossible = true;
				}
			} else {
				if (rp.getRpParam().getMfsDefaultDirectionMarks().isEmpty()) {
					waitIfPossible = true;
				}
			}
		} else if (instr.getDirectionMarks().isEmpty()) {
			// no directions -> wait for instructions
			waitIfPossible = true;
		}
		// Waiting also requires a stoppable conveyor at a reporting point whose parameters do not
		// say move on.
		if (waitIfPossible && isAbleToStop() && reportingPoint
				&& !rp.getRpParam().isMoveOn()) { // stop if not going on!
			return true;
		}
		return false;
	}

	/**
	 * check LU limits or negative LU length/width/height
	 * @param item to detect error for
	 * @param errorName of the error
	 * @param luErrors to put the errors into
	 * @param limits to check
	 * @param luInfo with the dimensions
	 * @return if an error was detected
	 */
	public boolean detectLuDimensionError(Item item, String errorName, SdxpCsLuErrorStructure luErrors, SdxpCsLuLimitStructure limits, SdxpCsLuInfoStructure luInfo) {
		// An unknown error name is logged and treated as no error.
		CsItemError csError = CsItemError.get(errorName);
		if (csError == null) {
			logError("unknown error to check for: " + errorName);
			return false;
		}
		Integer dimension = csError.dimensionGetter.apply(luInfo);
		if (dimension != null) {
			// The checks run in order: negative, then minimum, then maximum. Only the first
			// failing check sets its flag. For example, 1200 with a maximum of 1000 flags the
			// error; with no maximum it passes.
			if (dimension < 0) {
				logInfo(item.getId() + ": detected error: " + errorName + ": " + dimension + " < 0");
				csError.setter.accept(luErrors, true);
				return true;
			}
			if (limits != null) {
				Integer min = (Integer) csError.getMinLimitGetter().apply(limits);
				if (min != null && dimension < min) {
					logInfo(item.getId() + ": detected error: " + errorName + ": " + dimension + " < minimum " + min);
					csError.setter.accept(luErrors, true);
					return true;
				}
				Integer max = (Integer) csError.getMaxLimitGetter().apply(limits);
				if (max != null && dimension > max) {
					logInfo(item.getId() + ": detected error: " + errorName + ": " + dimension + " > maximum " + max);
					csError.setter.accept(luErrors, true);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * reset error for LU, if it is set
	 * @return if the error had to be reset
	 */
	public boolean resetLuError(Item item, String errorName, SdxpCsLuErrorStructure luErrors) {
		// Returns true only when the flag was set and has now been cleared.
		CsItemError csError = CsItemError.get(errorName);
		if (csError == null) {
			logError("unknown error to reset: " + errorName);
		} else if (Boolean.TRUE.equals(csError.getter.apply(luErrors))) {
			logDebug(item.getId() + ": reset error: " + errorName);
			csError.setter.accept(luErrors, false);
			return true;
		}
		return false;
	}
}
