package com.dalmelix.simulation.telegrams.ngkp;

/**
 * This telegram notifies the state of a station of the NGKP.
 */
public class TT1419Version3Topic24 extends TT1419 {

    private static final long serialVersionUID = 1L;

    /**
     * Field order and widths in toHex must match the byte offsets in fromHex. Data starts at byte
     * 16, and the padded telegram is 100 bytes.
     */
    private int aac;
    private int srm;
    private int storageAisle;
    private int connectingAisle;
    private int accessLevel;
    private int driveLevel;
    private int startPosition;
    private int endPosition;
    private int stateOfStation;


    // ---------------------- CONSTRUCTORS ------------------------
    /**
     * Constructs a telegram of the type 1419
     * setting the version to 3 and the topic to 24.
     */
    public TT1419Version3Topic24() {
        super();

        // Assigned after super() so these values replace whatever the base constructor sets. Topic
        // 24 carries a station state rather than shuttle configuration.
        version = 3;
        subType = 0;
        statusRequestID = 0;
        topic = 24;
    }

    // ---------------------- PUBLIC METHODS ----------------------
    /**
     * Get a string representation of all fields of this telegram.
     *
     * @return all fields of this telegram in the format: <field name>=<value>, ...
     */
    @Override
    public String fieldsToString() {
        String result = super.fieldsToString();

        result += " aac="              + aac              + ",";
        result += " srm="              + srm              + ",";
        result += " storageAisle="     + storageAisle     + ",";
        result += " connectingAisle="  + connectingAisle  + ",";
        result += " accessLevel="      + accessLevel      + ",";
        result += " driveLevel="       + driveLevel       + ",";
        result += " startPosition="    + startPosition    + ",";
        result += " endPosition="      + endPosition      + ",";
        result += " stateOfStation="   + stateOfStation;

        return result;
    }


    // ---------------------- OVERRIDEN METHODS -------------------
    /**
     * Create a hex string representation of the data fields contained in the telegram.
     *
     * @return the hex string
     */
    @Override
    public String toHex() {
        String str = super.toHex();

        // Inserting or widening a field here shifts every later offset in fromHex. srm,
        // startPosition and endPosition take 4 bytes each, and the rest take 2.
        str = insertIntIntoHex(str, aac,            2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, srm,            4); //   UDINT    4 Bytes
        str = insertIntIntoHex(str, storageAisle,   2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, connectingAisle,2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, accessLevel,    2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, driveLevel,     2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, startPosition,  4); //   UDINT    4 Bytes
        str = insertIntIntoHex(str, endPosition,    4); //   UDINT    4 Bytes
        str = insertIntIntoHex(str, stateOfStation, 2); //   UINT     2 Bytes

        // pad the telegram with zeros up to 100 bytes
        str = insertIntIntoHex(str, 0, 100 - str.length() / 2);

        // With the header in bytes 0 to 15, the fields end at byte 40, so the padding adds 60 zero
        // bytes to reach 100.
        return str;
    }

    /**
     * Set the data fields from a given hex string.
     *
     * @param hex the hex string with the data
     */
    @Override
    public void fromHex(String hex) {
        // The header is parsed first, and the data fields below start at byte 16.
        super.fromHex(hex);

        aac            = extractIntFromHex(hex, 16, 2); //   UINT     2 Bytes
        srm            = extractIntFromHex(hex, 18, 4); //   UDINT    4 Bytes
        storageAisle   = extractIntFromHex(hex, 22, 2); //   UINT     2 Bytes
        connectingAisle= extractIntFromHex(hex, 24, 2); //   UINT     2 Bytes
        accessLevel    = extractIntFromHex(hex, 26, 2); //   UINT     2 Bytes
        driveLevel     = extractIntFromHex(hex, 28, 2); //   UINT     2 Bytes
        // driveLevel at 28 plus 2 gives 30. Each position is 4 bytes, so endPosition starts at 34
        // and stateOfStation at 38.
        startPosition  = extractIntFromHex(hex, 30, 4); //   UDINT    4 Bytes
        endPosition    = extractIntFromHex(hex, 34, 4); //   UDINT    4 Bytes
        stateOfStation = extractIntFromHex(hex, 38, 2); //   UINT     2 Bytes
    }


    // ---------------------- GETTERS AND SETTERS -----------------
    public void setAac(int aac) {
        this.aac = aac;
    }

    /**
     * Unlike the topic 23 telegrams, this sets only srm, because this telegram has no serial
     * number.
     */
    public void setSrm(int srm) {
        this.srm = srm;
    }

    public void setStorageAisle(int storageAisle) {
        this.storageAisle = storageAisle;
    }

    public void setConnectingAisle(int connectingAisle) {
        this.connectingAisle = connectingAisle;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setDriveLevel(int driveLevel) {
        this.driveLevel = driveLevel;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setStateOfStation(int stateOfStation) {
        this.stateOfStation = stateOfStation;
    }
}
