/*
 * Drives a robot entity that polls an external emulator for fulfillment-order (FFO) status and
 * mirrors that status in the simulation. onStarted builds a one-thread executor. Its first task
 * runs the setup command when the event generation is zero, then starts a polling loop for
 * sub-robot 1. On each pass executeEvent invokes the test command, parses the colon-separated
 * replies into the shared statistics map, and may auto-generate FFOs and color or tag the carriers
 * that belong to each order. It then sleeps fixedSleep and queues itself again while its
 * generation still matches. onReset ends the loop by shutting the executor down, removes
 * sub-robots, restores carriers and sets the generation back to zero, while the public actions
 * each send a single command and log any "error" entry in the reply map.
 */
package com.dalmelix.simulation.entities.w5robot.ffo;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.StringListProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.translog.OverheadCarrier;
import com.dalmelix.simulation.entities.w5robot.OverheadW5Robot;
import com.dalmelix.simulation.entities.w5robot.W5RobotParameter;
import com.dalmelix.simulation.entities.w5robot.W5RobotSub;
import com.dalmelix.simulation.entities.w5robot.WorkStationInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.swing.JFrame;

public class OverheadW5RobotFFO extends OverheadW5Robot {
    private static final long serialVersionUID = 1;
    /**
     * Precompiled splitter for the "::"-separated fields that buildWorkstationInfo reads from each
     * workstation reply.
     */
    protected static final Pattern doubleColon = Pattern.compile("::");

    // properties
    @PropertyTooltip("automatically start when Antsim emulation starts")
    protected boolean autoStart;
    @PropertyTooltip("Number of FFOs to generate")
    protected int numberOfFFOs;
    @PropertyTooltip("Max allowed number of lines for a FFO")
    protected int maxLinesPerFFO;
    @PropertyTooltip("Max allowed amount per line of an FFO")
    protected int maxAmountPerLine;
    @PropertyTooltip("Show finished FFOs in FFO-Overview")
    protected boolean showFinished;
    @PropertyTooltip("Show unfinished FFOs in FFO-Overview")
    protected boolean showUnfinished;
    @PropertyTooltip("Show cancelled FFOs in FFO-Overview")
    protected boolean showCancelled;
    @PropertyTooltip("Type of the FFO that will be created")
    protected String  ffoType;
    @PropertyTooltip("Unloading Stations that will be used")
    protected List<String> unloadingStations;
    @PropertyTooltip("The max used Batchsize")
    protected int maxBatchSize;
    @PropertyTooltip("fixed sleep [ms] before invoking test function")
    protected int fixedSleep;
    @PropertyTooltip("size of sub-robot symbols")
    protected double movingRobotSize;
    @PropertyTooltip("Command which is send to Emulator when requesting FFO-Infos")
    protected String samplerTestClassname = "ffoInfo";
    @PropertyTooltip("Command which is send to Emulator when resetting Robot")
    protected String samplerSetupClassname;
    @PropertyTooltip("Custom Parameters send to Emulator")
    protected List<W5RobotParameter> samplerParameters;

    // runtime
    protected transient ExecutorService executor;
    /**
     * Checked by executeEvent before each invocation. Clearing it lets the polling loop keep
     * cycling without calling the test command.
     */
    protected transient boolean running;
    /**
     * Stamp that ties queued polling tasks to one run. createExecutor raises it and onReset sets
     * it back to zero, so any task carrying an older value is dropped by scheduleEvent.
     */
    protected transient long currentEventGeneration;
    /**
     * Sub-robot entities keyed by robot number and created lazily by getOrCreateSubRobot. Replaced
     * with an empty map on each reset.
     */
    protected transient Map<Integer, W5RobotSub> subRobots;
    /**
     * Latest parsed FFO lines keyed by the reply's map keys. The TreeMap keeps them in key order
     * for the overview, and updateFFOInfo locks on this map while it rebuilds it.
     */
    protected transient SortedMap<String, OverheadW5RobotFFOLine> statistics;
    protected transient boolean timingDisabled;
    protected transient boolean pauseRequested;
    protected transient boolean induction;

    private int autoGenLimit;
    private boolean autoGen;
    private boolean setFfoTag;
    private boolean colorPouches;
    private boolean autoRequestNextOrder;
    private boolean autoRequestNextPouch;
    private boolean autoPushOutLoadingUnitInClearingStation;
    private String  autoClearingStationAction;
    private int     requestNextPouchIntervalInMs;
    
    /**
     * Carriers whose background color this robot changed, kept so clearColorsOfPouches can restore
     * each of them on reset or when coloring is switched off.
     */
    private transient Set<OverheadCarrier> coloredLoadingUnits = new HashSet<>();
    /**
     * Carriers that carry an "FFO" tag set by this robot, kept so clearTagsOfPouches can remove
     * every such tag later.
     */
    private transient Set<OverheadCarrier> taggedLoadingUnits  = new HashSet<>();

    /**
     * Sets editor defaults. The runtime maps and the executor are not created here; onReset and
     * onStarted create them.
     */
    public OverheadW5RobotFFO() {
        numberOfFFOs = 200;
        maxLinesPerFFO = 10;
        maxAmountPerLine = 1;
        showFinished = false;
        showUnfinished = true;
        showCancelled = false;
        autoGen = true;
        autoStart = true;
        colorPouches = false;
        setFfoTag = false;
        autoRequestNextOrder = true;
        unloadingStations = new ArrayList<>();
        ffoType = "";
        maxBatchSize = 216;
        autoGenLimit = 200;
        fixedSleep = 15000;
        movingRobotSize = 0.2;
        samplerParameters = new ArrayList<>();
        induction = true;
        samplerTestClassname = "ffoInfo";
        // by default, the automatic fetching of a new pouch is turned on
        autoRequestNextPouch = true;
        requestNextPouchIntervalInMs = 5000;
        autoPushOutLoadingUnitInClearingStation = true;
        autoClearingStationAction = "";
    }

    /**
     * Maps a string to a bucket in [0, size) through SHA-256, so equal inputs always get the same
     * bucket. A null value hashes as the empty string, and any exception, such as a missing
     * algorithm or a zero size, yields 0.
     */
    public static long computeSecureHashCode(String value, long size) {
        try {
            if (value == null) {
                value = "";
            }
            MessageDigest messageDigest;
            String encryptedString;
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(value.getBytes());
            // The raw digest bytes are decoded into a String with the platform charset only so
            // that String.hashCode can fold them into an int.
            encryptedString = new String(messageDigest.digest());
            int hashCode = encryptedString.hashCode();
            // Math.abs(Integer.MIN_VALUE) stays negative, so that one value is mapped to 0 first.
            // This keeps the modulo result non-negative; for example -7 becomes 7 and 7 % 128 = 7.
            hashCode = hashCode == Integer.MIN_VALUE ? 0 : hashCode;
            return Math.abs(hashCode) % size;
        }
        catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getCategory() {
        return "Overhead/Robot";
    }

    @Override
    public void onAttributesChanged() {
        // The superclass registers its own properties first, then this class adds its groups after
        // them.
        super.onAttributesChanged();

        // property Robot
        setBooleanProperty("autoStart", autoStart, "Robot");
        setBooleanProperty("showFinished", showFinished, "Robot");
        setBooleanProperty("showUnfinished", showUnfinished, "Robot");
        setBooleanProperty("showCancelled", showCancelled, "Robot");
        // The editor limits the new-order threshold to 1..500. The same range applies to the FFO
        // count, lines and amount fields below.
        setIntegerProperty("autoGenLimit", autoGenLimit, 1, 500, "Robot");
        setBooleanProperty("colorPouches", colorPouches, "Robot");
        setBooleanProperty("setFfoTag", setFfoTag, "Robot");
        setBooleanProperty("autoRequestNextOrder", autoRequestNextOrder, "Robot");
        setBooleanProperty("autoGen", autoGen, "Robot");

        // property FFOs
        setIntegerProperty("numberOfFFOs", numberOfFFOs, 1, 500, "FFO");
        setIntegerProperty("maxLinesPerFFO", maxLinesPerFFO, 1, 500, "FFO");
        setIntegerProperty("maxAmountPerLine", maxAmountPerLine, 1, 500, "FFO");
        setListProperty("unloadingStations", unloadingStations, "FFO", new StringListProperty());
        setIntegerProperty("maxBatchSize", maxBatchSize, "FFO");
        setStringProperty("ffoType", ffoType, "FFO");

        // property Timing
        setIntegerProperty("fixedSleep", fixedSleep, 0, 60000, "Timing");

        // property Shape
        setDoubleProperty("movingRobotSize", movingRobotSize, 0.1, 2.0, "Shape");

        // property Sampler
        setStringProperty("samplerTestClassname", samplerTestClassname, "Sampler");
        setStringProperty("samplerSetupClassname", samplerSetupClassname, "Sampler");
        setListProperty("samplerParameters", samplerParameters, "Sampler", createPojoListProperty(W5RobotParameter.class));

        // property Robot
        setBooleanProperty("autoRequestNextPouch", autoRequestNextPouch, "Robot");
        setBooleanProperty("autoPushOutLoadingUnitInClearingStation", autoPushOutLoadingUnitInClearingStation, "Robot");

        setIntegerProperty("requestNextPouchIntervalInMs", requestNextPouchIntervalInMs, "Robot");
        setStringProperty("autoClearingStationAction", autoClearingStationAction, "Robot");
    }

    @Override
    public void onPropertiesChanged() {
        // Reads back every value registered in onAttributesChanged. The superclass is updated
        // last, after these fields already hold the edited values.
        autoStart = getBooleanProperty("autoStart");
        numberOfFFOs = getIntegerProperty("numberOfFFOs");
        maxLinesPerFFO = getIntegerProperty("maxLinesPerFFO");
        maxAmountPerLine = getIntegerProperty("maxAmountPerLine");
        showFinished = getBooleanProperty("showFinished");
        showUnfinished = getBooleanProperty("showUnfinished");
        showCancelled = getBooleanProperty("showCancelled");
        autoGenLimit = getIntegerProperty("autoGenLimit");
        autoGen = getBooleanProperty("autoGen");
        colorPouches = getBooleanProperty("colorPouches");
        setFfoTag = getBooleanProperty("setFfoTag");
        autoRequestNextOrder = getBooleanProperty("autoRequestNextOrder");
        unloadingStations = getListProperty("unloadingStations", String.class);
        ffoType = getStringProperty("ffoType");
        maxBatchSize = getIntegerProperty("maxBatchSize");
        fixedSleep = getIntegerProperty("fixedSleep");
        movingRobotSize = getDoubleProperty("movingRobotSize");
        samplerTestClassname = getStringProperty("samplerTestClassname");
        samplerSetupClassname = getStringProperty("samplerSetupClassname");
        samplerParameters = getListProperty("samplerParameters", W5RobotParameter.class);
        autoRequestNextPouch = getBooleanProperty("autoRequestNextPouch");
        autoPushOutLoadingUnitInClearingStation = getBooleanProperty("autoPushOutLoadingUnitInClearingStation");

        requestNextPouchIntervalInMs = getIntegerProperty("requestNextPouchIntervalInMs");
        autoClearingStationAction = getStringProperty("autoClearingStationAction");

        super.onPropertiesChanged();
    }

    @Override
    public void onStarted() {
        // autoStart only sets the running flag. The executor and polling loop are created either
        // way, and while running is false executeEvent skips the test call but keeps rescheduling.
        if (autoStart) {
            startRobot();
        }
        createExecutor();
    }

    @Override
    public void onReset() {
        // The order matters. Polling stops before sub-robots and carrier marks are cleared, so no
        // queued task re-creates or re-colors them. The generation reset to 0 then makes the next
        // start run the setup command again.
        super.onReset();
        stopRobot();
        stopTaskExecution();
        clearSubRobots();
        clearTagsOfPouches();
        clearColorsOfPouches();
        currentEventGeneration = 0;
        timingDisabled = false;
        pauseRequested = false;
        // Fresh maps after clearing, so getOrCreateSubRobot and updateFFOInfo find non-null maps
        // on the next run.
        subRobots = new HashMap<>();
        statistics = new TreeMap<>();
    }

    @Override
    public Color getBackgroundColor() {
        // Checks run in priority order: stopped, then error, then still starting (generation 0),
        // then pause requested, then running normally. For example, a running robot in error shows
        // the error color even if a pause is requested. Because the first branch catches every
        // stopped case, the later running checks and the final fallback to the superclass are
        // never reached.
        if (!running) {
            return core.entityInterruptColor;
        } else if (isError()) {
            return core.entityErrorColor;
        } else if (running && currentEventGeneration == 0) {
            return Color.ORANGE;
        } else if (running && pauseRequested) {
            return core.entityOccupiedColor1;
        } else if (running) {
            return core.entityOccupiedColor2;
        } else {
            return super.getBackgroundColor();
        }
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        super.onDraw(g, viewport);
        // Status text is drawn only while running, with details shown, and only if the drawn shape
        // is at least 60 pixels tall, so the two lines at 10 and 24 pixels above the bottom edge
        // fit inside it.
        if (running && viewport.showDetails(core) && ypointsi[2] - ypointsi[0] >= 60) {
            if (pauseRequested) {
                g.drawString("Pause requested", xpointsi[0] + 4, ypointsi[2] - 10);
            }
            if (timingDisabled) {
                g.drawString("Timing disabled", xpointsi[0] + 4, ypointsi[2] - 24);
            }
        }
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new OverheadW5RobotFFORuntimeDialog(parent);
    }

    @Override
    public String getToolTip() {
        return super.getToolTip() + "<br>class=" + getClass().getSimpleName()
                + "<br>samplerSetupClassname=" + samplerSetupClassname
                + "<br>samplerTestClassname=" + samplerTestClassname
                + "<br>error=" + isError()
                + "<br>running=" + running
                + "<br>currentEventGeneration=" + currentEventGeneration
                + "<br>timingDisabled=" + timingDisabled
                + "<br>pauseRequested=" + pauseRequested;
    }

    // --------------------------------------------------------------------------------------------------------------
    //
    // Top-level Entity-Management
    //
    // --------------------------------------------------------------------------------------------------------------

    protected void clearSubRobots() {
        // Removing entities from the core and clearing the map happen under the core mutex, so
        // other users of that lock never see a sub-robot that is gone from one but not the other.
        synchronized (core.getMutex()) {
            if (subRobots != null) {
                for (W5RobotSub sr : subRobots.values()) {
                    core.delEntity(sr);
                }
                subRobots.clear();
            }
        }
    }

    /**
     * Returns the cached sub-robot for the number or builds one. A new one starts at the robot's
     * position with the robot's layer settings and is then moved beside the robot. This read of
     * the map is not under the core mutex; only the insert is.
     */
    protected W5RobotSub getOrCreateSubRobot(int robotNo) {
        W5RobotSub sr = subRobots.get(robotNo);
        if (sr == null) {
            sr = new W5RobotSub();
            sr.setId(String.format("%s-%03d", id, robotNo));
            sr.setPosx(posx);
            sr.setPosy(posy);
            sr.setPosz(posz);
            sr.setSizex(movingRobotSize);
            sr.setSizey(movingRobotSize);
            sr.setLayer(layer);
            sr.setGhostLayers(ghostLayers);
            sr.onReset();

            // try to place new sub-robot next to robot
            double movingRobotGap = 0.1;
            // Sub-robots sit in rows of ten to the right of the robot, each slot movingRobotSize +
            // gap wide. For robotNo 12 with size 0.2 and gap 0.1: column (11 % 10) = 1 and row 11
            // / 10 = 1, so x = posx + sizex/2 + 0.3 + 0.3 and y = posy - (sizey/2 - 0.1 - 0.3).
            double sr_x = posx + ((sizex / 2 + movingRobotSize / 2 + movingRobotGap) + (movingRobotSize + movingRobotGap) * ((robotNo - 1) % 10));
            double sr_y = posy - ((sizey / 2 - movingRobotSize / 2) - (movingRobotSize + movingRobotGap) * ((robotNo - 1) / 10));
            synchronized (core.getMutex()) {
                // The add, the map insert and the move run as one step under the core mutex. The
                // move to the slot computed above uses 300 as its last argument.
                core.addEntity(sr);
                subRobots.put(robotNo, sr);
                sr.moveEntity(sr_x, sr_y, posz, 300);
            }
        }
        return sr;
    }

    // --------------------------------------------------------------------------------------------------------------
    //
    // Top-level Actions
    //
    // --------------------------------------------------------------------------------------------------------------

    public void startRobot() {
        // Only flips the flag and logs once. It submits no work, because the loop started by
        // createExecutor is already polling.
        if (!running) {
            logInfo("Starting robot");
            running = true;
        }
    }

    private void createExecutor() {
        // A single worker thread named after the entity id runs the start task and every polling
        // pass in order, so the passes never overlap.
        executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, getId());
            }
        });
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Setup runs only on the first start after a reset. Once the generation is
                    // non-zero, a restart just begins a new generation.
                    if (currentEventGeneration == 0) {
                        logInfo("Resetting robot");
                        setError(false);
                        OverheadW5RobotFFOTestInvocation.invoke(OverheadW5RobotFFO.this, 0, samplerSetupClassname);
                    }

                    // Raising the generation before scheduling gives the new loop a stamp of its
                    // own. Tasks still queued from an earlier generation fail the check in
                    // scheduleEvent and stop.
                    currentEventGeneration += 1;
                    logInfo("Starting robot");
                    scheduleEvent(1, currentEventGeneration);
                }
                catch (Exception e) {
                    logError("Error starting robot", e);
                    setError(true);
                    stopRobot();
                }
                OverheadW5RobotFFORuntimeDialog.updateRuntimeDialogs();
            }
        });
    }

    public void stopRobot() {
        // Only clears the flag. The polling loop keeps rescheduling until onReset shuts the
        // executor down.
        if (running) {
            logInfo("Stopping robot");
            running = false;
        }
    }

    private void stopTaskExecution() {
        if (executor != null) {
            // shutdownNow interrupts the worker, so a pass sleeping in executeEvent returns
            // without rescheduling. The wait is limited to 2 seconds, and the reference is dropped
            // even if the thread has not finished.
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            }
            catch (InterruptedException e) {
                // ignore
            }
            executor = null;
        }
    }

    public boolean isInduction() {
        return induction;
    }

    /**
     * Generates the FFO.
     *
     * @param logFct logger function for warnings
     */
    public void generateFFO(Function<String, Void> logFct) {
        try {
            // The order type is passed as a temporary sampler parameter. The finally block removes
            // this instance so it is not left in the saved parameter list whether the call
            // succeeds or throws.
            W5RobotParameter orderTypeParameter = new W5RobotParameter("orderType", ffoType);
            samplerParameters.add(orderTypeParameter);
            Map<String, String> result;
            try {
                result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, OverheadW5RobotFFOTestInvocation.GEN_FFO);
            }
            finally {
                samplerParameters.remove(orderTypeParameter);
            }
            // An "error" or "warn" key means no FFO list follows. The error text takes precedence
            // over the warning in the message given to logFct, and statistics stay as they were.
            if (result.containsKey("error") || result.containsKey("warn")) {
                String resultError = result.get("error");
                logFct.apply("Error generating FFO: " + (resultError != null ? resultError : result.get("warn")));
            } else {
                // On success the reply replaces the whole statistics map, not just the new order.
                updateFFOInfo(result);
            }
        }
        catch (Exception e) {
            logError("Error generating FFO", e);
        }
    }

    /**
     * Requests the info about the current FFOs.
     */
    public String requestFFOInfo() {
        // Returns the emulator's "ffoInfo" value, or "" when the reply has an error entry or the
        // call throws.
        try {
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, OverheadW5RobotFFOTestInvocation.INFO_FFO);
            if (result.containsKey("error")) {
                logError("Error requesting FFO info: " + result.get("error"));
            } else {
                return result.get("ffoInfo");
            }
        }
        catch (Exception e) {
            logError("Error requesting FFO info", e);
        }
        return "";
    }

    /**
     * Builds a string with all unloading stations.
     *
     * @return string with all unloading stations
     */
    protected String buildStationsString() {
        // Joins the station names with commas and no spaces, for example [A, B, C] gives "A,B,C";
        // an empty list gives "".
        StringBuilder stations = new StringBuilder();
        for (Iterator<String> it = unloadingStations.iterator(); it.hasNext(); ) {
            stations.append(it.next());
            if (it.hasNext()) {
                stations.append(",");
            }
        }
        return stations.toString();
    }

    /**
     * Gets the info about the current loading unit.
     *
     * @return info about the current loading unit
     */
    public String getLuInfo() {
        // Same pattern as requestFFOInfo: returns the "luInfo" value on success and "" on an error
        // reply or exception.
        try {
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, "luInfo");
            if (result.containsKey("error")) {
                logError("Error requesting Lu info: " + result.get("error"));
            } else {
                return result.get("luInfo");
            }
        }
        catch (Exception e) {
            logError("Error requesting LU info", e);
        }
        return "";
    }

    /**
     * Gets the history of the current loading units.
     *
     * @return history of the current loading units
     */
    public String getLuHistory() {
        // Returns the "luHistory" value, or "" after logging when the reply carries an error or
        // the call throws.
        try {
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, "luHistory");
            if (result.containsKey("error")) {
                logError("Error requesting Lu history: " + result.get("error"));
            } else {
                return result.get("luHistory");
            }
        }
        catch (Exception e) {
            logError("Error requesting LU history", e);
        }
        return "";
    }

    // --------------------------------------------------------------------------------------------------------------
    //
    // Event-Handling
    //
    // --------------------------------------------------------------------------------------------------------------

    protected void scheduleEvent(final int robotNo, final long thisEventGeneration) {
        // Tasks are dropped once onReset has cleared the executor. The generation check runs on
        // the worker thread, so a reset between submit and run still stops the pass.
        if (executor != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (thisEventGeneration == currentEventGeneration) {
                        executeEvent(robotNo, thisEventGeneration);
                    }
                }
            });
        }
    }

    /**
     * One polling pass for a sub-robot. The pass queries the emulator, refreshes statistics and
     * carrier marks, sleeps fixedSleep, then queues the next pass for the same robot and
     * generation. The sleep and requeue happen even when the entity is not connected, so polling
     * resumes on its own once the connection returns.
     */
    protected void executeEvent(int robotNo, long thisEventGeneration) {
        W5RobotSub sr = getOrCreateSubRobot(robotNo);
        if (isConnectedAndRunning()) {
            try {
                // The "-ALL" variant of the test command is requested only when coloring or
                // tagging is on. Its reply is parsed into a separate map, so statistics are not
                // touched by this call.
                if (colorPouches || setFfoTag) 
                {
                    var resultAll = createAllResult(OverheadW5RobotFFOTestInvocation.invoke(this, robotNo, samplerTestClassname + "-ALL"));
                    colorPouchesOfFfos(resultAll);
                }

                // Re-checked because stopRobot may have been called from another thread during the
                // "-ALL" call.
                if (running) {
                    sr.setNoWork(false);
                    sr.setBusy(true);
                    sr.setError(false);

                    Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, robotNo, samplerTestClassname);
                    // Statistics are refreshed before the auto-generation check, so the NEW count
                    // reflects this pass's reply.
                    updateFFOInfo(result);
                    doAutoCreateFfos(statistics);
                    // The sub-robot counts as having no work when the reply's ordered flag parses
                    // to true. A missing flag defaults to "false", which keeps it marked as
                    // working.
                    sr.setNoWork(Boolean.valueOf(result.getOrDefault(OverheadW5RobotFFOTestInvocation.RV_PROP_ORDERED, "false")));
                }
            }
            catch (Exception e) {
                // Errors raised after stopRobot are ignored, so a call aborted by stopping does
                // not mark the sub-robot as failed.
                if (running) {
                    logError("Error invoking test function", e);
                    sr.setError(true);
                }
            } finally {
                // Busy is cleared on every path, including failures.
                sr.setBusy(false);
            }
        }

        try {
            Thread.sleep(fixedSleep);
        }
        catch (InterruptedException e) {
            // An interrupt, such as shutdownNow from a reset, ends this robot's loop for good
            // because nothing is rescheduled.
            return;
        }

        scheduleEvent(robotNo, thisEventGeneration);
    }

    /**
     * Parses every entry except the raw response into FFO lines keyed like the reply, in key
     * order. A malformed entry throws out of this method.
     */
    private SortedMap<String, OverheadW5RobotFFOLine> createAllResult(Map<String, String> result) {
        SortedMap<String, OverheadW5RobotFFOLine> res = new TreeMap<>();

        result.entrySet().forEach(e -> {
            if (!e.getKey().equals(OverheadW5RobotFFOTestInvocation.RV_PROP_RAWRESPONSE)) {
                OverheadW5RobotFFOLine itemInfoLine = parseResponse(e.getValue());
                res.put(e.getKey(), itemInfoLine);
            }
        });

        return res;
    }

    /**
     * Expects at least ten colon-separated fields: order number, type, stage, area, workstation,
     * three integer pouch counts, then the assigned and arrived pouch id lists. For example
     * "F1:T:NEW:A:W1:2:2:1:p1,p2:p1" yields 2 requested, 2 assigned and 1 arrived. Fewer fields or
     * a non-numeric count throws.
     */
    private static OverheadW5RobotFFOLine parseResponse(String response) {
        OverheadW5RobotFFOLine itemInfoLine = new OverheadW5RobotFFOLine();
        String[] values = response.split(":");
        itemInfoLine.fulfillmentOrderNumber = values[0];
        itemInfoLine.type = values[1];
        itemInfoLine.stage = values[2];
        itemInfoLine.area = values[3];
        itemInfoLine.workstation = values[4];
        itemInfoLine.pouchesRequested = Integer.parseInt(values[5]);
        itemInfoLine.pouchesAssigned = Integer.parseInt(values[6]);
        itemInfoLine.pouchesArrived = Integer.parseInt(values[7]);

        itemInfoLine.pouchesIdsAssigned = values[8];
        itemInfoLine.pouchesIdsArrived = values[9];

        // Client id and system partner are read only when at least twelve fields are present. With
        // exactly eleven, the eleventh is ignored.
        if (values.length > 11) {
            itemInfoLine.clientId = values[10];
            itemInfoLine.systemPartner = values[11];
        }

        return itemInfoLine;
    }

    public void requestNextOrder() {
        try {
            // A successful reply replaces the statistics map, unlike the pouch, error and removal
            // actions below, which only log errors.
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, OverheadW5RobotFFOTestInvocation.REQUESTNEXTORDER);
            if (result.containsKey("error")) {
                logError("Error requestNextOrder(): " + result.get("error"));
            } else {
                updateFFOInfo(result);
            }
        }
        catch (Exception e) {
            logError("Unexpected Exception: " + e.getMessage(), e);
        }
    }

    public void requestNextPouch() {
        try {
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, OverheadW5RobotFFOTestInvocation.REQUESTNEXTPOUCH);
            if (result.containsKey("error")) {
                logError("Error requestNextPouch(): " + result.get("error"));
            }
        }
        catch (Exception e) {
            logError("Unexpected Exception: " + e.getMessage(), e);
        }
    }

    public void resolveError() {
        try {
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, OverheadW5RobotFFOTestInvocation.RESOLVE_ERROR);
            if (result.containsKey("error")) {
                logError("Error resolveError(): " + result.get("error"));
            }
        }
        catch (Exception e) {
            logError("Unexpected Exception: " + e.getMessage(), e);
        }
    }

    public void emptyPouch() {
        try {
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, OverheadW5RobotFFOTestInvocation.EMPTY_POUCH);
            if (result.containsKey("error")) {
                logError("Error emptyPouch(): " + result.get("error"));
            }
        }
        catch (Exception e) {
            logError("Unexpected Exception: " + e.getMessage(), e);
        }
    }

    public void removePouch() {
        try {
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, OverheadW5RobotFFOTestInvocation.REMOVE_POUCH);
            if (result.containsKey("error")) {
                logError("Error removePouch(): " + result.get("error"));
            }
        }
        catch (Exception e) {
            logError("Unexpected Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Returns workstation rows in name order. On an exception it logs and returns an empty list
     * instead of propagating.
     */
    protected Collection<WorkStationInfo> updateState() {
        try {
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, "updateState");

            return buildWorkstationInfo(result);
        }
        catch (Exception e) {
            logError("Update state failed! " + e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    protected Collection<WorkStationInfo> getWorkstationInfo() {
        try {
            // Compute the comma-separated string from the unloading stations attribute
            String stations = buildStationsString();

            // The station list travels as a temporary parameter and is removed in finally, so it
            // never stays in samplerParameters.
            W5RobotParameter stationsParameter = new W5RobotParameter("stations", stations);
            samplerParameters.add(stationsParameter);
            Map<String, String> result;
            try {
                result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, "workstationInfo");
            }
            finally {
                samplerParameters.remove(stationsParameter);
            }

            return buildWorkstationInfo(result);
        }
        catch (Exception e) {
            logError("Getting Workstation Info failed! " + e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    /**
     * Turns each non-raw entry "state::count::first::last::perf" into a WorkStationInfo keyed by
     * workstation name. For example "OPEN::4::a::b::1.5" gives count 4 and perf 1.5. A null reply
     * returns null, not an empty list.
     */
    private Collection<WorkStationInfo> buildWorkstationInfo(Map<String, String> result) {
        if (result == null) {
            return null;
        }

        SortedMap<String, WorkStationInfo> wsInfo = new TreeMap<>();

        result.entrySet().forEach(e -> {
            if (!e.getKey().equals(OverheadW5RobotFFOTestInvocation.RV_PROP_RAWRESPONSE)) {
                WorkStationInfo info = new WorkStationInfo();
                info.workstation = e.getKey();
                String value = e.getValue();
                String[] values = doubleColon.split(value);
                info.state = values[0];
                info.count = Integer.parseInt(values[1]);
                info.first = String.valueOf(values[2]);
                info.last = String.valueOf(values[3]);
                info.perf = Double.parseDouble(values[4]);

                wsInfo.put(e.getKey(), info);
            }
        });

        // Returns the TreeMap's values view, so callers see the rows sorted by workstation name.
        return wsInfo.values();
    }

    /**
     * Same command as the polling loop but run on the caller's thread. On failure only the message
     * is logged and statistics stay unchanged.
     */
    protected void getFFOInfo() {
        try {
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, samplerTestClassname);
            updateFFOInfo(result);
        }
        catch (Exception e) {
            logError("Refresh FFO-Info failed! " + e.getMessage());
        }
    }

    protected void resetInfoData() {
        try {
            // The reset command's reply is treated as a fresh FFO list and replaces statistics.
            Map<String, String> result = OverheadW5RobotFFOTestInvocation.invoke(this, 0, OverheadW5RobotFFOTestInvocation.RESET_FFO_INFO);
            updateFFOInfo(result);
        }
        catch (Exception e) {
            logError("Reset FFO-Info failed! " + e.getMessage());
        }
    }

    protected void resetStatisticsData() {
        try {
            // The reply is ignored; only a thrown exception is reported.
            OverheadW5RobotFFOTestInvocation.invoke(this, 0, OverheadW5RobotFFOTestInvocation.RESET_STATISTICS);
        }
        catch (Exception e) {
            logError("Reset FFO-Info failed! " + e.getMessage());
        }
    }

    /**
     * Automatically creates a FFO if needed.
     */
    private void doAutoCreateFfos(SortedMap<String, OverheadW5RobotFFOLine> resultAll) {
        // Generates at most one FFO per polling pass. For example, with a limit of 200 and 199
        // lines of the configured type in stage NEW, one more is requested; at 200 none is.
        if (!autoGen) {
            return;
        }
        
        long countNew = resultAll.values().stream().filter(ffo -> ffo.type.equals(ffoType)).filter(ffo -> ffo.stage.equals("NEW")).count();
        if (countNew >= autoGenLimit) {
            return;
        }

        // Warnings and error replies from generation go to the warning log instead of the error
        // log.
        generateFFO(s -> {
            logWarn(s);
            return null;
        });
    }    

    /**
     * Colors depend only on the string, so the same FFO keeps the same color across passes and
     * runs. The hash is limited to 128 buckets before the color is computed.
     */
    public Color getFfoColor(String ffo) {
        int hash = (int) computeSecureHashCode(ffo, 128);
        return MathUtils.computeColor(hash, 128);
    }    

    private void colorPouchesOfFfos(SortedMap<String, OverheadW5RobotFFOLine> resultAll) {
        // Carrier ids come from the assigned list, split on commas with any surrounding spaces.
        // Ids that do not resolve to an OverheadCarrier entity are skipped.
        if (!resultAll.isEmpty()) {
            resultAll.values().forEach(ffo -> {
                var pouches = Arrays.asList(ffo.pouchesIdsAssigned.split("\\s*,\\s*"));
                
                // An order counts as complete when at least one pouch has arrived and every
                // assigned pouch has arrived. Its carriers then lose color and tag, whatever the
                // current flags are, and the emulator is told the order is finished.
                if ((ffo.pouchesArrived > 0) && (ffo.pouchesArrived == ffo.pouchesAssigned)) {
                    pouches.stream().map(p -> core.getEntity(p)).filter(oc -> Objects.nonNull(oc)).filter(e -> e instanceof OverheadCarrier).forEach(pouch -> {
                        var overheadCarrier = ((OverheadCarrier) pouch);
                        removeColoredLoadingUnit(overheadCarrier);
                        removeTaggedLoadingUnit(overheadCarrier);
                    });
                    // The parameter list is cleared so the finish call carries only the order
                    // number. The saved copy is put back in finally, so a failed call does not
                    // lose the configured parameters.
                    List<W5RobotParameter> savedParameters = new ArrayList<>(samplerParameters);
                    try {
                        samplerParameters.clear();
                        samplerParameters.add(new W5RobotParameter("ffo", ffo.fulfillmentOrderNumber));
                        OverheadW5RobotFFOTestInvocation.invoke(this, 0, "ffoFinished");
                    }
                    catch (Exception e1) {
                        logError("Unexpected Exception: " + e1, e1);
                    }
                    finally {
                        samplerParameters.clear();
                        samplerParameters.addAll(savedParameters);
                    }
                } else {
                    // The color input includes the assigned pouch ids, so an order's color changes
                    // whenever its assignment changes.
                    var ffoinput = ffo.fulfillmentOrderNumber + ffo.type + ffo.pouchesIdsAssigned;
                    var color = getFfoColor(ffoinput);
                    pouches.stream().map(p -> core.getEntity(p)).filter(oc -> Objects.nonNull(oc)).filter(e -> e instanceof OverheadCarrier).forEach(pouch -> {
                        var overheadCarrier = ((OverheadCarrier) pouch);
                        if (colorPouches) addColoredLoadingUnit(overheadCarrier, color);
                        if (setFfoTag) addTaggedLoadingUnit(overheadCarrier, ffo);
                    });
                }
            });
        }
    }    

    private void updateFFOInfo(Map<String, String> result) {
        // Clear and refill happen under the map's lock, so other code that locks statistics sees
        // either the old or the new complete set. The map must already exist, which onReset
        // ensures.
        synchronized (statistics) {
            statistics.clear();
            result.entrySet().forEach(e -> {
                if (!e.getKey().equals(OverheadW5RobotFFOTestInvocation.RV_PROP_RAWRESPONSE)) {
                    OverheadW5RobotFFOLine itemInfoLine = parseResponse(e.getValue());
                    statistics.put(e.getKey(), itemInfoLine);
                }
            });
        }
    }

    /**
     * Returns the line for a label, adding an empty one when the label is missing. This method
     * does not take the statistics lock.
     */
    protected OverheadW5RobotFFOLine getOrCreateStatisticsLine(String label) {
        OverheadW5RobotFFOLine ffoInfoLine = statistics.get(label);
        if (ffoInfoLine == null) {
            ffoInfoLine = new OverheadW5RobotFFOLine();
            statistics.put(label, ffoInfoLine);
        }
        return ffoInfoLine;
    }
    
    /**
     * These carrier helpers synchronize on this entity, so reset, the property setters and the
     * polling thread do not change the tracking sets at the same time.
     */
    private synchronized void clearColorsOfPouches() {
        for (var loadingUnit : coloredLoadingUnits) {
            loadingUnit.initializeCustomColors();
        }
        coloredLoadingUnits.clear();
    }

    private synchronized void addColoredLoadingUnit(OverheadCarrier loadingUnit, Color color) {
        coloredLoadingUnits.add(loadingUnit);
        loadingUnit.setCustomBackgroundColor(color);
    }
    
    private synchronized void removeColoredLoadingUnit(OverheadCarrier loadingUnit) {
        coloredLoadingUnits.remove(loadingUnit);
        loadingUnit.initializeCustomColors();
    }
    
    private synchronized void addTaggedLoadingUnit(OverheadCarrier loadingUnit, OverheadW5RobotFFOLine ffo) {
        taggedLoadingUnits.add(loadingUnit);
        loadingUnit.setTag("FFO", ffo.fulfillmentOrderNumber);
    }
    
    private synchronized void removeTaggedLoadingUnit(OverheadCarrier loadingUnit) {
        taggedLoadingUnits.remove(loadingUnit);
        loadingUnit.delTag("FFO");        
    }    
    
    private synchronized void clearTagsOfPouches() {
        for (var loadingUnit : taggedLoadingUnits) {
            loadingUnit.delTag("FFO");
        }
        taggedLoadingUnits.clear();
    }      
    
    // --------------------------------------------------------------------------------------------------------------
    //
    // Setters & Getters
    //
    // --------------------------------------------------------------------------------------------------------------

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public int getNumberOfFfos() {
        return numberOfFFOs;
    }

    public void setNumberOfFfos(int numberOfFFOs) {
        this.numberOfFFOs = numberOfFFOs;
    }

    public int getMaxLinesPerFFO() {
        return maxLinesPerFFO;
    }

    public int getMaxAmountPerLine() {
        return maxAmountPerLine;
    }

    public boolean isShowFinished() {
        return showFinished;
    }

    public void setShowFinished(boolean showFinished) {
        this.showFinished = showFinished;
    }

    public boolean isShowUnfinished() {
        return showUnfinished;
    }

    public void setShowUnfinished(boolean showUnfinished) {
        this.showUnfinished = showUnfinished;
    }

    public boolean isShowCancelled() {
        return showCancelled;
    }

    public void setShowCancelled(boolean showCancelled) {
        this.showCancelled = showCancelled;
    }

    public void setFfoType(String ffoType) {
        this.ffoType = ffoType;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public int getFixedSleep() {
        return fixedSleep;
    }

    public void setFixedSleep(int fixedSleep) {
        this.fixedSleep = fixedSleep;
    }

    public double getMovingRobotSize() {
        return movingRobotSize;
    }

    public void setMovingRobotSize(double movingRobotSize) {
        this.movingRobotSize = movingRobotSize;
    }

    public String getSamplerTestClassname() {
        return samplerTestClassname;
    }

    public void setSamplerTestClassname(String samplerTestClassname) {
        this.samplerTestClassname = samplerTestClassname;
    }

    public String getSamplerSetupClassname() {
        return samplerSetupClassname;
    }

    public void setSamplerSetupClassname(String samplerSetupClassname) {
        this.samplerSetupClassname = samplerSetupClassname;
    }

    public List<W5RobotParameter> getSamplerParameters() {
        return samplerParameters;
    }

    public void setSamplerParameters(List<W5RobotParameter> samplerParameters) {
        this.samplerParameters = samplerParameters;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public boolean isTimingDisabled() {
        return timingDisabled;
    }

    public void setTimingDisabled(boolean timingDisabled) {
        this.timingDisabled = timingDisabled;
    }

    public boolean isPauseRequested() {
        return pauseRequested;
    }

    public void setPauseRequested(boolean pauseRequested) {
        this.pauseRequested = pauseRequested;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public long getCurrentEventGeneration() {
        return currentEventGeneration;
    }

    public void setCurrentEventGeneration(long currentEventGeneration) {
        this.currentEventGeneration = currentEventGeneration;
    }

    public Map<Integer, W5RobotSub> getSubRobots() {
        return subRobots;
    }

    public void setSubRobots(Map<Integer, W5RobotSub> subRobots) {
        this.subRobots = subRobots;
    }

    /**
     * Returns the live map, not a copy, which updateFFOInfo clears and refills in place.
     */
    public Map<String, OverheadW5RobotFFOLine> getStatistics() {
        return statistics;
    }

    public void setStatistics(Map<String, OverheadW5RobotFFOLine> statistics) {
        // Copies the given entries into a new TreeMap, so later changes to the argument do not
        // affect this entity and the order stays sorted.
        this.statistics = new TreeMap<>(statistics);
    }

    public void setMinAmountPerItem(int minAmountPerItem) {
        this.maxLinesPerFFO = minAmountPerItem;
    }

    public void setMaxAmountPerItem(int maxAmountPerItem) {
        this.maxAmountPerLine = maxAmountPerItem;
    }

    public boolean isAutoGen() {
        return this.autoGen;
    }

    public void setAutoGen(boolean autoGen) {
        this.autoGen = autoGen;
    }

    public int getAutoGenLimit() {
        return autoGenLimit;
    }

    public void setAutoGenLimit(int autoGenLimit) {
        this.autoGenLimit = autoGenLimit;
    }

    /**
     * Switching tagging off removes existing "FFO" tags at once instead of waiting for the next
     * pass.
     */
    public void setShowFfo(boolean showFfo) {
        this.setFfoTag = showFfo;
        if (!showFfo) clearTagsOfPouches();
    }
    
    /**
     * Switching coloring off restores every tracked carrier's colors right away.
     */
    public void setColorFfoPouches(boolean colorPouches) {        
        this.colorPouches = colorPouches;
        if (!colorPouches) clearColorsOfPouches();
    }

    public boolean isColorPouches() {
        return this.colorPouches;
    }

    public boolean isSetFfoTag() {
        return this.setFfoTag;
    }

    public boolean isAutoRequestNextOrder() {
        return autoRequestNextOrder;
    }

    public void setAutoRequestNextOrder(boolean autoRequestNextOrder) {
        this.autoRequestNextOrder = autoRequestNextOrder;
    }

    public boolean isAutoRequestNextPouch() {
        return autoRequestNextPouch;
    }

    public void setAutoRequestNextPouch(boolean autoRequestNextPouch) {
        this.autoRequestNextPouch = autoRequestNextPouch;
    }

    public boolean isAutoPushOutLoadingUnitInClearingStation() {
        return autoPushOutLoadingUnitInClearingStation;
    }

    public void setAutoPushOutLoadingUnitInClearingStation(boolean autoPushOutLoadingUnitInClearingStation) {
        this.autoPushOutLoadingUnitInClearingStation = autoPushOutLoadingUnitInClearingStation;
    }

    public String getAutoClearingStationAction() {
        return autoClearingStationAction;
    }

    public void setAutoClearingStationAction(String autoClearingStationAction) {
        this.autoClearingStationAction = autoClearingStationAction;
    }
    
    public int getRequestNextPouchInterval() {
        return requestNextPouchIntervalInMs;
    }

    public void setRequestNextPouchIntervalInMs(int requestNextPouchIntervalInMs) {
        this.requestNextPouchIntervalInMs = requestNextPouchIntervalInMs;
    }    
}
