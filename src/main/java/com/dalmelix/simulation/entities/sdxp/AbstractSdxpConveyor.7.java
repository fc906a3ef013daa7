package com.dalmelix.simulation.entities.sdxp;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.sdxp.cs.SdxpCsRpInstructionStructureAdapter;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuLimitStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * abstract superclass for SDXP CS conveyor entities
 */
@JsonIgnoreProperties({"luIdChangePossible"})
public abstract class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {
    /**
     * conveyor is able to stop => items can be stopped at this conveyor
     */
    @BooleanProperty(category = "SDXP Conveyor", tooltip = "is the SOC able to stop this conveyor, i.e. is it possible to stop items here?")
    protected boolean ableToStop = true;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @EmbeddedProperties(category = "SDXP Conveyor Flow Control", key = "distributor", serializeIf = "hasFlowDistributor")
    protected CsFlowDistributor flowDistributor;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP ReportingPoint", tooltip = "is this conveyor a ReportingPoint?")
    protected boolean reportingPoint;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @EmbeddedProperties(key = "_", category = "SDXP Conveyor Sensors")
    protected CsSensors sensors;
    //direction mark of direction => conveyor that leads to this direction
    protected transient Map<String, AbstractSdxpConveyor> reachableDirections;
    /**
     * telegram queues by queue key
     */
    @RuntimeState
    protected transient Map<String, CsTelegramQueue> telegramQueues;
    protected transient String locationMark;
    protected transient AbstractSdxpConveyor moverOutput;
    protected transient AbstractSdxpConveyor virtualReportingPoint;

    /**
     * Resets and detects the LU errors for length, width, height and weight, depending on the configured sensors.
     * Returns true, if the LU errors have been changed.
     */
    public boolean detectOrResetDimensionAndContourErrors(Item item) {
        // With none of these sensors configured, existing LU errors are left untouched.
        if (!sensors.hasDimensionDetection() && !sensors.isWeightMeasurement() && !sensors.isWeightErrorDetection()
                && !sensors.isContourErrorDetection() && !sensors.isFootErrorDetection()) {
            return false;
        }
        boolean result = false;
        // Limits are taken from the reporting point's instruction; without a reporting point or an
        // instruction, limits stay null.
        AbstractSdxpConveyor rp = reportingPoint ? this : getReportingPoint(item.getStringTag("reportingPoint"));
        SdxpCsRpInstructionStructure instr = rp == null ? null : rp.getInstructions(item);
        SdxpCsLuLimitStructure limits = instr == null ? null : instr.getLuLimits();
        SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());
        // get LU errors from LUINFO, if they are not present, use a new structure
        SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors())
                .orElse(new SdxpCsLuErrorStructure());
        if (sensors.isLengthMeasurement() && sensors.isLengthErrorDetection()) {
            // The call stays left of "|| result" so it runs even after an earlier step returned
            // true; swapping the operands would skip the remaining resets and detections.
            result = resetLuError(item, "length", luErrors) || result;
            result = detectLuDimensionError(item, "length", luErrors, limits, luInfo) || result;
        } else if (sensors.isLengthErrorDetection()) {
            result = resetLuError(item, "length", luErrors) || result;
        }
        if (sensors.isWidthMeasurement() && sensors.isWidthErrorDetection()) {
            result = resetLuError(item, "width", luErrors) || result;
            result = detectLuDimensionError(item, "width", luErrors, limits, luInfo) || result;
        } else if (sensors.isWidthErrorDetection()) {
            result = resetLuError(item, "width", luErrors) || result;
        }
        if (sensors.isHeightMeasurement() && sensors.isHeightErrorDetection()) {
            result = resetLuError(item, "height", luErrors) || result;
            result = detectLuDimensionError(item, "height", luErrors, limits, luInfo) || result;
        } else if (sensors.isHeightErrorDetection()) {
            result = resetLuError(item, "height", luErrors) || result;
        }
        if (sensors.isWeightMeasurement() && sensors.isWeightErrorDetection()) {
            result = resetLuError(item, "weight",luErrors) || result;
            result = detectLuDimensionError(item, "weight", luErrors, limits, luInfo) || result;
        } else if (sensors.isWeightErrorDetection()) {
            result = resetLuError(item, "weight", luErrors) || result;
        }

        // LU information is written back and tracked only on a change, because luErrors may be a
        // new structure not yet attached.
        if (result) {
            luInfo.setLuErrors(luErrors);
            trackLuInformation(item.getId(), luInfo, null);
        }
        return result;
    }

    public boolean detectDimensionErrorsFromInstructionsLuLimits(Item item, SdxpCsRpInstructionStructure instr) {
        SdxpCsLuLimitStructure limits = instr == null ? null : instr.getLuLimits();
        SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());
        // get LU errors from LUINFO, if they are not present, use a new structure
        SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors())
                .orElse(new SdxpCsLuErrorStructure());
        boolean result = false;
        // All four dimensions are checked without any sensor condition and without a prior reset.
        result = detectLuDimensionError(item, "length", luErrors, limits, luInfo) || result;
        result = detectLuDimensionError(item, "width", luErrors, limits, luInfo) || result;
        result = detectLuDimensionError(item, "height", luErrors, limits, luInfo) || result;
        result = detectLuDimensionError(item, "weight", luErrors, limits, luInfo) || result;
        if (result) {
            luInfo.setLuErrors(luErrors);
            trackLuInformation(item.getId(), luInfo, null);
        }
        return result;
    }

    public List<String> getApplicableOverflowDirections(Item item, SdxpCsRpInstructionStructure instr, AbstractSdxpConveyor rp) {
        List<String> result = new ArrayList<>();
        boolean fromInstructions = false;
        List<CsOverflowDirection> overflowDirs;
        // Overflow directions from the instruction take precedence; otherwise rp must not be null,
        // since its parameters are read.
        if (instr != null && new SdxpCsRpInstructionStructureAdapter(instr).containsOverflowDirections()) {
            fromInstructions = true;
            overflowDirs = instr.getOverflowDirections().stream()
                    .map(od -> CsOverflowDirection.buildFromStruc(od))
                    .collect(Collectors.toList());
        } else {
            overflowDirs = rp.getRpParam().getOverflowDirections();
        }

        // The first evaluation stamps the arrival time, and later evaluations measure from it.
        if (!item.hasTag("overflowTimeout")) {
            item.setLongTag("overflowTimeout", core.now());
            // A next-LU timeout that was already running restarts when the LU first reaches this
            // check, so it counts from arrival here.
            if (item.hasTag("overflowTimeoutNextLu")) {
                logDebug(item.getId() + ": next LU is already there: restart overflowTimeoutNextLu");
                item.setLongTag("overflowTimeoutNextLu", core.now());
            }
        }
        long waitingTotal = item.hasTag("reportingPointStop") ? core.now() - item.getLongTag("reportingPointStop") : 0;
        long waitingHere = core.now() - item.getLongTag("overflowTimeout");
        for (CsOverflowDirection potential : overflowDirs) {
            int timeout = potential.getObstructionTimeout();
            // A negative obstruction timeout disables that overflow direction.
            if (timeout >= 0) {
                // The longer of the two waits counts. For example, stopped at the reporting point
                // 3000 ms ago and here 1000 ms with timeout 2500 makes the direction applicable.
                long waiting = Math.max(waitingTotal, waitingHere);
                if (waiting >= timeout) {
                    result.add(potential.getDirectionMark());
                } else if (waitingHere == 0) {
                    startTopicTimeOut(timeout - waiting, "overflowTimeout:" + potential.getDirectionMark(), item);
                }
            }
        }
        if (item.hasTag("overflowTimeoutNextLu")) {
            long waitingHere1 = core.now() - item.getLongTag("overflowTimeoutNextLu");
            for (CsOverflowDirection potential : overflowDirs) {
                // Directions already applicable from the first timeout are not added twice.
                if (result.contains(potential.getDirectionMark())) continue;
                int timeout = potential.getObstructionTimeoutNextLu();
                if (timeout >= 0) {
                    if (waitingHere1 >= timeout) {
                        result.add(potential.getDirectionMark());
                    } else if (waitingHere1 == 0) {
                        startTopicTimeOut(timeout, "overflowTimeoutNextLu:" + potential.getDirectionMark(), item);
                    }
                }
            }
        }
        if (isDebugLog() && !result.isEmpty()) {
            logDebug("applicableOverflowDirections (" + (fromInstructions ? "instructions" : "rpParam") + "): " + result);
        }
        return result;
    }

    public void checkTargetDirection(Item item, AbstractSdxpConveyor rp) {
        String oldDirection = item.getStringTag("direction");
        int repeatTimeIfObstructed = rp.getRpParam().getReportingPointInfoRepeatTimeIfObstructed();
        List<String> instructionDirections = null;
        List<String> paramDirections = null;
        boolean unknownDirections = false;
        // Insertion order is the priority order and duplicates are dropped, so the first available
        // direction in this order wins.
        Set<String> directionsToCheck = new LinkedHashSet<>();
        SdxpCsRpInstructionStructure instr = rp.getInstructions(item);
        // Source priority is instructions, then unknown-LU directions, then MFS defaults.
        if (instr != null) { // instruction available
            instructionDirections = instr.getDirectionMarks();
            directionsToCheck.addAll(instructionDirections);
            if (instr.getRepeatTimeIfObstructed() != null) {
                repeatTimeIfObstructed = instr.getRepeatTimeIfObstructed();
            }
        } else if (SdxpUtils.isUnknown(item)) {
            paramDirections = rp.getRpParam().getUnknownDirectionMarks();
            directionsToCheck.addAll(paramDirections);
            unknownDirections = true;
        } else {
            paramDirections = rp.getRpParam().getMfsDefaultDirectionMarks();
            directionsToCheck.addAll(paramDirections);
        }
        if (reportingPoint) {
            // The start time is kept as an item tag, so repeated checks measure from the first
            // obstruction and not from each call.
            long timeoutStart = getOrStartTopicTimeout(item, "obstructedTimeout", repeatTimeIfObstructed);
            Set<String> obstructed = collectObstructedDirections(item, true, rp.getRpParam().getCheckObstructedDirs());
            if (obstructed != null) {
                directionsToCheck.removeAll(obstructed);
            }
            // When every direction is obstructed, the item waits until the repeat time has passed
            // since the stored start and then hands over to the repeat handling without choosing a
            // direction.
            if (directionsToCheck.isEmpty() && repeatTimeIfObstructed > 0) {
                long waitingTime = core.now() - timeoutStart;
                if (waitingTime >= repeatTimeIfObstructed) {
                    // obstructed too long
                    onReportingPointInfoRepeatIfObstructedTimeout(item);
                    return;
                }
            }
        }
        // At a reporting point with a positive repeat time, obstruction leads to the repeat
        // handling above instead of overflow directions; overflow is added only otherwise.
        if (!reportingPoint || repeatTimeIfObstructed <= 0) {
            directionsToCheck.addAll(getApplicableOverflowDirections(item, instr, rp));
        }
        removeReportingPointOccupiedDirections(item, directionsToCheck);
        String direction = chooseAvailableDirection(item, directionsToCheck);
        if (direction != null && !direction.equals(oldDirection)) {
            item.setStringTag("direction", direction);
            if (instructionDirections != null && instructionDirections.contains(direction)) {
                logInfo(item.getId() + ": choose direction " + direction + " according to instructions");
            } else if (paramDirections != null && paramDirections.contains(direction)) {
                if (unknownDirections) {
                    logInfo(item.getId() + ": choose direction " + direction + " according to unknown direction(s)");
                    item.setStringTag("dirReason", "unknownDir");
                } else {
                    logInfo(item.getId() + ": choose direction " + direction + " according to MFS defaults");
                    item.setStringTag("dirReason", "mfsDefault");
                }
            } else {
                logInfo(item.getId() + ": choose overflow direction " + direction);
                item.setStringTag("dirReason", "overflow");
            }
        }
        // An item that cannot be stopped drops a direction that is now unavailable, so the
        // fallback check can choose another one.
        if (direction == null && !ableToStop && directionsToCheck.contains(oldDirection)) {
            logInfo(item.getId() + ": unable to stop and designated direction " + oldDirection + " is not available!");
            item.delTag("direction");
        }
        if (reportingPoint && rp.getRpParam().isMoveOn() && direction == null && oldDirection.isEmpty()) {
            item.setStringTag("direction", "moveOn");
            logInfo(item.getId() + ": move on");
        }
    }

    public void removeReportingPointOccupiedDirections(Item item, Collection<String> directionsToCheck) {
        List<String> occupied = item.getJsonListTag("occupiedDirections");
        if (occupied != null) {
            List<String> result = new ArrayList<>(directionsToCheck);
            result.removeAll(occupied);
            // If every candidate is occupied, the list is cleared and nothing is removed, so all
            // candidates are tried again. For example, candidates [A,B] with occupied [A] leaves
            // only B; occupied [A,B] resets and checks both.
            if (result.isEmpty()) {
                logDebug(item.getId() + ": reset occupied RP DIRs list: " + occupied);
                item.delTag("occupiedDirections");
            } else {
                logDebug(item.getId() + ": do not re-check occupied RP DIRs: " + occupied);
                directionsToCheck.removeAll(occupied);
            }
        }
    }

    public long getOrStartTopicTimeout(Item item, String tagName, int timeoutMillis) {
        if (item.hasTag(tagName)) {
            return item.getLongTag(tagName);
        }
        item.setLongTag(tagName, core.now());
        if (timeoutMillis > 0) {
            startTopicTimeOut(timeoutMillis, tagName, item);
        }
        return core.now();
    }

    public String chooseAvailableDirection(Item item, Collection<String> directionsToCheck) {
        for (String direction : directionsToCheck) {
            for (Entity output : outputs) {
                if (hasReachableDirection(output, direction) && !isOccupied(output)) {
                    return direction;
                }
            }
            // A direction with no free output is recorded in both lists; the duplicate check keeps
            // repeated checks from adding it twice.
            item.addToJsonListTagWithDuplicateCheck("occupiedOutputs", direction);
            item.addToJsonListTagWithDuplicateCheck("occupiedDirections", direction);
        }
        return null;
    }

    public void checkFallbackDirection(Item item, AbstractSdxpConveyor rp) {
        boolean innerDecisionPoint = !isReportingPoint() && isDecisionPoint(item);
        // A fallback chosen earlier is re-checked at inner decision points; if it is no longer
        // available, it is dropped so a new fallback can be chosen below.
        if (innerDecisionPoint && item.getStringTag("dirReason").startsWith("fallback")) {
            String oldDirection = item.getStringTag("direction");
            if (!oldDirection.isEmpty() && chooseAvailableDirection(item, Collections.singletonList(oldDirection)) == null) {
                logInfo(item.getId() + ": fallback direction " + oldDirection + " is not available");
                item.delTag("direction");
            }
        }
        if (!ableToStop || innerDecisionPoint || (!isReportingPoint() && !item.hasTag("direction"))) {
            String oldDirection = item.getStringTag("direction");
            if (oldDirection.isEmpty() || "moveOn".equals(oldDirection)) {
                // Conveyors with equal fallback priority compare as equal, so the set keeps only
                // the first one added for each priority; iteration runs from the lowest priority
                // value upward.
                Set<AbstractSdxpConveyor> directionsToCheck = new TreeSet<>(new Comparator<AbstractSdxpConveyor>() {
                    @Override
                    public int compare(AbstractSdxpConveyor o1, AbstractSdxpConveyor o2) {
                        return o1.getDirParam().getFallbackPriority() - o2.getDirParam().getFallbackPriority();
                    }
                });
                for (AbstractSdxpConveyor direction : reachableDirections.values()) {
                    // Only directions with a fallback priority above zero take part in fallback.
                    if (direction.getDirParam().getFallbackPriority() > 0) {
                        directionsToCheck.add(direction);
                    }
                }
                List<String> directionNames = directionsToCheck.stream().map(o -> o.getLocationMark()).collect(Collectors.toList());
                String direction = chooseAvailableDirection(item, directionNames);
                if (direction != null) {
                    item.setStringTag("direction", direction);
                    StringBuilder reason = new StringBuilder("fallback");
                    String fallbackReason = getFallbackReason(item, rp);
                    if (fallbackReason != null) {
                        reason.append(":").append(fallbackReason);
                    }
                    item.setStringTag("dirReason", reason.toString());
                    logInfo(item.getId() + ": choose fallback direction " + direction + " (" + reason.toString() + ")");
                }
            }
        }
    }

    public String getFallbackReason(Item item, AbstractSdxpConveyor rp) {
        if (rp == null) {
            return "unexpectedLuAppeared";
        } else if (rp.getInstructions(item) == null) {
            return "noMfsDirection";
        } else {
            // The outputs are marked occupied only after a failed choice. "occupied" is returned
            // as soon as one output is not in error, and "faulty" only when all outputs are in
            // error. With no outputs or no list, the result is null.
            List<String> occupied = item.getJsonListTag("occupiedOutputs");
            if (occupied != null) {
                boolean outputError = false;
                for (Entity output : outputs) {
                    if (output.isError()) {
                        outputError = true;
                    } else {
                        return "occupied";
                    }
                }
                if (outputError) {
                    return "faulty";
                }
            }
        }
        return null;
    }

    @Override
    public boolean readyForExternalInput(Item item) {
        // Input is accepted only when the conveyor is empty and no transfer is running.
        return !hasItem() && !inTransfer();
    }

    @Override
    public boolean readyForExternalOutput(Item item) {
        return hasItem(item) && !inTransfer();
    }

    @Override
    public int nextOutputPort(Item item) {
        if (item != null && isInReportingPointScope()) {
            String direction = item.getStringTag("direction");
            // A stoppable conveyor holds an item that has no direction yet.
            if (ableToStop && direction.isEmpty()) {
                return -1;
            }
            if (!isDecisionPoint(item)) {
                return flowDistributor.nextOutputPort(item);
            }
            // Project logic overrides the direction lookup unless it returns null.
            if (flowDistributor.hasProjectLogic()) {
                Integer port = flowDistributor.executeProjectLogic(item);
                if (port != null) {
                    return port;
                }
            }
            // On a stoppable conveyor, "moveOn" also holds the item here.
            if (ableToStop && "moveOn".equals(direction)) {
                return -1;
            }
            // The mover output takes precedence when it reaches the direction.
            if (moverOutput != null && hasReachableDirection(moverOutput, direction)) {
                int port = this.getOutputPort(moverOutput);
                if (port >= 0) return port;
            }
            // An output that is the direction itself is preferred over one that merely reaches it.
            for (int port = 0; port < outputs.size(); port++) {
                if (isDirection(outputs.get(port), direction)) return port; // direction identical with output
            }
            for (int port = 0; port < outputs.size(); port++) {
                if (hasReachableDirection(outputs.get(port), direction)) return port;
            }
            // An item that cannot be stopped may still leave toward an output in the same virtual
            // routing point.
            if (!ableToStop && virtualReportingPoint != null) {
                for (int port = 0; port < outputs.size(); port++) {
                    if (isSameVirtualRoutingPoint(getOutputEntity(port))) return port;
                }
            }
            // The error is logged only while the item is on this conveyor.
            if (item.getEntity() == this) {
                core.logError(this, "unable to find an output port for " + item + " with direction " + direction);
            }
            return -1;
        }
        return flowDistributor.nextOutputPort(item);
    }

    /* ================================= T E L E G R A M   T I M E O U T s =================================
    repeat handling for pending telegram acks
     */

    public void onLoadUnitDisappearedRepeatTimeout(Item item) {
        CsTelegramQueue queue = getTelegramQueue(locationMark, SdxpCsFunction.LUDISA);
        CsTelegramAck pending = queue.getPendingAck();
        // The telegram is repeated only while the pending ack still belongs to this item.
        if (pending != null && pending.getId().equals(item.getId())) {
            logInfo("repeat LUDISA telegram: " + item.getId() + "@" + locationMark);
            sendRepeatLoadUnitDisappeared(item, pending);
        } else {
            logDebug("repeat of LUDISA for " + item.getId() + " no longer necessary: no such pending ack any more");
        }
    }

    public void onPointOfInterestInfoRepeatTimeout(Item item) {
        CsTelegramQueue queue = getTelegramQueue(locationMark, SdxpCsFunction.POIINF);
        CsTelegramAck pending = queue.getPendingAck();
        if (pending != null && pending.getId().equals(item.getId())) {
            logInfo("repeat POIINF telegram: " + item.getId() + "@" + locationMark);
            sendPointOfInterestInfo(item, pending);
        } else {
            logDebug("repeat of POIINF for " + item.getId() + " no longer necessary: no such pending ack any more");
        }
    }

    public void onReportingPointLeaveRepeatTimeout(Item item, String queueKey) {
        // A missing queue for the key counts as no pending ack.
        CsTelegramQueue queue = telegramQueues.get(queueKey);
        CsTelegramAck pending = queue != null ? queue.getPendingAck() : null;
        if (pending != null && pending.getId().equals(item.getId())) {
            logInfo("repeat RPLEAV telegram: " + item.getId() + "@" + locationMark);
            sendRepeatReportingPointLeave(item, pending);
        } else {
            logDebug("repeat of RPLEAV for " + item.getId() + " no longer necessary: no such pending ack any more");
        }
    }

    public void onReportingPointInfoRepeatTimeout(Item item) {
        CsTelegramQueue queue = getTelegramQueue(locationMark, SdxpCsFunction.RPINFO);
        CsTelegramAck pending = queue.getPendingAck();
        if (pending != null && pending.getId().equals(item.getId())) {
            // RPINFO is repeated only while the item is still entering or on this conveyor;
            // otherwise the pending ack is removed.
            boolean stillFeedingIn = isCurrentInput(item);
            if (stillFeedingIn || hasItem(item)) {
                logInfo("repeat RPINFO telegram: " + item.getId() + "@" + locationMark);
                sendReportingPointInfo(item, pending, false);
            } else {
                logInfo("repeat of RPINFO for " + item.getId() + " no longer possible: item no longer on RP " + locationMark + " conveyor (at " + item.getEntity() + ")");
                queue.removePendingAck(pending);
            }
        } else {
            logDebug("repeat of RPINFO for " + item.getId() + " no longer necessary: no such pending ack any more");
        }
    }

    public boolean isExpectedDischarge(Item item) {
        if (item != null) {
            // Only these reasons count as expected discharge; overflow, unknown-direction and
            // fallback reasons do not.
            switch (item.getStringTag("dirReason")) {
                case "jit":
                case "pre":
                case "mfsDefault":
                case "action":
                    return true;
            }
        }
        return false;
    }
}
