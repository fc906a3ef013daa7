/*
 * Bridges simulated weasel entities to an external controller over TCP, with one socket per weasel
 * keyed by its serial number. onReset rebuilds the lookup maps (handler ids, serial numbers and
 * the weasel set) from the core's entities and registers for notifications. Entering runtime mode
 * then starts a connect thread and a listener thread. The listener polls every socket, parses
 * framed telegrams and puts them on a shared queue, which onNotify drains on the simulation side
 * into TelegramEvents for the handler entities. Outgoing config requests and status telegrams go
 * straight to the sender's socket, and the connections map object is the lock that connect,
 * receiveTelegrams and disconnect share.
 */
package com.dalmelix.simulation.entities.weasel;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.ValidationMessage.Severity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AntSimSocConfig;
import com.dalmelix.simulation.events.TelegramEvent;
import com.dalmelix.simulation.telegrams.weasel.WeaselConfigReply;
import com.dalmelix.simulation.telegrams.weasel.WeaselConfigRequest;
import com.dalmelix.simulation.telegrams.weasel.WeaselOrder;
import com.dalmelix.simulation.telegrams.weasel.WeaselStatus;
import com.dalmelix.simulation.telegrams.weasel.WeaselTelegram;

import java.awt.Color;
import java.awt.Graphics;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class WeaselConnector extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Host of the controller; the connect thread replaces the exact value "localhost" with the
	 * local host's address, so after one connect the field holds that address instead.
	 */
	@AntSimSocConfig
	protected String controllerIp;

	@AntSimSocConfig
	protected int controllerPort;

	/**
	 * Minimum distance allowed between two weasels whose last waypoints differ; zero switches the
	 * check in checkDistances off.
	 */
	protected double distanceTolerance;

	/**
	 * Per notify cycle, each group may count at most one occupation from the weasels' current
	 * route heads.
	 */
	protected List<WeaselSegementGroup> segmentGroups;

	/**
	 * Filled by the listener thread and drained by onNotify on the simulation side;
	 * LinkedBlockingQueue is thread-safe, so both sides use it without the connections lock.
	 */
	protected transient volatile LinkedBlockingQueue<WeaselTelegram> telegrams; // input

	/**
	 * Maps a telegram's weasel id to the entity that receives it; seeded in onReset and extended
	 * by receiveTelegrams when an unknown id arrives on a weasel's socket.
	 */
	protected transient volatile Map<String, Entity> handlers; // search map

	protected transient volatile Map<Integer, Weasel> serials; // all weasels according assigned serial numbers

	/**
	 * The map object itself is the monitor held by the connect thread, receiveTelegrams and
	 * disconnect.
	 */
	protected transient volatile Map<Integer, Socket> connections; // active connections according serial numbers

	protected transient volatile Set<Weasel> weasels; // a set with all weasels

	/**
	 * Read on every turn of the listener loop; clearing it ends that loop after its current sleep
	 * and poll.
	 */
	protected transient volatile boolean runtime;

	/**
	 * Stops connect from starting a second connect thread while one runs; the thread clears it
	 * when it finishes, whether it succeeded or failed.
	 */
	protected transient volatile boolean connecting;

	protected transient volatile long lastWaitingTime;

	/**
	 * Defaults: a 1x1x1 transparent entity, port 8000 and a tolerance of 0.25.
	 */
	public WeaselConnector() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
		transparent = true;
		controllerIp = "localhost";
		controllerPort = 8000;
		distanceTolerance = .25;
		segmentGroups = new ArrayList<WeaselSegementGroup>();
	}

	@Override
	public String getCategory() {
		return "Weasel";
	}

	/**
	 * Delegates to the inherited clone; any exception is logged and null is returned, so callers
	 * must handle null.
	 */
	@Override
	public Object clone() {
		try {
			return (WeaselConnector) super.clone();
		}
		catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * Publishes the fields as editor properties in the "Connector" group; the port is stored under
	 * the key "controlerPort", and onPropertiesChanged reads that same key, so both keys must
	 * change together.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("controllerIp", controllerIp, "Connector");
		setIntegerProperty("controlerPort", controllerPort, "Connector");
		setDoubleProperty("distanceTolerance", distanceTolerance, "Connector");
		setListProperty("segmentGroups", segmentGroups, "Connector", createPojoListProperty(WeaselSegementGroup.class));
	}

	/**
	 * Fields are read back before super runs, so the base class sees the new values.
	 */
	@Override
	public void onPropertiesChanged() {
		controllerIp = getStringProperty("controllerIp");
		controllerPort = getIntegerProperty("controlerPort");
		distanceTolerance = getDoubleProperty("distanceTolerance");
		segmentGroups = getListProperty("segmentGroups", WeaselSegementGroup.class);
		super.onPropertiesChanged();
	}

	/**
	 * Loaded state may leave segmentGroups null, and checkSegmentGroups, onReset and getToolTip
	 * iterate it without a null check.
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		if (segmentGroups == null) {
			segmentGroups = new ArrayList<WeaselSegementGroup>();
		}
	}

	/**
	 * runtime is set before listen so the listener loop does not exit at once; connect runs on its
	 * own thread, so early listener passes may find no connections yet.
	 */
	@Override
	public void onEnterRuntimeMode() {
		runtime = true;
		connect();
		listen();
	}

	@Override
	public void onExitRuntimeMode() {
		runtime = false;
		disconnect();
	}

	/**
	 * Both checks throw a RuntimeException on violation, and then no queued telegram is dispatched
	 * in this call. Each dispatched event is stamped with core.now(); telegrams whose weasel id
	 * has no handler are logged and dropped.
	 */
	@Override
	public void onNotify() {
		checkDistances();
		checkSegmentGroups();
		while (!telegrams.isEmpty()) {
			WeaselTelegram telegram = telegrams.poll();
			Entity entity = handlers.get(telegram.getWeaselId());
			if (entity != null) {
				TelegramEvent event = new TelegramEvent();
				event.setTime(core.now());
				event.setEntity(entity);
				event.setTelegram(telegram);
				core.addEvent(event);
			}
			else {
				core.logError(this, "handler not found for " + telegram);
			}
		}
	}

	/**
	 * Visits every ordered pair, so each pair is tested twice. Pairs whose getLastWaypoint()
	 * returns the same object are skipped. Example: tolerance 0.25 and a distance of 0.2 between
	 * two weasels with different last waypoints throws.
	 */
	public void checkDistances() {
		if (distanceTolerance != 0) {
			for (Weasel weasel : weasels) {
				for (Weasel other : weasels) {
					if (weasel != other) {
						if (weasel.getLastWaypoint() != other.getLastWaypoint()) {
							double distance = weasel.distanceTo(other);
							if (distance < distanceTolerance) {
								throw new RuntimeException("distance between weasel " + weasel + " and " + other + " is too close: " + distance + " < " + distanceTolerance);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each group is cleared, then given the first route element of every weasel that has one.
	 * Example: if two weasels' next segments both register in the same group, countOccupations
	 * returns 2 and the run stops with an exception.
	 */
	public void checkSegmentGroups() {
		if (!segmentGroups.isEmpty()) {
			for (WeaselSegementGroup group : segmentGroups) {
				group.clearOccupations();
				for (Weasel weasel : weasels) {
					if (!weasel.getRoute().isEmpty()) {
						group.setOccupation(weasel.getRoute().get(0));
					}
				}
				if (group.countOccupations() > 1) {
					throw new RuntimeException("segment group occupation violated: " + group.getOccupations());
				}
			}
		}
	}

	/**
	 * The runtime collections are transient, so they are built here, and onNotify, getToolTip,
	 * getBackgroundColor, onValidate and sendTelegram need this to have run first. When two
	 * entities share a handler id, the later one in core order overwrites the earlier one;
	 * onValidate reports such pairs.
	 */
	@Override
	public void onReset() {
		super.onReset();
		telegrams = new LinkedBlockingQueue<WeaselTelegram>();
		handlers = new HashMap<String, Entity>();
		serials = new HashMap<Integer, Weasel>();
		connections = new HashMap<Integer, Socket>();
		weasels = new HashSet<Weasel>();
		connecting = false;
		for (Entity entity : core.getEntities()) {
			String key = entity.getTelegramHandlerId();
			if (key != null) {
				handlers.put(key, entity);
			}
			if (entity instanceof Weasel) {
				Weasel weasel = (Weasel) entity;
				serials.put(weasel.getSerialNumber(), weasel);
				weasels.add(weasel);
			}
		}
		lastWaitingTime = 0;
		for (WeaselSegementGroup group : segmentGroups) {
			group.resetOccupations();
		}
		// Registers this connector so onNotify is called.
		core.addNotifier(this);
	}

	@Override
	public Color getBackgroundColor() {
		// Shows the idle color while no socket is held, which includes after disconnect clears the
		// map.
		if (connections.isEmpty()) {
			return core.entityIdleColor;
		}
		return core.entityOccupiedColor2;
	}

	/**
	 * Fills and outlines the entity polygon, then draws a second outline inset by 2 pixels.
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		g.setColor(getBackgroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// Going by the signs, corners 0 to 3 are treated as top-left, top-right, bottom-right and
		// bottom-left in screen coordinates, and each moves 2 pixels inward.
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, 4);
		if (viewport.showDetails(core)) {
			g.drawString("Connector", xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	@Override
	public String getToolTip() {
		StringBuilder s = new StringBuilder();
		s.append(super.getToolTip());
		s.append("<br>handlers=" + handlers.size());
		s.append("<br>connections=" + connections.size());
		int i = 0;
		// Groups are numbered from 0 in list order.
		for (WeaselSegementGroup group : segmentGroups) {
			s.append("<br>group[" + i++ + "]=" + group.getOccupations().toString());
		}
		return s.toString();
	}

	/**
	 * Uses the handlers map built at the last reset: an entity is reported when its non-empty key
	 * maps to a different entity. An empty controller address or port 0 is also reported as high
	 * severity.
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		for (Entity entity : core.getEntities()) {
			String key = entity.getTelegramHandlerId();
			if ((key != null) && !key.equals("")) {
				Entity other = handlers.get(key);
				if ((other != null) && (other != entity)) {
					results.add(new ValidationMessage(this, "connector", "multiple handler key " + key + ": " + entity + " and " + other, Severity.HIGH));
				}
			}
		}
		if (controllerIp.equals("")) {
			results.add(new ValidationMessage(this, "controller", "controller ip-address is not configured", Severity.HIGH));
		}
		if (controllerPort == 0) {
			results.add(new ValidationMessage(this, "controller", "controller port is not configured", Severity.HIGH));
		}
	}

	/**
	 * Only Weasel senders are handled, and only config requests and status telegrams are written;
	 * other telegram types are silently ignored. The bytes go to the socket stored under the
	 * weasel's serial number.
	 */
	public void sendTelegram(Entity sender, WeaselTelegram telegram) {
		try {
			if (sender instanceof Weasel) {
				Weasel weasel = (Weasel) sender;
				{
					if (telegram instanceof WeaselConfigRequest) {
						WeaselConfigRequest request = (WeaselConfigRequest) telegram;
						byte[] byteArray = request.getByteOutputStream();
						Socket socket = connections.get(weasel.serialNumber);
						OutputStream outputStream = socket.getOutputStream();
						outputStream.write(byteArray);
						outputStream.flush();
						core.logSend(telegram);
					}
					if (telegram instanceof WeaselStatus) {
						WeaselStatus event = (WeaselStatus) telegram;
						byte[] byteArray = event.getByteOutputStream();
						Socket socket = connections.get(weasel.serialNumber);
						OutputStream outputStream = socket.getOutputStream();
						outputStream.write(byteArray);
						outputStream.flush();
						core.logSend(telegram);
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure, including a missing socket for the serial number, ends up here. The
			// socket's input stream and the socket are closed before reconnecting.
			core.logError(this, "unable to send weasel telegram " + telegram + ":" + e, e);
			Weasel weasel = (Weasel) sender;
			Socket socket = connections.get(weasel.serialNumber);
			try {
				core.logInfo(this, "close socket for weasel" + weasel);
				socket.getInputStream().close();
				socket.close();
			}
			catch (Exception e2) {
				core.logWarn(this, "unable to close socket for weasel " + weasel);
			}
			core.logInfo(this, "try to re-connect");
			// connect returns at once if a connect thread is already running; otherwise it clears
			// the map and opens sockets for every weasel, not just this one.
			connect();
		}
	}

	/**
	 * Runs on the listener thread and holds the connections lock for the whole pass. Each
	 * connected socket with available bytes yields at most one telegram per pass.
	 */
	public void receiveTelegrams() {
		synchronized (connections) {
			if (!connections.isEmpty()) {
				for (Entry<Integer, Socket> client : connections.entrySet()) {
					Socket socket = client.getValue();
					Integer serialNumber = client.getKey();
					String Encoding = "UTF-8";
					if (socket.isConnected()) {
						try {
							InputStream in = socket.getInputStream();
							// Bytes are handled one at a time and each is turned into a
							// one-character string for comparison with the delimiter constants.
							StringBuffer telegramValues = null;
							int available = in.available();
							if (available != 0) {
								InputStream bufin = in;
								telegramValues = new StringBuffer();
								int byteValue = 0;
								String stringValue = "";
								byte[] arr = new byte[1];
								boolean startFound = false;
								// skip everything up to the start marker
								while (byteValue != -1 || stringValue.equals(WeaselTelegram.TELEGRAM_DELIMITER_START)) {
									byteValue = bufin.read();
									arr[0] = (byte) byteValue;
									stringValue = new String(arr);
									if (stringValue.equals(WeaselTelegram.TELEGRAM_DELIMITER_START)) {
										telegramValues.append(stringValue);
										startFound = true;
										break;
									}
								}
								// collect everything up to and including the end marker
								if (startFound) {
									while (byteValue != -1 || stringValue.equals(WeaselTelegram.TELEGRAM_DELIMITER_END)) {
										byteValue = bufin.read();
										arr[0] = (byte) byteValue;
										stringValue = new String(arr, Encoding);
										if (stringValue.equals(WeaselTelegram.TELEGRAM_DELIMITER_END)) {
											telegramValues.append(stringValue);
											break;
										}
										else {
											telegramValues.append(stringValue);
										}
									}
								}
								// Stays empty when no start marker was found in the available
								// bytes.
								if (telegramValues.length() > 0) {
									// A non-negative result from checkCrc16 counts as a passed
									// checksum.
									if (WeaselTelegram.checkCrc16(telegramValues.toString()) >= 0) {
										// The type is the single character at index 6, parsed with
										// Byte.valueOf; a non-digit there throws, and the catch
										// below logs it.
										String telegramType = telegramValues.substring(6, 7);
										WeaselTelegram telegram = null;
										switch (Byte.valueOf(telegramType)) {
											case WeaselTelegram.TELEGRAM_TYPE_CONFIG_REPLY:
												telegram = new WeaselConfigReply(telegramValues.toString());
												break;
											case WeaselTelegram.TELEGRAM_TYPE_WEASEL_ORDER:
												telegram = new WeaselOrder(telegramValues.toString());
												break;
											default:
												core.logError(this, "unable to receive telegram, unknown telegram type: " + telegramType);
										}
										if (telegram != null) {
											// The first telegram with an unknown weasel id binds
											// that id to the weasel owning this socket, so later
											// telegrams with that id reach the same entity.
											if (!handlers.containsKey(telegram.getWeaselId())) {
												Entity weasel = serials.get(serialNumber);
												if (weasel != null) {
													handlers.put(telegram.getWeaselId(), weasel);
												}
											}
											receiveTelegram(telegram);
										}
									}
									else {
										core.logError(this, "unable to receive telegram, checksum check failed: " + telegramValues.toString());
									}
								}
								else {
									core.logError(this, "unable to receive telegram, received telegram is empty");
								}
							}
						}
						catch (Exception e) {
							core.logError(this, "unable to receive telegram, unexpected exception: " + e, e);
						}
					}
					else {
						core.logError(this, "unable to receive telegram, socket is disconnected: " + client);
					}
				}
			}
		}
	}

	/**
	 * Logs the telegram and queues it for the next onNotify.
	 */
	public void receiveTelegram(WeaselTelegram telegram) {
		core.logReceive(telegram);
		core.logInfo(this, "receives a weasel telegram: " + telegram.toString());
		telegrams.add(telegram);
	}

	/**
	 * Does the work on a daemon thread named after the entity id with "-CONNECT".
	 */
	public void connect() {
		if (connecting) {
			return;
		}
		connecting = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (connections) {
					// Reconnecting starts from an empty map.
					connections.clear();
					try {
						if (controllerIp != null) {
							if (controllerIp.equals("localhost")) {
								String ip = InetAddress.getLocalHost().getHostAddress();
								controllerIp = ip;
							}
							// one socket per weasel
							for (Weasel weasel : weasels) {
								// Opens a new socket to the same host and port for each weasel. If
								// one fails, the loop stops, sockets already stored stay in the
								// map, and onErrorOn is called.
								Socket clientSocket = new Socket(controllerIp, controllerPort);
								// When two weasels share a serial number, only the first stored
								// socket is kept under that number.
								if (!connections.containsKey(weasel.getSerialNumber())) {
									connections.put(weasel.getSerialNumber(), clientSocket);
									core.logInfo(this, "weasel connection at controller ip " + controllerIp + " and controller port " + controllerPort + " created");
								}
							}
						}
					}
					catch (Exception e) {
						core.logError(WeaselConnector.this, "unable to connect or re-connect: " + e, e);
						onErrorOn();
					}
				}
				// Cleared outside the lock so the next connect call can run.
				connecting = false;
			}

		});
		thread.setDaemon(true);
		thread.setName(id + "-CONNECT");
		thread.start();
	}

	/**
	 * Starts a daemon thread named after the entity id with "-LISTENER" that first clears the
	 * queue and then polls every reaction delay until runtime is false. An exception from the
	 * sleep or one escaping receiveTelegrams ends the thread after onErrorOn.
	 */
	public void listen() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				telegrams.clear();
				try {
					while (runtime) {
						Thread.sleep(core.getReactionDelay());
						receiveTelegrams();
					}
				}
				catch (Exception e) {
					core.logError(WeaselConnector.this, "unable to receive telegrams: " + e, e);
					onErrorOn();
				}
			}

		});
		thread.setDaemon(true);
		thread.setName(id + "-LISTENER");
		thread.start();
	}

	/**
	 * Clears the queue first, so telegrams not yet dispatched are dropped. Then it closes every
	 * connected socket under the lock and empties the map.
	 */
	public void disconnect() {
		telegrams.clear();
		synchronized (connections) {
			for (Entry<Integer, Socket> client : connections.entrySet()) {
				Socket socket = client.getValue();
				if ((socket != null) && socket.isConnected()) {
					try {
						socket.close();
						core.logInfo(this, "connection " + socket + " closed");
					}
					catch (Exception e) {
						core.logWarn(this, "unable to close connection: " + e.toString());
					}
				}
			}
			connections.clear();
		}
	}

	public String getControllerIp() {
		return controllerIp;
	}

	public void setControllerIp(String controllerIp) {
		this.controllerIp = controllerIp;
	}

	public int getControllerPort() {
		return controllerPort;
	}

	public void setControllerPort(int controllerPort) {
		this.controllerPort = controllerPort;
	}

	public double getDistanceTolerance() {
		return distanceTolerance;
	}

	public void setDistanceTolerance(double distanceTolerance) {
		this.distanceTolerance = distanceTolerance;
	}

	public List<WeaselSegementGroup> getSegmentGroups() {
		return segmentGroups;
	}

	public void setSegmentGroups(List<WeaselSegementGroup> segmentGroups) {
		this.segmentGroups = segmentGroups;
	}

	/**
	 * Returns the live queue shared with the listener thread, not a copy.
	 */
	public LinkedBlockingQueue<WeaselTelegram> getTelegrams() {
		return telegrams;
	}

	/**
	 * Replacing the queue while runtime mode is active changes what both threads see on their next
	 * access.
	 */
	public void setTelegrams(LinkedBlockingQueue<WeaselTelegram> telegrams) {
		this.telegrams = telegrams;
	}

	public Map<String, Entity> getHandlers() {
		return handlers;
	}

	public void setHandlers(Map<String, Entity> handlers) {
		this.handlers = handlers;
	}

	public Map<Integer, Weasel> getSerials() {
		return serials;
	}

	public void setSerials(Map<Integer, Weasel> serials) {
		this.serials = serials;
	}

	/**
	 * Returns the live map, which is also the connect, listen and disconnect lock object; callers
	 * iterating it from another thread should synchronize on it.
	 */
	public Map<Integer, Socket> getConnections() {
		return connections;
	}

	public void setConnections(Map<Integer, Socket> connections) {
		this.connections = connections;
	}

	public Set<Weasel> getWeasels() {
		return weasels;
	}

	public void setWeasels(Set<Weasel> weasels) {
		this.weasels = weasels;
	}

	public boolean isRuntime() {
		return runtime;
	}

	/**
	 * Setting false stops the listener loop after its current pass.
	 */
	public void setRuntime(boolean runtime) {
		this.runtime = runtime;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Leaving this true makes every later connect call return without doing anything.
	 */
	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}

	public long getLastWaitingTime() {
		return lastWaitingTime;
	}

	public void setLastWaitingTime(long lastWaitingTime) {
		this.lastWaitingTime = lastWaitingTime;
	}

}
