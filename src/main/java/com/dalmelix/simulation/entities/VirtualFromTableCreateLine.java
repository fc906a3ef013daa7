/*
 * Holds one row of creation data: a row number, four long timing values, item id, size and
 * rotation, source and destination names with x/y/z values, a sequence number, RGB components and
 * an Entity reference. It has only accessors and toString and does no validation or conversion, so
 * how each field is interpreted is left to the code that fills and reads it.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

import java.io.Serializable;

/**
 * Serializable, so every non-transient field, including entity, is written when a row is
 * serialized.
 */
public class VirtualFromTableCreateLine implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Plain int row number with no uniqueness check.
	 */
	protected int number;
	/**
	 * Timing values are longs, and any value, including negative ones, is accepted.
	 */
	protected long startTime;
	protected long stopTime;
	protected long waitTime;
	protected long nextTime;
	/**
	 * String fields may be null; toString then prints "null".
	 */
	protected String itemId;
	protected double itemSizex;
	protected double itemSizey;
	protected double itemSizez;
	protected double itemRotation;
	/**
	 * The source and destination names are stored independently of their integer x/y/z values and
	 * are not checked against them.
	 */
	protected String source;
	protected int sourcex;
	protected int sourcey;
	protected int sourcez;
	protected String destination;
	protected int destinationx;
	protected int destinationy;
	protected int destinationz;
	protected int sequence;
	/**
	 * Color components are plain ints with no range check; java.awt.Color would reject values
	 * outside 0–255 if they were passed to it.
	 */
	protected int colorr;
	protected int colorg;
	protected int colorb;
	/**
	 * This field is not transient, so serializing a row also serializes the referenced Entity, and
	 * that fails if the Entity is not serializable.
	 */
	protected Entity entity;
	
	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getStopTime()
	{
		return stopTime;
	}

	public void setStopTime(long stopTime)
	{
		this.stopTime = stopTime;
	}

	public long getWaitTime()
	{
		return waitTime;
	}

	public void setWaitTime(long waitTime)
	{
		this.waitTime = waitTime;
	}

	public long getNextTime()
	{
		return nextTime;
	}

	public void setNextTime(long nextTime)
	{
		this.nextTime = nextTime;
	}

	public String getItemId()
	{
		return itemId;
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

	public double getItemSizex()
	{
		return itemSizex;
	}

	public void setItemSizex(double itemSizex)
	{
		this.itemSizex = itemSizex;
	}

	public double getItemSizey()
	{
		return itemSizey;
	}

	public void setItemSizey(double itemSizey)
	{
		this.itemSizey = itemSizey;
	}

	public double getItemSizez()
	{
		return itemSizez;
	}

	public void setItemSizez(double itemSizez)
	{
		this.itemSizez = itemSizez;
	}

	public double getItemRotation()
	{
		return itemRotation;
	}

	public void setItemRotation(double itemRotation)
	{
		this.itemRotation = itemRotation;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public int getSourcex()
	{
		return sourcex;
	}

	public void setSourcex(int sourcex)
	{
		this.sourcex = sourcex;
	}

	public int getSourcey()
	{
		return sourcey;
	}

	public void setSourcey(int sourcey)
	{
		this.sourcey = sourcey;
	}

	public int getSourcez()
	{
		return sourcez;
	}

	public void setSourcez(int sourcez)
	{
		this.sourcez = sourcez;
	}

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	public int getDestinationx()
	{
		return destinationx;
	}

	public void setDestinationx(int destinationx)
	{
		this.destinationx = destinationx;
	}

	public int getDestinationy()
	{
		return destinationy;
	}

	public void setDestinationy(int destinationy)
	{
		this.destinationy = destinationy;
	}

	public int getDestinationz()
	{
		return destinationz;
	}

	public void setDestinationz(int destinationz)
	{
		this.destinationz = destinationz;
	}

	public int getSequence()
	{
		return sequence;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	public Entity getEntity()
	{
		return entity;
	}

	public void setEntity(Entity entity)
	{
		this.entity = entity;
	}
	
	public int getColorr()
	{
		return colorr;
	}

	public void setColorr(int colorr)
	{
		this.colorr = colorr;
	}

	public int getColorg()
	{
		return colorg;
	}

	public void setColorg(int colorg)
	{
		this.colorg = colorg;
	}

	public int getColorb()
	{
		return colorb;
	}

	public void setColorb(int colorb)
	{
		this.colorb = colorb;
	}

	/**
	 * Lists every field in declaration order, and the entity is rendered through its own toString.
	 */
	@Override
	public String toString()
	{
		return "VirtualFromTableCreateLine [number=" + number + ", startTime=" + startTime + ", stopTime=" + stopTime
				+ ", waitTime=" + waitTime + ", nextTime=" + nextTime + ", itemId=" + itemId + ", itemSizex="
				+ itemSizex + ", itemSizey=" + itemSizey + ", itemSizez=" + itemSizez + ", itemRotation="
				+ itemRotation + ", source=" + source + ", sourcex=" + sourcex + ", sourcey=" + sourcey + ", sourcez="
				+ sourcez + ", destination=" + destination + ", destinationx=" + destinationx + ", destinationy="
				+ destinationy + ", destinationz=" + destinationz + ", sequence=" + sequence + ", colorr=" + colorr
				+ ", colorg=" + colorg + ", colorb=" + colorb + ", entity=" + entity + "]";
	}
}
