// Stand-in for the outside library com.raltaro.lh (Lighthouse, not served by any registry): only the members
// ConnectorLighthouse calls. Values written to the node storage are served to gRPC clients (see SimSourceServiceImpl).
package com.raltaro.lh.grpc.protocol.protobuf;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Maps a key of a node to the remote address it stands for, with free properties. */
public final class GrpcDataMapping {
	private final String key;
	private final String remoteAddress;
	private final Map<String, String> properties;

	private GrpcDataMapping(Builder builder) {
		key = builder.key;
		remoteAddress = builder.remoteAddress;
		properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getKey() {
		return key;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public Map<String, String> getPropertiesMap() {
		return properties;
	}

	/** Builds a mapping. */
	public static final class Builder {
		private String key = "";
		private String remoteAddress = "";
		private final Map<String, String> properties = new LinkedHashMap<>();

		public Builder setKey(String key) {
			this.key = key;
			return this;
		}

		public Builder setRemoteAddress(String remoteAddress) {
			this.remoteAddress = remoteAddress;
			return this;
		}

		public Builder putProperties(String key, String value) {
			properties.put(key, value);
			return this;
		}

		public GrpcDataMapping build() {
			return new GrpcDataMapping(this);
		}
	}
}
