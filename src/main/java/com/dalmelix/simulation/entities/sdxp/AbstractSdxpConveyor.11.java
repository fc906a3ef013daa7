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
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@JsonIgnoreProperties("luIdChangePossible")
public abstract class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "merge", serializeIf = "hasFlowMerge")
	protected CsFlowMerge flowMerge;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP ReportingPoint", tooltip = "is this conveyor a ReportingPoint?")
	protected boolean reportingPoint;
	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP PointOfInterest", tooltip = "is this conveyor a PointOfInterest?")
	protected boolean pointOfInterest;
	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Fill Level", serializeIf = "hasFillLevelParam")
	protected CsFillLevelParam fillLevelParam;

	protected transient SdxpConveyorController controller;
	protected transient List<SdxpCsArea> areas;
	
	protected transient Map<String, AbstractCsPlugin> plugins;
	
	@RuntimeState
	protected transient Map<String, SdxpCsRpInstructionStructure> instructions;

	protected transient boolean actionPoint;

	
	@RuntimeState
	protected transient Map<String, String> actionResults;
	
	protected transient String locationMark;
	
	@RuntimeState
	protected transient CsFillLevelInfo fillLevel;
	
	@RuntimeState
	protected transient boolean fillLevelPossiblyChanged;
	
	protected transient SdxpCsLuErrorStructure forcedErrors;
	protected transient boolean forcedScannerError;
	protected transient boolean forcedFurtherIdsError;

	protected transient Map<String, String> forcedActionResult;
	protected transient Map<String, Integer> forcedLuDimension;
	
	protected transient AbstractSdxpConveyor master;
	protected transient LinkedList<AbstractSdxpConveyor> slaves;
	
	protected transient AbstractSdxpConveyor moverOutput;
	protected transient Set<AbstractSdxpConveyor> moverOutputs;
	
	protected transient AbstractSdxpConveyor virtualReportingPoint;
	protected transient SdxpCsArea virtualReportingPointArea;
	protected transient AbstractSdxpConveyor virtualReportingPointLoopDirection;
	
	@RuntimeState
	protected transient List<SdxpCsArea> areaWaitingList;
	
	protected transient Set<SdxpCsArea> notAllowedAreas;
	
	/**
	 * Only plugins that are actions; plugins must be initialised before this is called.
	 */
	public Set<AbstractCsAction> getActions() {
		return plugins.values().stream()
			.filter(AbstractCsAction.class::isInstance)
			.map(AbstractCsAction.class::cast)
			.collect(Collectors.toSet());
	}
	
	protected Set<String> getActionsForReportingPointHere() {
		return getActions().stream().filter(AbstractCsAction::isRpInfoReply).map(AbstractCsPlugin::getName).collect(Collectors.toSet());
	}
	
	protected Set<String> getActionsForActionPointHere() {
		return getActions().stream().filter(AbstractCsAction::isApInstruction).map(AbstractCsPlugin::getName).collect(Collectors.toSet());
	}
	
	public boolean isActionPoint() {
		return actionPoint;
	}
	
	/**
	 * Reads the result stored on the item's "actRes" tag, not this conveyor's actionResults. Null
	 * when the item, the tag or the entry is missing.
	 */
	public String getActionResult(String actionName, Item item) {
		if (item != null) {
			Map<String, String> results = item.getJsonMapTag("actRes");
			if (results != null) {
				return results.get(actionName);
			}
		}
		return null;
	}
	
	public Map<String, String> getOrCreateActionResults() {
		if (actionResults == null) {
			actionResults = new HashMap<>();
		}
		return actionResults;
	}
	
	public Map<String, AbstractCsPlugin> getPlugins() {
		return plugins;
	}
	
	/**
	 * A plugin with a name already present replaces the earlier one after the warning.
	 */
	public void addPlugin(AbstractCsPlugin plugin) {
		if (plugins.containsKey(plugin.getName())) {
			logWarn("duplicate plugin added: " + JsonUtils.toJsonString(plugin));
		}
		plugins.put(plugin.getName(), plugin);
	}

	public SdxpCsLuErrorStructure getForcedErrors() {
		return forcedErrors;
	}
	
	public void setForcedErrors(SdxpCsLuErrorStructure forcedErrors) {
		this.forcedErrors = forcedErrors;
	}
	
	public boolean isForcedScannerError() {
		return forcedScannerError;
	}
	
	public void setForcedScannerError(boolean forcedScannerError) {
		this.forcedScannerError = forcedScannerError;
	}
	
	public boolean isForcedFurtherIdsError() {
		return forcedFurtherIdsError;
	}
	
	public void setForcedFurtherIdsError(boolean forcedFurtherIdsError) {
		this.forcedFurtherIdsError = forcedFurtherIdsError;
	}
	
	/**
	 * A missing flag in the forced error structure counts as no error.
	 */
	public boolean isForcedDuplicateBarcodeError() {
		return forcedErrors != null && Boolean.TRUE.equals(forcedErrors.getDuplicateLuIdentifierError());
	}
	
	public boolean isForcedBarcodeMismatchError() {
		return forcedErrors != null && Boolean.TRUE.equals(forcedErrors.getBarcodeMismatch());
	}
	
	public Map<String, String> getForcedActionResult() {
		return forcedActionResult;
	}

	public void setForcedActionResult(Map<String, String> forcedActionResult) {
		this.forcedActionResult = forcedActionResult;
	}

	public Map<String, Integer> getForcedLuDimension() {
		return forcedLuDimension;
	}

	public void setForcedLuDimension(Map<String, Integer> forcedLuDimension) {
		this.forcedLuDimension = forcedLuDimension;
	}

	public AbstractSdxpConveyor getMaster() {
		return master;
	}
	
	public void setMaster(AbstractSdxpConveyor master) {
		this.master = master;
	}
	
	public LinkedList<AbstractSdxpConveyor> getSlaves() {
		return slaves;
	}
	
	
	/**
	 * Returns the first direction mark slave in list order, or null if there is none.
	 */
	public AbstractSdxpConveyor getDirectionMarkSlave() {
		if(slaves != null) {
			for(AbstractSdxpConveyor slave : slaves) {
				if(slave.isDirectionMark()) {
					return slave;
				}
			}			
		}
		return null;
	}
	
	
	public Collection<Entity> getConveyorLocationOutputs() {
		return getConveyorLocationOutputs(false);
	}
	
	public Collection<Entity> getConveyorLocationOutputs(boolean withAnonymous) {
		return getConveyorLocationOutputs(new HashSet<>(), withAnonymous);
	}
	
	/**
	 * Walks the output graph until it reaches conveyors that count as locations. The checked id
	 * set is shared across the recursion, so each output is visited once and cyclic layouts end.
	 */
	protected Collection<Entity> getConveyorLocationOutputs(Set<String> checked, boolean withAnonymous) {
		Set<Entity> result = new HashSet<>();
		Set<Entity> outputsToCheck = new HashSet<>();
		// With a virtual reporting point area, the plain outputs are not used; only outputs
		// leaving the area, the loop direction or the virtual reporting point itself count.
		if(virtualReportingPointArea != null) {
			if (reportingPoint) {
				if(virtualReportingPointLoopDirection != null) {
					result.add(virtualReportingPointLoopDirection);
				} 
				// collect the outputs that lead out of the virtual rp area
				List<Entity> entities = core.getEntityGroup(virtualReportingPointArea.getAreaName()).getEntitiesRecursively();
				for(Entity entity : entities) {
					entity.getOutputs().forEach(o -> {
						if(!entities.contains(o)) {
							outputsToCheck.add(o);
						}
					});
				}
			} else if(!pointOfInterest) {
				// neither rp nor poi: the virtual reporting point is the location output
				result.add(virtualReportingPoint);
			}
		} else {
			outputsToCheck.addAll(outputs);
		}
		outputsToCheck.forEach(o -> {
			if(!checked.contains(o.getId())) {
				checked.add(o.getId());
				if(o instanceof AbstractSdxpConveyor) {
					AbstractSdxpConveyor output = (AbstractSdxpConveyor) o;
					// Slaves are always looked through, even with a complete alias id, because
					// their location is taken from where they lead.
					if(output.getMaster() != null) {
						// slave, check its location outputs recursively
						result.addAll(output.getConveyorLocationOutputs(checked, withAnonymous));
					} else if(output.hasCompleteAliasId() || withAnonymous) {
						// location outputs found
						result.add(output);
					} else {
						// check recursively for location outputs
						result.addAll(output.getConveyorLocationOutputs(checked, withAnonymous));
					}
				} else {
					// Entities that are not SDXP conveyors end the search and are returned as they
					// are.
					result.add(o);
				}
			}
		});
		return result;
	}
	
	public void setMoverOutput(AbstractSdxpConveyor moverOutput) {
		this.moverOutput = moverOutput;
	}

	public AbstractSdxpConveyor getMoverOutput() {
		return moverOutput;
	}
	
	public void registerMoverOutput(AbstractSdxpConveyor output) {
		moverOutputs.add(output);
	}
	
	public void trackFillLevelChanged() {
		// The flag is set only for conveyors with fill level info whose parameters ask for sending
		// on any change. Areas are notified either way.
		if(fillLevel != null && fillLevelParam.isSendOnAnyChange()) {
			fillLevelPossiblyChanged = true;
		}
		if(controller != null && areas != null && !areas.isEmpty()) {
			for(SdxpCsArea area : areas) {
				controller.trackFillLevelChanged(area);
			}			
		}
	}
	
	public void trackEnterArea(Item item, Entity input) {
		if(controller != null && areas != null && !areas.isEmpty()) {
			for(SdxpCsArea area : areas) {
				controller.trackEnterArea(area, item, this, input);
			}			
		}
	}

	public void trackLeaveArea(Item item, Entity output) {
		if(controller != null && areas != null && !areas.isEmpty()) {
			for(SdxpCsArea area : areas) {
				controller.trackLeaveArea(area, item, output);
			}			
		}
		// The item leaves every area waiting list it was put on, and the list is cleared so the
		// next item starts with none.
		if(areaWaitingList != null) {
			for(SdxpCsArea area : areaWaitingList) {
				area.getWaitingList().remove(item);
			}						
			areaWaitingList = null;
		}
	}
	
	/**
	 * Moves all per-LU data from the old to the new identifier. Data already held under the new id
	 * is dropped first, then the old data is copied over, then the old entry is removed.
	 */
	public void trackLuIdentifierChanged(Item item, String oldLuId, String newLuId) {
		// A pending instruction stays with the LU under its new key; nothing is added when none
		// existed.
		SdxpCsRpInstructionStructure instr = instructions.remove(oldLuId);
		if (instr != null) {
			instructions.put(newLuId, instr);
		}
		if(controller != null) {
			controller.removeLuData(newLuId);
			controller.trackLuInformation(newLuId, controller.getLuInformation(oldLuId), null);
			controller.trackPreInstructions(newLuId, controller.getPreInstructions(oldLuId), null);
			controller.removeLuData(oldLuId);
		}

	}

	public boolean checkAllowedToEnterArea(Item item, Entity input) {
		return checkAllowedToEnterArea(item, input, false);
	}
	
	/**
	 * True when there is no controller or no areas. Otherwise stops at the first area that
	 * refuses, so later areas are not checked.
	 */
	protected boolean checkAllowedToEnterArea(Item item, Entity input, boolean occupiedCheck) {
		if(controller != null && areas != null && !areas.isEmpty()) {
			for(SdxpCsArea area : areas) {
				if(!controller.checkAllowedToEnterArea(area, item, this, input, occupiedCheck)) {
					return false;
				}
			}			
		}
		return true;
	}

	public void trackNotAllowedToEnterArea(SdxpCsArea area, Item item) {
		// Recorded only while the item is on this conveyor; calls for items elsewhere are ignored.
		if(this == item.getEntity()) {
			if(notAllowedAreas == null) {
				notAllowedAreas = new HashSet<>();
			}
			notAllowedAreas.add(area);
		}
	}
	
	
	/**
	 * Items allowed into all areas come before items that would be refused. Ties, including both
	 * refused, fall back to the flow merge order, so flowMerge must be set when items are
	 * compared.
	 */
	@Override
	public int comparePriority(Item item1, Item item2) {
		boolean allowed1 = checkAllowedToEnterArea(item1, item1.getEntity());
		boolean allowed2 = checkAllowedToEnterArea(item2, item2.getEntity());
		if(allowed1 && !allowed2) {
			return -1;
		} else if(allowed2 && !allowed1) {
			return 1;
		} else {
			return flowMerge.compareInputPriority(item1, item2);
		}
	}

	
	@Override
	public String toString() {
		return id + " (" + locationMark + ")";
	}

}
