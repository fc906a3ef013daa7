package com.dalmelix.simulation.telegrams.ngkp;

/**
 * This telegram notifies the configuration of the NGKP together with the shuttle information.
 */
public class TT1419Version2Topic23 extends TT1419 {

    /**
     * Field order and widths in toHex must match the byte offsets in fromHex. The data fields
     * start at byte 16, after what super reads, and the padded telegram is 100 bytes.
     */
    private static final long serialVersionUID = 1L;

    // Shuttle configuration.
    private int aac;
    /**
     * Sent as a 4-byte UDINT, unlike the 2-byte fields around it. setSrm also derives serialNumber
     * from it.
     */
    private int srm;
    private int rackingAisle;
    private int accessLevel;
    private int driveLevel;
    private int sequentialArrangement;
    private int eventCode;

    /**
     * The shuttle IP octets that sit before these ports in the telegram are inherited, not
     * declared here.
     */
    private int tcpPortMfs2Shuttle;
    private int tcpPortShuttle2Mfs;
    private int shuttlePartnerId;
    private int mfsId;
    private int ngkpIdShuttle;
    private int ngkpIdMfs;

    // Shuttle information.
    private String serialNumber;
    /**
     * Holds the numeric value of a DeviceType, not the enum itself.
     */
    private int deviceType;
    private int maxGripperWidth;
    private int majorHardwareVersion;
    private int minorHardwareVersion;
    private int majorSoftwareVersion;
    private int minorSoftwareVersion;


    // ---------------------- CONSTRUCTORS ------------------------
    /**
     * Constructs a telegram of the type 1419
     * setting the version to 2 and the topic to 23.
     */
    public TT1419Version2Topic23() {
        super();

        // Assigned after super() so these values replace whatever the base constructor sets.
        // Version 2 and topic 23 identify the layout that toHex and fromHex use.
        version = 2;
        subType = 0;
        statusRequestID = 0;
        topic = 23;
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

        // Every entry ends with a comma except the last, so the result continues the
        // comma-separated list from the header.
        result += " aac="                    + aac                    + ",";
        result += " srm="                    + srm                    + ",";
        result += " rackingAisle="           + rackingAisle           + ",";
        result += " accessLevel="            + accessLevel            + ",";
        result += " driveLevel="             + driveLevel             + ",";
        result += " sequentialArrangement="  + sequentialArrangement  + ",";
        result += " eventCode="              + eventCode              + ",";

        result += " shuttleIpOctet1="        + shuttleIpOctet1        + ",";
        result += " shuttleIpOctet2="        + shuttleIpOctet2        + ",";
        result += " shuttleIpOctet3="        + shuttleIpOctet3        + ",";
        result += " shuttleIpOctet4="        + shuttleIpOctet4        + ",";
        result += " tcpPortMfs2Shuttle="     + tcpPortMfs2Shuttle     + ",";
        result += " tcpPortShuttle2Mfs="     + tcpPortShuttle2Mfs     + ",";
        result += " shuttlePartnerId="       + shuttlePartnerId       + ",";
        // mfsId appears in this string under the label mfsPartnerId.
        result += " mfsPartnerId="           + mfsId                  + ",";
        result += " ngkpIdShuttle="          + ngkpIdShuttle          + ",";
        result += " ngkpIdMfs="              + ngkpIdMfs              + ",";

        // An unset serialNumber prints as "null" here, while toHex sends it as an empty string.
        result += " serialNumber="           + serialNumber           + ",";
        result += " deviceType="             + deviceType             + ",";
        result += " maxGripperWidth="        + maxGripperWidth        + ",";
        result += " majorHardwareVersion="   + majorHardwareVersion   + ",";
        result += " minorHardwareVersion="   + minorHardwareVersion   + ",";
        result += " majorSoftwareVersion="   + majorSoftwareVersion   + ",";
        result += " minorSoftwareVersion="   + minorSoftwareVersion;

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

        // Inserting or widening a field here shifts every later offset in fromHex. For example,
        // aac at byte 16 takes 2 bytes, so srm starts at 18.
        str = insertIntIntoHex(str, aac,                    2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, srm,                    4); //   UDINT    4 Bytes
        str = insertIntIntoHex(str, rackingAisle,           2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, accessLevel,            2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, driveLevel,             2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, sequentialArrangement,  2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, eventCode,              2); //   UINT     2 Bytes

        // Each octet is a single byte, so only 0 to 255 fit.
        str = insertIntIntoHex(str, shuttleIpOctet1,        1); //   BYTE     1 Byte
        str = insertIntIntoHex(str, shuttleIpOctet2,        1); //   BYTE     1 Byte
        str = insertIntIntoHex(str, shuttleIpOctet3,        1); //   BYTE     1 Byte
        str = insertIntIntoHex(str, shuttleIpOctet4,        1); //   BYTE     1 Byte
        str = insertIntIntoHex(str, tcpPortMfs2Shuttle,     2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, tcpPortShuttle2Mfs,     2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, shuttlePartnerId,       2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, mfsId,                  2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, ngkpIdShuttle,          1); //   USINT    1 Byte
        str = insertIntIntoHex(str, ngkpIdMfs,              1); //   USINT    1 Byte

        // A null serialNumber is sent as an empty string, so the 20-byte slot is still written and
        // the later fields keep their positions.
        str = insertStringIntoHex(str, serialNumber == null ? "" : serialNumber, 20); // STRING[20] 20 Bytes

        str = insertIntIntoHex(str, deviceType,             2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, maxGripperWidth,        2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, majorHardwareVersion,   2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, minorHardwareVersion,   2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, majorSoftwareVersion,   2); //   UINT     2 Bytes
        str = insertIntIntoHex(str, minorSoftwareVersion,   2); //   UINT     2 Bytes

        // pad the telegram with zeros up to 100 bytes
        str = insertIntIntoHex(str, 0, 100 - str.length() / 2);

        // With the header in bytes 0 to 15, the fields end at byte 78, so the padding adds 22 zero
        // bytes to reach 100. Any new field must keep the total at or below 100 bytes.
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

        aac                   = extractIntFromHex(hex, 16, 2); //    UINT     2 Bytes
        srm                   = extractIntFromHex(hex, 18, 4); //    UDINT    4 Bytes
        rackingAisle          = extractIntFromHex(hex, 22, 2); //    UINT     2 Bytes
        accessLevel           = extractIntFromHex(hex, 24, 2); //    UINT     2 Bytes
        driveLevel            = extractIntFromHex(hex, 26, 2); //    UINT     2 Bytes
        sequentialArrangement = extractIntFromHex(hex, 28, 2); //    UINT     2 Bytes
        eventCode             = extractIntFromHex(hex, 30, 2); //    UINT     2 Bytes

        // Each offset is the previous offset plus the previous width: eventCode at 30 plus 2 gives
        // 32.
        shuttleIpOctet1       = extractIntFromHex(hex, 32, 1); //    BYTE     1 Byte
        shuttleIpOctet2       = extractIntFromHex(hex, 33, 1); //    BYTE     1 Byte
        shuttleIpOctet3       = extractIntFromHex(hex, 34, 1); //    BYTE     1 Byte
        shuttleIpOctet4       = extractIntFromHex(hex, 35, 1); //    BYTE     1 Byte
        tcpPortMfs2Shuttle    = extractIntFromHex(hex, 36, 2); //    UINT     2 Bytes
        tcpPortShuttle2Mfs    = extractIntFromHex(hex, 38, 2); //    UINT     2 Bytes
        shuttlePartnerId      = extractIntFromHex(hex, 40, 2); //    UINT     2 Bytes
        mfsId                 = extractIntFromHex(hex, 42, 2); //    UINT     2 Bytes
        ngkpIdShuttle         = extractIntFromHex(hex, 44, 1); //    USINT    1 Byte
        ngkpIdMfs             = extractIntFromHex(hex, 45, 1); //    USINT    1 Byte

        // The 20-byte string spans bytes 46 to 65, so deviceType starts at 66.
        serialNumber          = extractStringFromHex(hex, 46, 20); //    STRING   20 bytes

        deviceType            = extractIntFromHex(hex, 66, 2); //    UINT     2 Bytes
        maxGripperWidth       = extractIntFromHex(hex, 68, 2); //    UINT     2 Bytes
        majorHardwareVersion  = extractIntFromHex(hex, 70, 2); //    UINT     2 Bytes
        minorHardwareVersion  = extractIntFromHex(hex, 72, 2); //    UINT     2 Bytes
        majorSoftwareVersion  = extractIntFromHex(hex, 74, 2); //    UINT     2 Bytes
        minorSoftwareVersion  = extractIntFromHex(hex, 76, 2); //    UINT     2 Bytes
    }

    // ---------------------- GETTERS AND SETTERS -----------------
    public void setAac(int aac) {
        this.aac = aac;
    }

    /**
     * This also overwrites serialNumber with "SN" plus srm, so 1234 gives "SN1234". Call
     * setSerialNumber afterwards to keep a different value.
     */
    public void setSrm(int srm) {
        this.srm = srm;
        setSerialNumber("SN" + String.valueOf(srm));
    }

    public void setRackingAisle(int rackingAisle) {
        this.rackingAisle = rackingAisle;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setDriveLevel(int driveLevel) {
        this.driveLevel = driveLevel;
    }

    public void setSequentialArrangement(int sequentialArrangement) {
        this.sequentialArrangement = sequentialArrangement;
    }

    /**
     * Stores the enum's numeric value; a null argument throws NullPointerException.
     */
    public void setEventCode(EventCode eventCode) {
        this.eventCode = eventCode.getValue();
    }

    public void setTcpPortMfs2Shuttle(int tcpPortMfs2Shuttle) {
        this.tcpPortMfs2Shuttle = tcpPortMfs2Shuttle;
    }

    public void setTcpPortShuttle2Mfs(int tcpPortShuttle2Mfs) {
        this.tcpPortShuttle2Mfs = tcpPortShuttle2Mfs;
    }

    public void setShuttlePartnerId(int shuttlePartnerId) {
        this.shuttlePartnerId = shuttlePartnerId;
    }

    public void setMfsId(int mfsId) {
        this.mfsId = mfsId;
    }

    public void setNgkpIdShuttle(int ngkpIdShuttle) {
        this.ngkpIdShuttle = ngkpIdShuttle;
    }

    public void setNgkpIdMfs(int ngkpIdMfs) {
        this.ngkpIdMfs = ngkpIdMfs;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Stores the enum's numeric value; a null argument throws NullPointerException.
     */
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType.getValue();
    }

    public void setMaxGripperWidth(int maxGripperWidth) {
        this.maxGripperWidth = maxGripperWidth;
    }

    public void setMajorHardwareVersion(int majorHardwareVersion) {
        this.majorHardwareVersion = majorHardwareVersion;
    }

    public void setMinorHardwareVersion(int minorHardwareVersion) {
        this.minorHardwareVersion = minorHardwareVersion;
    }

    public void setMajorSoftwareVersion(int majorSoftwareVersion) {
        this.majorSoftwareVersion = majorSoftwareVersion;
    }

    public void setMinorSoftwareVersion(int minorSoftwareVersion) {
        this.minorSoftwareVersion = minorSoftwareVersion;
    }
}
