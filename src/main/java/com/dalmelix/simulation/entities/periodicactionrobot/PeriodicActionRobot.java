package com.dalmelix.simulation.entities.periodicactionrobot;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

/**
 * This entity can repeatedly execute actions. The interval between the actions and further parameters of the action can
 * be set.
 * <p>
 * The class is abstract the actual action executor is provided on sub class level. To add further properties, override
 * <code>onAttributesChanged()</code> and register the new properties there. Please add properties also to the
 * <code>onPropertiesChanged()</code> function to keep the UI in sync.
 */
public abstract class PeriodicActionRobot extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * When true, onStarted starts the robot.
     */
    private boolean autoStart = false;

    private int numberOfWorkers = 5;

    @PropertyTooltip("time [ms] to ramp-up to the full number of workers")
    private int rampupTime = 2000;

    @PropertyTooltip("random sleep [ms] before invoking test function")
    private int randomSleep = 1000;

    @PropertyTooltip("fixed sleep [ms] before invoking test function")
    private int fixedSleep = 1000;

    @PropertyTooltip("sleep [ms] if an error occurred")
    private int errorSleep = 1000;

    @PropertyTooltip("sleep [ms] if there is no work to do")
    private int noWorkSleep = 5000;

    /**
     * 0 turns the limit off. Otherwise each worker waits 60000 / value ms between invocations,
     * e.g. 30 gives 2000 ms.
     */
    @PropertyTooltip("limits the number of test invocations per minute")
    private double throughputPerMinute = 30;

    private double workerSizeForUI = 0.2;
    private int workersPerLineInUI = 10;

    private List<ActionParameter> actionParameters = new ArrayList<ActionParameter>();

    /**
     * Runs the worker threads. Each worker repeatedly calls execute() of the action executor.
     */
    private transient ExecutorService workerThreadsExecutor;

    /**
     * <code>true</code> when the <code>PeriodicActionRobot</code> is running, otherwise <code>false</code>.
     *
     */
    private transient boolean running;

    /**
     * Incremented on each start; scheduled actions of an older generation are not executed.
     */
    @RuntimeState
    private transient long currentEventGeneration;

    /**
     * Keyed by worker number, 1 to numberOfWorkers; filled lazily on a worker's first action.
     */
    @RuntimeState(keyAs = Integer.class)
    private transient Map<Integer, PeriodicActionRobotWorker> workers;

    /**
     * Accumulates the statistics of all threads
     * 
     */
    private transient Map<String, PeriodicActionRobotStatisticsLine> statistics;

    /**
     * <code>true</code> if the timing of the <code>PeriodicActionRobot</code> is disabled
     */
    @RuntimeState
    private transient boolean timingDisabled;

    /**
     * <code>true</code> if a pause has been requested; passed to the action executor on each execution.
     */
    @RuntimeState
    private transient boolean pauseRequested;

    /**
     * Created anew on each start and set to null on stop.
     */
    private transient ActionExecutor actionExecutor;

    @Override
    public String getCategory() {
        return "Robot";
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setBooleanProperty("autoStart", autoStart, "Robot");
        setIntegerProperty("numberOfWorkers", numberOfWorkers, 1, 500, "Robot");
        setIntegerProperty("rampupTime", rampupTime, 0, 2 * 60 * 1000, "Robot");
        setIntegerProperty("randomSleep", randomSleep, 0, 60 * 1000, "Timing");
        setIntegerProperty("fixedSleep", fixedSleep, 0, 60 * 1000, "Timing");
        setIntegerProperty("errorSleep", errorSleep, 0, 60 * 1000, "Timing");
        setIntegerProperty("noWorkSleep", noWorkSleep, 0, 60 * 1000, "Timing");
        setDoubleProperty("throughputPerMinute", throughputPerMinute, 0L, 600L, "Timing");
        setDoubleProperty("workerSizeForUI", workerSizeForUI, 0.1, 2, "Shape");
        setIntegerProperty("workersPerLineInUI", workersPerLineInUI, 1, 200, "Shape");
        setListProperty("actionParameters", actionParameters, "Action",
                createPojoListProperty(ActionParameter.class).nullable());

    }

    @Override
    public void onPropertiesChanged() {
        autoStart = getBooleanProperty("autoStart");
        numberOfWorkers = getIntegerProperty("numberOfWorkers");
        rampupTime = getIntegerProperty("rampupTime");
        randomSleep = getIntegerProperty("randomSleep");
        fixedSleep = getIntegerProperty("fixedSleep");
        errorSleep = getIntegerProperty("errorSleep");
        noWorkSleep = getIntegerProperty("noWorkSleep");
        throughputPerMinute = getDoubleProperty("throughputPerMinute");
        workerSizeForUI = getDoubleProperty("workerSizeForUI");
        workersPerLineInUI = getIntegerProperty("workersPerLineInUI");
        actionParameters = getListProperty("actionParameters", ActionParameter.class);
        // Fields are read before calling super.
        super.onPropertiesChanged();
    }

    @Override
    public void onStarted() {
        if (autoStart)
            startRobot();
    }

    @Override
    public void onPrepareToSaveState(RuntimeStateMap<Entity> state) {
        super.onPrepareToSaveState(state);
        // A running robot is stopped before saving. The flag lets onRestoreState start it again.
        if (running) {
            stopRobot();
            state.put("running", Boolean.TRUE);
        }
    }

    @Override
    public void onRestoreState(RuntimeStateMap<Entity> state) {
        super.onRestoreState(state);
        if (!running && Boolean.TRUE.equals(state.get("running")))
            startRobot();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Workers are stopped before their entities are removed. Generation 0 makes the next start
        // clear the error again.
        stopRobot();
        clearWorkers();
        currentEventGeneration = 0;
        timingDisabled = false;
        pauseRequested = false;
        workers = new HashMap<Integer, PeriodicActionRobotWorker>();
        statistics = new HashMap<String, PeriodicActionRobotStatisticsLine>();
    }

    @Override
    public Color getBackgroundColor() {
        // Orange marks a robot that is running but whose start task has not yet incremented the
        // generation.
        if (isError())
            return core.entityErrorColor;
        else if (!running)
            return core.entityInterruptColor;
        else if (running && currentEventGeneration == 0)
            return Color.ORANGE;
        else if (running && pauseRequested)
            return core.entityOccupiedColor1;
        else if (running)
            return core.entityOccupiedColor2;
        else
            return super.getBackgroundColor();
    }

    @Override
    public void onDraw(Graphics g, Viewport vp) {
        super.onDraw(g, vp);
        // The text is drawn only if the shape is at least 60 high on screen.
        if (running && vp.showDetails(core) && (ypointsi[2] - ypointsi[0]) >= 60) {
            if (pauseRequested)
                g.drawString("Pause requested", xpointsi[0] + 4, ypointsi[2] - 10);
            if (timingDisabled)
                g.drawString("Timing disabled", xpointsi[0] + 4, ypointsi[2] - 24);
        }
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new PeriodicActionRobotRuntimeDialog(parent);
    }

    @Override
    public String getToolTip() {
        return "id=" + getId() + "<br>class=" + getClass().getSimpleName() + "<br>numberOfWorkers="
                + numberOfWorkers + "<br>error=" + isError() + "<br>running=" + running
                + "<br>currentEventGeneration=" + currentEventGeneration + "<br>timingDisabled=" + timingDisabled
                + "<br>pauseRequested=" + pauseRequested;
    }

    private void clearWorkers() {
        // Worker entities are added and removed under the core mutex, the same lock used when they
        // are added.
        synchronized (core.getMutex()) {
            if (workers != null) {
                for (PeriodicActionRobotWorker sr : workers.values()) {
                    core.delEntity(sr);
                }
                workers.clear();
            }
        }
    }

    private PeriodicActionRobotWorker getOrCreateWorker(int workerNo) {
        PeriodicActionRobotWorker worker;
        synchronized (core.getMutex()) {
            worker = workers.get(workerNo);
        }
        if (worker == null) {
            worker = createWorker(workerNo);
            addWorkerWithMovingAnimation(workerNo, worker);
        }
        return worker;
    }

    private PeriodicActionRobotWorker createWorker(int workerNo) {
        PeriodicActionRobotWorker worker = new PeriodicActionRobotWorker();
        // Worker 7 of robot id X gets the id "X-007".
        worker.setId(String.format("%s-%03d", id, workerNo));
        worker.setPosx(posx);
        worker.setPosy(posy);
        worker.setPosz(posz);
        worker.setSizex(workerSizeForUI);
        worker.setSizey(workerSizeForUI);
        worker.setLayer(layer);
        worker.setGhostLayers(ghostLayers);
        worker.onReset();
        return worker;
    }

    private void addWorkerWithMovingAnimation(int workerNo, PeriodicActionRobotWorker worker) {
        double movingRobotGap = 0.1;
        // position of the worker in the grid next to the robot
        double sr_x = posx + (sizex / 2 + workerSizeForUI / 2 + movingRobotGap)
                + (workerSizeForUI + movingRobotGap) * ((workerNo - 1) % workersPerLineInUI);
        // E.g. worker 12 with 10 per line sits in column 1, row 1 of the grid to the right of the
        // robot.
        double sr_y = posy - (sizey / 2 - workerSizeForUI / 2)
                + (workerSizeForUI + movingRobotGap) * ((workerNo - 1) / workersPerLineInUI);
        synchronized (core.getMutex()) {
            core.addEntity(worker);
            workers.put(workerNo, worker);
            // The worker is created at the robot position and moves to its grid cell.
            worker.moveEntity(sr_x, sr_y, posz, 300L);
        }
    }

    /**
     * Starts the <code>PeriodicActionRobot</code>. Each start sets up a new action executor, then the workers
     * are scheduled with the configured ramp-up. The function does not start the <code>PeriodicActionRobot</code> if
     * it is already running.
     */
    public void startRobot() {
        if (!running) {
            logInfo("Starting robot");
            running = true;
            // One thread per worker. Each worker's chain resubmits itself, and the start task uses
            // a thread only briefly. All threads are named with the robot id.
            workerThreadsExecutor = Executors.newFixedThreadPool(numberOfWorkers, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, getId());
                }
            });
            actionExecutor = createActionExecutor();
            workerThreadsExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The error is cleared only while the generation is 0, i.e. on the first
                        // start after a reset. Each start sets up its new executor.
                        if (currentEventGeneration == 0) {
                            logInfo("Resetting robot");
                            setError(false);
                        }
                        actionExecutor.setup(getId(), actionParameters);
                        // Actions still pending from an earlier start compare unequal and are
                        // dropped.
                        ++currentEventGeneration;
                        int sleep = 0;
                        for (int workerNo = 1; workerNo <= numberOfWorkers; workerNo++) {
                            logInfo("Starting robot worker " + workerNo + " in " + sleep + "ms");
                            scheduleAction(workerNo, currentEventGeneration, sleep);
                            // Ramp-up uses integer division: 2000 ms over 5 workers starts them at
                            // 0, 400, 800, 1200 and 1600 ms.
                            if (rampupTime > 0 && !timingDisabled)
                                sleep += rampupTime / numberOfWorkers;
                        }
                    } catch (Exception e) {
                        // A failing setup marks the error and stops the robot, so no worker is
                        // scheduled.
                        logError("Error starting robot", e);
                        setError(true);
                        stopRobot();
                    }
                    PeriodicActionRobotRuntimeDialog.updateRuntimeDialogs();
                }
            });
        }
    }

    /**
     * Returns the concrete implementation to be executed by this robot.
     * @return the action executor
     */
    protected abstract ActionExecutor createActionExecutor();

    /**
     * Stops the <code>PeriodicActionRobot</code>. This function shuts down the worker threads, interrupting waiting
     * and running actions, and resets the action executor. The function does not stop the
     * <code>PeriodicActionRobot</code> if it is not running.
     */
    public void stopRobot() {
        if (running) {
            logInfo("Stopping robot");
            running = false;
            if (workerThreadsExecutor != null) {
                // shutdownNow interrupts sleeping and running workers. Their InterruptedException
                // handlers return, which ends each chain.
                workerThreadsExecutor.shutdownNow();
                try {
                    // Waits at most 2 s; an interrupt while waiting is ignored.
                    workerThreadsExecutor.awaitTermination(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                workerThreadsExecutor = null;
            }
            if (actionExecutor != null) {
                try {
                    // Exceptions from reset are swallowed, as ActionExecutor documents.
                    actionExecutor.reset();
                } catch (Exception e) {
                }
                actionExecutor = null;
            }
        }
    }

    /**
     * Schedules a new execution of the action for the given <code>workerNo</code> in <b>sleep</b> milliseconds. The
     * given worker number must be unique to avoid concurrency problems during execution. The execution is only done if
     * the <code>PeriodicActionRobot</code> is still running and the event generation has not changed. Otherwise the
     * command is not executed.
     * 
     * @param workerNo Number of the used worker
     * @param thisEventGeneration The event generation the action belongs to
     * @param sleep Executes the action after the specified time on the thread pool
     */
    private void scheduleAction(final int workerNo, final long thisEventGeneration, final long sleep) {
        // After stopRobot the pool is null, so a chain that is still running submits nothing more.
        if (workerThreadsExecutor != null) {

            workerThreadsExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(Math.max(0, sleep));
                    } catch (InterruptedException ex) {
                        return;
                    }
                    // Runs only for the current start; a stop or restart in the meantime drops the
                    // action.
                    if (running && thisEventGeneration == currentEventGeneration) {
                        executeAction(workerNo, thisEventGeneration);
                    }
                }
            });
        }
    }

    /**
     * Executes the concrete action and handles the worker's successor execution.
     */
    private void executeAction(int workerNo, long thisEventGeneration) {
        PeriodicActionRobotWorker worker = getOrCreateWorker(workerNo);
        // Taken before the fixed and random sleep, so that sleep and the action count toward the
        // throughput interval.
        long earliestNextInvocation = System.currentTimeMillis();
        try {
            sleepFixedAndRandomSleepTimes();
        } catch (InterruptedException e) {
            return;
        }

        // While the core is not running, no action executes but the chain keeps rescheduling.
        if (core.isRunning()) {
            try {
                worker.setNoWork(false);
                worker.setBusy(true);
                worker.setError(false);
                ActionResult result = actionExecutor.execute(getId(), workerNo, pauseRequested, actionParameters);
                accumulateSuccessStatistics(result);
                worker.setNoWork(result.isNoWork());
            } catch (Exception e) {
                // Failures after a stop, e.g. from interruption, are neither logged nor counted.
                if (running) {
                    logError("Error invoking test function", e);
                    accumulateErrorStatistics();
                    worker.setError(true);
                }
            } finally {
                worker.setBusy(false);
            }
        }

        try {
            sleepErrorOrNoWorkOrThroughputLimitSleepTime(worker, earliestNextInvocation);
        } catch (InterruptedException e) {
            return;
        }

        // Resubmits itself with no delay; this loop keeps each worker alive until stop or a
        // generation change.
        scheduleAction(workerNo, thisEventGeneration, 0);

    }

    /**
     * Sleeps the set sleep times specified in <code>randomSleep</code> and <code>fixedSleep</code>.
     * @throws InterruptedException
     */
    private void sleepFixedAndRandomSleepTimes() throws InterruptedException {
        // A negative fixedSleep counts as 0. The random part is 0 to randomSleep-1 ms, and the > 0
        // guard keeps nextInt from receiving 0. With timing disabled the sleep is skipped
        // entirely.
        long sleep = Math.max(fixedSleep, 0);
        if (randomSleep > 0)
            sleep += ThreadLocalRandom.current().nextInt(randomSleep);
        if (!timingDisabled)
            Thread.sleep(sleep);
    }

    /**
     * Sleeps either the set error, noWork or throughput sleep time.
     * @param worker the robot worker
     * @param earliestNextInvocation The earliest next invocation
     * @throws InterruptedException
     */
    private void sleepErrorOrNoWorkOrThroughputLimitSleepTime(PeriodicActionRobotWorker worker,
            long earliestNextInvocation) throws InterruptedException {
        // Set throughput limit
        long throughputSleep = 0;
        if (throughputPerMinute > 0)
            throughputSleep = (long) (60 * 1000 / throughputPerMinute);
        // Reschedule with error sleep
        if (worker.isError()) {
            // Error and no-work waits apply even with timing disabled, and never fall below the
            // throughput interval.
            earliestNextInvocation += Math.max(throughputSleep, errorSleep);
        }
        // No work available, reschedule sleep
        else if (worker.isNoWork()) {
            earliestNextInvocation += Math.max(throughputSleep, this.noWorkSleep);
        }
        // Reschedule after the throughput limit unless timing is disabled
        else if (!timingDisabled) {
            earliestNextInvocation += throughputSleep;
        }

        // Sleep to meet the rescheduling interval
        long sleep = Math.max(0, earliestNextInvocation - System.currentTimeMillis());
        Thread.sleep(sleep);
    }

    private void accumulateSuccessStatistics(ActionResult result) {
        // Worker threads update the map concurrently; getStatistics returns this same map.
        synchronized (statistics) {
            PeriodicActionRobotStatisticsLine statisticsLine = getOrCreateStatisticsLine(result.getLabel());
            statisticsLine.record(result.getDuration());
        }
    }

    private void accumulateErrorStatistics() {
        synchronized (statistics) {
            // Errors are counted under the robot id, not under a result label, and reset min and
            // max to 0.
            PeriodicActionRobotStatisticsLine statisticsLine = getOrCreateStatisticsLine(getId());
            ++statisticsLine.err;
            statisticsLine.min = 0;
            statisticsLine.max = 0;
        }
    }

    /**
     * Callers hold the statistics lock, because the map itself is not synchronized.
     */
    private PeriodicActionRobotStatisticsLine getOrCreateStatisticsLine(String label) {
        PeriodicActionRobotStatisticsLine statisticsLine = statistics.get(label);
        if (statisticsLine == null) {
            statisticsLine = new PeriodicActionRobotStatisticsLine();
            statisticsLine.label = label;
            statistics.put(label, statisticsLine);
        }
        return statisticsLine;
    }

    public int getNumberOfWorkers() {
        return numberOfWorkers;
    }

    public void setNumberOfWorkers(int numberOfWorkers) {
        this.numberOfWorkers = numberOfWorkers;
    }

    public int getRandomSleep() {
        return randomSleep;
    }

    public void setRandomSleep(int randomSleep) {
        this.randomSleep = randomSleep;
    }

    public int getFixedSleep() {
        return fixedSleep;
    }

    public void setFixedSleep(int fixedSleep) {
        this.fixedSleep = fixedSleep;
    }

    public double getThroughputPerMinute() {
        return throughputPerMinute;
    }

    public void setThroughputPerMinute(double throughputPerMinute) {
        this.throughputPerMinute = throughputPerMinute;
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

    public long getCurrentEventGeneration() {
        return currentEventGeneration;
    }

    public Map<String, PeriodicActionRobotStatisticsLine> getStatistics() {
        return statistics;
    }

}
