/*
 * Starts a Milo OPC UA server on a free loopback port, with no security and anonymous login, and
 * runs a ConnectorOPCUA against it inside a RunningCore. PlantNamespace is created after server()
 * has added two dummy namespace URIs, so it lands at index 4. Its startup task builds read-write
 * variable nodes from a map of id to data type and initial value. Each test starts the namespace
 * before the server, waits for the connector to connect, and then checks node values on the server
 * side. Values are written or read through the connector inside sim.run, and the finally block
 * shuts both down even when an assertion fails.
 */
package com.dalmelix.simulation.entities;

import static com.dalmelix.simulation.testutil.RunningCore.freePort;
import static com.dalmelix.simulation.testutil.RunningCore.waitFor;
import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.ubyte;
import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.uint;
import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.ushort;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.eclipse.milo.opcua.sdk.core.AccessLevel;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.ManagedNamespaceWithLifecycle;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.sdk.server.identity.AnonymousIdentityValidator;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.security.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;
import org.eclipse.milo.opcua.stack.server.security.DefaultServerCertificateValidator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmelix.simulation.testutil.RunningCore;

/**
 * A Milo OPC UA server on 127.0.0.1 holds, in namespace 4, the nodes of function point 3 (mechanical name M1) on panel
 * 2 of bin system 1. The BinConveyor of that function point writes its state through the ConnectorOPCUA when the
 * connection comes up and when it goes into error; a value set on the server is read back through the connector.
 */
class ConnectorOPCUATest {

	private static final String SYSTEM = "PLANT.PHYSICAL.CS.C01.";
	/**
	 * FP expands to "PLANT.PHYSICAL.CS.C01.C01+P02.M1.", so FP + "Status" is the node id
	 * "PLANT.PHYSICAL.CS.C01.C01+P02.M1.Status".
	 */
	private static final String FP = SYSTEM + "C01+P02.M1.";

	/** The variable nodes of namespace 4, by their string id; index 2 and 3 are taken by dummy namespaces. */
	static class PlantNamespace extends ManagedNamespaceWithLifecycle {
		/**
		 * Filled only by the startup task, so value() before plant.startup(), or for an id not in
		 * the map, throws a NullPointerException.
		 */
		final Map<String, UaVariableNode> nodes = new HashMap<>();

		/**
		 * Each map value is a two-element array: element 0 is the data type NodeId and element 1
		 * is the initial value, which is wrapped in a Variant.
		 */
		PlantNamespace(OpcUaServer server, Map<String, Object[]> variables) {
			super(server, "urn:test:plant");
			// The task runs when the lifecycle starts, that is, on plant.startup(), not in the
			// constructor.
			getLifecycleManager().addStartupTask(() -> variables.forEach((id, typeAndValue) -> {
				UaVariableNode node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext())
						.setNodeId(newNodeId(id)).setBrowseName(newQualifiedName(id)).setDisplayName(LocalizedText.english(id))
						.setDataType((NodeId) typeAndValue[0]).setAccessLevel(AccessLevel.READ_WRITE)
						.setUserAccessLevel(AccessLevel.READ_WRITE).setValue(new DataValue(new Variant(typeAndValue[1]))).build();
				getNodeManager().addNode(node);
				// The node is also kept here so the test can read and set it directly on the
				// server side, without going through any client.
				nodes.put(id, node);
			}));
		}

		Object value(String id) {
			// Unwraps node value, then DataValue, then Variant, to the raw Java object; unsigned
			// types come back as UByte or UShort, which is why callers compare toString() results.
			return nodes.get(id).getValue().getValue().getValue();
		}

		/**
		 * The four monitored-item callbacks do nothing; the tests read node values directly rather
		 * than through subscriptions.
		 */
		@Override
		public void onDataItemsCreated(List<DataItem> items) {
		}

		@Override
		public void onDataItemsModified(List<DataItem> items) {
		}

		@Override
		public void onDataItemsDeleted(List<DataItem> items) {
		}

		@Override
		public void onMonitoringModeChanged(List<MonitoredItem> items) {
		}
	}

	/** The conveyor's state reaches the server through the connector, a server value reaches the entity. */
	@Test
	void conveyorStateIsWrittenAndServerValueRead(@TempDir Path pki) throws Exception {
		int port = freePort();
		OpcUaServer server = server(port, pki);
		PlantNamespace plant = new PlantNamespace(server, Map.of(
				FP + "Status", new Object[] { Identifiers.Byte, ubyte(0) },
				FP + "FpDesk", new Object[] { Identifiers.UInt16, ushort(0) },
				SYSTEM + "ConveyorStatus", new Object[] { Identifiers.ByteString, ByteString.of(new byte[8]) },
				FP + "Command", new Object[] { Identifiers.UInt16, ushort(0) }));
		// Index 4 holds because server() registers two dummy URIs, at indexes 2 and 3, before this
		// namespace is constructed.
		assertEquals(4, plant.getNamespaceIndex().intValue());
		try {
			// Creating the nodes before the endpoint opens means the connector never connects to a
			// namespace with missing variables.
			plant.startup();
			server.startup().get(10, TimeUnit.SECONDS);

			// These settings match the node names in FP and SYSTEM; the controller's OPC UA
			// support is what lets the conveyor write its state through the connector.
			BinController controller = new BinController();
			controller.setBinSystem(1);
			controller.setOpcuaSupport(true);
			BinConveyor conveyor = new BinConveyor();
			conveyor.setBinSystem(1);
			conveyor.setFunctionPointNumber(3);
			conveyor.setMechanicalName("M1");
			conveyor.setPanel(2);
			ConnectorOPCUA opcua = new ConnectorOPCUA();
			opcua.setServerAddress("opc.tcp://127.0.0.1:" + port + "/plant");
			try (RunningCore sim = new RunningCore(controller, conveyor, opcua).start()) {
				waitFor(opcua::isConnected, "connection to the OPC UA server");
				// on connecting, the connector has its handlers write their state: ready (3)
				waitFor(() -> plant.value(FP + "Status").toString().equals("3"), "status ready");
				assertEquals("2", plant.value(FP + "FpDesk").toString());
				// Byte 3 of the eight-byte system-wide ConveyorStatus carries the same value as
				// Status: 3 here and 7 after the error.
				assertEquals(3, ((ByteString) plant.value(SYSTEM + "ConveyorStatus")).bytes()[3]);

				sim.run(conveyor::onErrorOn);
				waitFor(() -> plant.value(FP + "Status").toString().equals("7"), "status error");
				assertEquals(7, ((ByteString) plant.value(SYSTEM + "ConveyorStatus")).bytes()[3]);

				// The value is set on the server node directly. 41234 is above Short.MAX_VALUE
				// (32767), so a signed 16-bit read would give 41234 − 65536 = −24302; the
				// assertion checks the read stays unsigned.
				plant.nodes.get(FP + "Command").setValue(new DataValue(new Variant(ushort(41234))));
				// A one-element array lets the lambda hand the result out, because a lambda cannot
				// assign a local variable.
				int[] command = new int[1];
				sim.run(() -> command[0] = opcua.readUnsignedInt16(FP + "Command"));
				assertEquals(41234, command[0]);
			}
		} finally {
			plant.shutdown();
			server.shutdown().get(10, TimeUnit.SECONDS);
		}
	}

	/** A connect while connected reconnects; an unsigned int32 of 2^31 and up and a 33-bit int64 mask are written whole; a bit set in a byte string keeps the others. */
	@Test
	void reconnectsAndWritesLargeValues(@TempDir Path pki) throws Exception {
		int port = freePort();
		OpcUaServer server = server(port, pki);
		PlantNamespace plant = new PlantNamespace(server, Map.of(
				"U32", new Object[] { Identifiers.UInt32, uint(0) },
				"I64", new Object[] { Identifiers.Int64, 0L },
				"BS", new Object[] { Identifiers.ByteString, ByteString.of(new byte[] { 0, 5 }) }));
		try {
			plant.startup();
			server.startup().get(10, TimeUnit.SECONDS);
			ConnectorOPCUA opcua = new ConnectorOPCUA();
			opcua.setServerAddress("opc.tcp://127.0.0.1:" + port + "/plant");
			try (RunningCore sim = new RunningCore(opcua).start()) {
				waitFor(opcua::isConnected, "connection to the OPC UA server");
				// The first client is kept so the wait below can check, by reference, that the
				// second connect built a new one.
				Object first = opcua.getUaClient();
				opcua.connect();
				waitFor(() -> opcua.getUaClient() != first, "a new client");
				waitFor(opcua::isConnected, "connection again after a second connect");

				sim.run(() -> {
					// 3000000000 is above 2^31 = 2147483648, so the value only fits as an unsigned
					// 32-bit number.
					opcua.writeValue("U32", ConnectorOPCUA.DATATYPE_UNSIGNED_INT32, "3000000000", false);
					// A 33-character bit string with only the last character set results in
					// 4294967296 = 2^32, so character i stands for bit i, least significant first.
					opcua.writeSignedInt64FromBits("I64", "000000000000000000000000000000001");
					// Bit 9 is bit 1 of byte 1 (9 / 8 = 1, 9 % 8 = 1). Byte 1 starts at 5 (0b101),
					// and OR-ing bit 1 gives 7 (0b111), leaving bits 0 and 2 set.
					opcua.writeByteStringAt("BS", true, 9);
					opcua.flush();
				});
				// The nodes are read right after sim.run returns, with no waitFor, so the values
				// must already be on the server once flush has run.
				assertEquals("3000000000 4294967296", plant.value("U32") + " " + plant.value("I64"));
				assertEquals(7, ((ByteString) plant.value("BS")).bytes()[1]);
			}
		} finally {
			plant.shutdown();
			server.shutdown().get(10, TimeUnit.SECONDS);
		}
	}

	private static OpcUaServer server(int port, Path pki) throws Exception {
		DefaultTrustListManager trust = new DefaultTrustListManager(pki.toFile());
		OpcUaServer server = new OpcUaServer(OpcUaServerConfig.builder()
				.setApplicationUri("urn:test:server").setProductUri("urn:test:server")
				.setEndpoints(Set.of(new EndpointConfiguration.Builder().setBindAddress("127.0.0.1").setBindPort(port)
						.setHostname("127.0.0.1").setPath("/plant").setSecurityPolicy(SecurityPolicy.None)
						.setSecurityMode(MessageSecurityMode.None).addTokenPolicy(OpcUaServerConfig.USER_TOKEN_POLICY_ANONYMOUS).build()))
				.setIdentityValidator(AnonymousIdentityValidator.INSTANCE).setCertificateManager(new DefaultCertificateManager())
				.setTrustListManager(trust).setCertificateValidator(new DefaultServerCertificateValidator(trust)).build());
		// These two URIs take indexes 2 and 3, which pushes the plant namespace to index 4.
		server.getNamespaceTable().addUri("urn:test:dummy2");
		server.getNamespaceTable().addUri("urn:test:dummy3");
		return server;
	}
}
