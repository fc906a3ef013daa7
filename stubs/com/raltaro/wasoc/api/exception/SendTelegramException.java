// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.exception;

public class SendTelegramException extends Exception {

	private static final long serialVersionUID = 1L;

	public SendTelegramException(String message) {
		super(message);
	}
}
