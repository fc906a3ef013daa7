/*
 * Holds one fixed-width record of seven integer fields and converts it to and from a hex string
 * through NGKPTelegram's helpers. toHex appends the fields in declaration order, followed by a
 * zero filler. fromHex reads them back from the same offsets, so the two methods must change
 * together if the layout does. fieldsToString and toString give a readable dump and do no hex
 * conversion.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.io.Serializable;

public class TT7037Block implements Serializable {
    private static final long serialVersionUID = 1L;

    protected int timestampIn=0;
    protected int timestampOut=0;
    protected int alarmNo=0;
    protected int errorType=0;
    protected int errorGroup=0;
    protected int errorInfoNo=0;
    protected int errorStatus=0;


    /**
     * Each label carries the given index in brackets, so a caller printing several blocks can tell
     * them apart; toString passes 0.
     */
    public String fieldsToString(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("timestampIn[" + index + "]=").append(timestampIn);
        sb.append(", timestampOut[" + index + "]=").append(timestampOut);
        sb.append(", alarmNo[" + index + "]=").append(alarmNo);
        sb.append(", errorType[" + index + "]=").append(errorType);
        sb.append(", errorGroup[" + index + "]=").append(errorGroup);
        sb.append(", errorInfoNo[" + index + "]=").append(errorInfoNo);
        sb.append(", errorStatus[" + index + "]=").append(errorStatus);

        return sb.toString();
    }

    public String toHex() {
        String hexStr = "";

       // Widths are 4, 4, 4, 2, 2, 4 and 2, adding up to 22, and the trailing zero of width 2 pads
       // the record to 24, the same step that fromHex advances.
       hexStr = NGKPTelegram.insertIntIntoHex(hexStr, this.timestampIn, 4);
       hexStr = NGKPTelegram.insertIntIntoHex(hexStr, this.timestampOut, 4);
       hexStr = NGKPTelegram.insertIntIntoHex(hexStr, this.alarmNo, 4);
       hexStr = NGKPTelegram.insertIntIntoHex(hexStr, this.errorType, 2);
       hexStr = NGKPTelegram.insertIntIntoHex(hexStr, this.errorGroup, 2);
       hexStr = NGKPTelegram.insertIntIntoHex(hexStr, this.errorInfoNo, 4);
       hexStr = NGKPTelegram.insertIntIntoHex(hexStr, this.errorStatus, 2);
       hexStr = NGKPTelegram.insertIntIntoHex(hexStr, 0, 2);

       return hexStr;
    }


    /**
     * Reads the fields at byteoffset plus 0, 4, 8, 12, 14, 16 and 20, then returns the offset just
     * past the record, so a caller can read consecutive blocks; a block read from offset 24
     * returns 48.
     */
    public int fromHex(String hex, int byteoffset) {
        this.timestampIn = NGKPTelegram.extractIntFromHex(hex, byteoffset + 0, 4);
        this.timestampOut = NGKPTelegram.extractIntFromHex(hex, byteoffset + 4, 4);
        this.alarmNo = NGKPTelegram.extractIntFromHex(hex,byteoffset + 8,4);
        this.errorType = NGKPTelegram.extractIntFromHex(hex,byteoffset + 12,2);
        this.errorGroup = NGKPTelegram.extractIntFromHex(hex,byteoffset + 14,2);
        this.errorInfoNo = NGKPTelegram.extractIntFromHex(hex,byteoffset + 16,4);
        this.errorStatus = NGKPTelegram.extractIntFromHex(hex,byteoffset + 20,2);
        // The two filler units at offset 22 are skipped rather than read.
        byteoffset = byteoffset + 24;
        return byteoffset;
    }


    public int getTimestampIn() {
        return timestampIn;
    }

    public void setTimestampIn(int timestampIn) {
        this.timestampIn = timestampIn;
    }

    public int getTimestampOut() {
        return timestampOut;
    }

    public void setTimestampOut(int timestampOut) {
        this.timestampOut = timestampOut;
    }

    public int getAlarmNo() {
        return alarmNo;
    }

    public void setAlarmNo(int alarmNo) {
        this.alarmNo = alarmNo;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorGroup() {
        return errorGroup;
    }

    public void setErrorGroup(int errorGroup) {
        this.errorGroup = errorGroup;
    }

    public int getErrorInfoNo() {
        return errorInfoNo;
    }

    public void setErrorInfoNo(int errorInfoNo) {
        this.errorInfoNo = errorInfoNo;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + fieldsToString(0) + "]";
    }

}
