// Stand-in for the outside library com.raltaro.lh (Lighthouse, not served by any registry): only the members
// ConnectorLighthouse calls. Values written to the node storage are served to gRPC clients (see SimSourceServiceImpl).
package com.raltaro.lh.grpc.protocol.protobuf;

/** A value with the name of its type. */
public class ComplexValue {
	private final String type;
	private final Object value;

	public ComplexValue(String type, Object value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
