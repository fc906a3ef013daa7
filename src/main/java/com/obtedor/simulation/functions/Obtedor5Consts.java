/*
 * Shared string constants for OBTEDOR5 plugins: a bracketed title prefix with a trailing space, a
 * number format pattern, and keywords for location and component types.
 */
package com.obtedor.simulation.functions;

/**
 * Definiert Konstanten fuer OBTEDOR5 ANTSIM Plugins.
 */
public class Obtedor5Consts
{
  public static final String PREFIX = "[OBTEDOR5] ";

  public static final String DECIMAL_FORMAT = "######.###";
  
  public static final String LOCAL_DEST_PCSLOCTYPE = "local_destination_point";
  public static final String INFO_PCSLOCTYPE = "info_location_point";
  public static final String NONE_PCSLOCTYPE = "none";
  public static final String UNDEFINED_STOCOMPTYPE = "UNDEFINED";
  
}
