// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.plugin.protocol.delimiter;

import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapter;
import com.raltaro.wasoc.internal.nio.protocol.filter.ByteStreamTelegramFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of protocols whose frames are marked by delimiters. A frame ends with the end delimiter and,
 * if a start delimiter is given, begins with it (bytes before a start delimiter are skipped; without
 * a start delimiter, blanks and line breaks between frames are skipped). A cut delimiter is not part
 * of the payload: the filter strips it from received frames and wrapWithHeader adds it on send. A
 * delimiter that is not cut belongs to the payload: it stays in received frames and is only added
 * on send when the payload lacks it. unwrap strips both delimiters, for the is/check methods.
 */
public abstract class AbstractDelimiterBasedProtocolAdapter implements ProtocolAdapter {

	protected final String name;
	protected final byte[] startDelimiter;
	protected final boolean cutStartDelimiter;
	protected final byte[] endDelimiter;
	protected final boolean cutEndDelimiter;
	protected final long disconnectIdleTime;
	protected ByteStreamTelegramFilter telegramFilter;

	public AbstractDelimiterBasedProtocolAdapter(String name, byte[] startDelimiter, boolean cutStartDelimiter, byte[] endDelimiter, boolean cutEndDelimiter, long disconnectIdleTime) {
		if (endDelimiter == null || endDelimiter.length == 0) {
			throw new IllegalArgumentException(name + ": an end delimiter is required");
		}
		this.name = name;
		this.startDelimiter = startDelimiter == null || startDelimiter.length == 0 ? null : startDelimiter;
		this.cutStartDelimiter = cutStartDelimiter;
		this.endDelimiter = endDelimiter;
		this.cutEndDelimiter = cutEndDelimiter;
		this.disconnectIdleTime = disconnectIdleTime;
		this.telegramFilter = new DelimiterFilter();
	}

	public byte[] wrapWithHeader(byte[] payload) {
		byte[] tel = payload;
		if (startDelimiter != null && !startsWith(tel, startDelimiter)) {
			tel = concat(startDelimiter, tel);
		}
		if (!endsWith(tel, endDelimiter)) {
			tel = concat(tel, endDelimiter);
		}
		return tel;
	}

	public byte[] unwrap(byte[] tel) {
		int from = startDelimiter != null && startsWith(tel, startDelimiter) ? startDelimiter.length : 0;
		int to = endsWith(tel, endDelimiter) && tel.length - endDelimiter.length >= from ? tel.length - endDelimiter.length : tel.length;
		return Arrays.copyOfRange(tel, from, to);
	}

	@Override
	public byte[] createDataTelegram(byte[] payload) {
		return wrapWithHeader(payload);
	}

	@Override
	public byte[] getPayload(byte[] tel) {
		return tel;
	}

	@Override
	public Serializable getHeader(byte[] tel) {
		return null;
	}

	@Override
	public long getDisconnectIdleTime() {
		return disconnectIdleTime;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + name + "]";
	}

	protected static boolean startsWith(byte[] tel, byte[] prefix) {
		return tel.length >= prefix.length && Arrays.equals(tel, 0, prefix.length, prefix, 0, prefix.length);
	}

	protected static boolean endsWith(byte[] tel, byte[] suffix) {
		return tel.length >= suffix.length && Arrays.equals(tel, tel.length - suffix.length, tel.length, suffix, 0, suffix.length);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static int indexOf(byte[] buf, int from, int to, byte[] pattern) {
		for (int i = from; i <= to - pattern.length; i++) {
			if (Arrays.equals(buf, i, i + pattern.length, pattern, 0, pattern.length)) {
				return i;
			}
		}
		return -1;
	}

	private class DelimiterFilter implements ByteStreamTelegramFilter {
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
			while (true) {
				int begin = pos;
				if (startDelimiter != null) {
					begin = indexOf(buf, pos, len, startDelimiter);
					if (begin < 0) {
						// keep a possible partial start delimiter
						pos = Math.max(pos, len - startDelimiter.length + 1);
						break;
					}
				} else {
					while (begin < len && (buf[begin] == ' ' || buf[begin] == '\t' || buf[begin] == '\r' || buf[begin] == '\n')) {
						begin++;
					}
				}
				pos = begin;
				int bodyFrom = startDelimiter != null ? begin + startDelimiter.length : begin;
				int end = indexOf(buf, bodyFrom, len, endDelimiter);
				if (end < 0) {
					break;
				}
				int from = startDelimiter != null && cutStartDelimiter ? bodyFrom : begin;
				int to = cutEndDelimiter ? end : end + endDelimiter.length;
				frames.add(Arrays.copyOfRange(buf, from, to));
				pos = end + endDelimiter.length;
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
