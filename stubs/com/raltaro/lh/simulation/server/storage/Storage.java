// Stand-in for the outside library com.raltaro.lh (Lighthouse, not served by any registry): only the members
// ConnectorLighthouse calls. Values written to the node storage are served to gRPC clients (see SimSourceServiceImpl).
package com.raltaro.lh.simulation.server.storage;

import com.raltaro.lh.grpc.protocol.protobuf.GrpcDataMapping;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The node storages, one per connection id. */
public class Storage {
	private final Map<String, NodeStorage> nodes = new ConcurrentHashMap<>();

	public NodeStorage getNodeStorage(String connectionId, GrpcDataMapping mapping) {
		return nodes.computeIfAbsent(connectionId, k -> new NodeStorage());
	}

	public NodeStorage getNodeStorage(String connectionId) {
		return nodes.get(connectionId);
	}
}
