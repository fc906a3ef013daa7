/*
 * Serializable pair of VMax output statuses, a response state and a message status. A new instance
 * starts at QUEUED and COMPLETED, and both values can be replaced through the setters.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.vmax.content.OutputMessageStatusEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.OutputResponseStateEnumeration;

import java.io.Serializable;

public class VMaxError implements Serializable {
	private static final long serialVersionUID = 1L;

	private OutputResponseStateEnumeration outputResponseStatus;
	private OutputMessageStatusEnumeration outputMessageStatus;

	public VMaxError() {
		outputResponseStatus = OutputResponseStateEnumeration.QUEUED;
		outputMessageStatus = OutputMessageStatusEnumeration.COMPLETED;
	}

	public OutputResponseStateEnumeration getOutputResponseStatus() {
		return outputResponseStatus;
	}

	public void setOutputResponseStatus(OutputResponseStateEnumeration outputResponseStatus) {
		this.outputResponseStatus = outputResponseStatus;
	}

	public OutputMessageStatusEnumeration getOutputMessageStatus() {
		return outputMessageStatus;
	}

	public void setOutputMessageStatus(OutputMessageStatusEnumeration outputMessageStatus) {
		this.outputMessageStatus = outputMessageStatus;
	}

}
