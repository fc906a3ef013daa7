package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.properties.IPropertyValueChecker;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Some helper constants and methods for namespace properties defined as a <i>String</i>,
 * such as direction, dimensions.<br>
 */
public class StringPropertyUtils {
	/**
	 * the "any" prefix
	 */
	public static final String PREFIX_WILDCARD = "*";
	/**
	 * the range separator ('-'). 
	 */
	public static final String RANGE_SEPARATOR = "-";
	public static final String LESS = "<";
	public static final String LESSEQUALS = "<=";
	public static final String GREATER = ">";
	public static final String GREATEREQUALS = ">=";
	public static final String EQUALS = "=";
	/**
	 * Upper bound used for open ">" and ">=" limits instead of Long.MAX_VALUE: ">=100" yields 100
	 * to 99999.
	 */
	public static final long MAX_LONG = 99999;
	/**
	 * Tool tip to describe a numeric range. Used for GUI help.
	 */
	public static final String DIMENSIONRANGE_TOOLTIP = "Define a number range using the - (minus) character, e.g. 0" + RANGE_SEPARATOR + "800,<br>"
	        + "or use " + LESS + ", " + LESSEQUALS + ", " + GREATER + " or " + GREATEREQUALS + " to define a limit";
	
	/**
	 * Returns <code>value</code> without the ending prefix if it is neither <code>null</code> nor empty and does end with "*" an is longer than
	 * 1 character.
	 * @param value the value to process or <code>null</code>
	 * @return the prefix value without the prefix "*" char or <code>null</code> if the input was <code>null</code>, empty, too short or did not contain a prefix indicator. 
	 */
	public static String getPrefix(String value) {
		// A lone "*" is not a prefix, and only a trailing star counts: "AB*" gives "AB".
		if (StringUtils.isNotEmpty(value) && value.length() > 1 && value.endsWith(PREFIX_WILDCARD)) {
			return value.substring(0, value.length() - 1);
		} else
			return null;
	}

	/**
	 * Extracts the range form the <code>value</code>. The range is assumed to be a start and end value, separated by "-".<br>
	 * if <code>value</code> is neither <code>null</code> nor empty and does contain a range definition, an item with left value (before the separator)
	 * and a right value (right of the separator) is returned.
	 * @param value the input or <code>null</code>
	 * @return the pair or <code>null</code> if the value is not a range/could not be extracted
	 */
	public static Pair<String, String> getRange(String value) {
		if (StringUtils.isNotEmpty(value)) {
			// split drops trailing empty parts, so "5-" has one part and "-5" has an empty first
			// part; both are rejected, as is "1-2-3" with three parts. Negative numbers therefore
			// cannot be range ends.
			String[] rangeLimits = value.split(RANGE_SEPARATOR);
			if (rangeLimits.length == 2 && StringUtils.isNotEmpty(rangeLimits[0]) && StringUtils.isNotEmpty(rangeLimits[1])) {
				return Pair.of(rangeLimits[0], rangeLimits[1]);
			} else
				return null;
		} else
			return null;
	}

   /**
    * Extracts the range form the <code>value</code> and parses it as a long pair.
    *
    * @param value the input or <code>null</code>
    * @return the pair or <code>null</code> if the value is not a range/could not be extracted
    */
   public static Pair<Long, Long> getNumberRange(String value) {
      Pair<String, String> range = getRange(value);
      try {
         // The two ends are not checked for order: "800-0" yields the pair 800, 0. Non-numeric
         // ends throw and yield null.
         if (range != null) return Pair.of(Long.valueOf(range.getLeft()), Long.valueOf(range.getRight()));
         else if (StringUtils.isNotEmpty(value)) {
            // "<=" must be tested before "<", and ">=" before ">", because the shorter operator is
            // a prefix of the longer one; otherwise "<=5" would parse "=5" and fail.
            if (value.startsWith(LESSEQUALS)) {
               long max = Long.valueOf(value.substring(LESSEQUALS.length()));
               return Pair.of(0L, max);
            } else if (value.startsWith(LESS)) {
               long max = Long.valueOf(value.substring(LESS.length()));
               // "<800" yields 0 to 799.
               return Pair.of(0L, max - 1);
            } else if (value.startsWith(GREATEREQUALS)) {
               long min = Long.valueOf(value.substring(GREATEREQUALS.length()));
               return Pair.of(min, MAX_LONG);
            } else if (value.startsWith(GREATER)) {
               long min = Long.valueOf(value.substring(GREATER.length()));
               // ">800" yields 801 to 99999.
               return Pair.of(min + 1, MAX_LONG);
            } else if (value.startsWith(EQUALS)) {
               long val = Long.valueOf(value.substring(EQUALS.length()));
               return Pair.of(val, val);
            } else {
               // A bare number is an upper limit: "800" yields 0 to 800.
               return Pair.of(0L, Long.valueOf(value));
            }
         } else {
            return null;
         }
      } catch (NumberFormatException e) {
         return null;
      }
   }

	/**
	 * Properties checker guaranteeing that a property is defined as a lu.id prefix or range.<br>
	 */
	public static class LuIdChecker implements IPropertyValueChecker {
		/**
		 * checks whether the property is either an LU-ID prefix or a range definition separated by minus. 
		 */
		public String check(final String key, final String value) {
			// Null or empty counts as valid, since a null return means no error.
			if (StringUtils.isNotEmpty(value)) {
				// A value ending in "*" passes as a prefix even if it also contains "-".
				if (StringPropertyUtils.getPrefix(value) != null)
					return null;
				if (StringPropertyUtils.getRange(value) != null)
					return null;
				return "Property '" + key + "' must be either an LU-ID prefix (denoted with " + StringPropertyUtils.PREFIX_WILDCARD + " at the end)" + " or a value range (i.e. two values separated by minus)";
			}
			return null;
		}
	}
	
	/**
	 * Properties checker guaranteeing that a dimension property is a number range separated by minus, minus is assumed to be the default separator or an min/max expressed using <,<=,>,>=.<br>
	 */
	public static class DimensionChecker implements IPropertyValueChecker {
		/**
		 * checks whether the property is either a number range separated by minus or a min/max limit. 
		 */
		public String check(final String key, final String value) {
			if (StringUtils.isNotEmpty(value)) {
				// Any form accepted by getNumberRange passes, including a bare number or "=5".
				if (StringPropertyUtils.getNumberRange(value) != null)
					return null;
				return "Property '" + key + "' must be number range (i.e. two numbers separated by minus) or a min/max expressed using "+LESS+", "+LESSEQUALS+", "+GREATER+" or "+GREATEREQUALS;
			}
			return null;
		}
	}
}
