/*
 * Outcome of an item handover. A null error message means success; otherwise the result is an
 * error, which may also be flagged fatal.
 */
package com.dalmelix.simulation.entities.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ItemHandOverResult {
	private String errorMessage;
	private boolean fatal;
	
	public static ItemHandOverResult error(String message, boolean fatal) {
		return new ItemHandOverResult(message, fatal);
	}
	
	public static ItemHandOverResult success() {
		return new ItemHandOverResult();
	}

	public ItemHandOverResult() {
		
	}

	public ItemHandOverResult(String message, boolean fatal) {
		this();
		this.errorMessage = message;
		this.fatal = fatal;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the fatal
	 */
	public boolean isFatal() {
		return fatal;
	}

	/**
	 * The derived getters are marked JsonIgnore, so the JSON form holds only errorMessage and
	 * fatal.
	 */
	@JsonIgnore
	public boolean isSuccessful() {
		return this.errorMessage == null;
	}

	@JsonIgnore
	public boolean isError() {
		return this.errorMessage != null;
	}

	@JsonIgnore
	public boolean isFatalError() {
		// The fatal flag counts only when there is an error message, so a success never reports a
		// fatal error.
		return fatal && this.isError();
	}

	@JsonIgnore
	public String toShortString(){
		// For example, error("full", true) gives "fatal error: full".
		if (isSuccessful()) {
			return "successful";
		}
		else if (this.fatal) {
			return "fatal error: "+errorMessage;
		}
		else {
			return "error: "+errorMessage;
		}
	}
}
