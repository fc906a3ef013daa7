/*
 * Simulation entity that connects SDXP partner entities to TCP connections managed by the WaSoc
 * library and moves JSON telegrams between them. initHandlers scans the model for
 * IConnectorSdxpPartner entities and builds one connection config per partner connection number,
 * keyed by the partner's sender name. connect then creates an executor factory and registry,
 * registers this object as telegram handler with a ConnectorMonitor per connection, and starts a
 * checker that polls connection states every five seconds. Inbound payloads are parsed in
 * handleTelegram, queued, and drained in onNotify into SdxpTelegramEvents for the addressed
 * partner, while sendTelegram fills header fields, serializes and sends asynchronously. onReset
 * must create the queue and initHandlers must fill the maps before connect, receive or send are
 * used.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.raltaro.wasoc.WaSoc;
import com.raltaro.wasoc.api.WaSocConnection;
import com.raltaro.wasoc.api.WaSocConnectionObserver;
import com.raltaro.wasoc.api.WaSocConnectionRegistry;
import com.raltaro.wasoc.api.WaSocTelegramHandler;
import com.raltaro.wasoc.api.cfg.SdxpConnectionCfg;
import com.raltaro.wasoc.api.telegram.InboundTelegram;
import com.raltaro.wasoc.api.telegram.OutboundTelegram;
import com.raltaro.wasoc.api.util.ByteUtilities;
import com.raltaro.wasoc.internal.executor.WaSocDefaultExecutorFactory;
import com.raltaro.wasoc.internal.nio.NioSocketConnection;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.sdxp.ConnectorSdxpRuntimeDialog;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AntSimSocConfig;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.ConnectorUtils;
import com.dalmelix.simulation.utils.JsonUtils;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.base.SdxpBaseFunction;
import com.obtedor.socif.sdxp.base.SdxpTelegramError;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;

import java.awt.Color;
import java.awt.Graphics;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JFrame;

public class ConnectorSdxp extends Entity implements WaSocTelegramHandler {

  private static final long serialVersionUID = 1L;
  public static final String DEFAULT_MFS_PARTNER_ID = "MFS";

  /**
   * One mapper shared by all instances; the static block registers every base and CS telegram
   * class under its function's enum name, so a reader for the SdxpTelegram base type can resolve
   * the concrete class from that registered name.
   */
  protected static ObjectMapper objectMapper = new ObjectMapper();
  protected static ObjectReader objectReader;
  protected static ObjectWriter objectWriter;

  static {
    List<NamedType> namedTypes = new ArrayList<>();
    for (SdxpBaseFunction baseFunction : SdxpBaseFunction.values()) {
      namedTypes.add(new NamedType(baseFunction.getTelegramClass(), baseFunction.name()));
    }
    for (SdxpCsFunction csFunction : SdxpCsFunction.values()) {
      namedTypes.add(new NamedType(csFunction.getTelegramClass(), csFunction.name()));
    }
    objectMapper.registerSubtypes(namedTypes.toArray(new NamedType[0]));

    // handleTelegram parses with this reader, bound to the base type, and sendTelegram serializes
    // with the plain writer.
    objectReader = objectMapper.reader().forType(SdxpTelegram.class);
    objectWriter = objectMapper.writer();
  }

  public static ObjectReader getObjectReader() {
    return objectReader;
  }

  public static ObjectWriter getObjectWriter() {
    return objectWriter;
  }

  /**
   * Read in onEnterRuntimeMode, right after initHandlers, to decide whether connect runs at once.
   */
  @BooleanProperty(category = "SDXP Connector",
          tooltip = "start the connections automatically when entering runtime mode?")
  protected boolean autoConnect;

  @AntSimSocConfig(isSocPartner = "false")
  @StringProperty(category = "SDXP Connector", allowEmpty = false,
          tooltip = "MFS partner id in SDXP telegrans, e.g. \"MFS\"")
  protected String mfsPartnerId;

  @AntSimSocConfig
  @StringProperty(category = "SDXP Connector",
          tooltip = "site time zone id (that of the SOCs), e.g. \"America/Los_Angeles\" or \"GMT+01\".<br>"
                  + "leave this empty for system default time zone to be used.")
  protected String timeZone;

  @IntegerProperty(category = "SDXP Connector", min = 0,
          tooltip = "MFS configuration for time synchronization:<br>"
                  + "maximum allowed time difference (millis) between MFS and SOC")
  protected int maxTimeDiff;

  /**
   * sendTelegram compares this against the serialized byte count; only TELERR telegrams are
   * trimmed to fit, others are logged as too long and still sent.
   */
  @IntegerProperty(category = "SDXP Connector", min = 4000, max = 9999990)
  @PropertyTooltip("maximum SDXP telegram length, e.g. for SAP 4000 or for Siemens PLC 10000 bytes")
  protected int maxTelegramLength;

  /**
   * Negated, it is passed as the server flag to every connection config; it also skips the
   * free-port check, makes onNotify only log received telegrams, and makes onDraw label the entity
   * with its id.
   */
  @BooleanProperty(category = "SDXP Connector")
  @PropertyTooltip("start connecions in client mode (as opposed to server mode)?<br>"
          + "Only for test purposes, should usually be false.")
  protected boolean clientMode;

  /**
   * Only read and written through its accessors here; NON_DEFAULT leaves it out of the JSON while
   * it is 0.
   */
  @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
  protected int mfsMaxInstructions;

  @IntegerProperty(category = "SDXP Connector", min = 1000, max = 9999990)
  @PropertyTooltip("MFS configuration: repeat time (millis) for MFS telegrams when waiting for SOC response.<br>")
  protected int mfsTelegramRepeatTime = 30000;

  @IntegerProperty(category = "SDXP Connector", min = 1000, max = 9999990)
  @PropertyTooltip("MFS configuration: repeat time (millis) for MFS pre-instruction telegrams when waiting for SOC response.<br>")
  protected int mfsPreInstructionRepeatTime = 30000;

  @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(category = "SDXP Connector", tooltip="enables logging of alive info and request telegrams")
  protected boolean logAliveTelegrams;

  @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(category = "SDXP Connector",
    tooltip="for testing purposes: when enabled, LOCINF telegram will include anonymous conveyors,<br>"
    + "otherwise these will be omitted/skipped over.")
  protected boolean locinfWithAnonymousConveyor;

  /**
   * Filled by receiveTelegram and drained by onNotify; it is null until onReset runs, so connect,
   * disconnect and receive need a reset first.
   */
  @RuntimeState
  protected transient LinkedBlockingQueue<SdxpTelegram> telegrams;

  /**
   * These three maps use the same keys, the partner sender name for each connection number, and
   * are rebuilt on each initHandlers call.
   */
  protected transient Map<String, IConnectorSdxpPartner> connectionHandlerMap;
  protected transient TreeMap<String, SdxpConnectionCfg> connectionsMap;
  protected transient Map<String, Integer> tcpConnectionNumberMap;

  /**
   * Last telegram number sent per source connection name; initHandlers resets each to 0 and
   * setHeaderFields advances it.
   */
  @RuntimeState
  protected transient Map<String, Integer> telegramNoMap;

  /**
   * Set by connect and cleared by disconnect; onPrepareToSaveState saves it so onRestoreState can
   * reconnect.
   */
  protected transient boolean connectionsStarted;

  protected transient WaSocDefaultExecutorFactory executorFactory;

  protected transient WaSocConnectionRegistry connectionRegistry;

  /**
   * Single-thread executor running the periodic connection-state check; replaced on each connect
   * and shut down by disconnect.
   */
  private transient ScheduledThreadPoolExecutor scheduler;

  /**
   * Last recorded connected state per connection name, written by triggerConnectionEvent from
   * ConnectorMonitor callbacks and from the checker thread, hence the concurrent map; connect
   * seeds every name with false.
   */
  private transient Map<String, Boolean> connectedByName;

  /**
   * Fixed unit size and the default partner id, time difference and telegram length for a new
   * entity.
   */
  public ConnectorSdxp() {
    super();
    sizex = 1d;
    sizey = 1d;
    sizez = 1d;
    transparent = false;
    autoConnect = false;
    mfsPartnerId = DEFAULT_MFS_PARTNER_ID;
    maxTimeDiff = 1000;
    maxTelegramLength = 10000;
  }

  /**
   * Copy made by super.clone; on failure the error is logged and null is returned instead of an
   * exception.
   */
  @Override
  public Object clone() {
    try {
      return (ConnectorSdxp) super.clone();
    } catch (Exception e) {
      core.logError(this, "unable to clone entity: " + e.toString(), e);
      return null;
    }
  }

  @Override
  public String getCategory() {
    return "SDXP";
  }

  @Override
  public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
    return new ConnectorSdxpRuntimeDialog(parent);
  }

  /**
   * initHandlers has to run before connect, because connect iterates connectionsMap and the port
   * checks read it.
   */
  @Override
  public void onEnterRuntimeMode() {
    super.onEnterRuntimeMode();
    initHandlers();
    if (autoConnect) {
      connect();
    }
  }

  /**
   * The map is cleared first, so the checkConnectedByName call at the end of disconnect finds no
   * entries and fires no disconnect triggers while leaving runtime mode.
   */
  @Override
  public void onExitRuntimeMode() {
    super.onExitRuntimeMode();
    if (connectedByName != null) {
      connectedByName.clear();
    }
    disconnect();
  }

  /**
   * Connections are stopped without clearing the queue, so pending telegrams remain part of the
   * saved runtime state; disconnect resets the flag, so the started state is kept in the state map
   * instead.
   */
  @Override
  public void onPrepareToSaveState(RuntimeStateMap<Entity> state) {
    super.onPrepareToSaveState(state);
    if (connectionsStarted) {
      disconnect(false);
      state.put("connectionsStarted", Boolean.TRUE);
    }
  }

  /**
   * Reconnects only when the saved state recorded running connections and none are running now,
   * keeping the restored queue.
   */
  @Override
  public void onRestoreState(RuntimeStateMap<Entity> state) {
    super.onRestoreState(state);
    if (!connectionsStarted && Boolean.TRUE.equals(state.get("connectionsStarted"))) {
      connect(false);
    }
  }

  /**
   * A fresh queue drops all pending telegrams; the addNotifier registration goes with onNotify,
   * which drains this queue.
   */
  @Override
  public void onReset() {
    super.onReset();
    telegrams = new LinkedBlockingQueue<SdxpTelegram>();
    core.addNotifier(this);
  }

  /**
   * Each partner's connection numbers map to consecutive ports starting at its port number: with
   * port 5000 and numbers 1 and 2, the connections listen on 5000 and 5001. A repeated sender name
   * overwrites the earlier entry in all four maps, and the TreeMap keeps configs ordered by name.
   */
  public void initHandlers() {
    connectionHandlerMap = new HashMap<>();
    connectionsMap = new TreeMap<>();
    tcpConnectionNumberMap = new HashMap<>();
    telegramNoMap = new HashMap<>();
    for (Entity entity : core.getEntities()) {
      if (entity instanceof IConnectorSdxpPartner) {
        IConnectorSdxpPartner partner = (IConnectorSdxpPartner) entity;
        for (int tcpConnection : partner.getConnectionNumbers()) {
          String host = "localhost";
          try {
            // An InetSocketAddress built from a port alone holds the wildcard address; if
            // construction fails, for example for a port out of range, the host stays "localhost".
            InetSocketAddress senderSocket = new InetSocketAddress(partner.getPortNumber());
            host = senderSocket.getAddress().getHostAddress();
          } catch (Exception e) {
            core.logWarn(this, "unable to determine host address, using localhost: " + e.toString());
          }
          String connectionName = partner.getSenderName(tcpConnection);
          // Connection number 1 uses the partner's base port itself.
          int portNumber = partner.getPortNumber() + tcpConnection - 1;
          SdxpConnectionCfg cfg = WaSoc.createSdxpConnectionCfg(connectionName, host, portNumber,
            !clientMode);
          connectionsMap.put(connectionName, cfg);
          connectionHandlerMap.put(connectionName, partner);
          tcpConnectionNumberMap.put(connectionName, tcpConnection);
          telegramNoMap.put(connectionName, 0);
        }
      }
    }
  }

  /**
   * Draws the outline, then a second polygon inset by 2 pixels on each corner, and with details
   * shown a label just past the inner polygon's fourth corner.
   */
  @Override
  public void onDraw(Graphics g, Viewport viewport) {
    getViewportPolygon(viewport, xpointsi, ypointsi);
    if (!transparent) {
      g.setColor(getBackgroundColor());
      g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
    }
    g.setColor(getForegroundColor());
    g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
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
      if (clientMode) {
        g.drawString(getId(), xpointsi[3] + 4, ypointsi[3] - 5);
      } else {
        g.drawString("SDXP", xpointsi[3] + 4, ypointsi[3] - 5);
      }
    }
  }

  @Override
  public void onValidate(List<ValidationMessage> results) {
    super.onValidate(results);
    // Only exact instances of this class are checked, and only in server mode; initHandlers here
    // rebuilds the maps and resets telegram numbers as a side effect.
    if (this.getClass().equals(ConnectorSdxp.class)) {
      if (!isClientMode()) {
        initHandlers();
        if (connectionsMap != null) {
          // Any port used by more than one connection name gives a HIGH severity message listing
          // those names.
          this.getPortUsageMap().entrySet().forEach(entry -> {
            if (entry.getValue().size() > 1) {
              results.add(new ValidationMessage(this, "ConnectorSdxp",
                "port " + entry.getKey() + " configured for multiple connections: " + entry.getValue(),
                ValidationMessage.Severity.HIGH));
            }
          });
        }
      }
    }
  }

  /**
   * Collects every configured port that ConnectorUtils reports as busy. Runtime is paused and
   * false returned only when an animation is running; otherwise busy ports are just logged and the
   * result is still true, so connect carries on.
   */
  public boolean checkFreePorts() {
    List<Integer> portsNotFree = new LinkedList<>();
    for (SdxpConnectionCfg connection : connectionsMap.values()) {
      if (!ConnectorUtils.isPortFree(connection.getPort(), this)) {
        portsNotFree.add(connection.getPort());
      }
    }
    if (!portsNotFree.isEmpty()) {
      core.logError(this, "the following ports are configured but not free! " + portsNotFree);
      if (Animation.getCurrentInstance() != null) {
        Animation.pauseRuntimeMode();
        return false;
      }
    }
    return true;
  }

  /**
   * Groups connection names by port, e.g. two names on 5000 give 5000 -> [A, B]; connectionsMap
   * must already be built by initHandlers.
   */
  public Map<Integer, List<String>> getPortUsageMap() {
    Map<Integer, List<String>> ports = new HashMap<>();
    this.connectionsMap.values().forEach(connection -> {
      List<String> list = ports.get(connection.getPort());
      if (list == null) {
        list = new ArrayList<>();
        ports.put(connection.getPort(), list);
      }
      list.add(connection.getName());
    });
    return ports;
  }

  /**
   * Polls each recorded connection and, where the live state differs from the recorded one, calls
   * onConnect or onDisconnect, which write the new state back through triggerConnectionEvent.
   * Writing into the concurrent map while iterating it is allowed.
   */
  public void checkConnectedByName() {
    if (connectedByName != null) {
      for (Map.Entry<String, Boolean>entry: connectedByName.entrySet()) {
        String name = entry.getKey();
        boolean isConnected = isConnected(name);
        if (isConnected != entry.getValue()) {
          if (isConnected) {
            onConnect(name);
          } else {
            onDisconnect(name);
          }
        }
      }
    }
  }

  /**
   * Starts connections with an emptied queue.
   */
  public void connect() {
    connect(true);
  }

  /**
   * Aborts in server mode if checkFreePorts returns false, while duplicate ports are only logged.
   * Executors from an earlier connect are shut down before new ones are made. The checker first
   * runs after 5 seconds and then every 5 seconds. If creating the registry throws, the error is
   * logged and connectionsStarted stays true.
   */
  public synchronized void connect(boolean clearTelegrams) {
    if (clearTelegrams) {
      telegrams.clear();
    }
    if ((!clientMode) && (!checkFreePorts())) {
      return;
    }
    this.getPortUsageMap().entrySet().forEach(entry -> {
      if (entry.getValue().size() > 1) {
        logError("port " + entry.getKey() + " configured for multiple connections: " + entry.getValue());
      }
    });
    connectionsStarted = true;
    // release connections of a previous connect before creating new ones
    if (scheduler != null) {
      scheduler.shutdown();
    }
    if (executorFactory != null) {
      executorFactory.stopAll();
      executorFactory.getExecutorService().shutdown();
    }
    connectedByName = new ConcurrentHashMap<>();
    scheduler = new ScheduledThreadPoolExecutor(1);

    Runnable connectionChecker = new Runnable() {
      @Override
      public void run() {
        checkConnectedByName();
      }
    };

    scheduler.scheduleAtFixedRate(connectionChecker, 5L, 5L, TimeUnit.SECONDS);

    try {
      // connect for communication
      executorFactory = (WaSocDefaultExecutorFactory) WaSoc.createDefaultExecutorFactory();
      connectionRegistry = WaSoc.createSocketConnectionRegistry(executorFactory);
      for (SdxpConnectionCfg connection : connectionsMap.values()) {
        // Seeding false keeps isAllConnected false until every connection has reported a connect.
        connectedByName.put(connection.getConnectionName(), false);
        connectionRegistry.configureConnection(connection, this, new ConnectorMonitor(connection.getName()));
        core.logInfo(this, "created SDXP connection " + connection.getName()
                + " at address + " + connection.getHost() + " and port " + connection.getPort());
      }
      // start all configured socket connections
      executorFactory.startAll();
    } catch (Exception e) {
      core.logError(this, "unable to connect: " + e.toString(), e);
    }
  }

  /**
   * Stops connections and empties the queue.
   */
  public void disconnect() {
    disconnect(true);
  }

  public void disconnect(boolean clearTelegrams) {
    // The queue, the flag and the fields are changed under the lock. Shutting down the executors
    // happens outside it.
    ScheduledThreadPoolExecutor checker;
    WaSocDefaultExecutorFactory factory;
    synchronized (this) {
      if (clearTelegrams) {
        telegrams.clear();
      }
      connectionsStarted = false;
      checker = scheduler;
      factory = executorFactory;
      executorFactory = null;
      connectionRegistry = null;
    }
    // With the registry already null, the final checkConnectedByName sees every connection as down
    // and fires onDisconnect for each name still recorded as connected, so partners get their
    // triggers.
    if (checker != null) {
      checker.shutdown();
    }
    try {
      core.logInfo(this, "disconnecting all ngkp connections.");
      if (factory != null) {
        factory.stopAll();
        factory.getExecutorService().shutdown();
      } else {
        core.logInfo(this, "skip disconnect, no ngkp executor factory instantiated");
      }
    } catch (Exception e) {
      core.logError(this, "unable to disconnect: " + e.toString(), e);
    }
    checkConnectedByName();
  }

  /**
   * NioSocketConnection is asked directly; other connection types report through their state
   * object, and null counts as not connected.
   */
  protected boolean isConnected(WaSocConnection channel) {
    if (channel != null) {
      if (channel instanceof NioSocketConnection) {
        return ((NioSocketConnection) channel).isConnected();
      } else {
        return channel.getState().isConnected();
      }
    } else {
      return false;
    }
  }

  /**
   * Live check by name; false before connect and after disconnect, when the registry is null.
   */
  public boolean isConnected(String name) {
    if (connectionRegistry != null) {
      return isConnected(connectionRegistry.getConnection(name));
    } else {
      return false;
    }
  }

  /**
   * Returns the recorded state, not a live poll; unknown names and an unset map give false.
   */
  public boolean isConnectedByName(String name) {
    return (connectedByName != null) && Optional.ofNullable(connectedByName.get(name)).orElse(false);
  }

  /**
   * True only when at least one connection is recorded as connected and none as disconnected, so
   * an empty map gives false.
   */
  public boolean isAllConnected() {
    return (connectedByName != null) && connectedByName.containsValue(true) && !connectedByName.containsValue(false);
  }

  /**
   * Removes every "/" from the socket address text; returns an empty string when there is no
   * registry, connection or address.
   */
  public String getConnectedIp(String name) {
    if (connectionRegistry != null) {
      WaSocConnection channel = connectionRegistry.getConnection(name);
      if (channel != null) {
        SocketAddress address = channel.getState().getSocketAddress();
        if (address != null) {
          return address.toString().replace("/", "");
        }
      }
    }
    return "";
  }

  /**
   * Names not in connectionsMap are ignored. Otherwise the state is recorded, which needs
   * connectedByName from connect, and the owning partner entity gets a pending trigger through
   * core.
   */
  private void triggerConnectionEvent(String connectionName, boolean connect) {
    SdxpConnectionCfg connection = connectionsMap.get(connectionName);
    if (connection != null) {
      connectedByName.put(connectionName, connect);
      IConnectorSdxpPartner entity = connectionHandlerMap.get(connectionName);
      if (entity == null) {
        return;
      }
      core.addPendingTrigger(this, (Entity) entity);
    }
  }

  protected void onConnect(String connectionName) {
    logDebug("onConnect: " + connectionName);
    triggerConnectionEvent(connectionName, true);
  }

  /**
   * Pending outbound telegrams are discarded; the finally block re-enables the connection even if
   * clearing fails, so it can carry traffic again after a reconnect.
   */
  protected void onDisconnect(String connectionName) {
    logDebug("onDisconnect: " + connectionName);
    if (connectionRegistry != null) {
      WaSocConnection connection = connectionRegistry.getConnection(connectionName);
      if (connection != null) {
        try {
          connection.disable();
          connection.clearSendQueue();
        } finally {
          connection.enable();
        }
      }
    }
    triggerConnectionEvent(connectionName, false);
  }

  /**
   * Processes every queued telegram in arrival order: client mode only logs them, server mode
   * routes them to partners.
   */
  @Override
  public void onNotify() {
    while (!telegrams.isEmpty()) {
      if (clientMode) {
        handleSdxpTelegramAsClient(telegrams.poll());
      } else {
        onSdxpTelegram(telegrams.poll());
      }
    }
  }

  public void handleSdxpTelegramAsClient(SdxpTelegram telegram) {
    core.logInfo(this, "received SDXP telegram: " + JsonUtils.toJsonString(telegram));
  }

  /**
   * Routing uses the telegram's destination, which must equal a partner's sender name, the
   * connectionHandlerMap key. A matching telegram becomes an event at the current simulation time;
   * an unmatched one is answered with TELERR.
   */
  public void onSdxpTelegram(SdxpTelegram telegram) {
    IConnectorSdxpPartner entity = connectionHandlerMap.get(telegram.getTelegramDestination());
    if (entity != null) {
      SdxpTelegramEvent event = new SdxpTelegramEvent();
      event.setTime(core.now());
      event.setEntity(entity);
      event.setTelegram(telegram);
      core.addEvent(event);
    } else {
      core.logError(this, "no handler entity found for " + JsonUtils.toJsonString(telegram));
      sendTelegramError("no handler entity found", telegram);
    }
  }

  /**
   * Releases connections and the queue when the entity is removed.
   */
  @Override
  public void onDispose() {
    super.onDispose();
    disconnect();
  }

  /**
   * LIVREQ and LIVINF telegrams are left out of the send and receive logs unless logAliveTelegrams
   * is set.
   */
  protected boolean isTelegramForLogging(SdxpTelegram telegram) {
    if (logAliveTelegrams) {
      return true;
    }
    return (!SdxpBaseFunction.LIVREQ.name().equals(telegram.getFunction()))
            && (!SdxpBaseFunction.LIVINF.name().equals(telegram.getFunction()));
  }

  /**
   * Only logs and queues; the telegram is acted on later, when onNotify drains the queue.
   */
  public void receiveTelegram(SdxpTelegram telegram) {
    if (isTelegramForLogging(telegram)) {
      core.logReceive(JsonUtils.toJsonString(telegram));
    }
    this.telegrams.add(telegram);
  }

  /**
   * Parse failures are answered with TELERR on the connection the payload came from, addressed to
   * the partner's receiver name for that connection number, or to mfsPartnerId when no partner
   * owns the connection. Both paths return true.
   */
  @Override
  public boolean handleTelegram(InboundTelegram inboundTelegram) {
    String payloadString = ByteUtilities.toString(inboundTelegram.getPayload());
    try {
      core.logInfo(this, "receiving SDXP telegram: " + payloadString);
      SdxpTelegram telegram = objectReader.readValue(inboundTelegram.getPayload());
      this.receiveTelegram(telegram);
    } catch (Exception e) {
      core.logError(this, "unable to receive SDXPtelegram " + payloadString, e);
      IConnectorSdxpPartner handler = connectionHandlerMap.get(inboundTelegram.getConnectionName());
      int tcpConnection = getTcpConnectionNumber(inboundTelegram.getConnectionName());
      String mfsName = handler == null ? mfsPartnerId : handler.getReceiverName(tcpConnection);
      sendTelegramError(e.getMessage(), payloadString, inboundTelegram.getConnectionName(), mfsName);
    }
    return true;  // continue handling telegrams
  }

  /**
   * Only empty fields are filled, so values set by the caller are kept. A connection number of 0
   * or below is treated as 1. The number is taken from the source's counter and wraps after 9999:
   * 9999 becomes 10000 and is reset to 1. If the source is not a known connection, the number
   * stays unset. The timestamp uses the sender's MFS offset, or 0 without a sender.
   */
  public void setHeaderFields(SdxpTelegram telegram, IConnectorSdxpPartner sender, int tcpConnection) {
    if (sender != null) {
      if (telegram.getTelegramSource() == null) {
        telegram.setTelegramSource(sender.getSenderName(tcpConnection <= 0 ? 1 : tcpConnection));
      }
      if (telegram.getTelegramDestination() == null) {
        telegram.setTelegramDestination(sender.getReceiverName(tcpConnection <= 0 ? 1 : tcpConnection));
      }
    }
    // update the telegram no and event timestamp in case not set already
    String connectionName = telegram.getTelegramSource();
    if (telegram.getTelegramNo() == null) {
      Integer telNo = telegramNoMap.get(connectionName);
      if (telNo != null) {
        telNo++;
        if (telNo > 9999) {
          telNo = 1;
        }
        telegramNoMap.put(connectionName, telNo);
        telegram.setTelegramNo(telNo);
      }
    }
    if (telegram.getEventTimeStamp() == null) {
      telegram.setEventTimeStamp(
              SdxpUtils.getNowAsTimeStampString(sender == null ? 0 : sender.getMfsSystemMillisOffset()));
    }
  }

  /**
   * Returns true only when the telegram was handed to a connected channel; no registry, a
   * disconnected channel or any exception gives false.
   */
  public synchronized boolean sendTelegram(SdxpTelegram telegram, IConnectorSdxpPartner sender, int tcpConnection) {
    try {
      setHeaderFields(telegram, sender, tcpConnection);
      // extract connection name from telegram
      String connectionName = telegram.getTelegramSource();
      // convert the telegram to Json string and as byte payload
      byte[] jsonBytes;
      // Serializes again after each trim, so a TELERR that is a few bytes too long loops a few
      // times, one character shorter each pass, until it fits.
      for (;;) {
        jsonBytes = getObjectWriter().writeValueAsBytes(telegram);
        if (jsonBytes.length > maxTelegramLength) {
          if (!SdxpBaseFunction.TELERR.name().equals(telegram.getFunction())) {
            logError("sending SDXP telegram " + telegram.getFunction() + " which exceeds the maximum telegram length!");
            break;
          } else {
            // shorten the embedded erroneous telegram by one character until it fits
            SdxpTelegramError telerr = (SdxpTelegramError) telegram;
            String longString = telerr.getErroneousReceivedTelegram();
            telerr.setErroneousReceivedTelegram(longString.substring(0, longString.length()-1));
          }
        } else {
          break;
        }
      }
      String jsonString = ByteUtilities.toString(jsonBytes);
      // lookup the connection channel
      if (connectionRegistry != null) {
        WaSocConnection connection = connectionRegistry.getConnection(connectionName);
        if (isConnected(connection)) {
          // now finally send the telegram...
          core.logInfo(this, "sending SDXP telegram " + connectionName + ": " + jsonString);
          connection.sendTelegramAsync(new OutboundTelegram(jsonBytes));
          if (isTelegramForLogging(telegram)) {
            core.logSend(jsonString);
          }
          return true;
        } else {
          core.logWarn(this, "unable to send telegram " + connectionName + " (not connected): " + jsonString);
        }
      }
      core.logWarn(this, "unable to send telegram " + connectionName + " (no active connection): " + jsonString);
    } catch (Exception e) {
      // The source may be unset if the exception came before setHeaderFields filled it, so the
      // sender's name is used for the log.
      String connectionName = telegram.getTelegramSource();
      if (connectionName == null && sender != null) {
        connectionName = sender.getSenderName(tcpConnection <= 0 ? 1 : tcpConnection);
      }
      core.logError(this, "unable to send telegram " + connectionName + ": "
        + JsonUtils.toJsonString(telegram) + ": " + e.toString(), e);
    }
    return false;
  }

  /**
   * The reply goes back the way the telegram came: its destination becomes the error's source, and
   * its source the error's destination.
   */
  public void sendTelegramError(String errorReason, SdxpTelegram erroneousTelegram) {
    sendTelegramError(errorReason,
            JsonUtils.toJsonString(erroneousTelegram),
            erroneousTelegram.getTelegramDestination(),
            erroneousTelegram.getTelegramSource()
      );
  }

  /**
   * No TELERR is sent when the erroneous text already contains "TELERR", so an error telegram is
   * never answered with another one. Without a sender, the header uses the given source, whose
   * counter supplies the telegram number.
   */
  public void sendTelegramError(String errorReason, String erroneousTelegram, String telegramSource, String telegramDestination) {
    if (!erroneousTelegram.contains(SdxpBaseFunction.TELERR.name())) {
      SdxpTelegramError telerr = new SdxpTelegramError();
      telerr.setTelegramSource(telegramSource);
      telerr.setTelegramDestination(telegramDestination);
      telerr.setErrorReason(errorReason);
      telerr.setErroneousReceivedTelegram(erroneousTelegram);
      sendTelegram(telerr, null, 1);
    }
  }

  /**
   * Second occupied color when started and all connected, first occupied color when started with
   * any connection down, else the inherited color.
   */
  @Override
  public Color getBackgroundColor() {
    if (isConnectionsStarted() && isAllConnected()) {
      return core.entityOccupiedColor2;
    } else if (isConnectionsStarted()) {
      return core.entityOccupiedColor1;
    } else {
      return super.getBackgroundColor();
    }
  }

  /**
   * Passes observer callbacks on with the connection name it was created for; an exception is
   * logged and handled as a disconnect.
   */
  private class ConnectorMonitor implements WaSocConnectionObserver {

    private final String connectionName;

    private ConnectorMonitor(String name) {
      this.connectionName = name;
    }

    @Override
    public void onConnect() {
      ConnectorSdxp.this.onConnect(connectionName);
    }

    @Override
    public void onDisconnect() {
      ConnectorSdxp.this.onDisconnect(connectionName);
    }

    @Override
    public void onException(String message, Throwable throwable) {
      ConnectorSdxp.this.logWarn(message);
      ConnectorSdxp.this.onDisconnect(connectionName);
    }
  }

  /**
   * Values come in connection-name order because connectionsMap is a TreeMap.
   */
  public Collection<SdxpConnectionCfg> getConnections() {
    return connectionsMap.values();
  }

  public SdxpConnectionCfg getConnection(String connectionName) {
    return connectionsMap.get(connectionName);
  }

  public IConnectorSdxpPartner getHandler(String connectionName) {
    return connectionHandlerMap.get(connectionName);
  }

  /**
   * Unknown names fall back to connection number 1.
   */
  public int getTcpConnectionNumber(String connectionName) {
    return Optional.ofNullable(tcpConnectionNumberMap.get(connectionName)).orElse(1);
  }

  /**
   * Partners are matched by id, not by reference; their configs come back ordered by connection
   * name.
   */
  public List<SdxpConnectionCfg> getConnections(IConnectorSdxpPartner handler) {
    return connectionHandlerMap.entrySet().stream()
            .filter(entry -> entry.getValue().getId().equals(handler.getId()))
            .map(entry -> entry.getKey())
            .sorted()
            .map(key -> getConnection(key))
            .collect(Collectors.toList());
  }

  public boolean isConnectionsStarted() {
    return connectionsStarted;
  }

  public String getMfsPartnerId() {
    return mfsPartnerId;
  }

  public void setMfsPartnerId(String mfsPartnerId) {
    this.mfsPartnerId = mfsPartnerId;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public int getMaxTimeDiff() {
    return maxTimeDiff;
  }

  public void setMaxTimeDiff(int maxTimeDiff) {
    this.maxTimeDiff = maxTimeDiff;
  }

  public boolean isAutoConnect() {
    return autoConnect;
  }

  public void setAutoConnect(boolean autoConnect) {
    this.autoConnect = autoConnect;
  }

  public int getMaxTelegramLength() {
    return maxTelegramLength;
  }

  public void setMaxTelegramLength(int maxTelegramLength) {
    this.maxTelegramLength = maxTelegramLength;
  }

  public int getMfsTelegramRepeatTime() {
    return mfsTelegramRepeatTime;
  }

  public void setMfsTelegramRepeatTime(int telegramRepeatTime) {
    this.mfsTelegramRepeatTime = telegramRepeatTime;
  }

  public int getMfsPreInstructionRepeatTime() {
    return mfsPreInstructionRepeatTime;
  }

  public void setMfsPreInstructionRepeatTime(int mfsPreInstructionRepeatTime) {
    this.mfsPreInstructionRepeatTime = mfsPreInstructionRepeatTime;
  }

  public boolean isClientMode() {
    return clientMode;
  }

  public int getMfsMaxInstructions() {
    return mfsMaxInstructions;
  }

  public void setMfsMaxInstructions(int mfsMaxInstructions) {
    this.mfsMaxInstructions = mfsMaxInstructions;
  }

  public boolean isLogAliveTelegrams() {
    return logAliveTelegrams;
  }

  public void setLogAliveTelegrams(boolean logAliveTelegrams) {
    this.logAliveTelegrams = logAliveTelegrams;
  }

  public boolean isLocinfWithAnonymousConveyor() {
    return locinfWithAnonymousConveyor;
  }

  public void setLocinfWithAnonymousConveyor(boolean locinfWithAnonymousConveyor) {
    this.locinfWithAnonymousConveyor = locinfWithAnonymousConveyor;
  }

}
