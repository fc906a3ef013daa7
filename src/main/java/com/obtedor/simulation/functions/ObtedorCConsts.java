/*
 * String constants for OBTEDOR-C plugins. They cover a title prefix, a package path with plugin
 * class names to append to it, a statistics tracker name, a box-hash key and two special target
 * values.
 */
package com.obtedor.simulation.functions;

/**
 * String constants for OBTEDOR-C plugins.
 */
public class ObtedorCConsts
{
  /**
   * Unlike the OBTEDOR5 prefix, this has no brackets or trailing space.
   */
  public static final String PREFIX = "OBTEDOR-C";
  /**
   * The path ends with a dot, so appending one of the plugin names below gives a dotted qualified
   * name with no extra separator.
   */
  public static final String PLUGIN_CLASS_PATH = "peem.steuer.v2.plugin.imp.";
  public static final String PLUGIN_POST_LU = "PluginPostLu";
  public static final String PLUGIN_STATION_ANN = "PluginStationAnn";
  public static final String PLUGIN_STATION_RESP = "PluginStationResp";
  public static final String PLUGIN_CLOSE_STATION = "PluginCloseStation";
  public static final String PLUGIN_ABMELD = "PluginAbmeld";
  public static final String PLUGIN_DEFAULT_BOXHASH = "PluginDefaultBoxHash";
  public static final String DEFAULT_STATISTICS_TRACKER = "DefaultStatisticsTracker";
  public static final String USE_BOX_HASH = "UseBoxHash";
  public static final String SPECIAL_TARGET = "211";
  public static final String SPECIAL_TARGET_DEF = "def";
}
