// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.internal.nio.protocol;

import com.raltaro.wasoc.internal.nio.protocol.filter.ByteStreamTelegramFilter;

import java.io.Serializable;

/**
 * Protocol of one connection. "Telegram" here is a whole frame as cut from the byte stream by
 * the telegram filter (or built by one of the create methods); the payload is what the
 * application sends and receives. The connection asks the adapter, for every received frame, in
 * this order: ack/nack, alive, data.
 */
public interface ProtocolAdapter {

	/** Cuts the received byte stream into frames. */
	ByteStreamTelegramFilter getTelegramFilter();

	/** Frame for an application payload; called once per send (repeats reuse the frame). */
	byte[] createDataTelegram(byte[] payload);

	/** Application payload of a received data frame. */
	byte[] getPayload(byte[] tel);

	/** Protocol header of a received data frame, handed on in the inbound telegram; may be null. */
	Serializable getHeader(byte[] tel);

	/** Ack for a handled data frame, null if the protocol has none. */
	byte[] createAckTelegram(byte[] recTel);

	byte[] createNAckTelegram(byte[] recTel, ProtocolError errorCode);

	/** Alive frame, null if the protocol has none. */
	byte[] createAliveTelegram();

	boolean isDataTelegram(byte[] tel);

	/** Null if the alive frame is fine. */
	ProtocolError checkAliveTelegram(byte[] tel, byte[] currentlyHandledTel);

	/**
	 * Null if the data frame may be handed on; {@link ProtocolError#DUPLICATE_TELEGRAM} makes the
	 * connection ack it again without handing it on, any other error is answered with a nack.
	 * currentlyHandledTel is the last data frame handed on since connect, or null.
	 */
	ProtocolError checkDataTelegram(byte[] tel, byte[] currentlyHandledTel);

	boolean isAckTelegram(byte[] tel);

	boolean isMatchingAckTelegram(byte[] sendTel, byte[] ack);

	boolean isNAckTelegram(byte[] tel);

	boolean isAliveTelegram(byte[] tel);

	/** True if the connection must wait for the ack of this data frame before the next send. */
	boolean isWaitingForAckAfterSend(byte[] outgoingTel);

	/** Send silence in ms after which an alive frame is sent; 0 = none. */
	long getSendAliveTelegramRate();

	/** Receive silence in ms after which the link is dropped; 0 = never. */
	long getDisconnectIdleTime();

	/** Ms to wait for the ack before the frame is repeated; 0 = wait without repeating. */
	long getWaitForAckBeforeRepeatTimeout(byte[] outgoingTel);

	ProtocolAdapterState getProtocolState();

	/** The frame last checked by checkDataTelegram was handled by the application. */
	void confirmTelegramHandled();

	/** A new link starts: clear sequences and other state. */
	void reset();
}
