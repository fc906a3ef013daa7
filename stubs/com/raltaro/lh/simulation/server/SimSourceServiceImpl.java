// Stand-in for the outside library com.raltaro.lh (Lighthouse, not served by any registry): only the members
// ConnectorLighthouse calls. Values written to the node storage are served to gRPC clients (see below).
package com.raltaro.lh.simulation.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.raltaro.lh.grpc.protocol.protobuf.ComplexValue;
import com.raltaro.lh.simulation.server.storage.NodeStorage;
import com.raltaro.lh.simulation.server.storage.Storage;
import io.grpc.BindableService;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.stub.ServerCalls;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The gRPC service "lighthouse.SimSource" with one unary method "Read". Its messages are UTF-8 JSON (no protobuf):
 * the request {"connectionId": "...", "key": "..."} is answered with {"type": "...", "value": ...}, or NOT_FOUND.
 */
public class SimSourceServiceImpl implements BindableService {
	public static final String SERVICE_NAME = "lighthouse.SimSource";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	public static final MethodDescriptor<String, String> READ = MethodDescriptor.<String, String>newBuilder()
		.setType(MethodDescriptor.MethodType.UNARY)
		.setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Read"))
		.setRequestMarshaller(new JsonMarshaller()).setResponseMarshaller(new JsonMarshaller()).build();

	private final Storage storage = new Storage();

	public Storage getStorage() {
		return storage;
	}

	@Override
	public ServerServiceDefinition bindService() {
		return ServerServiceDefinition.builder(SERVICE_NAME)
			.addMethod(READ, ServerCalls.asyncUnaryCall((request, response) -> {
				try {
					Map<?, ?> query = MAPPER.readValue(request, Map.class);
					NodeStorage node = storage.getNodeStorage(String.valueOf(query.get("connectionId")));
					ComplexValue value = node == null ? null : node.read(String.valueOf(query.get("key")));
					if (value == null) {
						response.onError(Status.NOT_FOUND.withDescription(request).asRuntimeException());
						return;
					}
					Map<String, Object> answer = new LinkedHashMap<>();
					answer.put("type", value.getType());
					answer.put("value", value.getValue());
					response.onNext(MAPPER.writeValueAsString(answer));
					response.onCompleted();
				} catch (IOException e) {
					response.onError(Status.INVALID_ARGUMENT.withDescription(e.getMessage()).asRuntimeException());
				}
			})).build();
	}

	/** Passes a message as its UTF-8 text. */
	public static class JsonMarshaller implements MethodDescriptor.Marshaller<String> {
		@Override
		public InputStream stream(String value) {
			return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public String parse(InputStream stream) {
			try {
				return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
