// Stand-in for the outside OPC UA client SDK com.prosysopc.ua (not served by any registry): only the members
// that ConnectorOPCUA calls. The OPC UA protocol work is handed to Eclipse Milo's client (sdk-client).
package com.prosysopc.ua.client;

import com.prosysopc.ua.UserIdentity;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.stack.core.AttributeId;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.util.EndpointUtil;
import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.WriteValue;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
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

/**
 * An OPC UA client for one server address (opc.tcp://host:port), without security and as the anonymous user.
 * The server state (node i=2259) is polled every status check interval and reported to the listeners.
 */
public class UaClient {
	private final String address;
	private final List<ServerStatusListener> listeners = new CopyOnWriteArrayList<>();
	private int timeout = 10000;
	private int statusCheckInterval = 1000;
	private boolean autoReconnect;
	private volatile OpcUaClient client;
	private volatile ServerState serverState = ServerState.Unknown;
	private ScheduledExecutorService statusCheck;

	public UaClient(String address) {
		this.address = address;
	}

	/**
	 * The locale is ignored in this stub; in the Prosys SDK it chooses the locale the session asks
	 * the server for.
	 */
	public void setLocale(Locale locale) {
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * In this stub the flag only chooses the state a failed status read reports
	 * (CommunicationFault when set, else Unknown), and no reconnect is ever attempted, unlike the
	 * Prosys SDK, whose client reconnects by itself when this is set.
	 */
	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	/**
	 * The mode is ignored in this stub, unlike the Prosys SDK, where it selects the endpoint
	 * security; connect here always takes the first endpoint offering SecurityPolicy None.
	 */
	public void setSecurityMode(SecurityMode securityMode) {
	}

	public void setUserIdentity(UserIdentity userIdentity) {
	}

	public void setKeepSubscriptions(boolean keepSubscriptions) {
	}

	public void setStatusCheckInterval(int statusCheckInterval) {
		this.statusCheckInterval = statusCheckInterval;
	}

	public void addServerStatusListener(ServerStatusListener listener) {
		listeners.add(listener);
	}

	/** Connects to the server and starts the status check; throws when the server can't be reached. */
	public synchronized void connect() throws Exception {
		if (client == null) {
			String host = java.net.URI.create(address).getHost();
			OpcUaClient c = OpcUaClient.create(address, endpoints -> endpoints.stream()
				.filter(e -> SecurityPolicy.None.getUri().equals(e.getSecurityPolicyUri()))
				.findFirst().map(e -> EndpointUtil.updateUrl(e, host)),
				builder -> builder.setRequestTimeout(Unsigned.uint(timeout)).build());
			c.connect().get(timeout, TimeUnit.MILLISECONDS);
			client = c;
		}
		checkStatus();
		if (statusCheck == null) {
			statusCheck = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "opcua status " + address);
				t.setDaemon(true);
				return t;
			});
			statusCheck.scheduleWithFixedDelay(this::checkStatus, statusCheckInterval, statusCheckInterval,
				TimeUnit.MILLISECONDS);
		}
	}

	public synchronized void disconnect() {
		if (statusCheck != null) {
			statusCheck.shutdownNow();
			statusCheck = null;
		}
		if (client != null) {
			client.disconnect();
			client = null;
		}
		setServerState(ServerState.Unknown);
	}

	public boolean isConnected() {
		return client != null && serverState != ServerState.CommunicationFault && serverState != ServerState.Unknown;
	}

	public ServerState getServerState() {
		return serverState;
	}

	private void checkStatus() {
		ServerState state;
		try {
			Object value = client.readValue(0, TimestampsToReturn.Neither, Identifiers.Server_ServerStatus_State)
				.get(timeout, TimeUnit.MILLISECONDS).getValue().getValue();
			int index = value instanceof Number ? ((Number) value).intValue()
				: ((org.eclipse.milo.opcua.stack.core.types.enumerated.ServerState) value).getValue();
			state = ServerState.values()[Math.min(index, ServerState.values().length - 1)];
		} catch (Exception e) {
			state = autoReconnect ? ServerState.CommunicationFault : ServerState.Unknown;
		}
		setServerState(state);
	}

	private void setServerState(ServerState state) {
		ServerState old = serverState;
		serverState = state;
		for (ServerStatusListener listener : listeners) {
			listener.onStatusChange(this, new ServerStatusDataType(state));
			if (old != state) {
				listener.onStateChange(this, old, state);
			}
		}
	}

	public DataValue readValue(NodeId node, NumericRange range) throws Exception {
		return readValues(new NodeId[] { node }, new NumericRange[] { range })[0];
	}

	public DataValue[] readValues(NodeId[] nodes, NumericRange[] ranges) throws Exception {
		List<ReadValueId> ids = new ArrayList<>();
		for (int i = 0; i < nodes.length; i++) {
			ids.add(new ReadValueId(toMilo(nodes[i]), AttributeId.Value.uid(), range(ranges, i), QualifiedName.NULL_VALUE));
		}
		org.eclipse.milo.opcua.stack.core.types.builtin.DataValue[] results = client
			.read(0, TimestampsToReturn.Neither, ids).get(timeout, TimeUnit.MILLISECONDS).getResults();
		DataValue[] values = new DataValue[results.length];
		for (int i = 0; i < results.length; i++) {
			values[i] = new DataValue(new Variant(fromMilo(results[i].getValue().getValue())),
				new StatusCode(results[i].getStatusCode().getValue()));
		}
		return values;
	}

	public StatusCode[] writeValues(NodeId[] nodes, Object[] values, NumericRange[] ranges) throws Exception {
		List<WriteValue> writes = new ArrayList<>();
		for (int i = 0; i < nodes.length; i++) {
			writes.add(new WriteValue(toMilo(nodes[i]), AttributeId.Value.uid(), range(ranges, i),
				new org.eclipse.milo.opcua.stack.core.types.builtin.DataValue(
					new org.eclipse.milo.opcua.stack.core.types.builtin.Variant(toMilo(values[i])), null, null)));
		}
		org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode[] results = client.write(writes)
			.get(timeout, TimeUnit.MILLISECONDS).getResults();
		StatusCode[] codes = new StatusCode[results.length];
		for (int i = 0; i < results.length; i++) {
			codes[i] = new StatusCode(results[i].getValue());
		}
		return codes;
	}

	private static String range(NumericRange[] ranges, int i) {
		return ranges == null || ranges[i] == null ? null : ranges[i].toString();
	}

	private static org.eclipse.milo.opcua.stack.core.types.builtin.NodeId toMilo(NodeId node) {
		return new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(node.getNamespaceIndex(), node.getValue());
	}

	/** Converts the values of the stand-in types (also in arrays) into Milo's. */
	private static Object toMilo(Object value) {
		if (value instanceof UnsignedByte) {
			return Unsigned.ubyte(((UnsignedByte) value).intValue());
		} else if (value instanceof UnsignedShort) {
			return Unsigned.ushort(((UnsignedShort) value).intValue());
		} else if (value instanceof UnsignedInteger) {
			return Unsigned.uint(((UnsignedInteger) value).longValue());
		} else if (value instanceof UnsignedLong) {
			return Unsigned.ulong(((UnsignedLong) value).longValue());
		} else if (value instanceof DateTime) {
			return new org.eclipse.milo.opcua.stack.core.types.builtin.DateTime(
				java.time.Instant.ofEpochMilli(((DateTime) value).getMilliSeconds()));
		} else if (value instanceof byte[]) {
			return ByteString.of((byte[]) value);
		} else if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
			int n = Array.getLength(value);
			Object first = n > 0 ? toMilo(Array.get(value, 0)) : null;
			Object array = Array.newInstance(first != null ? first.getClass() : value.getClass().getComponentType(), n);
			for (int i = 0; i < n; i++) {
				Array.set(array, i, toMilo(Array.get(value, i)));
			}
			return array;
		}
		return value;
	}

	private static Object fromMilo(Object value) {
		if (value instanceof ByteString) {
			return ((ByteString) value).bytes();
		} else if (value instanceof org.eclipse.milo.opcua.stack.core.types.builtin.DateTime) {
			return DateTime.fromMillis(((org.eclipse.milo.opcua.stack.core.types.builtin.DateTime) value).getJavaTime());
		}
		return value;
	}
}
