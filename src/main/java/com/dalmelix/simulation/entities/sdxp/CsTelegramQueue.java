/*
 * Keeps the outgoing telegram state for one location mark and function pair: at most one telegram
 * waiting for an ack, a FIFO buffer of telegrams not yet sent, and the last acknowledged one. A
 * send goes through trackSendBufferedTelegram, which takes the buffer head and makes it pending
 * via addPendingAck. trackConfirmPendingAck then stamps the ack time and moves it to lastAck,
 * which getLastMfsReactionTime reads. Every telegram handed to the queue is stamped with the queue
 * key, and sequence numbers come from a per-queue counter that, after the first call, runs 1 to
 * 9999 and restarts at 1.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsSegmentPointInfo;
import com.obtedor.socif.sdxp.cs.SdxpTelWithSequenceForAcknowledgment;

import java.util.LinkedList;
import java.util.List;

public class CsTelegramQueue {

	/**
	 * Separates location mark and function in the key; CsTelegramQueuePatchLocationFunction treats
	 * a key without it as an old key.
	 */
	public static final String KEY_DELIMITER = "|";

	/**
	 * Always locationMark + "|" + function, and set together with the two fields below by setKey,
	 * so the three stay consistent; "A1" and "RPLEAV" give "A1|RPLEAV".
	 */
	private String key;
	private String locationMark;
	private String function;

	/** number of telegrams the queue holds (pending plus buffered); blocking if greater than 1 */
	private int capacity;
	/** next sequence number for ack */
	private int sequenceForAck;
	/** telegram waiting for an ack */
	private CsTelegramAck pendingAck;
	/** telegrams waiting to be sent */
	private LinkedList<CsTelegramAck> buffer;
	/** last sent and acked telegram with a MR timestamp */
	private CsTelegramAck lastAck;

	/**
	 * Leaves every field at its default, including a null key and a null buffer.
	 */
	protected CsTelegramQueue() {
	}

	public CsTelegramQueue(String locMark, SdxpCsFunction func, int capacity) {
		this(locMark, func.name(), capacity);
	}

	/**
	 * The counter starts at 0, so the first getNextSequenceForAck call returns the initial
	 * sequence value rather than 1.
	 */
	public CsTelegramQueue(String locMark, String func, int capacity) {
		this.setKey(locMark, func);

		this.capacity = capacity;
		this.buffer = new LinkedList<>();
		this.sequenceForAck = 0;
	}

	public static String getKey(String locationMark, SdxpCsFunction function) {
		return getKey(locationMark, function.name());
	}

	/**
	 * The instance key is built by this same method, so a lookup by location mark and function
	 * finds the matching queue.
	 */
	public static String getKey(String locationMark, String function) {
		return locationMark + KEY_DELIMITER + function;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String locMark, String func) {
		this.locationMark = locMark;
		this.function = func;
		this.key = getKey(locMark, func);
	}

	public String getLocationMark() {
		return locationMark;
	}

	public String getFunction() {
		return function;
	}

	public int getCapacity() {
		return capacity;
	}

	public boolean isBlocking() {
		return capacity > 1;
	}

	/**
	 * One unit of capacity is the pending telegram, so the buffer counts as full at capacity - 1
	 * entries; capacity 3 is full with 2 buffered, and a capacity of 1 or less is never full.
	 */
	public boolean isFull() {
		if (isBlocking()) {
			return buffer.size() >= capacity - 1;
		} else {
			return false;
		}
	}

	public CsTelegramAck getPendingAck() {
		return pendingAck;
	}

	/**
	 * Unlike addPendingAck, this keeps the telegram's sequence and send time and writes nothing
	 * into the telegram; only the queue stamp changes.
	 */
	public void restorePendingAck(CsTelegramAck pending) {
		pending.setQueue(getKey());
		this.pendingAck = pending;
	}

	/** assigns a sequence id and sets the send time */
	public void addPendingAck(CsTelegramAck pending) {
		pending.setQueue(getKey());

		// A negative sequence means none has been assigned yet; a telegram that already has one
		// keeps it.
		if (pending.getSequence() < 0) {
			pending.setSequence(getNextSequenceForAck());
		}
		pending.setSendTime(System.currentTimeMillis());

		// The sequence is written into the telegram itself for the two types that carry one; other
		// telegram types are left unchanged.
		SdxpTelegram telegram = pending.getTelegram();
		if (telegram instanceof SdxpTelWithSequenceForAcknowledgment) {
			SdxpTelWithSequenceForAcknowledgment tel = (SdxpTelWithSequenceForAcknowledgment) telegram;
			tel.setSequenceForAcknowledgment(pending.getSequence());
		} else if (telegram instanceof SdxpCsSegmentPointInfo) {
			SdxpCsSegmentPointInfo tel2 = (SdxpCsSegmentPointInfo) telegram;
			tel2.setSequenceNo(pending.getSequence());
		}
		this.pendingAck = pending;
	}

	/**
	 * Drops the pending telegram without recording an ack time or touching lastAck; throws if the
	 * argument is not the pending one, including when nothing is pending.
	 */
	public void removePendingAck(CsTelegramAck pending) {
		if (pendingAck != null && pendingAck.equals(pending)) {
			pendingAck = null;
		} else {
			throw new RuntimeException("tried to remove pending ack but " + pending + " != " + "pendingAck " + pendingAck);
		}
	}

	/**
	 * Reaction time is ack time minus send time of the last acknowledged telegram, capped at 9999;
	 * sent at 1000 and acked at 1250 gives 250, acked at 20000 gives 9999. It is -1 when nothing
	 * was acked or the ack time is not after the send time.
	 */
	public int getLastMfsReactionTime() {
		if (lastAck != null && lastAck.getAckTime() > lastAck.getSendTime()) {
			long reactionTime = lastAck.getAckTime() - lastAck.getSendTime();
			return (int) (reactionTime > 9999 ? 9999 : reactionTime);
		}
		return -1;
	}

	/** first buffered telegram, but does not remove it */
	public CsTelegramAck peekFirstBufferedTelegram() {
		return buffer.peekFirst();
	}

	/**
	 * Returns the live list, so changes made by the caller change the queue.
	 */
	public List<CsTelegramAck> getBuffer() {
		return buffer;
	}

	/**
	 * Appends at the tail without checking isFull.
	 */
	public void addBufferedTelegram(CsTelegramAck buffered) {
		buffered.setQueue(getKey());
		buffer.add(buffered);
	}

	public CsTelegramAck getLastAck() {
		return lastAck;
	}

	/**
	 * Trace for a new queue: the counter is 0, so it becomes 1 and the initial value is returned;
	 * the next calls return 1, 2, and so on. After 9999 is returned the counter is 10000, so the
	 * next call resets it and returns 1.
	 */
	public int getNextSequenceForAck() {
		if (sequenceForAck > 9999) {
			sequenceForAck = 1;
		}
		if (sequenceForAck < 1) {
			// first sequence of a new queue starts at the initial sequence value
			sequenceForAck = 1;
			return SdxpUtils.getInitialSequenceValue();
		} else {
			return sequenceForAck++;
		}
	}

	/**
	 * Confirms only the current pending telegram: it gets the current time as ack time and becomes
	 * lastAck, freeing the pending slot; a mismatch throws and leaves the state unchanged.
	 */
	public void trackConfirmPendingAck(CsTelegramAck pending) {
		if (pendingAck != null && pendingAck.equals(pending)) {
			pendingAck.setAckTime(System.currentTimeMillis());
			lastAck = pendingAck;
			pendingAck = null;
		} else {
			throw new RuntimeException("tried to confirm pending ack but " + pending + " != " + "pendingAck " + pendingAck);
		}
	}

	/**
	 * Only the buffer head may be sent, and a mismatch throws before anything changes. With an
	 * empty buffer the telegram becomes pending directly, so this also sends a telegram that was
	 * never buffered.
	 */
	public void trackSendBufferedTelegram(CsTelegramAck buffered) {
		CsTelegramAck firstInBuffer = buffer.peek();
		if (firstInBuffer != null) {
			if (!firstInBuffer.equals(buffered)) {
				throw new RuntimeException(
						"tried to track telegram sent but " + buffered + " != " + "firstInBuffer " + firstInBuffer);
			}
			buffer.removeFirst();
		}
		addPendingAck(buffered);
	}

	@Override
	public String toString() {
		return "CsTelegramQueue[" + getKey() + "]";
	}
}
