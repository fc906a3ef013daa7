/*
 * Runs an overhead induction robot against an emulator by sending named commands through
 * JmRobotInductInfoTestInvocation and turning the key/value replies into per-item statistics and
 * workstation info. startRobot makes a one-thread executor, runs the setup command once per reset,
 * then starts a self-rescheduling polling loop for robot 1 that sends the test command every
 * fixedSleep milliseconds. A generation counter and the running flag stop old loop tasks. Commands
 * take their arguments from the shared samplerParameters list, which some methods fill or change
 * just before a call. Each reply replaces the statistics map, which drives automatic item top-up.
 */
package com.dalmelix.simulation.entities.w5robot.induct;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.StringListProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.translog.OverheadMetadata;
import com.dalmelix.simulation.entities.w5robot.OverheadW5Robot;
import com.dalmelix.simulation.entities.w5robot.W5RobotParameter;
import com.dalmelix.simulation.entities.w5robot.W5RobotSub;
import com.dalmelix.simulation.entities.w5robot.WorkStationInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

public class OverheadW5RobotInduct extends OverheadW5Robot {

	private static final long serialVersionUID = 1L;

	/**
	 * Set to true by the constructor; onStarted starts the robot only when it is set.
	 */
	@PropertyTooltip("automatically start when Antsim emulation starts")
	protected boolean autoStart;

	@PropertyTooltip("Number of different Items to Induct")
	protected int numberOfItems = 10;

	@PropertyTooltip("Min Amount of Items to create per Item")
	protected int minAmountPerItem = 50;

	@PropertyTooltip("Max Amount of Items to create per Item")
	protected int maxAmountPerItem = 100;

	@PropertyTooltip("Weights in gram for manually created items (CSV)")
	protected String itemWeight = "1000";

	@PropertyTooltip("Widths in millimeter for manually created items (CSV)")
	protected String itemWidth = "40";

	@PropertyTooltip("Heights in millimeter for manually created items (CSV)")
	protected String itemHeight = "40";

	@PropertyTooltip("Lengths/Depths in millimeter for manually created items (CSV)")
	protected String itemLength = "40";

	/**
	 * Joined with commas by buildStationsString and sent as the "stations" parameter for the
	 * workstation-info command.
	 */
	@PropertyTooltip("Loading Stations that will be used")
	protected List<String> loadingStations = new ArrayList<String>();

	@PropertyTooltip("fixed sleep [ms] before invoking test function")
	protected int fixedSleep = 10000;

	@PropertyTooltip("size of sub-robot symbols")
	protected double movingRobotSize = 0.2;

	@PropertyTooltip("Command which is send to Emulator when requesting Item-Infos")
	protected String samplerTestClassname = "inductInfo";

	@PropertyTooltip("Command which is send to Emulator when resetting Robot")
	protected String samplerSetupClassname;

	/**
	 * Also holds per-call arguments: startInduction and doAutoItemGeneration clear it and add
	 * entries, and getWorkstationInfo adds "stations" only for the length of one call.
	 */
	@PropertyTooltip("Custom Parameters send to Emulator")
	protected List<W5RobotParameter> samplerParameters = new ArrayList<>();

	/**
	 * One-thread executor made by each startRobot and set to null by stopRobot; scheduleEvent does
	 * nothing while it is null.
	 */
	protected transient ExecutorService executor;
	protected transient boolean running;
	/**
	 * Zero means no start since the last reset, so the next start runs the setup command first.
	 * Each start increments it, and queued events that carry an older value are dropped.
	 */
	protected transient long currentEventGeneration;
	/**
	 * Sub-robot markers keyed by robot number, made on first use by getOrCreateSubRobot and
	 * removed from the core by clearSubRobots.
	 */
	protected transient Map<Integer, W5RobotSub> subRobots;
	/**
	 * Rebuilt from scratch by every updateItemInfo, keyed by the reply's keys, so it only ever
	 * shows the latest reply.
	 */
	protected transient SortedMap<String, OverheadW5RobotInductionInfoLine> statistics;

	protected transient boolean timingDisabled;
	protected transient boolean pauseRequested;

	protected transient boolean induction = true;
	/**
	 * Published as the "autoAddItems" property, not under its field name.
	 */
	private boolean autoAdd = true;

	/**
	 * doAutoItemGeneration tops up items only when the summed toBeInducted of all statistics lines
	 * is at or below this value.
	 */
	private long autoAddLimit = 2000;
	/**
	 * Set when stopRobot ends an active induction, so the next startRobot sends startInduction
	 * again and clears it.
	 */
	protected transient boolean wasInducting;

	public OverheadW5RobotInduct() {
		autoStart = true;
	}

	@Override
	public String getCategory() {
		return "Overhead/Robot";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("autoStart", autoStart, "Robot");
		setBooleanProperty("autoAddItems", autoAdd, "Robot");
		setIntegerProperty("numberOfItems", numberOfItems, 1, 500, "Robot");
		setIntegerProperty("minAmountPerItem", minAmountPerItem, 1, 500, "Robot");
		setIntegerProperty("maxAmountPerItem", maxAmountPerItem, 1, 500, "Robot");
		setStringProperty("itemWeight", itemWeight, "Robot");
		setStringProperty("itemWidth", itemWidth, "Robot");
		setStringProperty("itemHeight", itemHeight, "Robot");
		setStringProperty("itemLength", itemLength, "Robot");
		setListProperty("loadingStations", loadingStations, "Robot", new StringListProperty());
		setIntegerProperty("fixedSleep", fixedSleep, 0, 60000, "Timing");
		setDoubleProperty("movingRobotSize", movingRobotSize, 0.1, 2.0, "Shape");
		setStringProperty("samplerTestClassname", samplerTestClassname, "Sampler");
		setStringProperty("samplerSetupClassname", samplerSetupClassname, "Sampler");
		setListProperty("samplerParameters", samplerParameters, "Sampler",
				createPojoListProperty(W5RobotParameter.class));
	}

	@Override
	public void onPropertiesChanged() {
		autoStart = getBooleanProperty("autoStart");
		autoAdd = getBooleanProperty("autoAddItems");
		numberOfItems = getIntegerProperty("numberOfItems");
		minAmountPerItem = getIntegerProperty("minAmountPerItem");
		maxAmountPerItem = getIntegerProperty("maxAmountPerItem");
		itemWeight = getStringProperty("itemWeight");
		itemWidth = getStringProperty("itemWidth");
		itemHeight = getStringProperty("itemHeight");
		itemLength = getStringProperty("itemLength");
		loadingStations = getListProperty("loadingStations", String.class);
		fixedSleep = getIntegerProperty("fixedSleep");
		movingRobotSize = getDoubleProperty("movingRobotSize");
		samplerTestClassname = getStringProperty("samplerTestClassname");
		samplerSetupClassname = getStringProperty("samplerSetupClassname");
		samplerParameters = getListProperty("samplerParameters", W5RobotParameter.class);
		super.onPropertiesChanged();
	}

	@Override
	public void onStarted() {
		if (autoStart) {
			startRobot();
		}
	}

	@Override
	public void onReset() {
		// The robot is stopped before the maps are replaced, so no executor task uses the old
		// maps. Its sub-robots are taken out of the core before the map is dropped.
		super.onReset();

		stopRobot();
		clearSubRobots();

		// Back to zero so the next start runs the setup command again.
		currentEventGeneration = 0;
		timingDisabled = false;
		pauseRequested = false;
		subRobots = new HashMap<>();
		statistics = new TreeMap<>();
	}

	@Override
	public Color getBackgroundColor() {
		// Checks run in order: stopped, then error, then generation zero, which holds from
		// startRobot until its first task has run setup and incremented the counter.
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

		if (running && viewport.showDetails(core) && (ypointsi[2] - ypointsi[0] >= 60)) {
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
		return new OverheadW5RobotInductRuntimeDialog(parent);
	}

	@Override
	public String getToolTip() {
		return super.getToolTip()
				+ String.format("<br>class=%s<br>samplerSetupClassname=%s<br>samplerTestClassname=%s<br>error=%s<br>running=%s<br>currentEventGeneration=%d<br>timingDisabled=%b<br>pauseRequested=%b",
						getClass().getSimpleName(), samplerSetupClassname, samplerTestClassname, isError(), running,
						currentEventGeneration, timingDisabled, pauseRequested);
	}

	protected void clearSubRobots() {
		// Holds the core mutex so the entity list and the map change together.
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
	 * Made lazily. For id "R1" and robotNo 7 the id is "R1-007". Markers are placed ten per row to
	 * the right of the robot. With size 0.2 and gap 0.1, robotNo 12 gets column 1 and row 1, so x
	 * is posx + sizex/2 + 0.5 and y is posy - sizey/2 + 0.4.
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
			// Reset before it is added to the core. It starts at the robot's own position and is
			// then moved to its slot with the duration argument 300.
			sr.onReset();

			double movingRobotGap = 0.1;
			double sr_x = posx + (sizex / 2 + movingRobotSize / 2 + movingRobotGap)
					+ (movingRobotSize + movingRobotGap) * ((robotNo - 1) % 10);
			double sr_y = posy - (sizey / 2 - movingRobotSize / 2) + (movingRobotSize + movingRobotGap)
					* ((robotNo - 1) / 10);

			// The marker is added to the core, put in the map and moved while the core mutex is
			// held.
			synchronized (core.getMutex()) {
				core.addEntity(sr);
				subRobots.put(robotNo, sr);
				sr.moveEntity(sr_x, sr_y, posz, 300);
			}
		}
		return sr;
	}

	/**
	 * Sets running at once, so a second call before the first task runs does nothing. If stopRobot
	 * ended an induction, the induction is started again.
	 */
	public void startRobot() {
		if (!running) {
			logInfo("Starting robot");
			running = true;

			if (!isInduction() && wasInducting) {
				startInduction();
				wasInducting = false;
			}

			// The single thread runs the setup task and then every polling step in order, and is
			// named after the entity id.
			executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, getId());
				}
			});

			// first reset, then start
			executor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// Setup runs only on the first start after a reset. A stop followed by a
						// start skips setup because the generation stays above zero.
						if (currentEventGeneration == 0) {
							logInfo("Resetting robot");
							setError(false);
							JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
									samplerSetupClassname);
						}
						currentEventGeneration += 1;
						logInfo("Starting robot");
						// Only robot 1 is scheduled. The new generation makes any event left from
						// an earlier start stale.
						scheduleEvent(1, currentEventGeneration);
					} catch (Exception e) {
						// A failure in setup marks the entity as errored and stops it. Either way
						// the runtime dialogs are refreshed.
						logError("Error starting robot", e);
						setError(true);
						stopRobot();
					}
					OverheadW5RobotInductRuntimeDialog.updateRuntimeDialogs();
				}
			});
		}
	}

	/**
	 * Clears running first, so queued events skip their work. shutdownNow interrupts the sleep in
	 * executeEvent, which then returns without rescheduling. The wait for the thread is capped at
	 * two seconds.
	 */
	public void stopRobot() {
		if (running) {
			logInfo("Stopping robot");
			running = false;

			if (isInduction()) {
				stopInduction();
				wasInducting = true;
			}

			if (executor != null) {
				executor.shutdownNow();
				try {
					executor.awaitTermination(2, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// ignore
				}
				executor = null;
			}
		}
	}

	public boolean isInduction() {
		return induction;
	}

	/**
	 * The flag is set before the command is sent and stays set even if the command throws. Sampler
	 * parameters are cleared and items reloaded under the core mutex.
	 */
	public void startInduction() {
		induction = true;

		try {
			JmRobotInductInfoTestInvocation.invoke(this, 0, "startInduction");
			synchronized (getCore().getMutex()) {
				getSamplerParameters().clear();
				loadItems();
			}
		} catch (Exception e) {
			logError("startInduction() threw exception", e);
		}
	}

	/**
	 * The flag is cleared even if the command throws. Failures are only logged.
	 */
	public void stopInduction() {
		induction = false;
		try {
			JmRobotInductInfoTestInvocation.invoke(this, 0, "stopInduction");
		} catch (Exception e) {
			logError("stopInduction() threw exception", e);
		}
	}

	/**
	 * Like the manual actions below, this sends one command for robot number 0 and rebuilds
	 * statistics from the reply. When the call throws, the error is logged and statistics keep
	 * their earlier content.
	 */
	protected void getItemInfo() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					samplerTestClassname);
			updateItemInfo(result);
		} catch (Exception e) {
			logError("getItemInfo() threw exception", e);
		}
	}

	protected void addItems() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					JmRobotInductInfoTestInvocation.ADD_ITEMS);
			updateItemInfo(result);
		} catch (Exception e) {
			logError("addItems() threw exception", e);
		}
	}

	protected void loadItems() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					JmRobotInductInfoTestInvocation.LOAD_ITEMS);
			updateItemInfo(result);
		} catch (Exception e) {
			logError("loadItems() threw exception", e);
		}
	}

	protected void confirmLoading() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					JmRobotInductInfoTestInvocation.MANUAL_CONFIRM_LOADING);
			updateItemInfo(result);
		} catch (Exception e) {
			logError("confirmLoading() threw exception", e);
		}
	}

	protected void loadItem() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					JmRobotInductInfoTestInvocation.MANUAL_LOAD_ITEM);
			updateItemInfo(result);
		} catch (Exception e) {
			logError("loadItem() threw exception", e);
		}
	}

	protected void clearItem() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					JmRobotInductInfoTestInvocation.CLEAR_ITEM);
			updateItemInfo(result);
		} catch (Exception e) {
			logError("manualClearItem() threw exception", e);
		}
	}

	protected void markLastLoadingUnitAsErroneous() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					JmRobotInductInfoTestInvocation.MANUAL_MARK_LAST_LOADINGUNIT_ERRONEOUS);
			updateItemInfo(result);
		} catch (Exception e) {
			logError("markLastLoadingUnitAsErroneous() threw exception", e);
		}
	}

	protected void markCurrentLoadingUnitAsErroneous() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					JmRobotInductInfoTestInvocation.MANUAL_MARK_CURRENT_LOADINGUNIT_ERRONEOUS);
			updateItemInfo(result);
		} catch (Exception e) {
			logError("markCurrentLoadingUnitAsErroneous() threw exception", e);
		}
	}
	
	/**
	 * Sends the state command and parses the reply as workstation info. Any failure is logged and
	 * an empty list is returned.
	 */
	public Collection<WorkStationInfo> updateState() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					JmRobotInductInfoTestInvocation.UPDATESTATE);
			return buildWorkstationInfo(result);
		} catch (Exception e) {
			logError("updateState() threw exception", e);
		}
		
		return Collections.emptyList();
	}

	/**
	 * The task captures the generation it was made for and runs only if the robot is still running
	 * and no newer start has taken place.
	 */
	protected void scheduleEvent(final int robotNo, final long thisEventGeneration) {
		if (executor != null) {
			executor.submit(new Runnable() {
				@Override
				public void run() {
					if (running && thisEventGeneration == currentEventGeneration) {
						executeEvent(robotNo, thisEventGeneration);
					}
				}
			});
		}
	}

	/**
	 * One polling step: send the test command, refresh statistics, maybe top up items, sleep, then
	 * queue the next step on the same thread, which makes a loop that only interruption or a stale
	 * generation ends.
	 */
	protected void executeEvent(int robotNo, long thisEventGeneration) {
		W5RobotSub sr = getOrCreateSubRobot(robotNo);

		// When not connected and running, the command is skipped but the sleep and reschedule
		// still happen, so polling goes on until stopped.
		if (isConnectedAndRunning()) {
			try {
				sr.setNoWork(false);
				sr.setBusy(true);
				sr.setError(false);

				Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, robotNo,
						samplerTestClassname);

				updateItemInfo(result);
				doAutoItemGeneration();

				// The sub-robot shows no work when the reply's ordered value reads "true". A
				// missing value counts as false.
				sr.setNoWork(Boolean.valueOf(result.getOrDefault(JmRobotInductInfoTestInvocation.RV_PROP_ORDERED, "false")));

			} catch (Exception e) {
				// Errors are shown only while running, so an interruption caused by stopRobot is
				// not reported as a failure.
				if (running) {
					logError("Error invoking test function", e);
					sr.setError(true);
				}
			} finally {
				// Busy is cleared on success and on failure.
				sr.setBusy(false);
			}
		}

		try {
			Thread.sleep(fixedSleep);
		} catch (InterruptedException e) {
			return;
		}

		scheduleEvent(robotNo, thisEventGeneration);

	}

	/**
	 * Does nothing when autoAdd is off. With no statistics, addItems is sent with the current
	 * parameters. Otherwise it sends only when the total left to induct is at or below
	 * autoAddLimit.
	 */
	private void doAutoItemGeneration() {
		if (!autoAdd)
			return;

		if (!statistics.isEmpty()) {
			long leftOverToInduct = statistics.values().stream().mapToLong(v -> v.toBeInducted).sum();

			if (leftOverToInduct <= autoAddLimit) {
				// Rebuilds the parameters from all statistics lines in key order. Lines A (1000 g,
				// 40x40x40) and B give items "A,B," and itemAttributes "1000x40x40x40,...",
				// keeping the trailing comma.
				getSamplerParameters().clear();
				String itemList = "";
				String itemAttributes = "";
				for (OverheadW5RobotInductionInfoLine info : statistics.values()) {
					itemList += info.itemNumber + ",";
					itemAttributes += String.format("%dx%dx%dx%d,", info.weight, info.width, info.height, info.length);
				}
				getSamplerParameters().add(new W5RobotParameter("items", itemList));
				if (!statistics.isEmpty()) {
					// The clientId comes from the first line in key order only and is left out
					// when that line has none.
					String clientId = statistics.values().iterator().next().clientId;
					if (clientId != null) {
						getSamplerParameters().add(new W5RobotParameter("clientId", clientId));
					}
				}
				getSamplerParameters().add(new W5RobotParameter("itemAttributes", itemAttributes));

				addItems();
			}
		} else {
			addItems();
		}

	}

	/**
	 * Each value is itemNumber:toBeInducted:available:ordered, optionally followed by
	 * weight:width:height:length and then clientId:variant. "4711:20:5:3:1000:40:40:40" has eight
	 * parts, so the sizes are set and clientId is not.
	 */
	private void updateItemInfo(Map<String, String> result) {
		// Locks the map itself while clearing and refilling it. Since it is cleared first, every
		// line is newly made.
		synchronized (statistics) {
			statistics.clear();
			result.entrySet().forEach(e -> {
				// The raw-response entry is not an item and is skipped.
				if (!e.getKey().equals(JmRobotInductInfoTestInvocation.RV_PROP_RAWRESPONSE)) {
					OverheadW5RobotInductionInfoLine itemInfoLine = getOrCreateStatisticsLine(e.getKey());
					String value = e.getValue();
					String[] values = value.split(":");
					itemInfoLine.itemNumber = values[0];
					itemInfoLine.toBeInducted = Long.valueOf(values[1]);
					itemInfoLine.available = Long.valueOf(values[2]);
					itemInfoLine.ordered = Long.valueOf(values[3]);
					if (values.length > 7) {
						itemInfoLine.weight = Long.valueOf(values[4]);
						itemInfoLine.width = Long.valueOf(values[5]);
						itemInfoLine.height = Long.valueOf(values[6]);
						itemInfoLine.length = Long.valueOf(values[7]);
					}
					if (values.length > 9) {
						itemInfoLine.clientId = values[8];
						itemInfoLine.variant = values[9];
					}
				}
			});
		}
	}

	protected void resetInfoData() {
		try {
			Map<String, String> result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
					JmRobotInductInfoTestInvocation.RESET_ITEM_INFO);
			updateItemInfo(result);
		} catch (Exception e) {
			// Only the message is logged, and statistics are left as they were.
			logError(String.format("Reset Item-Info failed! %s", e.getMessage()));
		}
	}

	/**
	 * Returns the parsed workstation info, or an empty list when building the stations string, the
	 * call or the parsing fails.
	 */
	protected Collection<WorkStationInfo> getWorkstationInfo() {
		try {
			String stations = buildStationsString();
			// This adds a "stations" entry to the sampler parameter list for this call only and
			// removes it again afterwards.
			W5RobotParameter stationsParameter = new W5RobotParameter("stations", stations);
			samplerParameters.add(stationsParameter);
			Map<String, String> result;
			try {
				result = JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0,
						JmRobotInductInfoTestInvocation.WORKSTATION_INFO);
			} finally {
				samplerParameters.remove(stationsParameter);
			}
			return buildWorkstationInfo(result);
		} catch (Exception e) {
			logError(String.format("Getting Workstation Info failed! %s", e.getMessage()));
		}

		return Collections.emptyList();
	}

	/**
	 * ["L1","L2"] gives "L1,L2". An empty list gives an empty string.
	 */
	protected String buildStationsString() {
		StringBuilder stations = new StringBuilder();
		Iterator<String> it = loadingStations.iterator();
		while (it.hasNext()) {
			stations.append(it.next());
			if (it.hasNext())
				stations.append(",");
		}
		return stations.toString();
	}

	/**
	 * Each value is state::count::first::last::perf, for example "OPEN::12::a::b::3.5". Entries
	 * are sorted by workstation name through the TreeMap.
	 */
	private Collection<WorkStationInfo> buildWorkstationInfo(Map<String, String> result) {
		if (result.containsKey("error")) {
			logError(result.get("error"));
		}

		SortedMap<String, WorkStationInfo> wsInfo = new TreeMap<>();
		result.entrySet().forEach(e -> {
			if (!e.getKey().equals(JmRobotInductInfoTestInvocation.RV_PROP_RAWRESPONSE)) {
				WorkStationInfo info = new WorkStationInfo();
				info.workstation = e.getKey();
				String value = e.getValue();
				String[] values = value.split("::");
				info.state = values[0];
				info.count = Integer.parseInt(values[1]);
				info.first = String.valueOf(values[2]);
				info.last = String.valueOf(values[3]);
				info.perf = Double.parseDouble(values[4]);
				wsInfo.put(e.getKey(), info);
			}
		});
		return wsInfo.values();
	}

	/**
	 * A new line takes the label as its item number until the parsed value replaces it.
	 */
	protected OverheadW5RobotInductionInfoLine getOrCreateStatisticsLine(String label) {
		OverheadW5RobotInductionInfoLine itemInfoLine = statistics.get(label);
		if (itemInfoLine == null) {
			itemInfoLine = new OverheadW5RobotInductionInfoLine();
			itemInfoLine.itemNumber = label;
			statistics.put(label, itemInfoLine);
		}
		return itemInfoLine;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}

	public int getMinAmountPerItem() {
		return minAmountPerItem;
	}

	public int getMaxAmountPerItem() {
		return maxAmountPerItem;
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

	public Map<String, OverheadW5RobotInductionInfoLine> getStatistics() {
		return statistics;
	}

	public void setStatistics(SortedMap<String, OverheadW5RobotInductionInfoLine> statistics) {
		this.statistics = statistics;
	}

	public void setNumberOfItems(int numberOfItems) {
		this.numberOfItems = numberOfItems;
	}

	public void setMinAmountPerItem(int minAmountPerItem) {
		this.minAmountPerItem = minAmountPerItem;
	}

	public void setMaxAmountPerItem(int maxAmountPerItem) {
		this.maxAmountPerItem = maxAmountPerItem;
	}

	public void setAutoAdd(boolean autoAdd) {
		this.autoAdd = autoAdd;
	}

	public List<String> getLoadingStations() {
		return loadingStations;
	}

	public void setLoadingStations(List<String> loadingStations) {
		this.loadingStations = loadingStations;
	}

	public boolean isAutoAdd() {
		return autoAdd;
	}

	public long getAutoAddLimit() {
		return autoAddLimit;
	}

	public void setAutoAddLimit(long autoAddLimit) {
		this.autoAddLimit = autoAddLimit;
	}

	/**
	 * Sends the statistics-reset command and ignores the reply, so statistics change only on the
	 * next update.
	 */
	public void resetStatisticsData() {
		try {
			JmRobotInductInfoTestInvocation.invoke(OverheadW5RobotInduct.this, 0, "resetStat");
		} catch (Exception e) {
			logError(String.format("Reset FFO-Info failed! %s", e.getMessage()));
		}
	}

	public String getItemWeight() {
		return itemWeight;
	}

	public void setItemWeight(String itemWeight) {
		this.itemWeight = itemWeight;
	}

	public String getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(String itemWidth) {
		this.itemWidth = itemWidth;
	}

	public String getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(String itemHeight) {
		this.itemHeight = itemHeight;
	}

	public String getItemLength() {
		return itemLength;
	}

	public void setItemLength(String itemLength) {
		this.itemLength = itemLength;
	}

	/**
	 * Uses the first OverheadMetadata entity in the core, or OverheadMetadata.DEFAULT when there
	 * is none.
	 */
	public OverheadMetadata getLayoutMetadata() {
		return getCore().getEntitiesByClass(OverheadMetadata.class).stream().findFirst().orElse(OverheadMetadata.DEFAULT);
	}
}
