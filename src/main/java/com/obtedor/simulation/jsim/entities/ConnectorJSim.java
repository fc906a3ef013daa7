/*
 * Links the simulation to JSim servers through a map of JSimClient channels keyed by JSim id.
 * connect and disconnect open and close these channels. sendTelegram and sendBoxAck route outgoing
 * traffic to the channel whose id matches. Incoming telegrams wait in a queue until onNotify turns
 * them into events. onReset rebuilds the transient queue and maps, so it must run before connect
 * or disconnect, which clear the queue. connect, disconnect and both send methods synchronize on
 * this connector.
 */
package com.obtedor.simulation.jsim.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TelegramEvent;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.obtedor.simulation.jsim.dialogs.ConnectorJSimRuntimeDialog;
import com.obtedor.simulation.jsim.driver.JSimClient;
import com.obtedor.simulation.jsim.driver.JSimTelegram;
import com.obtedor.simulation.jsim.driver.JsimProtocolDecoder;
import com.obtedor.simulation.jsim.driver.JsimTelegramBinder;
import com.obtedor.simulation.jsim.driver.TelegramHandler;
import com.obtedor.simulation.telegrams.jsim.content.Box;

import java.awt.Color;
import java.awt.Graphics;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;

/**
 * Opens one client connection per configured JSim id. Incoming telegrams are queued and, in
 * onNotify, turned into TelegramEvents for the JSimController and JSimBinController entities
 * found at reset, keyed by their JSim id.
 */
public class ConnectorJSim extends Entity implements TelegramHandler {

	private static final long serialVersionUID = 1L;
	
	/**
	 * When true, entering runtime mode calls connect and leaving it calls disconnect; otherwise
	 * connections are opened and closed elsewhere.
	 */
	protected boolean autoConnect;
	/**
	 * Persisted configuration, one entry per server; a repeated JSim id gets no second channel and
	 * connect logs it as already open.
	 */
	protected List<ConnectorJSimConnection> connections;

	//transient entity state
	protected transient LinkedBlockingQueue<JSimTelegram> telegrams;
	/**
	 * JSim id to handler entity; in onReset a later entity with the same id replaces the earlier
	 * one, which onValidate reports as a conflict.
	 */
	protected transient Map<String, Entity> handlers;
	/**
	 * JSim id to open client; a failed connect clears it.
	 */
	protected transient Map<String, JSimClient> commandChannels;
	/**
	 * Set by connect and cleared by disconnect; together with isAllConnected it picks the
	 * background colour.
	 */
	protected transient boolean connectionsStarted;
	
	public ConnectorJSim() {
		super();
		sizex = 1;
		sizey = 1;
		sizez = 1;
		autoConnect = false;
		connections = new LinkedList<ConnectorJSimConnection>();
		connectionsStarted = false;
	}

	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("autoConnect", autoConnect, "Connector");
		setListProperty("connections", connections, "Connector", createPojoListProperty(ConnectorJSimConnection.class));
	}

	/**
	 * Fields are read back from the properties before the superclass handles the change.
	 */
	public void onPropertiesChanged() {
		autoConnect = getBooleanProperty("autoConnect");
		connections = getListProperty("connections", ConnectorJSimConnection.class);
		super.onPropertiesChanged();
	}

	public void onEnterRuntimeMode() {
		super.onEnterRuntimeMode();
		if (autoConnect){
			connect();
		}
	}

	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		if (autoConnect){
			disconnect();
		}
	}

	public Object clone() {
		try {
			ConnectorJSim entity = (ConnectorJSim) super.clone();
			// The copy constructor gives the clone its own list, so adding or removing connections
			// on one entity leaves the other alone; the elements themselves are shared.
			entity.connections = new LinkedList<ConnectorJSimConnection>(connections);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	public String getCategory() {
		return "Connector";
	}

	public void onReset() {
		super.onReset();

		// Fresh transient state on each reset; telegrams left from a previous run are discarded.
		telegrams = new LinkedBlockingQueue<JSimTelegram>();
		handlers = new HashMap<String, Entity>();
		commandChannels = new HashMap<String, JSimClient>();
		
		// Only entities for which getHandlerKey returns a non-null id are registered.
		for (Entity entity : core.getEntities()) {
			String key = getHandlerKey(entity);
			if (key != null) {
				handlers.put(key, entity);
			}
		}

		// announce notifications
		core.addNotifier(this);

	}

	/**
	 * Only JSimController and JSimBinController entities have a key. Any other entity yields null
	 * and never becomes a handler.
	 */
	public String getHandlerKey(Entity entity) {
		if (entity instanceof JSimController) {
			JSimController controller = (JSimController) entity;
			return controller.getJSimId();
		}
		if (entity instanceof JSimBinController) {
			return ((JSimBinController) entity).getJSimId();
		}
		return null;
	}

	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ConnectorJSimRuntimeDialog(parent);
	}

	public void onDraw(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);
		g.setColor(getBackgroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// 2nd Frame
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, 4);

		if (viewport.getScale() >= 100) {
			// The label sits just right of and above inset corner 3, and is shown only at scale
			// 100 or more.
			g.drawString("Jsim-Server", xpointsi[3] + 4, ypointsi[3] - 5);
		}
		
	}

	public String getToolTip() {
		// handlers is null until the first reset, and then only the base tooltip is shown.
		if (handlers == null) {
			return super.getToolTip();
		}
		return super.getToolTip() + "<br>connections=" + connections.size() + "<br>handlers=" + handlers.size()+"<br>telegrams="
				+ telegrams.size();
	}

	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		// The first entity seen for each key is kept; each later one adds a HIGH message naming
		// both, e.g. three controllers with id "JSim0" give two messages.
		Map<String, Entity> map = new HashMap<String, Entity>();
		for (Entity entity : core.getEntities()) {
			
			// Added once for every other connector, so with three connectors each reports two
			// MEDIUM messages.
			if (entity != this  && entity instanceof ConnectorJSim) {
				results.add(new ValidationMessage(this, "Connector", "more than one JSim connector found.", ValidationMessage.Severity.MEDIUM));
			}
			
			String key = getHandlerKey(entity);
			if (key != null) {
				Entity other = map.get(key);
				if (other != null) {
					results.add(new ValidationMessage(this, "Connector",  "multiple handler key " + key + ": " + entity + " and " + other,  ValidationMessage.Severity.HIGH));
				} else {
					map.put(key, entity);
				}
			}
		}
	}

	@Override
	public void onNotify() {

		// The queue is drained completely on each notification; a LinkedBlockingQueue lets
		// receiveTelegram add from another thread while this runs.
		while (!telegrams.isEmpty()) {
			JSimTelegram telegram = telegrams.poll();

			// send to all handlers that pass syntax check
			for (Map.Entry<String, Entity> entry : handlers.entrySet()) {
				Entity entity = entry.getValue();
				if (entity != null) {
					if (TelegramValidation.syntaxCheck(telegram, entity)) {
						TelegramEvent event = new TelegramEvent();
						event.setTime(core.now());
						event.setEntity(entity);
						event.setTelegram(telegram);
						core.addEvent(event);
					} else {
						core.logError(this, "validation failed: " + telegram);
					}
				} else {
					core.logError(this, "handler not found for " + telegram);
				}
			}
		}

	}

	public void onDispose() {
		super.onDispose();
		disconnect();
	}

	// create commandchannel for every jsim server in list
	public synchronized void connect() {
		// Drops telegrams queued before the new connections exist.
		telegrams.clear();
		connectionsStarted = true;
		
		try 
		{
			for(ConnectorJSimConnection connection : getConnections()) 
			{
				String jsimId = connection.getJsimId();
				String address = connection.getAddress();
				int commandPort = connection.getPort();				
				
				// A repeated id skips creating a client, yet the info message below is still
				// logged for it.
				if (!commandChannels.containsKey(jsimId)) {							

					// This connector is passed as the client's TelegramHandler argument.
					JSimClient clientConnection = new JSimClient(new InetSocketAddress(address, commandPort), new JsimProtocolDecoder(), this);
					// The client is stored before start, so if start throws, the catch below also
					// shuts this client down along with those opened earlier.
					commandChannels.put(jsimId, clientConnection);
					clientConnection.start();
				} 
				else 
				{
					core.logError(this, "command channel for connection " + jsimId +" already open");
				}			
						
				core.logInfo(this, "created JSim: " + jsimId + " connection: " + connection.getAddress() + ":" + commandPort);						
			}
		} 
		catch (Exception e) 
		{
			core.logError(this, "unable to connect: " + e.toString(), e);
			// Any failure undoes the whole connect: every channel opened so far is shut down and
			// the map emptied, while connectionsStarted stays true.
			for (JSimClient commandChannel : commandChannels.values()) {
				try {
					commandChannel.shutdown();
				} catch (Exception ex) {
					core.logError(this, "unable to disconnect: " + ex.toString(), ex);
				}
			}
			commandChannels.clear();
		}
	}

	public synchronized void disconnect() {
		telegrams.clear();
		connectionsStarted = false;
		try {
			
			// An exception from one shutdown ends this loop before the map is cleared and is then
			// logged.
			for (JSimClient commandChannel : commandChannels.values()) {
				commandChannel.shutdown();
			}
			commandChannels.clear();

			core.logInfo(this, "disconnecting all jsim connections.");
			
		} catch (Exception e) {
			core.logError(this, "unable to disconnect: " + e.toString(), e);
		}
	}

	//send jsim telegram
	public synchronized boolean sendTelegram(Entity sender, JSimTelegram telegram) {
		try {
			// True if any matching channel accepted the message, because the results are ORed
			// together.
			boolean sent = false;
			// find appropriate jsim channel searching in connection list for corresponding jsim-id
			for(ConnectorJSimConnection connection : getConnections()) {				
				
				String jsimId = connection.getJsimId();
				
				// A channel is used only when it is open and its id equals the telegram's
				// connection id; e.g. with servers "A" and "B" and a telegram for "B", only B's
				// client gets the bytes.
				if (commandChannels.containsKey(jsimId) && (telegram.getConnectionId().equals(jsimId))) 
				{
					JSimClient clientConnection = commandChannels.get(jsimId);
					
					// Sends the framed XML from the binder, with char codes 2 and 3 around it.
					sent |= clientConnection.queueMessageToSoc(JsimTelegramBinder.getInstance().marshal(telegram).getBytes());
				} 
				
			}			

			return sent;
			
		} catch (Exception e) {
			// Any exception, including a null connection id on the telegram, ends in this log
			// entry and a false result.
			core.logError(this, "unable to send jsim telegram " + telegram);
		}
		return false;
	}

	//send box acknowledge
	public synchronized boolean sendBoxAck(Box box, String jsimIdContr) {
		try {
			// Set as soon as createAcknowledge returns without an exception for a matching open
			// channel.
			boolean sent = false;
			// find appropriate jsim channel searching in connection list for corresponding jsim-id
			for(ConnectorJSimConnection connection : getConnections()) {				
				
				String jsimId = connection.getJsimId();
				
				if (commandChannels.containsKey(jsimId) && (jsimIdContr.equals(jsimId))) 
				{
					JSimClient clientConnection = commandChannels.get(jsimId);
					
					clientConnection.createAcknowledge(box);
					sent = true;
				} 
				
			}			

			return sent;
			
		} catch (Exception e) {
			core.logError(this, "unable to send box ACK!");
		}
		return false;
	}
	
	
	public void receiveTelegram(JSimTelegram telegram) {
		try 
		{
			// Only enqueues; events are created later in onNotify. If onReset has not created the
			// queue yet, the exception is caught and logged.
			telegrams.add(telegram);
		} 
		catch (Exception e) 
		{
			core.logError(this, "unable to receive jsim telegram: " + telegram, e);
		}
	}
	
	
	@Override
	public void ackTelegram(String hashcode) {
				
		// send to all handlers 
		for (Map.Entry<String, Entity> entry : handlers.entrySet()) {
			// Every JSimController handler receives the same hashcode, whatever its JSim id.
			if (entry != null) {
				// Only JSimController entities handle acknowledges.
				if (entry.getValue() instanceof JSimController) {
					((JSimController) entry.getValue()).handleACK(hashcode);
				} 
			} 
		}		
	}

	public Color getBackgroundColor() {
		// Started with every channel running gives colour 2; started with some channel down gives
		// colour 1; not started gives the default.
		if (isConnectionsStarted() && isAllConnected()) {
			return core.entityOccupiedColor2;
		} else if (isConnectionsStarted()) {
			return core.entityOccupiedColor1;
		} else {
			return super.getBackgroundColor();
		}
	}
	
	// check connection status
	public boolean isAllConnected() 
	{
		// Configured connections with no channel are not counted, so with an empty channel map
		// this returns true.
		for(ConnectorJSimConnection connection : connections) 
		{
			if (commandChannels.containsKey( connection.getJsimId())) {
				
				JSimClient jsimServerConnection = commandChannels.get( connection.getJsimId() );
				
				if(!jsimServerConnection.isRunning()) {
					return false;
				}
				
			}
		}
		
		return true;
	}
		
	
	public synchronized boolean isCommandChannelConnected(String jsimId) 
	{
		JSimClient jSimCommandConnection = commandChannels.get(jsimId);

		// An id with no channel reports false rather than throwing.
		if(jSimCommandConnection == null)
			return false;

		return jSimCommandConnection.isRunning();
	}
	
	public boolean isAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public List<ConnectorJSimConnection> getConnections() {
		return connections;
	}

	public void setConnections(List<ConnectorJSimConnection> connections) {
		this.connections = connections;
	}

	public LinkedBlockingQueue<JSimTelegram> getTelegrams() {
		return telegrams;
	}

	public void setTelegrams(LinkedBlockingQueue<JSimTelegram> telegrams) {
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
