/*
 * Describes one support slot by opening, side and support number, with geometry, an assigned tray
 * and status flags. equals and hashCode use those three numbers, while compareTo orders by side
 * and absolute position. LogimatColors.getSupportColor reads the broken, blocked and connectable
 * flags.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LogimatSupport implements Serializable, Comparable<LogimatSupport> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stored as bytes, so openingNo and side hold -128..127.
	 */
	private byte openingNo;
	private byte side;
	private int supportNo;
	private int absolutePosition;
	private int height;
	private int deep;
	
	private LogimatTray tray;

	private boolean connectable;
	private boolean broken;
	private boolean blocked;
	private boolean turbo;
	private boolean trayOnSupport;
	private boolean occupied;
	private boolean teachOK;
	private boolean installed;

	public LogimatTray getTray() {
		return tray;
	}
	/**
	 * Always marks trayOnSupport true, even for a null tray; clearing the flag takes a separate
	 * setTrayOnSupport(false).
	 */
	public void setTray(LogimatTray tray) {
		this.tray = tray;
		this.setTrayOnSupport(true);
	}

	public byte getOpeningNo(){
		return openingNo;
	}
	public void setOpeningNo(byte openingNo){
		this.openingNo = openingNo;
	}

	public byte getSide() {
		return side;
	}
	public void setSide(byte side) {
		this.side = side;
	}

	public int getSupportNo() {
		return supportNo;
	}
	public void setSupportNo(int supportNo) {
		this.supportNo = supportNo;
	}

	public int getAbsolutePosition() {
		return absolutePosition;
	}
	public void setAbsolutePosition(int absolutePosition) {
		this.absolutePosition = absolutePosition;
	}

	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}

	public int getDeep() {
		return deep;
	}
	public void setDeep(int deep) {
		this.deep = deep;
	}

	public boolean isConnectable() {
		return connectable;
	}
	public void setConnectable(boolean connectable) {
		this.connectable = connectable;
	}

	public boolean isBroken() {
		return broken;
	}
	public void setBroken(boolean broken) {
		this.broken = broken;
	}

	public boolean isBlocked() {
		return blocked;
	}
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isTurbo() {
		return turbo;
	}
	public void setTurbo(boolean turbo) {
		this.turbo = turbo;
	}

	public boolean isTrayOnSupport() {
		return trayOnSupport;
	}
	public void setTrayOnSupport(boolean trayOnSupport) {
		this.trayOnSupport = trayOnSupport;
	}
	
	public boolean isOccupied() {
		return occupied;
	}
	public void setOccupied(boolean occupied) {
		this.occupied = occupied;
	}
	
	public boolean isTeachOK() {
		return teachOK;
	}
	public void setTeachOK(boolean teachOK) {
		this.teachOK = teachOK;
	}
	
	public boolean isInstalled() {
		return installed;
	}
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	/**
	 * Side decides first and absolute position second, so side 1 at 300 sorts before side 2 at
	 * 100. openingNo and supportNo are ignored, so two supports on the same side and position
	 * compare as 0 even when equals is false, and a sorted set keeps only one of them.
	 */
	@Override
	public int compareTo(LogimatSupport that) {
		if (this.side == that.side) {
			if (this.absolutePosition == that.absolutePosition) {
				return 0;
			}
			if (this.absolutePosition < that.absolutePosition) {
				return -1;
			} else {
				return 1;
			}
		}
		else if (this.side < that.side) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public String toString(){
		return "Support[openingNo=" + openingNo + ", side=" + side + ", supportNo=" + supportNo + "]";
	}

	/**
	 * Built from the same three fields as equals, so equal supports share a hash code. Geometry,
	 * tray and flags can change without moving a support inside a hash set.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
			.append(openingNo)
			.append(side)
			.append(supportNo)
			.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Requires an exact class match, so a subclass instance never equals a LogimatSupport.
		if (obj.getClass() != getClass()) {
			return false;
		}
		LogimatSupport rhs = (LogimatSupport) obj;
		return new EqualsBuilder()
				.append(openingNo, rhs.openingNo)
				.append(side, rhs.side)
				.append(supportNo, rhs.supportNo)
				.isEquals();
	}
}
