/*
 * Keeps an ordered list of carriers reserved at a scanner unit and keeps the circulation conveyor
 * and the telegram link in step with it. The first reservation registers the scanner as a stopping
 * unit and sends a reservation-stopped telegram for the head carrier. Removing the last one
 * unregisters it, and a change of head carrier resends the telegram for the new head.
 */
package com.dalmelix.simulation.entities.translog;

import com.obtedor.ocs.telegram.RceMessageC2CatchReservationStopped;

import java.util.ArrayList;
import java.util.List;

public class ScannerLinkedToComWrapper {

	public static final String RESERVED_CARRIER_TIMEOUT = "RESERVED_CARRIER";

	public static final int RESERVATION_STOPPED_EVENT_POLL_TIMER = 10000;

	/**
	 * Ordered and free of duplicates; the carrier at index 0 is the one reported in telegrams.
	 */
	private final List<OverheadCarrier> reservedCarriers = new ArrayList<>();

	private final AbstractOverheadUnit scanner;


	public ScannerLinkedToComWrapper(OverheadCarrierControlReader scanner) {
		this.scanner = scanner;
	}

	public ScannerLinkedToComWrapper(OverheadCarrierIngoingModule scanner) {
		// Only a carrier ingoing module with a scanner rail is accepted.
		if (!scanner.isRailWithScanner()) {
			throw new RuntimeException("provided CIM is not a scanner");
		}
		this.scanner = scanner;
	}

	ScannerLinkedToComWrapper() {
		this.scanner = null;
	}

	/**
	 * @param carrier the carrier to reserve in scanner
	 * @return true when the reservation stopped telegram was sent
	 */
	public boolean appendWaitingOf(OverheadCarrier carrier) {

		if (reservedCarriers.contains(carrier)) {
			return false;
		}

		// Emptiness is read before the add, so only the first reservation registers the stopping
		// unit and sends a telegram; later ones return false.
		boolean isEmpty = reservedCarriers.isEmpty();
		reservedCarriers.add(carrier);

		OverheadCirculationConveyor circulationConveyor = scanner.getCirculationConveyor();

		if (isEmpty && circulationConveyor != null) {
			circulationConveyor.addStoppingUnit(scanner);
			return checkSendReservationStoppedTelegram();
		} else {
			if (circulationConveyor == null) {
				scanner.getCore().logError(this, "circulation conveyor is null => check configuration");
			}
		}
		return false;

	}


	/**
	 * @return true when reservation stopped telegram was sent
	 */
	public boolean checkSendReservationStoppedTelegram() {
		if (reservedCarriers.isEmpty()) return false;
		sendReservationStoppedTelegram(reservedCarriers.get(0));
		return true;
	}

	private void sendReservationStoppedTelegram(OverheadCarrier carrier) {
		RceMessageC2CatchReservationStopped c2 = new RceMessageC2CatchReservationStopped();

		// A no-read carrier is reported by its no-read id and the no-read variant of its type.
		c2.setCarrierId(!carrier.isNoRead() ? carrier.getCarrierId() : carrier.getNoReadId());
		c2.setTuType(!carrier.isNoRead() ? carrier.getTuType().getValue() : OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());

		scanner.sendTelegram(c2);

	}

	public void removeWaitingOf(String carrier) {

		if (carrier == null) return;
		if (carrier.isEmpty()) return;

		if (reservedCarriers.isEmpty()) return;

		OverheadCarrier firstCarrier = reservedCarriers.get(0);

		// Every entry whose carrier id or no-read id equals the given string is removed.
		reservedCarriers.removeIf(x ->
				x.getCarrierId().equals(carrier)
						||
						carrier.equals(x.getNoReadId()));

		if (reservedCarriers.isEmpty()) {
			OverheadCirculationConveyor circulationConveyor = scanner.getCirculationConveyor();
			if (circulationConveyor != null) {
				circulationConveyor.removeStoppingUnit(scanner);
			}
		} else {
			OverheadCarrier newFirstCarrier = reservedCarriers.get(0);
			// Sent again only when the head changed: with [A, B], removing A sends for B, while
			// removing B leaves A at the head and sends nothing.
			if (firstCarrier != null && !firstCarrier.equals(newFirstCarrier)) {
				checkSendReservationStoppedTelegram();
			}
		}

	}


	public boolean isCatchInterface() {
		// False for any scanner other than a control reader.
		return (scanner instanceof OverheadCarrierControlReader) ? ((OverheadCarrierControlReader) scanner).isCatchInterface() : false;
	}
}
