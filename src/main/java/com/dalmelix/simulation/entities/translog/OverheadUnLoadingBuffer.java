/*
 * Holds overhead carriers in front of an unloading station until that station's messages release
 * them. On reset it finds the station at output 0, following waypoints through their first output.
 * When a carrier is in range, the buffer asks the station once per carrier to send a scan event
 * and start its auto mode timer. The carrier then passes only if its id was released, or, for a
 * no-read carrier, if a NOREAD release is pending. Release, reservation and delete calls fill and
 * clear the shared sets, and onCarrierPassed uses up a release.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.ThicknessCategory;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties({ "accumulationOutputPort", "defaultOutputPort" })
public class OverheadUnLoadingBuffer extends AbstractOverheadEntity {
	private static final long serialVersionUID = 1L;
	// A release with this id asks for the scan event to be sent again instead of releasing a
	// carrier.
	private static final String ID_TO_REQUEST_SCAN = "0";

	private transient OverheadUnloadingUnitV2 unloadingStation;

	// Ids with a caught reservation; releasing one of them becomes a normal release.
	@RuntimeState
	private transient Set<String> reservations;
	// Ids allowed to pass; an entry is removed when that carrier passes or is deleted.
	@RuntimeState
	private transient Set<String> releasedCarriers;
	// A single pending release for the next no-read carrier, cleared whenever any carrier passes.
	@RuntimeState
	private transient boolean releaseNoRead;
	@RuntimeState
	private transient boolean resendScan;

	public OverheadUnLoadingBuffer() {
		sizex = 0.1;
		sizey = 0.1;
		sizez = 0.1;
		transparent = true;
	}

	@Override
	public void onReset() {
		super.onReset();
		// With no output there is no station, and nextOverheadEntity then holds every carrier.
		unloadingStation = !outputs.isEmpty() ? getUnloadingStationFromOutput(outputs.get(0)) : null;
		reservations = new HashSet<>();
		releasedCarriers = new HashSet<>();
		releaseNoRead = false;
		resendScan = false;
	}

	// Waypoints are skipped via their first output; any other entity type yields null.
	private OverheadUnloadingUnitV2 getUnloadingStationFromOutput(Entity bufferOutput) {
		if (bufferOutput instanceof OverheadUnloadingUnitV2) {
			return (OverheadUnloadingUnitV2) bufferOutput;
		}
		if (bufferOutput instanceof OverheadWaypoint) {
			return getUnloadingStationFromOutput(bufferOutput.getOutputs().get(0));
		}
		return null;
	}


	@Override
	public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
		// Returns null, holding the carrier, while the station is missing or in error, or while
		// the carrier is outside the input distance plus its minimum spacing.
		boolean isInRange = carrier.isInEntityRange(this, (this.inputCarrierDistance + carrier.carrierMinDistance));
		if (unloadingStation != null && !unloadingStation.isError() && isInRange) {
			// The scanner tag marks that this buffer already reported the carrier, so repeated
			// calls for a waiting carrier send one scan event unless a resend was requested.
			boolean sendScan =  resendScan || !carrier.getStringTag("scanner").equals(this.getId());
			if (sendScan) {
				sendStationScanEvent(carrier);
				carrier.setStringTag("scanner", this.getId());
				resendScan = false;
			}
			// No-read carriers cannot be matched by id, so they use the single NOREAD flag.
			boolean release = carrier.isNoRead() ? releaseNoRead : releasedCarriers.contains(carrier.getCarrierId());
			if (release) {
				if (core.isInfoLog()) {
					core.logInfo(this, "Carrier (id=" + carrier.getCarrierId() + ", noread=" + carrier.isNoRead() + ") released");
				}
				return super.nextOverheadEntity(carrier, input);
			}
			// Warns only when the carrier was just scanned while releases are pending for other
			// carriers.
			if (sendScan && hasReleasedCarriers()) {
				core.logWarn(this, "Carrier (id=" + carrier.getCarrierId() + ", noread=" + carrier.isNoRead() + ") not expected");
			}
		}
		return null;
	}


	private void sendStationScanEvent(OverheadCarrier carrier) {
		unloadingStation.sendStationScanEvent(carrier);
		unloadingStation.startAutoModeTimer();
	}

	public void onCatchReservation(String carrierId) {
		reservations.add(carrierId);
	}

	// Only a recorded reservation turns into a release; unknown ids are ignored.
	public void onCatchReservationRelease(String carrier) {
		if (reservations.remove(carrier)) {
			onRelease(carrier);
		}
	}

	public void onCatchDelete(String carrier) {
		reservations.remove(carrier);
		releasedCarriers.remove(carrier);
	}

	// Example: onRelease("NOREAD") sets the no-read flag, onRelease("0") re-requests a scan for
	// the next carrier in range, and onRelease("C1") lets carrier C1 pass.
	public void onRelease(String carrier) {
		if ("NOREAD".equals(carrier)) {
			releaseNoRead = true;
		}
		else if (ID_TO_REQUEST_SCAN.equals(carrier)) {
			resendScan = true;
		}
		else {
			releasedCarriers.add(carrier);
		}
	}

	public boolean hasReleasedCarriers() {
		return releaseNoRead || !releasedCarriers.isEmpty();
	}

	@Override
	public void onCarrierPassed(OverheadCarrier carrier, @SuppressWarnings("unused") AbstractOverheadEntity next, @SuppressWarnings("unused") AbstractOverheadEntity from) {
		carrier.setThicknessCategory(ThicknessCategory.THIN);
		unloadingStation.sendCarrierInPositionEvent(carrier);
		// Removing the tag lets a later visit to this buffer send a fresh scan event.
		carrier.delTag("scanner");
		releasedCarriers.remove(carrier.getCarrierId());
		// Resetting here means one NOREAD release lets at most one carrier pass.
		releaseNoRead = false;
		if (core.isInfoLog()) {
			core.logInfo(this, "Carrier with id: " + carrier.getCarrierId() + " has entered station for unloading.");
		}
	}

	@Override
	protected boolean isAccumulationOutput(@SuppressWarnings("unused") int port) {
		return true;
	}

	@Override
	public void onVisited(OverheadEntityVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Object clone() {
		// Logs and returns null when the superclass clone throws.
		try {
			return (OverheadUnLoadingBuffer) super.clone();
		}
		catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}
}
