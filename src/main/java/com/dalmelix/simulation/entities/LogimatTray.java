/*
 * Keeps a tray's master data as plain fields with getters and setters, plus a link to the support
 * it currently sits on. setSupport is the only method with logic: it fills the original fields
 * from the first qualifying non-null support and leaves them alone on later calls. Those original
 * fields are not transient, so they survive Java serialization while the support link does not.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * A tray of a Logimat: its master data as exchanged by TT7035/TT7036 and the support it is on.
 * The original opening/side/support record the support a tray was first put on (its home place).
 */
public class LogimatTray implements Serializable {
	private static final long serialVersionUID = 1L;
	private int trayNo;
	private String trayID;
	private String trayName;
	private int trayHeight;
	private int trayWeight;
	private int trayLoad;
	private int maximumLoad;
	private int floorHeight;
	/**
	 * The setters take byte, so an int value above 127 has to be cast first and wraps, e.g. 200
	 * becomes -56.
	 */
	private byte floorType;
	private byte tilt;
	private byte security;
	private byte classABC;
	private byte velocityHorizontal;
	private byte velocityVertical;
	private byte accelerationHorizontal;
	private byte accelerationVertical;
	private byte decelerationHorizontal;
	private byte decelerationVertical;
	private int trayCycles;
	private boolean broken;
	private boolean blocked;
	private boolean trayEmpty;
	private boolean trayInstalled;
	/**
	 * Zero opening number together with zero support number means no home place has been recorded
	 * yet; the side is not part of that test.
	 */
	private byte originalOpeningNo;
	private byte originalRackSide;
	private int originalSupportNo;
	/**
	 * Transient because LogimatSupport refers back to its tray; Logimat.onReset puts trays without
	 * support back onto free supports.
	 */
	private transient LogimatSupport support;

	/**
	 * Leaves every number 0, every flag false and every string null, so the first non-null
	 * setSupport records the home place.
	 */
	public LogimatTray() {
	}

	public LogimatSupport getSupport() {
		return support;
	}

	/**
	 * Replacing or clearing the support never changes the recorded home place. Example: a first
	 * call with opening 2, side 1, support 7 records (2, 1, 7); a later move to support 9, or
	 * setSupport(null), keeps (2, 1, 7).
	 */
	public void setSupport(LogimatSupport support) {
		this.support = support;
		// A first support whose opening and support numbers are both 0 records zeros, so the next
		// support set overwrites them. Setting both original numbers back to 0 through their
		// setters likewise lets the next setSupport record a new home.
		if (support != null && originalOpeningNo == 0 && originalSupportNo == 0) {
			originalOpeningNo = support.getOpeningNo();
			originalRackSide = support.getSide();
			originalSupportNo = support.getSupportNo();
		}
	}

	public int getTrayNo() {
		return trayNo;
	}

	public void setTrayNo(int trayNo) {
		this.trayNo = trayNo;
	}

	public String getTrayID() {
		return trayID;
	}

	public void setTrayID(String trayID) {
		this.trayID = trayID;
	}

	public String getTrayName() {
		return trayName;
	}

	public void setTrayName(String trayName) {
		this.trayName = trayName;
	}

	public int getTrayHeight() {
		return trayHeight;
	}

	public void setTrayHeight(int trayHeight) {
		this.trayHeight = trayHeight;
	}

	public int getTrayWeight() {
		return trayWeight;
	}

	public void setTrayWeight(int trayWeight) {
		this.trayWeight = trayWeight;
	}

	public int getTrayLoad() {
		return trayLoad;
	}

	public int getMaximumLoad() {
		return maximumLoad;
	}

	public void setMaximumLoad(int maximumLoad) {
		this.maximumLoad = maximumLoad;
	}

	public int getFloorHeight() {
		return floorHeight;
	}

	public void setFloorHeight(int floorHeight) {
		this.floorHeight = floorHeight;
	}

	public byte getFloorType() {
		return floorType;
	}

	public void setFloorType(byte floorType) {
		this.floorType = floorType;
	}

	public byte getTilt() {
		return tilt;
	}

	public void setTilt(byte tilt) {
		this.tilt = tilt;
	}

	public byte getSecurity() {
		return security;
	}

	public void setSecurity(byte security) {
		this.security = security;
	}

	public byte getClassABC() {
		return classABC;
	}

	public void setClassABC(byte classABC) {
		this.classABC = classABC;
	}

	public byte getVelocityHorizontal() {
		return velocityHorizontal;
	}

	public void setVelocityHorizontal(byte velocityHorizontal) {
		this.velocityHorizontal = velocityHorizontal;
	}

	public byte getVelocityVertical() {
		return velocityVertical;
	}

	public void setVelocityVertical(byte velocityVertical) {
		this.velocityVertical = velocityVertical;
	}

	public byte getAccelerationHorizontal() {
		return accelerationHorizontal;
	}

	public void setAccelerationHorizontal(byte accelerationHorizontal) {
		this.accelerationHorizontal = accelerationHorizontal;
	}

	public byte getAccelerationVertical() {
		return accelerationVertical;
	}

	public void setAccelerationVertical(byte accelerationVertical) {
		this.accelerationVertical = accelerationVertical;
	}

	public byte getDecelerationHorizontal() {
		return decelerationHorizontal;
	}

	public void setDecelerationHorizontal(byte decelerationHorizontal) {
		this.decelerationHorizontal = decelerationHorizontal;
	}

	public byte getDecelerationVertical() {
		return decelerationVertical;
	}

	public void setDecelerationVertical(byte decelerationVertical) {
		this.decelerationVertical = decelerationVertical;
	}

	public int getTrayCycles() {
		return trayCycles;
	}

	public void setTrayCycles(int trayCycles) {
		this.trayCycles = trayCycles;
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

	public boolean isTrayEmpty() {
		return trayEmpty;
	}

	public void setTrayEmpty(boolean trayEmpty) {
		this.trayEmpty = trayEmpty;
	}

	public boolean isTrayInstalled() {
		return trayInstalled;
	}

	public void setTrayInstalled(boolean trayInstalled) {
		this.trayInstalled = trayInstalled;
	}

	public byte getOriginalOpeningNo() {
		return originalOpeningNo;
	}

	public void setOriginalOpeningNo(byte originalOpeningNo) {
		this.originalOpeningNo = originalOpeningNo;
	}

	public byte getOriginalRackSide() {
		return originalRackSide;
	}

	public void setOriginalRackSide(byte originalRackSide) {
		this.originalRackSide = originalRackSide;
	}

	public int getOriginalSupportNo() {
		return originalSupportNo;
	}

	public void setOriginalSupportNo(int originalSupportNo) {
		this.originalSupportNo = originalSupportNo;
	}

	@Override
	public String toString() {
		// Prints only tray number, ID and the support's own toString, none of the other master
		// data.
		return "Tray[trayNo=" + trayNo + ", trayID=" + trayID + ", support=" + support + "]";
	}
}
