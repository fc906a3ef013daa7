/*
 * Runs one induct-robot sampler step and returns its result as a key/value map. When no sampler
 * class name is given, invoke makes up a simulated result after a short random sleep. Otherwise it
 * builds a ";;;"-delimited parameter string from the robot's settings and calls invokeRest.
 * invokeRest sends an authenticated HTTPS GET request and parses the reply back into a map. A
 * reply flagged as not available becomes an exception.
 */
package com.dalmelix.simulation.entities.w5robot.induct;

import com.dalmelix.simulation.entities.translog.OverheadMetadata;
import com.dalmelix.simulation.entities.w5robot.OverheadW5Robot;
import com.dalmelix.simulation.entities.w5robot.W5RobotParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.mina.util.Base64;

public class JmRobotInductInfoTestInvocation
{
    /**
     * Separates key=value pairs both in the outgoing params string and in the parsed response
     * body, so both sides must use the same token.
     */
    private static final String PARAM_DLIMITER = ";;;";

    private static final String GENERIC_OBTEDOR_SAMPLER_CLASS_NAME = "Sampler class name";
    private static final String GENERIC_OBTEDOR_SAMPLER_THREADNAME = "JMeter thread name";
    private static final String GENERIC_OBTEDOR_SAMPLER_THREADNUM = "JMeter thread number";
    private static final String GENERIC_OBTEDOR_SAMPLER_THREADGROUP_NAME = "Name of thread group";
    private static final String GENERIC_OBTEDOR_SAMPLER_THREADGROUP_THREADNUM = "Number of threads in group";
    private static final String PROP_PAUSE_REQUESTED= "pause";


    public static final String ADD_ITEMS = "addItems";


    public static final String RV_PROP_LABEL = "item";
    public static final String RV_PROP_TO_BE_INDUCTED = "toBeInducted";
    public static final String RV_PROP_AVAILABLE = "available";
    public static final String RV_PROP_ORDERED = "ordered";
    public static final String RV_PROP_RAWRESPONSE = "RAWRESPONSE";

    public static final String LOAD_ITEMS="loadItems";
    public static final String MANUAL_CONFIRM_LOADING="confirmLoading";
    public static final String MANUAL_LOAD_ITEM="loadItem";
    public static final String CLEAR_ITEM = "clearItem";
    public static final String MANUAL_MARK_LAST_LOADINGUNIT_ERRONEOUS = "markLastLoadingUnitAsErroneous";
    public static final String MANUAL_MARK_CURRENT_LOADINGUNIT_ERRONEOUS = "markCurrentLoadingUnitAsErroneous";
    public static final String WORKSTATION_INFO = "workstationInfo";
    public static final String UPDATESTATE = "updateState";
    public static final String RESET_ITEM_INFO = "resetItems";

    /**
     * Returns the parsed response map, which also holds the raw body under RV_PROP_RAWRESPONSE. It
     * throws if the REST call fails or the response reports available as anything other than true.
     */
    protected static Map<String, String> invoke(OverheadW5RobotInduct robot,int robotNo, String samplerClassname)
        throws Exception
    {

        Map<String, String> responsedata = new HashMap<>();
        if (samplerClassname == null || samplerClassname.length() == 0)
        {
            // nextInt(100) yields 0..99, so the sleep is 100..199 ms, and that same value is
            // reported as the toBeInducted amount.
            long sleep = 100 + ThreadLocalRandom.current().nextInt(100);
            responsedata.put(RV_PROP_LABEL, "DRY-RUN (samplerClassname is null)");
            responsedata.put(RV_PROP_TO_BE_INDUCTED, Long.toString(sleep));

            // A pause request takes precedence, and otherwise about one call in ten reports no
            // work; both cases set ordered to true so callers see an ordered result.
            if (robot.pauseRequested)
            {
                responsedata.put(RV_PROP_LABEL, "DRY-RUN (PAUSE)");
                responsedata.put(RV_PROP_ORDERED, "true");
            }
            else if (ThreadLocalRandom.current().nextInt(10) == 0)
            {
                responsedata.put(RV_PROP_LABEL, "DRY-RUN (NO WORK)");
                responsedata.put(RV_PROP_ORDERED, "true");
            }
            else
            {
                responsedata.put(RV_PROP_LABEL, "DRY-RUN");
            }

            Thread.sleep(sleep);
            return responsedata;
        }

        StringBuilder customParams = new StringBuilder();

        if (robot.samplerParameters != null)
        {
            for (W5RobotParameter p : robot.samplerParameters)
            {
                // Each robot parameter gets a "V_" prefix, e.g. key speed with value 5 becomes
                // "V_speed=5;;;".
                customParams.append("V_"+p.getKey()).append("=").append(p.getValue()).append(PARAM_DLIMITER);
            }
        }

        customParams.append(GENERIC_OBTEDOR_SAMPLER_CLASS_NAME).append("=").append(samplerClassname).append(PARAM_DLIMITER);
        // The thread name uses a 1-based three-digit suffix, e.g. id "R1" with robotNo 0 gives
        // "R1-001", while the thread number below stays 0-based.
        customParams.append(GENERIC_OBTEDOR_SAMPLER_THREADNAME).append("=").append(String.format("%s-%03d", robot.getId(),robotNo+1)).append(PARAM_DLIMITER);
        customParams.append(GENERIC_OBTEDOR_SAMPLER_THREADNUM).append("=").append(robotNo).append(PARAM_DLIMITER);
        customParams.append(GENERIC_OBTEDOR_SAMPLER_THREADGROUP_NAME).append("=").append(robot.getId()).append(PARAM_DLIMITER);
        customParams.append(GENERIC_OBTEDOR_SAMPLER_THREADGROUP_THREADNUM).append("=").append(1).append(PARAM_DLIMITER);
        customParams.append(PROP_PAUSE_REQUESTED).append("=").append(robot.pauseRequested).append(PARAM_DLIMITER);

        // Only the addItems sampler receives the item count, the amount range and the layout
        // weight and dimension bounds.
        if (samplerClassname.equals(JmRobotInductInfoTestInvocation.ADD_ITEMS))
        {
            customParams.append("numItems=").append(robot.getNumberOfItems()).append(PARAM_DLIMITER);
            customParams.append("minAmountPerItem=").append(robot.getMinAmountPerItem()).append(PARAM_DLIMITER);
            customParams.append("maxAmountPerItem=").append(robot.getMaxAmountPerItem()).append(PARAM_DLIMITER);

            appendLayoutItemAttributes(robot, customParams);
        }

        // The robot receives the builder and delimiter to append further parameters before the
        // whole string is URL-encoded as the single params value.
        robot.addOcsConnectedParam(customParams, PARAM_DLIMITER);

        responsedata = invokeRest(robot.getSamplerRestPath() + "?params=" + URLEncoder.encode(customParams.toString(),"UTF-8"),
            robot);

        // A missing available key counts as true; any value other than a case-insensitive "true"
        // throws, with the raw response as the message.
        if(!Boolean.valueOf(responsedata.getOrDefault(RV_PROP_AVAILABLE, "true")))
        {
            throw new IllegalStateException(responsedata.get(RV_PROP_RAWRESPONSE));
        }

        return responsedata;
    }

    public static Map<String, String> invokeRest(String url, final OverheadW5Robot overheadW5Robot) throws Exception
    {

        Map<String, String> responsedata = new HashMap<>();


        StringBuilder response = null;
        // The cast requires an https URL, since any other scheme yields a connection type that
        // fails this cast.
        HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
        String auth = overheadW5Robot.getRestUser() + ":" + overheadW5Robot.getRestPassword();
        // Builds standard HTTP Basic credentials by Base64-encoding "user:password" in UTF-8.
        byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.UTF_8));
        String authHeaderValue = "Basic " + new String(encodedAuth);
        con.setRequestProperty("Authorization", authHeaderValue);

        // Install the default trust managers
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new java.security.SecureRandom());
        con.setSSLSocketFactory(sc.getSocketFactory());


        con.setRequestMethod("GET");
        con.setInstanceFollowRedirects(true);
        // Only the connect phase is bounded, to 1000 ms; no read timeout is set here.
        con.setConnectTimeout(1000);

        response = new StringBuilder();
        try(BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream())))
        {
            String line;
            // readLine drops line breaks, so a multi-line body is joined without separators before
            // splitting on the delimiter.
            while ((line = in.readLine()) != null)
            {
                response.append(line);
            }
        }

        // response consists of key=value pairs separated by PARAM_DLIMITER
        for(String line: response.toString().split(PARAM_DLIMITER))
        {
            // The limit of 2 keeps any '=' inside the value, e.g. "a=b=c" maps a to "b=c";
            // segments without '=' are skipped, and a repeated key keeps its last value.
            String[] kv = line.split("=", 2);

            if(kv.length>=2)
            {
                responsedata.put(kv[0], kv[1]);
            }
        }

        // Put last, so this overwrites any server-sent key with the same name.
        responsedata.put(RV_PROP_RAWRESPONSE, response.toString());
        return responsedata;
    }

    /**
     * Sends the widest ranges the layout metadata allows: weight from the lightest minimum to the
     * heaviest maximum, and dimension from the thinnest minimum to the fattest maximum.
     */
    private static void appendLayoutItemAttributes(OverheadW5RobotInduct robot,
        StringBuilder parameterBuilder)
    {
        OverheadMetadata metadata = robot.getLayoutMetadata();
        int minWeight = metadata.getWeightLightMin();
        int maxWeight = metadata.getWeightHeavyMax();
        int minDimension = metadata.getDimensionsThinMin();
        int maxDimension = metadata.getDimensionsFatMax();

        parameterBuilder.append("minWeight=").append(minWeight).append(PARAM_DLIMITER);
        parameterBuilder.append("maxWeight=").append(maxWeight).append(PARAM_DLIMITER);
        parameterBuilder.append("minDimension=").append(minDimension).append(PARAM_DLIMITER);
        parameterBuilder.append("maxDimension=").append(maxDimension).append(PARAM_DLIMITER);
    }
}
