// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.plugin.protocol.sdxp;

import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapterState;
import com.raltaro.wasoc.internal.nio.protocol.ProtocolError;
import com.raltaro.wasoc.internal.nio.protocol.filter.ByteStreamTelegramFilter;
import com.raltaro.wasoc.plugin.protocol.delimiter.AbstractDelimiterBasedProtocolAdapter;

/**
 * SDXP JSON protocol. The real framing is not part of this tree; this stand-in frames each
 * telegram as STX (0x02), the UTF-8 JSON text, ETX (0x03). Bytes outside STX..ETX are skipped.
 * Alive handling (LIVREQ/LIVINF) and acknowledgements are part of the JSON telegrams and done by
 * the application, so every frame is a data frame and the library sends no alive frames.
 */
public class SdxpProtocolAdapter extends AbstractDelimiterBasedProtocolAdapter {

	private static final byte[] STX = { 0x02 };
	private static final byte[] ETX = { 0x03 };

	public SdxpProtocolAdapter(String name) {
		super(name, STX, true, ETX, true, 0);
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
		return null;
	}

	@Override
	public boolean isDataTelegram(byte[] tel) {
		return tel.length > 0;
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
		return false;
	}

	@Override
	public boolean isWaitingForAckAfterSend(byte[] outgoingTel) {
		return false;
	}

	@Override
	public long getSendAliveTelegramRate() {
		return 0;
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
