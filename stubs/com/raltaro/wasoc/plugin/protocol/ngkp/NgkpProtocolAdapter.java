// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.plugin.protocol.ngkp;

import com.raltaro.wasoc.api.cfg.NgkpConnectionCfg;
import com.raltaro.wasoc.api.util.ByteUtilities;
import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapter;
import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapterState;
import com.raltaro.wasoc.internal.nio.protocol.ProtocolError;
import com.raltaro.wasoc.internal.nio.protocol.filter.ByteStreamTelegramFilter;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NGKP2 / NGKP+ channel protocol. The real NGKP link framing is not part of this tree; this
 * stand-in uses the following frame (all numbers unsigned big-endian):
 * <pre>
 * offset size field
 *  0     2    LEN        number of bytes after this field (10 + payload length)
 *  2     1    PROTOCOL   0x02 = NGKP2, 0x2B ('+') = NGKP+
 *  3     1    KIND       'D' data, 'A' ack, 'N' nack, 'L' alive
 *  4     2    SENDER     node id of the side writing the frame (cfg senderId)
 *  6     2    RECEIVER   node id of the partner (cfg receiverId)
 *  8     1    DIRECTION  1 if written on a channel with sendDirection=true, else 0
 *  9     2    SEQUENCE   data: 1..65535, wrapping to 1, restarting at 1 on every connect;
 *                        ack/nack: sequence of the answered data frame; alive: 0
 * 11     1    ERROR      ProtocolError code in a nack, else 0
 * 12     n    PAYLOAD    data frames only: the NGKP telegram body from the application
 *                        (starting with the TT type bytes)
 * </pre>
 * Data flows only from a sendDirection channel to the partner's receiving channel; every data
 * frame is acknowledged by its receiver once the application handled it, and repeated by the
 * sender after the acknowledge timeout. A frame with the sequence of the data frame handled last
 * is a repeat: it is acknowledged again but not handed on. Alive frames are not acknowledged.
 */
public class NgkpProtocolAdapter implements ProtocolAdapter {

	public static final byte NGKP2 = 0x02;
	public static final byte NGKP_PLUS = 0x2B;

	private static final int HEADER = 12;
	private static final byte DATA = 'D';
	private static final byte ACK = 'A';
	private static final byte NACK = 'N';
	private static final byte ALIVE = 'L';

	private final NgkpConnectionCfg cfg;
	private final byte protocol;
	private final LengthFilter filter = new LengthFilter();
	private int sequence;

	public NgkpProtocolAdapter(NgkpConnectionCfg cfg, byte protocol) {
		this.cfg = cfg;
		this.protocol = protocol;
	}

	private byte[] frame(byte kind, int seq, int error, byte[] payload) {
		ByteBuffer b = ByteBuffer.allocate(HEADER + payload.length);
		b.putShort((short) (HEADER - 2 + payload.length)).put(protocol).put(kind);
		b.putShort((short) cfg.getSenderId()).putShort((short) cfg.getReceiverId());
		b.put((byte) (cfg.isSendDirection() ? 1 : 0)).putShort((short) seq).put((byte) error).put(payload);
		return b.array();
	}

	private static boolean isFrame(byte[] tel) {
		return tel != null && tel.length >= HEADER;
	}

	private static byte kind(byte[] tel) {
		return isFrame(tel) ? tel[3] : 0;
	}

	private static int u16(byte[] tel, int off) {
		return ((tel[off] & 0xFF) << 8) | (tel[off + 1] & 0xFF);
	}

	private static int seq(byte[] tel) {
		return u16(tel, 9);
	}

	private static boolean idMatches(int expected, int actual) {
		return (expected & 0xFFFF) == 0 || (expected & 0xFFFF) == actual;
	}

	private ProtocolError checkHeader(byte[] tel) {
		if (!isFrame(tel) || tel[2] != protocol) {
			return ProtocolError.INVALID_TELEGRAM;
		}
		if (!idMatches(cfg.getReceiverId(), u16(tel, 4)) || !idMatches(cfg.getSenderId(), u16(tel, 6))) {
			return ProtocolError.WRONG_ADDRESS;
		}
		return null;
	}

	@Override
	public ByteStreamTelegramFilter getTelegramFilter() {
		return filter;
	}

	@Override
	public synchronized byte[] createDataTelegram(byte[] payload) {
		sequence = sequence >= 0xFFFF ? 1 : sequence + 1;
		return frame(DATA, sequence, 0, payload);
	}

	@Override
	public byte[] getPayload(byte[] tel) {
		return Arrays.copyOfRange(tel, HEADER, tel.length);
	}

	@Override
	public Serializable getHeader(byte[] tel) {
		return (tel[2] == NGKP2 ? "NGKP2" : "NGKP+") + " " + u16(tel, 4) + "->" + u16(tel, 6) + " seq=" + seq(tel);
	}

	@Override
	public byte[] createAckTelegram(byte[] recTel) {
		return frame(ACK, seq(recTel), 0, new byte[0]);
	}

	@Override
	public byte[] createNAckTelegram(byte[] recTel, ProtocolError errorCode) {
		return frame(NACK, isFrame(recTel) ? seq(recTel) : 0, errorCode.getCode(), new byte[0]);
	}

	@Override
	public byte[] createAliveTelegram() {
		return frame(ALIVE, 0, 0, new byte[0]);
	}

	@Override
	public boolean isDataTelegram(byte[] tel) {
		return kind(tel) == DATA;
	}

	@Override
	public ProtocolError checkAliveTelegram(byte[] tel, byte[] currentlyHandledTel) {
		return checkHeader(tel);
	}

	@Override
	public ProtocolError checkDataTelegram(byte[] tel, byte[] currentlyHandledTel) {
		ProtocolError error = checkHeader(tel);
		if (error != null) {
			return error;
		}
		if (cfg.isSendDirection() || tel[8] != 1) {
			return ProtocolError.WRONG_DIRECTION;
		}
		if (isFrame(currentlyHandledTel) && seq(currentlyHandledTel) == seq(tel)) {
			return ProtocolError.DUPLICATE_TELEGRAM;
		}
		return null;
	}

	@Override
	public boolean isAckTelegram(byte[] tel) {
		return kind(tel) == ACK;
	}

	@Override
	public boolean isMatchingAckTelegram(byte[] sendTel, byte[] ack) {
		return isFrame(sendTel) && (isAckTelegram(ack) || isNAckTelegram(ack)) && seq(sendTel) == seq(ack);
	}

	@Override
	public boolean isNAckTelegram(byte[] tel) {
		return kind(tel) == NACK;
	}

	@Override
	public boolean isAliveTelegram(byte[] tel) {
		return kind(tel) == ALIVE;
	}

	@Override
	public boolean isWaitingForAckAfterSend(byte[] outgoingTel) {
		return isDataTelegram(outgoingTel);
	}

	@Override
	public long getSendAliveTelegramRate() {
		return cfg.getAliveTelegramRate();
	}

	@Override
	public long getDisconnectIdleTime() {
		return cfg.getDisconnectIdleTime();
	}

	@Override
	public long getWaitForAckBeforeRepeatTimeout(byte[] outgoingTel) {
		return cfg.getAcknowledgeTimeout();
	}

	@Override
	public ProtocolAdapterState getProtocolState() {
		return ProtocolAdapterState.SEQUENCING;
	}

	@Override
	public void confirmTelegramHandled() {
		// the connection keeps the handled frame for the repeat check
	}

	@Override
	public synchronized void reset() {
		sequence = 0;
		filter.reset();
	}

	@Override
	public String toString() {
		return "NgkpProtocolAdapter[" + cfg.getName() + "]";
	}

	/** Cuts frames by their length field; a length below the header size drops the buffer. */
	private static class LengthFilter implements ByteStreamTelegramFilter {
		private byte[] buf = new byte[4096];
		private int len;

		@Override
		public synchronized List<byte[]> filter(byte[] data, int n) {
			if (len + n > buf.length) {
				buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
			}
			System.arraycopy(data, 0, buf, len, n);
			len += n;
			List<byte[]> frames = new ArrayList<>();
			int pos = 0;
			while (len - pos >= 2) {
				int size = 2 + u16(buf, pos);
				if (size < HEADER) {
					System.getLogger("com.raltaro.wasoc").log(System.Logger.Level.WARNING, "invalid NGKP frame, dropped: " + ByteUtilities.toHex(Arrays.copyOfRange(buf, pos, len)));
					pos = len;
					break;
				}
				if (len - pos < size) {
					break;
				}
				frames.add(Arrays.copyOfRange(buf, pos, pos + size));
				pos += size;
			}
			System.arraycopy(buf, pos, buf, 0, len - pos);
			len -= pos;
			return frames;
		}

		@Override
		public synchronized void reset() {
			len = 0;
		}
	}
}
