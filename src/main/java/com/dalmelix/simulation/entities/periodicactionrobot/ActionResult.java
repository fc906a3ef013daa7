/*
 * Reports one action run as a plain serializable bean holding a label, a duration and a no-work
 * flag; unlike its sibling beans it carries no Jackson annotation.
 */
package com.dalmelix.simulation.entities.periodicactionrobot;

import java.io.Serializable;

/**
 * Result of one action execution: label for the statistics, duration in ms, and whether there was no work.
 */
public class ActionResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;

	private long duration;

	/**
	 * True when the run found nothing to do; label and duration are stored alongside it all the
	 * same.
	 */
	private boolean noWork;

	public ActionResult() {
	}

	/**
	 * Arguments are stored as given; a negative duration or a null label is not rejected.
	 */
	public ActionResult(String label, long duration, boolean noWork) {
		this.label = label;
		this.duration = duration;
		this.noWork = noWork;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isNoWork() {
		return noWork;
	}

	public void setNoWork(boolean noWork) {
		this.noWork = noWork;
	}

	@Override
	public String toString() {
		return "ActionResult [label=" + label + ", duration=" + duration + ", noWork=" + noWork + "]";
	}
}
