/*
 * Bridges the simulation to external RCE servers. On reset it collects the OverheadControllers
 * whose RCE controller is not disabled, gathers their connections and builds two maps: server
 * address to handler, and sender entity id to server address. connect builds one RceClients group
 * over those connections and registers this entity as its state and telegram listener. Received
 * telegrams are queued by the client callbacks and drained in onNotify into RceTelegramEvents for
 * the controller mapped to that address, while sendTelegram routes outgoing telegrams by the
 * sender's id. Connection changes become ConnectionEvents and set the background colour.
 */
package com.dalmelix.simulation.entities.translog;

import com.google.common.collect.ImmutableSet;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.core.SerializablePair;
import com.dalmelix.simulation.dialogs.translog.ConnectorRceRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.ConnectionEvent;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.RceClientConfig;
import com.obtedor.ocs.RceClients;
import com.obtedor.ocs.RceConnection;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;
import java.awt.Graphics;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JFrame;

public class ConnectorRce extends Entity implements RceClients.TelegramListener, RceClients.StateListener {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("A flag to control if the connector should start the connections automatically when entering the runtime mode.<br>It is recommended to enable this flag.")
	protected boolean autoConnect;

	@PropertyTooltip("Used on MFS side exclusively. Writes a log entry on MFS side should the processing time of a telegram exceed the given value (in ms).")
	protected int highHandlingTime;

	/**
	 * Rebuilt on each reset and sorted by sender id; connect calls isEmpty on it, so onReset must
	 * have run first.
	 */
	protected transient List<ConnectorRceConnection> connections;

	/**
	 * Null until the first connect; each connect replaces it with a new client group.
	 */
	protected transient RceClients rceClients;

	// entries are telegram, server address
	@RuntimeState
	protected transient LinkedBlockingQueue<SerializablePair<RceTelegramNORM, InetSocketAddress>> telegrams;

	/**
	 * Maps each server address to the controller owning that connection, so onNotify can pick the
	 * event target for a received telegram.
	 */
	protected transient Map<InetSocketAddress, IRceTelegramHandler> socketAddressHandlerMap;

	/**
	 * Maps a sending entity's id to the server address it sends through: the controller itself
	 * plus every AbstractOverheadUnit sharing its RCE number.
	 */
	protected transient Map<String, InetSocketAddress> senderEntityIdSocketAddressMap;

	protected transient List<OverheadController> controllers;

	/**
	 * connectionsStarted is set by connect and cleared by disconnect; allConnected turns true only
	 * once every client connection reports connected.
	 */
	protected transient boolean connectionsStarted, allConnected;

	public ConnectorRce() {
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
		transparent = false;
		autoConnect = true;

		highHandlingTime = 130;
	}

	@Override
	public String getCategory() {
		return "Overhead";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Pushes the field values into the Connector property group; onPropertiesChanged reads
		// them back into the fields.
		setBooleanProperty("autoConnect", autoConnect, "Connector");

		setIntegerProperty("highHandlingTime", highHandlingTime, "Connector");
	}

	@Override
	public void onPropertiesChanged() {
		autoConnect = getBooleanProperty("autoConnect");
		highHandlingTime = getIntegerProperty("highHandlingTime");
		super.onPropertiesChanged();
	}

	@Override
	public void onEnterRuntimeMode() {
		super.onEnterRuntimeMode();
		if (autoConnect) {
			connect();
		}
	}

	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		disconnect();
		onAttributesChanged();
	}

	@Override
	public void onPrepareToSaveState(RuntimeStateMap<Entity> state) {
		super.onPrepareToSaveState(state);
		// Stops running connections before the snapshot, waits up to 5 seconds for them to end,
		// and records the flag so onRestoreState reconnects; a timeout or interruption is only
		// logged.
		if (connectionsStarted) {
			disconnect();
			if (rceClients != null) {
				try {
					rceClients.awaitStopped(5, TimeUnit.SECONDS);
				} catch (Exception e) {
					core.logError(this, "during wait for connections to stop: " + e.toString(), e);
				}
			}
			state.put("connectionsStarted", Boolean.TRUE);
		}
	}

	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		// Reconnects only if connections were running when saved and none run now, so a second
		// client group is not started.
		if (!connectionsStarted && Boolean.TRUE.equals(state.get("connectionsStarted"))) {
			connect();
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// Controllers whose isDisableRceController returns true are left out, so their connections
		// are never opened.
		controllers = core.getEntitiesByClass(OverheadController.class).stream().filter(x -> !x.isDisableRceController()).collect(Collectors.toList());
		// A fresh queue drops any telegrams left from before the reset.
		telegrams = new LinkedBlockingQueue<>();
		initConnectionsAndHandlers();
		core.addNotifier(this);
	}

	public void initConnectionsAndHandlers() {
		connections = new ArrayList<>();
		socketAddressHandlerMap = new HashMap<>();
		senderEntityIdSocketAddressMap = new HashMap<>();

		// add the connections
		for (OverheadController partner : controllers) {
			for (ConnectorRceConnection connection : partner.getTranslogConnections()) {
				// init OCS stuff
				socketAddressHandlerMap.put(connection.getServerAddress(), partner);
				senderEntityIdSocketAddressMap.put(partner.getId(), connection.getServerAddress());
				connections.add(connection);

				// Every overhead unit with the controller's RCE number sends through this
				// connection; if the controller has several connections, the last one processed
				// wins for the controller and its units.
				for (AbstractOverheadUnit entity : core.getEntitiesByClass(AbstractOverheadUnit.class)) {
					if (partner.getRceNumber() == entity.getRceNumber()) {
						senderEntityIdSocketAddressMap.put(entity.getId(), connection.getServerAddress());
					}
				}
			}

			partner.setConnector(this);
		}

		// Sorting by sender id fixes the order in which connect builds the client configs.
		Collections.sort(connections, Comparator.comparing(ConnectorRceConnection::getSenderId));
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ConnectorRceRuntimeDialog(parent);
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// Shrinks each corner by 2 pixels to draw an inner frame; this presumes the points run
		// top-left, top-right, bottom-right, bottom-left, so e.g. corner 0 moves right and down.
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
			// The label sits just above and to the right of the inner bottom-left corner.
			g.drawString("RCE", xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	@Override
	public void onNotify() {
		// Drains every queued telegram; each becomes an RceTelegramEvent stamped with the current
		// simulation time and aimed at the controller mapped to its server address. One with no
		// address or an unknown address is logged and dropped.
		while (!telegrams.isEmpty()) {
			SerializablePair<RceTelegramNORM, InetSocketAddress> telegram = telegrams.poll();
			IRceTelegramHandler entity = null;

			if (telegram.getRight() != null) {
				entity = socketAddressHandlerMap.get(telegram.getRight());
			}

			if (entity != null) {
				RceTelegramEvent event = new RceTelegramEvent();
				event.setTime(core.now());
				event.setEntity(entity);
				event.setTelegram(telegram.getLeft());
				core.addEvent(event);

			} else {
				core.logError(this, "handler not found for " + telegram);
			}
		}
	}

	@Override
	public void onDispose() {
		super.onDispose();
		disconnect();
	}

	public synchronized void connect() {
		// With no connections only a warning is logged and both flags keep their values.
		if (!connections.isEmpty()) {
			connectionsStarted = true;
			allConnected = false;

			try {
				ImmutableSet.Builder<RceClientConfig> configsBuilder = ImmutableSet.builder();

				for (ConnectorRceConnection connection : getConnections()) {
					// One config per connection; the connection's sender id becomes this side's
					// RCE id.
					RceClientConfig config = RceClientConfig.builder().serverAddress(connection.getServerAddress()).myRceId(connection.getSenderId()).build();

					configsBuilder.add(config);

					core.logInfo(this, "ocs connection " + connection.getName() + " at " + connection.getServerAddress() + " created");
				}

				rceClients = RceClients.fromConfigs(configsBuilder.build());

				rceClients.setGlobalStateListener(this);
				rceClients.setGlobalTelegramListener(this);
				// Starts asynchronously; connection progress arrives later through onConnected and
				// onDisconnected. If building fails, the error is logged and connectionsStarted
				// stays true.
				rceClients.startAsync();

			} catch (Exception e) {
				core.logError(this, "unable to connect: " + e.toString(), e);
			}

		} else {
			core.logWarn(this, "connect: no connections");
		}
	}

	public void disconnect() {
		// Only the flags change under the lock; the clients are stopped outside it,
		// asynchronously.
		synchronized (this) {
			connectionsStarted = false;
			allConnected = false;
		}

		core.logInfo(this, "disconnecting client connections");
		try {
			if (rceClients != null) {
				rceClients.stopAsync();
			}
		} catch (Exception e) {
			core.logError(this, "unable to disconnect: " + e.toString(), e);
		}
	}

	/**
	 * Gives false when no client group exists or the address has no connection in it.
	 */
	public boolean isConnected(SocketAddress serverAddr) {
		if (rceClients != null) {
			RceConnection channel = rceClients.getConnection(serverAddr);
			if (channel != null) {
				return channel.isConnected();
			}
		}
		return false;
	}

	public boolean isAllConnected() {
		return allConnected;
	}

	public synchronized boolean sendTelegram(RceTelegramNORM telegram, Entity sender) {
		try {
			String telegramString = "";
			// The telegram string is built only with info logging on, so otherwise the error
			// message below carries an empty string.
			if (core.isInfoLog()) {
				telegramString = telegram.toString();
				core.logInfo(this, "sending ocs telegram for " + sender + ": " + telegramString);
			}

			if (rceClients != null) {
				// A sender not registered in initConnectionsAndHandlers, or an address without a
				// connection, falls through to the error log and false.
				SocketAddress serverAddr = senderEntityIdSocketAddressMap.get(sender.getId());

				if (serverAddr != null) {
					RceConnection connection = rceClients.getConnection(serverAddr);
					if (connection != null) {
						// Sending is asynchronous, so true means the telegram was handed to the
						// connection, not that it arrived.
						connection.sendTelegramAsync(telegram);

						if (core.isInfoLog()) {
							core.logSend(telegramString);
						}

						return true;
					}
				}
			}

			core.logError(this, "unable to send ocs telegram from " + sender + " (no active connection): " + telegramString);

		} catch (Exception e) {
			core.logError(this, "unable to send ocs telegram from " + sender + ": " + telegram + ": " + e.toString(), e);
		}
		return false;
	}

	@Override
	public void onRceTelegramReceived(InetSocketAddress serverAddress, RceTelegramNORM telegram) {
		String telegramString = "";
		if (core.isInfoLog()) {
			telegramString = telegram.toString();
			core.logInfo(this, "receiving ocs telegram: " + telegramString);
		}

		// The blocking queue hands the telegram to onNotify, which builds the event; add on this
		// unbounded queue returns true.
		if (telegrams.add(SerializablePair.of(telegram, serverAddress))) {
			if (core.isInfoLog()) {
				core.logReceive(telegramString);
			}
		}
	}

	@Override
	public void onConnected(InetSocketAddress serverAddress) {
		for (ConnectorRceConnection connection : getConnections()) {
			if (connection.getServerAddress().equals(serverAddress)) {
				// add event about establishment of connection
				for (OverheadController controller : controllers) {
					// The event goes to the first controller whose rceNumber equals the
					// connection's sender id, and is queued as pending.
					if (connection.getSenderId() == controller.rceNumber) {
						core.addPendingEvent(new ConnectionEvent(true, controller, connection));
						break;
					}
				}
				break;
			}
		}

		if (!allConnected && rceClients != null) {
			synchronized (this) {
				// Rechecked on each connect callback until true; e.g. with three connections it
				// turns true only when all three report connected.
				allConnected = !rceClients.getConnections().stream().anyMatch(c -> !c.isConnected());
			}
		}
	}

	@Override
	public void onDisconnected(InetSocketAddress serverAddress) {
		for (ConnectorRceConnection connection : getConnections()) {
			if (connection.getServerAddress().equals(serverAddress)) {
				// add event about loss of connection to the first matching controller
				for (OverheadController controller : controllers) {
					if (connection.getSenderId() == controller.rceNumber) {
						core.addPendingEvent(new ConnectionEvent(false, controller, connection));
						break;
					}
				}
				break;
			}
		}

		if (allConnected) { // only set to false if previously true
			synchronized (this) {
				allConnected = false;
			}
		}
	}

	public List<ConnectorRceConnection> getConnections() {
		return connections;
	}

	@Override
	public Color getBackgroundColor() {
		// Started and fully connected gives occupied colour 2, started but not fully connected
		// gives colour 1, otherwise the default colour.
		if (isConnectionsStarted() && isAllConnected()) {
			return core.entityOccupiedColor2;
		} else if (isConnectionsStarted()) {
			return core.entityOccupiedColor1;
		}
		return super.getBackgroundColor();
	}

	public boolean isConnectionsStarted() {
		return connectionsStarted;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public int getHighHandlingTime() {
		return highHandlingTime;
	}
}
