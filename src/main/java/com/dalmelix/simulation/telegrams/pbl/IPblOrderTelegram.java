package com.dalmelix.simulation.telegrams.pbl;

public interface IPblOrderTelegram {
    char DEFAULT_ORDER_INDEX = 'A';

    /**
     * getAddr and getNr have the same signatures as in PblAddressableTelegram, where getNr returns
     * the "line" part.
     */
    String getAddr();

    String getNr();

    /**
     * Limits are passed as strings, so any parsing and range checks are up to the caller.
     */
    String getMinValue();

    String getMaxValue();

    /**
     * Mode for the left display digit
     */
    DisplayMode getLeftDisplayMode();

    /**
     * Mode for the middle display digit
     */
    DisplayMode getMiddleDisplayMode();

    /**
     * Mode for the right display digit
     */
    DisplayMode getRightDisplayMode();

    /**
     * Mode for button#1.
     * (for implementations that support only {@link AcknowledgeMode#BUTTON_ONLY_DISPLAY_BLINK}, this
     * mode is used for button press acknowledge blinking)
     */
    ButtonMode getButtonMode1();

    /**
     * Mode for button#2
     */
    ButtonMode getButtonMode2();

    /**
     * Decides which timeouts apply. AUTO_WITH_BUTTON uses getAckTimeout. The RESET_AFTER_X and
     * NO_ACK_RESET_AFTER_X modes use getBlinkTimeout.
     */
    AcknowledgeMode getAckMode();

    /**
     * @return the number of seconds until acknowledge times out
     */
    int getAckTimeout();

    CorrectionMode getCorrectionMode();

    /**
     * @return number of seconds until display blinking stops
     */
    int getBlinkTimeout();

    /**
     * @return number of seconds until the order gets automatically cancelled
     */
    int getCancelAfter();


    /**
     * Used separately for each of the three display digits (left, middle, right).
     */
    public static enum DisplayMode {
        OFF, SOLID, SLOW_BLINK, FAST_BLINK
    }

    /**
     * Used separately for button #1 and button #2. Button #1 also drives acknowledge blinking in
     * BUTTON_ONLY_DISPLAY_BLINK.
     */
    public static enum ButtonMode {
        LIGHT, DARK, SLOW_BLINK, FAST_BLINK
    }

    public static enum CorrectionMode {
        OFF, ON_NO_WRAPAROUND, ON_WRAPAROUND_MINUS_ONLY, ON_WRAPAROUND_PLUS_ONLY, ON_WRAPAROUND,
        ON_NO_WRAPAROUND_SET_MIN, ON_NO_WRAPAROUND_SET_MAX, REPLENISHMENT_REQUEST, REQUEST_TOOGLE
    }

    /**
     * Defines the acknowledge modes that are distinguishable by the order implementations.
     */
    public static enum AcknowledgeMode {
        /**
         * Fully automatic acknowledge on order/contract start.
         */
        AUTO,

        /**
         * Auto acknowledge with {@link IPblOrderTelegram#getAckTimeout()}, manual acknowledge (button) still possible
         */
        AUTO_WITH_BUTTON,

        /**
         * Acknowledge only when button is pressed, display blinking if ack is missing
         */
        BUTTON_ONLY,

        /**
         * Acknowledge only when button is pressed, display blinking if ack is missing
         */
        BUTTON_ONLY_DISPLAY_BLINK,

        /**
         * Acknowledge only when button is pressed, order gets cancelled if ack is missing
         */
        BUTTON_ONLY_AFTER_TIME,

        /**
         * Acknowledge only when button is pressed, after {@link IPblOrderTelegram#getBlinkTimeout()} LED blinking stops and display blinking starts.
         * If order is not acknowledged, the order gets cancelled.
         */
        BUTTON_ONLY_RESET_AFTER_X,

        /**
         * Acknowledge only when button is pressed, after {@link IPblOrderTelegram#getBlinkTimeout()} LED blinking stops and display blinking starts.
         * If order is not acknowledged, the display flash before the order gets cancelled.
         */
        BUTTON_ONLY_RESET_AFTER_X_WITH_FLASH,

        /**
         * Order not acknowledged, button not used, display is ignored.
         */
        NO_ACK,

        /**
         * Order not acknowledged and not cancelled by the underlying implementation.
         * Display blinking while order is active, after {@link IPblOrderTelegram#getBlinkTimeout()} LED
         * blinking stops and display blinking starts.
         * If order is not confirmed by user, display blinking stops, the order remains active.
         * A new order will now start new display+LED blinking for X seconds.
         */
        NO_ACK_RESET_AFTER_X,
        /**
         * The lone semicolon closes the constant list, so each constant above can end with a
         * comma. New constants go before it.
         */
        ;
    }

}
