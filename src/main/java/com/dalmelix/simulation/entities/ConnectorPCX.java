/*
 * Links external PCX controller clients to the simulation: connect() groups the configured
 * connections by port and starts one PCXConnection for each distinct command port and each
 * distinct nonzero status port, mapping every pcx id to its connection in commandChannels and
 * statusChannels. Incoming messages reach receiveTelegram and are only queued. onNotify later
 * drains that queue, unmarshals each message and schedules a TelegramEvent for the handler entity
 * registered under the message's connection id. Outgoing telegrams go through sendTelegram, which
 * picks the channel map by connection type. onReset creates the queue and maps that connect,
 * disconnect and the status queries use, so it has to run before them; the connectionsStarted flag
 * stops connect from opening ports twice and is carried across save and restore.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.ConnectorPCXRuntimeDialog;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TelegramEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.dalmelix.simulation.telegrams.pcx.PCXRawTelegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegramBinder;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegramReceiver;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnection;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.dalmelix.simulation.telegrams.pcx.driver.SimpleProtocolDecoder;
import com.dalmelix.simulation.utils.ConnectorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;

/**
 * Connector vom KSR atLinkPCX zur Simulation.
 */
public class ConnectorPCX extends Entity implements PCXTelegramReceiver
{
    private static final long serialVersionUID = 1L;

    /**
     * connect automatically on start (see Animation#start()) or when runtime mode is entered via gui.
     */
    protected boolean                 autoConnect;

    /**
     * list of pcx controller connection properties.
     */
    @AntSimSocConfig
    protected List<ConnectorPCXConnection> connections;

    /**
     * log sent telegram on status channels.
     */
    protected boolean logSendOnStatusChannels;

    /**
     * queued pcx (raw) telegrams received from pcx clients.
     */
    @RuntimeState
    protected transient LinkedBlockingQueue<PCXRawTelegram> telegrams;

    /**
     * map of pcx handlers. Key: pcx-id, Value: simulation entity.
     */
    protected transient Map<String, Entity>                 handlers;

    /**
     * map of command channels. Key: pcx-id, Value: pcx connection.
     */
    protected transient Map<String, PCXConnection>          commandChannels;

    /**
     * map of status channels.  Key: pcx-id, Value: pcx connection.
     */
    protected transient Map<String, PCXConnection>          statusChannels;

    /**
     * pcx connections have been started.
     */
    protected transient boolean connectionsStarted;

    /**
     * Leaves telegrams, handlers and both channel maps null; they are created in onReset, so code
     * that touches them needs onReset to have run first.
     */
    public ConnectorPCX()
    {
        sizex = 1;
        sizey = 1;
        sizez = 1;
        transparent = false;
        autoConnect = false;
        // An empty mutable list lets getConnections and connect iterate before any properties have
        // been applied.
        connections = new LinkedList<>();
        connectionsStarted = false;
    }

    /**
     * Publishes the three settings as properties in the "Connector" group; onPropertiesChanged
     * reads them back under the same keys, so a renamed key must change in both methods.
     */
    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();
        setBooleanProperty ("autoConnect", autoConnect, "Connector");
        setListProperty("connections", connections, "Connector",
                createPojoListProperty(ConnectorPCXConnection.class));
        setBooleanProperty ("logSendOnStatusChannels", logSendOnStatusChannels, "Connector");
    }

    @Override
    public void onPropertiesChanged()
    {
        autoConnect = getBooleanProperty("autoConnect");
        connections = getListProperty("connections", ConnectorPCXConnection.class);
        logSendOnStatusChannels = getBooleanProperty("logSendOnStatusChannels");
        // The fields are assigned before the base method runs, so they already hold the new values
        // when it does.
        super.onPropertiesChanged();
    }

    /**
     * Opens ports only when autoConnect is set; connect returns early if connections are already
     * started, so a later onEnterRuntimeMode does not open them twice.
     */
    @Override
    public void onStarted()
    {
        super.onStarted();
        if(autoConnect)
        {
            connect();
        }
    }

    @Override
    public void onEnterRuntimeMode()
    {
        super.onEnterRuntimeMode();
        if(autoConnect)
        {
            connect();
        }
    }

    @Override
    public void onExitRuntimeMode()
    {
        // disconnect() also empties the telegram queue, so messages received but not yet handled
        // by onNotify are dropped.
        super.onExitRuntimeMode();
        disconnect();
    }

    /**
     * A running connector is shut down with disconnect(false), which keeps queued telegrams in the
     * queue, and a flag is stored so onRestoreState can reopen the ports; when nothing is started,
     * no flag is written.
     */
    @Override
    public void onPrepareToSaveState(final RuntimeStateMap<Entity> state)
    {
        super.onPrepareToSaveState(state);
        if(connectionsStarted)
        {
            disconnect(false);
            state.put("connectionsStarted", Boolean.TRUE);
        }
    }

    @Override
    public void onRestoreState(final RuntimeStateMap<Entity> state)
    {
        super.onRestoreState(state);
        // Reconnects only when the stored flag is TRUE and this instance is not already connected;
        // connect(false) leaves the restored queue contents in place.
        if(!connectionsStarted && Boolean.TRUE.equals(state.get("connectionsStarted")))
        {
            connect(false);
        }
    }

    @Override
    public Object clone()
    {
        try
        {
            final ConnectorPCX entity = (ConnectorPCX) super.clone();
            // Gives the clone its own list, so adding or removing connections on one entity does
            // not change the other; the ConnectorPCXConnection elements themselves are shared.
            entity.connections = new LinkedList<>(this.connections);
            return entity;
        }
        catch (final Exception e)
        {
            // On failure the error is logged and null is returned instead of throwing.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public String getCategory()
    {
        return "Connector";
    }

    @Override
    public void onReset()
    {
        super.onReset();

        // disconnect running pcx connections first
        if(commandChannels != null && statusChannels != null)
        {
            // Both maps are null before the first reset, which skips this disconnect then; on
            // later resets the ports of the previous run are shut down before the maps are
            // replaced.
            disconnect();
        }

        // Fresh instances drop telegrams and channel mappings from the previous run; connect fills
        // the channel maps again.
        telegrams = new LinkedBlockingQueue<>();
        handlers = new HashMap<>();
        commandChannels = new HashMap<>();
        statusChannels = new HashMap<>();

        // search for a telegram handler for the pcx messages
        for (final Entity entity : core.getEntities())
        {
            // Only entities with a non-null handler id that implement IConnectorPCXPartner become
            // handlers; for a duplicate id the entity found later overwrites the earlier one,
            // which onValidate then reports.
            final String key = entity.getTelegramHandlerId();
            if (key != null)
            {
                if (entity instanceof IConnectorPCXPartner)
                {
                    handlers.put (key, entity);
                }
            }
        }

        // register as notifier for pcx telegrams
        core.addNotifier(this);
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(final JFrame parent)
    {
        return new ConnectorPCXRuntimeDialog(parent);
    }

    @Override
    public void onDraw(final Graphics g, final Viewport viewport)
    {
        // draw connector as polygon
        getViewportPolygon(viewport, xpointsi, ypointsi);
        // The fill colour comes from getBackgroundColor, so the shape's colour shows the
        // connection state.
        if (transparent == false)
        {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        g.setColor(getForegroundColor());
        // After the outer outline, the four corners are moved 2 pixels inward (x of corners 0 and
        // 3 up, of 1 and 2 down; y of 0 and 1 up, of 2 and 3 down), e.g. corner 0 at (10,10)
        // becomes (12,12), and the inner outline is drawn.
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        // draw double polygon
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
        {
            // The label is positioned from corner 3 after that corner has been shifted inward.
            g.drawString("PCX", xpointsi[3] + 4, ypointsi[3] - 5);
        }
    }

    @Override
    public String getToolTip()
    {
        // Reads handlers and telegrams, which are only non-null after onReset.
        return super.getToolTip() + "<br>connections=" + connections.size() + "<br>handlers=" + handlers.size()
                + "<br>telegrams=" + telegrams.size();
    }

    /**
     * Depends on the handlers map from onReset: a partner whose id maps to a different entity lost
     * that id to a duplicate. Each other ConnectorPCX adds one message, so with three connectors
     * this one reports two; likewise three partners sharing one id give two duplicate messages,
     * because the last one holds the map entry.
     */
    @Override
    public void onValidate(final List<ValidationMessage> results)
    {
        super.onValidate(results);

        Entity h;
        for (final Entity entity : core.getEntities())
        {
            if (entity != this && entity instanceof ConnectorPCX)
            {
                results.add(new ValidationMessage(this, "connector", "more than one PCX connector found",
                        ValidationMessage.Severity.MEDIUM));
            }

            final String key = entity.getTelegramHandlerId();
            if (key != null)
            {
                if (entity instanceof IConnectorPCXPartner)
                {
                    h = handlers.get(key);
                    if (h != null && h != entity)
                    {
                        results.add(new ValidationMessage(this, "connector",
                                "multiple handler keys for " + key + " found : " + entity + " and " + h,
                                ValidationMessage.Severity.MEDIUM));
                    }
                }
            }
        }
    }

    /**
     * Drains the queue until it is empty. Each raw telegram is handled on its own: a failed
     * unmarshal, a missing handler or a failed syntax check is logged and the loop continues.
     * Accepted telegrams are passed to core.addEvent as a TelegramEvent stamped with core.now(),
     * so the handler entity processes them through that event rather than here.
     */
    @Override
    public void onNotify()
    {
        PCXTelegram   pcxTelegram;
        Entity entity;
        TelegramEvent event;
        while (!telegrams.isEmpty())
        {
            final PCXRawTelegram rawTelegram = telegrams.poll();
            try
            {
                pcxTelegram = PCXTelegramBinder.getInstance().unmarshal (rawTelegram.getMessage());
                // Type and id come from the raw wrapper. The id selects the handler below, and
                // sendTelegram uses the same two values to pick a channel.
                pcxTelegram.setPcxConnectionType (rawTelegram.getPcxConnectionType());
                pcxTelegram.setConnectionId (rawTelegram.getConnectionId());
                entity = handlers.get(rawTelegram.getConnectionId());
                if (entity != null)
                {
                    if (TelegramValidation.syntaxCheck (pcxTelegram, entity))
                    {
                        event = new TelegramEvent();
                        event.setTime (core.now());
                        event.setEntity (entity);
                        event.setTelegram (pcxTelegram);
                        core.addEvent (event);
                    }
                    else
                    {
                        core.logError (this, "validation failed: " + pcxTelegram);
                    }
                }
                else
                {
                    core.logError (this, "handler not found for " + pcxTelegram);
                }
            }
            catch (final Exception e)
            {
                core.logError (this, "unable to unmarshall pcx raw telegram: " + rawTelegram, e);
            }
        }
    }

    @Override
    public void onDispose()
    {
        super.onDispose();
        disconnect();
    }

    public void connect()
    {
        connect(true);
    }

    /**
     * Every configured port is checked before any is opened, so one busy port stops the whole
     * connect before anything starts. The busy ports are logged and runtime mode is paused while
     * connectionsStarted stays false. A status port of 0 is not checked.
     */
    public synchronized void connect(boolean clearTelegrams)
    {
        if(connectionsStarted)
        {
            return;
        }

        if(clearTelegrams) {
            telegrams.clear();
        }

        List<Integer> portsNotFree = new LinkedList<>();
        for(ConnectorPCXConnection connection: getConnections())
        {
            if(!ConnectorUtils.isPortFree(connection.getCommandPort(), this))
            {
                portsNotFree.add(connection.getCommandPort());
            }
            if(connection.getStatusPort() > 0 && !ConnectorUtils.isPortFree(connection.getStatusPort(), this))
            {
                portsNotFree.add(connection.getStatusPort());
            }
        }

        if(!portsNotFree.isEmpty()) {
            core.logError(this, "the following ports are configured but not free! " + portsNotFree);
            Animation.pauseRuntimeMode();
            return;
        }
        // Set before the ports are opened, so if the block below throws the flag stays true and
        // later connect calls return early until disconnect resets it.
        connectionsStarted = true;

        try
        {
            // Connections that share a port are grouped so each distinct port gets one
            // PCXConnection serving all its ids. For example, A on command 5000/status 5001 and B
            // on command 5000/status 0 give commandPorts {5000:[A,B]} and statusPorts {5001:[A]}.
            Map<Integer, List<String>> commandPorts = new HashMap<>();
            Map<Integer, List<String>> statusPorts = new HashMap<>();

            for(ConnectorPCXConnection connection: getConnections())
            {
                int commandPort = connection.getCommandPort();
                int statusPort = connection.getStatusPort();

                List<String> pcxIds = commandPorts.get(commandPort);
                if(pcxIds == null)
                {
                    pcxIds = new ArrayList<>();
                    commandPorts.put(commandPort, pcxIds);
                }
                pcxIds.add(connection.getName());

                if(statusPort > 0)
                {
                    pcxIds = statusPorts.get(statusPort);
                    if(pcxIds == null)
                    {
                        pcxIds = new ArrayList<>();
                        statusPorts.put(statusPort, pcxIds);
                    }
                    pcxIds.add(connection.getName());
                    core.logInfo (this, "pcx connection " + connection.getName() + " at commandPort=" + commandPort + " and statusPort=" + statusPort + " created");
                }
                else
                {
                    core.logInfo (this, "pcx connection " + connection.getName() + " at commandPort=" + commandPort + " (without statusPort) created");
                }
            }

            for(int port: commandPorts.keySet())
            {
                PCXConnection conn = new PCXConnection(commandPorts.get(port), port, new SimpleProtocolDecoder(), PCXConnectionType.COMMAND, this);
                conn.start();
                // Every pcx id on the port maps to the same connection object, which is why
                // disconnect collects the values into a HashSet before shutting them down.
                commandPorts.get(port).forEach(pcxId -> commandChannels.put(pcxId, conn));
            }

            for(int port: statusPorts.keySet())
            {
                PCXConnection conn = new PCXConnection(statusPorts.get(port), port, new SimpleProtocolDecoder(), PCXConnectionType.STATUS, this);
                conn.start();
                statusPorts.get(port).forEach(pcxId -> statusChannels.put(pcxId, conn));
            }

        }
        catch (final Exception e)
        {
            core.logError (this, "unable to connect: " + e.toString(), e);
        }
    }

    public void disconnect()
    {
        disconnect(true);
    }

    /**
     * Each distinct connection is shut down once, then both maps are emptied, so sendTelegram and
     * the status queries find no channel. connectionsStarted is reset first, so connect can run
     * again even if a shutdown throws.
     */
    public synchronized void disconnect(boolean clearTelegrams)
    {
        // onPrepareToSaveState passes false here so that queued telegrams survive the save.
        if(clearTelegrams) {
            telegrams.clear();
        }
        connectionsStarted = false;

        try
        {
            for(PCXConnection commandChannel: new HashSet<>(commandChannels.values()))
            {
                commandChannel.shutdown();
            }

            for(PCXConnection statusChannel: new HashSet<>(statusChannels.values()))
            {
                statusChannel.shutdown();
            }

            commandChannels.clear();
            statusChannels.clear();

            core.logInfo (this, "disconnecting all pcx connections.");
        }
        catch (final Exception e)
        {
            core.logError (this, "unable to disconnect: " + e.toString(), e);
        }
    }

    /**
     * The channel is chosen by the telegram's connection type and looked up by its connection id.
     * False is returned with a log entry when no channel is registered (not connected or unknown
     * id), for any other type, or when sending throws. Command sends are logged with logSend;
     * status sends only when logSendOnStatusChannels is set.
     */
    public synchronized boolean sendTelegram(Entity sender, final PCXTelegram telegram)
    {
        try
        {
            core.logInfo (this, "sending pcx telegram for " + sender + ": " + telegram);

            if(telegram.getPcxConnectionType() == PCXConnectionType.COMMAND)
            {
                final PCXConnection connection = commandChannels.get(telegram.getConnectionId());
                if(connection == null)
                {
                    core.logWarn (this, "unable to send pcx telegram (command channel), no connection for " + telegram.getConnectionId() + ": " + telegram);
                    return false;
                }

                connection.sendMessage(telegram);
                core.logSend (telegram);
                return true;
            }
            else if(telegram.getPcxConnectionType() == PCXConnectionType.STATUS)
            {
                final PCXConnection connection = statusChannels.get(telegram.getConnectionId());
                if(connection == null)
                {
                    core.logWarn (this, "unable to send pcx telegram  (status channel), no connection for " + telegram.getConnectionId() + ": " + telegram);
                    return false;
                }

                connection.sendMessage(telegram);
                if(logSendOnStatusChannels) {
                    core.logSend(telegram);
                }
                return true;
            }
            else
            {
                core.logError (this, "unable to send pcx telegram, invalid connection type: " + telegram);
                return false;
            }
        }
        catch (final Exception e)
        {
            core.logError (this, "unable to send pcx telegram " + telegram, e);
            return false;
        }
    }

    /**
     * Marshals a telegram object back to text and queues it like a received message, so it goes
     * through the same unmarshal, handler lookup and syntax check in onNotify.
     */
    public synchronized void receiveTelegram(PCXTelegram telegram)
    {
        try
        {
            String message = PCXTelegramBinder.getInstance().marshal(telegram);
            final PCXRawTelegram rawTelegram = new PCXRawTelegram(telegram.getPcxConnectionType(), telegram.getConnectionId(), message);
            core.logInfo (this, "receiving pcx telegram " + telegram.toString() + ": " + message);
            core.logReceive (rawTelegram);
            telegrams.add (rawTelegram);
        }
        catch (final Exception e)
        {
            core.logError (this, "unable to receive pcx telegram: " + telegram, e);
        }
    }

    /**
     * Receiver interface method; connect hands this entity to every PCXConnection as the receiver.
     * It only logs and queues, and processing is left to onNotify.
     */
    @Override
    public synchronized void receiveTelegram(String message, String connectionId, PCXConnectionType type)
    {
        try
        {
            final PCXRawTelegram rawTelegram = new PCXRawTelegram(type, connectionId, message);
            core.logInfo (this, "receiving pcx telegram " + type.toString() + ": " + message);
            core.logReceive (rawTelegram);
            telegrams.add (rawTelegram);
        }
        catch (final Exception e)
        {
            core.logError (this, "unable to receive pcx telegram: " + message, e);
        }
    }

    /**
     * @return true if any pcx client is connected on command channel
     */
    public synchronized boolean isCommandChannelConnected(final String pcxId) {
        try
        {
            // Looks at all client channels of the connection, which is shared by every pcx id on
            // the same port; one connected channel is enough. Any exception, such as the null map
            // before onReset, yields false.
            PCXConnection connection = commandChannels.get(pcxId);
            if (connection != null) {
                for (SocketChannel channel: connection.getClientChannels()) {
                    if (channel != null && channel.isConnected()) {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean hasStatusChannel(String pcxId)
    {
        // True only while started with a nonzero status port for this id, since connect registers
        // status channels only then and disconnect clears them.
        return statusChannels.get(pcxId) != null;
    }

    /**
     * @return true if any pcx client is connected on status channel
     */
    public synchronized boolean isStatusChannelConnected(final String pcxId) {
        try
        {
            PCXConnection connection = statusChannels.get(pcxId);
            if (connection != null) {
                for (SocketChannel channel: connection.getClientChannels()) {
                    if (channel != null && channel.isConnected()) {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean isAllConnected()
    {
        // An empty connection list gives true. A connection without a status port only needs a
        // connected command client.
        for(ConnectorPCXConnection connection: getConnections())
        {
            if(!isCommandChannelConnected(connection.getName()))
            {
                return false;
            }

            if(hasStatusChannel(connection.getName()) && !isStatusChannelConnected(connection.getName()))
            {
                return false;
            }
        }

        return true;
    }

    public boolean hasConnection(String name)
    {
        // Matches by substring, so name "A" is found in a connection named "AB".
        for(ConnectorPCXConnection connection: this.connections)
        {
            if(connection.getName().contains(name))
            {
                return true;
            }
        }
        return false;
    }

    public List<String> getConnectedIps(String name) {
        // Collects remote addresses from the command port's clients, then from the status port's.
        // Every "/" is removed, so "/ip:port" becomes "ip:port". An exception stops the
        // collection, and the addresses found so far are returned.
        List<String> connectedIps = new ArrayList<>();

        try
        {
            PCXConnection connection = commandChannels.get(name);
            if (connection != null) {
                for (SocketChannel channel: connection.getClientChannels()) {
                    if (channel != null) {
                        SocketAddress address = channel.getRemoteAddress();
                        if (address != null) {
                            connectedIps.add(address.toString().replace("/", ""));
                        }
                    }
                }
            }

            connection = statusChannels.get(name);
            if (connection != null) {
                for (SocketChannel channel: connection.getClientChannels()) {
                    if (channel != null) {
                        SocketAddress address = channel.getRemoteAddress();
                        if (address != null) {
                            connectedIps.add(address.toString().replace("/", ""));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return connectedIps;
    }

    @Override
    public Color getBackgroundColor()
    {
        // isAllConnected is only evaluated once connections are started. The fill shows colour 2
        // when every configured id has its clients, colour 1 when ports are open but a client is
        // missing, and the entity's normal colour otherwise.
        if (isConnectionsStarted() && isAllConnected())
        {
            return core.entityOccupiedColor2; // all clients are connected
        }
        if (isConnectionsStarted())
        {
            return core.entityOccupiedColor1; // connections are running
        }
        return super.getBackgroundColor();
    }

    public boolean isAutoConnect()
    {
        return autoConnect;
    }

    public void setAutoConnect (final boolean autoConnect)
    {
        this.autoConnect = autoConnect;
    }

    public List<ConnectorPCXConnection> getConnections() {
        return connections;
    }

    public void setConnections(List<ConnectorPCXConnection> connections) {
        this.connections = connections;
    }

    public LinkedBlockingQueue<PCXRawTelegram> getTelegrams() {
        return telegrams;
    }

    public void setTelegrams(LinkedBlockingQueue<PCXRawTelegram> telegrams) {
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

    /**
     * Changing this flag directly opens or closes no ports; connect only checks it to return
     * early, so setting it to true makes connect do nothing.
     */
    public void setConnectionsStarted(boolean connectionsStarted) {
        this.connectionsStarted = connectionsStarted;
    }

    public Map<String, PCXConnection> getCommandChannels() {
        return commandChannels;
    }

    /**
     * Replaces the map that disconnect shuts down and sendTelegram looks up; connections held only
     * by a replaced map are no longer reached by either.
     */
    public void setCommandChannels(Map<String, PCXConnection> commandChannels) {
        this.commandChannels = commandChannels;
    }

    public Map<String, PCXConnection> getStatusChannels() {
        return statusChannels;
    }

    public void setStatusChannels(Map<String, PCXConnection> statusChannels) {
        this.statusChannels = statusChannels;
    }

    public boolean isLogSendOnStatusChannels() {
        return logSendOnStatusChannels;
    }

    public void setLogSendOnStatusChannels(boolean logSendOnStatusChannels) {
        this.logSendOnStatusChannels = logSendOnStatusChannels;
    }
}
