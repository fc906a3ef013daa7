/*
 * Holds a flat set of public string constants and nothing else, with no state, methods or logic.
 * Each is a compile-time constant, so javac copies its text into every class that references it;
 * after a value changes, those classes see the new text only once they are recompiled, and code
 * that writes the literal instead of the constant keeps the old text. No two constants share a
 * value, but several values are prefixes of others, so matching needs a whole-string,
 * case-sensitive comparison such as String.equals rather than startsWith or contains.
 */
package com.dalmelix.simulation.items;

/**
 * Public and with the implicit no-argument constructor, so it can be instantiated or subclassed
 * even though every field is static.
 */
public class Tags {
    public static final String PLACE = "place";
    public static final String REPLACING = "replacing";
    public static final String SPACE = "space";
    public static final String AISLE = "aisle";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String SIDE = "side";
    public static final String DEPTH = "depth";
    public static final String LOCK = "lock";
    public static final String AMOUNT = "amount";
    /**
     * The value "nopair" is a prefix of NOPAIRNODE's "nopairNode", so a startsWith test would
     * match both.
     */
    public static final String NOPAIR = "nopair";
    public static final String NOPAIRNODE = "nopairNode";
    public static final String MOVEUP = "moveup";
    public static final String GHOST = "ghost";
    public static final String READY = "ready";
    public static final String ARRIVED = "arrived";
    /**
     * Six values begin with "pair": this one, "pairHead", "pairTail", "pairEmpty", "pairTimeout"
     * and "pairedHalves", so a prefix match on "pair" catches all of them.
     */
    public static final String PAIR = "pair";
    public static final String PAIR_HEAD = "pairHead";
    public static final String PAIR_TAIL = "pairTail";
    public static final String PAIR_EMPTY = "pairEmpty";
    public static final String LASTSYSTEM = "lastSyste,";
    public static final String LASTUNIT = "lastUnit";
    public static final String LASTPLACE = "lastPlace";
    /**
     * The value "fork" is a prefix of "forkPosition", "forkX", "forkY" and "forkZ".
     */
    public static final String FORK = "fork";
    public static final String FORK_POSITION = "forkPosition";
    public static final String BARCODE = "barcode";
    public static final String DATA_SHIFT = "dataShift";
    public static final String SCANNER = "scanner";
    /**
     * "functionPoint" is a prefix of FUNCTIONPOINTNO's "functionPointNo".
     */
    public static final String FUNCTIONPOINT = "functionPoint";
    public static final String FUNCTIONPOINTNO = "functionPointNo";
    public static final String SENDCOMPLETION = "sendCompletion";
    public static final String SENDCONTOUR = "sendContour";
    public static final String SENDTUTYPE = "sendTuType";
    public static final String NOTIFICATION_TIMEOUT = "notificationTimeout";
    public static final String SPECIALHANDLING = "specialHandling";
    public static final String SHIPPING_LABEL = "shippingLabel";
    public static final String ALLOWOVERFLOW = "allowOverflow";
    public static final String ALLOWDEFOVERFLOW = "allowDefaultOverflow";
    /**
     * "overflow" is a prefix of "overflowTimeout", "overflowTimeoutNextLu" and
     * "overflowDirection", but not of "allowOverflow" or "defaultOverflowDirection", where the
     * word is capitalized mid-string.
     */
    public static final String OVERFLOW = "overflow";
    public static final String OVERFLOWTIMEOUT = "overflowTimeout";
    public static final String PAIRTIMEOUT = "pairTimeout";
    public static final String NODATA = "nodata";
    public static final String NOREAD = "noread";
    public static final String WRONG_READ = "wrongread";
    public static final String NOSCAN = "noscan";
    public static final String UNKNOWN = "unknown";
    public static final String PICKED = "picked";
    public static final String CONTURERROR = "conturError";
    public static final String WEIGHTERROR = "weightError";
    public static final String FORCEMODE = "forceMode";
    public static final String DIRECTION = "direction";
    /**
     * ORIGINALDIR, ALTERNATEDIR, OVERFLOWDIR and DEFAULTOVERFLOWDIR shorten the word only in the
     * name; their values spell out "Direction", so search by value when tracing a key.
     */
    public static final String ORIGINALDIR = "originalDirection";
    public static final String ALTERNATEDIR = "alternateDirection";
    public static final String OVERFLOWDIR = "overflowDirection";
    public static final String DEFAULTOVERFLOWDIR = "defaultOverflowDirection";
    public static final String DETECTEDLENGTH = "detectedLength";
    public static final String DETECTEDWIDTH = "detectedWidth";
    public static final String DETECTEDHEIGHT = "detectedHeight";
    public static final String DETECTEDWEIGHT = "detectedWeight";
    public static final String DETECTEDORIENTATION = "detectedOrientation";
    /**
     * The key text is "sequenceId", which shares no word with the constant name, so a search for
     * the name finds only uses of the constant and not literal occurrences.
     */
    public static final String ITEMIDENTIFIER = "sequenceId";
    public static final String LASTNODE = "lastNode";
    public static final String ORDERNUMBER = "orderNumber";
    /**
     * Each coordinate key here is the base value with an uppercase X, Y or Z appended, e.g.
     * "virtualSource" + "Y" = "virtualSourceY"; the destination keys below follow the same
     * pattern.
     */
    public static final String VIRTUAL_SOURCE = "virtualSource";
    public static final String VIRTUAL_SOURCEX = "virtualSourceX";
    public static final String VIRTUAL_SOURCEY = "virtualSourceY";
    public static final String VIRTUAL_SOURCEZ = "virtualSourceZ";
    public static final String VIRTUAL_DESTINATION = "virtualDestination";
    public static final String VIRTUAL_DESTINATIONX = "virtualDestinationX";
    public static final String VIRTUAL_DESTINATIONY = "virtualDestinationY";
    public static final String VIRTUAL_DESTINATIONZ = "virtualDestinationZ";
    public static final String VIRTUAL_SEQUENCE = "virtualSequence";
    /**
     * The FROM_ and TO_ groups mirror each other with X, Y, Z, SIDE and ENTITY, and their values
     * are "from" or "to" followed by the capitalized suffix, such as "toSide".
     */
    public static final String FROM_X = "fromX";
    public static final String FROM_Y = "fromY";
    public static final String FROM_Z = "fromZ";
    public static final String FROM_SIDE = "fromSide";
    public static final String FROM_ENTITY = "fromEntity";
    public static final String TO_X = "toX";
    public static final String TO_Y = "toY";
    public static final String TO_Z = "toZ";
    public static final String TO_SIDE = "toSide";
    public static final String TO_ENTITY = "toEntity";
    public static final String FORKX = "forkX";
    public static final String FORKY = "forkY";
    public static final String FORKZ = "forkZ";
    public static final String HIDE = "hide";
    public static final String ITEMS = "items";
    /**
     * The error and ack keys come in numbered pairs whose values differ only in the trailing digit
     * 1 or 2.
     */
    public static final String FORCEERROR1 = "forceError1";
    public static final String FORCEERROR2 = "forceError2";
    public static final String FORCEACK1 = "forceAck1";
    public static final String FORCEACK2 = "forceAck2";
    public static final String TRAY_LODAING_SIDE = "trayLoadingSide";
    public static final String RELEASED_WITH_CASE = "releasedWithCase";
    public static final String TT1215 = "tt1215";
    /**
     * "order" is a prefix of ORDERNUMBER's "orderNumber".
     */
    public static final String ORDER = "order";
    public static final String EMPTY = "empty";
    public static final String STACK = "stack";
    public static final String PAIREDHALVES = "pairedHalves";
    public static final String CAGE = "cage";
    public static final String ONEWAY = "oneway";
    public static final String UNDERLAYED = "underlayed";
    public static final String TYPE = "type";
    public static final String WIDTH = "width";
    public static final String LENGTH = "length";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String ANNOUNCED = "annouced";
    public static final String TRAIN_BUILDING = "trainBuilding";
    public static final String REMOVED_DEST = "removedDest";
    public static final String OCCINFO = "occInfo";
    public static final String DUPLICATE = "duplicate";
    public static final String STACKED_BARCODES = "stackedBarcodes";
    public static final String ORIENTATION = "orientation";
    /**
     * "reportingPoint" is a prefix of RP_STOP's "reportingPointStop"; "lastReportingPoint" does
     * not start with it.
     */
    public static final String REPORTING_POINT = "reportingPoint";
    public static final String LAST_REPORTING_POINT = "lastReportingPoint";
    public static final String LAST_COMMUNICATION_POINT = "lastCommunicationPoint";
    public static final String INVALID_PREINST = "invalidPreInst";
    public static final String MISSED_RPS = "missedRps";
    public static final String LUID_INFO = "luIdInfo";
    public static final String LU_FUIDS = "luFuIds";
    public static final String LU_PRJVALS = "luPrjVals";
    /**
     * Here, and in the direction and disappear reason keys below, the value is shorter than the
     * name, e.g. "actRes" and "dirReason".
     */
    public static final String LU_ACTIONRESULTS = "actRes";
    public static final String STYLE = "style";
    public static final String OBSTRUCTEDTIMEOUT = "obstructedTimeout";
    public static final String OVERFLOWTIMEOUT_NEXTLU = "overflowTimeoutNextLu";
    public static final String DIRECTION_REASON = "dirReason";
    public static final String NEXT_DIRECTION_REASON = "dirReasonNext";
    public static final String DISAPPEAR_REASON ="disaReason";
    public static final String EXPECT_DISA = "expectDisa";
    public static final String OCCUPIED_OUTPUTS = "occupiedOutputs";
    public static final String OCCUPIED_RP_DIRS = "occupiedDirections";
    public static final String RP_STOP = "reportingPointStop";
    /**
     * This value and the next three, like LU_TYPE's "LuType", start with a capital letter, unlike
     * the other keys; comparison is case-sensitive, so "luType" would not match.
     */
    public static final String PCXPrinterError = "PCXPrinterError";
    public static final String DDOReference = "DDOReference";
    public static final String LAIReference = "LAIReference";
    public static final String ALSReference = "ALSReference";
    public static final String LU_TYPE = "LuType";
}
