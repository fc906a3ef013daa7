// Stand-in for the outside library com.raltaro.lh (Lighthouse, not served by any registry): only the members
// ConnectorLighthouse calls. Values written to the node storage are served to gRPC clients (see SimSourceServiceImpl).
package com.raltaro.lh.simulation.server.storage;

import com.raltaro.lh.grpc.protocol.protobuf.ComplexValue;
import com.raltaro.lh.grpc.protocol.protobuf.GrpcDataMapping;
import com.raltaro.lh.protocol.grpc.interfaces.StorageInterface;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The values of one connection, by mapping key. */
public class NodeStorage {
	private final StorageInterface storageInterface = new StorageInterface();
	private final Map<String, ComplexValue> values = new ConcurrentHashMap<>();

	public StorageInterface getStorageInterface() {
		return storageInterface;
	}

	public void write(GrpcDataMapping mapping, ComplexValue value) {
		values.put(mapping.getKey(), value);
	}

	public ComplexValue read(String key) {
		return values.get(key);
	}
}
