/*
 * Lists the error kinds a PCX printer can be forced to report; each one maps to one response flag.
 * getErrorsAsList gives their names in declaration order.
 */
package com.dalmelix.simulation.entities;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum PCXBinError {
	READ_ERROR,
	READ_WRONG,
	SHEET_READ_ERROR,
	UNKNOWN,
	LOST,
	WRONG,
	ABORTED,
	SLEEP,
	SEQ_ERROR,
	MAIN_INSERT,
	ALS_GHOST,
	ALS_TEST,
	ALS_READ_LABEL,
	ALS_LABEL_ERROR,
	ALS_LABEL_NO,
	ALS_LATE,
	ALS_ON_PAD_ERROR,
	ALS_DISABLE,
	ALS_BOX_TYPE,
	ALS_RENA,
	ALS_OOPS;

	/**
	 * @return All PCX errors as a string-list.
	 */
	public static List<String> getErrorsAsList() {
		// The names come from name(), so they match the constant names exactly.
		return Stream.of(PCXBinError.values())
				.map(PCXBinError::name)
				.collect(Collectors.toList());
	}
}
