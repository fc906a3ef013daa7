package com.dalmelix.simulation.telegrams.adapter;

/**
 * Format-independent view of an SCS order telegram, so handling code can read positions and choose
 * ack codes without knowing the telegram type.
 */
public interface ISCSOrderTelegram {
    // SOURCE

    int getSourceDevice();

    int getSourceAisle();

    int getSourceX();

    int getSourceY();

    /**
     * In SCSTT1010Version0Adapter the Z getters and setters map to the S fields.
     */
    int getSourceZ();

    // DESTINATION

    int getDestinationDevice();

    int getDestinationAisle();

    /**
     * Get destination X-coordinate
     */
    int getDestinationX();

    /**
     * Get destination Y-coordinate
     */
    int getDestinationY();

    /**
     * Get destination Z-coordinate (height)
     */
    int getDestinationZ();

    // SETTERS

    void setDestinationX(int retrievalForkX);

    void setDestinationY(int retrievalForkY);

    void setDestinationZ(int destinationZ);

    void setLastDevice(int scsNumber);

    /**
     * Can be a no-op, as in SCSTT1010Version0Adapter, where setOrderStatus3LSB is also ignored.
     */
    void setLastAisle(int aisleNumber);

    void setLastX(int retrievalForkX);

    void setLastY(int retrievalForkY);

    void setLastZ(int retrievalForkZ);

    int getOrderStatus2();

    /**
     * Pass an ack code from this telegram's own getters. Values differ by format: successful
     * completion is 1 in SCSTT10Adapter and 10001 in SCSTT1010Version0Adapter.
     */
    void setOrderStatus2(int os2Code);

    void setOrderStatus3LSB(boolean[] orderStatus3LSB);

    // GETTERS

    long getMfsId();

    String getTuBarcode();

    // QUERIES

    boolean isTransportOrder();

    boolean isFollowupOrder();

    boolean isDeletionOrder();

    // ACK CODES

    int getAckCodeSuccessfulCompletion();

    int getAckCodeNotForThisSoc();

    int getAckCodeTransportInfo();

    int getAckCodeUnableToDetermineSpecificDest();

    /**
     * Source X-coordinate impossible
     */
    int getAckCodeSourceWrongX();

    /**
     * Source Y-coordinate impossible
     */
    int getAckCodeSourceWrongY();

    /**
     * Destination X-coordinate impossible
     */
    int getAckCodeDestWrongX();

    /**
     * Destination Y-coordinate impossible
     */
    int getAckCodeDestWrongY();

    int getAckCodeGeneralPlausibility();

    /**
     * Fahrzeug mit leerer Rampe angefahren (z.B. Hairpinentladen bei leerer Hairpinstelle)
     */
    int getAckCodeTpsEmpty();

    /**
     * Fahrzeug mit auf leerer Rampe stehend gemeldet (z.B Hairpin Stellplatz ist frei)
     */
    int getAckCodeRackEmpty();

    /**
     *  Fahrzeug mit belegter Rampe angefahren (z.B. beladen bei belegter Stelle)
     */
    int getAckCodeRackOccupied();
}
