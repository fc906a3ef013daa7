// Stand-in for the outside library org.renbevan (not served by any registry): failure of a processing element.
package org.renbevan.core.exception;

public class XTProcessingException extends Exception {

	private static final long serialVersionUID = 1L;

	public XTProcessingException(String message) {
		super(message);
	}

	public XTProcessingException(String message, Exception cause) {
		super(message, cause);
	}
}
