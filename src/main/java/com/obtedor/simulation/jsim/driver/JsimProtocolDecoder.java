package com.obtedor.simulation.jsim.driver;

import com.dalmelix.simulation.telegrams.pcx.driver.ProtocolDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Cuts JSim frames (0x02, XML, 0x03) out of the socket data and returns the XML without the
 * markers, or null while no frame is complete. A 0x02 always starts a new frame, and bytes outside
 * a frame are dropped. The whole buffer is consumed; further complete frames are queued and
 * returned by the next calls.
 * <p>
 * A buffer holding exactly one whole frame is returned directly, while no earlier frame is queued,
 * and leaves the carried-over state untouched.
 */
public class JsimProtocolDecoder implements ProtocolDecoder {

	private static final byte HEADER = (byte) JsimTelegramBinder.HEADER;
	private static final byte TRAILER = (byte) JsimTelegramBinder.TRAILER;
	private static final int MAX_FRAME_SIZE = 1024 * 64;

	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private final Deque<byte[]> frames = new ArrayDeque<>();
	private boolean inFrame;

	@Override
	public byte[] decode(ByteBuffer socketBuffer) throws IOException {
		byte[] single = frames.isEmpty() ? singleFrame(socketBuffer) : null;
		if (single != null) {
			return single;
		}
		while (socketBuffer.hasRemaining()) {
			byte b = socketBuffer.get();
			if (b == HEADER) {
				frame.reset();
				inFrame = true;
			} else if (!inFrame) {
				continue;
			} else if (b == TRAILER) {
				frames.add(frame.toByteArray());
				frame.reset();
				inFrame = false;
			} else if (frame.size() >= MAX_FRAME_SIZE) {
				frame.reset();
				inFrame = false;
				throw new IOException("Packet too big. Maximum size allowed: " + MAX_FRAME_SIZE + " bytes.");
			} else {
				frame.write(b);
			}
		}
		return frames.poll();
	}

	private static byte[] singleFrame(ByteBuffer buffer) {
		int start = buffer.position();
		int end = buffer.limit();
		if (end - start < 2 || buffer.get(start) != HEADER || buffer.get(end - 1) != TRAILER) {
			return null;
		}
		for (int i = start + 1; i < end - 1; i++) {
			byte b = buffer.get(i);
			if (b == HEADER || b == TRAILER) {
				return null;
			}
		}
		byte[] xml = new byte[end - start - 2];
		buffer.position(start + 1);
		buffer.get(xml);
		buffer.position(end);
		return xml;
	}
}
