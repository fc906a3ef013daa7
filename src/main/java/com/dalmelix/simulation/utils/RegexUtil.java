/*
 * Shared precompiled patterns and a helper that returns the text after the first occurrence of a
 * marker.
 */
package com.dalmelix.simulation.utils;

import java.util.regex.Pattern;

public class RegexUtil {

    public static final Pattern commaSpace = Pattern.compile(", ");
    public static final Pattern space = Pattern.compile(" ");
	/**
	 * Matches a whole string containing a "%d" with optional width, such as "%3d".
	 */
	public static final Pattern containsNumberFormat = Pattern.compile(".*%[0-9]*d.*");
    
	/** Returns a String containing everything after a certain pattern **/
	public static String splitAfter(String s, String pattern) {
    	// splitAfter("a=b=c", "=") gives "b=c"; a missing marker gives "".
    	int index = s.indexOf(pattern);
    	if (index >= 0) {
    		try {
    			return s.substring(index + pattern.length());
    		} catch (IndexOutOfBoundsException e) {
    			return "";
    		}
    	} else {
    		return "";
    	}
    }
}
