/*
 * Links simulation entities to external PBL line controllers over WaSoc socket connections, in
 * both directions. connect builds an executor factory and registry and configures one connection
 * per configured entry, with this entity as the inbound handler. handleTelegram decodes each
 * inbound payload, tags it with its connection name as controller id and queues it; onNotify later
 * drains that queue and raises a TelegramEvent for the partner entity registered under that id.
 * sendTelegram takes the opposite path, picking the connection whose name equals the telegram's
 * controller id. The queue and handler map are created in onReset, so onReset must run before
 * connect, the tooltip or onNotify.
 */
package com.dalmelix.simulation.entities;

import com.raltaro.wasoc.WaSoc;
import com.raltaro.wasoc.api.WaSocConnection;
import com.raltaro.wasoc.api.WaSocConnectionRegistry;
import com.raltaro.wasoc.api.WaSocTelegramHandler;
import com.raltaro.wasoc.api.cfg.LineControllerConnectionCfg;
import com.raltaro.wasoc.api.telegram.InboundTelegram;
import com.raltaro.wasoc.api.telegram.OutboundTelegram;
import com.raltaro.wasoc.api.util.ByteUtilities;
import com.raltaro.wasoc.internal.executor.WaSocDefaultExecutorFactory;
import com.raltaro.wasoc.internal.nio.NioSocketConnection;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.ConnectorPblRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TelegramEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.dalmelix.simulation.telegrams.pbl.PblTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblTelegramFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;

public class ConnectorPblText extends Entity implements WaSocTelegramHandler {
	
	private static final long serialVersionUID = 1L;

	// ##############################################################################
	// persistent fields
	// ##############################################################################
	
	/**
	 * should connection to PBL be automatically 
	 * established when starting the simulation
	 */
	protected boolean autoConnect;

	/**
	 * list of connection settings
	 */
	@AntSimSocConfig protected List<ConnectorPblTextConnection> connections;
	
	// ##############################################################################
	// transient fields
	// ##############################################################################

	/**
	 * queue of incoming messages
	 */
	@RuntimeState protected transient LinkedBlockingQueue<PblTelegram> telegrams;

	/**
	 * map of telegram handlers by their registration name
	 */
	protected transient Map<String, Entity> handlers;
	
	/**
	 * flag if connections to controllers have been started
	 */
	protected transient boolean connectionsStarted;
	
	/**
	 * PBL connection factory
	 */
	protected transient WaSocDefaultExecutorFactory executorFactory;
	
	/**
	 * PBL connection registry
	 */
	protected transient WaSocConnectionRegistry connectionRegistry;
	

	// ##############################################################################
	// constructor
	// ##############################################################################

	/**
	 * default constructor
	 */
	public ConnectorPblText() {
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
		transparent = false;
		autoConnect = false;
		// Each instance starts with its own empty list; the transient queue and handler map stay
		// null until onReset.
		connections = new LinkedList<>();
		connectionsStarted = false;
	}
	

	// ##############################################################################
	// properties methods
	// ##############################################################################
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("autoConnect", autoConnect, "Connector");
		// Connections are edited as a list of ConnectorPblTextConnection POJOs in the "Connector"
		// group.
		setListProperty("connections", connections, "Connector", 
				createPojoListProperty(ConnectorPblTextConnection.class));
	}
	
	
	@Override
	public void onPropertiesChanged() {
		// Values are read back before super runs, so the superclass sees the updated fields.
		autoConnect = getBooleanProperty("autoConnect");
		connections = getListProperty("connections", ConnectorPblTextConnection.class);
		super.onPropertiesChanged();
	}
	
	
	
	// ##############################################################################
	// runtime methods
	// ##############################################################################

	@Override
	public void onEnterRuntimeMode() {
		super.onEnterRuntimeMode();
		// Without autoConnect, connections stay down until connect() is called explicitly.
		if (autoConnect) {
			connect();
		}
	}

	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		// Connections opened by an explicit connect() while autoConnect is false are left running
		// here; onDispose still closes them.
		if (autoConnect) {
			disconnect();
		}
	}
	
	@Override
	public void onPrepareToSaveState(RuntimeStateMap<Entity> state) {
		super.onPrepareToSaveState(state);
		if (connectionsStarted) {
			// entity has been connected, disconnect here to 
			// release connection upon saving the state
			disconnect(false);
			// remember that we were connected for the 
			// transient field is not persisted
			state.put("connectionsStarted", true);
		}
	}
	
	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		// Reconnects only if not already running; connect(false) keeps the restored queue instead
		// of clearing it.
		if (!connectionsStarted && Boolean.TRUE.equals(state.get("connectionsStarted"))) {
			// when connection was working reconnect
			connect(false);
		}
	}
	
	@Override
	public Object clone() {
		try {
			ConnectorPblText entity = (ConnectorPblText)super.clone();
			// create new list for each entity (otherwise the settings would be shared)
			entity.connections = new LinkedList<>(connections);
			return entity;
		} catch (Exception e) {
			// Any clone failure is logged and turned into an InternalError.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			throw new InternalError("Failed to clone " + this + "! " + e);
		}
	}

	@Override
	public String getCategory() {
		return "Connector";
	}

	@Override
	public void onReset() {
		super.onReset();
		// Each reset replaces the queue and handler map, dropping telegrams received before the
		// reset.
		telegrams = new LinkedBlockingQueue<>();
		handlers = new HashMap<>();
		// find all entities implementing the IConnectorPblTextPartner
		// interface and collect them as possible handlers
		for (Entity entity : core.getEntities()) {
			if (entity instanceof IConnectorPblTextPartner) {
				String key = entity.getTelegramHandlerId();
				if (key != null) {
					// With a duplicate handler id the later entity replaces the earlier one in the
					// map; onValidate reports that case.
					handlers.put(key, entity);
				}
			}
		}
		// Registers this entity with the core through addNotifier; onNotify is the overridden hook
		// that drains the queue.
		core.addNotifier(this);
	}
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ConnectorPblRuntimeDialog(parent);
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
		// Moves each of the four corners 2 pixels inward to draw a second, inset outline, which
		// assumes the polygon has exactly four points.
		xpointsi[0] += 2; ypointsi[0] += 2;
		xpointsi[1] -= 2; ypointsi[1] += 2;
		xpointsi[2] -= 2; ypointsi[2] -= 2;
		xpointsi[3] += 2; ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, 4);
		if (viewport.showDetails(core)) {
			g.drawString("PBL", xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	@Override
	public String getToolTip() {
		// Reads handlers and telegrams, so the tooltip needs a prior onReset.
		return super.getToolTip() +
				"<br>connections=" + connections.size() +
				"<br>handlers=" + handlers.size() +
				"<br>telegrams=" + telegrams.size(); 
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		for (Entity entity : core.getEntities()) {
			// Adds one warning per other PBL connector found.
			if (entity != this && entity instanceof ConnectorPblText) {
				results.add(new ValidationMessage(this, "connector", "more than one PBL connector found", 
						ValidationMessage.Severity.MEDIUM));
			}
			String key = entity.getTelegramHandlerId();
			if (key != null && entity instanceof IConnectorPblTextPartner) {
				// find all entities representing the same handler key
				Entity other = handlers.get(key);
				if (other != null && other != entity) {
					results.add(new ValidationMessage(this, "connector", 
							"multiple entities for handler key " + key + 
							" found: " + entity + " and " + other, 
							ValidationMessage.Severity.HIGH));
				}
			}
		}
	}
	
	// ##############################################################################
	// PBL internal telegram handling
	// ##############################################################################

	@Override
	public void onNotify() {
		// Drains the whole queue on each call; telegrams added during the loop are handled in the
		// same pass.
		while (!telegrams.isEmpty()) {
			PblTelegram telegram = telegrams.poll();
			// The controller id was set from the connection name in handleTelegram, so it matches
			// handler ids only if connection names equal them.
			Entity entity = handlers.get(telegram.getControllerId());
			if (entity != null) {				
				if (TelegramValidation.syntaxCheck(telegram, entity)) {
					TelegramEvent event = new TelegramEvent();
					// The event is stamped with the current simulation time, so the partner
					// handles it at once rather than later.
					event.setTime(core.now());
					event.setEntity(entity);
					event.setTelegram(telegram);
					core.addEvent(event);
				} else {
					// Telegrams failing the syntax check are logged and dropped.
					core.logError(this, "syntax validation failed: " + telegram);
				}
			} else {
				core.logError(this, "handler not found for " + telegram);
				// Lists the registered keys to help match connection names to handler ids.
				core.logInfo(this, "Available handlers: " + handlers.keySet());
			}
		}
	}
	
	@Override
	public void onDispose() {
		super.onDispose();
		// Closes connections whatever autoConnect is set to.
		disconnect();
	}

	// ##############################################################################
	// connection handling
	// ##############################################################################

	/**
	 * create connections to external systems and start receiving messages
	 */
	public void connect() {
		// The plain variant always clears pending telegrams.
		connect(true);
	}
	
	/**
	 * create connections to external systems and start receiving messages
	 */
	public synchronized void connect(boolean clearTelegramQueue) {
		if (clearTelegramQueue) {
			telegrams.clear();
		}
		// The flag is set before the attempt and is not reset if the try block fails.
		connectionsStarted = true;
		try {
			// release connections of a previous connect before creating new ones
			if (executorFactory != null) {
				executorFactory.stopAll();
				executorFactory.getExecutorService().shutdown();
			}
			// create worker that is executing the async telegram transmission
			executorFactory = (WaSocDefaultExecutorFactory) WaSoc.createDefaultExecutorFactory();
			// create controller for connection lifecycle and state monitoring
			connectionRegistry = new WaSocConnectionRegistry(executorFactory);
			// establish connections
			for (ConnectorPblTextConnection connection : getConnections()) {
				// Used when the address lookup below throws.
				String hostName = "localhost";
				try {
					InetSocketAddress senderSocket = new InetSocketAddress(connection.getPort());
					hostName = senderSocket.getAddress().getHostAddress();
				} catch (Exception e) {
					core.logWarn(this, "unable to determine host address, using localhost");
				}
				// One line-controller configuration per entry, built from its port and PBL system.
				LineControllerConnectionCfg lineControllerConnectionCfg = 
						WaSoc.createLineControllerConnectionCfg(hostName, 
								connection.getPort(), 4711, connection.getPblSystem(), true);
				// The connection name doubles as the execution group and is the key later used by
				// getConnection and as the inbound controller id.
				lineControllerConnectionCfg.setConnectionName(connection.getName());
				lineControllerConnectionCfg.setDisconnectIdleTime(0L);
				lineControllerConnectionCfg.setSendAliveTelegramRate(5000L);
				lineControllerConnectionCfg.setExecutionGroup(connection.getName());
				// create connection
				connectionRegistry.configureConnection(lineControllerConnectionCfg, this);			
				core.logInfo(this, "pbl connection " + connection.getName() + 
						"at address + " + hostName + 
						" at port=" + connection.getPort() + " created");
			}
			// Starts only after every connection is configured.
			executorFactory.startAll();			
		} catch (Exception e) {
			// Failures are logged, not rethrown, so callers cannot tell whether connections were
			// made.
			core.logError(this, "unable to connect: " + e.toString(), e);
		}
	}
	
	/**
	 * close connections to external systems
	 */
	public void disconnect() {
		disconnect(true);
	}
	
	/**
	 * close connections to external systems
	 */
	public synchronized void disconnect(boolean clearTelegramQueue) {
		if (clearTelegramQueue) {
			telegrams.clear();
		}
		connectionsStarted = false;
		try {
			core.logInfo(this, "disconnecting all pbl connections.");
			if (executorFactory != null) {
				executorFactory.stopAll();
				executorFactory.getExecutorService().shutdown();
				// Nulling both makes isConnected return false and sendTelegram report no active
				// connection until the next connect.
				executorFactory = null;
				connectionRegistry = null;
			} else {
				core.logInfo(this, "skip disconnect, no pbl executor factory instantiated");
			}
		} catch (Exception e) {
			core.logError(this, "unable to disconnect: " + e.toString(), e);
		}
	}
	
	/**
	 * return true, if connections are established for the given 
	 * connection having the given controller name, false otherwise
	 */
	public boolean isConnected(String name) {
		if (connectionRegistry != null) {
			WaSocConnection channel = connectionRegistry.getConnection(name);
			// An unknown name counts as not connected.
			if (channel == null) {
				return false;
			} else if (channel instanceof NioSocketConnection) {
				// NioSocketConnection is asked directly; other connection types report through
				// their state object.
				return ((NioSocketConnection)channel).isConnected();
			} else {
				return channel.getState().isConnected();
			}
		} else {
			return false;
		}
	}
	
	/**
	 * return true, if connections to all controllers are established,
	 * false otherwise
	 */
	public boolean isAllConnected() {
		// An empty connection list yields true.
		for (ConnectorPblTextConnection connection : connections) {
			if (!isConnected(connection.getName())) {
				return false;
			}
		}
		return true;
	}
	
	// ##############################################################################
	// telegram handling
	// ##############################################################################
	
	/**
	 * send pbl telegram to connected controller (as defined in the telegram)
	 * @param sender reference to the sender
	 * @param telegram pbl telegram 
	 * @return true, if the telegram has been send to the connected controller with
	 *   the given controller Id
	 */
	public synchronized boolean sendTelegram(Entity sender, final PblTelegram telegram) {
		try {
			core.logInfo(this, "sending pbl telegram for " + sender + ": " + telegram);
			if (connectionRegistry != null) {
				String controllerId = telegram.getControllerId();
				// Uses the first configured connection whose name equals the controller id and
				// that has a channel in the registry.
				for (ConnectorPblTextConnection connection : connections) {
					if (connection.getName().equals(controllerId)) {
						final WaSocConnection channel = connectionRegistry.getConnection(connection.getName());
						if (channel != null) {
							// If encoding fails this is null, getBytes throws, and the catch below
							// returns false.
							final String string = encodeTelegram(telegram);
							core.logInfo(this, "encode pbl telegram: " + string);
							// The bytes use the platform default charset; sending is asynchronous,
							// so true means queued for sending, not delivered.
							channel.sendTelegramAsync(new OutboundTelegram(string.getBytes()));
							core.logSend(telegram);
							return true;
						}
					}
				}
			}
			// Reached when there is no registry or no matching connection with a channel.
			core.logError(this, "unable to send pbl telegram (no active connection) " + telegram);
			return false;
		} catch (Exception e) {
			core.logError(this, "unable to send pbl telegram " + telegram, e);
			return false;
		}
	}

	/**
	 * receive telegram from any source and hand over to simulation
	 */
	public synchronized void receiveTelegram(PblTelegram telegram) {
		// Producer side of the queue that onNotify consumes; synchronized like connect and
		// disconnect.
		core.logReceive(telegram);
		telegrams.add(telegram);
	}
	
	public boolean handleTelegram(InboundTelegram inboundTelegram) {
		// Converts the raw payload to text before decoding.
		String message = ByteUtilities.toString(inboundTelegram.getPayload());
		try {
			core.logInfo(this, "receiving pbl telegram: " + message);
			final PblTelegram telegram = PblTelegramFactory.INSTANCE.createTelegram(message);
			if (telegram != null) {
				// inject controller
				telegram.setControllerId(inboundTelegram.getConnectionName());
			}
			core.logInfo(this, "decode pbl telegram: " + telegram);
			// A null from the factory makes the queue's add throw NullPointerException, which the
			// catch logs.
			receiveTelegram(telegram);
		} catch (Exception e) {
			core.logError(this, "unable to receive pbl telegram " + message, e);
		}
		// Returns true in every case, including decode failures.
		return true;
	}
	
	// ##############################################################################
	// utils
	// ##############################################################################

	/**
	 * encodes the given telegram into a human readable string format
	 */
	public String encodeTelegram(PblTelegram telegram) {
		try {
			// The wire format is whatever the telegram's toString produces.
			return telegram.toString();
		} catch (Exception e) {
			core.logError(this, "unable to enocde telegram " + telegram, e);
			return null;
		}
	}
	
	/**
	 * return true, if a PBL connection with the given port exists
	 */
	public boolean hasConnection(int port) {
		// Compares only the port; names are not checked.
		for (ConnectorPblTextConnection connection : connections) {
			if (connection.getPort() == port) {
				return true;
			}
		}
		return false;
	}

	// ##############################################################################
	// styling
	// ##############################################################################
	
	@Override
	public Color getBackgroundColor() {
		// Started and all connected gives color 2; started with any connection down gives color 1;
		// otherwise the default color.
		if (isConnectionsStarted() && isAllConnected()) {
			return core.entityOccupiedColor2;
		} else if (isConnectionsStarted()) {
			return core.entityOccupiedColor1;
		} else {
			return super.getBackgroundColor();
		}
	}
	
	
	// ##############################################################################
	// getter + setter
	// ##############################################################################

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}
	
	public List<ConnectorPblTextConnection> getConnections() {
		return connections;
	}

	public void setConnections(List<ConnectorPblTextConnection> connections) {
		this.connections = connections;
	}

	public LinkedBlockingQueue<PblTelegram> getTelegrams() {
		return telegrams;
	}

	public void setTelegrams(LinkedBlockingQueue<PblTelegram> telegrams) {
		// The queue is shared by handleTelegram and onNotify; replacing it while connected sends
		// later telegrams to the new queue.
		this.telegrams = telegrams;
	}

	public Map<String, Entity> getHandlers() {
		return handlers;
	}

	public void setHandlers(Map<String, Entity> handlers) {
		this.handlers = handlers;
	}

	public boolean isConnectionsStarted() {
		return connectionsStarted;
	}

	public void setConnectionsStarted(boolean connectionsStarted) {
		this.connectionsStarted = connectionsStarted;
	}

}
