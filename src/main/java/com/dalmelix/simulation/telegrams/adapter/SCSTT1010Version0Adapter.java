/*
 * Presents a TT1010Version0 telegram through ISCSOrderTelegram, mapping the generic order fields
 * onto the telegram's own fields. Source and destination device and aisle all come from the single
 * SCS number, and the Z coordinates map to the S fields. Order status 2 is read from the order
 * code but written as the acknowledge code, and the last-aisle and order-status-3 setters do
 * nothing. The acknowledge codes are fixed five-digit values in the 10000 range, distinct from the
 * small codes of SCSTT10Adapter.
 */
package com.dalmelix.simulation.telegrams.adapter;

import com.dalmelix.simulation.telegrams.ngkp.TT1010Version0;

public class SCSTT1010Version0Adapter extends TT1010Version0 implements ISCSOrderTelegram {
    private static final long serialVersionUID = 1L;

    public SCSTT1010Version0Adapter() {
        // nop
    }

    @Override
    public long getMfsId() {
        return this.requestId;
    }

    @Override
    public int getSourceDevice() {
        return this.getScsNumber();
    }

    @Override
    public int getSourceAisle() {
        return this.getScsNumber();
    }

    @Override
    public int getSourceZ() {
        return this.getSourceS();
    }

    @Override
    public int getDestinationDevice() {
        return this.getScsNumber();
    }

    @Override
    public int getDestinationAisle() {
        return this.getScsNumber();
    }

    @Override
    public int getDestinationZ() {
        return this.getDestinationS();
    }

    @Override
    public void setDestinationZ(int retrievalForkZ) {
        this.setDestinationS(retrievalForkZ);
    }

    /**
     * Writes the SCS number, the same value that backs all four device and aisle getters.
     */
    @Override
    public void setLastDevice(int scsNumber) {
        this.setScsNumber(scsNumber);
    }

    @Override
    public void setLastAisle(int aisleNumber) {
        // nop
    }

    @Override
    public void setLastZ(int retrievalForkZ) {
        this.setLastS(retrievalForkZ);
    }

    @Override
    public int getOrderStatus2() {
        return this.getOrderCode();
    }

    /**
     * Writes the acknowledge code, while getOrderStatus2 reads the order code.
     */
    @Override
    public void setOrderStatus2(int os2Code) {
        this.setAcknowledgeCode(os2Code);
    }

    @Override
    public void setOrderStatus3LSB(boolean[] orderStatus3LSB) {
        // nop
    }

    @Override
    public int getAckCodeSuccessfulCompletion() {
        return 10001;
    }

    @Override
    public int getAckCodeNotForThisSoc() {
        return 10102;
    }

    @Override
    public int getAckCodeTransportInfo() {
        return 10021;
    }

    @Override
    public int getAckCodeUnableToDetermineSpecificDest() {
        return 10005;
    }

    @Override
    public int getAckCodeSourceWrongX() {
        return 10122;
    }

    @Override
    public int getAckCodeSourceWrongY() {
        return 10123;
    }

    @Override
    public int getAckCodeDestWrongX() {
        return 10125;
    }

    @Override
    public int getAckCodeDestWrongY() {
        return 10126;
    }

    @Override
    public int getAckCodeGeneralPlausibility() {
        return 10160;
    }

    @Override
    public int getAckCodeTpsEmpty() {
        return 10233;
    }

    @Override
    public int getAckCodeRackEmpty() {
        return 10212;
    }

    @Override
    public int getAckCodeRackOccupied() {
        return 10211;
    }
}
