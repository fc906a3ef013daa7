// Stand-in for the outside library com.raltaro.lh (Lighthouse, not served by any registry): only the members
// ConnectorLighthouse calls. Values written to the node storage are served to gRPC clients (see SimSourceServiceImpl).
package com.raltaro.lh.protocol.grpc.interfaces;

import com.raltaro.lh.grpc.protocol.protobuf.ComplexValue;
import com.raltaro.lh.grpc.protocol.protobuf.GrpcDataMapping;

/** Turns Java values into the values a node stores. */
public class StorageInterface {
	/** The type a mapping declares in its "type" property, or the Java type of the value when it declares none. */
	public String getTypeDefinition(GrpcDataMapping mapping) {
		return mapping.getPropertiesMap().get("type");
	}

	public ComplexValue fromJavaObject(String typeDefinition, Object value) {
		return new ComplexValue(typeDefinition != null ? typeDefinition : value.getClass().getSimpleName(), value);
	}
}
