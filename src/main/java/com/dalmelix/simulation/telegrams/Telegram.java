/*
 * Marker interface without methods for the message types that TelegramValidation checks.
 */
package com.dalmelix.simulation.telegrams;

public interface Telegram {
}
