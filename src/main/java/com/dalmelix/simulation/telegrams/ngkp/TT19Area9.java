/*
 * Models the area-9 status telegram of a tray loading station: its number and side, two eight-flag
 * arrays, left and right TU ids, source pallet number and layer, article number and destination TU
 * type. toHex writes the fields in a fixed order, adds two zeroed reserve slots and passes the
 * result to rightPad with TELEGRAM_LENGTH. fromHex decodes the header itself instead of calling
 * super.fromHex, and it reads each field back at the offset toHex gave it, skipping the reserves.
 * fieldsToString builds readable text through the two append overloads.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Tray Loading Station Status
 */
public class TT19Area9 extends NGKPTelegram {

    private static final long serialVersionUID = 1L;

    /**
     * This is the length handed to rightPad, not a count of the fields; the fields themselves take
     * 66 units as the insert helpers count them.
     */
    public static final int TELEGRAM_LENGTH = 200;

    /**
     * Indexes into statusFlag1 that name flags 0 to 3; flags 4 to 7 have no named index.
     */
    public static final int BIT_SF1_NO_BARCODE_PROBLEM = 0;
    public static final int BIT_SF1_NO_READ_LEFT = 1;
    public static final int BIT_SF1_NO_READ_RIGHT = 2;
    public static final int BIT_SF1_LEFT_RIGHT_BARCODE_NOT_EQUAL = 3;

    /**
     * Indexes into statusFlag2 that name flags 0 and 1 only.
     */
    public static final int BIT_SF2_EMPTY_TRAY_BYPASS_BARCODE_PROBLEM = 0;
    public static final int BIT_SF2_EMPTY_TRAY_BYPASS_MODE_ACTIVE = 1;

    protected int area;
    protected int trayLoadingStationNumber;
    protected int trayLoadingStationSide;
    protected boolean[] statusFlag1;
    protected boolean[] statusFlag2;
    protected String tuIdLeft;
    protected String tuIdRight;
    protected int sourcePalletNumberCRC16;
    protected int sourcePalletLayerNumber;
    protected int articleNumber;
    protected int destinationTuType;

    /**
     * The TU ids start as 20 blanks, the width formatTUID produces, and subType, version and
     * requestID are not set in this constructor.
     */
    public TT19Area9() {
        senderID = 0;
        receiverID = 201;
        telegramType = 19;
        producerID = 0;
        area = 9;
        trayLoadingStationNumber = 0;
        trayLoadingStationSide = 0;
        statusFlag1 = new boolean[8];
        statusFlag2 = new boolean[8];
        tuIdLeft = "                    ";
        tuIdRight = "                    ";
        sourcePalletNumberCRC16 = 0;
        sourcePalletLayerNumber = 0;
        articleNumber = 0;
        destinationTuType = 0;
    }


    @Override
    public String fieldsToString() {

        // Every field but the last uses the comma overload, so the text ends with
        // destinationTuType and no trailing separator. The arrays go through bitsToString because
        // appending a boolean[] directly would print the array's identity, not its flags.
        StringBuilder sb = new StringBuilder();
        append(sb, "senderId", getSenderID());
        append(sb, "receiverId", getReceiverID());
        append(sb, "telegramType", getTelegramType());
        append(sb, "producerId", getProducerID());
        append(sb, "area", getArea());
        append(sb, "trayLoadingStationNumber", getTrayLoadingStationNumber());
        append(sb, "trayLoadingStationSide", getTrayLoadingStationSide());
        append(sb, "statusFlag1", bitsToString(getStatusFlag1()));
        append(sb, "statusFlag2", bitsToString(getStatusFlag2()));
        append(sb, "tuIdLeft", getTuIdLeft());
        append(sb, "tuIdRight", getTuIdRight());
        append(sb, "sourcePalletNumber", getSourcePalletNumberCRC16());
        append(sb, "sourcePalletLayerNumber", getSourcePalletLayerNumber());
        append(sb, "articleNumber", getArticleNumber());
        append(sb, "destinationTuType", getDestinationTuType(), false);

        return sb.toString();
    }

    /**
     * For example, append(sb, "area", 9) adds "area=9, ", and a null value prints as null through
     * StringBuilder.append(Object).
     */
    public static final <T> StringBuilder append(
            StringBuilder sb, String fieldName, T value
    ) {
        return append(sb, fieldName, value, true);
    }

    /**
     * Called with addComma false only for the final field of fieldsToString.
     */
    private static final <T> StringBuilder append(
            StringBuilder sb, String fieldName, T value, boolean addComma
    ) {
        sb.append(fieldName + "=").append(value);
        if (addComma) sb.append(", ");
        return sb;
    }


    @Override
    public String toHex() {
        // Offsets as fromHex reads them: header 0 to 3, reserve 4, area 6, station 8, side 10,
        // flags 12 and 13, TU ids 14 and 34. Then come pallet number 54, reserve 56, layer 58,
        // article 60 (4 units) and destination type 64.
        String hex = "";
        hex = insertIntIntoHex(hex, getSenderID(), 1);
        hex = insertIntIntoHex(hex, getReceiverID(), 1);
        hex = insertIntIntoHex(hex, getTelegramType(), 1);
        hex = insertIntIntoHex(hex, getProducerID(), 1);
        // Written as zero whatever the object holds; fromHex does not read offsets 4 to 5.
        hex = insertIntIntoHex(hex, 0, 2); // reserve
        hex = insertIntIntoHex(hex, getArea(), 2);
        hex = insertIntIntoHex(hex, getTrayLoadingStationNumber(), 2);
        hex = insertIntIntoHex(hex, getTrayLoadingStationSide(), 2);
        hex = insertBitsIntoHex(hex, getStatusFlag1(), 1);
        hex = insertBitsIntoHex(hex, getStatusFlag2(), 1);
        // formatTUID keeps each id at exactly 20 characters, so the right id and all later fields
        // stay at their fixed offsets.
        hex = insertStringIntoHex(hex, formatTUID(getTuIdLeft()));
        hex = insertStringIntoHex(hex, formatTUID(getTuIdRight()));
        hex = insertIntIntoHex(hex, getSourcePalletNumberCRC16(), 2);
        hex = insertIntIntoHex(hex, 0, 2); // reserve
        hex = insertIntIntoHex(hex, getSourcePalletLayerNumber(), 2);
        hex = insertIntIntoHex(hex, getArticleNumber(), 4);
        hex = insertIntIntoHex(hex, getDestinationTuType(), 2);
        return rightPad(hex, '0', TELEGRAM_LENGTH);
    }


    @Override
    public void fromHex(String hex) {
        senderID = extractIntFromHex(hex, 0, 1);
        receiverID = extractIntFromHex(hex, 1, 1);
        telegramType = extractIntFromHex(hex, 2, 1);
        producerID = extractIntFromHex(hex, 3, 1);
        area = extractIntFromHex(hex, 6, 2);
        trayLoadingStationNumber = extractIntFromHex(hex, 8, 2);
        trayLoadingStationSide = extractIntFromHex(hex, 10, 2);
        // The field arrays are passed in and the return value is not stored, so the fields keep
        // the same array objects across decoding, unlike TT1911.
        extractBitsFromHex(hex, statusFlag1, 12, 1);
        extractBitsFromHex(hex, statusFlag2, 13, 1);
        tuIdLeft = extractStringFromHex(hex, 14, 20);
        tuIdRight = extractStringFromHex(hex, 34, 20);
        // Offsets 56 to 57 hold the second reserve, so the next read starts at 58.
        sourcePalletNumberCRC16 = extractIntFromHex(hex, 54, 2);
        sourcePalletLayerNumber = extractIntFromHex(hex, 58, 2);
        articleNumber = extractIntFromHex(hex, 60, 4);
        destinationTuType = extractIntFromHex(hex, 64, 2);
    }


    /**
     * make a string exactly 20 characters long by
     * padding it with blank characters to the right
     */
    public String formatTUID(String id) {
        // For example, "T1" becomes "T1" plus 18 blanks and a 30-character id is cut to its first
        // 20; a null id throws a NullPointerException.
        if (id.length() > 20) {
            return id.substring(0, 20);
        } else {
            return String.format("%-20s", id);
        }
    }


    public int getArea() {
        return area;
    }


    public void setArea(int area) {
        this.area = area;
    }


    public int getTrayLoadingStationNumber() {
        return trayLoadingStationNumber;
    }


    public void setTrayLoadingStationNumber(int trayLoadingStationNumber) {
        this.trayLoadingStationNumber = trayLoadingStationNumber;
    }


    public int getTrayLoadingStationSide() {
        return trayLoadingStationSide;
    }


    public void setTrayLoadingStationSide(int trayLoadingStationSide) {
        this.trayLoadingStationSide = trayLoadingStationSide;
    }


    /**
     * Returns the live array, not a copy, so a caller that changes an entry changes what toHex
     * encodes.
     */
    public boolean[] getStatusFlag1() {
        return statusFlag1;
    }


    /**
     * Keeps the caller's array itself, so later changes the caller makes to it show up in this
     * telegram.
     */
    public void setStatusFlag1(boolean[] statusFlag1) {
        this.statusFlag1 = statusFlag1;
    }


    public boolean[] getStatusFlag2() {
        return statusFlag2;
    }


    public void setStatusFlag2(boolean[] statusFlag2) {
        this.statusFlag2 = statusFlag2;
    }


    public String getTuIdLeft() {
        return tuIdLeft;
    }


    /**
     * Any length is accepted: toHex cuts or pads the id to 20 characters, while fieldsToString
     * shows it as stored.
     */
    public void setTuIdLeft(String tuIdLeft) {
        this.tuIdLeft = tuIdLeft;
    }


    public String getTuIdRight() {
        return tuIdRight;
    }


    public void setTuIdRight(String tuIdRight) {
        this.tuIdRight = tuIdRight;
    }


    /**
     * fieldsToString labels this value sourcePalletNumber.
     */
    public int getSourcePalletNumberCRC16() {
        return sourcePalletNumberCRC16;
    }


    public void setSourcePalletNumberCRC16(int sourcePalletNumberCRC16) {
        this.sourcePalletNumberCRC16 = sourcePalletNumberCRC16;
    }


    public int getSourcePalletLayerNumber() {
        return sourcePalletLayerNumber;
    }


    public void setSourcePalletLayerNumber(int sourcePalletLayerNumber) {
        this.sourcePalletLayerNumber = sourcePalletLayerNumber;
    }


    /**
     * Encoded as a 4-unit integer, the only integer field here wider than 2 units.
     */
    public int getArticleNumber() {
        return articleNumber;
    }


    public void setArticleNumber(int articleNumber) {
        this.articleNumber = articleNumber;
    }


    public int getDestinationTuType() {
        return destinationTuType;
    }


    /**
     * This is the last field encoded, and fieldsToString appends it without a trailing comma.
     */
    public void setDestinationTuType(int destinationTuType) {
        this.destinationTuType = destinationTuType;
    }
}
