// Stand-in for the outside library com.raltaro.crosstalk (not served by any registry): parts of mechanical names.
package com.raltaro.crosstalk.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MechNameUtil {

	/** Letters then digits at the start, e.g. "C03" of "C03AB0012" or "F01" of "F01XY0012034". */
	private static final Pattern SYSTEM_NAME = Pattern.compile("^\\s*([A-Za-z]+\\d+)");

	private MechNameUtil() {
	}

	/** @return the system part, or the trimmed name itself when it does not start with letters and digits (null stays null). */
	public static String parseSystemName(String mechanicalName) {
		if (mechanicalName == null) {
			return null;
		}
		Matcher m = SYSTEM_NAME.matcher(mechanicalName);
		return m.find() ? m.group(1) : mechanicalName.trim();
	}
}
