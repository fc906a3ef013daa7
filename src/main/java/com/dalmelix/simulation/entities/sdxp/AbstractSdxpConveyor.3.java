package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.ValidationMessage.Severity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import java.awt.Graphics;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Jackson ignores this key, so JSON that still carries it loads without an unknown-property error.
 */
@JsonIgnoreProperties({"luIdChangePossible"})
public abstract class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {

	@StringProperty(category = "SDXP Conveyor", tooltip = "conveyor system identifier, e.g. F01 or C02")
	protected String conveyorSystem;
	
	@StringProperty(category = "SDXP Conveyor", key = "functionPoint", allowEmpty = false, tooltip = "function point, e.g. conveyor number.<br>typically a number but may be alphanumeric for project-specific purposes")
	@JsonAlias("functionPointNumber")
	protected String functionPoint;
	
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "distributor", serializeIf = "hasFlowDistributor")
	protected CsFlowDistributor flowDistributor;
	
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "merge", serializeIf = "hasFlowMerge")
	protected CsFlowMerge flowMerge;

	// NON_DEFAULT leaves false out of the JSON.
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP ReportingPoint", tooltip = "is this conveyor a ReportingPoint?")
	protected boolean reportingPoint;

	@StashProperty
	@EmbeddedProperties(key = "RP", category = "SDXP ReportingPoint", serializeIf = "isReportingPoint")
	protected CsReportingPointParam rpParam;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP PointOfInterest", tooltip = "is this conveyor a PointOfInterest?")
	protected boolean pointOfInterest;

	@StashProperty
	@EmbeddedProperties(key = "POI", category = "SDXP PointOfInterest", serializeIf = "isPointOfInterest")
	protected CsPointOfInterestParam poiParam;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP DirectionMark")
	@PropertyTooltip("is this conveyor a DirectionMark (possible direction/target at a ReportingPoint)?")
	protected boolean directionMark;

	@StashProperty
	@EmbeddedProperties(key = "DIR", category = "SDXP DirectionMark", serializeIf = "isDirectionMark")
	protected CsDirectionParam dirParam;

	// If the segmentPointName is empty, then it is disabled.
	@StashProperty
	@EmbeddedProperties(key = "SP", category = "SDXP Segment / TransferPoint", nullable = true)
	protected CsSegmentParam segParam;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Fill Level", serializeIf = "hasFillLevelParam")
	protected CsFillLevelParam fillLevelParam;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Sensors")
	protected CsSensors sensors;

	protected transient SdxpConveyorController controller;
	protected transient Map<String, AbstractCsPlugin> plugins;

	protected transient List<String> drawDetails;

	protected transient Map<String, AbstractSdxpConveyor> reachableDirections;
	protected transient Map<String, AbstractSdxpConveyor> reportingPoints;

	protected transient boolean actionPoint;
	protected transient String locationMark;
	protected transient SdxpCsLuErrorStructure forcedErrors;
	protected transient boolean forcedScannerError, forcedFurtherIdsError;
	protected transient Map<String, String> forcedActionResult;
	protected transient Map<String, Integer> forcedLuDimension;
	protected transient String drawDetailsFlags;
	protected transient AbstractSdxpConveyor master;

	// initialize and cache drawDetails string
	public void initializeDrawDetailsFlags() {
		drawDetailsFlags = "";
		if (actionPoint) drawDetailsFlags += "AP/";
		if (reportingPoint) drawDetailsFlags += "RP/";
		if (pointOfInterest) drawDetailsFlags += "POI/";
		if (directionMark) {
			String special = "";
			Set<CsReportingPointParam> rpps = getReportingPointsWithDirection().stream().map(AbstractSdxpConveyor::getRpParam).collect(Collectors.toSet());
	        // Needs locationMark and dirParam to be non-null whenever directionMark is set. A
	        // match in any of the reporting points that use this direction is enough.
	        if (rpps.stream().anyMatch(rpp -> locationMark.equals(rpp.getErrorDirectionMark())))
	        	special += "err";
	        // The "|" goes in only after the first marker, so one marker gives "DIR(fb)" and none
	        // gives "DIR/".
	        if (dirParam.getFallbackPriority() > 0) special += (special.isEmpty() ? "" : "|") + "fb";
	        if (rpps.stream().anyMatch(rpp -> rpp.getMfsDefaultDirectionMarks().contains(locationMark))) special += (special.isEmpty() ? "" : "|") + "md";
	        if (rpps.stream().anyMatch(rpp -> rpp.getOverflowDirections().stream().anyMatch(od -> locationMark.equals(od.getDirectionMark())))) special += (special.isEmpty() ? "" : "|") + "ov";
			drawDetailsFlags += "DIR" + (special.isEmpty() ? "/" : "(" + special + ")/");
		}
		if (hasSegmentParameter()) {
			if (isSegmentPoint()) {
				drawDetailsFlags += "SEG/";
			} else {
				drawDetailsFlags += "seg/";
			}
		}
		// Drops the trailing separator; with no flags set the result stays empty.
		if (drawDetailsFlags.endsWith("/"))
			drawDetailsFlags = drawDetailsFlags.substring(0, drawDetailsFlags.length() - 1);
	}

	// Hook for subclasses: draw extra top rows starting at yoff and return the next free row; by
	// default nothing is drawn.
	public int onAdditionalDetailsDraw(Graphics g, int yoff) {
		return yoff;
	}
	
	// Only conveyors without a master show their alias id.
	public boolean isDrawAliasId() {
		return master == null;
	}

	// Top rows step by 14 pixels from row 1. Bottom texts start at -5 and step by 14 more for each
	// row already used, so drawDetails never overlap the flags line.
	public void onDetailsDraw(Graphics g, Viewport viewport) {
		g.setColor(getTextColor());
		boolean errors = forcedErrors != null || forcedScannerError || forcedFurtherIdsError || forcedActionResult != null || forcedLuDimension != null;
		int yoffTop = 1, yoffBottom = 0;
		if (isMfsRelevant()) {
			// Slaves print their id only when they are direction marks.
			if (master == null || isDirectionMark()) {
				drawRotatedString(g, id, 0, 4, yoffTop++ * 14);
				// The location mark is printed only when it differs from the id.
				if (!id.equals(locationMark)) {
					drawRotatedString(g, locationMark, 0, 4, yoffTop++ * 14);
				}
			}		
			drawRotatedString(g, drawDetailsFlags, 3, 4, -5);
			yoffBottom++;
		} else if (isDrawAliasId()) {
			// The id is suppressed when it equals the location mark or the function point is "0".
			if (!id.equals(locationMark) && !"0".equals(functionPoint)) {
				drawRotatedString(g, id, 0, 4, yoffTop++ * 14);
			}
			drawRotatedString(g, locationMark, 0, 4, yoffTop++ * 14);
		}
		// Subclasses must return the next free top row, otherwise the "[errors]" hint overlaps
		// their text.
		yoffTop = onAdditionalDetailsDraw(g, yoffTop);
		// hint that forced errors are configured
		if (errors)
			drawRotatedString(g, "[errors]", 0, 4, yoffTop++ * 14);
		if (drawDetails != null) {
			for (String details : drawDetails) {
				drawRotatedString(g, details, 3, 4, -5 - yoffBottom++ * 14);
			}			
		}
		// mark conveyors with ID (and orientation) detection
		if (sensors.isIdDetection()) {
			if (sensors.isOrientationDetection()) {
				drawRotatedString(g, "#o", 2, -16, -5);
			} else {
				drawRotatedString(g, "#", 2, -11, -5);
			}
		}
	}
	
	// Default true; a subclass that returns false raises the missing-direction message at 242 from
	// INFO to LOW.
	public boolean isPallet() {
		return true;
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// Checks below that need the controller are skipped when it is missing; the others still
		// run.
		if (controller == null) {
			results.add(new ValidationMessage(this, "SDXP conveyor", "no conveyor system controller found for conveyorSystem " + conveyorSystem));
		}

		if (isMfsRelevant() && !hasCompleteAliasId() && id.equals(getAliasId()) && master == null) {
			results.add(new ValidationMessage(this, "SDXP conveyor", "conveyor is MFS relevant and must therefore have complete function point name but is currently " + locationMark, Severity.MEDIUM));
		}

		if (!hasFunctionPointPos() && hasFunctionPoint() && !isSlavePosition()) {
			results.add(new ValidationMessage(this, "SDXP conveyor", "conveyor has function point number != 0 and position = 0 but is not slaved to one of its inputs", Severity.MEDIUM));
		}
		
		// Both are validated even when they are not serialized, so flowDistributor and flowMerge
		// must never be null.
		flowDistributor.onValidate(this).forEach(err -> results.add(err));
		flowMerge.onValidate(this).forEach(err -> results.add(err));
		
		// Checks on reporting points run only with a controller, because reachableDirections is
		// required to be non-null there.
		if (controller != null && reportingPoint) {
			if (master != null) {
				results.add(new ValidationMessage(this, "SDXP Reporting Point", "slave conveyor not allowed to be a reporting point", Severity.HIGH));
			} else {
				for (String dir : rpParam.getMfsDefaultDirectionMarks()) {
					if (!reachableDirections.containsKey(dir)) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "mfsDefaultDirectionMark " + dir + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
				}
				for (String dir : rpParam.getMfsDirectionsForUnknownLu()) {
					if (!reachableDirections.containsKey(dir)) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "mfsDirectionsForUnknownLu " + dir + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
				}
				// An empty or null errorDirectionMark means none is configured and is not checked.
				if (rpParam.getErrorDirectionMark() != null && !rpParam.getErrorDirectionMark().isEmpty() && !reachableDirections.containsKey(rpParam.getErrorDirectionMark())) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "errorDirectionMark " + rpParam.getErrorDirectionMark() + " does not refer to a valid direction for this reporting point", Severity.HIGH));
				}
				for (CsOverflowDirection dir : rpParam.getOverflowDirections()) {
					if (!reachableDirections.containsKey(dir.getDirectionMark())) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "overflowDirection " + dir.getDirectionMark() + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
				}
				for (String dir : rpParam.getUnknownDirectionMarks()) {
					if (!reachableDirections.containsKey(dir)) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "unknownDirectionMark " + dir + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
				}
				for (CsObstructedDirectionCheck dir : rpParam.getCheckObstructedDirs()) {
					if (!reachableDirections.containsKey(dir.getDirectionMark())) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "checkObstructedDir " + dir.getDirectionMark() + " does not refer to a valid direction for this reporting point", Severity.HIGH));
					}
					if (dir.getCheckConveyor() == null) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "checkObstructedDir " + dir.getDirectionMark() + " conveyorToCheck " + dir.getConveyorToCheck() + " does not refer to a valid conveyor/function point", Severity.HIGH));
					}
				}
				// A repeat time above 0 enables repetition while obstructed; that needs at least
				// one direction with sendObstructed set.
				if (rpParam.getReportingPointInfoRepeatTimeIfObstructed() > 0 && reachableDirections.values().stream().noneMatch(d -> d.getDirParam().isSendObstructed())) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "reportingPointInfoRepeatTimeIfObstructed is enabled but there are no directions with sendObstructed flag", Severity.LOW));
				}
				// More than one reporting point counts as nesting, unless this conveyor is also a
				// direction mark.
				if (reportingPoints != null && reportingPoints.size() > 1 && !directionMark) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "nested reporting points are not allowed", Severity.HIGH));
				}
				// At least one route is needed for LUs without a decision: noread, default or
				// unknown directions, or a reachable fallback. Pallet conveyors get only INFO.
				if (rpParam.getMfsDirectionsForNoreadLu().isEmpty() && rpParam.getMfsDefaultDirectionMarks().isEmpty()
						&& rpParam.getUnknownDirectionMarks().isEmpty() && reachableDirections.values().stream().noneMatch(c -> c.getDirParam().getFallbackPriority() > 0)) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "configure either mfsDirectionForNoreadLu or MFS default or fallback direction(s) for reporting point",
							isPallet() ? Severity.INFO : Severity.LOW));
				}
				if (reachableDirections.isEmpty()) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "reporting point has no direction(s)", Severity.HIGH));
				}
				if (directionMark && !"off".equals(rpParam.getSendInfo()) && !"off".equals(dirParam.getExpectedLeave())) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "RP/DR: you may want to deactivate either RPINFO or RPLEAV to reduce telegrams and bookings"));
				}
				if ("feedIn".equals(rpParam.getSendInfo())) {
					if (sensors.hasAnyContourSensors() || sensors.hasAnyTypeSensors()) {
						results.add(new ValidationMessage(this, "SDXP Reporting Point", "type and contour/weight detection information will not be reported in RPINFO at feedIn time"));
					}
					// if send on event is used and any directionMark input will send on event, warn...
					for (Entity i : inputs) {
						if (i instanceof AbstractSdxpConveyor) {
							AbstractSdxpConveyor input = (AbstractSdxpConveyor) i;
							if (input.isDirectionMark() && ("done".equals(input.getDirParam().getExpectedLeave()) || "done".equals(input.getDirParam().getUnexpectedLeave()) || "done".equals(input.getDirParam().getUnknownLeave()))) {
								results.add(new ValidationMessage(this, "SDXP Reporting Point", "RPLEAV and RPINFO may be sent simultaneously: consider configuring different send times", Severity.LOW));
								break;
							}
						}
					}
				}
				if ("reached".equals(rpParam.getSendInfo()) && directionMark && ("done".equals(dirParam.getExpectedLeave()) || "done".equals(dirParam.getUnexpectedLeave()) || "done".equals(dirParam.getUnknownLeave()))) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "RPLEAV and RPINFO may be sent simultaneously: consider configuring different send times", Severity.LOW));
				}
				// Skipping bookings needs the LU to wait on repeated telegrams: info not "off", no
				// MFS default directions, no moveOn and a repeat time above 0.
				if (rpParam.isMfsSkipBookingForTuWithActiveSocOrder()
						&& (rpParam.getSendInfo().equals("off") || !rpParam.getMfsDefaultDirectionMarks().isEmpty() || rpParam.isMoveOn() || rpParam.getReportingPointInfoRepeatTime() <= 0)) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point", "LU must be able to stop with telegram repetition to skip bookings for LUs with active SOC order", Severity.HIGH));
				}
				if (rpParam.isMoveOn() && reachableDirections.values().stream().noneMatch(c -> c.getDirParam().getFallbackPriority() > 0)) {
					results.add(new ValidationMessage(this, "SDXP Reporting Point","configure fallback direction(s) for reporting point since moveOn is enabled", Severity.HIGH));
				}
			}
		}

		// A conveyor inside a reporting point's scope but not a reporting point itself must still
		// reach a fallback direction.
		if (!reportingPoint && reportingPoints != null && !reportingPoints.isEmpty() && reachableDirections.values().stream().noneMatch(c -> c.getDirParam().getFallbackPriority() > 0)) {
			results.add(new ValidationMessage(this, "SDXP Reporting Point","within scope of complex reporting point: at least one fallback direction much be reachable from here", Severity.HIGH));
		}

		// Virtual reporting points are exempt from the direction mark membership check.
		if (controller != null && directionMark && !isVirtualReportingPoint()) {
			Set<AbstractSdxpConveyor> rps = getReportingPointsWithDirection();
			if (rps.isEmpty()) {
				results.add(new ValidationMessage(this, "SDXP Direction", "is direction mark but does not belong to a reporting point", Severity.HIGH));				
			} else {
				if (dirParam.isSendObstructed() && rps.stream().noneMatch(r -> r.getRpParam().getReportingPointInfoRepeatTimeIfObstructed() > 0)) {
					results.add(new ValidationMessage(this, "SDXP Direction", "sendObstructed is enabled but there are no reportingPoints with reportingPointInfoRepeatTimeIfObstructed enabled", Severity.LOW));
				}
				// All reporting points that share this direction must use one tcpConnection; the
				// message is added to each of those reporting points, not to this conveyor.
				if (rps.stream().map(r -> r.getTcpConnection()).collect(Collectors.toSet()).size() > 1) {
					rps.forEach(rp -> results.add(new ValidationMessage(rp, "SDXP Reporting Point", "overlapping reporting points must have same tcpConnection number configured", Severity.MEDIUM)));
				}
				// The grouping key is the mfsWorkQueueName, or the location mark when it is empty.
				// E.g. one RP with an empty queue name and mark "A1" and another with queue "Q"
				// give two keys and a warning.
				if (rps.stream().map(r -> StringUtils.isEmpty(r.getCommPointParam().getMfsWorkQueueName()) ? r.getLocationMark() : r.getCommPointParam().getMfsWorkQueueName()).collect(Collectors.toSet()).size() > 1) {
					rps.forEach(rp -> results.add(new ValidationMessage(rp, "SDXP Reporting Point", "overlapping reporting points: it is recommended to configure a common mfsWorkQueueName")));
				}
			}
		}

		if (controller != null && pointOfInterest) {
			if (master != null) {
				results.add(new ValidationMessage(this, "SDXP Point-of-Interest", "slave conveyor not allowed to be a point-of-interest", Severity.HIGH));
			} else if (!StringUtils.isEmpty(poiParam.getMfsTriggerPrisetAtRP())) {
				// Resolved by entity id; any entity that is not an SDXP reporting point is
				// rejected.
				Entity rp = core.getEntityById(poiParam.getMfsTriggerPrisetAtRP());
				if (rp == null || !(rp instanceof AbstractSdxpConveyor) || !((AbstractSdxpConveyor)rp).isReportingPoint()) {
					results.add(new ValidationMessage(this, "SDXP Point-of-Interest", "POI mfsTriggerPrisetAtRP does not refer to a valid reportingPoint", Severity.HIGH));	
				}
			}
			if ("feedIn".equals(poiParam.getSendInfo())) {
				if (sensors.hasAnyContourSensors() || sensors.hasAnyTypeSensors()) {
					results.add(new ValidationMessage(this, "SDXP Point-of-Interest", "type and contour/weight detection information will not be reported in POIINF at feedIn time"));
				}
			}
		}

		// Without a fill level param the send flags have no effect. With one, it belongs only on a
		// conveyor that has no master.
		if (!hasFillLevelParam()) {
			if (fillLevelParam.isSendCyclic() || fillLevelParam.isSendOnAnyChange()) {
				results.add(new ValidationMessage(this, "SDXP Fill Level", "fill level parameter sendCyclic and/or sendOnIncrease/-Decrease enabled but neither provideCount not provideFreeCapacity are enabled", Severity.LOW));				
			}
		} else if (master != null) {
			results.add(new ValidationMessage(this, "SDXP Fill Level", "configure fill level param for the master conveyor, not the slave", Severity.MEDIUM));				
		}

		if (controller != null && segParam != null && !segParam.getSegmentPointName().isEmpty() && (controller == null || controller.getConveyor(segParam.getSegmentPointName()) == null)) {
			results.add(new ValidationMessage(this, "SDXP Segment Point", "segmentPointName " + segParam.getSegmentPointName() + " does not refer to a valid conveyor", Severity.HIGH));				
		}

		if (!richLinks.isEmpty()) {
			// Gathers output rich links of every entity, so this costs one pass over the whole
			// model. A link is compared with all others except itself, and a clash is reported
			// from each owning conveyor.
			Set<MfsRichLink> allRichLinks = core.getEntities().stream().flatMap(e -> e.getOutputRichLinks().stream()).collect(Collectors.toSet());
			richLinks.forEach(rl1 -> {
				Optional<MfsRichLink> other = allRichLinks.stream().filter(rl2 -> !rl2.equals(rl1) && rl2.hasSameLockRuleName(rl1.getLockRuleNameAuto())).findAny();
				if (other.isPresent()) {
					results.add(new ValidationMessage(this, "Rich Link", "lockRuleNameAuto >" + rl1.getLockRuleNameAuto() + "< is not unique - see also "
							+ other.get().toShortString(), Severity.MEDIUM));
				}
				other = allRichLinks.stream().filter(rl2 -> !rl2.equals(rl1) && rl2.hasSameLockRuleName(rl1.getLockRuleNameManual())).findAny();
				if (other.isPresent()) {
					results.add(new ValidationMessage(this, "Rich Link", "lockRuleNameManual >" + rl1.getLockRuleNameManual() + "< is not unique - see also "
							+ other.get().toShortString(), Severity.MEDIUM));
				}
			});
		}
		
		// Requires plugins to be non-null; each plugin adds its own messages to the same list.
		plugins.values().forEach(a -> a.onValidate(results));

		// Slave positions are exempt even when they carry a generated id.
		if (isGeneratedEntityId() && !isSlavePosition() && (isMfsRelevant() || isAdditionallyMfsRelevant())) {
			results.add(new ValidationMessage(this, "SDXP conveyor",  "this anonymous SDXP conveyor may be considered MFS relevant: it is recommended to name it properly for MFS"));
		}
	}
}
