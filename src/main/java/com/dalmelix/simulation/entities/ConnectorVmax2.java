package com.dalmelix.simulation.entities;

import com.raltaro.wasoc.WaSoc;
import com.raltaro.wasoc.api.WaSocConnection;
import com.raltaro.wasoc.api.WaSocConnectionRegistry;
import com.raltaro.wasoc.api.WaSocTelegramHandler;
import com.raltaro.wasoc.api.cfg.WwksConnectionCfg;
import com.raltaro.wasoc.api.exception.SendTelegramException;
import com.raltaro.wasoc.api.telegram.InboundTelegram;
import com.raltaro.wasoc.api.telegram.OutboundTelegram;
import com.raltaro.wasoc.internal.executor.WaSocDefaultExecutorFactory;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.ConnectorVMax2RuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.vmax.VMaxTelegram;
import com.dalmelix.simulation.telegrams.vmax.VMaxTelegramBinder2;
import com.dalmelix.simulation.telegrams.vmax.content.HelloType;
import com.dalmelix.simulation.telegrams.vmax.content.KeepAliveType;
import com.dalmelix.simulation.telegrams.vmax.content.WWKS;

import java.awt.Color;
import java.awt.Graphics;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;

/**
 * Scenario entity wrapping a set vMAX ip connections, that can be used to send vmax commands 
 * and receive vmax acknowledges.
 * */
public class ConnectorVmax2 extends Entity implements WaSocTelegramHandler
{

	private static final long serialVersionUID = 1L;

	/** all connections to the vMAX */
	@AntSimSocConfig
	protected List<ConnectorVMaxConnection> connections;
	
	/** flag if connections should be opened to vMAX on entering runtime mode */
	protected boolean autoConnect;
	
	/** wasoc executor factory for asynchronous telegram processing */
	protected transient WaSocDefaultExecutorFactory executorFactory;
	
	/** flag indicating whether the connections are started  */
	protected transient boolean connectionsStarted = false;
	
	/** socket connections to the vMAX controllers */
	protected transient WaSocConnectionRegistry connectionRegistry;
	
	/** queued unprocessed telegrams, on notification envelopes are taken from this list and forwarded to registered VMax entity */
	@RuntimeState
	protected transient LinkedBlockingQueue<VMaxTelegram> telegrams;
	
	/** all registered VMax entities assigned by their id ... */
	protected transient Map<String, Entity> handlers;
	
	public ConnectorVmax2() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
		autoConnect = false;
		connections = new LinkedList<ConnectorVMaxConnection>();
	}
	
	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setBooleanProperty("autoConnect", autoConnect, "Connector");
		setListProperty("connections", connections, "Connector", createPojoListProperty(ConnectorVMaxConnection.class));
	}
	
	@Override
	public void onPropertiesChanged()
	{
		autoConnect = getBooleanProperty("autoConnect");
		connections = getListProperty("connections", ConnectorVMaxConnection.class);
		super.onPropertiesChanged();
	}
	
	@Override
	public void onEnterRuntimeMode()
	{
		super.onEnterRuntimeMode();
		if (autoConnect)
			connect();
	}
	
	@Override
	public void onExitRuntimeMode()
	{
		super.onExitRuntimeMode();
		if (autoConnect)
			disconnect();
	}
	
	/**
	 * Stops the connections but keeps the queued telegrams, so they stay part of the saved state;
	 * the flag lets restore reopen the connections.
	 */
	@Override
	public void onPrepareToSaveState(RuntimeStateMap<Entity> state) {
		super.onPrepareToSaveState(state);
		if (connectionsStarted) {
			disconnect(false);
			state.put("connectionsStarted", Boolean.TRUE);
		}
	}

	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		// Reconnects only if nothing is running now and the saved state had connections open; the
		// queue is kept so restored telegrams are still delivered.
		if (!connectionsStarted && Boolean.TRUE.equals(state.get("connectionsStarted"))) {
			connect(false);
		}
	}

	@Override
	public String getCategory() {
		return "Connector";
	}
	
	/** receives a telegram from vmax to add to notify list */
	public synchronized void receiveTelegram(VMaxTelegram telegram) {
		if (telegram != null) {
			core.logReceive(telegram);
			telegrams.add(telegram);
		}
	}

	/** invoked by wasoc with an inbound telegram */
	@Override
	public boolean handleTelegram(InboundTelegram inboundTelegram)
	{

		core.logInfo(this, "receiving a telegram: " + inboundTelegram);
		String responeTelegram = new String(inboundTelegram.getPayload());
		String connectionName =  inboundTelegram.getConnectionName();

		VMaxTelegram vmaxTelegram = VMaxTelegramBinder2.getInstance().unmarshal(responeTelegram);
		// Stamping the connection name lets a reply go back over the same socket and lets onNotify
		// route the telegram to its handler.
		vmaxTelegram.setConnectionId(connectionName);
		
		Object oX = vmaxTelegram.getPayload();
		if (oX instanceof WWKS)
		{
			WWKS wwks = (WWKS) oX;

			// look for keepalive
			if (wwks.getKeepAliveRequest() != null)
			{ // simply create and return the response
				KeepAliveType keepalive = wwks.getKeepAliveRequest();
				String mfsAliveId = keepalive.getId();
				WWKS response = new WWKS();
				KeepAliveType ka2 = new KeepAliveType();
				ka2.setDestination(keepalive.getSource());
				ka2.setSource(keepalive.getDestination());
				ka2.setId(keepalive.getId());
				response.setKeepAliveResponse(ka2);
				vmaxTelegram = new VMaxTelegram(getId(), response);
				vmaxTelegram.setConnectionId(connectionName);
				sendTelegram(this, vmaxTelegram);
			
				return true;
			} else
			{
				// send all other communication to the standard processing
			}
		}
		
		// Every other telegram is queued before its payload is checked, so a non-WWKS payload is
		// still delivered and then also logged as wrong.
		receiveTelegram(vmaxTelegram);

		Object o = vmaxTelegram.getPayload();
		if (o instanceof WWKS)
		{
			WWKS wwks = (WWKS) o;

			// look for hello
			HelloType hello = wwks.getHelloRequest();
			
			if (wwks.getHelloRequest() != null)
			{
				
				String mfsAliveId = hello.getId();
				core.logError(this, "HOORAY I GOT A HELLO FROM MFS WITH ID: " + hello.getId());
			}
		} else
		{
			core.logError(this," received wrong message: " + inboundTelegram);
			
		}
		

		return true;
	}

	/** connect to vmax. this will instantiate the executor factory for asynchronous telegram processing as well as a separate socket connection via wasoc to each of the configured vmax nodes. */
	public void connect() {		
		connect(true);
	}

	/** connect to vmax. this will instantiate the executor factory for asynchronous telegram processing as well as a separate socket connection via wasoc to each of the configured vmax nodes. */
	public synchronized void connect(boolean clearTelegrams) {		
		if (clearTelegrams)
			telegrams.clear();
		
		// The flag is set before setup, so it stays true even if creating the registry or a
		// connection throws.
		connectionsStarted = true;
		try {
			// release connections of a previous connect before creating new ones
			if (executorFactory != null) {
				executorFactory.stopAll();
				executorFactory.getExecutorService().shutdown();
			}
			executorFactory = (WaSocDefaultExecutorFactory) WaSoc.createDefaultExecutorFactory();
			connectionRegistry = WaSoc.createSocketConnectionRegistry(executorFactory); 
			for (ConnectorVMaxConnection vmax : connections) {
				String host = "localhost";
				// If the lookup throws, the host stays "localhost".
				try {
					InetSocketAddress sockAddr1= new InetSocketAddress(vmax.getPort());
					host = sockAddr1.getAddress().getHostName();
				}
				catch (Exception e) {
					core.logWarn(this, "unable to determine host address - using localhost");
				}
				WwksConnectionCfg cfg = new WwksConnectionCfg(vmax.getName(), host, vmax.getPort(), true, true);
				cfg.setSendAliveTelegramRate(0); // no sending of keepalive telegrams for simulation
				cfg.setDisconnectIdleTime(0);    // no disconnection because of idle times for simulation
				
				connectionRegistry.configureConnection(cfg, this);
				core.logInfo(this, "connection :" + vmax.getName() + " created.");
					
			}
			// Executors start only after every configured connection has been registered with the
			// registry.
			executorFactory.startAll(); 
		}
		catch (Exception e) {
			core.logError(this, "unable to connect: " + e.toString(), e);
		}
	}
	
	/** disconnect from vmax and tear down all connections, this will also clear the received telegram list */
	public void disconnect() { 
		disconnect(true);
	}


	/** disconnect from vmax and tear down all connections, optionally clearing the received telegram list */
	public void disconnect(boolean clearTelegrams) 
	{			
		// The flag, queue and fields change under the lock; the executor teardown below runs outside
		// it.
		WaSocDefaultExecutorFactory factory;
		synchronized (this) {
			if (clearTelegrams)
				telegrams.clear();
			connectionsStarted = false;
			factory = executorFactory;
			executorFactory = null;
			connectionRegistry = null;
		}
		try {
			core.logInfo(this, "disconnecting all ngkp connections.");
			// A null factory means there was no connect or it was already torn down, so a repeated
			// disconnect only logs.
			if (factory != null) {
				factory.stopAll();
				factory.getExecutorService().shutdown();
			}
			else
				core.logInfo(this, "skip disconnect, no ngkp executor factory instantiated");
		}
		catch (Exception e) {
			core.logError(this, "unable to disconnect: " + e.toString(), e);
		}
	}
	
	@Override
	public void onNotify()
	{
		// Delivers at most one telegram per notification; the rest wait for later calls.
		if (!telegrams.isEmpty()) {
			VMaxTelegram telegram = telegrams.poll();
		
			// Routing is by connection id matched to an entity's telegram handler id; with no
			// match or a handler that is not a VMax, the telegram is dropped.
			Entity handler = handlers.get(telegram.getConnectionId());
		
			if (handler instanceof VMax) {
				VMax input = (VMax)handler;
				input.onTelegram(telegram);
			}
		}
	}
	
	/** send telegram to MFS */
	public synchronized boolean sendTelegram(Entity sender, final VMaxTelegram telegram) {
		try {
			String stringData = VMaxTelegramBinder2.getInstance().marshal(telegram);
			core.logDebug(this, "sending" + stringData);
			// asynchronously command execution
			if (connectionRegistry != null) {
				WaSocConnection con = connectionRegistry.getConnection(telegram.getConnectionId());
				if (con != null) {
					// getBytes uses the platform default charset, the same one handleTelegram uses
					// to decode the payload.
					con.sendTelegramAsync(new OutboundTelegram(stringData.getBytes()));
					return true;
				}
			}
			core.logError(this, " unable to send vmax telegram (no active connection) ");
			return false;
		}
		catch (SendTelegramException e) {
			core.logError(this, "unable to send vmax telegram : " + e.toString(), e);
			return false;
		}
	}
	
	/**return ip address of a connection*/
	public String getConnectedIp(String connectionId) {
		if (connectionRegistry != null) {
			WaSocConnection con = connectionRegistry.getConnection(connectionId);
			if (con != null)
			{
				 SocketAddress address = con.getState().getSocketAddress();
				if (address != null)
					return address.toString().replace("/", ""); 
			}
		}
		// Empty string when not connected or the id is unknown.
		return "";
	}
	/**true if the connection for given connection id is open */
	public boolean isConnected(String connectionId) {
		if (connectionRegistry != null) {
			WaSocConnection con = connectionRegistry.getConnection(connectionId);
			if (con != null)
				return con.getState().isConnected();
		}
		return false;
	}

	@Override
	public void onReset()
	{
		super.onReset();
		// Queue and handler map are rebuilt on every reset; if two entities share a handler id,
		// the later one in core's entity list wins.
		telegrams = new LinkedBlockingQueue<VMaxTelegram>();	
		handlers = new HashMap<String, Entity>();
		
		for (Entity e : core.getEntities()) {		
			String eid = e.getTelegramHandlerId();
			if (eid != null)
				handlers.put(eid, e); 
		}
		// Registers for onNotify calls, which drain the queue.
		core.addNotifier(this);
	}

	/** try to remove all received telegrams from active notification queue (this method only removes telegrams that are currently in the list, later telegrams cannot be removed!)  */
	public synchronized int remove() {		
		// Snapshot first, so telegrams added during removal are not counted or removed.
		Set<VMaxTelegram> remove = new HashSet<VMaxTelegram>();
		for (VMaxTelegram telegram : telegrams) {
			remove.add(telegram);		
		}
		telegrams.removeAll(remove);
		return remove.size();
	}
	
	@Override public EntityRuntimeDialog getRuntimeDialog(JFrame frame) { return new ConnectorVMax2RuntimeDialog(frame); }
	
	
	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// inner border to indicate connector
		xpointsi[0] += 2;
		ypointsi[0] += 2;

		xpointsi[1] -= 2;
		ypointsi[1] += 2;

		xpointsi[2] -= 2;
		ypointsi[2] -= 2;

		xpointsi[3] += 2;
		ypointsi[3] -= 2;

		g.drawPolygon(xpointsi, ypointsi, 4);
		
		if (viewport.showDetails(core))
			g.drawString("VMAX", xpointsi[3] + 4, ypointsi[3] - 5);
		
	}
	
	public List<ConnectorVMaxConnection> getConnections() {
		return connections;
	}
	
	public boolean isConnectionsStarted() {
		return connectionsStarted;
	}

	@Override
	public Color getBackgroundColor() {
		// All open uses color 2, started but not all open uses color 1, otherwise the default.
		if (isAllConnected())
			return core.entityOccupiedColor2;
		if (isConnectionsStarted())
			return core.entityOccupiedColor1;
		return super.getBackgroundColor();
	}
	
	/** true if all defined connections are open */
	private boolean isAllConnected() {
		for (ConnectorVMaxConnection con : connections) {
			if (!isConnected(con.getName()))
				return false;
		}
		// An empty connection list never counts as all connected.
		return !connections.isEmpty();
	}

}
