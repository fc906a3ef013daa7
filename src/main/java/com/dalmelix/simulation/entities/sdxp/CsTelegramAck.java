/*
 * Tracks one outgoing SDXP telegram that is waiting for its acknowledgment, together with its
 * queue key, sequence number, send and acknowledgment times, TCP connection, repeat interval and
 * the related item. matches pairs an incoming acknowledgment with this entry by sequence and id.
 * Equality uses queue, id and sequence, and the hash uses id and sequence, so two equal entries
 * always get the same hash.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Item;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpTelWithAcknowledgmentSequence;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CsTelegramAck
{
	private String queue;
	private String id;
	/**
	 * Set to -1 by the public constructor to mean no sequence has been assigned yet; toString
	 * prints it as "null" while it is negative.
	 */
	private int sequence;
	private long sendTime;
	private long ackTime;
	private int tcpConnection;
	private SdxpTelegram telegram;
	private int repeatInterval;
	private Item item;
	
	
	/**
	 * Leaves every field at its Java default, so sequence starts at 0 and tcpConnection at 0 here,
	 * not at -1 and 1.
	 */
	protected CsTelegramAck() {}
	
	
	public CsTelegramAck(String id, SdxpTelegram telegram)
	{
		this.id = id;
		this.telegram = telegram;
		this.sequence = -1;
		this.tcpConnection = 1;
	}
	
	
	public String getId()
	{
		return id;
	}
	
	public int getSequence()
	{
		return sequence;
	}
	
	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}
	
	public long getSendTime()
	{
		return sendTime;
	}
	
	public void setSendTime(long timestamp)
	{
		this.sendTime = timestamp;
	}
	
	public long getAckTime()
	{
		return ackTime;
	}
	
	public void setAckTime(long ackTime)
	{
		this.ackTime = ackTime;
	}
	
	public SdxpTelegram getTelegram()
	{
		return telegram;
	}
	
	public int getTcpConnection()
	{
		return tcpConnection;
	}
	
	public void setTcpConnection(int tcpConnection)
	{
		this.tcpConnection = tcpConnection;
	}
	
	public int getRepeatInterval()
	{
		return repeatInterval;
	}
	
	public void setRepeatInterval(int repeatInterval)
	{
		this.repeatInterval = repeatInterval;
	}
	
	public Item getItem()
	{
		return item;
	}
	
	public void setItem(Item item)
	{
		this.item = item;
	}
	
	public String getQueue()
	{
		return queue;
	}

	public void setQueue(String queueKey)
	{
		this.queue = queueKey;
	}

	
	public boolean matches(String identifier, SdxpTelWithAcknowledgmentSequence tel)
	{
		// An entry that still has sequence -1 matches only if the acknowledgment also carries -1.
		return sequence == tel.getAcknowledgmentSequence() && id.equals(identifier);
	}
	
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof CsTelegramAck)
		{
			CsTelegramAck other = (CsTelegramAck) obj;
			return new EqualsBuilder().append(queue, other.queue).append(id, other.id).append(sequence, other.sequence).isEquals();
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder().append(id).append(sequence).hashCode();
	}
	
	@Override
	public String toString()
	{
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("queue", queue)
				.append("id", id)
				.append("sequence", sequence < 0 ? "null" : sequence)
				.append("sendTime", sendTime)
				.append("ackTime", ackTime)
				.toString();
	}
}
