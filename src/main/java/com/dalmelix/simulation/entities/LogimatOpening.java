/*
 * Holds the state of one opening as plain serializable fields with accessors: side, positions,
 * pointer geometry, status flags, light settings and operation mode. LogimatColors reads the
 * block, light, tilt, stub, safe and pointer flags to pick fill colors. Two methods turn the light
 * and operation mode numbers into display text.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class LogimatOpening implements Serializable {
	private static final long serialVersionUID = 1L;

	private int side;
	private int absolutePosition;
	/**
	 * Read by LogimatColors.getOpeningPointerFillColor. pointerX, pointerZ and pointerHeight are
	 * stored separately and are not used by this class itself.
	 */
	private boolean pointer;
	private boolean stubStatus;
	private boolean lightStatus;
	private boolean tiltStatus;
	private boolean safeStatus;
	/**
	 * Checked by LogimatColors.getOpeningFillColor after the selected-opening check.
	 */
	private boolean blockStatus;
	private int pointerX;
	private int pointerZ;
	private int pointerHeight;
	private int liftPosition;
	private int lightMode;
	private int lightTimeout;
	private boolean popup;
   /**
    * Read by the isOperationMode checks and by operationModeString; stays 0 until set.
    */
   private int openingOperationMode;

	public int getSide() {
		return side;
	}
	public void setSide(int side) {
		this.side = side;
	}
	public int getAbsolutePosition() {
		return absolutePosition;
	}
	public void setAbsolutePosition(int absolutePosition) {
		this.absolutePosition = absolutePosition;
	}
	public boolean isPointer() {
		return pointer;
	}
	public void setPointer(boolean pointer) {
		this.pointer = pointer;
	}
	public boolean getLightStatus() {
		return lightStatus;
	}
	public void setLightStatus(boolean lightStatus) {
		this.lightStatus = lightStatus;
	}
   public int getPointerX() {
		return pointerX;
	}
	public void setPointerX(int pointerX) {
		this.pointerX = pointerX;
	}
	public int getPointerZ() {
		return pointerZ;
	}
	public void setPointerZ(int pointerZ) {
		this.pointerZ = pointerZ;
	}
	public int getPointerHeight() {
		return pointerHeight;
	}
	public void setPointerHeight(int pointerHeight) {
		this.pointerHeight = pointerHeight;
	}
	public int getLiftPosition() {
		return liftPosition;
	}
	public void setLiftPosition(int liftPosition) {
		this.liftPosition = liftPosition;
	}
	public int getLightMode() {
		return lightMode;
	}
	public void setLightMode(int lightMode) {
		this.lightMode = lightMode;
	}	
	public int getLightTimeout() {
		return lightTimeout;
	}
	public void setLightTimeout(int lightTimeout) {
		this.lightTimeout = lightTimeout;
	}
	
	/**
	 * Maps 1, 2 and 3 to their labels; every other value, including the unset default 0, gives
	 * "Unknown".
	 */
	public String lightModeString() {
		switch (lightMode) {
		case 1:
			return "On";
		case 2:
			return "Auto";
		case 3:
			return "OBTEDOR";
		default:
			return "Unknown";
		}
	}
	public boolean isPopup() {
		return popup;
	}
	public void setPopup(boolean popup) {
		this.popup = popup;
	}
	public boolean getStubStatus() {
		return stubStatus;
	}
	public void setStubStatus(boolean stubStatus) {
		this.stubStatus = stubStatus;
	}
	public boolean getTiltStatus() {
		return tiltStatus;
	}
	public void setTiltStatus(boolean tiltStatus) {
		this.tiltStatus = tiltStatus;
	}
	public boolean getSafeStatus() {
		return safeStatus;
	}
	public void setSafeStatus(boolean safeStatus) {
		this.safeStatus = safeStatus;
	}
	public boolean getBlockStatus() {
		return blockStatus;
	}
	public void setBlockStatus(boolean blockStatus) {
		this.blockStatus = blockStatus;
	}
	public int getOpeningOperationMode() {
		return openingOperationMode;
	}
	public void setOpeningOperationMode(int openingOperationMode) {
		this.openingOperationMode = openingOperationMode;
	}
	/**
	 * Each check matches exactly one number, while operationModeString falls back to "Normal" for
	 * anything but 2 or 3. An opening never given a mode (0) therefore shows "Normal", yet
	 * isOperationModeNormal returns false.
	 */
	public boolean isOperationModeLogiDual() {
		return openingOperationMode == 3;
	}
	
	public boolean isOperationModeLogiDrive() {
		return openingOperationMode == 2;
	}
	
	public boolean isOperationModeNormal() {
		return openingOperationMode == 1;
	}
	public String operationModeString() {
		switch (openingOperationMode) {		
		case 3:
			return "LogiDual";
		case 2:
			return "LogiDrive";
		default:
			return "Normal";
		}	
	}
	
}
