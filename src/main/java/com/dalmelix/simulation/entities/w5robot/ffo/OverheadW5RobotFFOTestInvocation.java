/*
 * Calls the W5 system in the same parameter format a JMeter sampler uses, or fakes the call.
 * invoke performs a dry run when no sampler classname is given. Otherwise it builds a
 * ";;;"-delimited key=value string from the robot's settings, URL-encodes it into a single
 * "params" query parameter, and passes the URL to invokeRest. invokeRest performs an HTTPS GET
 * with basic auth and parses the reply back into key=value pairs. invoke then throws if the reply
 * reports that the system is not available.
 */
package com.dalmelix.simulation.entities.w5robot.ffo;

import com.dalmelix.simulation.entities.w5robot.OverheadW5Robot;
import com.dalmelix.simulation.entities.w5robot.W5RobotParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.mina.util.Base64;

public class OverheadW5RobotFFOTestInvocation 
{

  // Response property names
  public final static String RV_PROP_LABEL              = "item";
  public final static String RV_PROP_TO_BE_INDUCTED     = "toBeInducted";
  public final static String RV_PROP_AVAILABLE          = "available";
  public final static String RV_PROP_ORDERED            = "ordered";
  /**
   * Holds the full unparsed response text; invokeRest always sets it, and invoke uses it as the
   * exception message.
   */
  public final static String RV_PROP_RAWRESPONSE        = "RAWRESPONSE";

  // Special classnames
  public final static String GEN_FFO                    = "createFFO";

  // Classnames for W5 system Tests
  public final static String INFO_FFO                    = "infoFFO";
  public final static String RESET_FFO_INFO              = "resetFfos";
  public final static String RESET_STATISTICS            = "resetStat";
  public final static String AUTO_REQUEST_NEXT_ORDER     = "autoRequestNextOrder";
  public final static String AUTO_REQUEST_NEXT_POUCH     = "autoRequestNextPouch";
  public final static String AUTO_CLEARING_STATION_ACTION= "autoClearingStationAction";
  public final static String AUTO_PUSH_OUT_CLEARING_STATION       = "autoPushOutClearingStation";
  public final static String REQUEST_NEXT_POUCH_INTERVAL_IN_MS    = "requestNextPouchIntervalInMs";


  protected final static String REQUESTNEXTORDER        = "requestNextOrder";
  protected final static String REQUESTNEXTPOUCH        = "requestNextPouch";
  protected final static String RESOLVE_ERROR           = "resolveError";
  protected final static String EMPTY_POUCH             = "emptyPouch";
  protected final static String REMOVE_POUCH            = "removePouch";


  // Internal JMeter/W5 Overhead property names
  private static final String PARAM_DLIMITER            = ";;;";

  /**
   * Keys that mimic the context a JMeter sampler would receive.
   */
  private static final String GENERIC_OBTEDOR_SAMPLER_CLASS_NAME      = "Sampler class name";
  private static final String GENERIC_OBTEDOR_SAMPLER_THREADNAME      = "JMeter thread name";
  private static final String GENERIC_OBTEDOR_SAMPLER_THREADNUM       = "JMeter thread number";
  private static final String GENERIC_OBTEDOR_SAMPLER_THREADGROUP_NAME          = "Name of thread group";
  private static final String GENERIC_OBTEDOR_SAMPLER_THREADGROUP_THREADNUM     = "Number of threads in group";

  private static final String PROP_PAUSE_REQUESTED      = "pause";



  /**
   * robotNo is zero-based. Returns the parsed response map, or a synthetic one for a dry run.
   */
  protected static Map<String, String> invoke(
      final OverheadW5RobotFFO robot, int robotNo, String samplerClassname) throws Exception
  {
    Map<String, String> responsedata = new HashMap<>();

    // A null or empty classname means no network call at all.
    if (samplerClassname == null || samplerClassname.length() == 0)
    {
      // Dry run - simulate call to W5 system
      long sleep = 100 + ThreadLocalRandom.current().nextInt(100);
      responsedata.put(RV_PROP_LABEL, "DRY-RUN (samplerClassname is null)");
      responsedata.put(RV_PROP_TO_BE_INDUCTED, Long.toString(sleep));

      // A pause request takes precedence and is reported as "ordered" just like no work.
      if (robot.pauseRequested)
      {
        responsedata.put(RV_PROP_LABEL, "DRY-RUN (PAUSE)");        
        responsedata.put(RV_PROP_ORDERED, "true");
      }
      else
      {
        // One chance in ten (nextInt(10) == 0) of simulating a no-work reply.
        if (ThreadLocalRandom.current().nextInt(10)==0)
        {
          responsedata.put(RV_PROP_LABEL, "DRY-RUN (NO WORK)");        
          responsedata.put(RV_PROP_ORDERED, "true");
        }
        else
        {
          responsedata.put(RV_PROP_LABEL, "DRY-RUN");
        }
      }      
      // Blocks the calling thread to imitate the latency of a real call.
      Thread.sleep(sleep);
    }
    else
    {
      //-----------------------------------------------------------------------------
      // Collect all parameters, just like done by JMeter
      //-----------------------------------------------------------------------------

      StringBuilder customParams = new StringBuilder();

      // general parameters
      if (robot.samplerParameters != null)
      {
        // Each general parameter gets a "V_" prefix, e.g. key "speed" with value 3 becomes
        // "V_speed=3;;;".
        for (W5RobotParameter p : robot.samplerParameters)
        {
          customParams.append("V_" + p.getKey()).append("=").append(p.getValue()).append(PARAM_DLIMITER);
        }
      }

      customParams.append(GENERIC_OBTEDOR_SAMPLER_CLASS_NAME).append("=").append(samplerClassname).append(PARAM_DLIMITER);
      // Thread name is the robot id plus the one-based number in three digits, e.g. id "R1" and
      // robotNo 0 give "R1-001", while the thread number stays zero-based.
      customParams.append(GENERIC_OBTEDOR_SAMPLER_THREADNAME).append("=").append(String.format("%s-%03d", robot.getId(), robotNo+1)).append(PARAM_DLIMITER);
      customParams.append(GENERIC_OBTEDOR_SAMPLER_THREADNUM).append("=").append(robotNo).append(PARAM_DLIMITER);
      customParams.append(GENERIC_OBTEDOR_SAMPLER_THREADGROUP_NAME).append("=").append(robot.getId()).append(PARAM_DLIMITER);
      // The group thread count is always reported as 1.
      customParams.append(GENERIC_OBTEDOR_SAMPLER_THREADGROUP_THREADNUM).append("=").append(1).append(PARAM_DLIMITER);
      customParams.append(PROP_PAUSE_REQUESTED).append("=").append(robot.pauseRequested).append(PARAM_DLIMITER);
      
      // All class specific parameters
      if (samplerClassname.equals(OverheadW5RobotFFOTestInvocation.GEN_FFO))
      {
        customParams.append("numberOfFFOs=").append(robot.getNumberOfFfos()).append(PARAM_DLIMITER);
        customParams.append("maxItemsPerFFO=").append(robot.getMaxLinesPerFFO()).append(PARAM_DLIMITER);
        customParams.append("maxAmountPerLine=").append(robot.getMaxAmountPerLine()).append(PARAM_DLIMITER);
        customParams.append("maxBatchSize=").append(robot.getMaxBatchSize()).append(PARAM_DLIMITER);
      }
      else if (samplerClassname.equals(robot.getSamplerTestClassname()))
      {
        customParams.append("showFinished=").append(robot.isShowFinished()).append(PARAM_DLIMITER);
        customParams.append("showUnfinished=").append(robot.isShowUnfinished()).append(PARAM_DLIMITER);
        customParams.append("showCancelled=").append(robot.isShowCancelled()).append(PARAM_DLIMITER);
        customParams.append(AUTO_REQUEST_NEXT_ORDER).append("=").append(robot.isAutoRequestNextOrder()).append(PARAM_DLIMITER);
        customParams.append(AUTO_REQUEST_NEXT_POUCH).append("=").append(robot.isAutoRequestNextPouch()).append(PARAM_DLIMITER);
        customParams.append(AUTO_CLEARING_STATION_ACTION).append("=").append(robot.getAutoClearingStationAction()).append(PARAM_DLIMITER);
        customParams.append(AUTO_PUSH_OUT_CLEARING_STATION).append("=").append(robot.isAutoPushOutLoadingUnitInClearingStation()).append(PARAM_DLIMITER);
        customParams.append(REQUEST_NEXT_POUCH_INTERVAL_IN_MS).append("=").append(robot.getRequestNextPouchInterval()).append(PARAM_DLIMITER);
      }
      else if (samplerClassname.endsWith("-ALL"))
      {
        // Any classname ending in "-ALL" asks for finished, unfinished and cancelled entries
        // alike.
        customParams.append("showFinished=").append(true).append(PARAM_DLIMITER);
        customParams.append("showUnfinished=").append(true).append(PARAM_DLIMITER);
        customParams.append("showCancelled=").append(true).append(PARAM_DLIMITER);
      }


      // Needs the connector set that onReset fills in.
      robot.addOcsConnectedParam(customParams, PARAM_DLIMITER);


      //-----------------------------------------------------------------------------
      // Invoke W5 and collect the response
      //-----------------------------------------------------------------------------
      responsedata = invokeRest(robot.getSamplerRestPath() + "?params=" + URLEncoder.encode(customParams.toString(), "UTF-8"), robot);

      //-----------------------------------------------------------------------------
      // Fail if the W5 system reports that it is not available
      //-----------------------------------------------------------------------------
      if (!Boolean.valueOf(responsedata.getOrDefault(RV_PROP_AVAILABLE, "true")))
      {
        throw new IllegalStateException(responsedata.get(RV_PROP_RAWRESPONSE));
      }
    }

    return responsedata;
  }


  /**
   * Sends a GET request with basic authentication to the given URL and parses
   * the ";;;"-separated key=value response.
   *
   * @return a {@link Map} with the parsed values and the raw response
   */
  public static Map<String, String> invokeRest(final String url, final OverheadW5Robot overheadW5Robot) throws Exception
  {
    Map<String, String> responsedata = new HashMap<>();

    // The cast requires an https URL; any other scheme causes a ClassCastException here.
    final HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();

    // Joins user and password as "user:password", Base64-encodes the UTF-8 bytes and sends the
    // result as a Basic Authorization header.
    final String auth = overheadW5Robot.getRestUser() + ":" + overheadW5Robot.getRestPassword();
    final byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.UTF_8));
    final String authHeaderValue = "Basic " + new String(encodedAuth);
    con.setRequestProperty("Authorization", authHeaderValue);

    // Null key and trust managers make JSSE use its default ones; the factory is set only on this
    // connection.
    final SSLContext sc = SSLContext.getInstance("SSL");
    sc.init(null, null, new SecureRandom());
    con.setSSLSocketFactory(sc.getSocketFactory());

    con.setRequestMethod("GET");
    con.setInstanceFollowRedirects(true);
    // Only the connect phase is bounded, at one second.
    con.setConnectTimeout(1000);

    final StringBuilder response = new StringBuilder();

    // getInputStream throws an IOException for HTTP error statuses, and that exception propagates
    // to the caller; the reader decodes with the platform default charset.
    try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())))
    {
      String line;
      while ((line = in.readLine()) != null)
      {
        // readLine drops line terminators, so a multi-line reply is concatenated without
        // separators before it is parsed.
        response.append(line);
      }
    }

    // An empty reply yields a single empty segment, which is then dropped; for duplicate keys, the
    // last one wins.
    for (String line: response.toString().split(";;;"))
    {
      // Splits only at the first "=", so "a=b=c" stores key "a" with value "b=c"; segments with no
      // "=" are skipped.
      String[] kv = line.split("=", 2);
      if (kv.length==2)
      {
        responsedata.put(kv[0], kv[1]);
      }
    }
    // always put raw response
    responsedata.put(RV_PROP_RAWRESPONSE, response.toString());

    return responsedata;
  }

}
