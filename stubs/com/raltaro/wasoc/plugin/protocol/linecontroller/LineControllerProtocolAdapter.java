// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.plugin.protocol.linecontroller;

import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapterState;
import com.raltaro.wasoc.internal.nio.protocol.ProtocolError;
import com.raltaro.wasoc.internal.nio.protocol.filter.ByteStreamTelegramFilter;
import com.raltaro.wasoc.plugin.protocol.delimiter.AbstractDelimiterBasedProtocolAdapter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Pick-by-light line-controller text protocol. The real framing is not part of this tree; this
 * stand-in uses one telegram per line: the text (e.g. "order line=1 adr=2 data=...") followed by
 * LF (0x0A). Received lines may also end in CR LF; the CR is dropped. Blank lines are skipped.
 * The alive telegram is the line "alive"; it is not handed to the application. There are no
 * acknowledgements at this level (the application protocol answers itself).
 */
public class LineControllerProtocolAdapter extends AbstractDelimiterBasedProtocolAdapter {

	private static final byte[] LF = { '\n' };
	private static final byte[] ALIVE = "alive".getBytes(StandardCharsets.US_ASCII);

	private final long sendAliveTelegramRate;

	public LineControllerProtocolAdapter(String name, long disconnectIdleTime, long sendAliveTelegramRate) {
		super(name, null, false, LF, true, disconnectIdleTime);
		this.sendAliveTelegramRate = sendAliveTelegramRate;
	}

	@Override
	public byte[] getPayload(byte[] tel) {
		return tel.length > 0 && tel[tel.length - 1] == '\r' ? Arrays.copyOf(tel, tel.length - 1) : tel;
	}

	@Override
	public ByteStreamTelegramFilter getTelegramFilter() {
		return telegramFilter;
	}

	@Override
	public byte[] createAckTelegram(byte[] recTel) {
		return null;
	}

	@Override
	public byte[] createNAckTelegram(byte[] recTel, ProtocolError errorCode) {
		return null;
	}

	@Override
	public byte[] createAliveTelegram() {
		return wrapWithHeader(ALIVE);
	}

	@Override
	public boolean isDataTelegram(byte[] tel) {
		return getPayload(unwrap(tel)).length > 0 && !isAliveTelegram(tel);
	}

	@Override
	public ProtocolError checkAliveTelegram(byte[] tel, byte[] currentlyHandledTel) {
		return null;
	}

	@Override
	public ProtocolError checkDataTelegram(byte[] tel, byte[] currentlyHandledTel) {
		return null;
	}

	@Override
	public boolean isAckTelegram(byte[] tel) {
		return false;
	}

	@Override
	public boolean isMatchingAckTelegram(byte[] sendTel, byte[] ack) {
		return false;
	}

	@Override
	public boolean isNAckTelegram(byte[] tel) {
		return false;
	}

	@Override
	public boolean isAliveTelegram(byte[] tel) {
		return Arrays.equals(getPayload(unwrap(tel)), ALIVE);
	}

	@Override
	public boolean isWaitingForAckAfterSend(byte[] outgoingTel) {
		return false;
	}

	@Override
	public long getSendAliveTelegramRate() {
		return sendAliveTelegramRate;
	}

	@Override
	public long getWaitForAckBeforeRepeatTimeout(byte[] outgoingTel) {
		return 0;
	}

	@Override
	public ProtocolAdapterState getProtocolState() {
		return ProtocolAdapterState.STATELESS;
	}

	@Override
	public void confirmTelegramHandled() {
		// stateless
	}

	@Override
	public void reset() {
		// stateless
	}
}
