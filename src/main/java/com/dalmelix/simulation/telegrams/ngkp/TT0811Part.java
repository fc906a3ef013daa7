/*
 * Encodes and decodes one fixed-size transport part as hex text, two characters per byte, with no
 * header of its own. toHex appends the fields in layout order. fromHex reads them back from a byte
 * offset the caller gives and returns the offset just past the part, so the owning telegram can
 * chain calls to walk consecutive parts. The bit helpers choose between two extension bytes, and
 * the destination setters copy their input.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One part (transport order or acknowledge) of a TT0811. Fixed 42-byte layout: requestId(4)
 * transportNumber(4) transportRepetitionId(2) currentUnit(2) currentPosition(2) five destinations
 * (unit 2, position 2) order(2) orderExtensions1(1) orderExtensions2(1) acknowledge(2)
 * ackExtensions1(1) ackExtensions2(1).
 */
public class TT0811Part implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Length of one part in bytes. */
	public static final int LENGTH = 42;

	protected int requestId;
	protected int transportNumber;
	protected int transportRepetitionId;
	protected int currentUnit;
	protected int currentPosition;
	/**
	 * Allocated inline so a new part encodes as all zeros without any setter call.
	 */
	protected int[] destinationUnit = new int[TT081x.DESTINATIONS];
	protected int[] destinationPosition = new int[TT081x.DESTINATIONS];
	protected int order;
	protected boolean[] orderExtensions1 = new boolean[8];
	protected boolean[] orderExtensions2 = new boolean[8];
	protected int acknowledge;
	protected boolean[] ackExtensions1 = new boolean[8];
	protected boolean[] ackExtensions2 = new boolean[8];

	public String toHex() {
		// Starting from an empty string, the result is exactly 84 hex characters, which TT0811
		// appends after its part count.
		String hex = "";
		hex = NGKPTelegram.insertIntIntoHex(hex, requestId, 4);
		hex = NGKPTelegram.insertIntIntoHex(hex, transportNumber, 4);
		hex = NGKPTelegram.insertIntIntoHex(hex, transportRepetitionId, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, currentUnit, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, currentPosition, 2);
		for (int i = 0; i < TT081x.DESTINATIONS; i++) {
			hex = NGKPTelegram.insertIntIntoHex(hex, destinationUnit[i], 2);
			hex = NGKPTelegram.insertIntIntoHex(hex, destinationPosition[i], 2);
		}
		hex = NGKPTelegram.insertIntIntoHex(hex, order, 2);
		hex = NGKPTelegram.insertBitsIntoHex(hex, orderExtensions1, 1);
		hex = NGKPTelegram.insertBitsIntoHex(hex, orderExtensions2, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, acknowledge, 2);
		hex = NGKPTelegram.insertBitsIntoHex(hex, ackExtensions1, 1);
		hex = NGKPTelegram.insertBitsIntoHex(hex, ackExtensions2, 1);
		return hex;
	}

	/**
	 * Reads the part at the given byte offset.
	 *
	 * @return the offset behind the part
	 */
	public int fromHex(String hex, int offset) {
		// Offsets are relative to the part start; for a first part at byte 12, transportNumber is
		// read at 16 and order at 46.
		requestId = NGKPTelegram.extractIntFromHex(hex, offset, 4);
		transportNumber = NGKPTelegram.extractIntFromHex(hex, offset + 4, 4);
		transportRepetitionId = NGKPTelegram.extractIntFromHex(hex, offset + 8, 2);
		currentUnit = NGKPTelegram.extractIntFromHex(hex, offset + 10, 2);
		currentPosition = NGKPTelegram.extractIntFromHex(hex, offset + 12, 2);
		// New arrays replace the old ones, so arrays returned earlier by the getters keep their
		// previous values.
		destinationUnit = new int[TT081x.DESTINATIONS];
		destinationPosition = new int[TT081x.DESTINATIONS];
		for (int i = 0; i < TT081x.DESTINATIONS; i++) {
			// Slot i has its unit at offset + 14 + 4i and its position at offset + 16 + 4i, so
			// slot 4 ends at offset + 34, where order starts.
			destinationUnit[i] = NGKPTelegram.extractIntFromHex(hex, offset + 14 + 4 * i, 2);
			destinationPosition[i] = NGKPTelegram.extractIntFromHex(hex, offset + 16 + 4 * i, 2);
		}
		order = NGKPTelegram.extractIntFromHex(hex, offset + 34, 2);
		orderExtensions1 = TT081x.extractBits(hex, offset + 36);
		orderExtensions2 = TT081x.extractBits(hex, offset + 37);
		acknowledge = NGKPTelegram.extractIntFromHex(hex, offset + 38, 2);
		ackExtensions1 = TT081x.extractBits(hex, offset + 40);
		ackExtensions2 = TT081x.extractBits(hex, offset + 41);
		// For example, a part read at byte 12 returns 54, where the next part begins.
		return offset + LENGTH;
	}

	public String fieldsToString(int index) {
		// The index is appended to every field name so that several parts in one log line stay
		// apart.
		return " requestId[" + index + "]=" + requestId
				+ ", transportNumber[" + index + "]=" + transportNumber
				+ ", transportRepetitionId[" + index + "]=" + transportRepetitionId
				+ ", current[" + index + "]=" + currentUnit + "/" + currentPosition
				+ ", destinationUnit[" + index + "]=" + Arrays.toString(destinationUnit)
				+ ", destinationPosition[" + index + "]=" + Arrays.toString(destinationPosition)
				+ ", order[" + index + "]=" + order
				+ ", orderExtensions1[" + index + "]=" + NGKPTelegram.bitsToString(orderExtensions1)
				+ ", orderExtensions2[" + index + "]=" + NGKPTelegram.bitsToString(orderExtensions2)
				+ ", acknowledge[" + index + "]=" + acknowledge
				+ ", ackExtensions1[" + index + "]=" + NGKPTelegram.bitsToString(ackExtensions1)
				+ ", ackExtensions2[" + index + "]=" + NGKPTelegram.bitsToString(ackExtensions2) + ",";
	}

	@Override
	public String toString() {
		// Uses index 0 because a lone part does not know its position in the telegram.
		return getClass().getSimpleName() + " [" + fieldsToString(0) + "]";
	}

	public boolean isTransportNew() {
		return order == TT081x.ORDER_TRANSPORT_NEW;
	}

	public boolean isTransportAppend() {
		return order == TT081x.ORDER_TRANSPORT_APPEND;
	}

	public boolean isTransportOverwrite() {
		return order == TT081x.ORDER_TRANSPORT_OVERWRITE;
	}

	public boolean isTransportDelete() {
		return order == TT081x.ORDER_TRANSPORT_DELETE;
	}

	public boolean isTransportRequest() {
		return order == TT081x.ORDER_TRANSPORT_REQUEST;
	}

	public void overwriteDestinations(int[] units, int[] positions) {
		// Clearing in place keeps the same array objects, unlike the setters, so arrays already
		// obtained from getDestinationUnit or getDestinationPosition see the new slots.
		Arrays.fill(destinationUnit, 0);
		Arrays.fill(destinationPosition, 0);
		TT081x.append(destinationUnit, destinationPosition, units, positions);
	}

	public boolean getOrderExtensionBit(int extension, int bit) {
		// Any extension value other than 1 selects the second byte.
		return (extension == 1 ? orderExtensions1 : orderExtensions2)[bit];
	}

	public void setAckExtensionBit(int extension, int bit, boolean value) {
		(extension == 1 ? ackExtensions1 : ackExtensions2)[bit] = value;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public int getTransportNumber() {
		return transportNumber;
	}

	public void setTransportNumber(int transportNumber) {
		this.transportNumber = transportNumber;
	}

	public int getTransportRepetitionId() {
		return transportRepetitionId;
	}

	public void setTransportRepetitionId(int transportRepetitionId) {
		this.transportRepetitionId = transportRepetitionId;
	}

	public int getCurrentUnit() {
		return currentUnit;
	}

	public void setCurrentUnit(int currentUnit) {
		this.currentUnit = currentUnit;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int[] getDestinationUnit() {
		// Returns the live array, so writes into it change what toHex encodes.
		return destinationUnit;
	}

	/** Copies up to 5 slots; the others are cleared. */
	public void setDestinationUnit(int[] destinationUnit) {
		// Arrays.copyOf keeps the caller's array separate; a null argument throws
		// NullPointerException, and destinationPosition is left as it is.
		this.destinationUnit = Arrays.copyOf(destinationUnit, TT081x.DESTINATIONS);
	}

	public int[] getDestinationPosition() {
		return destinationPosition;
	}

	/** Copies up to 5 slots; the others are cleared. */
	public void setDestinationPosition(int[] destinationPosition) {
		this.destinationPosition = Arrays.copyOf(destinationPosition, TT081x.DESTINATIONS);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean[] getOrderExtensions1() {
		return orderExtensions1;
	}

	public void setOrderExtensions1(boolean[] orderExtensions1) {
		// Stored without copying, so the part shares the array with the caller.
		this.orderExtensions1 = orderExtensions1;
	}

	public boolean[] getOrderExtensions2() {
		return orderExtensions2;
	}

	public void setOrderExtensions2(boolean[] orderExtensions2) {
		this.orderExtensions2 = orderExtensions2;
	}

	public int getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(int acknowledge) {
		this.acknowledge = acknowledge;
	}

	public boolean[] getAckExtensions1() {
		return ackExtensions1;
	}

	public void setAckExtensions1(boolean[] ackExtensions1) {
		this.ackExtensions1 = ackExtensions1;
	}

	public boolean[] getAckExtensions2() {
		return ackExtensions2;
	}

	public void setAckExtensions2(boolean[] ackExtensions2) {
		this.ackExtensions2 = ackExtensions2;
	}
}
