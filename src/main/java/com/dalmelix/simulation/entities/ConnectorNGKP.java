/*
 * Bridges the simulation to NGKP and NGKP-plus socket links built on the WaSoc library, turning
 * outbound NGKPTelegram objects into hex payloads and inbound payloads back into typed telegrams.
 * Settings go to the property editor in onAttributesChanged and come back in onPropertiesChanged.
 * connect opens one sender and one receiver WaSoc link per ConnectorNGKPConnection, and disconnect
 * closes them. Inbound data runs handleTelegram, then decodeTelegram and getTelegram, then
 * receiveTelegram into the telegrams queue, which onNotify later drains into TelegramEvents for
 * the entity chosen by getTelegramReceiver. The queue and the two handler maps are created in
 * onReset, so they are null until it has run.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.raltaro.wasoc.WaSoc;
import com.raltaro.wasoc.api.WaSocConnection;
import com.raltaro.wasoc.api.WaSocConnectionObserver;
import com.raltaro.wasoc.api.WaSocConnectionRegistry;
import com.raltaro.wasoc.api.WaSocTelegramHandler;
import com.raltaro.wasoc.api.cfg.Ngkp2ConnectionCfg;
import com.raltaro.wasoc.api.cfg.NgkpConnectionCfg;
import com.raltaro.wasoc.api.cfg.NgkpPlusConnectionCfg;
import com.raltaro.wasoc.api.executor.WaSocThreadPoolExecutorFactory;
import com.raltaro.wasoc.api.telegram.InboundTelegram;
import com.raltaro.wasoc.api.telegram.OutboundTelegram;
import com.raltaro.wasoc.api.util.ByteUtilities;
import com.raltaro.wasoc.internal.executor.WaSocDefaultExecutorFactory;
import com.raltaro.wasoc.internal.nio.NioSocketConnection;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.ConnectorNGKPRuntimeDialog;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.PojoListProperty;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TelegramEvent;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.properties.PropertyJsonFilter;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.TelegramValidation;
import com.dalmelix.simulation.telegrams.adapter.SCSTT1010Version0Adapter;
import com.dalmelix.simulation.telegrams.adapter.SCSTT10Adapter;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT0750;
import com.dalmelix.simulation.telegrams.ngkp.TT0751;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0817;
import com.dalmelix.simulation.telegrams.ngkp.TT0819;
import com.dalmelix.simulation.telegrams.ngkp.TT0830;
import com.dalmelix.simulation.telegrams.ngkp.TT0833;
import com.dalmelix.simulation.telegrams.ngkp.TT0839;
import com.dalmelix.simulation.telegrams.ngkp.TT1030Version0StatusRequest;
import com.dalmelix.simulation.telegrams.ngkp.TT110;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1216;
import com.dalmelix.simulation.telegrams.ngkp.TT1217Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1240Topic12OSControlSettings;
import com.dalmelix.simulation.telegrams.ngkp.TT1240Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1243Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1250Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1253Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1010;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1020;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype1040;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2010;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2020;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype2040;
import com.dalmelix.simulation.telegrams.ngkp.TT1411Subtype4010;
import com.dalmelix.simulation.telegrams.ngkp.TT1413Subtype1020;
import com.dalmelix.simulation.telegrams.ngkp.TT1413Subtype2020;
import com.dalmelix.simulation.telegrams.ngkp.TT1415Subtype1010;
import com.dalmelix.simulation.telegrams.ngkp.TT1415Version3;
import com.dalmelix.simulation.telegrams.ngkp.TT1419;
import com.dalmelix.simulation.telegrams.ngkp.TT1430Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1430Version2;
import com.dalmelix.simulation.telegrams.ngkp.TT1430Version2Topic22;
import com.dalmelix.simulation.telegrams.ngkp.TT1430Version3;
import com.dalmelix.simulation.telegrams.ngkp.TT1430Version3Topic22;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version2;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version3;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype1;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype11;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype3;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype5;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype7;
import com.dalmelix.simulation.telegrams.ngkp.TT1518Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1519Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1530Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1533Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1611Subtype1010Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1630Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1636Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT19;
import com.dalmelix.simulation.telegrams.ngkp.TT1911;
import com.dalmelix.simulation.telegrams.ngkp.TT2310;
import com.dalmelix.simulation.telegrams.ngkp.TT2311;
import com.dalmelix.simulation.telegrams.ngkp.TT2330;
import com.dalmelix.simulation.telegrams.ngkp.TT2337;
import com.dalmelix.simulation.telegrams.ngkp.TT2510;
import com.dalmelix.simulation.telegrams.ngkp.TT2530Version0;
import com.dalmelix.simulation.telegrams.ngkp.TT2531Version0;
import com.dalmelix.simulation.telegrams.ngkp.TT30;
import com.dalmelix.simulation.telegrams.ngkp.TT31;
import com.dalmelix.simulation.telegrams.ngkp.TT33;
import com.dalmelix.simulation.telegrams.ngkp.TT34;
import com.dalmelix.simulation.telegrams.ngkp.TT35;
import com.dalmelix.simulation.telegrams.ngkp.TT39;
import com.dalmelix.simulation.telegrams.ngkp.TT7010;
import com.dalmelix.simulation.telegrams.ngkp.TT7011;
import com.dalmelix.simulation.telegrams.ngkp.TT7030;
import com.dalmelix.simulation.telegrams.ngkp.TT7031;
import com.dalmelix.simulation.telegrams.ngkp.TT7032;
import com.dalmelix.simulation.telegrams.ngkp.TT7033;
import com.dalmelix.simulation.telegrams.ngkp.TT7034;
import com.dalmelix.simulation.telegrams.ngkp.TT7035;
import com.dalmelix.simulation.telegrams.ngkp.TT7036;
import com.dalmelix.simulation.telegrams.ngkp.TT7037;
import com.dalmelix.simulation.telegrams.ngkp.TT9001;
import com.dalmelix.simulation.utils.ConnectorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Serialized through the "EntityFilter" Jackson filter. As a WaSocTelegramHandler it receives,
 * through handleTelegram, the payloads of every receiver-side link that connect registers with
 * this object as handler.
 */
@JsonFilter("EntityFilter")
public class ConnectorNGKP extends Entity implements WaSocTelegramHandler {

    private static final long serialVersionUID = 1L;

    @PropertyTooltip("start the connections automatically when entering runtime mode?")
    protected boolean autoConnect;
    @PropertyTooltip("start connecions in client mode (as opposed to server mode)?<br>Usually false")
    protected boolean clientMode;

    /**
     * Serialized and exported only while isManualConfigure is true, that is while autoConfigure is
     * not TRUE; onPropertiesChanged empties this list whenever autoConfigure is on. connect turns
     * each entry into one sender and one receiver socket configuration.
     */
    @AntSimSocConfig(exportDecider="isManualConfigure")
    @PropertyJsonFilter(serializeIf="isManualConfigure")
    @PropertyTooltip("manual configuration for NGKP connections.<br>Recommend enabling <b>autoConfigure</b> to avoid manual configuration")
    protected java.util.List <ConnectorNGKPConnection>connections;
    /**
     * Copied into every WaSoc configuration built by createNgkp2Connection and
     * createNgkpPlusConnection; onLoad replaces a loaded 0 with the constructor default 10000.
     */
    @PropertyTooltip("NGKP protocol acknowledge timeout")
    protected long acknowledgeTimeout;
    /**
     * Copied into every WaSoc configuration; onLoad replaces a loaded 0 with 30000.
     */
    @PropertyTooltip("NGKP protocol alive telegram timeout")
    protected long aliveTelegramRate;
    /**
     * Used only for client-side configurations; server sockets get 0 instead. onLoad replaces a
     * loaded 0 with 90000.
     */
    @PropertyTooltip("NGKP protocol disconnect idle timeout")
    protected long disconnectIdleTime;
    /**
     * A Boolean, so null means unset: onLoad turns null into false, onAttributesChanged turns null
     * into true, and isAutoConfigure reads null as false.
     */
    @PropertyTooltip("set to true for automatic configuration of NGKP connections")
    protected Boolean autoConfigure;
    /**
     * Offered to the editor with an allowed-values provider keyed "mfsServiceName"; this class
     * only stores it and passes it through properties.
     */
    @PropertyTooltip("optionally with autoConfigure: only auto-configure devices with matching mfsServiceName")
    protected String mfsServiceName;
    /**
     * Comma-separated single ports and "start-end" spans, parsed by initShuttlePorts; a null or
     * empty value leaves shuttlePorts empty and turns off dynamic port assignment in connect.
     */
    @PropertyTooltip("port number range for dynamically allocated ports for cuby and flexi-shuttle")
    protected String shuttlePortRange;
    
    /**
     * Filled by receiveTelegram from WaSoc threads and drained by onNotify on the simulation side;
     * a blocking queue lets both sides touch it without extra locking.
     */
    @RuntimeState
    protected transient LinkedBlockingQueue<NGKPTelegram> telegrams;

    /**
     * Keys are receiver connection names taken from IConnectorNGKPPartner entities, filled only
     * while autoConfigure is on; getTelegramReceiver checks this map first.
     */
    protected transient Map<String, Entity> connectionReceiverNameHandlerMap;
    /**
     * Keys are numeric telegram handler ids as strings; this is the fallback lookup in
     * getTelegramReceiver and the duplicate check in onValidate.
     */
    protected transient Map<String, Entity> receiverIdHandlerMap;

    /**
     * Set by connect and cleared by disconnect; triggerConnectionEvent fires triggers only while
     * it is true, and save/restore use it to reconnect after a restore.
     */
    protected transient boolean connectionsStarted;

    /**
     * Created in connect and set to null in disconnect; connect stops an old factory before it
     * replaces it.
     */
    protected transient WaSocDefaultExecutorFactory executorFactory;
    /**
     * Null outside an active connect, and then isConnected and getConnectedIp report nothing and
     * sendTelegram fails.
     */
    protected transient WaSocConnectionRegistry connectionRegistry;
    /**
     * A TreeSet, so freePortIterator hands out candidate ports in ascending order.
     */
    protected transient Set<Integer> shuttlePorts;
    /**
     * Port to owner map: initShuttlePorts stores connection names, getFreeShuttlePort stores
     * entity ids; a port present here is not given to another shuttle.
     */
    protected transient Map<Integer, String> configuredPorts;
    /**
     * One cursor over shuttlePorts per initShuttlePorts call and shared by every
     * getFreeShuttlePort call after it, so each candidate port is offered at most once per
     * connect.
     */
    protected transient Iterator<Integer> freePortIterator;

    /**
     * Single-thread executor that runs checkConnectedInfoById every five seconds while connections
     * are started.
     */
    private transient ScheduledThreadPoolExecutor scheduler;
    /**
     * Last known combined state per connection, seeded false in connect and updated by
     * triggerConnectionEvent and the periodic check; isAllConnected reads it. A ConcurrentHashMap
     * because WaSoc callbacks and the scheduler thread both write to it.
     */
    private transient Map<ConnectorNGKPConnection, Boolean> connectedInfoById;
    /**
     * Transient per-instance flag so the autoConfigure warning text in the editing hint is
     * returned only once.
     */
    private transient boolean shownHint;

    /**
     * Defaults for a new instance: a 1x1x1 opaque entity, no auto-connect, server mode and an
     * empty connection list.
     */
    public ConnectorNGKP() {
        this.sizex = 1;
        this.sizey = 1;
        this.sizez = 1;

        this.transparent = false;

        autoConnect = false;
        clientMode = false;

        connections = new LinkedList<ConnectorNGKPConnection>();
        connectionsStarted = false;

        // The same defaults that onLoad restores when a loaded value is 0.
        acknowledgeTimeout = 10000;
        aliveTelegramRate = 30000;
        disconnectIdleTime = 90000;
        
        // initShuttlePorts treats the end of a span as exclusive, so this default yields ports
        // 50001 through 59998.
        shuttlePortRange = "50001-59999";
    }

    /**
     * After loading, zero timeouts count as unset and get the constructor defaults back, and a
     * missing autoConfigure becomes false.
     */
    public void onLoad() {
        super.onLoad();

        if(acknowledgeTimeout == 0) {
            acknowledgeTimeout = 10000;
        }

        if(aliveTelegramRate == 0) {
            aliveTelegramRate = 30000;
        }

        if(disconnectIdleTime == 0) {
            disconnectIdleTime = 90000;
        }
        
        if(autoConfigure == null) {
            autoConfigure = false;
        }
    }

    /**
     * Publishes every setting as an editor property in the "Connector" group and adds the
     * connections table with its editing hint.
     */
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setBooleanProperty("autoConnect", autoConnect, "Connector");
        setBooleanProperty("clientMode", clientMode, "Connector");
        // Unlike onLoad, a still-null autoConfigure becomes true here, before it is published.
        if(autoConfigure==null)autoConfigure = true;
        setBooleanProperty("autoConfigure", autoConfigure, "Connector");
        setStringProperty("mfsServiceName", mfsServiceName, PropertyEvaluator.getStringAllowedValuesProvider("mfsServiceName"), true, true, "Connector");

        if(this.connections == null) {
            this.connections = new LinkedList<ConnectorNGKPConnection>();
        }

        // The table editor builds ConnectorNGKPConnection rows; the hint below reacts to the
        // autoConfigure value currently shown in the same property table.
        PojoListProperty <ConnectorNGKPConnection>listProperty =
            createPojoListProperty(ConnectorNGKPConnection.class);

        // With autoConfigure true, the first call returns the warning text and sets shownHint;
        // later calls relabel the property key and return null, which means no hint.
        listProperty.setEditingHint((table, property) -> {
            if(Boolean.valueOf(table.getPropertyValueForKey("autoConfigure"))) {
                if(!shownHint) {
                    shownHint = true;
                    return
                        "Note: autoConfigure is enabled which means that any manual editing" + 
                        "<br>of connections may be overwritten again later!";
                }
                property.setKey("connections [autoConfigure enabled]");
            }
            return null;
        });

        setListProperty("connections", connections, "Connector", listProperty);
        setLongProperty("acknowledgeTimeout", acknowledgeTimeout, "Connector");
        setLongProperty("aliveTelegramRate", aliveTelegramRate, "Connector");
        setLongProperty("disconnectIdleTime", disconnectIdleTime, "Connector");
        setStringProperty("shuttlePortRange", shuttlePortRange, "Connector");
    }

    /**
     * Reads the editor values back into the fields; the list read here replaces the connections
     * field.
     */
    public void onPropertiesChanged() {
        this.autoConnect = getBooleanProperty("autoConnect");
        this.clientMode = getBooleanProperty("clientMode");
        this.autoConfigure = getBooleanProperty("autoConfigure");
        this.mfsServiceName = getStringProperty("mfsServiceName");
        this.connections = getListProperty("connections", ConnectorNGKPConnection.class);
        this.acknowledgeTimeout = getLongProperty("acknowledgeTimeout");
        this.aliveTelegramRate = getLongProperty("aliveTelegramRate");
        this.disconnectIdleTime = getLongProperty("disconnectIdleTime");
        this.shuttlePortRange = getStringProperty("shuttlePortRange");
        // With autoConfigure on, the manual entries just read back are dropped, before the
        // superclass handles the change.
        if (autoConfigure) {
            connections.clear();
        }
        super.onPropertiesChanged();
    }

    /**
     * Order matters: with autoConfigure on, the connection list is first pushed back into the
     * editor property, then autoConnect opens the links.
     */
    @Override
    public void onEnterRuntimeMode() {
        super.onEnterRuntimeMode();
        if (this.autoConfigure) {
            updateConnections(); 
        }
        if(this.autoConnect) {
            connect();
        }
    }

    /**
     * Disconnects and clears the queue, then republishes the attributes so the editor shows values
     * changed at runtime, such as ports moved by checkAndAssignDynamicShuttlePorts.
     */
    public void onExitRuntimeMode() {
        super.onExitRuntimeMode();
        disconnect();
        this.onAttributesChanged();
    }

    /**
     * Only a started connector acts here: it disconnects but keeps the queued telegrams, and
     * records connectionsStarted in the saved state so onRestoreState can reconnect.
     */
    public void onPrepareToSaveState(RuntimeStateMap<Entity> state) {
        super.onPrepareToSaveState(state);
        if(this.connectionsStarted) {
            disconnect(false);
            state.put("connectionsStarted", true);
        }
    }

    /**
     * Reconnects without clearing the queue, but only if the saved state holds connectionsStarted
     * TRUE and connections are not already running.
     */
    @Override
    public void onRestoreState(RuntimeStateMap<Entity> state) {
        super.onRestoreState(state);
        if(!this.connectionsStarted) {
            if(Boolean.TRUE.equals(state.get("connectionsStarted"))) {
                connect(false);
            }
        }
    }

    /**
     * The clone gets its own LinkedList holding the same ConnectorNGKPConnection objects, so
     * adding or removing entries does not affect the original but editing one does. Any failure is
     * logged and null is returned.
     */
    public Object clone() {
        try {
            ConnectorNGKP entity = (ConnectorNGKP)super.clone();

            entity.connections = new LinkedList<ConnectorNGKPConnection>(connections);
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }

        return null;
    }

    /**
     * Rebuilds the candidate port set from shuttlePortRange and marks every port already used by a
     * connection. Example: "50001-50003,50010" gives {50001, 50002, 50010}. A malformed entry such
     * as "50001 - 50003" throws NumberFormatException, which leaves connect before its try block.
     */
    private void initShuttlePorts() {
        if (shuttlePorts == null) {
            shuttlePorts = new TreeSet<Integer>();
            configuredPorts = new HashMap<Integer, String>();
        }
        // Both collections are cleared on each call so assignments from an earlier connect do not
        // carry over.
        shuttlePorts.clear();
        configuredPorts.clear();
        if (shuttlePortRange!=null && !shuttlePortRange.isEmpty()) {
            String [] portInfos = shuttlePortRange.split(",");
            for (String portInfo:portInfos) {
                if (portInfo.contains("-")) {
                    String [] startStop = portInfo.split("-");
                    int start = Integer.parseInt(startStop[0]);
                    int end = Integer.parseInt(startStop[1]);
                    // The loop stops before end, so the upper bound of a span is not included.
                    for (int i=start; i<end; i++) {
                        shuttlePorts.add(i);
                    }
                }
                else {
                    shuttlePorts.add(Integer.valueOf(portInfo));
                }
            }
        }

        // Every receiver and sender port of the current list is claimed by its connection name;
        // when two connections share a port, the later one in the list is recorded.
        if (connections != null) {
            for (ConnectorNGKPConnection aConnection:connections) {
                configuredPorts.put(aConnection.getReceiverPort(), aConnection.getName());
                configuredPorts.put(aConnection.getSenderPort(), aConnection.getName());
            }
        }
        logDebug(configuredPorts.size() + " configured ports");
        // A fresh cursor for this connect; getFreeShuttlePort moves it forward and never rewinds
        // it.
        freePortIterator = shuttlePorts.iterator();
    }

    /**
     * For each connection whose partner supports dynamic port assignment, keeps or replaces both
     * ports through getFreeShuttlePort and tells the partner about any change. If anything moved,
     * the editor property is refreshed once at the end.
     */
    protected void checkAndAssignDynamicShuttlePorts() {
        boolean changed = false;
        for (ConnectorNGKPConnection connection : connections) {
            if (connection.getPartner() instanceof IDynamicNGKPPortAssignment) {
                IDynamicNGKPPortAssignment shuttle = (IDynamicNGKPPortAssignment)connection.getPartner();
                core.logDebug(this, "checkAndAssignDynamicShuttlePorts for " + shuttle);
                // The receiver port is resolved before the sender port, and both calls advance the
                // shared freePortIterator, so a shuttle needing two new ports gets two ascending
                // candidates.
                int receiverPort = getFreeShuttlePort(connection.getReceiverPort(), (Entity)shuttle);
                int senderPort = getFreeShuttlePort(connection.getSenderPort(), (Entity)shuttle);
                // The setters and onConnectionPortAssigment run only when at least one port really
                // changed, which keeps unchanged shuttles from being notified again.
                if (receiverPort != connection.getReceiverPort() || senderPort != connection.getSenderPort()) {
                    connection.setReceiverPort(receiverPort);
                    connection.setSenderPort(senderPort);
                    shuttle.onConnectionPortAssigment(connection);
                    changed = true;
                }
            }
        }
        if (changed) {
            updateConnections();
        }
    }

    @Override
    public String getCategory() {
        return "Connector";
    }

    /**
     * Gives runtime a new empty queue, rebuilds both handler maps from the current entities and
     * registers this connector through core.addNotifier.
     */
    @Override
    public void onReset() {
        super.onReset();

        // A new queue rather than clear(), so a reset drops every telegram received before it.
        this.telegrams = new LinkedBlockingQueue<NGKPTelegram>();
        initHandlers();
        
        core.addNotifier(this);
    }

    /**
     * Registers one entity as a telegram target. With autoConfigure, each receiver name of a
     * partner's NGKP connections maps to that partner. Separately, any entity whose handler id is
     * numeric is stored under that id; for a repeated name or id the last entity registered wins.
     */
    public void initHandler(Entity e) {
        if (autoConfigure && e instanceof IConnectorNGKPPartner) {
            IConnectorNGKPPartner partner = (IConnectorNGKPPartner)e;
            for(ConnectorNGKPConnection connection : partner.getNGKPConnections()) {
                connectionReceiverNameHandlerMap.put(connection.getReceiverName(), e);
            }
        }
        String key = e.getTelegramHandlerId();
        // StringUtils.isNumeric accepts only digits: "12" is registered, "A12" or "" is not.
        if(key != null && StringUtils.isNumeric(key)) {
            receiverIdHandlerMap.put(key, e);
        }
    }

    /**
     * Replaces both maps before filling them, so entities removed since the last reset are no
     * longer targets.
     */
    public void initHandlers() {
        connectionReceiverNameHandlerMap = new HashMap<String, Entity>();
        receiverIdHandlerMap = new HashMap<String, Entity>();

        for(Entity entity : core.getEntities()) {
            initHandler(entity);
        }
    }

    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new ConnectorNGKPRuntimeDialog(parent);
    }

    /**
     * Fills the footprint when opaque, outlines it, draws an inset second outline and, when the
     * viewport shows details, an "NGKP" label.
     */
    public void onDraw(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);

        if(!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        // Moves the four corners 2 pixels inward, assuming they run top-left, top-right,
        // bottom-right, bottom-left in screen coordinates, to draw the inner frame.
        xpointsi[0] += 2;
        ypointsi[0] += 2;
        xpointsi[1] -= 2;
        ypointsi[1] += 2;
        xpointsi[2] -= 2;
        ypointsi[2] -= 2;
        xpointsi[3] += 2;
        ypointsi[3] -= 2;
        g.drawPolygon(xpointsi, ypointsi, 4);

        if(viewport.showDetails(core)) {
            // The label is placed just above the inset corner 3, the bottom-left one.
            g.drawString("NGKP", xpointsi[3] + 4, ypointsi[3] - 5);
        }
    }

    /**
     * Reads the handler maps and the queue, so it depends on onReset having created them.
     */
    public String getToolTip() {
        return super.getToolTip() + 
            "<br>connections=" + connections.size() +
            "<br>handlers(id)=" + receiverIdHandlerMap.size() +
            "<br>handlers(conn-name)=" + connectionReceiverNameHandlerMap.size() +
            "<br>telegrams=" + telegrams.size();
    }

    /**
     * Runs its checks only for this exact class, not for subclasses: duplicate autoConfigure
     * connectors, duplicate handler ids and ports shared between connections.
     */
    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);

        if(this.getClass().equals(ConnectorNGKP.class)) {
            for(Entity entity : core.getEntities()) {
                // Each other autoConfigure connector adds one message, so with three such
                // connectors each reports two.
                if(entity != this && this.isAutoConfigure() && entity.getClass().equals(ConnectorNGKP.class)) {
                    if (((ConnectorNGKP)entity).isAutoConfigure()) {
                        results.add(new ValidationMessage(this, "connector",
                            "more than one autoConfigure NGKP connector found", ValidationMessage.Severity.MEDIUM));
                    }
                }

                // The map keeps only the last entity per id and holds numeric ids only, so a clash
                // is reported when a different entity has the same numeric id; non-numeric ids are
                // never flagged.
                if (!(entity instanceof IConnectorNGKPPartner)) {
                    String key = entity.getTelegramHandlerId();
                    if (key!=null) {
                        Entity other = receiverIdHandlerMap.get(key);
                        if (other!=null && other!=entity) {
                            results.add(new ValidationMessage(this, "connector",
                                "multiple entities for handler key " + key + " found: " + entity + " and " + other, ValidationMessage.Severity.HIGH));
                        }
                    }
                }
            }
            // Reports each port that getPortUsageMap lists for more than one connection name.
            if (connections != null) {
                getPortUsageMap().entrySet().forEach(entry -> {
                    if (entry.getValue().size() > 1) {
                        results.add(new ValidationMessage(this, "connector",
                            "port " + entry.getKey() + " configured for multiple connections: " + entry.getValue(), ValidationMessage.Severity.HIGH));
                    }
                });
            }
        }
    }

    /**
     * Maps each port to the names of the connections that use it. Example: A with receiver 50001
     * and sender 50002, and B with receiver 50002, gives {50001:[A], 50002:[A, B]}. A connection
     * whose two ports are equal lists its own name twice and so counts as a conflict.
     */
    public Map<Integer, List<String>> getPortUsageMap() {
        Map<Integer, List<String>> ports = new HashMap<Integer, List<String>>();
        connections.forEach(connection -> {
            Arrays.asList(connection.getReceiverPort(), connection.getSenderPort()).forEach(port -> {
                List<String> list = ports.get(port);
                if (list==null) {
                    list = new ArrayList<String>();
                    ports.put(port, list);
                }
                list.add(connection.getName());
            });
        });
        return ports;
    }

    /**
     * Looks up the connection-name map first and falls back to the numeric id map. A null name
     * goes straight to the id lookup, and null is returned when neither map has a match.
     */
    public Entity getTelegramReceiver(String connectionName, int receiverId) {
        Entity entity = null;

        if(connectionName != null) {
            entity = connectionReceiverNameHandlerMap.get(connectionName);
        }
        if(entity == null) {
            entity = receiverIdHandlerMap.get(Integer.toString(receiverId));
        }
        return entity;
    }

    /**
     * Turns each queued telegram into a TelegramEvent at the current simulation time for its
     * resolved receiver. Telegrams with no receiver or a failed syntax check are logged and
     * dropped.
     */
    @Override
    public void onNotify() {
        // WaSoc threads may add telegrams while this loop runs; such telegrams are drained in the
        // same pass.
        while(!telegrams.isEmpty()) {
            NGKPTelegram telegram = telegrams.poll();
            Entity entity = getTelegramReceiver(telegram.getConnectionName(), telegram.getReceiverID());
            if(entity != null) {
                if (TelegramValidation.syntaxCheck(telegram, entity)) {
                    TelegramEvent event = new TelegramEvent();
                    event.setTime(core.now());
                    event.setEntity(entity);
                    event.setTelegram(telegram);
                    core.addEvent(event);
                }
                else {
                    core.logError(this, "syntax validation failed: " + telegram);
                }
            }
            else {
                core.logError(this, "handler not found for " + telegram);
            }
        }
    }

    /**
     * Closes all links and clears the queue when the entity is disposed.
     */
    @Override
    public void onDispose() {
        super.onDispose();
        disconnect();
    }

    /**
     * Removes every queued telegram of the given type and returns how many were taken out. The
     * matches are collected first and then removed, so the queue is not changed while it is being
     * iterated.
     */
    public synchronized int remove(int telegramType) {
        Set<NGKPTelegram> toRemove = new HashSet<NGKPTelegram>();

        for(NGKPTelegram telegram : this.telegrams) {
            if(telegram.getTelegramType() == telegramType) {
                toRemove.add(telegram);
            }
        }
        this.telegrams.removeAll(toRemove);
        return toRemove.size();
    }

    /**
     * Only in server mode, checks that every configured sender and receiver port is free. It
     * returns false only when busy ports exist and an animation instance is running, after pausing
     * runtime mode; otherwise busy ports are just logged and true is returned.
     */
    public boolean checkFreePorts() {
        if(!clientMode) {
            // check free ports if running in server mode

            List<Integer> portsNotFree = new LinkedList<Integer>();

            for(ConnectorNGKPConnection connection : getConnections()) {
                if(!ConnectorUtils.isPortFree(connection.getSenderPort(), this))
                    portsNotFree.add(connection.getSenderPort());
                if(!ConnectorUtils.isPortFree(connection.getReceiverPort(), this))
                    portsNotFree.add(connection.getReceiverPort());
            }

            if(!portsNotFree.isEmpty()) {
                core.logError(this, "the following ports are configured but not free! " + portsNotFree);
                if(Animation.getCurrentInstance() != null) {
                    Animation.pauseRuntimeMode();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A connection counts as connected only when both its receiver and its sender link report
     * connected. Each change from the stored state is recorded and reported through onConnect or
     * onDisconnect with sender set to true.
     */
    public void checkConnectedInfoById() {
        if(connectedInfoById != null) {
            for (Map.Entry<ConnectorNGKPConnection, Boolean> entry : connectedInfoById.entrySet()) {
                ConnectorNGKPConnection connection = entry.getKey();
                boolean isConnected = isConnected(connection.getReceiverName()) && isConnected(connection.getSenderName());

                if (isConnected != entry.getValue()) {
                    connectedInfoById.put(connection, isConnected);
                    if (isConnected) {
                        onConnect(connection.getName(), true);
                    } else {
                        onDisconnect(connection.getName(), true);
                    }
                }
            }
        }
    }

    /**
     * Connects and discards any telegrams still queued.
     */
    public void connect() {
        connect(true);
    }

    /**
     * Sets up ports, checks them, stops links from an earlier connect, starts the five-second
     * state poll, then configures and starts two WaSoc links per connection.
     */
    public synchronized void connect(boolean clearTelegrams) {
        // Must come first: it creates shuttlePorts, which isAutoConfigureShuttlePorts reads.
        initShuttlePorts();
        if (isAutoConfigureShuttlePorts()) {
            checkAndAssignDynamicShuttlePorts();
        }

        if(clearTelegrams) {
            this.telegrams.clear();
        }

        // Returning here leaves connectionsStarted, the scheduler and any earlier executors as
        // they were.
        if(!checkFreePorts())
            return;

        // Shared ports are only logged here; the connect goes on.
        getPortUsageMap().entrySet().forEach(entry -> {
            if (entry.getValue().size() > 1) {
                logError("port " + entry.getKey() + " configured for multiple connections: " + entry.getValue());
            }
        });

        // Set before the links exist, so connect events raised while they are being built already
        // fire triggers.
        connectionsStarted = true;

        // release connections of a previous connect before creating new ones
        if (scheduler!=null)
            scheduler.shutdown();
        if(this.executorFactory != null) {
            this.executorFactory.stopAll();
            this.executorFactory.getExecutorService().shutdown();
        }

        // A new map, so state from an earlier connect cannot fire stale events.
        connectedInfoById = new ConcurrentHashMap<ConnectorNGKPConnection, Boolean>();

        scheduler = new ScheduledThreadPoolExecutor(1);

        Runnable connectionChecker = new Runnable() {
                @Override
                public void run() {
                    checkConnectedInfoById();
                }
            };

        // The first check runs 5 seconds after connect, then every 5 seconds until disconnect or
        // the next connect shuts the scheduler down.
        scheduler.scheduleAtFixedRate(connectionChecker, 5, 5, TimeUnit.SECONDS);

        try {
            executorFactory = (WaSocDefaultExecutorFactory) WaSoc.createDefaultExecutorFactory();
            connectionRegistry = WaSoc.createSocketConnectionRegistry(executorFactory);

            for(ConnectorNGKPConnection connection : getConnections()) {
                // Every connection starts as disconnected, so the first time both its links are
                // up, a state check or a monitor callback reports onConnect.
                connectedInfoById.put(connection, false);

                String senderIp = "localhost";
                try {
                    // An InetSocketAddress built from a port alone uses the wildcard address, and
                    // its host string is used here; an out-of-range port such as 70000 throws, and
                    // "localhost" is kept.
                    InetSocketAddress senderSocket = new InetSocketAddress(connection.getSenderPort());
                    senderIp = senderSocket.getAddress().getHostAddress();
                } catch (Exception e) {
                    core.logWarn(this, "unable to determine host address, using localhost");
                }

                String receiverIp = "localhost";
                try {
                    InetSocketAddress receiverSocket = new InetSocketAddress(connection.getReceiverPort());
                    receiverIp = receiverSocket.getAddress().getHostAddress();
                } catch (Exception e) {
                    core.logWarn(this, "unable to determine host address, using localhost");
                }

                // Both configurations of a connection get the same node and partner ids; they
                // differ only in name, address, port and the sendDirection flag.
                int nodeId = connection.getSenderId();
                int partnerId = connection.getReceiverId();
                NgkpConnectionCfg senderCfg;
                NgkpConnectionCfg receiverCfg;
                // A type equal to TYPE_NGKPPLUS selects NGKP-plus configurations; any other type
                // uses Ngkp2 configurations.
                if(connection.getType().equals(ConnectorNGKPConnection.TYPE_NGKPPLUS)) {
                    senderCfg = createNgkpPlusConnection(connection.getSenderName(), senderIp, connection.getSenderPort(), nodeId, partnerId, true, !clientMode);
                    receiverCfg = createNgkpPlusConnection(connection.getReceiverName(), receiverIp, connection.getReceiverPort(), nodeId, partnerId, false, !clientMode);
                } else {
                    senderCfg = createNgkp2Connection(connection.getSenderName(), senderIp, connection.getSenderPort(), nodeId, partnerId, true, !clientMode);
                    receiverCfg = createNgkp2Connection(connection.getReceiverName(), receiverIp, connection.getReceiverPort(), nodeId, partnerId, false, !clientMode);
                }

                // The sender link gets no telegram handler, so inbound payloads reach
                // handleTelegram only through receiver links. Both monitors carry the connection
                // name, and the flag tells sender from receiver.
                connectionRegistry.configureConnection(senderCfg, null, new ConnectorMonitor(connection.getName(), true));
                connectionRegistry.configureConnection(receiverCfg, this, new ConnectorMonitor(connection.getName(), false));

                core.logInfo(this, "ngkp connection " + connection.getName() + " at sender address + " +
                    senderIp + " and receiver address " + receiverIp + " at senderPort=" + connection.getSenderPort() + " and receiverPort=" + connection.getReceiverPort() + " created");
            }

            // Links start only after every connection is configured; an exception earlier in the
            // loop skips this call and is logged, while connectionsStarted stays true.
            executorFactory.startAll();
        } catch(Exception e) {
            core.logError(this, "unable to connect: " + e.toString(), e);
        }
    }

    /**
     * Forwards WaSoc link callbacks to this connector under the connection name, with an exception
     * handled the same way as a disconnect.
     */
    private class ConnectorMonitor implements WaSocConnectionObserver {
        private final String connectionName;
        private final boolean sender;

        private ConnectorMonitor(String name, boolean sender) {
            this.connectionName = name;
            this.sender = sender;
        }

        @Override
        public void onConnect() {
            ConnectorNGKP.this.onConnect(this.connectionName, this.sender);
        }

        @Override
        public void onDisconnect() {
            ConnectorNGKP.this.onDisconnect(this.connectionName, this.sender);
        }

        @Override
        public void onException(String paramString, Throwable paramThrowable) {
            ConnectorNGKP.this.onDisconnect(this.connectionName, this.sender);
        }
    }

    /**
     * Stores the new state for the named connection, then, while connections are started, adds a
     * pending trigger for the entity that owns it. A disconnect is ignored while the registry
     * still reports a live link under the connection's own name.
     */
    private void triggerConnectionEvent(String connectionName, boolean connect) {
        ConnectorNGKPConnection connection = null;

        // Only the first connection with the matching name is updated; an unknown name leaves the
        // map unchanged and continues with connection null.
        for(ConnectorNGKPConnection conn : getConnections()) {
            if(conn.getName().equals(connectionName)) {
                connectedInfoById.put(conn, connect);
                connection = conn;
                break;
            }
        }

        // ignore a disconnect while the connection is still alive
        if(!connect) {
            if(isConnected(connectionName)) {
                return;
            }
        }

        if(this.connectionsStarted) {
            Entity entity = null;

            if(connection != null) {
                // The connection's sender id is the fallback id, matching how TT9001 telegrams get
                // their receiver id in handleTelegram.
                entity = getTelegramReceiver(connection.getReceiverName(), connection.getSenderId());
            }

            // The owner lookup falls back to an entity whose id equals the connection name, then
            // to the receiver-name map under that same name; if nothing matches, no trigger is
            // raised.
            if(entity == null) {
                entity = core.getEntityById(connectionName);
            }
            
            if(entity == null) {
                entity = connectionReceiverNameHandlerMap.get(connectionName);
            }
            
            if(entity == null) {
                return;
            }

            // The entity is passed as both the trigger target and its source, so it re-evaluates
            // after the link state changed.
            core.addPendingTrigger(entity, entity);
        }
    }

    /**
     * Called from WaSoc monitor threads and from the scheduler thread, not only from the
     * simulation thread.
     */
    protected void onConnect(String connectionName, boolean sender) {
        logDebug("onConnect " + connectionName + " sender=" + sender);
        triggerConnectionEvent(connectionName, true);
    }

    protected void onDisconnect(String connectionName, boolean sender) {
        logDebug("onDisconnect " + connectionName + " sender=" + sender);
        triggerConnectionEvent(connectionName, false);
    }

    /**
     * Builds an Ngkp2 configuration for one direction of a link. Server sockets get idle
     * disconnect 0, and clients get disconnectIdleTime. Both share the acknowledge and alive
     * settings and run in an execution group named after the link.
     */
    public NgkpConnectionCfg createNgkp2Connection(String name,
        String host, int port, int senderId, int receiverId, boolean sendDirection, boolean serverSocket)
    {
        NgkpConnectionCfg cfg = new Ngkp2ConnectionCfg(name, host, port, senderId, receiverId, sendDirection);
        if(serverSocket) {
            // if this is a server socket: disable auto disconnect
            cfg.setDisconnectIdleTime(0);
            cfg.setAcknowledgeTimeout(acknowledgeTimeout);
            cfg.setAliveTelegramRate(aliveTelegramRate);
            cfg.setExecutionGroup(name);
            cfg.setServerSocket(true);
        } else {
            cfg.setDisconnectIdleTime(disconnectIdleTime);
            cfg.setAcknowledgeTimeout(acknowledgeTimeout);
            cfg.setAliveTelegramRate(aliveTelegramRate);
            cfg.setExecutionGroup(name);
            cfg.setServerSocket(false);
        }
        return cfg;
    }

    /**
     * Same setup as createNgkp2Connection, but it builds an NgkpPlusConnectionCfg.
     */
    public NgkpConnectionCfg createNgkpPlusConnection(String name,
        String host, int port, int senderId, int receiverId, boolean sendDirection, boolean serverSocket)
    {
        NgkpConnectionCfg cfg = new NgkpPlusConnectionCfg(name, host, port, senderId, receiverId, sendDirection);
        if(serverSocket) {
            // if this is a server socket: disable auto disconnect
            cfg.setDisconnectIdleTime(0);
            cfg.setAcknowledgeTimeout(acknowledgeTimeout);
            cfg.setAliveTelegramRate(aliveTelegramRate);
            cfg.setExecutionGroup(name);
            cfg.setServerSocket(true);
        } else {
            cfg.setDisconnectIdleTime(disconnectIdleTime);
            cfg.setAcknowledgeTimeout(acknowledgeTimeout);
            cfg.setAliveTelegramRate(aliveTelegramRate);
            cfg.setExecutionGroup(name);
            cfg.setServerSocket(false);
        }
        return cfg;
    }

    /**
     * Disconnects and discards any telegrams still queued.
     */
    public void disconnect() {
        disconnect(true);
    }

    /**
     * The telegram clear, the flag and the fields change under the lock. The scheduler is shut
     * down, which lets a running check finish. Then the WaSoc executors are stopped; with the
     * registry dropped, isConnected is false and sendTelegram fails.
     */
    public void disconnect(boolean clearTelegrams) {
        ScheduledThreadPoolExecutor checker;
        WaSocDefaultExecutorFactory factory;
        // The lock is released before the scheduler and executors stop, so a synchronized
        // sendTelegram or receiveTelegram on another thread is not held up while they shut down.
        synchronized(this) {
            if(clearTelegrams) {
                this.telegrams.clear();
            }
            connectionsStarted = false;
            checker = scheduler;
            factory = this.executorFactory;
            this.executorFactory = null;
            this.connectionRegistry = null;
        }

        // shutdown lets a check already running finish but starts no new ones.
        if (checker!=null)
            checker.shutdown();

        try {
            core.logInfo(this, "disconnecting all ngkp connections.");

            if(factory != null) {
                factory.stopAll();
                factory.getExecutorService().shutdown();
            } else {
                core.logInfo(this, "skip disconnect, no ngkp executor factory instantiated");
            }
        } catch(Exception e) {
            core.logError(this, "unable to disconnect: " + e.toString(), e);
        }
        
        // With the registry now null every link reads as disconnected, so each connection still
        // stored as connected flips to false and onDisconnect is called; no trigger is raised
        // because connectionsStarted is already false.
        checkConnectedInfoById();
    }

    /**
     * Asks the registry for the link with this name; NIO socket links are asked directly, other
     * links through their state. Returns false with no registry or no such link.
     */
    public boolean isConnected(String name) {
        if(this.connectionRegistry != null) {
            WaSocConnection channel = this.connectionRegistry.getConnection(name);
            if(channel != null) {
                if(channel instanceof NioSocketConnection) {
                    return ((NioSocketConnection)channel).isConnected();
                } else {
                    return channel.getState().isConnected();
                }
            }
        }
        return false;
    }

    /**
     * False when there are no connections, since no true is present, and false as soon as any
     * connection is down.
     */
    public boolean isAllConnected() {
        return connectedInfoById != null && connectedInfoById.containsValue(true) && !connectedInfoById.containsValue(false);
    }

    public String getConnectedIp(String name) {
        if(this.connectionRegistry != null) {
            WaSocConnection channel = this.connectionRegistry.getConnection(name);
            if(channel != null) {
                SocketAddress address = channel.getState().getSocketAddress();
                if(address != null) {
                    return address.toString().replace("/", "");
                }
            }
        }
        return "";
    }

    /**
     * Sends through the first connection whose sender port equals the telegram's port and whose
     * sender link exists in the registry. Returns true once the payload is handed to the link, and
     * false, after logging, when no link matched or an error occurred.
     */
    public synchronized boolean sendTelegram(Entity sender, final NGKPTelegram telegram) {
        try {
            core.logInfo(this, "sending ngkp telegram for " + sender + ": " + telegram);

            if(this.connectionRegistry != null) {
                int port = telegram.getPort();

                for(ConnectorNGKPConnection connection : this.connections) {
                    if(connection.getSenderPort() == port) {
                        WaSocConnection channel = this.connectionRegistry.getConnection(connection.getSenderName());
                        if(channel != null) {
                            String hex = encodeTelegram(telegram);
                            core.logInfo(this, "encode ngkp telegram: " + hex);
                            // The send is asynchronous, so true here means queued on the link, not
                            // acknowledged by the partner.
                            channel.sendTelegramAsync(new OutboundTelegram(ByteUtilities.toByteArray(hex)));
                            core.logSend(telegram);
                            return true;
                        }        
                    }
                }
            }

            core.logError(this, "unable to send ngkp telegram (no active connection) " + telegram);
        } catch(Exception e) {
            core.logError(this, "unable to send ngkp telegram " + telegram + ": " + e.toString(), e);
        }

        return false;
    }

    /**
     * Null telegrams, as produced by a failed decode, are ignored; others are logged and queued
     * for onNotify.
     */
    public synchronized void receiveTelegram(NGKPTelegram telegram) {
        if(telegram != null) {
            core.logReceive(telegram);
            telegrams.add(telegram);
        }
    }

    /**
     * Decodes a payload from a receiver link, tags it with the link name and queues it. A decode
     * that yields null fails at the next call and ends in the catch, which logs the hex. True is
     * returned in every case.
     */
    public boolean handleTelegram(InboundTelegram inboundTelegram) {
        String hex = ByteUtilities.toHex(inboundTelegram.getPayload());
        try {
            core.logInfo(this, "receiving ngkp telegram: " + hex);
            
            NGKPTelegram telegram = decodeTelegram(hex);
            telegram.setConnectionName(inboundTelegram.getConnectionName());
            
            core.logInfo(this, "decode ngkp telegram: " + telegram);
            
            // TT9001 telegrams take their ids and port from the matching connection
            String connectionName = inboundTelegram.getConnectionName();
            // For TT9001 the first connection whose sender or receiver name matches the link
            // supplies the ids and port: its receiver id becomes the sender id, its sender id the
            // receiver id and its receiver port the port. The ids are crossed because the telegram
            // flows from the partner to this side.
            if (telegram instanceof TT9001) {
                for (ConnectorNGKPConnection connection : connections) {
                    if (connection.getSenderName().equals(connectionName) || connection.getReceiverName().equals(connectionName)) {
                        telegram.setSenderID(connection.getReceiverId());
                        telegram.setReceiverID(connection.getSenderId());
                        telegram.setPort(connection.getReceiverPort());
                        break;
                    }
                }
            }
            receiveTelegram(telegram);
        } catch(Exception e) {
            core.logError(this, "unable to receive ngkp telegram " + hex, e);
        }

        return true;
    }

    /**
     * Picks the telegram class from the extracted header fields; branches are checked top to
     * bottom and the first match wins, so their order decides ambiguous headers. Returns null when
     * nothing matches.
     */
    public NGKPTelegram getTelegram(int type1Byte, int type2Byte, int subtype, int version, int topic, String hex) {
        if(type2Byte == 1510 && subtype == 1) {
            return new TT1510Subtype1();
        } else if(type2Byte == 1510 && subtype == 3) {
            return new TT1510Subtype3();
        } else if(type2Byte == 1510 && subtype == 5) {
            return new TT1510Subtype5();
        } else if(type2Byte == 1510 && subtype == 7) {
            return new TT1510Subtype7();
        } else if(type2Byte == 1510 && subtype == 11) {
            return new TT1510Subtype11();
        } else if(type2Byte == 1530 && version == 1) {
            return new TT1530Version1();
        } else if(type2Byte == 1533 && version == 1) {
            return new TT1533Version1();
        } else if(type2Byte == 1411 && (subtype == 1010 || subtype == 1110 || subtype == 1210)) {
            NGKPTelegram telegram = new TT1411Subtype1010();
            telegram.setSubType(subtype);
            return telegram;
        } else if(type2Byte == 1411 && (subtype == 1020 || subtype == 1120 || subtype == 1220)) {
            NGKPTelegram telegram = new TT1411Subtype1020();
            telegram.setSubType(subtype);
            return telegram;
        } else if(type2Byte == 1411 && (subtype == 1040 || subtype == 1140 || subtype == 1240)) {
            NGKPTelegram telegram = new TT1411Subtype1040();
            telegram.setSubType(subtype);
            return telegram;
        } else if(type2Byte == 1411 && (subtype == 2010 || subtype == 2110 || subtype == 2210)) {
            NGKPTelegram telegram = new TT1411Subtype2010();
            telegram.setSubType(subtype);
            return telegram;
        } else if(type2Byte == 1411 && (subtype == 2020 || subtype == 2120 || subtype == 2220)) {
            NGKPTelegram telegram = new TT1411Subtype2020();
            telegram.setSubType(subtype);
            return telegram;
        } else if(type2Byte == 1411 && (subtype == 2040 || subtype == 2140 || subtype == 2240)) {
            NGKPTelegram telegram = new TT1411Subtype2040();
            telegram.setSubType(subtype);
            return telegram;
        } else if(type2Byte == 1411 && (subtype == 4010 || subtype == 4110 || subtype == 4210)) {
            NGKPTelegram telegram = new TT1411Subtype4010();
            telegram.setSubType(subtype);
            return telegram;
        } else if(type2Byte == 1430 && topic == 22 && version == 3) {
            return new TT1430Version3Topic22();
        } else if(type2Byte == 1430 && topic == 22) {
            return new TT1430Version2Topic22();
        } else if(type2Byte == 1430 && version == 1) {
            return new TT1430Version1();
        } else if(type2Byte == 1430 && version == 2) {
            return new TT1430Version2();
        } else if(type2Byte == 1430 && version == 3) {
            return new TT1430Version3();
        } else if(type2Byte == 1434 && version == 1) {
            return new TT1434Version1();
        } else if(type2Byte == 1434 && version == 2) {
            return new TT1434Version2();
        } else if(type2Byte == 1434 && version == 3) {
            return new TT1434Version3();
        } else if(type2Byte == 1413 && subtype == 1020) {
            return new TT1413Subtype1020();
        } else if(type2Byte == 1413 && subtype == 2020) {
            return new TT1413Subtype2020();
        } else if(type2Byte == 1415 && subtype == 1010 && version == 2) {
            return new TT1415Subtype1010();
        } else if(type2Byte == 1415 && subtype == 1010 && version == 3) {
            return new TT1415Version3();
        } else if(type2Byte == 1611 && subtype == 1010 && version == 1) {
            return new TT1611Subtype1010Version1();
        } else if(type2Byte == 1630 && version == 1) {
            return new TT1630Version1();
        } else if(type2Byte == 1636 && version == 1) {
            return new TT1636Version1();
        } else if(type2Byte == 1518 && version == 1) {
            return new TT1518Version1();
        } else if(type2Byte == 1519 && version == 1) {
            return new TT1519Version1();
        } else if(type1Byte == 10) {
            return new SCSTT10Adapter();
        } else if(type1Byte == 13) {
            return new TT13();
        } else if(type1Byte == 19) {
            return new TT19();
        } else if(type1Byte == 1911) {
            return new TT1911();
        } else if(type1Byte == 30) {
            return new TT30();
        } else if(type1Byte == 31) {
            return new TT31();
        } else if(type1Byte == 33) {
            return new TT33();
        } else if(type1Byte == 34) {
            return new TT34();
        } else if(type1Byte == 35) {
            return new TT35();
        } else if(type1Byte == 39) {
            return new TT39();
        } else if(type2Byte == 110) {
            return new TT110();
        } else if(type2Byte == 1214) {
            return new TT1214Version1();
        } else if(type2Byte == 1216) {
            return new TT1216();
        } else if(type2Byte == 1217) {
            return new TT1217Version1();
        } else if(type2Byte == 1240) {
            // A 1240 header with topic 12 gets the OS-control-settings class; any other topic gets
            // TT1240Version1.
            if (topic == 12) {
                return new TT1240Topic12OSControlSettings();
            }
            else {
                return new TT1240Version1();
            }
        } else if(type2Byte == 1243) {
            return new TT1243Version1();
        } else if(type2Byte == 1250) {
            return new TT1250Version1();
        } else if(type2Byte == 1253) {
            return new TT1253Version1();
        } else if(type2Byte == 1419) {
            return new TT1419();
        } else if(type2Byte == 2310) {
            return new TT2310();
        } else if(type2Byte == 2311) {
            return new TT2311();
        } else if(type2Byte == 2330) {
            return new TT2330();
        } else if(type2Byte == 2337) {
            return new TT2337();
        } else if(type2Byte == 2510) {
            return new TT2510();
        } else if(type2Byte == 2530) {
            return new TT2530Version0();
        } else if(type2Byte == 2531) {
            return new TT2531Version0();
        } else if(type2Byte == 750) {
            return new TT0750();
        } else if(type2Byte == 751) {
            return new TT0751();
        } else if(type2Byte == 810) {
            return new TT0810();
        } else if(type2Byte == 811) {
            return new TT0811();
        } else if(type2Byte == 817) {
            return new TT0817();
        } else if(type2Byte == 819) {
            return new TT0819();
        } else if(type2Byte == 830) {
            return new TT0830();
        } else if(type2Byte == 833) {
            return new TT0833();            
        } else if(type2Byte == 839) {
            return new TT0839();            
        } else if(type2Byte == 7010) {
            return new TT7010();
        } else if(type2Byte == 7011) {
            return new TT7011();
        } else if(type2Byte == 7030) {
            return new TT7030();
        } else if(type2Byte == 7031) {
            return new TT7031();
        } else if(type2Byte == 7032) {
            return new TT7032();
        } else if(type2Byte == 7033) {
            return new TT7033();
        } else if(type2Byte == 7034) {
            return new TT7034();
        } else if(type2Byte == 7035) {
            return new TT7035();
        } else if(type2Byte == 7036) {
            return new TT7036();
        } else if(type2Byte == 7037) {
            return new TT7037();
        } else if(hex.startsWith("3C3F786D6C2076657273696F6E")) {
            return new TT9001();
        } else if(type2Byte == 1010) {
            return new SCSTT1010Version0Adapter();
        } else if(type2Byte == 1030) {
            return new TT1030Version0StatusRequest();
        }

        return null;
    }

    /**
     * Reads the type, subtype, version and topic fields at fixed hex offsets, asks getTelegram for
     * a matching empty instance and fills it with fromHex. Returns null after logging when no
     * class matches or any step throws.
     */
    public NGKPTelegram decodeTelegram(String hex) {
        try {
            int type1Byte = NGKPTelegram.extractIntFromHex(hex, 2, 1);
            int type2Byte = NGKPTelegram.extractIntFromHex(hex, 4, 2);
            int subtype = NGKPTelegram.extractIntFromHex(hex, 6, 2);
            int version = NGKPTelegram.extractIntFromHex(hex, 8, 2);
            // Payloads shorter than 24 hex characters carry no topic field, so topic is 0 for
            // them.
            int topic = hex.length()<24 ? 0 : NGKPTelegram.extractIntFromHex(hex, 10, 2);
            NGKPTelegram telegram = getTelegram(type1Byte, type2Byte, subtype, version, topic, hex);

            if(telegram != null) {
                telegram.fromHex(hex);
                return telegram;
            } else {
                core.logError(this, "unable to identify telegram (type=" + type1Byte + "/" + type2Byte + ", subtype=" + subtype + ", version=" + version + "): " + hex);
            }
        } catch(Exception e) {
            core.logError(this, "unable to decode telegram " + hex, e);
        }

        return null;
    }

    /**
     * Returns the telegram's hex form, or null after logging when toHex throws.
     */
    public String encodeTelegram(NGKPTelegram telegram) {
        try {
            return telegram.toHex();
        } catch(Exception e) {
            core.logError(this, "unable to enocde telegram " + telegram, e);
        }

        return null;
    }

    /**
     * True only when one connection has both the given sender port and the given receiver port.
     */
    public boolean hasConnection(int senderPort, int receiverPort) {
        for(ConnectorNGKPConnection connection : this.connections) {
            if(connection.getSenderPort() == senderPort && connection.getReceiverPort() == receiverPort) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first connection in list order with this sender id, or null.
     */
    public ConnectorNGKPConnection getConnectionBySenderId(int senderId) {
        for(ConnectorNGKPConnection connection : this.connections) {
            if(connection.getSenderId() == senderId) {
                return connection;
            }
        }

        return null;
    }

    /**
     * Returns the first connection in list order with this name, or null; the list's names must
     * not be null.
     */
    public ConnectorNGKPConnection getConnectionByName(String name) {
        for(ConnectorNGKPConnection connection : this.connections) {
            if(connection.getName().equals(name)) {
                return connection;
            }
        }

        return null;
    }

    /**
     * The second occupied color means started with every connection up, the first means started
     * with at least one down; otherwise the superclass color is used.
     */
    public Color getBackgroundColor() {
        if(isConnectionsStarted() && isAllConnected()) {
            return core.entityOccupiedColor2;
        } else if(isConnectionsStarted()) {
            return core.entityOccupiedColor1;
        }

        return super.getBackgroundColor();
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public String getMfsServiceName() {
        return mfsServiceName;
    }

    public void setMfsServiceName(String mfsServiceName) {
        this.mfsServiceName = mfsServiceName;
    }

    public boolean isClientMode() {
        return clientMode;
    }

    public void setClientMode(boolean clientMode) {
        this.clientMode = clientMode;
    }

    /**
     * Returns the live list, so changes by callers affect connect, sendTelegram and the lookups
     * here.
     */
    public List <ConnectorNGKPConnection>getConnections() {
        return connections;
    }

    public void setConnections(List <ConnectorNGKPConnection>connections) {
        this.connections = connections;
    }

    public long getAcknowledgeTimeout() {
        return acknowledgeTimeout;
    }

    public void setAcknowledgeTimeout(long acknowledgeTimeout) {
        this.acknowledgeTimeout = acknowledgeTimeout;
    }

    public long getAliveTelegramRate() {
        return aliveTelegramRate;
    }

    public void setAliveTelegramRate(long aliveTelegramRate) {
        this.aliveTelegramRate = aliveTelegramRate;
    }

    public long getDisconnectIdleTime() {
        return disconnectIdleTime;
    }

    public void setDisconnectIdleTime(long disconnectIdleTime) {
        this.disconnectIdleTime = disconnectIdleTime;
    }

    public WaSocThreadPoolExecutorFactory getExecutorFactory() {
        return executorFactory;
    }

    public WaSocConnectionRegistry getConnectionRegistry() {
        return connectionRegistry;
    }

    /**
     * The live queue that onNotify drains, not a copy.
     */
    public LinkedBlockingQueue<NGKPTelegram> getTelegrams() {
        return telegrams;
    }

    public boolean isConnectionsStarted() {
        return connectionsStarted;
    }

    public void setConnectionsStarted(boolean connectionsStarted) {
        this.connectionsStarted = connectionsStarted;
    }

    /**
     * Pushes the current connections field into the editor property with a new table editor, so
     * entries changed at runtime show up there.
     */
    public void updateConnections() {
        setListProperty("connections", connections, "Connector", 
            createPojoListProperty(ConnectorNGKPConnection.class));
    }
    
    public boolean isManualConfigure() {
        return !isAutoConfigure();
    }

    /**
     * Null-safe: an unset autoConfigure reads as false.
     */
    public boolean isAutoConfigure() {
        return Boolean.TRUE.equals(autoConfigure);
    }

    /**
     * Valid only after initShuttlePorts has created shuttlePorts; true when the range yielded at
     * least one port.
     */
    public boolean isAutoConfigureShuttlePorts() {
        return !shuttlePorts.isEmpty();
    }
    
    public void setAutoConfigure(boolean autoConfigure) {
        this.autoConfigure = autoConfigure;
    }

    /**
     * Keeps currentPort when it lies in the shuttle range, is unowned or owned by this entity's
     * id, and is free; otherwise takes the next unowned free candidate. Example: range
     * "50001-50004" and configuredPorts {50001:"S1"}; entity "S2" asking with 50001 sees owner
     * "S1", skips 50001 and gets 50002 if it is free.
     */
    public int getFreeShuttlePort(int currentPort, Entity entity) {
        // A port of 0 or below, or one outside the shuttle range, is never kept and always goes
        // through the search below.
        if (currentPort > 0 && shuttlePorts.contains(currentPort)) {
            String other = configuredPorts.get(currentPort);
            // The owner is a connection name from initShuttlePorts or an entity id from an earlier
            // call, compared here with the entity id.
            if (other == null || other.equals(entity.getId())) {
                if (ConnectorUtils.isPortFree(currentPort, this)) {
                    core.logDebug(this, "keep configured (and free) port " + currentPort + " for " + entity.getId());
                    configuredPorts.put(currentPort, entity.getId());
                    return currentPort;
                }
                else {
                    core.logDebug(this, "configured port " + currentPort + " for " + entity.getId() + " is not free");
                }
            }
            else {
                core.logDebug(this, "configured port " + currentPort + " for " + entity.getId() + " is already in use (" + other + ")");
            }
        }
        // The iterator continues where the last call stopped, so candidates skipped earlier in
        // this connect are not tried again.
        while (freePortIterator.hasNext()) {
            int anotherPort = freePortIterator.next();
            if (!configuredPorts.containsKey(anotherPort) && ConnectorUtils.isPortFree(anotherPort, this)) {
                core.logDebug(this, "choose new free port " + anotherPort + " for " + entity.getId());
                configuredPorts.put(anotherPort, entity.getId());
                return anotherPort;
            }
        }
        // When the range is used up, the old port is kept even if it is busy or owned by someone
        // else, and the error is only logged.
        core.logError(this, "could not find a free port for " + entity.getId() + ": keep configured port " + currentPort);
        return currentPort;
    }

    public String getShuttlePortRange() {
        return shuttlePortRange;
    }

    public void setShuttlePortRange(String shuttlePortRange) {
        this.shuttlePortRange = shuttlePortRange;
    }
}
