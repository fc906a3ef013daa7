/*
 * Wraps a device state byte as an int bit mask and answers one question per bit. The confirmation
 * test combines three bits, and bits above the eighth are never read.
 */
package com.dalmelix.simulation.telegrams.pbl;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class PblStateFlags {

	public static final int ORDER_ACTIVE = 1 << 0;
	public static final int ORDER_CONFIRMED = 1 << 1;
	public static final int BUTTON_PRESSED = 1 << 2;
	public static final int ADDRESSING_MODE = 1 << 3;
	public static final int DISPLAY_ERROR = 1 << 4;
	public static final int BUTTON_ERROR = 1 << 5;
	public static final int LIGHT_ERROR = 1 << 6;
	public static final int CONFIGURATION = 1 << 7;

	private int flags;

	public PblStateFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Returns whether a pick to light order is active.
	 */
	public boolean isOrderActive() {
		return (flags & ORDER_ACTIVE) != 0;
	}

	/**
	 * Returns whether a pick to light order has been confirmed.
	 */
	public boolean isOrderConfirmed() {
		return (flags & ORDER_CONFIRMED) != 0;
	}
	
	public boolean isButtonPressed() {
		return (flags & BUTTON_PRESSED) != 0;
	}
	
	public boolean isAddressingModeActive() {
		return (flags & ADDRESSING_MODE) != 0;
	}
	
	public boolean isDisplayError() {
		return (flags & DISPLAY_ERROR) != 0;
	}

	public boolean isButtonError() {
		return (flags & BUTTON_ERROR) != 0;
	}

	public boolean isExternalLampError() {
		return (flags & LIGHT_ERROR) != 0;
	}

	/**
	 * The configuration bit is set while the device is not configured.
	 */
	public boolean isConfigured() {
		return (flags & CONFIGURATION) == 0;
	}

	/**
	 * True only for an active, confirmed order whose button is not pressed: flags 3 give true, and
	 * 7 gives false because BUTTON_PRESSED is set.
	 */
	public boolean isConfirmation() {
		return isOrderActive() && isOrderConfirmed() && !isButtonPressed();
	}

	@Override
	public String toString() {
		// Lists each query result rather than the raw number.
		return new ToStringBuilder(this)
			.append("confirmation", isConfirmation())
			.append("orderActive", isOrderActive())
			.append("orderConfirmed", isOrderConfirmed())
			.append("buttenPressed", isButtonPressed())
			.append("addressingModeActive", isAddressingModeActive())
			.append("displayError", isDisplayError())
			.append("buttonError", isButtonError())
			.append("externalLampError", isExternalLampError())
			.append("configured", isConfigured())
			.toString();
	}
}
