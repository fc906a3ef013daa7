/*
 * Holds shared string and char codes for SDXP entities, grouped by prefix, plus one sequence limit
 * and one barcode prefix. Several groups reuse the same text, so a bare string cannot show which
 * group it came from. For example, INFO_OFF and LEAV_OFF are both "off", and PASTATE_FAULT and
 * FALLBACKREASON_FAULT are both "faulty".
 */
package com.dalmelix.simulation.entities.sdxp;

public class SdxpConstants {

    public static final String INFO_OFF = "off";
    public static final String INFO_FEEDIN = "feedIn";
    public static final String INFO_REACHED = "reached";

    public static final String LEAV_OFF = "off";
    public static final String LEAV_RUN = "run";
    public static final String LEAV_DONE = "done";

    /**
     * These two values are upper case while most others are camel case. Matching them with
     * String.equals is case-sensitive.
     */
    public static final String LUSTYLE_EMPTY = "EMPTY";
    public static final String LUSTYLE_STACK = "STACK";

    public static final String LUIDINFO_NOREAD = "noRead";

    public static final String LUDISAPPEAR_EXPECTED = "expected";
    public static final String LUDISAPPEAR_IGNORE = "ignore";

    public static final String LIAN_PRE = "pre";
    public static final String LIAN_MDD = "mdd";

    /**
     * The annotation makes the compiler warn wherever this constant is still referenced.
     */
    @Deprecated
    public static final String REASON_RPUNKNOWN = "rpUnknown";
    public static final String REASON_CPUNKNOWN = "cpUnknown";
    public static final String REASON_DIRUNKNOWN = "directionUnknown";
    public static final String REASON_TOOLATE_PASSED = "tooLateForQueryDecisionPointPassed";
    public static final String REASON_TOOLATE_NEXTLU = "tooLateForQueryNextLuArrived";
    public static final String REASON_LUID_MISMATCH = "luIdMismatch";

    public static final String REASON_JIT = "jit";
    /**
     * This value is the same as LIAN_PRE, and REASON_MANUAL equals PASTATE_MANUAL, so only the
     * field a string was checked against shows its meaning.
     */
    public static final String REASON_PRE = "pre";
    public static final String REASON_MFSDEFAULT = "mfsDefault";
    public static final String REASON_ERROR = "errDir";
    public static final String REASON_UNKNOWN = "unknownDir";
    public static final String REASON_OVERFLOW = "overflow";

    public static final String REASON_FALLBACK = "fallback";
    public static final String REASON_ACTION = "action";
    public static final String REASON_MANUAL = "manual";
    public static final String REASON_PLC = "plc";

    public static final String FALLBACKREASON_OCCUPIED = "occupied";
    public static final String FALLBACKREASON_FAULT = "faulty";
    public static final String FALLBACKREASON_NOMFSDIR = "noMfsDirection";
    public static final String FALLBACKREASON_UNEXPECTEDLU = "unexpectedLuAppeared";

    /**
     * These values match LUDISAPPEAR_EXPECTED and the other reason strings use the same lower
     * camel-case form.
     */
    public static final String REASON_EXPECTED = "expected";
    public static final String REASON_UNEXPECTED = "unexpected";

    public static final String PASTATE_ON = "on";
    public static final String PASTATE_EMERGENCYSTOP = "emergencyStop";
    public static final String PASTATE_FAULT = "faulty";
    public static final String PASTATE_MANUAL = "manual";
    public static final String PASTATE_OFF = "off";

    /**
     * The states are single chars, so they compare with == rather than equals. Fault has two
     * distinct codes, 'F' and 'U'.
     */
    public static final char STATE_AUTO = 'A';
    public static final char STATE_EMERGENCYSTOP = 'E';
    public static final char STATE_FAULT = 'F';
    public static final char STATE_FAULT_U = 'U';
    public static final char STATE_MANUAL = 'M';
    public static final char STATE_OFF = 'O';
    public static final char STATE_UNUSED = '_';

    public static final String INFODIR_MFS2PLC = "MFS2PLC";
    public static final String INFODIR_PLC2MFS = "PLC2MFS";

    public static final String UNIT_PIECES = "pcs";
    public static final String UNIT_PERCENT = "percent";
    public static final String UNIT_MM = "mm";
    
    public static final String RESULT_OK = "ok";
    public static final String RESULT_FAIL = "fail";

    public static final String UNKNOWN = "UNKNOWN";
    public static final String DUPLICATE = "DUPLICATE";

    /**
     * The one numeric limit in the class, exposed as an int.
     */
    public static final int MAX_SEQUENCE_FOR_ACK = 9999;

    public static final String MOVE_ON = "moveOn";

    public static final String SRM_SHORTENED_BARCODE_PREFIX = "SFX";
}
