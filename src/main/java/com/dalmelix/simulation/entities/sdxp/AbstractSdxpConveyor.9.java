package com.dalmelix.simulation.entities.sdxp;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RealtimeTimeout;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstructionReply;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLuErrorStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties("luIdChangePossible")
public abstract class AbstractSdxpConveyor extends AbstractConveyor implements ISdxpTelegramHandler, ISdxpFillLevelParameterContainer {

	@StringProperty(category = "SDXP Conveyor", tooltip = "conveyor system identifier, e.g. F01 or C02")
	protected String conveyorSystem;
	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP Conveyor", tooltip = "trigger request LU info (send LUIREQ telegram to MFS) here")
	protected boolean requestLuInfo;
	
	@StashProperty
	@EmbeddedProperties(key = "RP", category = "SDXP ReportingPoint", serializeIf="isReportingPoint")
	protected CsReportingPointParam rpParam;

	// Fill Level
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Fill Level", serializeIf="hasFillLevelParam")
	protected CsFillLevelParam fillLevelParam;
	@RuntimeState
	protected transient CsFillLevelInfo fillLevel;
	@RuntimeState
	protected transient boolean fillLevelPossiblyChanged;

	// identify if and what sensors exist
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Sensors")
	protected CsSensors sensors;

	protected transient SdxpConveyorController controller;

	protected transient Map<String, AbstractSdxpConveyor> reachableDirections;

	protected transient String locationMark;

	protected transient SdxpCsLuErrorStructure forcedErrors;

	protected transient boolean forcedScannerError;

	protected transient boolean forcedFurtherIdsError;

	protected transient Map<String, Integer> forcedLuDimension;

	protected transient Set<AbstractSdxpConveyor> moverOutputs;

	protected transient Integer lhErrorSlotIdx;

	/**
	 * get orientation - implement here or override for individual cases
	 * @param input item to detect orientation of
	 */
	public String detectLuOrientation(Item input) {
		// Orientation is only detected when the item has no saved barcode tag, or when detection
		// for noreads is enabled. Otherwise, or when no strategy is configured, the result is an
		// empty string.
		if (!input.hasTag("barcode") || isOrientationDetectionForNoread()) {
			ItemOrientationStrategy best = null;
	
			for (ItemOrientationStrategy o : sensors.getOrientationDetection()) {
				int evaluation = o.evaluate(input);
				// Lowest evaluation wins and ties keep the earlier strategy; the current best is
				// re-evaluated on each comparison.
				if (best == null || evaluation < best.evaluate(input)) {
					best = o;
				}
			}
			if (best != null) {
				return best.getLuOrientationValue();
			}
		}
		return "";
	}

	/**
	 * Get tailback value for given item and timeout type. Override this method, if needed.
	 * @param input item
	 * @param repeated true = triggered from repeater timeout
	 * @param obstructionTimeout true = triggered from obstruction timeout
	 * @return tailback value or null
	 */
	public Integer getTailbackInfo(Item input, boolean repeated, boolean obstructionTimeout) {
		// Default: no tailback value.
		return null;
	}

	// determines if an instruction is available (pre-instruction) or not needed (MFS default direction marks)
	public String getLuInstructionAvailableOrNotNeeded(Item input) {
		SdxpCsPreInstructionStructure preInst = getFirstPreInstruction(input);
		// Requires locationMark to be set. A pre-instruction only counts if it is addressed to
		// this reporting point.
		if (preInst != null && locationMark.equals(preInst.getReportingPointMark()) ) {
			return "pre";
		} else if (!SdxpUtils.isUnknown(input) && !rpParam.getMfsDefaultDirectionMarks().isEmpty()) {
			return "mdd";
		} else {
			return null;
		}
	}

	public Map<String, String> getFurtherIdentifiersOnReportingPoint(Item item) {
		// implement in concrete subclass if needed
		return null;
	}

	/**
	 * Get SDXP project values for the reporting point.
	 * @param input item
	 * @return map or null if none
	 */
	public Map<String, String> getReportingPointProjectValues(Item input) {
		// implement in concrete subclass if needed
		return null;
	}

	public Map<String, String> getActionPointProjectValues(SdxpCsActionPointInstructionReply tel) {
		// implement in concrete subclass if needed
		return null;
	}

	public Map<String, String> getPointOfInterestProjectValues(Item input) {
		// implement in concrete subclass if needed
		return null;
	}

	public boolean isObstructed(Entity check) {
		// overriding methods can add further checks
		return isOccupied(check);
	}

	/**
	 * Checks if the given target conveyor is occupied.
	 * @param itemDestination target conveyor
	 * @return true = occupied, else available
	 */
	public boolean isOccupied(Entity itemDestination) {
		if (itemDestination != null) {
			// target is in error
			if (itemDestination.isError()) {
				return true;
			}
			// some item just started transfer from previous conveyor
			if (itemDestination.inInputTransfer()) {
				return true;
			}
			// has item but not just now put on the conveyor
			if (itemDestination.hasItem() && !itemDestination.inOutputTransfer()) {
				return true;
			}

			if (itemDestination instanceof AbstractSdxpConveyor) {
				AbstractSdxpConveyor asp = AbstractSdxpConveyor.class.cast(itemDestination);

				// check if SDXP System would not accept new LUs right now
				if (!asp.readyForAnyInput(this)) {
					return true;
				}

				// check if SDXP System would not accept the current item of the sending conveyor
				Item item = getFirstItem();
				// Checks whether the target area accepts the first item on this (sending)
				// conveyor, not the target's own item.
				if (item != null && !asp.checkAllowedToEnterArea(item, this, true)) {
					return true;
				}
			}
		}
		return false;
	}

	public SdxpCsLuInfoStructure getLuInformation(String luId) {
		// called if this entity is not in controller (erroneous sdxp cfg): just don't collect lu info instead of NPE here...
		return controller == null ? null : controller.getLuInformation(luId);
	}

	public SdxpCsLuInfoStructure getOrCreateLuInformation(String luId) {
		// The fallback structure is created on every call, even when one exists. A new structure
		// is not tracked until trackLuInformation is called.
		return Optional.ofNullable(getLuInformation(luId)).orElse(new SdxpCsLuInfoStructure());
	}

	public void trackLuInformation(String luId, SdxpCsLuInfoStructure luInfo, String timestamp) {
		if (controller != null) {
			controller.trackLuInformation(luId, luInfo, timestamp);
		}
	}

	public void onLuIdentifierDetectionError(Item input, String reason, boolean scannerError) {
		// The real id is saved only once, so repeated errors keep the first original barcode
		// instead of an earlier generated id.
		if (!input.hasTag("barcode")) {
			input.setStringTag("barcode", input.getId());
			input.setDetailText("(" + input.getId() + ")");
		}
		String luId = generateUnknownLuIdentifier();
		logInfo(input.getId() + ": " + reason + ": generated LU Id: " + luId);
		input.setId(luId);
		if (scannerError) {
			// barcode could not be read
			input.setBooleanTag("noread", true);
		}
	}

	public void restoreSavedBarcode(Item input) {
		if (input.hasTag("barcode")) {
			String luId = input.getStringTag("barcode");
			logInfo(input.getId() + ": restore proper LU Id at this scanner: " + luId);

			// Looked up by the generated id that is still set on the item, so tracked data under
			// that id is dropped before the real id returns. A non-null result implies the
			// controller exists.
			SdxpCsLuInfoStructure defunct = getLuInformation(input.getId());
			if (defunct != null) {
				logInfo(input.getId() + ": remove defunct LU info");
				controller.removeLuData(input.getId());
			}

			input.setId(luId);
			input.delTag("barcode");
			input.delTag("noread");
			// "luIdInfo" is only removed together with "duplicate", since both are set in the same
			// place.
			if (input.hasTag("duplicate")) {
				input.delTag("duplicate");
				input.delTag("luIdInfo");
			}
			input.setDetailText(null);
		}
	}

	/*
	 * @return original (barcode) identifier
	 */
	public String setDuplicateBarcodeIdentifier(Item input) {
		// This is the id before any replacement. If the item is already tagged duplicate, the id
		// stays unchanged and this value is the current one.
		String originalBarcode = input.getId();
		String luId = generateDuplicateLuIdentifier(input.getId());
		if (!input.hasTag("duplicate")) {
			if (!input.hasTag("barcode")) {
				input.setStringTag("barcode", input.getId());
				input.setDetailText("(" + input.getId() + ")");
			}
			input.setStringTag("duplicate", input.getId());
			input.setStringTag("luIdInfo", input.getId());

			logInfo(input.getId() + ": duplicate barcode detection: replace LU Id with " + luId);
			input.setId(luId);
		}
		return originalBarcode;
	}

	public void trackDuplicateBarcodeError(Item item, Timestamped<SdxpCsLuInfoStructure> luInfo, String originalBarcode) {
		SdxpCsLuInfoStructure struct;
		if (luInfo == null || luInfo.getValue() == null) {
			struct = new SdxpCsLuInfoStructure();
		} else {
			struct = luInfo.getValue();
		}
		trackDuplicateBarcodeError(item, struct, originalBarcode);
	}

	/**
	 * Marks the duplicate error on both ids: the replacement id of this item and the original
	 * barcode it clashed with.
	 */
	public void trackDuplicateBarcodeError(Item item, SdxpCsLuInfoStructure luInfo, String originalBarcode) {
		// duplicate barcode? also tag original barcode!
		if (luInfo != null) {
			SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors()).orElse(new SdxpCsLuErrorStructure());
			luErrors.setDuplicateLuIdentifierError(true);
			luInfo.setLuErrors(luErrors);
			trackLuInformation(item.getId(), luInfo, null);
		}
		if (originalBarcode != null) {
			// also tag and notify original barcode
			luInfo = getOrCreateLuInformation(originalBarcode);
			SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors()).orElse(new SdxpCsLuErrorStructure());
			luErrors.setDuplicateLuIdentifierError(true);
			luInfo.setLuErrors(luErrors);
			trackLuInformation(originalBarcode, luInfo, null);
		}
	}

	public void onSuccessfulLuIdentifierDetection(Item input) {
		// The saved barcode must be restored first, so that duplicate detection checks the real id
		// and not a generated one.
		restoreSavedBarcode(input);

		// duplicate barcode detection?
		if (isForcedDuplicateBarcodeError() || isDetectDuplicateBarcode(input.getId(), input)) {
			String originalBarcode = setDuplicateBarcodeIdentifier(input);
			trackDuplicateBarcodeError(input, getOrCreateLuInformation(input.getId()), originalBarcode);
		}
	}

	public void onFurtherIdentifiersOnLuDetection(Item input) {
		Map<String, String> furtherIds = input.getJsonMapTag("luFuIds");
		if (furtherIds != null && !furtherIds.isEmpty()) {
			logInfo(input.getId() + ": detected Further Identifiers on LU: " + furtherIds);
			SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(input.getId());
			luInfo.setFurtherIdentifiersOnLu(furtherIds);
			trackLuInformation(input.getId(), luInfo, null);
		}
	}

	public boolean isDetectDuplicateBarcode(String luId, Item input) {
		// be reasonable and do not detect dups of barcode detection errors or duplicate barcodes (this would be endless...)
		if (luId != null && !luId.startsWith("UNKNOWN") && !luId.startsWith("DUPLICATE") && controller != null) {
			Optional<AbstractSdxpConveyor> other = controller.getIndexedConveyors().values().stream()
				.filter(AbstractSdxpConveyor::isDataTracking)
				.filter(c -> !c.equals(input.getEntity()) && c.hasItem(luId))
				.findAny();
			
			if (other.isPresent()) {
				Item otherItem = other.get().getItemById(luId, true);
				logInfo(luId + ": duplicate LU id: detected other item with same LU id: " + otherItem + " at " + other);
				return true;
			}
		}
		return false;
	}

	public void detectLuIdentifiers(Entity input, Item item) {
		// detect orientation
		if (sensors.isOrientationDetection()) {
			item.setStringTag("detectedOrientation", detectLuOrientation(item));
		}

		// detect LU identifiers
		boolean dataTracking = isDataTracking();
		boolean inputHasDataForTracking = hasDataForTracking(input);
		// No "barcode" tag means the id is still the real one and was never replaced by a
		// generated id.
		boolean itemHasData = !item.hasTag("barcode");
		// Identification runs only when the item carries a generated id, this conveyor does not
		// track data, or the input has no tracking data. An item with its real id passed between
		// two tracking conveyors keeps that id and is not rescanned.
		if (!itemHasData || !dataTracking || !inputHasDataForTracking) {
			if (sensors.isIdDetection()) {
				// A scanner error takes precedence over a barcode mismatch, and either takes
				// precedence over successful detection.
				if (forcedScannerError || isRandomScannerError()) {
					onLuIdentifierDetectionError(item, "scanner error", true);
				} else if (isForcedBarcodeMismatchError()) {
					// Captured before onLuIdentifierDetectionError overwrites the item id with the
					// generated one.
					String barcode = item.getId();
					onLuIdentifierDetectionError(item, "barcode mismatch", false);

					// report original barcode as further id
					SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());
					luInfo.addFurtherIdentifierOnLu("barcode", barcode);
					trackLuInformation(item.getId(), luInfo, null);
				} else {
					onSuccessfulLuIdentifierDetection(item);
				}
			} else if (!inputHasDataForTracking && dataTracking) {
				// ID is not detected here, so generate one
				onLuIdentifierDetectionError(item, "hand-over", false);
			}
		}

		if (sensors.isFurtherIdDetection() && !forcedFurtherIdsError) {
			onFurtherIdentifiersOnLuDetection(item);
		}
	}

	public void detectLuInformation(Item item) {
		boolean result = false;
		// The LU info is only tracked if at least one sensor contributed. Length, width, height
		// and weight count as detected even when their tag is missing.
		SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());

		if (sensors.isTypeDetection()) {
			String tag = item.getStringTag("type");
			if (StringUtils.isNotEmpty(tag)) {
				luInfo.setLuType(tag);
				logInfo(item.getId() + ": detected LU Type >" + luInfo.getLuType() + "<");
				result = true;
			} else {
				logWarn(item.getId() + ": could not detect LU Type (tag not set or empty)");
			}
		}

		if (sensors.isStyleDetection()) {
			String tag = item.getStringTag("style");
			if (StringUtils.isNotEmpty(tag)) {
				luInfo.setLuStyle(tag);
				logInfo(item.getId() + ": detected LU Style >" + luInfo.getLuStyle() + "<");
				result = true;
			} else {
				logWarn(item.getId() + ": could not detect LU Style (tag not set or empty)");
			}
		}

		if (sensors.isLengthMeasurement()) {
			luInfo.setLuLength(item.getIntegerTag("length"));
			logInfo(item.getId() + ": detected LU Length >" + luInfo.getLuLength() + "<");
			result = true;
		}

		if (sensors.isWidthMeasurement()) {
			luInfo.setLuWidth(item.getIntegerTag("width"));
			logInfo(item.getId() + ": detected LU Width >" + luInfo.getLuWidth() + "<");
			result = true;
		}

		if (sensors.isHeightMeasurement()) {
			luInfo.setLuHeight(item.getIntegerTag("height"));
			logInfo(item.getId() + ": detected LU Height >" + luInfo.getLuHeight() + "<");
			result = true;
		}

		if (sensors.isWeightMeasurement()) {
			luInfo.setLuWeight(item.getIntegerTag("weight"));
			logInfo(item.getId() + ": detected LU Weight >" + luInfo.getLuWeight() + "<");
			result = true;
		}

		if (sensors.isLuProjectValuesDetection()) {
			Map<String, String> detected = new HashMap<>();
			Map<String, String> allValues = item.getJsonMapTag("luPrjVals");
			for(String name: sensors.getLuProjectValuesDetection()) {
				// Every configured name is reported; a missing value becomes an empty string.
				String value = allValues == null ? null : allValues.get(name);
				if (value == null) {
					// use an empty value if the item has no such tag
					value = "";
				}
				detected.put(name, value);
				luInfo.addLuProjectValue(name, value);
			}
			if (luInfo.getLuProjectValues() != null) {
				logInfo(item.getId() + ": detected LU Project Values: " + detected);
				result = true;
			}
		}

		if (result) {
			trackLuInformation(item.getId(), luInfo, null);
		}
		// The LU info request is sent regardless of whether anything was detected.
		if (requestLuInfo && controller != null) {
			logInfo("request LU info for " + item.getId());
			controller.sendLuInfoRequest(item.getId(), this);
		}
	}

	public boolean applyForcedLuDimensions(Item item) {
		if (forcedLuDimension == null) {
			return false;
		}
		// Forced dimensions overwrite the item's tags on every item passing while the map is set.
		for(String tagName: forcedLuDimension.keySet()) {
			Integer value = forcedLuDimension.get(tagName);
			logInfo(item.getId() + ": forced LU " + tagName + ": " + value);
			item.setIntegerTag(tagName, value);
		}
		return true;
	}

	// Check if item has to be reported as error
	public boolean applyForcedErrors(Item item) {
		boolean result = false;

		if (forcedErrors == null) {
			return false;
		}

		// append new forced errors
		SdxpCsLuInfoStructure luInfo = getOrCreateLuInformation(item.getId());
		SdxpCsLuErrorStructure luErrors = Optional.ofNullable(luInfo.getLuErrors()).orElse(new SdxpCsLuErrorStructure());


		// set or reset forceable boolean errors
		for (CsItemError e : CsItemError.values()) {
			// The forced value is tri-state: null leaves the error untouched, TRUE sets it and
			// FALSE explicitly resets it.
			if (e.isForceable()) {
				Boolean forced = e.getter.apply(forcedErrors);
				if (Boolean.TRUE.equals(forced)) {
					logInfo(item.getId() + ": forced set error: " + e.name);
					e.setter.accept(luErrors, true);
					result = true;
				} else if (Boolean.FALSE.equals(forced)) {
					logInfo(item.getId() + ": forced reset error: " + e.name);
					e.setter.accept(luErrors, false);
					result = true;
				}
			}
		}
		// set or reset forced project errors
		for(String key: new HashSet<>(forcedErrors.getProjectErrors().keySet())) {
			Boolean value = forcedErrors.getProjectError(key);
			if (Boolean.TRUE.equals(value)) {
				logInfo(item.getId() + ": forced set project error: " + key + "=" + value);
				luErrors.addProjectError(key, value);
				result = true;
			} else if (Boolean.FALSE.equals(value)) {
				logInfo(item.getId() + ": forced reset project error: " + key);
				luErrors.addProjectError(key, value);
				result = true;
			}
		}
		// The error structure is only attached and tracked when something was forced, so untouched
		// items get no empty error structure.
		if (result) {
			luInfo.setLuErrors(luErrors);
			trackLuInformation(item.getId(), luInfo, null);
		}
		return result;
	}

	public Set<String> collectObstructedDirectionsDefaultStrategy() {
		// With exactly one output, the directions are the outputs of that single successor.
		List<Entity> outputsToCheck = outputs.size() == 1 ? outputs.get(0).getOutputs() : outputs;
		// A null result means no obstructed direction to report, both here and when nothing is
		// obstructed.
		if (outputsToCheck.size() <= 1) {
			// no choice of directions
			return null;
		}

		Set<String> result = new HashSet<>(outputsToCheck.size());

		for(Entity entity: outputsToCheck) {
			if (entity instanceof AbstractSdxpConveyor) {
				AbstractSdxpConveyor conveyor = AbstractSdxpConveyor.class.cast(entity);

				// only directions configured to send the obstructed state
				if (conveyor.isDirectionMark() && conveyor.getDirParam().isSendObstructed() && isObstructed(conveyor)) {
					logDebug("detect direction " + conveyor + " is obstructed");
					result.add(conveyor.getLocationMark());
					// Observes the obstructed direction, so this conveyor is notified when it
					// clears.
					conveyor.addObserver(this);
				}
			}
		}
		return result.isEmpty() ? null : result;
	}

	public Set<String> collectObstructedDirections(Item input, boolean obstructionTimeout, List<CsObstructedDirectionCheck> checks) {
		// Without configured checks, directions are only collected on an obstruction timeout,
		// using the default strategy.
		if (checks == null || checks.isEmpty()) {
			if (obstructionTimeout) {
				return collectObstructedDirectionsDefaultStrategy();
			}
			return null;
		}

		Set<String> result = new HashSet<>(checks.size());
		for (CsObstructedDirectionCheck strategy : checks) {
			// Requires reachableDirections to be set; unknown direction marks are skipped.
			AbstractSdxpConveyor dir = reachableDirections.get(strategy.getDirectionMark());
			if (dir != null &&
				dir.getDirParam().isSendObstructed() &&
				(strategy.isImmediateCheck() || obstructionTimeout)) {

				AbstractSdxpConveyor conveyor = strategy.getCheckConveyor();
				// The checked conveyor may differ from the direction conveyor; the direction's
				// mark is what gets reported.
				if (isObstructed(strategy.getCheckConveyor())) {
					// Several checks may map to the same direction; it is logged only the first
					// time.
					if (result.add(dir.getLocationMark())) {
						logDebug("detect direction " + dir + " is obstructed (check on " + conveyor.getLocationMark() + ")");
					}
					strategy.getCheckConveyor().addObserver(this);
					// Mover outputs also observe the checked conveyor, so they are notified when
					// it clears.
					strategy.getCheckConveyor().addObservers(moverOutputs);
				}
			}
		}
		return result.isEmpty() ? null : result;
	}

	@Override
	public void onNotify() {
		super.onNotify();
		if (fillLevelPossiblyChanged) {
			// Requires fillLevel and fillLevelParam whenever the flag is set. Changes are
			// throttled: with a minimum interval of 1000 ms and the last info 400 ms ago, nothing
			// is sent on this notify.
			long millis = System.currentTimeMillis() - fillLevel.getLastInfoTime();
			if (millis >= fillLevelParam.getMinChangeInterval()) {
				checkSendFillLevelInfo(null);
			}
		}
	}

	// Note: the cyclic fill level info is restarted here on each timeout
	@Override
	public void onRealtimeTimeout(String name, RealtimeTimeout topic) {
		super.onRealtimeTimeout(name, topic);
		if (SdxpCsFunction.RPINFO.name().equals(name)) {
			onReportingPointInfoRepeatTimeout(topic.getItem());
		} else if (SdxpCsFunction.POIINF.name().equals(name)) {
			onPointOfInterestInfoRepeatTimeout(topic.getItem());
		} else if (SdxpCsFunction.RPLEAV.name().equals(name)) {
			// The stored timeout data is repaired before it is handed to the leave repeat handler.
			CsTelegramQueuePatchLocationFunction.repairOldRPLEAVRealtimeTimeout(this, topic);
			onReportingPointLeaveRepeatTimeout(topic.getItem(), topic.getInfo());
		} else if (SdxpCsFunction.LUDISA.name().equals(name)) {
			onLoadUnitDisappearedRepeatTimeout(topic.getItem());
		} else if (SdxpCsFunction.FILINF.name().equals(name)) {
			checkSendFillLevelInfo(SdxpCsFunction.FILINF);
			// Rearms only for cyclic sending with a positive interval; an interval of 0 ends the
			// cycle after this send.
			if (fillLevelParam.isSendCyclic() && fillLevelParam.getCycleInterval() > 0) {
				startRealtimeTimeout(fillLevelParam.getCycleInterval(), SdxpCsFunction.FILINF.name(), null);
			}
		} else {
			// Any other timeout name is handled as a plain trigger of this conveyor.
			onTrigger(this);
		}
	}

	@Override
	public void onTopicTimeout(String topic, Item item) {
		// Prefix match, so suffixed overflow timeout names are handled as well.
		if ("obstructedTimeout".equals(topic) || topic.startsWith("overflowTimeout")) {
			// Retry only if the item is still resting on this conveyor.
			if (!item.isMoving() && hasItem(item)) {
				logDebug(item.getId() + ": timeout: " + topic);

				// force retry on all outputs (including mover outputs)
				triggerEntities(true, moverOutputs);
			}
		} else {
			logWarn("timeout for topic " + topic + " for item " + item.getId() + " fired but no handling!");
		}
	}

	public void onReportingPointInfoRepeatIfObstructedTimeout(Item item) {
		logInfo(item.getId() + ": onReportingPointInfoRepeatIfObstructedTimeout");
		sendReportingPointInfo(item, null, true);
		// The reporting point info is resent first; the old instructions and timeout tags are
		// cleared afterwards.
		removeInstructions(item);
		item.delTag("obstructedTimeout");
		item.delTag("dirReason");
	}

	@Override
	public void onErrorOff(Object... input) {
		super.onErrorOff(input);
		if (controller != null) {
			controller.trackPlantStatusChanged();
			// inform lighthouse about the status
			controller.getLighthouseHelper().sendConveyorStatus(mechanicalName, appendFaultAreaState('_'));
			// The returned slot index replaces the stored one, so the next error can reuse it.
			lhErrorSlotIdx = controller.getLighthouseHelper().closeDefaultSmartcontrolNotification(conveyorSystem, lhErrorSlotIdx);
		}

		// Fill level changes are tracked even without a controller.
		trackFillLevelChanged();
	}

	@Override
	public void onErrorOn(Object... input) {
		super.onErrorOn(input);
		if (controller != null) {
			controller.trackPlantStatusChanged();
			// inform lighthouse about the status
			controller.getLighthouseHelper().sendConveyorStatus(mechanicalName, appendFaultAreaState('_'));
			lhErrorSlotIdx = controller.getLighthouseHelper().openDefaultSmartcontrolNotification(conveyorSystem, mechanicalName, lhErrorSlotIdx);
		}

		trackFillLevelChanged();
	}

	public SdxpCsPreInstructionStructure getFirstPreInstruction(Item item) {
		if (controller != null) {
			return controller.getFirstPreInstruction(item.getId());
		}
		return null;
	}

	public void removeFirstPreInstruction(Item item, String rpMark) {
		if (controller != null) {
			controller.removeFirstPreInstruction(item.getId(), rpMark);
		}
	}
}
