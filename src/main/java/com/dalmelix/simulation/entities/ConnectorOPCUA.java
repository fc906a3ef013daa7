package com.dalmelix.simulation.entities;

import com.prosysopc.ua.UserIdentity;
import com.prosysopc.ua.client.ServerStatusListener;
import com.prosysopc.ua.client.UaClient;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.ConnectorOPCUARuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.utils.NumericRange;

/** entity used for reading and writing exchange variables to an opc-ua server */
public class ConnectorOPCUA extends Entity {

    private static final long serialVersionUID = 1L;

    public static final String DATATYPE_BOOLEAN = "Boolean";
    public static final String DATATYPE_SIGNED_BYTE = "Signed Byte";
    public static final String DATATYPE_SIGNED_INT16 = "Signed Int16";
    public static final String DATATYPE_SIGNED_INT32 = "Signed Int32";
    public static final String DATATYPE_SIGNED_INT64 = "Signed Int64";
    public static final String DATATYPE_UNSIGNED_BYTE = "Unsigned Byte";
    public static final String DATATYPE_UNSIGNED_INT16 = "Unsigned Int16";
    public static final String DATATYPE_UNSIGNED_INT32 = "Unsigned Int32";
    public static final String DATATYPE_UNSIGNED_INT64 = "Unsigned Int64";
    public static final String DATATYPE_FLOAT = "Float";
    public static final String DATATYPE_DOUBLE = "Double";
    public static final String DATATYPE_DATE_TIME = "Date Time";
    public static final String DATATYPE_STRING = "String";
    public static final String DATATYPE_BYTESTRING = "ByteString";

    public static final String LIGHTHOUSE2_1 = "2.1";
    public static final String LIGHTHOUSE2_0 = "2.0";

    // configuration
    @AntSimSocConfig
    protected String serverAddress;
    protected String lighthouseVersion;
    protected boolean plusNotation;

    // operational
    protected transient UaClient uaClient = null;
    protected transient boolean connectionStarted;
    protected transient Queue<ConnectorOPCUAPoolEntry> pool;
    protected transient List<IOpcuaHandler> opcuaHandlers;

    /** create connector */
    public ConnectorOPCUA() {
        super();
        serverAddress = "opc.tcp://localhost:7110";
        connectionStarted = false;
        lighthouseVersion = LIGHTHOUSE2_1;
        plusNotation = true;
    }

    /** called when auto generated attributes are changed */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        // These properties appear under the "Connector" group in the editor.
        setStringProperty("serverAddress", serverAddress, null, "Connector");
        setStringProperty("lighthouseVersion", lighthouseVersion, null, "Connector");
        setBooleanProperty("plusNotation", plusNotation, "Connector");
    }

    /** called when auto generated properties are changed */
    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        serverAddress = getStringProperty("serverAddress");
        lighthouseVersion = getStringProperty("lighthouseVersion");
        plusNotation = getBooleanProperty("plusNotation");
    }

    @Override
    public String getCategory() {
        return "Connector";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // configuration without lighthouse version => set 2.0
        if (lighthouseVersion == null) {
            lighthouseVersion = LIGHTHOUSE2_0;
        }
    }

    /** called when entering runtime mode */
    @Override
    public void onEnterRuntimeMode() {
        super.onEnterRuntimeMode();
        connect();
    }

    /** called when exiting runtime mode */
    @Override
    public void onExitRuntimeMode() {
        super.onExitRuntimeMode();
        disconnect();
    }

    /** create identical copy of this entity */
    @Override
    public Object clone() {
        try {
            return (ConnectorOPCUA) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    /** called when entity is disposed */
    @Override
    public void onDispose() {
        super.onDispose();
        disconnect();
    }

    /** create write pool and collect opcua handlers */
    @Override
    public void onReset() {
        super.onReset();
        // Each reset starts with an empty pool, so writes still pending from earlier are
        // discarded.
        pool = new LinkedBlockingQueue<>();
        opcuaHandlers = new ArrayList<>();
        // Collects every entity that implements IOpcuaHandler, so it can be told when the server
        // comes back.
        for (Entity e : core.getEntities()) {
            if (e instanceof IOpcuaHandler) {
                opcuaHandlers.add((IOpcuaHandler) e);
            }
        }
    }

    /** called by scenario to notify that it will start */
    @Override
    public void onStarted() {
        super.onStarted();
        // Registers for onNotify, which is where queued writes get flushed.
        core.addNotifier(this);
    }

    /** called when notified, flushes pending writes */
    @Override
    public void onNotify() {
        super.onNotify();
        // An empty pool is skipped, so no request is sent and no log line is written.
        if (!pool.isEmpty()) {
            flush();
        }
    }

    /** called when to draw this entity */
    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        // draw connector using polygon
        getViewportPolygon(viewport, xpointsi, ypointsi);
        // fill as available
        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        // draw polygon
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        // draw inner polygon
        xpointsi[0] += 2;
        ypointsi[0] += 2;
        xpointsi[1] -= 2;
        ypointsi[1] += 2;
        xpointsi[2] -= 2;
        ypointsi[2] -= 2;
        xpointsi[3] += 2;
        ypointsi[3] -= 2;
        g.drawPolygon(xpointsi, ypointsi, 4);
        // draw details
        if (viewport.showDetails(core)) {
            // The label is placed just above the inner bottom-left corner.
            g.drawString("OPCUA", xpointsi[3] + 4, ypointsi[3] - 5);
        }
    }

    /** called when entity should be validated */
    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // connectors must be unique
        for (Entity entity : core.getEntities()) {
            if (entity != this) {
                if (entity instanceof ConnectorOPCUA) {
                    results.add(
                        new ValidationMessage(this, "connector", "more than one opcua connector found"));
                }
            }
        }
    }

    /** connect to opcua server (create new thread due to blocking method) */
    public void connect() {
        core.logInfo(this, "connect to opcua server" + serverAddress);
        if (uaClient != null) {
            disconnect();
        }
        connectionStarted = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tryToConnect();
                } catch (Exception e) {
                    core.logError(this, "unable to initialize connection to opcua server "
                        + serverAddress + ": " + e.toString(), e);
                }
            }
        });
        // The thread name includes the entity id so connection threads can be traced in logs.
        thread.setName(id + "-CONNECT");
        thread.start();
    }

    /** disconnect from opcua server */
    public void disconnect() {
        // Clearing the flag is what stops the retry loop in tryToConnect.
        connectionStarted = false;
        if (uaClient != null) {
            final UaClient client = uaClient;
            // Runs in a background thread because disconnecting from the server may block the
            // caller.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        client.disconnect();
                    } catch (Exception e) {
                        core.logError(this, "unable to finalize connection to opcua server " + serverAddress + ": " + e.toString(), e);
                    }
                }
            });
            thread.setName(id + "-DISCONNECT");
            thread.start();
        }
    }

    /** try to connect using opc ua */
    public void tryToConnect() throws Exception {
        // create ua client
        final UaClient client = new UaClient(serverAddress);
        uaClient = client;
        // The timeout is 10000 ms and the status check interval is 5000 ms, so a lost server is
        // noticed within seconds. Auto reconnect with kept subscriptions lets the client recover
        // on its own.
        uaClient.setLocale(Locale.ENGLISH);
        uaClient.setTimeout(10000);
        uaClient.setAutoReconnect(true);
        // Connects without message security and with an anonymous user identity.
        uaClient.setSecurityMode(SecurityMode.NONE);
        uaClient.setUserIdentity(new UserIdentity());
        uaClient.setKeepSubscriptions(true);
        uaClient.setAutoReconnect(true);
        uaClient.setStatusCheckInterval(5000);
        // monitor server
        uaClient.addServerStatusListener(new ServerStatusListener() {
            public void onStatusChange(UaClient client, ServerStatusDataType status) {
            }

            public void onStateChange(UaClient client, ServerState oldState, ServerState newState) {
                // Only state changes are acted on; status updates and shutdown notices are
                // ignored.
                onServerStateUpdate(oldState, newState);
            }

            public void onShutdown(UaClient client, long millisToShutdown, LocalizedText reason) {
            }
        });
        // keep on trying to connect
        while (connectionStarted && uaClient == client && !isConnected()) {
            try {
                client.connect();
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
    }

    /** try to disconnect using opc ua */
    public void tryToDisconnect() {
        uaClient.disconnect();
    }

    /** called when server state is updated */
    public void onServerStateUpdate(ServerState oldState, ServerState newState) {
        core.logDebug(this, "update opcua server state from " + oldState + " to " + newState);
        // Handlers are only notified on a transition into Running. Repeated Running reports do not
        // trigger reconnect handling again.
        if (oldState != newState) {
            // server was reconnected
            if (ServerState.Running == newState) {
                core.logInfo(this, "opcua server now connected, notify opcua handlers");
                // Handlers are the ones collected in onReset; entities added after the reset are
                // not notified.
                // The client's thread calls this; under the core mutex the handlers' writes can't be dropped by
                // a flush running at the same time (it clears the whole pool).
                synchronized (core.getMutex()) {
                    for (IOpcuaHandler handler : opcuaHandlers) {
                        handler.onServerReconnect();
                    }
                }
            } else {
                core.logWarn(this, "opcua server now disconnected");
            }
        }
    }

    /** return true if the client is connected to the server */
    public boolean isConnected() {
        try {
            // Connected means both an open client and a server state of Running. Any exception
            // while checking counts as not connected.
            return uaClient != null && uaClient.isConnected()
                && uaClient.getServerState().equals(ServerState.Running);
        } catch (Exception e) {
            return false;
        }
    }

    /** return background color to status */
    @Override
    public Color getBackgroundColor() {
        // Uses the second occupied color while connected and the first while still trying.
        // Otherwise the default color is used.
        if (isConnectionStarted() && isConnected()) {
            return core.entityOccupiedColor2;
        } else if (isConnectionStarted()) {
            return core.entityOccupiedColor1;
        } else {
            return super.getBackgroundColor();
        }
    }

    /** return tool tip of entity */
    @Override
    public String getToolTip() {
        // show connected
        return super.getToolTip()
            + "<br>connected=" + isConnected()
            + "<br>pool=" + pool.size();
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new ConnectorOPCUARuntimeDialog(parent);
    }

    /** high-level usage: write value with given data type. date-time values are parsed from text. */
    public void writeValue(String path, String type, String value, boolean flush) {
        try {
            if (DATATYPE_BOOLEAN.equals(type)) {
                writeBoolean(path, Boolean.parseBoolean(value));
            } else if (DATATYPE_SIGNED_BYTE.equals(type)) {
                writeSignedByte(path, Integer.parseInt(value));
            } else if (DATATYPE_SIGNED_INT16.equals(type)) {
                writeSignedInt16(path, Integer.parseInt(value));
            } else if (DATATYPE_SIGNED_INT32.equals(type)) {
                writeSignedInt32(path, Integer.parseInt(value));
            } else if (DATATYPE_SIGNED_INT64.equals(type)) {
                writeSignedInt64(path, Long.parseLong(value));
            } else if (DATATYPE_UNSIGNED_BYTE.equals(type)) {
                writeUnsignedByte(path, Integer.parseInt(value));
            } else if (DATATYPE_UNSIGNED_INT16.equals(type)) {
                writeUnsignedInt16(path, Integer.parseInt(value));
            } else if (DATATYPE_UNSIGNED_INT32.equals(type)) {
                writeUnsignedInt32(path, UnsignedInteger.valueOf(Long.parseLong(value)));
            } else if (DATATYPE_UNSIGNED_INT64.equals(type)) {
                writeUnsignedInt64(path, Long.parseLong(value));
            } else if (DATATYPE_FLOAT.equals(type)) {
                writeFloat(path, Float.parseFloat(value));
            } else if (DATATYPE_DOUBLE.equals(type)) {
                writeDouble(path, Double.parseDouble(value));
            } else if (DATATYPE_DATE_TIME.equals(type)) {
                // The text is parsed as a DateTime and then passed on as milliseconds, so only
                // millisecond precision is kept.
                writeDateTime(path, DateTime.parseDateTime(value).getMilliSeconds());
            } else if (DATATYPE_STRING.equals(type)) {
                writeString(path, value);
            } else if (DATATYPE_BYTESTRING.equals(type)) {
                // The length equals the text length, so no fill bytes are used here.
                writeByteString(path, value, value.length(), (byte) 0);
            } else {
                // For an unknown type nothing is queued, but a requested flush still runs.
                core.logError(this, "unable to write " + path + ", unkonw type: " + type);
            }
            // A flush here also sends every other write already queued in the pool.
            if (flush) {
                flush();
            }
        } catch (Exception e) {
            core.logError(this, "unable to write " + path + "=" + value + ": " + e.toString(), e);
        }
    }

    /** high-level usage: read value with given data type. byte strings are returned as list. */
    public Object readValue(String path, String type) {
        try {
            if (DATATYPE_BOOLEAN.equals(type)) {
                return readBoolean(path);
            } else if (DATATYPE_SIGNED_BYTE.equals(type)) {
                return readSignedByte(path);
            } else if (DATATYPE_SIGNED_INT16.equals(type)) {
                return readSignedInt16(path);
            } else if (DATATYPE_SIGNED_INT32.equals(type)) {
                return readSignedInt32(path);
            } else if (DATATYPE_SIGNED_INT64.equals(type)) {
                return readSignedInt64(path);
            } else if (DATATYPE_UNSIGNED_BYTE.equals(type)) {
                return readUnsignedByte(path);
            } else if (DATATYPE_UNSIGNED_INT16.equals(type)) {
                return readUnsignedInt16(path);
            } else if (DATATYPE_UNSIGNED_INT32.equals(type)) {
                return readUnsignedInt32(path);
            } else if (DATATYPE_UNSIGNED_INT64.equals(type)) {
                return readUnsignedInt64(path);
            } else if (DATATYPE_FLOAT.equals(type)) {
                return readFloat(path);
            } else if (DATATYPE_DOUBLE.equals(type)) {
                return readDouble(path);
            } else if (DATATYPE_DATE_TIME.equals(type)) {
                return readDateTime(path);
            } else if (DATATYPE_STRING.equals(type)) {
                return readString(path);
            } else if (DATATYPE_BYTESTRING.equals(type)) {
                return readByteStringAsList(path);
            } else {
                core.logError(this, "unable to write " + path + ", unkonw type: " + type);
                return null;
            }
        } catch (Exception e) {
            core.logError(this, "unable to read " + path + ": " + e.toString(), e);
            return null;
        }
    }

    // write single values

    /** write boolean variable to opc ua server */
    public void writeBoolean(String path, boolean value) {
        writeValue(path, value, -1);
    }

    /** write signed byte variable to opc ua server using int */
    public void writeSignedByte(String path, int value) {
        // The cast keeps the low 8 bits, so 200 is sent as -56.
        writeValue(path, (byte) value, -1);
    }

    /** write unsigned byte variable to opc ua server */
    public void writeUnsignedByte(String path, int value) {
        writeValue(path, UnsignedByte.valueOf(value), -1);
    }

    /** write unsigned byte variable to opc ua server */
    public void writeUnsignedByte(String path, UnsignedByte value) {
        writeValue(path, value, -1);
    }

    /** write signed int16 variable to opc ua server using int */
    public void writeSignedInt16(String path, int value) {
        // The cast keeps the low 16 bits, so 40000 is sent as -25536.
        writeValue(path, (short) value, -1);
    }

    /** write unsigned int16 variable to opc ua server using int */
    public void writeUnsignedInt16(String path, int value) {
        writeValue(path, UnsignedShort.valueOf(value), -1);
    }

    /** write unsigned int16 variable to opc ua server */
    public void writeUnsignedInt16(String path, UnsignedShort value) {
        writeValue(path, value, -1);
    }

    /** write signed int32 variable to opc ua server */
    public void writeSignedInt32(String path, int value) {
        writeValue(path, value, -1);
    }

    /** write unsigned int32 variable to opc ua server using int */
    public void writeUnsignedInt32(String path, int value) {
        writeValue(path, UnsignedInteger.valueOf(value), -1);
    }

    /** write unsigned int32 variable to opc ua server */
    public void writeUnsignedInt32(String path, UnsignedInteger value) {
        writeValue(path, value, -1);
    }

    /** write signed int64 variable to opc ua server */
    public void writeSignedInt64(String path, long value) {
        writeValue(path, value, -1);
    }

    /** write unsigned int64 variable to opc ua server using long */
    public void writeUnsignedInt64(String path, long value) {
        writeValue(path, UnsignedLong.valueOf(value), -1);
    }

    /** write unsigned int64 variable to opc ua server */
    public void writeUnsignedInt64(String path, UnsignedLong value) {
        writeValue(path, value, -1);
    }

    /** write float variable to opc ua server */
    public void writeFloat(String path, float value) {
        writeValue(path, value, -1);
    }

    /** write double variable to opc ua server */
    public void writeDouble(String path, double value) {
        writeValue(path, value, -1);
    }

    /** write string variable to opc ua server */
    public void writeString(String path, String value) {
        writeValue(path, value, -1);
    }

    /** write date time variable to opc ua server using milliseconds since epoch */
    public void writeDateTime(String path, long value) {
        writeValue(path, DateTime.fromMillis(value), -1);
    }

    /** write date time variable to opc ua server */
    public void writeDateTime(String path, DateTime value) {
        writeValue(path, value, -1);
    }

    /** write characters of string right-aligned into byte string of given length, padded with fill */
    public void writeByteString(String path, String str, int length, byte fill) {
        // init array
        byte[] value = new byte[length];
        // Positions not covered by the text keep the fill byte.
        Arrays.fill(value, fill);
        // copy data
        int pos = value.length - 1;
        // Fills from the right end, so the text ends up right-aligned. For example, "AB" with
        // length 4 and fill 0 gives {0, 0, 'A', 'B'}. If the text is longer than length, only its
        // rightmost length characters are kept. Each char keeps only its low 8 bits.
        for (int i = str.length() - 1; i >= 0 && pos >= 0; i--, pos--) {
            value[pos] = (byte) str.charAt(i); // right to left
        }
        writeValue(path, value, -1);
    }

    // array writes

    /** write boolean array to opc ua server */
    public void writeBooleanArray(String path, boolean... value) {
        Boolean[] array = new Boolean[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = value[i];
        }
        writeValue(path, array, -1);
    }

    /** write signed byte array to opc ua server */
    public void writeSignedByteArray(String path, int... value) {
        Byte[] array = new Byte[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = (byte) value[i];
        }
        writeValue(path, array, -1);
    }

    /** write unsigned byte array to opc ua server using integers */
    public void writeUnsignedByteArray(String path, int... value) {
        UnsignedByte[] array = new UnsignedByte[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = UnsignedByte.valueOf(value[i]);
        }
        writeValue(path, array, -1);
    }

    /** write unsigned byte array to opc ua server */
    public void writeUnsignedByteArray(String path, UnsignedByte... value) {
        writeValue(path, value, -1);
    }

    /** write signed int16 array to opc ua server */
    public void writeSignedInt16Array(String path, int... value) {
        Short[] array = new Short[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = (short) value[i];
        }
        writeValue(path, array, -1);
    }

    /** write unsigned int16 array to opc ua server */
    public void writeUnsignedInt16Array(String path, int... value) {
        UnsignedShort[] array = new UnsignedShort[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = UnsignedShort.valueOf(value[i]);
        }
        writeValue(path, array, -1);
    }

    /** write unsigned int16 array to opc ua server */
    public void writeUnsignedInt16Array(String path, UnsignedShort... value) {
        writeValue(path, value, -1);
    }

    /** write signed int32 array to opc ua server */
    public void writeSignedInt32Array(String path, int... value) {
        Integer[] array = new Integer[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = value[i];
        }
        writeValue(path, array, -1);
    }

    /** write unsigned int32 array to opc ua server using integers */
    public void writeUnsignedInt32Array(String path, int... value) {
        UnsignedInteger[] array = new UnsignedInteger[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = UnsignedInteger.valueOf(value[i]);
        }
        writeValue(path, array, -1);
    }

    /** write unsigned int32 array to opc ua server */
    public void writeUnsignedInt32Array(String path, UnsignedInteger... value) {
        writeValue(path, value, -1);
    }

    /** write signed int64 array to opc ua server */
    public void writeSignedInt64Array(String path, long... value) {
        Long[] array = new Long[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = value[i];
        }
        writeValue(path, array, -1);
    }

    /** write unsigned int64 array to opc ua server using longs */
    public void writeUnsignedInt64Array(String path, long... value) {
        UnsignedLong[] array = new UnsignedLong[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = UnsignedLong.valueOf(value[i]);
        }
        writeValue(path, array, -1);
    }

    /** write unsigned int64 array to opc ua server */
    public void writeUnsignedInt64Array(String path, UnsignedLong... value) {
        writeValue(path, value, -1);
    }

    /** write float array to opc ua server */
    public void writeFloatArray(String path, float... value) {
        Float[] array = new Float[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = value[i];
        }
        writeValue(path, array, -1);
    }

    /** write double array to opc ua server */
    public void writeDoubleArray(String path, double... value) {
        Double[] array = new Double[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = value[i];
        }
        writeValue(path, array, -1);
    }

    /** write string array to opc ua server */
    public void writeStringArray(String path, String... value) {
        writeValue(path, value, -1);
    }

    /** write date time array to opc ua server (milliseconds since epoch) */
    public void writeDateTimeArray(String path, long... value) {
        DateTime[] array = new DateTime[value.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = DateTime.fromMillis(value[i]);
        }
        writeValue(path, array, -1);
    }

    /** write date time array to opc ua server */
    public void writeDateTimeArray(String path, DateTime... value) {
        writeValue(path, value, -1);
    }

    /** write byte array to opc ua server */
    public void writeByteString(String path, byte... value) {
        writeValue(path, value, -1);
    }

    // array writes with index

    /** write boolean value to array element indexed as index at node with given path */
    public void writeBooleanArrayAt(String path, boolean value, int index) {
        // A one-element array combined with an index writes just that element of the remote array.
        Boolean[] array = new Boolean[] { value };
        writeValue(path, array, index);
    }

    /** write signed byte value to array element indexed as index at node with given path */
    public void writeSignedByteArrayAt(String path, int value, int index) {
        Byte[] array = new Byte[] { (byte) value };
        writeValue(path, array, index);
    }

    /** write unsigned byte value to array element indexed as index at node with given path */
    public void writeUnsignedByteArrayAt(String path, int value, int index) {
        UnsignedByte[] array = new UnsignedByte[] { UnsignedByte.valueOf(value) };
        writeValue(path, array, index);
    }

    /** write signed int16 value to array element indexed as index at node with given path */
    public void writeSignedInt16ArrayAt(String path, int value, int index) {
        Short[] array = new Short[] { (short) value };
        writeValue(path, array, index);
    }

    /** write unsigned int16 value to array element indexed as index at node with given path */
    public void writeUnsignedInt16ArrayAt(String path, int value, int index) {
        UnsignedShort[] array = new UnsignedShort[] { UnsignedShort.valueOf(value) };
        writeValue(path, array, index);
    }

    /** write signed int32 value to array element indexed as index at node with given path */
    public void writeSignedInt32ArrayAt(String path, int value, int index) {
        Integer[] array = new Integer[] { value };
        writeValue(path, array, index);
    }

    /** write unsigned int32 value to array element indexed as index at node with given path */
    public void writeUnsignedInt32ArrayAt(String path, int value, int index) {
        UnsignedInteger[] array = new UnsignedInteger[] { UnsignedInteger.valueOf(value) };
        writeValue(path, array, index);
    }

    /** write signed int64 value to array element indexed as index at node with given path */
    public void writeSignedInt64ArrayAt(String path, long value, int index) {
        Long[] array = new Long[] { value };
        writeValue(path, array, index);
    }

    /** write unsigned int64 value to array element indexed as index at node with given path */
    public void writeUnsignedInt64ArrayAt(String path, long value, int index) {
        UnsignedLong[] array = new UnsignedLong[] { UnsignedLong.valueOf(value) };
        writeValue(path, array, index);
    }

    /** write float value to array element indexed as index at node with given path */
    public void writeFloatArrayAt(String path, float value, int index) {
        Float[] array = new Float[] { value };
        writeValue(path, array, index);
    }

    /** write double value to array element indexed as index at node with given path */
    public void writeDoubleArrayAt(String path, double value, int index) {
        Double[] array = new Double[] { value };
        writeValue(path, array, index);
    }

    /** write string value to array element indexed as index at node with given path */
    public void writeStringArrayAt(String path, String value, int index) {
        String[] array = new String[] { value };
        writeValue(path, array, index);
    }

    /** write date time value to array element indexed as index at node with given path */
    public void writeDateTimeArrayAt(String path, long value, int index) {
        DateTime[] array = new DateTime[] { DateTime.fromMillis(value) };
        writeValue(path, array, index);
    }

    // convert bits

    /** write array of bits as byte array. */
    public void writeByteString(String path, boolean... value) {
        byte[] array = bitsToBytes(value);
        writeValue(path, array, -1);
    }

    /** write array of bits as signed byte. */
    public void writeSignedByteFromBits(String path, boolean... bits) {
        // Only the low 8 bits of the assembled value reach the server.
        int v = bitsToInt(bits);
        writeValue(path, (byte) v, -1);
    }

    /** write bit mask to signed byte. first bit is least significant. */
    public void writeSignedByteFromBits(String path, String mask) {
        int v = bitsToInt(mask);
        writeValue(path, (byte) v, -1);
    }

    /** write array of bits as unsigned byte. */
    public void writeUnsignedByteFromBits(String path, boolean... bits) {
        int v = bitsToInt(bits);
        // The value is narrowed to 8 bits before the unsigned conversion.
        writeValue(path, UnsignedByte.getFromBits((byte) v), -1);
    }

    /** write bit mask to unsigned byte. first bit is least significant. */
    public void writeUnsignedByteFromBits(String path, String mask) {
        int v = bitsToInt(mask);
        writeValue(path, UnsignedByte.getFromBits((byte) v), -1);
    }

    /** write array of bits as signed int16. */
    public void writeSignedInt16FromBits(String path, boolean... bits) {
        int v = bitsToInt(bits);
        writeValue(path, (short) v, -1);
    }

    /** write bit mask to signed int16. first bit is least significant. */
    public void writeSignedInt16FromBits(String path, String mask) {
        int v = bitsToInt(mask);
        writeValue(path, (short) v, -1);
    }

    /** write array of bits as unsigned int16. */
    public void writeUnsignedInt16FromBits(String path, boolean... bits) {
        int v = bitsToInt(bits);
        // The value is narrowed to 16 bits before the unsigned conversion.
        writeValue(path, UnsignedShort.getFromBits((short) v), -1);
    }

    /** write bit mask to unsigned int16. first bit is least significant. */
    public void writeUnsignedInt16FromBits(String path, String mask) {
        int v = bitsToInt(mask);
        writeValue(path, UnsignedShort.getFromBits((short) v), -1);
    }

    /** write array of bits as signed int32. */
    public void writeSignedInt32FromBits(String path, boolean... bits) {
        int v = bitsToInt(bits);
        writeValue(path, v, -1);
    }

    /** write bit mask to signed int32. first bit is least significant. */
    public void writeSignedInt32FromBits(String path, String mask) {
        int v = bitsToInt(mask);
        writeValue(path, v, -1);
    }

    /** write array of bits as unsigned int32. */
    public void writeUnsignedInt32FromBits(String path, boolean... bits) {
        int v = bitsToInt(bits);
        writeValue(path, UnsignedInteger.getFromBits(v), -1);
    }

    /** write bit mask to unsigned int32. first bit is least significant. */
    public void writeUnsignedInt32FromBits(String path, String mask) {
        int v = bitsToInt(mask);
        writeValue(path, UnsignedInteger.getFromBits(v), -1);
    }

    /** write array of bits as signed int64. */
    public void writeSignedInt64FromBits(String path, boolean... bits) {
        long v = bitsToLong(bits);
        writeValue(path, v, -1);
    }

    /** write bit mask to signed int64. first bit is least significant. */
    public void writeSignedInt64FromBits(String path, String mask) {
        long v = bitsToLong(mask);
        writeValue(path, v, -1);
    }

    /** write array of bits as unsigned int64. */
    public void writeUnsignedInt64FromBits(String path, boolean... bits) {
        long v = bitsToLong(bits);
        writeValue(path, UnsignedLong.getFromBits(v), -1);
    }

    /** write bit mask to unsigned int64. first bit is least significant. */
    public void writeUnsignedInt64FromBits(String path, String mask) {
        long v = bitsToLong(mask);
        writeValue(path, UnsignedLong.getFromBits(v), -1);
    }

    /** write byte to byte array indicated by index */
    public void writeByteStringAt(String path, byte value, int index) {
        byte[] array = new byte[] { value };
        writeValue(path, array, index);
    }

    /** write bit to byte array specified by bitPos. byte position is calculated. */
    public void writeByteStringAt(String path, boolean value, int bitPos) {
        // Splits a flat bit position into a byte index and a bit within that byte. For example,
        // bitPos 13 gives byte 1, bit 5.
        int bytePos = bitPos / 8;
        bitPos = bitPos % 8;
        writeByteStringAt(path, value, bytePos, bitPos);
    }

    /** write bit to byte array specified by bytePos and bitPos. */
    public void writeByteStringAt(String path, boolean value, int bytePos, int bitPos) {
        // The remote byte is read first, so that its other bits keep their values.
        Variant current = readValue(path, bytePos);
        int old = current == null ? 0 : ((byte[]) current.getValue())[0];
        int bit = bitsToByte(true, bitPos);
        byte[] array = new byte[] { (byte) (value ? old | bit : old & ~bit) };
        // The byte index goes into a NumericRange, so only that element of the remote byte string
        // is written.
        writeValue(path, array, bytePos);
    }

    // general write

    /** write given value on runtime to opc-ua server using automatic type detection */
    public void writeValue(String path, Object value) {
        writeValue(path, value, -1, false);
    }

    /** write given value on runtime to opc-ua server using automatic type detection */
    public void writeValue(String path, Object value, int index) {
        writeValue(path, value, index, false);
    }

    /** write given value on runtime to opc-ua server using automatic type detection */
    public void writeValue(String path, Object value, int index, boolean flush) {
        // Writes are only queued here. Nothing reaches the server until flush, either from
        // onNotify or from an explicit flush request.
        ConnectorOPCUAPoolEntry entry = new ConnectorOPCUAPoolEntry(path, value, index);
        pool.add(entry);
        if (flush) {
            // A flush requested by the caller runs under the core mutex, so it does not interleave
            // with the core's own processing.
            synchronized (core.getMutex()) {
                flush();
            }
        }
    }

    // read single values

    /** read boolean value from given path in opc ua server */
    public boolean readBoolean(String path) {
        // A null from readValue raises NullPointerException here. readValue(String, String)
        // catches it and returns null instead.
        return readValue(path).booleanValue();
    }

    /** read signed byte value from given path in opc ua server */
    public int readSignedByte(String path) {
        // byteValue narrows the value to a signed 8-bit result.
        return readValue(path).byteValue();
    }

    /** read unsigned byte value from given path in opc ua server */
    public int readUnsignedByte(String path) {
        return readValue(path).intValue();
    }

    /** read signed int16 value from given path in opc ua server */
    public int readSignedInt16(String path) {
        // shortValue narrows the value to a signed 16-bit result.
        return readValue(path).shortValue();
    }

    /** read unsigned int16 value from given path in opc ua server */
    public int readUnsignedInt16(String path) {
        return readValue(path).intValue();
    }

    /** read signed int32 value from given path in opc ua server */
    public int readSignedInt32(String path) {
        return readValue(path).intValue();
    }

    /** read unsigned int32 value from given path in opc ua server */
    public int readUnsignedInt32(String path) {
        return readValue(path).intValue();
    }

    /** read signed int64 value from given path in opc ua server */
    public long readSignedInt64(String path) {
        return readValue(path).longValue();
    }

    /** read unsigned int64 value from given path in opc ua server */
    public long readUnsignedInt64(String path) {
        return readValue(path).longValue();
    }

    /** read float value from given path in opc ua server */
    public float readFloat(String path) {
        return readValue(path).floatValue();
    }

    /** read double value from given path in opc ua server */
    public double readDouble(String path) {
        return readValue(path).doubleValue();
    }

    /** read string value from given path in opc ua server */
    public String readString(String path) {
        return readValue(path).toString();
    }

    /** read date time value from given path in opc ua server */
    public DateTime readDateTime(String path) {
        return (DateTime) readValue(path).asClass(DateTime.class, null);
    }

    /** read byte string from given path in opc ua server */
    public byte[] readByteString(String path) {
        return (byte[]) readValue(path).getValue();
    }

    /** read byte string from given path in opc ua server */
    public List<Byte> readByteStringAsList(String path) {
        // Copies the bytes into a boxed list for callers of readValue(String, String).
        byte[] result = readByteString(path);
        List<Byte> list = new ArrayList<>();
        for (int i = 0; i < result.length; i++) {
            list.add(result[i]);
        }
        return list;
    }

    /** read any object value from given path in opc ua server */
    public Object readObject(String path) {
        return readValue(path).getValue();
    }

    // reads and conversion

    /** read value from path using automatic type detection */
    public Variant readValue(String path) {
        return readValue(path, -1);
    }

    /** read values from path using automatic type detection */
    public Variant[] readValues(String[] paths) {
        // Every index is -1, so each node is read as a whole value.
        int[] indicies = new int[paths.length];
        Arrays.fill(indicies, -1);
        return readValues(paths, indicies);
    }

    /** read array element at given index using automatic type detection */
    public Variant readValue(String path, int index) {
        // Returns null when not connected, when the status is not good, or when the read throws.
        // The typed readers dereference the result without a null check.
        if (isConnected()) {
            try {
                // -1 reads the whole value; any other index reads only that element.
                NumericRange range = index == -1 ? null : new NumericRange(index);
                // Every node is addressed in namespace index 4, with the path as its string
                // identifier.
                DataValue data = uaClient.readValue(new NodeId(4, path), range);
                StatusCode code = data.getStatusCode();
                if (code.isGood()) {
                    core.logDebug(this, "read opcua node " + path);
                    return data.getValue();
                } else {
                    core.logDebug(this, "unable to read opcua node " + path);
                    return null;
                }
            } catch (Exception e) {
                core.logError(this, "unable to read opcua node " + path + " from " + serverAddress + ": " + e.toString(), e);
                return null;
            }
        } else {
            core.logError(this, "unable to read opcua node " + path + " from " + serverAddress + ": opcua client not connected");
            return null;
        }
    }

    /** read array elements from path at given index using automatic type detection */
    public Variant[] readValues(String[] paths, int[] indicies) {
        // Results line up with paths by index. A node with a bad status gives a null element,
        // while an exception or a missing connection gives a null array. indicies must be at least
        // as long as paths.
        int n = paths.length;
        int good = 0;
        int bad = 0;
        if (isConnected()) {
            try {
                // Timing is only used for the summary log line.
                long t1 = System.currentTimeMillis();
                NodeId[] nodes = new NodeId[n];
                NumericRange[] ranges = new NumericRange[n];
                for (int i = 0; i < n; i++) {
                    nodes[i] = new NodeId(4, paths[i]);
                    ranges[i] = indicies[i] == -1 ? null : new NumericRange(indicies[i]);
                }
                DataValue[] data = uaClient.readValues(nodes, ranges);
                Variant[] results = new Variant[n];
                for (int i = 0; i < n; i++) {
                    StatusCode code = data[i].getStatusCode();
                    if (code.isGood()) {
                        good++;
                        core.logDebug(this, "read opcua node " + nodes[i].getValue());
                        results[i] = data[i].getValue();
                    } else {
                        bad++;
                        core.logWarn(this, "unable to read opcua node " + nodes[i].getValue() + ": " + code.getDescription());
                        results[i] = null;
                    }
                }
                long t2 = System.currentTimeMillis();
                long t = t2 - t1;
                core.logInfo(this, "read " + good + " of " + n + " opcua nodes from pool (with " + bad + " errors) in " + t + " ms to " + serverAddress);
                return results;
            } catch (Exception e) {
                core.logError(this, "unable to read " + paths.length + " opcua nodes from " + serverAddress + ": " + e.toString(), e);
                return null;
            }
        } else {
            core.logError(this, "unable to read " + paths.length + " opcua nodes from " + serverAddress + ": opcua client not connected");
            return null;
        }
    }

    /** flush pool to opc-ua server. return number of successful writes. */
    public int flush() {
        // The pool size taken here sizes the request arrays.
        int n = pool.size();
        int good = 0;
        int bad = 0;
        if (isConnected()) {
            try {
                long t1 = System.currentTimeMillis();
                int i = 0;
                NodeId[] nodes = new NodeId[n];
                Object[] values = new Object[n];
                NumericRange[] ranges = new NumericRange[n];
                for (ConnectorOPCUAPoolEntry entry : pool) {
                    nodes[i] = new NodeId(4, entry.getPath());
                    values[i] = entry.getValue();
                    // An index of -1 means the whole value is written. Any other index becomes a
                    // NumericRange that targets that one array element.
                    ranges[i] = entry.getIndex() == -1 ? null : new NumericRange(entry.getIndex());
                    i++;
                }
                // Status codes come back in the same order as nodes, so codes[i] belongs to
                // nodes[i].
                StatusCode[] codes = uaClient.writeValues(nodes, values, ranges);
                for (i = 0; i < codes.length; i++) {
                    StatusCode code = codes[i];
                    if (code.isGood()) {
                        good++;
                        core.logDebug(this, "flush opcua node " + nodes[i].getValue());
                    } else {
                        bad++;
                        core.logWarn(this, "unable to flush opcua node " + nodes[i].getValue() + ": " + code.getDescription());
                    }
                }
                long t2 = System.currentTimeMillis();
                long t = t2 - t1;
                core.logInfo(this, "flushed " + good + " of " + n + " opcua nodes from pool (with " + bad + " errors) in " + t + " ms to " + serverAddress);
            } catch (Exception e) {
                core.logError(this, "unable flush " + n + " opcua nodes from pool to " + serverAddress + ": " + e.toString(), e);
            }
        } else {
            core.logInfo(this, "do not flush " + n + " opcua nodes from pool to " + serverAddress + ": opcua client not connected");
        }
        // The pool is cleared on every path: success, exception and not connected. Writes that
        // fail or are made while disconnected are dropped, not retried.
        pool.clear();
        // Returns 0 when not connected or when the batch write throws.
        return good;
    }

    // bit conversion

    /** convert string of 1 and 0 to bits */
    public static boolean[] stringToBits(String mask) {
        // Only the character '1' counts as set; any other character reads as 0. The first
        // character becomes bits[0], the least significant bit in the converters. For example,
        // "0011" gives 12.
        boolean[] bits = new boolean[mask.length()];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = mask.charAt(i) == '1';
        }
        return bits;
    }

    /** convert bits to string */
    public static String bitsToString(boolean... bits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bits.length; i++) {
            s.append(bits[i] ? '1' : '0');
        }
        return s.toString();
    }

    /** convert bit mask to byte */
    public static byte bitsToByte(String mask) {
        return bitsToByte(stringToBits(mask));
    }

    /** convert bit mask to int */
    public static int bitsToInt(String mask) {
        return bitsToInt(stringToBits(mask));
    }

    /** convert bit mask to long */
    public static long bitsToLong(String mask) {
        return bitsToLong(stringToBits(mask));
    }

    /** convert bit mask to byte array */
    public static byte[] bitsToBytes(String mask) {
        return bitsToBytes(stringToBits(mask));
    }

    /** convert 0,1 at position 0-7 to byte. position is interpreted from right to left. */
    public static byte bitsToByte(boolean bit, int pos) {
        int v = 0x00;
        // Only the single bit at pos is set; every other bit is 0. For example, (true, 3) gives
        // 0x08 and (false, 3) gives 0.
        v = bit ? (v | (1 << pos)) : (v & ~(1 << pos));
        return (byte) v;
    }

    /** convert 0,1 at position 0-31 to int. position is interpreted from right to left. */
    public static int bitsToInt(boolean bit, int pos) {
        int v = 0x00;
        v = bit ? (v | (1 << pos)) : (v & ~(1 << pos));
        return v;
    }

    /** convert 0,1 at position 0-63 to long. position is interpreted from right to left. */
    public static long bitsToLong(boolean bit, int pos) {
        long v = 0x00;
        v = bit ? (v | (1L << pos)) : (v & ~(1L << pos));
        return v;
    }

    /** convert 0,1 at positions 0-7 to byte. position is interpreted from right to left. */
    public static byte bitsToByte(boolean... bits) {
        int v = 0x00;
        for (int i = 0; i < bits.length; i++) {
            // Element i sets bit i, so the first element is the least significant bit. For
            // example, {true, false, true} gives 5. Only the low 8 bits survive the cast to byte.
            v = bits[i] ? (v | (1 << i)) : (v & ~(1 << i));
        }
        return (byte) v;
    }

    /** convert 0,1 at positions 0-31 to int. position is interpreted from right to left. */
    public static int bitsToInt(boolean... bits) {
        int v = 0x00;
        for (int i = 0; i < bits.length; i++) {
            // Element i sets bit i, so {true, true} gives 3. Java takes int shift distances modulo
            // 32, so a 33rd element lands on bit 0 again.
            v = bits[i] ? (v | (1 << i)) : (v & ~(1 << i));
        }
        return v;
    }

    /** convert 0,1 at positions 0-63 to long. position is interpreted from right to left. */
    public static long bitsToLong(boolean... bits) {
        long v = 0x00;
        for (int i = 0; i < bits.length; i++) {
            // The 1L shift keeps all 64 positions distinct. Java takes long shift distances modulo
            // 64.
            v = bits[i] ? (v | (1L << i)) : (v & ~(1L << i));
        }
        return v;
    }

    /** convert array of bits to array of bytes */
    public static byte[] bitsToBytes(boolean... bits) {
        // Byte count is the bit count rounded up to whole bytes. For example, 10 bits give 2
        // bytes, and the upper 6 bits of the second byte stay zero.
        int len = (bits.length % 8 == 0) ? bits.length / 8 : (bits.length / 8 + 1);
        byte[] bytes = new byte[len];
        for (int i = 0, k = 0; i < bytes.length; i++) {
            int v = 0x00;
            // k keeps running across bytes, so bits[0..7] fill bytes[0] and bits[8..15] fill
            // bytes[1]. Within each byte the first bit is the least significant.
            for (int j = 0; j < 8; j++, k++) {
                // Positions beyond the given bits are padded with 0, so a partial last byte is
                // valid.
                boolean b = k < bits.length ? bits[k] : false;
                v = b ? (v | (1 << j)) : (v & ~(1 << j));
            }
            bytes[i] = (byte) v;
        }
        return bytes;
    }

    // getters & setters

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public UaClient getUaClient() {
        return uaClient;
    }

    /**
     * Replacing the client bypasses connect(), so the retry loop and the status listener are not
     * set up for it.
     */
    public void setUaClient(UaClient uaClient) {
        this.uaClient = uaClient;
    }

    public boolean isConnectionStarted() {
        return connectionStarted;
    }

    public void setConnectionStarted(boolean connectionStarted) {
        this.connectionStarted = connectionStarted;
    }

    public String getLighthouseVersion() {
        return lighthouseVersion;
    }

    public void setLighthouseVersion(String lighthouseVersion) {
        this.lighthouseVersion = lighthouseVersion;
    }

    public boolean isLighthouseVersionOrAbove(String version) {
        // A missing version counts as at or above any version.
        if (lighthouseVersion == null) {
            return true;
        } else {
            // Versions are compared as text, character by character. With the two constants
            // defined here, "2.1" compares as at or above "2.0".
            return lighthouseVersion.compareTo(version) >= 0;
        }
    }

    public boolean isPlusNotation() {
        return plusNotation;
    }

    public void setPlusNotation(boolean plusNotation) {
        this.plusNotation = plusNotation;
    }

}
