package com.dalmelix.simulation.entities;

import static com.dalmelix.simulation.testutil.RunningCore.freePort;
import static com.dalmelix.simulation.testutil.RunningCore.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmelix.simulation.testutil.RunningCore;
import com.raltaro.lh.simulation.server.SimSourceServiceImpl;

import io.grpc.CallOptions;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.ClientCalls;

/**
 * ConnectorLighthouse loads a data mapping file, serves the simulation source over gRPC on its server port and
 * flushes the values written to it on the next notify cycle; a gRPC client on localhost reads them.
 */
class ConnectorLighthouseTest {

	/** A value the entity writes for a mapped node is read by a gRPC client. */
	@Test
	void grpcClientReadsAWrittenValue(@TempDir Path dir) throws Exception {
		Path mapping = dir.resolve("data-mappings.json");
		Files.writeString(mapping, "{\"PLANT.LH.CONN1.Conveyor7\": {\"speed\": "
				+ "{\"connection\": \"CONN1\", \"remoteAddress\": \"DB10.W2\", \"type\": \"Int16\"}}}");
		ConnectorLighthouse lighthouse = new ConnectorLighthouse();
		lighthouse.serverPort = freePort();
		lighthouse.mappingPath = mapping.toString();

		ManagedChannel channel = ManagedChannelBuilder.forAddress("localhost", lighthouse.serverPort).usePlaintext().build();
		try (RunningCore sim = new RunningCore(lighthouse).start()) {
			assertTrue(lighthouse.hasMappings("Conveyor7"));
			sim.run(() -> lighthouse.write("Conveyor7", "speed", 42));
			AtomicReference<String> answer = new AtomicReference<>();
			waitFor(() -> {
				try {
					answer.set(ClientCalls.blockingUnaryCall(channel, SimSourceServiceImpl.READ,
							CallOptions.DEFAULT.withDeadlineAfter(2, TimeUnit.SECONDS), "{\"connectionId\": \"PLANT.LH.CONN1\", \"key\": \"speed\"}"));
					return true;
				} catch (StatusRuntimeException e) {
					return false;
				}
			}, "value readable over gRPC");
			assertEquals("{\"type\":\"Int16\",\"value\":42}", answer.get());
		} finally {
			channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
		}
	}
}
