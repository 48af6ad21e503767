/*
 * A checked exception that carries a StatusCode; the two-argument constructor always sets
 * INTERNAL_SERVER_ERROR, so a BAD_REQUEST needs the three-argument one.
 */
package com.norvatia.ml.wrapper.exception;

public class MLException extends Exception {

	private static final long serialVersionUID = 1L;

	private final StatusCode statusCode;

	public MLException(String message, Throwable cause) {
		this(StatusCode.INTERNAL_SERVER_ERROR, message, cause);
	}

	public MLException(StatusCode statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
