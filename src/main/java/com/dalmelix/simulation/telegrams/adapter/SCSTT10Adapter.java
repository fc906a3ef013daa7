/*
 * Presents a TT10 telegram as an ISCSOrderTelegram. It adds getMfsId, which returns requestId, and
 * a fixed table of small acknowledge codes, and inherits every other interface method from TT10.
 * These codes differ from those of SCSTT1010Version0Adapter, so code that compares acknowledge
 * values must go through these getters instead of literal numbers.
 */
package com.dalmelix.simulation.telegrams.adapter;

import com.dalmelix.simulation.telegrams.ngkp.TT10;

public class SCSTT10Adapter extends TT10 implements ISCSOrderTelegram {
    private static final long serialVersionUID = 1L;

    public SCSTT10Adapter() {
        // nop
    }

    @Override
    public long getMfsId() {
        return this.requestId;
    }

    @Override
    public int getAckCodeSuccessfulCompletion() {
        return 1;
    }

    @Override
    public int getAckCodeNotForThisSoc() {
        return 60;
    }

    @Override
    public int getAckCodeTransportInfo() {
        return 21;
    }

    @Override
    public int getAckCodeUnableToDetermineSpecificDest() {
        return 5;
    }

    @Override
    public int getAckCodeSourceWrongX() {
        return 61;
    }

    @Override
    public int getAckCodeSourceWrongY() {
        return 62;
    }

    @Override
    public int getAckCodeDestWrongX() {
        return 64;
    }

    @Override
    public int getAckCodeDestWrongY() {
        return 65;
    }

    @Override
    public int getAckCodeGeneralPlausibility() {
        return 70;
    }

    @Override
    public int getAckCodeTpsEmpty() {
        return 118;
    }

    @Override
    public int getAckCodeRackEmpty() {
        return 102;
    }

    @Override
    public int getAckCodeRackOccupied() {
        return 101;
    }
}
