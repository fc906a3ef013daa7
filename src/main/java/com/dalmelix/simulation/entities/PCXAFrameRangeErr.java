/*
 * A PCXAFrameRange that also carries the channel error message tied to its min to max span. The
 * no-argument constructor leaves the message null, while the three-argument constructor passes the
 * bounds to the base range.
 */
package com.dalmelix.simulation.entities;

public class PCXAFrameRangeErr extends PCXAFrameRange {

	private static final long serialVersionUID = 1L;
	
	protected PCXAFrameChannelErrorMessages errorMessage;

	public PCXAFrameRangeErr() {
		super();
		this.errorMessage = null;
	}
	
	public PCXAFrameRangeErr(int min, int max, PCXAFrameChannelErrorMessages errorMessage) {
		super(min, max);
		this.errorMessage = errorMessage;
	}

	public PCXAFrameChannelErrorMessages getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(PCXAFrameChannelErrorMessages errorMessage) {
		this.errorMessage = errorMessage;
	}
}
