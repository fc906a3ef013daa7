package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;
import com.dalmelix.simulation.entities.ITT08xxSingleOrMultiPlaceConveyor;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base class for Conveyors, or components in general that perform SDXP
 */
@JsonIgnoreProperties({"luIdChangePossible"})
public abstract class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {

	/**
	 * the configured conveyor system
	 */
	@StringProperty(category = "SDXP Conveyor", tooltip = "conveyor system identifier, e.g. F01 or C02")
	protected String conveyorSystem;
	/**
	 * the function point, e.g. transfer number or other unique identifying number of the conveyor in its conveyor system
	 */
	@StringProperty(category = "SDXP Conveyor", key = "functionPoint", allowEmpty = false,
			tooltip = "function point, e.g. conveyor number.<br>typically a number but may be alphanumeric for project-specific purposes")
	@JsonAlias("functionPointNumber")
	protected String functionPoint;

	// Transient, so this is never written. Old JSON under "functionPointNumber" is read into
	// functionPoint through the alias, and only the deprecated setter assigns this field.
	@Deprecated // functionPointNumber replaced with functionPoint - deserialization alias 'functionPointNumber' is set on functionPoint
	protected transient int functionPointNumber;

	/**
	 * the function point position, replaces the int functionPointPosition field
	 */
	@StringProperty(category = "SDXP Conveyor", key = "functionPointPosition",
			tooltip = "function point position.<br>typically a number but may be alphanumeric (or empty) for project-specific purposes")
	@JsonAlias("functionPointPosition")
	@JsonInclude(value = JsonInclude.Include.ALWAYS)
	protected String functionPointPos;

	// Same for the position: "functionPointPosition" in old JSON lands in functionPointPos.
	@Deprecated // functionPointPosition replaced with functionPointPos - deserialization alias 'functionPointPosition' is set on functionPointPos
	protected transient int functionPointPosition;

	/**
	 * defines if this conveyor is allowed to stop. Defaults to true.
	 * */
	@BooleanProperty(category = "SDXP Conveyor", tooltip = "is the SOC able to stop this conveyor, i.e. is it possible to stop items here?")
	protected boolean ableToStop = true;

	/**
	 * defines whether the SOC tracks the LU id from the previous conveyor
	 * */
	@BooleanProperty(category = "SDXP Conveyor", tooltip = "does the SOC track LU id (barcode) from the previous conveyor?<br>Tracking is implicit within the scope of reporting points.")
	protected boolean luIdTracking;

	// Written only when hasFlowDistributor holds, i.e. a mode or project logic is configured.
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	@EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "distributor", serializeIf = "hasFlowDistributor")
	protected CsFlowDistributor flowDistributor;

	// Written only when the merge has a mode.
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	@EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "merge", serializeIf = "hasFlowMerge")
	protected CsFlowMerge flowMerge;

	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	@ListProperty(category = "SDXP Conveyor", clazz = CsActionGenericProcess.class,
			tooltip = "list of simple actions defined for this conveyor")
	protected List<CsActionGenericProcess> simpleActions;

	/** boolean flag if this conveyor is a ReportingPoint */
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP ReportingPoint", tooltip = "is this conveyor a ReportingPoint?")
	protected boolean reportingPoint;
	@StashProperty
	@EmbeddedProperties(key = "RP", category = "SDXP ReportingPoint", serializeIf = "isReportingPoint")
	protected CsReportingPointParam rpParam;
	/** boolean flag if this conveyor is a PointOfInterest */
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP PointOfInterest", tooltip = "is this conveyor a PointOfInterest?")
	protected boolean pointOfInterest;
	@StashProperty
	@EmbeddedProperties(key = "POI", category = "SDXP PointOfInterest", serializeIf = "isPointOfInterest")
	protected CsPointOfInterestParam poiParam;
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP DirectionMark")
	@PropertyTooltip("is this conveyor a DirectionMark (possible direction/target at a ReportingPoint)?")
	protected boolean directionMark;
	@StashProperty
	@EmbeddedProperties(key = "DIR", category = "SDXP DirectionMark", serializeIf = "isDirectionMark")
	protected CsDirectionParam dirParam;
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP CommunicationPoint", serializeIf = "isCommunicationPointOrDirectionMark")
	protected CsCommunicationPointParam commPointParam;
	@StashProperty
	@EmbeddedProperties(key = "SP", category = "SDXP Segment / TransferPoint", nullable = true)
	protected CsSegmentParam segParam;

	// Written only when a count or free capacity is provided.
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Fill Level", serializeIf = "hasFillLevelParam")
	protected CsFillLevelParam fillLevelParam;

	/**
	 * sensor entities at this conveyor
	 */
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	@EmbeddedProperties(category = "SDXP Conveyor Sensors", key = "_")
	protected CsSensors sensors;

	// Null until a controller is assigned; lookups that go through it return null until then.
	protected transient SdxpConveyorController controller;

	/**
	 * mapping of (virtual) direction names to destination conveyors
	 */
	protected transient Map<String, AbstractSdxpConveyor> reachableDirections;
	/**
	 * reachable direction names, keyed by input conveyor id
	 */
	protected transient Map<String, Set<String>> reachableDirectionsByInput;

	/**
	 * cache of ReportingPoint conveyors in scope
	 */
	protected transient Map<String, AbstractSdxpConveyor> reportingPoints;

	/** container for instructions: key represents Item id */
	@RuntimeState
	protected transient Map<String, SdxpCsRpInstructionStructure> instructions;

	/**
	 * the optional conveyor defined entity name
	 */
	protected transient String locationMark;
	/**
	 * slave conveyors
	 */
	protected transient LinkedList<AbstractSdxpConveyor> slaves;

	protected transient AbstractSdxpConveyor virtualReportingPoint;
	protected transient SdxpCsArea virtualReportingPointArea;
	protected transient AbstractSdxpConveyor virtualReportingPointLoopDirection;

	// Keyed by item id; returns null when no instruction is stored for the item.
	public SdxpCsRpInstructionStructure getInstructions(Item item) {
		return instructions.get(item.getId());
	}

	// Dimension errors are checked against the LU limits before storing. Returns the instruction
	// previously held for the item.
	public SdxpCsRpInstructionStructure setInstructions(Item item, SdxpCsRpInstructionStructure instr) {
		if (instr != null && instr.getLuLimits() != null) {
			detectDimensionErrorsFromInstructionsLuLimits(item, instr);
		}
		return instructions.put(item.getId(), instr);
	}

	public void removeInstructions(Item item) {
		instructions.remove(item.getId());
	}

	/**
	 * @return true if the entity tracks the LU id (LU id tracking, PointOfInterest or ReportingPoint scope)
	 */
	public boolean isDataTracking() {
		return luIdTracking || pointOfInterest || isInReportingPointScope();
	}

	/**
	 * @return true if the entity detects the LU id by its sensors or tracks it
	 */
	public boolean hasDataForTracking() {
		// sensors must be non-null here.
		return sensors.isIdDetection() || isDataTracking();
	}

	public boolean hasDataForTracking(Entity input) {
		if (input instanceof AbstractSdxpConveyor) {
			return ((AbstractSdxpConveyor) input).hasDataForTracking();
		}
		// ITT08xx and shuttle transfer inputs always count as providing tracking data
		return input instanceof ITT08xxSingleOrMultiPlaceConveyor || input instanceof BinFlexiShuttleTransferConveyor;
	}

	// A link is solid when this conveyor reads the ID itself, or when it tracks IDs and the input
	// supplies them; otherwise it is drawn dashed.
	@Override
	public boolean isDashedLink(Entity input) {
		// if conveyor can read ID, link solid
		if (sensors.isIdDetection()) {
			return false;
		}
		// if id is tracked and input provides data, link solid
		if (isDataTracking() && hasDataForTracking(input)) {
			return false;
		}
		return true;
	}

	/**
	 * @return true if this conveyor is within reporting point scope
	 */
	public boolean isInReportingPointScope() {
		// An empty cache means no scope, the same as a cache that was never built.
		return reportingPoints != null && !reportingPoints.isEmpty();
	}

	public boolean isInReportingPointScope(String rpMark) {
		return reportingPoints != null && reportingPoints.containsKey(rpMark);
	}

	// Once the scope cache exists it is authoritative: a miss returns null without asking the
	// controller. The controller lookup applies only while the cache is null.
	public AbstractSdxpConveyor getReportingPoint(String rpMark) {
		if (rpMark == null || rpMark.isEmpty()) {
			return null;
		}
		if (reportingPoints != null) {
			return reportingPoints.get(rpMark);
		}
		if (controller != null) {
			AbstractSdxpConveyor conveyor = controller.getConveyor(rpMark);
			// check if name matches, but entity is no RP (e.g. used as POI) - in this case return null
			if (conveyor != null && conveyor.isReportingPoint()) {
				return conveyor;
			}
		}
		return null;
	}

	public Set<AbstractSdxpConveyor> getReportingPointsWithDirection() {
		if (!directionMark) {
			return Collections.emptySet();
		}
		// The Set removes duplicates when several inputs share a ReportingPoint. The result is the
		// same as getDirectionReportingPoints.
		return inputs.stream().filter(AbstractSdxpConveyor.class::isInstance).map(AbstractSdxpConveyor.class::cast)
				.flatMap(c -> c.getReportingPointsInScope().stream()).collect(Collectors.toSet());
	}

	public Collection<AbstractSdxpConveyor> getReportingPointsInScope() {
		return reportingPoints == null ? Collections.emptySet() : reportingPoints.values();
	}

	public AbstractSdxpConveyor getCommunicationPoint(String commPointMark) {
		if (commPointMark == null || commPointMark.isEmpty() || controller == null) {
			return null;
		}
		var conveyor = controller.getConveyor(commPointMark);
		if (conveyor != null && conveyor.isCommunicationPoint()) {
			return conveyor;
		}
		return null;
	}

	public boolean isInReportingPointScope(Entity otherEntity, String rpMark) {
		if (otherEntity instanceof AbstractSdxpConveyor) {
			return ((AbstractSdxpConveyor) otherEntity).isInReportingPointScope(rpMark);
		} else {
			return false;
		}
	}

	public boolean isInReportingPointScope(Entity otherEntity) {
		if (otherEntity instanceof AbstractSdxpConveyor) {
			return ((AbstractSdxpConveyor) otherEntity).isInReportingPointScope();
		} else {
			return false;
		}
	}

	// Depends only on the output count; the item is not consulted.
	public boolean isDecisionPoint(Item item) {
		return outputs.size() > 1;
	}

	/**
	 * check conditions and return RP for Direction marker
	 *
	 * @return the ReportingPoints in scope of the inputs if conveyor is a direction mark, otherwise an empty set
	 */
	public Set<AbstractSdxpConveyor> getDirectionReportingPoints() {
		if (!directionMark) {
			return Collections.emptySet();
		}
		return inputs.stream().filter(AbstractSdxpConveyor.class::isInstance).map(AbstractSdxpConveyor.class::cast)
				.flatMap(c -> c.getReportingPointsInScope().stream()).collect(Collectors.toSet());
	}

	public Map<String, AbstractSdxpConveyor> getReachableDirections() {
		return reachableDirections;
	}

	public Map<String, Set<String>> getReachableDirectionsByInput() {
		return reachableDirectionsByInput;
	}

	public String[] getDirectionMarkAllowedValues() {
		// return keys of reachable directions map
		if (reachableDirections != null && !reachableDirections.isEmpty()) {
			return reachableDirections.keySet().toArray(new String[0]);
		}
		// Returns null rather than an empty array when no directions are known.
		return null;
	}

	public String[] getSegmentPointNameAllowedValues() {
		// return names of segment areas from controller
		if (controller != null) {
			var names = controller.getSegmentPointNames();
			names.remove(locationMark); // remove name of self if assigned
			return names.toArray(new String[0]);
		}
		return null;
	}

	public boolean hasReachableDirection(Entity entity, String dirMark) {
		if (entity instanceof AbstractSdxpConveyor) {
			var conveyor = (AbstractSdxpConveyor) entity;
			// getLocationMark must be non-null for a direction mark, or this throws.
			if (conveyor.isDirectionMark() && conveyor.getLocationMark().equals(dirMark)) {
				return true; // direct match, input is the DirMark coming from (loop) - accept
			}
			if (conveyor.getReachableDirectionsByInput() != null) {
				// The entity's map is keyed by input conveyor id, so this conveyor's id selects
				// the directions reachable when the entity is entered from here.
				var reachable = conveyor.getReachableDirectionsByInput().get(id);
				// direction is reachable via this input
				return reachable != null && reachable.contains(dirMark);
			}
		}
		return false;
	}

	// Stricter than hasReachableDirection: the direction must be the only one reachable from the
	// entity via this conveyor. For "D1", a set {"D1"} matches but {"D1", "D2"} does not.
	public boolean isDirection(Entity entity, String dirMark) {
		if (entity instanceof AbstractSdxpConveyor) {
			var conveyor = (AbstractSdxpConveyor) entity;
			if (conveyor.isDirectionMark() && conveyor.getLocationMark().equals(dirMark)) {
				return true; // direct match, input is the DirMark coming from (loop) - accept
			}
			if (conveyor.getReachableDirectionsByInput() != null) {
				var reachable = conveyor.getReachableDirectionsByInput().get(id);
				// direction is the only one reachable via this input
				return reachable != null && reachable.contains(dirMark) && reachable.size() == 1;
			}
		}
		return false;
	}

	public boolean isReportingPoint(Entity entity) {
		if (entity instanceof AbstractSdxpConveyor) {
			var conveyor = (AbstractSdxpConveyor) entity;
			if (conveyor.isReportingPoint()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * appends fault state index
	 *
	 * @param currentValue current status
	 * @return F if in fault state, A if unused ('_'), don't change otherwise
	 */
	public char appendFaultAreaState(char currentValue) {
		if (isError()) {
			return 'F';
		}
		if (slaves != null && slaves.stream().anyMatch(Entity::isError)) {
			return 'F';
		}
		if (currentValue == '_') { // unused: mark as alive
			return 'A';
		}
		return currentValue;
	}

	public String getConveyorSystem() {
		return conveyorSystem;
	}

	public void setConveyorSystem(String conveyorSystem) {
		this.conveyorSystem = conveyorSystem;
	}

	// Non-numeric, null or out-of-int-range values all return 0, so "A12" gives 0, the same as
	// "0". hasFunctionPoint also treats "0" as absent.
	@Deprecated
	public int getFunctionPointNumber() {
		try {
			return Integer.parseInt(functionPoint);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getFunctionPoint() {
		return functionPoint;
	}

	public boolean hasFunctionPoint() {
		return hasFunctionPoint(functionPoint);
	}

	// Null, empty and "0" all mean no function point.
	public boolean hasFunctionPoint(String fn) {
		return fn != null && !fn.isEmpty() && !"0".equals(fn);
	}

	// The string field is written too, because only functionPoint is persisted and read by the
	// other accessors.
	@Deprecated
	public void setFunctionPointNumber(int functionPointNumber) {
		this.functionPointNumber = functionPointNumber;
		this.functionPoint = String.valueOf(functionPointNumber);
	}

	public void setFunctionPoint(String functionPoint) {
		this.functionPoint = functionPoint;
	}

	@Deprecated
	public int getFunctionPointPosition() {
		return getFunctionPointPosAsInt();
	}

	public int getFunctionPointPosAsInt() {
		try {
			return Integer.parseInt(functionPointPos);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getFunctionPointPos() {
		return functionPointPos;
	}

	public boolean hasFunctionPointPos() {
		return hasFunctionPointPos(functionPoint, functionPointPos);
	}

	// Examples: fp "3" or "B" is valid, while "0" or null is not. An empty fp is valid only when
	// fn is not purely digits, so fn "A1" passes and fn "12" fails. StringUtils.isNumeric is false
	// for null and empty, so an empty fp with a null or empty fn also counts as valid.
	protected boolean hasFunctionPointPos(String fn, String fp) {
		if (fp == null) {
			return false;
		}
		// empty position only valid if function point is alphanumeric (not in 0..9)
		if (fp.isEmpty()) {
			return !StringUtils.isNumeric(fn);
		}
		// positive position (integer != 0 or alphanumeric value)
		return !"0".equals(fp);
	}

	@Deprecated
	public void setFunctionPointPosition(int functionPointPosition) {
		this.functionPointPosition = functionPointPosition;
		this.functionPointPos = String.valueOf(functionPointPosition);
	}

	public void setFunctionPointPos(String functionPointPos) {
		this.functionPointPos = functionPointPos;
	}

	public boolean hasSegmentParameter() {
		return segParam != null && segParam.isConfigured();
	}

	public boolean isSegmentPoint() {
		// With an empty segment point name, every configured conveyor counts as a segment point.
		// Otherwise only the conveyor whose location mark equals that name counts, and
		// locationMark must then be non-null.
		return segParam != null && segParam.isConfigured() && (segParam.getSegmentPointName().isEmpty() || locationMark.equals(segParam.getSegmentPointName()));
	}

	public boolean isReportingPoint() {
		return reportingPoint;
	}

	public boolean isVirtualReportingPoint() {
		return reportingPoint && virtualReportingPointArea != null && StringUtils.equals(id, virtualReportingPointArea.getVirtualReportingPoint());
	}

	public void setReportingPoint(boolean reportingPoint) {
		this.reportingPoint = reportingPoint;
	}

	public AbstractSdxpConveyor getVirtualReportingPoint() {
		return virtualReportingPoint;
	}

	public SdxpCsArea getVirtualReportingPointArea() {
		return virtualReportingPointArea;
	}

	// reachableDirections must be set before this is called. The loop direction is any one of the
	// reachable destinations; which one is chosen is not specified when several are reachable.
	public void setVirtualReportingPointArea(SdxpCsArea area) {
		this.virtualReportingPointArea = area;
		this.virtualReportingPointLoopDirection = reachableDirections.values().stream().findAny().orElse(null);
	}

	public AbstractSdxpConveyor getVirtualReportingPointLoopDirection() {
		return virtualReportingPointLoopDirection;
	}

	public boolean isPointOfInterest() {
		return pointOfInterest;
	}

	public void setPointOfInterest(boolean pointOfInterest) {
		this.pointOfInterest = pointOfInterest;
	}

	public boolean isCommunicationPoint() {
		return reportingPoint || pointOfInterest || isSegmentPoint() || isActionPoint();
	}

	public boolean isCommunicationPointOrDirectionMark() {
		return directionMark || isCommunicationPoint();
	}

	// Every ReportingPoint of the controller must have its reachable directions built, or this
	// throws.
	public boolean isDirectionMarkForController(SdxpConveyorController cs) {
		return cs != null &&
				cs.getIndexedConveyors().values().stream()
						.anyMatch(conveyor -> conveyor.isReportingPoint() &&
								conveyor.getReachableDirections().containsKey(locationMark));
	}

	public boolean isVirtualDirectionMarkForController() {
		// dirParam must be non-null for a direction mark.
		return directionMark && StringUtils.isNotEmpty(dirParam.getVirtualDirectionForCS());
	}

	public boolean isVirtualDirectionMarkForController(SdxpConveyorController cs) {
		// cs.getConveyorSystem must be non-null; a null virtual direction never matches.
		return cs != null && directionMark && cs.getConveyorSystem().equals(dirParam.getVirtualDirectionForCS());
	}

	public boolean isVirtualDirectionMarkForController(Entity entity) {
		return entity instanceof AbstractSdxpConveyor && ((AbstractSdxpConveyor) entity).isVirtualDirectionMarkForController();
	}

	public boolean isDirectionMark() {
		return directionMark;
	}

	public void setDirectionMark(boolean directionMark) {
		this.directionMark = directionMark;
	}

	public CsReportingPointParam getRpParam() {
		return rpParam;
	}

	public CsSegmentParam getSegParam() {
		return segParam;
	}

	public CsDirectionParam getDirParam() {
		return dirParam;
	}

	public CsPointOfInterestParam getPoiParam() {
		return poiParam;
	}

	@Deprecated
	public int getMfsTelegramRepeatTime() {
		// commPointParam must be non-null.
		return commPointParam.mfsTelegramRepeatTime;
	}

	@Deprecated
	public CsCommunicationPointParam getLuDisaParam() {
		return commPointParam;
	}

	public CsCommunicationPointParam getCommPointParam() {
		return commPointParam;
	}

	@Override
	public CsFillLevelParam getFillLevelParam() {
		return fillLevelParam;
	}

	public boolean hasFillLevelParam() {
		return fillLevelParam != null && (fillLevelParam.isProvideCount() || fillLevelParam.isProvideFreeCapacity());
	}

	public CsFlowDistributor getFlowDistributor() {
		return flowDistributor;
	}

	public boolean hasFlowDistributor() {
		return flowDistributor != null && (flowDistributor.hasMode() || StringUtils.isNotEmpty(flowDistributor.getProjectLogic()));
	}

	public CsFlowMerge getFlowMerge() {
		return flowMerge;
	}

	public boolean hasFlowMerge() {
		return flowMerge != null && flowMerge.hasMode();
	}

	public CsSensors getSensors() {
		return sensors;
	}

	// Merges the sensors of this conveyor with those of upstream conveyors, breadth first. Inputs
	// that are ReportingPoints or PointsOfInterest are neither merged nor traversed. Direction
	// marks are merged, but their inputs are not followed. Non-SDXP inputs are marked visited but
	// contribute nothing.
	public CsSensors getConsolidatedSensors() {
		CsSensors result = sensors;

		// iterate through other inputs to merge them, abort if input is another RP or POI
		Set<String> visited = new HashSet<>();
		List<Entity> toVisit = new LinkedList<>(inputs);
		while (!toVisit.isEmpty()) {
			var i = toVisit.remove(0);
			// The visited set stops cycles in the conveyor graph from looping forever or merging
			// the same sensors twice.
			if (visited.contains(i.getId())) {
				continue;
			}
			visited.add(i.getId());
			if (i instanceof AbstractSdxpConveyor) {
				var input = (AbstractSdxpConveyor) i;
				if (input.isReportingPoint() || input.isPointOfInterest()) {
					continue;
				}
				result = result.consolidate(input.getSensors());
				if (!input.isDirectionMark()) {
					toVisit.addAll(input.getInputs()); // do not traverse beyond direction marks
				}
			}
		}
		return result;
	}

	public boolean hasAnyFeedInSensors() {
		return sensors.hasAnyContourSensors() || sensors.hasAnyTypeSensors() || sensors.isLuProjectValuesDetection();
	}

	public String getEffectiveReportingPointParamSendInfo() {
		// return the effective send info - returns 'reached' if 'feedIn' behavior is configured and
		// the RP has any feed in sensors
		if ("feedIn".equals(rpParam.getSendInfo()) && hasAnyFeedInSensors()) {
			// For example, sendInfo "feedIn" on a conveyor with a contour sensor reports
			// "reached". Without feed-in sensors, "feedIn" is returned unchanged.
			return "reached";
		}
		return rpParam.getSendInfo();
	}

	public boolean isAbleToStop() {
		return ableToStop;
	}

	public void setAbleToStop(boolean stopPossible) {
		this.ableToStop = stopPossible;
	}

	public boolean isLuIdTracking() {
		return luIdTracking;
	}

	public void setLuIdTracking(boolean luIdTracking) {
		this.luIdTracking = luIdTracking;
	}

	public int getTcpConnection() {
		return tcpConnection;
	}

	public void setTcpConnection(int tcpConnection) {
		this.tcpConnection = tcpConnection;
	}

	/**
	 * @return true if this conveyor is a ReportingPoint and able to stop
	 * */
	public boolean isLuIdChangePossible() {
		// Derived value. The class-level JsonIgnoreProperties drops the legacy key on read, and
		// the setter ignores it.
		return reportingPoint && ableToStop;
	}

	/**
	 * setter for the legacy property, the given value is ignored
	 * @deprecated use isLuIdChangePossible
	 */
	@Deprecated
	public void setLuIdChangePossible(boolean luIdChangePossible) {
		// nop
	}

	public List<CsActionGenericProcess> getSimpleActions() {
		return simpleActions;
	}

	public String getLuDisappearedExpected() {
		return luDisappearedExpected;
	}

	public void setLuDisappearedExpected(String luDisappearedExpected) {
		this.luDisappearedExpected = luDisappearedExpected;
	}

	public boolean isRequestLuInfo() {
		return requestLuInfo;
	}

	public void setRequestLuInfo(boolean requestLuInfo) {
		this.requestLuInfo = requestLuInfo;
	}

	public int getManualFaultAreaIndex() {
		return manualFaultAreaIndex;
	}

	public void setManualFaultAreaIndex(int manualFaultAreaIndex) {
		this.manualFaultAreaIndex = manualFaultAreaIndex;
	}

	public CsItemDefaults getItemDefaults() {
		return itemDefaults;
	}

	public abstract CsItemDefaults getFallbackItemDefaults();

	public abstract Item createNewItem(SdxpTelegram telegram);

	public SdxpConveyorController getController() {
		return controller;
	}

	public List<SdxpCsArea> getAreas() {
		return areas;
	}

	public List<AbstractSdxpConveyor> getConveyorsOfReportingPoint() {
		return conveyorsOfReportingPoint;
	}

	// Assigns this conveyor's fault area and returns the next seed. A manual index above zero wins
	// and leaves the seed unchanged. Otherwise manual indices are skipped: with manual areas {3,
	// 4} and seed 3, the index becomes 5 and 6 is returned.
	public int setManualOrGeneratedFaultAreaIndex(Set<Integer> manualFaultAreas, int indexSeed) {
		if (manualFaultAreaIndex > 0) {
			// explicitly given area takes precedence
			setFaultAreaIndex(manualFaultAreaIndex);
		} else {
			// find free area and raise index afterward if used
			while (manualFaultAreas.contains(indexSeed)) {
				// Skipping manual indices keeps generated areas from colliding with explicitly
				// configured ones.
				indexSeed++;
			}
			setFaultAreaIndex(indexSeed);
			// Advance only when the seed was consumed, so the next conveyor gets a fresh index.
			indexSeed++;
		}
		return indexSeed;
	}

	public void setFaultAreaIndex(int faultAreaIndex) {
		this.faultAreaIndex = faultAreaIndex;
	}

	public int getFaultAreaIndex() {
		return faultAreaIndex;
	}

	public AbstractCsMoverPlugin getMoverPlugin() {
		// No mover plugin by default; callers must handle null.
		return null;
	}

	public AbstractCsAction getActionPlugin(String name) {
		// Returns null for unknown names and for plugins that are not actions.
		AbstractCsPlugin plugin = plugins.get(name);
		if (plugin instanceof AbstractCsAction) {
			return (AbstractCsAction) plugin;
		}
		return null;
	}

}
