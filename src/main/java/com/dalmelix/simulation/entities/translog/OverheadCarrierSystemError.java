/*
 * System error codes for overhead transport units, each pairing a numeric id with the unit type
 * abbreviations it applies to, such as CCR or EV. A code may list several abbreviations, so one
 * unit type maps to many codes and one code to many unit types. getEnum finds a code by id, and
 * getRelevantSystemErrorsByUnitType collects every code whose list contains a given abbreviation;
 * both scan values() in declaration order.
 */
package com.dalmelix.simulation.entities.translog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OverheadCarrierSystemError describes the possible system errors a transport module can produce
 *
 */
public enum OverheadCarrierSystemError {
	SYS_ERRNO_NOTAUS                (3, Arrays.asList("EV")),
	SYS_ERRNO_FUSE                  (5,Arrays.asList("EV")),
	SYS_ERRNO_MT_KLEMMER            (8,Arrays.asList("CCO")),
	SYS_ERRNO_MITNEHMER             (9,Arrays.asList("MO5")),
	SYS_ERRNO_AIR                   (10,Arrays.asList("EV")),
	SYS_ERRNO_CUTOFF                (11,Arrays.asList("EV")),
	SYS_ERRNO_SS_AUS                (20,Arrays.asList("CCO")),
	SYS_ERRNO_CONVEYOR_STOP         (31,Arrays.asList("CCO")),
	SYS_ERRNO_TRACK_EMPTY           (45,Arrays.asList("CCO")),
	SYS_ERRNO_PROFIBUS_POLLING_FEHLER(73,Arrays.asList("Controls")),
	SYS_ERRNO_PROFIBUSKLEMME_POWERFAIL(74,Arrays.asList("Controls")),
	SYS_ERRNO_PROFIBUS_KLEMMEN_FEHLER(75,Arrays.asList("Controls")),
	SYS_ERRNO_AUTOAUS               (81,Arrays.asList("CCO")),
	SYS_WARN_PERM_TE_READ_ERROR     (89,Arrays.asList("CCR","CTM")),
	SYS_ERROR_MO2_BIMETALL          (98,Arrays.asList("MO2")),
	SYS_WARN_BEREICHSHALT           (120,Arrays.asList("CI2","CCO")),
	SYS_ERRNO_BALLUFF_KOPF          (129,Arrays.asList("CCR","CTM")),
	SYS_WARN_EMERGENCY_PLC          (130,Arrays.asList("EV")),
	SYS_ERRNO_CIM_ZR                (150, Arrays.asList("CIM")),
	SYS_ERRNO_CIM_QT                (151,Arrays.asList("CIM")),
	SYS_ERRNO_COM_ZR                (158,Arrays.asList("COM")),
	SYS_ERRNO_CIM_BCARRIER          (165,Arrays.asList("CIM")),
	SYS_ERRNO_ENCODER_ERROR         (166,Arrays.asList("CCO")),
	SYS_ERRNO_RT_CRASH_FORECAST     (168,Arrays.asList("CBL")),
	SYS_ERRNO_CIM_SEP_TIMEOUT       (169,Arrays.asList("CIM")),
	SYS_WARN_CCR_SHUTDOWN           (170,Arrays.asList("CCR","CTM")), // shutdown of the sensor board
	SYS_WARN_CCR_READ_ERROR         (171,Arrays.asList("CCR","CTM")), // barcode reading error 
	SYS_ERRNO_COM_DBFULL            (172,Arrays.asList("CCR","COM","CTM")),
	SYS_ERRNO_CI1_SEPERR            (183,Arrays.asList("CI2")),
	SYS_ERRNO_WRONG_EXIT            (185,Arrays.asList("CCR","CTM")), // Warn !!! Reading error at BarcodeInterface
	SYS_ERRNO_COM_NO_OUT            (189,Arrays.asList("CCR","CTM")),
	SYS_ERRNO_JAM                   (310,Arrays.asList("CI2")),
	SYS_ERRNO_CIM_T7_TIMEOUT        (311, Arrays.asList("CIM")),
	/**
	 * Sits out of numeric order with id 12; getEnum scans every constant, so its position does not
	 * change lookups.
	 */
	SYS_ERRNO_CI2_EXIT_TIMEOUT      (12, Arrays.asList("CI2")), //Exit-TIMEOUT = LSS went high but no carrier id arrived
	SYS_ERRNO_MANUAL_MODE           (325,Arrays.asList("MO5")),
	SYS_ERRNO_UPS_ACTIVE            (326,Arrays.asList("EV")),
	SYS_ERRNO_UPS_BATTERY           (327,Arrays.asList("EV")),
	SYS_ERRNO_UPS_CHARGE            (328,Arrays.asList("EV")),
	SYS_ERRNO_SEP_DISC              (329,Arrays.asList("MO5")),
	SYS_ERRNO_DESTINATION_FULL      (330,Arrays.asList("COM")),
	SYS_ERRNO_FIREDOOR_ERROR        (338,Arrays.asList("EV"));

	private int systemErrorId;
	/**
	 * Built with Arrays.asList, so it is fixed-size; getRelevantUnitTypes returns this same list,
	 * which rejects add and remove.
	 */
	private List<String> unitTypes;

	OverheadCarrierSystemError(int id, List<String> unitTypes)
	{
		this.systemErrorId = id;
		this.unitTypes = unitTypes;
	}

	public int getSystemErrorId()
	{
		return systemErrorId;
	}

	public List<String> getRelevantUnitTypes()
	{
		return unitTypes;
	}

	/**
	 * Returns the first constant with the given id or null; since the ids are distinct, 171 gives
	 * SYS_WARN_CCR_READ_ERROR and 4 gives null.
	 */
	public static OverheadCarrierSystemError getEnum(int value)
	{
		for(OverheadCarrierSystemError e:values())
		{
			if(e.getSystemErrorId() == value)
			{
				return e;
			}
		}
		return null;
	}

	/**
	 * Returns a list of the relevant system errors for an overhead unit type identified by it's type abbreviation
	 *
	 * @param type the type abbreviation
	 * @return the list of system errors
	 */
	public static List<OverheadCarrierSystemError> getRelevantSystemErrorsByUnitType(String type)
	{
		// Starts empty, so an unknown or null type yields an empty list, not null; matching uses
		// String equals, so case matters. For example, "CIM" yields five codes in declaration
		// order: 150, 151, 165, 169 and 311.
		List<OverheadCarrierSystemError> relevantErrors = new ArrayList<>();

		for(OverheadCarrierSystemError e:values())
		{
			if(e.getRelevantUnitTypes().contains(type))
			{
				relevantErrors.add(e);
			}
		}

		return relevantErrors;
	}
}
