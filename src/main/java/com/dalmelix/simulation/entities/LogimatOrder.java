/*
 * Mutable holder for one tray order: the tray, its source and destination supports, the request
 * telegram, an acknowledge code and flow flags, with a one-line summary in toString. Unlike the
 * support and opening classes, it is not Serializable.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.TT7010;

public class LogimatOrder {

	private LogimatTray tray;
	private LogimatSupport srcSupport;
	private LogimatSupport destSupport;
	private boolean onElevator;
	/**
	 * Holds 0 until setAcknowledgeCode is called.
	 */
	private byte acknowledgeCode;
	private boolean returnToOpening;
	private boolean waitForFollowUp;
	
	private TT7010 telegram;

	/**
	 * Needs telegram and tray to be set. The destination part is appended only when destSupport is
	 * set, as opening/side/support. For example, tray 7 bound for opening 2, side 1, support 15
	 * gives the request id followed by ",  tray: 7  ->  2/1/15".
	 */
	@Override
	public String toString() {
		String result = getTelegram().getRequestID() + ",  tray: " + getTray().getTrayNo();
		if(getDestSupport() != null) {
			result += "  ->  " + getDestSupport().getOpeningNo() + "/" + getDestSupport().getSide() + "/"
					+ getDestSupport().getSupportNo();
		}
		return result;
	}

	public LogimatTray getTray() {
		return tray;
	}
	public void setTray(LogimatTray tray) {
		this.tray = tray;
	}
	
	public LogimatSupport getSrcSupport() {
		return srcSupport;
	}
	public void setSrcSupport(LogimatSupport srcSupport) {
		this.srcSupport = srcSupport;
	}
	
	public LogimatSupport getDestSupport() {
		return destSupport;
	}

	public void setDestSupport(LogimatSupport destSupport) {
		this.destSupport = destSupport;
	}
	
	public boolean isOnElevator() {
		return onElevator;
	}
	public void setOnElevator(boolean onElevator) {
		this.onElevator = onElevator;
	}
	
	public TT7010 getTelegram() {
		return telegram;
	}
	public void setTelegram(TT7010 telegram) {
		this.telegram = telegram;
	}
	public byte getAcknowledgeCode() {
		return acknowledgeCode;
	}

	public void setAcknowledgeCode(byte acknowledgeCode) {
		this.acknowledgeCode = acknowledgeCode;
	}
	
	public boolean getReturnToOpening() {
		return returnToOpening;
	}
	public void setReturnToOpening(boolean returnToOpening) {
		this.returnToOpening = returnToOpening;
	}
	
	public boolean isWaitForFollowUp() {
		return waitForFollowUp;
	}
	public void setWaitForFollowUp(boolean waitForFollowUp) {
		this.waitForFollowUp = waitForFollowUp;
	}
	
}
